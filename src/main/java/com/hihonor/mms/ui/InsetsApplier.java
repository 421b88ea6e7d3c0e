package com.hihonor.mms.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.hihonor.mms.R;

/**
 * Pads a SafeInsets* layout for the cutout, curved sides and navigation bar. The padding the layout
 * asks for (from its XML or the setters) is kept here and the insets are added on top of it. The
 * edges it pads come from the layout's SafeInsets attributes.
 */
public class InsetsApplier {
    private final Context context;
    private final View view;
    private final CutoutConfig config = new CutoutConfig();
    private int paddingStart;
    private int paddingTop;
    private int paddingEnd;
    private int paddingBottom;
    private Rect appliedInsets;
    private int appliedRotation = -1;

    public InsetsApplier(Context context, AttributeSet attrs, View view) {
        this.context = context;
        this.view = view;
        paddingStart = view.getPaddingStart();
        paddingTop = view.getPaddingTop();
        paddingEnd = view.getPaddingEnd();
        paddingBottom = view.getPaddingBottom();
        if (attrs == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SafeInsets);
        config.setForbidLeftInset(array.getBoolean(R.styleable.SafeInsets_forbidLeftInset, false));
        config.setForbidRightInset(array.getBoolean(R.styleable.SafeInsets_forbidRightInset, false));
        config.setTopInset(array.getBoolean(R.styleable.SafeInsets_topInset, false));
        config.setBottomInset(array.getBoolean(R.styleable.SafeInsets_bottomInset, false));
        config.setSystemBottomInset(array.getBoolean(R.styleable.SafeInsets_systemBottomInset, false));
        config.setNavBarBottom(array.getBoolean(R.styleable.SafeInsets_navBarBottom, false));
        config.setNavBarSide(array.getBoolean(R.styleable.SafeInsets_navBarSide, false));
        config.setLandscapeSideIgnored(array.getBoolean(R.styleable.SafeInsets_landscapeSideIgnored, false));
        array.recycle();
    }

    /**
     * True when the insets or the rotation changed since they were last applied.
     */
    public boolean shouldApplyInsets() {
        return appliedInsets == null || appliedRotation != SafeInsetsUtils.getRotation()
                || SafeInsetsUtils.isRectChanged(appliedInsets, SafeInsetsUtils.getInsetsRect());
    }

    public void applyWindowInsets(View root, WindowInsets insets) {
        if (root == null || insets == null) {
            return;
        }
        applyInsets(root, SafeInsetsUtils.getInsetsRect(), insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom(), SafeInsetsUtils.getRotation());
    }

    /**
     * Sets the root's padding to the asked-for padding plus the insets of the enabled edges.
     */
    public void applyInsets(View root, Rect insets, int systemInsetRight, int systemInsetBottom, int rotation) {
        appliedInsets = new Rect(insets);
        appliedRotation = rotation;
        int start = SafeInsetsUtils.leftPadding(
                new SafeInsetsUtils.InsetsSnapshot(insets, config, paddingStart, rotation), systemInsetRight, 0);
        int end = SafeInsetsUtils.rightPadding(
                new SafeInsetsUtils.InsetsSnapshot(insets, config, paddingEnd, rotation), systemInsetRight, 0);
        int top = SafeInsetsUtils.topPadding(
                new SafeInsetsUtils.InsetsSnapshot(insets, config, paddingTop, rotation), context);
        int bottom = SafeInsetsUtils.bottomPadding(
                new SafeInsetsUtils.InsetsSnapshot(insets, config, paddingBottom, rotation), systemInsetBottom);
        root.setPaddingRelative(start, top, end, bottom);
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
        reapply();
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        reapply();
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
        reapply();
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        reapply();
    }

    private void reapply() {
        if (appliedInsets != null) {
            applyInsets(view, appliedInsets, SafeInsetsUtils.getSystemInsetRight(),
                    SafeInsetsUtils.getSystemInsetBottom(), appliedRotation);
        } else {
            view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }
}
