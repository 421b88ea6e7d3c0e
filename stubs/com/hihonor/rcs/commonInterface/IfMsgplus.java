package com.hihonor.rcs.commonInterface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the binder interface of the phone's RCS service (outside program, not built here).
 * It holds the calls the app makes; an implementation lives in the same process and is handed out
 * through {@link Stub#asInterface}. The RCS work itself is done by the CaaS service stand-in
 * ({@code com.hihonor.caas.common.CaasMsgServiceWrapper}), which the app reaches through its own
 * {@code MsgplusServiceProxy}.
 */
public interface IfMsgplus extends IInterface {
    String DESCRIPTOR = "com.hihonor.rcs.commonInterface.IfMsgplus";

    void acceptAudioMessage(long messageId, String number) throws RemoteException;

    void acceptGroupChatInvite(String groupId, String inviteInfo) throws RemoteException;

    void acceptGroupInviteAccept(String groupId) throws RemoteException;

    void acceptImSession(String number) throws RemoteException;

    int acceptVideoShare() throws RemoteException;

    void addGroupMembers(String groupId, List<PeerInformation> list) throws RemoteException;

    int cancelFile(long messageId, boolean flag, long localId) throws RemoteException;

    int cancelImage(long messageId, boolean flag) throws RemoteException;

    int chatSendLocation(String number, double latitude, double longitude, String label, String address) throws RemoteException;

    Map checkUserLoginStatusByNumber(List<String> list) throws RemoteException;

    int connectVideoShare(boolean enable) throws RemoteException;

    boolean compareUri(String uri, String otherUri) throws RemoteException;

    String createGroup(String topic, List<PeerInformation> list) throws RemoteException;

    String createGroupByNumList(String topic, List<String> list) throws RemoteException;

    String[] createMassByMemberList(List<String> list) throws RemoteException;

    int deleteLocalVideoSurface(Surface surface, Bundle bundle) throws RemoteException;

    int deleteLocalVideoSurfaceHandle(Surface surface) throws RemoteException;

    int deleteRemoteVideoSurfaceHandle(Surface surface) throws RemoteException;

    void deleteMessageItem(long messageId, String path) throws RemoteException;

    void dismissGroup(String groupId, boolean flag) throws RemoteException;

    void exitGroup(String groupId, boolean flag) throws RemoteException;

    Capabilities getContactCapabilities(String number) throws RemoteException;

    String getCurrentLoginUserNumber() throws RemoteException;

    String getDmConfig(int configId) throws RemoteException;

    String getFileUpLoadUrlByMsgId(long messageId) throws RemoteException;

    int getFtMaxOneToManyRecipients() throws RemoteException;

    String getGbaAuthResult(String uri, String realm, String data) throws RemoteException;

    String getGlobalGroupID(String groupId) throws RemoteException;

    String getGlobalMsgIdByMsgId(long messageId) throws RemoteException;

    String getGroupNickname() throws RemoteException;

    int getGroupMemberCount(String groupId) throws RemoteException;

    int getGroupSyncState() throws RemoteException;

    String getGroupTopic(String groupId) throws RemoteException;

    String getIdentityInSearch() throws RemoteException;

    int getImSesionStart() throws RemoteException;

    boolean getIncallChatState(long threadId) throws RemoteException;

    String getLocalPhoneNumber() throws RemoteException;

    boolean getLoginState() throws RemoteException;

    int getMaxFileSizePermited() throws RemoteException;

    int getMaxGroupMemberSize() throws RemoteException;

    int getMaxOneToManyRecipients() throws RemoteException;

    int getMsgCapValidityTime() throws RemoteException;

    Capabilities getMyCapabilities() throws RemoteException;

    int getNumMatch() throws RemoteException;

    void getSubscribeInfo(String number) throws RemoteException;

    String getSpecificChatbotsUrl() throws RemoteException;

    String getChatbotInfoUrl() throws RemoteException;

    String getChatbotDirectoryUrl() throws RemoteException;

    String getPrecallAddressList(double latitude, double longitude) throws RemoteException;

    String[] getQuickResponds() throws RemoteException;

    int getRcsSwitcherDefaultStatus() throws RemoteException;

    String[] getUsualMessages() throws RemoteException;

    String getValueByNameFromXml(String name) throws RemoteException;

    long getVoiceMessageMaxDuration(String number) throws RemoteException;

    long getVoiceMessageMaxSize(String number) throws RemoteException;

    int getWarFileSizePermited() throws RemoteException;

    String getXmlConfigValue(int configId) throws RemoteException;

    void groupModifyDisplayName(String groupId, String displayName) throws RemoteException;

    int groupSendFile(String groupId, Bundle bundle) throws RemoteException;

    int groupSendFileWithLocalId(String groupId, Bundle bundle, long localId) throws RemoteException;

    int groupSendLocation(String groupId, double latitude, double longitude, String label, String address) throws RemoteException;

    int groupSendVoice(String groupId, String path, int duration) throws RemoteException;

    boolean hasConversation(String number) throws RemoteException;

    int incomingContentShareHandle(long sessionId, boolean accept) throws RemoteException;

    int initVideoShare(String number) throws RemoteException;

    boolean isChatbotSupported() throws RemoteException;

    boolean isDirectTriggerCfs() throws RemoteException;

    boolean isFtAvailable(String number) throws RemoteException;

    boolean isFtSupportStoreAndFoward() throws RemoteException;

    boolean isGroupMember(String groupId) throws RemoteException;

    boolean isGroupOwner(String groupId) throws RemoteException;

    boolean isGroupOwnerIgnoreLoginState(String groupId) throws RemoteException;

    boolean isImAvailable(String number) throws RemoteException;

    boolean isImAvailableWithTimeOut(String number, boolean flag) throws RemoteException;

    boolean isImSupportStoreAndFoward() throws RemoteException;

    boolean isImWarnSfOn() throws RemoteException;

    boolean isMmsForFtHttp() throws RemoteException;

    boolean isRcsProvisioned() throws RemoteException;

    boolean isRcsUeser(String number) throws RemoteException;

    boolean isSeamlessMessagingUx() throws RemoteException;

    int login(String user, String password) throws RemoteException;

    void makeLogout() throws RemoteException;

    boolean needStoreNotification(String number) throws RemoteException;

    void preCallAccept(String number) throws RemoteException;

    boolean preCallCreate(String number) throws RemoteException;

    boolean preCallDestroy() throws RemoteException;

    void preCallReject(String number) throws RemoteException;

    void preCallSendCompserInfo(Bundle bundle) throws RemoteException;

    void preCallSendCompserInfoByNumber(String number, Bundle bundle) throws RemoteException;

    void preCallSendImage(String path) throws RemoteException;

    void preCallSendImageByNumber(String number, String path) throws RemoteException;

    void preCallSendImportance(int importance) throws RemoteException;

    void preCallSendImportanceByNumber(String number, int importance) throws RemoteException;

    void preCallsetCallState(int state) throws RemoteException;

    void preCallsetCallStateByNumber(String number, int state) throws RemoteException;

    String query(String keyword) throws RemoteException;

    String realTimeQuery(String keyword) throws RemoteException;

    void readGroupChatMessage(String groupId) throws RemoteException;

    void reportChatbotOrMessage(String target, String reason) throws RemoteException;

    int receiveFile(long messageId, long localId) throws RemoteException;

    void refreshGroupList() throws RemoteException;

    int registerCallback(int type, IfMsgplusCb ifMsgplusCb) throws RemoteException;

    int rejectFile(long messageId, long localId) throws RemoteException;

    void rejectGroupChatInvite(String groupId, String inviteInfo) throws RemoteException;

    void rejectGroupInvite(String groupId) throws RemoteException;

    void rejectAudioMessage(long messageId, String number) throws RemoteException;

    void removeConversation(String number) throws RemoteException;

    void removeMembers(String groupId, List<String> list) throws RemoteException;

    int requestCapabilitiesInCsCall(String number) throws RemoteException;

    int requestContactCapabilities(String number) throws RemoteException;

    int requestContactCapabilitiesEx(String number, boolean flag) throws RemoteException;

    int requestMultiContactCapabilities(List<String> list) throws RemoteException;

    int resendGroupMessageLocation(long messageId, String groupId) throws RemoteException;

    int resendMessageFile(long messageId, long localId) throws RemoteException;

    int resendMessageFileWithBundle(Bundle bundle) throws RemoteException;

    int resendMessageIm(long messageId, String number) throws RemoteException;

    void retrieveGroupChat(String groupId) throws RemoteException;

    int saveNickname(String nickname) throws RemoteException;

    void sendAudioMessage(String number, int duration, String path) throws RemoteException;

    int sendComposingState(String number, int state) throws RemoteException;

    int sendFile(String number, String path, Bundle bundle) throws RemoteException;

    int sendFileWithLocalId(String number, String path, long localId, Bundle bundle) throws RemoteException;

    int sendFtReadReport(long messageId, long localId) throws RemoteException;

    int sendGroupComposingState(String groupId, int state) throws RemoteException;

    void sendGroupMessage(String groupId, String text) throws RemoteException;

    void sendGroupMessageWithLocalId(String groupId, String text, long localId) throws RemoteException;

    void sendGroupMessageWithLocalIdAt(String groupId, String text, long localId, List<String> list) throws RemoteException;

    int sendImReadReport(String id) throws RemoteException;

    int sendImage(String number, String path) throws RemoteException;

    int sendLocation(String number, double latitude, double longitude, String label, String address) throws RemoteException;

    int sendMassFile(String number, List<String> list, Bundle bundle, long localId) throws RemoteException;

    int sendMassLocation(List<String> list, double latitude, double longitude, String label, String address) throws RemoteException;

    int sendMassLocationExt(String number, List<String> list, double latitude, double longitude, String label, String address) throws RemoteException;

    int sendMassMessage(String number, List<String> list, String text, long localId) throws RemoteException;

    int sendMessageIm(String number, String text) throws RemoteException;

    int sendMessageImWithLocalId(String number, String text, long localId) throws RemoteException;

    void sendNote(String number, String text) throws RemoteException;

    void sendResponseToChatbot(String chatbotUri, String text, String postback, String trafficType, String extra) throws RemoteException;

    int sendRevokeMessageIm(long messageId) throws RemoteException;

    int sendVideo(String number, String path) throws RemoteException;

    int sendVoice(String number, String path, int duration) throws RemoteException;

    int setAllowSendDisplayStatus(boolean allow) throws RemoteException;

    void setAutoAcceptGroupInviter(boolean autoAccept) throws RemoteException;

    int setCsCallIdle() throws RemoteException;

    int setCsCallIdleWithNumber(String number) throws RemoteException;

    int setCsCallOffHook(String number) throws RemoteException;

    int setGroupMessageRequestDeliveryStatus(boolean enable) throws RemoteException;

    void setIncallChatThreadId(long threadId) throws RemoteException;

    int setLocalVideoSurfaceHandle(Surface surface) throws RemoteException;

    int setRemoteVideoSurfaceHandle(Surface surface) throws RemoteException;

    int setRequestDeliveryStatus(boolean enable) throws RemoteException;

    void setRequestChatbotResult(String chatbotUri, boolean result) throws RemoteException;

    int setRequestDisplayStatus(boolean enable) throws RemoteException;

    int setVideoShareCameraRotate(int rotation) throws RemoteException;

    void shareSketchAccept() throws RemoteException;

    void shareSketchCancel() throws RemoteException;

    void shareSketchCreate(boolean flag) throws RemoteException;

    void shareSketchEnd() throws RemoteException;

    boolean shareSketchInit(String number, int type) throws RemoteException;

    void shareSketchReject() throws RemoteException;

    void shareSketchSaveDB(Bundle bundle) throws RemoteException;

    void shareSketchSendInfo(Bundle bundle) throws RemoteException;

    int switchVideoShareCamera() throws RemoteException;

    int termVideoShare(boolean flag) throws RemoteException;

    void transferChairmanRight(String groupId, String number) throws RemoteException;

    void unRegisterCallback(int type, IfMsgplusCb ifMsgplusCb) throws RemoteException;

    int updateAfterSuccessfulServiceAttempt(String number) throws RemoteException;

    int updateNonRCSCapabilities(String number) throws RemoteException;

    void updateGroupTopic(String groupId, String topic) throws RemoteException;

    void updateServerTopic(String groupId, String topic) throws RemoteException;

    boolean warnIMmessageDeferredIfNeed(String number) throws RemoteException;

    /**
     * Base of an in-process implementation. Cross-process transactions are not carried: a binder
     * that holds no local IfMsgplus gives null.
     */
    abstract class Stub extends Binder implements IfMsgplus {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IfMsgplus asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IfMsgplus ? (IfMsgplus) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
