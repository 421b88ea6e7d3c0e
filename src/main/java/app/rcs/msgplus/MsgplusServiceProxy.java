/*
 * Adapts the IfMsgplus messaging interface onto a CaasMsgServiceWrapper obtained from a binder.
 * Most operations forward their arguments, sometimes renamed or reordered, to one wrapper call and
 * return its result. Others answer locally with a fixed value and make no wrapper call. Callback
 * registration goes through the MsgCallbackDispatcher singleton, keyed by the wrapper, a type and
 * this app's package name. The constructor must run first because it sets the wrapper and
 * initialises the CarrierConfigDefaults singleton that getValueByNameFromXml reads. A
 * RemoteException thrown by any wrapper call is not caught here and reaches the caller.
 */
package app.rcs.msgplus;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;

import app.rcs.MsgCallbackDispatcher;
import com.hihonor.caas.common.CaasMsgServiceWrapper;
import com.hihonor.rcs.commonInterface.IfMsgplus;
import com.hihonor.rcs.commonInterface.IfMsgplusCb;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;
import carrierconfig.CarrierConfigDefaults;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MsgplusServiceProxy
implements IfMsgplus {
    /**
     * Set once in the constructor from the binder and used by every forwarding method; it is also
     * handed to the dispatcher so callbacks are tied to this service connection.
     */
    private CaasMsgServiceWrapper wrapper;
    /**
     * Part of the key under which callbacks are added and removed; it stays null when the
     * constructor receives a null Context.
     */
    private String packageName;

    /**
     * The carrier-config singleton is initialised on every construction, before the null check, so
     * it also receives a null Context when one is passed.
     */
    public MsgplusServiceProxy(IBinder iBinder, Context context) {
        this.wrapper = CaasMsgServiceWrapper.asInterface(iBinder);
        CarrierConfigDefaults.getInstance().init(context);
        // Only the package name is guarded here; the wrapper is still built from the binder
        // whatever the Context is.
        if (context != null) {
            this.packageName = context.getPackageName();
        }
    }

    /**
     * Declared final, so a subclass cannot replace this forwarding of the login check to the
     * wrapper.
     */
    public final void checkAndPerformRcsLogin() throws RemoteException {
        this.wrapper.checkAndPerformRcsLogin();
    }

    /**
     * The callback is registered under the fixed type 2002 before registerDevice is sent, so the
     * callback is already in place when the wrapper starts handling the request; reversing the two
     * steps would open a window in which the request is out but no callback is registered.
     */
    public void registerDeviceWithCallback(String number, String code, IfMsgplusCb ifMsgplusCb) throws RemoteException {
        // Uses the same dispatcher key as registerCallback, so calling unRegisterCallback with
        // type 2002 and the same callback removes this registration.
        MsgCallbackDispatcher.getInstance().addCallback(this.wrapper, 2002, ifMsgplusCb, this.packageName);
        this.wrapper.registerDevice(number, code);
    }

    @Override
    public void acceptAudioMessage(long messageId, String number) throws RemoteException {
    }

    /**
     * Passes the invite info on unchanged; acceptGroupInviteAccept below reuses the same wrapper
     * call with a null invite info.
     */
    @Override
    public void acceptGroupChatInvite(String groupId, String inviteInfo) throws RemoteException {
        this.wrapper.acceptGroupChatInvite(groupId, inviteInfo);
    }

    @Override
    public void acceptGroupInviteAccept(String groupId) throws RemoteException {
        // A null inviteInfo is sent on purpose, so this path never carries invite details to the
        // wrapper.
        this.wrapper.acceptGroupChatInvite(groupId, null);
    }

    @Override
    public void acceptImSession(String number) throws RemoteException {
    }

    @Override
    public int acceptVideoShare() throws RemoteException {
        return 0;
    }

    @Override
    public void addGroupMembers(String groupId, List<PeerInformation> list) throws RemoteException {
        // TextUtils.isEmpty treats both null and "" as empty, so a null list, a null groupId or
        // groupId "" makes the call return without contacting the wrapper. An empty but non-null
        // list still passes this check and is forwarded.
        if (list != null && !TextUtils.isEmpty(groupId)) {
            this.wrapper.addCaasGroupMembers(groupId, list);
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public int cancelFile(long messageId, boolean flag, long localId) throws RemoteException {
        // The wrapper's cancelSendFile result is returned unchanged.
        return this.wrapper.cancelSendFile(messageId, flag, localId);
    }

    @Override
    public int cancelImage(long messageId, boolean flag) throws RemoteException {
        return 0;
    }

    @Override
    public int chatSendLocation(String number, double latitude, double longitude, String label, String address) throws RemoteException {
        // This is the location-sending path that reaches the wrapper; sendLocation further down
        // takes the same arguments but returns 0 locally.
        return this.wrapper.sendLocation(number, latitude, longitude, label, address);
    }

    public void checkRcsAccount() throws RemoteException {
        this.wrapper.checkRcsAccount();
    }

    @Override
    public Map checkUserLoginStatusByNumber(List<String> list) throws RemoteException {
        // Collections.emptyMap returns an immutable map, so a caller that tries to put entries
        // into the result gets an UnsupportedOperationException.
        return Collections.emptyMap();
    }

    @Override
    public int connectVideoShare(boolean enable) throws RemoteException {
        return 0;
    }

    @Override
    public boolean compareUri(String uri, String otherUri) throws RemoteException {
        // Which of the two URIs counts as equal is decided entirely by the wrapper; nothing is
        // normalised here.
        return this.wrapper.compareUri(uri, otherUri);
    }

    @Override
    public String createGroup(String topic, List<PeerInformation> list) throws RemoteException {
        // A group is created only with a non-null, non-empty member list and a topic that is
        // neither null nor "". For example, topic "Team" with an empty list fails the size check
        // and returns "".
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(topic)) {
            return this.wrapper.createCaasGroup(topic, list);
        }
        // The empty string is returned here instead of a group id, and no wrapper call is made.
        return "";
    }

    @Override
    public String createGroupByNumList(String topic, List<String> list) throws RemoteException {
        return "";
    }

    @Override
    public String[] createMassByMemberList(List<String> list) throws RemoteException {
        // The member list goes to the wrapper as given, with no null or size check, unlike
        // createGroup.
        return this.wrapper.createMassByMemberList(list);
    }

    @Override
    public int deleteLocalVideoSurface(Surface surface, Bundle bundle) throws RemoteException {
        return 0;
    }

    @Override
    public int deleteLocalVideoSurfaceHandle(Surface surface) throws RemoteException {
        return 0;
    }

    @Override
    public int deleteRemoteVideoSurfaceHandle(Surface surface) throws RemoteException {
        return 0;
    }

    @Override
    public void deleteMessageItem(long messageId, String path) throws RemoteException {
        // Message deletion maps to the wrapper's deleteFile with the same id and path.
        this.wrapper.deleteFile(messageId, path);
    }

    @Override
    public void dismissGroup(String groupId, boolean flag) throws RemoteException {
        this.wrapper.dismissGroup(groupId, flag);
    }

    @Override
    public void exitGroup(String groupId, boolean flag) throws RemoteException {
        this.wrapper.exitGroup(groupId, flag);
    }

    @Override
    public Capabilities getContactCapabilities(String number) throws RemoteException {
        // The Capabilities object comes from the wrapper; getMyCapabilities, by contrast, builds
        // its value locally.
        return this.wrapper.getContactCapabilities(number);
    }

    @Override
    public String getCurrentLoginUserNumber() throws RemoteException {
        // getLocalPhoneNumber further down calls the same wrapper method, so the two report the
        // same number.
        return this.wrapper.getCurrentLoginUserNumber();
    }

    @Override
    public String getDmConfig(int configId) throws RemoteException {
        return this.wrapper.getDmConfig(configId);
    }

    @Override
    public String getFileUpLoadUrlByMsgId(long messageId) throws RemoteException {
        return "";
    }

    @Override
    public int getFtMaxOneToManyRecipients() throws RemoteException {
        return 0;
    }

    @Override
    public String getGbaAuthResult(String uri, String realm, String data) {
        return "";
    }

    @Override
    public String getGlobalGroupID(String groupId) throws RemoteException {
        return "";
    }

    @Override
    public String getGlobalMsgIdByMsgId(long messageId) {
        return "";
    }

    @Override
    public String getGroupNickname() throws RemoteException {
        // Reads the wrapper's global nickname and takes no group id; saveNickname writes the same
        // value through setGlobalNickname, while groupModifyDisplayName sets a per-group name
        // instead.
        return this.wrapper.getGlobalNickname();
    }

    @Override
    public int getGroupMemberCount(String groupId) throws RemoteException {
        return 0;
    }

    @Override
    public int getGroupSyncState() throws RemoteException {
        return this.wrapper.getGroupSyncState();
    }

    @Override
    public String getGroupTopic(String groupId) throws RemoteException {
        // The topic is read through the wrapper's getGroupName for the given id.
        return this.wrapper.getGroupName(groupId);
    }

    @Override
    public String getIdentityInSearch() {
        return "";
    }

    @Override
    public int getImSesionStart() throws RemoteException {
        return 1;
    }

    @Override
    public boolean getIncallChatState(long threadId) throws RemoteException {
        return false;
    }

    @Override
    public String getLocalPhoneNumber() throws RemoteException {
        // Same wrapper call as getCurrentLoginUserNumber above.
        return this.wrapper.getCurrentLoginUserNumber();
    }

    @Override
    public boolean getLoginState() throws RemoteException {
        return this.wrapper.getLoginState();
    }

    @Override
    public int getMaxFileSizePermited() throws RemoteException {
        // The interface method spells "Permited" while the wrapper method spells "Permitted"; both
        // names are used exactly as they stand.
        return this.wrapper.getMaxFileSizePermitted();
    }

    @Override
    public int getMaxGroupMemberSize() throws RemoteException {
        return this.wrapper.getMaxGroupMemberSize();
    }

    @Override
    public int getMaxOneToManyRecipients() throws RemoteException {
        return 0;
    }

    @Override
    public int getMsgCapValidityTime() throws RemoteException {
        return this.wrapper.getMsgCapValidityTime();
    }

    @Override
    public Capabilities getMyCapabilities() throws RemoteException {
        // A new Capabilities instance is built on each call, so callers never share or modify a
        // common object through this method.
        return new Capabilities();
    }

    @Override
    public int getNumMatch() throws RemoteException {
        return this.wrapper.getNumMatch();
    }

    @Override
    public void getSubscribeInfo(String number) throws RemoteException {
        this.wrapper.getSubscribeInfo(number);
    }

    @Override
    public String getSpecificChatbotsUrl() {
        return "";
    }

    @Override
    public String getChatbotInfoUrl() {
        return "";
    }

    @Override
    public String getChatbotDirectoryUrl() {
        return "";
    }

    @Override
    public String getPrecallAddressList(double latitude, double longitude) throws RemoteException {
        return "";
    }

    @Override
    public String[] getQuickResponds() throws RemoteException {
        // A new zero-length array each call; getUsualMessages below answers the same way.
        return new String[0];
    }

    @Override
    public int getRcsSwitcherDefaultStatus() throws RemoteException {
        return 0;
    }

    @Override
    public String[] getUsualMessages() throws RemoteException {
        return new String[0];
    }

    @Override
    public String getValueByNameFromXml(String name) throws RemoteException {
        // Reads the singleton initialised in the constructor, passing "" as the second argument to
        // getValue.
        return CarrierConfigDefaults.getInstance().getValue(name, "");
    }

    @Override
    public long getVoiceMessageMaxDuration(String number) throws RemoteException {
        return 0L;
    }

    @Override
    public long getVoiceMessageMaxSize(String number) throws RemoteException {
        return 0L;
    }

    @Override
    public int getWarFileSizePermited() throws RemoteException {
        return this.wrapper.getWarFileSizePermitted();
    }

    @Override
    public String getXmlConfigValue(int configId) throws RemoteException {
        // Answers from a fixed table and makes no wrapper call. For example, configId 4 gives
        // "false", 5 gives "true", and any other id such as 6 falls through to "". The results are
        // strings, so callers must parse them themselves.
        switch (configId) {
            case 4: {
                return "false";
            }
            case 5: {
                return "true";
            }
        }
        // Reached for every configId other than 4 and 5.
        return "";
    }

    @Override
    public void groupModifyDisplayName(String groupId, String displayName) throws RemoteException {
        // Changes the name for one group through setGroupNickName, unlike saveNickname, which sets
        // the global name.
        this.wrapper.setGroupNickName(groupId, displayName);
    }

    @Override
    public int groupSendFile(String groupId, Bundle bundle) throws RemoteException {
        return 0;
    }

    @Override
    public int groupSendFileWithLocalId(String groupId, Bundle bundle, long localId) throws RemoteException {
        // This variant carries a localId and is forwarded to the wrapper's groupSendFile;
        // groupSendFile above, which has no localId, returns 0 locally.
        return this.wrapper.groupSendFile(groupId, bundle, localId);
    }

    @Override
    public int groupSendLocation(String groupId, double latitude, double longitude, String label, String address) throws RemoteException {
        // Forwards to the wrapper, as chatSendLocation does for one-to-one chats.
        return this.wrapper.groupSendLocation(groupId, latitude, longitude, label, address);
    }

    @Override
    public int groupSendVoice(String groupId, String path, int duration) throws RemoteException {
        return 0;
    }

    @Override
    public boolean hasConversation(String number) throws RemoteException {
        return false;
    }

    @Override
    public int incomingContentShareHandle(long sessionId, boolean accept) throws RemoteException {
        return 0;
    }

    @Override
    public int initVideoShare(String number) throws RemoteException {
        return 0;
    }

    @Override
    public boolean isChatbotSupported() {
        return false;
    }

    public boolean isDataWarningRemindChecked() throws RemoteException {
        return this.wrapper.isDataWarningRemindChecked();
    }

    @Override
    public boolean isDirectTriggerCfs() throws RemoteException {
        return true;
    }

    @Override
    public boolean isFtAvailable(String number) throws RemoteException {
        // File-transfer availability is answered by the same isRcsUser check that serves
        // isImAvailable, isImAvailableWithTimeOut and isRcsUeser, so all four give the same answer
        // for a number.
        return this.wrapper.isRcsUser(number);
    }

    @Override
    public boolean isFtSupportStoreAndFoward() throws RemoteException {
        return true;
    }

    @Override
    public boolean isGroupMember(String groupId) throws RemoteException {
        return false;
    }

    @Override
    public boolean isGroupOwner(String groupId) throws RemoteException {
        return this.wrapper.isGroupOwner(groupId);
    }

    @Override
    public boolean isGroupOwnerIgnoreLoginState(String groupId) throws RemoteException {
        return false;
    }

    @Override
    public boolean isImAvailable(String number) throws RemoteException {
        return this.wrapper.isRcsUser(number);
    }

    @Override
    public boolean isImAvailableWithTimeOut(String number, boolean flag) throws RemoteException {
        // The boolean flag is not passed on; only the number reaches isRcsUser.
        return this.wrapper.isRcsUser(number);
    }

    @Override
    public boolean isImSupportStoreAndFoward() throws RemoteException {
        return true;
    }

    @Override
    public boolean isImWarnSfOn() throws RemoteException {
        return false;
    }

    @Override
    public boolean isMmsForFtHttp() throws RemoteException {
        return false;
    }

    @Override
    public boolean isRcsProvisioned() throws RemoteException {
        return false;
    }

    @Override
    public boolean isRcsUeser(String number) throws RemoteException {
        // The method name is used as the interface spells it; the wrapper call is isRcsUser.
        return this.wrapper.isRcsUser(number);
    }

    @Override
    public boolean isSeamlessMessagingUx() throws RemoteException {
        return false;
    }

    @Override
    public int login(String user, String password) throws RemoteException {
        return 0;
    }

    @Override
    public void makeLogout() throws RemoteException {
    }

    @Override
    public boolean needStoreNotification(String number) throws RemoteException {
        return false;
    }

    @Override
    public void preCallAccept(String number) throws RemoteException {
    }

    @Override
    public boolean preCallCreate(String number) throws RemoteException {
        return false;
    }

    @Override
    public boolean preCallDestroy() throws RemoteException {
        return false;
    }

    @Override
    public void preCallReject(String number) throws RemoteException {
    }

    @Override
    public void preCallSendCompserInfo(Bundle bundle) throws RemoteException {
    }

    @Override
    public void preCallSendCompserInfoByNumber(String number, Bundle bundle) throws RemoteException {
    }

    @Override
    public void preCallSendImage(String path) throws RemoteException {
    }

    @Override
    public void preCallSendImageByNumber(String number, String path) throws RemoteException {
    }

    @Override
    public void preCallSendImportance(int importance) throws RemoteException {
    }

    @Override
    public void preCallSendImportanceByNumber(String number, int importance) throws RemoteException {
    }

    @Override
    public void preCallsetCallState(int state) throws RemoteException {
    }

    @Override
    public void preCallsetCallStateByNumber(String number, int state) throws RemoteException {
    }

    @Override
    public String query(String keyword) throws RemoteException {
        return "";
    }

    @Override
    public String realTimeQuery(String keyword) throws RemoteException {
        return "";
    }

    @Override
    public void readGroupChatMessage(String groupId) throws RemoteException {
        this.wrapper.readGroupChatMessage(groupId);
    }

    @Override
    public void reportChatbotOrMessage(String target, String reason) {
    }

    @Override
    public int receiveFile(long messageId, long localId) throws RemoteException {
        // Receiving a file maps to the wrapper's downloadFile, with the message id and local id in
        // the same order.
        return this.wrapper.downloadFile(messageId, localId);
    }

    @Override
    public void refreshGroupList() throws RemoteException {
        this.wrapper.refreshGroupList();
    }

    @Override
    public int registerCallback(int type, IfMsgplusCb ifMsgplusCb) throws RemoteException {
        // The callback is stored under the wrapper, the given type and the package name;
        // unRegisterCallback must be called with the same type and callback to remove it.
        MsgCallbackDispatcher.getInstance().addCallback(this.wrapper, type, ifMsgplusCb, this.packageName);
        // Returns 0 after the dispatcher call, whatever that call did; a failure would only
        // surface as an exception from addCallback.
        return 0;
    }

    @Override
    public int rejectFile(long messageId, long localId) throws RemoteException {
        // The wrapper's rejectFile result is returned unchanged.
        return this.wrapper.rejectFile(messageId, localId);
    }

    @Override
    public void rejectGroupChatInvite(String groupId, String inviteInfo) throws RemoteException {
        this.wrapper.rejectGroupChatInvite(groupId, inviteInfo);
    }

    @Override
    public void rejectGroupInvite(String groupId) throws RemoteException {
        // Sends a null inviteInfo through the same wrapper call that rejectGroupChatInvite uses
        // with real invite details.
        this.wrapper.rejectGroupChatInvite(groupId, null);
    }

    @Override
    public void rejectAudioMessage(long messageId, String number) throws RemoteException {
    }

    @Override
    public void removeConversation(String number) throws RemoteException {
    }

    @Override
    public void removeMembers(String groupId, List<String> list) throws RemoteException {
        // The list goes to the wrapper with no null or empty check, unlike addGroupMembers.
        this.wrapper.removeMembers(groupId, list);
    }

    public int reportStatisticalEvent(int eventNo, String timeStamp) throws RemoteException {
        // The event number and timestamp string pass through unchanged; the timestamp is not
        // parsed here.
        return this.wrapper.reportStatisticalEvent(eventNo, timeStamp);
    }

    @Override
    public int requestCapabilitiesInCsCall(String number) throws RemoteException {
        return 0;
    }

    @Override
    public int requestContactCapabilities(String number) throws RemoteException {
        return this.wrapper.requestContactCapabilities(number);
    }

    @Override
    public int requestContactCapabilitiesEx(String number, boolean flag) throws RemoteException {
        return 0;
    }

    @Override
    public int requestMultiContactCapabilities(List<String> list) throws RemoteException {
        return 0;
    }

    public void requestSmsVerification(String number) throws RemoteException {
        this.wrapper.requestSmsVerification(number);
    }

    @Override
    public int resendGroupMessageLocation(long messageId, String groupId) throws RemoteException {
        return this.wrapper.resendGroupMessageLocation(messageId, groupId);
    }

    @Override
    public int resendMessageFile(long messageId, long localId) throws RemoteException {
        // Resending a file maps to the wrapper's resendFile with the same two ids.
        return this.wrapper.resendFile(messageId, localId);
    }

    @Override
    public int resendMessageFileWithBundle(Bundle bundle) {
        return 0;
    }

    @Override
    public int resendMessageIm(long messageId, String number) throws RemoteException {
        // Arguments keep their order: messageId first, then number.
        return this.wrapper.resendMessage(messageId, number);
    }

    @Override
    public void retrieveGroupChat(String groupId) throws RemoteException {
    }

    @Override
    public int saveNickname(String nickname) throws RemoteException {
        // Writes the global nickname that getGroupNickname reads back.
        return this.wrapper.setGlobalNickname(nickname);
    }

    @Override
    public void sendAudioMessage(String number, int duration, String path) throws RemoteException {
    }

    @Override
    public int sendComposingState(String number, int state) throws RemoteException {
        return this.wrapper.sendComposingState(number, state);
    }

    @Override
    public int sendFile(String number, String path, Bundle bundle) throws RemoteException {
        return 0;
    }

    @Override
    public int sendFileWithLocalId(String number, String path, long localId, Bundle bundle) throws RemoteException {
        // Of the one-to-one file senders, only this variant with a localId reaches the wrapper;
        // sendFile above returns 0 locally.
        return this.wrapper.sendFile(number, path, localId, bundle);
    }

    @Override
    public int sendFtReadReport(long messageId, long localId) throws RemoteException {
        // The file read report goes out through sendFileReadReport, keyed by both message id and
        // local id.
        return this.wrapper.sendFileReadReport(messageId, localId);
    }

    @Override
    public int sendGroupComposingState(String groupId, int state) throws RemoteException {
        return this.wrapper.sendGroupComposingState(groupId, state);
    }

    @Override
    public void sendGroupMessage(String groupId, String text) throws RemoteException {
    }

    @Override
    public void sendGroupMessageWithLocalId(String groupId, String text, long localId) throws RemoteException {
        // Only this localId variant forwards group text; sendGroupMessage above makes no wrapper
        // call.
        this.wrapper.sendGroupMessage(groupId, text, localId);
    }

    @Override
    public void sendGroupMessageWithLocalIdAt(String groupId, String text, long localId, List<String> list) throws RemoteException {
        // The list goes unchanged to sendGroupMessageWithAt together with the text and local id.
        this.wrapper.sendGroupMessageWithAt(groupId, text, localId, list);
    }

    @Override
    public int sendImReadReport(String id) throws RemoteException {
        // The id is a String here, while sendImReadReportFromNotification passes a long message id
        // to a different wrapper call.
        return this.wrapper.sendMessageReadReport(id);
    }

    public int sendImReadReportFromNotification(long messageId) throws RemoteException {
        return this.wrapper.sendImReadReportFromNotification(messageId);
    }

    @Override
    public int sendImage(String number, String path) throws RemoteException {
        return 0;
    }

    @Override
    public int sendLocation(String number, double latitude, double longitude, String label, String address) throws RemoteException {
        return 0;
    }

    @Override
    public int sendMassFile(String number, List<String> list, Bundle bundle, long localId) throws RemoteException {
        // The number comes first and the list second, the same order as the wrapper's
        // sendMassFile.
        return this.wrapper.sendMassFile(number, list, bundle, localId);
    }

    @Override
    public int sendMassLocation(List<String> list, double latitude, double longitude, String label, String address) throws RemoteException {
        return 0;
    }

    @Override
    public int sendMassLocationExt(String number, List<String> list, double latitude, double longitude, String label, String address) throws RemoteException {
        // This variant with a leading number is the one forwarded; sendMassLocation above, which
        // has no number, returns 0 locally.
        return this.wrapper.sendMassLocation(number, list, latitude, longitude, label, address);
    }

    @Override
    public int sendMassMessage(String number, List<String> list, String text, long localId) throws RemoteException {
        // The argument order matches the wrapper's sendMassMessage exactly.
        return this.wrapper.sendMassMessage(number, list, text, localId);
    }

    @Override
    public int sendMessageIm(String number, String text) throws RemoteException {
        return 0;
    }

    @Override
    public int sendMessageImWithLocalId(String number, String text, long localId) throws RemoteException {
        // The arguments are reordered here: the wrapper takes localId first and number last, the
        // reverse of this method's parameter order. Keep this order when editing, since text and
        // number are both Strings and would compile if swapped.
        return this.wrapper.sendMessage(localId, text, number);
    }

    @Override
    public void sendNote(String number, String text) throws RemoteException {
    }

    @Override
    public void sendResponseToChatbot(String chatbotUri, String text, String postback, String trafficType, String extra) {
    }

    @Override
    public int sendRevokeMessageIm(long messageId) throws RemoteException {
        // The message id passes through to the wrapper's own revoke method.
        return this.wrapper.sendRevokeMessageIm(messageId);
    }

    @Override
    public int sendVideo(String number, String path) throws RemoteException {
        return 0;
    }

    @Override
    public int sendVoice(String number, String path, int duration) throws RemoteException {
        return 0;
    }

    @Override
    public int setAllowSendDisplayStatus(boolean allow) throws RemoteException {
        // The wrapper's result is returned, unlike setRequestDisplayStatus, which discards it.
        return this.wrapper.setAllowSendDisplayStatus(allow);
    }

    @Override
    public void setAutoAcceptGroupInviter(boolean autoAccept) throws RemoteException {
        // The interface name ends in "Inviter" and the wrapper name in "Invite"; the boolean
        // passes through unchanged.
        this.wrapper.setAutoAcceptGroupInvite(autoAccept);
    }

    @Override
    public int setCsCallIdle() throws RemoteException {
        return 0;
    }

    @Override
    public int setCsCallIdleWithNumber(String number) throws RemoteException {
        return 0;
    }

    @Override
    public int setCsCallOffHook(String number) throws RemoteException {
        return 0;
    }

    public void setDataWarningRemindChecked() throws RemoteException {
        this.wrapper.setDataWarningRemindChecked();
    }

    @Override
    public int setGroupMessageRequestDeliveryStatus(boolean enable) throws RemoteException {
        // The wrapper's result is returned unchanged.
        return this.wrapper.setGroupMessageRequestDeliveryStatus(enable);
    }

    @Override
    public void setIncallChatThreadId(long threadId) throws RemoteException {
    }

    @Override
    public int setLocalVideoSurfaceHandle(Surface surface) throws RemoteException {
        return 0;
    }

    @Override
    public int setRemoteVideoSurfaceHandle(Surface surface) throws RemoteException {
        return 0;
    }

    @Override
    public int setRequestDeliveryStatus(boolean enable) throws RemoteException {
        // Returns the wrapper's result, so callers see its status code here but not from
        // setRequestDisplayStatus.
        return this.wrapper.setRequestDeliveryStatus(enable);
    }

    @Override
    public void setRequestChatbotResult(String chatbotUri, boolean result) {
    }

    @Override
    public int setRequestDisplayStatus(boolean enable) throws RemoteException {
        // The wrapper call's outcome is not kept, so only an exception from it would reach the
        // caller.
        this.wrapper.setRequestDisplayStatus(enable);
        // Returns 0 after the wrapper call, whatever that call did.
        return 0;
    }

    @Override
    public int setVideoShareCameraRotate(int rotation) throws RemoteException {
        return 0;
    }

    @Override
    public void shareSketchAccept() throws RemoteException {
    }

    @Override
    public void shareSketchCancel() throws RemoteException {
    }

    @Override
    public void shareSketchCreate(boolean flag) throws RemoteException {
    }

    @Override
    public void shareSketchEnd() throws RemoteException {
    }

    @Override
    public boolean shareSketchInit(String number, int type) throws RemoteException {
        return false;
    }

    @Override
    public void shareSketchReject() throws RemoteException {
    }

    @Override
    public void shareSketchSaveDB(Bundle bundle) throws RemoteException {
    }

    @Override
    public void shareSketchSendInfo(Bundle bundle) throws RemoteException {
    }

    @Override
    public int switchVideoShareCamera() throws RemoteException {
        return 0;
    }

    @Override
    public int termVideoShare(boolean flag) throws RemoteException {
        return 0;
    }

    @Override
    public void transferChairmanRight(String groupId, String number) throws RemoteException {
        // The group id and new owner number pass through in the same order to transferChairman.
        this.wrapper.transferChairman(groupId, number);
    }

    @Override
    public void unRegisterCallback(int type, IfMsgplusCb ifMsgplusCb) throws RemoteException {
        // Removal needs the same wrapper, type, callback and package name that were used to add;
        // with a null Context at construction, the package name in the key is null for both add
        // and remove.
        MsgCallbackDispatcher.getInstance().removeCallback(this.wrapper, type, ifMsgplusCb, this.packageName);
    }

    @Override
    public int updateAfterSuccessfulServiceAttempt(String number) throws RemoteException {
        return 0;
    }

    @Override
    public int updateNonRCSCapabilities(String number) throws RemoteException {
        return 0;
    }

    @Override
    public void updateGroupTopic(String groupId, String topic) throws RemoteException {
        // Calls updateGroupNameLocally, while updateServerTopic below calls updateGroupName; they
        // are separate wrapper calls, so choose between the two methods with care.
        this.wrapper.updateGroupNameLocally(groupId, topic);
    }

    @Override
    public void updateServerTopic(String groupId, String topic) throws RemoteException {
        // Uses the wrapper's updateGroupName rather than the local variant used by
        // updateGroupTopic.
        this.wrapper.updateGroupName(groupId, topic);
    }

    @Override
    public boolean warnIMmessageDeferredIfNeed(String number) throws RemoteException {
        return false;
    }

}
