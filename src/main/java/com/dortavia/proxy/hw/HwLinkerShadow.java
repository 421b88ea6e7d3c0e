/*
 * Supplies the host app's answers to the linker's Callback queries and reacts to attach. Feature
 * support comes from IpMessageController after MmsConfig is made ready. Privacy and enablement
 * both read the intelligent-message preference. A successful attach registers the SIM state
 * receiver and may start plugin setup in the background; a failed one is reported and logged.
 */
package com.dortavia.proxy.hw;

import com.android.mms.MmsConfig;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.linker.entry.Linker;
import com.dortavia.hwcontroller.IpMessageController;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.receiver.SimCardStateChangeReceiver;
import com.dortavia.util.EnvUtils;
import localsearch.BackgroundExecutor;

public class HwLinkerShadow implements Linker.Callback {
    public static HwLinkerShadow getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public HwLinkerShadow() {
    }

    @Override
    public boolean isSupportLinkerFeature() {
        // The query may arrive before MmsConfig has been set up, so it is initialized here from
        // the host context on first need.
        if (!MmsConfig.isInitialized()) {
            MmsConfig.init(ContextUtils.getHostContext());
        }

        return IpMessageController.isSupportA2pFunction();
    }

    @Override
    public boolean isAllowPrivacy() {
        // Same preference as isLinkerEnabled, so turning intelligent messages off both withholds
        // privacy consent and disables the linker.
        return PreferenceUtils.isIntelligentMessageOpen(ContextUtils.getHostContext());
    }

    @Override
    public boolean isLinkerEnabled() {
        return PreferenceUtils.isIntelligentMessageOpen(ContextUtils.getHostContext());
    }

    @Override
    public void onAttach(boolean success, String key) {
        if (!success) {
            // The failure is reported with the key from the linker. Returning right after logging
            // skips the receiver registration and plugin setup below.
            StatisticalHelper.reportMmsKey(ContextUtils.getHostContext(), 2612, key);
            CspLog.error(EnvUtils.TAG, "Linker attach failed");
            return;
        }
        SimCardStateChangeReceiver.registerSimCardStateChangeReceiver();
        if (MmsConfig.isDortaViaEnabled()) {
            // Plugin init runs on BackgroundExecutor, so onAttach returns without waiting, and the
            // two log lines bracket the work on that thread.
            BackgroundExecutor.execute(() -> {
                CspLog.info(EnvUtils.TAG, "LinkerShadow onAttach Smart SMS Plugin Init begin");
                DortaViaUtilControl.initDortaViaPlugin(ContextUtils.getHostContext());
                CspLog.info(EnvUtils.TAG, "LinkerShadow onAttach Smart SMS Plugin Init end");
            });
        }
    }

    @Override
    public void onUpdate() {
    }

    private static class SingletonHolder {
        private static final HwLinkerShadow INSTANCE = new HwLinkerShadow();
    }
}
