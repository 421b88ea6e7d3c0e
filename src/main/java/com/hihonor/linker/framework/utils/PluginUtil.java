package com.hihonor.linker.framework.utils;

import static com.hihonor.linker.framework.constant.Constants.KEY_IS_PLUGIN;
import static com.hihonor.linker.framework.constant.Constants.KEY_TARGET_ACTIVITY;
import static com.hihonor.linker.framework.constant.Constants.KEY_TARGET_PACKAGE;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;

/**
 * Reads and writes the extras with which ComponentsHandler marks an intent that starts a plugin
 * activity.
 */
public final class PluginUtil {
    private PluginUtil() {
    }

    public static boolean isIntentFromPlugin(Intent intent) {
        return intent != null && Boolean.TRUE.toString().equals(intent.getStringExtra(KEY_IS_PLUGIN));
    }

    public static void putPluginExtra(Intent intent, String key, String value) {
        intent.putExtra(key, value);
    }

    /**
     * The plugin component the intent was meant for: the recorded target of a marked intent, else
     * the intent's own component (null for an implicit intent or no intent).
     */
    public static ComponentName getComponent(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (isIntentFromPlugin(intent)) {
            String pkg = intent.getStringExtra(KEY_TARGET_PACKAGE);
            String activity = intent.getStringExtra(KEY_TARGET_ACTIVITY);
            if (pkg != null && activity != null) {
                return new ComponentName(pkg, activity);
            }
        }
        return intent.getComponent();
    }

    /**
     * The plugin's own theme, or the platform's default theme for that SDK level when it has none.
     */
    public static int selectDefaultTheme(int theme, int sdkInt) {
        return Resources.selectDefaultTheme(theme, sdkInt);
    }
}
