/*
 * Default customization hooks for the general messaging preferences screen, where most methods
 * return their input unchanged, return false or do nothing. The one hook with an effect strips the
 * auto-delete preferences and their two divider entries from the root screen, and restoring
 * defaults runs that same removal again so the entries stay gone after a reset.
 */
package com.android.mms.ui;

import android.text.SpannableStringBuilder;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.hihonor.mms.ui.preference.MmsPreferenceFragment;

public class HwCustGeneralPreferenceFragment {
    public CharSequence[] getCustDeliveryReportItem(CharSequence[] items, SpannableStringBuilder ssb) {
        return items;
    }

    public boolean isHideDeliveryReportsItem() {
        return false;
    }

    public void hideDeliveryReportsItem(PreferenceScreen preferenceScreen, Preference deliveryReports) {
    }

    public void updatePreferences(MmsPreferenceFragment fragment, PreferenceScreen root) {
        // Both arguments must be non-null or nothing is removed; each key is looked up separately
        // and skipped when absent, so calling this twice is harmless.
        if (root != null && fragment != null) {
            Preference autoDelete = fragment.findPreference("pref_key_auto_delete");
            if (autoDelete != null) {
                root.removePreference(autoDelete);
            }
            Preference autoDeleteVal = fragment.findPreference("pref_key_auto_delete_val");
            if (autoDeleteVal != null) {
                root.removePreference(autoDeleteVal);
            }
            Preference autoDeleteDivider = fragment.findPreference("divider_pref_key_mms_auto_delete_settings");
            if (autoDeleteDivider != null) {
                root.removePreference(autoDeleteDivider);
            }
            Preference autoDeleteDividerValid = fragment.findPreference("divider_pref_key_mms_auto_delete_validity");
            if (autoDeleteDividerValid != null) {
                root.removePreference(autoDeleteDividerValid);
            }
        }
    }

    public void updatePreferencesStatus(boolean bindExsit) {
    }

    public void onDestroy() {
    }

    public boolean isRemoveRiskCheckPreference(PreferenceScreen preferenceScreen, Preference agpsPreference) {
        return false;
    }

    public void onPreferenceTreeClick(Preference activated) {
    }

    public void restoreDefaultPreferences(MmsPreferenceFragment fragment, PreferenceScreen root) {
        // Delegates to the same removal, so a restored screen also ends up without the auto-delete
        // entries.
        updatePreferences(fragment, root);
    }
}
