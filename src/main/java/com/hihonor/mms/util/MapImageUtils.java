package com.hihonor.mms.util;

import android.content.Context;

/**
 * Another name of {@link ThemeDrawableCache}, under which menus and cards take their themed
 * drawables and sizes.
 */
public final class MapImageUtils {
    private MapImageUtils() {
    }

    public static ThemeDrawableCache getInstance() {
        return ThemeDrawableCache.getInstance();
    }

    public static int resolveDimensionAttr(Context context, int attr) {
        return ThemeDrawableCache.resolveDimensionAttr(context, attr);
    }
}
