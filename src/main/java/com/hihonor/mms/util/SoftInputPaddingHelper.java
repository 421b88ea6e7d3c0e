/*
 * Keeps a target view's bottom padding and a height callback in step with the soft keyboard.
 * attachToView registers a global layout listener, and on each layout pass checkLayoutChange
 * estimates the keyboard height as the root view height minus the navigation bar inset minus the
 * bottom of the visible window frame. That estimate goes to handleKeyboardLayout only when the
 * visible frame or the display rotation has changed since the cached values. The cached frame is
 * updated only when handleKeyboardLayout returns false. detachFromView unregisters the listener
 * and clears the view and the callback.
 */
package com.hihonor.mms.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.rcs.chatbot.ui.RcsChatbotReportActivity;

public class SoftInputPaddingHelper {
    private Activity activity;
    private HeightChangeCallback callback;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Rotation value last read from HwCutoutUtil; handleKeyboardLayout compares it with 1 and 3.
     */
    private int lastDisplayRotate = 0;
    /**
     * Zero until a layout pass in which handleKeyboardLayout returns false, so the first pass
     * nearly always counts as a frame change.
     */
    private int lastVisibleBottom = 0;
    private int lastVisibleWidth = 0;
    private View targetView;

    public interface HeightChangeCallback {
        void onHeightChanged(int height);
    }

    public SoftInputPaddingHelper(Activity activity) {
        this.activity = activity;
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        this.targetView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    private int getVisibleWidth() {
        Rect r = new Rect();
        this.targetView.getWindowVisibleDisplayFrame(r);
        return r.right - r.left;
    }

    /**
     * Heights are clamped at zero, so a diff of -12 is reported as 0; with no callback set nothing
     * is reported.
     */
    private void notifyHeightChanged(int height) {
        HeightChangeCallback heightChangeCallback = this.callback;
        if (heightChangeCallback != null) {
            if (height <= 0) {
                height = 0;
            }
            heightChangeCallback.onHeightChanged(height);
        }
    }

    /**
     * The navigation bar counts only outside multi-window mode and only when it exists. In
     * landscape it also counts only if it sits at the bottom. For example, a 120 px bar gives 120
     * in portrait but 0 in landscape when the bar is on the side.
     */
    private int getBottomInset() {
        boolean isLandscape = this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int navigationBarHeight = (this.activity.isInMultiWindowMode() || !NavigationBarUtils.isNavigationBarExist()) ? 0 : NavigationBarUtils.getNavBarHeight(this.activity, isLandscape);
        return (!isLandscape || NavigationBarUtils.isNavBarAtBottom(this.activity)) ? navigationBarHeight : 0;
    }

    /**
     * Returning true tells checkLayoutChange to keep its cached frame, so the same frame is
     * evaluated again on the next layout pass. Multi-window mode returns at once without any
     * callback.
     */
    private boolean handleKeyboardLayout(int keyboardHeight) {
        if (this.activity.isInMultiWindowMode()) {
            return true;
        }
        // For this activity the callback is never invoked; the bottom padding is reset to 0
        // whenever it differs from the expected value.
        if (this.activity instanceof RcsChatbotReportActivity) {
            if (keyboardHeight > 0) {
                if (this.targetView.getPaddingBottom() != keyboardHeight) {
                    setBottomPadding(0);
                }
            } else if (this.targetView.getPaddingBottom() != 0) {
                setBottomPadding(0);
            }
            return false;
        }
        if (this.activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // In portrait, after rotation 1 or 3 or with leftover padding, the padding is cleared
            // and the rotation is recorded without notifying. Otherwise the callback gets the
            // height. Both branches keep the cache.
            if ((this.lastDisplayRotate == 1 || this.lastDisplayRotate == 3 || this.targetView.getPaddingBottom() != 0)) {
                setBottomPadding(0);
                this.lastDisplayRotate = HwCutoutUtil.getDisplayRotate(this.activity);
                return true;
            }
            notifyHeightChanged(keyboardHeight);
            return true;
        }
        notifyHeightChanged(keyboardHeight);
        if (keyboardHeight > 0) {
            if (this.targetView.getPaddingBottom() != keyboardHeight) {
                setBottomPadding(0);
            }
        } else if (this.targetView.getPaddingBottom() != 0) {
            setBottomPadding(0);
        }
        return false;
    }

    private void onGlobalLayout() {
        checkLayoutChange();
    }

    private void checkLayoutChange() {
        Activity activity = this.activity;
        // Skips layout passes after the activity starts finishing or is destroyed, and before a
        // view is attached.
        if (activity == null || activity.isFinishing() || this.activity.isDestroyed() || this.targetView == null) {
            return;
        }
        int bottomInset = getBottomInset();
        int visibleBottom = getVisibleBottom();
        int visibleWidth = getVisibleWidth();
        if (visibleBottom != this.lastVisibleBottom || visibleWidth != this.lastVisibleWidth) {
            // Example: root 2400, inset 120, visible bottom 1400 gives 880; when the keyboard is
            // hidden and the visible bottom is 2280, the result is 0.
            int heightDiff = this.targetView.getRootView().getHeight() - bottomInset - visibleBottom;
            if (handleKeyboardLayout(heightDiff)) {
                return;
            }
            this.lastVisibleBottom = visibleBottom;
            this.lastVisibleWidth = visibleWidth;
            return;
        }
        // Same visible frame: only re-evaluate when the display rotation changed
        int currentRotation = HwCutoutUtil.getDisplayRotate(this.activity);
        if (this.lastDisplayRotate != currentRotation) {
            // Stored before handling, so the same rotation is not handled again even when
            // handleKeyboardLayout returns true.
            this.lastDisplayRotate = currentRotation;
            int heightDiff = this.targetView.getRootView().getHeight() - bottomInset - visibleBottom;
            if (handleKeyboardLayout(heightDiff)) {
                return;
            }
            this.lastVisibleBottom = visibleBottom;
            this.lastVisibleWidth = visibleWidth;
        }
    }

    private void setBottomPadding(int bottomPadding) {
        View view = this.targetView;
        if (view != null) {
            // Uses relative padding so the start and end values are kept as they are in
            // right-to-left layouts.
            view.setPaddingRelative(view.getPaddingStart(), this.targetView.getPaddingTop(), this.targetView.getPaddingEnd(), bottomPadding);
        }
    }

    public void attachToView(View targetView) {
        if (this.activity == null || targetView == null) {
            return;
        }
        this.targetView = targetView;
        // Kept in a field so detachFromView can remove the exact same listener instance.
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                SoftInputPaddingHelper.this.onGlobalLayout();
            }
        };
        this.targetView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public void detachFromView() {
        // Does nothing when no view was attached or it was already detached.
        if (this.targetView == null || this.layoutListener == null) {
            return;
        }
        this.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        this.layoutListener = null;
        this.targetView = null;
        // The callback is cleared too, so it must be set again after reattaching.
        this.callback = null;
    }

    /**
     * With both caches at zero, the next layout pass treats the frame as changed and recomputes.
     */
    public void resetVisibleMetrics() {
        this.lastVisibleBottom = 0;
        this.lastVisibleWidth = 0;
    }

    /**
     * Can be set before or after attachToView; a null callback suppresses notifications.
     */
    public void setOnGlobalLayoutCallBack(HeightChangeCallback callback) {
        this.callback = callback;
    }
}
