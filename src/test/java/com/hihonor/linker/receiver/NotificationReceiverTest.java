package com.hihonor.linker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    /**
     * The notification's copy action puts a verification code on the clipboard; other SMS types
     * leave it alone.
     */
    @Test
    public void verificationCodeIsCopiedToClipboard() {
        Context context = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);

        context.sendBroadcast(new Intent("hnsmart.sms.intent.action.NOTIFICATION")
                .setPackage(context.getPackageName()).putExtra("smsType", "other").putExtra("verifyCode", "1111"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clipboard.hasPrimaryClip());

        context.sendBroadcast(new Intent("hnsmart.sms.intent.action.NOTIFICATION")
                .setPackage(context.getPackageName()).putExtra("smsType", "verifyCode").putExtra("verifyCode", "482913"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("482913", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
