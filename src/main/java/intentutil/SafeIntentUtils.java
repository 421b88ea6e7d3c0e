package intentutil;

import android.content.Intent;

import com.hihonor.cspcommon.CspLog;

import safe.util.SafeInterfaceUtils;

/**
 * Another name of {@link SafeInterfaceUtils}: intents read without failing on bad extras.
 */
public final class SafeIntentUtils extends SafeInterfaceUtils {
    private static final String TAG = "SafeIntentUtils";

    private SafeIntentUtils() {
    }

    public static String getStringExtra(Intent intent, String key) {
        return getIntentStringExtra(intent, key);
    }

    /**
     * Reads the extras of an intent from elsewhere once; when they can't be read (a class this app
     * doesn't know, a broken parcel) they are dropped, so that later reads don't fail.
     */
    public static void sanitize(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            intent.hasExtra("");
        } catch (RuntimeException e) {
            CspLog.w(TAG, "dropping unreadable extras");
            intent.replaceExtras((android.os.Bundle) null);
        }
    }
}
