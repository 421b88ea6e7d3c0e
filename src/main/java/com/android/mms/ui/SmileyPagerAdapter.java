package com.android.mms.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.hihonor.mms.ui.SafeInsetsGridView;

import java.util.ArrayList;

/**
 * The pages of the emoji panel: one grid of emojis a page, in page order.
 */
public class SmileyPagerAdapter extends PagerAdapter {
    private final ArrayList<SafeInsetsGridView> gridViews;

    public SmileyPagerAdapter(Context context, ArrayList<SafeInsetsGridView> gridViews) {
        this.gridViews = gridViews == null ? new ArrayList<>() : gridViews;
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = gridViews.get(position);
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
