/*
 * Wraps the process's real Instrumentation so plugin activities can be launched and run with the
 * plugin's code and resources. Every start request first passes its intent through the
 * ComponentsHandler and then reaches the wrapped object's hidden execStartActivity by reflection.
 * When the host class loader cannot find the requested class, newActivity builds the activity from
 * the plugin class loader, or HookActivity when it cannot. Before onCreate, injectActivity swaps
 * in the plugin's context parts and restores the original target in the intent.
 */
package com.hihonor.linker.framework.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.hihonor.linker.framework.core.plugin.IPluinApk;
import com.hihonor.linker.framework.exception.FrameworkException;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.PluginUtil;
import com.hihonor.linker.framework.utils.Reflector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkerInstrumentation extends Instrumentation {

    /**
     * This key and the next name a saved-state bundle and the fragment bundle nested inside it;
     * injectActivity gives the fragment bundle the plugin class loader so plugin fragment classes
     * can be read back.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String FRAGMENTS_TAG = "android:support:fragments";
    private static final String SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";

    private final Instrumentation mBase;
    private final PluginManager mPluginManager;
    /**
     * Boolean meta-data key on a plugin activity; when true, the activity keeps the host's
     * resources, base context, application and activity info, and only the class loader is
     * switched.
     */
    private static final String USING_HOST_CONTEXT = "hostActivity";
    /**
     * Matches names starting with "com.", one segment without dots, then ".linker.framework"; for
     * example, com.abc.linker.framework.X matches but com.a.b.linker.framework.X does not.
     */
    private static final Pattern ACTIVITY_LINKER_HOOK_PATTERN = Pattern.compile("^com\\.[^.]+\\.linker\\.framework");
    public static final String TAG = "Instrumentation";

    public LinkerInstrumentation(PluginManager pm, Instrumentation base) {
        mPluginManager = pm;
        mBase = base;
    }

    /**
     * Runs only for plugin intents. Orientation is applied only when the plugin declares one, the
     * soft input mode is always applied, and the theme is set only when it is non-zero. Any
     * exception, such as a null plugin or null activity info, is logged at debug level, and the
     * activity continues with whatever was already swapped.
     */
    private void injectActivity(Activity activity, Bundle savedInstanceState) {
        final Intent intent = activity.getIntent();
        if (PluginUtil.isIntentFromPlugin(intent)) {
            Context base = activity.getBaseContext();
            try {
                IPluinApk pluinApk = mPluginManager.getLoadedPlugin(intent);
                Reflector reflector = Reflector.onInstance(activity);
                ActivityInfo activityInfo = pluinApk.getActivityInfo(PluginUtil.getComponent(intent));
                int screenOrientation = activityInfo.screenOrientation;
                if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    activity.setRequestedOrientation(screenOrientation);
                }
                activity.getWindow().setSoftInputMode(activityInfo.softInputMode);
                if (activityInfo.getThemeResource() != 0) {
                    activity.setTheme(activityInfo.getThemeResource());
                }
                Reflector.onInstance(base).field("mClassLoader")
                    .setFiledValue(pluinApk.getClassLoader());
                // Activities that use the host context skip these swaps; for all others, the base
                // context's resources and the activity's own base context, application and
                // activity info all point at the plugin.
                if (!isHostContext(activityInfo)) {
                    Reflector.onInstance(base).field("mResources").setFiledValue(pluinApk.getResources());
                    reflector.field("mBase").setFiledValue(pluinApk.getContext());
                    reflector.field("mApplication").setFiledValue(pluinApk.getApplication());
                    reflector.field("mActivityInfo").setFiledValue(activityInfo);
                }
                // The activity gets a copy of its intent with the plugin target as its explicit
                // component, so getIntent() returns the plugin class and not the component used
                // for the launch.
                ComponentName component = PluginUtil.getComponent(intent);
                final Intent targetIntent = new Intent(intent);
                targetIntent.setClassName(component.getPackageName(), component.getClassName());
                activity.setIntent(targetIntent);
                // Saved fragment state sits two bundles deep, and its plugin classes can only be
                // resolved with the plugin class loader.
                if (savedInstanceState != null) {
                    Bundle savedState = savedInstanceState.getBundle(SAVED_COMPONENTS_KEY);
                    if (savedState != null) {
                        Bundle fragments =
                            savedState.getBundle(FRAGMENTS_TAG);
                        if (fragments != null) {
                            fragments.setClassLoader(pluinApk.getClassLoader());
                        }
                    }
                }
            } catch (Exception exception) {
                LogUtils.debug(TAG, "injectActivity error:" + exception.getMessage());
            }
        }
    }

    private void injectIntent(Intent intent) {
        mPluginManager.getComponentsHandler().interceptIntent(intent);
    }

    private boolean isHookActivity(String cls) {
        if (TextUtils.isEmpty(cls)) {
            return false;
        }
        final Matcher linker = ACTIVITY_LINKER_HOOK_PATTERN.matcher(cls);
        return linker.find();
    }

    /**
     * Returns false for null info or missing meta-data; the key must be present and map to true.
     */
    private static boolean isHostContext(ActivityInfo activityInfo) {
        if (activityInfo == null) {
            return false;
        }
        BaseBundle metaData = activityInfo.metaData;
        return metaData != null && metaData.containsKey(USING_HOST_CONTEXT) && metaData.getBoolean(
            USING_HOST_CONTEXT, false);
    }

    /**
     * Plugin fields are injected before the wrapped onCreate runs, so the activity's creation code
     * already sees the plugin's context and resources.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        injectActivity(activity, icicle);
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

    /**
     * Rewrites the intent through the ComponentsHandler, then calls the wrapped Instrumentation's
     * method with the same parameter list by reflection, because that method is hidden from the
     * public API. A FrameworkException is logged and gives null.
     */
    public ActivityResult execStartActivity(
        Context who, IBinder contextThread, IBinder token, Activity target,
        Intent intent, int requestCode) {
        injectIntent(intent);
        try {
            return Reflector.onInstance(mBase).createMethod("execStartActivity", Context.class, IBinder.class,
                IBinder.class, Activity.class, Intent.class, int.class).invoke(who, contextThread, token, target, intent, requestCode);
        } catch (FrameworkException exception) {
            LogUtils.warn(TAG, "execStartActivity reflect error");
        }
        return null;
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

    /**
     * Loading through the given class loader decides the path: if className loads, the wrapped
     * object builds it normally, and only a ClassNotFoundException leads to plugin handling.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
        throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        try {
            cl.loadClass(className);
        } catch (ClassNotFoundException e) {
            // The intent goes through the ComponentsHandler again before its plugin component is
            // read; with no such component, the wrapped object is asked for the original class
            // name.
            injectIntent(intent);
            ComponentName component = PluginUtil.getComponent(intent);
            if (component == null) {
                return mBase.newActivity(cl, className, intent);
            }
            String targetClassName = component.getClassName();
            IPluinApk pluinApk = mPluginManager.getLoadedPlugin(component);
            // With no loaded plugin, names matching the framework pattern get HookActivity, and
            // other names go back to the wrapped object unchanged.
            if (pluinApk == null && isHookActivity(className)) {
                LogUtils.info(TAG, "Activity not loaded " + targetClassName);
                return mBase.newActivity(cl, HookActivity.class.getName(), intent);
            }
            if (pluinApk == null) {
                return mBase.newActivity(cl, className, intent);
            }
            Activity activity;
            // The plugin activity is built from the plugin class loader; if the plugin lacks the
            // class, HookActivity is returned.
            try {
                activity = mBase.newActivity(pluinApk.getClassLoader(), targetClassName, intent);
            } catch (ClassNotFoundException runTestEce) {
                LogUtils.info(TAG, "Activity not loaded,test mode");
                return mBase.newActivity(cl, HookActivity.class.getName(), intent);
            }
            // Resources are replaced right after construction unless the activity uses the host
            // context; a failed reflective write is only logged.
            activity.setIntent(intent);
            ActivityInfo activityInfo = pluinApk.getActivityInfo(PluginUtil.getComponent(intent));
            if (!isHostContext(activityInfo)) {
                try {
                    Reflector.onInstance(activity).field("mResources").setFiledValue(pluinApk.getResources());
                } catch (Throwable throwable) {
                    LogUtils.warn(TAG, "Reflect set activity resource fail");
                }
            }
            return activity;
        }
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

    /**
     * Same injection as the two-argument onCreate, for launches that carry a persistent state
     * bundle.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        injectActivity(activity, icicle);
        mBase.callActivityOnCreate(activity, icicle, persistentState);
    }

    @Override
    public ActivityResult execStartActivity(
        Context who, IBinder contextThread, IBinder token, Activity target,
        Intent intent, int requestCode, Bundle options) {
        injectIntent(intent);
        try {
            return Reflector.onInstance(mBase).createMethod("execStartActivity", Context.class, IBinder.class,
                IBinder.class, Activity.class, Intent.class, int.class, Bundle.class).invoke(
                who, contextThread, token, target, intent, requestCode, options);
        } catch (FrameworkException exception) {
            LogUtils.warn(TAG, "execStartActivity reflect error");
        }
        return null;
    }

    /**
     * Fragment-target variant, handled like the others: the intent is rewritten, the method with
     * the matching parameter list is called by reflection, and null is returned on reflection
     * failure.
     */
    @SuppressWarnings("RedundantIfStatement")
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Fragment target,
        Intent intent, int requestCode, Bundle options) {
        injectIntent(intent);
        try {
            return Reflector.onInstance(mBase).createMethod("execStartActivity", Context.class, IBinder.class,
                IBinder.class, Fragment.class, Intent.class, int.class, Bundle.class).invoke(
                who, contextThread, token, target, intent, requestCode, options);
        } catch (FrameworkException exception) {
            LogUtils.warn(TAG, "execStartActivity reflect error");
        }
        return null;
    }

    /**
     * String-target variant, with the same rewrite, reflective call and null result on failure.
     */
    @Override
    public ActivityResult execStartActivity(
        Context who, IBinder contextThread, IBinder token, String target,
        Intent intent, int requestCode, Bundle options) {
        injectIntent(intent);
        try {
            return Reflector.onInstance(mBase).createMethod("execStartActivity", Context.class, IBinder.class,
                IBinder.class, String.class, Intent.class, int.class, Bundle.class).invoke(who, contextThread, token, target,
                intent, requestCode, options);
        } catch (FrameworkException exception) {
            LogUtils.warn(TAG, "execStartActivity reflect error");
        }
        return null;
    }
}
