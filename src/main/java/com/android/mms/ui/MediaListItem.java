package com.android.mms.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.hihonor.cspcommon.CspLog;

import model.TextSlideModel;

/**
 * Opens an attachment shown in the media list of a message in the app that views its kind.
 */
public final class MediaListItem {
    private static final String TAG = "MediaListItem";

    private MediaListItem() {
    }

    public static void openAttachment(TextSlideModel part, Context context) {
        if (part == null || context == null || part.getUri() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(part.getUri(), part.getContentType() == null ? "text/plain" : part.getContentType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.d(TAG, "no app shows the text attachment");
            LayoutUtils.showNoActivityToast(context);
        }
    }
}
