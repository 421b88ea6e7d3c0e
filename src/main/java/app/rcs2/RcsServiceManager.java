/*
 * Singleton built on RcsServiceBinder that binds or unbinds the RCS service according to the user
 * switch and the feature flag. Switch changes are debounced through handler message 2, which
 * reaches applyRcsSwitch 200 ms later. Once the service connects, onServiceReady registers event
 * callbacks and receivers, pushes the report preferences, refreshes the config, broadcasts the
 * login state and checks the account. On loss, onServiceLost unregisters, clears service and
 * rebinds with a delay when the switch still allows it.
 */
package app.rcs2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import app.media.LogUtils;
import app.media.RcsSettings;
import app.media.ServiceStateHelper;
import app.rcs.api.RcsConfig;
import app.rcs.msgplus.MsgplusServiceProxy;

import com.hihonor.rcs.commonInterface.IfMsgplus;

import java.util.Optional;

import rcs.RcsFeatureEnabler;
import rcs.RcsServiceBinder;
import rcs.event.RcsEventDispatcher;
import rcs.event.RcsEventManager;

public class RcsServiceManager extends RcsServiceBinder {
    /**
     * Guards the lazy creation of instance in getInstance.
     */
    private static final Object instanceLock = new Object();
    private static volatile RcsServiceManager instance;

    /**
     * RemoteException and SecurityException are logged and swallowed, so a failed check leaves
     * only a warning.
     */
    private void verifyRcsAccount(MsgplusServiceProxy msgplusServiceImplProxy) {
        try {
            LogUtils.logVerbose("RcsServiceManager", "begin checkRcsAccount");
            msgplusServiceImplProxy.checkRcsAccount();
        } catch (RemoteException | SecurityException e) {
            LogUtils.logWarn("RcsServiceManager", "remote error when checkRcsAccount");
        }
    }

    /**
     * Reads the login state from RcsServiceCaller and dispatches it as event 100 under the key
     * is_rcs_login.
     */
    private void reportLoginState() {
        boolean isLoggedIn = RcsServiceCaller.getInstance().isLoggedIn();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_rcs_login", isLoggedIn);
        RcsEventDispatcher.getInstance().dispatchEvent(100, bundle);
    }

    /**
     * A null context yields an empty Optional. Creation happens under instanceLock, so concurrent callers
     * share one instance. Keeping only the application context stops the static instance from
     * holding a short-lived caller Context.
     */
    public static Optional<RcsServiceManager> getInstance(@NonNull Context context) {
        if (context == null) {
            LogUtils.logError("RcsServiceManager", "get instance failed, the context is null!");
            return Optional.empty();
        }
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new RcsServiceManager(context.getApplicationContext());
            }
            // Never empty here, because instance was assigned just above when it was null.
            return Optional.ofNullable(instance);
        }
    }

    private RcsServiceManager(Context context) {
        super(context);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Starts the service only when both the user switch and the feature flag are on; otherwise it
     * unbinds and resets ServiceStateHelper's static flags.
     */
    private void applyRcsSwitch() {
        if (RcsSettings.getInstance().isRcsSwitchEnabled() && RcsFeatureEnabler.getInstance().isRcsEnabled()) {
            LogUtils.logInfo("RcsServiceManager", "user open rcs switch, bind service");
            startService();
            return;
        }
        LogUtils.logInfo("RcsServiceManager", "user close rcs switch, unbind service");
        unbindService();
        ServiceStateHelper.getInstance().resetStaticFlags();
    }

    /**
     * Skipped while no service is bound. Each preference defaults to true when unset, so reports
     * are requested unless the user turned them off. A remote failure midway leaves the later
     * setters uncalled.
     */
    private void pushSettingsToService() {
        try {
            if (this.service != null) {
                this.service.setRequestDeliveryStatus(isDeliveryReportEnabled());
                this.service.setRequestDisplayStatus(isDisplayReportEnabled());
                this.service.setAllowSendDisplayStatus(isDisplayReportResponseEnabled());
                this.service.setAutoAcceptGroupInviter(RcsSettings.getInstance().isGroupAutoAccept());
                this.service.setGroupMessageRequestDeliveryStatus(isGroupDeliveryReportEnabled());
            }
        } catch (RemoteException | SecurityException e) {
            LogUtils.logWarn("RcsServiceManager", "remote error");
        }
    }

    private boolean isGroupDeliveryReportEnabled() {
        return getPreferences().getBoolean("pref_key_group_message_enable_delivery_report", true);
    }

    private boolean isDeliveryReportEnabled() {
        return getPreferences().getBoolean("pref_key_im_enable_delivery_report", true);
    }

    private boolean isDisplayReportEnabled() {
        return getPreferences().getBoolean("pref_key_im_enable_display_report", true);
    }

    private boolean isDisplayReportResponseEnabled() {
        return getPreferences().getBoolean("pref_key_im_enable_display_report_response", true);
    }

    /**
     * Registration happens only while a service is bound; stopFileService undoes it under the same
     * condition.
     */
    private void startFileService() {
        if (this.service != null) {
            RcsEventManager.getInstance().registerAllEventCallbacks();
            RcsEventManager.getInstance().registerAllBroadcastReceivers(this.context);
        }
    }

    private void stopFileService() {
        if (this.service != null) {
            RcsEventManager.getInstance().unregisterAllEventCallbacks();
            RcsEventManager.getInstance().unregisterAllBroadcastReceivers(this.context);
        }
    }

    /**
     * Any pending message 2 is dropped before a fresh one is posted, so several toggles within 200
     * ms lead to one applyRcsSwitch call, which reads the settings as they are at that moment.
     */
    public void notifyRcsSwitchChanged() {
        LogUtils.logInfoFormat("RcsServiceManager", "handleRcsSwitchStatusChanged RcsSwitchStatus = %{public}d", Integer.valueOf(RcsConfig.getRcsSwitchStatus()));
        if (this.handler.hasMessages(2)) {
            this.handler.removeMessages(2);
        }
        Message message = this.handler.obtainMessage(2);
        this.handler.sendMessageDelayed(message, 200L);
    }

    @Override
    protected Intent buildRcsBindIntent() {
        // Both the bind and the start intents carry from_mms=true on top of what the base class
        // builds.
        Intent intent = super.buildRcsBindIntent();
        intent.putExtra("from_mms", true);
        return intent;
    }

    @Override
    protected Intent buildRcsStartIntent() {
        Intent intent = super.buildRcsStartIntent();
        intent.putExtra("from_mms", true);
        return intent;
    }

    @Override
    protected void beforeUnbind() {
        super.beforeUnbind();
        // stopFileService acts only while service is non-null, so unregistering depends on the
        // base teardown not having cleared it.
        stopFileService();
    }

    @Override
    protected void handleMessage(Message message) {
        // Null messages are ignored before the base class sees them.
        if (message == null) {
            return;
        }
        super.handleMessage(message);
        if (message.what == 2) {
            applyRcsSwitch();
        }
    }

    @Override
    protected void onServiceReady(IfMsgplus iImsService) {
        startFileService();
        pushSettingsToService();
        LogUtils.logVerbose("RcsServiceManager", "init Service reSetRcsValue is called");
        RcsConfig.refreshRcsConfig();
        reportLoginState();
        // Only a MsgplusServiceProxy binder gets the account check; other IfMsgplus
        // implementations skip it.
        if (iImsService instanceof MsgplusServiceProxy) {
            verifyRcsAccount((MsgplusServiceProxy) iImsService);
        }
    }

    @Override
    protected void onServiceLost() {
        LogUtils.logInfo("RcsServiceManager", "handleServiceDisconnected");
        // Must run before service is cleared, because stopFileService does nothing once service is
        // null.
        stopFileService();
        this.service = null;
        // Rebinds after a delay only when the switch status is 1 and the feature is enabled;
        // otherwise the service stays unbound.
        if (RcsConfig.getRcsSwitchStatus() == 1 && RcsFeatureEnabler.getInstance().isRcsEnabled()) {
            bindServiceWithDelay(false);
        }
    }
}
