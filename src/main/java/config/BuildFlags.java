package config;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telecom.TelecomManager;

import com.android.mms.MmsConfig;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;

/**
 * What this build and device offer: the product properties read once at start ("msc.config.*"), the
 * features of the messaging configuration (MmsConfig), the user the app runs as, and the
 * permissions the screens ask for.
 */
public final class BuildFlags {
    private static final String TAG = "BuildFlags";

    /** A build without contact photos unless the configuration allows them. */
    public static final boolean isRestrictedVersion = SystemPropertiesEx.getBoolean("msc.config.restricted_version", false);
    /** A build that hides the avatars beside messages. */
    public static final boolean isHideAvatar = SystemPropertiesEx.getBoolean("msc.config.hide_avatar", false);
    /** The contact avatar setting is offered only when the configuration shows avatars. */
    public static final boolean avatarRestricted = isRestrictedVersion;
    /** Safe insets apply only on a screen with a notch or curved sides. */
    public static final boolean REQUIRE_CUTOUT_CHECK = SystemPropertiesEx.getBoolean("msc.config.cutout_check", true);

    private BuildFlags() {
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    // features
    public static boolean isRecycleSupported() {
        return MmsConfig.isRecycleBinEnabled();
    }

    /** The recycle bin empties itself (no job of the app's needed). */
    public static boolean isAutoDeleteSupported() {
        return MmsConfig.getBoolean("recycleAutoDelete", false);
    }

    public static boolean isFeatureEnabled() {
        return MmsConfig.isMediaEnabled();
    }

    public static boolean isEnabled() {
        return MmsConfig.isMmsEnabled();
    }

    public static boolean isMultiChoiceModeEnabled() {
        return MmsConfig.getBoolean("multiChoiceMode", true);
    }

    public static boolean isPreloadEnabled() {
        return MmsConfig.isPreInflateEnabled();
    }

    public static boolean isSafeInsetsSupported() {
        return MmsConfig.isCutoutAdaptEnabled();
    }

    public static boolean isToolbarInsetsDisabled() {
        return !MmsConfig.isPaddingAdaptEnabled();
    }

    /** Both SIMs active: the send button says which one sends, unless the configuration says not. */
    public static boolean isCardHintDisabled() {
        return MmsConfig.getBoolean("cardHintDisabled", false);
    }

    /** Notifications name the sender unless the user keeps notification content private. */
    public static boolean showSenderName() {
        Context context = app();
        return context == null || Settings.Secure.getInt(context.getContentResolver(),
                "lock_screen_allow_private_notifications", 1) != 0;
    }

    /** Calls go through telecom phone accounts (the device has a telecom service). */
    public static boolean isTelecomAccountSupported() {
        Context context = app();
        return context != null && context.getSystemService(TelecomManager.class) != null;
    }

    // users
    public static boolean isMultiUser() {
        return UserManager.supportsMultipleUsers();
    }

    public static boolean isMultiUserCheckEnabled() {
        return isMultiUser();
    }

    public static boolean isOwnerUser() {
        return UserHandle.myUserId() == UserHandle.USER_SYSTEM;
    }

    public static boolean isSecondaryUser() {
        return !isOwnerUser();
    }

    // permissions
    public static boolean hasPermission(String permission) {
        Context context = app();
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The pictures and videos of the device may be read. */
    public static boolean isPermissionGranted() {
        return hasPermission(Manifest.permission.READ_MEDIA_IMAGES) && hasPermission(Manifest.permission.READ_MEDIA_VIDEO);
    }

    public static boolean hasAudioPermission() {
        return hasPermission(Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static boolean hasCalendarPermission() {
        return hasPermission(Manifest.permission.READ_CALENDAR);
    }

    /** The location may be read (the map can show where the user is). */
    public static boolean isSupported() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null) {
            CspLog.w(TAG, "requestPermissions without activity");
            return;
        }
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }
}
