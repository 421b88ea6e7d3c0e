package com.hihonor.mms.util;

import com.android.mms.ui.LayoutUtils;

/**
 * The SIM cards of the slots, by the names the user sees.
 */
public class MultiSimManager {
    private static final MultiSimManager INSTANCE = new MultiSimManager();

    protected MultiSimManager() {
    }

    public static MultiSimManager getInstance() {
        return INSTANCE;
    }

    /** The name of the card in the slot (0 or 1), "SIM 1" or "SIM 2" when it has none. */
    public String getSimCardName(int slot) {
        return LayoutUtils.getSimCardInfo(slot);
    }

    public String getCardName(int slot) {
        return getSimCardName(slot);
    }
}
