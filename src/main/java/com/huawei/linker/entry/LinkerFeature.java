/*
 * Bit flags, each a distinct power of two, to be tested against an integer feature mask; 127
 * covers 0x1 through 0x40.
 */
package com.huawei.linker.entry;

public class LinkerFeature {
    public static final int FEATURE_TIPS = 0x1;
    public static final int FEATURE_SMART_SMS = 0x2;
    public static final int FEATURE_LINKER_ADDED_SERVICES = 0x40;

    private static final int NATIVE_LOAD_LIB_FEATURE = 0x20;

    public static final int SWITCH_MERGE_FEATURE = 4;
    public static final int SWITCH_DIALOG_MORE_FEATURE = 16;
    public static final int FEED_BACK_FEATURE = 8;
}
