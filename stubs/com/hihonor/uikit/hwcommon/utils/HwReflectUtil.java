// Stand-in for the vendor UI kit's com.hihonor.uikit.hwcommon.utils.HwReflectUtil: reaches members of a
// class by reflection; a member that is not there gives the default answer.
package com.hihonor.uikit.hwcommon.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HwReflectUtil {
    private static final String TAG = "HwReflectUtil";

    public static Object callMethod(Object obj, String name, Class<?>[] types, Object[] args, Class<?> clazz) {
        try {
            Method method = clazz.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.d(TAG, "no method " + clazz.getName() + "." + name);
            return null;
        }
    }

    public static int getInt(Object obj, String name, Class<?> clazz, int def) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(obj);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.d(TAG, "no field " + clazz.getName() + "." + name);
            return def;
        }
    }

    public static void setInt(String name, Object obj, int value, Class<?> clazz) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(obj, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.d(TAG, "no field " + clazz.getName() + "." + name);
        }
    }
}
