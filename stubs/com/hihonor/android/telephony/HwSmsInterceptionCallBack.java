// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.HwSmsInterceptionCallBack: what
// an SMS interception listener is asked before an incoming message is delivered.
package com.hihonor.android.telephony;

import android.os.Bundle;

public interface HwSmsInterceptionCallBack {
    /** Returns 1 to block the SMS, 0 to let it through. */
    int handleSmsDeliverAction(Bundle bundle);

    int handleWapPushDeliverAction(Bundle bundle);

    boolean sendNumberBlockedRecord(Bundle bundle);
}
