package com.hihonor.mms.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.hihonor.android.cust.HwCustUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;

/**
 * The smart archive settings: whether service messages are archived apart from the conversations.
 * The switch is kept in the default shared preferences.
 */
public class SmartArchiveSettings extends HnBaseFragmentActivity {
    public static final String KEY_ARCHIVE_SERVICE_MESSAGES = "pref_key_smart_archive_service_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_notch_screen);
        setTitle(R.string.smart_archive_title);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mms_setting, new SmartArchiveFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The switches.
     */
    public static class SmartArchiveFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.smart_archive_settings, rootKey);
            SwitchPreference serviceMessages = findPreference(KEY_ARCHIVE_SERVICE_MESSAGES);
            Object cust = HwCustUtils.createObj(HwCustSmartArchiveSettings.class, new Object[0]);
            if (serviceMessages != null && cust instanceof HwCustSmartArchiveSettings) {
                ((HwCustSmartArchiveSettings) cust).addPreferenceSummaryForServiceMessage(serviceMessages,
                        KEY_ARCHIVE_SERVICE_MESSAGES);
            }
        }
    }
}
