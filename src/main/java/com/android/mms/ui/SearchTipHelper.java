package com.android.mms.ui;

import android.content.Context;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Keeps views out of the display cutout (the notch): the side of the screen it is on gets the
 * room it takes as padding, and the listener is told when the screen turned.
 */
public class SearchTipHelper {
    private final Context context;

    private boolean enabled = true;

    private int lastRotation = -1;

    private OnPositionChangedListener positionListener;

    /** Told the rotation of the screen when it changed. */
    public interface OnPositionChangedListener {
        void onPositionChanged(int rotation);
    }

    public SearchTipHelper(Context context) {
        this.context = context;
    }

    public void setOnPositionChanged(OnPositionChangedListener listener) {
        positionListener = listener;
    }

    /** While disabled (during a search) the views keep their padding. */
    public void setEnabledState(boolean isEnabled) {
        enabled = isEnabled;
    }

    public void show(View view) {
        show(view, true);
    }

    /** The view keeps out of the cutout from now on; keepPadding adds to its own padding. */
    public void show(View view, boolean keepPadding) {
        if (view == null) {
            return;
        }
        final int start = keepPadding ? view.getPaddingStart() : 0;
        final int end = keepPadding ? view.getPaddingEnd() : 0;
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            apply(v, insets, start, end);
            return insets;
        });
        view.requestApplyInsets();
    }

    public void attach(View view) {
        show(view, true);
    }

    /** Applies the last insets of the view again (its layout changed). */
    public void refreshLayout(View view) {
        if (view != null && view.getRootWindowInsets() != null) {
            apply(view, view.getRootWindowInsets(), view.getPaddingStart(), view.getPaddingEnd());
        }
    }

    private void apply(View view, WindowInsets insets, int start, int end) {
        int rotation = rotation();
        if (rotation != lastRotation) {
            lastRotation = rotation;
            if (positionListener != null) {
                positionListener.onPositionChanged(rotation);
            }
        }
        if (!enabled) {
            return;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        Insets safe = cutout == null ? Insets.NONE
                : Insets.of(cutout.getSafeInsetLeft(), 0, cutout.getSafeInsetRight(), 0);
        boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int left = rtl ? safe.right : safe.left;
        int right = rtl ? safe.left : safe.right;
        view.setPaddingRelative(start + left, view.getPaddingTop(), end + right, view.getPaddingBottom());
    }

    private int rotation() {
        WindowManager wm = context.getSystemService(WindowManager.class);
        return wm == null ? 0 : wm.getDefaultDisplay().getRotation();
    }
}
