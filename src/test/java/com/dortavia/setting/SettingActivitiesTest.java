package com.dortavia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.android.mms.ui.MessagingPreferenceActivity;
import com.android.mms.ui.PreferenceUtils;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.util.EnvUtils;
import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SettingActivitiesTest {
    private static TwoStatePreference openSwitch(Class<? extends FragmentActivity> screen, String tag, String key) {
        Context context = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fragment);
        TwoStatePreference pref = fragment.findPreference(key);
        assertNotNull(pref);
        return pref;
    }

    /** The settings that the app's menu opens, with the service and smart message entries as the linker's style gives them. */
    private static PreferenceFragmentCompat openSettings(boolean linkerMergeStyle) {
        EnvUtils.sIsLinkerMergeStyle = linkerMergeStyle;
        Activity start = StartApp.launch().get();
        shadowOf(start).clickMenuItem(R.id.action_settings);
        FragmentActivity settings = (FragmentActivity) Robolectric.buildActivity(MessagingPreferenceActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("messaging_preferences");
    }

    private static Intent click(PreferenceFragmentCompat fragment, String key) {
        Preference entry = fragment.findPreference(key);
        assertTrue(entry.isVisible());
        entry.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * From the start, the settings' service message entry opens the linker's page in its merged style, else the
     * A2P page; the smart message entry's page keeps its switch below the action bar.
     */
    @Test
    public void settingsEntriesOpenServiceAndSmartMessagePages() throws InterruptedException {
        PreferenceFragmentCompat merged = openSettings(true);
        assertEquals(LinkerSettingActivity.class.getName(),
                click(merged, "pref_key_a2p_service").getComponent().getClassName());

        PreferenceFragmentCompat apart = openSettings(false);
        assertEquals(A2pSettingsPreferenceActivity.class.getName(),
                click(apart, "pref_key_a2p_service").getComponent().getClassName());
        Intent smart = click(apart, "pref_key_smart_messages");
        Activity page = Robolectric.buildActivity(DortaViaSettingActivity.class, smart).setup().get();
        int[] row = new int[2];
        StartApp.waitFor(page, page.getString(R.string.duoqu_setting_name)).getLocationInWindow(row);
        assertTrue(row[1] >= page.getActionBar().getHeight());
        EnvUtils.sIsLinkerMergeStyle = true;
    }

    /** The service number message switch turns the stored A2P setting on and off. */
    @Test
    public void a2pSwitchStoresServiceMessageSetting() {
        Context context = RuntimeEnvironment.getApplication();
        TwoStatePreference a2p = openSwitch(A2pSettingsPreferenceActivity.class, "MMS_UI_A2P",
                "pref_key_a2p_switch_settings");
        assertFalse(a2p.isChecked());
        assertNotNull(a2p.getPreferenceManager().findPreference("pref_key_a2p_agreement_text").getSummary());

        a2p.performClick();
        assertTrue(a2p.isChecked());
        assertTrue(PreferenceUtils.isIntelligentMessageOpen(context));

        a2p.performClick();
        assertFalse(PreferenceUtils.isIntelligentMessageOpen(context));
    }

    /** The linker page turns the intelligent message setting on and off. */
    @Test
    public void linkerSwitchStoresIntelligentMessageSetting() {
        Context context = RuntimeEnvironment.getApplication();
        TwoStatePreference linker = openSwitch(LinkerSettingActivity.class, "Mms_UI_LINKER",
                "pref_key_a2p_switch_settings");

        linker.performClick();
        assertTrue(PreferenceUtils.isIntelligentMessageOpen(context));

        linker.performClick();
        assertFalse(linker.isChecked());
        assertFalse(PreferenceUtils.isIntelligentMessageOpen(context));
    }

    /**
     * With the settings loaded as plug-in start-up loads them, the smart message page's main switch
     * turns the smart message setting on and off, and while on shows the update type.
     */
    @Test
    public void smartMessageSwitchStoresEnhanceSetting() {
        DortaViaUtilControl.initSettingParam(RuntimeEnvironment.getApplication());
        TwoStatePreference main = openSwitch(DortaViaSettingActivity.class, "MMS_UI_SMART", "dortavia_main_switch");
        assertFalse(DortaViaUtilControl.getEnhance());
        assertFalse(main.getPreferenceManager().findPreference("dortavia_update_type").isVisible());

        main.performClick();

        assertTrue(main.isChecked());
        assertTrue(DortaViaUtilControl.getEnhance());
        assertTrue(main.getPreferenceManager().findPreference("dortavia_update_type").isVisible());

        main.performClick();
        assertFalse(DortaViaUtilControl.getEnhance());
    }
}
