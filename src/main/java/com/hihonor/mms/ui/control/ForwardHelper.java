/*
 * Forwards either the messages selected in a conversation or content shared in from another app to
 * the recipients carried by a forward intent, sending each item over RCS or as SMS/MMS through
 * ForwardMessageUtils. A caller first captures the share intent with loadShareIntent or
 * startForwardSelection and sets the share mode with setFromShare, then calls forwardIntent. That
 * method builds a ForwardParams, resolves the SIM and RCS availability, and passes it to
 * forwardMessage, which picks the forward type and thread before sending. The instance keeps
 * fromShare, shareIntent and pendingIntent between calls, so that call order matters; the static
 * helpers only query selections, cursors and intents.
 */
package com.hihonor.mms.ui.control;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.file.DimensionUtils;
import app.file.FileUtils;
import app.rcs3.FeatureFlags;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageListCursorAdapter;
import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.ui.PreviewForwardMessageItem;
import com.android.mms.util.AttachmentUriUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import mime.MimeTypeUtils;

import model.Slideshow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;

import localsearch.BackgroundExecutor;

import config.BuildFlags;

import rcs.filetrans.GeoLocation;

import safe.util.SafeInterfaceUtils;

public class ForwardHelper {
    /**
     * Chooses the branch in forwardMessage: false forwards the selected list items, true forwards
     * the payload of shareIntent. handleShareIntent resets it to false unless a background
     * vCalendar forward is still running.
     */
    private boolean fromShare = false;
    /**
     * Intent whose action and extras describe the shared content. It is set by loadShareIntent or
     * startForwardSelection, and forwardMessage only takes the share path when it is non-null.
     */
    private Intent shareIntent = null;
    /**
     * Forward intent held back while the calendar permission request is pending;
     * forwardPendingIntent replays it through forwardIntent.
     */
    private Intent pendingIntent;

    /**
     * Mutable bag of forwarding values that flows from forwardIntent through forwardMessage into
     * the send helpers. Per-item loops take a copy() so that per-item body, uri and subject never
     * leak into the shared base values.
     */
    public static class ForwardParams {
        private int forwardType;
        private Uri uri;
        private String body;
        private String groupId;
        private boolean emailAddress;
        private GeoLocation chatInfo;
        private String mimeType;
        private ArrayList<String> recipients;
        private Slideshow mediaInfo;
        private int simCardId;
        private String subject;
        private long threadId;
        private long originalThreadId;
        private ArrayList<Uri> uris;
        private int mediaCount;
        private boolean rcsFlag;

        /**
         * Field-by-field copy in which the list, Uri, GeoLocation and Slideshow references are
         * shared rather than duplicated. Replacing a field on the copy leaves the original alone,
         * but changing the contents of the recipients or uris list changes both.
         */
        @NonNull
        private ForwardParams copy() {
            ForwardParams params = new ForwardParams();
            params.body = this.body;
            params.subject = this.subject;
            params.uri = this.uri;
            params.uris = this.uris;
            params.chatInfo = this.chatInfo;
            params.mediaInfo = this.mediaInfo;
            params.recipients = this.recipients;
            params.threadId = this.threadId;
            params.originalThreadId = this.originalThreadId;
            params.groupId = this.groupId;
            params.forwardType = this.forwardType;
            params.mediaCount = this.mediaCount;
            params.mimeType = this.mimeType;
            params.simCardId = this.simCardId;
            params.rcsFlag = this.rcsFlag;
            params.emailAddress = this.emailAddress;
            return params;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setThreadId(long threadId) {
            this.threadId = threadId;
        }

        public void setOriginalThreadId(long originalThreadId) {
            this.originalThreadId = originalThreadId;
        }

        public void setUris(ArrayList<Uri> uris) {
            this.uris = uris;
        }

        public int getForwardType() {
            return forwardType;
        }

        public void setForwardType(int forwardType) {
            this.forwardType = forwardType;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public boolean isEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(boolean emailAddress) {
            this.emailAddress = emailAddress;
        }

        public GeoLocation getChatInfo() {
            return chatInfo;
        }

        public void setChatInfo(GeoLocation chatInfo) {
            this.chatInfo = chatInfo;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public ArrayList<String> getRecipients() {
            return recipients;
        }

        public void setRecipients(ArrayList<String> recipients) {
            this.recipients = recipients;
        }

        public Slideshow getMediaInfo() {
            return mediaInfo;
        }

        public void setMediaInfo(Slideshow mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

        public int getSimCardId() {
            return simCardId;
        }

        public void setSimCardId(int simCardId) {
            this.simCardId = simCardId;
        }

        public String getSubject() {
            return subject;
        }

        public long getThreadId() {
            return threadId;
        }

        public long getOriginalThreadId() {
            return originalThreadId;
        }

        public ArrayList<Uri> getUris() {
            return uris;
        }
    }

    public void setFromShare(boolean fromShare) {
        this.fromShare = fromShare;
    }

    /**
     * Returns true only when handleStreamExtra has started the background vCalendar forward,
     * telling forwardMessage to skip its own dispatch and finish. A stream that was sent
     * synchronously still falls through to the text checks, so a share that carries both a stream
     * and text is also handled by handleTextExtra.
     */
    private boolean handleSingleShare(@NonNull ForwardParams params, boolean rcsStatus,
            @NonNull ComposeMessageFragment fragment, Bundle extras) {
        if (extras == null) {
            return false;
        }
        if (extras.containsKey(Intent.EXTRA_STREAM)) {
            if (handleStreamExtra(params, rcsStatus, fragment, extras)) {
                return true;
            }
        }
        if (extras.containsKey(Intent.EXTRA_TEXT)) {
            handleTextExtra(params, rcsStatus, fragment, extras);
        } else if (ActivityLauncher.hasExtra(shareIntent, "sms_body")) {
            sendSmsBody(params, rcsStatus, fragment, extras);
        } else {
            CspLog.i("HwForwardHelper", "extras Intent type no match");
        }
        return false;
    }

    /**
     * Sends the "sms_body" extra as a text-only message, over RCS when it is online and no
     * recipient is an email address, otherwise through the plain message path with the chosen SIM.
     */
    private static void sendSmsBody(@NonNull ForwardParams params, boolean rcsStatus,
                                    @NonNull ComposeMessageFragment fragment, Bundle extras) {
        if (rcsStatus && !params.isEmailAddress()) {
            ForwardMessageUtils.forwardByRcs(fragment.getContext(),
                    SafeInterfaceUtils.getBundleString(extras, "sms_body"), null, null, null, null,
                    params.getRecipients(), params.getThreadId(), params.getGroupId(),
                    params.getForwardType());
        } else {
            ForwardMessageUtils.forwardByMessage(fragment.getContext(), 0,
                    SafeInterfaceUtils.getBundleString(extras, "sms_body"), null, null, null,
                    params.getRecipients(), params.getThreadId(), params.getSimCardId(), false,
                    params.isEmailAddress());
        }
    }

    /**
     * Shows a blocking wait dialog on the caller's thread, then copies the vCalendar file in the
     * background. prepareVcalendarUri later posts finishForward back to the main thread, and that
     * method dismisses this same dialog.
     */
    private static void processWithDialog(@NonNull ForwardParams params, boolean rcsStatus,
            @NonNull BaseComposeFragment composeFragment) {
        ProgressDialog dialog = ProgressDialog.show(composeFragment.getContext(), null,
                composeFragment.getContext().getResources().getString(R.string.wait));
        BackgroundExecutor.execute(() -> prepareVcalendarUri(
                composeFragment, params, dialog, rcsStatus));
    }

    /**
     * Sends a single EXTRA_STREAM item and returns true only for the non-RCS vCalendar case handed
     * to processWithDialog. Every other outcome returns false, and that includes an unsupported
     * file that was never sent.
     */
    private boolean handleStreamExtra(@NonNull ForwardParams params, boolean rcsStatus,
            @NonNull ComposeMessageFragment fragment, Bundle extras) {
        Uri uri = (Uri) SafeInterfaceUtils.getBundleParcelable(extras, Intent.EXTRA_STREAM);
        // A stream counts as a vCard if any of the three checks matches: the share intent, the
        // file itself, or a contact vCard Uri.
        boolean isVcardUri = FileUtils.isVCardIntent(uri, shareIntent)
                || DimensionUtils.isVcardFile(uri)
                || FileUtils.isContactVcardUri(uri);
        if (rcsStatus && !params.isEmailAddress()) {
            // When the helper returns true the file is not forwarded here. Returning false still
            // lets the caller dispatch and close the screen.
            if (MimeTypeUtils.handleUnsupportedFile(fragment.getContext(), uri, params.getMimeType())) {
                return false;
            }
            ArrayList<Uri> eventsUrlList = SafeInterfaceUtils.getBundleParcelableArrayList(
                    extras, "hw_eventsurl_list", "HwForwardHelper", "getVcalenderList");
            // A vCalendar stream with an events list is sent over RCS as text built from the
            // events rather than as a file; a vCalendar without the list falls through to the
            // generic Uri send.
            if (uri != null && ForwardMessageUtils.isVcalendarPath(uri.getPath())
                    && eventsUrlList != null) {
                String forwardBody = com.android.mms.EventsTextBuilder
                        .build(eventsUrlList, fragment.getContext(), -1L);
                ForwardMessageUtils.forwardByRcs(fragment.getContext(), forwardBody, null, null,
                        null, null, params.getRecipients(), params.getThreadId(),
                        params.getGroupId(), params.getForwardType());
            } else if (isVcardUri) {
                // vCards take the RCS share path, which is given the fragment's RCS compose object
                // in two argument slots.
                ForwardMessageUtils.forwardByRcsShare(fragment.getContext(), uri,
                        params.getRecipients(), params.getThreadId(), params.getGroupId(),
                        fragment.getRcsComposeMessage(), fragment.getRcsComposeMessage(),
                        params.getForwardType());
            } else {
                ForwardMessageUtils.forwardByRcs(fragment.getContext(), null, uri,
                        null, null, null, params.getRecipients(), params.getThreadId(),
                        params.getGroupId(), params.getForwardType());
            }
        } else {
            // Without RCS, a vCalendar stream with an events list is stored into params and copied
            // to the cache off the main thread. The true result stops forwardMessage from
            // dispatching before the copy finishes.
            if (uri != null && ForwardMessageUtils.isVcalendarPath(uri.getPath())) {
                ArrayList<Uri> eventsUrlList = SafeInterfaceUtils.getBundleParcelableArrayList(
                        extras, "hw_eventsurl_list", "HwForwardHelper", "getVcalenderList");
                if (eventsUrlList != null) {
                    params.setUri(uri);
                    params.setUris(eventsUrlList);
                    params.setBody((SafeInterfaceUtils.getBundleString(extras, Intent.EXTRA_TEXT)));
                    processWithDialog(params, rcsStatus, fragment);
                    return true;
                }
            }
            // Generic non-RCS send of the text and the stream together, passing the share's MIME
            // type. Because the text goes with the stream here, handleTextExtra skips its own
            // plain-message send whenever EXTRA_STREAM is present.
            ForwardMessageUtils.forwardByMessageInternal(fragment.getContext(), 0,
                (SafeInterfaceUtils.getBundleString(extras, Intent.EXTRA_TEXT)), null, uri, null,
                null, params.getRecipients(), params.getThreadId(), params.getMimeType(),
                    params.getSimCardId(), false, params.isEmailAddress());
        }
        return false;
    }

    /**
     * Sends EXTRA_TEXT over RCS every time RCS applies, even after a stream was sent, so text and
     * file arrive as separate RCS messages. On the plain path it sends only when there was no
     * stream, because the stream send already carried the text.
     */
    private static void handleTextExtra(@NonNull ForwardParams params, boolean rcsStatus,
            @NonNull ComposeMessageFragment fragment, Bundle extras) {
        if (rcsStatus && !params.isEmailAddress()) {
            ForwardMessageUtils.forwardByRcs(fragment.getContext(),
                    SafeInterfaceUtils.getBundleString(extras, Intent.EXTRA_TEXT), null, null, null,
                    null, params.getRecipients(), params.getThreadId(), params.getGroupId(),
                    params.getForwardType());
        } else if (!extras.containsKey(Intent.EXTRA_STREAM)) {
            ForwardMessageUtils.forwardByMessage(fragment.getContext(), 0,
                    SafeInterfaceUtils.getBundleString(extras, Intent.EXTRA_TEXT), null, null, null,
                    params.getRecipients(), params.getThreadId(), params.getSimCardId(), false,
                    params.isEmailAddress());
        }
    }

    /**
     * Does nothing without a live fragment and context, or when there are no recipients and no
     * group id. Otherwise it sets the forward type and the email flag, chooses the target thread,
     * sends, then dispatches and finishes the activity. The only early exit after sending is the
     * background vCalendar case.
     */
    private void forwardMessage(@NonNull ForwardParams params,
            boolean rcsStatus, ComposeMessageFragment fragment) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        ArrayList<String> numbers = params.getRecipients();
        String groupId = params.getGroupId();
        if ((numbers == null || numbers.isEmpty()) && TextUtils.isEmpty(groupId)) {
            CspLog.d("HwForwardHelper", "Forward members and groupId not match");
            return;
        }
        CspLog.i("HwForwardHelper", "Forward isRcsConnected:" + rcsStatus);
        params.setForwardType(getForwardType(numbers, groupId));
        // Each later send decision reads this flag, and any email recipient forces the plain
        // message path even when RCS is online.
        boolean isEmailAddresses = Contact.containEmailAddressStr(numbers);
        params.setEmailAddress(isEmailAddresses);
        long originalThreadId = params.getOriginalThreadId();
        // isSingleMms rebuilds the selected list from the cursor, independently of the list that
        // forwardEachMessage builds later.
        boolean isMms = isSingleMms(fragment);
        // Example: groupId null, numbers [a, b], originalThreadId 42, not a single MMS, so
        // hasNumbers is true and a thread for the pair is looked up or created. With one number,
        // or a single MMS, thread 42 is reused.
        boolean hasNumbers = groupId == null && numbers != null && numbers.size() > 1;
        long threadId = (originalThreadId != -1 && (isMms || !hasNumbers))
                ? originalThreadId
                : ForwardMessageUtils.getOrCreateThreadId(
                        fragment.getContext(), numbers, rcsStatus, isEmailAddresses);
        params.setThreadId(threadId);
        // In share mode with no shareIntent, nothing is sent, but the code still dispatches and
        // finishes below.
        if (!fromShare) {
            forwardEachMessage(params, rcsStatus, fragment);
        } else if (shareIntent != null) {
            if (handleShareIntent(params, rcsStatus, fragment)) {
                return;
            }
        } else {
            CspLog.i("HwForwardHelper", "forward error");
        }

        // Runs after the synchronous sends so that the forward is dispatched to the resolved
        // thread before the hosting activity is finished.
        ForwardMessageUtils.dispatchForwardSimple(
                fragment.getContext(),
                isMms,
                groupId,
                threadId,
                originalThreadId,
                numbers,
                rcsStatus,
                isEmailAddresses);
        Activity activity = fragment.getActivity();
        if (activity != null) {
            SafeInterfaceUtils.finishSafely(activity);
        }
    }

    /**
     * Walks the selected items in sorted order. Null items are skipped; items not marked for
     * sending, and audio or slideshow items, are left unsent. Each item that is sent goes out with
     * its own copy of params carrying that message's text, subject, media Uri, location and
     * slideshow.
     */
    private static void forwardEachMessage(@NonNull ForwardParams params,
            boolean rcsStatus, @NonNull ComposeMessageFragment fragment) {
        for (MessageItem forwardMsg : getSelectedMessages(fragment)) {
            if (forwardMsg == null) {
                continue;
            }
            // Items that should not be sent still have their preview removed before skipping.
            // Audio and slideshow items below skip without that removal.
            if (!forwardMsg.isNeedSendWhenForward()) {
                ForwardMessageUtils.removePreviewMessage(forwardMsg);
                continue;
            }
            if (ForwardMessageUtils.isAudioMessage(forwardMsg)
                    || ForwardMessageUtils.isSlideshowMessage(forwardMsg)) {
                CspLog.i("HwForwardHelper", "audio or slide continue");
                continue;
            }
            ForwardParams currentParams = params.copy();
            currentParams.setBody(ForwardMessageUtils.getForwardText(forwardMsg));
            currentParams.setSubject(ForwardMessageUtils.getSubject(forwardMsg));
            currentParams.setUri(ForwardMessageUtils.getMediaUri(forwardMsg));
            currentParams.setChatInfo(ForwardMessageUtils.getLocationData(forwardMsg));
            currentParams.setMediaInfo(ForwardMessageUtils.getSlideshow(forwardMsg));
            // An item that is already MMS always takes the plain message path, even when RCS is
            // online and no recipient is an email address.
            if (rcsStatus && !currentParams.isEmailAddress() && !forwardMsg.isMms()) {
                ForwardMessageUtils.forwardByRcs(fragment.getContext(),
                        currentParams.getBody(),
                        currentParams.getUri(),
                        currentParams.getChatInfo(),
                        currentParams.getSubject(),
                        currentParams.getMediaInfo(),
                        currentParams.getRecipients(),
                        currentParams.getThreadId(),
                        currentParams.getGroupId(),
                        currentParams.getForwardType());
            } else {
                // The plain path passes the original message size and its RCS chat flag along,
                // with a null MIME type, unlike the share paths.
                ForwardMessageUtils.forwardByMessageInternal(fragment.getContext(),
                        forwardMsg.getMessageSize(),
                        currentParams.getBody(),
                        currentParams.getSubject(),
                        currentParams.getUri(),
                        currentParams.getChatInfo(),
                        currentParams.getMediaInfo(),
                        currentParams.getRecipients(),
                        currentParams.getThreadId(),
                        null,
                        currentParams.getSimCardId(),
                        forwardMsg.isRcsChat(),
                        currentParams.isEmailAddress());
            }
            ForwardMessageUtils.removePreviewMessage(forwardMsg);
        }
    }

    /**
     * Reads the action, extras and MIME type from shareIntent. Single-item actions and
     * ACTION_SEND_MULTIPLE are handled with non-null extras, and anything else is only logged. A
     * false result also clears fromShare, so the next forward uses the selection path unless
     * setFromShare is called again.
     */
    private boolean handleShareIntent(@NonNull ForwardParams params, boolean rcsStatus,
            @NonNull ComposeMessageFragment fragment) {
        String action = shareIntent.getAction();
        Bundle extras = SafeInterfaceUtils.getIntentExtras(shareIntent);
        params.setMimeType(shareIntent.getType());
        if (isShareAction(action) && extras != null) {
            if (handleSingleShare(params, rcsStatus, fragment, extras)) {
                return true;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && extras != null) {
            if (handleMultipleStreams(params, rcsStatus, fragment, extras)) {
                return true;
            }
        } else {
            CspLog.i("HwForwardHelper", "forward share error");
        }
        fromShare = false;
        return false;
    }

    /**
     * Forwards each Uri in a multi-item share with its own params copy and always returns false,
     * so the caller dispatches and finishes even when nothing was sent.
     */
    private static boolean handleMultipleStreams(@NonNull ForwardParams params, boolean rcsStatus,
            @NonNull ComposeMessageFragment fragment, Bundle extras) {
        if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
            ArrayList<Parcelable> uris = SafeInterfaceUtils.getBundleParcelableArrayList(
                    extras, Intent.EXTRA_STREAM, "HwForwardHelper", "ACTION_SEND_MULTIPLE");
            // An unreadable list sends nothing, but returning false still lets the caller dispatch
            // and finish.
            if (uris == null) {
                return false;
            }
            int getCount = uris.size();
            int maxFilesNumber = 30;
            // Example: 31 shared files exceed the limit of 30, so a plural toast built with the
            // count 30 is shown and none of the files are forwarded.
            if (getCount > maxFilesNumber) {
                int titleID = R.plurals.too_many_files_Toast;
                String toastTitle = fragment.getContext().getResources()
                        .getQuantityString(titleID, maxFilesNumber, maxFilesNumber);
                Toast.makeText(fragment.getContext(), toastTitle, Toast.LENGTH_LONG)
                        .show();
                return false;
            } else {
                for (int inc = 0; inc < getCount; inc++) {
                    Parcelable p = uris.get(inc);
                    // List entries that are not Uris are skipped silently.
                    if (p instanceof Uri) {
                        ForwardParams currentParams = params.copy();
                        currentParams.setUri((Uri) p);
                        // Only when both chatbot and file-transfer flags are on is each file
                        // checked and, if flagged, skipped with a toast while the remaining files
                        // continue.
                        if (FeatureFlags.isChatbotEnabled()
                                && FeatureFlags.isFileTransferEnabled()) {
                            Context context = fragment.getContext();
                            if (ChatbotUtils.isNeedTipNotSupportApk(FeatureManager.getBackgroundRcsTransaction()
                                    .getFileInfoByData(context, currentParams.getUri()))) {
                                Toast.makeText(context,
                                        context.getString(R.string.unsupported_media_format_Toast, ""),
                                        Toast.LENGTH_SHORT).show();
                                continue;
                            }
                        }
                        if (rcsStatus && !currentParams.isEmailAddress()) {
                            ForwardMessageUtils.forwardByRcs(fragment.getContext(), null,
                                    currentParams.getUri(), null, null, null,
                                    currentParams.getRecipients(), currentParams.getThreadId(),
                                    currentParams.getGroupId(), currentParams.getForwardType());
                        } else {
                            ForwardMessageUtils.forwardByMessage(fragment.getContext(), 0, null,
                                    currentParams.getUri(), null, null,
                                    currentParams.getRecipients(), currentParams.getThreadId(),
                                    currentParams.getSimCardId(), false, currentParams.isEmailAddress());
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when RCS forwarding is enabled, the "Rcs_fwd_should_forward" extra is not false
     * (missing counts as true), the conversation is null or has neither recipients nor a positive
     * thread id, and the intent carries no selected items. Example: a conversation with thread id
     * 7 makes the result false.
     */
    public static boolean canForwardViaRcs(Intent intent, Conversation conversation) {

        if (!MmsConfig.isRcsForwardEnabled()) {
            return false;
        }
        boolean shouldForward = SafeInterfaceUtils.getIntentBooleanExtra(
                intent, "Rcs_fwd_should_forward", true);
        boolean conversationRet = (conversation != null
                && conversation.getRecipients() != null
                && conversation.getRecipients().size() > 0) || (conversation != null && conversation.getThreadId() > 0);
        if (shouldForward && !conversationRet
                && !hasSelectedItems(intent)) {
            return true;
        }
        return false;
    }

    /**
     * An empty target is never an RCS target. A title of "rcs.im" always is; otherwise the target
     * string is parsed as MIME info, and the answer is whether that type is supported, which is
     * false when it cannot be parsed.
     */
    public static boolean isRcsTarget(String targetNumber, String title) {
        if (TextUtils.isEmpty(targetNumber)) {
            return false;
        }
        MimeTypeUtils.MimeTypeInfo mime = MimeTypeUtils.parse(targetNumber);
        return ("rcs.im".equals(title)) ? true : isRcsAddressParsed(mime);
    }

    /**
     * A non-empty group id that does not start with "Mass" gives 2. Otherwise more than one number
     * gives 3 and anything else gives 1. Example: groupId "" and numbers [a, b] give 3; groupId
     * "Mass1" and one number give 1.
     */
    private static int getForwardType(ArrayList<String> numbers, String groupId) {
        int forwardType = 1;
        if (TextUtils.isEmpty(groupId) || groupId.startsWith("Mass")) {
            if (numbers != null && numbers.size() > 1) {
                forwardType = 3;
            }
        } else {
            forwardType = 2;
        }
        return forwardType;
    }

    /**
     * Returns empty for a null id, cursor or adapter, or a closed cursor. With the item loader
     * enabled, the id is used as the position; otherwise the adapter cache is keyed by type and an
     * unsigned id.
     */
    public static Optional<MessageItem> findMessage(Long msgId,
            Cursor cursor, MessageListCursorAdapter adapter) {
        if (msgId == null || cursor == null || cursor.isClosed() || adapter == null) {
            return Optional.empty();
        }
        cursor.moveToPosition(msgId.intValue());

        MessageItem msg;
        if (adapter.getItemLoader() != null
                && FeatureFlags.isItemLoaderEnabled()) {
            msg = adapter.getItemLoader().loadMessageItem(msgId.intValue(), cursor);
        } else {
            // Positive ids denote SMS, others MMS; ids above Integer.MAX_VALUE carry an offset.
            long msgId_ = msgId > 0
                    ? (msgId > Integer.MAX_VALUE ? msgId - Integer.MAX_VALUE : msgId) : -msgId;
            msg = adapter.getCachedMessageItem(msgId > 0 ? "sms" : "mms", msgId_, cursor);
        }
        return Optional.ofNullable(msg);
    }

    /**
     * Builds a fresh list on every call, empty when the fragment, adapter, cursor, list or
     * recorder is missing. The RCS compose object may replace the recorded ids. Found items are
     * sorted, which relies on MessageItem being Comparable. An empty id array falls back to the
     * fragment's current message item, which may be null.
     */
    public static ArrayList<MessageItem> getSelectedMessages(ComposeMessageFragment fragment) {
        ArrayList<MessageItem> messages = new ArrayList<>();
        if (fragment == null) {
            return messages;
        }
        MessageListCursorAdapter listAdapter = fragment.getListAdapter();
        MessageRecyclerView list = fragment.getListView();
        if (listAdapter == null || listAdapter.getCursor() == null || list == null
                || list.getRecorder() == null) {
            CspLog.d("HwForwardHelper",
                    "forward but list adapter or list is null.");
            return messages;
        }
        Long[] selItems = list.getRecorder().getIds();
        if (fragment.getRcsComposeMessage() != null) {
            selItems = fragment.getRcsComposeMessage().getForwardItems(list, selItems);
        }
        if (selItems == null) {
            return messages;
        }
        CspLog.i("HwForwardHelper",
                "Forward count:" + selItems.length);
        Cursor cursor = listAdapter.getCursor();
        cursor.moveToFirst();
        if (selItems.length != 0) {
            for (int i = 0; i < selItems.length; i++) {
                MessageItem item = findMessage(selItems[i], cursor, listAdapter).orElse(null);
                if (item != null) {
                    messages.add(item);
                }
            }
            Collections.sort(messages);
        } else {
            messages.add(fragment.getMessageItem());
        }
        cursor.moveToNext();
        return messages;
    }

    /**
     * Prefers the "fwd_target_number" list. Only when that list is absent does a non-null single
     * target become a one-element list; otherwise the result may be null, which forwardMessage
     * rejects unless a group id is present.
     */
    private static ArrayList<String> getTargetNumbers(Intent mIntent, String targetNumber) {
        ArrayList<String> numbers = SafeInterfaceUtils.getIntentStringArrayListExtra(
                mIntent, "fwd_target_number", "HwForwardHelper", "getNumbers");
        if (numbers == null && targetNumber != null) {
            numbers = new ArrayList<String>(1);
            numbers.add(targetNumber);
        }
        return numbers;
    }

    /**
     * True when either selected-item integer list or the EXTRA_PHONE_NUMBER string array has at
     * least one entry; a null intent gives false.
     */
    private static boolean hasSelectedItems(Intent intent) {
        if (intent == null) {
            return false;
        }
        ArrayList<Integer> selItemData = SafeInterfaceUtils.getIntentIntegerArrayListExtra(
                intent, "SelItemData_KeyValue", "HwForwardHelper", "data");
        ArrayList<Integer> selItemCalls = SafeInterfaceUtils.getIntentIntegerArrayListExtra(
                intent, "SelItemCalls_KeyValue", "HwForwardHelper", "calls");
        if ((selItemData != null && selItemData.size() > 0)
                || (selItemCalls != null && selItemCalls.size() > 0)) {
            return true;
        }
        String[] numbers = SafeInterfaceUtils.getIntentStringArrayExtra(
                intent, Intent.EXTRA_PHONE_NUMBER, "HwForwardHelper", "extra");
        return (numbers != null && numbers.length > 0);
    }

    /**
     * ACTION_VIEW is grouped with SEND and SENDTO, so its extras go through the single-item share
     * handling.
     */
    private static boolean isShareAction(String action) {
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SENDTO.equals(action)
                || Intent.ACTION_VIEW.equals(action);
    }

    /**
     * True only when exactly one item is selected and its type is "mms"; zero or several selected
     * items give false.
     */
    private static boolean isSingleMms(ComposeMessageFragment fragment) {
        ArrayList<MessageItem> items = getSelectedMessages(fragment);
        if (items != null && items.size() == 1) {
            PreviewForwardMessageItem listItem = items.get(0);
            if (listItem instanceof MessageItem) {
                return "mms".equals(((MessageItem) listItem).mType);
            }
        }
        return false;
    }

    /**
     * Stops at the first id whose message is audio, a slideshow, or has a media attachment at
     * index zero or above. Ids that resolve to no message are skipped, and empty input or an empty
     * cursor gives false.
     */
    public static boolean hasMediaContent(Cursor cursor, Long[] ids, MessageListCursorAdapter adapter) {
        if (ids == null || ids.length == 0 || cursor == null || cursor.getCount() == 0) {
            return false;
        }
        for (Long msgId : ids) {
            MessageItem msg = findMessage(msgId, cursor, adapter).orElse(null);
            if (msg != null) {
                if (ForwardMessageUtils.isAudioMessage(msg)
                        || ForwardMessageUtils.isSlideshowMessage(msg)) {
                    return true;
                }
                int pos = ForwardMessageUtils.getMediaAttachmentIndex(msg);
                if (pos > -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A message whose body does not parse as MIME info counts as unsupported only if its
     * serviceCenter is "rcs.file"; a parsed body counts when its type is not supported. The first
     * such message ends the scan with true.
     */
    public static boolean hasUnsupportedRcsMessage(Cursor cursor, Long[] ids, MessageListCursorAdapter adapter) {
        if (ids == null || ids.length == 0 || cursor == null || cursor.getCount() == 0) {
            return false;
        }
        int length = ids.length;
        // The cursor is moved to its first row once before the lookups, and a cursor with no first
        // row means false.
        if (!cursor.moveToFirst()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            MessageItem message = findMessage(ids[i], cursor, adapter).orElse(null);
            if (message != null) {
                MimeTypeUtils.MimeTypeInfo info = MimeTypeUtils.parse(message.mBody);
                if (info == null) {
                    if ("rcs.file".equals(message.serviceCenter)) {
                        return true;
                    }
                } else if (!MimeTypeUtils.isSupportedType(info.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isRcsAddressParsed(MimeTypeUtils.MimeTypeInfo info) {
        if (info == null) {
            return false;
        }
        return MimeTypeUtils.isSupportedType(info.type);
    }

    /**
     * Offline always means false. A real group, meaning a non-empty id not starting with "Mass",
     * is always RCS. More than one number means false, and a single non-empty number is checked
     * for IM availability. Example: numbers [a] with no group depends on the profile check for a.
     */
    public static boolean isRcsAvailable(String groupId, boolean isRcsOnline,
            ArrayList<String> numbers) {
        if (!isRcsOnline) {
            return false;
        }
        if (!TextUtils.isEmpty(groupId) && !groupId.startsWith("Mass")) {
            return true;
        }
        if (numbers != null && numbers.size() > 1) {
            return false;
        }
        if (numbers != null && !numbers.isEmpty() && !TextUtils.isEmpty(numbers.get(0))) {
            return FeatureManager.getBackgroundRcsProfile().isImAvailable(
                    numbers.get(0), false);
        }
        return false;
    }

    /**
     * Runs on the main thread after the cache copy finishes. The dismissal is guarded because the
     * dialog's window may already be gone. It then dispatches with the copied Uri and the stored
     * events list, body and MIME type, and finishes the activity that forwardMessage left open.
     */
    private static void finishForward(ProgressDialog dialog, BaseComposeFragment composeFragment,
                                      ForwardParams params, boolean rcsStatus, Uri newUri) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException exception) {
                CspLog.d("HwForwardHelper",
                        "sendVcalenderByMessage dismiss dialog occur IllegalArgumentException");
            }
        }
        // Only a ComposeMessageFragment can report a single MMS selection; any other fragment type
        // is treated as not a single MMS.
        boolean isSingle = composeFragment instanceof ComposeMessageFragment
                ? isSingleMms((ComposeMessageFragment) composeFragment)
                : false;
        ForwardMessageUtils.dispatchForward(
                composeFragment.getContext(),
                isSingle,
                    params.getGroupId(),
                    params.getThreadId(),
                    params.getOriginalThreadId(),
                    params.getRecipients(),
                rcsStatus,
                    params.getBody(),
                newUri,
                    params.getUris(),
                    params.getMimeType(),
                    params.getSimCardId(),
                    params.isEmailAddress());
        Activity activity = composeFragment.getActivity();
        if (activity != null) {
            SafeInterfaceUtils.finishSafely(activity);
        }
    }

    public boolean isFromShare() {
        return fromShare;
    }

    /**
     * Runs on the background executor. The copy result, whatever it is, is passed straight to
     * finishForward through the main handler, so the UI work and the activity finish stay on the
     * main thread.
     */
    private static void prepareVcalendarUri(BaseComposeFragment composeFragment,
           ForwardParams params, ProgressDialog dialog, boolean rcsStatus) {
        Uri newUri = AttachmentUriUtils.copyToCache(composeFragment.getContext(), params.getUri(),
                "copy_uri_vcalender.vcs");
        MainHandler.getHandler().post(() -> finishForward(dialog, composeFragment, params, rcsStatus,
                newUri));
    }

    /**
     * Must run before a share forward, because handleShareIntent reads shareIntent. It is ignored
     * when the fragment or its activity is missing.
     */
    public void loadShareIntent(BaseComposeFragment composeFragment) {
        if (composeFragment == null || composeFragment.getActivity() == null) {
            return;
        }
        shareIntent = composeFragment.getIntent();
    }

    /**
     * Reads group, target, RCS status and SIM from the intent, builds the base params and hands
     * them to forwardMessage. A missing intent or fragment, which includes a replay with no
     * pending intent, is only logged.
     */
    public void forwardIntent(Intent intent, ComposeMessageFragment composeFragment) {
        if (intent == null || composeFragment == null) {
            CspLog.d("HwForwardHelper", "forward data is null");
            return;
        }
        String groupId = SafeInterfaceUtils.getIntentStringExtraOrDefault(intent,
                "Rcs_fwd_groupid", "");
        String targetNumber = SafeInterfaceUtils.getIntentStringExtraOrDefault(intent,
                "Rcs_fwd_address", "");
        boolean rcsStatus = SafeInterfaceUtils.getIntentBooleanExtra(intent, "fwd_rcs_status", true);
        int subId = SafeInterfaceUtils.getIntentIntExtra(intent, "fwd_sim_card_id", -1);
        CspLog.i("HwForwardHelper", "forward message subId = " + subId);
        // With no SIM extra, the default subscription is used on multi-SIM devices and 0
        // otherwise.
        if (subId == -1) {
            subId = LayoutUtils.isMultiSimEnabled() ? LayoutUtils.getDefaultSubscriptionId() : 0;
        }
        ArrayList<String> numbers = getTargetNumbers(intent, targetNumber);
        // When the RCS feature and the IM capability check are both on, the intent's RCS status is
        // replaced by the group and recipient check in isRcsAvailable.
        if (FeatureFlags.isRcsEnabled() && MmsConfig.isImCapabilityCheckEnabled()) {
            rcsStatus = isRcsAvailable(groupId, rcsStatus, numbers);
        }
        boolean isVcalSupported = false;
        Bundle extras = (shareIntent != null)
                ? SafeInterfaceUtils.getIntentExtras(shareIntent)
                : null;
        if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
            Uri uri = (Uri) SafeInterfaceUtils.getBundleParcelable(extras, Intent.EXTRA_STREAM);
            isVcalSupported = uri != null && ForwardMessageUtils.isVcalendarPath(uri.getPath());
            // A shared vCalendar needs calendar access before its events can be read. Without it,
            // the time is recorded, the permission is requested with code 170, and the intent is
            // parked for forwardPendingIntent instead of being forwarded now.
            if (isVcalSupported && !BuildFlags.hasCalendarPermission()) {
                MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
                BuildFlags.requestPermissions(composeFragment.getActivity(),
                        new String[] { Manifest.permission.READ_CALENDAR }, 170);
                pendingIntent = intent;
                return;
            }
        }
        ForwardParams params = new ForwardParams();
        params.setRecipients(numbers);
        // -1 marks a missing thread id, which makes forwardMessage always resolve a thread itself.
        params.setOriginalThreadId(SafeInterfaceUtils.getIntentLongExtra(intent, "thread_id", -1L));
        params.setGroupId(groupId);
        params.setSimCardId(subId);
        forwardMessage(params, rcsStatus, composeFragment);
    }

    public void forwardPendingIntent(ComposeMessageFragment composeFragment) {
        forwardIntent(pendingIntent, composeFragment);
    }

    /**
     * Does nothing unless RCS forwarding is enabled and the fragment has an activity. It captures
     * the share intent and opens the conversation selection screen with request code 1234, passing
     * the shared item count and preview mode 3.
     */
    public void startForwardSelection(BaseComposeFragment composeFragment) {
        if (!MmsConfig.isRcsForwardEnabled()) {
            return;
        }
        if (composeFragment == null || composeFragment.getActivity() == null) {
            return;
        }
        shareIntent = composeFragment.getIntent();
        Intent forwardIntent = new Intent();
        forwardIntent.setClassName(composeFragment.getActivity(),
                "com.android.mms.ui.ConversationSelectionActivity");
        forwardIntent.putExtra("honor_forward_message", true);
        forwardIntent.putExtra("is_from_shared", true);
        // Only ACTION_SEND_MULTIPLE is counted from its stream list; every other action reports
        // one item.
        int fwdSize = (shareIntent != null
                && Intent.ACTION_SEND_MULTIPLE.equals(
                        shareIntent.getAction()))
                ? getForwardSize(SafeInterfaceUtils.getIntentExtras(shareIntent))
                : 1;
        CspLog.i("HwForwardHelper", "forward from share, forward count = "
                + fwdSize);
        forwardIntent.putExtra("shared_message_count", fwdSize);
        forwardIntent.putExtra("preview_dialog_mode", 3);
        try {
            composeFragment.getActivity().startActivityForResult(forwardIntent, 1234);
            // Zero transition animations make the selection screen appear without an enter or exit
            // animation.
            composeFragment.getActivity().overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException e) {
            CspLog.d("HwForwardHelper", "No Activity found");
        }
    }

    /**
     * Example: extras holding a stream list of 4 Uris give 4, an unreadable stream list gives 0,
     * and null extras or extras with no stream give 1.
     */
    private static int getForwardSize(Bundle extras) {
        if (extras == null) {
            return 1;
        }
        if (extras.containsKey(Intent.EXTRA_STREAM)) {
            ArrayList<Uri> uris = SafeInterfaceUtils.getBundleParcelableArrayList(
                    extras, Intent.EXTRA_STREAM, "HwForwardHelper", "processForwardIntent");
            return uris == null ? 0 : uris.size();
        }
        return 1;
    }
}
