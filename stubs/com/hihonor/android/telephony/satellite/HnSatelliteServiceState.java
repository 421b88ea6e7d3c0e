// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.satellite.HnSatelliteServiceState:
// the state of the satellite modem, 0 on and 1 off.
package com.hihonor.android.telephony.satellite;

public class HnSatelliteServiceState {
    public static final int STATE_ON = 0;
    public static final int STATE_OFF = 1;

    private final int state;

    public HnSatelliteServiceState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
