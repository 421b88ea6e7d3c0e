package com.hihonor.mms.util;

import java.util.regex.Pattern;

/**
 * The addresses the privacy and agreement pages link to. They are written in the pages as the
 * placeholder "grs://privacy" followed by a path; GrsUtil swaps the placeholder for the privacy
 * statement server that the route service (GRS) names for the country.
 */
public final class GrsConfig {
    private static final String URL_PLACEHOLDER = "grs://privacy";
    private static final String APP_NAME = "mms";

    private GrsConfig() {
    }

    public static String getUrlPlaceholder() {
        return URL_PLACEHOLDER;
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static String getPrivacyUrlName() {
        return URL_PLACEHOLDER + "/statement";
    }

    public static String getDefaultPrivacyUrlName() {
        return URL_PLACEHOLDER + "/statement/default";
    }

    public static String getPrivacyUrlFeedback() {
        return URL_PLACEHOLDER + "/feedback";
    }

    public static String getPrivacyUrlGaode() {
        return URL_PLACEHOLDER + "/map/gaode";
    }

    public static String getPrivacyUrlGoogle() {
        return URL_PLACEHOLDER + "/map/google";
    }

    public static String getPrivacyUrlChild() {
        return URL_PLACEHOLDER + "/children";
    }

    /** The level of the app market page the service messages app is downloaded from. */
    public static String getDownloadUrl() {
        return "market://details";
    }

    /** The brand name in the agreement, as a pattern, replaced on devices of the other brand. */
    public static String getSearchText() {
        return Pattern.quote(BrandUtils.getDefaultBrand());
    }

    public static String getReplaceText() {
        return java.util.regex.Matcher.quoteReplacement(BrandUtils.getAltBrand());
    }
}
