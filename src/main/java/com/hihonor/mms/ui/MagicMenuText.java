/*
 * Menu label with an icon above its text, wrapping to at most two lines with an ending ellipsis.
 * setIcon scales the icon down to fit a 32 dp square, keeping its aspect ratio. After inflation it
 * is marked activated; while deactivated it draws at 30% opacity and consumes touches without
 * clicking, showing a toast on release only if a toast resource is set.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * Menu text view with a top icon that is dimmed while deactivated.
 */
public class MagicMenuText extends HwTextView {
    private int toastResId = 0;
    private int maxIconSize = 0;

    public MagicMenuText(Context context) {
        super(context);
        init();
    }

    public MagicMenuText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MagicMenuText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 32 dp in pixels, rounded: density 2 gives 64.5, truncated to 64.
        maxIconSize = (int) (getResources().getDisplayMetrics().density * 32 + 0.5f);
        setupTextLayout();
    }

    private void setupTextLayout() {
        setSingleLine(false);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // dim the view while deactivated
        if (!isActivated()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1.0f);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Activation is set only here, so an instance built in code rather than inflated starts
        // deactivated and dimmed until setActivated(true) is called.
        setActivated(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isActivated()) {
            return super.onTouchEvent(motionEvent);
        }

        if (toastResId == 0) {
            return true;
        }

        if (motionEvent == null) {
            CspLog.d("MagicUIMenuText", "motionEvent is null when onTouchEvent called.");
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

    /**
     * set text icon
     *
     * @param resId resId
     */
    public void setIcon(int resId) {
        // Loads the drawable with the context's theme and hands it to the scaling overload.
        setIcon(this.getContext().getResources().getDrawable(resId, this.getContext().getTheme()));
    }

    /**
     * set text icon
     *
     * @param icon icon
     */
    public void setIcon(Drawable icon) {
        if (icon == null) {
            return;
        }

        int intrinsicWidth = icon.getIntrinsicWidth();
        int intrinsicHeight = icon.getIntrinsicHeight();
        // Width is capped first, scaling height by the same factor: with a 64 px cap a 128 by 96
        // icon becomes 64 by 48.
        if ((intrinsicWidth > maxIconSize) && intrinsicWidth != 0) {
            intrinsicHeight = (int) (intrinsicHeight * ((float) maxIconSize / intrinsicWidth));
            intrinsicWidth = maxIconSize;
        }

        // The height check then catches tall icons: 48 by 128 becomes 24 by 64.
        if ((intrinsicHeight > maxIconSize) && intrinsicHeight != 0) {
            intrinsicWidth = (int) (intrinsicWidth * ((float) maxIconSize / intrinsicHeight));
            intrinsicHeight = maxIconSize;
        }
        // Bounds start at the origin with the capped size, so the top slot draws the icon at that
        // size rather than its intrinsic one.
        icon.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        // uses the bounds set above
        setCompoundDrawables(null, icon, null, null);
    }
}
