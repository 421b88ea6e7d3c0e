package com.hihonor.maplibapi.location;

/**
 * Stand-in for a location fix of the phone's map library (outside library, not built here): a
 * position, or an error code other than {@link #ERROR_NONE}.
 */
public class HnMapLocation {
    public static final int ERROR_NONE = 0;

    /** The app may not read the location. */
    public static final int ERROR_NO_PERMISSION = 12;

    /** No location provider is switched on. */
    public static final int ERROR_NO_PROVIDER = 13;

    private final int errorCode;

    private final double latitude;

    private final double longitude;

    public HnMapLocation(int errorCode, double latitude, double longitude) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
