/*
 * Turns RCS service events and system broadcasts into calls on the shared RcsEventDispatcher. A
 * singleton builds one EventCallback per listed event id, and registerAllEventCallbacks hands each
 * one to RcsServiceCaller, so service events flow back through dispatchEvent.
 * registerAllBroadcastReceivers attaches four permission-guarded receivers and a secure-settings
 * observer on the application context. Three of those receivers and the observer wrap their input
 * in a Bundle under a fixed id: 101 login, 102 member change, 103 group created, 104 switch
 * change. Each receiver field doubles as a registered flag, so repeated registration only logs,
 * and unregistering nulls the field so registration can happen again.
 */
package rcs.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import app.rcs.api.AppContextHolder;
import app.rcs.api.RcsConfig;
import app.rcs2.RcsServiceCaller;
import app.rcs2.RcsServiceManager;

import com.hihonor.mms.appfeature.rcs.chatbot.MaapRequestImpl;
import com.hihonor.mms.appfeature.rcs.chatbot.receiver.SpecificChatbotTimerReceiver;
import com.hihonor.rcs.commonInterface.IfMsgplusCb;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.media.LogUtils;
import app.media.SafeExtrasUtils;

/**
 * rcs event manager
 */
public class RcsEventManager {
    private static final String TAG = "RcsEventManager";
    /**
     * Guards singleton creation and every register and unregister of receivers, so these never
     * interleave.
     */
    private static final Object lock = new Object();
    private static volatile RcsEventManager instance;

    /**
     * Keyed by event id and filled once in the constructor; the two callback loops only read it.
     */
    private Map<Integer, EventCallback> callbacks;

    private BroadcastReceiver groupCreatedReceiver;

    private BroadcastReceiver loginStatusReceiver;

    private ContentObserver switchObserver;

    private BroadcastReceiver groupChatMemberReceiver;

    private SpecificChatbotTimerReceiver specificChatbotReceiver;

    /**
     * put replaces any earlier entry, so a duplicate id still leaves one callback per id.
     */
    private void registerEventCallback(int eventId) {
        callbacks.put(eventId, new EventCallback(eventId));
    }

    private void dispatchEvent(int eventId, Bundle wrapper) {
        RcsEventDispatcher.getInstance().dispatchEvent(eventId, wrapper);
    }

    /**
     * get RcsEventManager instance
     *
     * @return RcsEventManager instance
     */
    public static RcsEventManager getInstance() {
        // Every call takes the lock, not only the first, so the volatile field is read under the
        // lock as well.
        synchronized (lock) {
            if (instance == null) {
                instance = new RcsEventManager();
            }
            return instance;
        }
    }

    private RcsEventManager() {
        this.initEventCallbacks();
    }

    /**
     * The service only delivers ids registered here, and EventCallback drops any other id, so a
     * new event needs its id added to this list.
     */
    private void initEventCallbacks() {
        callbacks = new HashMap<>();
        registerEventCallback(1001);
        registerEventCallback(1002);
        registerEventCallback(1003);
        registerEventCallback(1004);
        registerEventCallback(1005);
        registerEventCallback(1006);
        registerEventCallback(1007);
        registerEventCallback(1008);
        registerEventCallback(1009);
        registerEventCallback(1010);
        registerEventCallback(1011);
        registerEventCallback(1101);
        registerEventCallback(1102);
        registerEventCallback(1116);
        registerEventCallback(1201);
        registerEventCallback(1202);
        registerEventCallback(1301);
        registerEventCallback(1302);
        registerEventCallback(1303);
        registerEventCallback(1308);
        registerEventCallback(1310);
        registerEventCallback(1321);
        registerEventCallback(1322);
        registerEventCallback(1323);
        registerEventCallback(1504);
        registerEventCallback(2000);
        registerEventCallback(2001);
        registerEventCallback(2002);
        registerEventCallback(2003);
    }

    private void registerGroupChatMemberReceiver(Context context)
    {
        // A non-null field means already registered; registering twice would deliver each
        // broadcast twice.
        if (groupChatMemberReceiver == null) {
            groupChatMemberReceiver = new GroupChatMemberChangedReceiver();
            registerReceiver(context,
                    groupChatMemberReceiver, "com.hihonor.rcs.message.memberchanged");
            LogUtils.logInfo(TAG, "register GroupChatMemberChangeBroadCastReceiver");
        } else {
            LogUtils.logError(TAG, "GroupChatMemberChangeBroadCastReceiver has registered");
        }
    }

    private void registerGroupCreatedReceiver(Context context) {
        if (groupCreatedReceiver == null) {
            groupCreatedReceiver = new GroupCreatedReceiver();
            registerReceiver(context,
                    groupCreatedReceiver, "com.hihonor.rcs.message.groupcreated");
            LogUtils.logInfo(TAG, "register GroupChatMemberChangeBroadCastReceiver");
        } else {
            LogUtils.logError(TAG, "GroupChatMemberChangeBroadCastReceiver has registered");
        }
    }

    private void registerLoginStatusReceiver(Context context) {
        if (loginStatusReceiver == null) {
            loginStatusReceiver = new LoginStatusReceiver();
            registerReceiver(context, loginStatusReceiver,
                "com.hihonor.rcs.loginstatus");
            LogUtils.logInfo(TAG, "register LoginStatusChangedReceive");
        } else {
            LogUtils.logError(TAG, "LoginStatusChangedReceive has registered");
        }
    }

    private void registerSwitchObserver(Context context) {
        LogUtils.logInfo(TAG, "register RcsSwitchObserver");
        // notifyForDescendants is true, so changes under the setting's URI also trigger onChange.
        if (switchObserver == null) {
            switchObserver = new SwitchObserver();
            context.getContentResolver()
                .registerContentObserver(
                    Settings.Secure.getUriFor("hn_rcs_switcher"), true,
                    switchObserver);
        } else {
            LogUtils.logError(TAG, "RcsSettingContentObserver has registered");
        }
    }

    private void registerSpecificChatbotReceiver(Context context) {
        if (specificChatbotReceiver == null) {
            LogUtils.logInfo(TAG, "register speciafic receiver");
            specificChatbotReceiver = new SpecificChatbotTimerReceiver();

            IntentFilter intentFilter = new IntentFilter(
                    "rcs.maap.SPECIFIC_CHATBOT_TIMER");
            // Only broadcasts from senders holding the RCS_BROADCASTER permission are delivered.
            // RECEIVER_EXPORTED lets other apps reach the receiver, and the null scheduler runs
            // onReceive on the main thread.
            context.registerReceiver(specificChatbotReceiver, intentFilter, "com.hihonor.rcs.RCS_BROADCASTER", null,
                    Context.RECEIVER_EXPORTED);
        } else {
            LogUtils.logError(TAG, "mSpecificChatbotReceiver has registered");
        }
    }

    /**
     * Shared by the receivers whose filter is a single action, with the same permission and export
     * flags as the chatbot timer receiver.
     */
    private void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter intentFilter = new IntentFilter(action);
        //注册接受广播
        context.registerReceiver(receiver, intentFilter, "com.hihonor.rcs.RCS_BROADCASTER", null, Context.RECEIVER_EXPORTED);
    }

    private void unregisterGroupChatMemberReceiver(Context context) {
        LogUtils.logInfo(TAG, "unregister GroupChatMemberChangedReceiver");
        if (groupChatMemberReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver this context did
            // not register. It is caught so the field is still cleared below.
            try {
                context.unregisterReceiver(groupChatMemberReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.logWarn(TAG, "unregister GroupChatMemberChangedReceiver failed");
            }
            // Cleared even after a failed unregister, so the next register call creates and
            // registers a fresh receiver.
            groupChatMemberReceiver = null;
        }
    }

    private void unregisterGroupCreatedReceiver(Context context) {
        LogUtils.logInfo(TAG, "unregister GroupCreatedReceiver");
        if (groupCreatedReceiver != null) {
            try {
                context.unregisterReceiver(groupCreatedReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.logWarn(TAG, "unregister GroupCreatedReceiver failed");
            }
            groupCreatedReceiver = null;
        }
    }

    private void unregisterLoginStatusReceiver(Context context) {
        LogUtils.logInfo(TAG, "unregister LoginStatusChangedReceive");
        if (loginStatusReceiver != null) {
            try {
                context.unregisterReceiver(loginStatusReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.logWarn(TAG, "unregisterLoginStatusBroadcast failed");
            }
            loginStatusReceiver = null;
        }
    }

    /**
     * The observer is unregistered through the same application context's resolver that
     * registerSwitchObserver used.
     */
    private void unregisterSwitchObserver(Context context) {
        LogUtils.logInfo(TAG, "unregister RcsSwitchObserver");
        if (switchObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(switchObserver);
            } catch (IllegalArgumentException e) {
                LogUtils.logWarn(TAG, "unregister RcsSwitchObserver failed");
            }
            switchObserver = null;
        }
    }

    private void unregisterSpecificChatbotReceiver(Context context) {
        LogUtils.logInfo(TAG, "unregister SpecificChatbotReceiver");
        if (specificChatbotReceiver != null) {
            try {
                context.unregisterReceiver(specificChatbotReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.logWarn(TAG, "unregister SpecificChatbotReceiver failed");
            }
            specificChatbotReceiver = null;
        }
    }

    /**
     * register all broadcast receiver
     *
     * @param context context
     */
    public void registerAllBroadcastReceivers(Context context) {
        if (context == null) {
            LogUtils.logError(TAG, "registerAllBroadcastReceivers failed, the context is null");
            return;
        }
        synchronized (lock) {
            LogUtils.logInfo(TAG, "registerAllBroadcastReceivers");
            // Both register and unregister go through the application context, so receivers are
            // removed from the same context that added them, whatever context the caller passes.
            Context appContext = context.getApplicationContext();
            this.registerLoginStatusReceiver(appContext);
            this.registerGroupChatMemberReceiver(appContext);
            this.registerGroupCreatedReceiver(appContext);
            this.registerSwitchObserver(appContext);
            this.registerSpecificChatbotReceiver(appContext);
        }
    }

    /**
     * register all event callback
     *
     */
    public void registerAllEventCallbacks() {
        // Runs without the lock. Each callback is registered under its own eventId, the same value
        // as its map key.
        Set<Map.Entry<Integer, EventCallback>> sets = callbacks.entrySet();
        if (sets != null) {
            Iterator<Map.Entry<Integer, EventCallback>> iterator = sets.iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<Integer, EventCallback> next = iterator.next();
                // Reads the inner class's private eventId directly, which Java allows from the
                // enclosing class.
                RcsServiceCaller.getInstance().registerCallback(next.getValue().eventId, next.getValue());
            }
        }
    }

    /**
     * unregister all broadcast receiver
     *
     * @param context context
     */

    public void unregisterAllBroadcastReceivers(Context context) {
        if (context == null) {
            LogUtils.logError(TAG, "unregisterAllBroadcastReceivers failed, the context is null");
            return;
        }
        synchronized (lock) {
            LogUtils.logError(TAG, "unregisterAllBroadcastReceivers");
            Context appContext = context.getApplicationContext();
            this.unregisterLoginStatusReceiver(appContext);
            this.unregisterGroupChatMemberReceiver(appContext);
            this.unregisterGroupCreatedReceiver(appContext);
            this.unregisterSwitchObserver(appContext);
            this.unregisterSpecificChatbotReceiver(appContext);
        }
    }

    /**
     * unregister all event callback
     *
     */
    public void unregisterAllEventCallbacks() {
        // Passes the same EventCallback instances that were registered, so the service can match
        // each pair it holds.
        Set<Map.Entry<Integer, EventCallback>> sets = callbacks.entrySet();
        if (sets != null) {
            Iterator<Map.Entry<Integer, EventCallback>> iterator = sets.iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<Integer, EventCallback> next = iterator.next();
                RcsServiceCaller.getInstance().unregisterCallback(next.getValue().eventId, next.getValue());
            }
        }
    }


    private class GroupChatMemberChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Without a groupId nothing is dispatched; a missing count is sent as -1.
                String groupId = SafeExtrasUtils.getIntentStringExtraNoDefault(intent,
                        "groupId");
                LogUtils.logInfoFormat(TAG, "receive GroupChatMemberChange, groupId = %{public}s", groupId);
                int infoCount = SafeExtrasUtils.getIntentIntExtra(intent,
                        "count", -1);
                if (groupId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", groupId);
                    bundle.putInt("count", infoCount);
                    // Event 102 carries groupId and count, for example groupId "g1" with count 3.
                    dispatchEvent(102, bundle);
                }
            }
        }
    }

    private class GroupCreatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String groupId = SafeExtrasUtils.getIntentStringExtraNoDefault(intent,
                    "groupId");
                LogUtils.logInfoFormat(TAG, "receive GroupCreated, groupId = %{public}s", groupId);
                if (groupId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", groupId);
                    dispatchEvent(103, bundle);
                }
            }
        }
    }

    private class LoginStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status is read from the extras, so an intent without extras is ignored entirely.
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            // Refreshed before dispatch, so listeners of event 101 read the updated group chat
            // setting.
            RcsConfig.refreshGroupChatEnabled();
            int newStatus = SafeExtrasUtils.getBundleIntNoDefault(intent.getExtras(),
                "new_status");
            LogUtils.logInfoFormat(TAG, "receive LoginStatusChanged, new status is %{public}d", newStatus);
            Bundle bundle = new Bundle();
            // Only new_status 1 counts as logged in. For example, 1 dispatches is_rcs_login true
            // and, on a MAAP version, requests the chatbot list; 0 or any other value dispatches
            // false and cancels the chatbot timer.
            bundle.putBoolean("is_rcs_login", newStatus == 1);
            dispatchEvent(101, bundle);
            RcsConfig.onChatbotStateChanged(newStatus);
            if (RcsConfig.isMaapVersion()) {
                if (newStatus == 1) {
                    MaapRequestImpl.getInstance().requestSpecificChatbotList();
                } else {
                    MaapRequestImpl.getInstance().cancelSpecificChatbotTimer();
                }
            }
        }
    }

    private class SwitchObserver extends ContentObserver {
        SwitchObserver() {
            // A main-looper Handler makes onChange run on the main thread.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Refreshed first, so the log line, the service notification and the bundle all carry
            // the new status.
            RcsConfig.refreshRcsSwitchStatus();
            LogUtils.logInfoFormat(TAG, " RcsSettingContentObserver RcsSwitchStatus = %{public}d", RcsConfig.getRcsSwitchStatus());
            // Skipped silently when no service manager is available.
            RcsServiceManager.getInstance(AppContextHolder.getContext()).ifPresent(rcsServiceManager -> rcsServiceManager.notifyRcsSwitchChanged());
            Bundle bundle = new Bundle();
            bundle.putInt("rcs_switch_status",
                    RcsConfig.getRcsSwitchStatus());
            RcsEventDispatcher.getInstance().dispatchEvent(104, bundle);
        }
    }

    /**
     * Binder stub called by the RCS service; one instance exists per registered event id.
     */
    private class EventCallback extends IfMsgplusCb.Stub {
        private int eventId;

        EventCallback(int eventId) {
            this.eventId = eventId;
        }

        @Override
        public void handleEvent(int eid, Bundle bundle) throws RemoteException {
            LogUtils.logInfoFormat(TAG, "------- receive ------ event :  %{public}d", eid);
            // Events whose id differs from the one this callback was registered for are logged but
            // not dispatched.
            if (eid == eventId) {
                dispatchEvent(eid, bundle);
            }
        }
    }
}
