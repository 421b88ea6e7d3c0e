package com.dortavia.setting;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import com.android.mms.MmsConfig;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.PicturePreferenceFragment;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;
import com.dortavia.hwcontroller.DortaViaUtilControl;

/**
 * Smart message settings: the main switch of smart messages and, while it is on, how the plug-in
 * updates. While the promotion bar shows, the switch is disabled. Subclasses load their own
 * preference screen through addPreferencesFromResource.
 */
public class DortaViaSettingFragment extends PicturePreferenceFragment {
    private static final String PREF_KEY_MAIN_SWITCH = "dortavia_main_switch";

    private static final String PREF_KEY_UPDATE_TYPE = "dortavia_update_type";

    private HnCardSwitchPreference mMainSwitchPref;

    private final Preference.OnPreferenceChangeListener mMainSwitchListener = (preference, newValue) -> {
        if (!(newValue instanceof Boolean)) {
            return false;
        }
        DortaViaUtilControl.setEnhance(getContext(), (Boolean) newValue);
        updateSmartSettingPreference((Boolean) newValue);
        return true;
    };

    /**
     * The update type as the settings list shows it; an unknown type shows no text.
     */
    public static String getSummary(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.dortavia_setting_pref);
        Preference pref = findPreference(PREF_KEY_MAIN_SWITCH);
        if (pref instanceof HnCardSwitchPreference) {
            mMainSwitchPref = (HnCardSwitchPreference) pref;
            mMainSwitchPref.setOnPreferenceChangeListener(mMainSwitchListener);
        }
        updateSmartSettingPreference(DortaViaUtilControl.getEnhance());
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePromoBar();
    }

    @Override
    public int getTopSpecialResId() {
        return R.layout.duoqu_banner_sms_promo;
    }

    /**
     * Shows the state of the smart message switch: the switch itself and the update type, which
     * only matters while it is on.
     */
    protected void updateSmartSettingPreference(boolean isEnabled) {
        if (mMainSwitchPref != null) {
            mMainSwitchPref.setChecked(isEnabled);
        }
        Preference updateType = findPreference(PREF_KEY_UPDATE_TYPE);
        if (updateType != null) {
            updateType.setVisible(isEnabled);
        }
    }

    /**
     * While the promotion bar shows, the main switch is disabled; once it hides, the switch is
     * enabled and shows the stored state again.
     */
    protected void updatePromoBar() {
        View topSpecialView = getTopSpecialView();
        boolean showPromoBar = MmsConfig.shouldShowPromoBar();
        if (topSpecialView != null) {
            topSpecialView.setVisibility(showPromoBar ? View.VISIBLE : View.GONE);
        }
        if (mMainSwitchPref != null) {
            mMainSwitchPref.setEnabled(!showPromoBar);
            if (!showPromoBar) {
                mMainSwitchPref.setChecked(DortaViaUtilControl.getEnhance());
            }
        }
    }
}
