/*
 * Hosts the chatbot detail fragment under a toolbar and keeps the window colours matched to
 * whether E2E mode is on. onCreate styles the status bar, navigation bar, full-screen flag and
 * toolbar before adding the fragment, then registers the navigation bar insets. A configuration
 * change repeats that registration so the colours follow the new configuration.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.mms.MmsConfig;
import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.NavigationBarController;

public class RcsChatbotDetailActivity extends HwBaseActivity {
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
        // Must come first, because the later steps look up views from this layout.
        setContentView(R.layout.chatbot_detail_toolbar_layout);
        LayoutUtils.applyStatusBarStyle(this, false);
        LayoutUtils.applyNavigationBarStyle(this);
        setActivityFullScreenIfNeeded(this);
        setTransparentToolbar();
        // The fragment gets a ComposeMessageNavigator bound to this activity and to itself before
        // it is added, replacing any fragment already in the container.
        BaseComposeFragment fragment = new RcsChatbotDetailFragment();
        fragment.setController(new ComposeMessageNavigator(this, fragment));
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.hwtoolbar_layout_fragment, fragment);
        ft.commit();
        updateNavigationBarForE2E();
    }

    @Override
    public void updateNavigationBarForE2E() {
        boolean isE2E = LayoutUtils.isE2EEnabled(this.getResources());
        View rootView = getWindow().getDecorView().findViewById(R.id.rcs_detail_root_view);
        // Uses a translucent background when E2E is on, and the card view colour otherwise.
        rootView.setBackgroundColor(getColor(isE2E ?
                R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview));
        // BarParams ties the root view and the card view navigation colour to the inset listener
        // registered below under this activity's type.
        NavigationBarController.BarParams s = new NavigationBarController.BarParams(
                rootView, this, getNavigationBarColor(), true);
        ViewGroup group = getWindow().getDecorView().findViewById(android.R.id.content);
        // The second child of the content frame, if there is one, is passed as the secondary view
        // for inset handling.
        View secondaryView = group.getChildAt(1);
        s.setSecondaryView(secondaryView);
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.RCS_CHATBOT_DETAIL_ACTIVITY, s);

    }

    private void setActivityFullScreenIfNeeded(Activity activity) {
        // The window goes full screen only in landscape, and only when the configuration hides the
        // status bar there; portrait always clears the flag.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (MmsConfig.isStatusBarShownInLandscape()) {
                activity.getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            activity.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setTransparentToolbar() {
        boolean isE2E = LayoutUtils.isE2EEnabled(getResources());
        View v = findViewById(R.id.toolbar_container_layout);
        // Clears any background drawable first, so the solid colour is the only background.
        v.setBackground(null);
        v.setBackgroundColor(getColor(isE2E ? R.color.magic_color_bg_translucent :
                R.color.magic_color_bg_cardview));
        v = (HwToolbar) findViewById(R.id.hwtoolbar);
        v.setBackground(null);
        // Makes the same choice as the container with the condition reversed: both are translucent
        // under E2E and use the card view colour otherwise.
        v.setBackgroundColor(getColor(!isE2E ?
                R.color.magic_color_bg_cardview : R.color.magic_color_bg_translucent));
    }
}
