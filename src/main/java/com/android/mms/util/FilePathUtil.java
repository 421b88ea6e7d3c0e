package com.android.mms.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.mms.MmsApp;

import java.io.File;
import java.util.Locale;

/**
 * Where the app keeps files, how much room is left for messages, and what kind a file is.
 */
public class FilePathUtil {
    /** Below this free space the messages storage is low. */
    private static final long LOW_STORAGE_BYTES = 50L * 1024 * 1024;
    /** Above this free space there is room enough that the storage need not be checked again. */
    private static final long ENOUGH_STORAGE_BYTES = 500L * 1024 * 1024;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_VCARD = 4;
    private static final int MASK_KEEP = 4;

    private static long getFreeBytes(Context context) {
        File dir = context.getFilesDir();
        StatFs stat = new StatFs(dir.getAbsolutePath());
        return stat.getAvailableBytes();
    }

    public static boolean isStorageLow(Activity activity) {
        return getFreeBytes(activity) < LOW_STORAGE_BYTES;
    }

    public static boolean hasEnoughStorage(Activity activity) {
        return getFreeBytes(activity) >= ENOUGH_STORAGE_BYTES;
    }

    /** The root of the files the app writes. */
    public static File getStorageRoot() {
        Context context = MmsApp.getApplication();
        File external = context.getExternalFilesDir(null);
        return external != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? external : context.getFilesDir();
    }

    /** The folder for files copied to be shared; made when asked to. */
    public static File getShareCacheDir(boolean create) {
        File dir = new File(MmsApp.getApplication().getCacheDir(), "share");
        if (create && !dir.exists() && !dir.mkdirs()) {
            return MmsApp.getApplication().getCacheDir();
        }
        return dir;
    }

    /**
     * The kind of the file by its name's extension: 1 picture, 2 video, 3 sound, 4 contact card,
     * else the given kind; with checkExtension false the given kind is kept.
     */
    public static int getFileType(String path, int defaultType, boolean checkExtension) {
        if (!checkExtension || TextUtils.isEmpty(path)) {
            return defaultType;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.replace(' ', '_'));
        if (TextUtils.isEmpty(extension)) {
            int dot = path.lastIndexOf('.');
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        extension = extension.toLowerCase(Locale.ROOT);
        if ("vcf".equals(extension)) {
            return TYPE_VCARD;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            return defaultType;
        }
        if (mime.startsWith("image/")) {
            return TYPE_IMAGE;
        } else if (mime.startsWith("video/")) {
            return TYPE_VIDEO;
        } else if (mime.startsWith("audio/")) {
            return TYPE_AUDIO;
        }
        return defaultType;
    }

    /** The number for a log: all but its last four digits masked. */
    public static String maskPhoneNumber(String number) {
        if (number == null) {
            return "";
        }
        if (number.length() <= MASK_KEEP) {
            return number;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length() - MASK_KEEP; i++) {
            sb.append('*');
        }
        return sb.append(number.substring(number.length() - MASK_KEEP)).toString();
    }
}
