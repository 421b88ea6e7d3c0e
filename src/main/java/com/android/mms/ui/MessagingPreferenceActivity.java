/*
 * Copyright (c) Honor Device Co., Ltd. 2021-2023. All rights reserved.
 */

package com.android.mms.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.android.mms.MmsConfig;
import com.dortavia.setting.A2pSettingsPreferenceActivity;
import com.dortavia.setting.DortaViaSettingActivity;
import com.dortavia.setting.LinkerSettingActivity;
import com.dortavia.util.EnvUtils;
import com.dortavia.util.SmartStringUtil;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.ui.preference.MmsPreferenceFragment;

/**
 * The settings of messaging: delivery reports, downloading multimedia messages, the signature,
 * deleting old messages, notifications, service and smart messages.
 */
public class MessagingPreferenceActivity extends HnBaseFragmentActivity {
    private static final String FRAGMENT_TAG = "messaging_preferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtoolbar_activity_layout);
        setTitle(R.string.menu_preferences);
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.hwtoolbar_layout_fragment, new GeneralPreferenceFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(R.color.window_background, getTheme());
    }

    /** The preferences of the page, stored in the app's default shared preferences. */
    public static class GeneralPreferenceFragment extends MmsPreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.messaging_preferences, rootKey);
            // The service message and smart message settings, as the settings search offers them: the service
            // messages open the linker's page in its merged style, else the A2P page.
            boolean supported = MmsConfig.isDortaViaSupported() && !MmsConfig.isDortaViaRestricted();
            Preference a2p = findPreference("pref_key_a2p_service");
            a2p.setVisible(supported);
            a2p.setTitle(SmartStringUtil.getA2pServiceNumberMsgId());
            a2p.setIntent(new Intent(getContext(), EnvUtils.sIsLinkerMergeStyle
                    ? LinkerSettingActivity.class : A2pSettingsPreferenceActivity.class));
            Preference smart = findPreference("pref_key_smart_messages");
            smart.setVisible(supported && !MmsConfig.isSmartEnhanceRestricted() && !EnvUtils.sIsLinkerMergeStyle);
            smart.setIntent(new Intent(getContext(), DortaViaSettingActivity.class));
        }
    }
}
