/*
 * Variant of DexApk for a plugin installed on the device as a regular package. Package info is
 * read by installed package name and path rather than parsed as an archive, and classes load
 * through LinkerPathClassLoader without a separate optimized-dex directory. The DexApk constructor
 * calls both overrides.
 */
package com.huawei.linker.framework.core.plugin.path;

import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.huawei.linker.framework.core.PackageSource;
import com.huawei.linker.framework.core.plugin.dex.DexApk;
import com.huawei.linker.framework.core.pm.LinkerPackageManager;
import com.huawei.linker.framework.utils.LogUtils;

import java.io.File;

public class PathDexApk extends DexApk {
    private static final String TAG = "PathDexApk";
    private LinkerPathClassLoader pathClassLoader;

    public PathDexApk(Context hostContext, PackageSource source, Instrumentation instrumentationProxy) throws Exception {
        super(hostContext, source, instrumentationProxy);
    }

    @Override
    protected ClassLoader createClassLoader(Context hostContext, File pluginFile, ClassLoader parent) throws Exception {
        LogUtils.i(TAG, "PathDexApk load");
        String libPath = getLibPath(hostContext);
        // pathClassLoader has no initializer, so the value assigned here during the superclass
        // constructor survives the subclass's field initialization.
        pathClassLoader = new LinkerPathClassLoader(pluginFile.getCanonicalPath(), libPath, parent);
        return pathClassLoader;
    }

    @Override
    protected PackageInfo parsePackageInfo(Context hostContext, PackageSource source) {
        LogUtils.i(TAG, "Load installed package info");
        return LinkerPackageManager.getPackageManager(hostContext)
                .getPackageInfoLite(source.getPkg(), getPackagePath());
    }
}
