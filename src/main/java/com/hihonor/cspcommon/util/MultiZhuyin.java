/*
 * Expands a name's zhuyin string into alternative readings for its polyphonic characters.
 * getZhuyin first walks the original name, counting segments (each Chinese character and each run
 * of other non-separator characters) and noting which segment indexes hold a MULTI_ZHUYIN key. It
 * then splits the zhuyin string on the same separators, keeping plain text between polyphonic
 * segments as single entries and giving each polyphonic segment its reading plus alternatives. The
 * pieces go to MultiPinyin.getCombination only if both walks count the same number of segments.
 */
package com.hihonor.cspcommon.util;

import android.content.Context;
import android.util.SparseArray;

import com.hihonor.cspcommon.CspLog;

import java.util.HashMap;

public class MultiZhuyin {
    /**
     * Initial slot count for the piece array; count, not the array length, tracks how many slots
     * are filled.
     */
    private static final int ORIGINAL_ARRAY_LEN = 20;
    private static final String TAG = "MultiPinyin";
    /**
     * Keys are char codes; each value has one row per reading, and a row may hold several strings,
     * which dial-map mode joins after converting them.
     */
    private static final HashMap<Character, String[][]> MULTI_ZHUYIN = new HashMap<Character, String[][]>() {
        {
            put(Character.valueOf((char) 22826), new String[][]{new String[]{"ㄊㄞˋ"}, new String[]{"ㄊㄞˋ", "ㄊㄞˊ"}});
            put(Character.valueOf((char) 21557), new String[][]{new String[]{"ㄏㄜˋ"}, new String[]{"ㄏㄨㄛˊ"}});
            put(Character.valueOf((char) 36025), new String[][]{new String[]{"ㄕˋ"}, new String[]{"ㄙˋ"}});
            put(Character.valueOf((char) 24038), new String[][]{new String[]{"ㄔㄨˇ"}, new String[]{"ㄔㄨˋ"}, new String[]{"ㄙˋ"}});
            put(Character.valueOf((char) 26834), new String[][]{new String[]{"ㄗㄥˋ"}, new String[]{"ㄗㄥ", "ㄗㄥ"}});
            put(Character.valueOf((char) 23422), new String[][]{new String[]{"ㄕㄛˊ"}});
            put(Character.valueOf((char) 30640), new String[][]{new String[]{"ㄞˋ"}, new String[]{"ㄨㄟˊ"}});
            put(Character.valueOf((char) 29001), new String[][]{new String[]{"ㄕㄨㄚ"}});
            put(Character.valueOf((char) 25064), new String[][]{new String[]{"ㄍㄞˇ"}, new String[]{"ㄍㄞˋ"}});
            put(Character.valueOf((char) 20242), new String[][]{new String[]{"ㄒㄧㄢˋ"}});
            put(Character.valueOf((char) 25129), new String[][]{new String[]{"ㄙㄨㄛˇ"}, new String[]{"ㄕㄨㄛˋ"}, new String[]{"ㄙㄨㄛˊ"}});
        }
    };

    /**
     * Returns null if either name is null, and an empty array if no character is polyphonic or the
     * segment counts differ.
     */
    public static String[] getZhuyin(String oldName, String newName, boolean isDialmap, boolean isSearchByPrefix, Context context) {
        if (oldName != null && newName != null) {
            int nameCount = 0;
            // index is the position of the last separator or Chinese character, so i > index + 1
            // means a run of other characters has just ended.
            int index = -1;
            SparseArray<String[][]> hanziZhuyin = new SparseArray<>();
            String[][] zhuYins = new String[ORIGINAL_ARRAY_LEN][];
            hanziZhuyin.clear();
            char[] nameChars = oldName.toCharArray();
            int oldNameNum = oldName.length();
            // Count the name segments and remember polyphonic characters by segment index
            for (int i = 0; i < oldNameNum; i++) {
                char chr = nameChars[i];
                boolean isCh = SortUtils.isChinese(chr);
                if (isBlank(chr, isSearchByPrefix)) {
                    if (i > index + 1) {
                        nameCount++;
                    }
                    index = i;
                } else if (!isCh) {
                    if (i == oldNameNum - 1) {
                        nameCount++;
                    }
                } else {
                    if (i > index + 1) {
                        nameCount++;
                    }
                    // Each Chinese character is its own segment, stored under its zero-based index
                    // if polyphonic; for "ab", a space, then a polyphonic character, "ab" is
                    // segment 0 and the character is stored at 1.
                    int nameCount2 = nameCount + 1;
                    String[][] zhuYin = MULTI_ZHUYIN.get(Character.valueOf(chr));
                    if (zhuYin != null) {
                        hanziZhuyin.put(nameCount2 - 1, zhuYin);
                    }
                    nameCount = nameCount2;
                    index = i;
                }
            }
            if (hanziZhuyin.size() == 0) {
                return new String[0];
            }
            char[] zhuYinChars = newName.toCharArray();
            int zhuyinNum = newName.length();
            // index2 marks where the last polyphonic segment ended and index3 the last separator
            // seen; together they bound the plain text kept between polyphonic pieces.
            int index2 = -1;
            int index3 = -1;
            int zhuyinCount = 0;
            int count = 0;
            // Split the zhuyin string into segments, adding the alternative readings of polyphonic ones
            for (int i = 0; i < zhuyinNum; i++) {
                boolean isCurBlank = isBlank(zhuYinChars[i], isSearchByPrefix);
                // At the last character the next one is treated as the opposite kind, so a
                // trailing segment or separator run is always closed.
                boolean isNextBlank = i < zhuyinNum + -1 ? isBlank(zhuYinChars[i + 1], isSearchByPrefix) : !isCurBlank;
                if (isCurBlank && !isNextBlank) {
                    if (i == zhuyinNum - 1) {
                        zhuYins = SortUtils.addToStringArray(zhuYins, SortUtils.addNewData(null, newName.substring(index2 + 1, i + 1)), zhuYins.length, count);
                        count++;
                    }
                    index3 = i;
                } else if (!isCurBlank && isNextBlank) {
                    zhuyinCount++;
                    String[][] hzZhuyin = hanziZhuyin.get(zhuyinCount - 1);
                    if (hzZhuyin != null) {
                        // Text since the previous polyphonic segment, or from the start, through
                        // the separator before this one becomes one entry; for zhuyin "ab P" with
                        // P at a polyphonic index, this adds "ab " and then P with its readings.
                        if (index2 != -1 || index3 != -1) {
                            index2++;
                            zhuYins = SortUtils.addToStringArray(zhuYins, SortUtils.addNewData(null, newName.substring(index2, index3 + 1)), zhuYins.length, count);
                            count++;
                        }
                        String segment = newName.substring(index3 + 1, i + 1);
                        String[] readings = SortUtils.addNewData(null, segment);
                        for (int j = 0; j < hzZhuyin.length; j++) {
                            String message = "";
                            int n = 0;
                            while (n < hzZhuyin[j].length) {
                                // In dial-map mode every string in a row is converted and joined;
                                // otherwise message ends up as the row's last string.
                                if (isDialmap) {
                                    message = message + DialerHighlighter.convertToDialMapEX(hzZhuyin[j][n], context);
                                } else {
                                    message = hzZhuyin[j][n];
                                }
                                n++;
                            }
                            // Readings equal to the segment, ignoring case, are skipped so the
                            // original is not listed twice.
                            if (!segment.equalsIgnoreCase(message)) {
                                readings = SortUtils.addNewData(readings, message);
                            }
                        }
                        zhuYins = SortUtils.addToStringArray(zhuYins, readings, zhuYins.length, count);
                        count++;
                        index2 = i;
                    } else if (i == zhuyinNum - 1) {
                        zhuYins = SortUtils.addToStringArray(zhuYins, SortUtils.addNewData(null, newName.substring(index2 + 1, i + 1)), zhuYins.length, count);
                        count++;
                    }
                }
            }
            // A mismatch means the zhuyin string does not line up with the name's segments.
            if (zhuyinCount != nameCount) {
                CspLog.d(TAG, "the size of name and pinyin not match, pinyinCount is " + zhuyinCount + ", hanziCount is " + nameCount);
                return new String[0];
            }
            return MultiPinyin.getCombination(SortUtils.expandStringArrayCapacity(zhuYins, count));
        }
        return null;
    }

    /**
     * With useDirtyData, any character that is not a letter or digit separates segments; otherwise
     * only a space does.
     */
    private static boolean isBlank(char strChar, boolean useDirtyData) {
        if (useDirtyData) {
            if (Character.isLetterOrDigit(strChar)) {
                return false;
            }
            return true;
        } else if (strChar == ' ') {
            return true;
        } else {
            return false;
        }
    }
}
