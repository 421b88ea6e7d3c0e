package com.hihonor.mms.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.preference.Preference;

import com.android.mms.ui.MessagingPreferenceActivity;
import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8, the settings search: the phone's settings search asks the provider the manifest declares whether it
 * may show a title of the messaging settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsContentProviderTest {
    private static final Uri AUTHORITY = Uri.parse("content://com.hihonor.mms.SearchSettingsContentProvider");

    private static Bundle ask(String title, String className) {
        Bundle extras = new Bundle();
        extras.putString("className", className);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        return resolver.call(AUTHORITY, "checkResIsSupportToSearch", title, extras);
    }

    @Test
    public void onlyTheSettingsPageTitlesThatShowAreSearchable() {
        String settings = "com.android.mms.ui.MessagingPreferenceActivity";
        String avatars = RuntimeEnvironment.getApplication().getString(R.string.message_settings_list_ContactAvatar);
        assertTrue(ask(avatars, settings).getBoolean("IS_SUPPORT"));
        // WAP push is never listed; other pages' titles and unknown methods are not this provider's.
        String wapPush = RuntimeEnvironment.getApplication().getString(R.string.pref_title_sms_wappush_enable);
        assertFalse(ask(wapPush, settings).getBoolean("IS_SUPPORT"));
        assertFalse(ask(avatars, "com.android.mms.ui.ConversationList").getBoolean("IS_SUPPORT"));
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().call(AUTHORITY, "query", avatars, null));
    }

    /** The SMS centre number, offered while a card is ready, is an entry that the settings page holds. */
    @Test
    public void offeredSmsCentreTitleIsAnEntryOfTheSettingsPage() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        String smsCenter = RuntimeEnvironment.getApplication().getString(R.string.sms_center_number);
        assertTrue(ask(smsCenter, "com.android.mms.ui.MessagingPreferenceActivity").getBoolean("IS_SUPPORT"));

        MessagingPreferenceActivity page = Robolectric.buildActivity(MessagingPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MessagingPreferenceActivity.GeneralPreferenceFragment fragment = (MessagingPreferenceActivity.GeneralPreferenceFragment)
                page.getSupportFragmentManager().findFragmentByTag("messaging_preferences");
        boolean held = false;
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference entry = fragment.getPreferenceScreen().getPreference(i);
            held |= entry.isVisible() && smsCenter.contentEquals(entry.getTitle());
        }
        assertTrue(held);
    }
}
