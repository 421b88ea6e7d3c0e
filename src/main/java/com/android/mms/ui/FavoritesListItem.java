package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A favorite message in the favorites list: the message as in its conversation, with a check box
 * while favorites are selected.
 */
public class FavoritesListItem extends MessageListItem {
    private Object formatState;

    public FavoritesListItem(Context context) {
        super(context);
    }

    public FavoritesListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsMultiChoice(boolean multiChoice) {
        setMultiChoice(multiChoice);
    }

    public void setCheckboxEnable(boolean enabled) {
        setCheckBoxEnable(enabled);
    }

    /** Shows the message at the position; the avatar shows its sender when showAvatar. */
    public void bind(MessageItem item, boolean showAvatar, int position) {
        bind(item, showAvatar, position, true, null);
    }

    /**
     * Whether the list's text format differs from the one the item was shown with; the new one is
     * kept.
     */
    public boolean isFormatChanged(Object listFormatState) {
        boolean changed = formatState != null && !formatState.equals(listFormatState);
        formatState = listFormatState;
        return changed;
    }
}
