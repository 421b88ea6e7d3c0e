/*
 * Default hook for the sent-message tone, which plays nothing.
 */
package com.hihonor.mms.util;

import android.content.Context;

public class HwCustUpdateUserBehavior {
    public void playSentSuccessTone(Context context) {
    }
}
