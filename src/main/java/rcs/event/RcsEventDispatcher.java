/*
 * Routes numbered events to components that registered Android Handlers under fixed receiver
 * names. A single lazily created instance holds a name-to-Handler map, which registerReceiver and
 * unregisterReceiver edit. dispatchEvent maps each event id to a handleEvent method that lists, in
 * order, which receiver names get that event. Each delivery posts a Message whose what is the
 * event id and whose obj is the event Bundle; a name with no handler is logged and skipped. Two
 * events do extra work first: 2001 may start RCS registration, and 1201 refreshes the group chat
 * setting.
 */
package rcs.event;

import android.os.Bundle;
import android.os.Handler;

import app.rcs.api.RcsReceiverFeature;

import app.rcs.api.RcsConfig;

import rcs.verification.RcsRegisterHelper;

import java.util.HashMap;
import java.util.Map;

import app.media.SafeExtrasUtils;
import app.media.LogUtils;

public class RcsEventDispatcher implements RcsReceiverFeature {
    /**
     * Receiver names are the map keys, so a component must register under exactly one of these
     * strings to get events. A name not listed here can be registered but is never targeted by
     * dispatch.
     */
    private static final String MMS_APP = "mms_app";
    private static final String CONVERSATION_LIST_VIEW = "conversation_list_view";

    private static final String GROUP_LIST_VIEW = "group_list_view";
    private static final String RCS_SETTING_VIEW = "rcs_setting_view";
    private static final String COMPOSE_MESSAGE_VIEW = "compose_message_view";
    private static final String FULL_SCREEN_INPUT_VIEW = "full_screen_input_view";
    private static final String GROUP_CHAT_VIEW = "group_chat_view";
    private static final String GROUP_DETAIL_VIEW = "group_detail_view";
    private static final String GROUP_MEMBER_VIEW = "group_member_view";
    private static final String SETTING_PREFERENCE_VIEW = "setting_preference_view";

    private static final String TAG = "RcsEventDispatcher";

    private static final String PRIVACY_STATEMENT_VIEW = "privacy_statement_view";

    private static final String CHAT_BOT_ACTIVITY = "chat_bot_activity";
    /**
     * Holds one handler per name; registering again under the same name replaces the previous
     * handler.
     */
    private Map<String, Handler > receivers = new HashMap<>();
    private static final Object lock = new Object();
    /**
     * Created on the first getInstance call and then kept in this static field for every later
     * caller.
     */
    private static volatile RcsEventDispatcher instance;

    private RcsEventDispatcher() {}//private construction function

    /**
     * Takes the lock on every call, not only the first, and creates the instance only when none
     * exists yet, so all callers share one dispatcher and one receivers map.
     */
    public static RcsEventDispatcher getInstance() {
        synchronized (lock) {
            if (null == instance) {
                instance = new RcsEventDispatcher();
            }
            return instance;
        }
    }

    /**
     * register a handler under the receiver name, replacing any previous one
     *
     */
    @Override
    public void registerReceiver(String receiverName, Handler handler) {
        // A null handler is ignored, leaving any earlier registration under the same name in
        // place.
        if(handler == null){
            LogUtils.logInfo(TAG, "registerReceiver failed, handler is null");
            return;
        }
        // Replacement is allowed and only logged; the old handler simply stops receiving events.
        if (receivers.containsKey(receiverName)) {
            LogUtils.logInfoFormat(TAG,
                "Receivers contains %{public}s , replace the old receiver %{public}s", receiverName,
                receivers.get(receiverName));
        }
        receivers.put(receiverName, handler);
        LogUtils.logInfoFormat(TAG, "register receiver : %{public}s, value = %{public}s",
            receiverName, handler);
    }

    /**
     * remove the handler registered under the receiver name
     *
     * @param receiverName receiverName get from the registerReceiver
     */
    @Override
    public void unregisterReceiver(String receiverName) {
        // Removing an unknown name is not an error: remove returns null, which is just logged.
        Handler handler = receivers.remove(receiverName);
        LogUtils.logInfoFormat(TAG, "unregisterReceiver receiver %{public}s, value = %{public}s",
            receiverName, handler);
    }

    /**
     * dispatch event to the registered receivers
     *
     * @param msg event id
     * @param data data
     */
    public void dispatchEvent(int msg, Bundle data) {
        LogUtils.logInfoFormat(TAG, "dispatch event %{public}d,", msg);
        // Each id has exactly one case and one handleEvent method. An id with no case is logged as
        // a warning and dropped without reaching any receiver.
        switch (msg) {
            case 2003:
                handleEvent2003(data);
                break;

            case 2000:
                handleEvent2000(data);
                break;

            case 2001:
                handleEvent2001(data);
                break;

                case 100:
                    handleEvent100(data);
                    break;
                case 101:
                    handleEvent101(data);
                    break;
                case 102:
                    handleEvent102(data);
                    break;
                case 103:
                    handleEvent103(data);
                    break;
                case 104:
                    handleEvent104(data);
                    break;
                case 105:
                    handleEvent105(data);
                    break;
                case 106:
                    handleEvent106(data);
                    break;

                case 1504:
                    handleEvent1504(data);
                    break;

                case 1101:
                    handleEvent1101(data);
                    break;
                case 1102:
                    handleEvent1102(data);
                    break;
                case 1116:
                    handleEvent1116(data);
                    break;
                case 1201:
                    handleEvent1201(data);
                    break;
                case 1202:
                    handleEvent1202(data);
                    break;

                case 1001:
                    handleEvent1001(data);
                    break;
                case 1002:
                    handleEvent1002(data);
                    break;
                case 1003:
                    handleEvent1003(data);
                    break;
                case 1004:
                    handleEvent1004(data);
                    break;
                case 1005:
                    handleEvent1005(data);
                    break;
                case 1006:
                    handleEvent1006(data);
                    break;
                case 1007:
                    handleEvent1007(data);
                    break;
                case 1008:
                    handleEvent1008(data);
                    break;
                case 1009:
                    handleEvent1009(data);
                    break;
                case 1010:
                    handleEvent1010(data);
                    break;
                case 1011:
                    handleEvent1011(data);
                    break;

                case 1301:
                    handleEvent1301(data);
                    break;
                case 1302:
                    handleEvent1302(data);
                    break;
                case 1303:
                    handleEvent1303(data);
                    break;
                case 1308:
                    handleEvent1308(data);
                    break;

                case 1310:
                    handleEvent1310(data);
                    break;

                case 1321:
                    handleEvent1321(data);
                    break;
                case 1322:
                    handleEvent1322(data);
                    break;
                case 1323:
                    handleEvent1323(data);
                    break;
                default:
                    LogUtils.logWarnFormat(TAG, "dispatch failed for event %{public}d !!", msg);
            }
    }

    /**
     * Receivers are posted to in the listed order, here the privacy statement view before the
     * conversation list. Each gets its own Message, handled on its own Handler's looper.
     */
    private void handleEvent2003(Bundle data) {
        dispatchToReceiver(PRIVACY_STATEMENT_VIEW, 2003, data);
        dispatchToReceiver(CONVERSATION_LIST_VIEW, 2003, data);
    }

    private void handleEvent2001(Bundle data) {
        // The settings view takes precedence: when it is registered, it gets the event. When it is
        // not, the bundle's check_rcs_account_result decides whether to start RCS registration
        // here; a result of 1 starts it, and any other value does nothing.
        Handler handler = receivers.get(RCS_SETTING_VIEW);
        if (handler != null) {
            dispatchToReceiver(RCS_SETTING_VIEW, 2001, data);
        } else {
            int checkResult =
                SafeExtrasUtils.getBundleIntNoDefault(data, "check_rcs_account_result");
            if (checkResult == 1) {
                new RcsRegisterHelper().startRegisterRcs();
            }
        }
        // These two deliveries happen in both branches above, so the conversation list and setting
        // preference views see 2001 whether or not registration was started.
        dispatchToReceiver(
            CONVERSATION_LIST_VIEW, 2001, data);
        dispatchToReceiver(
            SETTING_PREFERENCE_VIEW, 2001, data);
    }

    private void handleEvent2000(Bundle data) {
        dispatchToReceiver(
            GROUP_CHAT_VIEW, 2000, data);
    }

    /**
     * The widest fan-out of any event: seven receivers, including MMS_APP and the chat bot
     * activity.
     */
    private void handleEvent100(Bundle data) {
        dispatchToReceiver(MMS_APP, 100, data);
        dispatchToReceiver(COMPOSE_MESSAGE_VIEW, 100, data);
        dispatchToReceiver(
            CONVERSATION_LIST_VIEW, 100, data);
        dispatchToReceiver(GROUP_LIST_VIEW, 100, data);
        dispatchToReceiver(FULL_SCREEN_INPUT_VIEW, 100, data);
        dispatchToReceiver(RCS_SETTING_VIEW, 100, data);
        dispatchToReceiver(CHAT_BOT_ACTIVITY, 100, data);
    }

    /**
     * Same receivers and order as event 100, except that MMS_APP is left out.
     */
    private void handleEvent101(Bundle data) {
        dispatchToReceiver(
            COMPOSE_MESSAGE_VIEW, 101, data);
        dispatchToReceiver(
            CONVERSATION_LIST_VIEW, 101, data);
        dispatchToReceiver(
            GROUP_LIST_VIEW, 101, data);
        dispatchToReceiver(
            FULL_SCREEN_INPUT_VIEW, 101, data);
        dispatchToReceiver(
            RCS_SETTING_VIEW, 101, data);
        dispatchToReceiver(CHAT_BOT_ACTIVITY, 101, data);
    }

    /**
     * Event 103 reaches the same group chat and group detail views, but without the conversation
     * list.
     */
    private void handleEvent102(Bundle data) {
        dispatchToReceiver(
            CONVERSATION_LIST_VIEW, 102, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 102, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 102, data);
    }

    private void handleEvent103(Bundle data) {
        dispatchToReceiver(GROUP_CHAT_VIEW, 103, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 103, data);
    }

    /**
     * Events 104, 105 and 106 all reach the conversation list first; 104 adds the RCS settings
     * view, 105 the setting preference view, and 106 nothing else.
     */
    private void handleEvent104(Bundle data) {
        dispatchToReceiver(CONVERSATION_LIST_VIEW, 104, data);
        dispatchToReceiver(RCS_SETTING_VIEW, 104, data);
    }

    private void handleEvent105(Bundle data) {
        dispatchToReceiver(CONVERSATION_LIST_VIEW, 105, data);
        dispatchToReceiver(SETTING_PREFERENCE_VIEW, 105, data);
    }

    private void handleEvent106(Bundle data) {
        dispatchToReceiver(CONVERSATION_LIST_VIEW, 106, data);
    }

    /**
     * Goes only to the two message input views: compose and full screen.
     */
    private void handleEvent1504(Bundle data) {
        dispatchToReceiver(
            COMPOSE_MESSAGE_VIEW, 1504, data);
        dispatchToReceiver(
            FULL_SCREEN_INPUT_VIEW, 1504, data);
    }

    private void handleEvent1116(Bundle data) {
        dispatchToReceiver(COMPOSE_MESSAGE_VIEW, 1116, data);
    }

    /**
     * Events 1101 and 1102 share the same two receivers in the same order.
     */
    private void handleEvent1102(Bundle data) {
        dispatchToReceiver(COMPOSE_MESSAGE_VIEW, 1102, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 1102, data);
    }

    private void handleEvent1101(Bundle data) {
        dispatchToReceiver(
            COMPOSE_MESSAGE_VIEW, 1101, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 1101, data);
    }

    /**
     * Events 1009, 1004, 1006 and 1321 all start with MMS_APP and include the group detail and
     * group member views. 1004 and 1006 add the group list view, and 1321 also adds the
     * conversation list.
     */
    private void handleEvent1009(Bundle data) {
        dispatchToReceiver(MMS_APP, 1009, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1009, data);
        dispatchToReceiver(GROUP_MEMBER_VIEW, 1009, data);
    }

    /**
     * Events 1310, 1308, 1011, 1202 and 1323 are delivered only to MMS_APP.
     */
    private void handleEvent1310(Bundle data) {
        dispatchToReceiver(MMS_APP, 1310, data);
    }

    /**
     * Same receivers and order as handleEvent1006.
     */
    private void handleEvent1004(Bundle data) {
        dispatchToReceiver(MMS_APP, 1004, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1004, data);
        dispatchToReceiver(GROUP_MEMBER_VIEW, 1004, data);
        dispatchToReceiver(GROUP_LIST_VIEW, 1004, data);
    }

    /**
     * Reaches three of the group views that 1003 also reaches, without MMS_APP and in a different
     * order: chat, list, then detail.
     */
    private void handleEvent1005(Bundle data) {
        dispatchToReceiver(GROUP_CHAT_VIEW, 1005, data);
        dispatchToReceiver(GROUP_LIST_VIEW, 1005, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1005, data);
    }

    private void handleEvent1010(Bundle data) {
        dispatchToReceiver(MMS_APP, 1010, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1010, data);
    }

    private void handleEvent1308(Bundle data) {
        dispatchToReceiver(MMS_APP, 1308, data);
    }

    /**
     * Events 1001 and 1002 both go to the group list view and then the group chat view.
     */
    private void handleEvent1001(Bundle data) {
        dispatchToReceiver(GROUP_LIST_VIEW, 1001, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 1001, data);
    }

    private void handleEvent1002(Bundle data) {
        dispatchToReceiver(GROUP_LIST_VIEW, 1002, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 1002, data);
    }

    private void handleEvent1007(Bundle data) {
        dispatchToReceiver(MMS_APP, 1007, data);
        dispatchToReceiver(CONVERSATION_LIST_VIEW, 1007, data);
        dispatchToReceiver(GROUP_LIST_VIEW, 1007, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 1007, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1007, data);
    }

    private void handleEvent1321(Bundle data) {
        dispatchToReceiver(MMS_APP, 1321, data);
        dispatchToReceiver(
            CONVERSATION_LIST_VIEW, 1321,
            data);
        dispatchToReceiver(
            GROUP_DETAIL_VIEW, 1321, data);
        dispatchToReceiver(
            GROUP_MEMBER_VIEW, 1321, data);
        dispatchToReceiver(
            GROUP_LIST_VIEW, 1321, data);
    }

    private void handleEvent1006(Bundle data) {
        dispatchToReceiver(MMS_APP, 1006, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1006, data);
        dispatchToReceiver(GROUP_MEMBER_VIEW, 1006, data);
        dispatchToReceiver(GROUP_LIST_VIEW, 1006, data);
    }

    private void handleEvent1011(Bundle data) {
        dispatchToReceiver(
            MMS_APP, 1011, data);
    }

    /**
     * Only the group member view gets event 1008.
     */
    private void handleEvent1008(Bundle data) {
        dispatchToReceiver(
            GROUP_MEMBER_VIEW, 1008, data);
    }

    private void handleEvent1201(Bundle data) {
        // The refresh runs synchronously before any Message is posted, so it has finished by the
        // time any receiver handles 1201.
        RcsConfig.refreshGroupChatEnabled();
        dispatchToReceiver(MMS_APP, 1201, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 1201, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1201, data);
    }

    private void handleEvent1202(Bundle data) {
        dispatchToReceiver(MMS_APP, 1202, data);
    }

    private void handleEvent1003(Bundle data) {
        dispatchToReceiver(MMS_APP, 1003, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 1003, data);
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1003, data);
        dispatchToReceiver(GROUP_LIST_VIEW, 1003, data);
    }

    private void handleEvent1301(Bundle data) {
        dispatchToReceiver(COMPOSE_MESSAGE_VIEW, 1301, data);
        dispatchToReceiver(GROUP_CHAT_VIEW, 1301, data);
    }

    private void handleEvent1303(Bundle data) {
        dispatchToReceiver(COMPOSE_MESSAGE_VIEW, 1303, data);
    }

    /**
     * Events 1302 and 1303 are both delivered only to the compose message view.
     */
    private void handleEvent1302(Bundle data) {
        dispatchToReceiver(COMPOSE_MESSAGE_VIEW, 1302, data);
    }

    /**
     * Only the group detail and group list views get 1322; MMS_APP is not notified.
     */
    private void handleEvent1322(Bundle data) {
        dispatchToReceiver(GROUP_DETAIL_VIEW, 1322, data);
        dispatchToReceiver(GROUP_LIST_VIEW, 1322, data);
    }

    private void handleEvent1323(Bundle data) {
        dispatchToReceiver(MMS_APP, 1323, data);
    }

    /**
     * Looks up the handler at call time, so registrations and removals take effect from the next
     * event. obtainMessage sets what to the event id and obj to data, so every receiver of one
     * event is handed the same Bundle object. The Message is handled later on the Handler's
     * looper, not within this call.
     */
    private void dispatchToReceiver(String receiverName, int what, Object data){
        Handler handler = receivers.get(receiverName);
        if (handler != null) {
            LogUtils.logInfoFormat(TAG, "notify %{public}s, msg = %{public}d", receiverName, what);
            handler.sendMessage(handler.obtainMessage(what, data));
        } else {
            LogUtils.logInfoFormat(TAG,
                "notify %{public}s failed for msg: %{public}d, the receiver not registered!",
                receiverName, what);
        }
    }
}
