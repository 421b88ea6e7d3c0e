// Stand-in for the vendor platform SDK's com.hihonor.android.app.HiViewEx: reports HiEventEx events
// (see HiView).
package com.hihonor.android.app;

public class HiViewEx {
    public static HiEventEx byPair(int id, String key, String value) {
        return new HiEventEx(id).putString(key, value);
    }

    public static HiEventEx byPair(int id, String key, int value) {
        return new HiEventEx(id).putInt(key, value);
    }

    public static void report(HiEventEx event) {
        HiView.report(event);
    }
}
