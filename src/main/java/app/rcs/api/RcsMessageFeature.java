/*
 * Declares the messaging operations of this feature layer: one-to-one, group and mass sending of
 * text, files and locations, resends, group management, read and composing reports, and limit
 * queries. Send and transfer methods take a ChatViewCallback and a FileTransferCallback and return
 * void or a boolean, so any richer outcome reaches the caller through those objects. Host
 * behaviour is plugged in through setHostContext, setCallbackRcsTool, setDelaySendManager and
 * setDispatchSendManager. getValueFormService, getRcsImSessionStartValue and acceptRcsImSession
 * have the same signatures as in RcsServiceFeature, so a class implementing both interfaces
 * satisfies each pair with one method.
 */
package app.rcs.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hihonor.featurelayer.IFeature;

import java.io.File;
import java.util.Collection;
import java.util.List;

public interface RcsMessageFeature extends IFeature {
    void setDataWarningRemindChecked();

    void resendMessageFile(Context context, long msgId, int type, String number, FileTransferCallback callback, boolean show);

    void getSubscribeInfo(String mNumber);

    boolean isSupportNoSimMode();

    void setAllowSendDisplayStatus(boolean allow);

    String getLoginNumber();

    /**
     * Compared with preSendImFile, this takes a thread id and an isFromSelector flag instead of a
     * usedMode string and a sync flag, and has no ChatViewCallback, so only the
     * FileTransferCallback is available for feedback.
     */
    void preSendGroupFile(FileInfo fileInfo, long threadId, boolean isFromSelector, boolean show, FileTransferCallback callback);

    void sendSliceMassDirect(Context context, String number, long threadId, ChatViewCallback callback, boolean show);

    boolean isRcsUser(String recipient);

    boolean isSupportFtOutDate();

    void transferChairmanRight(String groupId, String nicknameOrNumber);

    boolean getCmccCustStatus();

    String getCurrentLoginUserNumber();

    /**
     * Overloaded with the five-argument form that adds a recipients list; calls without that list
     * resolve to this one.
     */
    void toSendGroupMessage(Context context, String number, String messageText, boolean isMass);

    void reportStatisticalEvent(int state, String usedMode);

    Uri saveVcalendarAsLocalFile(Uri srcUri, Context context);

    void addGroupMembers(String groupId, List<GroupMember> newMembers);

    /**
     * uriList is List<?>, so a list of any element type compiles here, whereas
     * handleImageFileTransfer and rcsSendGroupAnyFiles require List<Uri>; nameList stays typed as
     * List<String>.
     */
    void multiSend(long threadId, List<?> uriList, List<String> nameList, String dateSize, boolean isIM, boolean isGroup, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int sendType);

    void removeMembers(String groupId, List<String> members);

    void showFileSaveResult(Context context, String fileName);

    void sendComposingState(String myNumber, int composingState);

    boolean isFtAvailable(String number);

    boolean isShowGroupChatAutoAcceptSetting();

    String getXmlConfigValue(int type);

    /**
     * Takes the raw Intent, both callbacks and the isFromSelector flag also used by
     * preSendGroupFile, multiGroupSend, handleImageFileTransfer and rcsSendGroupAnyFiles; the
     * boolean is its only direct result.
     */
    boolean handleFileTransferAction(Context context, long threadId, Intent intent, ChatViewCallback viewCallback, FileTransferCallback transferCallback, boolean isFromSelector, int sendType);

    boolean getFileTransCapabilityByNumber(String extractedPhoneNumber);

    void cancelFileTransfer(long rcsMessageId, boolean isGroupFileTransfer, long rcsChatId);

    /**
     * Maps a String mass id to a long thread id; getMassIdByThreadId has the reverse shape, and
     * both need a Context.
     */
    long getSdkThreadIdByMassId(Context context, String massId);

    /**
     * Returns a String array for the recipients, while createNewMass takes a Context as well and
     * returns a long.
     */
    String[] createMass(List<String> recipients);

    String getMassIdByThreadId(Context context, long threadId);

    void deleteMessageItem(long getmRcsMsgId, String transportType);

    void preSendImFile(String usedMode, FileInfo fileInfo, boolean sendSyn, boolean show, ChatViewCallback viewCallback, FileTransferCallback transferCallback);

    /**
     * Overloaded with resendImMessage(long, String); this form adds a Context and an isImportant
     * flag.
     */
    void resendImMessage(long msgId, String recipient, Context context, boolean isImportant);

    void preSendImMessage(Context context, String text, String number, boolean needShowResend);

    void deleteChatGroupMessage(long keyId, int mode, Context context);

    boolean isNeedToSaveFile(Uri contentUri);

    boolean isShowUndeliveredIcon();

    void setCallbackRcsTool(RcsToolCallback toolcallback);

    boolean isRcsProvisioned();

    boolean warnImMessageDeferredIfNeeded(String address);

    boolean isNameRequiredWhenExpandSingleChat();

    int saveNickname(String saveUserNickName);

    /**
     * SendItem exposes latitude and longitude as Strings, while this method, sendGroupLocation and
     * sendImLocation take doubles, so passing them needs a conversion such as Double.parseDouble,
     * which throws NumberFormatException on text that is not a number.
     */
    void sendMassLocation(String number, List<String> recipients, double getmLatitude, double getmLongitude, String getmLocationName, String messageText);

    boolean checkStorageEnoughToStore(long msgSize, Context context);

    void resendImMessage(long msgId, String recipient);

    String getLocalPhoneNumber();

    void retrieveGroupChat(String groupId);

    int getCapReadyTime(String recipient);

    int getValidityTime();

    void sendImReadReport(String recipient, boolean quickFileTransfer);

    /**
     * Overloaded with isGroupOwner(String, String); a call with one argument resolves here.
     */
    boolean isGroupOwner(String groupId);

    String createGroup(String messageText, List<GroupMember> newMembers);

    /**
     * acceptFile and rejectFile share the (threadId, msgId) signature, so a caller holding both
     * ids can invoke either.
     */
    void acceptFile(long threadId, long msgId);

    /**
     * Returns a boolean array, the same type it takes as resizeList and that
     * ChatViewCallback.processMediaSend accepts.
     */
    boolean[] checkMediaResolution(Context context, List<Uri> uriList, List<String> nameList, boolean[] resizeList);

    void setDelaySendManager(DelaySendManager dispatchSendManagerImpl);

    boolean isIncallChatting(long threadId);

    int getSmsPort();

    /**
     * Takes a List<SendItem>, the item type multiImSend also uses, together with a thread id and
     * the message text.
     */
    void multiGroupSend(Context context, ChatViewCallback viewCallback, FileTransferCallback transferCallback, List<SendItem> sendList, long threadId, String messageText, boolean isFromSelector, boolean quickFileTransfer);

    void updateGroupTopic(String groupId, String groupTopic);

    boolean isEnableGroupSilentMode();

    boolean isShowGroupDetailsStatusIcon();

    void sendImReadReportFromNotification(long threadId, boolean quickFileTransfer);

    int getWarFileSizePermitedValue();

    boolean isShowGroupMessageDeliveryReportSetting();

    /**
     * Overloaded with rejectGroupInvite(String, String), which also takes a message id string;
     * acceptGroupInvite is overloaded the same way.
     */
    void rejectGroupInvite(String groupId);

    File getOutputVcardFile();

    int getGroupSyncState();

    String getPath(Context context, Uri uri);

    boolean displayCreateFailedDialog(Context context, boolean ftFile, int cmccFilesize, int mtTransSize);

    boolean dealWithGroupInvite(Context context, String groupId, String senderNumber, boolean isWarAccount);

    /**
     * Keyed by a thread id and the same int name, sendLocType, that handleImageFileTransfer and
     * rcsSendGroupAnyFiles take.
     */
    void stopCompressing(long threadId, int sendLocType);

    long getMmsMsgId(long msgId, int type, Context context);

    /**
     * This method, acceptRcsImSession and getValueFormService repeat RcsServiceFeature signatures
     * exactly.
     */
    int getRcsImSessionStartValue();

    void sendFtReadReport(long threadId, long msgId);

    void readGroupChatMessage(String groupId);

    void sendGroupLocation(String number, double getmLatitude, double getmLongitude, String getmLocationName, String messageText);

    void updateServerTopic(String groupId, String groupTopic);

    int getMaxImMessageTextSize();

    boolean isShowMessageSentStatus();

    void resendGroupMessageLocation(long msgId, String recipient);

    void acceptGroupInvite(String groupId, String mMsgId);

    int getMaxFileSizePermitted();

    boolean isGroupOwner(String address, String groupError);

    void dismissGroup(String groupId, boolean isWarAccount);

    void resetFtStatusWhenStartupIfNeeded();

    FileInfo getFileInfoByData(Context context, Object tag);

    void acceptRcsImSession(String recipient);

    /**
     * Returns a boolean for one FileInfo; the limit getters here (getMaxFileSizePermitted,
     * getWarFileSizePermitedValue) return int while FileInfo sizes are long.
     */
    boolean checkFileSize(FileInfo tag, ChatViewCallback callback);

    int getMaxGroupMemberSize();

    void exitGroup(String groupId, boolean isWarAccount);

    boolean compareUri(String dupMessageId, String mMsgId);

    Uri changeVcardFileToLocalUri(Uri stopFile, Context context);

    /**
     * Unlike multiGroupSend, this returns a boolean and takes a list of number strings, a tag
     * string and an isMessageOverLimit flag instead of a thread id.
     */
    boolean multiImSend(Context context, List<String> number, String tag, List<SendItem> sendList, ChatViewCallback viewCallback, FileTransferCallback transferCallback, boolean quickFileTransfer, boolean isMessageOverLimit);

    void sendFileForForward(Intent intent, boolean gifImage, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int width);

    String getGroupTopic(String groupId);

    void sendGroupComposingState(String number, int mFileIconPath);

    long updateAudioReadStatus(Context context, long msgId);

    void removeErrorGroup(Context context, String groupId);

    void rejectGroupInvite(String groupId, String mMsgId);

    /**
     * The pre-delete methods take a Collection, so a List or a Set of ids is accepted; thread ids
     * are boxed Long values while group chat ids are Strings.
     */
    void cancelFtMsgBeforeDeleteImConversation(Context context, Collection<Long> threadIds);

    void updateImDbWithResend(Context context, long rcsChatId, boolean isSyn, boolean quickFileTransfer);

    void rejectFile(long threadId, long msgId);

    void setHostContext(Context hostContext);

    int getMaxGroupMessageTextSize();

    boolean isFtOfflineSendNotifyNeeded(List<String> recipientsList);

    void cancelFtMsgBeforeDeleteGroupConversation(Context context, Collection<String> rcsGroupChatIds);

    boolean isFtOfflineSendAvailable(String address);

    void exitGroupChatBeforeDeleteConversation(Collection<String> rcsGroupChatIds);

    void groupModifyDisplayName(String fileName, String psendtStr);

    /**
     * checkMediaFileSize and isVcardFile take the same List<Uri> shape as checkMediaResolution, so
     * one uri list can be checked by all three.
     */
    boolean checkMediaFileSize(Context context, List<Uri> uriList);

    boolean isVcardFile(Context context, List<Uri> uriList, Intent intent);

    void acceptGroupInvite(String groupId);

    void checkValidityTimeAndSendCapRequest(String number);

    long createNewMass(Context context, List<String> recipients);

    String getGroupNickname();

    String getValueFormService(String key);

    /**
     * Shares threadId, uriList, nameList, dateSize, both callbacks and sendType with multiSend,
     * but uriList is typed List<Uri> here rather than List<?>.
     */
    void handleImageFileTransfer(Context context, long threadId, List<Uri> uriList, List<String> nameList, String dateSize, int sendLocType, boolean isFromSelector, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int sendType);

    boolean isRecipientOnLine(String number);

    void rcsSendGroupAnyFiles(Context context, List<Uri> uriList, long threadId, String messageText, int sendLocType, boolean isFromSelector, ChatViewCallback viewCallback, FileTransferCallback transferCallback, int sendType);

    void refreshGroupList();

    void sendImLocation(String number, double latitude, double longitude, String locationName, String messageText);

    void setDispatchSendManager(DispatchSendManager dispatchSendManager);

    void setGroupChatDeliveryStatus(boolean status);

    void setRequestDeliveryStatus(boolean status);

    void setRequestDisplayStatus(boolean status);

    /**
     * Five-argument overload of toSendGroupMessage carrying an explicit recipients list.
     */
    void toSendGroupMessage(Context context, String number, String messageText, boolean isMass, List<String> recipients);
}
