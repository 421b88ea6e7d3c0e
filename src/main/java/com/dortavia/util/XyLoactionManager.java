/*
 * Delivers a single location fix to a caller's Handler. getLocation sends the cached fix again if
 * it is less than 2000 ms old. Otherwise it starts one request, and further calls are dropped
 * without a reply while that request runs. Each request builds an instance that registers itself
 * as the location listener and posts itself on the main looper as a 6000 ms timeout. Whichever
 * fires first, the location callback or the timeout, tears the client down and clears the shared
 * in-progress flag. Only a callback with error code 0 updates the cache and sends a message.
 */
package com.dortavia.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.maplibapi.location.HnMapLocation;
import com.hihonor.maplibapi.location.HnMapLocationClient;
import com.hihonor.maplibapi.location.HnMapLocationClientOption;
import com.hihonor.maplibapi.location.HnMapLocationListener;

public class XyLoactionManager implements HnMapLocationListener, Runnable {
    /**
     * The what code of the message the caller's handler receives, with latitude and longitude
     * doubles in its data bundle.
     */
    private static final int DO_SEND_MAP_QUERY_URL = 4102;

    private static final int HTTP_TIME_OUT_INTERVAL = 5000;

    private static final String LATITUDE = "latitude";

    /**
     * How long, in ms, a cached fix can be reused instead of starting a new request.
     */
    private static final int LOCATION_EFFECTIVE_INTERVAL = 2000;

    /**
     * Delay, in ms, before run() abandons a request that has had no callback.
     */
    private static final int LOCATION_TIME_OUT_INTERVAL = 6000;

    private static final String LONGITUDE = "longitude";

    private static final String PROVIDER = "AMap";

    private static final String TAG = "DORTAVIA";

    /**
     * Static state shared by every request in the process: the in-progress flag and the last good
     * fix with its time.
     */
    private static boolean sIsLocating = false;

    private static Location sLastLocation = null;

    private static long sLastLocationTime = 0;

    private Context mContext;

    private Handler mHandler;

    /**
     * Uses the main looper, so the timeout runs on the main thread whatever thread called
     * getLocation.
     */
    private Handler mTimeOutHandler = new Handler(Looper.getMainLooper());

    private HnMapLocationClient mLocationClient = null;

    private XyLoactionManager(Context context, Handler handler) {
        // Keeps the application context so the location client does not hold a caller's Activity;
        // falls back to the given context if that is null.
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
        mHandler = handler;
    }

    /**
     * Example: a fix stored at time 10000 ms is reused for calls made before 12000 ms.
     */
    private static boolean canUseLastLocation() {
        return sLastLocation != null && System.currentTimeMillis() - sLastLocationTime < LOCATION_EFFECTIVE_INTERVAL;
    }

    private Location createLocation(double latitude, double longitude) {
        Location location = new Location(PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Releases the client and clears both handlers and the in-progress flag, so the next
     * getLocation can start again. Callers remove the pending timeout first, because this nulls
     * mTimeOutHandler.
     */
    private void destroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.onDestroy();
            mLocationClient = null;
        }

        mHandler = null;
        mTimeOutHandler = null;
        setIsLocating(false);
    }

    /**
     * Returns silently on null arguments. A request made while another is in progress gets no
     * reply.
     */
    public static void getLocation(Context context, Handler handler) {
        if (context == null || handler == null) {
            return;
        }

        if (canUseLastLocation()) {
            sendMapQueryUrl(handler, sLastLocation);
            return;
        }

        if (sIsLocating) {
            return;
        }
        // Set before the instance is built, so calls made during startup take the busy branch.
        setIsLocating(true);

        XyLoactionManager locationManager = new XyLoactionManager(context, handler);
        locationManager.startLocation();
    }

    /**
     * Options for one fix with a 5000 ms HTTP timeout; mode 1 is passed to the client as is.
     */
    private HnMapLocationClientOption getLocationOption() {
        HnMapLocationClientOption clientOption = new HnMapLocationClientOption();
        clientOption.setLocationMode(1);
        clientOption.setHttpTimeOut(HTTP_TIME_OUT_INTERVAL);
        clientOption.setOnceLocationLatest(true);
        clientOption.setWifiScan(true);
        clientOption.setNeedAddress(false);
        clientOption.setLocationCacheEnable(false);
        return clientOption;
    }

    private static void sendMapQueryUrl(Handler handler, Location location) {
        if (handler == null || location == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putDouble(LATITUDE, location.getLatitude());
        bundle.putDouble(LONGITUDE, location.getLongitude());

        Message msg = handler.obtainMessage(DO_SEND_MAP_QUERY_URL);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private static void setIsLocating(boolean isLocating) {
        sIsLocating = isLocating;
    }

    private static void setLastLocation(Location location) {
        sLastLocation = location;
    }

    private static void setLastLocationTime(long time) {
        sLastLocationTime = time;
    }

    /**
     * The listener is registered before startLocation so the first callback reaches this instance.
     * The timeout is armed right after.
     */
    private void startLocation() {
        mLocationClient = new HnMapLocationClient(mContext);
        mLocationClient.setLocationOption(getLocationOption());
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
        mTimeOutHandler.postDelayed(this, LOCATION_TIME_OUT_INTERVAL);
    }

    /**
     * A null callback ends the request with no reply. Otherwise the finally block always cancels
     * the timeout and tears down, so one callback ends the request whatever its error code.
     */
    @Override
    public void onLocationChanged(HnMapLocation location) {
        if (location == null) {
            mTimeOutHandler.removeCallbacks(this);
            destroy();
            return;
        }

        try {
            if (location.getErrorCode() == 0) {
                setLastLocation(createLocation(location.getLatitude(), location.getLongitude()));
                setLastLocationTime(System.currentTimeMillis());
                // Sends the newly cached fix to this request's handler. Later callers within 2000
                // ms get the same fix from the cache.
                sendMapQueryUrl(mHandler, sLastLocation);
            } else {
                CspLog.d(TAG, "XyLoactionManager location Error, ErrCode:" + location.getErrorCode());
            }
        } finally {
            mTimeOutHandler.removeCallbacks(this);
            destroy();
        }
    }

    /**
     * The timeout path: nothing is sent to the handler, but the teardown lets a later getLocation
     * try again.
     */
    @Override
    public void run() {
        destroy();
    }
}
