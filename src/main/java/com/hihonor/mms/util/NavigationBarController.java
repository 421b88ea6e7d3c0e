/*
 * Sets the padding of activity content views so they clear the system navigation bar, and sets the
 * window's navigation bar colour and contrast enforcement. Callers build a BarParams that holds
 * the views and layout flags. They then call either attachInsetListener or updateNavigationBar.
 * attachInsetListener runs one update at once and runs it again whenever the decor view's bottom
 * system inset or the gesture-navigation setting changes; updateNavigationBar runs a single pass.
 * dispatchUpdate picks one of two padding routines by ActivityType; each reads rotation, window
 * mode, screen kind and flags, and writes either 0, the navigation bar height as bottom padding,
 * or that height as right padding in some landscape layouts. The controller is one shared
 * instance, so its inset and height fields are shared by every activity that uses it.
 */
package com.hihonor.mms.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.FoldUtils;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.foldscreen.FoldDeviceUtils;

/**
 * Navigation bar controller for each activity
 *
 */

public class NavigationBarController {

    private static final String TAG = "NavigationBarController";

    // Display rotation values returned by HwCutoutUtil.getDisplayRotate
    private static final int ROTATION_90 = 1;

    /**
     * Besides the landscape test, a 270-degree rotation adds the second notch-size entry to the
     * right padding.
     */
    private static final int ROTATION_270 = 3;

    // Window modes returned by HwMessageUtils.getActivityWindowMode
    private static final int WINDOW_MODE_LS = 100;

    /**
     * In this workspace window mode isLandscapeLayout treats a rotated activity as landscape even
     * in multi-window, and applyPadding checks it for portrait split screen.
     */
    private static final int WINDOW_MODE_LS_WORKSPACE = 101;

    /**
     * In multi-window this expand mode makes both update routines zero the padding regardless of
     * rotation.
     */
    private static final int WINDOW_MODE_LS_EXPAND = 102;

    // Fallback bottom padding when no usable navigation bar height is known
    private static final int DEFAULT_HEIGHT = 144;

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile NavigationBarController instance = null;

    /**
     * Gesture-navigation setting read by the last update; the inset listener compares it with the
     * current setting to decide whether to update again.
     */
    private boolean gestureNavMode;

    /**
     * Bottom system-window inset seen at the end of the previous listener pass, used to detect a
     * change.
     */
    private int lastBottomInset;

    /**
     * Latest bottom system-window inset from any attached listener, and 0 until a listener has
     * run. Full-fold gesture branches pad only when it is nonzero or the activity is in neither
     * multi-window nor freeform mode.
     */
    private int bottomInset;

    /**
     * Whether the latest listener pass saw a different bottom inset from the pass before it.
     */
    private boolean bottomInsetChanged;

    /**
     * Reloaded from NavigationBarUtils at each padding pass before use, so the landscape notch
     * addition does not build up across calls.
     */
    private int navBarHeight;

    /**
     * Last height of at least 10 used in a full-fold gesture branch; it stands in when a later
     * reading is below 10.
     */
    private int savedNavBarHeight;

    /**
     * Private so that getInstance is the only way to obtain a controller.
     */
    private NavigationBarController() {
    }

    /**
     * Instance instance.
     *
     * @return the instance of NavigationBarController
     */

    public static NavigationBarController getInstance() {
        // Checked once without the lock, then again inside it, so two threads racing here still
        // create only one instance.
        if (instance == null) {
            synchronized (NavigationBarController.class) {
                if (instance == null) {
                    instance = new NavigationBarController();
                }
            }
        }
        return instance;
    }

    /**
     * True when split-screen content should get no navigation bar padding: in the expand window
     * mode, or in the LS window mode in portrait on a screen that is not a full fold. Example: LS
     * mode at rotation 0 on a non-fold screen gives true; the same at rotation 1 gives false.
     * updateForMultiWindow applies the same test.
     */
    private boolean isSplitPaddingNeeded(BarParams params) {
        int uiMode = HwMessageUtils.getActivityWindowMode(params.activity);
        boolean isLsLayout = uiMode == WINDOW_MODE_LS;
        boolean isLsExpandLayout = uiMode == WINDOW_MODE_LS_EXPAND;
        int displayRotate = HwCutoutUtil.getDisplayRotate(params.activity);
        boolean isLandscapeLayoutTmp = displayRotate == ROTATION_90 || displayRotate == ROTATION_270;
        if ((!isLandscapeLayoutTmp && isLsLayout && !HwMessageUtils.isFullFoldScreen())
                || isLsExpandLayout) {
            return true;
        }
        return false;
    }

    /**
     * True when the display is rotated 90 or 270 degrees and the activity is either in the
     * workspace window mode or not in multi-window; callers then move the padding to the right
     * edge. A rotated activity in ordinary split screen gives false.
     */
    private boolean isLandscapeLayout(BarParams params) {
        boolean isLsWorkSpaceLayout =
                HwMessageUtils.getActivityWindowMode(params.activity)
                        == WINDOW_MODE_LS_WORKSPACE;
        int displayRotate = HwCutoutUtil.getDisplayRotate(params.activity);
        boolean landscapeLayoutTmp = displayRotate == ROTATION_90 || displayRotate == ROTATION_270;
        if (landscapeLayoutTmp && isLsWorkSpaceLayout) {
            return true;
        }
        if (landscapeLayoutTmp && !params.activity.isInMultiWindowMode()) {
            return true;
        }
        return false;
    }

    /**
     * The first group goes to updateForBaseActivity, which sends some multi-window cases through
     * updateForMultiWindow. The second group goes to updateNavigationBarForMultiSelection, which
     * handles every layout in one method.
     */
    private void dispatchUpdate(ActivityType type, BarParams params) {
        switch (type) {
            case BASE_ACTIVITY:
            case BASE_FRAGMENT_ACTIVITY:
            case RCS_MAP_SEARCH_ACTIVITY:
            case CONVERSATION_LIST_ACTIVITY:
            case MMS_ALL_ACTIVITY:
            case COMPOSE_MESSAGE_ACTIVITY:
            case RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY:
            case RECYCLE_RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY:
            case RECIPIENT_LIST_ACTIVITY:
                updateForBaseActivity(type, params);
                break;
            case RCS_CHATBOT_DETAIL_ACTIVITY:
            case MESSAGING_PREFERENCE_ACTIVITY:
            case RCS_SETTINGS_PREFERENCE_ACTIVITY:
            case ADDITIONAL_SERVICE_SETTINGS_ACTIVITY:
            case SMSCENTER_NUMBEREDITOR_ACTIVITY:
            case MANAGE_SIM_MESSAGES:
            case CHATBOT_LIST_ACTIVITY:
            case PERSONAL_COLLECTIONLIST_ACTIVITY:
            case RCS_CHATBOT_SETTING_ACTIVITY:
            case PERSONAL_SHARELIST_ACTIVITY:
            case RCS_CHATBOT_SEARCH_ACTIVITY:
            case RCS_CHATBOT_NEIGHBOR_ACTIVITY:
            case FAVORITES_ACTIVITY:
            case NOTIFICATION_LIST_ACTIVITY:
            case SATELLITE_LIST_ACTIVITY:
            case RECYCLE_LIST_ACTIVITY:
            case RCS_PRIVACY_STATEMENT_ACTIVITY:
            case LOCATION_PRIVACY_STATEMENT_ACTIVITY:
            case CAPTURE_ACTIVITY:
            case RCS_INTRUDUCTION_ACTIVITY:
            case LOCATION_USER_AGREEMENT_ACTIVITY:
            case WEB_VIEW_ACTIVITY:
            case SLIDE_SMOOT_SHOW_ACTIVITY:
                updateNavigationBarForMultiSelection(type, params);
                break;
            // Every current constant is listed above; a new constant gets no update here until it
            // is added to one group.
            default:
                break;
        }
    }

    /**
     * Non-gesture multi-window is the only case sent to updateForMultiWindow; every other case is
     * padded at once by applyPadding with the split flag false.
     */
    private void updateForBaseActivity(ActivityType type, BarParams params) {
        Context context = MmsApp.getApplication().getApplicationContext();
        View view = params.view;
        Activity activity = params.activity;
        // Stored before the null check, so the field is refreshed even when the update returns
        // early; the inset listener compares against it.
        gestureNavMode = LayoutUtils.isGestureNavigation(context);
        if (view == null || activity == null) {
            CspLog.d(TAG, "invalid params when updateForBaseActivity");
            return;
        }
        if (gestureNavMode || !activity.isInMultiWindowMode()) {
            // gestureNavMode is passed on so that applyPadding never skips padding in gesture
            // mode.
            applyPadding(type, params, false, gestureNavMode);
        } else {
            updateForMultiWindow(type, params);
        }
    }

    /**
     * Pads a main view and optional sibling and secondary views, working out multi-window cases
     * itself; unlike applyPadding it pads the sibling and secondary views in most layouts. Order
     * matters: the split-screen zeroing returns before the window colour is set, and the skip test
     * applies only in three-button navigation.
     */
    private void updateNavigationBarForMultiSelection(ActivityType type, BarParams params) {
        Context context = MmsApp.getApplication();
        View view = params.view;
        Activity activity = params.activity;
        View siblingView = params.siblingView;
        View secondaryView = params.secondaryView;
        // Rotation 1 or 3, that is 90 or 270 degrees, counts as landscape throughout this method.
        int displayRotate = HwCutoutUtil.getDisplayRotate(activity);
        boolean isLandscapeLayoutTmp = displayRotate == ROTATION_90 || displayRotate == ROTATION_270;
        gestureNavMode = LayoutUtils.isGestureNavigation(context);
        if (view == null || activity == null) {
            CspLog.d(TAG, "invalid params when updateNavigationBarForMultiSelection");
            return;
        }
        // All three views lose their padding in a split window that isSplitPaddingNeeded accepts,
        // and the window colour is left unchanged.
        if (activity.isInMultiWindowMode() && isSplitPaddingNeeded(params)) {
            view.setPadding(0, 0, 0, 0);
            if (siblingView != null) {
                siblingView.setPadding(0, 0, 0, 0);
            }
            if (secondaryView != null) {
                secondaryView.setPadding(0, 0, 0, 0);
            }
            return;
        }

        Window window = activity.getWindow();
        if (window != null) {
            window.setNavigationBarColor(params.navBarColor);
            window.setNavigationBarContrastEnforced(!params.noContrast);
        }

        // With gesture navigation padding is never skipped; otherwise shouldSkipPadding clears
        // only the main view.
        if (!gestureNavMode && shouldSkipPadding(type, params)) {
            view.setPadding(0, 0, 0, 0);
            return;
        }
        // Fresh height for this pass; later branches may add the notch size to this field.
        navBarHeight = NavigationBarUtils.getNavBarHeight(context, false);
        int[] notchSize = HwNotchSizeUtil.getNotchSize();
        boolean isLsWorkSpaceLayout = LayoutUtils.isWideLayout(context);
        boolean isHorizontalFold = FoldDeviceUtils.detectVerticalInwardFold();

        // When detectVerticalInwardFold is true the device takes this small-screen branch even if
        // it is marked large-screen.
        if (!MmsConfig.isLargeScreenDevice() || isHorizontalFold) {
            if (isLandscapeLayout(params) && !LayoutUtils.isWideLayout(context)) {
                // At 270 degrees the second notch-size entry is added, so a 120-pixel bar with an
                // entry of 80 gives a right padding of 200. The length check avoids reading past a
                // short array.
                if (displayRotate == ROTATION_270 && notchSize.length >= 2) {
                    navBarHeight += notchSize[1];
                }
                // setPadding replaces all four sides, so any left or top padding from the layout
                // becomes 0 here and in every call below.
                view.setPadding(0, 0, navBarHeight, 0);
                if (siblingView != null) {
                    siblingView.setPadding(0, 0, navBarHeight, 0);
                }
                if (secondaryView != null) {
                    secondaryView.setPadding(0, 0, navBarHeight, 0);
                }
                return;
            }
            if (params.fullscreenFlag) {
                if (!LayoutUtils.isWideLayout(context) && isLandscapeLayoutTmp) {
                    // 小屏/非分屏横屏不需要navigationBar padding
                    view.setPadding(0, 0, 0, 0);
                    if (siblingView != null) {
                        siblingView.setPadding(0, 0, 0, 0);
                    }
                } else {
                    // The main view gets 0 when overlaid or when landscape in a full window,
                    // otherwise the bar height; the sibling still gets the full height.
                    view.setPadding(
                            0,
                            0,
                            0,
                            (isLandscapeLayoutTmp && !activity.isInMultiWindowMode())
                                            || params.overlayFlag
                                    ? 0
                                    : navBarHeight);
                    if (siblingView != null) {
                        siblingView.setPadding(0, 0, 0, navBarHeight);
                    }
                    if (params.overlayFlag && (secondaryView != null)) {
                        // The condition reduces to portrait or multi-window, so only a landscape
                        // full window gives 0.
                        secondaryView.setPadding(
                                0,
                                0,
                                0,
                                (!isLandscapeLayoutTmp && !activity.isInMultiWindowMode())
                                                || activity.isInMultiWindowMode()
                                        ? navBarHeight
                                        : 0);
                    }
                }
            } else if (params.splitFlag && LayoutUtils.isWideLayout(context)) {
                // A split flag on a wide layout clears only the main view; the sibling and
                // secondary views keep whatever padding they had.
                view.setPadding(0, 0, 0, 0);
            } else if (params.keyboardFlag) {
                // Keyboard case: landscape outside a wide layout clears the main view; otherwise
                // it gets 0 when overlaid or in a landscape full window.
                if (!LayoutUtils.isWideLayout(context) && isLandscapeLayoutTmp) {
                    view.setPadding(0, 0, 0, 0);
                } else {
                    view.setPadding(
                            0,
                            0,
                            0,
                            params.overlayFlag
                                            || (isLandscapeLayoutTmp
                                                    && !activity.isInMultiWindowMode())
                                    ? 0
                                    : navBarHeight);
                }
                // The sibling and secondary views are padded for the keyboard case only when
                // overlayFlag is set.
                if (params.overlayFlag && siblingView != null) {
                    siblingView.setPadding(0, 0, 0, navBarHeight);
                }
                if (params.overlayFlag && (secondaryView != null)) {
                    // Same reduction as in the fullscreen branch: 0 only in a landscape full
                    // window.
                    secondaryView.setPadding(
                            0,
                            0,
                            0,
                            (!isLandscapeLayoutTmp && !activity.isInMultiWindowMode())
                                            || activity.isInMultiWindowMode()
                                    ? navBarHeight
                                    : 0);
                }
            } else {
                // Default case: the main view gets 0 when overlaid, else the bar height, while the
                // sibling and secondary views always get the bar height.
                if (!LayoutUtils.isWideLayout(context) && isLandscapeLayoutTmp) {
                    view.setPadding(0, 0, 0, 0);
                } else {
                    view.setPadding(
                            0,
                            0,
                            0,
                            params.overlayFlag || (params.keyboardFlag && isLandscapeLayoutTmp)
                                    ? 0
                                    : navBarHeight);
                }
                if (siblingView != null) {
                    siblingView.setPadding(0, 0, 0, navBarHeight);
                }
                if (secondaryView != null) {
                    secondaryView.setPadding(0, 0, 0, navBarHeight);
                }
            }

        } else if (HwMessageUtils.isFullFoldScreen()) {
            // Full fold screens: gesture mode pads the main view even in landscape, while the
            // sibling and secondary views drop to 0 in landscape.
            if (gestureNavMode) {
                // Pads when a bottom inset has been recorded or the activity is in neither
                // multi-window nor freeform mode; a zero inset in multi-window or freeform clears
                // every view.
                if (bottomInset != 0 || !(activity.isInMultiWindowMode() || FoldUtils.isFreeformMode())) {
                    // Readings below 10 are replaced. With a saved value of 132 the height becomes
                    // 132; before any usable reading it becomes DEFAULT_HEIGHT, 144.
                    if (navBarHeight < 10) {
                        navBarHeight =
                                (savedNavBarHeight >= 10) ? savedNavBarHeight : DEFAULT_HEIGHT;
                    }
                    // Saved after the fallback, so from the first save on it is at least 10.
                    savedNavBarHeight = navBarHeight;
                    view.setPadding(0, 0, 0, navBarHeight);
                    if (siblingView != null) {
                        siblingView.setPadding(
                                0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                    }
                    if (secondaryView != null) {
                        secondaryView.setPadding(
                                0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                    }
                } else {
                    view.setPadding(0, 0, 0, 0);
                    if (siblingView != null) {
                        siblingView.setPadding(0, 0, 0, 0);
                    }
                    if (secondaryView != null) {
                        secondaryView.setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                // Three-button full fold: these three list types get no padding in a full window
                // outside a wide layout.
                if ((type == ActivityType.NOTIFICATION_LIST_ACTIVITY
                                || type == ActivityType.SATELLITE_LIST_ACTIVITY
                                || type == ActivityType.RECYCLE_LIST_ACTIVITY)
                        && !isLsWorkSpaceLayout
                        && !activity.isInMultiWindowMode()) {
                    view.setPadding(0, 0, 0, 0);
                } else if (type == ActivityType.FAVORITES_ACTIVITY) {
                    // Favorites drops all padding in landscape and pads all three views in
                    // portrait.
                    view.setPadding(0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                    if (siblingView != null) {
                        siblingView.setPadding(
                                0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                    }
                    if (secondaryView != null) {
                        secondaryView.setPadding(
                                0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                    }
                } else if ((!params.fullscreenFlag && !params.keyboardFlag)
                        || (!activity.isInMultiWindowMode() && !isLsWorkSpaceLayout)) {
                    // In landscape only the main view keeps bottom padding; the sibling and
                    // secondary views are cleared.
                    if (isLandscapeLayoutTmp) {
                        view.setPadding(0, 0, 0, navBarHeight);
                        if (siblingView != null) {
                            siblingView.setPadding(0, 0, 0, 0);
                        }
                        if (secondaryView != null) {
                            secondaryView.setPadding(0, 0, 0, 0);
                        }
                    } else {
                        view.setPadding(0, 0, 0, navBarHeight);
                        if (siblingView != null) {
                            siblingView.setPadding(0, 0, 0, navBarHeight);
                        }
                        if (secondaryView != null) {
                            secondaryView.setPadding(0, 0, 0, navBarHeight);
                        }
                    }
                } else {
                    // Fullscreen or keyboard views in multi-window or a wide layout pad only the
                    // main view.
                    view.setPadding(0, 0, 0, navBarHeight);
                }
            }
        } else {
            // Other large screens, neither full fold nor small.
            int uiMode = HwMessageUtils.getActivityWindowMode(activity);
            boolean isLsLayout = uiMode == WINDOW_MODE_LS;
            // Landscape outside a wide layout moves the padding to the right, with the same
            // 270-degree notch addition as above.
            if (isLandscapeLayout(params) && !isLsWorkSpaceLayout) {
                if (displayRotate == ROTATION_270 && notchSize.length >= 2) {
                    navBarHeight += notchSize[1];
                }
                view.setPadding(0, 0, navBarHeight, 0);
                if (siblingView != null) {
                    siblingView.setPadding(0, 0, navBarHeight, 0);
                }
                if (secondaryView != null) {
                    secondaryView.setPadding(0, 0, navBarHeight, 0);
                }
            } else if (params.splitFlag && isLsWorkSpaceLayout && !params.fullscreenFlag) {
                // A non-fullscreen split view in a wide layout gets no padding.
                view.setPadding(0, 0, 0, 0);
            } else if (activity.isInMultiWindowMode() && isLandscapeLayoutTmp
                    && !isLsWorkSpaceLayout) {
                // A rotated multi-window outside a wide layout clears the main view only.
                view.setPadding(0, 0, 0, 0);
            } else if (!params.keyboardFlag && !params.fullscreenFlag) {
                // Views with neither keyboard nor fullscreen are padded only outside a wide
                // layout.
                view.setPadding(
                        0,
                        0,
                        0,
                        isLsWorkSpaceLayout
                                ? 0
                                : navBarHeight);
            } else if (activity.isInMultiWindowMode()) {
                // Keyboard or fullscreen in multi-window: landscape pads the main view; portrait
                // pads all three views unless in the LS window mode, which clears the main view.
                if (isLandscapeLayoutTmp) {
                    view.setPadding(0, 0, 0, navBarHeight);
                } else if (!isLsLayout) {
                    view.setPadding(0, 0, 0, navBarHeight);
                    if (siblingView != null) {
                        siblingView.setPadding(0, 0, 0, navBarHeight);
                    }
                    if (secondaryView != null) {
                        secondaryView.setPadding(0, 0, 0, navBarHeight);
                    }
                } else {
                    view.setPadding(0, 0, 0, 0);
                }
            } else {
                // Keyboard or fullscreen in a full window: favorites drops padding in landscape,
                // and other types pad all three views.
                if (type == ActivityType.FAVORITES_ACTIVITY) {
                    view.setPadding(0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                    if (siblingView != null) {
                        siblingView.setPadding(
                                0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                    }
                    if (secondaryView != null) {
                        secondaryView.setPadding(
                                0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                    }
                } else {
                    view.setPadding(0, 0, 0, navBarHeight);
                    if (siblingView != null) {
                        siblingView.setPadding(0, 0, 0, navBarHeight);
                    }
                    if (secondaryView != null) {
                        secondaryView.setPadding(0, 0, 0, navBarHeight);
                    }
                }
            }
        }
    }

    /**
     * Reached only in three-button navigation in multi-window. It zeroes the main view when the
     * split-padding test passes, and otherwise hands over to applyPadding with the split flag set.
     */
    private void updateForMultiWindow(ActivityType type, BarParams params) {
        int uiMode = HwMessageUtils.getActivityWindowMode(params.activity);
        boolean isLsLayout = uiMode == WINDOW_MODE_LS;
        boolean isLsExpandLayout = uiMode == WINDOW_MODE_LS_EXPAND;
        int displayRotate = HwCutoutUtil.getDisplayRotate(params.activity);
        boolean isLandscapeLayoutTmp = displayRotate == ROTATION_90 || displayRotate == ROTATION_270;
        if ((!isLandscapeLayoutTmp && isLsLayout && !HwMessageUtils.isFullFoldScreen())
                || isLsExpandLayout) {
            params.view.setPadding(0, 0, 0, 0);
        } else {
            applyPadding(type, params, true, false);
        }
    }

    /**
     * Shared padding routine for the base activity group; appliedSplitScreen tells whether the
     * call came through multi-window, and in most branches only the main view is padded. It sets
     * the window colour before the skip test.
     */
    private void applyPadding(
            ActivityType type, BarParams params,
            boolean appliedSplitScreen, boolean gestureNavMode) {
        Context context = MmsApp.getApplication().getApplicationContext();
        View view = params.view;
        Activity activity = params.activity;
        View siblingView = params.siblingView;
        // activity is used without a check; both callers reach here only after
        // updateForBaseActivity has rejected a null activity.
        Window window = activity.getWindow();
        if (window != null) {
            window.setNavigationBarColor(params.navBarColor);
            window.setNavigationBarContrastEnforced(!params.noContrast);
        }
        // fullscreenFlag is checked again because shouldSkipPadding can still return true for
        // fullscreen through isNotSupportShowing; in that case fullscreen views keep their
        // padding.
        if (!gestureNavMode && shouldSkipPadding(type, params) && !params.fullscreenFlag) {
            view.setPadding(0, 0, 0, 0);
            // The secondary view is also cleared, but only for an overlaid conversation list.
            if (params.secondaryView != null
                    && type == ActivityType.CONVERSATION_LIST_ACTIVITY
                    && params.overlayFlag) {
                params.secondaryView.setPadding(0, 0, 0, 0);
            }
            return;
        }
        navBarHeight = NavigationBarUtils.getNavBarHeight(context, false);
        int displayRotate = HwCutoutUtil.getDisplayRotate(activity);
        boolean isLandscapeLayoutTmp = displayRotate == ROTATION_90 || displayRotate == ROTATION_270;
        int[] notchSize = HwNotchSizeUtil.getNotchSize();
        boolean isLsWorkSpaceLayout = LayoutUtils.isWideLayout(context);
        boolean isWorkSpaceWindowMode =
                HwMessageUtils.getActivityWindowMode(params.activity)
                        == WINDOW_MODE_LS_WORKSPACE;
        // Set only for split-screen calls with extraPadding; several branches then give the main
        // view 0 instead of the bar height.
        boolean isMsgFlowPadding = params.extraPadding && appliedSplitScreen;
        if (MmsConfig.isLargeScreenDevice()) {
            if (HwMessageUtils.isFullFoldScreen()) {
                if (gestureNavMode) {
                    // Same inset test and below-10 fallback as in
                    // updateNavigationBarForMultiSelection's full-fold gesture branch.
                    if (bottomInset != 0
                            || !(activity.isInMultiWindowMode() || FoldUtils.isFreeformMode())) {
                        if (navBarHeight < 10) {
                            navBarHeight =
                                    (savedNavBarHeight >= 10) ? savedNavBarHeight : DEFAULT_HEIGHT;
                        }
                        savedNavBarHeight = navBarHeight;
                        // A compose screen with composeFlag set gets 0 on the main view; the
                        // sibling and secondary views follow the landscape rule.
                        view.setPadding(
                                0,
                                0,
                                0,
                                type == ActivityType.COMPOSE_MESSAGE_ACTIVITY
                                                && params.composeFlag
                                        ? 0
                                        : navBarHeight);
                        if (siblingView != null) {
                            siblingView.setPadding(
                                    0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                        }
                        if (params.secondaryView != null) {
                            params.secondaryView.setPadding(
                                    0, 0, 0, isLandscapeLayoutTmp ? 0 : navBarHeight);
                        }
                    } else {
                        view.setPadding(0, 0, 0, 0);
                        if (siblingView != null) {
                            siblingView.setPadding(0, 0, 0, 0);
                        }
                        if (params.secondaryView != null) {
                            params.secondaryView.setPadding(0, 0, 0, 0);
                        }
                    }
                } else {
                    // Read in order: a conversation list outside a wide layout and outside split
                    // screen gets 0; otherwise fullscreen or keyboard in split screen or a wide
                    // layout gets the bar height; otherwise 0 when isMsgFlowPadding is set, else
                    // the bar height. Example: a keyboard view in split screen with extraPadding
                    // still gets the bar height, because the second test comes first.
                    view.setPadding(
                            0,
                            0,
                            0,
                            type == ActivityType.CONVERSATION_LIST_ACTIVITY
                                            && !isLsWorkSpaceLayout
                                            && !appliedSplitScreen
                                    ? 0
                                    : (params.fullscreenFlag || params.keyboardFlag)
                                                    && (appliedSplitScreen || isLsWorkSpaceLayout)
                                            ? navBarHeight
                                            : isMsgFlowPadding ? 0 : navBarHeight);
                }
            } else {
                // Non-fold large screens: landscape outside a wide layout pads on the right, with
                // the notch addition.
                if (isLandscapeLayout(params) && !isLsWorkSpaceLayout) {
                    if (displayRotate == ROTATION_270
                            && notchSize.length >= 2) {
                        navBarHeight += notchSize[1];
                    }
                    view.setPadding(0, 0, navBarHeight, 0);
                } else if (appliedSplitScreen && isLandscapeLayoutTmp
                        && !isLsWorkSpaceLayout) {
                    // A rotated split window outside a wide layout gets no padding.
                    view.setPadding(0, 0, 0, 0);
                } else if (!params.keyboardFlag && !params.fullscreenFlag) {
                    // Neither keyboard nor fullscreen: the bar height, or 0 when isMsgFlowPadding
                    // is set.
                    view.setPadding(0, 0, 0, isMsgFlowPadding ? 0 : navBarHeight);
                } else if (appliedSplitScreen) {
                    // Keyboard or fullscreen in split screen always gets the bar height.
                    view.setPadding(0, 0, 0, navBarHeight);
                } else {
                    // Keyboard or fullscreen in a full window gets 0 in landscape outside a wide
                    // layout.
                    view.setPadding(
                            0,
                            0,
                            0,
                            (isLandscapeLayoutTmp && !isLsWorkSpaceLayout)
                                    ? 0
                                    : navBarHeight);
                }
            }
        } else {
            // Small screens start with the same two tests as the non-fold large-screen branch.
            if (isLandscapeLayout(params) && !isLsWorkSpaceLayout) {
                if (displayRotate == ROTATION_270
                        && notchSize.length >= 2) {
                    navBarHeight += notchSize[1];
                }
                view.setPadding(0, 0, navBarHeight, 0);
            } else if (appliedSplitScreen && isLandscapeLayoutTmp && !isLsWorkSpaceLayout) {
                view.setPadding(0, 0, 0, 0);
            } else if (params.fullscreenFlag) {
                // Split screen always pads here; a full window pads only in portrait.
                view.setPadding(0, 0, 0, appliedSplitScreen ? navBarHeight : (isLandscapeLayoutTmp ? 0 : navBarHeight));
                if (params.overlayFlag) {
                    // overlayFlag overrides the value just set: the main view is cleared and the
                    // sibling and secondary views carry the padding instead.
                    view.setPadding(0, 0, 0, 0);
                    if (siblingView != null) {
                        siblingView.setPadding(0, 0, 0, navBarHeight);
                    }
                    if (params.secondaryView != null) {
                        params.secondaryView.setPadding(0, 0, 0,
                                        (!isLandscapeLayoutTmp && !activity.isInMultiWindowMode())
                                                        || activity.isInMultiWindowMode()
                                                ? navBarHeight
                                                : 0);
                    }
                }
            } else if (!isLandscapeLayoutTmp && !isLsWorkSpaceLayout && appliedSplitScreen
                    && isWorkSpaceWindowMode) {
                // Portrait split screen in the workspace window mode outside a wide layout: the
                // group compose screen gets 0, and every other type gets the bar height.
                view.setPadding(0, 0, 0, (type != ActivityType.RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY)
                        ? navBarHeight : 0);
            } else if (type == ActivityType.RECYCLE_RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY
                    && !isLandscapeLayoutTmp && isLsWorkSpaceLayout && appliedSplitScreen
                    && isWorkSpaceWindowMode) {
                // The recycle group compose screen keeps the bar height in the same mode on a wide
                // layout.
                view.setPadding(0, 0, 0, navBarHeight);
            } else {
                // Everything else gets the bar height, or 0 when isMsgFlowPadding is set.
                view.setPadding(0, 0, 0, isMsgFlowPadding ? 0 : navBarHeight);
            }
        }
    }

    /**
     * Is bottom inset changed
     *
     * @return true if bottom inset changed
     * else return false
     */

    public boolean isBottomInsetChanged() {
        // Reflects only the last listener pass; it stays false until a listener has run and is
        // shared by every activity.
        return bottomInsetChanged;
    }

    /**
     * Should skip padding
     *
     * @param type the ActivityType of activity
     * @param params activity BarParams
     * @return true if should skip
     * else return false
     */

    public boolean shouldSkipPadding(ActivityType type, BarParams params) {
        // Checked before the fullscreen test, so it forces a skip even for fullscreen views.
        if (FoldDeviceUtils.isNotSupportShowing()) {
            return true;
        }

        // 沉浸式 启用padding
        if (params.fullscreenFlag) {
            return false;
        }

        Context context = MmsApp.getApplication();
        int displayRotate = HwCutoutUtil.getDisplayRotate(params.activity);
        boolean isLandscapeLayoutTmp = displayRotate == ROTATION_90 || displayRotate == ROTATION_270;
        boolean isLsWorkSpaceLayout = LayoutUtils.isWideLayout(context);
        boolean isLegacy = !MmsConfig.isLargeScreenDevice();
        boolean isFoldScreen = HwMessageUtils.isFullFoldScreen();

        // These list and settings screens skip padding on a wide layout; compose screens skip only
        // as a dialog on a wide portrait layout; every other type is padded.
        switch (type) {
            case CONVERSATION_LIST_ACTIVITY:
            case MMS_ALL_ACTIVITY:
            case RCS_SETTINGS_PREFERENCE_ACTIVITY:
            case MANAGE_SIM_MESSAGES:
            case CHATBOT_LIST_ACTIVITY:
            case PERSONAL_COLLECTIONLIST_ACTIVITY:
            case RCS_CHATBOT_SETTING_ACTIVITY:
            case PERSONAL_SHARELIST_ACTIVITY:
            case RCS_CHATBOT_SEARCH_ACTIVITY:
            case RCS_CHATBOT_NEIGHBOR_ACTIVITY:
            case FAVORITES_ACTIVITY:
            case RCS_MAP_SEARCH_ACTIVITY:
            case RCS_PRIVACY_STATEMENT_ACTIVITY:
            case LOCATION_PRIVACY_STATEMENT_ACTIVITY:
            case CAPTURE_ACTIVITY:
            case RCS_INTRUDUCTION_ACTIVITY:
            case LOCATION_USER_AGREEMENT_ACTIVITY:
            case RECIPIENT_LIST_ACTIVITY:
            case WEB_VIEW_ACTIVITY:
                return isLsWorkSpaceLayout;

            case COMPOSE_MESSAGE_ACTIVITY:
            case RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY:
            case RECYCLE_RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY:
                return params.dialogFlag && isLsWorkSpaceLayout && !isLandscapeLayoutTmp;
            default:
                break;
        }

        return false;
    }

    /**
     * Updates the padding and colour of an activity's bars once, without listening to insets.
     *
     * @param type activity ActivityType
     * @param params activity BarParams
     */
    public void updateNavigationBar(ActivityType type, BarParams params) {
        // Unlike attachInsetListener this registers nothing, so bottomInset and bottomInsetChanged
        // are left as they are.
        dispatchUpdate(type, params);
    }

    /**
     * Attach inset listener to activity
     *
     * @param type activity ActivityType
     * @param params activity BarParams
     */

    public void attachInsetListener(ActivityType type, BarParams params) {
        // A view holds one OnApplyWindowInsetsListener, so a second call for the same activity
        // replaces the first listener.
        if (params != null && params.activity != null) {
            params.activity
                    .getWindow()
                    .getDecorView()
                    .setOnApplyWindowInsetsListener(
                            new View.OnApplyWindowInsetsListener() {
                                @Override
                                @NonNull
                                public WindowInsets onApplyWindowInsets(
                                        @NonNull View v, @NonNull WindowInsets insets) {
                                    Context context = MmsApp.getApplication().getApplicationContext();
                                    Insets systemBars = insets.getSystemWindowInsets();
                                    // Written before the update below, so the full-fold branches
                                    // of that pass already see the new inset.
                                    bottomInset = systemBars.bottom;
                                    boolean curGestureMode = LayoutUtils.isGestureNavigation(context);
                                    // Example: a last value of 0 and a new value of 126 give true
                                    // and an update; a following pass with 126 again gives false
                                    // and no update unless the gesture mode changed.
                                    bottomInsetChanged = lastBottomInset != systemBars.bottom;
                                    // Only a change of navigation mode or bottom inset triggers an
                                    // update; other inset changes are ignored.
                                    if (curGestureMode != gestureNavMode || bottomInsetChanged) {
                                        dispatchUpdate(type, params);

                                        // Extra refresh only when split is on, the type is compose
                                        // and the activity is a ConversationList.
                                        if (HwMessageUtils.isSplitOn()
                                                && type == ActivityType.COMPOSE_MESSAGE_ACTIVITY
                                                && params.activity instanceof ConversationList) {
                                            // update E2E check navigation bar height
                                            ((ConversationList) (params.activity))
                                                    .updateNavigationBarForE2EWhenExitRightPanel();
                                        }
                                    }
                                    // Updated after the comparison so the next pass compares
                                    // against this one.
                                    lastBottomInset = systemBars.bottom;
                                    // Returns the insets unchanged.
                                    return insets;
                                }
                            });
        }

        // Runs once right away so the views are padded before any insets arrive; it also sets
        // gestureNavMode for the listener's first comparison.
        dispatchUpdate(type, params);
    }

    /**
     * The ActivityType of activity
     */

    public enum ActivityType {
        /**
         * A constant must be listed in dispatchUpdate to get any update; shouldSkipPadding lists
         * only some of them.
         */
        BASE_FRAGMENT_ACTIVITY,

        BASE_ACTIVITY,

        CONVERSATION_LIST_ACTIVITY,

        SATELLITE_LIST_ACTIVITY,

        MMS_ALL_ACTIVITY,
        RCS_CHATBOT_DETAIL_ACTIVITY,
        MESSAGING_PREFERENCE_ACTIVITY,
        RCS_SETTINGS_PREFERENCE_ACTIVITY,
        ADDITIONAL_SERVICE_SETTINGS_ACTIVITY,
        SMSCENTER_NUMBEREDITOR_ACTIVITY,
        MANAGE_SIM_MESSAGES,
        CHATBOT_LIST_ACTIVITY,
        PERSONAL_COLLECTIONLIST_ACTIVITY,
        RCS_CHATBOT_SETTING_ACTIVITY,
        PERSONAL_SHARELIST_ACTIVITY,
        RCS_CHATBOT_SEARCH_ACTIVITY,
        RCS_CHATBOT_NEIGHBOR_ACTIVITY,

        RCS_MAP_SEARCH_ACTIVITY,

        COMPOSE_MESSAGE_ACTIVITY,

        RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY,

        RECYCLE_RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY,

        FAVORITES_ACTIVITY,

        NOTIFICATION_LIST_ACTIVITY,

        RECYCLE_LIST_ACTIVITY,

        RCS_PRIVACY_STATEMENT_ACTIVITY,
        LOCATION_PRIVACY_STATEMENT_ACTIVITY,

        CAPTURE_ACTIVITY,

        RCS_INTRUDUCTION_ACTIVITY,

        LOCATION_USER_AGREEMENT_ACTIVITY,
        WEB_VIEW_ACTIVITY,
        SLIDE_SMOOT_SHOW_ACTIVITY,

        RECIPIENT_LIST_ACTIVITY

    }

    /**
     * Parameters for Bar
     */

    public static class BarParams {
        /**
         * Main view that receives the padding; if it is null, both update routines log and return.
         */
        private final View view;

        private final Activity activity;

        @ColorInt
        private final int navBarColor;

        /**
         * Inverted before it reaches setNavigationBarContrastEnforced, so true turns contrast
         * enforcement off.
         */
        private final boolean noContrast;

        /**
         * Read only by updateNavigationBarForMultiSelection.
         */
        private boolean splitFlag;

        private boolean overlayFlag;

        private boolean keyboardFlag;

        /**
         * Read only in applyPadding's full-fold gesture branch, for the compose type.
         */
        private boolean composeFlag;

        /**
         * Also makes shouldSkipPadding return false unless isNotSupportShowing is true.
         */
        private boolean fullscreenFlag;

        /**
         * Optional views; every use is null-checked, and each padding branch decides separately
         * whether they get padding.
         */
        private View siblingView = null;

        private View secondaryView = null;

        /**
         * Takes effect only in applyPadding, and only for calls coming from split screen.
         */
        private boolean extraPadding = false;

        /**
         * Read only by shouldSkipPadding, for the three compose types.
         */
        private boolean dialogFlag = false;

        /**
         * Constructors BarParams
         *
         * @param view the view associate with the bar
         * @param activity the activity associate with the base
         * @param navBarColor the navigation bar color
         * @param noContrast the NavigationBarContrastEnforced flag
         */

        public BarParams(
                View view, Activity activity, @ColorInt int navBarColor, boolean noContrast) {
            this.view = view;
            this.activity = activity;
            this.navBarColor = navBarColor;
            this.noContrast = noContrast;
            // overlayFlag is set to false explicitly; the other flags keep Java's default of
            // false.
            this.overlayFlag = false;
        }

        /**
         * Alternative constructor BarParams
         *
         * @param view the view associate with the bar
         * @param activity the activity associate with the base
         * @param navBarColor the navigation bar color
         * @param noContrast the NavigationBarContrastEnforced flag
         * @param overlayFlag the overlay flag
         */

        public BarParams(
                View view,
                Activity activity,
                @ColorInt int navBarColor,
                boolean noContrast,
                boolean overlayFlag) {
            this.view = view;
            this.activity = activity;
            this.navBarColor = navBarColor;
            this.noContrast = noContrast;
            this.overlayFlag = overlayFlag;
        }

        /**
         * Set up the secondary view of the bar
         *
         * @param secondaryView the secondary view
         */

        public void setSecondaryView(View secondaryView) {
            this.secondaryView = secondaryView;
        }

        /**
         * Set up keyboard flag
         *
         * @param keyboardFlag the keyboard flag
         */

        public void setKeyboardFlag(boolean keyboardFlag) {
            this.keyboardFlag = keyboardFlag;
        }

        /**
         * Set up the compose flag
         *
         * @param composeFlag the compose flag
         */

        public void setComposeFlag(boolean composeFlag) {
            this.composeFlag = composeFlag;
        }

        /**
         * Set full screen flag
         *
         * @param fullscreenFlag the tag is fullscreen
         */

        public void setFullscreenFlag(boolean fullscreenFlag) {
            this.fullscreenFlag = fullscreenFlag;
        }

        /**
         * Whether to drop the bottom padding of the view in split screen
         *
         * @param extraPadding if true, the bottom padding is dropped in split screen
         */

        public void setExtraPadding(boolean extraPadding) {
            this.extraPadding = extraPadding;
        }

        /**
         * Set overlay flag
         *
         * @param overlayFlag the overlay flag
         */

        public void setOverlayFlag(boolean overlayFlag) {
            this.overlayFlag = overlayFlag;
        }

        /**
         * Set dialog flag
         *
         * @param dialogFlag the flag of dialog
         */

        public void setDialogFlag(boolean dialogFlag) {
            this.dialogFlag = dialogFlag;
        }

        /**
         * Set split screen
         *
         * @param splitFlag the tag is splitscreen
         */

        public void setSplitFlag(boolean splitFlag) {
            this.splitFlag = splitFlag;
        }

        /**
         * Set siblingView
         *
         * @param siblingView the sibling view
         */

        public void setSiblingView(View siblingView) {
            this.siblingView = siblingView;
        }
    }
}
