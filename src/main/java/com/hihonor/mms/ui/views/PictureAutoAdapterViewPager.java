/*
 * A ViewPager whose measuring depends on a type code, with optional mirroring of touch events to a
 * paired pager. setViewPagerType and setPortPictureHeight feed onMeasure, and setOtherViewPager
 * links a second pager that receives a copy of each touch. ViewListPagerAdapter serves a fixed
 * list of views as pages, using each view itself as the page key.
 */
package com.hihonor.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.util.ColumnLayoutHelper;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;

public class PictureAutoAdapterViewPager extends HwViewPager {
    /**
     * 0 measures normally and logs, 1 wraps to the tallest child, 2 fixes the height to
     * mPortPictureHeight, and 3 fixes the width from the split layout; any other value measures
     * normally.
     */
    private int mViewPagerType = 0;
    private int mPortPictureHeight = 0;

    /**
     * Receives a copy of every touch this pager handles, so two pagers linked to each other can
     * scroll together.
     */
    private PictureAutoAdapterViewPager otherViewPager;

    /**
     * Set while a forwarded event is being handled, so a pager linked back to its sender does not
     * send the event back again.
     */
    private boolean mDispatchingOther = false;

    public PictureAutoAdapterViewPager(@NonNull Context context) {
        super(context);
    }

    public PictureAutoAdapterViewPager(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag surrounds the call so this pager's onTouchEvent handles the event itself without
     * forwarding it back to the sender.
     */
    private void forwardTouchEvent(MotionEvent motionEvent) {
        mDispatchingOther = true;
        onTouchEvent(motionEvent);
        mDispatchingOther = false;
    }

    /**
     * 横屏拆分后进行图片查看尺寸适配
     * @return 拆分横屏下，ViewPager的正确尺寸。
     */
    public static int getHorizontalSplitPictureWidth() {
        int halfColumnCount = ColumnLayoutHelper.getTotalColumnCount() / 2;
        return (int) (halfColumnCount * ColumnLayoutHelper.getSingleColumnWidth()
                + halfColumnCount * ColumnLayoutHelper.getGutterWidth()
                + SafeInsetsUtils.getLeftEdge(SafeInsetsUtils.getInsetsRect()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (mViewPagerType) {
            case 0:
                CspLog.i("PictureAutoAdapterViewPager", "current type is default.");
                break;
            case 1: {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int height = 0;
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int childHeight = child.getMeasuredHeight();
                    if (childHeight > height) {
                        height = childHeight;
                    }
                }
                // height is the maximum height of the children, add viewpager's
                // own padding to heightMeasureSpec
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(),
                        MeasureSpec.EXACTLY);
                break;
            }
            case 2:
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mPortPictureHeight, MeasureSpec.EXACTLY);
                break;
            case 3:
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getHorizontalSplitPictureWidth(), MeasureSpec.EXACTLY);
                break;
            default:
                break;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            if (otherViewPager != null && !mDispatchingOther) {
                otherViewPager.forwardTouchEvent(motionEvent);
            }
            return super.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            CspLog.d("PictureAutoAdapterViewPager", "onTouchEvent has exception.");
            return false;
        }
    }

    public void setOtherViewPager(PictureAutoAdapterViewPager otherViewPager) {
        this.otherViewPager = otherViewPager;
    }

    /**
     * 设置图片高度
     * @param height  图片高度
     */
    public void setPortPictureHeight(int height) {
        this.mPortPictureHeight = height;
    }

    /**
     * Read only in onMeasure, so the new type takes effect on the next measure pass.
     */
    public void setViewPagerType(int type) {
        this.mViewPagerType = type;
    }

    /**
     * ViewList 适配器
     */
    public static class ViewListPagerAdapter extends HwPagerAdapter {
        private ArrayList<View> items;

        public ViewListPagerAdapter(@NonNull ArrayList<View> items) {
            this.items = items;
        }

        /**
         * Removes the page's view from the pager but leaves it in the list for reuse; out-of-range
         * positions are ignored.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            if (position >= 0 && position < items.size()) {
                View child = items.get(position);
                if (child != null && container != null) {
                    container.removeView(child);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container,
                int position) {
            Object rv = null;
            if (position >= 0 && position < items.size()) {
                View child = items.get(position);
                rv = child;
                if (child != null && container != null) {
                    ViewParent parent = child.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(child);
                    }
                    container.addView(child);
                }
            }
            return rv;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
