// Stand-in for the vendor platform SDK's com.hihonor.android.content.IntentExEx: vendor intent flags,
// kept in the intent's extras (Android has no field for them).
package com.hihonor.android.content;

import android.content.Intent;

public class IntentExEx {
    /** The extra that holds the vendor flags of an intent. */
    public static final String EXTRA_HW_FLAGS = "com.hihonor.android.intent.extra.HW_FLAGS";

    public static void addHwFlags(Intent intent, int flags) {
        if (intent == null) {
            return;
        }
        intent.putExtra(EXTRA_HW_FLAGS, getHwFlags(intent) | flags);
    }

    private static int getHwFlags(Intent intent) {
        return intent == null ? 0 : intent.getIntExtra(EXTRA_HW_FLAGS, 0);
    }
}
