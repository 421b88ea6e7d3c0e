package com.hihonor.linker.framework.core.pm;

import android.content.IntentFilter;
import android.content.pm.PackageParser;

import java.io.File;
import java.util.ArrayList;

/**
 * Parses a plugin archive's manifest with the platform's package parser, which, unlike
 * PackageManager.getPackageArchiveInfo, keeps the activities' intent filters.
 */
public final class PackageParserUtil {
    private PackageParserUtil() {
    }

    public static PackageParseStub parsePackage(File file, int flags) throws PackageParser.PackageParserException {
        PackageParser.Package pkg = new PackageParser().parsePackage(file, flags);
        PackageParseStub stub = new PackageParseStub();
        for (PackageParser.Activity activity : pkg.activities) {
            stub.activities.add(new PackageParseStub.ActivityStub(activity.info,
                    new ArrayList<IntentFilter>(activity.intents)));
        }
        return stub;
    }
}
