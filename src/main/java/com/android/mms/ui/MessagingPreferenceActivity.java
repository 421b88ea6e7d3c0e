package com.android.mms.ui;

import android.os.Bundle;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.ui.preference.MmsPreferenceFragment;

/**
 * The settings of messaging: delivery reports, downloading multimedia messages, the signature,
 * deleting old messages, notifications.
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
        }
    }
}
