// Stand-in for the vendor UI kit's com.hihonor.uikit.hnswipelayout.widget.SimpleSwipeListener: a
// SwipeListener whose methods a subclass overrides as it needs.
package com.hihonor.uikit.hnswipelayout.widget;

public class SimpleSwipeListener<T extends HnSwipeLayout> implements SwipeListener<T> {
    @Override
    public void onStartOpen(T layout) {
    }

    @Override
    public void onOpen(T layout) {
    }

    @Override
    public void onStartClose(T layout) {
    }

    @Override
    public void onClose(T layout) {
    }
}
