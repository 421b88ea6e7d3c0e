package com.hihonor.feature;

import app.rcs.api.RcsRegistrationService;
import com.hihonor.featurelayer.IFeature;

/**
 * Fallback used when the RCS feature cannot be loaded: without the RCS service nothing is done, and every question is answered no (false, 0, null or empty).
 */
public class RcsRegisterHelperProtector implements RcsRegistrationService {
    @Override
    public void startRegisterRcs() {
    }

    @Override
    public void setUserInputPhoneNumber(String phoneNumber) {
    }

    @Override
    public void setCallback(RegistrationCallback callback) {
    }
}
