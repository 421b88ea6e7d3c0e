/*
 * Shows the satellite message conversation list as a ConversationList whose list fragment is a
 * SatelliteListFragment. The static start methods pass the running mode in a Bundle and can flag a
 * launch from a notification. The split start method also closes the calling activity.
 * updateNavigationBarForE2E sets navigation-bar insets for the root content view. On large screens
 * it posts registerSplitPaneStyle, which adds split-pane views to the bar settings. Touches are
 * forwarded to a satellite compose fragment shown in the right pane.
 */
package com.android.mms.ui.satellitemessage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageListFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.NavigationBarController;
import safe.util.SafeInterfaceUtils;

public class SatelliteMessageList extends ConversationList {
    /**
     * Same as startMessageListWithMode with the notification flag off.
     */
    public static void startMessageList(Context context, int runningMode) {
        SatelliteMessageList.startMessageListWithMode(context, runningMode, false);
    }

    public static void startMessageListWithMode(Context context, int runningMode,
            boolean isFromNotification) {
        if (context == null) {
            CspLog.debug("SatelliteMessageList", "gotoSatelliteMessageList context is null.");
            return;
        }
        // Each launch with a non-null context is counted through EventReporter before the activity
        // starts.
        EventReporter.reportIncrementCount(context, 2731);
        Bundle bundle = new Bundle();
        bundle.putInt("running_mode", runningMode);
        // The fromNotification key is written only when true, so a reader using
        // Bundle.getBoolean's default of false sees false otherwise.
        if (isFromNotification) {
            bundle.putBoolean("fromNotification", true);
        }

        CspLog.infoWithFormat("SatelliteMessageList",
                "gotoNotificationList and isFromNotification is %{public}s", isFromNotification);
        HwBaseActivity.startMmsActivity(context.getApplicationContext(), SatelliteMessageList.class, bundle);
    }

    /**
     * Starts the list, then sets the transition animation and finishes the caller. The animation
     * call follows the start so that it applies to this transition.
     */
    public static void startMessageListSplit(Activity activity, int runningMode) {
        if (activity == null) {
            CspLog.debug("SatelliteMessageList", "gotoNotificationListSplit activity is null.");
            return;
        }

        SatelliteMessageList.startMessageListWithMode(activity, runningMode, false);
        activity.overridePendingTransition(R.anim.activity_from_launcher_enter,
                R.anim.activity_from_launcher_exit);
        SafeInterfaceUtils.finishSafely(activity);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        CspLog.info("SatelliteMessageList", "onCreate");
        super.onCreate(savedState);
    }

    @Override
    public BaseComposeFragment createConversationListFragment() {
        return new SatelliteListFragment();
    }

    @Override
    protected void updateNavigationBarForE2E() {
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // If only the compose message is visible, all padding is cleared and no inset listener is
        // attached.
        if (isCurrentComposeMessageVisibleOnly()) {
            rootView.setPadding(0, 0, 0, 0);
            return;
        }
        // The bar uses the theme's magic_color_bg and always sets the keyboard flag. mFragment
        // must be a MessageListFragment here, or the cast throws ClassCastException.
        NavigationBarController.BarParams barParams = new NavigationBarController.BarParams(rootView,
                SatelliteMessageList.this, getResources().getColor(R.color.magic_color_bg, getTheme()), true);
        barParams.setFullscreenFlag(((MessageListFragment) mFragment).isFullscreen());
        barParams.setKeyboardFlag(true);
        if (LayoutUtils.isLargeScreen(getResources())) {
            View decor = SatelliteMessageList.this.getWindow().getDecorView();
            if (decor != null) {
                // Registration is deferred to a later UI-thread pass through the decor view's
                // queue. Other screens attach the listener at once without split-pane views.
                decor.post(() -> {
                    registerSplitPaneStyle(barParams, decor);
                });
            }
        } else {
            NavigationBarController.getInstance().attachInsetListener(
                    NavigationBarController.ActivityType.SATELLITE_LIST_ACTIVITY, barParams);
        }
    }

    private void registerSplitPaneStyle(NavigationBarController.BarParams barParams, View rootView) {
        // The posted callback may run after the activity has become invalid, so it does nothing
        // then.
        if (!isActivityValid()) {
            return;
        }
        //split style
        barParams.setOverlayFlag(true);
        // The sibling is the split action bar and the secondary view is conversation_super_layout.
        // Either lookup may return null if the view is not in the hierarchy.
        barParams.setSiblingView(rootView.findViewById(getSplitActionBarId()));
        View decor = getWindow().getDecorView();
        barParams.setSecondaryView(decor.findViewById(R.id.conversation_super_layout));
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.SATELLITE_LIST_ACTIVITY, barParams);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In split layouts the compose fragment lives in mRightFragment, so touches go there first
        // and then through normal dispatch.
        if (mRightFragment instanceof SatelliteComposeMessageFragment) {
            ((SatelliteComposeMessageFragment) mRightFragment).handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
