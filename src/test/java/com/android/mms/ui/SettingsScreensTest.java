package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.SwitchPreference;

import com.hihonor.mms.ui.SmartArchiveSettings;
import com.hihonor.mms.util.MessagePreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemProperties;

import app.rcs3.RcsMmsManager;

/** Job 11: the settings screens other than the main one, the switch other apps set, the SMS centre number. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings shortcut opens the smart archive settings and goes away. */
    @Test
    public void settingShortcutOpensTheArchiveSettings() {
        SettingTransferActivity activity = Robolectric.buildActivity(SettingTransferActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartArchiveSettings.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Turning enhanced messaging off in the additional services is kept where the app reads it; without
     * a SIM card the switch can't be used.
     */
    @Test
    public void turningEnhancedMessagingOffIsKept() {
        FragmentActivity noSim = Robolectric.buildActivity(AdditionalServiceSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((AdditionalServiceFragment) noSim.getSupportFragmentManager()
                .findFragmentById(com.hihonor.mms.R.id.mms_setting)).findPreference("pref_key_additional_services_rcs").isEnabled());
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        FragmentActivity activity = Robolectric.buildActivity(AdditionalServiceSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdditionalServiceFragment fragment = (AdditionalServiceFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.hihonor.mms.R.id.mms_setting);
        SwitchPreference rcs = fragment.findPreference("pref_key_additional_services_rcs");
        assertNotNull(rcs);
        assertTrue(rcs.isChecked());

        rcs.performClick();

        assertFalse(PreferenceUtils.isAdditionalServicesRcs(app));
    }

    /** Another app turns the risky link check on and reads it back; other paths are not answered. */
    @Test
    public void otherAppsSetAndReadTheRiskyLinkCheck() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.hihonor.mms.MessagePreferenceProvider";
        Robolectric.buildContentProvider(MessagePreferenceProvider.class).create(info);
        Uri uri = Uri.parse("content://com.hihonor.mms.MessagePreferenceProvider/mms_risk_url_check");
        ContentValues values = new ContentValues();
        values.put("isChecked", true);

        assertEquals(1, app.getContentResolver().update(uri, values, null, null));

        assertTrue(PreferenceUtils.isRiskUrlCheckEnabled(app));
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("true", cursor.getString(cursor.getColumnIndexOrThrow("isChecked")));
        }
        assertEquals(0, app.getContentResolver().update(
                Uri.parse("content://com.hihonor.mms.MessagePreferenceProvider/other"), values, null, null));
        assertEquals(0, app.getContentResolver().update(uri, new ContentValues(), null, null));
    }

    /** The SMS centre number kept for a card is the one the device configuration gives, else the card's own. */
    @Test
    public void smsCentreNumberIsTheConfiguredOneElseTheCards() {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        ShadowSmsManager card = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        card.setSmscAddressPermission(true);
        card.setSmscAddress("+8613800100500");
        RcsMmsManager manager = new RcsMmsManager(app);

        manager.syncSimCenterAddresses();
        assertEquals("+8613800100500", LayoutUtils.getSharedPreferences(app).getString("sim_center_address_0", null));

        ShadowSystemProperties.override("ro.config.hn_smsc_replace_0", "+8613800200500");
        manager.syncSimCenterAddresses();
        assertEquals("+8613800200500", LayoutUtils.getSharedPreferences(app).getString("sim_center_address_0", null));
    }
}
