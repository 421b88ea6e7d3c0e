/*
 * Hosts LinkerSettingFragment under the tag "Mms_UI_LINKER" in the shared settings layout and
 * handles edge-to-edge navigation bar styling. onCreate inflates the layout, attaches the fragment
 * once and styles the action bar. It ends by calling updateNavigationBarForE2E. That method is
 * also called from onConfigurationChanged, so the root background and inset listener are rebuilt
 * whenever the configuration changes. getNavigationBarColor supplies the bar colour that
 * updateNavigationBarForE2E passes to NavigationBarController.
 */
package com.dortavia.setting;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.util.NavigationBarController;

public class LinkerSettingActivity extends HnBaseFragmentActivity {
    private static final String TAG = "LinkerSettingActivity";

    /**
     * Uses the theme-aware resource getters. It adds the fragment only when none is registered
     * under "Mms_UI_LINKER", so a restored fragment is not duplicated.
     */
    private void createFragment() {
        FrameLayout prefFrameLayout = (FrameLayout) findViewById(
                R.id.rcs_setting_preference_container);
        if (prefFrameLayout != null) {
            if (LayoutUtils.isDarkTheme(getResources())) {
                prefFrameLayout.setBackground(getResources().getDrawable(
                        R.color.background_transparent, getTheme()));
            } else {
                prefFrameLayout.setBackgroundColor(
                        getResources().getColor(R.color.magic_color_bg_cardview, getTheme()));
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        Fragment dortaViaFrag = fragmentManager.findFragmentByTag("Mms_UI_LINKER");
        if (dortaViaFrag != null) {
            CspLog.info(TAG, "fragment is not null");
            return;
        }

        LinkerSettingFragment fragment = new LinkerSettingFragment();
        fragmentManager.beginTransaction().add(R.id.rcs_setting_preference_container,
                fragment, "Mms_UI_LINKER").commit();
    }

    /**
     * Always returns the card-view colour, whatever the theme. Only the root view background below
     * changes with dark mode.
     */
    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reruns the navigation bar setup so the dark/light check reflects the new configuration.
        updateNavigationBarForE2E();
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            // A RuntimeException from the base onCreate finishes the activity before any layout
            // work.
            super.onCreate(bundle);
        } catch (RuntimeException e) {
            CspLog.error(TAG, "onCreate but occur RuntimeException");
            finish();
            return;
        }

        LayoutUtils.applyWindowStyle(this);
        setContentView(R.layout.activity_settings_preference);
        // Runs after setContentView because it looks up the preference container. The action bar
        // and status bar styling come after it.
        createFragment();
        LayoutUtils.applyActionBarStyle(this);
        LayoutUtils.applyTheme(this);
        LayoutUtils.setActionBarStyle(getActionBar(), true);
        LayoutUtils.setStatusBarStyle(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.a2p_service_number_msg_new);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs last, once the layout holding the root view exists. Before setContentView the
        // lookup would find nothing and the method would return early.
        updateNavigationBarForE2E();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateNavigationBarForE2E() {
        boolean isDarkMode = LayoutUtils.isDarkTheme(getResources());
        int navigationBarColor = getNavigationBarColor();
        // The root view is looked up through the decor view. If the layout lacks this id, neither
        // the background nor the inset listener is set.
        View rootView = getWindow().getDecorView().findViewById(R.id.rcs_setting_preference_root);
        if (rootView == null) {
            return;
        }
        // Dark theme paints the root translucent and light theme paints it with the card-view
        // colour. The navigation bar colour stays the card-view colour in both cases.
        rootView.setBackgroundColor(
                getColor(isDarkMode ? R.color.magic_color_bg_translucent
                        : R.color.magic_color_bg_cardview));
        // Each call builds fresh parameters from the current root view and colour, then attaches
        // them for this activity type.
        NavigationBarController.BarParams barParams = new NavigationBarController.BarParams(rootView,
                this, navigationBarColor, true);
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.RCS_SETTINGS_PREFERENCE_ACTIVITY, barParams);
    }
}
