package com.hihonor.feature;

import app.rcs.api.SmsInterceptionService;

/**
 * Empty fallback used when the RCS verification SMS feature cannot be loaded.
 */
public class CaasVerificationSmsManagerProtector implements SmsInterceptionService
{
    /**
     * Both methods do nothing, so callers can register or unregister without first checking
     * whether the real feature loaded.
     */
    @Override
    public void registerSmsInterceptionListener(int subID) {

    }

    @Override
    public void unregisterSmsInterceptionListener(int subID) {

    }
}
