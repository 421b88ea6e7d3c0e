/*
 * Decides whether a short string is made up only of emoji. It walks the UTF-16 units, decoding
 * surrogate pairs, matching single-unit symbol ranges and keycap sequences, and skipping one
 * variation selector or joiner after each match. It stops at the first unit that does not match.
 * Strings longer than maxEmojiLength units, and strings with more than maxEmojiCount matches, are
 * rejected.
 */
package app.alvavio;

import com.hihonor.cspcommon.CspLog;

/**
 * emoji util
 */
public class EmojiUtils {
    /**
     * Counted in UTF-16 units, not code points: three surrogate-pair emoji take exactly 6 units
     * and fit, but four do not.
     */
    private static int maxEmojiLength = 6;
    /**
     * Compared with isEmojiNum, which counts matches only; skipped joiners and variation selectors
     * add nothing to it.
     */
    private static int maxEmojiCount = 3;

    /**
     * is all emoji
     */
    public static boolean isAllEmoji(String msgItemText) {
        boolean emoji = false;
        if (msgItemText == null) {
            CspLog.warn("TextUtil", "isAllEmoji: msgItemText is null");
            return false;
        }
        int length = msgItemText.length();
        int isEmojiNum = 0;
        // An empty string takes the else branch and returns false.
        if (length > 0 && length <= maxEmojiLength) {
            char hs;
            int uc;
            for (int i = 0; i < length; i++) {
                hs = msgItemText.charAt(i);
                if (hs >= 0xD800 && hs <= 0xDBFF) {// 高代理项范围[D800-DBFF]
                    if (i + 1 < length) {
                        char ls = msgItemText.charAt(i + 1);
                        // Standard surrogate decoding; e.g. 0xD83D,0xDE00 gives 61*1024 + 0x200 +
                        // 0x10000 = 0x1F600, inside the first accepted range, so i is advanced
                        // past the low unit.
                        uc = ((hs - 0xD800) * 1024) + (ls - 0xDC00) + 0x10000;
                        if ((uc >= 0x1D000 && uc <= 0x1F77F)
                                || (uc >= 0x1F900 && uc <= 0x1F9FF)) {
                            // emoji [U+1D000-1F77F] or [U+1F900-1F9FF]
                            emoji = true;
                            i++;
                            isEmojiNum++;
                        } else {
                            emoji = false;
                        }
                    } else {
                        // A high surrogate in the last position has no partner and fails the whole
                        // string.
                        emoji = false;
                    }
                } else {
                    // A lone 0x20e3 sets emoji to true without raising isEmojiNum.
                    emoji = (hs >= 0x2100 && hs <= 0x27FF && hs != 0x263b)
                            || (hs >= 0x2b05 && hs <= 0x2b07)
                            || (hs >= 0x2934 && hs <= 0x2935)
                            || (hs >= 0x3297 && hs <= 0x3299) || hs == 0xa9
                            || hs == 0xae || hs == 0x303d || hs == 0x3030
                            || hs == 0x2b55 || hs == 0x2b1c || hs == 0x2b1b
                            || hs == 0x2b50 || hs == 0x2a || hs == 0x203c;
                    if (emoji) {
                        isEmojiNum++;
                    } else {
                        // 0x20e3 -> ⃣
                        emoji = hs == 0x20e3;
                    }
                    // Keycap case: for "1" followed by 0x20e3, the digit fails the set above, but
                    // the next unit is 0x20e3, so both units are consumed as one emoji.
                    if (!emoji && length > 1) {
                        if (i < length - 1) {
                            if (msgItemText.charAt(i + 1) == 0x20e3) {
                                emoji = true;
                                i++;
                                isEmojiNum++;
                            }
                        }
                    }
                }
                // Only one following VS-16 or ZWJ is skipped; the unit after a ZWJ is then checked
                // as its own emoji on the next pass.
                if (emoji && length > 1) {
                    if (i < length - 1) {
                        // 变体选择符(VS-16)或零宽连接符(ZWJ)
                        char ls = msgItemText.charAt(i + 1);
                        if (ls == 0xFE0F || ls == 0x200D) {
                            i++;
                        }
                    }
                }
                if (!emoji) {
                    break;
                }
            }
        } else {
            return false;
        }
        if (isEmojiNum > maxEmojiCount) {
            return false;
        }
        // emoji reflects the last unit examined; since the loop breaks on the first false, true
        // means every unit matched or was skipped.
        return emoji;
    }
}
