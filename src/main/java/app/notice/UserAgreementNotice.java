/*
 * Supplies the user agreement notice and keeps two separate acceptance records in shared
 * preferences: a boolean service-notice status and an agreement version. Missing keys read as
 * false and 0, so needsUpdate stays true until markAccepted stores 2. The HTML body is built from
 * a bundled page and the shared stylesheet. On devices where PrivacyUtils.isOptbDevice is false,
 * every match of a configured search text is then replaced.
 */
package app.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.mms.R;
import com.hihonor.mms.util.DateFormatter;
import com.hihonor.mms.util.GrsConfig;
import com.hihonor.mms.util.HtmlStyleBuilder;
import com.hihonor.mms.util.PrivacyUtils;
import com.hihonor.mms.util.SharedPrefsHelper;

import java.io.File;
import java.util.Locale;

public class UserAgreementNotice implements NoticeContent {

    private static final String cssPath = "css" + File.separator + "html_common.css";

    /**
     * Read once at class initialization, so later configuration changes are not seen by this
     * class.
     */
    private static final String searchText = GrsConfig.getSearchText();
    private static final String replaceText = GrsConfig.getReplaceText();

    /**
     * Null preferences count as not accepted.
     */
    public static boolean isServiceNoticeAcceptedPrefs(SharedPreferences prefs) {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("location_service_notice_status", false);
    }

    public static int getAgreementVersion(Context context) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        return sharedPrefsHelper.getInt("location_user_agreement_version", 0);
    }

    /**
     * Null preferences give version 0.
     */
    public static int getAgreementVersionFromPrefs(SharedPreferences prefs) {
        if (prefs == null) {
            return 0;
        }
        return prefs.getInt("location_user_agreement_version", 0);
    }

    /**
     * Versions below 2, including a missing key, require showing the agreement again.
     */
    public static boolean needsUpdate(Context context) {
        return getAgreementVersion(context) < 2;
    }

    public static boolean isServiceNoticeAccepted(Context context) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        return sharedPrefsHelper.getBoolean("location_service_notice_status", false);
    }

    public static void setServiceNoticeAccepted(Context context, boolean accepted) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        sharedPrefsHelper.putBoolean("location_service_notice_status", accepted);
    }

    public static void markAccepted(Context context) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        sharedPrefsHelper.putInt("location_user_agreement_version", 2);
    }

    public static void setAgreementVersion(Context context, int agreementVersion) {
        // A null context stores nothing.
        if (context == null) {
            return;
        }
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance(context);
        sharedPrefsHelper.putInt("location_user_agreement_version", agreementVersion);
    }

    @Override
    public String getDisagreeText(Context context) {
        return context.getString(R.string.location_service_user_agreement_new);
    }

    @Override
    public String getUpdateTime(Context context) {
        String lang = Locale.getDefault().getLanguage();
        // Chinese, Tibetan and Uyghur locales format the date through DateFormatter; all others
        // use the fixed English date.
        if ("zh".equals(lang) || "bo".equals(lang) || "ug".equals(lang)) {
            return context.getString(R.string.privacy_update_time_new,
                    DateFormatter.formatDate(context, 2025, 0, 2));
        }
        return context.getString(R.string.privacy_update_time_new, "January 2, 2025");
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getDrawable(R.drawable.ic_user_agreement);
    }

    @Override
    public String getHtmlContent(Context context, boolean isTwoFinger) {
        final String agreementHtmlDoc = "location_user_agreement.html";
        String html = HtmlStyleBuilder.buildStyledHtmlDocument(context, agreementHtmlDoc, cssPath, isTwoFinger);
        if (!PrivacyUtils.isOptbDevice() && !TextUtils.isEmpty(html)) {
            if (html.contains(searchText)) {
                // replaceAll treats searchText as a regular expression and replaceText as a
                // replacement pattern, so characters such as a dot, a dollar sign or a backslash
                // in them keep that meaning, while the contains check before it is literal.
                html = html.replaceAll(searchText, replaceText);
            }
        }
        return html;
    }
}
