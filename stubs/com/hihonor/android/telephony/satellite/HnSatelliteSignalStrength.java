// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.satellite.HnSatelliteSignalStrength.
package com.hihonor.android.telephony.satellite;

public class HnSatelliteSignalStrength {
    private final int level;

    public HnSatelliteSignalStrength(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
