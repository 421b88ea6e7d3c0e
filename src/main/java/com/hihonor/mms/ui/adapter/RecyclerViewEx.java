package com.hihonor.mms.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

/**
 * The app's list view: the UI kit's recycler view, with the adapters the app's lists use.
 */
public class RecyclerViewEx extends HwRecyclerView {
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    private final SparseBooleanArray checkedStates = new SparseBooleanArray();
    private int choiceMode = CHOICE_MODE_NONE;
    private boolean multiSelectAutoScroll;

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * How many rows may be checked: CHOICE_MODE_NONE (leaving it clears the checks), _SINGLE or
     * _MULTIPLE.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        if (choiceMode == CHOICE_MODE_NONE) {
            clearChoices();
        }
    }

    /**
     * Checks or unchecks the row at an adapter position; in single choice mode checking a row
     * unchecks the others.
     */
    public void setItemChecked(int position, boolean checked) {
        if (checked && choiceMode == CHOICE_MODE_SINGLE) {
            checkedStates.clear();
        }
        if (checked) {
            checkedStates.put(position, true);
        } else {
            checkedStates.delete(position);
        }
        refreshCheckedViews();
    }

    /**
     * A tap on a row, as Android's list views take it: in multiple choice mode it toggles the row's checked state,
     * in single choice mode it checks the row; then the item click listener hears it.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (choiceMode == CHOICE_MODE_MULTIPLE) {
            setItemChecked(position, !isItemChecked(position));
        } else if (choiceMode == CHOICE_MODE_SINGLE) {
            setItemChecked(position, true);
        }
        return super.performItemClick(view, position, id);
    }

    public boolean isItemChecked(int position) {
        return checkedStates.get(position);
    }

    public int getCheckedItemCount() {
        return checkedStates.size();
    }

    public void clearChoices() {
        checkedStates.clear();
        refreshCheckedViews();
    }

    /**
     * While on, dragging a multi-selection to the list's edge scrolls the list.
     */
    public void setMultiSelectAutoScrollEnable(boolean enabled) {
        this.multiSelectAutoScroll = enabled;
    }

    public boolean isMultiSelectAutoScrollEnable() {
        return multiSelectAutoScroll;
    }

    private void refreshCheckedViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position == NO_POSITION) {
                continue;
            }
            boolean checked = checkedStates.get(position);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
            child.setActivated(checked);
        }
    }

    /**
     * Base of the app's list adapters.
     *
     * @param <VH> the view holder
     */
    public abstract static class RecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        /**
         * Rebinds every row, after the data changed as a whole.
         */
        public void notifyRecyclerView() {
            notifyDataSetChanged();
        }
    }
}
