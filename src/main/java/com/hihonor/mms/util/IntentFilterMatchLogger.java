/*
 * Logs whether an intent resolves to exactly one activity or broadcast receiver by querying the
 * package manager. Both methods first set the debug resolution-logging flag on the intent. A
 * result list of size one counts as a match; zero or several results count as no match. A null
 * context or intent only produces a log line.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.hihonor.cspcommon.CspLog;

import java.util.List;

public class IntentFilterMatchLogger {
    public static final String TAG = "IntentFilterMatchLogger";

    public static void logActivityMatch(Context context, Intent intent) {
        if (context == null || intent == null) {
            CspLog.d(TAG, "context or intent is null");
            return ;
        }else{
            // The flag is added to the caller's own intent object, so it is still set after this
            // method returns.
            intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
            List<ResolveInfo> resolveInfos = context.getPackageManager()
                    .queryIntentActivities(intent,
                            PackageManager.ResolveInfoFlags.of(0L));
            if (resolveInfos.size() == 1) {
                CspLog.i(TAG, "activity intent filter match =" + intent.toString());
            } else {
                CspLog.i(TAG, "activity intent filter not match =" + intent.toString());
            }
        }
    }

    public static void logBroadcastMatch(Context context, Intent intent) {
        if (context != null && intent != null) {
            intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
            // The same match rule as for activities applies, but the raw result count is logged
            // first, which shows whether a miss came from zero or from several receivers.
            List<ResolveInfo> results = context.getPackageManager().queryBroadcastReceivers(intent,PackageManager.ResolveInfoFlags.of(0L));
            CspLog.i(TAG, "results.size = " + results.size());
            if (results.size() == 1) {
                CspLog.i(TAG, "broadcast filter match =" + intent.toString());
            } else {
                CspLog.i(TAG, "broadcast filter not match =" + intent.toString());
            }
        } else {
            CspLog.i(TAG, "context or intent is null");
        }
    }
}
