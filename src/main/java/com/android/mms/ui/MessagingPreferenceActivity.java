package com.android.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.android.mms.MmsConfig;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.setting.A2pSettingsPreferenceActivity;
import com.dortavia.setting.LinkerSettingActivity;
import com.dortavia.util.EnvUtils;
import com.dortavia.util.DortaViaUtils;
import com.dortavia.util.SmartStringUtil;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.ui.preference.MmsPreferenceFragment;
import com.hihonor.mms.util.ThemeDrawableCache;

import app.rcs2.RcsServiceCaller;
import app.rcs3.FeatureFlags;
import config.BuildFlags;

/**
 * The settings of messaging: delivery reports, the SMS centre number, downloading multimedia messages,
 * the signature, deleting old messages, notifications, service messages, and the entries the settings
 * search offers.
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
            PreferenceUtils.initSmsProtectIfUnknown(getContext());
            setPreferencesFromResource(R.xml.messaging_preferences, rootKey);
            showSmsCenterNumbers();
            showSearchableSettings(requireContext());
        }

        /**
         * The entries that the settings search offers (SearchSettingsContentProvider) show under the conditions
         * it offers them on; each keeps its value where the app reads it.
         */
        private void showSearchableSettings(Context context) {
            TwoStatePreference autoRetrieval = show("pref_key_mms_auto_retrieval_mms",
                    MmsConfig.isMmsAutoRetrievalSupported());
            autoRetrieval.setChecked(LayoutUtils.isAutoDownloadAllowed(context));
            autoRetrieval.setOnPreferenceChangeListener((preference, value) -> {
                PreferenceUtils.setMmsAutoRetrievalMms(String.valueOf(value), context);
                return true;
            });
            show("pref_key_verifition_sms_protect_enable", MmsConfig.isSafetySmsSupported()
                    && MmsConfig.isDortaViaSupported()).setOnPreferenceChangeListener((preference, value) -> {
                        PreferenceUtils.setVerifitionSmsProtectEnable(context, Boolean.TRUE.equals(value));
                        return true;
                    });
            TwoStatePreference avatars = show("pref_key_avatar_display",
                    !BuildFlags.avatarRestricted || MmsConfig.showContactAvatar);
            avatars.setChecked(PreferenceUtils.isAvatarDisplayOpen(context));
            avatars.setOnPreferenceChangeListener((preference, value) -> {
                PreferenceUtils.setAvatarDisplayStatus(context, Boolean.TRUE.equals(value));
                return true;
            });
            show("pref_key_mms_voice_cast", PreferenceUtils.isAdditionalServicesVoiceBroadcast(context));
            show("pref_key_smart_archive", MmsConfig.isSmartArchiveSupported());
            show("pref_key_smart_archive_auto_delete", MmsConfig.isSmartArchiveSupported());

            // The service messages open the linker's page in its merged style, else the A2P page.
            Preference a2p = show("pref_key_a2p_service", MmsConfig.isDortaViaSupported() && !MmsConfig.isDortaViaRestricted());
            a2p.setTitle(SmartStringUtil.getA2pServiceNumberMsgId());
            a2p.setIntent(new Intent(context, EnvUtils.sIsLinkerMergeStyle
                    ? LinkerSettingActivity.class : A2pSettingsPreferenceActivity.class));

            boolean smartMessages = MmsConfig.isDortaViaSupported() && !MmsConfig.isSmartEnhanceRestricted()
                    && !MmsConfig.isDortaViaRestricted();
            show("pref_key_smart_messages", smartMessages);
            show("pref_key_smart_message_update", smartMessages);
            Preference bubbleStyle = show("pref_key_bubble_style", smartMessages);
            String[] bubbleStyles = getResources().getStringArray(R.array.duoqu_bubble_style_arr);
            bubbleStyle.setSummary(bubbleStyles[DortaViaUtilControl.getBubbleStyle(context)]);
            bubbleStyle.setOnPreferenceClickListener(preference -> DortaViaUtils.doBubbleStylePreferenceClick(
                    requireActivity(), bubbleStyles, preference,
                    getLayoutInflater().inflate(R.layout.duoqu_bubble_style_dialog, null)).isPresent());

            boolean rcs = FeatureFlags.isRcsFeatureOn() && PreferenceUtils.isAdditionalServicesRcs(context)
                    && LayoutUtils.getDefaultSimState() == TelephonyManager.SIM_STATE_READY;
            boolean newStyle = FeatureFlags.isNewRcsStyle();
            boolean rcsServiceType = FeatureFlags.getRcsServiceType() == 1;
            show("pref_key_advanced_messaging", rcs).setTitle(ThemeDrawableCache.getThemedResId(
                    newStyle ? R.string.setting_advancedmessaging_new : R.string.rcs_message));
            show("pref_key_rcs_auto_accept_file", rcs && !newStyle && rcsServiceType);
            show("pref_key_im_enable_display_report", rcs && rcsServiceType && !ThemeDrawableCache.isFiveGOperator());
            EditTextPreference nickname = show("pref_key_rcs_nickname", rcs && !newStyle && rcsServiceType);
            if (nickname.isVisible()) {
                nickname.setText(RcsServiceCaller.getInstance().getGroupNickname());
                nickname.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
                nickname.setOnPreferenceChangeListener((preference, value) ->
                        RcsServiceCaller.getInstance().saveNickname(String.valueOf(value)) == 0);
            }
        }

        private <T extends Preference> T show(String key, boolean visible) {
            T preference = findPreference(key);
            preference.setVisible(visible);
            return preference;
        }

        /**
         * The SMS centre number of each card, as the device configuration or the card gives it; the page
         * shows it and does not change it. With two cards each number is named by its card.
         */
        private void showSmsCenterNumbers() {
            Preference smsCenter = findPreference("pref_key_sms_center_number");
            if (smsCenter == null) {
                return;
            }
            boolean multiSim = LayoutUtils.isMultiSimEnabled();
            StringBuilder numbers = new StringBuilder();
            for (int slot = 0; slot < (multiSim ? 2 : 1); slot++) {
                String number = LayoutUtils.getSmsCenterAddress(slot);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (numbers.length() > 0) {
                    numbers.append('\n');
                }
                numbers.append(multiSim ? getString(R.string.sms_center_number_of_sim,
                        getString(slot == 0 ? R.string.folder_sim_1 : R.string.folder_sim_2), number) : number);
            }
            smsCenter.setSummary(numbers);
        }
    }
}
