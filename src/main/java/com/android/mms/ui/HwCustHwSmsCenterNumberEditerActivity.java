package com.android.mms.ui;

/**
 * Default hook of the SMS centre number editor: the SIM's own centre number is shown, no
 * configured number replaces it.
 */
public class HwCustHwSmsCenterNumberEditerActivity {
    /**
     * The centre number configured for the card of the phone id, or null to keep the SIM's.
     */
    public String getCustReplaceSmsCenterNumber(int phoneId) {
        return null;
    }
}
