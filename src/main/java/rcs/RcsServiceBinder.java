/*
 * Manages the link to a remote service that exposes IfMsgplus, choosing from configuration between
 * an RCS service and a CAAS VoIP service. Public bind calls check the feature flags and the switch
 * state, apply a throttle, and post message 1 to a handler on the main looper, which reaches
 * handleBindService. The matching ServiceConnection then stores the binder in service, calls
 * onServiceReady and records serviceType. Subclasses implement onServiceReady and onServiceLost,
 * and may override beforeUnbind, chooseServiceType and the intent builders. service and
 * serviceType are the shared state: both are cleared on disconnect, and service is also cleared on
 * unbind.
 */
package rcs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.hihonor.caas.common.HwVoipConfig;
import com.hihonor.rcs.commonInterface.IfMsgplus;

import app.rcs.MsgCallbackDispatcher;
import app.rcs.msgplus.MsgplusServiceProxy;

public abstract class RcsServiceBinder {
    private static final String TAG = "f";
    protected Context context;
    protected Handler handler;
    /**
     * Wall-clock time in ms of the last bind sent without delay; it starts at 0, so the first
     * request is never throttled.
     */
    private long lastBindTime;
    /**
     * Static, so the throttle section in bindServiceWithDelay is serialized across all instances
     * rather than per instance.
     */
    private static final Object lock = new Object();
    /**
     * Set by a connection callback after onServiceReady has run, and cleared on disconnect; while
     * it is null, unbindService falls back to chooseServiceType.
     */
    protected ServiceType serviceType = null;

    protected void beforeUnbind() {
    }

    protected abstract void onServiceLost();

    protected abstract void onServiceReady(IfMsgplus msgplus);

    public enum ServiceType {
        RCS_SERVICE,
        CAAS_SERVICE_VOIP,
        CAAS_SERVICE_HIDSCA,
        INVALID_SERVICE
    }

    private boolean isHidscaAvailable() {
        return false;
    }

    protected Intent buildCaasBindIntent() {
        Intent intent = new Intent();
        intent.setPackage("com.hihonor.hnvoipservice");
        intent.setClassName("com.hihonor.hnvoipservice", "com.hihonor.hicaas.rcs.CaasMsgService");
        intent.setAction("com.hihonor.hnvoipservice.CAAS_SERVICE");
        return intent;
    }

    protected Intent buildRcsBindIntent() {
        Intent intent = new Intent();
        intent.setPackage("com.hihonor.rcsserviceapplication");
        intent.setClassName("com.hihonor.rcsserviceapplication", "com.hihonor.rcs.service.RcsService");
        intent.setAction("com.hihonor.msgplus.IfMsgplus");
        intent.setType("vnd.android.cursor.item/rcs");
        return intent;
    }

    protected Intent buildCaasStartIntent() {
        Intent intent = new Intent();
        intent.setPackage("com.hihonor.hnvoipservice");
        intent.setClassName("com.hihonor.hnvoipservice", "com.hihonor.hicaas.rcs.CaasMsgService");
        intent.setAction("com.hihonor.hnvoipservice.CAAS_SERVICE");
        return intent;
    }

    protected Intent buildRcsStartIntent() {
        Intent intent = new Intent();
        intent.setPackage("com.hihonor.rcsserviceapplication");
        intent.setClassName("com.hihonor.rcsserviceapplication", "com.hihonor.rcs.service.RcsService");
        intent.setAction("com.hihonor.msgplus.IfMsgplus");
        intent.setType("vnd.android.cursor.item/rcs");
        return intent;
    }

    /**
     * Reads rcs_capability_provider: 0 picks RCS_SERVICE and 1 picks CAAS_SERVICE_VOIP. Because
     * isHidscaAvailable returns false, any other value, such as 2, yields INVALID_SERVICE.
     */
    protected ServiceType chooseServiceType() {
        int serviceType = ConfigReader.getInt("rcs_capability_provider", 0);
        if (serviceType == 0) {
            Log.i(TAG, "choice RCS_SERVICE");
            return ServiceType.RCS_SERVICE;
        } else if (isHidscaAvailable()) {
            Log.i(TAG, "choice CAAS_SERVICE_HIDSCA");
            return ServiceType.CAAS_SERVICE_HIDSCA;
        } else if (serviceType == 1) {
            Log.i(TAG, "choice CAAS_SERVICE_VOIP");
            return ServiceType.CAAS_SERVICE_VOIP;
        } else {
            Log.i(TAG, "choice No Matching service");
            return ServiceType.INVALID_SERVICE;
        }
    }

    private void unbindRcsService() {
        RcsLog.debug(TAG, "rcs service unbind");
        // Context.unbindService throws IllegalArgumentException when this connection is not bound,
        // and every caller here catches it.
        this.context.unbindService(this.rcsServiceConnection);
    }

    private void unbindCaasService() {
        RcsLog.debug(TAG, "caas CaasServiceVoip unbind");
        this.context.unbindService(this.caasServiceConnection);
    }

    private void bindRcsService(boolean isSwitchOn) {
        Log.i(TAG, "bindRcsService");
        Intent intent = buildRcsBindIntent();
        if (isSwitchOn) {
            // Set only for a bind that came from a switch change, which is also the case where
            // bindServiceWithDelay skips its throttle.
            intent.putExtra("extra_switch_change_bind", true);
            RcsLog.debug(TAG, "bind service when switch on");
        }
        // The service is created if it is not running.
        this.context.bindService(intent, this.rcsServiceConnection, Context.BIND_AUTO_CREATE);
        RcsLog.debug(TAG, "bind RcsService finished");
    }

    private void bindCaasService() {
        Log.i(TAG, "bindCaasServiceVoip");
        Intent intent = buildCaasBindIntent();
        this.context.bindService(intent, this.caasServiceConnection, Context.BIND_AUTO_CREATE);
        RcsLog.debug(TAG, "bind CaasServiceVoip finished");
    }

    /**
     * Called on the main thread from handleMessage. Does nothing once a service is attached.
     * Otherwise it drops any earlier connection before binding, because queued requests can arrive
     * before onServiceConnected fires. CAAS is also skipped when HwVoipConfig.enableVoipService()
     * is false.
     */
    private void handleBindService(boolean isSwitchOn) {
        if (this.context == null) {
            RcsLog.error(TAG, "handleBindService: bind rcs service failed, the context is null");
            return;
        }
        if (this.service != null) {
            RcsLog.debug(TAG, "handleBindService : service has bind， do not need bind again");
            return;
        }
        unbindService();
        switch (chooseServiceType()) {
            case RCS_SERVICE:
                bindRcsService(isSwitchOn);
                return;
            case CAAS_SERVICE_VOIP:
                if (HwVoipConfig.enableVoipService()) {
                    bindCaasService();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private boolean isRcsSwitchOn() {
        return ConfigReader.getRcsSwitchState() == 1;
    }

    private void attachService(IfMsgplus ifMsgplus) {
        onServiceReady(ifMsgplus);
    }

    /**
     * onServiceLost runs while service still holds the old reference; service and serviceType are
     * cleared only after it returns.
     */
    private void handleServiceDisconnected() {
        RcsLog.debug(TAG, "handleServiceDisconnected");
        onServiceLost();
        this.service = null;
        this.serviceType = null;
    }

    private ServiceConnection rcsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            RcsLog.debug(TAG, "RcsServiceConnection onServiceConnected begin");
            // A connection for any other component class is ignored, and service stays unchanged.
            if (componentName == null || !"com.hihonor.rcs.service.RcsService".equals(componentName.getClassName())) {
                return;
            }
            // service is set before attachService, so onServiceReady can read it through
            // getService; during that call serviceType still holds its previous value.
            RcsServiceBinder.this.service = IfMsgplus.Stub.asInterface(iBinder);
            RcsServiceBinder binder = RcsServiceBinder.this;
            binder.attachService(binder.service);
            RcsServiceBinder.this.serviceType = ServiceType.RCS_SERVICE;
            RcsLog.debug(TAG, "RcsServiceConnection onServiceConnected finished");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            RcsLog.debug(TAG, "RcsServiceConnection onServiceDisconnected");
            RcsServiceBinder.this.handleServiceDisconnected();
        }
    };
    private ServiceConnection caasServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            RcsLog.debug(TAG, "CaasServiceConnection onServiceConnected begin");
            if (componentName == null || !"com.hihonor.hicaas.rcs.CaasMsgService".equals(componentName.getClassName())) {
                return;
            }
            // The CAAS binder is wrapped in MsgplusServiceProxy, so subclasses receive the same
            // IfMsgplus type as they do for RCS.
            RcsServiceBinder.this.service = new MsgplusServiceProxy(iBinder, RcsServiceBinder.this.context);
            // The dispatcher's callbacks are cleared on both connect and disconnect, before
            // onServiceReady and before onServiceLost respectively.
            MsgCallbackDispatcher.getInstance().clearCallbacks();
            RcsServiceBinder binder = RcsServiceBinder.this;
            binder.attachService(binder.service);
            RcsServiceBinder.this.serviceType = ServiceType.CAAS_SERVICE_VOIP;
            RcsLog.debug(TAG, "CaasServiceConnection onServiceConnected finished");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            RcsLog.debug(TAG, "CaasServiceConnection onServiceDisconnected");
            MsgCallbackDispatcher.getInstance().clearCallbacks();
            RcsServiceBinder.this.handleServiceDisconnected();
        }
    };
    protected IfMsgplus service;

    /**
     * Only message 1 carrying a Boolean starts a bind; any other message or payload is ignored.
     */
    protected void handleMessage(Message message) {
        if (message == null) {
            return;
        }
        if (message.what == 1) {
            try {
                Object object = message.obj;
                if (object instanceof Boolean) {
                    handleBindService(((Boolean) object).booleanValue());
                }
            } catch (ClassCastException unused) {
                RcsLog.error(TAG, "Exception while accessing object");
            }
        }
    }

    /**
     * context must be non-null, because getMainLooper is called on it here and the handler is tied
     * to that looper.
     */
    protected RcsServiceBinder(Context context) {
        this.context = context;
        this.handler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message == null) {
                    RcsLog.error(TAG, "handleMessage failed, msg is null");
                    return;
                }
                RcsServiceBinder.this.handleMessage(message);
            }
        };
    }

    /**
     * Returns without waiting: when no service is attached it queues a bind and returns null, so
     * callers must retry or wait for onServiceReady.
     */
    public IfMsgplus getService() {
        if (this.service == null) {
            bindServiceWithDelay(false);
        }
        return this.service;
    }

    public void bindService() {
        bindServiceWithDelay(false);
    }

    /**
     * Checks run in order: RCS enabled, switch on, then no service attached, and any failure
     * returns without queuing a bind. isSwitchOn skips the throttle and reaches bindRcsService
     * through msg.obj.
     */
    public void bindServiceWithDelay(boolean isSwitchOn) {
        if (!RcsFeatureEnabler.getInstance().isRcsEnabled()) {
            RcsLog.debug(TAG, "Bind service but the not has rcs capacity, return");
            return;
        }
        if (!isRcsSwitchOn()) {
            RcsLog.debug(TAG, "Bind service but the rcs switch is closed, return");
            return;
        }
        if (this.service != null) {
            RcsLog.debug(TAG, "service has bind, do not need bind again");
            return;
        }
        synchronized (lock) {
            boolean isDelayed = false;
            long now = System.currentTimeMillis();
            Message msg = this.handler.obtainMessage(1);
            msg.obj = Boolean.valueOf(isSwitchOn);

            // Repeated binds within 2s are delayed, unless triggered by a switch change
            if (now - this.lastBindTime <= 2000 && !isSwitchOn) {
                isDelayed = true;
            }
            // Example: a bind at t=10000 is sent at once and sets lastBindTime. Another at t=11500
            // falls within 2000 ms, so it is posted for t=13500. lastBindTime stays 10000, so a
            // further call at t=12500 is sent immediately.
            if (isDelayed) {
                Log.i(TAG, "call bind service too frequently, will delay 2s");
                // Clearing every pending message 1 first keeps at most one delayed bind queued; it
                // also drops an immediate bind that has not yet been handled.
                this.handler.removeMessages(1);
                this.handler.sendMessageDelayed(msg, 2000);
            } else {
                this.handler.sendMessage(msg);
                this.lastBindTime = now;
            }
        }
    }

    /**
     * beforeUnbind runs first, while service is still set. When serviceType is null, for example
     * after a bind that never connected, the type is recomputed from config to pick which
     * connection to release, and INVALID_SERVICE releases nothing. service is cleared even when
     * unbinding throws.
     */
    public void unbindService() {
        beforeUnbind();
        try {
            ServiceType clientType = this.serviceType;
            if (clientType == null) {
                clientType = chooseServiceType();
            }
            RcsLog.debugFormatted(TAG, "unbind service %{public}s", clientType.toString());
            switch (clientType) {
                case RCS_SERVICE:
                    unbindRcsService();
                    break;
                case CAAS_SERVICE_VOIP:
                    unbindCaasService();
                    break;
            }
        } catch (IllegalArgumentException e) {
            RcsLog.error(TAG, "unbindService exception : ");
        }
        this.service = null;
    }

    /**
     * Unbinds both connections regardless of serviceType, catching each failure separately so that
     * one unbound connection does not stop the other. It then goes through bindService's checks
     * and throttle.
     */
    public void rebind() {
        try {
            unbindCaasService();
        } catch (IllegalArgumentException e) {
            RcsLog.error(TAG, "rebind service, unbind caas service faile");
        }
        try {
            unbindRcsService();
        } catch (IllegalArgumentException e2) {
            RcsLog.error(TAG, "rebind service, unbind rcs service faile");
        }
        this.service = null;
        bindService();
    }

    /**
     * Applies the same enabled and switch checks as bindServiceWithDelay, but starts the chosen
     * service instead of binding to it, and skips CAAS when HwVoipConfig.enableVoipService() is
     * false.
     */
    public void startService() {
        Log.i(TAG, "startService");
        if (!RcsFeatureEnabler.getInstance().isRcsEnabled()) {
            RcsLog.debug(TAG, "start service but the not has rcs capacity, return");
        } else if (!isRcsSwitchOn()) {
            RcsLog.debug(TAG, "start service but the rcs switch is closed, return");
        } else {
            ServiceType serviceType = chooseServiceType();
            switch (serviceType) {
                case RCS_SERVICE:
                    startRcsService();
                    return;
                case CAAS_SERVICE_VOIP:
                    if (HwVoipConfig.enableVoipService()) {
                        startCaasService();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private void startCaasService() {
        try {
            Intent caasStartIntent = buildCaasStartIntent();
            this.context.startService(caasStartIntent);
        } catch (IllegalStateException e) {
            RcsLog.error(TAG, "IllegalStateException, change to bind caas service");
            bindServiceWithDelay(false);
        }
    }

    private void startRcsService() {
        try {
            Intent rcsIntent = buildRcsStartIntent();
            this.context.startService(rcsIntent);
        } catch (IllegalStateException e) {
            RcsLog.error(TAG, "IllegalStateException, change to bind rcs service");
            bindServiceWithDelay(false);
        }
    }
}
