package com.hihonor.mms.appfeature.rcs.chatbot.prodiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import chatbot.ChatbotUri;
import chatbot.SpecificChatbotsUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatbotProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues bot(String serviceId, String name, int favorite) {
        ContentValues values = new ContentValues();
        values.put("service_id", serviceId);
        values.put("service_name", name);
        values.put("favorite", favorite);
        return values;
    }

    /** Chatbots stored through the provider are found again, and observers hear what changed. */
    @Test
    public void storesChatbotsAndNotifies() {
        List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(ChatbotUri.chatbotUri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        assertTrue(resolver.insert(ChatbotUri.CONTENT_URI, bot("sip:news@botplatform.example", "Daily news", 1)) != null);
        resolver.insert(ChatbotUri.CONTENT_URI, bot("sip:shop@botplatform.example", "Shop", 0));

        try (Cursor cursor = resolver.query(ChatbotUri.CONTENT_URI, new String[] {"service_name"},
                "favorite = ?", new String[] {"1"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Daily news", cursor.getString(0));
        }
        ContentValues rename = new ContentValues();
        rename.put("service_name", "Shopping");
        assertEquals(1, resolver.update(ChatbotUri.CONTENT_URI, rename, "service_id = ?",
                new String[] {"sip:shop@botplatform.example"}));
        assertEquals("update", changes.get(changes.size() - 1).getQueryParameter("operation_method"));
        assertEquals("insert", changes.get(0).getQueryParameter("operation_method"));
    }

    /** A batch is one transaction: an operation that fails undoes the ones before it. */
    @Test
    public void failedBatchLeavesNothing() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(SpecificChatbotsUri.specificChatbotsUri)
                .withValues(specific("sip:critical@botplatform.example")).build());
        operations.add(ContentProviderOperation.newInsert(SpecificChatbotsUri.specificChatbotsUri)
                .withValue("no_such_column", 1).build());
        try {
            resolver.applyBatch(ChatbotProvider.SPECIFIC_AUTHORITY, operations);
        } catch (Exception expected) {
            // the second insert fails
        }
        try (Cursor cursor = resolver.query(SpecificChatbotsUri.specificChatbotsUri, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertNull(resolver.query(Uri.parse("content://" + ChatbotProvider.AUTHORITY + "/id/1"),
                null, null, null, null));
    }

    private static ContentValues specific(String serviceId) {
        ContentValues values = new ContentValues();
        values.put("service_id", serviceId);
        return values;
    }
}
