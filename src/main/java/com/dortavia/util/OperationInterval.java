package com.dortavia.util;

import android.util.LruCache;

public class OperationInterval {
    /**
     * operation interval interval:500ms
     */
    public final static long OPERATION_INTERVAL_500MS = 500;

    /**
     * OPERATION_INTERVAL_CACHE size
     */
    private static final int OPERATION_CACHE_SIZE = 5;

    /**
     * last operation time per key
     */
    private static final LruCache<String, Long> OPERATION_INTERVAL_CACHE =
            new LruCache<>(OPERATION_CACHE_SIZE);

    /**
     * Is the operation allowed
     *
     * @param key The key of the operation to perform
     * @param   mIntervalMMs Operation interval, unit ms
     * @return Is the operation allowed
     */
    public static boolean isAllowOperation(String key, long mIntervalMMs) {
        // A null key is never throttled and never recorded.
        if (key == null) {
            return true;
        }
        boolean isAllow = false;

        //If there is no operation record, it is allowed
        Long preTime = OPERATION_INTERVAL_CACHE.get(key);
        if (preTime == null) {
            isAllow = true;
            OPERATION_INTERVAL_CACHE.put(key, System.currentTimeMillis());
        } else {
            //If the interval is longer than mIntervalMMs after the last operation,
            // the operation is allowed
            if (Math.abs(System.currentTimeMillis() - preTime) > mIntervalMMs) {
                isAllow = true;
                OPERATION_INTERVAL_CACHE.put(key, System.currentTimeMillis());
            }
        }
        return isAllow;
    }
}
