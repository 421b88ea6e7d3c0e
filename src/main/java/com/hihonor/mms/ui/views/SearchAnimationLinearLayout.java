/*
 * An action-bar linear layout that can paint its solid background colour across its left and right
 * margins too. setDrawBackgroundIncludingMargin copies the ColorDrawable colour into
 * marginBackground and turns off child clipping on the parent so drawing beyond the view's bounds
 * is visible. draw paints that wider strip first, then draws the view normally on top.
 */
package com.hihonor.mms.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hihonor.mms.ui.ActionbarLinearLayout;

public class SearchAnimationLinearLayout extends ActionbarLinearLayout {
    /**
     * Non-null only while margin drawing is on; it holds a copy of the background colour.
     */
    private Drawable marginBackground;

    public SearchAnimationLinearLayout(Context context) {
        super(context);
    }

    public SearchAnimationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchAnimationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (marginBackground != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams) params;
                Drawable background = getBackground();
                if (background != null) {
                    int offset = marginLayout.leftMargin;
                    Rect rect = background.getBounds();
                    int left = rect.left;
                    int top = rect.top;
                    int right = rect.right + offset + marginLayout.rightMargin;
                    int bottom = rect.bottom;
                    canvas.save();
                    canvas.translate(-1 * offset, 0);
                    marginBackground.setBounds(left, top, right, bottom);
                    marginBackground.draw(canvas);
                    canvas.restore();
                }
            }
        }

        super.draw(canvas);
    }

    /**
     * 设置是否绘制margin区域背景
     * @param drawBackground 默认false，只绘制子view区域；true：包含margin边界区域
     */
    public void setDrawBackgroundIncludingMargin(boolean drawBackground) {
        ViewParent parent = getParent();
        ViewGroup parentLayout = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (drawBackground) {
            Drawable background = getBackground();
            if (!(background instanceof ColorDrawable)) {
                return;
            }

            int backgroundColor = ((ColorDrawable) background).getColor();
            marginBackground = new ColorDrawable(backgroundColor);
            if (parentLayout != null) {
                parentLayout.setClipChildren(false);
            }
        } else {
            marginBackground = null;
            if (parentLayout != null) {
                parentLayout.setClipChildren(true);
            }
        }
    }
}
