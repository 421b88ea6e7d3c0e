/*
 * Mutable settings holder whose setters each return this, so a configuration can be built in one
 * chained expression. build and buildDefault both return a fresh instance carrying only the field
 * initializers: booleans false, an empty support list, zero for ints and null for strings. add
 * appends package and signature pairs to supportPkg. print logs the preset fields at debug level,
 * leaving out isMainThread, highPriority, containPlugin and the support list.
 */
package com.hihonor.linker.framework;

import com.hihonor.cspcommon.LogUtils;

import java.util.ArrayList;

public class Configuration {
    private static final String TAG = "Configuration";

    public String presetModuleName;
    public String presetPackageName;
    public int presetPackageVersion;
    public boolean isMainThread = false;
    /**
     * Keeps pairs in the order add was called; duplicates are not checked.
     */
    public ArrayList<SupportPackage> supportPkg = new ArrayList<>();
    public boolean highPriority = false;
    public int sdkApiVersion;
    public int presetBaseSdkApiVersion;

    public boolean containPlugin;

    public int presetUiFeature;
    public String presetPackageSign;
    public String presetLinkerEntry;

    public Configuration() {
    }

    public static Configuration build() {
        return new Configuration();
    }

    public static Configuration buildDefault() {
        return new Configuration();
    }

    /**
     * Each call appends one more entry, even for a package already present.
     */
    public Configuration add(String pkg, String sign) {
        supportPkg.add(new SupportPackage(pkg, sign));
        return this;
    }

    public void print() {
        LogUtils.debug(TAG, "[module:" + presetModuleName + " package:" + presetPackageName + " packageVersion:" + presetPackageVersion + " sdkApiVersion:" + sdkApiVersion +
                " baseSdkApiVersion:" + presetBaseSdkApiVersion + " moduleUiFeature:" + presetUiFeature + " sign:" + presetPackageSign + " linkerEntry:" + presetLinkerEntry + "]");
    }

    /**
     * Writes presetBaseSdkApiVersion, the field print shows as baseSdkApiVersion.
     */
    public Configuration setBaseSdkApiVersion(int baseSdkApiVersion) {
        this.presetBaseSdkApiVersion = baseSdkApiVersion;
        return this;
    }

    public Configuration setContainPlugin(boolean cp) {
        this.containPlugin = cp;
        return this;
    }

    public Configuration setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
        return this;
    }

    public Configuration setIsMainThread(boolean isMainThread) {
        this.isMainThread = isMainThread;
        return this;
    }

    public Configuration setLinkerEntry(String linkerEntry) {
        this.presetLinkerEntry = linkerEntry;
        return this;
    }

    public Configuration setModuleName(String moduleName) {
        this.presetModuleName = moduleName;
        return this;
    }

    /**
     * Writes presetPackageVersion, so the module version appears in print as packageVersion.
     */
    public Configuration setModuleVersion(int moduleVersion) {
        this.presetPackageVersion = moduleVersion;
        return this;
    }

    public Configuration setPackageName(String packageName) {
        this.presetPackageName = packageName;
        return this;
    }

    public Configuration setPresetSign(String presetSign) {
        this.presetPackageSign = presetSign;
        return this;
    }

    /**
     * Sets sdkApiVersion, which is separate from the preset base version set by
     * setBaseSdkApiVersion.
     */
    public Configuration setSdkAPiVersion(int sdkAPiVersion) {
        this.sdkApiVersion = sdkAPiVersion;
        return this;
    }

    public Configuration setUiFeature(int uiFeature) {
        this.presetUiFeature = uiFeature;
        return this;
    }

    /**
     * Pairs a package name with a signature string; the fields are package-private, so
     * same-package code can read or change them directly.
     */
    public static class SupportPackage {
        String pkg;
        String sign;

        public SupportPackage(String pkg, String sign) {
            this.pkg = pkg;
            this.sign = sign;
        }

        public String getPkg() {
            return pkg;
        }

        public String getSign() {
            return sign;
        }
    }
}
