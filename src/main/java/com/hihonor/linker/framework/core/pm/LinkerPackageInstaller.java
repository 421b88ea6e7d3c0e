/*
 * Chooses one plugin package from up to three sources: a supported package installed on the
 * system, verified jars in the app's plugin directory, and a preset in assets described by the
 * configuration. init gathers the candidates, keeps the one with the highest package version and
 * removes the other data-installed jars. For a preset it copies the asset jar into the plugin
 * directory and switches that source to data-installed. The chosen source is then published
 * through the singleton list returned by getAvailablePkg.
 */
package com.hihonor.linker.framework.core.pm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.hihonor.linker.framework.Configuration;
import com.hihonor.linker.framework.core.PackageSource;
import com.hihonor.linker.framework.utils.ArrayUtils;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.utils.PluginFileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Linker包管理器
 */
public class LinkerPackageInstaller {
    private static final String TAG = "LinkerPackageInstaller";
    private static final String PLUGIN_FILE_DIR = "plugin";

    private final List<PackageSource> availablePkgList = new ArrayList<>(8);

    public static LinkerPackageInstaller getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the live list, which init clears and refills with at most one entry.
     */
    public List<PackageSource> getAvailablePkg() {
        return availablePkgList;
    }

    /**
     * 初始化Linker包管理模块
     *
     * @param ctx    Context
     * @param config 配置
     */
    public void init(Context ctx, Configuration config) {
        // Clearing first means a run that finds no source leaves the list empty instead of keeping
        // the previous choice.
        availablePkgList.clear();
        List<PackageSource> packageSourceList = new ArrayList<>();
        // Candidates are gathered in a fixed order, system-installed then data-installed jars then
        // the preset, and that order settles ties in getBestPackage.
        add(packageSourceList, createFromSystemInstalled(ctx, config));
        add(packageSourceList, createFromDataInstalled(ctx, config));
        add(packageSourceList, createFromPreset(config));
        if (packageSourceList.isEmpty()) {
            LogUtils.warn(TAG, "no package source available");
            return;
        }
        // Collections.max throws NoSuchElementException on an empty list, so an empty list
        // returns above.
        PackageSource packageSource = getBestPackage(packageSourceList);
        // The plugin directory's subdirectories are removed before the preset jar is copied in, so
        // nothing from an earlier package stays in them.
        if (packageSource.getSource() == PackageSource.Source.PRESET) {
            deleteOptimizedFile(ctx);
        }
        LogUtils.info(TAG, "Use package source " + packageSource.getSource().name());
        // Every candidate other than the winner goes through uninstall, which deletes only
        // data-installed jars. The winner goes through install, which acts only on a preset.
        // Failures are logged, and the winner is still published.
        for (PackageSource source : packageSourceList) {
            if (source != packageSource) {
                if (!uninstall(source)) {
                    LogUtils.warn(TAG, "uninstall failed ");
                }
            } else {
                if (!install(ctx, source)) {
                    LogUtils.warn(TAG, "install failed ");
                }
            }
        }
        // The object added may have been changed by install from PRESET to APP_DATA_INSTALLED,
        // with the copied jar as its install file.
        availablePkgList.add(packageSource);
    }

    /**
     * Copies the first file listed under the plugin asset folder into the installed plugin
     * directory. It writes to a .tmp name and then renames to a .jar name, so the jar name appears
     * only once the copy has finished. Any non-preset source returns true untouched. Otherwise the
     * result is the rename outcome, or false when opening or copying fails.
     */
    public boolean install(Context ctx, PackageSource packageSource) {
        if (packageSource.getSource() != PackageSource.Source.PRESET) {
            return true;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            AssetManager assets = ctx.getResources().getAssets();
            String[] list = assets.list(PLUGIN_FILE_DIR);
            String name = "";
            // Only the first listed asset is used; any others are ignored.
            if (list.length > 0) {
                name = list[0];
            }
            in = assets.open(PLUGIN_FILE_DIR + File.separator + name);
            File tmpFiles = new File(PluginFileHelper.getInstance().getInstalledPluginDir(ctx),
                       name.replaceAll(".rar", ".tmp"));
            File targetFile = new File(
                    PluginFileHelper.getInstance().getInstalledPluginDir(ctx),
                    name.replaceAll(".rar", ".jar"));
            // An existing jar of the same name is deleted first so the rename has a free target.
            if (targetFile.exists()) {
                boolean delete = targetFile.delete();
                LogUtils.info(TAG, targetFile.getName() + " file exist,delete" + delete);
            }
            out = new FileOutputStream(tmpFiles);
            //copy preset to data
            PluginFileHelper.copyStream(in, out);
            boolean rename = tmpFiles.renameTo(targetFile);
            // Only a renamed copy switches the source to the data jar.
            if (rename) {
                packageSource.setInstallFile(targetFile);
                packageSource.setSource(PackageSource.Source.APP_DATA_INSTALLED);
            }
            return rename;
        } catch (FileNotFoundException e) {
            LogUtils.info(TAG, "install preset fail,file not found");
        } catch (IOException e) {
            LogUtils.info(TAG, "install preset fail,io error");
        } catch (Resources.NotFoundException e) {
            LogUtils.info(TAG, "install preset fail,no preset file");
        } finally {
            // Both streams are closed on every path, including when the open or the copy threw.
            PluginFileHelper.safeCloseStream(in);
            PluginFileHelper.safeCloseStream(out);
        }
        return false;
    }

    /**
     * Deletes the jar only for a data-installed source that has a file. System and preset sources
     * need no cleanup and report success.
     */
    public boolean uninstall(PackageSource packageSource) {
        boolean result = true;
        if (packageSource.getSource() == PackageSource.Source.APP_DATA_INSTALLED
                && packageSource.getInstallFile() != null) {
            result = packageSource.getInstallFile().delete();
        }
        return result;
    }

    /**
     * Only subdirectories of the plugin directory are handed to recursiveDelete; plain files such
     * as jars stay in place.
     */
    private void deleteOptimizedFile(Context ctx) {
        File pluginDir = PluginFileHelper.getInstance().getInstalledPluginDir(ctx);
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
     * Together the two add overloads let each creator return null, or for lists an empty list, to
     * mean no candidate.
     */
    private void add(List<PackageSource> availableList, List<PackageSource> src) {
        if (!ArrayUtils.isEmpty(src)) {
            availableList.addAll(src);
        }
    }

    /**
     * Picks the highest package version. Collections.max keeps the earlier element on a tie, so
     * with system 3, data 5 and preset 5 the data jar wins over the preset.
     */
    private static PackageSource getBestPackage(List<PackageSource> availableList) {
        return Collections.max(availableList,
                (o1, o2) -> o1.getPackageVersion() - o2.getPackageVersion());
    }

    private void add(List<PackageSource> availableList, PackageSource src) {
        if (src != null) {
            availableList.add(src);
        }
    }

    /**
     * Returns null when no supported packages are configured, and an empty list when the plugin
     * directory can't be listed. Each entry not ending in .jar, and each jar rejected by
     * createFromPackageFile, is deleted from disk, so scanning also prunes the directory.
     */
    private List<PackageSource> createFromDataInstalled(Context ctx, Configuration config) {
        if (ArrayUtils.isEmpty(config.supportPkg)) {
            return null;
        }
        PluginFileHelper pluginFileHelper = PluginFileHelper.getInstance();
        File pluginDir = pluginFileHelper.getInstalledPluginDir(ctx);
        File[] files = pluginDir.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        List<PackageSource> list = new ArrayList<>();
        for (File file : files) {
            //删除不符合要求的插件
            if (!file.getName().endsWith(".jar")) {
                boolean delete = file.delete();
                LogUtils.info(TAG, "Data installed dir exist invalid format plugin,delete "
                        + delete + " file is " + file.getName());
                continue;
            }
            PackageSource source = createFromPackageFile(ctx, file, config);
            if (source == null) {
                boolean delete = file.delete();
                LogUtils.info(TAG, "Data installed create package source fail ,delete "
                        + delete + " file is " + file.getName());
            } else {
                list.add(source);
            }
        }
        return list;
    }

    /**
     * Builds a data-installed source only when the jar's archive info names a configured package
     * and passes isPackageSupported. Otherwise it returns null, which makes the caller delete the
     * file.
     */
    private PackageSource createFromPackageFile(Context ctx, File file, Configuration config) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.warn(TAG, "createFromPackageFile getCanonicalPath fail");
            return null;
        }
        PackageInfo packageInfo = LinkerPackageUtils.getArchiveInfo(ctx, path);
        // A null archive info becomes an empty name so the loop can run, but isPackageSupported
        // rejects null info, so such a file always yields null.
        String packageName = packageInfo == null ? "" : packageInfo.packageName;
        boolean allow = false;
        for (Configuration.SupportPackage supportPkg : config.supportPkg) {
            if (packageName.equals(supportPkg.getPkg())) {
                boolean supported = isPackageSupported(packageInfo, config.sdkApiVersion,
                        supportPkg, false);
                if (supported) {
                    allow = true;
                }
            }
        }
        if (!allow) {
            return null;
        }
        // packageInfo is non-null from here, since allow is set only after isPackageSupported
        // accepted it.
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
     * The preset source is built wholly from configuration values and has no install file until
     * install copies it.
     */
    private PackageSource createFromPreset(Configuration config) {
        if (!config.containPlugin) {
            return null;
        }
        PackageSource packageSource = new PackageSource();
        packageSource.setSource(PackageSource.Source.PRESET);
        packageSource.setPackageVersion(config.presetPackageVersion);
        packageSource.setBaseSdkApiVersion(config.presetBaseSdkApiVersion);
        packageSource.setFeature(config.presetUiFeature);
        packageSource.setPkg(config.presetPackageName);
        packageSource.setSign(config.presetPackageSign);
        packageSource.setModuleName(config.presetModuleName);
        packageSource.setLinkerEntry(config.presetLinkerEntry);
        return packageSource;
    }

    /**
     * Returns a source for the first configured package, in configuration order, that is installed
     * and passes isPackageSupported; later entries are not checked.
     */
    private PackageSource createFromSystemInstalled(Context ctx, Configuration config) {
        if (ArrayUtils.isEmpty(config.supportPkg)) {
            return null;
        }
        for (Configuration.SupportPackage supportPkg : config.supportPkg) {
            PackageInfo packageInfo = LinkerPackageUtils.getPackageInfo(ctx, supportPkg.getPkg());
            boolean supported = isPackageSupported(packageInfo, config.sdkApiVersion, supportPkg, true);
            if (supported) {
                PackageSource packageSource = new PackageSource();
                // The install file comes from the package's sourceDir, or else from a package
                // context. If that also throws, the source is still returned without an install
                // file.
                if (packageInfo.applicationInfo != null
                        && packageInfo.applicationInfo.sourceDir != null) {
                    packageSource.setInstallFile(new File(packageInfo.applicationInfo.sourceDir));
                } else {
                    try {
                        Context context = ctx.createPackageContext(supportPkg.getPkg(),
                                Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                        String sourceDir = context.getApplicationInfo().sourceDir;
                        packageSource.setInstallFile(new File(sourceDir));
                    } catch (Throwable e) {
                        LogUtils.warn(TAG, "package not installed " + supportPkg.getPkg());
                    }
                }
                packageSource.setSource(PackageSource.Source.ANDROID_SYSTEM_INSTALLED);
                packageSource.setModuleName(LinkerPackageUtils.getPackageModuleName(packageInfo));
                packageSource.setPkg(packageInfo.packageName);
                packageSource.setSign(LinkerPackageUtils.getPackageSign(packageInfo));
                packageSource.setPackageVersion(LinkerPackageUtils.getPackageVersion(packageInfo));
                packageSource.setBaseSdkApiVersion(LinkerPackageUtils.getPackageBaseApiVersion(packageInfo));
                packageSource.setFeature(LinkerPackageUtils.getPackageUIFeature(packageInfo));
                packageSource.setLinkerEntry(LinkerPackageUtils.getPackageLinkerEntry(packageInfo));
                return packageSource;
            }
        }
        return null;
    }

    /**
     * A package qualifies only when it is a v2 package, its name matches the configured one, its
     * signature verifies against the configured sign, and the current SDK API version is at least
     * its base API version. For example, current 5 with base 6 is rejected. The last flag only
     * changes the log message.
     */
    private boolean isPackageSupported(PackageInfo packageInfo, int currentApiVersion,
                                       Configuration.SupportPackage supportPackage,
                                       boolean systemInstalledPackage) {
        if (packageInfo == null) {
            return false;
        }
        boolean v2Package = LinkerPackageUtils.isV2Package(packageInfo);
        boolean verifyPackage =
                LinkerPackageUtils.verifyPackage(packageInfo, supportPackage.getSign());
        int packageBaseApiVersion = LinkerPackageUtils.getPackageBaseApiVersion(packageInfo);
        boolean packageSupported =
                v2Package && packageInfo.packageName.equals(supportPackage.getPkg())
                        && verifyPackage && currentApiVersion >= packageBaseApiVersion;
        if (!packageSupported) {
            LogUtils.warn(TAG, packageInfo.packageName
                    + " package not supported ,is v2 package " + v2Package
                    + " package sign valid " + verifyPackage + " sdkApiVersion "
                    + currentApiVersion + " baseSdkApi " + packageBaseApiVersion
                    + " systemInstalledPackage " + systemInstalledPackage);
        }
        return packageSupported;
    }


    /**
     * The instance is created when getInstance first touches this holder class.
     */
    private static class SingletonHolder {
        private static final LinkerPackageInstaller INSTANCE = new LinkerPackageInstaller();
    }

}
