package com.hihonor.maplibapi.location;

/**
 * Stand-in for the receiver of location fixes of the phone's map library (outside library, not
 * built here).
 */
public interface HnMapLocationListener {
    void onLocationChanged(HnMapLocation location);
}
