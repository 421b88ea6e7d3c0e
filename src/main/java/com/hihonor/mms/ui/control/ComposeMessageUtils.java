/*
 * Static helpers for the compose-message screen: blocklist toggling, dialing and e-mail,
 * number-location lookup, warning-dialog text, attachment checks, avatar loading, deferred thread
 * cleanup, send-failed notifications and a scroll-to-end load callback. Copying an SMS to a card
 * runs insertMessageToIcc, then getSmsMsgItemValues, which picks either getMsgItemValues or
 * getFirstRecipientsMsgValues. The latter reads a row through getFirstRecipientsCursor. The class
 * holds no mutable state, only constants computed at class load. Most public methods return
 * quietly on null arguments rather than throwing.
 */
package com.hihonor.mms.ui.control;

import localsearch.BackgroundExecutor;
import localsearch.QueryUtils;

import app.alvavio.MimeTypeUtils;

import mms.drm.DrmUtils;

import model.MediaPart;
import model.Slideshow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.util.HwCustEcidLookup;
import com.android.mms.util.ErrorCallback;
import com.android.mms.util.MessageLoadCallback;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.harassmentinterception.service.BlacklistCommonUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.util.CursorHelper;
import com.hihonor.mms.util.IntentFilterMatchLogger;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MessagingManager;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Optional;

public class ComposeMessageUtils {
    /**
     * Read once when the class loads, so a later change to the system property has no effect until
     * the process restarts; only the exact string "true" enables it.
     */
    public static final boolean omaDrmEnabled = "true".equals(SystemPropertiesEx.get("msc.cust.oma_drm", "false"));
    /**
     * The three media URIs are kept as strings for the external volume, so callers can compare
     * them with textual URIs.
     */
    public static final String videoContentUri = MediaStore.Video.Media.getContentUri("external").toString();
    public static final String imageContentUri = MediaStore.Images.Media.getContentUri("external").toString();
    public static final String audioContentUri = MediaStore.Audio.Media.getContentUri("external").toString();
    /**
     * Target of insertMessageToIcc when subId is 0; the two copy URIs below serve subId 1 and
     * every other subId.
     */
    private static final Uri addToIccUri = Uri.parse("content://sms/addtoicc");
    private static final Uri copyToIccUri1 = Uri.parse("content://sms/copytoicc1");
    private static final Uri copyToIccUri2 = Uri.parse("content://sms/copytoicc2");

    /**
     * Acts only when the requested state differs from the current one. Blocking an unblocked
     * number defers to a confirmation flow that receives the callback. Unblocking a blocked number
     * does it directly, shows a toast and runs the callback here. Blocking an already blocked
     * number or unblocking an unblocked one does nothing, and the callback is not run.
     */
    public static void setNumberBlacklisted(boolean blackFlag, Runnable callBack, String numberStr, Context context) {
        if (context == null) {
            return;
        }
        // A chatbot service id is mapped to its number first, so the blocklist lookup and change
        // use that number, not the raw id.
        if (ChatbotUtils.isChatbotServiceId(numberStr)) {
            numberStr = ChatbotUtils.getNumber(numberStr);
        }
        String number = numberStr;
        boolean blacked = BlacklistCommonUtils.isNumberBlocked(number);
        if (blackFlag && blacked) {
            return;
        }
        if (blackFlag || blacked) {
            if (blackFlag) {
                BlacklistCommonUtils.comfirmAddContactToBlacklist(context, number, callBack);
            } else {
                BlacklistCommonUtils.setNumberBlocked(number, false);
                BlacklistCommonUtils.toastAddOrRemoveBlacklistInfo(context, false);
                if (callBack != null) {
                    callBack.run();
                }
            }
        }
    }

    public static void dialNumber(Context context, String number) {
        EventReporter.reportIncrementCount(context, 2207);
        ActivityLauncher.dial(number, context);
    }

    /**
     * Returns empty when countryIso or context is null, when the lookup finds no row, or when the
     * query throws one of the caught exceptions. A found row yields its geolocation text.
     */
    public static Optional<String> getNumberLocation(String phoneNumber, String countryIso, Context context) {
        String locationString = null;
        if (countryIso != null && context != null) {
            // The ISO code is upper-cased in a fixed locale, so "cn" and "CN" behave the same.
            // Separators are stripped before formatting to E.164.
            String e164Number = PhoneNumberUtils.formatNumberToE164(PhoneNumberUtils.stripSeparators(phoneNumber),
                    countryIso.toUpperCase(Locale.US));
            // When the number cannot be formatted to E.164, the original unstripped number is used
            // as the query argument instead.
            boolean dbNumber = TextUtils.isEmpty(e164Number);
            try {
                String[] vNum = new String[1];
                vNum[0] = dbNumber ? phoneNumber : e164Number;
                // The number travels as the only selection argument with a null selection, so the
                // location provider decides how to match it.
                Cursor cur = QueryUtils.query(context, LayoutUtils.NUMBER_LOCATION_URI, null, null, vNum, null);
                if (cur != null) {
                    try {
                        if (cur.moveToFirst()) {
                            locationString = cur.getString(cur.getColumnIndex("geolocation"));
                        }
                    } catch (Throwable th) {
                        // The cursor is closed before rethrowing; a failure while closing is
                        // attached as suppressed so the first error is not lost.
                        try {
                            cur.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                        throw th;
                    }
                }
                if (cur != null) {
                    cur.close();
                }
            } catch (IllegalArgumentException | SQLException | SecurityException e) {
                CspLog.d("ComposeMessageFragmentController", "get number loction exception");
            }
        } else {
            CspLog.d("ComposeMessageFragmentController", "getCnLocationString: finalCountryIso or context is null");
            return Optional.empty();
        }
        return Optional.ofNullable(locationString);
    }

    /**
     * Checks run in a fixed order, image, then audio, then video, and the first match wins. A null
     * part gives the send warning, and a part of none of these kinds gives the generic one.
     */
    public static String getWarningModeText(MediaPart mediaPart) {
        Context context = MmsApp.getApplication().getApplicationContext();
        if (mediaPart == null) {
            return context.getString(R.string.dialog_msg_warningmode_send);
        }
        if (mediaPart.isImage()) {
            return context.getString(R.string.dialog_msg_warningmode_image);
        }
        if (mediaPart.isAudio()) {
            return context.getString(R.string.dialog_msg_warningmode_audio);
        }
        if (mediaPart.isVideo()) {
            return context.getString(R.string.dialog_msg_warningmode_video);
        }
        return context.getString(R.string.dialog_msg_warningmode);
    }

    /**
     * For a message sent to several recipients, returns the _id of the SMS row in the same group
     * whose address matches the first recipient. A null list, a single recipient, no matching row
     * or a caught query exception all return defaultMsgId.
     */
    public static long getFirstRecipientMsgId(long messageId, long defaultMsgId, Recipients contactList) {
        if (contactList == null) {
            CspLog.d("ComposeMessageFragmentController", "getFirstRecipientMsgId contactList == null");
            return defaultMsgId;
        }
        CspLog.i("ComposeMessageFragmentController", "getFirstRecipientMsgId recipients count : " + contactList.size());
        if (contactList.size() == 1) {
            return defaultMsgId;
        }
        try {
            Cursor cursor = getFirstRecipientsCursor(messageId, contactList.get(0).getNumber(), contactList)
                    .orElse(null);
            if (cursor != null) {
                try {
                    // Reads the current row of the cursor returned by the address lookup; the
                    // cursor is closed on both the success and the error path.
                    long firstMsgId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    cursor.close();
                    return firstMsgId;
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalArgumentException | SQLException | SecurityException e) {
            CspLog.d("ComposeMessageFragmentController", "getFirstRecipientMsgId has an error");
        }
        return defaultMsgId;
    }

    /**
     * Queries SMS rows whose group_id equals messageId and hands them to the address lookup for
     * firstRecipients. It returns empty for a single recipient, an empty or null result, or a
     * caught exception.
     */
    private static Optional<Cursor> getFirstRecipientsCursor(long messageId, String firstRecipients,
            Recipients contactList) {
        Cursor cursor;
        if (contactList.size() == 1) {
            CspLog.i("ComposeMessageFragmentController", "getFirstRecipientsCursor single person");
            return Optional.empty();
        }
        // The projection must keep body, date and date_sent, because getFirstRecipientsMsgValues
        // reads them by name with getColumnIndexOrThrow.
        String[] projection = new String[]{"_id", "address", "body", "date", "date_sent"};
        try {
            cursor = QueryUtils.query(MmsApp.getApplication().getApplicationContext(), Telephony.Sms.CONTENT_URI,
                    projection, "group_id = ? ", new String[]{String.valueOf(messageId)}, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        Optional<Cursor> found = Optional.ofNullable(
                                CursorHelper.findByAddress(cursor, firstRecipients));
                        cursor.close();
                        return found;
                    }
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalArgumentException | SQLException | SecurityException e) {
            CspLog.d("ComposeMessageFragmentController", "get first recipient sms cursor exception");
        }
        return Optional.empty();
    }

    /**
     * Builds the four values for a group message from the first recipient's row. With no usable
     * row or on a caught exception, it falls back to the item's own values, so callers always
     * receive a ContentValues.
     */
    private static ContentValues getFirstRecipientsMsgValues(long messageId, @NonNull MessageItem messageItem,
            Recipients contactList) {
        if (contactList == null || contactList.isEmpty()) {
            return getMsgItemValues(messageItem);
        }
        String firstRecipients = contactList.get(0).getNumber();
        try {
            Cursor cursor = getFirstRecipientsCursor(messageId, firstRecipients, contactList).orElse(null);
            if (cursor == null) {
                return getMsgItemValues(messageItem);
            }
            ContentValues msgContentValues;
            try {
                msgContentValues = new ContentValues(4);
                msgContentValues.put("address", firstRecipients);
                String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                msgContentValues.put("body", body);
                long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                // When sent time is preferred, date_sent replaces date unless it is 0 or 1. For
                // example, date 1000 and date_sent 900 store 900, while date_sent 1 keeps 1000.
                if (LayoutUtils.useSentTime) {
                    long dateSent = cursor.getLong(cursor.getColumnIndexOrThrow("date_sent"));
                    if (dateSent != 0 && dateSent != 1) {
                        date = dateSent;
                    }
                }
                msgContentValues.put("timestamp", Long.valueOf(date));
                // Status is fixed at 5, the value getMsgItemValues uses for a message that is not
                // incoming.
                msgContentValues.put("status", 5);
            } catch (Throwable th) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
                throw th;
            }
            cursor.close();
            return msgContentValues;
        } catch (IllegalArgumentException | SQLException | SecurityException e) {
            CspLog.d("ComposeMessageFragmentController", "getFirstRecipientsMsg has an error");
            return getMsgItemValues(messageItem);
        }
    }

    /**
     * Chooses the value source by recipient count: a null list or one recipient uses the item's
     * own fields, and several recipients use the item's uid as the group id to find the first
     * recipient's row.
     */
    private static ContentValues getSmsMsgItemValues(@NonNull MessageItem messageItem,
            @NonNull ComposeMessageFragment fragment) {
        Recipients contactList = fragment.getRecipients();
        StringBuilder message = new StringBuilder().append("getSmsMsgItemValue count: ");
        // The count is logged as the string "null" when there is no recipient list, so the log
        // line never throws.
        Object count = "null";
        if (contactList != null) {
            count = Integer.valueOf(contactList.size());
        }
        CspLog.i("ComposeMessageFragmentController", message.append(count).toString());
        if (contactList == null || contactList.size() == 1) {
            return getMsgItemValues(messageItem);
        }
        return getFirstRecipientsMsgValues(messageItem.getUid(), messageItem, contactList);
    }

    /**
     * Returns an empty ContentValues rather than null for a null item, so insert callers need no
     * null check. Status is 1 for incoming messages and 5 otherwise.
     */
    private static ContentValues getMsgItemValues(MessageItem msgItem) {
        ContentValues values = new ContentValues(4);
        if (msgItem == null) {
            return values;
        }
        values.put("address", msgItem.mAddress);
        values.put("body", msgItem.mBody);
        values.put("timestamp", Long.valueOf(msgItem.mDate));
        values.put("status", Integer.valueOf(msgItem.isInComingMessage() ? 1 : 5));
        return values;
    }

    /**
     * Loads the MMS body for msgId and reports true as soon as one part has a copyable type. It
     * returns false for a null context, a body that fails to load, or no matching part.
     */
    public static boolean hasCopyableAttachments(long msgId, Context context) {
        PduBody body;
        if (context == null) {
            return false;
        }
        try {
            body = Slideshow.loadPduBody(context, ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId));
        } catch (MmsException e) {
            CspLog.d("ComposeMessageFragmentController", "haveSomethingToCopyToSDCard can't load pdu body: " + msgId);
            body = null;
        }
        if (body == null) {
            return false;
        }
        int partSize = body.getPartsNum();
        for (int i = 0; i < partSize; i++) {
            PduPart part = body.getPart(i);
            // Content-type bytes are decoded with the platform default charset before being
            // compared with the MIME checks below.
            String contentType = new String(part.getContentType(), Charset.defaultCharset());
            if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
                CspLog.i("ComposeMessageFragmentController",
                        "[CMA] haveSomethingToCopyToSDCard: part[" + i + "] contentType=" + contentType);
            }
            // vCard and vCalendar are compared ignoring case, while application/ogg must match
            // exactly. Types the DRM helper can handle also count as copyable.
            if (MimeTypeUtils.isImage(contentType) || MimeTypeUtils.isVideo(contentType)
                    || "application/ogg".equals(contentType) || MimeTypeUtils.isAudio(contentType)
                    || "text/x-vCard".equalsIgnoreCase(contentType) || DrmUtils.canHandleMimeType(contentType)
                    || "text/x-vCalendar".equalsIgnoreCase(contentType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The two deletes run in order inside one try, so an SQLiteException from the first skips the
     * empty-RCS-thread delete.
     */
    private static void deleteObsoleteThreads() {
        Context context = MmsApp.getApplication().getApplicationContext();
        try {
            QueryUtils.delete(context, Telephony.Threads.OBSOLETE_THREADS_URI, null, null);
            QueryUtils.delete(context, Uri.parse("content://rcsim/delete_empty_rcs_threads"), null, null);
        } catch (SQLiteException e) {
            CspLog.d("ComposeMessageFragmentController", "ContentResolver.delete() method has error.");
        }
    }

    /**
     * Defers the cleanup by 500 ms through the shared handler. Each call posts its own runnable,
     * so repeated calls are not merged.
     */
    public static void scheduleDeleteObsoleteThreads() {
        MainHandler.getInstance().postDelayed(() ->
            deleteObsoleteThreads()
        , 500L);
    }

    /**
     * Always starts the normal avatar parse. When the customization object exists, its feature is
     * enabled and the contact's person id is 0, the avatar is updated again with the drawable from
     * that lookup, falling back to defaultAvatar.
     */
    public static void loadContactAvatar(Context context, Contact c, Drawable defaultAvatar,
            ErrorCallback<Drawable, Contact> callback, boolean isQueryThreadEnable) {
        if (c == null || callback == null || context == null) {
            return;
        }
        c.parseAvatarImage(context, defaultAvatar, callback, null, false, isQueryThreadEnable, false);
        // createObj returns a plain Object, so the instanceof check below turns an object of any
        // other type into null instead of a failed cast.
        Object customization = HwCustUtils.createObj(HwCustEcidLookup.class, new Object[0]);
        HwCustEcidLookup hwEcidLookup = customization instanceof HwCustEcidLookup ? (HwCustEcidLookup) customization : null;
        if (hwEcidLookup != null && hwEcidLookup.getNameIdFeatureEnable() && c.getPersonId() == 0) {
            MessagingManager.getInstance().updateAvatar(c,
                    hwEcidLookup.getEcidDrawableIfExists(context, c.getNumber(), defaultAvatar), callback);
        }
    }

    public static void refreshThumbnails() {
        if (MmsApp.getApplication().getThumbnailManager() != null) {
            MmsApp.getApplication().getThumbnailManager().refresh(MmsApp.getApplication().getApplicationContext());
        } else {
            CspLog.i("ComposeMessageFragmentController",
                    "MmsApp.getApplication().getThumbnailManager() is null");
        }
    }

    /**
     * Captures the thread id at creation so the background run uses the value current when the
     * task was posted.
     */
    private static class SendFailedNotificationTask implements Runnable {
        private long threadId;

        private SendFailedNotificationTask(long failedThreadId) {
            this.threadId = failedThreadId;
        }

        @Override
        public String toString() {
            return "ComposeMessageActivity.updateSendFailedNotification." + super.toString();
        }

        @Override
        public void run() {
            MessagingNotification.updateSendFailedNotification(MmsApp.getApplication(), this.threadId);
        }
    }

    /**
     * subId 1 and 2 choose the card-specific messages with the card number formatted in the
     * current locale without grouping. subId 0 chooses the SIM messages with an empty argument.
     * Any other subId only logs and shows no toast.
     */
    public static void showCopyToCardResult(int subId, boolean success, Context context) {
        if (context == null) {
            return;
        }
        if (success) {
            // Only a successful copy is counted; a failure still shows its toast.
            EventReporter.reportIncrementCount(context, 2064);
        }
        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setGroupingUsed(false);
        String toast = "";
        if (subId != 0) {
            if (subId == 1) {
                toast = success ? context.getString(R.string.copy_to_card_successed, nf.format(1))
                        : context.getString(R.string.copy_to_card_failed, nf.format(1));
            } else if (subId != 2) {
                CspLog.d("ComposeMessageFragmentController", "Unknown sub id.");
                return;
            } else {
                toast = success ? context.getString(R.string.copy_to_card_successed, nf.format(2))
                        : context.getString(R.string.copy_to_card_failed, nf.format(2));
            }
        } else if (success) {
            toast = context.getString(R.string.copy_to_sim_successed_Toast, "");
        } else {
            toast = context.getString(R.string.copy_to_sim_failed_Toast, "");
        }
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the target by subId, 0 to the add URI, 1 to the first copy URI and any other value,
     * negative included, to the second. It then inserts asynchronously with the subId as cookie,
     * so the handler's completion callback receives it.
     */
    public static void insertMessageToIcc(AsyncQueryHandler handler, int subId, MessageItem messageItem,
            ComposeMessageFragment fragment) {
        if (handler == null || messageItem == null || fragment == null) {
            return;
        }
        // This initial value is always replaced by one of the branches below.
        Uri targetUri = addToIccUri;
        if (subId == 0) {
            targetUri = addToIccUri;
        } else if (subId == 1) {
            targetUri = copyToIccUri1;
        } else {
            targetUri = copyToIccUri2;
        }
        handler.startInsert(9800, subId, targetUri, getSmsMsgItemValues(messageItem, fragment));
    }

    /**
     * Threads with an id of 0 or below are skipped; otherwise the notification update runs on the
     * background executor, not on the caller's thread.
     */
    public static void postSendFailedNotification(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        long threadId = conversation.getThreadId();
        if (threadId <= 0) {
            return;
        }
        BackgroundExecutor.execute(new SendFailedNotificationTask(threadId));
    }

    public static void sendEmail(String emailAddress, Activity activity) {
        Intent sentEmail;
        if (activity == null) {
            return;
        }
        // The address is put into a mailto URI as given; a null address becomes the literal text
        // "null".
        Uri addressUri = Uri.parse("mailto:" + emailAddress);
        sentEmail = new Intent("android.intent.action.VIEW", addressUri);
        // The intent is built as VIEW and then switched to SENDTO, so only SENDTO with the mailto
        // data and the browsable category is used for matching.
        sentEmail.setAction("android.intent.action.SENDTO");
        sentEmail.addCategory("android.intent.category.BROWSABLE");
        IntentExEx.addHwFlags(sentEmail, 16);
        // setFlags replaces any standard flags already set on the intent, leaving only
        // clear-when-task-reset.
        sentEmail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        IntentFilterMatchLogger.logActivityMatch(activity, sentEmail);
        try {
            activity.startActivity(sentEmail);
        } catch (ActivityNotFoundException e) {
            CspLog.d("ComposeMessageFragmentController", "ActivityNotFoundException when write email.");
            LayoutUtils.handleEmailAppNotFound(activity);
        }
    }

    /**
     * Used as a message-load callback that scrolls the conversation to its end; only the error
     * path is handled here.
     */
    public static class ScrollToEndCallback implements MessageLoadCallback<MessageItem> {
        private ComposeMessageFragment fragment;
        /**
         * Reads the fragment field when it runs, not when it is posted, so a null fragment at that
         * time skips the scroll.
         */
        private Runnable scrollToEndRunnable = new Runnable() {
            @Override
            public void run() {
                CspLog.i("ComposeMessageFragmentController", "ScrollOnItemLayoutCallback smoothScrollToEnd");
                if (ScrollToEndCallback.this.fragment != null) {
                    ScrollToEndCallback.this.fragment.smoothScrollToEnd(true, 0);
                    ScrollToEndCallback.this.fragment.setRecyclerViewTranslatWhenHasBlack();
                }
            }
        };

        public ScrollToEndCallback(ComposeMessageFragment composeFragment) {
            this.fragment = composeFragment;
        }

        @Override
        public void onError(MessageItem messageItem, Throwable e) {
            ComposeMessageFragment composeMessageFragment = this.fragment;
            // Scrolls only when there is no list view yet or the list is already at the bottom, so
            // a user reading older messages is not moved.
            if (composeMessageFragment != null && (composeMessageFragment.getListView() == null || this.fragment.getListView().isAtBottom())) {
                Handler handler = MainHandler.getHandler();
                // Removing before posting keeps at most one pending scroll, so bursts of errors
                // cause a single scroll.
                handler.removeCallbacks(this.scrollToEndRunnable);
                handler.post(this.scrollToEndRunnable);
            }
        }
    }
}
