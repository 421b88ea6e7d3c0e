/*
 * Computes safe-area padding for views on screens with a notch or curved sides, and applies it to
 * them. A SafeInsetsHost installs a listener on the window's decor view. On each insets pass,
 * updateInsets stores the display safe insets, the system-window right and bottom insets and the
 * display rotation in static fields. The padding methods read that shared state and wrap it with a
 * CutoutConfig, an offset and a rotation in an InsetsSnapshot. They then choose a value for each
 * side from the rotation, the layout direction and the navigation bar state. Until the listener
 * has run once, the stored insets read as 0 and the stored rotation as -1.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.SafeNumberParser;

import config.BuildFlags;

/**
 * 安全区适配的通用工具类
 */
public class SafeInsetsUtils {
    private static final String TAG = "SafeInsetsUtils";
    /**
     * Display safe insets from the last updateInsets pass; they stay at their previous values when
     * the platform returns no bounds.
     */
    private static int insetLeft;
    private static int insetTop;
    private static int insetRight;
    private static int insetBottom;
    /**
     * System-window insets from the same pass; systemInsetRight is also passed as the side value
     * when computing the left padding.
     */
    private static int systemInsetRight;
    private static int systemInsetBottom;
    /**
     * Holds -1 until updateInsets runs, so it matches none of the Surface rotation constants that
     * callers compare it with.
     */
    private static int rotation = -1;
    /**
     * Written by applyPaddingWithInsets just before rightPadding and read only by clampRight, so
     * it keeps whatever the last padding call left in it.
     */
    private static boolean sideFlag = false;

    static {
        // A missing or empty property means no curved side; otherwise the first comma-separated
        // field is parsed as the mode, falling back to 0 when it is not a number.
        String ret = SystemPropertiesEx.get("msc.config.curved_side_disp", "");
        curvedSideEnabled = !TextUtils.isEmpty(ret); //true:有曲面 false:无曲面
        String[] curvedSideArr = ret.split(",");
        curvedSideMode = curvedSideArr.length > 0
                ? SafeNumberParser.safeParseInt(curvedSideArr[0], 0, TAG,
                        "No curved side.") : 0;
    }

    public static final boolean curvedSideEnabled;
    public static final int curvedSideMode;

    /** Immutable snapshot for inset calculations. */
    public static final class InsetsSnapshot {
        private Rect rect;
        private CutoutConfig config;
        private int offset;
        private int rotation;

        /**
         * Stores the references as given; offset is the base value that each padding method adds
         * its chosen inset to, even when no inset applies.
         */
        public InsetsSnapshot(Rect rect, CutoutConfig config, int offset, int rotation) {
            this.rect = rect;
            this.config = config;
            this.offset = offset;
            this.rotation = rotation;
        }

        public int getOffset() {
            return offset;
        }

        public int getRotation() {
            return rotation;
        }

        public CutoutConfig getConfig() {
            return config;
        }

        public Rect getRect() {
            return rect;
        }
    }

    public static void applyInsetsIfNeeded(
            View root, InsetsApplier applier, int orientation, boolean landscapeChanged) {
        if (!SafeInsetsUtils.isSafeInsetsEnabled() || root == null || applier == null) {
            return;
        }

        // Applies only in portrait (orientation 0), and only when the applier asks for it or the
        // landscape state has changed; all values come from the stored static state.
        if (orientation == 0
                && (applier.shouldApplyInsets() || landscapeChanged)) {
            applier.applyInsets(
                    root,
                    SafeInsetsUtils.getInsetsRect(),
                    SafeInsetsUtils.getSystemInsetRight(),
                    SafeInsetsUtils.getSystemInsetBottom(),
                    SafeInsetsUtils.getRotation());
        }
    }

    public static void dispatchInsets(View root, android.view.WindowInsets insets) {
        if (root == null || insets == null) {
            return;
        }
        root.dispatchApplyWindowInsets(insets);
    }

    /**
     * Builds a new Rect on each call, so callers can change the result without touching the stored
     * fields.
     */
    public static Rect getInsetsRect() {
        return new Rect(insetLeft, insetTop, insetRight, insetBottom);
    }

    public static int getSystemInsetBottom() {
        return systemInsetBottom;
    }

    public static int getSystemInsetRight() {
        return systemInsetRight;
    }

    public static int getRotation() {
        return rotation;
    }

    /**
     * Returns the system bottom inset unchanged when the config asks for it. Otherwise the choice
     * depends on rotation and on whether the navigation bar is minimized.
     */
    private static int bottomInset(Rect insets, int systemInsetBottom, int rotation, CutoutConfig config) {
        int padding = systemInsetBottom;
        if (!config.isSystemBottomInset()) {
            if (rotation == Surface.ROTATION_0) {
                if (!NavigationBarUtils.isNavBarMinimized()) {
                    // With a full navigation bar in portrait, the safe bottom is used only if the
                    // bottom inset is enabled; otherwise the padding is 0.
                    padding = config.isBottomInsetEnabled() ? insets.bottom : 0;
                } else if (!config.isNavBarBottomEnabled()) {
                    padding = insets.bottom;
                } else {
                    padding = NavigationBarUtils.getNavBarHeight(MmsApp.getApplication().getApplicationContext(), false);
                    // && binds tighter than ||, so the value drops to 0 when the system inset is
                    // larger than the nav bar height or when neither bottom-inset mode is on. For
                    // example, a nav bar of 100 with a system inset of 120 gives 0.
                    if (systemInsetBottom > padding
                            || !com.hihonor.mms.util.NotchUtil.isBottomInsetMode()
                            && !com.hihonor.mms.util.NotchUtil.isBottomInsetCompatMode()) {
                        padding = 0;
                    }
                }
            } else {
                padding = insets.bottom;
            }
        }

        return padding;
    }

    private static int rightInset(Rect insets, int rightInset, int rotation, CutoutConfig config, int orientation) {
        // Only rotations 90 and 270 are cleared here; in LTR the right side is cleared when
        // orientation is 0, and in RTL when it is not.
        if (config.isLandscapeSideIgnored()) {
            // 横屏时按方向消除右边padding
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                if ((!LayoutUtils.isLayoutRtl() && orientation == 0)
                        || (LayoutUtils.isLayoutRtl() && orientation != 0)) {
                    return 0;
                }
            }
        }

        // Padding is applied through setPaddingRelative, so "right" means end; from here on, every
        // later branch runs only for LTR layouts.
        if (rotation == Surface.ROTATION_0 || LayoutUtils.isLayoutRtl()) {
            return getRightEdge(insets);
        } else if (rotation == Surface.ROTATION_90) {
            if (!config.isNavBarSideEnabled()) {
                return getRightEdge(insets);
            } else {
                // Rotation 90 with side nav bar handling takes the system inset, whatever the safe
                // right is.
                return rightInset;
            }
        } else if (rotation == Surface.ROTATION_270) {
            if (!config.isNavBarSideEnabled() || !NavigationBarUtils.isNavBarMinimized()) {
                if (NavigationBarUtils.isNavBarMinimized()) {
                    // Minimized nav bar without side handling: clampRight gives 0 unless the nav
                    // bar is on the side.
                    return clampRight(rightInset, insets);
                } else {
                    return getRightEdge(insets);
                }
            } else {
                // 需要处理横屏时的侧边安全区
                if (rightInset > insets.right) {
                    return rightInset;
                }
                return getRightEdge(insets);
            }
        } else {
            return getRightEdge(insets);
        }
    }

    private static int leftInset(Rect insets, int leftInset, int rotation, CutoutConfig config, int orientation) {
        // Mirror of the right-side rule: in LTR the left side is cleared when orientation is not
        // 0, and in RTL when it is 0.
        if (config.isLandscapeSideIgnored()) {
            // 横屏时按方向消除左边padding
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                if ((!LayoutUtils.isLayoutRtl() && orientation != 0)
                        || (LayoutUtils.isLayoutRtl() && orientation == 0)) {
                    return 0;
                }
            }
        }
        // Later branches run only for RTL layouts, where getLeftEdge returns insets.right.
        if (rotation == Surface.ROTATION_0 || !LayoutUtils.isLayoutRtl()) {
            return getLeftEdge(insets);
        } else if (rotation == Surface.ROTATION_90) {
            if (!config.isNavBarSideEnabled()) {
                return getLeftEdge(insets);
            } else {
                return leftInset;
            }
        } else if (rotation == Surface.ROTATION_270) {
            if (!config.isNavBarSideEnabled() || !NavigationBarUtils.isNavBarMinimized()) {
                if (NavigationBarUtils.isNavBarMinimized()) {
                    // Unlike the right side, a minimized nav bar at rotation 270 always gives 0
                    // here, whatever sideFlag holds.
                    return 0;
                } else {
                    return getLeftEdge(insets);
                }
            } else {
                // 需要处理横屏时的侧边安全区
                if (leftInset < insets.right) {
                    return getLeftEdge(insets);
                }
                return leftInset;
            }
        } else {
            return getLeftEdge(insets);
        }
    }

    private static int clampRight(int rightInset, Rect insets) {
        // Called only for LTR at rotation 270, so getRightEdge is insets.right; without a side nav
        // bar the result is 0.
        if (sideFlag) {
            if (rightInset > insets.right) {
                return rightInset;
            } else {
                return getRightEdge(insets);
            }
        } else {
            return 0;
        }
    }

    public static int getRightEdge(@NonNull Rect insets) {
        // Swaps sides in RTL because callers write this value as end padding, which is the
        // physical left there.
        return LayoutUtils.isLayoutRtl() ? insets.left : insets.right;
    }

    public static int getLeftEdge(@NonNull Rect insets) {
        return LayoutUtils.isLayoutRtl() ? insets.right : insets.left;
    }

    public static int bottomPadding(@NonNull InsetsSnapshot snapshot, int systemInsetBottom) {
        if (snapshot == null) {
            return 0;
        }
        Rect insets = snapshot.getRect();
        CutoutConfig config = snapshot.getConfig();
        int padding = snapshot.getOffset();
        // The bottom inset is added only when either bottom flag is set; otherwise only the offset
        // is returned.
        if (insets != null && config != null && (config.isBottomInsetEnabled() || config.isNavBarBottomEnabled())) {
            padding += bottomInset(insets, systemInsetBottom, snapshot.getRotation(), config);
        }
        return padding;
    }

    public static int rightPadding(@NonNull InsetsSnapshot snapshot, int systemInsetRight, int orientation) {
        if (snapshot == null) {
            return 0;
        }
        Rect insets = snapshot.getRect();
        CutoutConfig config = snapshot.getConfig();
        int padding = snapshot.getOffset();
        if (config != null && insets != null) {
            if (config.isRightInsetEnabled()) {
                padding += rightInset(insets, systemInsetRight, snapshot.getRotation(), config, orientation);
            } else if (config.isNavBarSideEnabled()) {
                padding += (!LayoutUtils.isLayoutRtl() && NavigationBarUtils.isNavBarMinimized()
                        && systemInsetRight >= insets.right) ? systemInsetRight : 0;
            }
        }
        return padding;
    }

    public static int leftPadding(@NonNull InsetsSnapshot snapshot, int systemInsetRight, int orientation) {
        if (snapshot == null) {
            return 0;
        }
        Rect insets = snapshot.getRect();
        CutoutConfig config = snapshot.getConfig();
        int padding = snapshot.getOffset();
        if (config != null && insets != null) {
            if (config.isLeftInsetEnabled()) {
                padding += leftInset(insets, systemInsetRight, snapshot.getRotation(), config, orientation);
            } else if (config.isNavBarSideEnabled()) {
                // Same rule as rightPadding, but for RTL, where the start side sits next to the
                // side nav bar.
                padding += (LayoutUtils.isLayoutRtl() && NavigationBarUtils.isNavBarMinimized()
                        && systemInsetRight >= insets.right) ? systemInsetRight : 0;
            }
        }
        return padding;
    }

    public static int topPadding(@NonNull InsetsSnapshot snapshot, Context context) {
        if (snapshot == null) {
            return 0;
        }
        Rect insets = snapshot.getRect();
        CutoutConfig config = snapshot.getConfig();
        int padding = snapshot.getOffset();
        if (config != null && insets != null) {
            if (config.isTopInsetEnabled()) {
                // A portrait top inset of 0 falls back to the status bar height, so content is
                // still pushed below it.
                if (insets.top == 0 && snapshot.getRotation() == Surface.ROTATION_0) {
                    padding += LayoutUtils.getStatusBarHeight();
                } else {
                    padding += insets.top;
                }
            }
        }
        return padding;
    }

    /**
     * Same left value that applyPaddingWithInsets computes with a zero offset, but with no side
     * effects; root must be non-null.
     */
    public static int computeLeftPadding(View root, boolean disableLeft, boolean disableRight) {
        CutoutConfig config = new CutoutConfig();
        config.setForbidLeftInset(disableLeft);
        config.setForbidRightInset(disableRight);
        Rect insets = SafeInsetsUtils.getInsetsRect();
        int rotation = HwCutoutUtil.getDisplayRotate(root.getContext());
        InsetsSnapshot snapshot = new InsetsSnapshot(insets, config,
                0, rotation);
        int systemInsetRight = SafeInsetsUtils.getSystemInsetRight();
        return SafeInsetsUtils.leftPadding(snapshot, systemInsetRight, 0);
    }

    public static boolean isValueChanged(int insets, int paddingRightReal) {
        return insets != paddingRightReal;
    }

    public static boolean isRectChanged(Rect current, Rect target) {
        // A null on either side counts as a change, so callers reapply padding.
        return current == null
                || target == null
                || current.left != target.left
                || current.right != target.right
                || current.top != target.top
                || current.bottom != target.bottom;
    }

    /** The smallest height, in pixels, that counts as a keyboard shown. */
    public static final int MIN_KEYBOARD_HEIGHT = 200;

    /** Whether the views lay themselves out without the safe insets. */
    public static boolean isInsetsIgnored() {
        return !isSafeInsetsEnabled();
    }

    /** Whether the views take the safe insets as padding. */
    public static boolean isSafeInsetsApplied() {
        return isSafeInsetsEnabled();
    }

    /**
     * Gives the view the padding of the safe insets, on the sides not forbidden.
     */
    public static void applySafeInsets(View view, boolean forbidLeftInset, boolean forbidRightInset) {
        if (view != null && isSafeInsetsEnabled()) {
            applyDefaultPadding(view, forbidLeftInset, forbidRightInset);
        }
    }

    public static boolean isSafeInsetsEnabled() {
        // False in split mode or when the build lacks support; with the cutout check on, it also
        // needs a notch or a curved side.
        if (BuildFlags.isSafeInsetsSupported() && !(HwMessageUtils.isSplitOn())) {
            if (BuildFlags.REQUIRE_CUTOUT_CHECK) {
                return HwNotchSizeUtil.hasNotchInScreen() || curvedSideEnabled;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 重置padding.
     *
     * @param view
     * 适配的布局
     */
    public static void refreshPadding(View view) {
        if (view == null) {
            return;
        }
        // Writes back the view's own relative padding, so the values stay the same.
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(),
                view.getPaddingBottom());
    }

    /**
     * 适配安全区维度：左右Padding.
     *
     * @param view
     *            适配的布局View
     * @param forbidLeftInset
     *            设置是否禁止左侧Inset
     * @param forbidRightInset
     *            设置是否禁止右侧Inset
     * @param orientation
     *            屏幕显示方向（竖屏-0）
     */
    public static void applyPadding(View view, boolean forbidLeftInset, boolean forbidRightInset, int orientation) {
        if (view == null || !SafeInsetsUtils.isSafeInsetsEnabled()) {
            return;
        }
        // Portrait, set insets.
        if (orientation == 0) {
            // Any other orientation also clears the top and bottom padding, not just the sides.
            SafeInsetsUtils.applyDefaultPadding(view, forbidLeftInset, forbidRightInset);
        } else {
            // Other orientation, reset padding.
            view.setPaddingRelative(0, 0, 0, 0);
        }
    }

    /**
     * 应用默认补偿方案
     *
     * @param view 需要添加 padding 的 view
     * @param forbidLeftInset 禁止左侧 inset
     * @param forbidRightInset 禁止右侧 inset
     */
    public static void applyDefaultPadding(View view, boolean forbidLeftInset, boolean forbidRightInset) {
        applyPaddingWithInsets(view, forbidLeftInset, forbidRightInset, 0, 0);
    }

    /**
     * 应用自定义补偿方案
     *
     * @param view 需要添加 padding 的 view
     * @param forbidLeftInset 禁止左侧 inset
     * @param forbidRightInset 禁止右侧 inset
     * @param leftOffset 左侧额外补偿
     * @param rightOffset 右侧额外补偿
     */
    public static void applyPaddingWithInsets(
            View view,
            boolean forbidLeftInset,
            boolean forbidRightInset,
            int leftOffset,
            int rightOffset) {
        if (view == null || !SafeInsetsUtils.isSafeInsetsEnabled()) {
            return;
        }
        // Only the forbid flags are set; all other decisions come from the stored insets and the
        // rotation read here.
        CutoutConfig config = new CutoutConfig();
        config.setForbidLeftInset(forbidLeftInset);
        config.setForbidRightInset(forbidRightInset);
        Rect insets = SafeInsetsUtils.getInsetsRect();
        // The rotation is read fresh from the view's context rather than taken from the stored
        // rotation field.
        int rotation = HwCutoutUtil.getDisplayRotate(view.getContext());
        int paddingLeftReal = SafeInsetsUtils.leftPadding(
                new InsetsSnapshot(
                        insets,
                        config,
                        leftOffset,
                        rotation),
                SafeInsetsUtils.getSystemInsetRight(),
                0);
        InsetsSnapshot snapshot = new InsetsSnapshot(
                insets,
                config,
                rightOffset,
                rotation);
        // Must come before rightPadding, because clampRight reads sideFlag; leftPadding never
        // reads it.
        sideFlag = NavigationBarUtils.isNavBarOnSide(view.getContext());
        int paddingRightReal = SafeInsetsUtils.rightPadding(
                snapshot, SafeInsetsUtils.getSystemInsetRight(), 0);
        // The left value goes to start and the right value to end, while top and bottom keep their
        // current values.
        view.setPaddingRelative(paddingLeftReal, view.getPaddingTop(),
                paddingRightReal, view.getPaddingBottom());
    }

    /**
     * interface for set window safe insets mode.
     */
    public interface SafeInsetsHost {
        /**
         * host is interrupt set.
         *
         * @return host set interrupt.
         */
        boolean isInterruptChanged();

        /**
         * is support ring safe insets mode.
         *
         * @return is support on ring mode.
         */
        default boolean isSupportRingSafeInsets() {
            return true;
        }

        default void setSafeInsetsMode(Window window) {
            if (!SafeInsetsUtils.isSafeInsetsEnabled()) {
                return;
            }
            if (window == null) {
                CspLog.d(TAG, "set window safe insets mode, but window is null.");
                return;
            }
            if (isSupportRingSafeInsets()) {
                WindowManagerEx.LayoutParamsEx layoutParamsEx
                        = new WindowManagerEx.LayoutParamsEx(window.getAttributes());
                // Side mode 1 is set on a wrapper of the window's current attributes, and only
                // when ring mode is supported.
                layoutParamsEx.setDisplaySideMode(1);
            }
            View decorView = null;
            // A failure to get the decor view is logged and then treated as a missing decor view.
            try {
                decorView = window.getDecorView();
            } catch (ArrayIndexOutOfBoundsException e) {
                CspLog.d(TAG, "window get DecorView error");
            }
            if (decorView == null) {
                CspLog.d(TAG, "set decor view window insets listener,"
                        + " but decorView is null.");
                return;
            }
            // 获取屏幕安全区距离
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    if (view == null) {
                        return null;
                    }
                    // While the host is interrupted, the stored state and the callback are
                    // skipped, but the insets still reach the view's default handling.
                    if (!isInterruptChanged()) {
                        updateInsets(insets);
                        onWindowInsetsChanged(insets);
                    }
                    return view.onApplyWindowInsets(insets);
                }
            });
        }

        /**
         * onWindowInsetsChanged, 接收 WindowInsets 变化
         *
         * @param insets
         */
        void onWindowInsetsChanged(WindowInsets insets);
    }

    private static void updateInsets(WindowInsets insets) {
        if (insets == null) {
            return;
        }
        Rect bounds = WindowManagerEx.LayoutParamsEx.getDisplaySafeInsets(insets);
        // Get insets.
        if (null != bounds) {
            insetLeft = bounds.left;
            insetTop = bounds.top;
            insetRight = bounds.right;
            insetBottom = bounds.bottom;
        }

        systemInsetRight = insets.getSystemWindowInsetRight();
        systemInsetBottom = insets.getSystemWindowInsetBottom();
        // The rotation comes from the application context, so it does not depend on any one
        // window.
        rotation = HwCutoutUtil.getDisplayRotate(MmsApp.getApplication().getApplicationContext());
    }

    /**
     * 适配安全区维度：底部Inset，左右Padding.
     *
     * @param view
     *            适配的布局View
     * @param applier
     *            需要的额外选项
     * @param orientation
     *            屏幕显示方向（竖屏-0）
     */
    public static void applyInsets(View view, InsetsApplier applier, int orientation) {
        // With landscapeChanged false, padding is applied only in portrait and only when the
        // applier says it should be.
        SafeInsetsUtils.applyInsetsIfNeeded(view, applier, orientation, false);
    }
}
