// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.satellite.HnSatelliteStateCallback.
package com.hihonor.android.telephony.satellite;

public abstract class HnSatelliteStateCallback {
    public void onServiceStateChanged(HnSatelliteServiceState serviceState) {
    }

    public void onSignalStrengthChanged(HnSatelliteSignalStrength signalStrength) {
    }
}
