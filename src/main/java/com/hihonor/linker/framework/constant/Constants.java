/*
 * Shared constants for the plugin framework: configuration key names, directory names for
 * optimized dex and native libraries, a separator, a version number, and the intent extra keys
 * that mark a plugin activity launch and carry its target.
 */
package com.hihonor.linker.framework.constant;

public class Constants {
    public static final String KEY_PLUGIN_NAME = "LinkerModule";
    public static final String KEY_HOOK_IMPL = "LinkerEntry";
    public static final String BASE_SKD_API_VERSION = "LinkerBaseSdkApiVersion";

    public static final String UI_FEATURE = "LinkerUiFeature";
    public static final String OPTIMIZE_DIR = "dex";
    public static final String NATIVE_DIR = "linklibs";
    public static final String LIB = "lib";
    public static final String SPLIT = ":";
    public static final int V2 = 2;

    public static final String KEY_IS_PLUGIN = "linker.fw.plugin";
    public static final String KEY_TARGET_PACKAGE = "linker.fw.package";
    public static final String KEY_TARGET_ACTIVITY = "linker.fw.activity";
}
