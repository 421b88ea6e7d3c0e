/*
 * Shows the RCS settings screen. onCreate sets the layout and adds a SearchResultAdapter fragment
 * once. It then applies a split or default window layout according to split mode, sets the
 * action-bar title and home-as-up, and attaches the navigation-bar inset listener. onResume checks
 * the RCS feature flag each time and finishes the activity when the flag is off. Configuration
 * changes rerun the background and inset setup in updateNavigationBarForE2E.
 */
package com.hihonor.rcs.ui;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.ui.preference.SearchResultAdapter;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.mms.util.ActivityLauncher;

import rcs.RcsLog;

import app.rcs3.FeatureFlags;

public class RcsSettingsPreferenceActivity extends HnBaseFragmentActivity {
    private FrameLayout container;

    private void createFragment() {
        container = (FrameLayout) findViewById(R.id.rcs_setting_preference_container);
        // A translucent theme gets a transparent background, otherwise the card-view colour.
        // Without the container this step is skipped.
        if (container != null) {
            if (LayoutUtils.isTranslucentBackground(getResources())) {
                container.setBackground(getResources().getDrawable(R.color.background_transparent));
            } else {
                container.setBackgroundColor(getResources().getColor(R.color.magic_color_bg_cardview));
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // After the activity is recreated, the fragment manager restores the tagged fragment, so
        // finding it here prevents a second copy from being added.
        Fragment fragment = fragmentManager.findFragmentByTag("MMS_UI_RCS_SETTING");
        if (fragment != null) {
            RcsLog.info("RcsSettingsPreferenceActivity", "fragment is not null");
            return;
        }
        fragment = new SearchResultAdapter();
        fragmentManager.beginTransaction()
                .add(R.id.rcs_setting_preference_container, fragment, "MMS_UI_RCS_SETTING")
                .commit();
    }

    private void applyActionBarTitle(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setTitle(ThemeDrawableCache.getThemedResId(R.string.setting_advancedmessaging_new));
        }
    }

    private void checkRcsAvailability() {
        if (FeatureFlags.isRcsEnabled()) {
            ActionBar actionBar = getActionBar();
            // Re-sets the same themed title used in onCreate, only when advanced messaging is on
            // and the title is not customised.
            if (FeatureFlags.isAdvancedMessagingEnabled() && !MmsConfig.isRcsTitleCustomized()) {
                applyActionBarTitle(actionBar);
            }
        } else {
            // Because this runs from onResume, the screen closes on return whenever RCS has been
            // turned off meanwhile.
            finish();
        }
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
        setContentView(R.layout.activity_settings_preference);
        createFragment();
        // The default layout is used when split mode is off or ActivityLauncher allows a launch;
        // otherwise the split layout parameters come from resources.
        if (!HwMessageUtils.isSplitOn() || ActivityLauncher.canLaunch(this)) {
            LayoutUtils.applyDefaultLayout(this);
            LayoutUtils.applyDefaultWindowStyle(this);
        } else {
            LayoutUtils.applySplitLayout(this, LayoutUtils.getSplitLayoutParam(getResources()));
        }
        LayoutUtils.applyCommonWindowStyle(this);
        ActionBar actionBar = getActionBar();
        int title = ThemeDrawableCache.getThemedResId(R.string.setting_advancedmessaging_new);
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Uses the same themed id so the window title matches the action-bar title.
        setTitle(title);
        updateNavigationBarForE2E();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            // A null item is reported as handled without reaching super.
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // Home goes back through onBackPressed, and the result from super is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkRcsAvailability();
    }

    @Override
    public void updateNavigationBarForE2E() {
        boolean isTranslucent = LayoutUtils.isTranslucentBackground(getResources());
        // The root id comes from the layout set in onCreate, so this must run after
        // setContentView.
        View view = getWindow().getDecorView().findViewById(R.id.rcs_setting_preference_root);
        view.setBackgroundColor(getColor(isTranslucent ? R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview));
        NavigationBarController.BarParams barParams =
                new NavigationBarController.BarParams(view, this, getNavigationBarColor(), true);
        // The inset listener is registered under this activity's type with the root view and the
        // card-view navigation colour.
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.RCS_SETTINGS_PREFERENCE_ACTIVITY, barParams);
    }
}
