package com.huawei.hms.location;

/**
 * Stand-in for the answer of the phone's mobile services that the location settings allow the
 * checked requests (outside library, not built here).
 */
public class LocationSettingsResponse {
}
