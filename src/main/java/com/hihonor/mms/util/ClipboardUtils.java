package com.hihonor.mms.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.hihonor.mms.R;

/**
 * Puts texts on the clipboard.
 */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    /** Copies the text and tells the user it was copied; nothing happens without text. */
    public static void copyText(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, R.string.text_copied_toast, Toast.LENGTH_SHORT).show();
    }
}
