package rcs;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads bundle and intent values without throwing. Bundle values are unparcelled lazily on first
 * access, so malformed data can throw at read time; every method here logs the failure and returns
 * its fallback instead.
 */
public class SafeBundleAccessor {
    private static final String LOG_TAG = "SafeInterfaceHelper";

    /**
     * Get boolean with key.
     *
     * @param data bundle to get
     * @param key key in bundle
     * @param fail if fail return
     *
     * @return boolean in bundle
     */
    public static boolean getBundleBoolean(Bundle data, String key,
            boolean fail) {
        // Set in advance so that a caught exception returns the caller's fallback, the same value
        // a missing key returns.
        boolean result = fail;
        if (data == null || key == null) {
            return fail;
        }
        try {
            result = data.getBoolean(key, fail);
        } catch (BadParcelableException e) {
            RcsLog.error(LOG_TAG, "getBundleBoolean failed.");
        } catch (RuntimeException runtimeException) {
            RcsLog.error(LOG_TAG, "getBundleBoolean error.");
        }
        return result;
    }

    /**
     * get int from bundle.
     *
     * @param bundle bundle to get
     * @param key key related to the int
     *
     * @return int matched in bundle
     */
    public static int getBundleInt(Bundle bundle, String key) {
        // Zero is returned for null input, a missing key and a failed read alike, so callers
        // cannot tell these apart from a stored 0.
        int result = 0;
        if (bundle == null || key == null) {
            return result;
        }
        try {
            result = bundle.getInt(key);
        } catch (BadParcelableException e) {
            RcsLog.error(LOG_TAG, "getBundleIntNoDefault failed.");
        } catch (RuntimeException runtimeException) {
            RcsLog.error(LOG_TAG, "getBundleIntNoDefault error.");
        }
        return result;
    }

    /**
     * Get the keys of a bundle.
     *
     * @param bundle bundle to get
     * @return keys from bundle
     */
    public static Set<String> getSafeKeySet(BaseBundle bundle) {
        if (bundle != null) {
            try {
                // On success the bundle's own key set is returned as is.
                return bundle.keySet();
            } catch (BadParcelableException e) {
                RcsLog.error(LOG_TAG, "getInt keySet a bad parcelable exception");
            } catch (RuntimeException e) {
                RcsLog.error(LOG_TAG, "getKeySet  catch an exception due to invalid value");
            }
        }
        // A null bundle or a failed read gives a fresh empty set, so callers can iterate without a
        // null check.
        return new HashSet<>(0);
    }

    /**
     * Get msg filed from bundle obj.
     *
     * @param bundle bundle to get
     * @param msgName the name of msg to fetch
     * @param defaultStr default msg
     *
     * @return msg cont
     */
    public static String getBundleString(Bundle bundle, String msgName, String defaultStr) {
        String tempString = defaultStr;
        if (bundle != null && msgName != null) {
            try {
                // A key that is present but holds null also falls back to defaultStr below, not
                // only a missing key.
                tempString = bundle.getString(msgName);
                if (tempString == null) {
                    tempString = defaultStr;
                }
            } catch (BadParcelableException e) {
                RcsLog.error(LOG_TAG, "getBundleString failed.");
            } catch (RuntimeException runtimeException) {
                RcsLog.error(LOG_TAG, "getBundleString error.");
            }
        }
        return tempString;
    }

    /**
     * Get msg filed from bundle obj.
     *
     * @param bundle bundle to get
     * @param msgName the name of msg to fetch
     * @param defaultStr default msg
     *
     * @return msg cont
     */
    public static String getPersistableString(PersistableBundle bundle, String msgName,
            String defaultStr) {
        String tempString = defaultStr;
        if (bundle != null && msgName != null) {
            try {
                // Same null handling as getBundleString, for a PersistableBundle.
                tempString = bundle.getString(msgName);
                if (tempString == null) {
                    tempString = defaultStr;
                }
            } catch (BadParcelableException e) {
                RcsLog.error(LOG_TAG, "getBundleString failed.");
            } catch (RuntimeException runtimeException) {
                RcsLog.error(LOG_TAG, "getBundleString error.");
            }
        }
        return tempString;
    }

    /**
     * Get action from intent.
     *
     * @param intent intent in rcs
     *
     * @return action from intent
     */
    public static String getIntentAction(Intent intent) {
        // Null means a null intent, an intent without an action, or a failed read.
        String intentAction = null;
        if (intent == null) {
            return null;
        }
        try {
            intentAction = intent.getAction();
        } catch (BadParcelableException e) {
            RcsLog.error(LOG_TAG, "getAction catchd a BadParcelableException");
        } catch (RuntimeException runtimeErr) {
            RcsLog.error(LOG_TAG, "getAction catchd a RuntimeException ");
        }
        return intentAction;
    }

    /**
     * Get extras with intent param.
     *
     * @param intent intent to get extras
     * @return bundle from intent
     */
    public static Bundle getIntentExtras(Intent intent) {
        // Null means a null intent, an intent without extras, or a failed read.
        Bundle intentExtras = null;
        if (intent == null) {
            return null;
        }
        try {
            intentExtras = intent.getExtras();
        } catch (BadParcelableException e) {
            RcsLog.error(LOG_TAG, "getExtras catchd a BadParcelableException ");
        } catch (RuntimeException runtimeErr) {
            RcsLog.error(LOG_TAG, "getExtras catchd a RuntimeException ");
        }
        return intentExtras;
    }


    /**
     * Get int from intent.
     *
     * @param intent intent to get from
     * @param key key for params in intent
     * @param failedInt default get failed
     * @return int extra from intent
     */
    public static int getIntentIntExtra(Intent intent, String key, int failedInt) {
        // failedInt is returned for null input, a missing key and a failed read.
        int result = failedInt;
        if (intent == null || key == null) {
            return result;
        }
        try {
            result = intent.getIntExtra(key, failedInt);
        } catch (BadParcelableException e) {
            RcsLog.error(LOG_TAG, "getIntentStringExtra failed.");
        } catch (RuntimeException runtimeException) {
            RcsLog.error(LOG_TAG, "getIntentStringExtra error.");
        }
        return result;
    }
}
