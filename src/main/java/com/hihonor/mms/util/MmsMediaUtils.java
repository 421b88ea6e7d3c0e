package com.hihonor.mms.util;

import localsearch.ProviderAccess;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Optional;

public class MmsMediaUtils {
    /**
     * Resolved once when the class loads, so each later URI reuses the external storage paths that
     * existed at that moment.
     */
    private static final String picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Mms/";
    private static final String moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Mms/";
    private static final String ringtonesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) + "/Mms/";
    private static final String downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Mms/";

    public static Uri createMediaUri(String mimeType, String extension) {
        if (TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(extension)) {
            return null;
        }
        Uri uri;
        // The name has one-second resolution in the default locale, so two calls in the same
        // second with the same prefix and extension produce identical URIs.
        String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Long.valueOf(System.currentTimeMillis()));
        if (mimeType.startsWith("image")) {
            // The extension is appended directly after the timestamp with no separator, so any dot
            // must already be part of the argument.
            uri = Uri.parse("file://" + picturesDir + String.format(Locale.ROOT, "MmsCamera_%s", name) + extension);
        } else if (mimeType.startsWith("video")) {
            uri = Uri.parse("file://" + moviesDir + String.format(Locale.ROOT, "MmsVideo_%s", name) + extension);
        } else if (mimeType.startsWith("audio")) {
            uri = Uri.parse("file://" + ringtonesDir + String.format(Locale.ROOT, "MmsAudio_%s", name) + extension);
        } else {
            uri = Uri.parse("file://" + downloadsDir + String.format(Locale.ROOT, "Mms_%s", name) + extension);
        }
        return uri;
    }

    public static String getMediaDirectory(String mimeType) {
        // Returns a path relative to the storage root rather than an absolute one, for example the
        // standard pictures directory name followed by the separator and "Mms"; a null or empty
        // type gets the downloads form.
        String directory = Environment.DIRECTORY_DOWNLOADS + File.separator + "Mms";
        if (TextUtils.isEmpty(mimeType)) {
            return directory;
        }
        if (mimeType.startsWith("image")) {
            return Environment.DIRECTORY_PICTURES + File.separator + "Mms";
        }
        if (mimeType.startsWith("video")) {
            return Environment.DIRECTORY_MOVIES + File.separator + "Mms";
        }
        if (mimeType.startsWith("audio")) {
            return Environment.DIRECTORY_RINGTONES + File.separator + "Mms";
        }
        return directory;
    }

    /**
     * Has no null check of its own; its only caller shown here, insertMedia, rejects an empty or
     * null mimeType first.
     */
    private static Uri getMediaContentUri(String mimeType) {
        if (mimeType.startsWith("image")) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if (mimeType.startsWith("video")) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        if (mimeType.startsWith("audio")) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }

    public static Optional<Uri> insertMedia(Context context, ContentValues values, String mimeType) {
        if (context == null || values == null || TextUtils.isEmpty(mimeType)) {
            return Optional.empty();
        }
        // A null result from the insert is turned into an empty Optional, so callers see failure
        // and rejected arguments the same way.
        return Optional.ofNullable(ProviderAccess.insert(context, getMediaContentUri(mimeType), values));
    }
}
