/*
 * Shows pressed feedback by swapping the background on each touch event before passing the event
 * to the children as usual.
 */
package com.hihonor.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.hihonor.mms.R;

/**
 * SearchView LinearLayout
 *
 */
public class SearchViewLinearLayout extends LinearLayout {
    public SearchViewLinearLayout(Context context) {
        super(context);
    }

    public SearchViewLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchViewLinearLayout(Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        int action = motionEvent.getAction();
        // Down and move show the pressed background; up, cancel and any other action bring back
        // the edit background.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            setBackgroundResource(R.drawable.message_search_view_click_bg);
        } else {
            setBackgroundResource(R.drawable.message_search_view_edit_bg);
        }
        return super.dispatchTouchEvent(motionEvent);
    }
}
