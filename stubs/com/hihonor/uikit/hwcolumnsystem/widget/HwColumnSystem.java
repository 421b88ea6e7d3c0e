// Stand-in for the vendor UI kit's com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem: the column
// grid of the screen. The window width (in dp, from the configuration) gives 4, 8 or 12 columns with
// margins and gutters; a column type asks for a content width of that many columns.
package com.hihonor.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class HwColumnSystem {
    /** The default type: the content takes all columns. */
    public static final int TYPE_DEFAULT = -1;

    private static final int MARGIN_DP = 24;
    private static final int GUTTER_DP = 12;

    private int columnType = TYPE_DEFAULT;
    private int totalColumnCount;
    private int gutter;
    private int margin;
    private float singleColumnWidth;
    private int width;

    public HwColumnSystem(Context context) {
        updateConfigation(context);
    }

    public void updateConfigation(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = config.screenWidthDp > 0 ? config.screenWidthDp : (int) (metrics.widthPixels / metrics.density);
        if (widthDp < 600) {
            totalColumnCount = 4;
        } else if (widthDp < 840) {
            totalColumnCount = 8;
        } else {
            totalColumnCount = 12;
        }
        width = (int) (widthDp * metrics.density);
        margin = (int) (MARGIN_DP * metrics.density);
        gutter = (int) (GUTTER_DP * metrics.density);
        singleColumnWidth = Math.max(0f, (width - 2f * margin - (totalColumnCount - 1f) * gutter) / totalColumnCount);
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public int getTotalColumnCount() {
        return totalColumnCount;
    }

    public int getGutter() {
        return gutter;
    }

    public float getSingleColumnWidth() {
        return singleColumnWidth;
    }

    /** The width of the columns the type asks for: all of them for the default type, else at most the type's count. */
    public int getSuggestWidth() {
        int columns = columnType <= 0 ? totalColumnCount : Math.min(columnType, totalColumnCount);
        return (int) (columns * singleColumnWidth + (columns - 1) * gutter);
    }
}
