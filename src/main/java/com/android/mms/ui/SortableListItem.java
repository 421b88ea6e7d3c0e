package com.android.mms.ui;

/**
 * A row of a message list that a selection of rows is put in order by, oldest first, as messages
 * are forwarded in the order they were written.
 */
public interface SortableListItem extends Comparable<SortableListItem> {
}
