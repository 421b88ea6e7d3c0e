/*
 * Collects the messages a user picked for forwarding, lets them choose target conversations and
 * preview the result, merges runs of consecutive text messages into one body, and sends what
 * remains as SMS, MMS or RCS. The static currentMessages list is the shared state that ties these
 * steps together. startConversationSelectionForResult stores it, showPreviewDialog filters, sorts
 * and merges it, and the mark, reset, remove and getter methods later read or change the same
 * list. Sending starts at forwardByMessageInternal or forwardByRcs. The first sends plain text as
 * SMS or MMS and builds an MMS from slides for media. The second sends text, file, location and
 * slideshow parts separately, switching on the chat type.
 */
package com.android.mms.ui;

import localsearch.QueryUtils;
import localsearch.BackgroundExecutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.mms.MessageSizeException;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.UnsupportedMediaTypeException;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.data.SlideshowModel;
import com.android.mms.transaction.MmsSendTransaction;
import com.android.mms.transaction.SmsSender;
import com.android.rcs.ui.CancelableMessage;
import com.android.rcs.ui.RcsMessageData;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.control.MediaUriPrefixes;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.DelayMessageManager;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.rcs.incallui.service.MessagePlusService;
import com.hihonor.rcs.ui.RcsChatMessage;
import com.hihonor.rcs.ui.FileTransMessage;

import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileInfo;
import app.rcs.api.FileTransferCallback;
import app.rcs.map.RcsMapLoader;
import app.rcs2.RcsDatabaseUtil;
import app.rcs3.FeatureFlags;
import fileloader.ConversationLauncher;
import app.file.DimensionUtils;
import app.file.MessageTypeUtils;
import rcs.filetrans.GeoLocation;
import mime.MimeTypeUtils;

import model.AudioSlideModel;
import model.ConversationEntry;
import model.MediaPart;
import model.PictureSlideModel;
import model.Slideshow;
import model.TextModel;
import model.VideoSlideModel;

import mediafactory.SlideFactory;

import java.io.File;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class ForwardMessageUtils {
    /**
     * Monitor used only by getNoOpCallback and getSendCallback, so that each of the two callbacks
     * is created once even when called from several threads.
     */
    private static final Object lock = new Object();
    /**
     * Provider URI that getOrCreateThreadId extends with one phone number as a path segment;
     * querying it yields a thread id in the first column of the first row.
     */
    private static final Uri getOrCreateThreadUri = Uri.parse("content://rcsim/get_or_create_rcs_thread");
    /**
     * The list being forwarded. It is stored as given, not copied, so changes made here through
     * remove or sort are visible to whoever passed it in. It may be null until the first picker
     * start.
     */
    private static ArrayList<PreviewForwardMessageItem> currentMessages;
    /**
     * Reset to true each time the picker is launched; showPreviewDialog hands it to
     * setForwardMessagesSendForwardSourceStatus as the forward-source flag for every text item.
     */
    private static boolean sendEnabled = true;
    /**
     * Created lazily under lock and then shared by every RCS send that needs a ChatViewCallback.
     */
    private static NoOpCallback noOpCallback = null;
    /**
     * Created lazily under lock and then shared as the FileTransferCallback for RCS file sends.
     */
    private static SendCallback sendCallback = null;

    // Maps a MIME type or a content URI prefix to the slide media type code.
    private static int resolveMediaType(String contentType, Uri uri) {
        // The checks run in order image, video, audio, vCalendar, vCard, and the first match wins.
        // For example, a content type of "video/mp4" with a URI that starts with the image prefix
        // yields 2, not 5. uri must be non-null because its prefix is read whenever the content
        // type alone does not decide the image case.
        int mediaType;
        if (contentType != null && contentType.startsWith("image/")
                || uri.toString().startsWith(MediaUriPrefixes.IMAGE_URI_PREFIX)) {
            // Code 2 is what buildMediaModel turns into an image part; 5, 3, 6 and 7 likewise
            // select video, audio, vCard and vCalendar there.
            mediaType = 2;
        } else if (contentType != null && contentType.startsWith("video/")
                || uri.toString().startsWith(MediaUriPrefixes.VIDEO_URI_PREFIX)) {
            mediaType = 5;
        } else if (contentType != null && contentType.startsWith("audio/")
                || uri.toString().startsWith(MediaUriPrefixes.AUDIO_URI_PREFIX)) {
            mediaType = 3;
        } else if ("text/x-vCalendar".equalsIgnoreCase(contentType)) {
            mediaType = 7;
        } else {
            // Anything that is not a vCard at this point, including a null content type with a URI
            // that matches no media prefix, is rejected. The exception propagates to the callers
            // of buildMediaModel, which show an unsupported-format toast.
            if (!"text/x-vCard".equalsIgnoreCase(contentType)) {
                CspLog.info("ForwardMessageUtils", "not support type:" + 0);
                throw new UnsupportedMediaTypeException();
            }
            mediaType = 6;
        }
        return mediaType;
    }

    public static void startConversationSelection(Activity activity, ArrayList<PreviewForwardMessageItem> messages,
            int dialogMode, String conversationInfo) {
        // Uses the fixed request code 1234, so the caller's activity result handler has to check
        // for that value to pick up the picker's answer.
        startConversationSelectionForResult(activity, messages, dialogMode, conversationInfo, 1234);
    }

    public static void startConversationSelectionForResult(Activity activity, ArrayList<PreviewForwardMessageItem> messages,
            int dialogMode, String conversationInfo, int forwardRequestCode) {
        // A null activity returns before currentMessages is replaced, so any earlier forward list
        // stays in place.
        if (activity == null) {
            return;
        }
        // Stored before the picker starts because the picker and the later preview dialog read the
        // messages from this static field rather than from the intent.
        currentMessages = messages;

        Intent intent = new Intent();
        // The picker is addressed by class name within the caller's package, and the dialog mode
        // and conversation info travel to it as extras.
        intent.setClassName(activity, "com.android.mms.ui.ConversationSelectionActivity");
        intent.putExtra("honor_forward_message", true);
        intent.putExtra("preview_dialog_mode", dialogMode);
        intent.putExtra("forward_conversation_info", conversationInfo);
        // Every new selection session starts with sendEnabled set to true, whatever the previous
        // session left behind.
        resetSendEnabled();
        try {
            activity.startActivityForResult(intent, forwardRequestCode);
        } catch (ActivityNotFoundException e) {
            // A missing picker activity is only logged; currentMessages keeps the list that was
            // just stored.
            CspLog.error("ForwardMessageUtils",
                    "ActivityNotFoundException: go to targetActivity error");
        }
    }

    public static void dispatchForward(Context context, boolean isMixedMixMode, String mSendString, long mThreadId,
            long groupThreadId, List<String> members, boolean isGroupChat, String path, Uri uri,
            ArrayList<Uri> uriList, String mediaType, int subId, boolean dispatchForwardSource) {
        // A group chat with a non-empty send string goes straight back to its thread. Otherwise
        // members picks the target: more than one opens a compose screen for the thread, and one
        // member opens a compose screen addressed to that number. An empty list falls through to
        // openSingleRecipientCompose, which then does nothing.
        if (isGroupChat && !TextUtils.isEmpty(mSendString)) {
            ConversationLauncher.openConversation(context, mThreadId, true);
        } else if (members != null && context != null) {
            if (members.size() > 1) {
                openComposeForForward(context, isMixedMixMode, mThreadId, isGroupChat, dispatchForwardSource);
            } else {
                openSingleRecipientCompose(context, mThreadId, groupThreadId, members, path, uri, uriList,
                        mediaType, subId);
            }
        } else {
            CspLog.info("ForwardMessageUtils",
                    "goToTargetActivity method occurr errorr: members or context is null");
        }
    }

    public static void dispatchForwardSimple(Context context, boolean isMixedMixMode, String sendString, long threadId,
            long groupThreadId, List<String> members, boolean isGroupChat, boolean dispatchForwardSource) {
        // Same routing with no attachment data: path, uri, uriList and mediaType are null and
        // subId is -1, so openSingleRecipientCompose never adds the vCalendar extras.
        dispatchForward(context, isMixedMixMode, sendString, threadId, groupThreadId, members, isGroupChat, null, null, null,
                null, -1, dispatchForwardSource);
    }

    private static boolean openComposeForForward(Context context, boolean isMixedMixMode, long mThreadId, boolean isGroupChat,
            boolean dispatchForwardSource) {
        // A group chat that is neither a forward-source dispatch nor in mixed mode opens its
        // thread directly. Every other case opens ComposeMessageActivity on mThreadId with the
        // forward extra set to false.
        if (isGroupChat && !dispatchForwardSource && !isMixedMixMode) {
            DimensionUtils.openConversationThread(context, mThreadId);
            return true;
        }
        Intent composeIntent = ComposeMessageActivity.createIntent(context, mThreadId);
        composeIntent.putExtra("Rcs_fwd_should_forward", false);
        ActivityLauncher.startActivityWithLog(context, composeIntent, "ForwardMessageUtils",
                "go to targetActivity error");
        return true;
    }

    private static void openSingleRecipientCompose(Context context, long mThreadId, long groupThreadId, List<String> members,
            String path, Uri uri, ArrayList<Uri> uriList, String mediaType, int subId) {
        // Only exactly one member is handled; callers also reach this with an empty list, which
        // returns here.
        if (members.size() != 1) {
            return;
        }
        // A groupThreadId of -1 opens compose on thread 0 and marks the intent as a forward. Any
        // other value opens compose on mThreadId.
        Intent composeIntent = groupThreadId == -1
                ? ComposeMessageActivity.createIntent(context, 0L)
                : ComposeMessageActivity.createIntent(context, mThreadId);
        if (groupThreadId == -1) {
            composeIntent.putExtra("is_honor_forward_message", true);
        }
        composeIntent.putExtra("Rcs_fwd_should_forward", false);
        composeIntent.putExtra("address", members.get(0));
        // The vCalendar extras are added only when all four conditions hold: uri is set, mediaType
        // is non-empty, uriList has an entry, and mediaType is vCalendar (case-insensitive).
        // Otherwise only the address and the forward flag are passed.
        boolean hasUriList = uriList != null && uriList.size() > 0;
        boolean hasUri = uri != null && !TextUtils.isEmpty(mediaType);
        if (hasUri && hasUriList && "text/x-vCalendar".equalsIgnoreCase(mediaType)) {
            composeIntent.putExtra("forwardString_vcalender", path);
            composeIntent.putExtra("uri_vcalender", uri);
            composeIntent.putExtra("mediaType_vcalender", mediaType);
            composeIntent.putExtra("threadId_vcalender", mThreadId);
            composeIntent.putParcelableArrayListExtra("urilist_vcalender", uriList);
            composeIntent.putExtra("subId_vcalender", subId);
        }
        ActivityLauncher.startActivityWithLog(context, composeIntent, "ForwardMessageUtils",
                "go to targetActivity error");
    }

    private static boolean isForwardSourceMessageItemIndex(int from) {
        // Reports whether the conversation-info header was already put on an earlier item, so
        // mergeTextMessageAt adds that header once per list. For example, if item 0 received it
        // and the merge now starts at index 2, the loop finds item 0 and returns true. An index at
        // or beyond the list size returns false.
        if (currentMessages == null || from >= currentMessages.size()) {
            return false;
        }
        for (int i = 0; i < from; i++) {
            if (currentMessages.get(i).isAddedForwardConversationInfo()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isForwardTextBodyChanged() {
        // Considers only text items still marked to be sent and returns true at the first one
        // whose forward text was edited. A null list is logged and counts as unchanged.
        if (currentMessages != null) {
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardItem = currentMessages.get(i);
                if (forwardItem.isTextMessage() && forwardItem.isNeedSendWhenForward()) {
                    if (forwardItem.hasForwardTextBeEdited()) {
                        CspLog.info("ForwardMessageUtils", "The changed message position is " + i);
                        return true;
                    }
                }
            }
        } else {
            CspLog.warn("ForwardMessageUtils",
                    "hasForwardTextBodyChanged sCurrentForwardMessages is null");
        }
        return false;
    }

    public static boolean isAudioMessage(MessageItem msgItem) {
        if (msgItem == null) {
            return false;
        }
        // A message counts as audio only if it is an "mms" item whose slideshow has exactly one
        // slide holding exactly one part, that part is an AudioSlideModel, and DialogStyler
        // accepts its content type as audio.
        if (!msgItem.mType.equals("mms")) {
            return false;
        }
        Slideshow slideshow = msgItem.getSlideshow();
        if (slideshow == null || slideshow.size() != 1) {
            return false;
        }
        ConversationEntry conversationEntry = slideshow.get(0);
        if (conversationEntry == null || conversationEntry.size() != 1) {
            return false;
        }
        MediaPart aslide = conversationEntry.get(0);
        if (aslide instanceof AudioSlideModel) {
            return DialogStyler.isAudioContentType(aslide.getContentType());
        }
        return false;
    }

    /** A calendar event file (vCalendar or iCalendar), which is forwarded as the text of its events. */
    public static boolean isVcalendarPath(String path) {
        if (path == null) {
            return false;
        }
        // Lower-cases with Locale.ROOT so the check does not depend on the device language. For
        // example, "EVENT.ICS" becomes "event.ics" and matches.
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".vcs") || lower.endsWith(".ics");
    }

    /** An mms message of several slides, which is forwarded only as a whole. */
    public static boolean isSlideshowMessage(MessageItem msgItem) {
        // Only "mms" items are considered, and a slideshow needs at least two slides to count; a
        // single-slide MMS returns false.
        if (msgItem == null || !"mms".equals(msgItem.mType)) {
            return false;
        }
        Slideshow slideshow = msgItem.getSlideshow();
        return slideshow != null && slideshow.size() > 1;
    }

    /** The index of the first slide that holds a picture, video or audio; -1 without one. */
    public static int getMediaAttachmentIndex(MessageItem msgItem) {
        // The type of msgItem is not checked here; any item that exposes a slideshow is scanned.
        Slideshow slideshow = msgItem == null ? null : msgItem.getSlideshow();
        if (slideshow == null) {
            return -1;
        }
        // Slides are scanned in order and their parts in iteration order. For example, slides
        // [text only, text and picture] return 1. Null slides are skipped, and a slideshow with no
        // picture, video or audio part returns -1.
        for (int i = 0; i < slideshow.size(); i++) {
            ConversationEntry slide = slideshow.get(i);
            if (slide == null) {
                continue;
            }
            for (MediaPart part : slide) {
                if (part instanceof PictureSlideModel || part instanceof VideoSlideModel
                        || part instanceof AudioSlideModel) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean isAmrMedia(String contentType) {
        // Both conditions must hold: the MIME info must classify the type as audio, and the
        // content type must match the "amr" extension. An unknown type returns false.
        MimeTypeUtils.MimeTypeInfo mimeType = MimeTypeUtils.getMimeInfo(contentType);
        if (mimeType == null || !MimeTypeUtils.isAudioType(mimeType.mediaType)) {
            return false;
        }
        return MimeTypeUtils.matchesExtension(contentType, "amr");
    }

    private static boolean isTextMsg(int mSelectedMsgIndex) {
        // Only the upper bound is checked, so callers must pass a non-negative index. The item
        // must be a text message that is still marked to be sent.
        return currentMessages != null && mSelectedMsgIndex < currentMessages.size()
                && currentMessages.get(mSelectedMsgIndex).isTextMessage()
                && currentMessages.get(mSelectedMsgIndex).isNeedSendWhenForward();
    }

    public static boolean isForwardEmpty() {
        // Goes through the items in order and returns false as soon as it meets a non-text item or
        // a to-be-sent text whose chosen body is non-empty. A null or empty list counts as empty.
        if (currentMessages != null && currentMessages.size() > 0) {
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem current = currentMessages.get(i);
                if (!current.isTextMessage()) {
                    return false;
                }
                if (current.isNeedSendWhenForward()) {
                    // Picks the body the item would actually send, in this priority: the body with
                    // forward source, then the edited body, then the original. For example, a text
                    // that is not sending its source and was not edited falls back to the original
                    // body.
                    String currentTextBody = current.isSendForwardSource()
                            ? current.getForwardTextBodyWithForwardSource()
                            : current.isForwardMessageEdited() ? current.getForwardTextBodyEdited()
                                    : current.getForwardTextBodyOriginal();
                    if (!TextUtils.isEmpty(currentTextBody)) {
                        return false;
                    }
                }
            }
            CspLog.info("ForwardMessageUtils", "current forward message is empty ");
            return true;
        }
        return true;
    }

    public static boolean isGroupIsNeedSendWhenForward(CancelableMessage msg) {
        if (msg == null) {
            return false;
        }
        // Searches currentMessages by item id and returns the matching item's flag. The search
        // stops with false at the first item that is not a CancelableMessage, even if a match
        // would come later. When nothing matches, a warning with the id is logged and false is
        // returned.
        if (currentMessages != null) {
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardItem = currentMessages.get(i);
                if (!(forwardItem instanceof CancelableMessage)) {
                    return false;
                }
                CancelableMessage groupMessageItem = (CancelableMessage) forwardItem;
                if (msg.getMessageItemId().equals(groupMessageItem.getMessageItemId())) {
                    return groupMessageItem.isNeedSendWhenForward();
                }
            }
        }
        CspLog.warn("ForwardMessageUtils",
                "Not find cached RcsGroupChatMessageItem when judge isNeedSendWhenForward for Rcsgroupchatmessage : "
                        + msg.getMessageItemId());
        return false;
    }

    /** The other name of {@link #isGroupIsNeedSendWhenForward}. */
    public static boolean isNeedSendWhenForwardGroupMessage(CancelableMessage msg) {
        // Delegates directly, so both names give the same answer for the same message.
        return isGroupIsNeedSendWhenForward(msg);
    }

    public static boolean isSendEnabled() {
        return sendEnabled;
    }

    public static boolean isMmsForward(MessageItem msgItem) {
        Slideshow slideshow = getSlideshow(msgItem);
        // getSlideshow returns null for anything other than "mms", so this is true only for an MMS
        // with two or more slides.
        return slideshow != null && slideshow.size() > 0 && slideshow.size() > 1;
    }

    public static boolean isVideoMedia(String contentType) {
        MimeTypeUtils.MimeTypeInfo mimeType = MimeTypeUtils.getMimeInfo(contentType);
        // True when the MIME info for the type exists and classifies it as video; an unrecognised
        // type returns false.
        return mimeType != null && MimeTypeUtils.isVideoType(mimeType.mediaType);
    }

    public static int isNeedCheckForwardMediaType(MessageItem msgItem) {
        if (msgItem == null) {
            return -1;
        }
        // Applies only in the "restrictionmode" device mode; in every other mode the result is -1.
        if (MmsConfig.getDeviceMode().equals("restrictionmode")) {
            Slideshow slideshow = getSlideshow(msgItem);
            if (slideshow == null || slideshow.size() <= 0) {
                return -1;
            }
            // Only the last slide is inspected. Each non-null part is passed to
            // DialogStyler.isMediaAcceptable as a one-entry list of [MIME type, size as text].
            int changedSlideIndex = slideshow.size() - 1;
            ConversationEntry changedConversationEntryEntry = slideshow.get(changedSlideIndex);
            for (MediaPart changedSlideModel : changedConversationEntryEntry) {
                if (changedSlideModel == null) {
                    continue;
                }
                List<String[]> changedMediaTypeList = new ArrayList<>();
                changedMediaTypeList.add(new String[]{changedSlideModel.getMimeType(),
                        String.valueOf(changedSlideModel.getSize())});
                if (DialogStyler.isMediaAcceptable(changedMediaTypeList)) {
                    // Returns the type_video string resource id, which callers can show, for the
                    // first acceptable video part; any other outcome is -1.
                    if (changedSlideModel instanceof VideoSlideModel) {
                        return R.string.type_video;
                    }
                }
            }
        }
        return -1;
    }

    private static void dispatchMms(Context mmsContext, int mmsSubId, String bodyText, String subject, Uri riUri,
            GeoLocation riLocation, Slideshow riSlideshow, String[] recipients, long threadId, int oriSubId,
            boolean isMorphing, String contentType, boolean needPartText) {
        // Passes every argument through to sendMmsMessage unchanged.
        sendMmsMessage(mmsContext, mmsSubId, bodyText, subject, riUri, riLocation, riSlideshow, recipients, threadId,
                oriSubId, isMorphing, contentType, needPartText);
    }

    private static void preprocessAndSendAsync(Uri riUri, int mmsSubId, Context mmsContext, String oriBodyDisplayText,
            String oriSubject, GeoLocation riLocation, Slideshow riSlideshow, String[] recipients, long threadId,
            int oriSubId, boolean isMorphing, String contentType, boolean needPartText) {
        // Runs off the main thread (forwardByMessageInternal starts it through
        // BackgroundExecutor). It copies the part with resolveFileInfo, and when a file URI comes
        // back, that URI replaces riUri.
        Map<String, Object> newFileInfo = resolveFileInfo(mmsContext, riUri);
        Uri newUri = riUri;
        int newSubId = mmsSubId;
        if (!newFileInfo.isEmpty() && newFileInfo.get("fileUri") instanceof Uri) {
            newUri = (Uri) newFileInfo.get("fileUri");
        }
        if (!newFileInfo.isEmpty() && newFileInfo.get("fileSize") instanceof Integer) {
            newSubId = (int) newFileInfo.get("fileSize");
        }
        // The send itself is posted to MainHandler's handler as a SlideshowLoader carrying the
        // possibly replaced URI and the original message data.
        MainHandler.getHandler().post(new SlideshowLoader(mmsContext, newSubId, oriBodyDisplayText, oriSubject,
                newUri, riLocation, riSlideshow, recipients, threadId, oriSubId, isMorphing, contentType, needPartText));
    }

    public static void markCurrentWillBeSend(boolean willBeSend) {
        // Sets the same will-be-sent flag on every item. resetEditedMessages and
        // removeUnsentMessages later act on the items this leaves false.
        if (currentMessages != null) {
            CspLog.info("ForwardMessageUtils",
                    "markCurrentForwardMessagesWillBeSend willBeSend = " + willBeSend);
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem msg = currentMessages.get(i);
                msg.markMessageItemWillBeSend(willBeSend);
            }
        }
    }

    public static void mergeAllForwardMessages(boolean needSendForwardSource, String forwardConversationInfo) {
        // Calls mergeTextMessageAt for each text item still marked to be sent. mergeTextMessageAt
        // clears that flag on the followers it absorbs, so a run of consecutive texts ends up held
        // by its first item. For example, with [T0, T1, image, T2], T0 absorbs T1, the image stops
        // the run, and T2 starts its own merge.
        if (currentMessages != null) {
            CspLog.info("ForwardMessageUtils",
                    "mergeAllForwardMessages begin isSendForwardSource = " + needSendForwardSource);
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem msg = currentMessages.get(i);
                if (msg.isTextMessage() && msg.isNeedSendWhenForward()) {
                    mergeTextMessageAt(i, needSendForwardSource, forwardConversationInfo);
                }
            }
            CspLog.info("ForwardMessageUtils", "mergeAllForwardMessages end");
        }
    }

    public static SpannableStringBuilder mergeTextMessageAt(int beginIndex, boolean isSendForwardSource,
            String forwardConversationInfo) {
        // Returns the span text shown for the item at beginIndex and stores the plain merged body
        // on that item. A cached span for the requested mode is returned as it is. Otherwise the
        // item's text is built, and the following text items are appended until a non-text item is
        // reached or the body would exceed the MMS size. Returns null when beginIndex is not a
        // to-be-sent text item.
        CspLog.info("ForwardMessageUtils", " mergeForwardTextMessageItem beginPosition = " + beginIndex);
        if (!isTextMsg(beginIndex)) {
            CspLog.info("ForwardMessageUtils", " mergeForwardTextMessageItem error");
            return null;
        }
        PreviewForwardMessageItem firstMsg = currentMessages.get(beginIndex);
        // Each mode keeps its own cache on the first item, so switching the forward-source flag
        // uses the other cached text instead of rebuilding.
        if (firstMsg.getCachedSpanStrWithForwardSource() != null && isSendForwardSource) {
            CspLog.info("ForwardMessageUtils",
                    "mergeForwardTextMessageItem return CachedSpanStrWithForwardSource");
            return firstMsg.getCachedSpanStrWithForwardSource();
        }
        if (firstMsg.getCachedSpanStrOriginal() != null && !isSendForwardSource) {
            CspLog.info("ForwardMessageUtils",
                    "mergeForwardTextMessageItem return CachedSpanStrOriginal");
            return firstMsg.getCachedSpanStrOriginal();
        }
        // The themed context supplies the secondary text colour and the dimension used as the size
        // for header spans.
        Context themeContext = new ContextThemeWrapper(
                MmsApp.getApplication().getApplicationContext(), 33947656);
        // Counted once over the whole list: it decides whether the conversation-info header is
        // added and which form of the source line is used.
        boolean isTextMessagesCountLargerOne = hasMultipleTextMessages();
        int size = currentMessages.size();
        StringBuilder mergeForwardMessage = new StringBuilder();
        SpannableStringBuilder forwardSpanSb = new SpannableStringBuilder();
        int defaultColor = themeContext.getColor(R.color.text_color_secondary);
        int defaultSize = ThemeDrawableCache.resolveDimensionAttr(themeContext, 33620201);
        String fowardSource = firstMsg.getForwardSourceStr();
        // Without forward source, the merged text starts with the bare original body, and that
        // body is also cached as the original span.
        if (!isSendForwardSource || firstMsg.getOriginalMessageBody() == null) {
            mergeForwardMessage.append(firstMsg.getOriginalMessageBody());
            firstMsg.setForwardTextBodyOriginal(mergeForwardMessage.toString());
            forwardSpanSb.append(firstMsg.getOriginalMessageBody());
            firstMsg.setCachedSpanStrOriginal(forwardSpanSb);
        } else {
            defaultColor = themeContext.getColor(R.color.text_color_secondary);
            defaultSize = ThemeDrawableCache.resolveDimensionAttr(themeContext, 33620201);
            // The conversation-info header goes on only when at least two text messages exist and
            // no earlier item already carries it, so a list gets it at most once.
            if (!isForwardSourceMessageItemIndex(beginIndex) && isTextMessagesCountLargerOne) {
                CspLog.info("ForwardMessageUtils",
                        " mergeForwardTextMessageItem append forwardConversationInfo");
                mergeForwardMessage.append(forwardConversationInfo);
                mergeForwardMessage.append(System.lineSeparator());
                firstMsg.setIsAddedForwardConversationInfo(true);
            }
            // With several texts, each message uses its own source line; a lone text uses the
            // single-text variant of the line.
            if (!TextUtils.isEmpty(fowardSource)) {
                if (isTextMessagesCountLargerOne) {
                    mergeForwardMessage.append(fowardSource);
                } else {
                    mergeForwardMessage.append(firstMsg.getForwardSourceStrWhenForwardSingleText());
                }
                mergeForwardMessage.append(System.lineSeparator());
            }
            // The spans are set before the body is appended, so the colour and size cover only the
            // header lines. EXCLUSIVE_EXCLUSIVE stops text appended at the end from taking on the
            // styling.
            forwardSpanSb.append(mergeForwardMessage);
            forwardSpanSb.setSpan(
                    new ForegroundColorSpan(defaultColor), 0, forwardSpanSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            forwardSpanSb.setSpan(new AbsoluteSizeSpan(defaultSize), 0, forwardSpanSb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Marks the item so that getForwardText and getGroupForwardText return the stored
            // merged body instead of the raw body.
            firstMsg.setIsTextBodyChangedWhenForward(true);
            mergeForwardMessage.append(firstMsg.getOriginalMessageBody());
            firstMsg.setForwardTextBodyWithForwardSource(mergeForwardMessage.toString());
            forwardSpanSb.append(firstMsg.getOriginalMessageBody());
            firstMsg.setCachedSpanStrWithForwardSource(forwardSpanSb);
        }
        // Each follower is joined after a blank line. For example, with header C, source lines S0
        // and S1, and bodies "hi" and "yo", the stored body becomes C, S0, hi, an empty line, S1,
        // yo, each on its own line.
        for (int j = beginIndex + 1; j < size; j++) {
            CspLog.info("ForwardMessageUtils", " begin merged");
            PreviewForwardMessageItem inLastMsg = currentMessages.get(j);
            if (!inLastMsg.isTextMessage()) {
                CspLog.info("ForwardMessageUtils",
                        " lastForwardMsgItem " + inLastMsg.getMessageItemId() + " is not text , break");
                // The first non-text item ends the run. Texts after it are merged separately when
                // their own index is processed.
                break;
            }
            mergeForwardMessage.append(System.lineSeparator());
            mergeForwardMessage.append(System.lineSeparator());
            String inLastForwardSource = inLastMsg.getForwardSourceStr();
            boolean isLastForwardSource = isSendForwardSource
                    && !TextUtils.isEmpty(inLastForwardSource);
            if (isLastForwardSource) {
                mergeForwardMessage.append(inLastForwardSource);
                mergeForwardMessage.append(System.lineSeparator());
                mergeForwardMessage.append(inLastMsg.getOriginalMessageBody());
            } else {
                mergeForwardMessage.append(inLastMsg.getOriginalMessageBody());
            }
            // The size is checked after the follower is appended to the local builder. On
            // overflow, the loop breaks before the stored body, the follower's flag or the span
            // are updated, so the overflowing text stays a separate message.
            if (DialogStyler.isOverMmsSize(mergeForwardMessage)) {
                CspLog.info("ForwardMessageUtils",
                        " the mergedForwardMessage is max then Mms , can not merge");
                break;
            }
            // Only the flag for the current mode is cleared on the absorbed item, so it is still
            // sent on its own if the other mode is chosen later.
            if (isSendForwardSource) {
                firstMsg.setForwardTextBodyWithForwardSource(mergeForwardMessage.toString());
                inLastMsg.setIsNeedSendWhenForwardWithSource(false);
            } else {
                firstMsg.setForwardTextBodyOriginal(mergeForwardMessage.toString());
                inLastMsg.setIsNeedSendWhenForwardOriginal(false);
            }
            inLastMsg.setIsSendForwardSource(isSendForwardSource);
            CspLog.info("ForwardMessageUtils", "  forward message   "
                    + inLastMsg.getMessageItemId() + "  has merged with message " + firstMsg.getMessageItemId());
            // The span builder mirrors the plain string. The follower's source line is styled from
            // its own start offset, and its body is appended unstyled.
            forwardSpanSb.append(System.lineSeparator()).append(System.lineSeparator());
            if (isLastForwardSource) {
                int forwardSourceStart = forwardSpanSb.length();
                forwardSpanSb.append(inLastForwardSource);
                forwardSpanSb.setSpan(
                        new ForegroundColorSpan(defaultColor), forwardSourceStart, forwardSpanSb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                forwardSpanSb.setSpan(new AbsoluteSizeSpan(defaultSize), forwardSourceStart, forwardSpanSb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                forwardSpanSb.append(System.lineSeparator());
                forwardSpanSb.append(inLastMsg.getOriginalMessageBody());
                firstMsg.setCachedSpanStrWithForwardSource(forwardSpanSb);
            } else {
                forwardSpanSb.append(inLastMsg.getOriginalMessageBody());
                firstMsg.setCachedSpanStrOriginal(forwardSpanSb);
            }
        }
        return forwardSpanSb;
    }

    private static void sendSmsWithLocalDb(Context context, String[] dest, String messageText,
            int sub, long token) {
        // Empty text or no destination sends nothing. Otherwise the message is written to the SMS
        // provider's queue instead of being sent directly here.
        if (TextUtils.isEmpty(messageText) || dest == null || dest.length == 0) {
            return;
        }
        boolean requestDeliveryReport = false;
        String userHash = HwMessageUtils.getAddressPos(messageText);
        String timeHash = HwMessageUtils.getTimePosString(messageText);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With dual SIM and per-subscription settings, sub 0 reads its own delivery-report key and
        // every other sub value reads the sub1 key. Without both, the single shared key is used,
        // and the default is no report.
        if (DialogStyler.isDualSimEnabled() && MmsConfig.isPerSubscriptionEnabled()) {
            if (sub == 0) {
                requestDeliveryReport = sharedPreferences.getBoolean(
                        "pref_key_sms_delivery_reports_sub0", false);
            } else {
                requestDeliveryReport = sharedPreferences.getBoolean(
                        "pref_key_sms_delivery_reports_sub1", false);
            }
        } else {
            requestDeliveryReport = sharedPreferences.getBoolean("pref_key_sms_delivery_reports",
                    false);
        }
        Context mContext = context;
        long nextId = DialogStyler.getNextSmsId(mContext.getContentResolver());
        Uri sentMessage;
        int desLength;
        String mDest;
        // Several recipients are joined with commas into one record on the bulk queue. For
        // example, ["a", "b", "c"] becomes "a,b,c" with desLength 3. A single recipient goes to
        // the group-id queue.
        if (dest.length > 1) {
            StringBuffer sb =  new StringBuffer();
            sb.append(dest[0]);
            for (int i = 1; i < dest.length; i++) {
                sb.append(",");
                sb.append(dest[i]);
            }
            mDest = sb.toString();
            desLength = dest.length;
            sentMessage =  DialogStyler.insertSmsRecord(mContext, Uri.parse("content://sms/bulk_queued"), mDest,
                            messageText, null, System
                            .currentTimeMillis(), true, requestDeliveryReport, token,
                            DialogStyler.getSubscriptionId(sub),
                            nextId, userHash, timeHash, false);
        } else {
            mDest = dest[0];
            desLength = 1;
            sentMessage =  DialogStyler.insertSmsRecord(mContext,
                                Uri.parse("content://sms/queued_with_group_id"), mDest, messageText, null,
                                System.currentTimeMillis(), true, requestDeliveryReport, token,
                                DialogStyler.getSubscriptionId(sub), nextId,
                                 userHash, timeHash, false);
        }
        // msgId stays 0 when the insert returns null or the id cannot be parsed, and it is still
        // handed to DelayMessageManager. The last argument tells it whether there was more than
        // one recipient.
        long msgId = 0;
        if (sentMessage != null) {
            MessagePlusService.addToSmsUriList(sentMessage.toString());
            try {
               msgId = ContentUris.parseId(sentMessage);
            } catch (UnsupportedOperationException ex) {
                CspLog.warn("ForwardMessageUtils", "get Id Unsupported Operation", ex);
            } catch (NumberFormatException ex) {
                CspLog.warn("ForwardMessageUtils", "get Id Number Format Exception", ex);
            }
        }
        DelayMessageManager.getInstance().addDelayMsg(msgId, "sms", desLength > 1);
    }

    public static void removeAudioMessages() {
        boolean isAudioItem;
        MessageItem msgItem;
        if (currentMessages != null) {
            // Removes every item that isAudioMessage accepts. Processing stops completely at the
            // first item that is not a MessageItem, so later items are not examined.
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardMsgItem = currentMessages.get(i);
                if (!(forwardMsgItem instanceof MessageItem)) {
                    return;
                }
                msgItem = (MessageItem) forwardMsgItem;
                isAudioItem = isAudioMessage(msgItem);
                if (isAudioItem) {
                    currentMessages.remove(msgItem);
                    CspLog.info("ForwardMessageUtils",
                            "removeAudiomsgFromCurrentForwardMessages messageItem : " + msgItem.mMsgId
                                    + ", isAudioItem = " + isAudioItem);
                    // The size is re-read after each removal so the loop bound follows the
                    // shrinking list.
                    size = currentMessages.size();
                    // The next item has moved into this index.
                    i--;
                }
            }
        }
    }

    public static void removePreviewMessage(PreviewForwardMessageItem forwardMessage) {
        String msgItemId = "";
        if (currentMessages == null || forwardMessage == null) {
            return;
        }
        // The first attempt uses the list's equals-based removal. The item's forward state is
        // reset whether or not it was found.
        boolean isRemove = currentMessages.remove(forwardMessage);
        forwardMessage.resetForwardMessage();
        if (!isRemove) {
            // Fallback match by identity: group items compare getMessageItemId strings and
            // MessageItems compare mMsgId, removing the first match only. The argument is cast to
            // the same kind as the list item it is compared with.
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardItem = currentMessages.get(i);
                if ((forwardItem instanceof CancelableMessage)) {
                    if (!((CancelableMessage) forwardMessage).getMessageItemId()
                                    .equals(((CancelableMessage) forwardItem).getMessageItemId())) {
                        continue;
                    }
                    currentMessages.remove(i);
                } else {
                    if (!(forwardItem instanceof MessageItem)
                            || ((MessageItem) forwardItem).mMsgId != ((MessageItem) forwardMessage).mMsgId) {
                        continue;
                    }
                    currentMessages.remove(i);
                }
                isRemove = true;
                break;
            }
        }
        if (forwardMessage instanceof MessageItem) {
            msgItemId += ((MessageItem) forwardMessage).mMsgId;
        } else if (forwardMessage instanceof CancelableMessage) {
            msgItemId = ((CancelableMessage) forwardMessage).getMessageItemId();
        }
        CspLog.info("ForwardMessageUtils",
                "removePreviewMessageItem id = " + msgItemId + ", isRemove = " + isRemove);
    }

    public static void resetEditedMessages() {
        if (currentMessages != null) {
            CspLog.info("ForwardMessageUtils", "Reset forward edited message ");
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardMessageItem = currentMessages.get(i);
                // Only items not marked to be sent lose their edits, so the text of messages about
                // to go out is kept.
                if (!forwardMessageItem.isWillBeSend()) {
                    forwardMessageItem.resetForwardEditedMessage();
                }
            }
        }
    }

    public static void resetSendEnabled() {
        sendEnabled = true;
    }

    private static void addMediaItem(ConversationEntry cachedSlide,
        HashMap<String, String> extras, MediaPart aslide) {
        // A null part is skipped silently. Otherwise the part is flagged as RCS media and given
        // the extras, such as location parameters, so that sendSlideshowViaRcs can later recognise
        // it through the "islocation" extra.
        if (aslide == null) {
            return;
        }
        aslide.setRcsMedia(true);
        aslide.setExtras(extras);
        cachedSlide.add(aslide);
    }

    private static void sendFileViaRcs(Context context, Uri parts, List<String> members, long mThreadId,
            String groupNameWauMessage, int chatType, boolean isMorphing) {
        // The file details are resolved from the URI; a null result sends nothing, and a name with
        // an unsupported type shows a toast and stops.
        FileInfo mWauFileInfo = FeatureManager.getBackgroundRcsTransaction()
            .getFileInfoByData(context, parts);
        if (mWauFileInfo == null) {
            return;
        }
        if (!MimeTypeUtils.isSupportedType(mWauFileInfo.getName())) {
            Toast.makeText(context, context.getString(R.string.unsupported_media_format_Toast, ""),
                Toast.LENGTH_SHORT).show();
            return;
        }
        // For chat type 2 the group's thread is looked up by name. If no group is found, the file
        // goes as a one-to-one file to the first member. Chat type 3 sends the single URI through
        // multiSend. Any other type sends to the first member.
        if (chatType == 2) {
            long groupThreadId = getThreadIdByGroupId(context, groupNameWauMessage);
            if (groupThreadId != -1) {
                FeatureManager.getBackgroundRcsTransaction().preSendGroupFile(mWauFileInfo, groupThreadId,
                        true, isMorphing, null);
            } else if (members != null) {
                FeatureManager.getBackgroundRcsTransaction().preSendImFile(members.get(0), mWauFileInfo,
                        true, isMorphing,
                        getNoOpCallback(), getSendCallback());
            } else {
                CspLog.info("ForwardMessageUtils",
                        "sendFileUseRcs but threadid is -1 or members is null when chatType is GROUP_CHAT");
            }
        } else if (chatType == 3) {
            List<Uri> mediaFileUris = new ArrayList<>();
            mediaFileUris.add(parts);
            FeatureManager.getBackgroundRcsTransaction().multiSend(mThreadId, mediaFileUris, members, null,
                true, isMorphing, getNoOpCallback(),
                getSendCallback(), 3);
        } else if (members != null) {
            FeatureManager.getBackgroundRcsTransaction().preSendImFile(members.get(0), mWauFileInfo,
                    true, isMorphing,
                    getNoOpCallback(), getSendCallback());
        } else {
            CspLog.info("ForwardMessageUtils",
                    "sendFileUseRcs but chatType not match or members is null");
        }
    }

    public static void removeUnsentMessages() {
        if (currentMessages != null) {
            // Removal goes through the iterator so the loop continues past removed items without
            // index shifts. Each removed item has its forward state reset first.
            Iterator<PreviewForwardMessageItem> iterator = currentMessages.iterator();
            while (iterator.hasNext()) {
                PreviewForwardMessageItem forwardMessageItem = iterator.next();
                if (!forwardMessageItem.isWillBeSend()) {
                    forwardMessageItem.resetForwardMessage();
                    iterator.remove();
                    CspLog.info("ForwardMessageUtils",
                            "the preview forward do not need send , it's removed. id = "
                                    + forwardMessageItem.getMessageItemId());
                }
            }
        }
    }

    private static void sendLocationViaRcs(Context context, GeoLocation riLocation, List<String> members,
        long mThreadId, String groupNameWauMessage, int chatType, boolean isMorphing) {
        // Chat type 2 sends to the group by name, chat type 3 resolves the mass id from the thread
        // first, and any other type sends to the first member only. riLocation must be non-null.
        if (chatType == 2) {
            FeatureManager.getBackgroundRcsTransaction().sendGroupLocation(
                groupNameWauMessage, riLocation.latitude, riLocation.longitude, riLocation.address,
                riLocation.label);
        } else if (chatType == 3) {
            String massId = FeatureManager.getBackgroundRcsTransaction()
                .getMassIdByThreadId(context, mThreadId);
            FeatureManager.getBackgroundRcsTransaction().sendMassLocation(massId, members,
                riLocation.latitude, riLocation.longitude, riLocation.label, riLocation.address);
        } else if (members != null) {
            FeatureManager.getBackgroundRcsTransaction().sendImLocation(members.get(0),
                riLocation.latitude, riLocation.longitude, riLocation.label,
                riLocation.address);
        } else {
            CspLog.info("ForwardMessageUtils",
                "sendLocationUseRcs but chatType not match or members is null");
        }
    }

    public static MediaPart buildMediaModel(Context context, Uri fileUri,
        Slideshow cachedSlidePart, long mThreadId, String contentType) {
        if (fileUri == null) {
            return null;
        }
        MediaPart aslide = null;
        CspLog.info("ForwardMessageUtils", "constructMediaModel");
        // The media type comes from the URL's file extension, lower-cased, and the content type
        // argument is used only when the extension maps to no MIME type. For example, "photo.JPG"
        // gives "jpg", which maps to image/jpeg and media code 2.
        SlideFactory.Builder mBuilder = new SlideFactory.Builder(context, 0, fileUri, null);
        try {
            String extensionName = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extensionName.toLowerCase(Locale.ROOT));
            if (mimeType == null) {
                mimeType = contentType;
            }
            int mediaType = resolveMediaType(mimeType, fileUri);
            CspLog.info("ForwardMessageUtils",
                "constructMediaModel type:" + mediaType);
            // An image is built only when a slideshow is supplied, since the image builder needs a
            // SlideshowModel bound to that slideshow and its conversation. Without one, an image
            // URI returns null.
            if (mediaType == 2 && cachedSlidePart != null) {
                SlideshowModel slideshowModel = SlideshowModel.create(context, null);
                slideshowModel.setSlideshow(cachedSlidePart);
                slideshowModel.setConversation(
                        Conversation.get(context, mThreadId, true, false));
                aslide = mBuilder.buildImage(context, fileUri, slideshowModel, false);
                // The slideshow duration is reset to 0 after the image part is built.
                cachedSlidePart.setDuration(0);
            } else if (mediaType == 5) {
                aslide = mBuilder.buildVideo(context, fileUri, null);
            } else if (mediaType == 3) {
                aslide = mBuilder.buildAudio(context, fileUri);
            } else if (mediaType == 6) {
                aslide = mBuilder.buildVCard(context, fileUri);
            } else if (mediaType == 7) {
                aslide = mBuilder.buildVCalendar(context, fileUri);
            }
        } catch (MmsException | IllegalArgumentException e) {
            CspLog.warn("ForwardMessageUtils",
                "get media model failed");
        }
        return aslide;
    }

    private static void sendMmsMessage(Context context, int mSubId, String mBody, String mSubject, Uri fileUri,
            GeoLocation riLocation, Slideshow cachedSlidePart, String[] numbers, long mThreadId, int transactId,
            boolean autoDownload, String contentType, boolean needPartText) {
        // Recipient numbers are rewritten in the caller's array whenever formatting gives a
        // non-empty result; otherwise the original entry is kept.
        for (int i = 0; i < numbers.length; i++) {
            String formatNum = DialogStyler.formatRecipient(numbers[i], true);
            if (!TextUtils.isEmpty(formatNum)) {
                numbers[i] = formatNum;
            }
        }
        SendReq req = new SendReq();
        EncodedStringValue[] encodedNumbers = EncodedStringValue.encodeStrings(numbers);
        if (encodedNumbers != null && encodedNumbers.length > 0) {
            req.setTo(encodedNumbers);
        }
        // A supplied slideshow is reused and extended, so the new slide is appended to the
        // caller's slideshow. Otherwise a fresh one is created.
        Slideshow slideshow = null;
        if (cachedSlidePart != null) {
            slideshow = cachedSlidePart;
        } else {
            slideshow = Slideshow.create(context);
        }
        // All new parts go into this one slide, which is added to the slideshow only if it ends up
        // with at least one part.
        ConversationEntry cachedSlide = new ConversationEntry(slideshow);
        // A location adds its map image, tagged with the location parameters, followed by a text
        // part describing the location, both taken from mBody. A size or type failure shows a
        // toast and abandons the whole send before anything is persisted.
        if (riLocation != null) {
            Uri fileRiUri = RcsMapLoader.getLocationImageUri(mBody);
            HashMap<String, String> riData = RcsMapLoader.getLocationParams(mBody);
            try {
                if (fileRiUri != null) {
                    MediaPart aslide = buildMediaModel(context, fileRiUri, slideshow, mThreadId, contentType);
                    addMediaItem(cachedSlide, riData, aslide);
                } else {
                    CspLog.info("ForwardMessageUtils", "LocationImageUri is null");
                }
            } catch (MessageSizeException e) {
                CspLog.warn("ForwardMessageUtils", "ExceedMessageSizeException");
                String exceedMaxMsg = context.getString(R.string.send_file_exceed_max_size_new);
                NumberFormat numberFormat = NumberFormat.getIntegerInstance();
                String exceedMaxString = String.format(Locale.ROOT, exceedMaxMsg,
                        numberFormat.format(MmsConfig.getMaxMessageSize() / 1024));
                Toast.makeText(context, exceedMaxString, Toast.LENGTH_LONG).show();
                return;
            } catch (UnsupportedMediaTypeException e) {
                Toast.makeText(context, context.getString(R.string.unsupported_media_format_Toast,
                        ""), Toast.LENGTH_SHORT).show();
                return;
            }
            String riText = RcsMapLoader.getLocationText(context, mBody);
            TextModel addedtext = new TextModel(context, "text/plain", riText, null);
            addedtext.setText(riText);
            cachedSlide.add(addedtext);
        } else {
            CspLog.info("ForwardMessageUtils",
                "forwardByMessage locationData is null");
        }
        // The file part comes first. mBody is then added as its own text part unless needPartText
        // is true, in which case the body is not added here.
        if (fileUri != null) {
            try {
                MediaPart aslide = buildMediaModel(context, fileUri, slideshow, mThreadId, contentType);
                cachedSlide.add(aslide);
                if (!TextUtils.isEmpty(mBody) && !needPartText) {
                    MediaPart tAslide = buildTextPart(context, slideshow, mBody);
                    cachedSlide.add(tAslide);
                }
            } catch (MessageSizeException e) {
                CspLog.warn("ForwardMessageUtils", "ExceedMessageSizeException");
                String exceedMaxMsg = context.getString(R.string.send_file_exceed_max_size_new);
                NumberFormat numberFormat = NumberFormat.getIntegerInstance();
                String exceedMaxString = String.format(Locale.ROOT, exceedMaxMsg,
                        numberFormat.format(MmsConfig.getMaxMessageSize() / 1024));
                Toast.makeText(context, exceedMaxString, Toast.LENGTH_LONG).show();
                return;
            } catch (UnsupportedMediaTypeException e) {
                Toast.makeText(context, context.getString(R.string.unsupported_media_format_Toast,
                        ""), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            CspLog.info("ForwardMessageUtils",
                "forwardByMessage fileuri is null");
        }
        if (cachedSlide.size() > 0) {
            try {
                slideshow.setDuration(0);
                slideshow.add(cachedSlide);
            } catch (MessageSizeException e) {
                CspLog.warn("ForwardMessageUtils", "ExceedMessageSizeException");
                String exceedMaxMsg = context.getString(R.string.send_file_exceed_max_size_new);
                NumberFormat numberFormat = NumberFormat.getIntegerInstance();
                String exceedMaxString = String.format(Locale.ROOT, exceedMaxMsg,
                        numberFormat.format(MmsConfig.getMaxMessageSize() / 1024));
                Toast.makeText(context, exceedMaxString, Toast.LENGTH_LONG).show();
            return;
            }
        }
        // The subject is set only when non-empty, and the slideshow's PDU body is attached after
        // all slide changes are complete.
        if (!TextUtils.isEmpty(mSubject)) {
            req.setSubject(new EncodedStringValue(mSubject.toString()));
        }
        req.setBody(slideshow.getPduBody());
        try {
            PduPersister persister = PduPersister.getPduPersister(MmsApp.getApplication());
            // The request is persisted as a draft first. MmsSendTransaction then sends that stored
            // message, and a failed send deletes the stored draft.
            Uri messageUri = persister.persist(req, Telephony.Mms.Draft.CONTENT_URI, true,
                    PreferenceUtils.isGroupMmsEnabled(context),
                    null);
            MmsSendTransaction transaction = new MmsSendTransaction(context, messageUri, mSubId,
                    DialogStyler.getSubscriptionId(transactId));
            transaction.setExtraRecipients(new ArrayList<>());
            boolean success = transaction.send(mThreadId);
            if (!success) {
                QueryUtils.deleteUri(context, messageUri, null, null);
            }
        } catch (MmsException | IllegalArgumentException e) {
            CspLog.error("ForwardMessageUtils",
                "Failed to send SMS message, threadId=" + mThreadId, e);
        }
    }

    public static TextModel buildTextPart(Context context, Slideshow slideshow, String text) {
        // Returns null when the slideshow has no first slide, because the text part takes that
        // slide's layout. The file name is made from the elapsed time.
        if (context == null || slideshow == null  || slideshow.getFirstSlide() == null || text == null) {
            return null;
        }
        return new TextModel(context, "text/plain", "text_" + SystemClock.elapsedRealtime()
            + ".txt", 106, text.getBytes(Charset.defaultCharset()),
            slideshow.getFirstSlide().getLayout());
    }

    private static void sendSlideshowViaRcs(Context context, Slideshow cachedSlidePart, List<String> members,
            long mThreadId, String groupNameWauMessage, int chatType, boolean isMorphing) {
        // Walks every part of every slide in order. Text parts go as messages, parts whose extras
        // have "islocation" set to true go as locations, and every other part goes as a file read
        // from its URI.
        int slideNum = cachedSlidePart.size();
        for (int i = 0; i < slideNum; i++) {
            ConversationEntry cachedSlide = cachedSlidePart.get(i);
            Iterator<MediaPart> it = cachedSlide.iterator();
            while (it.hasNext()) {
                MediaPart aslide = it.next();
                HashMap<String, String> extras = aslide.getExtras();
                if (aslide instanceof TextModel) {
                    String text = ((TextModel) aslide).getText();
                    if (chatType == 2) {
                        FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(context,
                                groupNameWauMessage, text, isMorphing);
                    } else if (chatType == 3) {
                        FeatureManager.getBackgroundRcsTransaction().sendSliceMassDirect(context,
                                text, mThreadId,
                                getNoOpCallback(), isMorphing);
                    } else if (members != null) {
                        FeatureManager.getBackgroundRcsTransaction()
                                .preSendImMessage(context, text, members.get(0), isMorphing);
                    } else {
                        CspLog.info("ForwardMessageUtils",
                                "chatType not match or members is null when media is TextModel");
                    }
                } else if (extras != null
                        && Boolean.parseBoolean(extras.get("islocation"))) {
                    GeoLocation riLocation = RcsMapLoader.parseLocationMap(extras);
                    if (chatType == 2) {
                        FeatureManager.getBackgroundRcsTransaction().sendGroupLocation(
                                groupNameWauMessage, riLocation.latitude, riLocation.longitude,
                                riLocation.address, riLocation.label);
                    } else if (chatType == 3) {
                        String massId = FeatureManager.getBackgroundRcsTransaction()
                                .getMassIdByThreadId(context, mThreadId);
                        FeatureManager.getBackgroundRcsTransaction().sendMassLocation(massId, members,
                                riLocation.latitude, riLocation.longitude, riLocation.label,
                                riLocation.address);
                    } else if (members != null) {
                        FeatureManager.getBackgroundRcsTransaction().sendImLocation(
                                members.get(0), riLocation.latitude, riLocation.longitude,
                                riLocation.label, riLocation.address);
                    } else {
                        CspLog.info("ForwardMessageUtils",
                                "sendSlideShowModelUseRcs but chatType not match or members is null when media is Location");
                    }
                } else {
                    Uri uri = aslide.getUri();
                    FileInfo fileInfo = FeatureManager.getBackgroundRcsTransaction().getFileInfoByData(
                            context, uri);
                    if (chatType == 2) {
                        long groupThreadId = getThreadIdByGroupId(context, groupNameWauMessage);
                        FeatureManager.getBackgroundRcsTransaction().preSendGroupFile(fileInfo,
                                groupThreadId, true, isMorphing, null);
                    } else if (chatType == 3) {
                        List<Uri> mediaFileUris = new ArrayList<>();
                        File mediaFile = null;
                        if (fileInfo != null) {
                            mediaFile = new File(fileInfo.getName());
                        }
                        // For chat type 3, a part whose file cannot be found ends the whole
                        // method, so the remaining parts of the slideshow are not sent.
                        if (mediaFile == null || !mediaFile.exists()) {
                            return;
                        }
                        mediaFileUris.add(Uri.fromFile(mediaFile));
                        FeatureManager.getBackgroundRcsTransaction().multiSend(mThreadId, mediaFileUris,
                            members, null, true, isMorphing, getNoOpCallback(),
                            getSendCallback(), 3);
                    } else if (members != null) {
                        FeatureManager.getBackgroundRcsTransaction().preSendImFile(members.get(0),
                                fileInfo, true, isMorphing,
                                getNoOpCallback(),
                                getSendCallback());
                    } else {
                        CspLog.info("ForwardMessageUtils",
                            "sendSlideShowModelUseRcs but chatType not match or members is null");
                    }
                }
            }
        }
    }

    public static boolean isTextMessagesExist() {
        // True at the first text item, in any state; a null list is logged and gives false.
        if (currentMessages != null) {
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardMessageItem = currentMessages.get(i);
                if (forwardMessageItem.isTextMessage()) {
                    return true;
                }
            }
        } else {
            CspLog.warn("ForwardMessageUtils",
                    "containTextMsgCurrentForwardMessages sCurrentForwardMessages is null");
        }
        return false;
    }

    private static void sendTextAsMms(Context context, String mBody, String[] numbers, long mThreadId, int transactId,
            boolean autoDownload) {
        // Same in-place recipient formatting as sendMmsMessage, so the caller's array is changed
        // here too.
        for (int i = 0; i < numbers.length; i++) {
            String formatNum = DialogStyler.formatRecipient(numbers[i], true);
            if (!TextUtils.isEmpty(formatNum)) {
                numbers[i] = formatNum;
            }
        }
        SendReq req = new SendReq();
        EncodedStringValue[] encodedNumbers = EncodedStringValue.encodeStrings(numbers);
        if (encodedNumbers != null && encodedNumbers.length > 0) {
            req.setTo(encodedNumbers);
        }
        Slideshow cachedSlidePart = Slideshow.create(context);
        ConversationEntry cachedSlide = new ConversationEntry(cachedSlidePart);
        try {
            // An empty body adds no part, so the slide is not added and the message carries an
            // empty body. forwardByMessageInternal only calls this with non-empty text.
            if (!TextUtils.isEmpty(mBody)) {
                TextModel tAslide = new TextModel(context, "text/plain",
                        "text_" + SystemClock.elapsedRealtime() + ".txt", null);
                tAslide.setText(mBody);
                cachedSlide.add(tAslide);
            }
        } catch (MessageSizeException e) {
            CspLog.warn("ForwardMessageUtils", "ExceedMessageSizeException");
            String exceedMaxMsg = context.getString(R.string.send_file_exceed_max_size_new);
            NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            String exceedMaxString = String.format(Locale.ROOT, exceedMaxMsg,
                    numberFormat.format(MmsConfig.getMaxMessageSize() / 1024));
            Toast.makeText(context, exceedMaxString, Toast.LENGTH_LONG).show();
            return;
        }
        if (cachedSlide.size() > 0) {
            try {
                cachedSlidePart.setDuration(0);
                cachedSlidePart.add(cachedSlide);
            } catch (MessageSizeException e) {
                CspLog.warn("ForwardMessageUtils", "ExceedMessageSizeException");
                String exceedMaxMsg = context.getString(R.string.send_file_exceed_max_size_new);
                NumberFormat numberFormat = NumberFormat.getIntegerInstance();
                String exceedMaxString = String.format(Locale.ROOT, exceedMaxMsg,
                        numberFormat.format(MmsConfig.getMaxMessageSize() / 1024));
                Toast.makeText(context, exceedMaxString, Toast.LENGTH_LONG).show();
               return;
            }
        }
        req.setBody(cachedSlidePart.getPduBody());
        try {
            PduPersister persister;
            MmsSendTransaction transaction;
            boolean success;
            persister = PduPersister.getPduPersister(MmsApp.getApplication());
            Uri messageUri = persister.persist(req, Telephony.Mms.Draft.CONTENT_URI, true,
                    PreferenceUtils.isGroupMmsEnabled(context),
                    null);
            // The third constructor argument here is the body's length in bytes in the default
            // charset.
            transaction = new MmsSendTransaction(context, messageUri, mBody.getBytes(Charset.defaultCharset()).length,
                            DialogStyler.getSubscriptionId(transactId));
            transaction.setExtraRecipients(new ArrayList<>());
            success = transaction.send(mThreadId);
            if (!success) {
                QueryUtils.deleteUri(context, messageUri, null, null);
            }
        } catch (MmsException | IllegalArgumentException e) {
            CspLog.error("ForwardMessageUtils",
                "Failed to send SMS message, threadId=" + mThreadId, e);
        }
    }

    public static void forwardByMessage(Context context, int mmsSubId, String bodyText, Uri riUri,
            GeoLocation riLocation, Slideshow riSlideshow, List<String> recipients, long threadId, int oriSubId,
            boolean needPartText, boolean forceMms) {
        // Plain forwarding with no subject and no content type hint.
        forwardByMessageInternal(context, mmsSubId, bodyText, null, riUri, riLocation, riSlideshow,
                recipients, threadId, null, oriSubId, needPartText, forceMms);
    }

    private static void sendTextViaRcs(Context context, String mBody, List<String> members, long mThreadId,
        String groupNameWauMessage, int chatType, boolean isMorphing) {
        // Chat type 2 sends to the group by name, chat type 3 sends a mass message by thread, and
        // any other type sends the text to every member through multiImSend. This differs from the
        // file and location senders, which use only the first member.
        if (chatType == 2) {
            FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(context,
            groupNameWauMessage, mBody, isMorphing);
        } else if (chatType == 3) {
            FeatureManager.getBackgroundRcsTransaction().sendSliceMassDirect(context, mBody,
                mThreadId, getNoOpCallback(), isMorphing);
        } else if (members != null) {
            FeatureManager.getBackgroundRcsTransaction().multiImSend(context, members, mBody,
                null, null, null, false, false);
        } else {
            CspLog.info("ForwardMessageUtils",
                "sendTextUseRcs but chatType not match or members is null");
        }
    }

    public static void forwardByMessageInternal(Context context, int mmsSubId, String bodyText, String subject,
            Uri riUri, GeoLocation riLocation, Slideshow riSlideshow, List<String> recipients, long threadId,
            String contentType, int oriSubId, boolean needPartText, boolean forceMms) {
        CspLog.info("ForwardMessageUtils", "forwardByMessage by " + oriSubId);
        // Null or empty recipients sends nothing. The list is copied into an array because the
        // senders format the numbers in place.
        if (recipients == null || recipients.size() == 0) {
            CspLog.info("ForwardMessageUtils", "members is empty");
            return;
        }
        // The cancel-send preference is passed on as isMorphing; for plain text it chooses between
        // the queued local-database path and a direct SmsSender send.
        boolean isMorphing = PreferenceUtils.isCancelSendEnable(context);
        String[] numbers = new String[recipients.size()];
        int i = 0;
        for (String n : recipients) {
            numbers[i] = n;
            i++;
        }
        // Text alone, with no location, file or slideshow, goes as SMS unless forceMms is set or
        // the text exceeds the MMS size threshold. Text that comes with media is sent inside the
        // MMS instead.
        if (!TextUtils.isEmpty(bodyText) && riLocation == null && riUri == null && riSlideshow == null) {
            if (forceMms || DialogStyler.isOverMmsSize(DialogStyler.toMessageText(bodyText))) {
                sendTextAsMms(context, bodyText, numbers, threadId, oriSubId, isMorphing);
            } else {
                sendTextAsSms(context, bodyText, numbers, threadId, oriSubId, isMorphing);
            }
        }
        if ((riUri != null) || riLocation != null || riSlideshow != null) {
            // When ImageRotation reports that the URI needs rotation, the part is first copied on
            // a background thread by preprocessAndSendAsync; otherwise the MMS is built and sent
            // on the calling thread.
            if (ImageRotation.needsRotation(riUri)) {
                BackgroundExecutor.execute(() -> {
                    preprocessAndSendAsync(riUri, mmsSubId, context, bodyText, subject, riLocation, riSlideshow,
                            numbers, threadId, oriSubId, isMorphing, contentType, needPartText);
                });
            } else {
                sendMmsMessage(context, mmsSubId, bodyText, subject, riUri, riLocation, riSlideshow, numbers,
                        threadId, oriSubId, isMorphing, contentType, needPartText);
            }
        }
    }

    private static void sendTextAsSms(Context context, String mBody, String[] numbers, long mThreadId,
            int oriSubId, boolean autoDownload) {
        // autoDownload carries isMorphing. When it is false, SmsSender sends right away and a
        // failure is only logged; when it is true, the message is queued through the provider with
        // mThreadId as the token.
        if (!autoDownload) {
            SmsSender smsSender = new SmsSender(context, numbers, mBody, 0L,
                DialogStyler.getSubscriptionId(oriSubId));
            try {
                smsSender.send(mThreadId);
            } catch (MmsException ex) {
                CspLog.warn("ForwardMessageUtils", "Failed to send SMS message");
            }
        } else {
            sendSmsWithLocalDb(context, numbers, mBody, oriSubId, mThreadId);
        }
    }

    public static void forwardByRcs(Context context, String bodyText, Uri riUri, GeoLocation riLocation,
            String subject, Slideshow riSlideshow, List<String> members, long threadId,
            String groupNameWauMessage, int chatType) {
        CspLog.info("ForwardMessageUtils", "forwardByRcs");
        // The RCS transaction gets the application context as its host before any send in this
        // method.
        FeatureManager.getBackgroundRcsTransaction().setHostContext(
            MmsApp.getApplication().getApplicationContext());
        boolean isMorphing = PreferenceUtils.isCancelSendEnable(context);
        // A subject goes out first as its own text, formatted with the inline-subject string.
        if (!TextUtils.isEmpty(subject)) {
            String inlineSubject = MmsApp.getApplication().getResources()
                .getString(R.string.inline_subject_new, subject);
            sendTextViaRcs(context, inlineSubject, members, threadId,
                groupNameWauMessage, chatType, isMorphing);
        }
        // The body is sent as text only when no file, location or slideshow accompanies it. The
        // file, location and slideshow checks that follow are independent, so each present one is
        // sent.
        if (!TextUtils.isEmpty(bodyText) && riLocation == null && riUri == null && riSlideshow == null) {
            sendTextViaRcs(context, bodyText, members, threadId, groupNameWauMessage,
                chatType, isMorphing);
        }
        if (riUri != null) {
            sendFileViaRcs(context, riUri, members, threadId, groupNameWauMessage,
                chatType, isMorphing);
        } else {
            CspLog.info("ForwardMessageUtils",
                "forwardByRcs fileuri is null");
        }
        if (riLocation != null) {
            sendLocationViaRcs(context, riLocation, members, threadId, groupNameWauMessage,
                chatType, isMorphing);
        } else {
            CspLog.info("ForwardMessageUtils",
                "forwardByRcs locationData is null");
        }
        if (riSlideshow != null && riSlideshow.size() > 0) {
            sendSlideshowViaRcs(context, riSlideshow, members, threadId,
                groupNameWauMessage, chatType, isMorphing);
        } else {
            CspLog.info("ForwardMessageUtils",
                "forwardByRcs slideshowModel is null");
        }
    }

    public static void setForwardMessagesSendForwardSourceStatus(boolean currentSendForwardString) {
        // Only text items receive the flag; media items keep their current value.
        if (currentMessages != null) {
            CspLog.info("ForwardMessageUtils",
                    "setForwardMessagesSendForwardSourceStatus isSendForwardSource = " + currentSendForwardString);
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardItem = ForwardMessageUtils.currentMessages.get(i);
                if (forwardItem.isTextMessage()) {
                    forwardItem.setIsSendForwardSource(currentSendForwardString);
                }
            }
        }
    }

    public static void forwardByRcsShare(Context context, Uri shareVcardUri, List<String> members, long threadId,
            String groupNameWauMessage, ChatViewCallback mCallback, FileTransferCallback mFtCallback, int chatType) {
        CspLog.info("ForwardMessageUtils", "forwardByRcsShare");
        List<Uri> mediaFileUris = new ArrayList<>();
        // The shared URI is resolved once and sent as a one-entry list. Chat type 2 uses the group
        // file send with the group's thread id; chat type 3 uses the shared callbacks; any other
        // type uses the caller's callbacks with type 1.
        mediaFileUris.add(DimensionUtils.resolveShareUri(shareVcardUri, context));
        boolean isMorphing = PreferenceUtils.isCancelSendEnable(context);
        if (chatType == 2) {
            long groupThreadId = getThreadIdByGroupId(context, groupNameWauMessage);
            FeatureManager.getBackgroundRcsTransaction().rcsSendGroupAnyFiles(context, mediaFileUris,
                groupThreadId,
                groupNameWauMessage,
                150222, isMorphing, mCallback, mFtCallback, 2);
        } else if (chatType == 3) {
            FeatureManager.getBackgroundRcsTransaction().multiSend(threadId,
                    mediaFileUris,
                    members,
                    null,
                    true,
                    isMorphing,
                    getNoOpCallback(),
                    getSendCallback(),
                    3);
        } else {
            FeatureManager.getBackgroundRcsTransaction().multiSend(threadId,
                    mediaFileUris,
                    members,
                    null,
                    true,
                    isMorphing,
                    mCallback,
                    mFtCallback,
                    1);
        }
    }

    public static void setSendEnabled(boolean isEnable) {
        sendEnabled = isEnable;
    }

    private static boolean hasMultipleTextMessages() {
        // Counts text items and stops as soon as a second one is found; null or single-text lists
        // return false.
        if (currentMessages != null) {
            int size = currentMessages.size();
            int totalMessageCount = 0;
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardMessageItem = currentMessages.get(i);
                if (forwardMessageItem.isTextMessage()) {
                    totalMessageCount++;
                    if (totalMessageCount > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether forwarding leaves the message out: one without any text (a notice of the
     * conversation rather than a message).
     */
    public static boolean shouldSkipForward(String body) {
        // Whitespace-only bodies count as empty; for example, "  \n" returns true, just like null.
        return body == null || body.trim().isEmpty();
    }

    /** Whether a forwarded received message carries the line of who it came from. */
    public static boolean shouldShowForwardFrom(Context context) {
        return PreferenceUtils.getForwardMessageFrom(context);
    }

    /** The content type of the file a group message carries, text/plain for a text. */
    public static String getAttachmentInfo(CancelableMessage message) {
        return message == null ? null : message.getContentType();
    }

    /** Whether the content may not be copied out of the message: DRM protected media. */
    public static boolean isRestricted(String contentType) {
        // Any content type beginning with the OMA DRM prefix counts as restricted; null returns
        // false.
        return contentType != null && (contentType.startsWith("application/vnd.oma.drm")
                || contentType.equals("application/vnd.oma.drm.message"));
    }

    /** Forwards the messages: the conversations to forward them to are picked first. */
    public static void forwardMessages(Activity activity, ArrayList<MessageItem> messages, int dialogMode,
            String conversationInfo) {
        // An empty selection does nothing. The list is copied into a new list of the base type, so
        // currentMessages does not share the caller's list.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        startConversationSelection(activity, new ArrayList<PreviewForwardMessageItem>(messages), dialogMode,
                conversationInfo);
    }

    /**
     * Forwards RCS messages; their files go as they are, which the user is told before the
     * conversations are picked.
     */
    public static void forwardRcsMessages(Activity activity, ArrayList<MessageItem> messages, int dialogMode,
            String conversationInfo) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // A single non-text item is enough to show the confirmation dialog for the whole list;
        // lists made only of text go straight to the picker.
        for (MessageItem message : messages) {
            if (!message.isTextMessage()) {
                showForwardDialog(activity, new ArrayList<PreviewForwardMessageItem>(messages), dialogMode,
                        conversationInfo);
                return;
            }
        }
        forwardMessages(activity, messages, dialogMode, conversationInfo);
    }

    public static void showForwardDialog(Activity activity, ArrayList<PreviewForwardMessageItem> msgArray,
            int dialogMode, String conversationInfo) {
        if (activity == null) {
            return;
        }
        Dialog forwardDialog = new AlertDialog.Builder(activity)
            .setMessage(R.string.trouble_mms_forward_pop)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setCancelable(true)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Yes" opens the picker when there are messages, or in dialog mode 5 even
                    // without any. "No" and cancelling just close the dialog.
                    if (msgArray != null && msgArray.size() > 0
                            || dialogMode == 5) {
                        ForwardMessageUtils.startConversationSelection(activity,
                            msgArray, dialogMode, conversationInfo);
                    }
                }
            })
            .setNegativeButton(R.string.no, null)
            .create();
        forwardDialog.setCanceledOnTouchOutside(true);
        forwardDialog.show();
    }

    public static NoOpCallback getNoOpCallback() {
        // Lazily created once under lock; every caller receives the same instance.
        synchronized (lock) {
            if (noOpCallback == null) {
                noOpCallback = new NoOpCallback();
            }
            return noOpCallback;
        }
    }

    public static void showPreviewDialog(final Activity activity, Intent intent, int dialogMode,
         int requestCode, String conversationInfo, int subId,
            ForwardMessageDialogFragment.ForwardResultListener resultListener) {
        // Prepares currentMessages in a fixed order before handing it to the fragment. Audio-only
        // items are removed first, then the list is sorted so that consecutive texts are judged in
        // sorted order, then the forward-source flag is set, and finally texts are merged with the
        // source line, using the listener's forward source as the header. The order matters
        // because merging relies on the flags and order set by the earlier steps.
        if (!ActivityLauncher.isActivityValid(activity)) {
            return;
        }
        ForwardMessageDialogFragment forwardDialog = new ForwardMessageDialogFragment();
        removeAudioMessages();
        if (getCurrentMessages() != null) {
            Collections.sort(getCurrentMessages());
            forwardDialog.setMessages(getCurrentMessages());
            setForwardMessagesSendForwardSourceStatus(sendEnabled);
            mergeAllForwardMessages(true,
                    resultListener == null ? "" : resultListener.getForwardSource());
        }
        forwardDialog.setIntent(intent);
        forwardDialog.setRecipientName(conversationInfo);
        forwardDialog.setRecipientCount(subId);
        forwardDialog.setDialogMode(dialogMode);
        forwardDialog.setFileMessageCount(requestCode);
        forwardDialog.setCallback(resultListener);
        // An existing fragment with the same tag is removed in the same transaction that shows the
        // new one, so only one preview dialog is present.
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction tran = activity.getFragmentManager().beginTransaction();
        Fragment dialogFragment = fm.findFragmentByTag("PreviewForwardMessageDialogFragment");
        if (dialogFragment != null) {
            CspLog.info("ForwardMessageUtils", "remove old PreviewForwardMessageDialogFragment");
            tran.remove(dialogFragment);
        }
        forwardDialog.show(tran, "PreviewForwardMessageDialogFragment");
        int size = currentMessages == null ? 0 : currentMessages.size();
        CspLog.info("ForwardMessageUtils", "showPreForwardDialog dialogMode = "
                + dialogMode + ", preview message count = " + size);
    }

    public static SendCallback getSendCallback() {
        // Same lazy single-instance pattern as getNoOpCallback, guarded by the same lock.
        synchronized (lock) {
            if (sendCallback == null) {
                sendCallback = new SendCallback();
            }
            return sendCallback;
        }
    }

    public static ArrayList<PreviewForwardMessageItem> getCurrentMessages() {
        return currentMessages;
    }

    private static Map<String, Object> resolveFileInfo(Context context, Uri oldFileUri) {
        // Copies the part to a file named after the last element of the stored path and returns
        // that file's URI with the stored total size parsed as an int. Null inputs, or a copy that
        // yields no file, return an empty map, which callers treat as "keep the original values".
        // A non-numeric totalSize makes parseInt throw NumberFormatException.
        if (oldFileUri == null || context == null) {
            return new HashMap<>();
        }
        Map<String, String> tpFileInfo =  RcsDatabaseUtil.getTpFileInfo(context, oldFileUri);
        Optional<File> fileOptional = RcsDatabaseUtil.saveMmsPart(context,
                oldFileUri, new File(tpFileInfo.get("path")).getName());
        if (fileOptional.isPresent()) {
            Map<String, Object> newFileInfoMap = new HashMap<>();
            newFileInfoMap.put("fileUri", Uri.fromFile(fileOptional.get()));
            newFileInfoMap.put("fileSize", Integer.parseInt(tpFileInfo.get("totalSize")));
            return newFileInfoMap;
        }
        return new HashMap<>();
    }

    public static GeoLocation getLocationData(MessageItem messageItem) {
        if (messageItem == null) {
            return (GeoLocation) Optional.ofNullable(null).orElse(null);
        }
        GeoLocation mGeoLocation = null;
        // Only "chat" items whose RCS type is 4 or whose subtype is 6 have their body parsed as a
        // location; every other item gives null.
        if (messageItem.mType.equals("chat")) {
            int msgType = messageItem.getRcsMessageItem().type;
            int msgSubType = messageItem.getRcsMessageItem().subType;
            if (4 == msgType
                    || 6 == msgSubType) {
                mGeoLocation = RcsMapLoader.parseLocation(messageItem.mBody);
            }
        }
        return Optional.ofNullable(mGeoLocation).orElse(null);
    }


    public static GeoLocation getGroupLocationData(CancelableMessage message) {
        if (message == null) {
            return null;
        }
        // The whole body is handed to the location parser, whatever kind of message it is.
        return RcsMapLoader.parseLocation(message.getBody());
    }

    public static Slideshow getSlideshow(MessageItem msgItem) {
        if (msgItem == null) {
            return (Slideshow) Optional.ofNullable(null).orElse(null);
        }
        Slideshow slideshow = null;
        // Only "mms" items expose a slideshow here, so callers can treat a null result as "not an
        // MMS".
        if (msgItem.mType.equals("mms")) {
            slideshow = msgItem.getSlideshow();
        }
        return Optional.ofNullable(slideshow).orElse(null);
    }

    public static String getForwardText(MessageItem msgItem) {
        if (msgItem == null) {
            return null;
        }
        // The raw body is used unless a merge marked the item as changed. If it was marked, the
        // stored body is picked in this priority: with forward source, then edited, then original.
        // For example, an absorbed follower keeps its raw body because only the first item of a
        // run is marked.
        String text = msgItem.mBody;
        if (msgItem.isTextBodyChangedWhenForward()) {
                if (msgItem.isSendForwardSource()) {
                    text = msgItem.getForwardTextBodyWithForwardSource();
                    return text;
                } else if (msgItem.isForwardMessageEdited()) {
                    text = msgItem.getForwardTextBodyEdited();
                } else {
                    text = msgItem.getForwardTextBodyOriginal();
                }
        }
        return text;
    }

    public static String getGroupForwardText(CancelableMessage message) {
        if (message == null) {
            return null;
        }
        String text = message.getBody();
        // Looks up the cached copy by item id because the caller's object may not be the one the
        // merge updated. The lookup stops at the first item that is not a CancelableMessage;
        // without a match, the message's own body is returned.
        if (currentMessages != null) {
            int size = currentMessages.size();
            for (int i = 0; i < size; i++) {
                PreviewForwardMessageItem forwardItem = currentMessages.get(i);
                if (!(forwardItem instanceof CancelableMessage)) {
                    break;
                }
                CancelableMessage cachedMessage = (CancelableMessage) forwardItem;
                if (message.getMessageItemId().equals(cachedMessage.getMessageItemId())) {
                    if (cachedMessage.isTextBodyChangedWhenForward()) {
                        if (cachedMessage.isSendForwardSource()) {
                            text = cachedMessage.getForwardTextBodyWithForwardSource();
                        } else if (cachedMessage.isForwardMessageEdited()) {
                            text = cachedMessage.getForwardTextBodyEdited();
                        } else {
                            text = cachedMessage.getForwardTextBodyOriginal();
                        }
                    }
                }
            }
        }
        CspLog.warn("ForwardMessageUtils",
            "Not find cached RcsGroupChatMessageItem from preview message when get forward string for item "
                    + message.getMessageItemId());
        return text;
    }

    public static String getSubject(MessageItem msgItem) {
        return msgItem != null ? msgItem.mSubject : null;
    }

    public static Uri getMediaUri(MessageItem msgItem) {
        if (msgItem == null) {
            return null;
        }
        // Starts with the chat message's content URI and overrides it with the item's own file URI
        // when it is a FileTransMessage. An item without RCS data gives null.
        RcsMessageData rcsMessage = msgItem.getRcsMessageItem();
        if (rcsMessage == null) {
            return null;
        }
        RcsChatMessage rcsChatMessage = rcsMessage.getChatMessage();
        Uri fileUri = rcsChatMessage != null ? rcsChatMessage.getContentUri() : null;
        if (msgItem instanceof FileTransMessage) {
            fileUri = ((FileTransMessage) msgItem).getFileUri();
        }
        return fileUri;
    }

    public static Uri getGroupMessageUri(CancelableMessage message) {
        return message != null && message.hasChatMessage() ? message.getChatMessage().getContentUri() : null;
    }

    public static long getOrCreateThreadId(Context context, List<String> members, boolean isImMode,
            boolean isGroupChatMode) {
        long mThreadId = -1;
        // Returns -1 for a null context or an empty member list; otherwise every member is turned
        // into a Contact before the lookup.
        if (context == null || members == null || members.size() < 1) {
            CspLog.info("ForwardMessageUtils",
                    "getOrCreateThreadId context  members is null or members size is 0");
            return mThreadId;
        }
        Recipients recipients = new Recipients();
        for (String member : members) {
            recipients.add(Contact.get(member, false));
        }
        // A one-to-one IM query goes to the rcsim provider with a single number. The number is
        // normalised to plain digits first when the feature flag is on and it is not a chatbot
        // service id. Several IM members create a new mass thread, and group mode or non-IM
        // lookups use the regular conversation thread.
        if (isImMode && !isGroupChatMode) {
            if (recipients.size() == 1) {
                String number = recipients.get(0).getNumber();
                if (FeatureFlags.isNumberNormalizationEnabled() && !ChatbotUtils.isChatbotServiceId(number)) {
                    number = PhoneNumberUtils.normalizeNumber(MessageTypeUtils.toPlainNumber(number));
                }
                Uri.Builder builder = getOrCreateThreadUri.buildUpon().appendPath(number);
                Uri getOrCreateThreadUriWithBuilder = builder.build();
                Cursor cursor = null;
                try {
                    cursor = QueryUtils.query(context, getOrCreateThreadUriWithBuilder, null, null, null, null);
                    // The thread id is read from the first column of the first row; an empty
                    // cursor or an IllegalArgumentException leaves it at -1, and the cursor is
                    // always closed.
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        mThreadId = cursor.getLong(0);
                    }
                } catch (IllegalArgumentException e) {
                    CspLog.info("ForwardMessageUtils",
                        "getOrCreateThreadId method has Exception");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                mThreadId = FeatureManager.getBackgroundRcsTransaction().createNewMass(context, members);
            }
        } else {
            mThreadId = Conversation.getOrCreateThreadId(context, recipients);
        }
        return mThreadId;
    }

    private static long getThreadIdByGroupId(Context context, String name) {
        // Matches the group's name exactly against the rcs_groups table. An unknown name or a
        // query error returns -1, which callers use to pick another send path.
        Uri groupsUri = Uri.parse("content://rcsim/rcs_groups");
        Cursor cursor = null;
        long result = -1;
        try {
            cursor = QueryUtils.query(
                context, groupsUri, new String[]{"thread_id"},
                "name = ?", new String[]{name}, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (IllegalArgumentException e) {
            CspLog.error("ForwardMessageUtils", "getThreadIdByGroupId error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static void sendForwardMessage(Context context, int mmsSubId, String bodyText, String subject,
        Uri riUri, GeoLocation riLocation, Slideshow riSlideshow, String[] rNumbers, long newThreadId,
            int subId, boolean isMorphing, String contentType,
            boolean needPartText) {
        // Public entry for sending an already formatted recipient array to a known thread; it goes
        // through the same MMS build as forwardByMessageInternal.
        dispatchMms(context, mmsSubId, bodyText, subject, riUri, riLocation, riSlideshow, rNumbers,
            newThreadId, subId, isMorphing, contentType,
            needPartText);
    }

    /**
     * Callback for background RCS sends with no screen attached. Every UI hook does nothing,
     * isSendAllowed is always false, and the context it exposes is the application context, so no
     * activity is held.
     */
    private static class NoOpCallback implements ChatViewCallback {
        NoOpCallback() {
        }

        @Override
        public Context getActivityContext() {
            return MmsApp.getApplication().getApplicationContext();
        }

        @Override
        public void updateSendButton() {
        }

        @Override
        public boolean isSendAllowed(String chatId, long threadId) {
            return false;
        }

        @Override
        public void onPreMessageSent() {
        }

        @Override
        public void onMessageSent() {
        }

        @Override
        public void showResendDialog(Context context, long msgId) {
        }

        @Override
        public void refreshMessageList() {
        }

        @Override
        public void setSendingMessage(boolean isSending) {
        }

        @Override
        public void setFileSending(boolean isSending) {
        }

        @Override
        public void setSendLocked(boolean locked) {
        }

        @Override
        public void setSentMessage(boolean isReset) {
        }

        @Override
        public void setScrollOnSend(boolean isSent) {
        }

        @Override
        public void processMediaSend(Context context, boolean[] areMsgsProcessed,
                List<String> members, int subId, Bundle bundle) {
        }

        @Override
        public void handleAttachmentSelection(Context context, ArrayList<String> paths) {
        }
    }

    private static class SendCallback implements FileTransferCallback {
        @Override
        public void onTransferError(String errorCode, String extraDesc) {
            // Transfer errors are recorded only when RCS logging is enabled; otherwise they are
            // dropped.
            if (!FeatureFlags.isRcsLoggingEnabled()) {
                return;
            }
            DimensionUtils.recordTransferError(
                    MmsApp.getApplication().getApplicationContext(), errorCode, extraDesc);
        }

        @Override
        public void onTransferProgress(int progress) {
        }
    }
}
