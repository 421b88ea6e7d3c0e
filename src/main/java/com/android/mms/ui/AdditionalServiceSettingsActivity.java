/*
 * Hosts the additional-service preferences screen. onCreate sets up the layout and theme, places
 * an AdditionalServiceFragment in the mms_setting container, and registers a SIM-state listener
 * with MainHandler. When a SIM_STATE_CHANGED intent arrives and the RCS setting check passes, the
 * listener sends message 0 to the activity's handler, which calls updateSettings(false) on the
 * fragment. onDestroy unregisters the listener and clears the fragment. After that, any late
 * message finds a null fragment and does nothing. The navigation-bar background is rebuilt on
 * creation and on every configuration change.
 */
package com.android.mms.ui;

import localsearch.MessageHandler;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.android.mms.MmsApp;
import com.android.rcs.ui.AudioDurationUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.cspcommon.CspLog;

public class AdditionalServiceSettingsActivity extends HnBaseFragmentActivity {
    private AdditionalServiceFragment settingsFragment;
    private FrameLayout preferenceContainer;
    /**
     * Only what code 0, sent by SimStateListener, has an effect; other codes fall through the
     * switch. The null check covers messages handled after onDestroy has cleared settingsFragment.
     */
    private MessageHandler handler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    if (settingsFragment != null) {
                        settingsFragment.updateSettings(false);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getNavigationBarColor() {
        // The card-view color is resolved against the current theme. updateNavigationBarForE2E
        // passes it into BarParams as the navigation bar color.
        return getResources().getColor(R.color.magic_color_bg_cardview,
                getTheme());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // A configuration change can switch between dark and light theme, so the container
        // background and the navigation bar parameters are computed again.
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_notch_screen);
        setTitle(R.string.additional_service_title);

        LayoutUtils.applyTheme(this);
        LayoutUtils.applyEdgeToEdge(this);
        LayoutUtils.applyNotchMode(this);

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setTitle(R.string.additional_service_title);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        preferenceContainer = findViewById(R.id.rcs_setting_preference_container);
        if (preferenceContainer != null) {
            // In dark theme the container is transparent; otherwise it takes the same card-view
            // color used for the navigation bar.
            if (LayoutUtils.isDarkTheme(getResources())) {
                preferenceContainer.setBackground(getResources().getDrawable(
                        R.color.background_transparent));
            } else {
                int bgCardColor = getResources().getColor(R.color.magic_color_bg_cardview);
                preferenceContainer.setBackgroundColor(bgCardColor);
            }
        }
        settingsFragment = new AdditionalServiceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.mms_setting,
                settingsFragment).commit();

        // The listener is stored in a field so that onDestroy can unregister the same instance
        // that was registered here.
        simStateListener = new SimStateListener();
        MainHandler.getInstance().register(simStateListener);
        updateNavigationBarForE2E();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // An IllegalArgumentException from unregistering is only logged, so the fragment
            // teardown below still runs.
            MainHandler.getInstance().unregister(simStateListener);
        } catch (IllegalArgumentException e) {
            CspLog.logError("MMS_ADS", "SimCardStateChangeReceive unregisterReceiver error.");
        }
        if (settingsFragment != null) {
            settingsFragment.dismiss();
            settingsFragment = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        int id = item.getItemId();
        // The home (up) button behaves like back. The item is still passed to super, and super's
        // result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowInsetsChanged(WindowInsets windowInsets) {
        View hwtoolbar = findViewById(R.id.hwtoolbar);
        if (hwtoolbar != null) {
            // Only the top padding is set, and its value depends on multi-window mode. The left,
            // right and bottom padding are reset to zero.
            hwtoolbar.setPadding(0, LayoutUtils.getToolbarTopPadding(isInMultiWindowMode()), 0, 0);
        }
    }

    private MainHandler.Listener simStateListener;
    class SimStateListener implements MainHandler.Listener {
        @Override
        public void onIntentReceived(Intent intent) {
            if (intent == null) {
                return;
            }
            // Other intent actions are ignored. The fragment refresh is not done here but sent
            // through the handler as message 0.
            if ("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction())) {
                CspLog.info("MMS_ADS", "sim card status change,setRcsSettingStatus");
                if (AudioDurationUtils.isRcsSettingEnabled(MmsApp.getDefaultTelephonyManager(),
                        getApplicationContext())) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    @Override
    public void updateNavigationBarForE2E() {
        boolean isDarkTheme = LayoutUtils.isDarkTheme(getResources());
        // The result is used without a null check, so the content layout is expected to contain
        // setting_container.
        View parent = getWindow().getDecorView().findViewById(R.id.setting_container);
        int color = isDarkTheme ? R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview;
        parent.setBackgroundColor(getColor(color));
        NavigationBarController.BarParams params =
                new NavigationBarController.BarParams(parent, this, getNavigationBarColor(), true);
        // The inset listener is registered under this activity's type with the freshly built
        // parameters, so each call replaces what the controller uses for this screen.
        NavigationBarController.getInstance()
                .attachInsetListener(NavigationBarController
                        .ActivityType.ADDITIONAL_SERVICE_SETTINGS_ACTIVITY, params);
    }
}
