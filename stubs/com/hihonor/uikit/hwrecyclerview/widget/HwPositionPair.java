// Stand-in for the vendor UI kit's com.hihonor.uikit.hwrecyclerview.widget.HwPositionPair: a range of
// list positions, first to second inclusive.
package com.hihonor.uikit.hwrecyclerview.widget;

public class HwPositionPair {
    public final int first;
    public final int second;

    public HwPositionPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public boolean contains(int position) {
        return position >= first && position <= second;
    }

    public int size() {
        return second - first + 1;
    }
}
