/*
 * Lays out a bar of buttons vertically or horizontally and sizes them from a column grid.
 * onMeasure counts the visible buttons. Exactly two are laid out horizontally at the minimum grid
 * width; any other count is laid out vertically with widths between the grid minimum and maximum.
 * After measuring, two horizontal buttons switch to vertical if either label is too wide for its
 * button. Several vertical buttons are widened to the widest one, and each change triggers a new
 * measure. Vertical bars use the divider drawable; horizontal bars use a transparent bitmap as
 * wide as the gutter, which is rebuilt on configuration changes.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ColumnLayoutHelper;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

/**
 * MmsButtonBarLayout
 */
public class HwMmsButtonBarLayout extends SafeInsetsLinearLayout {
    /**
     * Text size read from a theme attribute and applied to each button's paint before its label is
     * measured.
     */
    private int buttonTextSize;
    private int dividerWidth;
    /**
     * A gutter-wide, 1 px tall bitmap with alpha 0, so as the horizontal divider it adds gutter
     * spacing but draws no visible line.
     */
    private BitmapDrawable dividerBitmapDrawable;
    /**
     * True until the first setVertical, which forces that call to apply orientation and dividers
     * even when the orientation already matches.
     */
    private boolean orientationUnset;
    private Drawable dividerDrawable;
    {
        orientationUnset = true;
        dividerWidth = 0;
    }

    /**
     * HwMmsButtonBarLayout
     *
     * @param context context
     */
    public HwMmsButtonBarLayout(Context context) {
        super(context);

        initResources(context);
    }

    /**
     * HwMmsButtonBarLayout
     *
     * @param context context
     * @param set set
     */
    public HwMmsButtonBarLayout(Context context, AttributeSet set) {
        super(context, set);

        initResources(context);
    }

    /**
     * HwMmsButtonBarLayout
     *
     * @param context context
     * @param set set
     * @param defStyle defStyle
     */
    public HwMmsButtonBarLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        initResources(context);
    }

    private void buildDividerBitmap(Context context) {
        if (context == null) {
            CspLog.d("HwMmsButtonBarLayout", "context is null when build horizontal divider.");
            return;
        }
        // Falls back to 1 px for a zero gutter, since Bitmap.createBitmap rejects a width of 0.
        Bitmap bitmap = Bitmap.createBitmap(dividerWidth > 0 ? dividerWidth : 1, 1,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        dividerDrawable.setBounds(0, 0, dividerWidth, 1);
        dividerDrawable.draw(canvas);
        dividerBitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        dividerBitmapDrawable.setAlpha(0);
    }

    /**
     * Uses the widths from the preceding super.onMeasure, so it must run after it. For example, a
     * button measured at 300 px with 24 px start and end padding has 252 px for text, and a 260 px
     * label makes the bar vertical.
     */
    private void switchToVerticalIfTextOverflows(int visibleButtonCount) {
        if (visibleButtonCount != 2 || isVertical()) {
            return;
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (!(child instanceof HwButton) || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            HwButton button = (HwButton) child;
            button.invalidate();
            Paint paint = button.getPaint();
            paint.setTextSize(buttonTextSize);
            int textWidth = (int) paint.measureText(button.getText(), 0, button.getText().length());
            int availableTextWidth = button.getMeasuredWidth() - button.getPaddingStart()
                    - button.getPaddingEnd();
            if (textWidth > availableTextWidth) {
                setVertical(true);
                break;
            }
        }
    }

    /**
     * dividerDrawable must be loaded before buildDividerBitmap, which draws it; a null context
     * falls back to the application context.
     */
    private void initResources(Context context) {
        if (context == null) {
            context = MmsApp.getApplication().getApplicationContext();
        }
        dividerWidth = ColumnLayoutHelper.getGutterWidth();
        dividerDrawable = context
                .getDrawable(R.drawable.button_bar_layout_divider);
        buttonTextSize = ThemeDrawableCache.resolveDimensionAttr(context, 33620198);
        buildDividerBitmap(context);
    }

    private boolean isVertical() {
        return getOrientation() == LinearLayout.VERTICAL;
    }

    /**
     * Returns true when widths were changed so the caller measures again; a vertical bar with
     * measured widths of 280 and 340 px ends up with both at 340. setWidth pins both minimum and
     * maximum width, overriding the range until the next onMeasure sets it again.
     */
    private boolean equalizeButtonWidths(int visibleButtonCount) {
        if (visibleButtonCount <= 1 || !isVertical()) {
            return false;
        }

        int childCount = getChildCount();
        int maxWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if ((child instanceof HwButton) && child.getVisibility() == View.VISIBLE
                    && child.getMeasuredWidth() > maxWidth) {
                maxWidth = child.getMeasuredWidth();
            }
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if ((child instanceof HwButton) && child.getVisibility() == View.VISIBLE) {
                ((HwButton) child).setWidth(maxWidth);
            }
        }
        return true;
    }

    /**
     * Applies to every button child, visible or not.
     */
    private void setButtonWidthRange(float minWidth, float maxWidth) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof HwButton) {
                HwButton button = (HwButton) child;
                button.setMinWidth((int) minWidth);
                button.setMaxWidth((int) maxWidth);
            }
        }
    }

    /**
     * Columns plus the gutters between them: 8 columns and 7 gutters on a 12-column grid, 6 and 5
     * on an 8-column grid, otherwise 4 and 3. With 72 px columns and 16 px gutters on a 4-column
     * grid, that is 288 + 48 = 336 px.
     */
    private float getButtonMaxWidth() {
        int totalColumns = ColumnLayoutHelper.getTotalColumnCount();
        float columnWidth = ColumnLayoutHelper.getSingleColumnWidth();
        float gutterWidth = ColumnLayoutHelper.getGutterWidth();
        float columnBasedWidth;
        float maxSpanCount;
        switch (totalColumns) {
            case 12:
                columnBasedWidth = columnWidth * 8.0f;
                maxSpanCount = 7.0f;
                break;
            case 8:
                columnBasedWidth = columnWidth * 6.0f;
                maxSpanCount = 5.0f;
                break;
            default:
                columnBasedWidth = columnWidth * 4.0f;
                maxSpanCount = 3.0f;
                break;
        }
        return columnBasedWidth + gutterWidth * maxSpanCount;
    }

    /**
     * On a 12-column grid this is 4 columns and 3 gutters, on an 8-column grid 3 and 2, otherwise
     * 2 and 1. With 72 px columns and 16 px gutters that last case gives 144 + 16 = 160 px.
     */
    private float getButtonMinWidth() {
        int totalColumns = ColumnLayoutHelper.getTotalColumnCount();
        float columnWidth = ColumnLayoutHelper.getSingleColumnWidth();
        float gutterWidth = ColumnLayoutHelper.getGutterWidth();
        float columnBasedWidth;
        float minSpanCount;
        switch (totalColumns) {
            case 12:
                columnBasedWidth = columnWidth * 4.0f;
                minSpanCount = 3.0f;
                break;
            case 8:
                columnBasedWidth = columnWidth * 3.0f;
                minSpanCount = 2.0f;
                break;
            default:
                columnBasedWidth = columnWidth * 2.0f;
                minSpanCount = 1.0f;
                break;
        }
        return columnBasedWidth + gutterWidth * minSpanCount;
    }

    private int getVisibleButtonCount() {
        int visibleCount = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if ((child instanceof HwButton) && child.getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }
        return visibleCount;
    }

    private void setVertical(boolean vertical) {
        // After the first call, nothing is reapplied unless the orientation changes.
        // SHOW_DIVIDER_MIDDLE (2) is used when vertical, or when horizontal unless LayoutUtils
        // asks for a divider at the beginning; in that case only SHOW_DIVIDER_BEGINNING (1) is
        // used.
        if (vertical == isVertical() && !orientationUnset) {
            return;
        }
        setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        setDividerDrawable(vertical ? dividerDrawable : dividerBitmapDrawable);
        setShowDividers(vertical || !LayoutUtils.showDividerAtBeginning() ? 2 : 1);
        orientationUnset = false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The grid is refreshed first so the gutter width and later width ranges reflect the new
        // configuration; the rebuilt bitmap is installed now only when horizontal, because
        // vertical bars use the drawable.
        ColumnLayoutHelper.refreshConfiguration();
        dividerWidth = ColumnLayoutHelper.getGutterWidth();
        buildDividerBitmap(getContext());
        if (!isVertical()) {
            setDividerDrawable(dividerBitmapDrawable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int visibleButtonCount = getVisibleButtonCount();

        float minWidth = getButtonMinWidth();
        float maxWidth = getButtonMaxWidth();
        // Zero, one, or three or more buttons stack with a free width range; exactly two sit side
        // by side with minimum and maximum both set to the minimum width.
        if (visibleButtonCount <= 1 || visibleButtonCount >= 3) {
            setVertical(true);
            setButtonWidthRange(minWidth, maxWidth);
        } else {
            setVertical(false);
            setButtonWidthRange(minWidth, minWidth);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        switchToVerticalIfTextOverflows(visibleButtonCount);
        // Once two buttons flip to vertical, they get the full width range and are measured again.
        if (visibleButtonCount == 2 && isVertical()) {
            setButtonWidthRange(minWidth, maxWidth);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Equalizing only happens when vertical, and a change in widths needs one more measure
        // pass.
        if (isVertical() ? equalizeButtonWidths(visibleButtonCount) : false) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
