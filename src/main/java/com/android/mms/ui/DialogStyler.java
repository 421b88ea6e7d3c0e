package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the message screens: dialog and screen looks, SIM cards, sizes, and the sms rows a
 * message that waits in the queue is written to.
 */
public class DialogStyler {
    /** Text that needs more sms parts than this goes out as one multimedia message. */
    private static final int MAX_SMS_PARTS = 10;

    /** The largest media a multimedia message carries, in bytes. */
    private static final long MAX_MMS_MEDIA_SIZE = 300 * 1024L;

    private DialogStyler() {
    }

    public static void setButtonColor(AlertDialog dialog, int which, int color) {
        LayoutUtils.setDialogButtonColor(dialog, which, color);
    }

    public static void applyStyle(Activity activity) {
        LayoutUtils.setupWindow(activity);
    }

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the conversation that the activity was started for on the compose screen. */
    public static void startConversationDetail(Activity activity) {
        Intent source = activity.getIntent();
        Intent intent = new Intent().setClassName(activity, "com.android.mms.ui.ComposeMessageActivity");
        if (source != null) {
            intent.setData(source.getData());
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
        }
        activity.startActivity(intent);
    }

    public static SharedPreferences getPreferences(Context context) {
        return LayoutUtils.getPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Activity activity) {
        return LayoutUtils.getPreferences(activity);
    }

    public static Calendar newCalendar() {
        return Calendar.getInstance();
    }

    public static String formatTimestamp(Context context, long when) {
        return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME);
    }

    // ------------------------------------------------------------ screen

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtlLayout() {
        return LayoutUtils.isLayoutRtl();
    }

    /** A colour whose luminance lies below the middle: light text and icons go on it. */
    public static boolean isDarkColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    public static boolean hasNavigationBar(Resources res) {
        int id = Resources.getSystem().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && Resources.getSystem().getBoolean(id);
    }

    public static int getDisplayWidth(Resources res) {
        return LayoutUtils.getScreenWidth(res);
    }

    /** The room left and right of a message bubble. */
    public static int getHorizontalPadding(Context context) {
        return LayoutUtils.dpToPx(context, 16) * 2;
    }

    /** Messages of one sender that follow each other are drawn as one group of bubbles. */
    public static boolean getStyleFlag() {
        return !LayoutUtils.isCardStyle(android.app.ActivityThread.currentApplication());
    }

    // ------------------------------------------------------------ SIM cards

    public static boolean isMultiSimEnabled() {
        return LayoutUtils.isMultiSimEnabled();
    }

    public static boolean isDualSimEnabled() {
        return LayoutUtils.isMultiSimEnabled();
    }

    public static boolean isMultiSimMode() {
        return LayoutUtils.isMultiSimEnabled();
    }

    /** Both cards can send. */
    public static boolean isMultiSimActive() {
        return LayoutUtils.isMultiSimEnabled() && LayoutUtils.isSlotAvailable(0) && LayoutUtils.isSlotAvailable(1);
    }

    public static boolean isMultiSimAvailable(Context context) {
        return isMultiSimActive() && !LayoutUtils.isAirplaneModeOn(context);
    }

    public static boolean isCardPresent(int slot) {
        int state = LayoutUtils.getSimState(slot);
        return state != android.telephony.TelephonyManager.SIM_STATE_ABSENT
                && state != android.telephony.TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public static boolean isSlotActive(Context context, int slot) {
        return LayoutUtils.isSlotAvailable(slot);
    }

    public static String getCardNumber(int slot) {
        return LayoutUtils.getLocalNumber(slot);
    }

    public static int getSlotIdBySubId(int subId) {
        return LayoutUtils.getSlotIdBySubId(subId);
    }

    /** The subscription of the card in the slot given, the default one when the slot holds none. */
    public static int getSubscriptionId(int slot) {
        Integer subId = LayoutUtils.getSubIdBySlotId(slot);
        return subId == null ? LayoutUtils.getDefaultSubscriptionId() : subId;
    }

    public static int resolveSubId(int subId) {
        return subId < 0 ? LayoutUtils.getDefaultSubscriptionId() : subId;
    }

    // ------------------------------------------------------------ messages

    public static String formatRecipient(String number, boolean stripSeparators) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        return stripSeparators ? PhoneNumberUtils.stripSeparators(trimmed) : trimmed;
    }

    public static StringBuilder toMessageText(String text) {
        return new StringBuilder(text == null ? "" : text);
    }

    /** The text needs more sms parts than a message may have: it goes out as a multimedia message. */
    public static boolean isOverMmsSize(StringBuilder text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        int[] parts = SmsMessage.calculateLength(text, false);
        return parts[0] > MAX_SMS_PARTS;
    }

    public static boolean isAudioContentType(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("audio/");
    }

    /** Every media of the list (mime type, size in bytes) fits into a multimedia message. */
    public static boolean isMediaAcceptable(List<String[]> mediaTypes) {
        if (mediaTypes == null) {
            return false;
        }
        for (String[] media : mediaTypes) {
            if (media == null || media.length < 2 || TextUtils.isEmpty(media[0])) {
                return false;
            }
            String type = media[0].toLowerCase(Locale.ROOT);
            if (!(type.startsWith("image/") || type.startsWith("video/") || type.startsWith("audio/")
                    || type.startsWith("text/"))) {
                return false;
            }
            try {
                if (Long.parseLong(media[1]) > MAX_MMS_MEDIA_SIZE) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /** The id the next sms row gets: one above the largest there is. */
    public static long getNextSmsId(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(Sms.CONTENT_URI, new String[]{"max(_id)"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0) + 1;
            }
        }
        return 1L;
    }

    /**
     * Writes the sms row of an outgoing message to the queue given by uri and hands back its uri:
     * the sender picks queued rows up from there.
     */
    public static Uri insertSmsRecord(Context context, Uri uri, String address, String body, String subject,
            long date, boolean read, boolean deliveryReport, long threadId, int subId, long id,
            String addressPositions, String timePositions, boolean seen) {
        ContentValues values = new ContentValues();
        values.put(Sms._ID, id);
        values.put(Sms.ADDRESS, address);
        values.put(Sms.BODY, body);
        if (subject != null) {
            values.put(Sms.SUBJECT, subject);
        }
        values.put(Sms.DATE, date);
        values.put(Sms.READ, read ? 1 : 0);
        values.put(Sms.SEEN, seen ? 1 : 0);
        values.put(Sms.TYPE, Sms.MESSAGE_TYPE_QUEUED);
        values.put(Sms.SUBSCRIPTION_ID, subId);
        if (deliveryReport) {
            values.put(Sms.STATUS, Sms.STATUS_PENDING);
        }
        if (threadId > 0) {
            values.put(Sms.THREAD_ID, threadId);
        }
        if (addressPositions != null) {
            values.put("addr_pos", addressPositions);
        }
        if (timePositions != null) {
            values.put("time_pos", timePositions);
        }
        return context.getContentResolver().insert(uri, values);
    }

    // ------------------------------------------------------------ slideshows

    public static void openSlideshowDialog(Context context, Uri messageUri, Object slideshow, int requestCode,
            Object asyncDialog) {
        if (context == null || messageUri == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, "com.android.mms.ui.SlideshowActivity");
        intent.setData(messageUri);
        intent.putExtra("request_code", requestCode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openSlideshowPreview(Context context, Object slideshow) {
        if (context == null || slideshow == null) {
            return;
        }
        SlideSmootShowFragment.previewSlideshow = slideshow instanceof model.Slideshow ? (model.Slideshow) slideshow : null;
        Intent intent = new Intent().setClassName(context, "com.android.mms.ui.SlideSmootShowActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The kind of the attachment of a message's slideshow, as LayoutUtils.getMediaType tells. */
    public static int getAttachmentType(model.Slideshow slideshow, com.google.android.mms.pdu.MultimediaMessagePdu pdu) {
        return LayoutUtils.getMediaType(slideshow, pdu);
    }
}
