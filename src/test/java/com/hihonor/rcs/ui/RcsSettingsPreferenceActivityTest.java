package com.hihonor.rcs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Host;

/**
 * RCS settings (job 21): the advanced messaging page shows the user's RCS switch, and turning it
 * off writes the switch and disables the file and read report settings that depend on it.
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
}
