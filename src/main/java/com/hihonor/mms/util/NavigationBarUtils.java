/*
 * Holds process-wide navigation bar and cutout state and turns it into window decisions for the
 * messaging screens. refreshNavBarState reads a global setting into a flag guarded by statusLock;
 * init does that once, and notifyNavBarChanged rereads it and then calls the registered listeners.
 * Layout helpers combine that flag with orientation, gesture mode, notch settings and display
 * rotation to set negative relative paddings on a view, or to put an activity into immersive mode
 * through LayoutUtils. The last measured bar height and the latest WindowInsets are kept in static
 * fields for callers without a context.
 */
package com.hihonor.mms.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.SafeInsetsUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationBarUtils {
    private static final Object insetStatusLock = new Object();
    /**
     * Filled through addOnNavigationBarChangedListener without duplicates; notifyNavBarChanged
     * walks a copy of it.
     */
    private static final List<NavigationBarListener> listeners = new ArrayList();
    private static boolean mInited = false;
    private static boolean mIsNavBarMinimized = false;
    /**
     * Last height measured by getNavBarHeight or set through setNavBarHeight; returned when
     * getNavBarHeight gets no context, and 0 until one of those runs or after resetNavBarHeight.
     */
    private static int mNavBarHeight = 0;
    /**
     * Read once when the class loads, with 600 when the property is absent; isNavBarAtBottom
     * compares the window's shorter side in dp against it.
     */
    private static final int mlcdDensity = SystemPropertiesEx.getInt("ro.sf.lcd_density", 600);
    private static final Object statusLock = new Object();
    private static WindowInsets windowInsets;

    public interface NavigationBarListener {
        void onNavigationBarChanged();
    }

    private static void refreshNavBarState() {
        synchronized (statusLock) {
            int isNavBarMinimized = Settings.Global.getInt(MmsApp.getApplication().getApplicationContext().getContentResolver(), "navigationbar_is_min", 0);
            CspLog.i("WidgetUtil", "init navigation bar status result : " + isNavBarMinimized);
            // The flag is true when the setting reads 0, which is also the result when the setting
            // is absent, so on such a device isNavBarMinimized and isNavigationBarExist report
            // true.
            mIsNavBarMinimized = isNavBarMinimized == 0;
        }
    }

    public static void init() {
        // Reads the setting only on the first call; later changes reach the flag only through
        // notifyNavBarChanged.
        if (!mInited) {
            refreshNavBarState();
            mInited = true;
        }
    }

    public static void notifyNavBarChanged() {
        // Rereads the setting before notifying, so listeners that call isNavBarMinimized see the
        // new value.
        refreshNavBarState();
        if (listeners.size() != 0) {
            // Iterates over a copy so a listener that adds or removes listeners during its
            // callback does not change the list being walked; null entries are skipped.
            List<NavigationBarListener> list = new ArrayList<>(listeners);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                NavigationBarListener listener = list.get(i);
                if (listener != null) {
                    listener.onNavigationBarChanged();
                }
            }
            list.clear();
        }
    }

    public static boolean isNavBarMinimized() {
        boolean minimized;
        synchronized (statusLock) {
            minimized = mIsNavBarMinimized;
        }
        return minimized;
    }

    public static int getNavBarHeight(Context context, boolean isNotch) {
        Context appContext = context;
        if (appContext == null) {
            // Without a context the value from the last lookup or setNavBarHeight is returned, 0
            // if neither has happened.
            return mNavBarHeight;
        }
        // The height comes from the framework dimension navigation_bar_frame_height, in pixels,
        // and is cached for later calls without a context.
        int identifier = appContext.getResources().getIdentifier("navigation_bar_frame_height", "dimen", "android");
        int length = appContext.getResources().getDimensionPixelSize(identifier);
        mNavBarHeight = length;
        return length;
    }

    /**
     * The bar shows while the setting navigationbar_is_min is 0, which is the state that
     * refreshNavBarState stores.
     */
    public static boolean isNavigationBarExist() {
        // init makes sure the flag has been read at least once before it is returned.
        init();
        return isNavBarMinimized();
    }

    public static int getNavigationBarHeight(Context context) {
        return getNavBarHeight(context, false);
    }

    public static boolean isGestureNavigation(Context context) {
        // A null context counts as gesture navigation.
        if (context == null) {
            return true;
        }
        // Stays 1 when the setting is missing or reading it throws, so only a stored value other
        // than 1 gives false.
        int mode = 1;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), "secure_gesture_navigation");
        } catch (Settings.SettingNotFoundException e) {
            CspLog.d("WidgetUtil", "not found secure_gesture_navigation");
        } catch (Exception e) {
            CspLog.d("WidgetUtil", "get secure_gesture_navigation for exception");
        }
        if (mode == 1) {
            return true;
        }
        return false;
    }

    public static boolean isNotchDisabled(Context context) {
        if (context == null) {
            return false;
        }
        // The setting defaults to 0, so a missing value makes this return true.
        return Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 0;
    }

    /**
     * The same setting as isNotchDisabled: display_notch_status 0, the default, lets windows draw
     * into the cutout area, so the cutout shows.
     */
    public static boolean isCutoutVisible(Context context) {
        return isNotchDisabled(context);
    }

    /**
     * A bar that is not at the bottom of an activity's window stands on its side. Without an
     * activity the window is unknown and the bar counts as at the bottom.
     */
    public static boolean isNavBarOnSide(Context context) {
        return context instanceof Activity && !isNavBarAtBottom((Activity) context);
    }

    public static boolean isNavBarAtBottom(Activity activity) {
        if (activity == null) {
            return true;
        }
        // Only a landscape window can have the bar on its side, and not when the bar flag is set
        // while gesture navigation is on; every other case returns true.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && (!isNavBarMinimized() || !isGestureNavigation(activity))) {
            WindowManager windowManager = activity.getWindowManager();
            if (windowManager == null) {
                CspLog.d("WidgetUtil", "isNavBarAtBottom : windowManager is null");
                return true;
            }
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            // Takes the shorter side of the current window bounds, whichever way the window is
            // turned.
            int screenWidth = windowMetrics.getBounds().height() >= windowMetrics.getBounds().width() ? windowMetrics.getBounds().width() : windowMetrics.getBounds().height();
            Resources resources = activity.getResources();
            if (resources == null) {
                return true;
            }
            Configuration cfg = resources.getConfiguration();
            // A missing configuration or a zero density skips the size test and keeps the bar at
            // the bottom, which also keeps the division below from dividing by zero.
            if (!(cfg == null || cfg.densityDpi == 0)) {
                // Converts pixels to dp as px * 160 / dpi; for example a 1080 px shorter side at
                // 480 dpi gives 360, below the default 600, so the bar is reported on the side.
                if ((screenWidth * 160) / cfg.densityDpi < mlcdDensity) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Enters immersive mode only for a live activity that is neither in multi-window mode nor in a
     * split layout; applyImmersiveModeAlt and applyImmersiveModeCompat below use the same guard
     * and call.
     */
    public static void applyImmersiveMode(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isInMultiWindowMode()
                && !LayoutUtils.isSplitLayout(activity.getResources())) {
            LayoutUtils.enterImmersiveMode(activity);
        }
    }

    public static void applyImmersiveModeAlt(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isInMultiWindowMode()
                && !LayoutUtils.isSplitLayout(activity.getResources())) {
            LayoutUtils.enterImmersiveMode(activity);
        }
    }

    public static void applyImmersiveModeCompat(Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isInMultiWindowMode()
                && !LayoutUtils.isSplitLayout(activity.getResources())) {
            LayoutUtils.enterImmersiveMode(activity);
        }
    }

    /**
     * Opens the conversation that the activity's intent names in the detail pane: the window
     * beside this one in split screen.
     */
    public static void startSplitDetail(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent source = activity.getIntent();
        // Explicit target by class name, carrying the source intent's data URI and all its extras
        // so the compose screen opens the same conversation.
        Intent intent = new Intent().setClassName(activity, "com.android.mms.ui.ComposeMessageActivity");
        if (source != null) {
            intent.setData(source.getData());
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
        }
        // FLAG_ACTIVITY_LAUNCH_ADJACENT takes effect only together with FLAG_ACTIVITY_NEW_TASK, so
        // both are set.
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void addOnNavigationBarChangedListener(NavigationBarListener listener) {
        // Duplicates are ignored, so each listener is called at most once per notifyNavBarChanged.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeOnNavigationBarChangedListener(NavigationBarListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static void applyPadding(Context context, View view, boolean isLandScape, boolean isNavBarAtBottom) {
        if (view != null && context != null) {
            // Negative paddings pull the view under the system bars. Portrait, or landscape while
            // cutout adaptation is off, is handled here; landscape with cutout adaptation goes to
            // applyRotatedPadding.
            if (!isLandScape || !MmsConfig.isCutoutAdaptEnabled()) {
                boolean isNavigationBarMinimized = isNavBarMinimized();
                // Minus the bar height when the bar flag is set, else 0; a 126 px bar gives -126.
                int additionRightPadding = 0 - (isNavigationBarMinimized ? getNavBarHeight(context, isLandScape) : 0);
                if (HwMessageUtils.isSplitOn()) {
                    // In split mode the top gets the negative LayoutUtils offset and the bottom
                    // gets the value above, and the method ends there.
                    view.setPaddingRelative(0, 0 - LayoutUtils.getTopOffset(isNavBarAtBottom), 0, additionRightPadding);
                    return;
                }
                // The top is pulled up by the offset unless the window is portrait with the bar at
                // the bottom.
                int additionTopPadding = (isNavBarAtBottom && !isLandScape) ? 0 : 0 - LayoutUtils.getTopOffset(isNavBarAtBottom);
                // The bottom takes the bar height only in portrait, with the flag set and the bar
                // not at the bottom.
                int additionBottomPadding = (isNavigationBarMinimized && !isLandScape && !isNavBarAtBottom) ? 0 - getNavBarHeight(context, isLandScape) : 0;
                // The end-side value survives only in landscape with the bar on the side, and RTL
                // puts it at the start; LTR landscape, side bar, flag set and a 126 px bar give
                // (0, -offset, -126, 0).
                if (LayoutUtils.isLayoutRtl()) {
                    if (!isLandScape || isNavBarAtBottom) {
                        additionRightPadding = 0;
                    }
                    view.setPaddingRelative(additionRightPadding, additionTopPadding, 0, additionBottomPadding);
                    return;
                }
                if (!isLandScape || isNavBarAtBottom) {
                    additionRightPadding = 0;
                }
                view.setPaddingRelative(0, additionTopPadding, additionRightPadding, additionBottomPadding);
                return;
            }
            applyRotatedPadding(context, view, isLandScape, isNavBarAtBottom);
        }
    }

    public static void setupToolBar(Activity activity, HwToolbar toolbar) {
        // Sets the toolbar as action bar only on the main thread for an activity that is not
        // finishing; otherwise isActivityReady logs and nothing happens.
        if (isActivityReady(activity) && toolbar != null) {
            activity.setActionBar(toolbar);
        }
    }

    private static boolean isActivityReady(Activity activity) {
        if (activity != null && !activity.isFinishing() && Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        CspLog.d("WidgetUtil", "Failed to setupToolBar due to activity state error");
        return false;
    }

    private static void applyRotatedPadding(Context context, View view, boolean isLandScape, boolean isNavBarAtBottom) {
        boolean isNavigationBarMinimized = isNavBarMinimized();
        int curRotation = HwCutoutUtil.getDisplayRotate(context);
        boolean isNavigationBarDisable = isNotchDisabled(context);
        int additionRightPadding = 0 - (isNavigationBarMinimized ? getNavBarHeight(context, isLandScape) : 0);
        int additionLeftPadding = 0;
        // With rotation 3 only the end side changes. For notch type other than 1 it is minus the
        // bar height when the flag is set, else minus the notch size when isNotchDisabled is true
        // and 0 when not; for notch type 1 the notch size is subtracted from the starting value
        // whenever isNotchDisabled is true.
        if (curRotation == 3) {
            if (NotchUtil.getNotchType() != 1) {
                if (!isNavigationBarDisable) {
                    additionRightPadding = !isNavigationBarMinimized ? 0 : 0 - getNavBarHeight(context, isLandScape);
                } else {
                    additionRightPadding -= !isNavigationBarMinimized ? LayoutUtils.getNotchSize() : 0;
                }
            } else {
                additionRightPadding -= isNavigationBarDisable ? LayoutUtils.getNotchSize() : 0;
            }
        } else if (curRotation == 1 && (!isNavBarAtBottom || !NotchUtil.isMultiWindowDirectionFour())) {
            additionLeftPadding = 0 - (isNavigationBarDisable ? LayoutUtils.getNotchSize() : 0);
        }
        int additionTopPadding = 0 - LayoutUtils.getTopOffset(isNavBarAtBottom);
        // The top is always pulled up by the offset and the bottom left at 0; the end side is
        // zeroed when the bar is at the bottom, and RTL swaps start and end.
        if (LayoutUtils.isLayoutRtl()) {
            view.setPaddingRelative(isNavBarAtBottom ? 0 : additionRightPadding, additionTopPadding, additionLeftPadding, 0);
        } else {
            view.setPaddingRelative(additionLeftPadding, additionTopPadding, isNavBarAtBottom ? 0 : additionRightPadding, 0);
        }
    }

    public static void applyCutoutPadding(Context context, View view, boolean isLandScape, boolean isNavBarAtBottom, int navBarHeight) {
        if (view != null && context != null && MmsConfig.isCutoutAdaptEnabled()) {
            // In split mode or with safe insets on, the view's padding is left untouched.
            if (HwMessageUtils.isSplitOn() || SafeInsetsUtils.isSafeInsetsEnabled()) {
                return;
            }
            // Any case other than landscape, rotation 1, LTR and isNotchDisabled true clears the
            // padding.
            if (!isLandScape || HwCutoutUtil.getDisplayRotate(context) != 1 || LayoutUtils.isLayoutRtl() || !isNotchDisabled(context)) {
                view.setPaddingRelative(0, 0, 0, 0);
            } else if (!isNavBarAtBottom || navBarHeight > 0) {
                view.setPaddingRelative(LayoutUtils.getNotchSize(), 0, 0, 0);
            } else {
                view.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }

    public static void applyImmersivePadding(Activity activity, boolean isNavBarAtBottom, boolean insAvailable) {
        // Acts only outside split mode and multi-window with the bar on the side; insAvailable
        // only picks which of the two matching immersive calls runs.
        if (activity != null && !HwMessageUtils.isSplitOn() && !isNavBarAtBottom && !activity.isInMultiWindowMode()) {
            if (insAvailable) {
                applyImmersiveModeCompat(activity);
            } else {
                applyImmersiveModeAlt(activity);
            }
        }
    }

    public static void applyWindowModePadding(Activity mActivity, boolean isLandScape, boolean isNavBarAtBottom) {
        if (mActivity != null) {
            if (!mActivity.isInMultiWindowMode()) {
                // Portrait with the bar at the bottom uses the Alt variant, every other case the
                // Compat one; both check the same guard before entering immersive mode.
                if (!isLandScape && isNavBarAtBottom) {
                    applyImmersiveModeAlt(mActivity);
                } else {
                    applyImmersiveModeCompat(mActivity);
                }
            }
        }
    }

    public static void updateNavigationBar(Activity activity, boolean isLandScape, boolean isNavBarAtBottom) {
        applyWindowModePadding(activity, isLandScape, isNavBarAtBottom);
    }

    public static void applyPaddingUnlessSplit(Activity activity, boolean isLandScape, boolean insAvailable) {
        if (activity != null && !LayoutUtils.isSplitActivity(activity)) {
            // insAvailable is passed in the isNavBarAtBottom position of applyWindowModePadding.
            applyWindowModePadding(activity, isLandScape, insAvailable);
        }
    }

    public static void applyPaddingIfSplitOff(Activity activity, boolean isLandScape, boolean insAvailable) {
        // Does nothing unless split mode is off, insAvailable is true and the activity is not in
        // multi-window mode; orientation then picks Compat or Alt.
        if (activity != null && !HwMessageUtils.isSplitOn() && insAvailable && !activity.isInMultiWindowMode()) {
            if (isLandScape) {
                applyImmersiveModeCompat(activity);
            } else {
                applyImmersiveModeAlt(activity);
            }
        }
    }

    public static void setWindowInsets(WindowInsets windowInsetsIn) {
        // Shares insetStatusLock with getWindowInsets so a reader on another thread sees the
        // latest stored insets; the value is stored as given, null included.
        synchronized (insetStatusLock) {
            windowInsets = windowInsetsIn;
        }
    }

    public static WindowInsets getWindowInsets() {
        WindowInsets insets;
        synchronized (insetStatusLock) {
            insets = windowInsets;
        }
        return insets;
    }

    public static void setNavBarHeight(int navbarHeight) {
        // Replaces the height that getNavBarHeight returns for a null context, until the next
        // lookup with a context.
        mNavBarHeight = navbarHeight;
    }

    public static void resetNavBarHeight() {
        mNavBarHeight = 0;
    }
}
