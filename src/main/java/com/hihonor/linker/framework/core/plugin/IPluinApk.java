package com.hihonor.linker.framework.core.plugin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.hihonor.linker.framework.core.PackageSource;

import java.util.List;

/**
 * IPluinApk
 */
public interface IPluinApk {
    /**
     * update resources configurations
     */
    void updateConfiguration();

    /**
     * get assetmanager
     *
     * @return assetmanager
     */
    AssetManager getAssets();

    /**
     * return resources
     *
     * @return resources
     */
    Resources getResources();

    /**
     * return theme
     *
     * @return theme
     */
    Resources.Theme getTheme();

    /**
     * return plugin context
     *
     * @return plugincontext
     */
    Context getContext();

    /**
     * return host context
     *
     * @return hostcontext
     */
    Context getHostContext();

    /**
     * return plugin apk package name
     *
     * @return pluginapp packagename
     */
    String getPackageName();

    /**
     * return plugin classloader
     *
     * @return classloader
     */
    ClassLoader getClassLoader();


    /**
     * return plugin application
     *
     * @return application
     */
    Application getApplication();

    /**
     * return PackageInfo
     *
     * @return PackageInfo
     */
    PackageInfo getPackageInfo();

    /**
     * return ApplicationInfo
     *
     * @return ApplicationInfo
     */
    ApplicationInfo getApplicationInfo();

    /**
     * return PackageSource
     *
     * @return PackageSource
     */
    PackageSource getPackageSource();

    /**
     * 通过intent 匹配当前插件是否存在可以处理该intent的对应的activityinfo信息
     *
     * @param intent intent
     * @param defaultOnly only default
     * @return List of ResolveInfo matching the intent
     */
    List<ResolveInfo> queryIntentActivities(Intent intent, int defaultOnly);

    /**
     * get ActivityInfo
     *
     * @param componentName component
     * @return ActivityInfo
     */
    ActivityInfo getActivityInfo(ComponentName componentName);

    /**
     * match intent filter
     *
     * @param intent param
     * @param defaultOnly only default
     * @return ResolveInfo
     */
    ResolveInfo resolveActivity(Intent intent, int defaultOnly);
}
