package model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.hihonor.cspcommon.CspLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * The picture of a slide.
 */
public class PictureSlideModel extends RegionMedia {
    private static final String TAG = "PictureSlideModel";

    public PictureSlideModel(Context context, Uri uri, RcsLog region) {
        this(context, null, null, uri, region);
    }

    public PictureSlideModel(Context context, String contentType, String src, Uri uri, RcsLog region) {
        super(context, TAG_IMAGE, contentType, src, uri, region);
    }

    /**
     * The picture decoded at a size no smaller than the one asked for, halving it while it stays
     * above; null when it cannot be decoded.
     */
    public Bitmap getBitmap(int width, int height) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sampleSize = 1;
            while (width > 0 && height > 0 && bounds.outWidth / (sampleSize * 2) >= width
                    && bounds.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            CspLog.w(TAG, "getBitmap: cannot decode the picture");
            return null;
        }
    }
}
