/*
 * Answers voice-assistant message searches over a bound Messenger. A client sends message 272
 * whose "callParams" JSON holds a keyword, card id and card URL, and gets back message 272 whose
 * "serviceReply" string is a JSON reply. ReplyHandler stores the sender's replyTo, then
 * handleVoiceSearchCall parses the parameters into fields, queries matching messages, builds up to
 * 15 card items plus a spoken phrase, and sends the result. These per-request fields are shared by
 * every step, and each request overwrites the values of the one before. onCreate must build the
 * messenger and loader before onBind can return a binder.
 */
package com.hihonor.hivoice.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.HwCustConversation;
import com.android.mms.ui.CursorColumns;
import com.android.mms.ui.DialogStyler;
import com.android.mms.util.ContactPhoneInfo;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.TimeFormatUtils;
import safe.util.SafeInterfaceUtils;
import app.file.DimensionUtils;
import app.rcs3.FeatureFlags;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HwHiVoiceSearchService extends Service {
    /**
     * Spoken replies used when nothing matches; getResponseText picks one at random.
     */
    private static final int[] notFoundMessageIds = {R.string.hivoice_search_sms_messages_not_found_1, R.string.hivoice_search_sms_messages_not_found_2, R.string.hivoice_search_sms_messages_not_found_3, R.string.hivoice_search_sms_messages_not_found_4};
    /**
     * The replyTo of the latest accepted request; replies go here, and it is cleared in onDestroy.
     */
    private Messenger clientMessenger;
    private String cardId;
    private String cardUrl;
    private String keyword;
    private String origPronounce;
    /**
     * Set by generateReplyData and read by replyToHiVoice to choose which result counter to
     * report.
     */
    private boolean hasResults = false;
    /**
     * Wraps ReplyHandler; its binder is what onBind hands to every client.
     */
    private Messenger serviceMessenger;
    private CursorColumns searchLoader;
    /**
     * Replies for exactly one match; foundPluralMessageIds below is used for two or more, and both
     * arrays share the same first entry.
     */
    private static final int[] foundMessageIds = {R.string.hivoice_search_sms_found_messages_1, R.string.hivoice_search_sms_found_messages_2, R.string.hivoice_search_sms_found_messages_4};
    private static final int[] foundPluralMessageIds = {R.string.hivoice_search_sms_found_messages_1, R.string.hivoice_search_sms_found_messages_2_plurality, R.string.hivoice_search_sms_found_messages_4_plurality};

    /**
     * Makes the card text from the raw body according to the table. For table 200, a JSON body
     * with an edittext key becomes that value, and any other body stays as it is. Bodies from
     * tables 9 and 2 are re-decoded, then replaced by the cursor's fallback body when they no
     * longer contain the keyword, then replaced by the no-subject string when still empty. Bodies
     * from any other table, null included, are returned unchanged.
     */
    private String formatBody(String bodyStr, int table, Cursor cursor) {
        if (table == 200) {
            try {
                JSONObject bodyObject = new JSONObject(bodyStr);
                if (bodyObject.has("edittext")) {
                    bodyStr = bodyObject.getString("edittext");
                }
            } catch (JSONException e) {
                CspLog.d("HwHiVoiceSearchService", "formatBodyString:bodyStr occur JSONException");
            }
        } else if (table == 9 || table == 2) {
            if (!TextUtils.isEmpty(bodyStr)) {
                try {
                    // Re-decode the body bytes stored as ISO-8859-1 as UTF-8
                    bodyStr = new String(bodyStr.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    CspLog.d("HwHiVoiceSearchService", "formatBodyString:UnsupportedEncodingException for new body string ");
                }
            }
            // E.g. with keyword "meet", a re-decoded body "see you" is replaced by the cursor's
            // fallback body.
            if (bodyStr == null || !bodyStr.contains(this.keyword)) {
                bodyStr = CursorColumns.getFallbackBody(cursor).orElse(null);
            }
            if (TextUtils.isEmpty(bodyStr)) {
                bodyStr = getResources().getString(R.string.no_subject_view);
            }
        }
        return bodyStr;
    }

    private boolean isFavoriteTable(int table) {
        return table == 8 || table == 9;
    }

    /**
     * Interprets the value as epoch milliseconds on a calendar from DialogStyler and formats it
     * with the shared formatter.
     */
    private String formatDate(long msgDate) {
        Calendar time = DialogStyler.newCalendar();
        time.setTimeInMillis(msgDate);
        return TimeFormatUtils.Formatter.format(time);
    }

    /**
     * Builds one card entry with senderName, content, date, readStatus and finalLink, or returns
     * empty when a put fails. finalLink is a local_app deep link carrying threadId, table, date,
     * rowId and the keyword; HwHiVoiceSearchDeepLinkActivity parses it to open the message.
     */
    private Optional<JSONObject> generateCardItem(Cursor cursor) {
        JSONObject itemObject;
        int table = CursorColumns.getTable(cursor);
        String bodyStr = CursorColumns.getBody(cursor).orElse(null);
        // Checked on the raw body before formatBody can replace it; group drafts are always shown
        // as read.
        boolean isGroupDraft = isGroupMessageDraft(bodyStr);
        String content = formatBody(bodyStr, table, cursor);
        long threadId = cursor.getLong(CursorColumns.getThreadIdColumn());
        // Despite its name this holds the message date, which feeds both the shown date and the
        // link's date parameter.
        long messageId = CursorColumns.getDate(cursor);
        int rowId = CursorColumns.getRowId(cursor);
        Conversation conversation = getConversation(threadId, table);
        String senderName = getAddress(table, threadId, cursor, conversation);
        boolean readStatus = isGroupDraft || isRead(table, conversation, cursor);
        JSONObject cardItemObject = new JSONObject();
        try {
            cardItemObject.put("senderName", senderName);
            cardItemObject.put("content", content);
            cardItemObject.put("date", formatDate(messageId));
            cardItemObject.put("readStatus", readStatus);
            cardItemObject.put("finalLink", Uri.parse("local_app://com.android.mms/hivoice_search_mms").buildUpon().appendQueryParameter("threadId", String.valueOf(threadId)).appendQueryParameter("table", String.valueOf(table)).appendQueryParameter("date", String.valueOf(messageId)).appendQueryParameter("rowId", String.valueOf(rowId)).appendQueryParameter("searchString", this.keyword).build().toString());
            itemObject = cardItemObject;
        } catch (JSONException e) {
            CspLog.d("HwHiVoiceSearchService", "generateCardItemData:put data error.");
            itemObject = null;
        }
        return Optional.ofNullable(itemObject);
    }

    /**
     * Tables 301, 302 and 10 count as read when the conversation has no unread messages, or when
     * no conversation was found. Other tables use the cursor's "read" column, where non-zero means
     * read. A cursor without that column is treated as read.
     */
    private boolean isRead(int table, Conversation conversation, Cursor cursor) {
        if (table == 301 || table == 302 || table == 10) {
            return conversation != null ? conversation.getUnreadMessageCount() == 0 : true;
        }
        int colIndex = cursor.getColumnIndex("read");
        if (colIndex == -1) {
            return true;
        }
        return cursor.getInt(colIndex) != 0;
    }

    /**
     * Favorite tables 8 and 9 always show a fixed label. Tables 100, 200, 301 and 302 are resolved
     * per table only while combined search is enabled; with the flag off they go through
     * getDisplayAddress like any other table. For 100, a missing conversation keeps the cursor
     * address.
     */
    private String getAddress(int table, long threadId, Cursor cursor, Conversation conversation) {
        if (cursor == null) {
            return "";
        }
        String address = cursor.getString(CursorColumns.getAddressColumn());
        if (isFavoriteTable(table)) {
            return getResources().getString(R.string.hint_favorites_message);
        }
        if (isCombinedTable(table)) {
            switch (table) {
                case 100:
                    address = conversation != null ? conversation.getRecipients().joinNames(", ") : address;
                    break;
                case 200:
                    address = DimensionUtils.getAddressByThreadId(this, threadId);
                    break;
                case 301:
                case 302:
                    address = cursor.getString(CursorColumns.getAddressColumn());
                    break;
                default:
                    CspLog.i("HwHiVoiceSearchService", "getAddressUsingTable:not found corresponding table");
                    break;
            }
        } else {
            address = getDisplayAddress(address, conversation, cursor);
        }
        return address;
    }

    /**
     * Returns false for every table while the combined-search feature flag is off.
     */
    private boolean isCombinedTable(int table) {
        if (!FeatureFlags.isCombinedSearchEnabled()) {
            return false;
        }
        return table == 100 || table == 200 || table == 301 || table == 302;
    }

    /**
     * Prefers the conversation's recipient names joined by ","; without a conversation, the given
     * address is used. If that is empty, the cursor address is looked up as a contact and its name
     * is returned. When no contact object comes back, the raw address is returned, and a null
     * cursor address yields null.
     */
    private String getDisplayAddress(String address, Conversation conversation, Cursor cursor) {
        String displayAddress;
        if (conversation != null) {
            displayAddress = conversation.getRecipients().joinNames(",");
        } else {
            displayAddress = address;
        }
        if (!TextUtils.isEmpty(displayAddress)) {
            return displayAddress;
        }
        String cursorAddress = cursor.getString(CursorColumns.getAddressColumn());
        if (cursorAddress != null) {
            Contact contact = Contact.get(cursorAddress, false);
            if (contact != null) {
                return contact.getName();
            }
            return cursorAddress;
        }
        return cursorAddress;
    }

    /**
     * Builds a one-element array holding a "more" button whose link carries the keyword and
     * more=true, which the deep-link activity turns into a full search. Returns empty if the put
     * fails.
     */
    private Optional<JSONArray> generateMoreButton() {
        JSONObject moreButtonObject;
        JSONArray moreButtonArray = new JSONArray();
        JSONObject buttonObject = new JSONObject();
        try {
            buttonObject.put("buttonText", getResources().getString(R.string.menu_add_rcs_more));
            buttonObject.put("finalLink", Uri.parse("local_app://com.android.mms/hivoice_search_mms").buildUpon().appendQueryParameter("searchString", this.keyword).appendQueryParameter("more", String.valueOf(true)).build().toString());
            moreButtonObject = buttonObject;
        } catch (JSONException e) {
            CspLog.d("HwHiVoiceSearchService", "generateMoreButtonData:error.");
            moreButtonObject = null;
        }
        if (moreButtonObject == null) {
            return Optional.empty();
        }
        moreButtonArray.put(moreButtonObject);
        return Optional.ofNullable(moreButtonArray);
    }

    /**
     * Chooses a phrase set by result count (0, 1, or more) and an entry by a random draw from 0 to
     * 99 modulo the set size. E.g. 0 results with a draw of 57 gives 57 % 4 = 1, the second
     * not-found string.
     */
    private String getResponseText(int resultsCount) {
        int randomNum = new Random().nextInt(100);
        if (resultsCount == 0) {
            return getString(notFoundMessageIds[randomNum % notFoundMessageIds.length]);
        }
        if (resultsCount == 1) {
            return getString(foundMessageIds[randomNum % foundMessageIds.length]);
        }
        return getString(foundPluralMessageIds[randomNum % foundPluralMessageIds.length]);
    }

    /**
     * Walks the cursor from its current position and compares entries by their JSON text, so
     * identical rows appear once. The more button is added when the cursor's total count exceeds
     * 15, whatever number of distinct items were kept; e.g. 20 matches yields up to 15 items plus
     * the button. Returns the card object (cardId, cardUrl, cardParams) as a string, or empty when
     * building it fails.
     */
    private Optional<String> generateCardParams(Cursor soughtCursor) {
        JSONObject itemObject;
        CspLog.debug("HwHiVoiceSearchService", "generateCardParamsData:matched messages count = " + soughtCursor.getCount());
        JSONArray arrayItems = new JSONArray();
        Set<String> arrayItemsSet = new HashSet<>();
        int containedItemCount = 0;
        // At most 15 distinct items are put on the card
        while (soughtCursor.moveToNext() && containedItemCount < 15) {
            // Rows whose card item cannot be built are skipped and do not count toward the limit.
            JSONObject cardItem = generateCardItem(soughtCursor).orElse(null);
            if (cardItem != null) {
                String itemString = cardItem.toString();
                if (!arrayItemsSet.contains(itemString)) {
                    arrayItems.put(cardItem);
                    arrayItemsSet.add(itemString);
                    containedItemCount++;
                }
            }
        }
        JSONObject finalParamsObject = new JSONObject();
        JSONObject cardParamsObject = new JSONObject();
        try {
            if (soughtCursor.getCount() > 15) {
                JSONArray buttonLinkArray = generateMoreButton().orElse(null);
                if (buttonLinkArray != null) {
                    finalParamsObject.put("buttonLinkArray", buttonLinkArray);
                }
            }
            finalParamsObject.put("items", arrayItems);
            cardParamsObject.put("cardId", this.cardId);
            cardParamsObject.put("cardUrl", this.cardUrl);
            cardParamsObject.put("cardParams", finalParamsObject);
            itemObject = cardParamsObject;
        } catch (JSONException e) {
            CspLog.d("HwHiVoiceSearchService", "generateReplyMessage:construct data error");
            itemObject = null;
        }
        if (itemObject == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(itemObject.toString());
    }

    /**
     * With no cursor or no rows, the reply carries a not-found phrase as both responseText and
     * ttsText. Otherwise cardParams is embedded as a JSON string, cardId and cardUrl are repeated
     * at the top level, and the phrase follows the cursor's full count. If the card params come
     * back empty, hasResults is left unchanged and "{}" is returned.
     */
    private String generateReplyData(Cursor cursor) {
        JSONObject replyData = new JSONObject();
        if (cursor == null || cursor.getCount() <= 0) {
            try {
                this.hasResults = false;
                String responseText = getResponseText(0);
                replyData.put("errorCode", 0);
                replyData.put("responseText", responseText);
                replyData.put("ttsText", responseText);
                replyData.put("isFinish", true);
            } catch (JSONException e) {
                CspLog.d("HwHiVoiceSearchService", "generateReplyData:generate no data response error.");
            }
        } else {
            String cardParams = generateCardParams(cursor).orElse(null);
            if (cardParams != null) {
                try {
                    this.hasResults = true;
                    replyData.put("errorCode", 0);
                    String responseText = getResponseText(cursor.getCount());
                    replyData.put("responseText", responseText);
                    replyData.put("ttsText", responseText);
                    replyData.put("isFinish", true);
                    replyData.put("cardId", this.cardId);
                    replyData.put("cardUrl", this.cardUrl);
                    replyData.put("cardParams", cardParams);
                } catch (JSONException e) {
                    CspLog.d("HwHiVoiceSearchService", "generateReplyData:generate card items error.");
                }
            }
        }
        return replyData.toString();
    }

    /**
     * True only when the body parses as a JSON object with an edittext key. org.json's get throws
     * JSONException for a missing key, which lands in the catch and gives false; any non-JSON body
     * gives false the same way.
     */
    private boolean isGroupMessageDraft(String messageBody) {
        if (TextUtils.isEmpty(messageBody)) {
            return false;
        }
        boolean isDraft = false;
        try {
            if (new JSONObject(messageBody).get("edittext") != null) {
                isDraft = true;
            }
            return isDraft;
        } catch (JSONException e) {
            CspLog.warn("HwHiVoiceSearchService", "isGroupMessageDraft:init json error.");
            return false;
        }
    }

    /**
     * A thread with a positive id from table 302 or 200 is looked up in Conversation.Cache, with
     * 302 passed as the temporary-cache flag and 200 as the favorite flag. Everything else,
     * including any id of zero or less, goes through Conversation.get with the table wrapped in
     * the parameters.
     */
    private Conversation getConversation(long threadId, int table) {
        boolean isInTemporaryCache = table == 302;
        boolean isFavoriteTable = table == 200;
        if (threadId <= 0 || !(isFavoriteTable || isInTemporaryCache)) {
            return Conversation.get(this, threadId, true, new HwCustConversation.ParamWrapper(null, Integer.valueOf(table)));
        }
        return Conversation.Cache.lookup(threadId, isInTemporaryCache, isFavoriteTable, false);
    }

    /**
     * Runs one request end to end: parse, query, build the reply, send. An
     * IllegalArgumentException is logged and no reply is sent. The cursor is closed on every exit,
     * and any other throwable is rethrown after closing.
     */
    private void handleVoiceSearchCall(String params) {
        parseCallData(params);
        Cursor soughtCursor = null;
        try {
            soughtCursor = startQuery();
            replyToHiVoice(generateReplyData(soughtCursor));
        } catch (IllegalArgumentException e) {
            CspLog.debug("HwHiVoiceSearchService", "handleVoiceSearchCall but occurr IllegalArgumentException");
        } catch (Throwable th) {
            if (soughtCursor != null) {
                soughtCursor.close();
            }
            throw th;
        }
        if (soughtCursor != null) {
            soughtCursor.close();
        }
    }

    /**
     * Creates each object only if it is missing, so repeated calls keep the existing instances.
     * ReplyHandler takes the looper of the thread running onCreate, the main thread, and handles
     * requests there one at a time.
     */
    private void initMessengerAndLoader() {
        if (this.serviceMessenger == null) {
            CspLog.i("HwHiVoiceSearchService", "messenger is null, create a new one");
            this.serviceMessenger = new Messenger(new ReplyHandler());
        }
        if (this.searchLoader == null) {
            CspLog.i("HwHiVoiceSearchService", "searchloader is null, create a new one");
            this.searchLoader = new CursorColumns(getApplicationContext(), null);
        }
    }

    @Override
    public boolean onUnbind(Intent it) {
        CspLog.i("HwHiVoiceSearchService", "unBind");
        return super.onUnbind(it);
    }

    /**
     * Accepts only message 272 with a non-empty callParams string. Every non-null message, matched
     * or not, is counted first. The reply target is taken from replyTo before the search runs, so
     * a message without replyTo is still processed, but its reply is dropped.
     */
    class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                CspLog.d("HwHiVoiceSearchService", "error:handleMessage with null msg.");
                return;
            }
            EventReporter.reportIncrementCount(HwHiVoiceSearchService.this, 2609);
            if (msg.what != 272) {
                CspLog.warn("HwHiVoiceSearchService", "handleMessage:no matched message.");
                return;
            }
            Bundle data = msg.getData();
            if (data == null) {
                CspLog.d("HwHiVoiceSearchService", "handleMessage:data is null");
                return;
            }
            String callParams = SafeInterfaceUtils.getBundleString(data, "callParams");
            if (TextUtils.isEmpty(callParams)) {
                CspLog.i("HwHiVoiceSearchService", "handleMessage:invalid callParams.");
                return;
            }
            HwHiVoiceSearchService.this.clientMessenger = msg.replyTo;
            HwHiVoiceSearchService.this.handleVoiceSearchCall(callParams);
        }
    }

    /**
     * Reads keyword, cardId and cardUrl as required strings and origPronounce as optional. On
     * JSONException, the fields already assigned keep their new values and the rest keep those of
     * the previous request; e.g. a missing cardUrl leaves the earlier URL in place.
     */
    private void parseCallData(String params) {
        try {
            JSONObject dataJSON = new JSONObject(params);
            this.keyword = dataJSON.getString("keyword");
            this.cardId = dataJSON.getString("cardId");
            this.cardUrl = dataJSON.getString("cardUrl");
            if (dataJSON.has("origPronounce")) {
                this.origPronounce = dataJSON.getString("origPronounce");
            } else {
                this.origPronounce = null;
            }
        } catch (JSONException e) {
            CspLog.d("HwHiVoiceSearchService", "parseCallData error:initializing json." + e.getMessage());
        }
    }

    /**
     * Wraps the reply JSON under "serviceReply" in a message 272 and sends it to the stored
     * client. After a send attempt, counter 2611 or 2610 is reported according to hasResults, even
     * when send raised RemoteException. Nothing is reported when there is no client.
     */
    private void replyToHiVoice(String rpy) {
        Bundle replyData = new Bundle();
        replyData.putString("serviceReply", rpy);
        Message serviceReplyMessage = Message.obtain(null, 272);
        serviceReplyMessage.setData(replyData);
        Messenger messenger = this.clientMessenger;
        if (messenger != null) {
            try {
                messenger.send(serviceReplyMessage);
            } catch (RemoteException e) {
                CspLog.d("HwHiVoiceSearchService", "replyToHiVoice:remote error.");
            }
            if (this.hasResults) {
                EventReporter.reportIncrementCount(this, 2611);
            } else {
                EventReporter.reportIncrementCount(this, 2610);
            }
        } else {
            CspLog.d("HwHiVoiceSearchService", "replyToHiVoice:reply messenger null.");
        }
    }

    /**
     * When origPronounce is set, its spaces are removed (e.g. "a b" becomes "ab"), matching
     * contact ids are looked up, and messages are queried by those contacts. With no pronunciation
     * or no matched contacts, the query falls back to the keyword. Returns null if the loader is
     * missing.
     */
    private Cursor startQuery() {
        Cursor matchedSmsCursor = null;
        if (this.searchLoader == null) {
            CspLog.debug("HwHiVoiceSearchService", "startQuery:no data found.");
            return null;
        }
        List<Long> matchedContactIds = new ArrayList<>(10);
        if (!TextUtils.isEmpty(this.origPronounce)) {
            matchedContactIds = ContactPhoneInfo.findContactIds(this, this.origPronounce.replace(" ", ""));
        }
        if (matchedContactIds == null || matchedContactIds.size() == 0) {
            matchedSmsCursor = this.searchLoader.queryByKeyword(this.keyword, 0, true);
        } else {
            matchedSmsCursor = this.searchLoader.queryByContactIds(matchedContactIds, 0, true).orElse(null);
        }
        return matchedSmsCursor;
    }

    /**
     * Releases the client, messenger and loader references held for this service instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CspLog.i("HwHiVoiceSearchService", "onDestroy");
        this.clientMessenger = null;
        this.serviceMessenger = null;
        this.searchLoader = null;
    }

    /**
     * Relies on onCreate having built serviceMessenger. Every binding client gets the same binder,
     * so all requests go through one ReplyHandler.
     */
    @Override
    public IBinder onBind(Intent intent) {
        CspLog.i("HwHiVoiceSearchService", "onBind.");
        return this.serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initMessengerAndLoader();
        CspLog.i("HwHiVoiceSearchService", "service onCreate");
    }
}
