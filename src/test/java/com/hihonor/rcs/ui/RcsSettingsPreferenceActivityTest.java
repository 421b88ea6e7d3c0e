package com.hihonor.rcs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import app.rcs3.FeatureFlags;
import app.rcs3.RcsMmsManager;

import com.android.rcs.ui.RcsIntruductionActivity;
import com.hihonor.caas.common.CaasMsgServiceWrapper;
import com.hihonor.feature.FeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import start.Host;

/**
 * RCS settings and introduction (job 21): the advanced messaging page shows the user's RCS switch,
 * and turning it off writes the switch and disables the file and read report settings that depend
 * on it; the first RCS login shows the introduction to RCS.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsSettingsPreferenceActivityTest {
    @Test
    public void switchingRcsOffIsStoredAndDisablesItsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Host.turnOnRcs(app);
        RcsSettingsPreferenceActivity activity =
                Robolectric.buildActivity(RcsSettingsPreferenceActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("MMS_UI_RCS_SETTING");
        TwoStatePreference rcsSwitch = page.findPreference("pref_key_rcs_switch");
        Preference autoAccept = page.findPreference("pref_key_rcs_auto_accept_file");
        assertTrue(rcsSwitch.isChecked());
        assertTrue(autoAccept.isEnabled());

        rcsSwitch.performClick();

        assertFalse(rcsSwitch.isChecked());
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "hn_rcs_switcher", -1));
        assertFalse(autoAccept.isEnabled());
        assertFalse(page.findPreference("pref_key_rcs_send_read_report").isEnabled());
    }

    @Test
    public void firstLoginShowsTheIntroductionOnce() {
        Application app = RuntimeEnvironment.getApplication();
        Host.turnOnRcs(app);
        FeatureFlags.refreshStatus();
        CaasMsgServiceWrapper service = Host.installRcsService(app);
        // The app starts its RCS side on this service (a service that an earlier start bound is let go).
        FeatureManager.getBackgroundRcsProfile().deInit();
        RcsMmsManager rcsSide = new RcsMmsManager(app);
        rcsSide.initRcs();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        RcsSettingsPreferenceActivity activity =
                Robolectric.buildActivity(RcsSettingsPreferenceActivity.class).setup().get();

        service.registerDevice("+15550100", "1234");
        ShadowLooper.idleMainLooper();
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(RcsIntruductionActivity.class.getName(), shown.getComponent().getClassName());
        service.checkAndPerformRcsLogin();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        rcsSide.release();
        FeatureManager.getBackgroundRcsProfile().deInit();
    }
}
