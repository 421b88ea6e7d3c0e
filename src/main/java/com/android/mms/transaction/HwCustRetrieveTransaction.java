/*
 * Base hooks with no behavior: sending an acknowledgement does nothing, and the received-date
 * check always returns true.
 */
package com.android.mms.transaction;

import com.google.android.mms.pdu.AcknowledgeInd;

public class HwCustRetrieveTransaction {
    public void sendAcknowledgeInd(AcknowledgeInd acknowledgeInd) {
    }

    public boolean isLocalReceivedDate(long retrieveConf, long currentTime) {
        return true;
    }
}
