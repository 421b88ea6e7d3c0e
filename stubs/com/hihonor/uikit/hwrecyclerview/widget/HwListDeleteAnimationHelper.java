// Stand-in for the vendor UI kit's com.hihonor.uikit.hwrecyclerview.widget.HwListDeleteAnimationHelper:
// while deleted rows are still in the data (the delete runs in the background), it hides them: it
// counts the rows without the removed ranges and maps a shown position to the data position.
package com.hihonor.uikit.hwrecyclerview.widget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HwListDeleteAnimationHelper {
    private final List<HwPositionPair> removed = new ArrayList<>();

    public void recordRemovedItemRange(HwPositionPair range) {
        if (range == null || range.second < range.first) {
            return;
        }
        removed.add(range);
        removed.sort(Comparator.comparingInt(pair -> pair.first));
    }

    public void clearRemovedItemsRecord() {
        removed.clear();
    }

    /** The number of rows left once the removed ranges are taken out. */
    public int updateItemCount(int itemCount) {
        int count = itemCount;
        for (HwPositionPair pair : removed) {
            if (pair.first < itemCount) {
                count -= Math.min(pair.second, itemCount - 1) - pair.first + 1;
            }
        }
        return Math.max(count, 0);
    }

    /** The data position of a shown position: the removed ranges before it are skipped. */
    public int updateItemPosition(int position, int scrollDirection) {
        int mapped = position;
        for (HwPositionPair pair : removed) {
            if (pair.first <= mapped) {
                mapped += pair.size();
            }
        }
        return mapped;
    }
}
