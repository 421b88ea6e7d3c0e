/*
 * A recycler view that keeps touch gestures to itself. Nested scrolling is off in every
 * constructor, each dispatched event asks the parent not to intercept, and setIsClickIntercepted
 * can make onTouchEvent refuse events.
 */
package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

public class VcardRecyclerView extends HwRecyclerView {

    private boolean clickIntercepted = false;

    public VcardRecyclerView(Context context) {
        super(context);
        setNestedScrollingEnabled(false);
    }

    public VcardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    public VcardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every event, the down event included, so scrolling parents do not take over the
        // gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            CspLog.d("VcardRecyclerView", "onTouchEvent event is null.");
            return false;
        } else if (clickIntercepted) {
            CspLog.i("VcardRecyclerView", "onTouchEvent event is intercepted.");
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setIsClickIntercepted(boolean intercepted) {
        clickIntercepted = intercepted;
    }
}
