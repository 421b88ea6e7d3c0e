package com.hihonor.rcs.chatbot.popu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.android.mms.util.ThemeResUtils;
import com.hihonor.mms.R;

/**
 * Frame that draws a rounded bubble behind its content, with a tip on one edge. The tip sits at the
 * given distance from the start (or top) of that edge; the content is padded by the tip's height on
 * that side so that it stays inside the bubble.
 */
public class BubbleLayout extends FrameLayout {

    /**
     * The bubble edge that carries the tip.
     */
    public enum BubbleTipOrientation {
        TOP, BOTTOM, START, END
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path mPath = new Path();

    private final RectF mBody = new RectF();

    private final int mTipHeight;

    private final float mRadius;

    private BubbleTipOrientation mOrientation;

    private float mTipOffset;

    public BubbleLayout(Context context) {
        super(context);
        mTipHeight = context.getResources().getDimensionPixelSize(R.dimen.guide_tips_pointer_height);
        mRadius = context.getResources().getDimensionPixelSize(R.dimen.guide_tips_corner_radius);
        mPaint.setColor(ThemeResUtils.getColor(context, android.R.attr.colorForeground));
        setWillNotDraw(false);
    }

    /**
     * Sets the edge and the distance of the tip; a null edge draws the bubble without a tip.
     *
     * @param orientation the edge that carries the tip
     * @param tipOffset the tip's distance from the start of that edge
     */
    public void setBubbleParams(BubbleTipOrientation orientation, float tipOffset) {
        mOrientation = orientation;
        mTipOffset = tipOffset;
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int start = mOrientation == BubbleTipOrientation.START ? mTipHeight : 0;
        int end = mOrientation == BubbleTipOrientation.END ? mTipHeight : 0;
        setPadding(isRtl ? end : start, mOrientation == BubbleTipOrientation.TOP ? mTipHeight : 0,
                isRtl ? start : end, mOrientation == BubbleTipOrientation.BOTTOM ? mTipHeight : 0);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBody.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        canvas.drawRoundRect(mBody, mRadius, mRadius, mPaint);
        if (mOrientation != null) {
            mPath.reset();
            addTip();
            canvas.drawPath(mPath, mPaint);
        }
        super.onDraw(canvas);
    }

    private void addTip() {
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float along = Math.max(mRadius + mTipHeight, Math.min(mTipOffset,
                (mOrientation == BubbleTipOrientation.TOP || mOrientation == BubbleTipOrientation.BOTTOM
                        ? getWidth() : getHeight()) - mRadius - mTipHeight));
        switch (mOrientation) {
            case TOP:
                triangle(along, mBody.top, along - mTipHeight, mBody.top, along + mTipHeight, mBody.top,
                        0, -mTipHeight);
                break;
            case BOTTOM:
                triangle(along, mBody.bottom, along - mTipHeight, mBody.bottom, along + mTipHeight,
                        mBody.bottom, 0, mTipHeight);
                break;
            default:
                boolean isLeft = (mOrientation == BubbleTipOrientation.START) != isRtl;
                float x = isLeft ? mBody.left : mBody.right;
                triangle(x, along, x, along - mTipHeight, x, along + mTipHeight,
                        isLeft ? -mTipHeight : mTipHeight, 0);
                break;
        }
    }

    private void triangle(float baseX, float baseY, float x1, float y1, float x2, float y2, float dx,
            float dy) {
        mPath.moveTo(x1, y1);
        mPath.lineTo(baseX + dx, baseY + dy);
        mPath.lineTo(x2, y2);
        mPath.close();
    }
}
