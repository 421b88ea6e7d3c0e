/*
 * Computes screen pixel sizes from the current configuration, with large and small variants at 90%
 * and 10% of the width and height. The values live in static fields, so each new instance
 * recomputes them for every instance.
 */
package app.screen;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint({"NewApi", "NewApi"})
public class ScreenSizes implements ScreenSizeSource {
    private static int smallWidth, smallHeight, largeWidth, largeHeight, screenWidth, screenHeight;
    private int layoutType = -1;

    public ScreenSizes(final Context context, final int layoutType) {
        // Only layout types 10 and 11 are accepted
        if (layoutType == 10 || layoutType == 11) {
            this.layoutType = layoutType;
            initSizes(context);
        } else {
            throw new IllegalArgumentException("Bad layout type detected: " + layoutType);
        }
    }

    // Converts dp to pixels by multiplying by density and adding 0.5 before truncating, which
    // rounds to the nearest pixel; for example, 411 dp at density 2.625 gives 1079 px, large 971
    // and small 107.
    private static void initSizes(final Context context) {
        final float logicalDensity = context.getResources().getDisplayMetrics().density;
        screenWidth = (int)(context.getResources().getConfiguration().screenWidthDp * logicalDensity + 0.5f);
        screenHeight = (int)(context.getResources().getConfiguration().screenHeightDp * logicalDensity + 0.5f);
        // Casting truncates, so the large and small sizes can add up to one pixel less than the
        // full size, as in 971 plus 107 against 1079.
        largeWidth = (int)(screenWidth * 0.9f);
        smallWidth = (int)(screenWidth * 0.1f);
        largeHeight = (int)(screenHeight * 0.9f);
        smallHeight = (int)(screenHeight * 0.1f);
    }

    @Override
    public int getLargeHeight() {
        return largeHeight;
    }

    @Override
    public int getLargeWidth() {
        return largeWidth;
    }

    @Override
    public int getSmallWidth() {
        return smallWidth;
    }

    @Override
    public int getSmallHeight() {
        return smallHeight;
    }
    @Override
    public int getHeight() {
        return screenHeight;
    }

    @Override
    public int getWidth() {
        return screenWidth;
    }
}
