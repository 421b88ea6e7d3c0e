package com.hihonor.mms.util;

/**
 * Another name of {@link ActivityLauncher}.
 */
public final class IntentUtils extends ActivityLauncher {
    private IntentUtils() {
    }
}
