package app.rcs2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import app.media.CompressQueue;
import app.media.FileShareUtils;
import app.media.FileSizeCheckUtils;
import app.media.LogUtils;
import app.media.SafeProviderCalls;
import app.rcs.api.AppContextHolder;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.DelaySendManager;
import app.rcs.api.DispatchSendManager;
import app.rcs.api.FileInfo;
import app.rcs.api.FileTransferCallback;
import app.rcs.api.GroupMember;
import app.rcs.api.RcsCommonConfig;
import app.rcs.api.RcsMessageFeature;
import app.rcs.api.RcsToolCallback;
import app.rcs.api.SendItem;

import com.hihonor.mms.R;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The RCS message feature: stores what the user sends in the rcsim tables and hands it to the RCS
 * service (through RcsServiceCaller), for one-to-one chats (chat type 1), groups (2) and mass
 * messages (3). Its helper settings (host context, tool, delay and dispatch managers) are shared by
 * every instance, as the feature loader may create more than one.
 */
public class LoginSession implements RcsMessageFeature {
    private static final String TAG = "LoginSession";

    private static final Uri FILE_TRANS_URI = Uri.parse("content://rcsim/file_trans");

    /** The kinds the delay manager knows a cancellable message by, with its row id. */
    private static final String KIND_CHAT = "chat";

    private static final String KIND_GROUP_TEXT = "rcs_group_text";

    private static final String KIND_GROUP_FILE = "rcs_group_file";

    private static final int CHAT_TYPE_SINGLE = 1;

    private static final int CHAT_TYPE_GROUP = 2;

    private static final int CHAT_TYPE_MASS = 3;

    /** file_trans status of a transfer that is under way. */
    private static final int STATUS_SENDING = 1022;

    private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;

    private static final int MAX_IMAGE_SIDE = 4096;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final Object LOCK = new Object();

    private static LoginSession instance;

    private static Context hostContext;

    private static RcsToolCallback toolCallback;

    private static DelaySendManager delaySendManager;

    private static DispatchSendManager dispatchSendManager;

    public static LoginSession getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LoginSession();
            }
            return instance;
        }
    }

    /** The host's context when it set one, else the application's. */
    public static Context getContext() {
        return hostContext != null ? hostContext : AppContextHolder.getContext();
    }

    private static RcsServiceCaller caller() {
        return RcsServiceCaller.getInstance();
    }

    /** A file to send, read from a path or a content uri. */
    private static final class LocalFileInfo implements FileInfo {
        private String path;

        private String name;

        private String mimeType;

        private long fileSize;

        private Uri uri;

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        @Override
        public long getFileSize() {
            return fileSize;
        }

        @Override
        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }

    // ---- files: the steps of FileTransferTask ----

    /** Gives each file still without a name or type the ones its path shows, and marks the view as sending. */
    static void prepareFileInfos(Context context, List fileInfos, ChatViewCallback callback) {
        if (fileInfos != null) {
            for (Object item : fileInfos) {
                if (item instanceof FileInfo) {
                    fillNameAndType((FileInfo) item);
                }
            }
        }
        if (callback != null) {
            callback.setFileSending(true);
        }
    }

    private static void fillNameAndType(FileInfo info) {
        String path = info.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (TextUtils.isEmpty(info.getName())) {
            info.setName(new File(path).getName());
        }
        if (TextUtils.isEmpty(info.getMimeType())) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
            info.setMimeType(FileShareUtils.fixMimeType(
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension), extension));
        }
    }

    /**
     * Sends one file of a FileTransferTask. target holds the group id (requestCode 2), the
     * recipients joined by ';' (3) or the recipient (1); threadId is the conversation's thread.
     */
    static void transferFile(List fileInfos, FileInfo fileInfo, long threadId, String target,
            boolean isIm, boolean cancelable, ChatViewCallback viewCallback, FileTransferCallback transferCallback,
            int requestCode) {
        if (fileInfo == null) {
            return;
        }
        if (fileInfos != null && !fileInfos.contains(fileInfo)) {
            fileInfos.add(fileInfo);
        }
        LoginSession session = getInstance();
        if (requestCode == CHAT_TYPE_GROUP) {
            session.sendGroupFile(fileInfo, threadId, cancelable, transferCallback);
        } else if (requestCode == CHAT_TYPE_MASS) {
            session.sendMassFile(fileInfo, threadId, splitRecipients(target), cancelable, transferCallback);
        } else {
            session.preSendImFile(target, fileInfo, isIm, cancelable, viewCallback, transferCallback);
        }
        if (viewCallback != null) {
            viewCallback.onMessageSent();
        }
    }

    private static List<String> splitRecipients(String joined) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(joined)) {
            for (String number : joined.split(";")) {
                if (!TextUtils.isEmpty(number)) {
                    list.add(number);
                }
            }
        }
        return list;
    }

    boolean checkFileSize(FileInfo fileInfo, ChatViewCallback callback, FileSizeCheckUtils.SizeCheckCallback listener) {
        return FileSizeCheckUtils.checkFileSize(fileInfo, callback, listener);
    }

    private static Bundle fileBundle(FileInfo fileInfo, long threadId) {
        Bundle bundle = new Bundle();
        bundle.putString("file_content", fileInfo.getPath());
        bundle.putString("file_name", fileInfo.getName());
        bundle.putString("file_type", fileInfo.getMimeType());
        bundle.putLong("file_size", fileInfo.getFileSize());
        bundle.putLong("trans_size", 0L);
        bundle.putLong("thread_id", threadId);
        if (fileInfo.getUri() != null) {
            bundle.putString("fturi", fileInfo.getUri().toString());
        }
        return bundle;
    }

    private void sendGroupFile(FileInfo fileInfo, long threadId, boolean cancelable, FileTransferCallback callback) {
        Context context = getContext();
        String groupId = RcsDatabaseUtil.getGroupIdByThreadId(context, threadId);
        Bundle bundle = fileBundle(fileInfo, threadId);
        long id = RcsDatabaseUtil.insertGroupFileMessage(bundle, threadId, context, false);
        if (id <= 0) {
            reportError(callback, groupId, "the file could not be stored");
            return;
        }
        bundle.putLong("msg_id", id);
        dispatch(id, KIND_GROUP_FILE, true, cancelable,
                () -> caller().sendGroupFile(groupId, bundle, id));
        progress(callback);
    }

    private void sendMassFile(FileInfo fileInfo, long threadId, List<String> recipients, boolean cancelable,
            FileTransferCallback callback) {
        Context context = getContext();
        String massId = getMassIdByThreadId(context, threadId);
        Bundle bundle = fileBundle(fileInfo, threadId);
        long id = RcsDatabaseUtil.insertGroupFileMessage(bundle, threadId, context, false);
        if (id <= 0) {
            reportError(callback, massId, "the file could not be stored");
            return;
        }
        dispatch(id, KIND_GROUP_FILE, true, cancelable,
                () -> caller().sendMassFile(massId, recipients, bundle, id));
        progress(callback);
    }

    private static void progress(FileTransferCallback callback) {
        if (callback != null) {
            callback.onTransferProgress(0);
        }
    }

    private static void reportError(FileTransferCallback callback, String target, String error) {
        LogUtils.logWarn(TAG, error);
        if (callback != null) {
            callback.onTransferError(target, error);
        }
    }

    /**
     * Hands a stored message to the service. A send that the user may still cancel is first
     * registered with the delay manager the host installed, by its row id and kind.
     */
    private static void dispatch(long id, String kind, boolean isGroup, boolean cancelable, Runnable send) {
        if (cancelable && delaySendManager != null) {
            delaySendManager.addDelayMsg(id, kind, isGroup);
        }
        send.run();
    }

    private static List<PeerInformation> toPeers(List<GroupMember> members) {
        List<PeerInformation> peers = new ArrayList<>();
        if (members != null) {
            for (GroupMember member : members) {
                peers.add(new PeerInformation(member.getName(), member.getNumber()));
            }
        }
        return peers;
    }

    // ---- RcsMessageFeature ----

    @Override
    public void setHostContext(Context context) {
        hostContext = context == null ? null : context.getApplicationContext();
    }

    @Override
    public void setCallbackRcsTool(RcsToolCallback callback) {
        toolCallback = callback;
    }

    @Override
    public void setDelaySendManager(DelaySendManager manager) {
        delaySendManager = manager;
    }

    @Override
    public void setDispatchSendManager(DispatchSendManager manager) {
        dispatchSendManager = manager;
    }

    @Override
    public void setDataWarningRemindChecked() {
        caller().setDataWarningRemindChecked();
    }

    @Override
    public void resendMessageFile(Context context, long msgId, int type, String number, FileTransferCallback callback,
            boolean show) {
        if (!caller().isServiceBound()) {
            reportError(callback, number, "the RCS service is not bound");
            return;
        }
        RcsDatabaseUtil.updateDelayFt(context, msgId, type, false);
        caller().resendMessageFile(msgId, type);
    }

    @Override
    public void getSubscribeInfo(String number) {
        caller().fetchSubscribeInfo(number);
    }

    @Override
    public boolean isSupportNoSimMode() {
        return RcsCommonConfig.isCassMode();
    }

    @Override
    public void setAllowSendDisplayStatus(boolean allow) {
        caller().setAllowSendDisplayStatus(allow);
    }

    @Override
    public String getLoginNumber() {
        return caller().getLoggedInUserNumber();
    }

    @Override
    public String getCurrentLoginUserNumber() {
        return caller().getCurrentUserNumber();
    }

    @Override
    public String getLocalPhoneNumber() {
        return caller().getLocalPhoneNumber();
    }

    @Override
    public void preSendGroupFile(FileInfo fileInfo, long threadId, boolean isFromSelector, boolean show,
            FileTransferCallback callback) {
        if (fileInfo == null) {
            reportError(callback, null, "no file to send");
            return;
        }
        sendGroupFile(fileInfo, threadId, show, callback);
    }

    /** Sends a text to the members of a mass conversation, in slices of the longest text the service takes. */
    @Override
    public void sendSliceMassDirect(Context context, String text, long threadId, ChatViewCallback callback,
            boolean show) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String massId = getMassIdByThreadId(context, threadId);
        List<String> members = RcsDatabaseUtil.getGroupMembers(context, threadId);
        int max = Math.max(1, getMaxImMessageTextSize());
        for (int start = 0; start < text.length(); start += max) {
            String slice = text.substring(start, Math.min(text.length(), start + max));
            long id = RcsDatabaseUtil.insertGroupTextMessage(slice, threadId, context, null);
            if (id > 0) {
                dispatch(id, KIND_GROUP_TEXT, true, show,
                        () -> caller().sendMassImMessage(massId, slice, id, members));
            }
        }
        if (callback != null) {
            callback.onMessageSent();
        }
    }

    @Override
    public boolean isRcsUser(String recipient) {
        return caller().isRcsUser(recipient);
    }

    @Override
    public boolean isSupportFtOutDate() {
        return caller().isFtStoreAndForwardSupported();
    }

    @Override
    public void transferChairmanRight(String groupId, String number) {
        caller().transferChairmanRight(groupId, number);
    }

    @Override
    public boolean getCmccCustStatus() {
        return RcsCommonConfig.isChinaProfile();
    }

    @Override
    public void toSendGroupMessage(Context context, String groupId, String text, boolean isCancelable) {
        toSendGroupMessage(context, groupId, text, isCancelable, null);
    }

    /** Stores a group text, with the members it mentions, and sends it to the group. */
    @Override
    public void toSendGroupMessage(Context context, String groupId, String text, boolean isCancelable,
            List<String> mentions) {
        if (context == null || TextUtils.isEmpty(groupId) || TextUtils.isEmpty(text)) {
            return;
        }
        long threadId = RcsDatabaseUtil.getThreadIdByGroupId(context, groupId);
        long id = RcsDatabaseUtil.insertGroupTextMessage(text, threadId, context, mentions);
        if (id <= 0) {
            LogUtils.logWarn(TAG, "toSendGroupMessage: the message could not be stored");
            return;
        }
        dispatch(id, KIND_GROUP_TEXT, true, isCancelable,
                () -> caller().sendGroupMessageWithMentions(groupId, text, id, mentions));
    }

    @Override
    public void reportStatisticalEvent(int state, String usedMode) {
        caller().reportStatisticalEvent(state, usedMode);
    }

    /** A copy of the calendar file in the app's cache, or the given uri when it cannot be copied. */
    @Override
    public Uri saveVcalendarAsLocalFile(Uri srcUri, Context context) {
        return copyToLocal(srcUri, context, "vcalendar.vcs");
    }

    @Override
    public Uri changeVcardFileToLocalUri(Uri srcUri, Context context) {
        return copyToLocal(srcUri, context, "vcard.vcf");
    }

    private static Uri copyToLocal(Uri srcUri, Context context, String defaultName) {
        if (srcUri == null || context == null) {
            return srcUri;
        }
        String name = srcUri.getLastPathSegment();
        if (TextUtils.isEmpty(name) || !name.contains(".")) {
            name = defaultName;
        }
        return FileShareUtils.copyToCache(context, srcUri, name).map(Uri::fromFile).orElse(srcUri);
    }

    /** Calendar and contact files of other apps are copied before they are sent; local files are not. */
    @Override
    public boolean isNeedToSaveFile(Uri contentUri) {
        return contentUri != null && ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme());
    }

    @Override
    public File getOutputVcardFile() {
        Context context = getContext();
        return new File(context == null ? Environment.getDataDirectory() : context.getCacheDir(),
                "vcard_" + System.currentTimeMillis() + ".vcf");
    }

    @Override
    public void addGroupMembers(String groupId, List<GroupMember> newMembers) {
        caller().addGroupMembers(groupId, toPeers(newMembers));
    }

    @Override
    public String createGroup(String topic, List<GroupMember> newMembers) {
        return caller().createGroup(topic, toPeers(newMembers));
    }

    @Override
    public void removeMembers(String groupId, List<String> members) {
        caller().removeMembers(groupId, members);
    }

    /**
     * Sends files to a mass conversation (sendType 3), a group (2, target: the group) or one
     * recipient (1): each uri is read, checked for size, then sent.
     */
    @Override
    public void multiSend(long threadId, List<?> uriList, List<String> recipients, String target, boolean isIm,
            boolean cancelable, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int sendType) {
        String to;
        if (sendType == CHAT_TYPE_GROUP) {
            to = target;
        } else if (recipients == null || recipients.isEmpty()) {
            reportError(transferCallback, target, "no recipient");
            return;
        } else {
            to = sendType == CHAT_TYPE_MASS ? TextUtils.join(";", recipients) : recipients.get(0);
        }
        EXECUTOR.execute(new FileTransferTask(this, uriList, viewCallback, new ArrayList<>(), threadId, to, isIm,
                cancelable, transferCallback, sendType));
    }

    @Override
    public void handleImageFileTransfer(Context context, long threadId, List<Uri> uriList, List<String> nameList,
            String dateSize, int sendLocType, boolean isFromSelector, ChatViewCallback viewCallback,
            FileTransferCallback transferCallback, int sendType) {
        multiSend(threadId, uriList, nameList, dateSize, true, isFromSelector, viewCallback, transferCallback,
                sendType);
    }

    /**
     * Sends files to a group. Pictures and videos picked to be sent (sendLocType, the request code
     * their answer comes back with) first go to the conversation's compress page
     * (ChatViewCallback.processMediaSend), with the sizes that must be scaled down; the others go out.
     */
    @Override
    public void rcsSendGroupAnyFiles(Context context, List<Uri> uriList, long threadId, String groupId,
            int sendLocType, boolean cancelable, ChatViewCallback viewCallback, FileTransferCallback transferCallback,
            int sendType) {
        List<Uri> files = uriList;
        if (sendLocType != 0 && viewCallback != null && uriList != null) {
            files = new ArrayList<>();
            for (Uri uri : uriList) {
                FileInfo info = getFileInfoByData(context, uri);
                String type = info == null || info.getMimeType() == null ? "" : info.getMimeType();
                if (!type.startsWith("image/") && !type.startsWith("video/")) {
                    files.add(uri);
                    continue;
                }
                Bundle data = new Bundle();
                data.putLong("threadId", threadId);
                data.putString("groupId", groupId);
                boolean[] resize = checkMediaResolution(context, Collections.singletonList(uri), null, null);
                viewCallback.processMediaSend(viewCallback.getActivityContext(), resize,
                        Arrays.asList(info.getPath(), type), sendLocType, data);
            }
        }
        EXECUTOR.execute(new FileTransferTask(this, files, viewCallback, new ArrayList<>(), threadId, groupId, false,
                cancelable, transferCallback, CHAT_TYPE_GROUP));
    }

    @Override
    public boolean handleFileTransferAction(Context context, long threadId, Intent intent,
            ChatViewCallback viewCallback, FileTransferCallback transferCallback, boolean isFromSelector,
            int sendType) {
        List<Uri> uris = urisOf(intent);
        if (uris.isEmpty()) {
            return false;
        }
        String target = sendType == CHAT_TYPE_GROUP ? RcsDatabaseUtil.getGroupIdByThreadId(context, threadId) : null;
        List<String> recipients = sendType == CHAT_TYPE_GROUP ? null : RcsDatabaseUtil.getGroupMembers(context,
                threadId);
        if (sendType == CHAT_TYPE_SINGLE) {
            recipients = splitRecipients(RcsDatabaseUtil.getRecipientIds(context, threadId));
        }
        multiSend(threadId, uris, recipients, target, true, isFromSelector, viewCallback, transferCallback,
                sendType);
        return true;
    }

    private static List<Uri> urisOf(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        if (intent == null) {
            return uris;
        }
        if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (streams != null) {
            uris.addAll(streams);
        }
        return uris;
    }

    @Override
    public void sendFileForForward(Intent intent, boolean cancelable, ChatViewCallback viewCallback,
            FileTransferCallback transferCallback, int sendType) {
        if (intent == null) {
            return;
        }
        long threadId = intent.getLongExtra("thread_id", 0L);
        handleFileTransferAction(getContext(), threadId, intent, viewCallback, transferCallback, cancelable,
                sendType);
    }

    /** Tells the user where a received file was saved, or that it was not. */
    @Override
    public void showFileSaveResult(Context context, String fileName) {
        if (context == null) {
            return;
        }
        String text = TextUtils.isEmpty(fileName) ? context.getString(R.string.rcs_file_save_failed)
                : context.getString(R.string.rcs_file_saved, fileName);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendComposingState(String number, int state) {
        caller().sendComposingState(number, state);
    }

    @Override
    public void sendGroupComposingState(String groupId, int state) {
        caller().sendGroupComposingState(groupId, state);
    }

    @Override
    public boolean isFtAvailable(String number) {
        return caller().isFtAvailable(number);
    }

    @Override
    public boolean getFileTransCapabilityByNumber(String number) {
        return caller().isFileTransferSupported(number);
    }

    @Override
    public boolean isShowGroupChatAutoAcceptSetting() {
        return RcsCommonConfig.isGroupChatEnabled() && !RcsCommonConfig.isChinaProfile();
    }

    @Override
    public boolean isShowGroupMessageDeliveryReportSetting() {
        return RcsCommonConfig.isGroupChatEnabled() && RcsCommonConfig.isUpVersion();
    }

    @Override
    public boolean isShowGroupDetailsStatusIcon() {
        return RcsCommonConfig.isUpVersion();
    }

    @Override
    public boolean isShowUndeliveredIcon() {
        return !RcsCommonConfig.isChinaProfile();
    }

    @Override
    public boolean isShowMessageSentStatus() {
        return RcsCommonConfig.isUpVersion();
    }

    @Override
    public boolean isEnableGroupSilentMode() {
        return RcsCommonConfig.isGroupChatEnabled();
    }

    @Override
    public boolean isNameRequiredWhenExpandSingleChat() {
        return RcsCommonConfig.isChinaProfile();
    }

    @Override
    public String getXmlConfigValue(int type) {
        return caller().getXmlConfigValue(type);
    }

    @Override
    public String getValueFormService(String key) {
        return caller().getXmlValueByName(key);
    }

    @Override
    public void cancelFileTransfer(long rcsMessageId, boolean isGroupFileTransfer, long chatType) {
        caller().cancelFile(rcsMessageId, isGroupFileTransfer, chatType);
        RcsDatabaseUtil.markTransferCancelled(getContext(), rcsMessageId);
    }

    @Override
    public long getSdkThreadIdByMassId(Context context, String massId) {
        return RcsDatabaseUtil.getThreadIdByMassId(context, massId);
    }

    @Override
    public String getMassIdByThreadId(Context context, long threadId) {
        return RcsDatabaseUtil.getGroupIdByThreadId(context, threadId);
    }

    @Override
    public String[] createMass(List<String> recipients) {
        return caller().createMassByMemberList(recipients);
    }

    /** Creates a mass conversation for the recipients: its group row and members; the thread id, or -1. */
    @Override
    public long createNewMass(Context context, List<String> recipients) {
        String[] created = createMass(recipients);
        if (created == null || created.length == 0 || TextUtils.isEmpty(created[0])) {
            return -1L;
        }
        String massId = created[0];
        long threadId = RcsDatabaseUtil.getThreadIdByMassId(context, massId);
        if (threadId > 0) {
            return threadId;
        }
        threadId = RcsDatabaseUtil.getRcsMassThreadId(context, massId);
        if (threadId <= 0) {
            threadId = System.currentTimeMillis();
        }
        RcsDatabaseUtil.insertGroupInfo(context, threadId, massId);
        RcsDatabaseUtil.addGroupMembers(context, threadId, recipients);
        return threadId;
    }

    @Override
    public void deleteMessageItem(long rcsMsgId, String transportType) {
        caller().deleteMessageItem(rcsMsgId, transportType);
    }

    /** Stores a file for one recipient and sends it. */
    @Override
    public void preSendImFile(String number, FileInfo fileInfo, boolean isIm, boolean cancelable,
            ChatViewCallback viewCallback, FileTransferCallback transferCallback) {
        Context context = getContext();
        if (fileInfo == null || TextUtils.isEmpty(number)) {
            reportError(transferCallback, number, "no file or recipient");
            return;
        }
        long id = RcsDatabaseUtil.addFileToDbBeforeSend(number, context, fileInfo, CHAT_TYPE_SINGLE, false);
        if (id <= 0) {
            reportError(transferCallback, number, "the file could not be stored");
            return;
        }
        Bundle bundle = fileBundle(fileInfo, RcsDatabaseUtil.getThreadIdByMessageId(context, id));
        dispatch(id, KIND_CHAT, false, cancelable,
                () -> caller().sendImFile(number, fileInfo.getPath(), id, bundle));
        progress(transferCallback);
    }

    @Override
    public void resendImMessage(long msgId, String recipient, Context context, boolean isImportant) {
        updateImDbWithResend(context, msgId, true, false);
        caller().resendMessageIm(msgId, recipient);
    }

    @Override
    public void resendImMessage(long msgId, String recipient) {
        resendImMessage(msgId, recipient, getContext(), false);
    }

    /**
     * Stores a chat text and sends it, unless the dispatch manager takes it (for a service
     * number).
     */
    @Override
    public void preSendImMessage(Context context, String text, String number, boolean cancelable) {
        if (context == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(number)) {
            return;
        }
        if (dispatchSendManager != null && dispatchSendManager.onDispatchPreSendImMessage(text, number)) {
            return;
        }
        long id = RcsDatabaseUtil.insertImMessage(number, text, context);
        if (id <= 0) {
            LogUtils.logWarn(TAG, "preSendImMessage: the message could not be stored");
            return;
        }
        dispatch(id, KIND_CHAT, false, cancelable, () -> caller().sendImMessage(number, text, id));
    }

    @Override
    public void deleteChatGroupMessage(long keyId, int mode, Context context) {
        RcsDatabaseUtil.deleteMessage(keyId, mode, context);
    }

    @Override
    public boolean isRcsProvisioned() {
        return caller().isRcsProvisioned();
    }

    @Override
    public boolean warnImMessageDeferredIfNeeded(String address) {
        return caller().warnImMessageDeferredIfNeeded(address);
    }

    @Override
    public int saveNickname(String nickname) {
        return caller().saveNickname(nickname);
    }

    @Override
    public void sendMassLocation(String massId, List<String> recipients, double latitude, double longitude,
            String label, String address) {
        caller().sendMassLocation(massId, recipients, latitude, longitude, label, address);
    }

    @Override
    public void sendGroupLocation(String groupId, double latitude, double longitude, String label, String address) {
        caller().sendGroupLocation(groupId, latitude, longitude, label, address);
    }

    @Override
    public void sendImLocation(String number, double latitude, double longitude, String label, String address) {
        caller().sendLocation(number, latitude, longitude, label, address);
    }

    @Override
    public void resendGroupMessageLocation(long msgId, String groupId) {
        caller().resendGroupMessageLocation(msgId, groupId);
    }

    /** True when storing msgSize bytes would leave less than a margin free: the callers then refuse the file. */
    @Override
    public boolean checkStorageEnoughToStore(long msgSize, Context context) {
        File dir = context == null ? Environment.getDataDirectory() : context.getFilesDir();
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() - msgSize < MIN_FREE_BYTES;
    }

    @Override
    public void retrieveGroupChat(String groupId) {
        caller().retrieveGroupChat(groupId);
    }

    @Override
    public int getCapReadyTime(String recipient) {
        return caller().getMessageCapValidityTime();
    }

    @Override
    public int getValidityTime() {
        return caller().getMessageCapValidityTime();
    }

    @Override
    public void checkValidityTimeAndSendCapRequest(String number) {
        caller().requestContactCapabilities(number);
    }

    @Override
    public void sendImReadReport(String recipient, boolean quickFileTransfer) {
        caller().sendImReadReport(recipient);
    }

    @Override
    public void sendImReadReportFromNotification(long messageId, boolean quickFileTransfer) {
        caller().sendNotificationReadReport(messageId);
    }

    @Override
    public boolean isGroupOwner(String groupId) {
        return caller().isGroupOwner(groupId);
    }

    /** Whether the user owns the group; an owner address that is the user's number counts too. */
    @Override
    public boolean isGroupOwner(String groupId, String ownerAddress) {
        if (caller().isGroupOwner(groupId)) {
            return true;
        }
        String login = getCurrentLoginUserNumber();
        return !TextUtils.isEmpty(ownerAddress) && !TextUtils.isEmpty(login) && caller().compareUri(ownerAddress,
                login);
    }

    @Override
    public void acceptFile(long msgId, long chatType) {
        caller().acceptFile(msgId, chatType);
    }

    @Override
    public void rejectFile(long msgId, long chatType) {
        caller().rejectFile(msgId, chatType);
    }

    @Override
    public void sendFtReadReport(long msgId, long chatType) {
        caller().sendFtReadReport(msgId, chatType);
    }

    /** For each image, whether it is larger than the service takes and must be scaled down. */
    @Override
    public boolean[] checkMediaResolution(Context context, List<Uri> uriList, List<String> nameList,
            boolean[] resizeList) {
        int count = uriList == null ? 0 : uriList.size();
        boolean[] result = new boolean[count];
        for (int i = 0; i < count; i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uriList.get(i))) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (java.io.IOException | SecurityException e) {
                LogUtils.logWarn(TAG, "checkMediaResolution: the image cannot be read");
            }
            boolean wanted = resizeList == null || i >= resizeList.length || resizeList[i];
            result[i] = wanted && Math.max(options.outWidth, options.outHeight) > MAX_IMAGE_SIDE;
        }
        return result;
    }

    @Override
    public boolean isIncallChatting(long threadId) {
        return caller().isIncallChatting(threadId);
    }

    @Override
    public int getSmsPort() {
        String port = caller().getXmlValueByName("SMS_PORT");
        return TextUtils.isEmpty(port) || !TextUtils.isDigitsOnly(port) ? 0 : Integer.parseInt(port);
    }

    /**
     * Sends what the user picked to a group: locations, files and text parts. The group screens
     * send the typed text before with toSendGroupMessage and hand the group's id here (the id of
     * the thread's group when it is empty).
     */
    @Override
    public void multiGroupSend(Context context, ChatViewCallback viewCallback, FileTransferCallback transferCallback,
            List<SendItem> sendList, long threadId, String groupIdOfCaller, boolean isFromSelector,
            boolean cancelable) {
        String groupId = TextUtils.isEmpty(groupIdOfCaller)
                ? RcsDatabaseUtil.getGroupIdByThreadId(context, threadId) : groupIdOfCaller;
        List<Uri> files = new ArrayList<>();
        if (sendList != null) {
            for (SendItem item : sendList) {
                if (item.isDeleted()) {
                    continue;
                }
                if (!TextUtils.isEmpty(item.getLatitude()) && !TextUtils.isEmpty(item.getLongitude())) {
                    sendGroupLocation(groupId, Double.parseDouble(item.getLatitude()),
                            Double.parseDouble(item.getLongitude()), item.getTitle(), item.getText());
                } else if (item.getUri() != null) {
                    files.add(item.getUri());
                } else if (!TextUtils.isEmpty(item.getText())) {
                    toSendGroupMessage(context, groupId, item.getText(), cancelable);
                }
            }
        }
        if (!files.isEmpty()) {
            rcsSendGroupAnyFiles(context, files, threadId, groupId, 0, cancelable, viewCallback, transferCallback,
                    CHAT_TYPE_GROUP);
        }
    }

    /**
     * Sends texts and files to one or more recipients: to one as a chat, to several as a mass
     * message. False when there is no recipient.
     */
    @Override
    public boolean multiImSend(Context context, List<String> numbers, String text, List<SendItem> sendList,
            ChatViewCallback viewCallback, FileTransferCallback transferCallback, boolean cancelable,
            boolean isMessageOverLimit) {
        if (numbers == null || numbers.isEmpty()) {
            return false;
        }
        List<Uri> files = new ArrayList<>();
        if (sendList != null) {
            for (SendItem item : sendList) {
                if (!item.isDeleted() && item.getUri() != null) {
                    files.add(item.getUri());
                }
            }
        }
        if (numbers.size() == 1) {
            if (!TextUtils.isEmpty(text)) {
                preSendImMessage(context, text, numbers.get(0), cancelable);
            }
            if (!files.isEmpty()) {
                multiSend(0L, files, numbers, null, true, cancelable, viewCallback, transferCallback,
                        CHAT_TYPE_SINGLE);
            }
            return true;
        }
        long threadId = createNewMass(context, numbers);
        if (threadId <= 0) {
            return false;
        }
        if (!TextUtils.isEmpty(text)) {
            sendSliceMassDirect(context, text, threadId, viewCallback, cancelable);
        }
        if (!files.isEmpty()) {
            multiSend(threadId, files, numbers, null, true, cancelable, viewCallback, transferCallback,
                    CHAT_TYPE_MASS);
        }
        return true;
    }

    @Override
    public void updateGroupTopic(String groupId, String topic) {
        caller().updateGroupTopic(groupId, topic);
    }

    @Override
    public void updateServerTopic(String groupId, String topic) {
        caller().updateServerTopic(groupId, topic);
    }

    @Override
    public String getGroupTopic(String groupId) {
        return caller().getGroupTopic(groupId);
    }

    @Override
    public int getWarFileSizePermitedValue() {
        return caller().getWarFileSizeLimit();
    }

    @Override
    public int getMaxFileSizePermitted() {
        return caller().getMaxFileSize();
    }

    @Override
    public int getMaxGroupMemberSize() {
        return caller().getMaxGroupMemberSize();
    }

    @Override
    public int getMaxImMessageTextSize() {
        return caller().getMaxInputSizeCapped();
    }

    @Override
    public int getMaxGroupMessageTextSize() {
        return caller().getMaxInputSize();
    }

    @Override
    public void rejectGroupInvite(String groupId) {
        caller().rejectGroupInvite(groupId);
    }

    @Override
    public void rejectGroupInvite(String groupId, String msgId) {
        caller().rejectGroupChatInvite(groupId, msgId);
    }

    @Override
    public void acceptGroupInvite(String groupId) {
        caller().acceptGroupInvite(groupId);
    }

    @Override
    public void acceptGroupInvite(String groupId, String msgId) {
        caller().acceptGroupChatInvite(groupId, msgId);
    }

    /** Accepts an invitation to a group, unless the account is restricted; true when accepted. */
    @Override
    public boolean dealWithGroupInvite(Context context, String groupId, String senderNumber, boolean isWarAccount) {
        if (isWarAccount || TextUtils.isEmpty(groupId)) {
            rejectGroupInvite(groupId);
            return false;
        }
        acceptGroupInvite(groupId);
        return true;
    }

    @Override
    public int getGroupSyncState() {
        return caller().getGroupSyncState();
    }

    /** The file path behind a uri: a file uri's path, or the _data column a provider gives. */
    @Override
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return context == null ? null : RcsDatabaseUtil.getDataColumn(context, uri, null, null);
    }

    /**
     * Tells the user that the group chat could not be created (the service answered code with
     * failure reason), in a dialog over a live screen, else in a toast; true when told.
     */
    @Override
    public boolean displayCreateFailedDialog(Context context, boolean created, int code, int reason) {
        if (context == null) {
            return false;
        }
        LogUtils.logWarn(TAG, "group creation failed, code " + code + ", reason " + reason);
        if (context instanceof android.app.Activity && !((android.app.Activity) context).isFinishing()) {
            new android.app.AlertDialog.Builder(context)
                    .setMessage(R.string.toast_creategroupfailed)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            Toast.makeText(context, R.string.toast_creategroupfailed, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void stopCompressing(long msgId, int sendLocType) {
        CompressQueue.cancel(msgId, sendLocType);
    }

    @Override
    public long getMmsMsgId(long msgId, int type, Context context) {
        return RcsDatabaseUtil.getRcsMessageId(msgId, type, context);
    }

    @Override
    public int getRcsImSessionStartValue() {
        return caller().getImSessionStart();
    }

    @Override
    public void readGroupChatMessage(String groupId) {
        caller().readGroupChatMessage(groupId);
    }

    @Override
    public void dismissGroup(String groupId, boolean isWarAccount) {
        caller().dismissGroup(groupId, isWarAccount);
    }

    @Override
    public void exitGroup(String groupId, boolean isWarAccount) {
        caller().exitGroup(groupId, isWarAccount);
    }

    /** Transfers that were under way when the app stopped are marked failed. */
    @Override
    public void resetFtStatusWhenStartupIfNeeded() {
        RcsDatabaseUtil.resetStuckTransfers();
    }

    /** The file behind a uri or a path, with its name, type and size; null when it cannot be read. */
    @Override
    public FileInfo getFileInfoByData(Context context, Object data) {
        Uri uri = data instanceof Uri ? (Uri) data
                : data instanceof String ? Uri.fromFile(new File((String) data)) : null;
        if (uri == null || context == null) {
            return null;
        }
        Map<String, String> info = RcsDatabaseUtil.queryFileInfo(context, uri);
        String path = info.get("path");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        LocalFileInfo fileInfo = new LocalFileInfo();
        fileInfo.setUri(uri);
        fileInfo.setPath(path);
        fileInfo.setName(info.get("displayName"));
        fileInfo.setMimeType(info.get("mimeType"));
        String size = info.get("totalSize");
        fileInfo.setFileSize(TextUtils.isEmpty(size) || !TextUtils.isDigitsOnly(size) ? new File(path).length()
                : Long.parseLong(size));
        fillNameAndType(fileInfo);
        return fileInfo;
    }

    @Override
    public void acceptRcsImSession(String recipient) {
        caller().acceptImSession(recipient);
    }

    /** True when the file waits on the user's answer to a size warning. */
    @Override
    public boolean checkFileSize(FileInfo fileInfo, ChatViewCallback callback) {
        return FileSizeCheckUtils.checkFileSize(fileInfo, callback, null);
    }

    @Override
    public boolean compareUri(String uri, String otherUri) {
        return caller().compareUri(uri, otherUri);
    }

    /**
     * Marks a received voice message as played: its transfer goes from received (1002) to played
     * (1020); the rows changed.
     */
    @Override
    public long updateAudioReadStatus(Context context, long fileTransId) {
        ContentValues values = new ContentValues();
        values.put("transfer_status", 1020);
        return SafeProviderCalls.updateProvider(context, ContentUris.withAppendedId(FILE_TRANS_URI, fileTransId),
                values, "transfer_status = ?", new String[] {"1002"});
    }

    @Override
    public void removeErrorGroup(Context context, String groupId) {
        RcsDatabaseUtil.removeErrorGroup(context, groupId);
    }

    @Override
    public void cancelFtMsgBeforeDeleteImConversation(Context context, Collection<Long> threadIds) {
        cancelTransfers(context, threadIds, CHAT_TYPE_SINGLE);
    }

    @Override
    public void cancelFtMsgBeforeDeleteGroupConversation(Context context, Collection<String> groupIds) {
        List<Long> threadIds = new ArrayList<>();
        if (groupIds != null) {
            for (String groupId : groupIds) {
                threadIds.add(RcsDatabaseUtil.getThreadIdByGroupId(context, groupId));
            }
        }
        cancelTransfers(context, threadIds, CHAT_TYPE_GROUP);
    }

    /** Cancels the transfers still under way in the threads. */
    private void cancelTransfers(Context context, Collection<Long> threadIds, int chatType) {
        if (context == null || threadIds == null) {
            return;
        }
        for (Long threadId : threadIds) {
            try (Cursor cursor = SafeProviderCalls.queryProvider(context, FILE_TRANS_URI, new String[]{"msg_id"},
                    "thread_id = ? AND chat_type = ? AND transfer_status = ?",
                    new String[]{String.valueOf(threadId), String.valueOf(chatType), String.valueOf(STATUS_SENDING)},
                    null)) {
                while (cursor != null && cursor.moveToNext()) {
                    caller().cancelFile(cursor.getLong(0), chatType == CHAT_TYPE_GROUP, chatType);
                }
            }
        }
    }

    @Override
    public void updateImDbWithResend(Context context, long rcsChatId, boolean isSingle, boolean quickFileTransfer) {
        RcsDatabaseUtil.updateImResend(context, rcsChatId, true, isSingle);
    }

    @Override
    public boolean isFtOfflineSendNotifyNeeded(List<String> recipients) {
        if (recipients == null) {
            return false;
        }
        for (String recipient : recipients) {
            if (!isRecipientOnLine(recipient) && isFtOfflineSendAvailable(recipient)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFtOfflineSendAvailable(String address) {
        return caller().isFtStoreAndForwardSupported() && caller().isFileTransferSupported(address);
    }

    @Override
    public void exitGroupChatBeforeDeleteConversation(Collection<String> groupIds) {
        caller().exitGroupsBeforeDeleteConversation(groupIds);
    }

    @Override
    public void groupModifyDisplayName(String groupId, String nickname) {
        caller().updateGroupDisplayName(groupId, nickname);
    }

    /** Whether every file fits in the largest size the service takes. */
    @Override
    public boolean checkMediaFileSize(Context context, List<Uri> uriList) {
        int maxKb = getMaxFileSizePermitted();
        if (uriList == null || maxKb <= 0) {
            return true;
        }
        for (Uri uri : uriList) {
            FileInfo info = getFileInfoByData(context, uri);
            if (info != null && info.getFileSize() > maxKb * 1024L) {
                return false;
            }
        }
        return true;
    }

    /** Whether one of the files is a contact card. */
    @Override
    public boolean isVcardFile(Context context, List<Uri> uriList, Intent intent) {
        if (intent != null && "text/x-vcard".equalsIgnoreCase(intent.getType())) {
            return true;
        }
        if (uriList == null || context == null) {
            return false;
        }
        for (Uri uri : uriList) {
            String type = context.getContentResolver().getType(uri);
            if ("text/x-vcard".equalsIgnoreCase(type) || "text/vcard".equalsIgnoreCase(type)
                    || (uri.getPath() != null && uri.getPath().toLowerCase(java.util.Locale.ROOT).endsWith(".vcf"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getGroupNickname() {
        return caller().getGroupNickname();
    }

    @Override
    public boolean isRecipientOnLine(String number) {
        return caller().isRecipientOnLine(number);
    }

    @Override
    public void refreshGroupList() {
        caller().refreshGroupList();
    }

    @Override
    public void setGroupChatDeliveryStatus(boolean status) {
        caller().setGroupDeliveryStatusRequest(status);
    }

    @Override
    public void setRequestDeliveryStatus(boolean status) {
        caller().setRequestDeliveryStatus(status);
    }

    @Override
    public void setRequestDisplayStatus(boolean status) {
        caller().setRequestDisplayStatus(status);
    }
}
