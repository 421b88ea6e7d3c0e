package com.hihonor.mms.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Hints for search fields.
 */
public final class HintTextUtils {
    private HintTextUtils() {
    }

    /**
     * A hint text in the given colour.
     *
     * @param textId the hint's string
     * @param colorId its colour
     */
    public static CharSequence getColoredHint(Context context, int textId, int colorId) {
        String text = context.getString(textId);
        SpannableString hint = new SpannableString(text);
        hint.setSpan(new ForegroundColorSpan(context.getColor(colorId)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return hint;
    }
}
