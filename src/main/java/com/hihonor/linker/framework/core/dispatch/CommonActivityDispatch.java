/*
 * Rewrites a plugin activity intent so it points at a stub activity declared in the host package.
 * The stub is picked from the plugin activity's launch mode, process name, translucency and
 * config-change flags. The choice for each plugin class name is cached on first dispatch, so later
 * launches of the same activity reuse the same stub. The singleTop, singleTask and singleInstance
 * stubs are handed out round-robin from four slots each through per-instance counters. Standard
 * activities map to fixed stubs through getStdActivity.
 */
package com.hihonor.linker.framework.core.dispatch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.hihonor.linker.framework.core.plugin.IPluinApk;

import java.util.HashMap;
import java.util.Locale;

/**
 * CommonActivityDispatch
 */
public class CommonActivityDispatch implements IActivityDispatch {

    /**
     * Size of the round-robin pool for singleTop stubs; with the counter update in disPatch the
     * slots run 1 to 4.
     */
    private static final int MAX_COUNT_SINGLETOP = 4;

    private static final int MAX_COUNT_SINGLETASK = 4;

    private static final int MAX_COUNT_SINGLEINSTANCE = 4;


    // standard activity in local process
    private static final int STD_ACTIVITY = 1;

    // standard activity which handle config changes in local process
    private static final int STD_CONFIG_ACTIVITY = 2;

    // translucent standard activity in local process
    private static final int STD_TRANSLUCENT_ACTIVITY = 3;

    // translucent standard activity which handle config changes in local process
    private static final int STD_TRANSLUCENT_CONFIG_ACTIVITY = 4;

    // standard activity in remote process
    private static final String STUB_ACTIVITY_STD_REMOTE_PROCESS =
            "com.hihonor.linker.framework.RemoteStdActivity1";

    // standard activity which handle config change in remote process
    private static final String STUB_ACTIVITY_STD2_REMOTE_PROCESS =
            "com.hihonor.linker.framework.RemoteStdActivity2";

    /**
     * Format patterns filled with CORE_PACKAGE and a slot number; for example TopActivity with
     * slot 2 gives com.hihonor.linker.framework.TopActivity2.
     */
    private static final String STUB_ACTIVITY_SINGLETOP = "%s.TopActivity%d";
    private static final String STUB_ACTIVITY_SINGLETASK = "%s.TaskActivity%d";
    private static final String STUB_ACTIVITY_STANDARD = "%s.StdActivity%d";
    private static final String STUB_ACTIVITY_SINGLEINSTANCE = "%s.InstanceActivity%d";

    /**
     * Process name that marks a plugin activity as remote; any other name, or none, selects the
     * local stubs.
     */
    private static final String PROCESS_NAME = "com.hihonor.linker.plugin";

    private static final String CORE_PACKAGE = "com.hihonor.linker.framework";

    /**
     * Last slot handed out for each launch mode; zero means none yet, after which the values cycle
     * 1 to 4.
     */
    private int usedSingleTopStubActivity;
    private int usedSingleTaskStubActivity;
    private int usedSingleInstanceStubActivity;

    /**
     * Slot used for launch modes other than the four handled explicitly, giving StdActivity1.
     */
    private static final int USED_STANDARD_STUB_ACTIVITY = 1;

    public CommonActivityDispatch() {
        usedSingleTopStubActivity = 0;
        usedSingleTaskStubActivity = 0;
        usedSingleInstanceStubActivity = 0;
    }

    /**
     * Maps a plugin activity class name to the stub class chosen for it; entries are never
     * removed, so a class keeps its first stub for the life of this dispatcher.
     */
    private final HashMap<String, String> mCachedStubActivity = new HashMap();

    @Override
    public boolean disPatch(Intent pluginIntent, IPluinApk pluinApk) {
        if (pluinApk == null) {
            return false;
        }
        ActivityInfo actrivityInfo = pluinApk.getActivityInfo(pluginIntent.getComponent());
        if (pluginIntent.getComponent() == null || actrivityInfo == null) {
            return false;
        }
        String activityName = pluginIntent.getComponent().getClassName();
        int launchMode = actrivityInfo.launchMode;
        boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleInstance = launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        // Builds a theme from the activity's own theme resource in the plugin's resources so the
        // translucency attribute can be read.
        Resources.Theme theme = pluinApk.getResources().newTheme();
        theme.applyStyle(actrivityInfo.theme, true);
        String targetActivity;
        targetActivity = mCachedStubActivity.get(activityName);
        if (targetActivity != null) {
            // Cache hit: the component becomes the host package with the cached stub class, and no
            // counter advances.
            pluginIntent.setClassName(pluinApk.getHostContext(), targetActivity);
        } else {
            TypedArray typedArray = theme.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent,
                    android.R.attr.windowBackground});
            boolean translucent = false;
            // A null process name counts as local, as does any name other than PROCESS_NAME.
            boolean localProcess = actrivityInfo.processName == null
                    || !actrivityInfo.processName.equals(PROCESS_NAME);
            int configChanges = actrivityInfo.configChanges;

            // only orientation, keyboard hidden and screen size changes together count as handled
            boolean handleConfigChanges = (configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0
                    && (configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0
                    && (configChanges & ActivityInfo.CONFIG_SCREEN_SIZE) != 0;
            // Index 0 is windowIsTranslucent in the attribute array above; the result stays false
            // when the theme does not set it.
            translucent = typedArray.getBoolean(0, translucent);
            // The TypedArray is recycled once read and is not touched afterwards.
            typedArray.recycle();
            if (singleTop) {
                // Round-robin: counter 0 gives slot 1, 3 gives 4, and 4 wraps to 4 % 4 + 1 = 1.
                usedSingleTopStubActivity = usedSingleTopStubActivity % MAX_COUNT_SINGLETOP + 1;
                targetActivity = String.format(Locale.ENGLISH, STUB_ACTIVITY_SINGLETOP,
                        CORE_PACKAGE, usedSingleTopStubActivity);
            } else if (singleTask) {
                usedSingleTaskStubActivity = usedSingleTaskStubActivity % MAX_COUNT_SINGLETASK + 1;
                targetActivity = String.format(Locale.ENGLISH, STUB_ACTIVITY_SINGLETASK, CORE_PACKAGE,
                        usedSingleTaskStubActivity);
            } else if (singleInstance) {
                usedSingleInstanceStubActivity = usedSingleInstanceStubActivity % MAX_COUNT_SINGLEINSTANCE + 1;
                targetActivity = String.format(Locale.ENGLISH, STUB_ACTIVITY_SINGLEINSTANCE, CORE_PACKAGE,
                        usedSingleInstanceStubActivity);
            } else if (launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
                // Only standard launch mode consults translucency, process and config changes.
                targetActivity = getStdActivity(localProcess, translucent, handleConfigChanges);
            } else {
                targetActivity = String.format(Locale.ENGLISH, STUB_ACTIVITY_STANDARD, CORE_PACKAGE,
                        USED_STANDARD_STUB_ACTIVITY);
            }
            // Stored before the intent is set, so the next dispatch of the same activity takes the
            // cache-hit path.
            mCachedStubActivity.put(activityName, targetActivity);
            pluginIntent.setClassName(pluinApk.getHostContext(), targetActivity);
        }
        return true;
    }

    /**
     * Maps the three flags to a stub: local activities get StdActivity1 to 4 by type, and remote
     * ones get one of two fixed stubs where translucency plays no part. Example: local, not
     * translucent and handling config changes gives type 2, so
     * com.hihonor.linker.framework.StdActivity2.
     */
    private String getStdActivity(boolean localProcess, boolean translucent,
            boolean handleConfigChanges) {
        String targetActivity = null;
        int stdActivityType;
        if (handleConfigChanges) {
            if (translucent) {
                stdActivityType = STD_TRANSLUCENT_CONFIG_ACTIVITY;
            } else {
                stdActivityType = STD_CONFIG_ACTIVITY;
            }
        } else {
            if (translucent) {
                stdActivityType = STD_TRANSLUCENT_ACTIVITY;
            } else {
                stdActivityType = STD_ACTIVITY;
            }
        }

        if (localProcess) {
            targetActivity = String.format(Locale.ENGLISH, STUB_ACTIVITY_STANDARD, CORE_PACKAGE, stdActivityType);
        } else {
            if (handleConfigChanges) {
                targetActivity = STUB_ACTIVITY_STD2_REMOTE_PROCESS;
            } else {
                targetActivity = STUB_ACTIVITY_STD_REMOTE_PROCESS;
            }
        }


        return targetActivity;
    }
}
