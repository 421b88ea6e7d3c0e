package com.huawei.linker.wrapper;

/**
 * Automatically generated file.
 *
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.huawei.linker.wrapper";
    public static final String BUILD_TYPE = "release";
    public static final int baseSdkApiVersion = 2;
    public static final String module_Name = "dortavia";
    public static final String FLAVOR = "gammaHihonorRom";
    public static final String FLAVOR_envChannel = "gammaHihonor";
    public static final int VERSION_CODE = 110113303;
    public static final String VERSION_NAME = "11.1.13.303";
    public static final String HMS_APP_ID = "YOUR_HMS_APP_ID";
    public static final String linkerUiFeature = "0b1111111";
    public static final int pluginVersionCode = 110113303;
    public static final int sdkApiVersion = 2;
    public static final String linkerEntry = "com.huawei.linker.open.config.LinkerEntry";

    public static final String FLAVOR_deploy = "rom";

}
