package com.android.mms.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.ui.preference.MmsPreferenceFragment;

/**
 * The settings of messaging: delivery reports, the SMS centre number, downloading multimedia messages,
 * the signature, deleting old messages, notifications.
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
            showSmsCenterNumbers();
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
