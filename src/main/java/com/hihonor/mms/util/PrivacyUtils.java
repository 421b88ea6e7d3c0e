/*
 * Utility methods for privacy-statement screens: they find localized HTML assets under the html
 * folder and read them as text, check device state (provisioning, the startup guide, the
 * msc.config.optb property) to decide which privacy content applies, and open links in a chosen
 * browser or mail app. Asset lookup runs from getLocalizedHtmlPath through findAssetFolder, which
 * calls assetFileExists, isKnownLanguage and resolveRegionCode and may call itself again. The only
 * state is the static brand fields, which are computed once when the class loads.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.policy.PackageNames;

public class PrivacyUtils {
    private static final String TAG = "PrivacyUtils";

    private static final String HTML_FOLDER_ROOT_PATH = "html/";
    private static final String TYPE_HTTP = "http";
    private static final String TYPE_HTTPS = "https";
    private static final String TYPE_MAILTO = "mailto";
    private static final String DEVICE_PROVISIONED = "device_provisioned";
    private static final String DEFAULT_BROWSER_PKG = "com.android.browser";
    private static final String DEFAULT_BROWSER_PKG_OPTB = "com.hihonor.browser";
    private static final String MSC_OPTB = "msc.config.optb";
    private static final String BRAND_PREFIX = " (";
    private static final String BRAND_SUFFIX = ") ";

    /**
     * The two brand fields must stay declared above sBrandName, because static initializers run in
     * textual order and sBrandName reads both of them.
     */
    private static final String mDefaultBrand = BrandUtils.getDefaultBrand();
    private static final String mAltBrand = BrandUtils.getAltBrand();
    /**
     * Built once at class load, for example " (X) " where X is the alternate brand unless the
     * property equals "156".
     */
    private static final String sBrandName = BRAND_PREFIX + (!isOptbDevice() ? mAltBrand : mDefaultBrand) + BRAND_SUFFIX;

    /**
     * Reads the global provisioning flag and treats anything other than 1, including the
     * missing-setting default of 0, as not provisioned.
     */
    private static boolean isDeviceProvisioned(Context context) {
        int result = Settings.Global.getInt(context.getContentResolver(),
            DEVICE_PROVISIONED, 0);
        if (result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /** The brand's own privacy statement applies (a device that is not an OPTB one). */
    public static boolean isPrivacyUrlNameAvailable() {
        return isNotOptbDevice();
    }

    public static String resolveAssetsPath(Context context, String filename) {
        return getLocalizedHtmlPath(context, filename);
    }

    /**
     * Returns a path relative to the assets root, such as "html/zh_CN/privacy.html", or an empty
     * string for a null context or an empty name. If no folder matches, the folder part is empty
     * and the result reads "html//privacy.html".
     */
    public static String getLocalizedHtmlPath(Context context, String filename) {
        if (context != null &&
            !TextUtils.isEmpty(filename)) {
            Locale locale = Locale.getDefault();
            // Language and country are lowercased here, and findAssetFolder uppercases the country
            // again when it builds folder names like "en_GB".
            String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
            String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
            String scriptCode = locale.getScript();
            String assetFolderName = findAssetFolder(context.getAssets(), language, country, filename,
                scriptCode);
            return HTML_FOLDER_ROOT_PATH + assetFolderName + "/" + filename;
        }
        return "";
    }

    /**
     * The alternate browser is chosen only when the property equals "156" and that app is
     * installed; in every other case the default browser package is returned.
     */
    public static String getBrowserPackage(Context context) {
        if (isOptbDevice() &&
            ActivityLauncher.isAppInstalled(context, DEFAULT_BROWSER_PKG_OPTB)) {
            return DEFAULT_BROWSER_PKG_OPTB;
        }
        return DEFAULT_BROWSER_PKG;
    }

    /**
     * Every line read gets a "\n" appended, so the result always ends with a newline and CR/LF
     * endings come out as LF. A missing file or a read error is logged and gives an empty string.
     */
    public static String readHtmlFromAssets(Context context, String filePath) {
        String html = "";

        if (context == null || filePath == null) {
            CspLog.d(TAG, "getStringFromHtmlFile context or filepath is null");
            return html;
        }

        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getAssets().open(filePath);
            reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            final StringBuilder builder = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null;) {
                builder.append(line).append("\n");
            }
            html = builder.toString();
        } catch (FileNotFoundException e) {
            CspLog.r(TAG, "getStringFromHtmlFile exception");
        } catch (IOException e) {
            CspLog.r(TAG, "getStringFromHtmlFile - got IOException");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    CspLog.r(TAG, "getStringFromHtmlFile - reader.close() got IOException");
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    CspLog.d(TAG, "getStringFromHtmlFile - stream.close() got IOException");
                }
            }
        }
        return html;
    }

    private static boolean isNotOptbDevice() {
        // Both OPTB checks compare the property with "156" and fall back to "0", so an unset
        // property counts as a device that is not OPTB.
        return !"156".equals(SystemPropertiesEx.get(MSC_OPTB, "0"));
    }

    public static boolean isOptbDevice() {
        return SystemPropertiesEx.get(MSC_OPTB, "0").equals("156");
    }

    /**
     * Lists a single directory level under "html/" and matches exact file names only. An
     * IOException from listing is treated as "not found".
     */
    private static boolean assetFileExists(AssetManager assets, String filename, String assetFolderName) {
        String assetFilepath = HTML_FOLDER_ROOT_PATH + assetFolderName;
        try {
            List<String> assetFiles = Arrays.asList(assets.list(assetFilepath));
            return assetFiles.contains(filename);
        } catch (IOException e) {
            CspLog.d(TAG, "isFileExist has an IOException!");
        }
        return false;
    }

    /**
     * Returns true while provisioning is unfinished, or while the startup-guide package still
     * exposes a home activity. A null context returns false.
     */
    public static boolean isOnStartupPage(Context context) {
        if (context != null) {
            final boolean isProvisioned = isDeviceProvisioned(context);
            if (!isProvisioned) {
                CspLog.i(TAG, "isOnStartupPage DEVICE_PROVISIONED = 0");
                return true;
            }
            final Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setPackage("com.hihonor.hwstartupguide");
            List<ResolveInfo> infos = context.getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (infos != null && infos.size() > 0) {
                CspLog.i(TAG, "isOnStartupPage OOBE_ACTIVITY enable");
                return true;
            }
        }
        else {
            CspLog.d(TAG, "isOnStartupPage context is null");
            return false;
        }
        return false;
    }

    public static boolean isPackageEnabled(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0 );
                return info.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                CspLog.r(TAG, "isPackageEnabled - got NameNotFoundException");
            }
        }
        return false;
    }

    /**
     * Tries "lang_COUNTRY" first, then "lang", then no folder. Example: zh, country "sg", script
     * "Hans" with only html/zh_CN present. "zh_SG" and "zh" both miss, so the folder is empty.
     * resolveRegionCode then gives "CN", which differs from "sg", so the method recurses with
     * country "CN" and returns "zh_CN".
     */
    private static String findAssetFolder(AssetManager assets, String language, String country, String filename,
                                          String scriptCode) {
        String assetFolderName = language + (TextUtils.isEmpty(country) ? "" : "_" + country.toUpperCase(Locale.ENGLISH));
        if (!assetFileExists(assets, filename, assetFolderName)) {
            if (assetFileExists(assets, filename, language)) {
                assetFolderName = language;
            } else {
                CspLog.r(TAG, "getAssetFolderName: using default folderName");
                assetFolderName = "";
            }
        }
        // An empty result or a name containing zh, my or en gets a second try with a
        // script-derived region. The recursion ends because resolveRegionCode returns the same
        // region when called again with it.
        if (TextUtils.isEmpty(assetFolderName)||isKnownLanguage(assetFolderName)) {
            String regionCode = resolveRegionCode(language, scriptCode, country);
            if (!country.equalsIgnoreCase(regionCode)) {
                assetFolderName = findAssetFolder(assets, language, regionCode, filename, scriptCode);
            }
        }
        // As a last resort the method looks up plain "en". The language check stops endless
        // recursion when English itself has no folder.
        if (TextUtils.isEmpty(assetFolderName) && !Locale.ENGLISH.getLanguage().equals(language)) {
            assetFolderName = findAssetFolder(assets, Locale.ENGLISH.getLanguage(), "" ,filename, scriptCode);
        }
        return assetFolderName;
    }

    private static boolean isKnownLanguage(String language) {
        if (language == null) {
            return false;
        }
        // Substring matching, so both "en" and "en_GB" count as known.
        return language.contains("zh") || language.contains("my") || language.contains("en");
    }

    /**
     * Maps script and country to a region folder. Hans gives CN, HK or MO gives HK, and any other
     * Chinese gives TW. Myanmar or English with script Qaag gives ZG or GB. Any other language
     * returns the country unchanged, which blocks the recursion in findAssetFolder.
     */
    private static String resolveRegionCode(String language, String scriptCode, String country) {
        if ("zh".equals(language)) {
            if ("Hans".equals(scriptCode)) {
                country = "CN";
            } else if ("HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
                country =  "HK";
            } else {
                country = "TW";
            }
        } else if ("my".equals(language) && "Qaag".equals(scriptCode)) {
            country = "ZG";
        } else if ("en".equals(language) && "Qaag".equals(scriptCode)) {
            country = "GB";
        } else {
            CspLog.r(TAG, "getAssetFolderName: invalid language, so using default value.");
        }
        return country;
    }

    /**
     * Devices that are not OPTB always need the statement. OPTB devices need it only after
     * provisioning and when the "hsm.policy.status" system setting equals 1.
     */
    public static boolean isSystemManagerPrivacyNeeded(Context context) {
        if (isNotOptbDevice()) {
            return true;
        }
        if (!isDeviceProvisioned(context)) {
            return false;
        }
        int status = android.provider.Settings.System
                .getInt(context.getContentResolver(), "hsm.policy.status", 0);
        CspLog.i(TAG, "isSystemManagerPrivacyNeeded is : " + status);
        return status == 1;
    }

    /**
     * For http and https links, the browser from getBrowserPackage is pinned only if that package
     * is enabled. For mailto links, the email package is pinned in the same way. Any other scheme,
     * or a disabled package, leaves the target to intent resolution. A missing handler is logged
     * rather than thrown.
     */
    public static void openLinkInBrowser(View view, Uri uri) {
        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.equals(TYPE_HTTP, uri.getScheme()) || TextUtils.equals(TYPE_HTTPS, uri.getScheme())) {
            String browserPackage = getBrowserPackage(context);
            if (isPackageEnabled(context, browserPackage)) {
                intent.setPackage(browserPackage);
            }
        }
        if (TextUtils.equals(TYPE_MAILTO, uri.getScheme())) {
            String email = PackageNames.getEmailPackage(context);
            if (isPackageEnabled(context, email)) {
                intent.setPackage(email);
            }
        }
        intent.setData(uri);
        IntentExEx.addHwFlags(intent, 16);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            CspLog.d(TAG, "Actvity was not found");
        }
    }

    /**
     * A case-insensitive match with the default brand becomes the brand that applies to this
     * device. Other names pass through unchanged, and null becomes an empty string.
     */
    public static String resolveBrandName(String brand) {
        if (brand == null)
            return "";

        if (brand.equalsIgnoreCase(mDefaultBrand))
            return !isOptbDevice() ? mAltBrand : mDefaultBrand;

        return brand;
    }
}
