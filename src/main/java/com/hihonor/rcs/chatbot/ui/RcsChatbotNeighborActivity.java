/*
 * Hosts the nearby-chatbot fragment under a toolbar, but builds the screen only when location can
 * be obtained. onCreate sets the layout, styles and fragment when the location service is on, the
 * network is connected or fine location is granted; otherwise the activity is left without
 * content. The navigation bar colour and insets are updated after creation and on each
 * configuration change.
 */
package com.hihonor.rcs.chatbot.ui;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.rcs.chatbot.util.LocationServiceUtils;

public class RcsChatbotNeighborActivity extends HwBaseActivity {
    /**
     * Kept so the controller is set on the same fragment instance that is added.
     */
    private RcsChatbotNeighborFragment mFragment = null;

    private boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any one of the three conditions is enough. With none of them, the layout and fragment
        // are never created.
        if ((LocationServiceUtils.isOpenLocService(this)
                || LocationServiceUtils.isNetworkConnected(this)
                || hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
            setContentView(R.layout.hwtoolbar_activity_layout);
            LayoutUtils.applyDefaultStyle(this);
            LayoutUtils.applyNavigationBarStyle(this);
            LayoutUtils.applyWindowStyle(this);
            mFragment = new RcsChatbotNeighborFragment();
            mFragment.setController(new ComposeMessageNavigator(this, mFragment));
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.hwtoolbar_layout_fragment, mFragment);
            ft.commit();
            // Runs after the layout exists, so the container view can be found.
            updateNavigationBarForE2E();
        }
    }

    @Override
    public void updateNavigationBarForE2E() {
        boolean isE2E = LayoutUtils.isE2EEnabled(this.getResources());
        // Does nothing when onCreate set no hwtoolbar_activity_layout.
        View containerView = getWindow().getDecorView().findViewById(
                R.id.hwtoolbar_activity_layout_container);
        if (containerView == null) {
            return;
        }
        // Translucent under E2E and the card view colour otherwise, matching the detail activity.
        containerView.setBackgroundColor(getColor(isE2E ?
                R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview));
        NavigationBarController.BarParams s = new NavigationBarController.BarParams(
                containerView, this, getNavigationBarColor(), true);
        // Registers the container view and navigation colour with the shared controller under this
        // activity's type. This is repeated on every configuration change.
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.RCS_CHATBOT_NEIGHBOR_ACTIVITY, s);
    }
}
