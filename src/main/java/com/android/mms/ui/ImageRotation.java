package com.android.mms.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.hihonor.cspcommon.CspLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The rotation a camera wrote into a picture (its Exif orientation), and the picture turned by it.
 */
public final class ImageRotation {
    private static final String TAG = "ImageRotation";

    private ImageRotation() {
    }

    /** The Exif orientation of the picture (ExifInterface.ORIENTATION_*), normal when unknown. */
    public static int getOrientation(Context context, Uri uri) {
        if (context == null || uri == null) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return ExifInterface.ORIENTATION_NORMAL;
            }
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            CspLog.w(TAG, "getOrientation failed: " + e.getMessage());
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** The degrees the picture must turn to stand upright: 0, 90, 180 or 270. */
    public static int getImageRotation(Context context, Uri uri) {
        switch (getOrientation(context, uri)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Only pictures (JPEG files and content) carry an Exif orientation worth reading. */
    public static boolean needsRotation(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return true;
        }
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        return path.endsWith(".jpg") || path.endsWith(".jpeg");
    }

    /** The bitmap turned by the degrees given; the same bitmap for 0. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
