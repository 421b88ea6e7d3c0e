package com.hihonor.feature;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.DelaySendManager;
import app.rcs.api.DispatchSendManager;
import app.rcs.api.FileInfo;
import app.rcs.api.FileTransferCallback;
import app.rcs.api.GroupMember;
import app.rcs.api.RcsMessageFeature;
import app.rcs.api.RcsToolCallback;
import app.rcs.api.SendItem;
import com.hihonor.featurelayer.IFeature;
import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Fallback used when the RCS feature cannot be loaded: without the RCS service nothing is done, and every question is answered no (false, 0, null or empty).
 */
public class RcsTransactionProtector implements RcsMessageFeature {
    @Override
    public void setDataWarningRemindChecked() {
    }

    @Override
    public void resendMessageFile(Context context, long msgId, int type, String number, FileTransferCallback callback, boolean show) {
    }

    @Override
    public void getSubscribeInfo(String mNumber) {
    }

    @Override
    public boolean isSupportNoSimMode() {
        return false;
    }

    @Override
    public void setAllowSendDisplayStatus(boolean allow) {
    }

    @Override
    public String getLoginNumber() {
        return null;
    }

    @Override
    public void preSendGroupFile(FileInfo fileInfo, long threadId, boolean isFromSelector, boolean show, FileTransferCallback callback) {
    }

    @Override
    public void sendSliceMassDirect(Context context, String number, long threadId, ChatViewCallback callback, boolean show) {
    }

    @Override
    public boolean isRcsUser(String recipient) {
        return false;
    }

    @Override
    public boolean isSupportFtOutDate() {
        return false;
    }

    @Override
    public void transferChairmanRight(String groupId, String nicknameOrNumber) {
    }

    @Override
    public boolean getCmccCustStatus() {
        return false;
    }

    @Override
    public String getCurrentLoginUserNumber() {
        return null;
    }

    @Override
    public void toSendGroupMessage(Context context, String number, String messageText, boolean isMass) {
    }

    @Override
    public void reportStatisticalEvent(int state, String usedMode) {
    }

    @Override
    public Uri saveVcalendarAsLocalFile(Uri srcUri, Context context) {
        return null;
    }

    @Override
    public void addGroupMembers(String groupId, List<GroupMember> newMembers) {
    }

    @Override
    public void multiSend(long threadId, List<?> uriList, List<String> nameList, String dateSize, boolean isIM, boolean isGroup, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int sendType) {
    }

    @Override
    public void removeMembers(String groupId, List<String> members) {
    }

    @Override
    public void showFileSaveResult(Context context, String fileName) {
    }

    @Override
    public void sendComposingState(String myNumber, int composingState) {
    }

    @Override
    public boolean isFtAvailable(String number) {
        return false;
    }

    @Override
    public boolean isShowGroupChatAutoAcceptSetting() {
        return false;
    }

    @Override
    public String getXmlConfigValue(int type) {
        return null;
    }

    @Override
    public boolean handleFileTransferAction(Context context, long threadId, Intent intent, ChatViewCallback viewCallback, FileTransferCallback transferCallback, boolean isFromSelector, int sendType) {
        return false;
    }

    @Override
    public boolean getFileTransCapabilityByNumber(String extractedPhoneNumber) {
        return false;
    }

    @Override
    public void cancelFileTransfer(long rcsMessageId, boolean isGroupFileTransfer, long rcsChatId) {
    }

    @Override
    public long getSdkThreadIdByMassId(Context context, String massId) {
        return 0L;
    }

    @Override
    public String[] createMass(List<String> recipients) {
        return null;
    }

    @Override
    public String getMassIdByThreadId(Context context, long threadId) {
        return null;
    }

    @Override
    public void deleteMessageItem(long getmRcsMsgId, String transportType) {
    }

    @Override
    public void preSendImFile(String usedMode, FileInfo fileInfo, boolean sendSyn, boolean show, ChatViewCallback viewCallback, FileTransferCallback transferCallback) {
    }

    @Override
    public void resendImMessage(long msgId, String recipient, Context context, boolean isImportant) {
    }

    @Override
    public void preSendImMessage(Context context, String text, String number, boolean needShowResend) {
    }

    @Override
    public void deleteChatGroupMessage(long keyId, int mode, Context context) {
    }

    @Override
    public boolean isNeedToSaveFile(Uri contentUri) {
        return false;
    }

    @Override
    public boolean isShowUndeliveredIcon() {
        return false;
    }

    @Override
    public void setCallbackRcsTool(RcsToolCallback toolcallback) {
    }

    @Override
    public boolean isRcsProvisioned() {
        return false;
    }

    @Override
    public boolean warnImMessageDeferredIfNeeded(String address) {
        return false;
    }

    @Override
    public boolean isNameRequiredWhenExpandSingleChat() {
        return false;
    }

    @Override
    public int saveNickname(String saveUserNickName) {
        return 0;
    }

    @Override
    public void sendMassLocation(String number, List<String> recipients, double getmLatitude, double getmLongitude, String getmLocationName, String messageText) {
    }

    @Override
    public boolean checkStorageEnoughToStore(long msgSize, Context context) {
        return false;
    }

    @Override
    public void resendImMessage(long msgId, String recipient) {
    }

    @Override
    public String getLocalPhoneNumber() {
        return null;
    }

    @Override
    public void retrieveGroupChat(String groupId) {
    }

    @Override
    public int getCapReadyTime(String recipient) {
        return 0;
    }

    @Override
    public int getValidityTime() {
        return 0;
    }

    @Override
    public void sendImReadReport(String recipient, boolean quickFileTransfer) {
    }

    @Override
    public boolean isGroupOwner(String groupId) {
        return false;
    }

    @Override
    public String createGroup(String messageText, List<GroupMember> newMembers) {
        return null;
    }

    @Override
    public void acceptFile(long threadId, long msgId) {
    }

    @Override
    public boolean[] checkMediaResolution(Context context, List<Uri> uriList, List<String> nameList, boolean[] resizeList) {
        return null;
    }

    @Override
    public void setDelaySendManager(DelaySendManager dispatchSendManagerImpl) {
    }

    @Override
    public boolean isIncallChatting(long threadId) {
        return false;
    }

    @Override
    public int getSmsPort() {
        return 0;
    }

    @Override
    public void multiGroupSend(Context context, ChatViewCallback viewCallback, FileTransferCallback transferCallback, List<SendItem> sendList, long threadId, String messageText, boolean isFromSelector, boolean quickFileTransfer) {
    }

    @Override
    public void updateGroupTopic(String groupId, String groupTopic) {
    }

    @Override
    public boolean isEnableGroupSilentMode() {
        return false;
    }

    @Override
    public boolean isShowGroupDetailsStatusIcon() {
        return false;
    }

    @Override
    public void sendImReadReportFromNotification(long threadId, boolean quickFileTransfer) {
    }

    @Override
    public int getWarFileSizePermitedValue() {
        return 0;
    }

    @Override
    public boolean isShowGroupMessageDeliveryReportSetting() {
        return false;
    }

    @Override
    public void rejectGroupInvite(String groupId) {
    }

    @Override
    public File getOutputVcardFile() {
        return null;
    }

    @Override
    public int getGroupSyncState() {
        return 0;
    }

    @Override
    public String getPath(Context context, Uri uri) {
        return null;
    }

    @Override
    public boolean displayCreateFailedDialog(Context context, boolean ftFile, int cmccFilesize, int mtTransSize) {
        return false;
    }

    @Override
    public boolean dealWithGroupInvite(Context context, String groupId, String senderNumber, boolean isWarAccount) {
        return false;
    }

    @Override
    public void stopCompressing(long threadId, int sendLocType) {
    }

    @Override
    public long getMmsMsgId(long msgId, int type, Context context) {
        return 0L;
    }

    @Override
    public int getRcsImSessionStartValue() {
        return 0;
    }

    @Override
    public void sendFtReadReport(long threadId, long msgId) {
    }

    @Override
    public void readGroupChatMessage(String groupId) {
    }

    @Override
    public void sendGroupLocation(String number, double getmLatitude, double getmLongitude, String getmLocationName, String messageText) {
    }

    @Override
    public void updateServerTopic(String groupId, String groupTopic) {
    }

    @Override
    public int getMaxImMessageTextSize() {
        return 0;
    }

    @Override
    public boolean isShowMessageSentStatus() {
        return false;
    }

    @Override
    public void resendGroupMessageLocation(long msgId, String recipient) {
    }

    @Override
    public void acceptGroupInvite(String groupId, String mMsgId) {
    }

    @Override
    public int getMaxFileSizePermitted() {
        return 0;
    }

    @Override
    public boolean isGroupOwner(String address, String groupError) {
        return false;
    }

    @Override
    public void dismissGroup(String groupId, boolean isWarAccount) {
    }

    @Override
    public void resetFtStatusWhenStartupIfNeeded() {
    }

    @Override
    public FileInfo getFileInfoByData(Context context, Object tag) {
        return null;
    }

    @Override
    public void acceptRcsImSession(String recipient) {
    }

    @Override
    public boolean checkFileSize(FileInfo tag, ChatViewCallback callback) {
        return false;
    }

    @Override
    public int getMaxGroupMemberSize() {
        return 0;
    }

    @Override
    public void exitGroup(String groupId, boolean isWarAccount) {
    }

    @Override
    public boolean compareUri(String dupMessageId, String mMsgId) {
        return false;
    }

    @Override
    public Uri changeVcardFileToLocalUri(Uri stopFile, Context context) {
        return null;
    }

    @Override
    public boolean multiImSend(Context context, List<String> number, String tag, List<SendItem> sendList, ChatViewCallback viewCallback, FileTransferCallback transferCallback, boolean quickFileTransfer, boolean isMessageOverLimit) {
        return false;
    }

    @Override
    public void sendFileForForward(Intent intent, boolean gifImage, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int width) {
    }

    @Override
    public String getGroupTopic(String groupId) {
        return null;
    }

    @Override
    public void sendGroupComposingState(String number, int mFileIconPath) {
    }

    @Override
    public long updateAudioReadStatus(Context context, long msgId) {
        return 0L;
    }

    @Override
    public void removeErrorGroup(Context context, String groupId) {
    }

    @Override
    public void rejectGroupInvite(String groupId, String mMsgId) {
    }

    @Override
    public void cancelFtMsgBeforeDeleteImConversation(Context context, Collection<Long> threadIds) {
    }

    @Override
    public void updateImDbWithResend(Context context, long rcsChatId, boolean isSyn, boolean quickFileTransfer) {
    }

    @Override
    public void rejectFile(long threadId, long msgId) {
    }

    @Override
    public void setHostContext(Context hostContext) {
    }

    @Override
    public int getMaxGroupMessageTextSize() {
        return 0;
    }

    @Override
    public boolean isFtOfflineSendNotifyNeeded(List<String> recipientsList) {
        return false;
    }

    @Override
    public void cancelFtMsgBeforeDeleteGroupConversation(Context context, Collection<String> rcsGroupChatIds) {
    }

    @Override
    public boolean isFtOfflineSendAvailable(String address) {
        return false;
    }

    @Override
    public void exitGroupChatBeforeDeleteConversation(Collection<String> rcsGroupChatIds) {
    }

    @Override
    public void groupModifyDisplayName(String fileName, String psendtStr) {
    }

    @Override
    public boolean checkMediaFileSize(Context context, List<Uri> uriList) {
        return false;
    }

    @Override
    public boolean isVcardFile(Context context, List<Uri> uriList, Intent intent) {
        return false;
    }

    @Override
    public void acceptGroupInvite(String groupId) {
    }

    @Override
    public void checkValidityTimeAndSendCapRequest(String number) {
    }

    @Override
    public long createNewMass(Context context, List<String> recipients) {
        return 0L;
    }

    @Override
    public String getGroupNickname() {
        return null;
    }

    @Override
    public String getValueFormService(String key) {
        return null;
    }

    @Override
    public void handleImageFileTransfer(Context context, long threadId, List<Uri> uriList, List<String> nameList, String dateSize, int sendLocType, boolean isFromSelector, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int sendType) {
    }

    @Override
    public boolean isRecipientOnLine(String number) {
        return false;
    }

    @Override
    public void rcsSendGroupAnyFiles(Context context, List<Uri> uriList, long threadId, String messageText, int sendLocType, boolean isFromSelector, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int sendType) {
    }

    @Override
    public void refreshGroupList() {
    }

    @Override
    public void sendImLocation(String number, double latitude, double longitude, String locationName, String messageText) {
    }

    @Override
    public void setDispatchSendManager(DispatchSendManager dispatchSendManager) {
    }

    @Override
    public void setGroupChatDeliveryStatus(boolean status) {
    }

    @Override
    public void setRequestDeliveryStatus(boolean status) {
    }

    @Override
    public void setRequestDisplayStatus(boolean status) {
    }

    @Override
    public void toSendGroupMessage(Context context, String number, String messageText, boolean isMass, List<String> recipients) {
    }
}
