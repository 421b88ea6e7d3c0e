package com.huawei.updatesdk.b.a.b;

import java.util.List;

/**
 * One entry of b_2's cache: a package, the modification time of its APK when it was read, and
 * the hex-encoded signing keys found then (none when the APK declared none).
 */
public class a_2 {
    private String packageName;

    private long lastModified;

    private a_3 signatures;

    public void a(String packageName) {
        this.packageName = packageName;
    }

    public void a(long lastModified) {
        this.lastModified = lastModified;
    }

    public void a(a_3 signatures) {
        this.signatures = signatures;
    }

    public a_3 a() {
        return signatures;
    }

    public long b() {
        return lastModified;
    }

    /**
     * The cache key: the package name.
     */
    public String c() {
        return packageName;
    }

    /**
     * The list of hex-encoded signing keys of an entry.
     */
    public static class a_3 {
        private List<String> keys;

        public void a(List<String> keys) {
            this.keys = keys;
        }

        public List<String> a() {
            return keys;
        }
    }
}
