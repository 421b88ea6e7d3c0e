package com.android.mms;

/**
 * Operator customizations of the messaging configuration; without one, the settings stay as the
 * caller has them.
 */
public class HwCustMmsConfig {
    /** Whether a forwarded message names where it comes from, given the setting's own value. */
    public boolean custEnableForwardMessageFrom(boolean enabled) {
        return enabled;
    }
}
