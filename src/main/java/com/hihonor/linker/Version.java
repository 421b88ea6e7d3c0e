/*
 * Holds the version name and numeric code as compile-time constants.
 */
package com.hihonor.linker;

public final class Version {
    public static final String VERSION = "8.0.2.307";
    public static final int VERSION_CODE = 802307;
}
