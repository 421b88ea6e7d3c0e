package com.android.rcs.ui;

import android.widget.SectionIndexer;

/**
 * Sections of a sorted list given by their titles and the number of rows in each, in list order.
 */
public class SectionIndex implements SectionIndexer {
    private final String[] sections;
    private final int[] positions;
    private final int count;

    public SectionIndex(String[] sections, int[] counts) {
        this.sections = sections;
        this.positions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            positions[i] = position;
            position += counts[i];
        }
        this.count = position;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sections.length) {
            return -1;
        }
        return positions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= count) {
            return -1;
        }
        int section = 0;
        while (section + 1 < positions.length && positions[section + 1] <= position) {
            section++;
        }
        return section;
    }
}
