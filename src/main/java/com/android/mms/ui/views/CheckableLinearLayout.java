/*
 * Linear layout that reports and changes its checked state through a child view with the platform
 * id android.R.id.checkbox. Each Checkable method looks that child up on first use and caches it.
 * If no such child exists, isChecked reports false and setChecked and toggle do nothing.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * Cached child found by id. It stays null until a lookup succeeds, so a missing child is
     * searched for again on every call.
     */
    Checkable mCheckbox;

    /**
     * constructor
     *
     * @param context Context
     */
    public CheckableLinearLayout(Context context) {
        super(context);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet holds attribute
     */
    public CheckableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor
     *
     * @param context Context
     * @param attrs AttributeSet holds attribute
     * @param defStyleAttr default style attribute
     */
    public CheckableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        if (mCheckbox == null) {
            // The child with this id must implement Checkable, or the cast throws
            // ClassCastException.
            mCheckbox = (Checkable) findViewById(android.R.id.checkbox);
        }
        return ((mCheckbox != null) ? mCheckbox.isChecked() : false);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckbox == null) {
            mCheckbox = (Checkable) findViewById(android.R.id.checkbox);
        }
        if (mCheckbox != null) {
            mCheckbox.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        if (mCheckbox == null) {
            mCheckbox = (Checkable) findViewById(android.R.id.checkbox);
        }
        if (mCheckbox != null) {
            mCheckbox.toggle();
        }
    }

}
