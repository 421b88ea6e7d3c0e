/*
 * Text span that shows an AnimatedDrawable of the given width and height, aligned to the bottom of
 * the line; setFrame changes the frame on that drawable.
 */
package ui.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;

public class AnimatedImageSpan extends DynamicDrawableSpan {
    AnimatedDrawable drawable;

    public AnimatedImageSpan(int width, int height, Spannable spannable) {
        super(ALIGN_BOTTOM);
        drawable = new AnimatedDrawable(width, height, spannable);
    }

    public void setFrame(int frame) {
        drawable.setFrame(frame);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
