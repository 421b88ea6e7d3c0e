/*
 * Computes target sizes, sample factors and JPEG quality for images, and redraws bitmaps at a
 * fitted size. resizeBitmap draws the whole source into a new bitmap sized by fitRect, and
 * decodeSampled decodes a stream using calculateInSampleSize. All methods are static and share no
 * state.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Optional;

public class BitmapScaler {
    /**
     * Fits the source aspect ratio inside reqWidth x reqHeight, anchored at the origin. For
     * example, 2000x1000 into 800x800 has ratio 2.0 > 1.0 and gives 800x400, while 1000x2000 gives
     * 400x800.
     */
    private static Rect fitRect(int width, int height, int reqWidth, int reqHeight) {
        if (height == 0 || reqHeight == 0) {
            return new Rect(0, 0, 0, 0);
        }
        float ratio = 1.0f * width / height;
        float aimRatio = 1.0f * reqWidth / reqHeight;
        if (ratio > aimRatio && ratio != 0f) {
            return new Rect(0, 0, reqWidth, (int) (reqWidth / ratio));
        }
        return new Rect(0, 0, (int) (reqHeight * ratio), reqHeight);
    }

    /**
     * Returns 80 when the larger side exceeds 960 and 85 otherwise, which includes a null or short
     * array.
     */
    public static int jpegQualityFor(int[] dims) {
        if (dims == null || dims.length < 2) {
            return 85;
        }
        int width = dims[0];
        int height = dims[1];
        int max = width > height ? width : height;
        if (max > 960) {
            return 80;
        }
        return 85;
    }

    public static int[] scaleDimensions(int width, int height) {
        int[] reDims = new int[2];
        int max = width > height ? width : height;
        // Up to 960 on the larger side the input size is ignored: the result is 640x480 if the
        // image is wider, else 480x640.
        if (max <= 960) {
            int base = width > height ? 640 : 480;
            int altBase = base == 640 ? 480 : 640;
            reDims[0] = base;
            reDims[1] = altBase;
            return reDims;
        }
        // Larger images scale the long side to 1280 if it is above 1280, else to 960, with the
        // ratio truncated to four decimals. For example, 4000x3000 gives 0.32 and 1280x960.
        int aimMax = max > 1280 ? 1280 : 960;
        BigDecimal aimBig = new BigDecimal(aimMax);
        BigDecimal maxBig = new BigDecimal(max);
        float ratio = aimBig.divide(maxBig, 4, BigDecimal.ROUND_DOWN).floatValue();
        int scaleWidth = Math.round(width * ratio);
        int scaleHeight = Math.round(height * ratio);
        reDims[0] = scaleWidth;
        reDims[1] = scaleHeight;
        return reDims;
    }

    /**
     * Returns the integer quotient on the limiting side. For example, 4000x3000 for 1000x1000 has
     * ratio 1.33 > 1, giving 4000 / 1000 = 4. Zero required sizes give 0.
     */
    public static int calculateInSampleSize(
            int width, int height, int reqWidth, int reqHeight) {
        if (height == 0 || reqHeight == 0) {
            return 0;
        }
        float ratio = 1.0f * width / height;
        float aimRatio = 1.0f * reqWidth / reqHeight;
        if (ratio > aimRatio) {
            if (reqWidth == 0) {
                return 0;
            }
            return width / reqWidth;
        }
        return height / reqHeight;
    }

    private static Rect makeRect(int width, int height) {
        return new Rect(0, 0, width, height);
    }

    public static Optional<Bitmap> resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return Optional.empty();
        }
        Rect imageRect = makeRect(bitmap.getWidth(), bitmap.getHeight());
        Rect viewRect = fitRect(bitmap.getWidth(), bitmap.getHeight(), reqWidth, reqHeight);
        Bitmap reSizeBmp = Bitmap.createBitmap(viewRect.width(), viewRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(reSizeBmp);
        canvas.drawBitmap(bitmap, imageRect, viewRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return Optional.ofNullable(reSizeBmp);
    }

    /**
     * width and height are the source size supplied by the caller and are not read from the
     * stream. The stream is not closed here, and a failed decode gives an empty result.
     */
    public static Optional<Bitmap> decodeSampled(InputStream inputStream, int width, int height,
            int reqWidth, int reqHeight) {
        if (inputStream == null) {
            return Optional.empty();
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(width, height, reqWidth, reqHeight);
        return Optional.ofNullable(BitmapFactory.decodeStream(inputStream, null, options));
    }
}
