package com.hihonor.mms.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * The look the system theme gives controls and message bubbles.
 */
public final class HwUiStyleUtils {
    /** The text size of a message bubble, in sp, before the user's font scale. */
    private static final float POP_MESSAGE_FONT_SIZE_SP = 16f;

    private HwUiStyleUtils() {
    }

    /** The theme's accent colour for controls, or 0 when the theme names none. */
    public static int getControlColor(Resources res) {
        TypedValue value = new TypedValue();
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(android.R.style.Theme_DeviceDefault_Light, true);
        if (theme.resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return 0;
    }

    public static float getPopMessageFontSize(Resources res) {
        return POP_MESSAGE_FONT_SIZE_SP;
    }
}
