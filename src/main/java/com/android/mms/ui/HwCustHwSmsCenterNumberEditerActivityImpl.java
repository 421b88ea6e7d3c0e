/*
 * Supplies the replacement SMS center number for a phone slot by passing the phone id straight to
 * the shared message utilities.
 */
package com.android.mms.ui;

public class HwCustHwSmsCenterNumberEditerActivityImpl extends HwCustHwSmsCenterNumberEditerActivity {
    @Override // com.android.mms.ui.HwCustHwSmsCenterNumberEditerActivity
    public String getCustReplaceSmsCenterNumber(int phoneId) {
        return HwCustMessageUtilsImpl.getCustReplaceSmsCenterNumber(phoneId);
    }
}
