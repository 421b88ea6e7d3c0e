package app.media;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Phone numbers as the RCS database keeps them: without separators.
 */
public class PhoneNumberUtil {
    /** The number without its separators; an address that is no number stays as it is. */
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number) || number.contains("@")) {
            return number;
        }
        String normalized = PhoneNumberUtils.normalizeNumber(number);
        return TextUtils.isEmpty(normalized) ? number : normalized;
    }
}
