package com.android.mms.transaction;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;

/**
 * The "auto retrieve MMS" setting that a pending MMS retry checks. The settings screen keeps a
 * single value for every SIM ("pref_key_mms_auto_retrieval_mms"), so a subscription reads the
 * same value.
 */
public final class AutoRetrieveSettings {
    private AutoRetrieveSettings() {
    }

    public static boolean isAutoRetrieveEnabled() {
        return LayoutUtils.isAutoDownloadAllowed(MmsApp.getApplication());
    }

    public static boolean isAutoRetrieveEnabledForSub(int subId) {
        return isAutoRetrieveEnabled();
    }
}
