/*
 * Fills an HTML/CSS template read from app assets with values taken from the current theme and
 * display, then places the filled-in CSS before an HTML body. replaceTemplate reads the template
 * and turns theme colors into color strings. It converts dimension resources with toDensityPx or
 * toSpPx and swaps each angle-bracket placeholder for its value. Both build methods run
 * replaceTemplate on a CSS asset and wrap the result in a style element placed before the page
 * markup. The privacy URLs are read once, when the class loads, and every call reuses them.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.ThemeResUtils;

import java.util.Locale;

public class HtmlStyleBuilder {
    /**
     * Chosen once at class initialization, so a later change in what isPrivacyUrlNameAvailable
     * reports does not affect this value.
     */
    private static final String privacyUrlName = PrivacyUtils.isPrivacyUrlNameAvailable()
            ? GrsConfig.getPrivacyUrlName() : GrsConfig.getDefaultPrivacyUrlName();

    private static final String privacyUrlFeedback = GrsConfig.getPrivacyUrlFeedback();

    private static final String privacyUrlGaode = GrsConfig.getPrivacyUrlGaode();

    private static final String privacyUrlGoogle = GrsConfig.getPrivacyUrlGoogle();

    private static final String privacyUrlChild = GrsConfig.getPrivacyUrlChild();

    /**
     * sourceData names the template asset, and linkDisplay decides whether the <link_display>
     * placeholder becomes the CSS value inline or none.
     */
    public static String replaceTemplate(Context context, String sourceData, boolean linkDisplay) {
        if (sourceData == null || sourceData.isEmpty()) {
            // A null or empty asset path returns before any theme lookup or asset read.
            return "";
        }

        // Theme colors are resolved through the context and turned into CSS color strings by
        // ThemeResUtils.colorToRgba.
        String textColorLink = ThemeResUtils
                .colorToRgba(ThemeResUtils.getColor(context, android.R.attr.textColorLink));
        String textColorPrimary = ThemeResUtils
                .colorToRgba(ThemeResUtils.getColor(context, android.R.attr.textColorPrimary));
        String data = PrivacyUtils.readHtmlFromAssets(context, sourceData);
        String alignedDirection = getAlignDirection();
        String textColorSecondary = ThemeResUtils.
                colorToRgba(ThemeResUtils.getColor(context, android.R.attr.textColorSecondary));

        String colorSecondary = ThemeResUtils
                .colorToRgba(ThemeResUtils.getColor(context, android.R.attr.colorSecondary));
        // on the startup page links are drawn in the primary text color
        String linkColor = PrivacyUtils.isOnStartupPage(context) ? textColorPrimary : textColorLink;
        String colorControlActivated = ThemeResUtils
                .colorToRgba(ThemeResUtils.getColor(context, android.R.attr.colorControlActivated));

        // Spacing values come from dimension resources fetched by numeric id and are scaled down
        // by screen density into CSS pixel strings.
        String spacingL = toDensityPx(context,
                ThemeResUtils.getDimen(context, 33620180));
        String spacingM = toDensityPx(context,
                ThemeResUtils.getDimen(context, 33620181));
        String spacingS = toDensityPx(context,
                ThemeResUtils.getDimen(context, 33620182));
        String spacingXs = toDensityPx(context,
                ThemeResUtils.getDimen(context, 33620183));

        // Text sizes are converted from pixels to scaled-pixel values by toSpPx.
        String textSizeTitle1 = toSpPx(context,
                ThemeResUtils.getDimen(context, 33620195));
        String textSizeTitle2 = toSpPx(context,
                ThemeResUtils.getDimen(context, 33620196));
        String textSizeTitle3 = toSpPx(context,
                ThemeResUtils.getDimen(context, 33620197));
        String textSizeBody1 = toSpPx(context,
                ThemeResUtils.getDimen(context, 33620200));
        String textSizeBody2 = toSpPx(context,
                ThemeResUtils.getDimen(context, 33620201));
        String textSizeChart1 = toSpPx(context,
                ThemeResUtils.getDimen(context, 33620248));

        // String.replace swaps every occurrence of each placeholder. A placeholder missing from
        // the template changes nothing, and any placeholder not listed here stays in the output as
        // written.
        return data
                .replace("<text_color_primary>", textColorPrimary)
                .replace("<text_color_secondary>", textColorSecondary)
                .replace("<color_secondary>", colorSecondary)
                .replace("<text_color_link>", linkColor)
                .replace("<color_control_activated>", colorControlActivated)
                .replace("<text_paragraph_margin_l>", spacingL)
                .replace("<text_paragraph_margin_m>", spacingM)
                .replace("<text_paragraph_margin_s>", spacingS)
                .replace("<text_paragraph_margin_xs>", spacingXs)
                .replace("<text_size_sub_title1>", textSizeTitle1)
                .replace("<text_size_sub_title2>", textSizeTitle2)
                .replace("<text_size_sub_title3>", textSizeTitle3)
                .replace("<text_size_body1>", textSizeBody1)
                .replace("<text_size_body2>", textSizeBody2)
                .replace("<text_size_chart1>", textSizeChart1)
                .replace("<link_display>", linkDisplay ? "inline" : "none")
                .replace("<privacy_url_name>", privacyUrlName)
                .replace("<privacy_url_feedback>", privacyUrlFeedback)
                .replace("<privacy_url_gaode>", privacyUrlGaode)
                .replace("<privacy_url_google>", privacyUrlGoogle)
                .replace("<privacy_url_child>", privacyUrlChild)
                .replace("<text_align_table>", alignedDirection);
    }

    /**
     * 像素按屏幕密度换算
     *
     * @param context context
     * @param spValue pixel value
     * @return px value
     */
    public static String toDensityPx(Context context, int spValue) {
        String pxValueString;
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale != 0) {
            // Divides by density, rounds, then prints the result as a float: spValue 90 at density
            // 3.0 gives 30 and the string "30.0px".
            int pxValue = Math.round(spValue / scale);
            float floatValue = pxValue;
            pxValueString = floatValue + "px";
        } else {
            // A zero density leaves the value unscaled and printed as an int, so 90 gives "90px"
            // with no decimal part.
            pxValueString = spValue + "px";
        }
        return pxValueString;
    }

    /**
     * 像素转sp
     *
     * @param context context
     * @param spValue pixel value
     * @return px value
     */
    public static String toSpPx(Context context, int spValue) {
        // deriveDimension converts a pixel value into the given unit using the display metrics;
        // with a linear scaled density of 3, 48 pixels gives 16.0, returned as "16.0px".
        float result = TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics());
        return result + "px";
    }

    /**
     * Returns "right" when LayoutUtils reports a right-to-left layout and "left" otherwise; the
     * result fills the <text_align_table> placeholder.
     */
    private static String getAlignDirection() {
        String ret = "left";
        boolean isRtl = LayoutUtils.isLayoutRtl();
        if (isRtl) {
            ret = "right";
        }
        return ret;
    }

    public static String buildStyledHtmlDocument(Context context, String assetsPath,
            String assetsHtmlCssPath, boolean linkDisplay) {
        assetsPath = PrivacyUtils.resolveAssetsPath(context, assetsPath);
        // An empty resolved path returns an empty string before the CSS template is read.
        if (TextUtils.isEmpty(assetsPath)) {
            return "";
        }
        String form = PrivacyUtils.readHtmlFromAssets(context, assetsPath);

        // The page body read from the asset goes after the filled-in CSS; %n inserts the platform
        // line separator.
        String htmlCss = replaceTemplate(context, assetsHtmlCssPath, linkDisplay);

        return String.format(Locale.ENGLISH,
                "<style type=\"text/css\">%n%s</style>%n%s", htmlCss, form);
    }

    /**
     * Same output shape as buildStyledHtmlDocument, but the body markup is passed in directly
     * instead of being read from assets; an empty CSS path yields an empty style element.
     */
    public static String buildHtmlDocument(Context context, String form,
            String assetsHtmlCssPath, boolean linkDisplay) {
        String htmlCss = replaceTemplate(context, assetsHtmlCssPath, linkDisplay);

        return String.format(Locale.ENGLISH,
                "<style type=\"text/css\">%n%s</style>%n%s", htmlCss, form);
    }
}
