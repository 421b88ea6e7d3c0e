/*
 * Declares a feature for starting RCS registration with a user-entered phone number, plus a nested
 * callback that supplies the SIM slot and receives results.
 */
package app.rcs.api;

import com.hihonor.featurelayer.IFeature;

public interface RcsRegistrationService extends IFeature{
    void startRegisterRcs();
    void setUserInputPhoneNumber(String phoneNumber);
    void setCallback(RegistrationCallback callback);
    interface RegistrationCallback {
        int getSimSlot();
        void onVerifyResult(boolean success);
        void onStatusChanged(int status);
        void onPhoneNumberReady(String phoneNumber);
    }
}
