package com.android.mms.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
