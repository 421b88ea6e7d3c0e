// Part of the stand-in for the vendor UI kit's com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout:
// what a swipe layout tells its listeners.
package com.hihonor.uikit.hnswipelayout.widget;

public interface SwipeListener<T extends HnSwipeLayout> {
    void onStartOpen(T layout);

    void onOpen(T layout);

    void onStartClose(T layout);

    void onClose(T layout);
}
