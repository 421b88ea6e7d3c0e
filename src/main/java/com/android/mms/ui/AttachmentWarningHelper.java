package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.text.TextUtils;

import java.io.File;

/**
 * Tells the user that a picture attached is large and will be sent compressed unless the full
 * size is picked.
 */
public final class AttachmentWarningHelper {
    private static final long LARGE_PICTURE_BYTES = 5L * 1024 * 1024;

    private AttachmentWarningHelper() {
    }

    public static void showWarning(FragmentManager fragmentManager, Activity activity, String path) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists() || file.length() < LARGE_PICTURE_BYTES) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(com.hihonor.mms.R.string.large_picture_warning)
                .setPositiveButton(com.hihonor.mms.R.string.yes, null)
                .show();
    }
}
