/*
 * The conversation list screen for the recycle bin. openRecycleList reports a statistic and starts
 * this activity in running mode 6 from the application context, and createConversationListFragment
 * supplies the recycle list fragment. Navigation bar handling depends on split mode: in split mode
 * registration is posted to the decor view and adds the sibling and secondary views; otherwise
 * registration happens at once. The content background depends on large-screen and pick-mode
 * state.
 */
package com.hihonor.recycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageListFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.mms.util.StatisticalHelper;

import app.recycle.ui.RecycleListFragment;

public class RecycleListActivity extends ConversationList {
    /**
     * A null context is logged and nothing starts. Otherwise event 2114 is reported with value "1"
     * before the launch.
     */
    public static void openRecycleList(Context context){
        if (context == null) {
            CspLog.d("RecycleListActivity","gotoNotificationList activity is null.");
            return;
        }
        StatisticalHelper.reportMmsKey(context, 2114, "1");
        Bundle bundle = new Bundle();
        bundle.putInt("running_mode", 6);
        HwBaseActivity.startMmsActivity(context.getApplicationContext(),
                RecycleListActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LayoutUtils.setupActionBarTheme(this, true);
        mThemeUpdateState = 2;
    }

    @Override
    public void onBackInvokedCallback() {
        super.onBackInvokedCallback();
    }

    /**
     * Only large-screen devices change the background. For example, on a large screen that is not
     * a full fold, pick mode paints the card colour and non-pick mode paints the page colour. On a
     * full fold both branches give magic_color_bg.
     */
    public void updateContentBackground(boolean isPickMode) {
        if (MmsConfig.isLargeScreenDevice()) {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            int cardBgColor = getResources().getColor(
                    HwMessageUtils.isFullFoldScreen() ?
                            R.color.magic_color_bg : R.color.magic_color_bg_cardview,
                    getTheme());
            int pageBgColor = getResources().getColor(R.color.magic_color_bg, getTheme());
            if (contentView != null) {
                contentView.setBackgroundColor(isPickMode ? cardBgColor : pageBgColor);
            }
        }
    }

    @Override
    public void updateNavigationBarForE2E() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        NavigationBarController.BarParams barParams = new NavigationBarController.BarParams(contentView,
                this, (getResources().getColor(R.color.magic_color_bg, getTheme())), true);
        // mFragment must already be a non-null MessageListFragment here, because the cast and the
        // calls below are not guarded.
        MessageListFragment fragment = (MessageListFragment) mFragment;
        barParams.setFullscreenFlag(fragment.isFullScreen());
        barParams.setSplitFlag(!fragment.isSplitView());
        barParams.setKeyboardFlag(true);
        // In split mode, registration is deferred to a later pass of the main thread's queue and
        // goes through applyNavigationBarStyle, which adds the overlay flag and the sibling and
        // secondary views.
        if (LayoutUtils.isSplitMode(getResources())) {
            final View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.post(() -> applyNavigationBarStyle(barParams, decorView));
            }
        } else {
            NavigationBarController.getInstance().attachInsetListener(
                    NavigationBarController.ActivityType.RECYCLE_LIST_ACTIVITY, barParams);
        }
        // Whether only the compose message pane is visible is used as the pick-mode flag for the
        // background.
        updateContentBackground(isCurrentComposeMessageVisibleOnly());
    }

    private void applyNavigationBarStyle(NavigationBarController.BarParams barParams, View decorView) {
        // The posted callback can run after the activity is no longer valid, and it returns
        // without registering in that case.
        if (!isActivityValid()) {
            return;
        }
        barParams.setOverlayFlag(true);
        barParams.setSiblingView(decorView.findViewById(getSplitActionBarId()));
        barParams.setSecondaryView(getWindow().getDecorView().findViewById(R.id.conversation_super_layout));
        NavigationBarController.getInstance().attachInsetListener(NavigationBarController.ActivityType.RECYCLE_LIST_ACTIVITY, barParams);
    }

    @Override
    public BaseComposeFragment createConversationListFragment() {
        return new RecycleListFragment();
    }

    public void updateFragmentState() {
        // The instanceof test already rejects null. Only list fragments get their bottom bar
        // hidden.
        if (mFragment != null && mFragment instanceof MessageListFragment) {
            ((MessageListFragment) mFragment).setBottomBarVisibility(View.GONE);
        }
    }
}
