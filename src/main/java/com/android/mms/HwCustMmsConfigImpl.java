package com.android.mms;

/**
 * The operator customizations, read from the messaging configuration (res/xml/mms_config.xml).
 */
public class HwCustMmsConfigImpl extends HwCustMmsConfig {
    @Override
    public boolean custEnableForwardMessageFrom(boolean enabled) {
        return MmsConfig.getBoolean("enableForwardMessageFrom", enabled);
    }

    /** Whether the slides of a multimedia message are shown one below the other in the list. */
    public static boolean getSupportMmsRenderingSlide() {
        return MmsConfig.getBoolean("supportMmsRenderingSlide", false);
    }

    public static boolean getEnableToastInSlideshowWithVcardOrVcal() {
        return MmsConfig.getBoolean("enableToastInSlideshowWithVcardOrVcal", false);
    }

    /** Whether the user is warned when a text grows into several messages. */
    public static boolean getEnableAlertLongSms() {
        return MmsConfig.getBoolean("enableAlertLongSms", false);
    }

    public static int getCust7BitSmsLengthForDocomo() {
        return MmsConfig.getInt("cust7BitSmsLength", 160);
    }

    public static int getCust16BitSmsLengthForDocomo() {
        return MmsConfig.getInt("cust16BitSmsLength", 70);
    }

    /** Whether long texts are limited while roaming on the operator's network. */
    public static boolean isCtRoamingMultipartSmsLimit() {
        return MmsConfig.getBoolean("ctRoamingMultipartSmsLimit", false);
    }

    public static int getMaxCtRoamingMultipartSms7Bit() {
        return MmsConfig.getInt("maxCtRoamingMultipartSms7Bit", 10 * 153);
    }

    public static int getMaxCtRoamingMultipartSms16Bit() {
        return MmsConfig.getInt("maxCtRoamingMultipartSms16Bit", 10 * 67);
    }

    public static int getMaxAllowedNumbersinTofield() {
        return MmsConfig.getInt("maxAllowedNumbersInToField", 100);
    }

    public static boolean isInvalidAddressRequestFocus() {
        return MmsConfig.getBoolean("invalidAddressRequestFocus", false);
    }

    public static boolean isEnableDiscardCapturedMedia() {
        return MmsConfig.getBoolean("enableDiscardCapturedMedia", false);
    }

    /** The numbers that spam is reported to, from the comma-separated setting; none when unset. */
    public static String[] getReportSpamNumber() {
        String numbers = MmsConfig.getString("reportSpamNumber", "");
        return numbers.isEmpty() ? new String[0] : numbers.split("\\s*,\\s*");
    }

    public static boolean isDeleteReportedSpamMessages() {
        return MmsConfig.getBoolean("deleteReportedSpamMessages", false);
    }

    public static boolean supportEmptyFwdSubject() {
        return MmsConfig.getBoolean("supportEmptyFwdSubject", false);
    }

    /** The age, in days, past which old messages are deleted automatically. */
    public static int getAutoDeleteTimeInterval() {
        return MmsConfig.getInt("autoDeleteTimeInterval", 30);
    }
}
