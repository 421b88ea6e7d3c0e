package com.hihonor.caas.common;

/**
 * Stand-in for the CaaS VoIP configuration of the phone (outside program, not built here). The
 * CaaS service stand-in ({@link CaasMsgServiceWrapper}) is always at hand, so its VoIP service
 * counts as enabled.
 */
public final class HwVoipConfig {
    private HwVoipConfig() {
    }

    public static boolean enableVoipService() {
        return true;
    }
}
