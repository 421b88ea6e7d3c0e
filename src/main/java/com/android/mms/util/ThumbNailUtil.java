/*
 * Builds bitmap thumbnails from image and video URIs. decodeThumbnail opens the image URI twice
 * through decodeSampledUri: a bounds-only pass chooses an inSampleSize from the target size, then
 * the real decode runs. The result is scaled down further while both sides are still at least
 * twice the target, copied to ARGB_8888 when its config is unknown, and rotated by the image's
 * orientation. scaleBitmap is the shared drawing step behind both the bounds scaling and the
 * public fit scaling, and failures return null after logging instead of throwing.
 */
package com.android.mms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.ui.ImageRotation;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ThumbNailUtil {
    private static final String TAG = "ThumbNailUtil";

    private static boolean isImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String pathLowerCase = path.toLowerCase(Locale.getDefault());
        return pathLowerCase.endsWith(".png")
                || pathLowerCase.endsWith(".jpg")
                || pathLowerCase.endsWith(".bmp")
                || pathLowerCase.endsWith(".gif")
                || pathLowerCase.endsWith(".jpeg")
                || pathLowerCase.endsWith(".heif")
                || pathLowerCase.endsWith(".heic");
    }

    /**
     * scaleX and scaleY must be nonzero or the integer division throws ArithmeticException. The
     * larger ratio wins: 1000x800 for 300x300 gives 3 and 2, so 3 becomes power of two 2;
     * 4000x3000 gives 13 and 10, so 13 above 8 rounds down to the multiple 8.
     */
    private static int calculateSampleSize(int width, int height, int scaleX, int scaleY) {
        int sampleSize = 1;
        int scaleValue = width / scaleX > height / scaleY ? width / scaleX : height / scaleY;
        if (scaleValue > 1) {
            if (scaleValue <= 8) {
                sampleSize = floorPowerOfTwo(scaleValue);
            } else {
                sampleSize = 8 * (scaleValue / 8);
            }
        }
        return sampleSize;
    }

    private static int floorPowerOfTwo(int sampleSize) {
        // Yields the largest power of two not above the value, for example 6 gives 4 and 3 gives
        // 2.
        return Integer.highestOneBit(sampleSize);
    }

    private static Bitmap decodeSampledUri(
            Context context, Uri src, BitmapFactory.Options options, int scaleX, int scaleY) {
        if (null == src) {
            return null;
        }

        // A caller-supplied options object is mutated here, with inJustDecodeBounds and
        // inSampleSize left set after the call.
        BitmapFactory.Options tempOptions = options;
        if (options == null) {
            tempOptions = new BitmapFactory.Options();
        }

        try (InputStream decode = context.getContentResolver().openInputStream(src)) {
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; it
            // consumes the stream, which is why the URI is opened again for the real decode.
            tempOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(decode, null, tempOptions);
        } catch (IOException | OutOfMemoryError | IllegalArgumentException e) {
            CspLog.d(TAG, "Can't open uri");
            return null;
        }

        int imageAngle = 0;
        int sourceWidth = tempOptions.outWidth;
        int sourceHeight = tempOptions.outHeight;
        Bitmap sourceBitmap;
        try (InputStream decodeStream = context.getContentResolver().openInputStream(src)) {
            tempOptions.inSampleSize = calculateSampleSize(sourceWidth, sourceHeight, scaleX, scaleY);
            // Must be reset, otherwise the second decode would again return only bounds and no
            // bitmap.
            tempOptions.inJustDecodeBounds = false;
            sourceBitmap = BitmapFactory.decodeStream(decodeStream, null, tempOptions);
        } catch (IOException | OutOfMemoryError | IllegalArgumentException e) {
            CspLog.d(TAG, "Can't open uri");
            return null;
        }
        CspLog.o("requestDecode", R.string.permission_file_query, String.valueOf(src));

        if (sourceBitmap == null) {
            return null;
        }
        // recycle is true, so when a smaller copy is drawn the larger sampled bitmap is recycled;
        // copyToArgb8888 also accepts a null result from scaling.
        Bitmap sampleBitmap = scaleBitmapToBounds(sourceBitmap, scaleX, scaleY, true);
        Bitmap sampleSizeBitmap = copyToArgb8888(sampleBitmap);

        CspLog.j(TAG, "requestDecode uri.toString(): %{public}s", src.toString());
        // Orientation is read for file URIs and for any URI whose string does not end in a known
        // image extension; a content URI ending in such an extension keeps angle 0.
        if (src.toString().startsWith("file") || !isImagePath(src.toString())) {
            CspLog.j(TAG, "requestDecode uri.toString().startsWith(file): %{public}s",
                    src.toString().startsWith("file"));
            imageAngle = ImageRotation.getImageRotation(context, src);
        }
        if (sampleSizeBitmap != null && imageAngle != 0) {
            return ImageRotation.rotateBitmap(sampleSizeBitmap, imageAngle);
        }
        return sampleSizeBitmap;
    }

    /**
     * 生成缩略图Bitmap, 根据传入的uri和期望的大小
     */
    public static Bitmap decodeThumbnail(Context context, Uri uri, int expectedWidth, int expectedHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 is requested from the decoder; copyToArgb8888 still covers a decoded bitmap
        // whose config is not a public one.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return decodeSampledUri(context, uri, options, expectedWidth, expectedHeight);
    }

    /**
     * 创建视屏的缩略图
     */
    public static Bitmap createVideoThumbnail(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A negative time lets the retriever return whichever frame it treats as
            // representative; a RuntimeException from an unreadable source falls through to the
            // null return.
            return retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            CspLog.d(TAG, "createVideoThumbnail error");
        } finally {
            try {
                // Release runs in finally so the retriever's resources are freed whether a frame
                // was returned or setDataSource threw.
                retriever.release();
            } catch (IOException e) {
                CspLog.d(TAG, "An IOException occurred");
            } catch (RuntimeException e) {
                CspLog.d(TAG, "retriever release error");
            }
        }
        return null;
    }

    private static Bitmap copyToArgb8888(Bitmap bitmap) {
        // getConfig returns null only for internal formats outside Bitmap.Config, and only those
        // bitmaps are copied; the original is recycled, so the caller must use the returned
        // object, which is null if the copy fails.
        if (bitmap == null || bitmap.getConfig() != null) {
            return bitmap;
        }

        Bitmap newBm = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        bitmap.recycle();
        return newBm;
    }

    private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        // Bitmap.createBitmap needs a non-null config, so unknown formats are drawn into
        // ARGB_8888.
        if (config == null) {
            return Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    private static Bitmap scaleBitmapToBounds(Bitmap src, int width, int height, boolean recycle) {
        int sourceWidth = src.getWidth();
        int sourceHeight = src.getHeight();

        float scaleExpect;
        float scaleX = width / (float) sourceWidth;
        float scaleY = height / (float) sourceHeight;
        // The larger ratio keeps both sides at or above the bounds: 1200x800 into 300x300 gives
        // 0.25 and 0.375, so 0.375 yields 450x300. Ratios above 0.5 leave the bitmap untouched.
        scaleExpect = scaleX > scaleY ? scaleX : scaleY;
        if (scaleExpect > 0.5F) {
            return src;
        }

        return scaleBitmap(src, scaleExpect, recycle);
    }

    public static Bitmap scaleBitmapToFit(Bitmap src, int width, boolean recycle) {
        int sourceWidth = src.getWidth();
        int sourceHeight = src.getHeight();

        float scaleExpect;
        float scaleX = width / (float) sourceWidth;
        float scaleY = width / (float) sourceHeight;
        // The smaller ratio fits both sides inside a width by width square and never enlarges:
        // 1200x800 with width 400 gives 0.333, yielding 400x267.
        scaleExpect = scaleX < scaleY ? scaleX : scaleY;
        if (scaleExpect >= 1.0F) {
            return src;
        }
        return scaleBitmap(src, scaleExpect, recycle);
    }

    public static Bitmap scaleBitmap(Bitmap src, float scale, boolean recycle) {
        int actualWidth = Math.round(src.getWidth() * scale);
        int actualHeight = Math.round(src.getHeight() * scale);

        // Rounding can leave the size unchanged; src is then returned as is and never recycled,
        // even when recycle is true.
        if (actualWidth == src.getWidth() && actualHeight == src.getHeight()) {
            return src;
        }

        Bitmap destBitmap = Bitmap.createBitmap(actualWidth, actualHeight, getConfigOrDefault(src));
        if (destBitmap == null) {
            CspLog.d(TAG, "resizeBitmapByScale return null in createBitmap");
            return null;
        }

        Canvas canvas = new Canvas(destBitmap);
        // Scaling the canvas lets the full source be drawn at the origin and land exactly on the
        // smaller destination.
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(src, 0, 0, paint);
        // 是否回收
        if (recycle) {
            // The source is recycled only after drawing, since drawBitmap still reads its pixels.
            src.recycle();
        }
        return destBitmap;
    }
}
