package com.hihonor.mms.util;

/**
 * Another name of {@link MmsPlatformUtil}, whose bubble radius the picture views take.
 */
public final class VsimState extends MmsPlatformUtil {
    private VsimState() {
    }
}
