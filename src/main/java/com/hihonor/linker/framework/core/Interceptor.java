/*
 * Decides whether a class name must be loaded by the host instead of a plugin. A fixed set of
 * package prefixes is checked first, then prefix and suffix lists read at runtime from a config
 * class found through PluginManager. The runtime lists are static and start empty, so only the
 * fixed prefixes apply until loadPluginClassConfig succeeds.
 */
package com.hihonor.linker.framework.core;

import android.content.Context;

import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.Reflector;
import com.hihonor.linker.utils.ExceptionReport;

@SuppressWarnings("CPD-START")
public class Interceptor {
    public static final String TAG = "Interceptor";
    /**
     * Replaced only by non-null results from loadPluginClassConfig and shared by every caller.
     */
    private static String[] shareHostClassStartList = new String[0];
    private static String[] shareHostClassEndList = new String[0];

    private static final String[] HOST_CLASS_ARRAY = new String[]{
        "java.",
        "javax.",
        "android.",
        "sun.",
        "org.json.",
        "com.hihonor.linker.",
        "androidx.recyclerview.",
        "org.bouncycastle.",
        "org.conscrypt.",
    };

    /**
     * Example: "android.app.Activity" matches the "android." prefix and returns true, and a name
     * ending in a configured suffix also returns true; className must not be null.
     */
    public static boolean loadByHost(String className) {
        for (String startList : HOST_CLASS_ARRAY) {
            if (className.startsWith(startList)) {
                return true;
            }
        }
        for (String loadClassName : shareHostClassStartList) {
            if (className.startsWith(loadClassName)) {
                return true;
            }
        }
        for (String loadClassName : shareHostClassEndList) {
            if (className.endsWith(loadClassName)) {
                return true;
            }
        }
        return false;
    }

    private static final String PLUGIN_CONFIG_CLASS = "com.honor.linker.open.config.CompileClsConfig";

    /**
     * Looks up the config class through the PluginManager for context and calls its two getters in
     * order; a null result keeps the previous list. A failure is reported and leaves unchanged any
     * list that had not yet been replaced, so the start list can be updated while the end list is
     * not.
     */
    public static void loadPluginClassConfig(Context context) {
        try {
            PluginManager pluginManager = PluginManager.getInstance(context);
            Class<?> present = pluginManager.findClass(PLUGIN_CONFIG_CLASS);
            String[] startList = (String[]) Reflector.forClass(present).createMethod("getShareHostClassStartList").invoke();
            if (startList != null) {
                shareHostClassStartList = startList;
            }
            String[] endList = (String[]) Reflector.forClass(present).createMethod("getShareHostClassEndList").invoke();
            if (endList != null) {
                shareHostClassEndList = endList;
            }
        } catch (Throwable throwable) {
            ExceptionReport.reportException(throwable);
            LogUtils.warn(TAG, "Cant find plugin config compile class list");
        }
    }
}
