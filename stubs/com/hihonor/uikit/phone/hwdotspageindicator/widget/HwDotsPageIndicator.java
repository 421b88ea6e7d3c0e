// Stand-in for the vendor UI kit's com.hihonor.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator:
// the kit's dots indicator (HnDotsIndicator) bound to a view pager, one dot per page.
package com.hihonor.uikit.phone.hwdotspageindicator.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hihonor.uikit.hwdotspageindicator.widget.HnDotsIndicator;

public class HwDotsPageIndicator extends HnDotsIndicator {
    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            HwDotsPageIndicator.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedPage(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            syncWithPager();
        }
    };

    public HwDotsPageIndicator(Context context) {
        super(context);
    }

    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwDotsPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterListener);
        syncWithPager();
    }

    private void syncWithPager() {
        PagerAdapter adapter = viewPager.getAdapter();
        setPageCount(adapter == null ? 0 : adapter.getCount());
        setSelectedPage(viewPager.getCurrentItem());
    }
}
