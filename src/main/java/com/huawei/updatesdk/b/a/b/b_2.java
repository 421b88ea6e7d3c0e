/*
 * Caches, in a process-wide singleton map, a list of strings built from the public keys that c_2.a
 * reports for a package's APK file, together with that file's modification time. a(PackageInfo)
 * looks up the package name and calls b(PackageInfo) to rescan only when no entry exists or the
 * time differs.
 */
package com.huawei.updatesdk.b.a.b;

import android.content.pm.PackageInfo;
import android.util.ArraySet;

import com.huawei.updatesdk.a.a.d.h_2;

import java.io.File;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class b_2 {

    private static b_2 b;

    private final Map<String, a_2> a = new HashMap<>();

    private b_2() {
    }

    public static synchronized b_2 a() {
        if (b == null) {
            b = new b_2();
        }
        return b;
    }

    /**
     * Stores under entry.c() in the singleton's map, which a(PackageInfo) reads by package name.
     */
    private static void a(a_2 entry) {
        a().a.put(entry.c(), entry);
    }

    private static ArrayList<String> b(PackageInfo packageInfo) {
        a_2 entry = new a_2();
        entry.a(packageInfo.packageName);
        File file = new File(packageInfo.applicationInfo.sourceDir);
        // A missing file returns null before anything is cached, so the next call scans again.
        if (!file.exists()) {
            return null;
        }
        entry.a(file.lastModified());
        c_2.a_2 result = c_2.a(file);
        // When either result collection is null or empty, the entry is cached with no list and
        // null is returned.
        if (result.a == null || result.a.isEmpty() || result.b == null
                || result.b.isEmpty()) {
            a(entry);
            return null;
        }
        ArrayList<String> hexList = new ArrayList<>();
        for (Map.Entry<String, ArraySet<PublicKey>> set : result.a.entrySet()) {
            // Only keys of result.a that result.b also contains contribute; for example, with keys
            // X and Y and result.b holding only X, just X's keys are added.
            if (!result.b.contains(set.getKey())) {
                continue;
            }
            Iterator<PublicKey> iterator = set.getValue().iterator();
            while (iterator.hasNext()) {
                PublicKey key = iterator.next();
                hexList.add(h_2.a(key.getEncoded()));
            }
        }
        a_2.a_3 signatureList = new a_2.a_3();
        signatureList.a(hexList);
        entry.a(signatureList);
        a(entry);
        return hexList;
    }

    // cached signatures are reused while the APK's modification time is unchanged
    public List<String> a(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo.sourceDir == null) {
            return null;
        }
        long lastModified = new File(packageInfo.applicationInfo.sourceDir).lastModified();
        a_2 entry = a().a.get(packageInfo.packageName);
        if (entry == null || entry.b() != lastModified) {
            return b(packageInfo);
        }
        // A cached entry with no list yields null without rescanning the file.
        if (entry.a() == null) {
            return null;
        }
        return entry.a().a();
    }
}
