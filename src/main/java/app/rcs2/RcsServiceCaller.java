/*
 * Exposes a remotely bound messaging service to the rest of the app through a single shared
 * object, so callers never handle an unbound state or remote exceptions themselves. getInstance
 * creates that object once and, on every call, reloads the service reference from ServiceHolder;
 * the wrapper methods then read that reference, skip the call when it is null (or, for some, when
 * it is not a MsgplusServiceProxy), and turn RemoteException or SecurityException into a log line
 * plus a fixed fallback value. A few methods add logic of their own: file resend and cancel fan
 * out to a second file type, input-size limits are parsed and clamped from configuration strings,
 * and leaving groups before a conversation is deleted strips a wrapping character from each end of
 * every identifier.
 */
package app.rcs2;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;

import app.rcs.api.RcsConfig;

import app.rcs.msgplus.MsgplusServiceProxy;

import com.hihonor.mms.appfeature.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.rcs.commonInterface.IfMsgplus;
import com.hihonor.rcs.commonInterface.IfMsgplusCb;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.Collection;
import java.util.List;

import app.media.RcsLog;
import app.media.SafeParseUtils;
import app.media.ServiceHolder;

/**
 * Keeps no state besides the current service reference. The private constructor means the only way
 * to get an instance is getInstance, which is also the only place that refreshes that reference.
 */
public class RcsServiceCaller {
    /**
     * Created lazily and only read or written while holding LOCK, so the lock alone orders access
     * to it.
     */
    private static RcsServiceCaller instance = null;
    /**
     * Guards both the one-time creation of the instance and the service refresh that follows it in
     * getInstance; the wrapper methods never take it.
     */
    private static final Object LOCK = new Object();
    /**
     * getInstance may replace it, with null too, while another thread is in a call, so each method
     * reads it once into a local.
     */
    private volatile IfMsgplus service;

    /**
     * getInstance overwrites this value right after construction, so on the first call
     * ServiceHolder is asked for the service twice.
     */
    private RcsServiceCaller() {
        this.service = (IfMsgplus) ServiceHolder.getService().orElse(null);
    }

    private void setService(IfMsgplus service) {
        this.service = service;
    }

    /**
     * Every call, not only the first, overwrites the service reference with whatever ServiceHolder
     * holds at that moment, including null when its Optional is empty. A caller that keeps an
     * RcsServiceCaller in a field therefore sees a newly bound or lost service only after someone
     * calls getInstance again. The lock makes creation happen once and serialises concurrent
     * refreshes, but wrapper methods running on other threads may still be using the previous
     * reference.
     */
    public static RcsServiceCaller getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new RcsServiceCaller();
            }
            instance.setService((IfMsgplus) ServiceHolder.getService().orElse(null));
            return instance;
        }
    }

    /**
     * Reflects only the reference stored by the last getInstance and does not contact the remote
     * side, so it can be true while remote calls still fail and fall back to defaults.
     */
    public boolean isServiceBound() {
        return this.service != null;
    }

    /**
     * The service's return value goes only into the verbose log and is not returned, so a caller
     * cannot tell whether registration took effect. With no service the registration is dropped
     * without any log.
     */
    public void registerCallback(int tag, IfMsgplusCb m) {
        IfMsgplus service = this.service;
        if (service == null) {
            return;
        }

        try {
            RcsLog.logVerbose("RcsServiceCaller", "registerCallback " + tag + ", result = "
                    + service.registerCallback(tag, m));
        } catch (RemoteException | SecurityException e) {
            RcsLog.logWarn("RcsServiceCaller", "registerCallback " + tag + " exception occurs");
        }
    }

    /**
     * Counterpart of registerCallback that forwards the same tag and callback pair; with no
     * service nothing is logged, and the verbose log line appears only after the remote call
     * returned normally.
     */
    public void unregisterCallback(int tag, IfMsgplusCb m) {
        IfMsgplus service = this.service;
        if (service == null) {
            return;
        }

        try {
            service.unRegisterCallback(tag, m);
            RcsLog.logVerbose("RcsServiceCaller", "unRegisterCallback " + tag);
        } catch (RemoteException | SecurityException e) {
            RcsLog.logWarn("RcsServiceCaller", "unregisterCallback " + tag + " exception occurs");
        }
    }

    /**
     * Returns the service's own status code, or 1 when there is no service or the call throws. A
     * caller therefore cannot tell a 1 produced by the service apart from this local fallback.
     */
    public int saveNickname(String nickName) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                return service.saveNickname(nickName);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", e.toString());
            }
        }
        return 1;
    }

    /**
     * query if RCS user is logged in
     * @return true, the RCS user is logged in; false, the RCS user is logged out
     */
    public boolean isLoggedIn() {
        // A missing service and a failed call both read as logged out, so false does not prove the
        // user is logged out on the service side.
        IfMsgplus service = this.service;
        boolean isLoginState = false;
        if (service != null) {
            try {
                isLoginState = service.getLoginState();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getLoginState");
            }
        }
        return isLoginState;
    }

    /**
     * Unlike getCurrentUserNumber, the number is fetched only while getLoginState returns true,
     * and the fallback is an empty string rather than null. Two separate remote calls are made,
     * each able to throw into the same catch.
     */
    public String getLoggedInUserNumber() {
        IfMsgplus service = this.service;
        String phoneNumber = "";
        if (service != null) {
            try {
                if (service.getLoginState()) {
                    phoneNumber = service.getCurrentLoginUserNumber();
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getCurrentLoginUserNumber");
            }
        }
        return phoneNumber;
    }

    /**
     * Only a MsgplusServiceProxy exposes this call; for any other IfMsgplus, or null, the
     * instanceof test fails and the method returns without logging anything.
     */
    public void checkRcsAccount() {
        IfMsgplus service = this.service;
        if (service instanceof MsgplusServiceProxy) {
            try {
                ((MsgplusServiceProxy) service).checkRcsAccount();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when checkRcsAccount");
            }
        }
    }

    /**
     * Returns null, not an empty string, when unbound or on failure, and asks for the number
     * without checking login state first; compare getLoggedInUserNumber.
     */
    public String getCurrentUserNumber() {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                return service.getCurrentLoginUserNumber();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "getCurrentLoginUserNumber error");
            }
        }
        return null;
    }

    /**
     * The token is forwarded without checks. An unbound service also lands in the logged else
     * branch, because instanceof is false for null.
     */
    public void requestSmsVerification(String token) {
        IfMsgplus service = this.service;
        // Same type gate as checkRcsAccount, except that a mismatch is logged here.
        if (service instanceof MsgplusServiceProxy) {
            try {
                ((MsgplusServiceProxy) service).requestSmsVerification(token);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when requestSmsVerification");
            }
        } else {
            RcsLog.logWarn("RcsServiceCaller", "Call request smsVerification but current bind service is not CaasService");
        }
    }

    /**
     * Despite its name, this forwards to the proxy's registerDeviceWithCallback with phone number,
     * message and callback in that order. The method itself returns nothing, so any outcome can
     * only reach the caller through the callback.
     */
    public void requestSmsVerificationWithCallback(String phoneNumber, String message, IfMsgplusCb m) {
        IfMsgplus service = this.service;
        if (service instanceof MsgplusServiceProxy) {
            try {
                ((MsgplusServiceProxy)service).registerDeviceWithCallback(phoneNumber, message, m);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when requestSmsVerification");
            }
        } else {
            RcsLog.logWarn("RcsServiceCaller", "Call register rcs but current bind service is not CaasService");
        }
    }

    /**
     * Proxy-only like checkRcsAccount: a non-proxy or null service makes this a silent no-op.
     */
    public void checkAndPerformRcsLogin() {
        IfMsgplus service = this.service;
        if (service instanceof MsgplusServiceProxy) {
            try {
                ((MsgplusServiceProxy) service).checkAndPerformRcsLogin();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when checkAndPerformRcsLogin");
            }
        }
    }

    /**
     * -1 means no value was obtained, whether because the service is missing, is not a
     * MsgplusServiceProxy, or threw.
     */
    public int getNumMatch() {
        IfMsgplus service = this.service;
        int numMatch = -1;
        if (service instanceof MsgplusServiceProxy) {
            try {
                numMatch = ((MsgplusServiceProxy) service).getNumMatch();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getNumMatch");
            }
        }
        return numMatch;
    }

    /**
     * The name is forwarded as-is to getValueByNameFromXml; null comes back when unbound or on
     * failure, as well as whenever the service itself returns null.
     */
    public String getXmlValueByName(String xmlName) {
        IfMsgplus service = this.service;
        String result = null;
        if (service != null) {
            try {
                result = service.getValueByNameFromXml(xmlName);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getValueFormService");
            }
        }
        return result;
    }

    /**
     * A single remote query per call; false covers unbound, failure and a negative answer alike.
     */
    public boolean isImAvailable(String address) {
        IfMsgplus service = this.service;
        boolean isImAvailable = false;
        if (service != null) {
            try {
                isImAvailable = service.isImAvailable(address);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when isImAvailable");
            }
        }
        return isImAvailable;
    }

    /**
     * getCacheFirst is passed straight through; this wrapper sets no timeout of its own, and any
     * exception yields false.
     */
    public boolean isImAvailableWithTimeOut(String address, boolean getCacheFirst) {
        IfMsgplus service = this.service;
        boolean isImAvailable = false;
        if (service != null) {
            try {
                isImAvailable = service.isImAvailableWithTimeOut(address, getCacheFirst);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when isImAvailableWithTimeOut");
            }
        }
        return isImAvailable;
    }

    /**
     * Each of the three capability checks makes its own getContactCapabilities call instead of
     * sharing a cached result, so asking all three for one address costs three remote calls. A
     * null Capabilities, an unbound service or a failed call all give false.
     */
    public boolean isFileTransferSupported(String address) {
        IfMsgplus service = this.service;
        boolean isFileTransfereSupported = false;
        if (service != null) {
            try {
                Capabilities cap = service.getContactCapabilities(address);
                if (cap != null) {
                    isFileTransfereSupported = cap.isFileTransferSupported();
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isFileTransCapOn error");
            }
        }
        return isFileTransfereSupported;
    }

    /**
     * Same pattern as isFileTransferSupported, reading only the location-sharing flag from a
     * freshly fetched Capabilities.
     */
    public boolean isLocationSharingSupported(String address) {
        IfMsgplus service = this.service;
        boolean isLocationSharingSupported = false;
        if (service != null) {
            try {
                Capabilities cap = service.getContactCapabilities(address);
                if (cap != null) {
                    isLocationSharingSupported = cap.isLocationSharingSupported();
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "getLocationSharingCapabilityByNumber error");
            }
        }
        return isLocationSharingSupported;
    }

    /**
     * Same pattern again; a null Capabilities reports the recipient as offline.
     */
    public boolean isRecipientOnLine(String address) {
        IfMsgplus service = this.service;
        boolean isOnLine = false;
        if (service != null) {
            try {
                Capabilities cap = service.getContactCapabilities(address);
                if (cap != null) {
                    isOnLine = cap.isOnLine();
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isRecipientOnLine error");
            }
        }
        return isOnLine;
    }

    /**
     * Null when unbound or on failure, so callers must handle null before using the returned URL.
     */
    public String getFileUploadUrl(long msgId) {
        IfMsgplus service = this.service;
        String ans = null;
        if (service != null) {
            try {
                ans = service.getFileUpLoadUrlByMsgId(msgId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when isDirectFallbackSms");
            }
        }
        return ans;
    }

    /**
     * Unlike the other boolean queries in this class, the fallback here is true, so with no
     * service or a failed call this method reports true.
     */
    public boolean isMmsForFtHttp() {
        IfMsgplus service = this.service;
        boolean isMmsForFtHttp = true;
        if (service != null) {
            try {
                isMmsForFtHttp = service.isMmsForFtHttp();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when sendRevokeMessageIm");
            }
        }
        return isMmsForFtHttp;
    }

    /**
     * The message id is a String here, whereas sendNotificationReadReport takes a long id; false
     * is the fallback.
     */
    public boolean needStoreNotification(String messageId) {
        IfMsgplus service = this.service;
        boolean needStoreNotification = false;
        if (service != null) {
            try {
                needStoreNotification = service.needStoreNotification(messageId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "needStoreNotification error");
            }
        }
        return needStoreNotification;
    }

    /**
     * Proxy-only like checkRcsAccount; a non-proxy or null service makes this a silent no-op.
     */
    public void sendNotificationReadReport(long messageId) {
        IfMsgplus service = this.service;
        if (service instanceof MsgplusServiceProxy) {
            try {
                ((MsgplusServiceProxy) service).sendImReadReportFromNotification(messageId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when checkRcsAccount");
            }
        }
    }

    /**
     * Both URIs are compared by the service, not locally, so with no service even two identical
     * strings yield false.
     */
    public boolean compareUri(String firstUri, String secondUri) {
        IfMsgplus service = this.service;
        boolean isCompareUri = false;
        if (service != null) {
            try {
                isCompareUri = service.compareUri(firstUri, secondUri);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "compareUri error");
            }
        }
        return isCompareUri;
    }

    /**
     * send CATMSG message
     *
     * @param message indicates the message content
     * @param number  the number of send to
     */
    public void sendImMessage(String number, String message, long msgId) {
        // Argument order flips: the service method takes the message before the number. The info
        // log runs only when a service exists and before the remote call, so it records the
        // attempt rather than success.
        IfMsgplus service = this.service;
        if (service != null) {
            RcsLog.logInfo("RcsServiceCaller", "sendImMessageFinal(), localId:" + msgId);
            try {
                service.sendMessageImWithLocalId(message, number, msgId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "sendMessageIm error");
            }
        }
    }

    /**
     * The bundle is passed through untouched, and failures are logged only at verbose level, so
     * they may not show in release logs.
     */
    public void sendImFile(String number, String filename, long msgId, Bundle bundleArg) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.sendFileWithLocalId(number, filename, msgId ,bundleArg);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logVerbose("RcsServiceCaller", "Exception occur when sendImFile");
            }
        }
    }

    /**
     * Coordinates, address and URL are forwarded without validation; a null service makes this a
     * silent no-op.
     */
    public void sendLocation(String number, double latitude, double longitude, String address,
                             String loactionUrl) {
        if (service != null) {
            try {
                service.chatSendLocation(number, latitude, longitude, address, loactionUrl);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "sendLocation error");
            }
        }
    }

    /**
     * Forwards the message id and text for a group location resend; failures are only logged.
     */
    public void resendGroupMessageLocation(long msgId, String message) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.resendGroupMessageLocation(msgId, message);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "resendGroupMessageLocation error");
            }
        }
    }

    /**
     * attachId is forwarded unchanged alongside the message id.
     */
    public void resendMessageIm(long msgId, String attachId) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.resendMessageIm(msgId, attachId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "resendMessageIm error");
            }
        }
    }

    /**
     * The whole resend request travels in the bundle; nothing is read from it here.
     */
    public void resendMessageFileWithBundle(Bundle bundle) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.resendMessageFileWithBundle(bundle);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "resendMessageFile error");
            }
        }
    }

    /**
     * Both resend calls share one try block, so if the first throws, the type 3 resend is skipped.
     */
    public void resendMessageFile(long msgId, long lFileType) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.resendMessageFile(msgId, lFileType);
                // a mass transfer (type 2) also resends its receiver side (type 3)
                if (lFileType == 2L) {
                    service.resendMessageFile(msgId, 3L);
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "resendMessageFile error");
            }
        }
    }

    /**
     * The long passed as timeStamp is forwarded together with the message text; nothing is
     * returned, so callers cannot learn whether anything was deleted.
     */
    public void deleteMessageItem(long timeStamp, String message) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.deleteMessageItem(timeStamp, message);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "deleteMessageItem error");
            }
        }
    }

    /**
     * isComposing is an int forwarded unchanged; this wrapper gives no meaning to its values.
     */
    public void sendComposingState(String number, int isComposing) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.sendComposingState(number, isComposing);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller",  "sendComposingState exception");
            }
        }
    }

    /**
     * Sends a read report addressed by number; no message id is involved at this level.
     */
    public void sendImReadReport(String number) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.sendImReadReport(number);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "sendImReadReport error");
            }
        }
    }

    /**
     * The argument named timeStamp is what getGlobalMsgIdByMsgId receives as its message id. An
     * empty string comes back when unbound or on failure.
     */
    public String getGlobalMsgId(long timeStamp) {
        IfMsgplus service = this.service;
        String ans = "";
        if (service != null) {
            try {
                ans = service.getGlobalMsgIdByMsgId(timeStamp);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getGlobalMsgIdByMsgId");
            }
        }
        return ans;
    }

    /**
     * Asks the service directly rather than going through getContactCapabilities like
     * isFileTransferSupported does; false is the fallback.
     */
    public boolean isFtAvailable(String address) {
        IfMsgplus service = this.service;
        boolean isFtAvailable = false;
        if (service != null) {
            try {
                isFtAvailable = service.isFtAvailable(address);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isFtAvailable error");
            }
        }
        return isFtAvailable;
    }

    /**
     * 0 is the fallback, so a caller cannot tell a failed or skipped call from a service result of
     * 0.
     */
    public int revokeMessageIm(long timeStamp) {
        IfMsgplus service = this.service;
        int ans = 0;
        if (service != null) {
            try {
                ans = service.sendRevokeMessageIm(timeStamp);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when sendRevokeMessageIm"); 
            }
        }
        return ans;
    }

    /**
     * Proxy-only; isDataWarningRemindChecked is the matching query.
     */
    public void setDataWarningRemindChecked() {
        IfMsgplus service = this.service;
        if (service instanceof MsgplusServiceProxy) {
            try {
                ((MsgplusServiceProxy) service).setDataWarningRemindChecked();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when setDataWarningRemindChecked");
            }
        }
    }

    /**
     * updateServerTopic and updateGroupTopic are separate service calls with the same arguments;
     * neither wrapper calls the other.
     */
    public void updateServerTopic(String groupId, String topic) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.updateServerTopic(groupId, topic);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when updateServerTopic");
            }
        }
    }

    /**
     * Forwards to updateGroupTopic only; use updateServerTopic for the server-side call.
     */
    public void updateGroupTopic(String groupId, String topic) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.updateGroupTopic(groupId, topic);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when updateGroupTopic");
            }
        }
    }

    /**
     * Null when unbound or on failure; the group id is included in the warning log.
     */
    public String getGroupTopic(String groupId) {
        IfMsgplus service = this.service;
        String topic = null;
        if (service != null) {
            try {
                topic = service.getGroupTopic(groupId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getGroupTopic for " + groupId);
            }
        }
        return topic;
    }

    /**
     * false when unbound or on failure.
     */
    public boolean isSeamlessMessagingUx() {
        IfMsgplus service = this.service;
        boolean isSeamlessMessagingUx = false;
        if (service != null) {
            try {
                isSeamlessMessagingUx = service.isSeamlessMessagingUx();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isSeamlessMessagingUx Exception");
            }
        }
        return isSeamlessMessagingUx;
    }

    /**
     * Forwards number and nickName, in that order, to groupModifyDisplayName.
     */
    public void updateGroupDisplayName(String number, String nickName) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.groupModifyDisplayName(number, nickName);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when updateNickname");
            }
        }
    }

    /**
     * Forwards both ids in order; the warning on failure shares its text with the group exit
     * methods.
     */
    public void transferChairmanRight(String id, String peer) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.transferChairmanRight(id, peer);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "exitRcsGroupChat error");
            }
        }
    }

    /**
     * Empty string fallback; failures are logged at verbose level together with the exception
     * text.
     */
    public String getGroupNickname() {
        IfMsgplus service = this.service;
        String ret = "";
        if (service != null) {
            try {
                ret = service.getGroupNickname();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logVerbose("RcsServiceCaller", "getGroupNickname" + e.toString());
            }
        }
        return ret;
    }

    /**
     * false when unbound or on failure.
     */
    public boolean isChatbotSupported() {
        IfMsgplus service = this.service;
        boolean isChatbotSupported = false;
        if (service != null) {
            try {
                isChatbotSupported = service.isChatbotSupported();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when setRequestChatbotResult");
            }
        }
        return isChatbotSupported;
    }

    /**
     * The boolean is forwarded unchanged together with the id.
     */
    public void setRequestChatbotResult(String id, boolean type) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.setRequestChatbotResult(id, type);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when setRequestChatbotResult");
            }
        }
    }

    /**
     * All five strings are forwarded in order without checks.
     */
    public void sendResponseToChatbot(String chatbotId, String conversationId, String contributionId,
                                      String displayText, String postbackData) {
        if (service != null) {
            try {
                service.sendResponseToChatbot(chatbotId, conversationId, contributionId, displayText,
                        postbackData);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when sendResponseToChatbot");
            }
        }
    }

    /**
     * Forwards to getImSesionStart; 0 is the fallback.
     */
    public int getImSessionStart() {
        IfMsgplus service = this.service;
        int ans = 0;
        if (service != null) {
            try {
                ans = service.getImSesionStart();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "getRcsImSessionStartValue error");
            }
        }
        return ans;
    }

    /**
     * get message cap validity time
     *
     * @return timer
     */
    public int getMessageCapValidityTime() {
        // 0 when unbound or on failure, so callers receive a validity time of zero in those cases.
        IfMsgplus service = this.service;
        int ans = 0;
        if (service != null) {
            try {
                ans = service.getMsgCapValidityTime();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "getMessageCapValidityTime exception");
            }
        }
        return ans;
    }

    /**
     * 0 is the fallback; on success the value is also logged at info level.
     */
    public int getWarFileSizeLimit() {
        IfMsgplus service = this.service;
        int warFileSizeLimit = 0;
        if (service != null) {
            try {
                warFileSizeLimit = service.getWarFileSizePermited();
                RcsLog.logInfo("RcsServiceCaller FileTrans: ", " iWarFileSizePermit : " + warFileSizeLimit);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller FileTrans: ", "Can not get the iWarFileSizePermit from the rcsService");
            }
        }
        return warFileSizeLimit;
    }

    /**
     * Unlike getWarFileSizeLimit, whose fallback is 0, this returns a positive default, so callers
     * still get a usable limit without the service.
     */
    public int getMaxFileSize() {
        IfMsgplus service = this.service;
        // 10 MB when the service cannot be queried
        int maxFileSize = 10485760;
        if (service != null) {
            try {
                maxFileSize = service.getMaxFileSizePermited();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller FileTrans: ", "Can not get the iMaxFileSizePermit from the rcsService");
            }
        }
        return maxFileSize;
    }

    /**
     * Empty string fallback.
     */
    public String getChatbotInfoUrl() {
        IfMsgplus service = this.service;
        String url = "";
        if (service != null) {
            try {
                url = service.getChatbotInfoUrl();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getChatbotInfoUrl");
            }
        }
        return url;
    }

    /**
     * Empty string fallback.
     */
    public String getChatbotDirectoryUrl() {
        IfMsgplus service = this.service;
        String url = "";
        if (service != null) {
            try {
                url = service.getChatbotDirectoryUrl();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getChatbotDirectoryUrl");
            }
        }
        return url;
    }

    /**
     * 0 is the fallback and cannot be told apart from a service state of 0.
     */
    public int getGroupSyncState() {
        IfMsgplus service = this.service;
        int syncState = 0;
        if (service != null) {
            try {
                syncState = service.getGroupSyncState();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "getGroupSyncState Exception");
            }
        }
        return syncState;
    }

    /**
     * false when unbound or on failure.
     */
    public boolean isDirectTriggerCfs() {
        IfMsgplus service = this.service;
        boolean isDirectFallbackSms = false;
        if (service != null) {
            try {
                isDirectFallbackSms = service.isDirectTriggerCfs();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when isDirectFallbackSms");
            }
        }
        return isDirectFallbackSms;
    }

    /**
     * The service takes the recipient list before the text, so the arguments are reordered to
     * messageId, strArray, msg, fileId. An unbound service is logged at error level rather than
     * ignored.
     */
    public void sendMassImMessage(String messageId, String msg, long fileId, List<String> strArray) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.sendMassMessage(messageId, strArray, msg, fileId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logError("RcsServiceCaller", "sendMassImMessage Exception");
            }
        } else {
            RcsLog.logError("RcsServiceCaller","return sendMassImMessageFinal with aMsgPlus null");
        }
    }

    /**
     * Forwards to sendMassLocationExt with the recipient list second and the location values after
     * it.
     */
    public void sendMassLocation(String messageId, List<String> strArray, double latitude,
                                 double longitude, String address, String loactionUrl) {
        if (service != null) {
            try {
                service.sendMassLocationExt(messageId, strArray, latitude, longitude, address,
                        loactionUrl);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "sendMassLocation error");
            }
        }
    }

    /**
     * Returns the service's array, or null when unbound or on failure.
     */
    public String[] createMassByMemberList(List<String> peers) {
        IfMsgplus service = this.service;
        String[] ret = null;
        if (service != null) {
            try {
                ret = service.createMassByMemberList(peers);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "create mass fail");
            }
        }
        return ret;
    }

    /**
     * applyToAll is forwarded unchanged; failures are only logged.
     */
    public void dismissGroup(String groupId, boolean applyToAll) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.dismissGroup(groupId, applyToAll);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "exitRcsGroupChat error");
            }
        }
    }

    /**
     * Same shape as dismissGroup; exitGroupsBeforeDeleteConversation calls the same service method
     * with applyToAll set to false.
     */
    public void exitGroup(String groupId, boolean applyToAll) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.exitGroup(groupId, applyToAll);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "exitRcsGroupChat error");
            }
        }
    }

    /**
     * The verbose log is written before the type check, so it appears even when nothing is
     * reported.
     */
    public void reportStatisticalEvent(int type, String msg) {
        IfMsgplus service = this.service;
        RcsLog.logVerbose("RcsServiceCaller", "reportStatisticalEvent");
        if (service instanceof MsgplusServiceProxy) {
            try {
                ((MsgplusServiceProxy)service).reportStatisticalEvent(type, msg);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception_reportStatisticalEvent");
            }
        }
    }

    /**
     * The requested value is logged before the null check, so it appears even when no service is
     * bound.
     */
    public void setGroupDeliveryStatusRequest(boolean type) {
        IfMsgplus service = this.service;
        RcsLog.logInfo("RcsServiceCaller", "setGroupChatDeliveryStatus request is " + type);
        if (service != null) {
            try {
                service.setGroupMessageRequestDeliveryStatus(type);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller",
                        "setGroupMessageRequestDeliveryStatus error");
            }
        }
    }

    /**
     * The member list is forwarded unchanged; nothing is returned.
     */
    public void removeMembers(String id, List<String> list) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.removeMembers(id, list);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when removeMembers");
            }
        }
    }

    /**
     * Members are passed as PeerInformation objects, unlike removeMembers, which takes plain
     * strings.
     */
    public void addGroupMembers(String handle, List<PeerInformation> members) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.addGroupMembers(handle, members);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "addGroupMembers error");
            }
        }
    }

    /**
     * Empty string fallback.
     */
    public String getSpecificChatbotsUrl() {
        IfMsgplus service = this.service;
        String url = "";
        if (service != null) {
            try {
                url = service.getSpecificChatbotsUrl();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getSpecificChatbotsUrl");
            }
        }
        return url;
    }

    /**
     * 0 is the fallback, so callers see a limit of zero members when unbound or on failure.
     */
    public int getMaxGroupMemberSize() {
        IfMsgplus service = this.service;
        int ret = 0;
        if (service != null) {
            try {
                ret = service.getMaxGroupMemberSize();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "getMaxGroupMemberSize Exception");
            }
        }
        return ret;
    }

    /**
     * Empty string fallback.
     */
    public String getLocalPhoneNumber() {
        IfMsgplus service = this.service;
        String ret = "";
        if (service != null) {
            try {
                ret = service.getLocalPhoneNumber();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "getLocalPhoneNumber Exception");
            }
        }
        return ret;
    }

    /**
     * Empty string fallback.
     */
    public String getIdentityInSearch() {
        IfMsgplus service = this.service;
        String result = "";
        if (service != null) {
            try {
                result = service.getIdentityInSearch();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getIdentityInSearch");
            }
        }
        return result;
    }

    /**
     * Fire-and-forget; no result or completion is reported back.
     */
    public void refreshGroupList() {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.refreshGroupList();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "refreshGroupList Exception");
            }
        }
    }

    /**
     * Forwards the contribution id unchanged.
     */
    public void readGroupChatMessage(String ContributionId) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.readGroupChatMessage(ContributionId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "readGroupChatMessage error");
            }
        }
    }

    /**
     * Forwards the group id; failures are only logged.
     */
    public void retrieveGroupChat(String groupId) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.retrieveGroupChat(groupId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when retrieveGroupChat");
            }
        }
    }

    /**
     * The info log runs only after the remote call returned without an exception.
     */
    public void sendGroupComposingState(String groupId, int isComposing) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.sendGroupComposingState(groupId, isComposing);
                RcsLog.logInfo("RcsServiceCaller FileTrans: ", "sendGroupComposingState Composing");
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller",
                        "sendGroupComposingState error");
            }
        }
    }

    /**
     * The first parameter takes the position that sendLocation gives to the number, and the second
     * sits beside the coordinates, as sendLocation's address does.
     */
    public void sendGroupLocation(String address, double latitude, double longitude,
                                  String address2, String loactionUrl) {
        if (service != null) {
            try {
                service.groupSendLocation(address, latitude, longitude, address2, loactionUrl);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller",
                        "groupSendLocation error");
            }
        }
    }

    /**
     * Failures are logged only at verbose level.
     */
    public void sendGroupFile(String groupId, Bundle bundle, long fileId) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.groupSendFileWithLocalId(groupId, bundle, fileId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logVerbose("RcsServiceCaller",
                        "Exception accor when sendGroupFile");
            }
        }
    }

    /**
     * A null or empty mention list selects the plain group send; otherwise the list goes to
     * sendGroupMessageWithLocalIdAt. For example, null and an empty list behave the same, while a
     * one-entry list takes the mention path.
     */
    public void sendGroupMessageWithMentions(String groupId, String msg, long fileId,
                                             List<String> metionList) {
        if (service != null) {
            try {
                if (metionList == null || metionList.size() <= 0) {
                    service.sendGroupMessageWithLocalId(groupId, msg, fileId);
                } else {
                    RcsLog.logVerbose("RcsServiceCaller",
                            "metionList:" + metionList.size());
                    service.sendGroupMessageWithLocalIdAt(groupId, msg, fileId, metionList);
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logError("RcsServiceCaller",
                        "sendGroupMessage Exception");
            }
        }
    }

    /**
     * Always takes the plain branch of sendGroupMessageWithMentions, because it passes null as the
     * mention list.
     */
    public void sendGroupMessage(String groupId, String msg, long fileId) {
        sendGroupMessageWithMentions(groupId, msg, fileId, null);
    }

    /**
     * Failures are logged only at verbose level.
     */
    public void sendMassFile(String groupId, List<String> lists, Bundle bundle, long fileId) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.sendMassFile(groupId, lists, bundle, fileId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logVerbose("RcsServiceCaller", "Exception accor when sendMassFile");
            }
        }
    }

    /**
     * Forwards to isRcsUeser; false when unbound or on failure.
     */
    public boolean isRcsUser(String phone) {
        IfMsgplus service = this.service;
        boolean isRcs = false;
        if (service != null) {
            try {
                isRcs = service.isRcsUeser(phone);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isRcsUser Exception");
            }
        }
        return isRcs;
    }

    /**
     * Does nothing for a null or empty collection. The loop shares one try block, so a remote
     * failure stops it and the remaining groups are not exited.
     */
    public void exitGroupsBeforeDeleteConversation(Collection<String> selectThreadNumber) {
        IfMsgplus service = this.service;
        if (service != null && selectThreadNumber != null && !selectThreadNumber.isEmpty()) {
            try {
                for (String element : selectThreadNumber) {
                    // Strips one character from each end: "<123>" becomes "123" and "ab" becomes
                    // an empty id. An entry of length 0 or 1 throws
                    // StringIndexOutOfBoundsException and a null entry throws
                    // NullPointerException, and neither is caught here.
                    String groupId = element.substring(1, element.length() - 1);
                    service.exitGroup(groupId, false);
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller",
                        "exitGroupChatBeforeDeleteConversation Exception");
            }
        }
    }

    /**
     * Returns nothing; whatever getSubscribeInfo produces is not used by this method.
     */
    public void fetchSubscribeInfo(String number) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.getSubscribeInfo(number);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller",
                        "Exception occurs when checkMembersManageType");
            }
        }
    }

    /**
     * Empty string fallback, so an empty return means no group id was obtained.
     */
    public String createGroup(String topic, List<PeerInformation> contacts) {
        IfMsgplus service = this.service;
        String ret = "";
        if (service != null) {
            try {
                ret = service.createGroup(topic, contacts);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "createGroup Exception");
            }
        }
        return ret;
    }

    /**
     * false when unbound or on failure.
     */
    public boolean isRcsProvisioned() {
        IfMsgplus service = this.service;
        boolean isProvisioned = false;
        if (service != null) {
            try {
                isProvisioned = service.isRcsProvisioned();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when check is rcs provisioned");
            }
        }
        return isProvisioned;
    }

    /**
     * The info log precedes the remote call, so it records the attempt rather than success.
     */
    public void acceptFile(long msgId, long lFileType) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                RcsLog.logInfo("RcsServiceCaller FileTrans: ", "Accept File msgId: " + msgId);
                service.receiveFile(msgId, lFileType);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logInfo("RcsServiceCaller FileTrans: ", "acceptFile error");
            }
        }
    }

    /**
     * A non-zero result triggers exactly one more identical call, and the second result is
     * ignored. For example, results 1 and then 1 leave the method having made two calls with
     * nothing further logged. An exception from either call leads to the same info log.
     */
    public void rejectFile (long msgId, long lFileType) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                RcsLog.logInfo("RcsServiceCaller FileTrans: ", " RejectFile  msgId." + msgId);
                int ret = service.rejectFile(msgId, lFileType);
                if (ret != 0) {
                    service.rejectFile(msgId, lFileType);
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logInfo("RcsServiceCaller FileTrans: ", " RejectFile error");
            }
        } else {
            RcsLog.logWarn("RcsServiceCaller FileTrans: ", " RejectFile error, because rcsservice is null.");
        }
    }

    /**
     * Both result codes are only logged. A non-zero first result does not stop the type 2
     * follow-up, but an exception does, because both calls share one try.
     */
    public void cancelFile(long msgId, boolean isAutoReject, long lFileType) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                int ret = service.cancelFile(msgId, isAutoReject, lFileType);
                if (ret != 0) {
                    RcsLog.logInfo("RcsServiceCaller FileTrans: ", "cancefile failed! msgID is" + msgId);
                } else {
                    String info = "cancefile success! msgID is" + msgId;
                    RcsLog.logInfo("RcsServiceCaller FileTrans: ", info);
                }

                // a mass transfer (type 2) also cancels its receiver side (type 3)
                if (lFileType == 2L) {
                    int ret2 = service.cancelFile(msgId, isAutoReject, 3L);
                    if (ret2 != 0) {
                        RcsLog.logInfo("RcsServiceCaller FileTrans: ", "cancelMassFile failed! msgID is" + msgId);
                    } else {
                        RcsLog.logInfo("RcsServiceCaller FileTrans: ", "cancelMassFile success! msgID is" + msgId);
                    }
                }
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller FileTrans: ", "cancelFile error");
            }
        }
    }

    /**
     * nafUrl, rand and autn are forwarded unchanged; an empty string is returned when unbound or
     * on failure.
     */
    public String getGbaAuthResult(String nafUrl, String rand, String autn) {
        IfMsgplus service = this.service;
        String result = "";
        if (service != null) {
            try {
                result = service.getGbaAuthResult(nafUrl, rand, autn);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when getGbaAuthResult");
            }
        }
        return result;
    }

    /**
     * Proxy-only; false when the service is missing, is not a proxy, or throws.
     */
    public boolean isDataWarningRemindChecked() {
        IfMsgplus service = this.service;
        boolean isDataWarningRemindChecked = false;
        if (service instanceof MsgplusServiceProxy) {
            try {
                isDataWarningRemindChecked = ((MsgplusServiceProxy) service).isDataWarningRemindChecked();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when isDataWarningRemindChecked");
            }
        }
        return isDataWarningRemindChecked;
    }

    /**
     * The type value is forwarded unchanged together with the message id.
     */
    public void sendFtReadReport(long msgId, long type) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.sendFtReadReport(msgId, type);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "sendFtReadReport error");
            }
        }
    }

    /**
     * The argument named timeStamp is passed to getIncallChatState; false is the fallback.
     */
    public boolean isIncallChatting(long timeStamp) {
        IfMsgplus service = this.service;
        boolean isIncallChat = false;
        if (service != null) {
            try {
                isIncallChat = service.getIncallChatState(timeStamp);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isIncallChatting fail");
            }
        }
        return isIncallChat;
    }

    /**
     * Forwards the flag; failures are only logged.
     */
    public void setAllowSendDisplayStatus(boolean isAllow) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.setAllowSendDisplayStatus(isAllow);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "setAllowSendDisplayStatus error");
            }
        }
    }

    public int getMaxInputSizeCapped() {
        IfMsgplus service = this.service;
        // This profile check comes before any service access and returns 2048 without reading
        // configuration.
        if (RcsConfig.isChinaProfile() && !RcsConfig.isMaapVersion()) {
            return 2048;
        }

        String value = "";
        if (service != null) {
            try {
                value = service.getDmConfig(1);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "updateMaxInputSize getDmConfig error");
            }
        }
        int maxInputSize = 0;
        try {
            // If parsing throws IllegalArgumentException, for example for the empty fallback
            // string, maxInputSize stays 0.
            maxInputSize = SafeParseUtils.parseIntOrThrow(value);
        } catch (IllegalArgumentException e) {
            RcsLog.logWarn("RcsServiceCaller", "updateMaxInputSize NumberFormatException error");
        }
        // 0 and 16 are both replaced by 500; any other value, including a negative one, passes
        // through to the cap below.
        if (maxInputSize == 0 || maxInputSize == 16) {
            maxInputSize = 500;
        }
        int maxInput = maxInputSize;
        int maxInputLimit = 22500;
        // Caps the value from above only: "30000" yields 22500, "800" stays 800 and "16" yields
        // 500.
        if (maxInput > maxInputLimit) {
            maxInput = maxInputLimit;
        }
        return maxInput;
    }

    /**
     * Parses the same way as getMaxInputSizeCapped, with three differences: the 2048 shortcut
     * applies to the China profile whether or not it is MAAP, DM config entry 2 is read instead of
     * 1, and there is no upper cap, so "30000" returns 30000.
     */
    public int getMaxInputSize() {
        IfMsgplus service = this.service;
        if (RcsConfig.isChinaProfile()) {
            return 2048;
        }
        String value = "";
        if (service != null) {
            try {
                value = service.getDmConfig(2);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "updateMaxInputSize getDmConfig error");
            }
        }
        int maxInput = 0;
        try {
            maxInput = SafeParseUtils.parseIntOrThrow(value);
        } catch (IllegalArgumentException | SecurityException e) {
            RcsLog.logWarn("RcsServiceCaller", "updateMaxInputSize NumberFormatException error");
        }
        // 16 is handled like 0: both fall through to 500. Any other value, negative ones included,
        // is returned as parsed.
        int intValue = 16;
        if (maxInput != 0 && maxInput != intValue) {
            return maxInput;
        }
        return 500;
    }

    /**
     * Forwards the flag; failures are only logged.
     */
    public void setRequestDeliveryStatus(boolean type) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.setRequestDeliveryStatus(type);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "setRequestDeliveryStatus error");
            }
        }
    }

    /**
     * Forwards the flag; failures are only logged.
     */
    public void setRequestDisplayStatus(boolean type) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.setRequestDisplayStatus(type);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "setRequestDisplayStatus error");
            }
        }
    }

    /**
     * Forwards to isImSupportStoreAndFoward; false when unbound or on failure.
     */
    public boolean isImStoreAndForwardSupported() {
        IfMsgplus service = this.service;
        boolean isSupport = false;
        if (service != null) {
            try {
                isSupport = service.isImSupportStoreAndFoward();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isRcsImSupportStoreAndForward error");
            }
        }
        return isSupport;
    }

    /**
     * File-transfer counterpart of isImStoreAndForwardSupported, with the same false fallback.
     */
    public boolean isFtStoreAndForwardSupported() {
        IfMsgplus service = this.service;
        boolean isSupport = false;
        if (service != null) {
            try {
                isSupport = service.isFtSupportStoreAndFoward();
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isRcsFileSupportStoreAndForward error");
            }
        }
        return isSupport;
    }

    /**
     * Only config 1 maps to true; any other value, such as 0 or 2, maps to false, yet the raw
     * config is what gets stored in the system setting. An unbound service or a remote failure
     * returns false and leaves the setting untouched.
     */
    public boolean setGroupInviteAutoAccept(Context context, int config) {
        IfMsgplus service = this.service;
        if (context == null) {
            RcsLog.logWarn("RcsServiceCaller", "setGroupInviteAutoAccept error: context is null");
            return false;
        }
        boolean result = false;
        boolean isAccept;
        if (config == 1) {
            isAccept = true;
        } else {
            isAccept = false;
        }
        if (service != null) {
            try {
                service.setAutoAcceptGroupInviter(isAccept);
                // Written only after the remote call returned, and its result becomes the method's
                // result. A SecurityException from putInt is caught by the same clause, after the
                // service has already been updated.
                result = Settings.System.putInt(context.getContentResolver(),
                        "group_invit_auto_accept_switcher", config);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "setAutoAcceptGroupInviter error");
            }
        }
        return result;
    }

    /**
     * Forwards the chat id; failures are only logged.
     */
    public void acceptImSession(String chatId) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.acceptImSession(chatId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "acceptImSession error");
            }
        }
    }

    /**
     * Forwards to acceptGroupInviteAccept; failures are only logged.
     */
    public void acceptGroupInvite(String name) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.acceptGroupInviteAccept(name);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "acceptGroupInvite Error");
            }
        }
    }

    /**
     * Forwards both ids in order.
     */
    public void acceptGroupChatInvite(String id, String chatId) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.acceptGroupChatInvite(id, chatId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "acceptGroupChatInvite Exception");
            }
        }
    }

    /**
     * Counterpart of acceptGroupInvite for rejection.
     */
    public void rejectGroupInvite(String groupId) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.rejectGroupInvite(groupId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "rejectGroupInvite Error");
            }
        }
    }

    /**
     * Both parameters are forwarded in order, and the exception message is included in the
     * warning.
     */
    public void rejectGroupChatInvite(String languageId, String rcseInt) {
        IfMsgplus service = this.service;
        if (service != null) {
            try {
                service.rejectGroupChatInvite(languageId, rcseInt);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "rejectGroupInvite reject group failed exception : "
                        + e.getMessage());
            }
        }
    }

    /**
     * The two owner checks differ only in which service method they call; both give false when
     * unbound or on failure.
     */
    public boolean isGroupOwner(String groupId) {
        IfMsgplus service = this.service;
        boolean isOwner = false;
        if (service != null) {
            try {
                isOwner = service.isGroupOwner(groupId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isGroupOwner error");
            }
        }
        return isOwner;
    }

    /**
     * Calls isGroupOwnerIgnoreLoginState instead of isGroupOwner; same false fallback.
     */
    public boolean isGroupOwnerIgnoreLoginState(String groupId) {
        IfMsgplus service = this.service;
        boolean isOwner = false;
        if (service != null) {
            try {
                isOwner = service.isGroupOwnerIgnoreLoginState(groupId);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "isGroupOwnerIgnoreLoginState error");
            }
        }
        return isOwner;
    }

    /**
     * Null when unbound or on failure.
     */
    public String getXmlConfigValue(int index) {
        IfMsgplus service = this.service;
        String ans = null;
        if (service != null) {
            try {
                ans = service.getXmlConfigValue(index);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "getXmlConfigValue error");
            }
        }
        return ans;
    }

    /**
     * Forwards to warnIMmessageDeferredIfNeed; false is the fallback.
     */
    public boolean warnImMessageDeferredIfNeeded(String number) {
        IfMsgplus service = this.service;
        boolean ret = false;
        if (service != null) {
            try {
                ret = service.warnIMmessageDeferredIfNeed(number);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "warnImMessageDeferredIfNeeded error");
            }
        }
        return ret;
    }

    /**
     * Besides the usual pair, a catch-all for Exception turns any other exception from the call,
     * such as a runtime error, into a 0 result. The narrower clause must stay first, because Java
     * rejects catching a subclass after its superclass.
     */
    public int requestContactCapabilities(String number) {
        IfMsgplus service = this.service;
        int ret = 0;
        if (service != null) {
            try {
                ret = service.requestContactCapabilities(number);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller",
                        "requestContactCapabilities send the request error");
            } catch (Exception e) {
                RcsLog.logWarn("RcsServiceCaller",
                        "requestContactCapabilities send the request error e");
            }
        }
        return ret;
    }

    public void reportChatbotSpam(String chatbotId, List<Long> messageIds, String spamType, String freeText) {
        IfMsgplus service = this.service;
        if (service != null) {
            // Built before the try, and only when a service exists, so an exception thrown while
            // generating the report is not caught by this method.
            String result = ChatbotUtils.generateChatbotSpamInfo(chatbotId, messageIds, spamType, freeText);
            try {
                service.reportChatbotOrMessage(chatbotId, result);
            } catch (RemoteException | SecurityException e) {
                RcsLog.logWarn("RcsServiceCaller", "Exception occurs when reportChatbotOrMessage");
            }
        }
    }
}
