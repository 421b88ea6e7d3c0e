/*
 * Declares a feature that registers and unregisters SMS interception listeners for each slot.
 */
package app.rcs.api;

import com.hihonor.featurelayer.IFeature;

public interface SmsInterceptionService extends IFeature{
    void registerSmsInterceptionListener(int slot);
    void unregisterSmsInterceptionListener(int slot);
}
