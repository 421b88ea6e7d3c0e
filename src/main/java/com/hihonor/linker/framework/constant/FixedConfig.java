/*
 * Fixed names for the plugin base directory, the installed-plugin subdirectory, and the preset and
 * plugin file suffixes.
 */
package com.hihonor.linker.framework.constant;

public class FixedConfig {
    public static final String PLUGIN_PLACE_BASE_DIR = "linker";
    public static final String PRESET_PLUGIN_SUFFIX = ".rar";
    public static final String PLUGIN_NAME_SUFFIX = ".jar";
    public static final String INSTALLED_PLUGIN_PLACE_DIR = "deified";
}
