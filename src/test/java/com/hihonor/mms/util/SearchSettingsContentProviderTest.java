package com.hihonor.mms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.rcs3.FeatureFlags;

import com.android.mms.MmsConfig;
import com.android.mms.ui.MessagingPreferenceActivity;
import com.dortavia.util.SmartStringUtil;
import com.hihonor.mms.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host;
import start.StartApp;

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

    /**
     * The titles the provider names for the settings page, but "Manage SIM card messages" (the app holds no SIM
     * messages screen).
     */
    private static final int[] TITLES = {R.string.message_settings_list_ContactAvatar, R.string.smart_archive_title,
        R.string.smart_archive_auto_delete_text, R.string.mms_auto_retrieval_text, R.string.safety_sms_dialog_title,
        R.string.voice_broadcast_title, R.string.sms_center_number, R.string.duoqu_dortavia_enhance_title_2,
        R.string.duoqu_pre_bubble_style, R.string.duoqu_pre_version_update_2, R.string.setting_advancedmessaging_new,
        R.string.setting_advancedmessaging_new_5g, R.string.rcs_message, R.string.alias_title,
        R.string.auto_accept_file_title, R.string.im_enable_display_report_title,
        SmartStringUtil.getA2pServiceNumberMsgId()};

    /** Opens the settings from the list's menu and checks that each title offered is an entry it shows; returns how many. */
    private static int offeredTitlesShow(Activity list) {
        shadowOf(list).clickMenuItem(R.id.action_settings);
        MessagingPreferenceActivity page = Robolectric.buildActivity(MessagingPreferenceActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = ((MessagingPreferenceActivity.GeneralPreferenceFragment) page
                .getSupportFragmentManager().findFragmentByTag("messaging_preferences")).getPreferenceScreen();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference entry = screen.getPreference(i);
            if (entry.isVisible()) {
                shown.add(String.valueOf(entry.getTitle()));
            }
        }
        int offered = 0;
        for (int id : TITLES) {
            String title = ThemeDrawableCache.getString(id);
            if (ask(title, MessagingPreferenceActivity.class.getName()).getBoolean("IS_SUPPORT")) {
                offered++;
                assertTrue(title, shown.contains(title));
            }
        }
        return offered;
    }

    /** Every title the settings search offers is an entry the page shows: without RCS, and with it in either style. */
    @Test
    public void everyOfferedTitleIsAnEntryOfTheSettingsPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        Activity list = StartApp.launch().get();
        assertEquals(11, offeredTitlesShow(list));
        try {
            Host.turnOnRcs(app);
            for (boolean newStyle : new boolean[] {true, false}) {
                app.getSharedPreferences("mms_config", Context.MODE_PRIVATE).edit().putBoolean("chinaProfile", true)
                        .putBoolean("advancedMessagingStyle", newStyle).commit();
                MmsConfig.refreshConfig();
                FeatureFlags.refreshStatus();
                assertEquals(newStyle ? 13 : 15, offeredTitlesShow(list));
            }
        } finally {
            SystemProperties.set("msc.config.rcs_product", "false");
            FeatureFlags.refreshStatus();
            app.getSharedPreferences("mms_config", Context.MODE_PRIVATE).edit().clear().commit();
            MmsConfig.refreshConfig();
        }
    }
}
