package app.version;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * The version of the vendor system the location service comes with ("7.1.0"; "0" without one).
 */
public final class SdkVersionProvider {
    private SdkVersionProvider() {
    }

    public static String getSdkVersion() {
        String version = SystemPropertiesEx.get("ro.build.version.magic", "");
        String digits = version.replaceAll("^[^0-9]*", "");
        return digits.isEmpty() ? "0" : digits;
    }
}
