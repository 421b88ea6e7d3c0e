/*
 * Image view for menu icons, capped at 24 dp, that starts activated. When a caller deactivates it,
 * onDraw lowers its opacity to 30% and onTouchEvent consumes every event without passing it on,
 * showing a toast on release only when a toast resource is set.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;

/**
 * Menu icon view that is dimmed while deactivated.
 */
public class MagicMenuImage extends HwImageView {
    private int toastResId = 0;
    private int maxIconSize = 0;

    public MagicMenuImage(Context context) {
        super(context);
        init();
    }

    public MagicMenuImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MagicMenuImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 24 dp in pixels, rounded: density 3 gives 72.5, truncated to 72.
        maxIconSize = (int) (getResources().getDisplayMetrics().density * 24 + 0.5f);
        setMaxWidth(maxIconSize);
        setMaxHeight(maxIconSize);
        setActivated(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isActivated()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1.0f);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Deactivated, the view consumes every event so no click fires; with no toast resource it
        // stays silent.
        if (isActivated()) {
            return super.onTouchEvent(motionEvent);
        }

        if (toastResId == 0) {
            return true;
        }

        if (motionEvent == null) {
            CspLog.d("MagicUIMenuImage", "motionEvent is null when onTouchEvent called");
            return true;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                Toast.makeText(getContext(), toastResId, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return true;
    }
}
