package com.hihonor.linker.framework.core.pm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.framework.constant.Constants;
import com.hihonor.linker.framework.core.PackageSource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Reads what a plugin package declares about itself (its manifest meta-data: module name, entry
 * class, base SDK API version, UI feature bits; its version and signing certificate), and keeps the
 * record of the plugin package that was last loaded.
 */
public final class LinkerPackageUtils {
    private static final String TAG = "LinkerPackageUtils";
    private static final int PACKAGE_FLAGS = PackageManager.GET_META_DATA | PackageManager.GET_SIGNING_CERTIFICATES;
    private static final String BINARY_PREFIX = "0b";

    private LinkerPackageUtils() {
    }

    /**
     * The installed package with its meta-data and signing certificates, or null when it is not
     * installed.
     */
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        return getPackageInfo(context, pkg, PACKAGE_FLAGS);
    }

    public static PackageInfo getPackageInfo(Context context, String pkg, int flags) {
        if (context == null || pkg == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.info(TAG, "package not installed " + pkg);
            return null;
        }
    }

    /**
     * The package info of a plugin archive file, or null when it cannot be parsed.
     */
    public static PackageInfo getArchiveInfo(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, PACKAGE_FLAGS);
    }

    /**
     * A package built for this framework's second API: it declares a base SDK API version of at
     * least 2.
     */
    public static boolean isV2Package(PackageInfo packageInfo) {
        return getPackageBaseApiVersion(packageInfo) >= Constants.V2;
    }

    /**
     * True when one of the package's signing certificates has the given SHA-256 digest (hex,
     * case ignored).
     */
    public static boolean verifyPackage(PackageInfo packageInfo, String sign) {
        if (sign == null || sign.isEmpty()) {
            return false;
        }
        for (Signature signature : getSignatures(packageInfo)) {
            if (sign.equalsIgnoreCase(digest(signature))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SHA-256 digest (upper-case hex) of the package's first signing certificate, or "" when
     * it has none.
     */
    public static String getPackageSign(PackageInfo packageInfo) {
        Signature[] signatures = getSignatures(packageInfo);
        return signatures.length == 0 ? "" : digest(signatures[0]);
    }

    public static int getPackageVersion(PackageInfo packageInfo) {
        return packageInfo == null ? 0 : (int) packageInfo.getLongVersionCode();
    }

    public static int getPackageBaseApiVersion(PackageInfo packageInfo) {
        Bundle metaData = getMetaData(packageInfo);
        return metaData == null ? 0 : metaData.getInt(Constants.BASE_SKD_API_VERSION, 0);
    }

    public static String getPackageModuleName(PackageInfo packageInfo) {
        return getPackageString(packageInfo, Constants.KEY_PLUGIN_NAME, "");
    }

    public static String getPackageLinkerEntry(PackageInfo packageInfo) {
        return getPackageString(packageInfo, Constants.KEY_HOOK_IMPL, null);
    }

    /**
     * The feature bits the package declares, as an integer or as a binary string such as
     * "0b1111111"; 0 when it declares none or an unreadable value.
     */
    public static int getPackageUIFeature(PackageInfo packageInfo) {
        Bundle metaData = getMetaData(packageInfo);
        Object value = metaData == null ? null : metaData.get(Constants.UI_FEATURE);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (!(value instanceof String)) {
            return 0;
        }
        String feature = ((String) value).trim();
        try {
            return feature.startsWith(BINARY_PREFIX)
                    ? Integer.parseInt(feature.substring(BINARY_PREFIX.length()), 2) : Integer.parseInt(feature);
        } catch (NumberFormatException e) {
            LogUtils.warn(TAG, "invalid ui feature " + feature);
            return 0;
        }
    }

    /**
     * A string the package declares in its manifest meta-data under key, or defaultValue.
     */
    public static String getPackageString(PackageInfo packageInfo, String key, String defaultValue) {
        Bundle metaData = getMetaData(packageInfo);
        if (metaData == null) {
            return defaultValue;
        }
        Object value = metaData.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * The plugin package that was last loaded, as updateLinkerInstalledPackage recorded it, or null
     * when none was.
     */
    public static PackageSource getLinkerInstalledPackage(Context context) {
        SharedPreferences sp = getInstalledConfig(context);
        if (!sp.contains(PackageSource.KEY_PKG)) {
            return null;
        }
        PackageSource source = new PackageSource();
        source.setPkg(sp.getString(PackageSource.KEY_PKG, ""));
        source.setSource(PackageSource.VALUE_PM_INSTALLED.equals(sp.getString(PackageSource.KEY_SOURCE, ""))
                ? PackageSource.Source.ANDROID_SYSTEM_INSTALLED : PackageSource.Source.APP_DATA_INSTALLED);
        source.setPackageVersion(sp.getInt(PackageSource.KEY_PKG_VERSION, 0));
        source.setBaseSdkApiVersion(sp.getInt(PackageSource.KEY_BASE_SDK_API, 0));
        source.setFeature(sp.getInt(PackageSource.KEY_FEATURE, 0));
        source.setModuleName(sp.getString(PackageSource.KEY_MODULE_NAME, ""));
        source.setLinkerEntry(sp.getString(PackageSource.KEY_LINKER_ENTRY, null));
        source.setSign(sp.getString(PackageSource.KEY_PKG_SIGN, null));
        return source;
    }

    public static void updateLinkerInstalledPackage(Context context, PackageSource source) {
        getInstalledConfig(context).edit()
                .putString(PackageSource.KEY_PKG, source.getPkg())
                .putString(PackageSource.KEY_SOURCE, source.getSource() == PackageSource.Source.ANDROID_SYSTEM_INSTALLED
                        ? PackageSource.VALUE_PM_INSTALLED : PackageSource.VALUE_INSTALLED)
                .putInt(PackageSource.KEY_PKG_VERSION, source.getPackageVersion())
                .putInt(PackageSource.KEY_BASE_SDK_API, source.getBaseSdkApiVersion())
                .putInt(PackageSource.KEY_FEATURE, source.getFeature())
                .putString(PackageSource.KEY_MODULE_NAME, source.getModuleName())
                .putString(PackageSource.KEY_LINKER_ENTRY, source.getLinkerEntry())
                .putString(PackageSource.KEY_PKG_SIGN, source.getSign())
                .apply();
    }

    private static SharedPreferences getInstalledConfig(Context context) {
        return context.getSharedPreferences(PackageSource.LINKER_INSTALLED_PACKAGE_CONFIG, Context.MODE_PRIVATE);
    }

    private static Bundle getMetaData(PackageInfo packageInfo) {
        return packageInfo == null || packageInfo.applicationInfo == null ? null : packageInfo.applicationInfo.metaData;
    }

    private static Signature[] getSignatures(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return new Signature[0];
        }
        if (packageInfo.signingInfo != null && packageInfo.signingInfo.getApkContentsSigners() != null) {
            return packageInfo.signingInfo.getApkContentsSigners();
        }
        return packageInfo.signatures == null ? new Signature[0] : packageInfo.signatures;
    }

    private static String digest(Signature signature) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format(Locale.ENGLISH, "%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.error(TAG, "no SHA-256 digest");
            return "";
        }
    }
}
