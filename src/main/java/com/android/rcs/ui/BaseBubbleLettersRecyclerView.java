package com.android.rcs.ui;

/**
 * The letter index of a member list (AlphabeticalRecyclerView with its AlphaIndexScroller).
 */
public interface BaseBubbleLettersRecyclerView {
    /**
     * Hears the letter the index selects.
     */
    interface OnIndexedListener extends AlphaIndexScroller.OnIndexedListener {
    }
}
