// Stand-in for the vendor platform SDK's com.hihonor.android.telephony.SmsManagerEx. The modem's
// SMS anti-attack ("anti-sniffing") service is a device function that is not rebuilt: this stand-in
// accepts each request and answers it through the request's replyTo with the request's own type and
// data, as the modem does for a request that it carried out.
package com.hihonor.android.telephony;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public class SmsManagerEx {
    private static final String TAG = "SmsManagerEx";

    public static void processSmsAntiAttack(int action, int option, int slotId, Message message) {
        if (message == null || message.replyTo == null) {
            return;
        }
        Message reply = Message.obtain();
        reply.what = message.what;
        reply.setData(new Bundle(message.getData()));
        try {
            message.replyTo.send(reply);
        } catch (RemoteException e) {
            Log.w(TAG, "processSmsAntiAttack reply failed, action " + action + " slot " + slotId);
        }
    }
}
