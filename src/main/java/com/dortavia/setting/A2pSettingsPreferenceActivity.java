/*
 * Hosts a settings page with one switch that mirrors PreferenceUtils.isIntelligentMessageOpen, an
 * agreement text, described pictures and a promo banner. The activity lays out a container and
 * adds A2pSettingsPreferenceFragment under the tag "MMS_UI_A2P" only if that tag is not already
 * present. The fragment stores switch changes through DortaViaUtilControl.setA2pEnhance. It uses
 * its own SIM_STATE_CHANGED receiver to toggle the banner and whether the switch is enabled. It
 * attaches to DortaViaObservable so that states 3 and 5 close the page.
 */
package com.dortavia.setting;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.android.mms.MmsConfig;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.ui.preference.PicturePreferenceFragment;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;
import com.dortavia.hwcontroller.A2pEventReporter;
import com.dortavia.hwcontroller.IpEventController;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.util.DortaViaObservable;
import com.dortavia.util.DortaViaObserver;
import com.dortavia.util.DortaViaUtils;

/**
 * Display a2p preferences.
 */
public class A2pSettingsPreferenceActivity extends HnBaseFragmentActivity {
    /**
     * Holds the fragment; its background depends on whether LayoutUtils asks for a transparent
     * background.
     */
    private FrameLayout mA2pSettingContainer;

    private static final String TAG = "A2pSettingsPreferenceActivity";

    private void createFragment() {
        mA2pSettingContainer = (FrameLayout) findViewById(R.id.rcs_setting_preference_container);
        if (null != mA2pSettingContainer) {
            if (LayoutUtils.useTransparentBackground(getResources())) {
                mA2pSettingContainer.setBackground(
                        getResources().getDrawable(R.color.background_transparent));
            } else {
                mA2pSettingContainer.setBackgroundColor(
                        getResources().getColor(R.color.magic_color_bg_cardview));
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // A fragment restored from saved state already has this tag, and adding another would
        // stack a second copy in the container.
        Fragment fragmentByTag = fragmentManager.findFragmentByTag("MMS_UI_A2P");
        if (fragmentByTag != null) {
            CspLog.log(TAG, "fragment is not null");
            return;
        }
        A2pSettingsPreferenceFragment a2pSettingsPreferenceFragment =
                new A2pSettingsPreferenceFragment();
        fragmentManager
                .beginTransaction()
                .add(
                        R.id.rcs_setting_preference_container,
                        a2pSettingsPreferenceFragment,
                        "MMS_UI_A2P")
                .commit();
    }

    /**
     * If super.onCreate throws a RuntimeException, the activity finishes without content.
     * createFragment has to come after setContentView, because the container it looks up belongs
     * to that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (RuntimeException runtimeException) {
            CspLog.d(TAG, "onCreate but occur RuntimeException");
            finish();
            return;
        }
        setContentView(R.layout.activity_settings_preference);
        createFragment();
        LayoutUtils.setupActivityTheme(this);
        LayoutUtils.setupActivityWindow(this);
        LayoutUtils.setupActivityLayout(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.a2p_service_number_msg);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The home button acts like Back; the item is still passed to super, and super's result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (null == item) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the switch in onCreate rather than in onCreatePreferences. It implements
     * DortaViaObserver so plugin removal notices can close the hosting activity.
     */
    public static class A2pSettingsPreferenceFragment extends PicturePreferenceFragment
            implements DortaViaObserver {
        private static final String TAG = "A2pSettingsPreferenceActivity";
        private static final String SIM_CARD_CHANGE_ACTION =
                "android.intent.action.SIM_STATE_CHANGED";
        /**
         * Must match the key of the switch declared in R.xml.a2p_setting_prefrence, since
         * findPreference looks it up by this key.
         */
        private static final String A2P_SWITCHER = "pref_key_a2p_switch_settings";
        private SimCardStateChangeReceive mSimCardStateChangeReceive;
        private HnCardSwitchPreference mMmsA2PPref;

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
        }

        /**
         * If super.onCreate throws, the activity finishes and none of the registration below
         * happens; onDestroy handles that case when it unregisters.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
            } catch (RuntimeException runtimeException) {
                CspLog.d(TAG, "onCreate but occur RuntimeException");
                getActivity().finish();
                return;
            }
            registerSimCardBroadcast();
            addA2PSwitcherPref();
            DortaViaObservable.attach(this);
        }

        /**
         * unregisterReceiver throws IllegalArgumentException for a receiver that is not
         * registered, as after the early return in onCreate, so that case is caught and logged.
         */
        @Override
        public void onDestroy() {
            DortaViaObservable.detach(this);
            super.onDestroy();
            try {
                getActivity().unregisterReceiver(mSimCardStateChangeReceive);
            } catch (IllegalArgumentException e) {
                CspLog.d(TAG, "mSimCardStateChangeReceive unregisterReceiver error");
            }
        }

        /**
         * Runs on every return to the foreground, so SIM changes made while paused show in the
         * banner and switch.
         */
        @Override
        public void onResume() {
            super.onResume();
            updatePromoBar();
            refreshPicture();
        }

        @Override
        public void onStart() {
            super.onStart();
            IpEventController.getInstance()
                    .onEvent("scene_pub_setting_page_show", null, null);
            // Reports the page view together with the stored switch state.
            A2pEventReporter.onSettingPageShow(PreferenceUtils.isIntelligentMessageOpen(getContext()));
        }

        private void addA2PSwitcherPref() {
            addPreferencesFromResource(R.xml.a2p_setting_prefrence);
            // Casts the preference that the XML declares under A2P_SWITCHER; if it were missing or
            // of another type, this would throw.
            mMmsA2PPref = (HnCardSwitchPreference) findPreference(A2P_SWITCHER);
            mMmsA2PPref.setKey(A2P_SWITCHER);
            mMmsA2PPref.setTitle(R.string.a2p_service_number_msg);
            mMmsA2PPref.setDefaultValue(PreferenceUtils.isIntelligentMessageOpen(getContext()));
            if (getPreferenceScreen() != null) {
                mMmsA2PPref.setOnPreferenceChangeListener(a2pSwitcherListener);
            }
            // The stored value is applied here; setChecked does not call the change listener, so
            // this sync triggers no enable or disable.
            mMmsA2PPref.setChecked(PreferenceUtils.isIntelligentMessageOpen(getContext()));
            Preference agreementPreference = findPreference("pref_key_a2p_agreement_text");
            String defaultBrandName = getResources().getString(R.string.a2p_agreement_setting_text_no_brand);
            // DortaViaUtilControl builds the summary, with the no-brand string passed in as the
            // default brand name.
            agreementPreference.setSummary(
                    DortaViaUtilControl.getAgreementSpannableText(getContext(), defaultBrandName));
        }

        /**
         * Returning false rejects a value that is not a Boolean, so the switch keeps its state. A
         * value equal to the stored state is accepted with no side effects.
         */
        private Preference.OnPreferenceChangeListener a2pSwitcherListener =
                (preference, newValue) -> {
                    if (!(newValue instanceof Boolean)) {
                        CspLog.log(TAG, "a2p switch newValue: " + newValue);
                        return false;
                    }
                    boolean newCheckState = (Boolean) newValue;
                    CspLog.log(TAG, "a2p switch newCheckState: " + newCheckState);
                    boolean curCheckState = PreferenceUtils.isIntelligentMessageOpen(getContext());
                    if (newCheckState == curCheckState) {
                        return true;
                    }
                    if (newCheckState) {
                        setA2pEnhance(true);
                        int tipsShowTimes = PreferenceUtils.getA2pTipsShowTimes(getContext());
                        long tipsLastCloseDate = PreferenceUtils.getA2pTipsLastCloseDate(getContext());
                        int tipsShowLimitTimes = PreferenceUtils.getA2pTipsShowLimitTimes(getContext());
                        // The tip counter rises only when the interval since the last close has
                        // passed and the limit is not reached. Example: close at 1000, interval
                        // 500, now 1600 gives 1500 < 1600; with 2 shows and limit 3 the count
                        // becomes 3, after which 3 < 3 stops it.
                        if (tipsLastCloseDate + PreferenceUtils.getA2pTipsShowIntervalTime(getContext()) <
                                System.currentTimeMillis() &&
                                tipsShowTimes < tipsShowLimitTimes) {
                            PreferenceUtils.setA2pTipsShowTimes(getContext(), tipsShowTimes + 1);
                        }
                    } else {
                        // Stamped before disabling, so the next enable measures the tip interval
                        // from this moment.
                        PreferenceUtils.setA2pTipsLastCloseDate(getContext(), System.currentTimeMillis());
                        A2pEventReporter.onSettingPrivacyDisagreed();
                        setA2pEnhance(false);
                    }
                    return true;
                };

        /**
         * Stores the new state and reports the click with that same status.
         */
        private void setA2pEnhance(boolean status) {
            DortaViaUtilControl.setA2pEnhance(getContext(), status);
            IpEventController.getInstance()
                    .onEventForClick("scene_setting_agreement_switch_click", status);
        }

        /**
         * Registered with the fragment's context and unregistered in onDestroy.
         */
        private void registerSimCardBroadcast() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SIM_CARD_CHANGE_ACTION);
            mSimCardStateChangeReceive = new SimCardStateChangeReceive();
            getContext().registerReceiver(mSimCardStateChangeReceive, filter, Context.RECEIVER_EXPORTED);
        }

        /**
         * An inner class, so it can call updatePromoBar and getContext on the fragment that owns
         * it.
         */
        class SimCardStateChangeReceive extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (SIM_CARD_CHANGE_ACTION.equals(action)) {
                    MmsConfig.updateSimState(getContext());
                    updatePromoBar();
                }
            }
        }

        /**
         * Only states 3 and 5 act; AppInstallReceiver sends these from uninstallPluginApk and from
         * the removal half of replacedPluginApk. Because notifyObservers runs on that receiver's
         * worker thread, finish is posted to the main handler. The check is repeated inside the
         * posted task because the activity may finish in between.
         */
        @Override
        public void update(int state, Object... arg) {
            boolean hasUninstall = false;
            switch (state) {
                case 3:
                case 5:
                    hasUninstall = true;
                    break;
                default:
                    break;
            }
            if (hasUninstall && !DortaViaUtils.activityIsFinish(getActivity())) {
                MainHandler.getMainHandler()
                        .post(
                                () -> {
                                    if (!DortaViaUtils.activityIsFinish(getActivity())) {
                                        getActivity().finish();
                                    }
                                });
            }
        }

        /**
         * While the promo bar shows, the switch is disabled and the banner visible. Otherwise the
         * switch is enabled and re-synced with the stored value, and the banner is hidden. Null
         * views are skipped, so calls made before the views exist do nothing to them.
         */
        private void updatePromoBar() {
            View topSpecialView = getTopSpecialView();
            if (MmsConfig.shouldShowPromoBar()) {
                if (topSpecialView == null) {
                    topSpecialView = getTopSpecialView();
                }
                if (mMmsA2PPref != null) {
                    mMmsA2PPref.setEnabled(false);
                }
                if (topSpecialView != null) {
                    topSpecialView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mMmsA2PPref != null) {
                    mMmsA2PPref.setEnabled(true);
                    mMmsA2PPref.setChecked(PreferenceUtils.isIntelligentMessageOpen(getContext()));
                }
                if (topSpecialView != null) {
                    topSpecialView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getTopSpecialResId() {
            return R.layout.duoqu_banner_sms_promo;
        }

        @Override
        public int[] getTextResIds() {
            return new int[] {
                    R.string.a2p_setting_descript_first,
                    R.string.a2p_setting_descript_two,
                    R.string.a2p_setting_descript_thrid
            };
        }

        /**
         * Full fold screens get their own three drawables; other screens get the standard three.
         */
        @Override
        public int[] getPictureResIds() {
            if (HwMessageUtils.isFullFoldScreen()) {
                return new int[] {
                        R.drawable.a2p_setting_descript_pic_fold_full_01,
                        R.drawable.a2p_setting_descript_pic_fold_full_02,
                        R.drawable.a2p_setting_descript_pic_fold_full_03
                };
            }
            return new int[] {
                    R.drawable.a2p_setting_descript_pic_01,
                    R.drawable.a2p_setting_descript_pic_02,
                    R.drawable.a2p_setting_descript_pic_03
            };
        }
    }
}
