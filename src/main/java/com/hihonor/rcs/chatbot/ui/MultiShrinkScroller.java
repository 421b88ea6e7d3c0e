package com.hihonor.rcs.chatbot.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hihonor.mms.R;

/**
 * Scroll container of the chatbot details. Its header has the height given to initValue and fades
 * out while the details scroll over it; once the header has scrolled away, the chatbot's name
 * becomes the page title in place of the page's own.
 */
public class MultiShrinkScroller extends ScrollView {

    private View mHeader;

    private View mNameView;

    private Activity mActivity;

    private RcsChatbotDetailFragment mFragment;

    private int mHeaderHeight;

    private boolean mIsTitleShown;

    private CharSequence mPageTitle;

    public MultiShrinkScroller(Context context) {
        super(context);
    }

    public MultiShrinkScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiShrinkScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The header animation is used in portrait only; in landscape the header keeps its place.
     *
     * @param context the context
     * @return whether the details header shrinks while scrolling
     */
    public static boolean isDetailHeaderAnimationFeatureEnable(Context context) {
        return context != null && context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setFragment(RcsChatbotDetailFragment fragment) {
        mFragment = fragment;
    }

    /**
     * @param headerHeight the height of the header when nothing is scrolled
     * @param activity the activity whose title shows the name once the header is gone
     */
    public void initValue(int headerHeight, Activity activity) {
        mHeaderHeight = headerHeight;
        mActivity = activity;
        if (mPageTitle == null) {
            mPageTitle = activity.getTitle();
        }
    }

    public void initView() {
        mHeader = findViewById(R.id.detail_header_container);
        mNameView = findViewById(R.id.name);
        if (mHeader != null && mHeaderHeight > 0) {
            ViewGroup.LayoutParams params = mHeader.getLayoutParams();
            params.height = mHeaderHeight;
            mHeader.setLayoutParams(params);
        }
        updateHeader(getScrollY());
    }

    /**
     * Shows the chatbot's name as the title in the page's bar when the header has scrolled away, and
     * the page's own title while the header, which holds the name, is in sight.
     */
    public void setTitleName() {
        if (mActivity == null || mFragment == null || !mFragment.isAdded()) {
            return;
        }
        CharSequence name = mNameView instanceof TextView ? ((TextView) mNameView).getText() : null;
        ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true);
        }
        mActivity.setTitle(mIsTitleShown && !TextUtils.isEmpty(name) ? name : mPageTitle);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        updateHeader(top);
    }

    private void updateHeader(int scrollY) {
        if (mHeader == null || mHeaderHeight <= 0) {
            return;
        }
        float shown = Math.max(0f, Math.min(1f, 1f - (float) scrollY / mHeaderHeight));
        mHeader.setAlpha(shown);
        boolean isTitleShown = shown == 0f;
        if (isTitleShown != mIsTitleShown) {
            mIsTitleShown = isTitleShown;
            setTitleName();
        }
    }
}
