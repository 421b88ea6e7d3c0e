package com.hihonor.mms.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.mms.MmsConfig;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * honor remoteDiagnosis helper
 */
public class RemoteDiagnosisHelper {
    /**
     * send remote diagnosis verify code broadcast to the detect repair app
     *
     * @param context     context ,may null
     * @param messageBody message content ,may null
     */
    public static void sendRemoteDiagnosisBroadcast(Context context, String messageBody) {
        String template = MmsConfig.getRemoteDiagnosisTemplate();
        if (context == null || messageBody == null || template == null) {
            CspLog.d("HwRemoteDiagnosis", "message or template is empty");
            return;
        }
        // The template is inserted as regex syntax, not as literal text. The greedy ".*" makes the
        // group take the last six digits after it on the same line, since "." does not match line
        // breaks; in "12345678" the code is "345678".
        String patternString = ".*" + template + ".*(\\d{6})";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(messageBody);
        String verifyCode = null;
        if (matcher.find()) {
            verifyCode = matcher.group(1);
        }
        if (verifyCode != null) {
            // The broadcast goes only to this package, and only to receivers holding the
            // permission.
            Intent intent = new Intent("com.hihonor.detectrepair.REMOTE_DIAGNOSIS_START");
            intent.putExtra("verify_code", verifyCode);
            intent.putExtra("start_type", 1);
            intent.setPackage("com.hihonor.detectrepair");
            IntentFilterMatchLogger.logBroadcastMatch(context, intent);
            context.sendBroadcast(intent, "com.hihonor.detectrepair.permission.REMOTE_START");
        }
    }

    /**
     * verify whether the content contains the remote service verification code
     *
     * @param context     context, may null
     * @param messageBody message content, may null
     * @return true if the content contains the remote service verify text
     */
    public static boolean containsRemoteVerifyText(Context context, String messageBody) {
        // Case-sensitive substring test against the string for the current configuration.
        if (context == null || TextUtils.isEmpty(messageBody)) {
            return false;
        }
        return messageBody.contains(context.getString(R.string.remote_service_verify));
    }
}
