/*
 * Manages files in the app's cache directory: it deletes the imgcache index files, writes and
 * deletes a JPEG contact-card profile picture, and decodes a bitmap from a content URI. Each path
 * is built from getCacheDirectory, which falls back to the application context when the caller
 * passes null. saveProfilePic writes profile.jpg and returns a FileProvider URI for it, and
 * deleteProfilePic removes that same file, so both must use the same name. Write and delete
 * failures are logged rather than thrown; only loadBitmap lets an IOException reach its caller.
 */
package com.android.mms.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheManager {
    private static final String TAG = "CacheManager";

    /**
     * JPEG quality on the 0 to 100 scale used by Bitmap.compress; 30 keeps profile.jpg small at
     * the cost of detail.
     */
    private static final int PROFILE_QUALITY_FOR_JPEG = 30;

    /**
     * 清理图片缓存文件
     */
    public static void clearImageCache(Context context) {
        File cacheDir = getCacheDirectory(context);
        if (cacheDir == null) {
            return;
        }
        // 删除 .idx .0 .1三个文件
        String dirPath = null;
        try {
            dirPath = cacheDir.getCanonicalPath() + "/";
        } catch (IOException e) {
            CspLog.d(TAG, "clear get canonical path failed");
        }

        // Expands to imgcache.idx, imgcache.0 and imgcache.1 in the cache directory; a missing
        // file only makes delete return false.
        deleteIndexFiles(dirPath + "imgcache");
    }

    /**
     * 清理名片头像缓存
     */
    public static void deleteProfilePic(Context context) {
        File cacheDir = getCacheDirectory(context);
        if (cacheDir == null) {
            return;
        }
        try {
            String dirPath = cacheDir.getCanonicalPath() + "/";

            File file = new File(dirPath + "profile.jpg");
            // The delete result is ignored; the permission log entry is written only when the file
            // existed beforehand.
            if (file.exists()) {
                file.delete();
                String strFn = "profile.jpg";
                CspLog.o("clearContactSharePic", R.string.permission_file_delete, strFn);
            }
        } catch (SecurityException | IOException ex) {
            CspLog.d(TAG, "clear get canonical path failed");
        }
    }

    private static void deleteFileSilently(String path) {
        // File.delete reports a missing or undeletable file by returning false rather than
        // throwing, so the result is only logged.
        boolean isDelete = new File(path).delete();
        CspLog.i(TAG, "deleteFileSilently isDelete: " + isDelete);
    }

    private static void deleteIndexFiles(String dirPath) {
        deleteFileSilently(dirPath + ".idx");
        deleteFileSilently(dirPath + ".0");
        deleteFileSilently(dirPath + ".1");
    }

    /**
     * Flush and close sit in separate try blocks so that a failed flush still closes the stream;
     * null is accepted because saveProfilePic passes null when the FileOutputStream could not be
     * opened.
     */
    private static void closeStream(FileOutputStream fileOutputStream) {
        try {
            if (null != fileOutputStream) {
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            CspLog.r(TAG, "getBitmap flush IOException ");
        } finally {
            try {
                if(null != fileOutputStream){
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                CspLog.r(TAG, "getBitmap close IOException ");
            }
        }
    }

    /**
     * 通过uri获得图片
     */
    public static java.util.Optional<Bitmap> loadBitmap(ContentResolver contentResolver, Uri uri)
            throws IOException {
        if (uri == null || contentResolver == null) {
            return java.util.Optional.empty();
        }
        // A FileNotFoundException from openInputStream is an IOException and propagates to the
        // caller.
        InputStream input = contentResolver.openInputStream(uri);
        if (input == null) {
            return java.util.Optional.empty();
        }
        // decodeStream returns null for data it cannot decode, which ofNullable turns into an
        // empty Optional.
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        input.close();
        return java.util.Optional.ofNullable(bitmap);
    }

    /**
     * 获取缓存目录
     */
    public static File getCacheDirectory(Context context) {
        Context contextNew = context;
        if (contextNew == null) {
            contextNew = MmsApp.getApplication().getApplicationContext();
        }
        return contextNew.getCacheDir();
    }

    /**
     * 存储名片头像文件
     */
    public static Uri saveProfilePic(Context context, Bitmap pic, boolean isInSubThread) {
        if (context == null) {
            return null;
        }

        File cacheDir = getCacheDirectory(context);
        if (cacheDir == null) {
            return null;
        }
        File file = new File(cacheDir, "profile.jpg");
        FileOutputStream stream = null;
        try {
            // Opening the stream truncates any existing profile.jpg, so with a null or recycled
            // pic the file still exists but is empty, and a URI for it is still returned below.
            stream = new FileOutputStream(file);
            if (pic != null) {
                if (pic.isRecycled()) {
                    CspLog.r(TAG, "bitmap was recycled");
                } else {
                    pic.compress(Bitmap.CompressFormat.JPEG, PROFILE_QUALITY_FOR_JPEG, stream);
                }
            }
        } catch (FileNotFoundException e) {
            CspLog.r(TAG, "getBitmap: write file failed");
        } catch (IllegalArgumentException e) {
            CspLog.r(TAG, "getBitmap IllegalArgumentException");
        } finally {
            closeStream(stream);
        }

        // With isInSubThread true the bitmap is recycled here and must not be used by the caller
        // afterwards; with false the caller keeps a usable bitmap.
        if (pic != null && isInSubThread) {
            pic.recycle();
        }

        Uri result = null;
        try {
            if (file.exists()) {
                // The authority must match a FileProvider declared for the app; getUriForFile
                // throws IllegalArgumentException when the file lies outside the provider's
                // configured roots, which is caught below and leaves result null.
                result = FileProvider.getUriForFile(
                        context, "com.android.mms.fileprovider", file);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            CspLog.d(TAG, "Failed to find configured root");
        }
        return result;
    }
}
