/*
 * Records in a private preferences file, once only, that the update helper reported an update is
 * due. init keeps the context and preferences and returns early once the flag already holds 1.
 * Otherwise it asks the helper and stores 1 only on a true answer, so later calls skip the helper
 * entirely.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.util.HotaUpdateHelper;

public class HotaUpdateManager {
    private static final String HOTA_SP_VERSION_NAME = "hota_sp_version_name";
    private static SharedPreferences prefs;
    private static Context appContext;

    public static void init(Context context) {
        if (context == null || LayoutUtils.getPackageManager(context) == null) {
            return;
        }
        prefs = context.getSharedPreferences("hota_update", Context.MODE_PRIVATE);
        appContext = context;
        if (prefs == null) {
            return;
        }
        // An unset key reads as -1, so the helper is consulted until a true answer has been
        // stored.
        if (getIntPref(HOTA_SP_VERSION_NAME) ==1) {
            return;
        }
        if (shouldUpdate(appContext)) {
            putIntPref(HOTA_SP_VERSION_NAME, 1);
        }
    }

    private static void putIntPref(String key, int value) {
        if (TextUtils.isEmpty(key) || prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the flag is on disk before init returns.
        editor.commit();
    }

    private static int getIntPref(String key) {
        if (prefs == null) {
            return -1;
        }
        return prefs.getInt(key, -1);
    }

    private static boolean shouldUpdate(Context context) {
        return HotaUpdateHelper.getInstance(context).shouldUpdate();
    }
}
