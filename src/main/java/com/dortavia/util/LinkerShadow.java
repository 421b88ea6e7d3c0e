/*
 * Answers the Linker library's callbacks for the messaging app through one lazily created
 * instance. The privacy and enabled checks both follow the intelligent-message preference. The
 * feature check initializes MmsConfig if needed before asking IpMessageController. A failed attach
 * is reported with its reason and logged; a successful one registers the SIM state receiver and,
 * when MmsConfig asks for it, starts the smart SMS plugin on a background executor.
 */
package com.dortavia.util;

import localsearch.BackgroundExecutor;

import com.android.mms.MmsConfig;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.linker.entry.Linker;
import com.dortavia.hwcontroller.IpMessageController;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.receiver.SimCardStateChangeReceiver;

public class LinkerShadow implements Linker.Callback {
    /**
     * The holder class loads only on the first getInstance call, so the instance is built then,
     * and class initialization runs that construction once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final LinkerShadow INSTANCE = new LinkerShadow();
    }

    public static LinkerShadow getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean isAllowPrivacy() {
        // App is allow user Privacy
        return PreferenceUtils.isIntelligentMessageOpen(ContextUtils.getHostContext());
    }

    @Override
    public boolean isLinkerEnabled() {
        // The switch of Linker
        return PreferenceUtils.isIntelligentMessageOpen(ContextUtils.getHostContext());
    }

    @Override
    public boolean isSupportLinkerFeature() {
        // The host context initializes MmsConfig here so the A2P check below reads an initialized
        // configuration.
        if (!MmsConfig.isInitialized()) {
            MmsConfig.init(ContextUtils.getHostContext());
        }
        return IpMessageController.isSupportA2pFunction();
    }

    @Override
    public void onAttach(boolean isSuccess, String reason) {
        if (!isSuccess) {
            StatisticalHelper.reportMmsKey(ContextUtils.getHostContext(),
                    2612, reason);
            CspLog.warn(EnvUtils.TAG, "Linker attach failed");
            return;
        }
        // Register sim card state change receiver to observer SIM card status
        SimCardStateChangeReceiver.registerSimCardStateChangeReceiver();

        if (MmsConfig.isPluginInitNeeded()) {
            // Plugin init leaves the calling thread, while the receiver registration above stays
            // synchronous.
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
}
