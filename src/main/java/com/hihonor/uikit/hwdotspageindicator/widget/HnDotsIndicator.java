/*
 * Shows a page indicator as either a row or column of dots or a page-number label such as 3/5. In
 * dot mode, sizes read from resources are multiplied by four, and ball positions are handed to a
 * FusionView child. That child is added on the first layout after the centers are known and is
 * then scaled to one sixth, while the view's own thickness is the desired size divided by four. In
 * number mode no child is added, and onDraw paints the text with a centered Paint. Measuring and
 * resizing recompute centers or text position through layoutIndicator; changing colors, mode or
 * the RTL flag, or setting a page count above one, calls rebuildDots, which drops the child so the
 * next layout adds a fresh one, and scrolling or selecting moves the selected ball along the
 * precomputed centers.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwdotspageindicator.R;

import java.util.Locale;

/**
 * HnDotsIndicator
 * 小点指示器控件
 *
 */
public class HnDotsIndicator extends FrameLayout {

    /**
     * 日志tag
     */
    public static final String TAG = HnDotsIndicator.class.getSimpleName();
    /**
     * 水平布局
     */
    private static final int HORIZONTAL_ORIENTATION = 0;
    /**
     * 垂直布局
     */
    private static final int VERTICAL_ORIENTATION = 1;
    /**
     * 四舍五入偏移量
     */
    private static final float HALF_FACTOR = 0.5f;

    /**
     * 小点绘制放大倍率
     */
    private static final float SCALE_MULTIPLIER = 4.0f;
    /**
     * 小点间距倍率
     */
    private static final float GAP_MULTIPLIER = 1.5f;
    /**
     * 默认小点缩放因子
     */
    private static final float DEFAULT_SCALE_FACTOR = 1.2f;
    /**
     * 小点直径=2*半径
     */
    private static final float DIAMETER_FACTOR = 2.0f;

    /**
     * 图形绘制类
     */
    private FusionView dotsView;
    /**
     * DotView是否已经添加进来
     */
    boolean isDotsAdded;
    /**
     * 是否以小点形式显示
     */
    private boolean showAsDot;
    /**
     * 小点之间的间隙
     */
    private int dotGap;
    /**
     * 小点大小
     */
    private int dotSize;
    /**
     * 选中小点大小
     */
    private float selectedDotSize;
    /**
     * 未选中的小点半径
     */
    private float dotRadius;
    /**
     * 选中的小点半径
     */
    private float selectedDotRadius;
    /**
     * 小点指示图总高度
     */
    private int totalHeight;
    private float legacyOffset;
    /**
     * 小点中心X点坐标
     */
    private float centerX;
    /**
     * 小点中心Y点坐标
     */
    private float centerY;
    /**
     * 选中颜色
     */
    protected @ColorInt int mSelectedColour;
    /**
     * 未选中颜色
     */
    protected @ColorInt int mUnselectedColour;
    /**
     * 当前选中index
     */
    protected int mCurrentPage;
    /**
     * 页面总数
     */
    protected int mPageCount;
    /**
     * 是否自动播放
     */
    protected boolean mIsAutoPlay;
    protected boolean mIsTurnedPages;
    /**
     * 布局方向
     */
    private int orientation;
    /**
     * 视图上间距
     */
    protected int mTopMargin;
    /**
     * 视图下间距
     */
    protected int mBottomMargin;
    /**
     * 是否强制垂直布局
     */
    protected boolean mIsForcedVertical = false;
    /**
     * 小点缩放因子
     */
    private float scaleFactor;

    /**
     * 字体画笔
     */
    private Paint numTextPaint;
    /**
     * 字体大小
     */
    private float numTextSize;
    /**
     * 字体颜色
     */
    private int numTextColor;
    /**
     * 文本绘制x坐标
     */
    private float textX;
    /**
     * 文本绘制y坐标
     */
    private float textY;
    /**
     * 文本高度 fontMetrics
     */
    private float textHeight;
    /**
     * FontMetrics 相关属性
     */
    private Paint.FontMetrics fontMetrics;
    /**
     * 当前页码的显示文字
     */
    private String pageText;
    /**
     * 是否开启RTL
     */
    private boolean isRtlEnabled = true;
    /**
     * 小点x坐标数组
     */
    private float[] dotCentersX;
    /**
     * 小点y坐标数组
     */
    private float[] dotCentersY;

    /**
     * 构造一个新的HnDotsIndicator
     *
     * @param context 上下文
     */
    public HnDotsIndicator(Context context) {
        // Every constructor funnels into the four-argument one, so initData runs once per
        // instance.
        this(context, null);
    }

    /**
     * 构造一个新的HnDotsIndicator
     *
     * @param context 上下文
     * @param attrs 属性集
     */
    public HnDotsIndicator(Context context, @Nullable AttributeSet attrs) {
        // Used when inflated from XML; no default style attribute is applied.
        this(context, attrs, 0);
    }

    /**
     * 构造一个新的HnDotsIndicator
     *
     * @param context 上下文
     * @param attrs  属性集
     * @param defStyleAttr 样式属性
     */
    public HnDotsIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as the style resource; initData also reads with defStyleRes 0 whatever is
        // passed here.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 构造一个新的HnDotsIndicator
     *
     * @param context 上下文
     * @param attrs  属性集
     * @param defStyleAttr 样式属性
     * @param defStyleRes 样式资源
     */
    public HnDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // initData is overridable and runs inside the constructor, so an override executes before
        // any subclass field initializers; this class's own initializers, such as
        // mIsForcedVertical = false and isRtlEnabled = true, have already run.
        initData(context, attrs, defStyleAttr);
    }

    /**
     * 添加dotsView
     */
    private void addDotsView() {
        // Creates a new child on each call; callers either remove the previous one first
        // (rebuildDots) or call this only while isDotsAdded is false (onLayout).
        dotsView = new FusionView(getContext());
        // The mirror flag is captured at creation, so a later RTL change only shows after
        // rebuildDots replaces the child.
        dotsView.setMirrored(isRtlPaging());
        LayoutParams layoutParams;
        // Sizes are in the four-times drawing scale; a vertical indicator swaps width and height
        // so the column is as tall as a horizontal row is wide.
        if (isHorizontal()) {
            layoutParams = new LayoutParams((int) getBallDesiredWidth(), (int) getBallDesiredHeight());
        } else {
            layoutParams = new LayoutParams((int) getBallDesiredHeight(), (int) getBallDesiredWidth());
        }
        // Centering in the FrameLayout keeps the child centered after it is scaled down about its
        // default center pivot in onLayout.
        layoutParams.gravity = Gravity.CENTER;
        // Turns off clipping so content inside FusionView is not cut at its bounds or padding.
        dotsView.setClipChildren(false);
        dotsView.setClipToPadding(false);
        addView(dotsView, layoutParams);
    }

    /**
     * 水平布局dots
     */
    private void layoutHorizontalDots() {
        // Skips work before the first measure; dotCentersX then stays null, which also keeps
        // onLayout from adding the child.
        if (getMeasuredWidth() == 0) {
            return;
        }
        // Reallocated on every layout pass so its length matches the current mPageCount.
        dotCentersX = new float[mPageCount];
        for (int index = 0; index < mPageCount; index++) {
            // The first center leaves a full selected dot plus its radius of space, and each step
            // is dotSize + dotGap; with dotSize 16, dotGap 24, selectedDotSize 19.2 and radius 9.6
            // the centers are 28.8, 68.8, 108.8.
            dotCentersX[index] = selectedDotSize + selectedDotRadius + (dotSize + dotGap) * index;
        }
        // Cross-axis middle of the four-times-scale content, padding and margins included.
        centerY = getBallDesiredHeight() / 2;
        // Has no effect in dot mode, since setCurrentPageImmediate returns at once when showAsDot
        // is true.
        setCurrentPageImmediate();
    }

    /**
     * 垂直布局dots
     */
    private void layoutVerticalDots() {
        float contentLeft = getPaddingLeft();
        float contentTop = getPaddingTop();
        float contentRight = getMeasuredHeight() - getPaddingBottom();
        float contentBottom = getBallDesiredWidth();
        // Unlike the horizontal case, this runs even before the view is measured, so dotCentersY
        // can be filled before the first layout.
        dotCentersY = new float[mPageCount];
        for (int index = 0; index < mPageCount; index++) {
            // Same spacing formula as the horizontal row, applied along Y.
            dotCentersY[index] = selectedDotSize + selectedDotRadius + (dotSize + dotGap) * index;
        }
        // getBallDesiredHeight is the cross-axis thickness in both orientations, so half of it
        // gives the column's X center.
        centerX = getBallDesiredHeight() / 2;
        setCurrentPageImmediate();
    }

    /**
     * 设置文字布局
     */
    private void layoutNumText() {
        float contentLeft = getPaddingLeft();
        float contentRight = getWidth() - getPaddingRight();
        // Horizontal middle of the content area; with Align.CENTER on the paint, drawText treats
        // textX as the middle of the string.
        textX = contentLeft + (contentRight - contentLeft) / 2;
        float contentTop = getPaddingTop();
        // Bottom of the text box: top padding, plus half of margin + text + margin, plus half the
        // text height, which centers the text box in that band.
        float contentBottom = contentTop + (mTopMargin + textHeight + mBottomMargin) / 2 + textHeight / 2;
        // Turns the box bottom into a baseline by subtracting the font's descent below the
        // baseline.
        textY = contentBottom - fontMetrics.bottom;
        // Refreshes pageText so a relayout shows the current page in the current RTL order.
        setCurrentPageImmediate();
    }

    /**
     * 根据showAsDot修改布局
     */
    private void layoutIndicator() {
        // Dot mode places centers for the current orientation; number mode only positions the
        // text.
        if (showAsDot) {
            if (isHorizontal()) {
                layoutHorizontalDots();
            } else {
                layoutVerticalDots();
            }
        } else {
            layoutNumText();
        }
    }

    /**
     * 添加小黑点
     */
    private void buildDotsData() {
        HnLogger.info(TAG, "combineData" + mPageCount);
        // Fallback index for the selected ball when mCurrentPage is out of range.
        int currentIndex = 0;
        if (isHorizontal()) {
            if (dotCentersX != null && dotCentersX.length > 0) {
                // Sets the unselected color and diameter ahead of adding the unselected balls; the
                // selected ball below switches both again.
                dotsView.setBallColor(mUnselectedColour, dotRadius * DIAMETER_FACTOR);
                for (int index = 0; index < dotCentersX.length; index++) {
                    dotsView.addBall(dotCentersX[index], centerY, dotRadius * DIAMETER_FACTOR, 0, "tag" + index);
                }
            } else {
                // With no centers nothing is added, leaving the child empty until a later rebuild.
                return;
            }
            dotsView.setBallColor(mSelectedColour, selectedDotRadius * DIAMETER_FACTOR);
            // An index outside [0, count) falls back to 0, e.g. mCurrentPage 7 with 5 centers puts
            // the selected ball on the first dot.
            currentIndex =
                mCurrentPage >= 0 && mCurrentPage < dotCentersX.length ? mCurrentPage : currentIndex;
            // Added after all unselected balls, with the larger diameter selectedDotRadius * 2.
            dotsView.addBall(dotCentersX[currentIndex], centerY, selectedDotRadius * DIAMETER_FACTOR, 0, "current");
        } else {
            if (dotCentersY != null && dotCentersY.length > 0) {
                dotsView.setBallColor(mUnselectedColour, dotRadius * DIAMETER_FACTOR);
                // Bounded by mPageCount rather than the array length, relying on
                // layoutVerticalDots having sized dotCentersY from mPageCount.
                for (int index = 0; index < mPageCount; index++) {
                    dotsView.addBall(centerX, dotCentersY[index], dotRadius * DIAMETER_FACTOR, 0, "tag" + index);
                }
            } else {
                return;
            }
            dotsView.setBallColor(mSelectedColour, selectedDotRadius * DIAMETER_FACTOR);
            currentIndex =
                mCurrentPage >= 0 && mCurrentPage < dotCentersY.length ? mCurrentPage : currentIndex;
            dotsView.addBall(centerX, dotCentersY[currentIndex], selectedDotRadius * DIAMETER_FACTOR, 0, "current");
        }
    }

    /**
     * 使用屏幕小点大小跟间距的倍率，来设置当前小点的宽高
     */
    private void readDotDimensions() {
        Resources resources = getResources();
        // Horizontal and vertical indicators read separate dimension sets.
        if (isHorizontal()) {
            dotSize = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_dot_size);
            dotGap = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_gap);
            selectedDotSize = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_selected_dot_size);
            totalHeight = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_total_height);
        } else {
            dotSize = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_dot_size);
            dotGap = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_gap);
            selectedDotSize =
                resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_selected_dot_size);
            totalHeight = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_total_height);
        }
        // Attribute values below 1.0 or above 1.6 fall back to 1.2; both bounds are inclusive.
        if (scaleFactor < 1.0f || scaleFactor > 1.6f) {
            scaleFactor = DEFAULT_SCALE_FACTOR;
        }
        // Sizes are kept at four times the resource value for drawing in the child, and the gap
        // gets a further factor of 1.5, so a 4 px gap becomes (int)(4 * 4 * 1.5) = 24.
        dotGap = (int) (dotGap * SCALE_MULTIPLIER * GAP_MULTIPLIER);
        // Truncated to int, e.g. 4 px becomes 16.
        dotSize = (int) (dotSize * SCALE_MULTIPLIER);
        // Selected size and radius derive from the scaled dotSize, e.g. 16 * 1.2 = 19.2 and radius
        // 8 * 1.2 = 9.6.
        selectedDotSize = dotSize * scaleFactor;
        dotRadius = dotSize / 2.0f;
        selectedDotRadius = dotRadius * scaleFactor;
        // Total height is scaled the same way so the margins below share units with
        // selectedDotSize.
        totalHeight = (int) (totalHeight * SCALE_MULTIPLIER);
        // A non-positive total height uses a fixed margin resource; otherwise the leftover is
        // split evenly, e.g. total 96 and selected 19.2 give (int)38.4 = 38 on each side.
        if (totalHeight <= 0) {
            mTopMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
            mBottomMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        } else {
            mTopMargin = (int) ((totalHeight - selectedDotSize) / 2.0f);
            mBottomMargin = (int) ((totalHeight - selectedDotSize) / 2.0f);
        }
    }

    /**
     * 获取小黑点(包括上下边距，内边距)
     *
     * @return 指示器的最佳高度
     */
    private float getBallDesiredHeight() {
        // Desired cross-axis thickness in drawing scale: padding, the selected dot size and both
        // margins.
        float desiredHeight =
            getPaddingTop() + getPaddingBottom() + selectedDotSize + (float) (mTopMargin + mBottomMargin);
        return desiredHeight;
    }

    /**
     * 获取所有小黑点(包括间距，内边距)
     *
     * @return 指示器的最佳宽度
     */
    private float getBallDesiredWidth() {
        // Length along the dot axis: n dots, n-1 gaps, the selected dot's extra size and two
        // selected sizes of end space; 3 pages with size 16, gap 24 and selected 19.2 give 48 + 48
        // + 3.2 + 38.4 = 137.6.
        float desiredWidth =
            (mPageCount - 1) * dotGap + mPageCount * dotSize + (selectedDotSize - dotSize)
                + selectedDotSize * DIAMETER_FACTOR;
        return desiredWidth;
    }

    /**
     * 获取文字页码(包括上下边距,内边距)
     *
     * @return 指示器的最佳高度
     */
    private int getNumberDesiredHeight() {
        // Adding 0.5 before the int cast rounds textHeight to the nearest pixel, e.g. 18.6 becomes
        // 19.
        int desiredHeight =
            mTopMargin + (int) (textHeight + HALF_FACTOR) + mBottomMargin + getPaddingTop() + getPaddingBottom();
        return desiredHeight;
    }

    /**
     * 获取所有小点(内边距)
     * 按放大倍率换算后的高度
     *
     * @return 换算后的最佳高度
     */
    private int getRealDesiredHeight() {
        // Divides the four-times drawing height back to view pixels for onMeasure, truncating the
        // fraction.
        return (int) (getBallDesiredHeight() / SCALE_MULTIPLIER);
    }

    /**
     * 获取所有小点(内边距)
     * 按放大倍率换算后的宽度
     *
     * @return 换算后的最佳宽度
     */
    private int getRealDesiredWidth() {
        // Counterpart of getRealDesiredHeight for the length along the dot axis.
        return (int) (getBallDesiredWidth() / SCALE_MULTIPLIER);
    }

    /**
     * 初始化文字画笔
     */
    private void initNumTextPaint() {
        Resources resources = getResources();
        // Number mode uses the unscaled total height, unlike readDotDimensions, which multiplies
        // it by four.
        numTextSize = resources.getDimensionPixelSize(R.dimen.magic_text_size_body2);
        totalHeight = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_total_height);
        numTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numTextPaint.setTextSize(numTextSize);
        // Takes its color from numTextColor, which initData reads before calling this method.
        numTextPaint.setColor(numTextColor);
        numTextPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.create(resources.getString(R.string.magic_text_font_family_regular), Typeface.NORMAL);
        numTextPaint.setTypeface(typeface);
        // Metrics are taken after size and typeface are set, since both change them.
        fontMetrics = numTextPaint.getFontMetrics();
        // Full line height, from the top of the font's glyph area to its lowest descent.
        textHeight = fontMetrics.bottom - fontMetrics.top;
        // Margins split what remains of the total height around the text, e.g. total 24 and
        // textHeight 19.5 give (int)2.25 = 2 each; a non-positive total uses a fixed margin
        // resource.
        if (totalHeight <= 0) {
            mTopMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
            mBottomMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        } else {
            mTopMargin = (int) ((totalHeight - textHeight) / 2.0f);
            mBottomMargin = (int) ((totalHeight - textHeight) / 2.0f);
        }
    }

    /**
     * 返回系统是否布局为layoutRtl
     *
     * @return 如果是RTL实现，则为True
     */
    public boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * 根据语言环境返回是否为RTL
     *
     * @return 判断systemLanguage 是否是RTL布局
     */
    private boolean isRtlLanguage() {
        // Matches by substring of the default locale's language code; a view laid out
        // right-to-left also counts as RTL.
        String systemLanguage = Locale.getDefault().getLanguage();
        boolean isRtlLanguage = systemLanguage.contains("ar") || systemLanguage.contains("fa") || systemLanguage
            .contains("iw");
        boolean isRtlUgUr = systemLanguage.contains("ug") || systemLanguage.contains("ur");
        return isRtlLanguage || isRtlUgUr || isLayoutRtl();
    }

    /**
     * 是否是水平布局
     *
     * @return 如果方向为水平，则为True
     */
    private boolean isHorizontal() {
        return orientation == HORIZONTAL_ORIENTATION;
    }

    /**
     * 重新绘制小点
     */
    private void rebuildDots() {
        // Nothing is rebuilt without pages or before the first measure; a later measure lays out
        // instead.
        if (mPageCount == 0 || getMeasuredWidth() == 0) {
            return;
        }
        if (dotsView != null) {
            // Clearing the balls and detaching the child makes onLayout create a new FusionView
            // with the current colors, sizes and mirror flag.
            dotsView.removeAll();
            removeView(dotsView);
        }
        // Resetting the flag is what lets the next onLayout pass add the child again.
        isDotsAdded = false;
        // Recomputes centers or text position before layout so onLayout finds non-null center
        // arrays.
        layoutIndicator();
        setCurrentPageImmediate();
        // Triggers the measure and layout pass in which onLayout re-adds the child.
        requestLayout();
    }

    /**
     * 获取ui是否位RTL布局
     * 比如：阿拉伯语、波斯语等
     * @return isRTLUI
     */
    private boolean isRtlPaging() {
        // Needs both the enable flag and an RTL locale or layout direction; disabling RTL forces
        // left-to-right order for dots and text.
        return isRtlEnabled && isRtlLanguage();
    }

    /**
     * 初始化数据
     *
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyleAttr 风格属性
     */
    protected void initData(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.HwDotsPageIndicator, defStyleAttr, 0);
        // Values other than 0 are treated as vertical by isHorizontal, since it only tests for 0.
        int orient = typedArray.getInt(R.styleable.HwDotsPageIndicator_hnOrientation, HORIZONTAL_ORIENTATION);
        // mIsForcedVertical overrides the attribute.
        if (mIsForcedVertical) {
            orientation = VERTICAL_ORIENTATION;
        } else {
            orientation = orient;
        }
        mIsAutoPlay = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_hwIsAutoPlay, false);
        mUnselectedColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwUnselectedDotColor, ContextCompat
            .getColor(getContext(), R.color.hndotindicator_dot_normal));
        mSelectedColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwSelectedDotColor, ContextCompat
            .getColor(getContext(), R.color.magic_accent));
        // Both dot colors get full alpha, so translucent attribute colors become opaque.
        mUnselectedColour = toOpaqueColor(mUnselectedColour);
        mSelectedColour = toOpaqueColor(mSelectedColour);
        showAsDot = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_hwIsShowAsDot, true);
        numTextColor = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwNumTextColor, ContextCompat
            .getColor(getContext(), R.color.magic_selector_text_secondary));
        // Read before readDotDimensions, which checks its range.
        scaleFactor = typedArray.getFloat(R.styleable.HwDotsPageIndicator_hwScaleFactor, DEFAULT_SCALE_FACTOR);
        // Recycled before the mode setup, which uses only resources and not the typed array.
        typedArray.recycle();
        // Only the starting mode's sizes are read; setIsShowAsDot reads the other mode's sizes
        // when switching.
        if (showAsDot) {
            readDotDimensions();
        } else {
            initNumTextPaint();
        }
    }

    /**
     * invalidateDotsView
     */
    void invalidateDotsView() {
        // Does nothing until onLayout has created the child.
        if (dotsView != null) {
            dotsView.refreshBalls();
        }
    }

    /**
     * 重新绘制小点视图
     */
    void refreshDotsView() {
        if (dotsView != null) {
            dotsView.refreshBalls();
        }
    }

    /**
     * draw
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        HnLogger.debug(TAG, "onDraw");
        // With no pages neither mode draws anything here.
        if (mPageCount <= 0) {
            return;
        }
        // Dots are drawn by the FusionView child, so onDraw only paints in number mode.
        if (!showAsDot) {
            drawNumText(canvas);
        }
    }

    /**
     * 首次布局时添加小点视图
     *
     * @param changed 是否改变
     * @param l 左
     * @param t 上
     * @param r 右
     * @param b 底
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        HnLogger.debug(TAG, "onLayout: " + changed + "l : " + l + ",isAddView = " + isDotsAdded);
        // A FrameLayout skips onDraw by default; clearing this flag lets onDraw paint the page
        // number.
        setWillNotDraw(false);
        // Number mode has no child to add.
        if (!showAsDot) {
            return;
        }
        // The child is added once per build; rebuildDots resets this flag to allow a new one.
        if (isDotsAdded) {
            return;
        }
        if (isHorizontal()) {
            // Centers stay null until a layout pass ran with a nonzero measured width, so adding
            // waits for them.
            if (dotCentersX == null) {
                return;
            }
            addDotsView();
            // Clears any balls before buildDotsData adds the unselected ones and then the selected
            // one.
            dotsView.removeAll();
            buildDotsData();
            invalidateDotsView();
            // The child is laid out at drawing scale and shrunk to one sixth of its size about its
            // center.
            dotsView.setScaleX(0.16666667f);
            dotsView.setScaleY(0.16666667f);
            isDotsAdded = true;
        } else {
            if (dotCentersY == null) {
                return;
            }
            addDotsView();
            dotsView.removeAll();
            buildDotsData();
            invalidateDotsView();
            dotsView.setScaleX(0.16666667f);
            dotsView.setScaleY(0.16666667f);
            isDotsAdded = true;
        }
    }

    /**
     * MeasureSpec封装了从父节点传递给子节点的布局需求
     * 分别为EXACTLY——精确的值
     * AT_MOST——最大不能超过某一个值
     * UNSPECIFIED——不受限制
     *
     * @param widthMeasureSpec 宽度
     * @param heightMeasureSpec 高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures children first; the values set below then replace this view's
        // own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Dot mode keeps the parent's spec size along the dot axis; the thickness is the desired
        // height divided by four unless its spec is EXACTLY.
        if (showAsDot) {
            if (isHorizontal()) {
                setMeasuredDimension(desiredWidth,
                        heightSpecMode != MeasureSpec.EXACTLY ? getRealDesiredHeight() : desiredHeight);
            } else {
                setMeasuredDimension(
                        widthSpecMode != MeasureSpec.EXACTLY ? getRealDesiredHeight() : desiredWidth,
                        desiredHeight);
            }
        } else {
            // Number mode ignores the height spec and always uses the text height plus margins and
            // padding.
            setMeasuredDimension(desiredWidth, getNumberDesiredHeight());
        }
        // Centers or text position are recomputed on every measure, using the size just set.
        layoutIndicator();
    }

    /**
     * onPageScrolled
     *
     * @param position 位置
     * @param positionOffset 位置偏移量
     * @param positionOffsetPixels 位置偏移像素
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        HnLogger.debug(TAG, "onPageScrolled position = " + position + "," + positionOffset + "," + positionOffsetPixels);
        // Before the first layout there is no child to move.
        if (dotsView == null) {
            return;
        }
        if (isHorizontal()) {
            if (dotCentersX != null && dotCentersX.length > 0) {
                // Moves the selected ball to the first center plus one step per page of progress,
                // e.g. position 1 and offset 0.5 with a 40 px step put it at 28.8 + 60 = 88.8.
                dotsView.moveBall(dotCentersX[0] + (dotGap + dotSize) * (position + positionOffset), centerY,
                        dotCentersX.length);
            }
        } else {
            if (dotCentersY != null && dotCentersY.length > 0) {
                dotsView.moveBall(centerX, dotCentersY[0] + (dotGap + dotSize) * (position + positionOffset),
                        dotCentersY.length);
            }
        }
    }

    /**
     * size更改时调用该回调
     *
     * @param w    分配给View的整体宽度 (包含所有前景，填充，和滚动条
     * @param h     分配给View的整体高度。 (包含所有前景，填充，和滚动条
     * @param oldw 旧View视图宽度
     * @param oldh 旧View视图高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stores the new size as the measured size, so layoutHorizontalDots sees the nonzero width
        // when called next.
        setMeasuredDimension(w, h);
        layoutIndicator();
    }

    /**
     * 开启小点动画，默认为空实现
     */
    protected void startDotsAnimation() {
    }

    /**
     * setColors
     *
     * @param unselectedColour 未选中状态下颜色
     * @param selectedColour 选中状态下颜色
     */
    protected void setColors(@ColorInt int unselectedColour, @ColorInt int selectedColour) {
        // No rebuild when both colors are unchanged; unlike initData, the new colors are stored
        // without forcing alpha.
        if ((mUnselectedColour == unselectedColour && mSelectedColour == selectedColour)) {
            return;
        }
        mUnselectedColour = unselectedColour;
        mSelectedColour = selectedColour;
        rebuildDots();
    }

    /**
     * 展示当前indicator
     */
    protected void setCurrentPageImmediate() {
        // Only number mode keeps page text; the dot position is handled by moveBall calls in other
        // methods.
        if (showAsDot) {
            return;
        }
        // In RTL the order is reversed, e.g. the third of five pages shows as 5/3 instead of 3/5.
        if (isRtlPaging()) {
            pageText = mPageCount + "/" + (mCurrentPage + 1);
        } else {
            pageText = (mCurrentPage + 1) + "/" + mPageCount;
        }
    }

    /**
     * setIsShowAsDot
     *
     * @param showAsDot 是否展示为小点
     */
    protected void setIsShowAsDot(boolean showAsDot) {
        // Setting the current mode again does nothing.
        if (this.showAsDot == showAsDot) {
            return;
        }
        this.showAsDot = showAsDot;
        // Each switch reads the sizes and margins of the mode switched to.
        if (showAsDot) {
            readDotDimensions();
        } else {
            initNumTextPaint();
        }
        // Runs after the new mode's sizes are in place, since layoutIndicator uses them.
        rebuildDots();
    }

    /**
     * setNumTextColor
     *
     * @param numTextColor 页码的字体颜色
     */
    protected void setNumTextColor(@ColorInt int numTextColor) {
        // Ignored in dot mode; the stored numTextColor is what initNumTextPaint applies when
        // switching to number mode.
        if (showAsDot) {
            return;
        }
        if (this.numTextColor == numTextColor) {
            return;
        }
        this.numTextColor = numTextColor;
        // The paint exists only after initNumTextPaint has run.
        if (numTextPaint != null) {
            numTextPaint.setColor(numTextColor);
        }
        // Only a redraw is needed, since the text position does not change.
        invalidate();
    }

    /**
     * 设置小点总页数
     *
     * @param pageCount page总数
     */
    public void setPageCount(int pageCount) {
        Log.i(TAG, "setPageCount: " + pageCount);
        // A repeated count is ignored.
        if (pageCount == mPageCount || mPageCount < 0) {
            return;
        }
        // A count of 0 or 1 hides the view and drops the dot child. A negative count is stored
        // as 0.
        if (pageCount <= 1) {
            this.setVisibility(INVISIBLE);
            mPageCount = Math.max(pageCount, 0);
            if (dotsView != null) {
                dotsView.removeAll();
                removeView(dotsView);
            }
        } else {
            this.setVisibility(VISIBLE);
            mPageCount = pageCount;
            // Recomputes centers for the new count; does nothing if the view has not been measured
            // yet.
            rebuildDots();
        }
    }

    /**
     * RTL状态控制
     *
     * @param enable RTL是否使能
     */
    public void setRtlEnable(boolean enable) {
        if (isRtlEnabled == enable) {
            return;
        }
        isRtlEnabled = enable;
        rebuildDots();
    }

    /**
     * setSelectedColor
     *
     * @param color 主色
     */
    protected void setSelectedColor(@ColorInt int color) {
        if (mSelectedColour == color) {
            return;
        }
        mSelectedColour = color;
        rebuildDots();
    }

    /**
     * 设置当前选中index
     *
     * @param page 选中index
     */
    public void setSelectedPage(int page) {
        HnLogger.debug(TAG, "setSelectedPage " + page + ", mPageCount = " + mPageCount + ",mCurrentPage = "
            + mCurrentPage);
        // Without pages the modulo below would divide by zero, so the call is ignored.
        if (mPageCount == 0) {
            return;
        }
        // Indices at or above the count wrap, e.g. page 7 with 5 pages selects index 2.
        if (page >= mPageCount) {
            page = page % mPageCount;
        }
        mCurrentPage = page;
        // Updates the number text; dot mode uses the moveBall calls below.
        setCurrentPageImmediate();
        if (showAsDot && dotsView != null) {
            if (isHorizontal()) {
                if (dotCentersX != null && dotCentersX.length > 0) {
                    // Places the selected ball on the chosen page's center, the same formula as
                    // onPageScrolled with zero offset.
                    dotsView.moveBall(dotCentersX[0] + (dotGap + dotSize) * mCurrentPage, centerY,
                            dotCentersX.length);
                }
            } else {
                if (dotCentersY != null && dotCentersY.length > 0) {
                    dotsView.moveBall(centerX, dotCentersY[0] + (dotGap + dotSize) * mCurrentPage,
                            dotCentersY.length);
                }
            }
        }
        // Redraws the number text; the child handles its own drawing.
        invalidate();
    }

    /**
     * setUnselectedColor
     *
     * @param color 未选中状态下颜色
     */
    protected void setUnselectedColor(@ColorInt int color) {
        if (mUnselectedColour == color) {
            return;
        }
        mUnselectedColour = color;
        rebuildDots();
    }

    /**
     * drawNumText
     *
     * @param canvas 画布
     */
    private void drawNumText(Canvas canvas) {
        // A null canvas is logged and skipped instead of being drawn on.
        if (canvas == null) {
            HnLogger.warning(TAG, "drawNumText, the canvas is null.");
            return;
        }
        HnLogger.info(TAG, "drawNumText" + pageText + "   " + textX + "  " + textY);
        // Uses the textX, textY and pageText prepared by layoutNumText.
        canvas.drawText(pageText, textX, textY, numTextPaint);
    }

    /**
     * 将颜色转换为不透明色
     *
     * @param color 16进制下的色值
     * @return 不透明的色值
     */
    private int toOpaqueColor(@ColorInt int color) {
        int alpha = 0xFF;
        // OR-ing 0xFF into the top byte sets alpha to full whatever it was, e.g. 0x80FF0000
        // becomes 0xFFFF0000.
        return alpha << 24 | color;
    }
}
