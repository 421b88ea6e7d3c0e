package com.huawei.linker;

/**
 * linker sdk 版本号
 *
 */
public final class Version {
    /**
     * Linker 版本号
     */
    public static final String VERSION = "11.1.13.303";
}
