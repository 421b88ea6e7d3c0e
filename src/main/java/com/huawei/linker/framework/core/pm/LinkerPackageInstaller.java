/*
 * Decides which plugin package the framework uses. At init it gathers candidates from three
 * places: a package installed on the device, jar files in the app's installed-plugin directory,
 * and a plugin bundled in the host's assets. It then keeps the candidate with the highest package
 * version. Device and directory candidates must match a configured supported package by name,
 * signature, package format and minimum SDK API before they count. The winner is installed, which
 * for a preset means copying it out of assets into the plugin directory, while losing
 * data-installed jars are deleted. A process-wide singleton holds the chosen package in a list
 * that callers read through getAvailablePkg.
 */
package com.huawei.linker.framework.core.pm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.huawei.linker.framework.Configuration;
import com.huawei.linker.framework.core.PackageSource;
import com.huawei.linker.framework.utils.ArrayUtils;
import com.huawei.linker.framework.utils.LogUtils;
import com.huawei.linker.framework.utils.PluginFileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkerPackageInstaller {
    private static final String TAG = "LinkerPackageInstaller";
    private static final String PLUGIN_FILE_DIR = "plugin";
    /**
     * getAvailablePkg returns this same list instance, and each init clears and refills it, so a
     * held reference sees the latest result.
     */
    private final List<PackageSource> availablePkgList = new ArrayList<>(8);

    public static LinkerPackageInstaller getInstance() {
        return LinkerPackageInstaller.SingletonHolder.INSTANCE;
    }

    public List<PackageSource> getAvailablePkg() {
        return availablePkgList;
    }

    /**
     * Only the highest-version candidate is kept and installed, and every other candidate is
     * uninstalled. With no candidate the list stays empty.
     */
    public void init(Context context, Configuration configuration) {
        // Cleared first so a repeated init never leaves an earlier choice behind, including when
        // it returns early with no candidates.
        availablePkgList.clear();
        List<PackageSource> candidatedPkg = new ArrayList<>();
        // The add overloads skip null or empty results, so the system and preset sources give at
        // most one candidate each and the data directory gives zero or more.
        add(candidatedPkg, createFromSystemInstalled(context, configuration));
        add(candidatedPkg, createFromDataInstalled(context, configuration));
        add(candidatedPkg, createFromPreset(configuration));
        if (candidatedPkg.isEmpty()) {
            LogUtils.w(TAG, "no package source available");
            return;
        }
        // Ranking is by package version alone. For example, a data jar at version 5 beats a preset
        // at version 4, so the preset is never copied out.
        PackageSource bestPkg = getBestPackage(candidatedPkg);
        // When the preset wins, subdirectories of the installed plugin directory are removed
        // before it is copied in.
        if (bestPkg.getSource() == PackageSource.Source.PRESET) {
            deleteOptimizedFile(context);
        }
        LogUtils.i(TAG, "Use package source " + bestPkg.getSource().name());
        // uninstall deletes files only for APP_DATA_INSTALLED sources, and install does work only
        // for PRESET, so other sources pass through both with true.
        for (PackageSource pkg : candidatedPkg) {
            if (pkg != bestPkg) {
                if (!uninstall(pkg)) {
                    LogUtils.w(TAG, "uninstall failed ");
                }
            } else {
                if (!install(context, pkg)) {
                    LogUtils.w(TAG, "install failed ");
                }
            }
        }
        // availablePkgList holds at most one package after init.
        availablePkgList.add(bestPkg);
    }

    /**
     * For a preset, copies the first entry of the assets plugin folder into the installed plugin
     * directory as a .tmp file, then renames it to .jar; for example, core.rar becomes core.tmp
     * and then core.jar. On success the source switches to APP_DATA_INSTALLED with the jar as its
     * install file, so a later init finds it as a data-installed candidate. Non-preset sources
     * return true untouched.
     */
    public boolean install(Context context, PackageSource pkg) {
        boolean installed = true;
        if (pkg.getSource() == PackageSource.Source.PRESET) {
            // A preset install only succeeds once the copied file is renamed to its final name
            installed = false;
            FileOutputStream dist = null;
            InputStream src = null;
            File tmpFile;
            File jarFile;
            try {
                AssetManager am = context.getResources().getAssets();
                String[] sl = am.list(PLUGIN_FILE_DIR);
                String fileName = "";
                if (sl.length > 0)
                    fileName = sl[0];
                src = am.open(PLUGIN_FILE_DIR + File.separator + fileName);
                tmpFile = new File(PluginFileHelper.getInstance().getInstalledPluginDir(context),
                        fileName.replaceAll(".rar", ".tmp"));
                jarFile = new File(PluginFileHelper.getInstance().getInstalledPluginDir(context),
                        fileName.replaceAll(".rar", ".jar"));
                // An existing jar with the same name is deleted first so the rename target is
                // free.
                if (jarFile.exists()) {
                    boolean result = jarFile.delete();
                    LogUtils.i(TAG, jarFile.getName() + " file exist,delete" + result);
                }
                dist = new FileOutputStream(tmpFile);
                PluginFileHelper.copyStream(src, dist);
                installed = tmpFile.renameTo(jarFile);
                if (installed) {
                    pkg.setInstallFile(jarFile);
                    pkg.setSource(PackageSource.Source.APP_DATA_INSTALLED);
                }
            } catch (FileNotFoundException e) {
                LogUtils.i(TAG, "install preset fail,file not found");
            } catch (IOException e) {
                LogUtils.i(TAG, "install preset fail,io error");
            } catch (Resources.NotFoundException e) {
                LogUtils.i(TAG, "install preset fail,no preset file");
            } finally {
                // Both streams are closed whether the copy succeeded or failed, and either may
                // still be null here.
                PluginFileHelper.safeCloseStream(src);
                PluginFileHelper.safeCloseStream(dist);
            }
        }
        return installed;
    }

    /**
     * Only data-installed packages that have a file are deleted; system-installed and preset
     * sources report success without any change.
     */
    public boolean uninstall(PackageSource pkg) {
        boolean uninstalled = true;
        if (pkg.getSource() == PackageSource.Source.APP_DATA_INSTALLED && pkg.getInstallFile() != null) {
            uninstalled = pkg.getInstallFile().delete();
        }
        return uninstalled;
    }

    /**
     * Ignores a null or empty list, so creator results can be passed straight in.
     */
    private void add(List<PackageSource> src, List<PackageSource> add) {
        if (!ArrayUtils.isEmpty(add))
            src.addAll(add);
    }

    private void add(List<PackageSource> src, PackageSource add) {
        if (add != null)
            src.add(add);
    }

    /**
     * All four checks must pass: v2 package format, a package name equal to the supported entry, a
     * signature accepted for that entry, and a current SDK API at least the package's base API.
     * For example, current 5 with base 6 is rejected. systemInstalledPackage affects only the log
     * line.
     */
    private boolean isPackageSupported(PackageInfo packageInfo, int currentSdkApiVersion, Configuration.SupportPackage support, boolean systemInstalledPackage) {
        boolean packageSupported = false;

        if (packageInfo == null) {
            packageSupported = false;
        } else {
            boolean isLinkerPackage = LinkerPackageUtils.isV2Package(packageInfo);
            boolean packageSignValid = LinkerPackageUtils.verifyPackage(packageInfo, support.getSign());
            int basePackageSdkApiVersion = LinkerPackageUtils.getPackageBaseApiVersion(packageInfo);

            packageSupported = isLinkerPackage && packageInfo.packageName.equals(support.getPkg()) && packageSignValid && (currentSdkApiVersion >= basePackageSdkApiVersion);
            if (!packageSupported) {
                LogUtils.w(TAG, packageInfo.packageName + " package not supported ,is v2 package " + isLinkerPackage + " package sign valid "
                        + packageSignValid + " sdkApiVersion " + currentSdkApiVersion + " baseSdkApi " + basePackageSdkApiVersion + " systemInstalledPackage " + systemInstalledPackage);
            }
        }

        return packageSupported;
    }

    /**
     * Walks the supported packages in configured order and returns a source for the first
     * device-installed one that passes isPackageSupported, or null when none does.
     */
    private PackageSource createFromSystemInstalled(Context context, Configuration configuration) {
        PackageSource systemInstalledPackage = null;
        PackageInfo packageInfo;
        if (ArrayUtils.isEmpty(configuration.supportPkg)) {
            systemInstalledPackage = null;
        } else {
            for (Configuration.SupportPackage support : configuration.supportPkg) {
                packageInfo = LinkerPackageUtils.getPackageInfo(context, support.getPkg());
                if (isPackageSupported(packageInfo, configuration.sdkApiVersion, support, true)) {
                    systemInstalledPackage = new PackageSource();
                    String sourceDir = null;
                    // If the package context cannot be created, the source is still returned, with
                    // no install file set.
                    try {
                        sourceDir = context.createPackageContext(support.getPkg(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getApplicationInfo().sourceDir;
                        File packageFile = new File(sourceDir);
                        systemInstalledPackage.setInstallFile(packageFile);
                    } catch (Throwable t) {
                        LogUtils.w(TAG, "package not installed " + support.getPkg());
                    }
                    systemInstalledPackage.setSource(PackageSource.Source.ANDROID_SYSTEM_INSTALLED);
                    systemInstalledPackage.setModuleName(LinkerPackageUtils.getPackageModuleName(packageInfo));
                    systemInstalledPackage.setPkg(packageInfo.packageName);
                    systemInstalledPackage.setSign(LinkerPackageUtils.getPackageSign(packageInfo));
                    systemInstalledPackage.setPackageVersion(LinkerPackageUtils.getPackageVersion(packageInfo));
                    systemInstalledPackage.setBaseSdkApiVersion(LinkerPackageUtils.getPackageBaseApiVersion(packageInfo));
                    systemInstalledPackage.setFeature(LinkerPackageUtils.getPackageUIFeature(packageInfo));
                    systemInstalledPackage.setLinkerEntry(LinkerPackageUtils.getPackageLinkerEntry(packageInfo));
                    break;
                }
            }
        }
        return systemInstalledPackage;
    }

    /**
     * Returns null when no supported packages are configured, an empty list when the plugin
     * directory cannot be listed, and otherwise one source per valid jar. As a side effect, files
     * that do not end in .jar or that fail validation are deleted from the directory.
     */
    private List<PackageSource> createFromDataInstalled(Context context, Configuration configuration) {
        List<PackageSource> dataInstalledPackageList = null;
        if (ArrayUtils.isEmpty(configuration.supportPkg)) {
            dataInstalledPackageList = null;
        } else {
            File pluginDir = PluginFileHelper.getInstance().getInstalledPluginDir(context);
            File[] files = pluginDir.listFiles();
            if (files == null) {
                dataInstalledPackageList = Collections.emptyList();
            } else {
                dataInstalledPackageList = new ArrayList<>();
                for (File file : files) {
                    String fileName = file.getName();
                    if (!fileName.endsWith(".jar")) {
                        LogUtils.i(TAG, "Data installed dir exist invalid format plugin,delete " + file.delete() + " file is " + file.getName());
                        continue;
                    }
                    PackageSource source = createFromPackageFile(context, file, configuration);
                    if (source == null) {
                        LogUtils.i(TAG, "Data installed create package source fail ,delete " + file.delete() + " file is " + file.getName());
                    } else {
                        dataInstalledPackageList.add(source);
                    }
                }
            }
        }
        return dataInstalledPackageList;
    }

    /**
     * Builds the preset candidate only from configuration values; it has no install file until
     * install copies it out of assets.
     */
    private PackageSource createFromPreset(Configuration configuration) {
        PackageSource presetPackageSource = null;
        if (!configuration.containPlugin) {
            presetPackageSource = null;
        } else {
            presetPackageSource = new PackageSource();
            presetPackageSource.setSource(PackageSource.Source.PRESET);
            presetPackageSource.setPackageVersion(configuration.presetPackageVersion);
            presetPackageSource.setBaseSdkApiVersion(configuration.presetBaseSdkApiVersion);
            presetPackageSource.setFeature(configuration.presetUiFeature);
            presetPackageSource.setPkg(configuration.presetPackageName);
            presetPackageSource.setSign(configuration.presetPackageSign);
            presetPackageSource.setModuleName(configuration.presetModuleName);
            presetPackageSource.setLinkerEntry(configuration.presetLinkerEntry);
        }
        return presetPackageSource;
    }

    /**
     * Picks the candidate with the largest package version through Collections.max, which needs a
     * non-empty list; init returns before this call when the list is empty.
     */
    private static PackageSource getBestPackage(List<PackageSource> candidatedPkg) {
        PackageSource info = Collections.max(candidatedPkg, new Comparator<PackageSource>() {
            @Override
            public int compare(PackageSource o1, PackageSource o2) {
                return o1.getPackageVersion() - o2.getPackageVersion();
            }
        });
        return info;
    }

    /**
     * Parses the jar as an archive and accepts it only if some supported entry has the same
     * package name and passes isPackageSupported. A null PackageInfo fails that check, so an
     * unparsable file yields null.
     */
    private PackageSource createFromPackageFile(Context context, File file, Configuration configuration) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException ioe) {
            LogUtils.w(TAG, "createFromPackageFile getCanonicalPath fail");
            return null;
        }

        PackageInfo packageInfo = LinkerPackageUtils.getArchiveInfo(context, path);
        boolean match = false;
        String archivePackageName = packageInfo == null ? "" : packageInfo.packageName;

        for (Configuration.SupportPackage sp : configuration.supportPkg) {
            if (archivePackageName.equals(sp.getPkg()) && isPackageSupported(packageInfo, configuration.sdkApiVersion, sp, false)) {
                match = true;
            }
        }

        if (!match) {
            return null;
        }

        PackageSource packageSource = new PackageSource();
        packageSource.setInstallFile(file);
        packageSource.setSource(PackageSource.Source.APP_DATA_INSTALLED);
        packageSource.setModuleName(LinkerPackageUtils.getPackageModuleName(packageInfo));
        packageSource.setPkg(packageInfo.packageName);
        packageSource.setSign(LinkerPackageUtils.getPackageSign(packageInfo));
        packageSource.setPackageVersion(LinkerPackageUtils.getPackageVersion(packageInfo));
        packageSource.setBaseSdkApiVersion(LinkerPackageUtils.getPackageBaseApiVersion(packageInfo));
        packageSource.setFeature(LinkerPackageUtils.getPackageUIFeature(packageInfo));
        packageSource.setLinkerEntry(LinkerPackageUtils.getPackageLinkerEntry(packageInfo));
        return packageSource;
    }

    /**
     * Recursively removes each subdirectory of the installed plugin directory and leaves plain
     * files, such as installed jars, in place.
     */
    private void deleteOptimizedFile(Context context) {
        File pluginDir = PluginFileHelper.getInstance().getInstalledPluginDir(context);
        File[] files = pluginDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    PluginFileHelper.recursiveDelete(file, true);
                }
            }
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * runs once, so a single instance is created even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final LinkerPackageInstaller INSTANCE = new LinkerPackageInstaller();
    }
}
