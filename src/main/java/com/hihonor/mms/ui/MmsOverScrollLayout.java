package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hihonor.uikit.hwoverscrolllayout.widget.HwOverScrollLayout;

/**
 * mms over scroll layout , within this layout mms can intercept the touch event for temporary forbidden over scroll.
 *
 */
public class MmsOverScrollLayout extends HwOverScrollLayout {
    private boolean allowInterceptTouchEvent = true;

    public MmsOverScrollLayout(Context context) {
        super(context);
    }

    public MmsOverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MmsOverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * dispatch touch event
     *
     * @param ev MotionEventS
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A null event is reported as not handled.
        if (ev == null) {
            return false;
        }
        // apply the intercept switch at the start of each gesture
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The switch is read only at ACTION_DOWN, so a change made during a gesture applies
            // from the next gesture.
            setDisallowInterceptTouchEvent(!allowInterceptTouchEvent);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * set interceptTouchEvent intercept or not
     *
     * @param allow allow
     */
    public void setAllowInterceptTouchEvent(boolean allow) {
        // Takes effect at the next ACTION_DOWN, not during the current gesture.
        allowInterceptTouchEvent = allow;
    }

}
