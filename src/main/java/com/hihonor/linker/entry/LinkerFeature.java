package com.hihonor.linker.entry;

/**
 * Feature sets supported by linker
 *
 */
public class LinkerFeature {
    /**
     * Tips prompt
     */
    public static final int FEATURE_TIPS = 1;
    /**
     * Smart sms
     */
    public static final int FEATURE_SMART_SMS = 2;
    /**
     * linker add services
     */
    public static final int FEATURE_LINKER_ADDED_SERVICES = 64;
}
