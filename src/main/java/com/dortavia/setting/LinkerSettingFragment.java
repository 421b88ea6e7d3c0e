/*
 * Specializes DortaViaSettingFragment into a screen with one switch that turns the
 * intelligent-message feature on or off. It also shows agreement text and help pictures. onCreate
 * registers a SIM broadcast receiver, removes the "dortavia_main_switch" entry and binds the
 * switch to the stored state. updateState re-syncs the switch on every resume and after SIM
 * events. onDestroy unregisters the receiver. Every on/off change goes through
 * setLinkerSmartMsgEnhance, which writes the manual-close flag and the enhance setting, then
 * refreshes the inherited smart-setting preference.
 */
package com.dortavia.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsConfig;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.linker.entry.api.ILinkerProcessor;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.mms.R;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.dortavia.hwcontroller.A2pEventReporter;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.proxy.LinkerProxy;
import com.dortavia.util.EnvUtils;
import com.dortavia.util.DortaViaSwitcher;
import com.dortavia.util.DortaViaUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.conversation2.EdgeSpacingDecoration;

public class LinkerSettingFragment extends DortaViaSettingFragment {
    private static final String PREF_KEY_ROOT = "pref_key_root";

    private static final String A2P_SWITCHER = "pref_key_a2p_switch_settings";

    private HnCardSwitchPreference mLinkerSmartMsPref;

    private PreferenceScreen mPrefRoot;

    /**
     * Rejects non-Boolean values. A value equal to the stored open state is accepted with no side
     * effects, so setting the switch to its current state does nothing.
     */
    private final Preference.OnPreferenceChangeListener mLinkerSmartMsgListener = (p, newValue) -> {
        if (!(newValue instanceof Boolean)) {
            return false;
        }
        Boolean isChecked = (Boolean) newValue;
        boolean isA2pOpen = PreferenceUtils.isIntelligentMessageOpen(getContext());
        if (isChecked == isA2pOpen) {
            return true;
        }
        // Turning on enables the feature and refreshes the token. It bumps the tips counter only
        // when the interval since the last close has passed and the limit is not reached. Example:
        // lastTime 1000, interval 500, now 2000, times 2, limit 3 gives 1500 < 2000 and 2 < 3, so
        // times becomes 3.
        if (isChecked) {
            setLinkerSmartMsgEnhance(true);
            DortaViaUtils.tryRefreshToken(getContext());
            int times = PreferenceUtils.getA2pTipsShowTimes(getContext());
            long lastTime = PreferenceUtils.getA2pTipsLastCloseDate(getContext());
            int limit = PreferenceUtils.getA2pTipsShowLimitTimes(getContext());
            long interval = PreferenceUtils.getA2pTipsShowIntervalTime(getContext());
            if (lastTime + interval < System.currentTimeMillis() && times < limit) {
                PreferenceUtils.setA2pTipsShowTimes(getContext(), times + 1);
            }
        } else {
            // Any null step in the chain leaves linkerProcessor null, which sends the change down
            // the direct-close branch.
            ILinkerProcessor linkerProcessor = Optional.of(LinkerProxy.getInstance())
                    .map(LinkerProxy::getProcessorFactory)
                    .map(IProcessorFactory::getLinkerProcessor).orElse(null);
            if (EnvUtils.sIsSwitchMoreFeature && linkerProcessor != null) {
                // Hands the close decision to the processor. The listener still returns true, and
                // the callback later sets the switch to its final state.
                linkerProcessor.call("onLinkerSwitchClick", new HashMap<>(),
                        new ILinkerProcessor.LinkerCallback() {
                            @Override
                            public void callBack(Map<Object, Object> extra) {
                                // A missing map or key counts as "true". Only an explicit "false"
                                // (case-insensitive) puts the switch back on. Any other value
                                // completes the close.
                                String afterCheck = Optional.ofNullable(extra)
                                        .map(map -> map.get("linker_switch_checked"))
                                        .map(Object::toString)
                                        .orElse("true");
                                if ("false".equalsIgnoreCase(afterCheck)) {
                                    mLinkerSmartMsPref.setChecked(true);
                                } else {
                                    PreferenceUtils.setA2pTipsLastCloseDate(getActivity(),
                                            System.currentTimeMillis());
                                    A2pEventReporter.onSettingPrivacyDisagreed();
                                    setLinkerSmartMsgEnhance(false);
                                    mLinkerSmartMsPref.setChecked(false);
                                }
                            }
                        });
            } else {
                // Without the extra feature or a processor, closing happens at once. It records
                // the close time, reports the event and disables the feature.
                PreferenceUtils.setA2pTipsLastCloseDate(getContext(), System.currentTimeMillis());
                A2pEventReporter.onSettingPrivacyDisagreed();
                setLinkerSmartMsgEnhance(false);
            }
        }
        return true;
    };

    private final BroadcastReceiver mSimCardStateChangeReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Airplane-mode broadcasts also reach this receiver but match neither action, so they
            // trigger no refresh.
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)
                    || "com.hihonor.intent.action.ACTION_SUBINFO_RECORD_UPDATED".equals(action)) {
                MmsConfig.updateSimInfo(getContext());
                updateState();
            }
            if (EnvUtils.isDortaViaSimpleModeByConfig()) {
                return;
            }
        }
    };

    /**
     * Binds the switch found by key. The change listener is attached only when a preference screen
     * exists. The checked state comes from the stored setting.
     */
    private void initPref() {
        Preference pref = findPreference(A2P_SWITCHER);
        if (pref instanceof HnCardSwitchPreference) {
            mLinkerSmartMsPref = (HnCardSwitchPreference) pref;
        }

        mLinkerSmartMsPref.setKey(A2P_SWITCHER);
        mLinkerSmartMsPref.setTitle(
                getResources().getString(R.string.a2p_service_number_msg_new));
        mLinkerSmartMsPref.setDefaultValue(PreferenceUtils.isIntelligentMessageOpen(getContext()));
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null) {
            mLinkerSmartMsPref.setOnPreferenceChangeListener(mLinkerSmartMsgListener);
        }
        mLinkerSmartMsPref.setChecked(PreferenceUtils.isIntelligentMessageOpen(getContext()));
        Preference agreement = findPreference("pref_key_a2p_agreement_text");
        // Without the added-service feature, the no-brand agreement text is used. With it,
        // DortaViaSwitcher's brand check selects one of two added-service texts.
        String first = !EnvUtils.sIsAddedServiceFeature
                ? getResources().getString(R.string.a2p_agreement_setting_text_new_no_brand)
                : DortaViaSwitcher.isHihonorDortaVia()
                ? getResources().getString(
                R.string.honor_a2p_agreement_setting_added_service_adult)
                : getResources().getString(R.string.a2p_agreement_setting_added_service_adult);
        if (agreement != null) {
            agreement.setSummary(DortaViaUtilControl.getAgreementSpannableText(getContext(), first));
        }
    }

    private void registerSimCardBroadcast() {
        if (getContext() == null) {
            return;
        }
        IntentFilter simCardFilter = new IntentFilter();
        simCardFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        simCardFilter.addAction("com.hihonor.intent.action.ACTION_SUBINFO_RECORD_UPDATED");
        simCardFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The three-argument registerReceiver needs an explicit export flag, and this one marks
        // the receiver exported.
        int simStateFlag = Context.RECEIVER_EXPORTED;
        getContext().registerReceiver(mSimCardStateChangeReceive, simCardFilter, simStateFlag);
    }

    /**
     * The manual-close flag is the inverse of isEnabled: enabling clears it and disabling sets it.
     */
    private void setLinkerSmartMsgEnhance(boolean isEnabled) {
        PreferenceUtils.setManualCloseSmartSwitch(getContext(), !isEnabled);
        DortaViaUtilControl.setA2pEnhance(getContext(), isEnabled);
        updateSmartSettingPreference(isEnabled);
    }

    private void updateState() {
        // The receiver is registered in onCreate before initPref binds the switch, so an early
        // broadcast can arrive while the field is still null.
        if (mLinkerSmartMsPref == null) {
            return;
        }
        mLinkerSmartMsPref.setEnabled(!MmsConfig.isDortaViaDisabled());
        mLinkerSmartMsPref.setChecked(PreferenceUtils.isIntelligentMessageOpen(getContext()));
        updatePromoBar();
    }

    @Override
    public void addPreferencesFromResource(int preferenceResId) {
        // Ignores the passed id and always loads R.xml.linker_setting_pref, whatever id the caller
        // supplies.
        super.addPreferencesFromResource(R.xml.linker_setting_pref);
    }

    @Override
    public int[] getPictureResIds() {
        // Full fold screens get the fold-specific variants. Both branches return three drawables.
        if (HwMessageUtils.isFullFoldScreen()) {
            return new int[]{ R.drawable.duoqu_help_page_fold_full_01,
                    R.drawable.duoqu_help_page_fold_full_02,
                    R.drawable.a2p_setting_descript_pic_fold_full_02
            };
        } else {
            return new int[]{ R.drawable.duoqu_help_page01,
                    R.drawable.duoqu_help_page02,
                    R.drawable.a2p_setting_descript_pic_02
            };
        }
    }

    @Override
    public int[] getTextResIds() {
        return new int[]{ R.string.a2p_setting_descript_first_new,
                R.string.a2p_setting_descript_fourth_new,
                R.string.a2p_setting_descript_second_new };
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The findPreference calls below come after super.onCreate, which is where the preference
        // screen gets populated.
        super.onCreate(bundle);
        registerSimCardBroadcast();
        if (findPreference(PREF_KEY_ROOT) instanceof PreferenceScreen) {
            mPrefRoot = (PreferenceScreen) findPreference(PREF_KEY_ROOT);
        }
        HnCardSwitchPreference prefNumber = (HnCardSwitchPreference) findPreference("dortavia_main_switch");
        if (mPrefRoot != null && prefNumber != null) {
            // Removes the main switch entry only when both the root screen and that entry are
            // present.
            mPrefRoot.removePreference(prefNumber);
        }
        initPref();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a context the unregister step is skipped.
        if (getContext() == null) {
            return;
        }
        getContext().unregisterReceiver(mSimCardStateChangeReceive);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs on every resume, picking up changes to the stored state or disabled flag made
        // while the screen was hidden.
        updateState();
    }

    @Override
    public HwRecyclerView onCreateRecyclerView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                               Bundle bundle) {
        // Adds edge spacing to the list when a context is available. The result is cast to
        // HwRecyclerView for the return type.
        RecyclerView recyclerView = super.onCreateRecyclerView(layoutInflater, viewGroup, bundle);
        if (recyclerView != null && getContext() != null) {
            recyclerView.addItemDecoration(new EdgeSpacingDecoration(getContext(), true, true));
        }
        return (HwRecyclerView) recyclerView;
    }
}
