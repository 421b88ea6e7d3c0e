package safe.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.hihonor.cspcommon.CspLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Safe interface util
 *
 */
public class SafeInterfaceUtils {
    /**
     * Every reader below follows one pattern. A null container or key returns the starting value
     * at once. A RuntimeException thrown by the read is logged and swallowed, and the starting
     * value is returned. Callers therefore cannot tell a missing key, a null argument and a failed
     * read apart. Errors and checked exceptions are not caught.
     */
    private static final String TAG = "SafeInterfaceUtils";

    /**
     * Get boolean array from Intent
     *
     * @param src  src Intent
     * @param name name
     * @return boolean array
     */
    public static boolean[] getIntentBooleanArrayExtra(Intent src, String name) {
        if (src == null || name == null) {
            return null;
        }
        // BadParcelableException and ArrayIndexOutOfBoundsException are both RuntimeException
        // subclasses, so they must stay above the RuntimeException handler or the class will not
        // compile. All three handlers return the same null and differ only in the log line.
        try {
            return src.getBooleanArrayExtra(name);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getIntentBooleanExtra failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(TAG, "getIntentBooleanArrayExtra: ArrayIndexOutOfBoundsException happen");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getIntentBooleanExtra error.");
        }
        return null;
    }

    /**
     * Get boolean extra from Intent
     *
     * @param src      src Intent
     * @param name     name
     * @param defValue defaultValue
     * @return boolean
     */
    public static boolean getIntentBooleanExtra(Intent src, String name, boolean defValue) {
        // re starts at defValue so that the early return and every caught failure hand back the
        // caller's default.
        boolean re = defValue;
        if (src == null || name == null) {
            return re;
        }
        // Reading even a primitive extra unparcels the whole extras Bundle. A bad value stored
        // under some other key can therefore make this call throw, and defValue is kept in that
        // case.
        try {
            re = src.getBooleanExtra(name, defValue);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getIntentBooleanExtra failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getIntentBooleanExtra error.");
        }
        return re;
    }

    /**
     * Get byte array from Intent
     *
     * @param src  src Intent
     * @param s    key
     * @param tag  tag
     * @param plus plus
     * @return byte array
     */
    public static @Nullable
    byte[] getIntentByteArrayExtra(@Nullable Intent src, @Nullable String s,
                                   @Nullable String tag, @Nullable String plus) {
        byte[] result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getByteArrayExtra(s);
        } catch (BadParcelableException e) {
            // tag and plus only shape the log line and never the result. plus is joined with
            // string concatenation, so a null plus is logged as the text "null".
            CspLog.d(tag, plus + " getIntentByteArrayExtra bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getIntentByteArrayExtra index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentByteArrayExtra error.");
        }
        return result;
    }

    /**
     * SafelyGetData
     *
     * @param src : src intent
     * @return Data
     */
    public static @Nullable
    Uri getIntentData(@Nullable Intent src) {
        Uri result = null;
        if (src == null) {
            return result;
        }
        try {
            result = src.getData();
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getIntentData failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getIntentData error.");
        }
        return result;
    }

    /**
     * SafelyGetDoubleExtra
     *
     * @param src      : src intent
     * @param key      : key
     * @param defValue : defValue
     * @return double value
     */
    public static double getIntentDoubleExtra(@Nullable Intent src, @Nullable String key,
                                              double defValue) {
        // The same default-first pattern applies: defValue is returned for null arguments, a
        // missing key and a thrown read.
        double result = defValue;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getDoubleExtra(key, defValue);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getIntentDoubleExtra failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getIntentDoubleExtra error.");
        }
        return result;
    }

    /**
     * getIntentExtras
     *
     * @param intent intent
     * @return extra
     */
    public static @Nullable
    Bundle getIntentExtras(@Nullable Intent intent) {
        Bundle extras = null;
        if (intent == null) {
            return extras;
        }

        try {
            extras = intent.getExtras();
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getIntentExtra failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getIntentExtra error.");
        }
        return extras;
    }

    /**
     * Get int array from Intent
     *
     * @param src  src Intent
     * @param s    key
     * @param tag  tag
     * @param plus plus
     * @return int array
     */
    public static @Nullable
    int[] getIntentIntArrayExtra(@Nullable Intent src, @Nullable String s,
                                 @Nullable String tag, @Nullable String plus) {
        int[] result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getIntArrayExtra(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getIntentIntArrayExtra bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getIntentIntArrayExtra index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentIntArrayExtra error.");
        }
        return result;
    }

    /**
     * Get int extra from Intent
     *
     * @param src      src Intent
     * @param key      key
     * @param defValue def value
     * @return int value
     */
    public static int getIntentIntExtra(@Nullable Intent src, @Nullable String key, int defValue) {
        int result = defValue;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getIntExtra(key, defValue);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getIntentIntExtra failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getIntentIntExtra error.");
        }
        return result;
    }

    /**
     * Get integer array list from Intent
     *
     * @param src  src Intent
     * @param s    key
     * @param tag  tag
     * @param plus plus
     * @return int array list
     */
    public static @Nullable
    ArrayList<Integer> getIntentIntegerArrayListExtra(@Nullable Intent src,
                                                      @Nullable String s,
                                                      @Nullable String tag,
                                                      @Nullable String plus) {
        ArrayList<Integer> result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getIntegerArrayListExtra(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getIntentIntegerArrayListExtra bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getIntentIntegerArrayListExtra index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentIntegerArrayListExtra error.");
        }
        return result;
    }

    /**
     * getIntentLongArrayExtra
     *
     * @param src  : src intent
     * @param s    : s
     * @param tag  : tag
     * @param plus : plus
     * @return long[]
     */
    public static @Nullable
    long[] getIntentLongArrayExtra(@Nullable Intent src, @Nullable String s,
                                   @Nullable String tag, @Nullable String plus) {
        long[] result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getLongArrayExtra(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getIntentLongArrayExtra bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getIntentLongArrayExtra index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentLongArrayExtra error.");
        }
        return result;
    }

    /**
     * getIntentLongExtra
     *
     * @param src      : src intent
     * @param key      : key
     * @param defValue : defValue
     * @return long
     */
    public static long getIntentLongExtra(@Nullable Intent src, @Nullable String key,
                                          long defValue) {
        long result = defValue;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getLongExtra(key, defValue);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getIntentLongExtra failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getIntentLongExtra error.");
        }
        return result;
    }

    /**
     * getIntentParcelableArrayListExtra
     *
     * @param src  : src intent
     * @param s    : key
     * @param tag  : tag
     * @param plus : plus
     * @param <T>  type
     * @return Parcelable
     */
    public static @Nullable
    <T extends Parcelable> ArrayList<T> getIntentParcelableArrayListExtra(@Nullable Intent src,
                                                                          @Nullable String s,
                                                                          @Nullable String tag,
                                                                          @Nullable String plus) {
        ArrayList<T> result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            // The element type T is unchecked here as well. A list holding other Parcelable types
            // is returned as is, and a wrong element only fails when the caller reads it as T.
            result = src.getParcelableArrayListExtra(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getIntentParcelableArrayListExtra bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getIntentParcelableArrayListExtra index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentParcelableArrayListExtra error.");
        }
        return result;
    }

    /**
     * getIntentParcelableExtra
     *
     * @param src  : src intent
     * @param s    : key
     * @param tag  : tag
     * @param plus : plus
     * @param <T>  type
     * @return Parcelable
     */
    public static @Nullable
    <T extends Parcelable> T getIntentParcelableExtra(@Nullable Intent src,
                                                      @Nullable String s,
                                                      @Nullable String tag,
                                                      @Nullable String plus) {
        T result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            // T is inferred from the caller's target type and is not checked inside this method. A
            // stored Parcelable of another type fails with ClassCastException at the caller's
            // assignment, outside this try.
            result = src.getParcelableExtra(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getIntentParcelableExtra bad failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentParcelableExtra error.");
        }
        return result;
    }

    /**
     * getIntentSerializableExtra
     *
     * @param src  : src intent
     * @param s    : key
     * @param tag  : tag
     * @param plus : plus
     * @return Serializable
     */
    public static @Nullable
    Serializable getIntentSerializableExtra(@Nullable Intent src, @Nullable String s,
                                            @Nullable String tag, @Nullable String plus) {
        Serializable result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getSerializableExtra(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getIntentSerializableExtra bad failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentSerializableExtra error.");
        }
        return result;
    }

    /**
     * getIntentStringArrayExtra
     *
     * @param src  : src intent
     * @param s    : key
     * @param tag  : tag
     * @param plus : plus
     * @return String[]
     */
    public static @Nullable
    String[] getIntentStringArrayExtra(@Nullable Intent src, @Nullable String s,
                                       @Nullable String tag, @Nullable String plus) {
        String[] result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getStringArrayExtra(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getIntentStringArrayExtra bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getIntentStringArrayExtra index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentStringArrayExtra error.");
        }
        return result;
    }

    /**
     * getIntentStringArrayListExtra
     *
     * @param src  : src intent
     * @param s    : key
     * @param tag  : tag
     * @param plus : plus
     * @return ArrayList<String>
     */
    public static @Nullable
    ArrayList<String> getIntentStringArrayListExtra(@Nullable Intent src,
                                                    @Nullable String s, @Nullable String tag,
                                                    @Nullable String plus) {
        ArrayList<String> result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getStringArrayListExtra(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getIntentStringArrayListExtra bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getIntentStringArrayListExtra index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getIntentStringArrayListExtra error.");
        }
        return result;
    }

    public static @Nullable
    String getStringExtra(@Nullable Intent src, @Nullable String key) {
        return getIntentStringExtra(src, key);
    }

    public static long getLongExtra(@Nullable Intent src, @Nullable String key, long defValue) {
        return getIntentLongExtra(src, key, defValue);
    }

    /**
     * getIntentStringExtra
     *
     * @param src : src intent
     * @param key : key
     * @return String
     */
    public static @Nullable
    String getIntentStringExtra(@Nullable Intent src, @Nullable String key) {
        // This delegates with null as the fallback, so every failure case and a missing key all
        // give null.
        return getIntentStringExtraOrDefault(src, key, null);
    }

    /**
     * getIntentStringExtraOrDefault
     *
     * @param src  : src intent
     * @param key  : key
     * @param fail : value returned when the extra cannot be read
     * @return String
     */
    public static @Nullable
    String getIntentStringExtraOrDefault(@Nullable Intent src, @Nullable String key,
                                         @Nullable String fail) {
        String result = fail;

        if (src == null || key == null) {
            return result;
        }
        // fail comes back only for a null intent or key, or when the read throws. A key that is
        // simply missing yields null from getStringExtra, not fail. getBundleStringOrDefault
        // behaves differently: it passes fail through and also returns it for a missing key.
        try {
            result = src.getStringExtra(key);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getIntentStringExtra failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getIntentStringExtra error.");
        }
        return result;
    }

    /**
     * Get int value from Setting
     *
     * @param cr   ContentResolver
     * @param name name
     * @param def  default value
     * @return int value
     */
    public static int getGlobalSettingInt(ContentResolver cr, String name, int def) {
        int result = def;
        if (cr == null || name == null) {
            return result;
        }
        try {
            // With a default supplied, Settings.Global.getInt returns def when the setting is
            // absent or not a valid integer. SecurityException is listed before RuntimeException
            // because it is a subclass.
            result = Settings.Global.getInt(cr, name, def);
        } catch (SecurityException e) {
            CspLog.d(TAG, "getSettingStr catch a SecurityException ");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getSettingStr catch a RuntimeException ");
        }
        return result;
    }

    /**
     * Get String from Setting
     *
     * @param cr  ContentResolver
     * @param key key
     * @return String value
     */
    public static String getSystemSettingString(ContentResolver cr, String key) {
        String result = null;
        if (cr == null || key == null) {
            return result;
        }
        try {
            // Settings.System.getString returns null for an unset key, which looks the same as a
            // null argument or a thrown read.
            result = Settings.System.getString(cr, key);
        } catch (SecurityException e) {
            CspLog.d(TAG, "getSettingStr catch a SecurityException ");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getSettingStr catch a RuntimeException ");
        }
        return result;
    }

    /**
     * Get List<Uri> value from Bundle
     *
     * @param src  src bundle
     * @param key  key
     * @param tag  tag
     * @param plus plus
     * @return List<Uri> value
     */
    public static Optional<ArrayList<Uri>> getBundleUriList(@Nullable Bundle src,
                                                            @Nullable String key,
                                                            @Nullable String tag,
                                                            @Nullable String plus) {
        if (src == null || key == null) {
            return Optional.empty();
        }
        // T is inferred as Parcelable here, so the list may hold any Parcelable and each element
        // is type-checked in the loop below.
        ArrayList<Parcelable> list = getBundleParcelableArrayList(src, key, tag, plus);
        // A null list (missing key, null value or failed read) and an empty list both give an
        // empty Optional.
        if (list == null || list.size() == 0) {
            return Optional.empty();
        }
        ArrayList<Uri> retList = new ArrayList<>();
        // Elements that are not Uri, including null entries, are dropped. For example, [uriA,
        // someBundle, uriB] gives [uriA, uriB]. A non-empty list with no Uri at all still gives a
        // present Optional holding an empty list.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Uri) {
                retList.add((Uri) list.get(i));
            }
        }
        // retList is never null at this point, so the returned Optional is always present.
        return Optional.ofNullable(retList);
    }

    /**
     * getUriBooleanQueryParameter
     *
     * @param src   : src uri
     * @param key   : key
     * @param defValue : defValue
     * @return UriBooleanQueryParameter
     */
    public static boolean getUriBooleanQueryParameter(@Nullable Uri src, @Nullable String key,
                                                      boolean defValue) {
        boolean result = defValue;

        if (src == null || key == null) {
            return result;
        }
        try {
            // getBooleanQueryParameter returns defValue if the parameter is absent. A present value
            // of "false" or "0", ignoring case, gives false, and any other present value gives
            // true. Opaque URIs throw UnsupportedOperationException and keep defValue.
            result = src.getBooleanQueryParameter(key, defValue);
        } catch (UnsupportedOperationException e) {
            CspLog.d(TAG, "getUriBooleanQueryParameter failed.");
        }
        return result;
    }

    /**
     * getBundleUri
     *
     * @param src : src bundle
     * @param key : key
     * @return BundleUri
     */
    public static Optional<Uri> getBundleUri(@Nullable Bundle src, @Nullable String key) {
        if (src == null || key == null) {
            return Optional.empty();
        }
        Parcelable parcelable = getBundleParcelable(src, key);
        // instanceof is false for null, so a missing key, a non-Uri value or a failed read all
        // give an empty Optional.
        if (parcelable instanceof Uri) {
            return Optional.ofNullable((Uri) parcelable);
        }
        return Optional.empty();
    }

    /**
     * getUriQueryParameter
     *
     * @param src   : src uri
     * @param key   : key
     * @param defValue : defValue
     * @return UriQueryParameter
     */
    public static String getUriQueryParameter(@Nullable Uri src, @Nullable String key,
                                              @Nullable String defValue) {
        String result = defValue;

        if (src == null || key == null) {
            return result;
        }
        try {
            // getQueryParameter throws UnsupportedOperationException for a non-hierarchical
            // (opaque) URI, and that case returns defValue. A parameter that is absent returns
            // null, not defValue. Only UnsupportedOperationException is caught, so other runtime
            // exceptions reach the caller.
            result = src.getQueryParameter(key);
        } catch (UnsupportedOperationException e) {
            CspLog.d(TAG, "getUriQueryParameter failed.");
        }
        return result;
    }

    /**
     * Finish activity
     *
     * @param src src activity
     */
    public static void finishSafely(Activity src) {
        if (src == null) {
            return;
        }
        try {
            // Any RuntimeException from finish() is swallowed and nothing is returned, so the
            // caller cannot learn whether finishing was requested. finishActivitySafely reports
            // that.
            src.finish();
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "finishSafely catch a BadParcelableException ");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "finishSafely catch a RuntimeException ");
        }
    }

    /**
     * Finish Activity
     *
     * @param src src activity
     * @return true:success or false:fail
     */
    public static boolean finishActivitySafely(Activity src) {
        // A true result only means finish() returned without throwing. It does not show that the
        // activity has been destroyed.
        boolean isFinish = true;
        if (src == null) {
            // Only this path logs through CspLog.r; the failure paths below use CspLog.d.
            CspLog.r(TAG, "finishActivitySafelyWithResult activity is null");
            return false;
        }
        try {
            src.finish();
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "finishSafely catch a BadParcelableException ");
            isFinish = false;
        } catch (RuntimeException e) {
            CspLog.d(TAG, "finishSafely catch a RuntimeException ");
            isFinish = false;
        }
        return isFinish;
    }

    /**
     * Get boolean value from Bundle
     *
     * @param bundle bundle
     * @param key    key
     * @return boolean value
     */
    public static boolean getBundleBoolean(Bundle bundle, String key) {
        // With false as the default, a stored false, a missing key, null arguments and a failed
        // read all read as false.
        return getBundleBooleanOrDefault(bundle, key, false);
    }

    /**
     * Get a boolean value using the given key
     *
     * @param bundle       bundle
     * @param key          key
     * @param defaultValue default value to be used for missing key-value pair.
     * @return a boolean value
     */
    public static boolean getBundleBooleanOrDefault(Bundle bundle, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (bundle == null || key == null) {
            return result;
        }

        try {
            result = bundle.getBoolean(key, defaultValue);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleBoolean failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleBoolean error.");
        }
        return result;
    }

    /**
     * Get ArrayList<String> value from Bundle
     *
     * @param src  bundle
     * @param key  key
     * @param tag  tag
     * @param plus plus
     * @return ArrayList<String> value
     */
    public static @Nullable
    ArrayList<String> getBundleStringArrayList(@Nullable Bundle src, @Nullable String key,
                                               @Nullable String tag, @Nullable String plus) {
        ArrayList<String> result = null;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getStringArrayList(key);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getBundleByteArray bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getBundleByteArray index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getBundleByteArray error.");
        }
        return result;
    }

    /**
     * Get String[] value from Bundle
     *
     * @param src  bundle
     * @param key  key
     * @param tag  tag
     * @param plus plus
     * @return String[] value
     */
    public static @Nullable
    String[] getBundleStringArray(@Nullable Bundle src, @Nullable String key,
                                  @Nullable String tag, @Nullable String plus) {
        String[] result = null;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getStringArray(key);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getBundleStringArray bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getBundleStringArray index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getBundleStringArray error.");
        }
        return result;
    }

    /**
     * getBundleString
     *
     * @param src : src Bundle
     * @param key : key
     * @return String
     */
    public static @Nullable
    String getBundleString(@Nullable Bundle src, @Nullable String key) {
        // This delegates with a null fallback, so a missing key, a null value and a failed read
        // all give null.
        return getBundleStringOrDefault(src, key, null);
    }

    public static @Nullable
    String getString(@Nullable Bundle src, @Nullable String key) {
        return getBundleString(src, key);
    }

    /**
     * The intent's extras; null when there are none or they can't be read.
     */
    public static @Nullable
    Bundle getExtras(@Nullable Intent src) {
        if (src == null) {
            return null;
        }
        try {
            return src.getExtras();
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getExtras failed.");
            return null;
        }
    }

    /**
     * getBundleStringOrDefault
     *
     * @param src  : src Bundle
     * @param key  : key
     * @param fail : fail
     * @return String
     */
    public static @Nullable
    String getBundleStringOrDefault(@Nullable Bundle src, @Nullable String key,
                                    @Nullable String fail) {
        String result = fail;
        if (src == null || key == null) {
            return result;
        }
        try {
            // Passing fail here makes getString return it both when the key is absent and when the
            // key is mapped to null.
            result = src.getString(key, fail);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleString failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleString error.");
        }
        return result;
    }

    /**
     * getBundleSerializable
     *
     * @param src : src Bundle
     * @param key : key
     * @return Serializable
     */
    public static @Nullable
    Serializable getBundleSerializable(@Nullable Bundle src, @Nullable String key) {
        Serializable result = null;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getSerializable(key);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleSerializable bad failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleSerializable error.");
        }
        return result;
    }

    /**
     * getBundleParcelableArrayList
     *
     * @param src  : src Bundle
     * @param s    : key
     * @param tag  : tag
     * @param plus : plus
     * @param <T>  type
     * @return <T extends Parcelable>
     */
    public static @Nullable
    <T extends Parcelable> ArrayList<T> getBundleParcelableArrayList(
            @Nullable Bundle src, @Nullable String s,
            @Nullable String tag, @Nullable String plus) {
        ArrayList<T> result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getParcelableArrayList(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getBundleParcelableArrayList bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getBundleParcelableArrayList index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getBundleParcelableArrayList error.");
        }
        return result;
    }

    /**
     * getBundleParcelable
     *
     * @param src : src Bundle
     * @param s   : key
     * @return <T>
     */
    public static @Nullable
    <T extends Parcelable> T getBundleParcelable(@Nullable Bundle src,
                                                 @Nullable String s) {
        T result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            // The same unchecked T applies: a value of another Parcelable type is only cast where
            // the caller assigns it.
            result = src.getParcelable(s);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleParcelable bad failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleParcelable error.");
        }
        return result;
    }

    /**
     * getBundleObject
     *
     * @param src : src Bundle
     * @param key : key
     * @return Optional<Object>
     */
    public static Optional<Object> getBundleObject(@Nullable Bundle src, @Nullable String key) {
        // result starts empty so that both the early return and a caught failure yield an empty
        // Optional rather than null.
        Optional<Object> result = Optional.empty();
        if (src == null || key == null) {
            return result;
        }
        try {
            // ofNullable maps both a missing key and an explicit null value to empty. If get
            // throws, result stays the empty Optional set above.
            result = Optional.ofNullable(src.get(key));
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleObject bad failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleObject error.");
        }
        return result;
    }

    /**
     * getBundleLongArray
     *
     * @param src  : src Bundle
     * @param key  : key
     * @param tag  : tag
     * @param plus : plus
     * @return long[]
     */
    public static @Nullable
    long[] getBundleLongArray(@Nullable Bundle src, @Nullable String key,
                              @Nullable String tag, @Nullable String plus) {
        long[] result = null;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getLongArray(key);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getBundleLongArray bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getBundleLongArray index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getBundleLongArray error.");
        }
        return result;
    }

    /**
     * getBundleLong
     *
     * @param src    : src Bundle
     * @param key    : key
     * @param defValue : defValue
     * @return long
     */
    public static long getBundleLong(@Nullable Bundle src, @Nullable String key, long defValue) {
        long result = defValue;

        if (src == null || key == null) {
            return result;
        }
        // BadParcelableException and any other RuntimeException from getLong are absorbed here,
        // as in getBundleInt.
        try {
            result = src.getLong(key, defValue);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleLong failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleLong error.");
        }
        return result;
    }

    /**
     * getBundleLongNoDefault
     *
     * @param src : src Bundle
     * @param key : key
     * @return long
     */
    public static long getBundleLongNoDefault(@Nullable Bundle src, @Nullable String key) {
        // 0 is returned for a null argument, a missing key or a failed read, so a stored 0 cannot
        // be told apart from these cases.
        long result = 0;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getLong(key);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleLongNoDefault failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleLongNoDefault error.");
        }
        return result;
    }

    /**
     * getBundleInt
     *
     * @param src    : src Bundle
     * @param key    : key
     * @param defValue : defValue
     * @return int
     */
    public static int getBundleInt(@Nullable Bundle src, @Nullable String key, int defValue) {
        int result = defValue;

        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getInt(key, defValue);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleInt failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleInt error.");
        }
        return result;
    }

    /**
     * getBundleIntNoDefault
     *
     * @param src : src Bundle
     * @param key : key
     * @return int
     */
    public static int getBundleIntNoDefault(@Nullable Bundle src, @Nullable String key) {
        // As with getBundleLongNoDefault, a stored 0 is indistinguishable from a missing key, a
        // null argument or a failed read.
        int result = 0;
        if (src == null || key == null) {
            return result;
        }
        try {
            result = src.getInt(key);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleIntNoDefault failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleIntNoDefault error.");
        }
        return result;
    }

    /**
     * getBundleCharSequence
     *
     * @param src : src Bundle
     * @param key : key
     * @return CharSequence
     */
    public static @Nullable
    CharSequence getBundleCharSequence(@Nullable Bundle src, @Nullable String key) {
        CharSequence result = null;
        if (src == null || key == null) {
            return result;
        }

        try {
            result = src.getCharSequence(key);
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getBundleCharSequence bad failed.");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getBundleCharSequence error.");
        }

        return result;
    }

    /**
     * getBundleByteArray
     *
     * @param src  : src Bundle
     * @param s    : key
     * @param tag  : tag
     * @param plus : plus
     * @return byte[]
     */
    public static @Nullable
    byte[] getBundleByteArray(@Nullable Bundle src, @Nullable String s,
                              @Nullable String tag, @Nullable String plus) {
        byte[] result = null;
        if (src == null || s == null) {
            return result;
        }
        try {
            result = src.getByteArray(s);
        } catch (BadParcelableException e) {
            CspLog.d(tag, plus + " getBundleByteArray bad failed.");
        } catch (ArrayIndexOutOfBoundsException e) {
            CspLog.d(tag, plus + " getBundleByteArray index failed.");
        } catch (RuntimeException e) {
            CspLog.d(tag, plus + " getBundleByteArray error.");
        }
        return result;
    }
}
