/*
 * Wraps reads from Bundle and Intent extras so that a null container or key, or a runtime failure
 * during the read (including a parcel that cannot be unmarshalled), yields a fallback instead of
 * an exception. Each method that reads directly checks its inputs first, then does one framework
 * read inside a try. On failure it logs a warning and returns the caller's default, 0, false or
 * null. The methods share no state and can be called in any order; the two NoDefault string
 * methods only delegate to their siblings.
 */
package app.media;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class SafeExtrasUtils {
    /**
     * Returns the stored boolean; defaultValue covers a null bundle or key, a missing key, a
     * non-boolean value and a read that throws.
     */
    public static boolean getBundleBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        try {
            return bundle.getBoolean(key, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleBoolean failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleBoolean error.");
            return defaultValue;
        }
    }

    /**
     * Follows the same contract as getBundleBoolean, for doubles.
     */
    public static double getBundleDouble(Bundle bundle, String key, double defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        try {
            return bundle.getDouble(key, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleDouble failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleDouble error.");
            return defaultValue;
        }
    }

    /**
     * Relies on the framework's own 0 fallback, so a stored 0, a missing key, a null input and a
     * failed read all return 0 and cannot be told apart.
     */
    public static int getBundleIntNoDefault(Bundle bundle, String key) {
        if (bundle == null || key == null) {
            return 0;
        }
        try {
            return bundle.getInt(key);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleIntNoDefault failed.");
            return 0;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleIntNoDefault error.");
            return 0;
        }
    }

    /**
     * The caller chooses the value for every fallback case; for example, getBundleInt(null, "k",
     * -1) returns -1 without touching any bundle.
     */
    public static int getBundleInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        try {
            return bundle.getInt(key, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleInt failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleInt error.");
            return defaultValue;
        }
    }

    /**
     * Long counterpart of getBundleIntNoDefault: 0L stands for a stored zero and for every failure
     * alike.
     */
    public static long getBundleLongNoDefault(Bundle bundle, String key) {
        if (bundle == null || key == null) {
            return 0L;
        }
        try {
            return bundle.getLong(key);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleLongNoDefault failed.");
            return 0L;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleLongNoDefault error.");
            return 0L;
        }
    }

    public static long getBundleLong(Bundle bundle, String key, long defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        try {
            return bundle.getLong(key, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleLong failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleLong error.");
            return defaultValue;
        }
    }

    /**
     * Reads the raw value with no type check, and a key mapped explicitly to null also returns
     * defaultValue; for example, a key holding null with defaultValue "x" gives "x".
     */
    public static Object getBundleObject(Bundle bundle, String key, Object defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        try {
            Object value = bundle.get(key);
            return value != null ? value : defaultValue;
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleObject failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleObject error.");
            return defaultValue;
        }
    }

    /**
     * The cast to T is unchecked and erased, so only the read itself is guarded; a stored
     * Parcelable of another type raises ClassCastException where the caller assigns the result,
     * outside this try.
     */
    @Nullable
    public static <T extends Parcelable> T getBundleParcelable(Bundle bundle, String key) {
        if (bundle == null || key == null) {
            return null;
        }
        try {
            return (T) bundle.getParcelable(key);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleParcelable bad failed.");
            return null;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleParcelable error.");
            return null;
        }
    }

    /**
     * tag and prefix label the warning so the log names the caller; null stands for a null input,
     * a missing key and every caught failure.
     */
    @Nullable
    public static <T extends Parcelable> ArrayList<T> getBundleParcelableArrayList(Bundle bundle, String key, String tag, String prefix) {
        if (bundle == null || key == null) {
            return null;
        }
        try {
            return bundle.getParcelableArrayList(key);
        } catch (BadParcelableException e) {
            RcsLog.logWarn(tag, prefix + " getBundleParcelableArrayList bad failed.");
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            RcsLog.logWarn(tag, prefix + " getBundleParcelableArrayList index failed.");
            return null;
        } catch (RuntimeException e) {
            RcsLog.logWarn(tag, prefix + " getBundleParcelableArrayList error.");
            return null;
        }
    }

    /**
     * Passes a null default, so the result is null both when the string is missing and when
     * reading fails.
     */
    @Nullable
    public static String getBundleStringNoDefault(Bundle bundle, String key) {
        return getBundleString(bundle, key, null);
    }

    /**
     * getString with a default also returns defaultValue when the key maps to null, so null comes
     * back only if defaultValue is null.
     */
    @Nullable
    public static String getBundleString(Bundle bundle, String key, String defaultValue) {
        if (bundle == null || key == null) {
            return defaultValue;
        }
        try {
            return bundle.getString(key, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleString failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleString error.");
            return defaultValue;
        }
    }

    /**
     * Uses the same null-on-failure contract and caller-supplied log labels as
     * getBundleParcelableArrayList, applied to string lists.
     */
    @Nullable
    public static ArrayList<String> getBundleStringArrayList(Bundle bundle, String key, String tag, String prefix) {
        if (bundle == null || key == null) {
            return null;
        }
        try {
            return bundle.getStringArrayList(key);
        } catch (BadParcelableException e) {
            RcsLog.logWarn(tag, prefix + " getBundleByteArray bad failed.");
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            RcsLog.logWarn(tag, prefix + " getBundleByteArray index failed.");
            return null;
        } catch (RuntimeException e) {
            RcsLog.logWarn(tag, prefix + " getBundleByteArray error.");
            return null;
        }
    }

    /**
     * A null intent or key returns defaultValue before the extras are touched.
     */
    public static boolean getIntentBooleanExtra(Intent intent, String key, boolean defaultValue) {
        if (intent == null || key == null) {
            return defaultValue;
        }
        try {
            return intent.getBooleanExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getIntentBooleanExtra failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getIntentBooleanExtra error.");
            return defaultValue;
        }
    }

    /**
     * Returns null when the intent has no extras or reading fails; the getBundle methods accept
     * that null directly.
     */
    @Nullable
    public static Bundle getIntentExtras(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getExtras();
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getIntentExtra failed.");
            return null;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getIntentExtra error.");
            return null;
        }
    }

    public static int getIntentIntExtra(Intent intent, String key, int defaultValue) {
        if (intent == null || key == null) {
            return defaultValue;
        }
        try {
            return intent.getIntExtra(key, defaultValue);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getIntentIntExtra failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getIntentIntExtra error.");
            return defaultValue;
        }
    }

    @Nullable
    public static String getIntentStringExtraNoDefault(Intent intent, String key) {
        return getIntentStringExtra(intent, key, null);
    }

    /**
     * The extra is read without a default, so a null result, from a missing key or from one mapped
     * to null, is replaced with defaultValue afterwards.
     */
    @Nullable
    public static String getIntentStringExtra(Intent intent, String key, String defaultValue) {
        if (intent == null || key == null) {
            return defaultValue;
        }
        try {
            String stringExtra = intent.getStringExtra(key);
            return stringExtra != null ? stringExtra : defaultValue;
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getIntentStringExtra failed.");
            return defaultValue;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getIntentStringExtra error.");
            return defaultValue;
        }
    }

    /**
     * Returns false rather than throwing when the extras cannot be read, so false means either
     * absent or unreadable.
     */
    public static boolean hasIntentExtra(Intent intent, String key) {
        if (intent == null || key == null) {
            return false;
        }
        try {
            return intent.hasExtra(key);
        } catch (BadParcelableException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "intentHasExtra failed.");
            return false;
        } catch (RuntimeException e) {
            RcsLog.logWarn("SafeInterfaceUtils", "getBundleObject error.");
            return false;
        }
    }
}
