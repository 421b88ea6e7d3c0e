package com.hihonor.mms.ui;

import androidx.preference.SwitchPreference;

import com.hihonor.mms.R;
import com.hihonor.mms.util.HwCustSmartArchiveSettingUtilsImpl;

/**
 * HwCustSmartArchiveSettingsImpl Customized interface
 *
 *
 */
public class HwCustSmartArchiveSettingsImpl extends HwCustSmartArchiveSettings {

    /**
     * <p>
     * Add preference content description for backup service message
     * @param pref pref
     * @param key key
     * </p>
     */

    @Override
    public void addPreferenceSummaryForServiceMessage(SwitchPreference pref, String key) {
        if (pref == null) {
            return;
        }
        // The summary is set only for the service-message key while archiving is on; other keys
        // keep their summary.
        if (key != null && HwCustSmartArchiveSettingUtilsImpl.IS_SERVICE_MESSAGE_ARCHIVAL_ENABLED &&
                key.equals("archive_num_service_message")) {
            pref.setSummary(R.string.archive_num_bak_summary);
        }
    }

}
