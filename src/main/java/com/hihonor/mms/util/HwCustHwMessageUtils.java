package com.hihonor.mms.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * The operator customization of calling a number from a conversation. This base is the
 * uncustomized behaviour: the app's own call entries and calls; an operator's subclass
 * (HwCustHwMessageUtilsImpl, found by HwCustUtils) takes over where it returns true.
 */
public class HwCustHwMessageUtils {
    /** True when the operator's video calling placed the call itself. */
    public boolean isAttVideoCallEnable(Context context, String number) {
        return false;
    }

    /**
     * An operator that can't send messages to the number drops the send entry from the items;
     * uncustomized, every entry stays.
     */
    public void removeSendMsgMenu(Context context, String number, ArrayList<Integer> items) {
        // the uncustomized menu keeps its send-message entry
    }

    /** True when the operator's call entries were added to the items, in place of the app's. */
    public boolean addMenuItemBasedOnAttScenario(Context context, ArrayList<Integer> items) {
        return false;
    }
}
