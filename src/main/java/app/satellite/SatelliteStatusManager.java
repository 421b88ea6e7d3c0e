/*
 * Tracks the satellite modem state for the whole process through one lazily created instance. The
 * constructor builds a satellite manager, a single-thread executor and a "SatelliteStatus" handler
 * thread. Once registerModemStateCallback is called, state updates arrive on the executor and land
 * in a static AtomicInteger that isSatelliteEnabled compares against the ON value. Separate
 * methods add and remove a caller's observer on the "beidou_satellite_enabled" global setting,
 * logging instead of throwing on failure.
 */
package app.satellite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.android.mms.MmsApp;
import com.hihonor.android.telephony.satellite.HnSatelliteManager;
import com.hihonor.android.telephony.satellite.HnSatelliteServiceState;
import com.hihonor.android.telephony.satellite.HnSatelliteSignalStrength;
import com.hihonor.android.telephony.satellite.HnSatelliteStateCallback;
import com.hihonor.cspcommon.CspLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SatelliteStatusManager {
    /**
     * Built by the first getInstance call with that call's context; later calls return it and
     * ignore their context.
     */
    private static SatelliteStatusManager instance = null;

    private final HnSatelliteManager satelliteManager;

    public enum SatelliteMode {
        /**
         * 无
         */
        NONE,

        /**
         * 天通
         */
        TIANTONG_ENABLED,

        /**
         * 北斗卫星
         */
        BEIDOU_ENABLED,
    }

    /**
     * The state starts at OFF, so isSatelliteEnabled returns false until a callback reports the ON
     * value 0.
     */
    private static final int SATELLITE_STATUS_OFF = 1;

    /**
     * Static, so the last state reported to any instance is what isSatelliteEnabled returns.
     */
    private static final AtomicInteger satelliteState = new AtomicInteger(SATELLITE_STATUS_OFF);

    /**
     * The single thread that receives modem-state callbacks, so updates are applied in arrival
     * order.
     */
    private ExecutorService executor = null;

    private HandlerThread handlerThread;

    private Handler handler;
    private final HnSatelliteStateCallback stateCallback;


    @SuppressLint({"NewApi", "MagicNewApi"})
    private SatelliteStatusManager(Context context) {
        satelliteManager = new HnSatelliteManager(context);
        executor = Executors.newSingleThreadExecutor();
        handlerThread = new HandlerThread("SatelliteStatus");
        handlerThread.start();
        stateCallback = new HnSatelliteStateCallback() {
            @Override
            public void onServiceStateChanged(HnSatelliteServiceState serviceState) {
                // A null state is skipped, and the previous value is kept.
                if (serviceState == null) {
                    CspLog.i(TAG, "onServiceStateChanged data null");
                    return;
                }
                CspLog.i(TAG, "onServiceStateChanged: " + serviceState.getState());
                // Written on the executor thread; the AtomicInteger makes the new value visible to
                // readers on any thread.
                satelliteState.set(serviceState.getState());
            }

            @Override
            public void onSignalStrengthChanged(HnSatelliteSignalStrength satelliteSignalStrength) {

            }
        };
        // getLooper blocks until the thread started above has prepared its looper, so the handler
        // is never built without one.
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Synchronized on the class so concurrent first calls create only one instance.
     */
    public static synchronized SatelliteStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new SatelliteStatusManager(context);
        }

        return instance;
    }

    /**
     * 获取卫星当前状态
     *
     * @return 卫星是否开启
     */
    public static boolean isSatelliteEnabled() {
        return satelliteState.get() == SATELLITE_STATUS_ON;
    }

    /**
     * Work posted here runs on the "SatelliteStatus" thread, not the main thread.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Shuts down the executor and quits the handler thread; quitSafely lets messages already due
     * run first. The singleton itself stays in place.
     */
    public void release() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (handlerThread != null && !handlerThread.isInterrupted()) {
            handlerThread.quitSafely();
        }
    }

    /**
     * 注册北斗开关状态变化监听
     *
     * @param contentObserver  卫星状态接口
     */
    public void registerBeiDouStatusObserver(ContentObserver contentObserver) {
        // A null observer is logged and ignored.
        if (contentObserver == null) {
            CspLog.warn(TAG, "registerBeiDouStatusCallback contentObserver is null");
            return;
        }
        try {
            // notifyForDescendants is true, so changes to URIs under this setting also reach the
            // observer.
            MmsApp.getApplication().getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("beidou_satellite_enabled"),
                    true, contentObserver);
        } catch (IllegalArgumentException e) {
            CspLog.warn(TAG, "registerBeiDouStatusCallback IllegalArgumentException");
        } catch (SecurityException e) {
            CspLog.warn(TAG, "registerBeiDouStatusCallback SecurityException");
        } catch (RuntimeException e) {
            CspLog.warn(TAG, "registerBeiDouStatusCallback RuntimeException");
        }
    }

    /**
    * 注册卫星状态变化的监听器，监听卫星状态变化
    **/
    @SuppressLint({"NewApi", "MagicNewApi"})
    public void registerModemStateCallback() {
        // The executor created in the constructor delivers the updates, off the main thread.
        satelliteManager.registerForSatelliteModemStateChanged(executor, stateCallback);
    }

    /**
     * 反注册北斗开关状态变化监听
     *
     * @param contentObserver  卫星状态接口
     */
    public void unregisterBeiDouStatusObserver(ContentObserver contentObserver) {
        if (contentObserver == null) {
            CspLog.warn(TAG, "unRegisterBeiDouStatusCallback contentObserver is null");
            return;
        }
        try {
            MmsApp.getApplication().getApplicationContext().getContentResolver().unregisterContentObserver(
                contentObserver);
        } catch (IllegalArgumentException e) {
            CspLog.warn(TAG, "unRegisterBeiDouStatusCallback IllegalArgumentException");
        } catch (SecurityException e) {
            CspLog.warn(TAG, "unRegisterBeiDouStatusCallback SecurityException");
        } catch (RuntimeException e) {
            CspLog.warn(TAG, "unRegisterBeiDouStatusCallback RuntimeException");
        }
    }

    /**
     * 反注册卫星状态变化监听
     **/
    @SuppressLint({"NewApi", "MagicNewApi"})
    public void unregisterModemStateCallback() {
        // Unregisters the same callback object that registerModemStateCallback registered.
        satelliteManager.unregisterForSatelliteModemStateChanged(stateCallback);
    }

    private static final int SATELLITE_STATUS_ON  = 0;
    private static final String TAG = "SatelliteStatus";
}
