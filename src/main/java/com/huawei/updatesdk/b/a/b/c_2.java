package com.huawei.updatesdk.b.a.b;

import android.content.pm.PackageParser;
import android.util.ArraySet;
import android.util.Log;

import java.io.File;
import java.security.PublicKey;
import java.util.Map;
import java.util.Set;

/**
 * Reads the signing key sets that an APK's manifest declares, and which of them may sign its
 * upgrades, with the platform's package parser.
 */
public final class c_2 {
    private c_2() {
    }

    /**
     * An APK that cannot be parsed gives a result with neither field set.
     */
    public static a_2 a(File apk) {
        a_2 result = new a_2();
        try {
            PackageParser.Package pkg = new PackageParser().parsePackage(apk, 0);
            result.a = pkg.mKeySetMapping;
            result.b = pkg.mUpgradeKeySets;
        } catch (PackageParser.PackageParserException | RuntimeException e) {
            Log.w("UpdateSdk", "parse key sets failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * The key sets by name (a) and the names of the upgrade key sets (b).
     */
    public static class a_2 {
        public Map<String, ArraySet<PublicKey>> a;

        public Set<String> b;
    }
}
