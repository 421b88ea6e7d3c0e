/*
 * Span that draws link text in the theme's textColorLink, with no underline and a medium
 * sans-serif face; its onClick is empty, so the span does nothing itself when tapped.
 */
package com.hihonor.mms.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

public class LinkClickableSpan extends ClickableSpan {
    private static final String TAG = LinkClickableSpan.class.getSimpleName();

    private Context context;

    public LinkClickableSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // With a null paint or context the method returns early, and because super is not called,
        // the paint gets no link styling at all.
        if (paint == null || context == null) {
            return;
        }
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorLink, typedValue, true);
        int textColorLink = typedValue.data;
        paint.setColor(textColorLink);
        paint.setUnderlineText(false);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
