/*
 * Resolves a theme attribute to its resource id and reads a color or pixel size from that
 * resource, returning 0 for a null context. colorToRgba formats a packed ARGB int as an rgba
 * string.
 */
package com.android.mms.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeResUtils {

    public static int getColor(final Context context, final int attr) {
        if (context != null) {
            return context.getColor(resolveAttrResId(context, attr));
        }
        return 0;
    }

    public static int getDimen(final Context context, final int attr) {
        if (context != null) {
            return context.getResources().getDimensionPixelSize(resolveAttrResId(context, attr));
        }
        return 0;
    }

    private static int resolveAttrResId(final Context context, final int attr) {
        if (context != null) {
            final TypedValue typedValue = new TypedValue();
            // The true flag follows references until a resource is reached, so resourceId names
            // the final resource.
            context.getTheme().resolveAttribute(attr, typedValue, true);
            return typedValue.resourceId;
        }
        return 0;
    }

    public static String colorToRgba(int color) {
        int r = (color & 0xFF0000) >> 16;
        int g = (color & 0xFF00) >> 8;
        int b = color & 0xFF;
        // The unsigned shift keeps alpha positive; for example, 0x80FF0000 gives r 255, g 0, b 0
        // and a 128, printed as 128 / 255.0, about 0.502.
        int a = (color & 0xFF000000) >>> 24;
        return "rgba(" + r + "," + g + "," + b + "," + a / 255.0 + ")";
    }
}
