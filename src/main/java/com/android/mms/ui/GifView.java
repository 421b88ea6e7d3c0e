package com.android.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MmsPlatformUtil;

import java.io.IOException;

/**
 * The picture of a message: a still picture with round corners, or a GIF that plays.
 */
public class GifView extends ImageView {
    private static final String TAG = "GifView";

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the GIF of the uri, playing when autoPlay; false when it can't be decoded (the view
     * then keeps what it showed).
     */
    public boolean loadGif(Uri uri, boolean autoPlay) {
        if (uri == null) {
            return false;
        }
        try {
            ImageDecoder.Source source = ImageDecoder.createSource(getContext().getContentResolver(), uri);
            Drawable drawable = ImageDecoder.decodeDrawable(source);
            setImageDrawable(drawable);
            if (autoPlay && drawable instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) drawable).start();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            CspLog.w(TAG, "loadGif failed: " + e.getMessage());
            return false;
        }
    }

    public boolean loadGifUri(Uri uri, boolean autoPlay) {
        return loadGif(uri, autoPlay);
    }

    /** Shows the GIF in a message bubble of the view type given (it sets the size kept for it). */
    public boolean setGifUri(Uri uri, boolean autoPlay, int viewType) {
        setTag(viewType);
        return loadGif(uri, autoPlay);
    }

    /** Shows the picture with all corners round by the radius given. */
    public void setBitmapWithRadius(Bitmap bitmap, int radius) {
        setRoundedBitmap(bitmap, radius, MmsPlatformUtil.CornerType.CORNER_ALL);
    }

    /** Shows the picture with the corners of the side given round by the radius. */
    public void setRoundedBitmap(Bitmap bitmap, int radius, MmsPlatformUtil.CornerType cornerType) {
        if (bitmap == null) {
            setImageBitmap(null);
            return;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // square off the corners of the sides that are not round
        switch (cornerType) {
            case CORNER_TOP:
                canvas.drawRect(0, height / 2, width, height, paint);
                break;
            case CORNER_BOTTOM:
                canvas.drawRect(0, 0, width, height / 2, paint);
                break;
            case CORNER_LEFT:
                canvas.drawRect(width / 2, 0, width, height, paint);
                break;
            case CORNER_RIGHT:
                canvas.drawRect(0, 0, width / 2, height, paint);
                break;
            default:
                break;
        }
        setImageBitmap(output);
    }
}
