package com.hihonor.mms.ui.preference;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import app.update.RcsSwitcherSettings;

/**
 * The advanced messaging (RCS) settings page: the RCS switch itself (the user's "hn_rcs_switcher"
 * secure setting), whether received files download by themselves, and whether read reports are
 * sent. The other two are kept in the app's preferences.
 */
public class SearchResultAdapter extends MmsPreferenceFragment {
    private static final String TAG = "RcsSettingsFragment";

    public static final String KEY_RCS_SWITCH = "pref_key_rcs_switch";

    public static final String KEY_AUTO_ACCEPT_FILE = "pref_key_rcs_auto_accept_file";

    public static final String KEY_SEND_READ_REPORT = "pref_key_rcs_send_read_report";

    private static final String RCS_SWITCHER = "hn_rcs_switcher";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.rcs_advanced_messaging_preferences, rootKey);
        Preference rcsSwitch = findPreference(KEY_RCS_SWITCH);
        if (rcsSwitch instanceof TwoStatePreference) {
            ((TwoStatePreference) rcsSwitch).setChecked(RcsSwitcherSettings.getSwitcherState() == 1);
            rcsSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean on = Boolean.TRUE.equals(newValue);
                writeSwitch(preference.getContext(), on);
                updateDependents(on);
                return true;
            });
            updateDependents(((TwoStatePreference) rcsSwitch).isChecked());
        }
    }

    /** Files and read reports mean something only while RCS is on. */
    private void updateDependents(boolean rcsOn) {
        Preference autoAccept = findPreference(KEY_AUTO_ACCEPT_FILE);
        if (autoAccept != null) {
            autoAccept.setEnabled(rcsOn);
        }
        Preference readReport = findPreference(KEY_SEND_READ_REPORT);
        if (readReport != null) {
            readReport.setEnabled(rcsOn);
        }
    }

    private static void writeSwitch(Context context, boolean on) {
        if (context == null) {
            return;
        }
        try {
            Settings.Secure.putInt(context.getContentResolver(), RCS_SWITCHER, on ? 1 : 0);
        } catch (SecurityException e) {
            CspLog.w(TAG, "writeSwitch: not allowed");
        }
    }
}
