package com.android.mms.ui.views;

/**
 * Default hook of the send button: no operator is barred from sending multimedia messages.
 */
public class HwCustComposeBottomView {
    public boolean isExistInForbidMmsList(String operatorNumeric) {
        return false;
    }
}
