/*
 * Supplies the privacy notice and tracks which version the user accepted. The accepted version is
 * kept in shared preferences under location_privacy_version. A missing key reads as 0, so
 * needsUpdate reports true until markAccepted writes 4. The content methods return resources and a
 * styled HTML page, passing the caller's flag through.
 */
package app.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.hihonor.mms.R;
import com.hihonor.mms.util.DateFormatter;
import com.hihonor.mms.util.HtmlStyleBuilder;
import com.hihonor.mms.util.SharedPrefsHelper;

import java.io.File;
import java.util.Locale;

public class PrivacyNotice implements NoticeContent {

    private static final String cssPath = "css" + File.separator + "html_common.css";

    public static int getVersion(Context context) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        return sharedPrefsHelper.getInt("location_privacy_version", 0);
    }

    /**
     * Reads the same key from a given preferences object; null gives 0, the same as never having
     * accepted.
     */
    public static int getVersionFromPrefs(SharedPreferences prefs) {
        if (prefs == null) {
            return 0;
        }
        return prefs.getInt("location_privacy_version", 0);
    }

    public static boolean needsUpdate(Context context) {
        // Any stored value below 4, including the default 0, asks for the notice again.
        return getVersion(context) < 4;
    }

    public static void markAccepted(Context context) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        sharedPrefsHelper.putInt("location_privacy_version", 4);
    }

    public static void setVersion(Context context, int version) {
        // A null context leaves the stored version unchanged.
        if (context == null) {
            return;
        }
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        sharedPrefsHelper.putInt("location_privacy_version", version);
    }

    @Override
    public String getDisagreeText(Context context) {
        return context.getString(R.string.message_service_notice_disagree_statement_new);
    }

    @Override
    public String getUpdateTime(Context context) {
        String lang = Locale.getDefault().getLanguage();
        // These languages get a date formatted through DateFormatter; every other language gets
        // the fixed English date inside the same string resource.
        if ("zh".equals(lang) || "bo".equals(lang) || "ug".equals(lang)) {
            return context.getString(R.string.privacy_update_time_new,
                    DateFormatter.formatDate(context, 2025, 3, 29));
        }
        return context.getString(R.string.privacy_update_time_new, "April 29, 2025");
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getDrawable(R.drawable.ic_privacy);
    }

    @Override
    public String getHtmlContent(Context context, boolean isTwoFinger) {
        final String privacyHtmlDoc = "location_notice_privacy.html";
        return HtmlStyleBuilder.buildStyledHtmlDocument(context, privacyHtmlDoc, cssPath, isTwoFinger);
    }
}
