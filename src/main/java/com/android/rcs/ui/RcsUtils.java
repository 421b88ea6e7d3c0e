package com.android.rcs.ui;

/**
 * Names the RCS screens use to reach other apps.
 */
public final class RcsUtils {
    private RcsUtils() {
    }

    public static class PackageNames extends app.policy.PackageNames {
    }
}
