/*
 * Copies an SMS verification code to the clipboard when a broadcast asks for it. When the
 * NOTIFY_ACTION broadcast marks its extras as a verification-code message, the code is copied as
 * plain text. The optional prompt text from the same extras is then shown as a short toast.
 */
package com.hihonor.linker.receiver;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String NOTIFY_ACTION = "hnsmart.sms.intent.action.NOTIFICATION";
    private static final String SMS_TYPE = "smsType";
    private static final String VERIFY_CODE = "verifyCode";
    private static final String COPY_CODE_PROMPT = "copyPrompt";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, or with a null action, fall through and do nothing.
        if (NOTIFY_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                Log.w("NotificationReceiver", "extras is null");
                return;
            }
            // The empty-string default lets a missing type key skip the branch instead of throwing
            // on equals.
            String smsType = extras.getString(SMS_TYPE, "");
            if (smsType.equals(VERIFY_CODE)) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager == null) {
                    Log.w("NotificationReceiver", "get clip board manager is null");
                    return;
                }
                String verifyCodeStr = extras.getString(VERIFY_CODE);
                String copyPrompt = extras.getString(COPY_CODE_PROMPT);
                // A missing or empty code leaves the clipboard untouched, and the prompt is shown
                // only after a copy has happened.
                if (!TextUtils.isEmpty(verifyCodeStr)) {
                    ClipData verifyCode = ClipData.newPlainText(VERIFY_CODE, verifyCodeStr);
                    clipboardManager.setPrimaryClip(verifyCode);
                    if (!TextUtils.isEmpty(copyPrompt)) {
                        Toast.makeText(context, copyPrompt, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
