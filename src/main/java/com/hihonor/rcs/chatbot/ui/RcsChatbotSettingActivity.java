/*
 * Shows the settings screen for one chatbot. The activity sets up the window and action bar, then
 * hosts a preference fragment. The fragment reads a ChatbotInfo from the launching intent's extras
 * under "Chatbot_key" and loads the preference XML. It then binds the report entry and four
 * switches: do-not-disturb, blacklist, share device info and share location. Switch listeners
 * write changes to the MAAP database, and some also write to the default SharedPreferences. A
 * blacklist change can first detour through the system manager privacy screen; onActivityResult
 * finishes that change for request codes 118 and 119.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.feature.FeatureManager;
import com.hihonor.harassmentinterception.service.BlacklistCommonUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.ui.preference.MmsPreferenceFragment;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.mms.util.PrivacyUtils;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreferenceCategory;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;

import chatbot.ChatbotInfo;
import safe.util.SafeInterfaceUtils;

/**
 * Rcs Chatbot Setting Activity
 */
public class RcsChatbotSettingActivity extends HnBaseFragmentActivity {
    /**
     * Navigation bar colour; updateNavigationBarForE2E also passes it into BarParams.
     */
    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(R.color.magic_color_bg_cardview, this.getTheme());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applied so the container background and bar colour follow a day/night switch while
        // the activity stays alive.
        updateNavigationBarForE2E();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set first: the fragment is placed into R.id.rcs_chatbot_setting
        // from this layout, and updateNavigationBarForE2E looks up R.id.setting_container through
        // the decor view.
        setContentView(R.layout.message_rcs_notch_screen);
        LayoutUtils.setupWindow(this);
        LayoutUtils.setupStatusBar(this);
        LayoutUtils.setupNavigationBar(this);
        ActionBar actionbar = this.getActionBar();
        if (actionbar != null) {
            actionbar.setTitle(R.string.menu_settings);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        // replace, not add, so when onCreate runs again after recreation the container holds one
        // settings fragment instead of a stacked duplicate.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        RcsChatbotSettingFragment rcsChatbotSettingFragment = new RcsChatbotSettingFragment();
        transaction.replace(R.id.rcs_chatbot_setting, rcsChatbotSettingFragment);
        transaction.commit();
        // Runs after setContentView so the container view lookup inside it can succeed.
        updateNavigationBarForE2E();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item returns false without reaching the base class.
        if (item == null) {
            return false;
        }
        switch (item.getItemId()) {
            // Up behaves like back; the result is still whatever the base implementation returns.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowInsetsChanged(WindowInsets insets) {
        View contract = findViewById(R.id.hwtoolbar);
        // Top padding follows the current multi-window state, so it is updated on every inset
        // change.
        if (contract != null) {
            contract.setPadding(0, LayoutUtils.getMultiWindowTopInset(isInMultiWindowMode()), 0, 0);
        }
    }

    @Override
    public void updateNavigationBarForE2E() {
        boolean isDarkTheme = LayoutUtils.isNightMode(getResources());
        // The result is used without a null check, so setting_container must be present in the
        // content view when this runs.
        View view = getWindow().getDecorView().findViewById(R.id.setting_container);
        // Night mode gets the translucent background; otherwise the card-view colour, which is
        // also the navigation bar colour.
        view.setBackgroundColor(getColor(isDarkTheme ?
                R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview));
        NavigationBarController.BarParams params = new NavigationBarController.BarParams(view, this,
                getNavigationBarColor(), true);
        // Registers the inset listener under the chatbot-setting activity type with this container
        // and colour.
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.RCS_CHATBOT_SETTING_ACTIVITY, params);
    }

    /**
     * Fragment state is filled in onCreate. The listeners built in the constructor read mChatbot,
     * mActivity, mBundle and mNumber when they run, not when they are created, so they see the
     * values set later.
     */
    public static class RcsChatbotSettingFragment extends MmsPreferenceFragment implements
            Preference.OnPreferenceChangeListener {
        public static final String REPORT_KEY = "pref_key_report";
        private static final String RCS_CHATBOT_NOT_DISTURB = "pref_key_chatbot_not_disturb";
        private static final String TAG = "RcsChatbotSettingFragment";
        private static final String RCS_ADD_BLACKLIST = "pref_key_add_blacklist";
        private static final String RCS_CHATBOT_CATEGORY = "pref_key_chatbot_category";
        private static final String RCS_CHATBOT_KEY_ROOT = "pref_key_root";
        private static final String RCS_CHATBOT_SHARE_DEVICE_INFO = "pref_key_chatbot_share_device";
        private static final String RCS_CHATBOT_SHARE_LOCATION = "pref_key_chatbot_share_location";
        private Preference.OnPreferenceClickListener mReportListener;

        private Preference.OnPreferenceChangeListener mChatbotNotDisturbListener;

        private Preference.OnPreferenceChangeListener mChatbotAddBlacklistListener;

        private Preference.OnPreferenceChangeListener mChatbotShareDeviceInfoListener;

        private Preference.OnPreferenceChangeListener mChatbotShareLocationListener;

        private HnCardPreference mReport;
        private HnCardSwitchPreference mChatbotNotDisturb;
        private HnCardSwitchPreference mAddBlacklist;
        private HnCardSwitchPreference mChatbotShareDevice;
        private HnCardSwitchPreference mChatbotShareLocation;
        private ChatbotInfo mChatbot;
        private Activity mActivity;
        /**
         * Extras of the launching intent; the report listener adds keys to this same bundle before
         * forwarding it.
         */
        private Bundle mBundle;
        /**
         * Set by the blacklist listener and read later by addToBlacklist and onActivityResult, so
         * a privacy-screen result depends on the listener having run first.
         */
        private String mNumber;

        public RcsChatbotSettingFragment() {
            mReportListener = preference -> {
                Intent chatbotReportIntent = new Intent();
                // The forwarded bundle carries the original extras plus reportType 100 and the
                // chatbot; this bundle, not the local Intent, is what reaches
                // RcsChatbotReportActivity.
                mBundle.putInt("reportType", 100);
                mBundle.putParcelable("Chatbot_key", mChatbot);
                chatbotReportIntent.putExtras(mBundle);
                HwBaseActivity.startMmsActivity(mActivity, RcsChatbotReportActivity.class, mBundle);
                return true;
            };
            // A null or non-Boolean value counts as false. Enabling reports event 2642 and
            // disabling reports 2643. The value is written to the MAAP database by chatbot key and
            // mirrored in SharedPreferences. Returning true lets the switch take the new state.
            mChatbotNotDisturbListener = (preference, ObjectValue) -> {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor editor = prefs.edit();
                boolean value = (ObjectValue instanceof Boolean) && ((Boolean) ObjectValue).booleanValue();
                if (value) {
                    EventReporter.reportIncrementCount(mActivity, 2642);
                } else {
                    EventReporter.reportIncrementCount(mActivity, 2643);
                }
                // mChatbot is non-null here, because onCreate only loads the preferences after a
                // ChatbotInfo was found.
                FeatureManager.getBackgroundMaapDatabase().setChatbotDisturb(mChatbot.getKey(), value);
                editor.putBoolean(RCS_CHATBOT_NOT_DISTURB, value);
                // commit writes synchronously, so the stored value is in place before the switch
                // updates.
                editor.commit();
                return true;
            };
            mChatbotAddBlacklistListener = (preference, ObjectValue) -> {
                boolean value = (ObjectValue instanceof Boolean) && ((Boolean) ObjectValue).booleanValue();
               // Stored in a field so onActivityResult can use the same number after the privacy
               // screen returns.
               mNumber = ChatbotUtils.getNumber(mChatbot.getKey());
                // When the privacy check returns false, the change is deferred. Adding launches
                // the privacy screen with request 118, removing with 119. Returning false keeps
                // the switch as it was until onActivityResult sets it.
                if (!PrivacyUtils.isSystemManagerPrivacyNeeded(getContext())) {
                    goSystemManagerPrivacy(value ? 118 : 119);
                    return false;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor editor = prefs.edit();
                if (value) {
                    EventReporter.reportIncrementCount(mActivity, 2640);
                    // If the number cannot be blocked, returning false leaves the switch off and
                    // nothing is stored.
                    if (!BlacklistCommonUtils.canAddToBlackList(mNumber)) {
                        return false;
                    }
                    addToBlacklist(true);
                } else {
                    EventReporter.reportIncrementCount(mActivity, 2641);
                    addToBlacklist(false);
                }
                // Reached only after addToBlacklist ran, so the stored flag follows an attempted
                // block or unblock.
                editor.putBoolean(RCS_ADD_BLACKLIST, value);
                editor.commit();
                return true;
            };

            // Share type 1 is device info and type 2 is location, matching the isAllowShare reads
            // in initShareSettings. Without a chatbot key the switch still flips, but nothing is
            // stored.
            mChatbotShareDeviceInfoListener = (preference, objectValue) -> {
                boolean value = (objectValue instanceof Boolean) && ((Boolean) objectValue).booleanValue();
                if (mChatbot != null && !TextUtils.isEmpty(mChatbot.getKey())) {
                    FeatureManager.getBackgroundMaapDatabase().updateChatbotShareValues(mChatbot.getKey(),
                            1, value);
                }
                return true;
            };

            mChatbotShareLocationListener = (preference, objectValue) -> {
                    boolean value = (objectValue instanceof Boolean) && ((Boolean) objectValue).booleanValue();
                    if (mChatbot != null && !TextUtils.isEmpty(mChatbot.getKey())) {
                        FeatureManager.getBackgroundMaapDatabase().updateChatbotShareValues(mChatbot.getKey(),
                                2, value);
                    }
                return true;
            };
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // If there is no activity or intent, or no ChatbotInfo, onCreate returns before
            // loading the preferences, and the fragment shows no settings.
            mActivity = getActivity();
            if (mActivity == null || mActivity.getIntent() == null) {
                return;
            }
            mBundle = mActivity.getIntent().getExtras();
            // The instanceof test rejects both a missing entry (null) and a parcelable of another
            // type.
            if (SafeInterfaceUtils.getBundleParcelable(mBundle, "Chatbot_key") instanceof ChatbotInfo) {
                mChatbot = (ChatbotInfo) SafeInterfaceUtils.getBundleParcelable(mBundle, "Chatbot_key");
            }
            if (mChatbot == null) {
                return;
            }
            addPreferencesFromResource(R.xml.rcs_chatbot_setting_preferences);
            setMessagePreferences();
        }

        /**
         * Left empty because the preferences are loaded in onCreate, after the chatbot check.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        private void setMessagePreferences() {
            mReport = (HnCardPreference) findPreference(REPORT_KEY);
            if (mReport != null) {
                mReport.setOnPreferenceClickListener(mReportListener);
            }
            initSwitchPreferences();
        }

        /**
         * Does nothing when the number is already in the requested state. For example, value true
         * on an already blocked number returns at once. Unblocking also shows the removal toast.
         */
        private void addToBlacklist(boolean value) {
            boolean isBlocked = BlacklistCommonUtils.isNumberBlocked(mNumber);
            if ((value && isBlocked) || (!value && !isBlocked)) {
                return;
            }
            if (value) {
                BlacklistCommonUtils.comfirmAddContactToBlacklist(mActivity, mNumber, null);
            } else {
                BlacklistCommonUtils.setNumberBlocked(mNumber, false);
                BlacklistCommonUtils.toastAddOrRemoveBlacklistInfo(mActivity, false);
            }
        }

        /**
         * Each switch gets its own listener in initSwitchPreferences and initShareSettings; this
         * method rejects any change routed to the fragment itself.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object objectValue) {
            return false;
        }

        /**
         * Opens the privacy activity by explicit component. If it is not installed, the failure is
         * only logged and the blacklist switch keeps its old state.
         */
        private void goSystemManagerPrivacy(int requsetCode) {
            Intent intent = new Intent();
            intent.setClassName("com.hihonor.systemmanager",
                    "com.hihonor.systemmanager.useragreement.UserPrivacyActivity");
            try {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, requsetCode);
            } catch (ActivityNotFoundException e) {
                CspLog.debug(TAG, "UserPrivacyActivity not found.");
            }
        }

        private void initSwitchPreferences() {
            // The instanceof guard also covers a missing key, since findPreference then returns
            // null.
            if (findPreference(RCS_CHATBOT_NOT_DISTURB) instanceof HnCardSwitchPreference) {
                 mChatbotNotDisturb = (HnCardSwitchPreference) findPreference(RCS_CHATBOT_NOT_DISTURB);
            }
            if (mChatbotNotDisturb != null) {
                mChatbotNotDisturb.setOnPreferenceChangeListener(mChatbotNotDisturbListener);
                if (mChatbot != null && !(TextUtils.isEmpty(mChatbot.getKey()))) {
                    boolean isDisturb = FeatureManager.getBackgroundMaapDatabase()
                            .isDisturbByServiceId(mChatbot.getKey());
                    // setChecked does not call the change listener, so loading the initial state
                    // does not trigger the database writes or event reports.
                    mChatbotNotDisturb.setChecked(isDisturb);
                }
            }
            if (findPreference(RCS_ADD_BLACKLIST) instanceof HnCardSwitchPreference) {
                mAddBlacklist = (HnCardSwitchPreference) findPreference(RCS_ADD_BLACKLIST);
            }
            if (mAddBlacklist != null) {
                mAddBlacklist.setOnPreferenceChangeListener(mChatbotAddBlacklistListener);
                // Without a chatbot key, an empty string is passed to the blocked check.
                String num = "";
                if (mChatbot != null && !(TextUtils.isEmpty(mChatbot.getKey()))) {
                    num = ChatbotUtils.getNumber(mChatbot.getKey());
                }
                boolean isBlock = BlacklistCommonUtils.isNumberBlocked(num);
                mAddBlacklist.setChecked(isBlock);
                if (findPreference(RCS_CHATBOT_CATEGORY) instanceof
                        HnCardPreferenceCategory) {
                    PreferenceGroup preferenceCategory = (HnCardPreferenceCategory) findPreference
                            (RCS_CHATBOT_CATEGORY);
                    // Critical chatbots cannot be blacklisted, so their switch is removed from the
                    // category. It keeps its listener, but it is no longer shown.
                    if (mChatbot != null && FeatureManager.getBackgroundMaapDatabase().
                            isCriticalChatbotFromServiceId(mChatbot.getKey())) {
                        preferenceCategory.removePreference(mAddBlacklist);
                    }
                }
            }
            initShareSettings();
        }

        private void initShareSettings() {
            if (findPreference(RCS_CHATBOT_SHARE_DEVICE_INFO) instanceof HnCardSwitchPreference) {
                mChatbotShareDevice =
                        (HnCardSwitchPreference) findPreference(RCS_CHATBOT_SHARE_DEVICE_INFO);
            }
            // Same pattern as the other switches: attach the listener, then load the checked state
            // from the stored share value for that type.
            if (mChatbotShareDevice != null) {
                mChatbotShareDevice.setOnPreferenceChangeListener(mChatbotShareDeviceInfoListener);
                if (mChatbot != null && !TextUtils.isEmpty(mChatbot.getKey())) {
                    mChatbotShareDevice.setChecked(
                            ChatbotUtils.isAllowShare(mChatbot.getKey(), 1));
                }
            }

            if (findPreference(RCS_CHATBOT_SHARE_LOCATION) instanceof HnCardSwitchPreference) {
                mChatbotShareLocation =
                        (HnCardSwitchPreference) findPreference(RCS_CHATBOT_SHARE_LOCATION);
            }
            if (mChatbotShareLocation != null) {
                mChatbotShareLocation.setOnPreferenceChangeListener(mChatbotShareLocationListener);
                if (mChatbot != null && !TextUtils.isEmpty(mChatbot.getKey())) {
                    mChatbotShareLocation.setChecked(
                            ChatbotUtils.isAllowShare(mChatbot.getKey(),
                                    2));
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any result other than RESULT_OK, including a cancelled privacy screen, is logged and
            // ignored, and the switch stays unchanged.
            if (resultCode != Activity.RESULT_OK) {
                CspLog.info(TAG, "bail due to resultCode=" + resultCode);
                return;
            }
            switch (requestCode) {
                case 118:
                    CspLog.info(TAG, "add black list onActivityResult: User agree Privacy Service");
                    BlacklistCommonUtils.comfirmAddContactToBlacklist(mActivity, mNumber, null);
                    // Checked by hand because the listener returned false when it launched the
                    // privacy screen.
                    mAddBlacklist.setChecked(true);
                    break;
                case 119:
                    CspLog.info(TAG, "remove black list onActivityResult: User agree Privacy Service");
                    BlacklistCommonUtils.setNumberBlocked(mNumber, false);
                    BlacklistCommonUtils.toastAddOrRemoveBlacklistInfo(mActivity, false);
                    mAddBlacklist.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    }
}
