/*
 * Supplies the Linker's host callbacks. Privacy and enablement both follow the intelligent-message
 * preference, and linker-feature support follows the A2P check. onAttach reacts to the outcome of
 * attaching the plugin: on failure it records a load-failure event, a statistics key with the
 * message and an error log. On success it records a success event, registers the SIM state
 * receiver and, when MmsConfig enables the feature, starts plugin initialization on a background
 * executor.
 */
package com.dortavia.proxy.honor;

import localsearch.BackgroundExecutor;

import com.android.mms.MmsConfig;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.linker.entry.Linker;
import com.hihonor.mms.util.StatisticalHelper;
import com.dortavia.hwcontroller.IpEventController;
import com.dortavia.hwcontroller.IpMessageController;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.receiver.SimCardStateChangeReceiver;
import com.dortavia.util.EnvUtils;

public class HonorLinkerShadow implements Linker.Callback {

    private static class SingletonHolder {
        private static final HonorLinkerShadow INSTANCE = new HonorLinkerShadow();
    }

    public static HonorLinkerShadow getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads the same preference as isLinkerEnabled, so privacy consent and enablement always
     * agree.
     */
    @Override
    public boolean isAllowPrivacy() {
        return PreferenceUtils.isIntelligentMessageOpen(ContextUtils.getHostContext());
    }

    @Override
    public boolean isLinkerEnabled() {
        return PreferenceUtils.isIntelligentMessageOpen(ContextUtils.getHostContext());
    }

    @Override
    public boolean isSupportLinkerFeature() {
        // Initializes MmsConfig with the host context if it has not been set up yet, so the A2P
        // check below reads an initialized config.
        if (!MmsConfig.isInitialized()) {
            MmsConfig.init(ContextUtils.getHostContext());
        }
        return IpMessageController.isSupportA2pFunction();
    }

    @Override
    public void onUpdate() {
        // NOOP
    }

    @Override
    public void onAttach(boolean isSuccess, String message) {
        if (!isSuccess) {
            IpEventController.getInstance().onEvent("sm_plugin_load_failed", null, null);
            StatisticalHelper.reportMmsKey(ContextUtils.getHostContext(), 2612, message);
            CspLog.error(EnvUtils.TAG, "Linker attach failed");
            // Returns early so that none of the success steps run after a failed attach.
            return;
        }
        IpEventController.getInstance().onEvent("sm_plugin_load_success", null, null);
        SimCardStateChangeReceiver.registerSimCardStateChangeReceiver();
        if (MmsConfig.isDortaViaEnabled()) {
            // Initialization runs off the calling thread. onAttach returns before it finishes, so
            // the plugin may not be ready when the callback ends.
            BackgroundExecutor.execute(() -> {
                CspLog.info(EnvUtils.TAG, "LinkerShadow onAttach Smart SMS Plugin Init begin");
                DortaViaUtilControl.initDortaViaPlugin(ContextUtils.getHostContext());
                CspLog.info(EnvUtils.TAG, "LinkerShadow onAttach Smart SMS Plugin Init end");
            });
        }
    }
}
