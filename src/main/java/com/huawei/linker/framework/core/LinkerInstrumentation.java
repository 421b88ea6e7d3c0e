/*
 * Wraps the process's existing Instrumentation (mBase), forwards every call to it and adds plugin
 * handling at three points. Before each execStartActivity variant, ComponentsHandler rewrites the
 * intent; these variants are not overrides and reach mBase by reflection. newActivity builds the
 * activity from a plugin's class loader when the host loader cannot find the class, falling back
 * to HookActivity. callActivityOnCreate then injects the plugin's class loader, resources,
 * context, application, theme and intent before mBase runs onCreate.
 */
package com.huawei.linker.framework.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.huawei.linker.framework.core.plugin.IPluinApk;
import com.huawei.linker.framework.exception.FrameworkException;
import com.huawei.linker.framework.utils.LogUtils;
import com.huawei.linker.framework.utils.PluginUtil;
import com.huawei.linker.framework.utils.Reflector;

/**
 * LinkerInstrumentation,代理框架Instrumentation，处理Hook相关逻辑
 */
public class LinkerInstrumentation extends Instrumentation {
    /**
     * 日志Tag.
     */
    public static final String TAG = "LinkerInstrumentation";
    /**
     * Class-name prefixes accepted by isHookActivity; a missing activity under either prefix gets
     * a HookActivity instead of a failure.
     */
    private static final String ACTIVITY_LINKER_HOOK = "com.huawei.linker.framework";
    private static final String ACTIVITY_XY_HOOK = "com.xy.remote.host.proxy";
    /**
     * Activity meta-data key; when true, the activity keeps the host's resources, base context,
     * application and ActivityInfo.
     */
    private static final String USING_HOST_CONTEXT = "hostActivity";
    //被代理的基类
    private final Instrumentation mBase;
    private final PluginManager mPluginManager;

    public LinkerInstrumentation(PluginManager pluginManager, Instrumentation base) {
        this.mPluginManager = pluginManager;
        this.mBase = base;
    }

    /**
     * 注入Activity相关逻辑.
     *
     * @param activity Activity
     */
    private void injectActivity(Activity activity) {
        // Only activities started through an intent that PluginUtil reports as a plugin intent are
        // touched; all others run unchanged.
        final Intent intent = activity.getIntent();
        if (!PluginUtil.isIntentFromPlugin(intent)) {
            return;
        }
        Context base = activity.getBaseContext();
        // Any exception, including a null plugin or ActivityInfo, is logged and swallowed, and
        // fields already replaced before it stay replaced.
        try {
            IPluinApk pluginApk = mPluginManager.getLoadedPlugin(intent);
            Reflector reflector = Reflector.onInstance(activity);
            ActivityInfo activityInfo = pluginApk.getActivityInfo(PluginUtil.getComponent(intent));
            //如果配置方向则使用配置方向
            if (activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                activity.setRequestedOrientation(activityInfo.screenOrientation);
            }
            // Soft input mode is always copied from the plugin's ActivityInfo; the theme is
            // applied only when that entry sets one (non-zero).
            activity.getWindow().setSoftInputMode(activityInfo.softInputMode);
            if (activityInfo.getThemeResource() != 0) {
                activity.setTheme(activityInfo.getThemeResource());
            }

            // update mClassLoader
            Reflector.onInstance(base).field("mClassLoader").setFiledValue(pluginApk.getClassLoader());
            // The base context's class loader is swapped for the plugin's in every case.
            // Resources, the activity's base context, application and ActivityInfo are swapped
            // only when hostActivity meta-data is not true.
            if (!isHostContext(activityInfo)) {
                Reflector.onInstance(base).field("mResources").setFiledValue(pluginApk.getResources());

                reflector.field("mBase").setFiledValue(pluginApk.getContext());
                reflector.field("mApplication").setFiledValue(pluginApk.getApplication());

                reflector.field("mActivityInfo").setFiledValue(activityInfo);
            }

            // update mIntent
            final ComponentName component = PluginUtil.getComponent(intent);
            // The copy keeps every extra of the incoming intent but names the class from
            // PluginUtil.getComponent, so getIntent inside the activity reports the plugin
            // component.
            final Intent targetIntent = new Intent(intent);
            targetIntent.setClassName(component.getPackageName(), component.getClassName());
            activity.setIntent(targetIntent);
        } catch (Exception e) {
            LogUtils.w(TAG, "injectActivity error");
            LogUtils.d(TAG, "injectActivity error:" + e.getMessage());
        }
    }

    private void injectIntent(Intent intent) {
        mPluginManager.getComponentsHandler().interceptIntent(intent);
    }

    /**
     * True only for a non-empty class name that starts with one of the two hook prefixes.
     */
    private boolean isHookActivity(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }

        return className.startsWith(ACTIVITY_LINKER_HOOK) || className.startsWith(ACTIVITY_XY_HOOK);
    }

    /**
     * True only when the meta-data contains hostActivity mapped to boolean true; null info, no
     * meta-data, a missing key or a non-boolean value all give false.
     */
    private static boolean isHostContext(ActivityInfo info) {
        if (info == null) {
            return false;
        }

        Bundle metaData = info.metaData;
        if (metaData != null && metaData.containsKey(USING_HOST_CONTEXT)) {
            return metaData.getBoolean(USING_HOST_CONTEXT, false);
        } else {
            return false;
        }
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // Injection must come before mBase.callActivityOnCreate, which runs the activity's
        // onCreate, so work done there already sees the plugin resources, theme and intent.
        injectActivity(activity);
        mBase.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        mBase.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        mBase.callActivityOnPostCreate(activity, icicle);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode) {
        // The intent is rewritten in place before the base call, so the system receives the plugin
        // routing rather than the original target.
        injectIntent(intent);
        try {
            // execStartActivity is a hidden Instrumentation method, so the method with the same
            // signature on mBase is looked up and invoked by reflection.
            return (ActivityResult) Reflector
                    .onInstance(mBase)
                    .createMethod("execStartActivity", Context.class, IBinder.class, IBinder.class, Activity.class,
                            Intent.class, int.class)
                    .invoke(who, contextThread, token, target, intent, requestCode);
        } catch (FrameworkException e) {
            //ignore error
            LogUtils.w(TAG, "execStartActivity reflect error");
            // A FrameworkException from lookup or invocation leaves the caller with a null
            // ActivityResult and only a warning in the log.
            return null;
        }
    }

    @Override
    public ComponentName getComponentName() {
        return mBase.getComponentName();
    }

    @Override
    public Context getContext() {
        return mBase.getContext();
    }

    @Override
    public Context getTargetContext() {
        return mBase.getTargetContext();
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        try {
            // Only a class the given loader cannot load is treated as a possible plugin activity;
            // a loadable class goes straight to mBase at the end.
            cl.loadClass(className);
        } catch (ClassNotFoundException e) {
            // The intent also passes through ComponentsHandler here, so the component read next
            // reflects the plugin routing.
            injectIntent(intent);
            final ComponentName component = PluginUtil.getComponent(intent);
            if (component == null) {
                // With no component to route, mBase receives the original name, which the given
                // loader has already failed to load.
                return mBase.newActivity(cl, className, intent);
            }

            final String activityClassName = component.getClassName();
            IPluinApk pluginApk = mPluginManager.getLoadedPlugin(component);
            // For example, a class under a hook prefix whose plugin is not loaded is replaced by
            // HookActivity instead of failing.
            if (pluginApk == null && isHookActivity(className)) {
                LogUtils.i(TAG, "Activity not loaded " + activityClassName);
                return mBase.newActivity(cl, HookActivity.class.getName(), intent);
            }

            if (pluginApk == null) {
                return mBase.newActivity(cl, className, intent);
            }
            Activity activity = null;
            try {
                // The activity is instantiated from the plugin's class loader under the real
                // plugin class name, not the name the system asked for.
                activity = mBase.newActivity(pluginApk.getClassLoader(), activityClassName, intent);
            } catch (ClassNotFoundException ce) {
                // The plugin is loaded but lacks the class, so HookActivity is created from the
                // caller's loader.
                LogUtils.i(TAG, "Activity not loaded,test mode");
                return mBase.newActivity(cl, HookActivity.class.getName(), intent);
            }
            // The intent was rewritten above, and the new activity gets that rewritten intent.
            activity.setIntent(intent);
            ActivityInfo activityInfo = pluginApk.getActivityInfo(PluginUtil.getComponent(intent));
            // 使用插件资源
            if (!isHostContext(activityInfo)) {
                // A failure here is only logged; the activity is still returned with whatever
                // resources it already had.
                try {
                    Reflector.onInstance(activity).field("mResources").setFiledValue(pluginApk.getResources());
                } catch (Throwable ex) {
                    //ignore
                    LogUtils.w(TAG, "Reflect set activity resource fail");
                }
            }
            return activity;
        }
        // Classes the caller's loader can load are created normally.
        return mBase.newActivity(cl, className, intent);
    }

    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return mBase.newApplication(cl, className, context);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        mBase.callActivityOnPostCreate(activity, icicle, persistentState);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        // Same inject-before-create ordering as the two-argument overload, for the variant with
        // persisted state.
        injectActivity(activity);
        mBase.callActivityOnCreate(activity, icicle, persistentState);
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        injectIntent(intent);
        try {
            return (ActivityResult) Reflector
                    .onInstance(mBase)
                    .createMethod("execStartActivity", Context.class, IBinder.class, IBinder.class, Activity.class,
                            Intent.class, int.class, Bundle.class)
                    .invoke(who, contextThread, token, target, intent, requestCode, options);
        } catch (FrameworkException e) {
            //ignore error
            LogUtils.w(TAG, "execStartActivity reflect error");
            return null;
        }
    }

    /**
     * Fragment启动Activity
     *
     * @param who          who
     * @param contextThread contextThread
     * @param token        token
     * @param fragment     fragment
     * @param intent       intent
     * @param requestCode  requestCode
     * @param options      options
     * @return ActivityResult
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment fragment,
                                            Intent intent, int requestCode, Bundle options) {
        // Fragment overload with the same rewrite-then-reflect flow, with the lookup matched on
        // the Fragment parameter type.
        injectIntent(intent);
        try {
            return (ActivityResult) Reflector
                    .onInstance(mBase)
                    .createMethod("execStartActivity", Context.class, IBinder.class, IBinder.class, Fragment.class,
                            Intent.class, int.class, Bundle.class)
                    .invoke(who, contextThread, token, fragment, intent, requestCode, options);
        } catch (FrameworkException e) {
            //ignore error
            LogUtils.w(TAG, "execStartActivity reflect error");
            return null;
        }
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
                                            Intent intent, int requestCode, Bundle options) {
        // String-target overload with the same flow, with the reflective lookup matching String as
        // the fourth parameter.
        injectIntent(intent);
        try {
            return (ActivityResult) Reflector
                    .onInstance(mBase)
                    .createMethod("execStartActivity", Context.class, IBinder.class, IBinder.class, String.class,
                            Intent.class, int.class, Bundle.class)
                    .invoke(who, contextThread, token, target, intent, requestCode, options);
        } catch (FrameworkException e) {
            //ignore error
            LogUtils.w(TAG, "execStartActivity reflect error");
            return null;
        }
    }
}
