package com.hihonor.mms.ui;

import androidx.preference.SwitchPreference;

/**
 * HwCustSmartArchiveSettings Customized interface
 *
 *
 */
public class HwCustSmartArchiveSettings {

    /**
     * <p>
     * Add preference content description for backup service message
     * @param pref pref
     * @param key key
     * </p>
     */
    public void addPreferenceSummaryForServiceMessage(SwitchPreference pref, String key) {

    }

}
