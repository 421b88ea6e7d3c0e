package com.hihonor.mms.util;

/**
 * Changes of the display a compose screen is shown on.
 */
public final class DisplayHelper {
    private DisplayHelper() {
    }

    /**
     * Hears the display of the screen change (folded, unfolded, moved to another display).
     */
    public interface Callback {
    }
}
