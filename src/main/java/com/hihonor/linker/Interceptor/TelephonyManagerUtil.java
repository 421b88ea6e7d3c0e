/*
 * Looks up the subscriber ID (IMSI) for a subscription through a vendor telephony extension found
 * by reflection. init stores the TelephonyManager and resolves a static
 * getSubscriberId(TelephonyManager, int) from the first of two candidate classes that loads.
 * getImsiBySubId calls it and returns an empty string when init has not succeeded or the call
 * fails.
 */
package com.hihonor.linker.Interceptor;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.hihonor.cspcommon.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

public class TelephonyManagerUtil {
    private static final String TAG = "TelephonyManagerUtil";
    private static final String HONOR_TELEPHONY_MANAGER_EX_CLS = "com.hihonor.android.telephony.TelephonyManagerEx";
    /**
     * A format pattern; aweString fills its %s before the result is tried as a class name.
     */
    private static final String HONOR_TELEPHONY_MANAGER_EX_CLS_LEGACY = "com.hu%si.android.telephony.TelephonyManagerEx";

    private static TelephonyManager telephonyManager;
    private static Method getSubscriberIdMethod;

    public static String aweString(String value) {
        return String.format(Locale.ENGLISH, value, "awe");
    }

    /**
     * Tries names in order, with class initialisation, and returns the first that loads. When none
     * loads, the last ClassNotFoundException is thrown; a null or empty array throws at once.
     */
    public static Class<?> findAnyOneClass(ClassLoader loader, String... names) throws Exception {
        if (names == null || names.length < 1) {
            throw new ClassNotFoundException(Arrays.toString(names));
        }
        ClassNotFoundException exception = null;
        for (String name : names) {
            try {
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                exception = e;
            }
        }
        throw exception;
    }

    public static String getImsiBySubId(int subId) {
        String imsi = "";
        if (subId < 0) {
            LogUtils.warn(TAG, "getImsiBySubId subId < 0");
            return imsi;
        }
        if (getSubscriberIdMethod != null && telephonyManager != null) {
            try {
                // Invoked with a null receiver because the method is static; the result may be
                // null if the extension returns null.
                imsi = (String) getSubscriberIdMethod.invoke(null, telephonyManager, subId);
            } catch (IllegalAccessException e) {
                LogUtils.error(TAG, "getImsiBySubId IllegalAccessException");
            } catch (InvocationTargetException e) {
                LogUtils.error(TAG, "getImsiBySubId InvocationTargetException");
            }
        }
        return imsi;
    }

    public static void init(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ClassLoader classLoader = context.getClassLoader();
        try {
            Class<?> sClass = findAnyOneClass(classLoader,
                HONOR_TELEPHONY_MANAGER_EX_CLS,
                aweString(HONOR_TELEPHONY_MANAGER_EX_CLS_LEGACY));
            if (sClass != null) {
                getSubscriberIdMethod = sClass.getMethod(
                        "getSubscriberId", TelephonyManager.class, int.class);
            }
        } catch (Exception e){
            LogUtils.info(TAG, "init error: " + e);
        }
    }

}
