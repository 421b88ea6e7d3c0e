/*
 * Points a plugin activity intent at a stub activity class in the core package, chosen from a
 * fixed set. The stub depends on the activity's launch mode; standard activities also depend on
 * process, translucent theme and config changes. The singleTop, singleTask and singleInstance
 * stubs are handed out round-robin. Each plugin activity class keeps the first stub chosen for it
 * for the life of this object.
 */
package com.huawei.linker.framework.core.dispatch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.huawei.linker.framework.core.plugin.IPluinApk;

import java.util.HashMap;
import java.util.Locale;

public class CommonActivityDispatch implements IActivityDispatch {
    /**
     * Last stub index handed out per launch mode, cycling 1 to 4; 0 means none handed out yet.
     */
    private int usedSingleTopStubActivity = 0;
    private int usedSingleTaskStubActivity = 0;
    private int usedSingleInstanceStubActivity = 0;
    /**
     * Maps plugin activity class name to stub class name. Entries are never removed, so after its
     * first dispatch an activity goes to the same stub on every call here.
     */
    private final HashMap<String, String> mCachedStubActivity = new HashMap<>();

    private final static String CORE_PACKAGE = "com.huawei.linker.framework";
    private final static String PROCESS_NAME = "com.huawei.linker.plugin";
    private static final String STUB_ACTIVITY_SINGLETOP = "%s.TopActivity%d";
    private static final String STUB_ACTIVITY_SINGLETASK = "%s.TaskActivity%d";
    private static final String STUB_ACTIVITY_SINGLEINSTANCE = "%s.InstanceActivity%d";
    private static final String STUB_ACTIVITY_STANDARD = "%s.StdActivity%d";
    /**
     * Standard stubs for activities whose processName equals PROCESS_NAME. The second one is for
     * activities that handle the config changes getStdActivity checks.
     */
    private static final String STUB_ACTIVITY_STD_REMOTE_PROCESS = CORE_PACKAGE + ".RemoteStdActivity1";
    private static final String STUB_ACTIVITY_STD2_REMOTE_PROCESS = CORE_PACKAGE + ".RemoteStdActivity2";
    private static final int MAX_COUNT_SINGLETOP = 4;
    private static final int MAX_COUNT_SINGLETASK = 4;
    private static final int MAX_COUNT_SINGLEINSTANCE = 4;

    /**
     * Index suffixes of the host-process standard stubs: 1 plain, 2 config-handling, 3
     * translucent, 4 translucent and config-handling.
     */
    private static final int STD_ACTIVITY = 1;
    private static final int STD_TRANSLUCENT_ACTIVITY = 3;
    private static final int STD_CONFIG_ACTIVITY = 2;
    private static final int STD_TRANSLUCENT_CONFIG_ACTIVITY = 4;

    /**
     * Fallback index, kept when the launch mode matches no case of the switch.
     */
    private static final int USED_STANDARD_STUB_ACTIVITY = 1;

    /**
     * A config stub is chosen only when configChanges holds all of orientation, keyboardHidden and
     * screenSize, and any two alone are not enough. For example, a translucent host-process
     * activity with all three maps to StdActivity4, and the same activity without them maps to
     * StdActivity3.
     */
    private String getStdActivity(boolean isHostProcess, boolean isTHemeTranslucent, int configChanges) {
        boolean isStdCofigActivity = false;
        if (((configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0) &&
            ((configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) &&
            ((configChanges & ActivityInfo.CONFIG_SCREEN_SIZE) != 0)) {
            isStdCofigActivity = true;
        }
        if (isHostProcess) {
            if (isTHemeTranslucent) {
                return isStdCofigActivity ? String.format(Locale.ENGLISH,
                    STUB_ACTIVITY_STANDARD, CORE_PACKAGE, STD_TRANSLUCENT_CONFIG_ACTIVITY) :
                    String.format(Locale.ENGLISH,
                        STUB_ACTIVITY_STANDARD, CORE_PACKAGE, STD_TRANSLUCENT_ACTIVITY);
            }
            return isStdCofigActivity ? String.format(Locale.ENGLISH,
                STUB_ACTIVITY_STANDARD, CORE_PACKAGE, STD_CONFIG_ACTIVITY) :
                String.format(Locale.ENGLISH, STUB_ACTIVITY_STANDARD, CORE_PACKAGE, STD_ACTIVITY);
        }
        return isStdCofigActivity ? STUB_ACTIVITY_STD2_REMOTE_PROCESS : STUB_ACTIVITY_STD_REMOTE_PROCESS;
    }

    @Override
    public boolean disPatch(Intent pluginIntent, IPluinApk pLinker) {
        if (pLinker == null) {
            return false;
        }
        ActivityInfo actInfo = pLinker.getActivityInfo(pluginIntent.getComponent());
        // Returns false without touching the intent when there is no component or the plugin has
        // no info for it.
        if (pluginIntent.getComponent() == null || actInfo == null) {
            return false;
        }
        String pActivityName = pluginIntent.getComponent().getClassName();
        int actLaunchMode = actInfo.launchMode;

        // The theme is built from the plugin's own resources, so the activity's declared theme id
        // resolves against the plugin's styles.
        Resources.Theme theme = pLinker.getResources().newTheme();
        theme.applyStyle(actInfo.theme, true);

        // A cache hit returns before the counters below, so a repeated singleTop activity keeps
        // its numbered stub and does not advance the rotation.
        String proxyActivity = mCachedStubActivity.get(pActivityName);
        if (proxyActivity != null) {
            pluginIntent.setClassName(pLinker.getHostContext(), proxyActivity);
            return true;
        }
        TypedArray array = theme.obtainStyledAttributes(
            new int[] {
                android.R.attr.windowIsTranslucent, android.R.attr.windowBackground });
        // Only a process name exactly equal to PROCESS_NAME counts as remote. Any other name, or
        // none, is treated as the host process.
        boolean isHostProcess = !PROCESS_NAME.equals(actInfo.processName);

        int configChanges = actInfo.configChanges;
        // Only index 0, windowIsTranslucent, is read, defaulting to false when the theme leaves it
        // unset.
        boolean isTHemeTranslucent = array.getBoolean(0, false);

        array.recycle();
        String stubPluginClass =
            String.format(Locale.ENGLISH, STUB_ACTIVITY_STANDARD, CORE_PACKAGE, USED_STANDARD_STUB_ACTIVITY);
        switch (actLaunchMode) {
            case ActivityInfo.LAUNCH_MULTIPLE:
                stubPluginClass = getStdActivity(isHostProcess, isTHemeTranslucent, configChanges);

                break;
            case ActivityInfo.LAUNCH_SINGLE_TOP:

                // Cycles 1, 2, 3, 4, 1: from 4, 4 % 4 + 1 gives 1, so a fifth distinct singleTop
                // activity shares TopActivity1 with the first.
                usedSingleTopStubActivity = ((usedSingleTopStubActivity) % MAX_COUNT_SINGLETOP) + 1;
                stubPluginClass =
                    String.format(Locale.ENGLISH, STUB_ACTIVITY_SINGLETOP, CORE_PACKAGE,
                        usedSingleTopStubActivity);

                break;
            case ActivityInfo.LAUNCH_SINGLE_TASK:

                // Same 1-to-4 rotation as singleTop, counted separately for the singleTask stubs.
                usedSingleTaskStubActivity = ((usedSingleTaskStubActivity) % MAX_COUNT_SINGLETASK) + 1;
                stubPluginClass =
                    String.format(Locale.ENGLISH, STUB_ACTIVITY_SINGLETASK, CORE_PACKAGE,
                        usedSingleTaskStubActivity);

                break;
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:

                // Same 1-to-4 rotation, counted separately for the singleInstance stubs.
                usedSingleInstanceStubActivity = ((usedSingleInstanceStubActivity) % MAX_COUNT_SINGLEINSTANCE) + 1;
                stubPluginClass =
                    String.format(Locale.ENGLISH, STUB_ACTIVITY_SINGLEINSTANCE, CORE_PACKAGE,
                        usedSingleInstanceStubActivity);

                break;
            default:
                break;
        }
        // Cached before the rewrite, so later dispatches of this class take the early return
        // above.
        mCachedStubActivity.put(pActivityName, stubPluginClass);
        pluginIntent.setClassName(pLinker.getHostContext(), stubPluginClass);
        return true;
    }
}
