/*
 * Mutable record for one plugin package: its module name, package name, entry name, feature
 * number, signature, package and base SDK API versions, install file, and where it came from. A
 * new instance starts with empty module and package names, zero numbers, a null entry, signature
 * and file, and source PRESET. The public constants are key names and values whose names match
 * these fields.
 */
package com.hihonor.linker.framework.core;

import java.io.File;

public class PackageSource {
    public static final String KEY_PKG_VERSION = "packageVersion";
    public static final String KEY_BASE_SDK_API = "baseSdkApiVersion";
    public static final String KEY_LINKER_ENTRY = "linkerEntry";
    public static final String KEY_MODULE_NAME = "moduleName";
    public static final String KEY_FEATURE = "feature";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_PKG_SIGN = "sign";
    public static final String LINKER_INSTALLED_PACKAGE_CONFIG = "linker_installed";
    public static final String VALUE_INSTALLED = "INSTALLED";
    public static final String VALUE_PM_INSTALLED = "ANDROID_INSTALLED";

    public int getBaseSdkApiVersion() {
        return baseSdkApiVersion;
    }

    private int baseSdkApiVersion;
    private String moduleName;

    private int feature;
    private String pkg;
    private String linkerEntry;
    private Source source = Source.PRESET;
    private String sign;
    private int packageVersion;

    /**
     * Location of the package file; it stays null until setInstallFile is called.
     */
    private File installFile;

    public PackageSource() {
        this.moduleName = "";
        this.pkg = "";
        this.baseSdkApiVersion = 0;
    }


    public int getFeature() {
        return feature;
    }

    public String getPkg() {
        return pkg;
    }

    public String getLinkerEntry() {
        return linkerEntry;
    }

    public Source getSource() {
        return source;
    }

    public String getSign() {
        return sign;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setLinkerEntry(String linkerEntry) {
        this.linkerEntry = linkerEntry;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setBaseSdkApiVersion(int baseSdkApiVersion) {
        this.baseSdkApiVersion = baseSdkApiVersion;
    }

    public int getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(int packageVersion) {
        this.packageVersion = packageVersion;
    }

    public File getInstallFile() {
        return installFile;
    }

    public void setInstallFile(File installFile) {
        this.installFile = installFile;
    }

    /**
     * Where a package came from: preset, installed into app data, pending, or installed by the
     * Android system; setSource replaces the PRESET default.
     */
    public enum Source {
        PRESET,

        APP_DATA_INSTALLED,
        PENDING,
        ANDROID_SYSTEM_INSTALLED
    }
}
