/*
 * Moves the RCS switch from a vendor-prefixed secure setting into the "hn_rcs_switcher" key and
 * reads it back. init must receive a non-null context before migration can run.
 */
package app.update;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.android.app.GtaPkgNameConstant;

public class RcsSwitcherSettings {
    public static final String vendor = GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER;
    private static Context appContext;
    /**
     * The same key is rebuilt inline in readSwitchState.
     */
    private static final String switcherKey = vendor + "_" + "rcs_switcher";

    public static int readSwitchState(SharedPreferences prefs) {
        if (prefs == null) {
            return 0;
        } else if (TextUtils.isEmpty(vendor)) {
            return 0;
        } else {
            // Returns 0 when the key is unset, matching the null and empty-vendor branches.
            return prefs.getInt(vendor + "_" + "rcs_switcher", 0);
        }
    }

    public static void init(Context context) {
        appContext = context;
        if (context == null) {
            return;
        }
        migrateSwitchSetting();
    }

    private static void migrateSwitchSetting() {
        // -1 marks an absent key: the value is copied only when the target is unset and the source
        // exists, so an existing "hn_rcs_switcher" value is never overwritten.
        if (Settings.Secure.getInt(appContext.getContentResolver(), "hn_rcs_switcher", -1) == -1) {
            int status = Settings.Secure.getInt(appContext.getContentResolver(), switcherKey, -1);
            if (status != -1) {
                Settings.Secure.putInt(appContext.getContentResolver(), "hn_rcs_switcher", status);
            }
        }
    }

    /**
     * The user's RCS switch, "hn_rcs_switcher" in the secure settings: 1 on, 0 off (also when unset).
     */
    public static int getSwitcherState() {
        // Falls back to the current application when init never stored a context.
        Context context = appContext != null ? appContext : ActivityThread.currentApplication();
        if (context == null) {
            return 0;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "hn_rcs_switcher", 0);
    }
}
