/*
 * Keeps per-process caches of plugin package data and answers activity lookups against them.
 * Package info comes either from parsing an archive path or from an installed package; it is
 * stored under the archive path, and its activities are indexed by component name.
 * parsePackageArchiveInfo separately records each activity's intent filters. queryIntentActivities
 * resolves an intent against a cached package, first by explicit component and then by those
 * filters.
 */
package com.hihonor.linker.framework.core.pm;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.hihonor.linker.framework.utils.ArrayUtils;
import com.hihonor.cspcommon.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PackageManager
 *
 */
public class LinkerPackageManager {
    private static final String TAG = "LinkerPackageManager";

    /**
     * Created by the first getPackageManager call; later calls return it and ignore their context
     * argument.
     */
    private static LinkerPackageManager sInstance;

    private final HashMap<String, PackageInfo> cachedPackageInfo = new HashMap<>(8);

    private final HashMap<ActivityInfo, List<IntentFilter>> activityFilter =
            new HashMap<>(8);

    private final Map<ComponentName, ActivityInfo> activityInfoMap =
            new HashMap<>(8);

    private final Context context;

    private LinkerPackageManager(Context context) {
        // The application context is kept when there is one, so the singleton doesn't hold on to
        // the caller's own context.
        if (context.getApplicationContext() != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
    }

    public static synchronized LinkerPackageManager getPackageManager(Context context) {
        if (sInstance == null) {
            sInstance = new LinkerPackageManager(context);
        }
        return sInstance;
    }

    /**
     * Empties all three caches, so package info and filters must be loaded again before queries
     * match anything.
     */
    public void clearPackageInfo() {
        cachedPackageInfo.clear();
        activityFilter.clear();
        activityInfoMap.clear();
    }

    public ActivityInfo getActivityInfo(ComponentName component) {
        return activityInfoMap.get(component);
    }

    public PackageInfo getPackageArchiveInfoLite(String packagePath) {
        // Only non-null results are cached, so a path whose parse failed is parsed again on each
        // call.
        if (cachedPackageInfo.containsKey(packagePath)) {
            return cachedPackageInfo.get(packagePath);
        }
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageArchiveInfo(packagePath, 0x8004081);
        if (packageInfo != null) {
            //缓存
            cachedPackageInfo.put(packagePath, packageInfo);
            //补全插件包地址
            if (packageInfo.applicationInfo != null) {
                // sourceDir is pointed at the archive path, and a null activities array becomes
                // empty so later loops over it need no null check.
                packageInfo.applicationInfo.sourceDir = packagePath;
            }
            if (packageInfo.activities == null) {
                packageInfo.activities = new ActivityInfo[0];
            }
            //补全ActivityInfo
            for (ActivityInfo activityInfo : packageInfo.activities) {
                activityInfoMap.put(
                        new ComponentName(activityInfo.packageName, activityInfo.name), activityInfo);
            }
        }
        return packageInfo;
    }

    /**
     * Reads the installed package by name with the same flags and caches it under the given
     * archive path, so queryIntentActivities can find it by that path. Unlike the archive variant,
     * it asks again on every call and leaves sourceDir alone.
     */
    public PackageInfo getPackageInfoLite(String pkg, String packagePath) {
        PackageInfo packageInfo = LinkerPackageUtils.getPackageInfo(context, pkg, 0x8004081);
        if (packageInfo != null) {
            //缓存
            cachedPackageInfo.put(packagePath, packageInfo);
            if (packageInfo.activities == null) {
                packageInfo.activities = new ActivityInfo[0];
            }
            //补全ActivityInfo
            for (ActivityInfo activityInfo : packageInfo.activities) {
                activityInfoMap.put(
                        new ComponentName(activityInfo.packageName, activityInfo.name), activityInfo);
            }
        }
        return packageInfo;
    }

    /**
     * Parses the file at the given path and stores each activity's non-null intent filters keyed
     * by its ActivityInfo. Any throwable returns false, and activities stored before the failure
     * remain.
     */
    public boolean parsePackageArchiveInfo(String pkg) {
        try {
            File file = new File(pkg);
            PackageParseStub packageParse = PackageParserUtil.parsePackage(file, 0x00000004);
            for (PackageParseStub.ActivityStub stub : packageParse.activities) {
                List<IntentFilter> intentFilters = new ArrayList<>();
                for (IntentFilter intent : stub.intents) {
                    if (intent != null) {
                        intentFilters.add(intent);
                    }
                }
                activityFilter.put(stub.info, intentFilters);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns an empty list unless a package is cached for packagePath and intent is non-null. In
     * that case an explicit component match is tried first, and the stored intent filters are
     * tried only if it finds nothing.
     */
    public List<ResolveInfo> queryIntentActivities(String packagePath, Intent intent) {
        PackageInfo packageInfo = cachedPackageInfo.get(packagePath);
        int flag = 0;
        List<ResolveInfo> resolveInfoList = null;
        if (packageInfo != null && intent != null) {
            resolveInfoList = matchByComponent(intent, packageInfo);
            flag = 1;
        }
        //匹配component失败，匹配filter
        if (flag != 0 && ArrayUtils.isEmpty(resolveInfoList)) {
            resolveInfoList = matchByIntentFilter(intent, packageInfo);
        }
        if (ArrayUtils.isEmpty(resolveInfoList)) {
            return Collections.emptyList();
        }
        return resolveInfoList;
    }

    /**
     * Returns at most one entry: the first activity whose name equals the component's class and
     * whose package is either the plugin's or the host's own, so an intent built against the host
     * package still resolves.
     */
    private List<ResolveInfo> matchByComponent(Intent intent, PackageInfo packageInfo) {
        // 组件包名可以是插件包名或宿主包名
        List<ResolveInfo> resolveInfoList = new ArrayList<>();
        ComponentName component = intent.getComponent();
        for (ActivityInfo activityInfo : packageInfo.activities) {
            String activityPkg = component == null ? "" : component.getPackageName();
            String activityClz = component == null ? "" : component.getClassName();
            if ((activityPkg.equals(activityInfo.packageName)
                    || activityPkg.equals(context.getPackageName()))
                    && activityInfo.name.equals(activityClz)) {
                ResolveInfo resolveInfo = new ResolveInfo();
                resolveInfo.activityInfo = activityInfo;
                resolveInfoList.add(resolveInfo);
                LogUtils.info(TAG, "Match intent by component");
                return resolveInfoList;
            }
        }
        return resolveInfoList;
    }

    /**
     * Used only for intents without a component. It walks the filters of every parsed archive, not
     * only this package, and returns the first filter with a non-negative match code; HashMap
     * order decides which activity wins when several match.
     */
    private List<ResolveInfo> matchByIntentFilter(Intent intent, PackageInfo packageInfo) {
        List<ResolveInfo> resolveInfoList = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        if (intent.getComponent() == null) {
            for (Map.Entry<ActivityInfo, List<IntentFilter>> filter : activityFilter.entrySet()) {
                for (IntentFilter intentFilter : filter.getValue()) {
                    int matchResult = intentFilter.match(resolver, intent, true,
                            "LinkerPackageManager");
                    if (matchResult >= 0) {
                        ResolveInfo resolveInfo = new ResolveInfo();
                        resolveInfo.activityInfo = filter.getKey();
                        resolveInfoList.add(resolveInfo);
                        LogUtils.info(TAG, "Match by filter");
                        return resolveInfoList;
                    }
                }
            }
        }
        return resolveInfoList;
    }
}
