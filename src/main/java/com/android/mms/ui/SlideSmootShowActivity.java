/*
 * Hosts a slide fragment inside a toolbar layout and forwards activity callbacks (results, back,
 * keys, menu selections and window insets) to it. onCreate sets up a full-screen window with
 * transparent bars, creates the fragment with a navigator tied to this activity, swaps it into the
 * toolbar container, then styles the navigation bar. updateNavigationBarForE2E runs at creation
 * and on each configuration change, tinting the layout container by night mode and registering it
 * with the shared NavigationBarController inset listener. The fragment field is the only shared
 * state, and each forwarder checks it for null.
 */
package com.android.mms.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.NavigationBarController;

/**
 * SlideSmootShowActivity Display SlideSmootShowFragment
 */
public class SlideSmootShowActivity extends HwBaseActivity {
    /**
     * Set in onCreate and null before then, so every method that forwards to it checks for null
     * first.
     */
    private SlideSmootShowFragment slideFragment;

    @Override protected int getNavigationBarColor() {
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (slideFragment != null) {
            slideFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackInvokedCallback() {
        // The fragment gets first chance at back; the default back handling runs only when it
        // returns false or there is no fragment.
        if (slideFragment != null && slideFragment.onBackPressed()) {
            return;
        }
        super.onBackInvokedCallback();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtoolbar_activity_layout);
        LayoutUtils.setTransparentStatusBar(this);
        LayoutUtils.setLayoutFullScreen(this);
        LayoutUtils.setNavigationBarTransparent(this);
        // Keeps the keyboard hidden on entry and resizes the window when the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        slideFragment = new SlideSmootShowFragment();
        // The navigator is given both this activity and the fragment, so the fragment navigates
        // through its host.
        slideFragment.setController(new ComposeMessageNavigator(this, slideFragment));
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // replace rather than add, so the toolbar container holds only this fragment.
        fragmentTransaction.replace(R.id.hwtoolbar_layout_fragment, slideFragment);
        fragmentTransaction.commit();
        /* update navigationbar color */
        updateNavigationBarForE2E();
    }

    /**
     * Create Menu
     *
     * @param menu
     *            Menu
     * @return result of the superclass implementation
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversation_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (slideFragment != null) {
            // The fragment's return value is ignored; the superclass result alone decides whether
            // the key counts as consumed.
            slideFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu selections go only to the fragment; with no fragment every item is reported as
        // unhandled.
        return slideFragment != null && slideFragment.onOptionsItemSelected(item);
    }

    @Override public void onWindowInsetsChanged(WindowInsets insets) {
        super.onWindowInsetsChanged(insets);
        if (slideFragment != null) {
            slideFragment.onWindowInsetsChanged(insets);
        }
    }

    @Override protected void updateNavigationBarForE2E() {
        Resources resources = getResources();
        // Night mode selects the translucent background; otherwise the card-view color is used,
        // the same one getNavigationBarColor returns.
        boolean isBgTranslucentSupport = LayoutUtils.isNightMode(resources);
        ViewGroup contentView = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
        View navigationBar = null;
        if (contentView != null) {
            navigationBar = contentView.findViewById(R.id.hwtoolbar_activity_layout_container);
        }
        if (navigationBar != null) {
            int color = getColor(isBgTranslucentSupport ?
                    R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview);
            navigationBar.setBackgroundColor(color);
        }
        NavigationBarController.BarParams barParams =
                new NavigationBarController.BarParams(navigationBar, this, getNavigationBarColor(), true);
        if (contentView != null) {
            // The content view's second child becomes the sibling view; getChildAt returns null
            // when there are fewer than two children.
            barParams.setSiblingView(contentView.getChildAt(1));
        }
        // Registered under the slide activity type; because this runs again on each configuration
        // change, the listener is re-attached with colors for the current mode.
        NavigationBarController.getInstance()
                .attachInsetListener(NavigationBarController.ActivityType.SLIDE_SMOOT_SHOW_ACTIVITY, barParams);
    }
}
