package com.android.mms.ui;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The compose screen's hooks for China Telecom cards: long text messages are limited while such a
 * card roams.
 */
public class HwCustComposeMessageImpl extends HwCustComposeMessage {
    private static final String[] CT_OPERATORS = {"46003", "46005", "46011"};

    public HwCustComposeMessageImpl(ComposeMessageFragment fragment) {
        super(fragment);
    }

    /** Whether the SIM is a China Telecom card that roams now. */
    public static boolean getCtNetworkRoaming(Context context) {
        TelephonyManager manager = context.getSystemService(TelephonyManager.class);
        if (manager == null || !manager.isNetworkRoaming()) {
            return false;
        }
        String operator = manager.getSimOperator();
        for (String ct : CT_OPERATORS) {
            if (ct.equals(operator)) {
                return true;
            }
        }
        return false;
    }
}
