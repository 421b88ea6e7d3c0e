/*
 * Registers a Handler under a category name and removes it by that name alone, so the name acts as
 * the registration key; messages posted to an Android Handler run on its Looper's thread.
 */
package app.rcs.api;

import android.os.Handler;

import com.hihonor.featurelayer.IFeature;

public interface RcsReceiverFeature extends IFeature {
    void registerReceiver(String categoryName, Handler messageHandler);

    void unregisterReceiver(String categoryName);
}
