package com.android.mms.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies attachments to the app's cache, where other apps can be given them through the app's file
 * provider, and shares them.
 */
public class AttachmentUriUtils {
    private static final String TAG = "AttachmentUriUtils";
    private static final String AUTHORITY = "com.android.mms.fileprovider";
    private static final String CACHE_DIR = "attachments";

    /** Empties the copies left from before. */
    public static void init(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    CspLog.w(TAG, "init: a copy cannot be deleted");
                }
            }
        }
    }

    private static File cacheFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, new File(name).getName());
    }

    /**
     * A copy of the content in the cache under the name; null when it cannot be read or written.
     */
    public static Uri copyToCache(Context context, Uri uri, String name) {
        if (context == null || uri == null || TextUtils.isEmpty(name)) {
            return null;
        }
        File file = cacheFile(context, name);
        if (file == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            CspLog.w(TAG, "copyToCache: cannot copy the attachment");
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * A uri of the content that other apps may be given: a copy in the cache, under the name,
     * through the file provider.
     */
    public static Uri getSharableUri(Context context, Uri uri, String name) {
        if (uri == null) {
            return null;
        }
        String fileName = TextUtils.isEmpty(name) ? uri.getLastPathSegment() : name;
        Uri copy = copyToCache(context, uri, fileName == null ? "attachment" : fileName);
        if (copy == null) {
            return null;
        }
        return FileProvider.getUriForFile(context, AUTHORITY, new File(copy.getPath()));
    }

    /** The uri through the file provider of a message's file kept in the cache. */
    public static Uri getFileUri(Context context, long messageId, String name) {
        File file = cacheFile(context, messageId + "_" + name);
        if (file == null || !file.exists()) {
            return null;
        }
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    /** Shares a message: its file when there is one, else its text. */
    public static void shareMessage(Context context, Uri uri, String type, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (uri != null) {
            send.setType(type == null ? "*/*" : type);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        if (!TextUtils.isEmpty(text)) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            CspLog.w(TAG, "shareMessage: no app to share with");
        }
    }
}
