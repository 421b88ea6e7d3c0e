package com.hihonor.smartsearch.dev;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the phone's search service gathering the phone's messages (outside program, not built
 * here): the messages app hands the service none; the service keeps the app's index and reads the text
 * and multimedia messages into it from the telephony provider itself, anew before each search. One
 * document a message, "sms_ID" or "mms_ID": its thread, its text and the other party's number (both
 * searched as its description), that number, its date in milliseconds, and what the app reads back
 * from the extension field (its table, 1 text or 2 multimedia, its sent date, its text, its
 * subscription and protocol; a value the provider lacks is null).
 */
public final class MessageIndex implements SearchEngine.Source {
    /** The version of the form of the messages index. */
    private static final int FORM_VERSION = 10;

    private static final String[] SMS_COLUMNS = {"_id", "thread_id", "address", "body", "date", "date_sent",
        "sub_id", "protocol"};

    private static final String[] MMS_COLUMNS = {"_id", "thread_id", "msg_box", "sub", "date", "date_sent",
        "sub_id"};

    /** The address types of a multimedia message's sender and recipient. */
    private static final int ADDRESS_FROM = 137;

    private static final int ADDRESS_TO = 151;

    private final ContentResolver resolver;

    private MessageIndex(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** Creates the index of the app's messages, which the service gathers through the resolver. */
    public static void install(ContentResolver resolver, String index) {
        SearchEngine engine = SearchEngine.getInstance();
        engine.setIndexForm(index, FORM_VERSION, Arrays.<IndexForm>asList(
                new StringFieldForm("identifier", IndexForm.Store.YES, IndexForm.Search.NO),
                new StoreFieldForm("conversationId"),
                new StringFieldForm("description", IndexForm.Store.YES, IndexForm.Search.YES),
                new StoreFieldForm("recipientPhone"),
                new StoreFieldForm("dateCreate"),
                new StoreFieldForm("extensionFieldFirst")));
        engine.setSource(index, new MessageIndex(resolver));
    }

    @Override
    public Map<String, IndexData> gather() {
        Map<String, IndexData> docs = new LinkedHashMap<>();
        try (Cursor sms = resolver.query(Uri.parse("content://sms"), SMS_COLUMNS, null, null, null)) {
            while (sms != null && sms.moveToNext()) {
                add(docs, "sms_" + sms.getLong(0), sms.getLong(1), sms.getString(2), sms.getString(3),
                        sms.getLong(4), sms.getLong(5), sms, 1);
            }
        }
        try (Cursor mms = resolver.query(Uri.parse("content://mms"), MMS_COLUMNS, null, null, null)) {
            while (mms != null && mms.moveToNext()) {
                long id = mms.getLong(0);
                String text = mmsText(id);
                add(docs, "mms_" + id, mms.getLong(1), mmsAddress(id, mms.getInt(2) == 1 ? ADDRESS_FROM : ADDRESS_TO),
                        text == null ? mms.getString(3) : text, mms.getLong(4) * 1000L, mms.getLong(5) * 1000L, mms, 2);
            }
        }
        return docs;
    }

    private static void add(Map<String, IndexData> docs, String identifier, long threadId, String address, String text,
            long date, long dateSent, Cursor message, int table) {
        JsonObject extension = new JsonObject();
        extension.addProperty("tableToUse", table);
        extension.addProperty("dateSent", dateSent);
        extension.addProperty("indexText", text);
        extension.addProperty("wordsId", (Number) null);
        extension.addProperty("subId", integer(message, "sub_id"));
        extension.addProperty("protocol", integer(message, "protocol"));
        String description = (text == null ? "" : text) + (address == null ? "" : "\n" + address);
        docs.put(identifier, new IndexData()
                .put("identifier", identifier)
                .put("conversationId", threadId)
                .put("description", description)
                .put("recipientPhone", address)
                .put("dateCreate", date)
                .put("extensionFieldFirst", extension.toString()));
    }

    private static Integer integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /** The text parts of the multimedia message, null when it has none. */
    private String mmsText(long id) {
        StringBuilder text = new StringBuilder();
        try (Cursor parts = resolver.query(Uri.parse("content://mms/" + id + "/part"), new String[] {"text"},
                "ct = ?", new String[] {"text/plain"}, "seq")) {
            while (parts != null && parts.moveToNext()) {
                if (parts.getString(0) != null) {
                    text.append(text.length() == 0 ? "" : "\n").append(parts.getString(0));
                }
            }
        }
        return text.length() == 0 ? null : text.toString();
    }

    /** The first address of the type that the multimedia message holds, null when none. */
    private String mmsAddress(long id, int type) {
        try (Cursor addresses = resolver.query(Uri.parse("content://mms/" + id + "/addr"), new String[] {"address"},
                "type = ?", new String[] {String.valueOf(type)}, null)) {
            return addresses != null && addresses.moveToFirst() ? addresses.getString(0) : null;
        }
    }
}
