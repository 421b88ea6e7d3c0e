/*
 * Rewrites outgoing activity intents so that launches aimed at a loaded plugin's activity are
 * tagged and handed to ActivityDispatch. An intent without an explicit component, or one aimed at
 * the host package, is first resolved through PluginManager. If the resulting component belongs to
 * another package that has a loaded plugin, the original target is stored in plugin extras before
 * dispatch. Errors are reported and swallowed, and the intent keeps whatever changes were made
 * before the failure.
 */
package com.hihonor.linker.framework.core;

import static com.hihonor.linker.framework.constant.Constants.KEY_IS_PLUGIN;
import static com.hihonor.linker.framework.constant.Constants.KEY_TARGET_ACTIVITY;
import static com.hihonor.linker.framework.constant.Constants.KEY_TARGET_PACKAGE;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.hihonor.linker.framework.core.dispatch.ActivityDispatch;
import com.hihonor.linker.framework.core.plugin.IPluinApk;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.PluginUtil;
import com.hihonor.linker.utils.ExceptionReport;

import java.util.Locale;

public class ComponentsHandler {
    private PluginManager mPluginManager;
    private ActivityDispatch activityDispatch;
    public static final String TAG = "ComponentsHandler";

    public ComponentsHandler(PluginManager pluginManager) {
        this.activityDispatch = new ActivityDispatch();
        this.mPluginManager = pluginManager;
    }

    public void interceptIntent(Intent intent) {
        try {
            // Intents that PluginUtil already reports as plugin intents are left untouched.
            if (PluginUtil.isIntentFromPlugin(intent)) {
                return;
            }
            ComponentName component = intent.getComponent();
            // Only implicit or host-targeted intents are resolved; an explicit intent for another
            // package keeps its component.
            if (component == null || component.getPackageName().equals(mPluginManager.getHostContext().getPackageName())) {
                ResolveInfo info = mPluginManager.resolveActivity(intent);
                if (info != null && info.activityInfo != null) {
                    intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                }
            }
            if (intent.getComponent() == null) {
                return;
            }
            String targetPackageName = intent.getComponent().getPackageName();
            String targetClassName = intent.getComponent().getClassName();
            // Components still pointing at the host, and packages with no loaded plugin, pass
            // through without extras or dispatch.
            if (!targetPackageName.equals(mPluginManager.getHostContext().getPackageName())) {
                IPluinApk pluginApk = mPluginManager.getLoadedPlugin(targetPackageName);
                if (pluginApk != null) {
                    // The original package and class are saved as extras before dispatch, so the
                    // real target is still recorded even if dispatch changes the component; the
                    // log line compares the original class with the component held afterwards.
                    PluginUtil.putPluginExtra(intent, KEY_IS_PLUGIN, Boolean.TRUE.toString());
                    PluginUtil.putPluginExtra(intent, KEY_TARGET_PACKAGE, targetPackageName);
                    PluginUtil.putPluginExtra(intent, KEY_TARGET_ACTIVITY, targetClassName);
                    IPluinApk pluinApk = mPluginManager.getLoadedPlugin(intent);
                    activityDispatch.disPatch(intent, pluinApk);
                    LogUtils.info(TAG, String.format(Locale.ENGLISH, "transform %s--->%s", targetClassName, intent.getComponent() == null ? "" : intent.getComponent().getClassName()));
                }
            }
        } catch (Throwable throwable) {
            ExceptionReport.reportException(throwable);
        }
    }


}
