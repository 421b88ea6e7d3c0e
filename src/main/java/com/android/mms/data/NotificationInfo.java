/*
 * Turns message rows into notification entries and renders the parts a notification shows. Three
 * static factories each read an SMS, MMS or A2P cursor row. A row whose contact is set to go to
 * voicemail yields an empty Optional; otherwise the factory fills a new entry through its setters,
 * with a click intent from buildClickIntent that opens the compose screen for the thread. Display
 * code later reads the entry back through getTitle, getNotificationText, getIcon and getChannel.
 * MMS content is loaded through one static PduPersister, so initPersister has to run before
 * createMmsInfo.
 */
package com.android.mms.data;

import localsearch.QueryUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.mms.FraudUtils;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.LayoutUtils;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduPersister;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.service.NameMatchResult;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.mms.util.DeviceUtils;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import model.ConversationEntry;
import model.Slideshow;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;

import config.BuildFlags;

import rcs.RcsSession;

import selleza.SelleZaManager;

public class NotificationInfo {
    /**
     * Checked first in getChannel, so an A2P entry gets the A2P channel whatever its sms flag
     * says.
     */
    private boolean a2p = false;
    /**
     * Media code from getMediaType: 0 none, 1 image, 2 video, 3 audio, 4 several slides.
     * getNotificationText turns a positive code into a bracketed label.
     */
    private int attachmentType;
    private String address;
    private String body;
    private String sender;
    private boolean sms;
    /**
     * Cache for getTitle. It stays null until the first call, and once built it is not rebuilt
     * when sender or body change later.
     */
    private CharSequence title;
    private Intent intent;
    private Icon icon = null;
    private int fraudType;

    private long threadId;
    private long date;
    private int count;
    private int subscriptionId;

    private long uid;
    private long id;

    private long time;
    private Set<Long> threadIds;

    private Uri uri;
    private SortedSet<NotificationInfo> group;

    /**
     * Zero means unset, and getSortTime then falls back to the message id.
     */
    private long sortTime;
    private RcsSession rcsSession;

    private int slot;
    private Contact contact;
    /**
     * Shared by all entries and assigned only by initPersister. createMmsInfo loads MMS PDUs
     * through it.
     */
    private static PduPersister pduPersister;

    /**
     * Constructor used by all three factories. Its session is what getSenderName and
     * updateSortTime ask whether the entry is an RCS message.
     */
    public NotificationInfo() {
        rcsSession = new RcsSession();
    }

    /**
     * Must run before createMmsInfo. Otherwise pduPersister is still null there, the load call
     * throws, and the catch-all in createMmsInfo returns an empty Optional.
     */
    public static void initPersister(Context context) {
        if (null == context) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        pduPersister = PduPersister.getPduPersister(MmsApp.getApplication());
    }

    /**
     * Adds the hasLocation extra when number location is enabled for the address and either a
     * geolocation is found for the number or the address maps to a chatbot name. When the feature
     * is off it returns before any query.
     */
    private static void setHasLocation(Intent res, Context context, String address) {
        String currentCountryIso;
        if (!MmsConfig.isNumberLocationEnabled(address)) {
            return;
        }
        currentCountryIso = MmsApp.getApplication().getCurrentCountryIso();
        // Separators are stripped and the number is formatted to E.164 for the current country
        // ISO. The ISO code is upper-cased with Locale.US so the result does not depend on the
        // device language. An empty result falls back to the raw address as the query argument.
        String normalizeNumber = PhoneNumberUtils.formatNumberToE164(PhoneNumberUtils.stripSeparators(address),
                currentCountryIso.toUpperCase(Locale.US));
        if (TextUtils.isEmpty(normalizeNumber)) {
            normalizeNumber = address;
        }
        try (Cursor c = QueryUtils.query(context,
                LayoutUtils.LOCATION_URI, null, null, new String[]{normalizeNumber}, null)) {
            String location = null;
            // Only the first row's geolocation column is read. A non-empty value sets the extra
            // and returns, which skips the chatbot check.
            if (c != null && c.moveToFirst()) {
                location = c.getString(c.getColumnIndex("geolocation"));
            }
            if (!TextUtils.isEmpty(location)) {
                res.putExtra("hasLocation", true);
                return;
            }
        } catch (IllegalArgumentException e) {
            // Query failures are only logged. Control then falls through to the chatbot check
            // instead of breaking the intent build.
            CspLog.d("NotificationInfo", "setHasLocation IllegalArgumentException");
        } catch (SQLException e) {
            CspLog.d("NotificationInfo", "setHasLocation sqlException");
        } catch (SecurityException e) {
            CspLog.d("NotificationInfo", "setHasLocation securityException");
        }
        // Chatbot senders are treated as having a location as well.
        if (!TextUtils.isEmpty(ChatbotUtils.getChatbotName(
                address, ChatbotUtils.getNumber(address)))) {
            res.putExtra("hasLocation", true);
        }
    }

    /**
     * Runs only when both the device feature check and the service-number check pass for the
     * address; otherwise the intent is left untouched.
     */
    private static void putHonorSenderExtras(Intent intent, Context context, String address,
            String messageContent, long threadId) {
        if (DeviceUtils.isHonorMessageEnabled(context) && NumberFormatter.isHonorServiceNumber(address)) {
            // A from-number is derived from the message content only when the thread has none
            // stored yet. It is then read back, so later messages in the thread reuse the stored
            // value.
            if (TextUtils.isEmpty(Conversation.getFromNumberForHw(threadId))) {
                Conversation.updateHwSenderName(threadId, messageContent);
            }
            String fromNumberForHw = Conversation.getFromNumberForHw(threadId);
            intent.putExtra("sender_for_honor_message", fromNumberForHw);
            NameMatchResult nameMatchedContact = Contact.getNameMatchedContact(
                    context, fromNumberForHw);
            // With no name match the intent still gets contact_id 0, so the receiver always finds
            // that key. The name extra is added only when a contact matches.
            if (nameMatchedContact == null) {
                intent.putExtra("contact_id", 0L);
            } else {
                intent.putExtra("contact_id", nameMatchedContact.getContactId());
                intent.putExtra("name", nameMatchedContact.getContactName());
            }
        }
    }

    /**
     * Joins an attachment label and a text with one space, skipping whichever part is empty. For
     * example, label "(X)" and body "hi" give "(X) hi", an empty label gives "hi", and an empty
     * body gives "(X)". Both arguments must be non-null, since length is called on each.
     */
    private static void appendSnippet(
            SpannableStringBuilder content, CharSequence attchLabel, CharSequence body) {
        if (attchLabel.length() > 0) {
            content.append(attchLabel);
            if (body.length() > 0) {
                content.append(' ').append(body);
            }
        } else if (body.length() > 0) {
            content.append(body);
        }
    }

    /**
     * Reads columns by name, so it does not depend on projection order. A2P entries always get
     * attachment type 0 and leave the sms flag false.
     */
    public static Optional<NotificationInfo> createA2pInfo(Context context,
            Cursor cur) {
        if (context == null || cur == null) {
            CspLog.d("NotificationInfo", "create A2p notification info from cursor has illegal params.");
            return Optional.empty();
        }
        String address;
        long threadId = cur.getLong(cur.getColumnIndexOrThrow("thread_id"));
        address = cur.getString(cur.getColumnIndexOrThrow("address"));
        Contact contact = Contact.get(address, false);
        if (contact.getSendToVoicemail()) {
            CspLog.d("NotificationInfo",
                    "don't notify Voicemail, skip this one");
            return Optional.empty();
        }
        String body = cur.getString(cur.getColumnIndexOrThrow("body"));
        // The sub_id column becomes the subscription id.
        int type = cur.getInt(cur.getColumnIndexOrThrow("sub_id"));
        long dateSent = cur.getLong(cur.getColumnIndexOrThrow("date"));
        int id = cur.getInt(cur.getColumnIndexOrThrow("_id"));
        NotificationInfo result = new NotificationInfo();
        result.setThreadId(threadId);
        result.setId(id);
        result.setAddress(address);
        result.setContact(contact);
        result.setBody(body);
        result.setSubscriptionId(type);
        result.setDate(dateSent);
        result.setA2p(true);
        result.setIntent(buildClickIntent(context, address, body, threadId));
        result.setAttachmentType(0);
        return Optional.of(result);
    }

    /**
     * Builds the intent shared by all three factories. It targets the compose screen for the
     * thread, with flags and marker extras, and then gets the optional service-sender and location
     * extras added by the helpers above.
     */
    public static Intent buildClickIntent(Context context, String address,
            String body, long threadId) {
        Intent res = ComposeMessageActivity.createIntent(context, threadId);
        // SINGLE_TOP with CLEAR_TOP reuses an existing compose activity and drops any activities
        // above it. NEW_TASK is required to start an activity from a non-activity context such as
        // a notification.
        res.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        res.putExtra("fromPullDownNotification", true);
        res.putExtra("received_flag", true);
        res.putExtra("fromNotification", true);
        res.putExtra("test_from_click", "this is a intent from click");
        putHonorSenderExtras(res, context, address, body, threadId);
        setHasLocation(res, context, address);
        return res;
    }

    /**
     * Reads columns by position: 0 thread id, 1 date, 2 message id, 3 subject, 4 subject charset,
     * 5 count. The projection must keep this order.
     */
    public static Optional<NotificationInfo> createMmsInfo(Context context, Cursor cur, boolean isSpaceApp) {
        if (context == null || cur == null) {
            CspLog.d("NotificationInfo", "create mms notification info frim cursor has illegal params.");
            return Optional.empty();
        }
        String body = null;
        int attachmentType = 0;
        try {
            long msgId = cur.getLong(2);
            // The message URI is built from the id in column 2. For the space-app case it gets an
            // extra flag appended before the sender lookup and PDU load use it.
            Uri uri = Telephony.Mms.CONTENT_URI.buildUpon().appendPath(Long.toString(msgId)).build();
            if (isSpaceApp) {
                uri = SelleZaManager.appendParaSpaceFlag(uri);
            }
            String sender = com.android.mms.util.AddressUtils.getSenderAddress(context, uri);
            Contact contact = Contact.get(sender, false);
            if (contact.getSendToVoicemail()) {
                CspLog.d("NotificationInfo",
                        "don't notify Voicemail, skip this one");
                return Optional.empty();
            }
            long threadId = cur.getLong(0);
            if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
                CspLog.i("NotificationInfo", "addMmsNotificationInfos: count=" + cur.getCount() +
                        ", thread_id=" + threadId);
            }
            // Only a MultimediaMessagePdu has a body to parse. For any other PDU type, body stays
            // null and the attachment type stays 0.
            GenericPdu pdu = pduPersister.load(uri);
            if (pdu instanceof MultimediaMessagePdu) {
                Slideshow slideshow = Slideshow.createFromBody(context, ((MultimediaMessagePdu) pdu).getBody());
                attachmentType = resolveMediaType(attachmentType, slideshow);
                body = getFirstText(slideshow);
            }
            // The subject in column 3 is decoded with the charset in column 4, then formatted into
            // the preview, which is stored as the sender field.
            String newSubjectString = normalizeSubject(cur.getString(3), cur.getInt(4));
            String preview = LayoutUtils.formatSubject(newSubjectString);
            NotificationInfo temp = new NotificationInfo();
            temp.setSms(false);
            // A not yet downloaded MMS without any content shows a generic placeholder.
            if (pdu instanceof NotificationInd && TextUtils.isEmpty(body) && TextUtils.isEmpty(preview)
                    && attachmentType == 0) {
                body = getMmsPlaceholder(context);
            }
            temp.setIntent(buildClickIntent(context, sender, body, threadId));
            temp.setBody(body);
            temp.setSender(preview);
            temp.setTitle(null);
            // Column 1 is multiplied by 1000 before it is stored, so a stored value of 5 becomes
            // 5000.
            temp.setDate(cur.getLong(1) * 1000);
            temp.setAddress(sender);
            temp.setContact(contact);
            temp.setAttachmentType(attachmentType);
            temp.setThreadId(threadId);
            temp.setCount(cur.getInt(5));
            temp.setId(msgId);
            return Optional.of(temp);
        } catch (MmsException mmsException) {
            CspLog.d("NotificationInfo", "MmsException: createMmsNotifcationInfoFromCursor.");
        } catch (Exception e) {
            CspLog.d("NotificationInfo", "Exception: createMmsNotifcationInfoFromCursor");
        }
        return Optional.empty();
    }

    /**
     * Reads columns by position: 0 thread id, 1 date, 2 address, 4 body, 5 count, 6 message id, 7
     * fraud type. Column 3 is not used.
     */
    public static Optional<NotificationInfo> createSmsInfo(
            Context context, Cursor cur) {
        if (context == null || cur == null) {
            CspLog.d("NotificationInfo", "create sms notification info from cursor has illegal params.");
            return Optional.empty();
        }

        String address = cur.getString(2);
        Contact contact = Contact.get(address, false);
        if (contact.getSendToVoicemail()) {
            CspLog.d("NotificationInfo",
                    "don't notify Voicemail, skip this one");
            return Optional.empty();
        }
        String body = cur.getString(4);
        long threadId = cur.getLong(0);
        long date = cur.getLong(1);
        int count = cur.getInt(5);
        int fraudType = cur.getInt(7);
        // A fraud row gets the fraud label prefixed, so body "hi" becomes the label followed by "
        // | hi". The prefixed text is what both the click intent and the notification text use.
        if (FraudUtils.isFraud(fraudType)) {
            body = context.getResources().getString(R.string.fraud_message) + " | " + body;
        }
        // SMS entries carry no preview. getNotificationText therefore shows only the body-derived
        // snippet, or nothing when that is empty, since the attachment type is 0.
        String sender = null;
        NotificationInfo result = new NotificationInfo();
        result.setSms(true);
        result.setIntent(
                buildClickIntent(context, address, body, threadId));
        result.setBody(body);
        result.setFraudType(fraudType);
        result.setSender(sender);
        result.setTitle(null);
        result.setDate(date);
        result.setAddress(address);
        result.setContact(contact);
        result.setAttachmentType(0);
        result.setThreadId(threadId);
        result.setCount(count);
        result.setId(cur.getLong(6));
        return Optional.of(result);
    }

    /**
     * A slideshow with more than one slide is code 4 whatever it contains. A single slide is
     * checked in the order image, video, audio, so a slide with both an image and audio gives 1.
     * An empty slideshow, or a lone slide with none of these, gives 0.
     */
    private static int getMediaType(Slideshow slideshow) {
        int slideCount = slideshow.size();
        if (slideCount == 0) {
            return 0;
        }
        if (slideCount > 1) {
            return 4;
        } else {
            ConversationEntry base = slideshow.get(0);
            if (base.hasImage()) {
                return 1;
            } else if (base.hasVideo()) {
                return 2;
            } else if (base.hasAudio()) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * A null slideshow keeps the value passed in. Otherwise that value is ignored and the code
     * comes from the slideshow.
     */
    private static int resolveMediaType(int firstMediaType, Slideshow slideshow) {
        if (slideshow == null) {
            return firstMediaType;
        }
        return getMediaType(slideshow);
    }

    /**
     * Wraps the label string for codes 1 to 4 in parentheses. Zero or any other code gives an
     * empty string, so callers never receive null.
     */
    private static CharSequence getAttachmentLabel(Context ctx, int mediaType) {
        int labelRes;
        switch (mediaType) {
        case 1:
            labelRes = R.string.attachment_picture;
            break;
        case 2:
            labelRes = R.string.attachment_video;
            break;
        case 3:
            labelRes = R.string.attachment_audio;
            break;
        case 4:
            labelRes = R.string.attachment_slideshow;
            break;
        default:
            return "";
        }
        return "(" + ctx.getString(labelRes) + ")";
    }

    @Nullable
    private static String getMmsPlaceholder(Context context) {
        if (null == context) {
            return null;
        }
        return context.getString(R.string.mms_type,
                context.getString(R.string.mms));
    }

    /**
     * Takes text from the first slide only. It returns null when the slideshow is null or empty,
     * or when the first slide has no text.
     */
    private static String getFirstText(Slideshow slideshow) {
        String body = null;
        ConversationEntry firstSlide = null;
        if (slideshow != null && !slideshow.isEmpty()) {
            firstSlide = slideshow.get(0);
        }
        if (null != firstSlide && firstSlide.hasText()) {
            body = firstSlide.getTextPart().getText();
        }
        return body;
    }

    /**
     * Turns the stored subject back into bytes and decodes them with the given charset. A null or
     * empty subject gives an empty string.
     */
    private static String normalizeSubject(String subjectStr, int charSet) {
        String subject = "";
        if (!TextUtils.isEmpty(subjectStr)) {
            byte[] ISO_8859_1 = PduPersister.getBytes(subjectStr);
            EncodedStringValue subjectValue = new EncodedStringValue(charSet, ISO_8859_1);
            subject = subjectValue.getString();
        }
        return subject;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public long getThreadId() {
        return threadId;
    }

    public Set<Long> getThreadIds() {
        return threadIds;
    }

    /**
     * Built on the first call from the resolved sender name, the sender field and the body, then
     * returned from the cache. The factories set the title to null, so it is always built lazily.
     */
    public CharSequence getTitle(Context context) {
        if (title == null) {
            title = MessagingNotification.buildTitle(
                    getSenderName(context), sender, body);
        }
        return title;
    }

    public long getDate() {
        return date;
    }

    public String getAddress() {
        return address;
    }

    public void updateSortTime() {
        if (null != rcsSession && rcsSession.isRcsMessage()) {
            sortTime = threadId;
        }
    }

    public boolean isA2p() {
        return a2p;
    }

    public boolean isSms() {
        return sms;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setFraudType(int fraudType) {
        this.fraudType = fraudType;
    }

    public void setA2p(boolean a2p) {
        this.a2p = a2p;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public void setGroup(SortedSet<NotificationInfo> group) {
        this.group = group;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Builds the second line of the notification from the attachment label, a snippet derived from
     * the body, and the sender field.
     */
    public CharSequence getNotificationText(Context context) {
        SpannableStringBuilder res = new SpannableStringBuilder();
        CharSequence attchLabel = "";
        int attachmentType = this.attachmentType;
        if (attachmentType > 0) {
            attchLabel = getAttachmentLabel(context, attachmentType);
        }
        String body = this.body;
        if (body != null) {
            // Collapses a line break followed by whitespace into a single line break, so "a\n
            // \nb" becomes "a\nb" and blank or indented lines disappear.
            body = body.replaceAll("\\n\\s+", "\n");
        }
        String chatbotBody  = ChatbotUtils.getChatbotSnippet(context, body);
        boolean hasSenderText = !TextUtils.isEmpty(sender);
        boolean hasChatbotBody = !TextUtils.isEmpty(chatbotBody);
        // With both snippet and sender, the sender goes on its own line above the labelled
        // snippet. With only one of them, it follows the label. With neither, only the label
        // remains, which may be empty.
        if (hasChatbotBody && hasSenderText) {
            res.append(sender).append("\r\n");
            appendSnippet(res, attchLabel, chatbotBody);
        } else if (hasChatbotBody) {
            appendSnippet(res, attchLabel, chatbotBody);
        } else if (hasSenderText) {
            appendSnippet(res, attchLabel, sender);
        } else {
            res.append(attchLabel);
        }
        return res;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setThreadIds(Set<Long> threadIds) {
        this.threadIds = threadIds;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Falls back to a capsule resource icon when none was set. The fallback is created anew on
     * each call.
     */
    public Icon getIcon() {
        return null == icon ? Icon.createWithResource(MmsApp.getApplication(),
                R.drawable.capsule_notification_icon) : icon;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Both constructors create a session, so for a non-A2P entry the result depends on the sms
     * flag alone: false gives rcs.im and true gives the empty string.
     */
    public String getChannel() {
        if (a2p) {
            return "ipmessage.a2p";
        }
        if (null != rcsSession && !sms) {
            return "rcs.im";
        }
        return "";
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getBody() {
        return body;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public long getUid() {
        return uid;
    }

    // Falls back to the message id while no sort time has been set.
    public long getSortTime() {
        return sortTime == 0L ? id : sortTime;
    }

    public SortedSet<NotificationInfo> getGroup() {
        return group;
    }

    public int getSlot() {
        return slot;
    }

    public RcsSession getRcsSession() {
        return rcsSession;
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * A null context is replaced with the application context. RCS entries return the raw sender
     * field. Otherwise a build flag chooses between the resolved sender name and the generic
     * multiple-senders title.
     */
    public String getSenderName(Context context) {
        if (null == context) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        if (null != rcsSession && rcsSession.isRcsMessage()) {
            CspLog.i("NotificationInfo", "Get Sender From RCS");
            return sender;
        }
        if (BuildFlags.showSenderName()) {
            return MessagingNotification.resolveSenderName(context, address, contact, threadId);
        }
        return context.getString(R.string.notification_multiple_title);
    }

    /**
     * Delegates to the contact, so setContact must have been called first. Each factory sets it.
     */
    public String getNumber() {
        return contact.getNumber();
    }

    /**
     * Constructor for RCS entries. It builds the session from the given type, sender and address,
     * and getSenderName and updateSortTime later consult that session.
     */
    public NotificationInfo(int rcsType, String rcsSender, String rcsAddress) {
        rcsSession = new RcsSession(rcsType, rcsSender, rcsAddress);
    }
}
