/*
 * Wraps a menu Entry with its depth level and an expanded flag; all three can be replaced through
 * setters.
 */
package com.hihonor.rcs.chatbot.entitiy;

import com.hihonor.rcs.chatbot.menu.Entry;

/**
 * sub menu entity
 *
 */
public class SubMenuEntry {
    /**
     * Named depth values for mLevel. Neither the constructor nor setLevel checks that a level is
     * one of them.
     */
    public static final int ROOT_LEVEL = 0;

    public static final int FIRST_LEVEL = 1;

    public static final int SECOND_LEVEL = 2;

    private boolean mIsExpand;

    private int mLevel;

    private Entry mEntry;

    public SubMenuEntry(boolean isExpand, final int level, Entry entry) {
        this.mIsExpand = isExpand;
        this.mLevel = level;
        this.mEntry = entry;
    }

    public Entry getEntry() {
        return mEntry;
    }

    public int getLevel() {
        return mLevel;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public void setEntry(Entry entry) {
        this.mEntry = entry;
    }

    public void setExpand(boolean expand) {
        this.mIsExpand = expand;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }
}
