/*
 * Adapts DexApk to a plugin loaded from a file path by overriding two of its hooks. One builds a
 * child-first LinkerPathClassLoader over the apk. The other takes package info from the installed
 * package rather than from parsing the apk.
 */
package com.hihonor.linker.framework.core.plugin.path;

import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.hihonor.linker.framework.core.PackageSource;
import com.hihonor.linker.framework.core.plugin.dex.DexApk;
import com.hihonor.linker.framework.core.pm.LinkerPackageManager;
import com.hihonor.cspcommon.LogUtils;

import java.io.File;

/**
 * PathDexApk
 *
 */
public class PathDexApk extends DexApk {
    private static final String TAG = "PathDexApk";

    private LinkerPathClassLoader pathClassLoader;

    public PathDexApk(Context context, PackageSource pkg,
                      Instrumentation base) throws Exception {
        super(context, pkg, base);
    }

    @Override
    protected ClassLoader createClassLoader(Context context, File apk, ClassLoader hostLoader)
            throws Exception {
        LogUtils.info(TAG, "PathDexApk load");
        // The apk's canonical path is the dex path, getLibPath supplies the native library path,
        // and the host loader is the parent; the loader is also kept in the field.
        pathClassLoader = new LinkerPathClassLoader(apk.getCanonicalPath(),
                getLibPath(context), hostLoader);
        return pathClassLoader;
    }

    @Override
    protected PackageInfo parsePackageInfo(Context context, PackageSource pkg) {
        LogUtils.info(TAG, "Load installed package info");
        // Package info is read by package name from the installed package and cached under
        // getPackagePath(), so later lookups by that path in LinkerPackageManager find it.
        return LinkerPackageManager.getPackageManager(context)
                .getPackageInfoLite(pkg.getPkg(), getPackagePath());
    }

}
