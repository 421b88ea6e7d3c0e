package com.hihonor.cspcommon.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The readings of a name with polyphonic characters: every way of taking one reading of each
 * segment, the segments joined in order.
 */
public final class MultiPinyin {
    private MultiPinyin() {
    }

    /** {{"a"}, {"b", "c"}} gives {"ab", "ac"}; a null or empty segment is left out. */
    public static String[] getCombination(String[][] segments) {
        List<String> combinations = new ArrayList<>();
        combinations.add("");
        for (String[] readings : segments) {
            if (readings == null || readings.length == 0) {
                continue;
            }
            List<String> next = new ArrayList<>(combinations.size() * readings.length);
            for (String prefix : combinations) {
                for (String reading : readings) {
                    next.add(prefix + (reading == null ? "" : reading));
                }
            }
            combinations = next;
        }
        return combinations.toArray(new String[0]);
    }
}
