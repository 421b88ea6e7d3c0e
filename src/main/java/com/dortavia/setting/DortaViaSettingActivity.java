/*
 * Builds a settings screen around DortaViaSettingFragment. onCreate applies window styling and
 * inflates the shared settings layout. It then attaches the fragment to the preference container
 * at most once and sets up an action bar with an up arrow and title. The home item triggers back
 * navigation.
 */
package com.dortavia.setting;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;

/**
 * Hosts DortaViaSettingFragment in the shared settings layout under the tag "MMS_UI_SMART".
 */
public class DortaViaSettingActivity extends HnBaseFragmentActivity {
    private static final String TAG = "A2pSettingsPreferenceActivity";

    /**
     * Picks the container background by theme: a transparent drawable in dark theme, the card-view
     * colour otherwise. It then adds the fragment only if the FragmentManager holds none under the
     * tag.
     */
    private void createFragment() {
        FrameLayout prefFrameLayout = findViewById(R.id.rcs_setting_preference_container);
        if (prefFrameLayout != null) {
            if (LayoutUtils.isDarkTheme(getResources())) {
                prefFrameLayout.setBackground(getResources().getDrawable(
                        R.color.background_transparent));
            } else {
                prefFrameLayout.setBackgroundColor(
                        getResources().getColor(R.color.magic_color_bg_cardview));
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // After recreation the FragmentManager restores the earlier fragment under this tag, so
        // adding another would stack a second copy in the same container.
        Fragment dortaViaFrag = fragmentManager.findFragmentByTag("MMS_UI_SMART");
        if (dortaViaFrag != null) {
            CspLog.info(TAG, "fragment is not null");
            return;
        }

        DortaViaSettingFragment fragment = new DortaViaSettingFragment();
        fragmentManager.beginTransaction().add(R.id.rcs_setting_preference_container,
                fragment, "MMS_UI_SMART").commit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // If the base onCreate throws, the activity closes at once and skips the layout and
        // fragment setup.
        try {
            super.onCreate(bundle);
        } catch (RuntimeException e) {
            CspLog.error(TAG, "onCreate but occur RuntimeException");
            finish();
            return;
        }

        LayoutUtils.applyWindowStyle(this);
        setContentView(R.layout.activity_settings_preference);
        // Must follow setContentView, because createFragment looks up the container view that this
        // layout provides.
        createFragment();
        LayoutUtils.applyWindowInsets(this, false);
        LayoutUtils.setStatusBarStyle(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.duoqu_setting_name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // The home item still falls through to super, so the returned value is whatever the base
        // class reports.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
