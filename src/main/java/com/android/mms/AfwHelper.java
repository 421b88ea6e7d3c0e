package com.android.mms;

import android.content.Context;
import android.os.UserManager;

/**
 * Whether the app runs in a work profile (Android for Work), whose messages are kept apart.
 */
public class AfwHelper {
    /** The sub of the work profile's conversations. */
    public static final int AFW_SUB = 1;
    /** The sub of the owner's conversations. */
    public static final int MAIN_SUB = 0;

    public static boolean isAfwEnable() {
        Context context = MmsApp.getApplication();
        UserManager um = context == null ? null : context.getSystemService(UserManager.class);
        return um != null && um.isManagedProfile();
    }

    /** The sub whose conversations are shown: the work profile's in one, else the owner's. */
    public static int getAfwModeSub() {
        return isAfwEnable() ? AFW_SUB : MAIN_SUB;
    }
}
