package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingPreferenceActivityTest {
    @Test
    public void turningOnDeliveryReportsIsStoredWhereSendingReadsIt() {
        MessagingPreferenceActivity activity = Robolectric.buildActivity(MessagingPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MessagingPreferenceActivity.GeneralPreferenceFragment fragment =
                (MessagingPreferenceActivity.GeneralPreferenceFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag("messaging_preferences");
        assertNotNull(fragment);
        SwitchPreference reports = fragment.findPreference("pref_key_sms_delivery_reports");
        assertNotNull(reports);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean("pref_key_sms_delivery_reports", false));

        reports.performClick();

        assertTrue(prefs.getBoolean("pref_key_sms_delivery_reports", false));
    }

    /** The SMS centre number shows for each card: the card's own, or the one the device configuration puts in its place. */
    @Test
    public void smsCentreNumberOfEachCardShows() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        ShadowSmsManager card = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        card.setSmscAddressPermission(true);
        card.setSmscAddress("+8613800100500");
        ShadowSystemProperties.override("ro.config.hn_smsc_replace_1", "+8613800200500");

        MessagingPreferenceActivity activity = Robolectric.buildActivity(MessagingPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Preference smsCenter = ((MessagingPreferenceActivity.GeneralPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("messaging_preferences")).findPreference("pref_key_sms_center_number");

        assertEquals("SIM 1: +8613800100500\nSIM 2: +8613800200500", smsCenter.getSummary().toString());
        assertFalse(smsCenter.isSelectable());
    }
}
