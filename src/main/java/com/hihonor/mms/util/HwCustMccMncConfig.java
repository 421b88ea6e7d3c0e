/*
 * Operator configuration hooks that do nothing: the constructor and both methods are empty.
 */
package com.hihonor.mms.util;

import android.content.Context;

public class HwCustMccMncConfig {
    public HwCustMccMncConfig(Context context) {
    }

    public void setDefaultAutoRetrievalMmsForOperator() {
    }

    public void setDeliveryReportsForBrazilCard() {
    }
}
