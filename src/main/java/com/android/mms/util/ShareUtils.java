package com.android.mms.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.hihonor.cspcommon.CspLog;

/**
 * Shares content with another app through the system's chooser.
 */
public class ShareUtils {
    public static void shareContent(Context context, String title, String mimeType, String text) {
        if (context == null || text == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            CspLog.w("ShareUtils", "shareContent: no app to share with");
        }
    }
}
