/*
 * An ImageSpan whose drawable sits vertically centered in its line. getSize widens the line's font
 * metrics around the drawable's height, and draw translates the canvas so the drawable lands
 * midway between the line's top and bottom.
 */
package com.hihonor.mms.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticallyCenteredImageSpan extends ImageSpan {

    public VerticallyCenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable != null && canvas != null) {
            canvas.save();
            // Example: top 0, bottom 60 and drawable bounds bottom 40 give an offset of 10.
            int transY = top + (bottom - top - drawable.getBounds().bottom) / 2;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fmi) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        Rect rect = drawable.getBounds();
        if (fmi != null && paint != null) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int fontHeight = fm.bottom - fm.top;
            int halfDrHeight = (rect.bottom - rect.top) / 2;
            int quarterFontHeight = fontHeight / 4;
            // Example: a 40-high drawable and a 20-high font give ascent -25 and descent 15.
            int descent = halfDrHeight - quarterFontHeight;
            // Center the drawable a quarter of the font height above the baseline
            fmi.ascent = -(halfDrHeight + quarterFontHeight);
            fmi.top = fmi.ascent;
            fmi.bottom = descent;
            fmi.descent = descent;
        }
        return rect.right;
    }
}
