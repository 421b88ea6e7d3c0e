/*
 * Helps with dialed strings containing '#' and '*': matching nine-character addresses against
 * regex lists, packing those characters into an integer four bits at a time and counting them,
 * plus two flags read once from system properties at class load.
 */
package app.sms.recycle;

import com.hihonor.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SpecialCodeFilter {

    private static final boolean smartInfoEnabled = SystemPropertiesEx.getBoolean(
            "ro.config.smart_info_message", false);
    private static final boolean dualNumberEnabled = SystemPropertiesEx.getBoolean(
            "ro.config.hw_dual_number", false);

    /**
     * Returns defValue only for null inputs; otherwise 2 when any non-null pattern finds a match
     * in a nine-character address, and 0 for other lengths or no match.
     */
    public int matchSpecialNumber(final String address, ArrayList<String> numberRegex,
            int defValue) {
        if (address == null || numberRegex == null) {
            return defValue;
        }
        if (address.length() != 9) {
            return 0;
        }
        for (String regex : numberRegex) {
            if (regex != null && Pattern.compile(regex).matcher(address).find()) {
                return 2;
            }
        }
        return 0;
    }

    public boolean isSmartInfoEnabled() {
        return smartInfoEnabled;
    }

    public boolean isDualNumberEnabled() {
        return dualNumberEnabled;
    }

    public boolean isSpecialCodeAt(char c, int currentCount, int lastSpecialCharPos) {
        return (c == '#' || c == '*') && currentCount == lastSpecialCharPos;
    }

    public int appendSpecialCode(char c, int currentValue) {
        if (c == '#') {
            // Shifts left four bits before adding the code, so currentValue 1 with '#' gives 16 +
            // 13 = 29.
            return (currentValue << 4) + 13;
        } else if (c == '*') {
            return (currentValue << 4) + 14;
        }
        return currentValue;
    }

    public int incrementIfSpecial(char c, int count) {
        return (c == '#' || c == '*') ? count + 1 : count;
    }
}
