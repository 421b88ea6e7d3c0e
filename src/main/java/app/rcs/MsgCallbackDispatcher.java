package app.rcs;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.hihonor.caas.adapter.CaasToRcsConverter;
import com.hihonor.caas.adapter.CaasToRcsConverterFactory;
import com.hihonor.caas.adapter.MessageConverter;
import com.hihonor.caas.common.CaasMsgCallbackStub;
import com.hihonor.caas.common.CaasMsgServiceWrapper;
import com.hihonor.rcs.commonInterface.IfMsgplusCb;
import com.hihonor.rcs.commonInterface.metadata.Capabilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rcs.RcsLog;
import rcs.SafeBundleAccessor;

/**
 * Singleton that receives CaaS message events through onResponse and forwards each one to the
 * IfMsgplusCb registered for a matching outgoing event code. Incoming and outgoing codes differ;
 * for example, incoming 100 goes out as 1303 and incoming 124 as 1001. At most one callback is
 * held per outgoing code, and adding another for the same code replaces it.
 */
public class MsgCallbackDispatcher extends CaasMsgCallbackStub {
    private static final String TAG = MsgCallbackDispatcher.class.getSimpleName();

    private static final Object LOCK = new Object();
    private static MsgCallbackDispatcher instance = null;

    /**
     * A mapping from event types to callback interfaces.
     */
    private Map<Integer, IfMsgplusCb> callbacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private MsgCallbackDispatcher() {
    }

    /**
     * Creates a Capabilities instance with the default values of false.
     *
     * @return A Capabilities object with its basic properties set to false
     */
    private static Capabilities createDefaultCapabilities() {
        // Every flag except FileTransfer, IM and LocationSharing is set to false here.
        // notifyCapabilityChange sets those three from the login status.
        Capabilities capabilities = new Capabilities();
        capabilities.setVoiceCall(false);
        capabilities.setCSCall(false);
        capabilities.setWithPresence(false);
        capabilities.setImageSharing(false);
        capabilities.setMultimediaTechnology(false);
        capabilities.setNAB(false);
        capabilities.setVoIP(false);
        capabilities.setSMS(false);
        capabilities.setSocailPresence(false);
        capabilities.setVideoCall(false);
        capabilities.setVideoSharing(false);
        capabilities.setIsSupFTViaHTTP(false);
        capabilities.setIsSuptPreCall(false);
        capabilities.setIsSuptShMap(false);
        capabilities.setIsSuptShSketch(false);
        capabilities.setIsSuptPostCall(false);
        capabilities.setIsOnLine(false);
        return capabilities;
    }

    public static MsgCallbackDispatcher getInstance() {
        // Every call takes the lock, so at most one instance is created even under concurrent
        // first calls.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new MsgCallbackDispatcher();
            }
            return instance;
        }
    }

    /**
     * Dispatches an event to the appropriate handler based on the event type.
     *
     * @param eventType  The event type determined by the caller
     * @param resultCode The result code of the callback, typically successful responses are 0
     * @param params     The event parameters returned by the callback in a Bundle
     */
    private void dispatchEvent(int eventType, int resultCode, Bundle params) {
        switch (eventType) {
            // ==================== Group Management ====================
            case 101:
                notifyGroupDismissed(resultCode, params);
                break;

            case 116:
                notifyGroupInviteStatusChanged(resultCode, params);
                break;

            case 106:
                notifyGroupMemberRemoved(resultCode, params);
                break;

            case 103:
                notifyGroupDismissedResult(resultCode, params);
                break;

            case 109:
                notifyGroupJoinedResult(resultCode, params);
                break;

            case 108:
                notifyGroupMembersRemovedResult(resultCode, params);
                break;

            case 104:
                notifyGroupExited(resultCode, params);
                break;

            case 105:
                notifyGroupExitResult(resultCode, params);
                break;

            case 107:
                notifyGroupCreatedResult(resultCode, params);
                break;

            case 119:
                notifyGroupTopicChanged(resultCode, params);
                break;

            case 120:
                notifyGroupNickNameChanged(resultCode, params);
                break;

            case 121:
                notifyGroupNickNameFailed(resultCode, params);
                break;

            case 122:
                notifyGroupMemberNickNameChanged(resultCode, params);
                break;

            case 123:
                notifyGroupUpdateCompleted(resultCode, params);
                break;

            default:
                // The remaining group events are handled separately
                dispatchGroupEvent(eventType, resultCode, params);
                break;
        }
    }

    /**
     * Dispatches group-related events to the appropriate handler.
     *
     * @param eventType  The event type
     * @param resultCode The result code of the callback
     * @param params     The event parameters
     */
    private void dispatchGroupEvent(int eventType, int resultCode, Bundle params) {
        switch (eventType) {
            case 124:
                notifyGroupListChange(resultCode, params);
                break;

            case 125:
                notifyTransferChairmanResult(resultCode, params);
                break;

            case 126:
                notifyGroupSubscribeInfoChange(resultCode, params);
                break;

            // Types matched by none of the three switches end here. They are dropped without a log
            // entry or a callback.
            default:
                // Unknown event types are not handled
                break;
        }
    }

    /**
     * Notifies the registered callback of an RCS login status change.
     *
     * @param resultCode The result code
     * @param params     Bundle containing "rcs_login_status" indicating the current login status
     */
    private void notifyRcsLoginStatusChanged(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyRcsLoginStatusChanged resultCode: %{public}d", resultCode);
        boolean loginStatus = SafeBundleAccessor.getBundleBoolean(params, "rcs_login_status", false);
        RcsLog.info(TAG, "login status : " + loginStatus);
        // Unlike most handlers, login status changes are forwarded whatever the result code; the
        // code is only logged.
        IfMsgplusCb callback = callbacks.get(1201);

        if (callback != null) {

            try {
                Bundle data = new Bundle();
                // The status is read from params a second time rather than reusing loginStatus.
                // Both reads use the same key and default, so the value is the same. Only this key
                // is forwarded, renamed to "is_rcs_login", and a missing key gives false.
                data.putBoolean("is_rcs_login", SafeBundleAccessor.getBundleBoolean(params, "rcs_login_status", false));
                callback.handleEvent(1201, data);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyRcsLoginStatusChanged: ");
            }
        }
    }

    /**
     * Notifies the registered callback of download progress updates.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the download progress
     */
    private void notifyDownloadProgress(int resultCode, Bundle params) {
        // Progress with a non-zero result code is dropped without logging. Successful updates pass
        // params through unchanged.
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1102);

        if (callback != null) {
            try {
                callback.handleEvent(1102, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyDownloadProgress: ");
            }
        }
    }

    /**
     * Notifies the registered callback of file transfer status changes.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the file transfer status
     */
    private void notifyFileTransStatusChange(int resultCode, Bundle params) {
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1101);

        if (callback != null) {
            try {
                callback.handleEvent(1101, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyFileTransStatusChange: ");
            }
        }
    }

    /**
     * Notifies the registered callback when a file message is received.
     *
     * @param resultCode The result code
     * @param params     Bundle containing information about the received file
     */
    private void notifyFileMessageReceived(int resultCode, Bundle params) {
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1303);

        if (callback != null) {
            try {
                callback.handleEvent(1303, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyFileMessageReceived: ");
            }
        }
    }

    /**
     * Notifies the registered callback when a message is received,
     * converting the message to the RCS format first.
     *
     * @param resultCode The result code
     * @param params     Bundle containing information about the received message
     */
    private void notifyMessageReceived(int resultCode, Bundle params) {
        if (resultCode != 0) {
            return;
        }
        // Shares outgoing event 1303 with notifyFileMessageReceived. Here the bundle is converted
        // to the RCS format first, while file messages are forwarded as received.
        IfMsgplusCb callback = callbacks.get(1303);
        if (callback != null) {
            // The callback is looked up before the converter, so no conversion is done when nobody
            // listens. If the factory returns null, the message is dropped without a log entry.
            CaasToRcsConverter converter = CaasToRcsConverterFactory.getCaasToRcsConverter(MessageConverter.class);
            if (converter != null) {
                // The converter result is cast to Bundle, so the MessageConverter converter must
                // return a Bundle. Any other type fails here, before the RemoteException handler
                // is reached.
                Bundle result = (Bundle) converter.convertToRcs(params);
                try {
                    callback.handleEvent(1303, result);
                } catch (RemoteException e) {
                    RcsLog.error(TAG, "onResponse exception notifyMessageReceived: ");
                }
            }
        }
    }

    /**
     * Notifies the registered callback of message composing status changes.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the composing status
     */
    private void notifyMessageComposingState(int resultCode, Bundle params) {
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1301);

        if (callback != null) {
            try {
                callback.handleEvent(1301, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyMessageComposingState: ");
            }
        }
    }

    /**
     * Notifies the registered callback that a group was dismissed.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group dismissal
     */
    private void notifyGroupDismissed(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupDismissed resultCode: %{public}d", resultCode);
        // Only a zero result code is forwarded. Failures produce just the log line above and no
        // callback; the group handlers below follow the same rule.
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1005);

        if (callback != null) {
            try {
                callback.handleEvent(1005, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupDismissed: ");
            }
        }
    }

    /**
     * Notifies the registered callback of a group dismissal result.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group dismissal result
     */
    private void notifyGroupDismissedResult(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupDismissedResult resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1004);

        if (callback != null) {
            try {
                callback.handleEvent(1004, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupDismissedResult: ");
            }
        }
    }

    /**
     * Notifies the registered callback of a group member being removed.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the removed group member
     */
    private void notifyGroupMemberRemoved(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupMemberRemoved resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1007);

        if (callback != null) {
            try {
                callback.handleEvent(1007, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupMemberRemoved: ");
            }
        }
    }

    /**
     * Notifies the registered callback of group members removal results.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group members removal result
     */
    private void notifyGroupMembersRemovedResult(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupMembersRemovedResult resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1006);

        if (callback != null) {
            try {
                callback.handleEvent(1006, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupMembersRemovedResult: ");
            }
        }
    }

    /**
     * Notifies the registered callback when a user exits a group.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group exit
     */
    private void notifyGroupExited(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupExited resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1010);

        if (callback != null) {
            try {
                callback.handleEvent(1010, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupExited: ");
            }
        }
    }

    /**
     * Notifies the registered callback of a group exit operation result.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group exit operation result
     */
    private void notifyGroupExitResult(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupExitResult resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        // Exit results go out under the same event 1010 as notifyGroupExited, so the callback can
        // tell them apart only by the bundle contents.
        IfMsgplusCb callback = callbacks.get(1010);

        if (callback != null) {
            try {
                callback.handleEvent(1010, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupExited: ");
            }
        }
    }

    /**
     * Notifies the registered callback of a group invitation status change.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group invitation status change
     */
    private void notifyGroupInviteStatusChanged(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupInviteStatusChanged resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1308);

        if (callback != null) {
            try {
                callback.handleEvent(1308, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupInviteStatusChanged: ");
            }
        }
    }

    /**
     * Notifies the registered callback when a group is successfully created.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the successful group creation
     */
    private void notifyGroupCreatedResult(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupCreatedResult resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1310);

        if (callback != null) {
            try {
                callback.handleEvent(1310, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupCreatedResult: ");
            }
        }
    }

    /**
     * Notifies the registered callback when a group is successfully joined.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the successful group join
     */
    private void notifyGroupJoinedResult(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupJoindResult resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1311);

        if (callback != null) {
            try {
                callback.handleEvent(1311, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupJoindResult: ");
            }
        }
    }

    /**
     * Notifies the registered callback of a group list change.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group list change
     */
    private void notifyGroupListChange(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupListChange resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1001);

        if (callback != null) {
            try {
                callback.handleEvent(1001, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupListChange");
            }
        }
    }

    /**
     * Notifies the registered callback of group update completion.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group update completion
     */
    private void notifyGroupUpdateCompleted(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupUpdateCompleted resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1002);

        if (callback != null) {
            try {
                callback.handleEvent(1002, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupUpdateCompleted");
            }
        }
    }

    /**
     * Notifies the registered callback of a group topic change.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group topic change
     */
    private void notifyGroupTopicChanged(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupTopicChanged resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1003);

        if (callback != null) {
            try {
                callback.handleEvent(1003, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupTopicChanged ");
            }
        }
    }

    /**
     * Notifies the registered callback of group chairman transfer results.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the chairman transfer result
     */
    private void notifyTransferChairmanResult(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyTransferChairmanResult resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1009);

        if (callback != null) {
            try {
                callback.handleEvent(1009, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyTransferChairmanResult ");
            }
        }
    }

    /**
     * Notifies the registered callback when a group member's nickname changes.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group member nickname change
     */
    private void notifyGroupMemberNickNameChanged(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupMemberNickNameChanged resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1321);

        if (callback != null) {
            try {
                callback.handleEvent(1321, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupMemberNickNameChanged ");
            }
        }
    }

    /**
     * Notifies the registered callback when a group's nickname changes.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group nickname change
     */
    private void notifyGroupNickNameChanged(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupNickNameChanged resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1322);

        if (callback != null) {
            try {
                callback.handleEvent(1322, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupNickNameChanged ");
            }
        }
    }

    /**
     * Notifies the registered callback when a group's nickname change operation fails.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the failed group nickname change
     */
    private void notifyGroupNickNameFailed(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupNickNameFailed resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1323);

        if (callback != null) {
            try {
                callback.handleEvent(1323, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupNickNameFailed ");
            }
        }
    }

    /**
     * Notifies the registered callback of the RCS registration status.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the RCS registration status
     */
    private void notifyRegisterStatus(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyRegisterStatus resultCode: %{public}d", resultCode);
        // The result code is only logged. The event reaches 2002 even when the code is non-zero.
        IfMsgplusCb callback = callbacks.get(2002);

        if (callback != null) {
            try {
                callback.handleEvent(2002, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyRegisterStatus: ");
            }
        }
    }

    /**
     * Notifies the registered callback of group subscription information changes.
     *
     * @param resultCode The result code
     * @param params     Event parameters for the group subscription information change
     */
    private void notifyGroupSubscribeInfoChange(int resultCode, Bundle params) {
        RcsLog.infoFormatted(TAG, "notifyGroupSubscribeInfoChange resultCode: %{public}d", resultCode);
        if (resultCode != 0) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1008);

        if (callback != null) {
            try {
                callback.handleEvent(1008, params);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "onResponse exception notifyGroupSubscribeInfoChange ");
            }
        }
    }

    /**
     * Clears all registered callbacks
     */
    public void clearCallbacks() {
        RcsLog.info(TAG, "clearAllCallbacks");
        // Only the local map is cleared. The registration made in addCallback is left in place, so
        // later onResponse calls find no callback and forward nothing.
        this.callbacks.clear();
    }

    /**
     * Registers a callback for a specific event type. When the first callback is added,
     * this instance is registered as a listener with the given service wrapper.
     *
     * @param caasMsgService The CaasMsgServiceWrapper used to register this instance
     * @param event          The specific event type to register for
     * @param callback       The callback function to handle the event
     * @param tag            Tag information associated with this callback
     * @return Result code (0 indicates success)
     * @throws RemoteException Thrown when registering with the service fails
     */
    public int addCallback(CaasMsgServiceWrapper caasMsgService, int event, IfMsgplusCb callback, String tag) throws RemoteException {
        synchronized (this.callbacks) {
            this.callbacks.put(event, callback);
            // The size is read after the put. The wrapper registration therefore happens when the map
            // goes from empty to one entry, and also when the only entry is replaced by a new callback
            // for the same event. With a null wrapper the callback is still stored, but this instance
            // is not registered with any service.
            if (this.callbacks.size() == 1 && caasMsgService != null) {
                caasMsgService.registerCallback(this, tag);
            }
        }
        // Always returns 0. A failure shows up only as a RemoteException from registerCallback.
        return 0;
    }

    /**
     * Removes the registered callback for a specific event type.
     * If no callbacks remain after removal, this instance is unregistered
     * from the given service wrapper.
     *
     * @param caasMsgService The CaasMsgServiceWrapper used to unregister this instance
     * @param event          The event type to remove the callback for
     * @param callback       Not used; the callback is removed by its event type
     * @param tag            Tag information associated with this callback
     * @return Result code (0 indicates success)
     * @throws RemoteException Thrown when unregistering from the service fails
     */
    public int removeCallback(CaasMsgServiceWrapper caasMsgService, int event, IfMsgplusCb callback, String tag) throws RemoteException {
        // Removal goes by event type only. The callback argument is never compared, so whatever
        // callback is stored for this event is dropped.
        synchronized (this.callbacks) {
            this.callbacks.remove(Integer.valueOf(event));
            // Unregistration happens whenever the map is empty after the remove. That includes the
            // case where the event was never present and the map was already empty.
            if (this.callbacks.size() < 1 && caasMsgService != null) {
                caasMsgService.unregisterCallback(tag);
            }
        }
        // Always returns 0. A failure shows up only as a RemoteException from unregisterCallback.
        return 0;
    }

    /**
     * Dispatches an event to the appropriate handler based on the event type determined by the caller,
     * routing events to their corresponding callback notification methods.
     *
     * @param eventType  The event type determined by the caller
     * @param resultCode The result code of the callback, typically successful responses are 0
     * @param params     The event parameters returned by the callback
     */
    @Override
    public void onResponse(int eventType, int resultCode, Bundle params) {
        // Routing runs in three stages. This switch handles message, file, status and account
        // events. dispatchEvent handles group events 101 to 123, and dispatchGroupEvent handles
        // 124 to 126. Each switch passes to the next only from its default branch, so a new event
        // type belongs in exactly one of them.
        switch (eventType) {
            // ==================== Message Events ====================
            case 100:
                notifyMessageReceived(resultCode, params);
                break;

            case 114:
                notifyFileMessageReceived(resultCode, params);
                break;

            case 102:
                notifyMessageComposingState(resultCode, params);
                break;

            // ==================== File Transfer Events ====================
            case 110:
                notifyFileTransStatusChange(resultCode, params);
                break;

            case 111:
                notifyDownloadProgress(resultCode, params);
                break;

            // ==================== RCS Status Events ====================
            case 117:
                notifyRcsLoginStatusChanged(resultCode, params);
                break;

            case 118:
                notifyRegisterStatus(resultCode, params);
                break;

            // ==================== Account, Capability and Privacy Events ====================
            case 112:
                notifyCheckRcsAccountResult(resultCode, params);
                break;

            case 115:
                notifyCapabilityChange(resultCode, params);
                break;

            case 127:
                notifyPrivacyRevokedResult(resultCode, params);
                break;

            default:
                // Group events are handled separately
                dispatchEvent(eventType, resultCode, params);
                break;
        }
    }

    private void notifyCheckRcsAccountResult(int resultCode, Bundle params) {
        // Unlike the message and group handlers, this one needs the result code to equal its own
        // event type, 112, rather than 0. A result code of 0 is dropped here.
        if (resultCode != 112) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(2001);

        if (callback != null) {
            Log.i(TAG, "notifyCheckRcsAccountResult");
            try {
                // Only the account check result is copied into a fresh bundle. Every other key in
                // params is dropped.
                Bundle data = new Bundle();
                data.putInt("check_rcs_account_result",
                        SafeBundleAccessor.getBundleInt(params, "check_rcs_account_result"));
                callback.handleEvent(2001, data);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "notifyCheckRcsAccountResult RemoteException");
            }
        }
    }

    private void notifyCapabilityChange(int resultCode, Bundle params) {
        // Accepts only a result code of 115, the same value as the event type that routes here. A
        // result code of 0 is dropped.
        if (resultCode != 115) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(1504);

        if (callback != null) {
            Log.i(TAG, "notifyCapabilityChange");
            try {
                // A fresh bundle is built, so only the phone number and the capabilities object
                // reach the callback. No other key from params is forwarded.
                Bundle callbackParams = new Bundle();
                String phoneNumber = SafeBundleAccessor.getBundleString(params, "phone_number", "");
                boolean loginStatus = SafeBundleAccessor.getBundleBoolean(params, "login_status", false);

                // The key is renamed from "phone_number" to "phonenumber". A missing number is
                // forwarded as an empty string.
                callbackParams.putString("phonenumber", phoneNumber);
                // Starts from every flag in createDefaultCapabilities set to false. FileTransfer,
                // IM and LocationSharing are not set there, so when the user is logged out those
                // three keep the values given by the Capabilities constructor.
                Capabilities capa = createDefaultCapabilities();

                // A logged-in user supports file transfer, messaging and location sharing
                if (loginStatus) {
                    capa.setFileTransfer(true);
                    capa.setIM(true);
                    capa.setLocationSharing(true);
                }

                // For example, login_status true sends FileTransfer, IM and LocationSharing as
                // true, while VoiceCall, VideoCall, SMS and every other flag set in
                // createDefaultCapabilities stay false.
                callbackParams.putParcelable("capabilitiesclass", capa);
                callback.handleEvent(1504, callbackParams);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "notifyCapabilityChange RemoteException");
            }
        }
    }

    private void notifyPrivacyRevokedResult(int resultCode, Bundle params) {
        // Accepts only a result code of 127, matching the event type that routes here.
        if (127 != resultCode) {
            return;
        }
        IfMsgplusCb callback = callbacks.get(2003);
        if (callback != null) {
            Log.i(TAG, "notifyPrivacyRevokedResult");
            try {
                boolean status;
                Bundle data = new Bundle();
                // With null params the callback still gets an event, with the status set to false.
                if (params != null) {
                    status = SafeBundleAccessor.getBundleBoolean(params, "rcs_privacy_status_update", false);
                    data.putBoolean("rcs_privacy_status_update", status);
                } else {
                    data.putBoolean("rcs_privacy_status_update", false);
                }
                callback.handleEvent(2003, data);
            } catch (RemoteException e) {
                RcsLog.error(TAG, "notifyPrivacyRevokedResult RemoteException");
            }
        }
    }
}
