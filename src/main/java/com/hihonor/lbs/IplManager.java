/*
 * Binds to the location service package, holds the resulting IHonorHiGeoService proxy in a field,
 * and forwards geofence, cell fence, Wi-Fi fence, batching and satellite requests to it, tagged
 * with the caller's package name. The constructor must run first: it parses the SDK version into
 * versionCode, which gates many calls, and starts the handler thread. connectService then binds.
 * The ServiceConnection, the death recipient and a restart broadcast receiver update the shared
 * service field and post numbered messages, so connection and link callbacks reach the app on the
 * handler thread. A started batch is restarted when the service connects again.
 */
package com.hihonor.lbs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hihonor.lbs.altitude.ISatelliteLocationListener;
import com.hihonor.lbs.batch.IHnSdkToServiceBatchCallback;

import app.link.ServiceLinkExceptionCallback;
import app.geo.LocationInfo;
import app.location.LocationCallback;
import app.util.ExceptionLogger;
import app.util.GeoConnectionCallback;
import app.version.SdkVersionProvider;
import app.wifi.WifiFence;
import app.wifi.WifiFenceResult;
import geofence.LbsCompatHelper;
import parcel.model.IntegerListHolder;
import parcel.model.RangedIntegerListParcel;
import satellite.location.SatelliteLocation;
import satellite.location.SatelliteLocationListener;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * Geo Location Client
 */
public class IplManager {
    private static final String TAG = "hnIPLManager";

    /**
     * Version string sent in connectService's bind intent; versionCode is parsed from
     * SdkVersionProvider instead, not from this field.
     */
    private static String sdkVersion = "11.0.14";
    /**
     * Permission a broadcaster must hold for its restart broadcast to reach restartReceiver.
     */
    private static String restartPermission = "com.hihonor.lbs.permission.LBSSERVICE_RESTART";

    /**
     * Static, so each new IplManager replaces the stub that every instance registers with the
     * service.
     */
    private static IHnSdkToLbsCallback lbsCallback;

    private boolean debugEnabled = true;

    private String packageName;

    private Context context = null;

    /**
     * Null until onServiceConnected, and reset to null on disconnect or binder death. Public calls
     * check it and return a failure value when it is null, and connectService binds only while it
     * is null.
     */
    private IHonorHiGeoService service = null;

    private DeathRecipientImpl deathRecipient;

    /**
     * Set only after the service accepted startBatch; resumeBatch clears it just before restarting
     * the batch on a reconnect.
     */
    private boolean batchStarted = false;

    private LocationCallback batchLocationHandler = null;

    private static final Object lock = new Object();

    private GeoConnectionCallback connectionCallback = null;
    private boolean receiverRegistered = false;

    private ServiceLinkExceptionCallback linkExceptionCallback = null;

    /**
     * Static and weakly keyed by the app's listener, so an entry can be cleared once that listener
     * is otherwise unreachable. The value is a WeakReference, so the map does not keep the adapter
     * alive either.
     */
    private static final WeakHashMap<SatelliteLocationListener, WeakReference<SatelliteListenerAdapter>> satelliteListeners = new WeakHashMap<>();

    /**
     * Set true on the first onServiceConnected. Later connections see it true and resume batching,
     * and the restart receiver acts only while it is true.
     */
    private boolean serviceConnected = false;

    private IntentFilter restartFilter;
    private boolean bindRequested;
    private Handler handler;
    private HandlerThread handlerThread;
    private LbsCompatHelper compatHelper = null;

    /**
     * Three version parts packed into digits by parseSdkVersion. It is 0 when parsing fails, which
     * fails every check against 600.
     */
    private int versionCode = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected.");
            // Binding callbacks arrive on the app's main thread; the app's own connection
            // callbacks are posted to the handler thread instead.
            service = IHonorHiGeoService.Stub.asInterface(iBinder);
            // The lbs callback is registered only above the version threshold, which
            // registerSdkToLbsCallback checks again.
            if (versionCode > 600) {
                registerSdkToLbsCallback();
            }

            linkDeathRecipient();
            // serviceConnected still holds its value from any earlier connection here, so only a
            // reconnection resumes a batch; the first connection skips it.
            if (serviceConnected) {
                resumeBatch();
            }
            serviceConnected = true;
            // The connected callback is delivered about 3000 ms later on the handler thread, not
            // at once.
            postDelayedMessage(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected.");
            try {
                if (service != null) {
                    service.asBinder().unlinkToDeath(deathRecipient, 0);
                    service = null;
                }
            } catch (Exception e) {
                // Failures are only logged, so the disconnect message below is still posted.
                ExceptionLogger.logException(TAG, "IBinder register unlinkToDeath function fail.", e);
            }

            postMessage(1);
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged");
            if (location == null) {
                Log.d(TAG, "location is null.");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "[Passive]" + provider + "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "[Passive]" + provider + "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "[Passive]" + provider + "onStatusChanged");
        }
    };

    private IHnSdkToServiceBatchCallback batchCallback = new IHnSdkToServiceBatchCallback.Stub() {
        @Override
        public void getBatchLocations(List<Location> locations) throws RemoteException {
            // Runs on a binder thread. The list is forwarded only when it is non-empty and
            // startBatch was given a callback.
            Log.d(TAG, "IHnSdkToServiceBatchCallback locations " + locations.size());
            if (locations.size() > 0 && batchLocationHandler != null) {
                batchLocationHandler.onLocationResult(locations);
            }
        }

        @Override
        public void testNum(int num) throws RemoteException {
            Log.d(TAG, "IHnSdkToServiceBatchCallback testNum " + num);
        }
    };

    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "serviceRestartReceiver onReceive begin...");
            if (intent == null) {
                Log.d(TAG, "serviceRestartReceiver intent is null.");
                return;
            }
            String action = intent.getAction();
            // Acts only after a first connection. connectService rebinds only if the service field
            // has already been cleared by a disconnect or death.
            if ("ACTION_LBS_SERVICE_START".equals(action) && serviceConnected) {
                Log.d(TAG, "LBS Service restart");
                connectService();
                notifyServiceRestart();
                // A batching client calls connectService a second time, which again does nothing
                // while the service field is set.
                reconnectIfBatching();
            }
        }
    };

    private void reconnectIfBatching() {
        if (batchStarted) {
            connectService();
        }
    }

    private void notifyServiceRestart() {
        if (null != linkExceptionCallback) {
            postMessage(3);
        }
    }

    /**
     * Linked to the service binder by linkDeathRecipient after each connection; it runs on a
     * binder thread when the service process dies.
     */
    private class DeathRecipientImpl implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Log.i(TAG, "Lbs service has died!");
            if (null != service) {
                // Clears the proxy so public methods return failure values until the next
                // onServiceConnected.
                service.asBinder().unlinkToDeath(deathRecipient, 0);
                service = null;
            }
            if (null != compatHelper) {
                compatHelper.release();
            }
            if (null != linkExceptionCallback) {
                postMessage(2);
            }
        }

    }

    /**
     * The four handle methods run on the handler thread. Runtime exceptions thrown by the app's
     * callback are caught and logged so they do not end that thread's looper.
     */
    private void handleConnectedMsg() {
        try {
            if (null != connectionCallback) {
                Log.i(TAG, "handleSendConnectedMsg.mHihonorHiGeoServiceConnection is not null");
                connectionCallback.onConnected();
            } else {
                Log.e(TAG, "handleSendConnectedMsg.mHihonorHiGeoServiceConnection is null");
            }
        } catch (RuntimeException exception) {
            Log.e(TAG, "handleSendConnectedMsg exception");
        }
    }

    private void handleServiceDiedMsg() {
        try {
            if (null != linkExceptionCallback) {
                Log.i(TAG, "handleSendServiceDiedMsg.mServiceLinkExceptionCallback is not null");
                linkExceptionCallback.onServiceDied();
            } else {
                Log.e(TAG, "handleSendServiceDiedMsg.mServiceLinkExceptionCallback is null");
            }
        } catch (RuntimeException exception) {
            Log.e(TAG, "handleSendServiceDiedMsg exception");
        }
    }

    private void handleDisconnectedMsg() {
        try {
            if (null != connectionCallback) {
                Log.i(TAG, "handleSendDisconnectedMsg.mHihonorHiGeoServiceConnection is not null");
                connectionCallback.onDisconnected();
            } else {
                Log.e(TAG, "handleSendDisconnectedMsg.mHihonorHiGeoServiceConnection is null");
            }
        } catch (RuntimeException exception) {
            Log.e(TAG, "handleSendDisconnectedMsg exception");
        }
    }

    private void handleServiceRestartMsg() {
        try {
            if (null != linkExceptionCallback) {
                Log.i(TAG, "handleSendServiceRestartMsg.mServiceLinkExceptionCallback is not null");
                linkExceptionCallback.onServiceRestart();
            } else {
                Log.e(TAG, "handleSendServiceRestartMsg.mServiceLinkExceptionCallback is null");
            }
        } catch (RuntimeException exception) {
            Log.e(TAG, "handleSendServiceRestartMsg exception");
        }
    }

    /**
     * service restart register ACTION
     */
    private void initIntentFilter() {
        restartFilter = new IntentFilter();
        restartFilter.addAction("ACTION_LBS_SERVICE_START");
    }

    private void parseSdkVersion() {
        String tmpVersion = SdkVersionProvider.getSdkVersion();
        final int versionNameSize = 3;
        // Example: "7.1" splits into 7 and 1, the loop pads a third "0", giving "710" and
        // versionCode 710. "11.0.14" gives 11014. Parts are joined without separators, so part
        // widths change the result.
        String[] versions = tmpVersion.split("\\.");
        String newVersion = "";
        int size = versions.length;
        for (int i = 0; i < versionNameSize; i++) {
            if (i < size) {
                newVersion += versions[i];
            } else {
                newVersion += "0";
            }
        }
        try {
            versionCode = Integer.parseInt(newVersion);
            Log.d(TAG, "magic version " + versionCode);
        } catch (NumberFormatException e) {
            // A part with non-digits, such as "7.1-beta", lands here with versionCode 0.
            Log.e(TAG, "magic version parse int err");
            versionCode = 0;
        }
    }

    private void linkDeathRecipient() {
        try {
            if (null != service) {
                // The same recipient object is unlinked in onServiceDisconnected and in
                // binderDied.
                service.asBinder().linkToDeath(deathRecipient, 0);
            }
        } catch (RemoteException remoteException) {
            Log.e(TAG, "IBinder register linkToDeath function fail.");
        }
    }

    private void registerBatchCallback(IHnSdkToServiceBatchCallback batchCallback) {
        // Called only from startBatch after the service accepted the batch; the version and null
        // checks here can still leave the callback unregistered.
        if (versionCode <= 600) {
            Log.e(TAG, "magic version <= 6.0");
            return;
        }
        try {
            if (null != service) {
                service.registerHnSdkToServiceBatchCallback(batchCallback, packageName);
                Log.d(TAG, "registerHnSdkToServiceBatchCallback successful");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void postMessage(int type) {
        // Message types match the switch in initHandler and are handled on the handler thread in
        // posting order.
        handler.obtainMessage(type).sendToTarget();
    }

    private void postDelayedMessage(int type) {
        Message message = handler.obtainMessage(type);
        // Delays delivery by 3000 ms; only the connected message uses this path.
        handler.sendMessageDelayed(message, 3000);
    }

    private void resumeBatch() {
        if (batchStarted) {
            // Without clearing the flag, startBatch would take its early return and the new
            // service would never receive startBatch; the callback stored by the earlier start is
            // reused.
            batchStarted = false;
            boolean appBatchStarted = startBatch(batchLocationHandler);
            if (appBatchStarted) {
                Log.d(TAG, "Batch start again success");
            } else {
                Log.d(TAG, "Batch start again  failed");
            }
        }
    }

    private void initLbsCallback() {
        // Overrides nothing; the service receives only a binder that answers the descriptor query.
        lbsCallback = new IHnSdkToLbsCallback.Stub() {
        };
    }

    private void initHandler() {
        // One looper thread per instance, started here; every message posted by this class is
        // handled on it.
        handlerThread = new HandlerThread("lbs_sdk_callback_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 0: connected, 1: disconnected, 2: service died, 3: service restarted
                switch (msg.what) {
                    case 0:
                        handleConnectedMsg();
                        break;
                    case 1:
                        handleDisconnectedMsg();
                        break;
                    case 2:
                        handleServiceDiedMsg();
                        break;
                    case 3:
                        handleServiceRestartMsg();
                        break;
                }
            }
        };
    }


    public SatelliteLocation getNowAltitudeV2(int type) {
        Log.d(TAG, "getNowAltitudeDuringSatelliteModeV2 begin...");
        // Returns null both when unbound and when the remote call fails, so callers cannot tell
        // these apart from a null result sent by the service.
        if (service == null) {
            Log.e(TAG, "mService is null");
            return null;
        }
        try {
            return service.getNowAltitudeDuringSatelliteModeV2(type);
        } catch (RemoteException e) {
            ExceptionLogger.logException(TAG, "getNowAltitudeDuringSatelliteModeV2 error:", e);
        }
        return null;
    }

    public void registerSatelliteListener(long minTime, long minDistance, int provider, SatelliteLocationListener listener, Executor executor) {
        Log.d(TAG, "registerSatelliteLocationListener begin...");

        if (service == null) {
            Log.e(TAG, "mService is null");
            return;
        }

        if (listener == null) {
            Log.e(TAG, "listener is null");
            return;
        }
        if (executor == null) {
            Log.e(TAG, "executor is null");
            return;
        }

        try {
            // Locking the static map keeps two threads registering the same listener from creating
            // two adapters.
            synchronized (satelliteListeners) {
                SatelliteListenerAdapter adapter = null;
                // Looks up the adapter from an earlier registration of the same listener object,
                // so registering again reuses one binder object on the service side.
                WeakReference<SatelliteListenerAdapter> wr = satelliteListeners.get(listener);
                if (wr != null) {
                    adapter = wr.get();
                }

                if (adapter == null) {
                    adapter = new SatelliteListenerAdapter(listener, executor);
                } else if (adapter.isListenerAlive()) {
                    // A live adapter keeps its listener and only switches to the new executor for
                    // later deliveries.
                    adapter.setExecutor(executor);
                } else {
                    // An adapter whose listener field is null is not registered again.
                    return;
                }
                this.service.registerSatelliteLocationListener(minTime, minDistance, provider, packageName, adapter);
                // Stored only after the remote call succeeds, so a RemoteException leaves the map
                // as it was.
                satelliteListeners.put(listener, new WeakReference<>(adapter));
            }
        } catch (RemoteException e) {
            ExceptionLogger.logException(TAG, "registerSatelliteLocationListener error:", e);
        }
    }


    /**
     * The service calls onLocationChange on a binder thread, and the adapter hands each location
     * to the app's executor.
     */
    private static class SatelliteListenerAdapter extends ISatelliteLocationListener.Stub {
        @Nullable
        private volatile SatelliteLocationListener listener;
        private Executor executor;

        SatelliteListenerAdapter(SatelliteLocationListener listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
        }

        private void dispatchLocation(SatelliteLocation location) {
            // Reads the volatile field once, so the null check and the call use the same listener.
            SatelliteLocationListener dispatchListener = this.listener;
            if (dispatchListener != null) {
                dispatchListener.onLocationChange(location);
            }
        }

        boolean isListenerAlive() {
            return listener != null;
        }

        void setExecutor(Executor executor) {
            this.executor = executor;
        }

        @Override
        public void onLocationChange(SatelliteLocation location) {
            try {
                // Exceptions from execute, such as a rejected task, are logged and that location
                // is dropped.
                executor.execute(() -> dispatchLocation(location));
            } catch (Exception e) {
                Log.e(TAG, "onlocation change err");
            }
        }
    }


    public boolean registerSdkToLbsCallback() {
        Log.d(TAG, "registerSdkToLbsCallback");
        if (versionCode <= 600) {
            Log.e(TAG, "magic version <= 6.0");
            return false;
        }
        if (service == null) {
            Log.e(TAG, "mService is null.");
            return false;
        }
        try {
            return this.service.registerHnSdkToLbsCallback(lbsCallback, packageName);
        } catch (RemoteException e) {
            ExceptionLogger.logException(TAG, "registerSdkToLbsCallback error:", e);
        }
        return false;
    }

    public int removeCellFence(int[] fenceIds) {
        Log.d(TAG, "removeCellFence");
        if (versionCode <= 600) {
            Log.e(TAG, "magic version <= 6.0");
            return -1;
        }
        if (service == null) {
            Log.e(TAG, "mService is null.");
            return -1;
        }
        try {
            // Passes 0 as the operation along with the ids. -1 comes from the version check, a
            // missing service or a remote failure; otherwise the service's own result is returned.
            return this.service.operateCellFenceExt(0, fenceIds, packageName);
        } catch (RemoteException e) {
            ExceptionLogger.logException(TAG, "removeCellFenceExt error:", e);
        }
        return -1;
    }

    public void removeGeofence(int[] pendingIntentId) {
        Log.d(TAG, "removeGeofence");
        if (service == null || pendingIntentId == null || pendingIntentId.length == 0) {
            Log.e(TAG, "mService or ids is null.");
            return;
        }
        try {
            // Duplicate check: for ids {3, 5, 3} the set holds 2 entries against an array length
            // of 3, so nothing is sent to the service.
            Set<Integer> set = new HashSet<>();
            for (int i : pendingIntentId) {
                set.add(i);
            }
            if (set.size() == pendingIntentId.length) {
                service.removeGeofence(pendingIntentId, packageName);
            } else {
                Log.e(TAG, "removeGeofence repeated fence id.");
            }
        } catch (Exception e) {
            // Catches every Exception, so an error from the remote call is logged rather than
            // passed to the caller.
            ExceptionLogger.logException(TAG, "removeGeofence error:", e);
        }
    }

    public int removeWifiFence(int[] fenceIds) {
        Log.d(TAG, "removeWifiFence");
        if (versionCode <= 600) {
            Log.e(TAG, "magic version <= 6.0");
            return -1;
        }
        if (service == null) {
            Log.e(TAG, "mService is null.");
            return -1;
        }
        try {
            // Same pattern as removeCellFence, applied to Wi-Fi fences.
            return this.service.operateWifiFence(0, fenceIds, packageName);
        } catch (RemoteException e) {
            ExceptionLogger.logException(TAG, "removeWifiFence error:", e);
        }
        return -1;
    }

    /**
     * Synchronized and idempotent: returns true while a batch is already marked started. On a
     * reconnect, resumeBatch clears the flag before calling here with the callback it holds.
     */
    public synchronized boolean startBatch(LocationCallback callback) {
        boolean ret = false;
        if (versionCode <= 600) {
            Log.e(TAG, "magic version <= 6.0");
            return false;
        }
        if (service == null) {
            Log.e(TAG, "startBatch failed,service has disconnected");
            return false;
        }
        // The callback is stored before the started check, so a second call while batching
        // replaces the handler that receives batch locations.
        batchLocationHandler = callback;
        if (batchStarted) {
            Log.d(TAG, "startBatch successful");
            return true;
        } else {
            try {
                ret = service.startBatch(packageName);
                // batchStarted is set only when the service returned true. A RemoteException
                // leaves ret false and the flag unchanged.
                if (ret) {
                    Log.d(TAG, "startBatch successful");
                    registerBatchCallback(batchCallback);
                    Log.d(TAG, "registerHnSdkToServiceBatchCallback successful");
                    batchStarted = true;
                } else {
                    Log.e(TAG, "startBatch failed");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    public IntegerListHolder addCellFence(List<RangedIntegerListParcel> rangedIntegerList) {
        Log.d(TAG, "addCellFenceExt");
        if (versionCode <= 600) {
            Log.e(TAG, "magic version <= 6.0");
            // Every failure path returns an empty holder rather than null.
            return new IntegerListHolder();
        }
        if (service == null) {
            Log.e(TAG, "mService is null.");
            return new IntegerListHolder();
        }
        try {
            return this.service.addCellFenceExt(rangedIntegerList, packageName);
        } catch (RemoteException e) {
            ExceptionLogger.logException(TAG, "addCellFenceExt error:", e);
        }
        return new IntegerListHolder();
    }

    public int[] addGeofence(List<LocationInfo> geofences) {
        Log.d(TAG, "addGeofence begin...");
        if (service == null || geofences == null || geofences.size() == 0) {
            Log.e(TAG, "mService or geofences is null.");
            return new int[0];
        }
        try {
            int size = geofences.size();
            // Every element is checked before the remote call. One null element rejects the whole
            // list: a null at index 2 of 5 returns an empty array and adds nothing.
            for (int i = 0; i < size; i++) {
                LocationInfo geofenceRequest = geofences.get(i);
                if (geofenceRequest == null) {
                    Log.e(TAG, "geofenceRequest is null. index=" + i);
                    return new int[0];
                }
            }
            return service.addGeofence(geofences, packageName);
        } catch (RemoteException e) {
            ExceptionLogger.logException(TAG, "addGeofence error:", e);
        }
        return new int[0];
    }

    public WifiFenceResult addWifiFence(List<WifiFence> list) {
        Log.d(TAG, "addWifiFence");
        if (versionCode <= 600) {
            Log.e(TAG, "magic version <= 6.0");
            return new WifiFenceResult();
        }
        if (service == null) {
            Log.e(TAG, "mService is null.");
            return new WifiFenceResult();
        }
        try {
            return this.service.addWifiFence(list, packageName);
        } catch (RemoteException e) {
            ExceptionLogger.logException(TAG, "addWifiFence error:", e);
        }
        return new WifiFenceResult();
    }

    public void connectService() {
        if (debugEnabled) {
            Log.d(TAG, "connectService : " + service);
        }
        String version = sdkVersion;
        Log.d(TAG, "LBS SDK version is " + version);
        // Binding is skipped while a proxy is held; a rebind happens only after disconnect or
        // death has cleared the field.
        if (service == null) {
            Intent intent = new Intent();
            intent.putExtra("SDK_VERSION", version);
            intent.putExtra("PACKAGE_NAME", packageName);
            intent.setClassName("com.hihonor.lbs", "com.hihonor.lbs.HnLBSService");
            try {
                Log.d(TAG, "connectService : unbindService before bind start.");
                // Unbinding first keeps a repeated bindService on the same connection from
                // stacking. On the first call, unbindService throws IllegalArgumentException
                // because nothing is bound, and the catch absorbs it.
                this.context.unbindService(this.serviceConnection);
                Log.d(TAG, "connectService : unbindService before bind end.");
            } catch (Exception exception) {
                Log.e(TAG, "connectService : unbindService error.");
            }

            Log.d(TAG, "connectService : bind start.");
            // BIND_AUTO_CREATE starts the service if needed; the result arrives later in
            // serviceConnection.
            this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "connectService : bind end.");
            this.bindRequested = true;

            // Registered once per instance. With a null scheduler, onReceive runs on the main
            // thread, and only senders holding restartPermission reach it.
            if (!this.receiverRegistered) {
                Log.d(TAG, "register lbs start receiver android sdk version " + Build.VERSION.SDK_INT);
                context.registerReceiver(this.restartReceiver, restartFilter, restartPermission, null, Context.RECEIVER_EXPORTED);
                this.receiverRegistered = true;
            }

            Log.d(TAG, "Connect Service.");
        }
    }

    public IplManager(Context context, GeoConnectionCallback connectionCallback) {
        // The empty package name makes the main constructor fall back to the context's own
        // package.
        this(context, connectionCallback, "");
    }

    public IplManager(Context context, GeoConnectionCallback connectionCallback, String packageName) {
        this.context = context;
        this.connectionCallback = connectionCallback;
        // Must run before the threshold check below and before any version-gated method is called.
        parseSdkVersion();
        if (TextUtils.isEmpty(packageName)) {
            this.packageName = this.context.getPackageName();
        } else {
            this.packageName = packageName;
        }

        // The handler must exist before any ServiceConnection or receiver callback posts to it.
        initHandler();
        this.deathRecipient = new DeathRecipientImpl();
        initIntentFilter();
        initLbsCallback();
        // compatHelper exists only below 710; binderDied releases it when present.
        if (versionCode < 710) {
            compatHelper = new LbsCompatHelper(context, this);
        }
    }

}
