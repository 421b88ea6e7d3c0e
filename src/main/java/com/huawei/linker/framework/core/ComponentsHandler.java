/*
 * Rewrites outgoing activity intents that target a loaded plugin. Implicit or host-addressed
 * intents are first made explicit through the plugin manager's resolver. Intents bound for a
 * loaded plugin are tagged with extras for the plugin flag, package and original class, then
 * handed to ActivityDispatch with the loaded plugin.
 */
package com.huawei.linker.framework.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huawei.linker.framework.core.dispatch.ActivityDispatch;
import com.huawei.linker.framework.core.plugin.IPluinApk;
import com.huawei.linker.framework.utils.LogUtils;
import com.huawei.linker.framework.utils.PluginUtil;

import java.util.Locale;

/**
 * Component处理器，对所有Component相关处理逻辑进行拦截
 */
public class ComponentsHandler {
    public static final String TAG = "ComponentsHandler";

    private final PluginManager mPluginManager;

    private final ActivityDispatch activityDispatch = new ActivityDispatch();

    public ComponentsHandler(PluginManager pluginManager) {
        this.mPluginManager = pluginManager;
    }

    /**
     * 拦截Intent
     *
     * @param intent 系统传入intent
     */
    public void interceptIntent(Intent intent) {
        if (PluginUtil.isIntentFromPlugin(intent)) {
            return;
        }

        ComponentName component = intent.getComponent();
        // Only implicit intents and those naming the host package are resolved; an intent that
        // already names another package keeps its component.
        if (component == null || component.getPackageName().equals(mPluginManager.getHostContext().getPackageName())) {
            ResolveInfo info = mPluginManager.resolveActivity(intent);
            if (info != null && info.activityInfo != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setComponent(component);
            }
        }

        // No explicit target and nothing resolved, so there is nothing to route.
        if (intent.getComponent() == null) {
            return;
        }

        String packageName = intent.getComponent().getPackageName();
        String className = intent.getComponent().getClassName();
        // Host activities need no rewriting.
        if (packageName.equals(mPluginManager.getHostContext().getPackageName())) {
            return;
        }
        // The extras record the original target before dispatch; for example, plugin package P and
        // class C give linker.fw.package=P and linker.fw.activity=C, and they stay in the intent
        // even if dispatch changes the component.
        if (mPluginManager.getLoadedPlugin(packageName) != null) {
            PluginUtil.putPluginExtra(intent, "linker.fw.plugin", Boolean.TRUE.toString());
            PluginUtil.putPluginExtra(intent, "linker.fw.package", packageName);
            PluginUtil.putPluginExtra(intent, "linker.fw.activity", className);
            IPluinApk plugin = mPluginManager.getLoadedPlugin(intent);
            activityDispatch.disPatch(intent, plugin);
            LogUtils.i(TAG,
                    String.format(Locale.ENGLISH, "transform %s--->%s", className,
                            intent.getComponent() == null ? "" : intent.getComponent().getClassName()));
        }
    }
}
