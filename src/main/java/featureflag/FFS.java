package featureflag;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;

import app.rcs3.FeatureFlags;

/**
 * What a chatbot's card may do with its files and buttons: download when a network is there, and
 * wait for a tap to download unless the user lets files come in by themselves.
 */
public final class FFS {
    /** The user's setting: files of chatbot cards are downloaded without a tap. */
    public static final String KEY_AUTO_DOWNLOAD = "pref_key_chatbot_auto_download";

    private FFS() {
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    public static boolean canDownload() {
        Context context = app();
        ConnectivityManager manager = context == null ? null : context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = manager == null ? null
                : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isManualDownload() {
        Context context = app();
        return context == null
                || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_AUTO_DOWNLOAD, false);
    }

    /** A card's buttons work while chatbots are on. */
    public static boolean isActionEnabled() {
        return FeatureFlags.isChatbotEnabled();
    }
}
