// Stand-in for the vendor platform SDK's com.hihonor.android.cust.HwCustUtils: creates the
// customization object of a class, the class named <name>Impl where the app has one, else the class
// itself, through the constructor that takes the given arguments.
package com.hihonor.android.cust;

import android.util.Log;

import java.lang.reflect.Constructor;

public class HwCustUtils {
    private static final String TAG = "HwCustUtils";

    public static Object createObj(Class<?> clazz, Object... args) {
        if (clazz == null) {
            return null;
        }
        Object[] params = args == null ? new Object[0] : args;
        try {
            Class<?> impl = Class.forName(clazz.getName() + "Impl", true, clazz.getClassLoader());
            if (clazz.isAssignableFrom(impl)) {
                Object customization = newInstance(impl, params);
                if (customization != null) {
                    return customization;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "no customization of " + clazz.getName());
        }
        return newInstance(clazz, params);
    }

    private static Object newInstance(Class<?> clazz, Object[] args) {
        for (Constructor<?> ctor : clazz.getDeclaredConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < types.length && match; i++) {
                match = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
            }
            if (!match) {
                continue;
            }
            try {
                ctor.setAccessible(true);
                return ctor.newInstance(args);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.w(TAG, "cannot create " + clazz.getName() + ": " + e);
                return null;
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Short.class;
    }
}
