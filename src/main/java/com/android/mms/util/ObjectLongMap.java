/*
 * Keeps one process-wide map from any object to a long, shared through static methods that each
 * lock on the map.
 */
package com.android.mms.util;

import java.util.HashMap;

public class ObjectLongMap {

    private static final HashMap<Object, Long> values = new HashMap<>(4);

    public static long get(Object key) {
        synchronized (values) {
            Long ret = values.get(key);
            if (ret != null) {
                return ret.longValue();
            }
            // -1 means no entry, so a stored -1 cannot be told apart from a missing key.
            return -1;
        }
    }

    public static void put(Object key, long value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    public static void remove(Object key) {
        synchronized (values) {
            values.remove(key);
        }
    }

}
