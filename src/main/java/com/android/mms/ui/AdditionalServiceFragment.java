package com.android.mms.ui;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.MmsPreferenceFragment;

/**
 * The additional services of messaging: enhanced messaging (RCS) and reading messages aloud. The
 * enhanced messaging switch can be used only while a SIM card is ready.
 */
public class AdditionalServiceFragment extends MmsPreferenceFragment {
    private static final String KEY_RCS = "pref_key_additional_services_rcs";

    private static final String KEY_VOICE_BROADCAST = "pref_key_additional_services_voice_broadcast";

    private final Preference.OnPreferenceChangeListener changeListener = (preference, value) -> {
        if (KEY_RCS.equals(preference.getKey())) {
            PreferenceUtils.setAdditionalServicesRcs(getContext(), Boolean.TRUE.equals(value));
        }
        return true;
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.additional_service_preferences, rootKey);
        for (String key : new String[] {KEY_RCS, KEY_VOICE_BROADCAST}) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setOnPreferenceChangeListener(changeListener);
            }
        }
        updateSettings(false);
    }

    /**
     * The switches show the stored settings again; the enhanced messaging one is usable only
     * with a SIM card ready, or always when force is given.
     */
    public void updateSettings(boolean force) {
        if (getContext() == null) {
            return;
        }
        SwitchPreference rcs = findPreference(KEY_RCS);
        if (rcs != null) {
            rcs.setChecked(PreferenceUtils.isAdditionalServicesRcs(getContext()));
            rcs.setEnabled(force || LayoutUtils.isSimActive(0) || LayoutUtils.isSimActive(1));
        }
        SwitchPreference voice = findPreference(KEY_VOICE_BROADCAST);
        if (voice != null) {
            voice.setChecked(PreferenceUtils.isAdditionalServicesVoiceBroadcast(getContext()));
        }
    }

    /** The page closes: the switches stop telling their changes. */
    public void dismiss() {
        for (String key : new String[] {KEY_RCS, KEY_VOICE_BROADCAST}) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setOnPreferenceChangeListener(null);
            }
        }
    }
}
