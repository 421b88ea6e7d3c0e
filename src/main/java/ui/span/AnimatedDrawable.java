package ui.span;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Image of the given width and height that shows one frame at a time. The frames are the images
 * of the ImageSpans in the spannable, in text order; frame numbers past the last one wrap around.
 */
public class AnimatedDrawable extends Drawable {
    private final Drawable[] frames;
    private int frame;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public AnimatedDrawable(int width, int height, Spannable spannable) {
        ImageSpan[] spans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(spannable::getSpanStart));
        frames = new Drawable[spans.length];
        for (int i = 0; i < spans.length; i++) {
            frames[i] = spans[i].getDrawable();
        }
        setBounds(0, 0, width, height);
    }

    public void setFrame(int frame) {
        this.frame = frame;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (frames.length == 0) {
            return;
        }
        Drawable image = frames[Math.floorMod(frame, frames.length)];
        image.setBounds(getBounds());
        image.setAlpha(alpha);
        image.setColorFilter(colorFilter);
        image.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
