/*
 * Hosts a preference list under a paged picture carousel linked to a paged text carousel, with
 * dots and optional top and bottom views that subclasses choose through four resource-id hooks.
 * onCreateView inflates the screen layout and then runs initViews. initViews builds both pagers,
 * cross-links them, builds the dots and special views, and binds the container layouts and list
 * header. Finally it places every view either in a horizontal split or in the portrait list
 * header. A configuration change re-runs that placement on the same view objects, and
 * refreshPicture rebuilds the pager contents and the page-change descriptions.
 */
package com.hihonor.mms.ui.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.app.HwMultiWindowEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.ui.views.PictureAutoAdapterViewPager;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.ColumnLayoutHelper;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.PrivacyUpdateGate;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;
import com.hihonor.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;
import com.dortavia.util.DortaViaSwitcher;

import java.util.ArrayList;

/**
 * Subclasses override getPictureResIds, getTextResIds, getTopSpecialResId and
 * getBottomSpecialResId. With the defaults, no pictures, texts or special views are built, and the
 * list shows alone.
 */
public abstract class PicturePreferenceFragment extends MmsPreferenceFragment {

    private static final String TAG = "HnPicturePreferenceFragment";

    /**
     * Sentinel layout id. The two special-view hooks return it by default, and the init methods
     * skip inflation when they see it.
     */
    private static final int NO_LAYOUT = -1;

    /**
     * Passed to both pagers so two pages on each side of the current one stay alive.
     */
    private static final int PAGER_OFFSCREEN_PAGE_LIMIT = 2;

    /**
     * The portrait picture height is the screen height divided by this, using integer division:
     * 2340 px gives 780 px.
     */
    private static final int PORTRAIT_PICTURE_HEIGHT_SCALE = 3;

    /**
     * Linked to mTextViewPager through setOtherViewPager. It stays null when there are no
     * pictures, which stops updateLayoutStyle from placing anything.
     */
    private PictureAutoAdapterViewPager mPictureViewPager;

    private PictureAutoAdapterViewPager mTextViewPager;

    /**
     * Wrapper views inflated around the pagers and dots. These wrappers, not the pagers, are moved
     * between containers when the layout style changes.
     */
    private View mPictureViewPagerLayout;

    private View mTextViewPagerLayout;

    private View mPictureDotsLayout;

    /**
     * Inflated from the subclass hooks, and null when the hook returns NO_LAYOUT; safeAddView then
     * skips them.
     */
    private View mBottomSpecialView;

    private View mTopSpecialView;

    /**
     * Containers looked up in the root layout. findViewById gives null when the layout lacks one,
     * and updateLayoutStyle then returns without placing views.
     */
    private LinearLayout mHorizontalStartLayout;

    private LinearLayout mHorizontalEndTopLayout;

    private LinearLayout mHorizontalEndBottomLayout;

    /**
     * Set only when the preference list really is a HeaderRecyclerView, since the header and
     * footer need its addHeaderView and addFooterView.
     */
    private HeaderRecyclerView mListView;

    /**
     * Header row added to the list. In portrait it holds mPortraitListHeaderSub and the dots; in
     * horizontal split it holds the text pager.
     */
    private LinearLayout mPortraitListHeader;

    // inner layout only for portrait layout
    private LinearLayout mPortraitListHeaderSub;

    /**
     * Built only when DortaViaSwitcher allows it, and added to the list only by addListFooter.
     */
    private LinearLayout mPortraitListFooter;

    /**
     * List found in the inflated layout; onCreateRecyclerView hands this instance back instead of
     * creating a new one.
     */
    protected HwRecyclerView mReyclerView;

    private HwDotsPageIndicator mHwDots;

    /**
     * Kept in a field so refreshPicture can remove the previous listener before adding its
     * replacement.
     */
    private HwViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * A view can have only one parent, and ViewGroup.addView throws for a child that already has
     * one. Detaching first lets the same view move between containers.
     */
    private static void clearViewParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parentView = view.getParent();
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).removeView(view);
        }
    }

    /**
     * No for full fold screens, pads, or any non-landscape layout; Auto only for landscape
     * elsewhere. The mode goes on pager items and on both pagers.
     */
    private int getPagerAccessibilityMode() {
        if (HwMessageUtils.isFullFoldScreenOrDeviceForPad()
            || !LayoutUtils.isLandscapeLayout(getResources())) {
            return View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        }
        return View.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
    }

    @NonNull
    private ArrayList<View> getPictureViewPagerItems(@NonNull int[] pictureIds) {
        // Four is only the starting capacity; the list grows to one item per picture id.
        ArrayList<View> pictureViewPagerItems = new ArrayList<>(4);
        int[] textIds = getTextResIds();
        int imPagerAccessibilityMode = getPagerAccessibilityMode();
        int length = pictureIds.length;
        for (int i = 0; i < length; i++) {
            View item = getLayoutInflater().inflate(R.layout.picture_view_pager_item, null);
            HwImageView imageView = item.findViewById(R.id.picture_pager_item_image_view);
            imageView.setImageResource(pictureIds[i]);
            // Content descriptions are only built when PrivacyUpdateGate reports accessibility on.
            // The importance mode below is set either way.
            if (PrivacyUpdateGate.isAccessibilityEnabled()) {
                if (textIds != null && textIds.length != 0) {
                    // Index text is "i+1 of pictureCount", except that pictures past the last text
                    // read index 1. With 3 pictures and 3 texts, picture i = 1 reads "2 of 3".
                    // With 4 pictures and 3 texts, i = 3 reads "1 of 4".
                    String indexContentDescription = getContext()
                        .getResources()
                        .getQuantityString(
                            R.plurals.contentDescription_pager_index,
                            getPictureResIds().length,
                            i < textIds.length ? i + 1 : 1,
                            getPictureResIds().length)
                        + ",";
                    // The paired text falls back to textIds[0] when there are more pictures than
                    // texts, matching the index fallback above.
                    String textContentDescription =
                        getResources()
                            .getString(
                                i < textIds.length ? textIds[i] : textIds[0])
                            + indexContentDescription;
                    String pictureTypeContentDescription =
                        getResources().getString(R.string.type_picture);
                    // Final description: the picture-type word, ", ", then the paired text
                    // followed by the index and a comma.
                    imageView.setContentDescription(
                        pictureTypeContentDescription
                            + ", "
                            + textContentDescription);
                }
            }
            // Both the item root and its image get the same mode, so neither is read separately
            // when the mode is No.
            item.setImportantForAccessibility(imPagerAccessibilityMode);
            imageView.setImportantForAccessibility(imPagerAccessibilityMode);
            pictureViewPagerItems.add(item);
        }
        return pictureViewPagerItems;
    }

    @NonNull
    private ArrayList<View> getTextViewPagerItems(@NonNull int[] textIds) {
        ArrayList<View> textViewPagerItems = new ArrayList<>(4);
        int imPagerAccessibilityMode = getPagerAccessibilityMode();
        int length = textIds.length;
        for (int i = 0; i < length; i++) {
            View item = getLayoutInflater().inflate(R.layout.text_view_pager_item, null);
            HwTextView textView = item.findViewById(R.id.text_pager_item_text_view);
            textView.setText(textIds[i]);
            item.setImportantForAccessibility(imPagerAccessibilityMode);
            textView.setImportantForAccessibility(imPagerAccessibilityMode);
            textViewPagerItems.add(item);
        }
        return textViewPagerItems;
    }

    /**
     * Binds the split containers, styles the end-bottom background, and builds the list header
     * with its initial description. It also builds the optional footer, and must run before
     * updateLayoutStyle, which needs these fields.
     */
    private void initAllContainerLayout(View view) {
        mHorizontalStartLayout = view.findViewById(R.id.horizontal_split_start_layout);
        mHorizontalEndTopLayout = view.findViewById(R.id.horizontal_split_end_top_layout);
        mHorizontalEndBottomLayout = view.findViewById(R.id.horizontal_split_end_bottom_layout);
        if (mHorizontalEndBottomLayout != null) {
            // Card style gets a transparent background; otherwise the end-bottom container takes
            // the card-view background color.
            if (LayoutUtils.isCardStyleEnabled(getResources())) {
                mHorizontalEndBottomLayout.setBackground(
                    getResources().getDrawable(R.color.background_transparent));
            } else {
                mHorizontalEndBottomLayout.setBackgroundColor(
                    getResources().getColor(R.color.magic_color_bg_cardview));
            }
        }

        // Important: Preference Screen's list view is this HeaderRecyclerView type!
        RecyclerView listView = getListView();
        // getListView already holds the list built by super.onCreateView, because initViews runs
        // after that call.
        if (listView instanceof HeaderRecyclerView) {
            mListView = (HeaderRecyclerView) listView;
        }
        View listHeaderView =
            getLayoutInflater().inflate(R.layout.preference_list_header_layout, null);
        // If the header root is not a LinearLayout, mPortraitListHeader stays null and
        // updateLayoutStyle never places any view.
        if (listHeaderView instanceof LinearLayout) {
            mPortraitListHeader = (LinearLayout) listHeaderView;
            mPortraitListHeaderSub =
                mPortraitListHeader.findViewById(R.id.pref_description_focus);
            if (mListView != null) {
                mListView.addHeaderView(listHeaderView);
            }
            int[] textIds = getTextResIds();
            // Sets the description for the first page ahead of any page change: first text plus "1
            // of textCount,". onPageSelected later writes the same form for other positions.
            if (mPortraitListHeaderSub != null && textIds != null && textIds.length != 0) {
                int position = 0;
                String indexContentDescription = getContext()
                    .getResources()
                    .getQuantityString(
                        R.plurals.contentDescription_pager_index,
                        textIds.length,
                        position + 1,
                        textIds.length)
                    + ",";
                mPortraitListHeaderSub.setContentDescription(
                    getResources().getString(textIds[position]) + indexContentDescription);
            }
        }

        // Match-parent width and wrap-content height are set up front, because the footer is
        // inflated without a parent and so has no layout params yet.
        if (DortaViaSwitcher.isHihonorDortaVia()) {
            View listFooterView = getLayoutInflater().inflate(
                        R.layout.preference_list_footer_layout, null);
            if (listFooterView instanceof LinearLayout) {
                mPortraitListFooter = (LinearLayout) listFooterView;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                listFooterView.setLayoutParams(params);
            }
        }
    }

    /**
     * Inflated with a null parent; the params it ends up with come from safeAddView during
     * placement.
     */
    private void initBottomSpecialView() {
        int bottomSpecialResId = getBottomSpecialResId();
        if (bottomSpecialResId == NO_LAYOUT) {
            return;
        }
        mBottomSpecialView = getLayoutInflater().inflate(bottomSpecialResId, null);
    }

    /**
     * Must run after initPictureViewPager, since the dots bind to mPictureViewPager. With no
     * pictures, mPictureDotsLayout and mHwDots stay null.
     */
    private void initNavPortView() {
        int[] pictureIds = getPictureResIds();
        if (pictureIds == null || pictureIds.length == 0) {
            CspLog.d(TAG, "initNavPortViews but has no pictures.");
            return;
        }
        mPictureDotsLayout = getLayoutInflater().inflate(R.layout.picture_view_pager_dots, null);
        mHwDots = mPictureDotsLayout.findViewById(R.id.picture_dots);

        mHwDots.setViewPager(mPictureViewPager);
        if (getContext() != null) {
            mHwDots.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // Initial dots description is "1 of pictureCount", for example "1 of 4" with four
            // pictures.
            mHwDots.setContentDescription(
                getContext()
                    .getResources()
                    .getQuantityString(R.plurals.contentDescription_pager_index, getPictureResIds().length, 1,
                        getPictureResIds().length));
        }
    }

    /**
     * Builds one item per picture id and wraps them in a list adapter. The pager type follows the
     * same horizontal or portrait choice that updateLayoutStyle makes later.
     */
    private void initPictureViewPager() {
        int[] pictureIds = getPictureResIds();
        if (pictureIds == null || pictureIds.length == 0) {
            CspLog.d(TAG, "initPictureViews but has no pictures.");
            return;
        }
        CspLog.i(TAG, "initPictureViews pictureIds: " + pictureIds.length);
        ArrayList<View> pictureViewPagerItems = getPictureViewPagerItems(pictureIds);

        mPictureViewPagerLayout =
            getLayoutInflater().inflate(R.layout.picture_view_pager, null);
        mPictureViewPager = mPictureViewPagerLayout.findViewById(R.id.picture_view_pager);

        PictureAutoAdapterViewPager.ViewListPagerAdapter viewAdapter =
            new PictureAutoAdapterViewPager.ViewListPagerAdapter(pictureViewPagerItems);
        mPictureViewPager.setAdapter(viewAdapter);
        mPictureViewPager.setOffscreenPageLimit(PAGER_OFFSCREEN_PAGE_LIMIT);
        // Values 3 and 2 are the ones updateHorizontalStyle and updatePortraitStyle also set, so
        // the first layout pass agrees with the initial type.
        mPictureViewPager.setViewPagerType(isHorizontalSplitLayout() ? 3 : 2);

        int screenHeight = LayoutUtils.getScreenHeight(getActivity());
        // Same height rule as updatePortraitStyle. The screen height is read at build time and
        // read again on each portrait placement.
        mPictureViewPager.setPortPictureHeight(screenHeight / PORTRAIT_PICTURE_HEIGHT_SCALE);
    }

    /**
     * Text items get the same offscreen limit as the picture pager, but always pager type 1, with
     * no layout-dependent choice.
     */
    private void initTextViewPager() {
        int[] textIds = getTextResIds();
        if (textIds == null || textIds.length == 0) {
            CspLog.d(TAG, "initTextViewPager but has no texts.");
            return;
        }
        CspLog.i(TAG, "initTextViewPager textIds: " + textIds.length);
        ArrayList<View> textViewPagerItems = getTextViewPagerItems(textIds);

        mTextViewPagerLayout = getLayoutInflater().inflate(R.layout.text_view_pager, null);
        mTextViewPager = mTextViewPagerLayout.findViewById(R.id.text_view_pager);

        PictureAutoAdapterViewPager.ViewListPagerAdapter viewAdapter =
            new PictureAutoAdapterViewPager.ViewListPagerAdapter(textViewPagerItems);
        mTextViewPager.setAdapter(viewAdapter);
        mTextViewPager.setOffscreenPageLimit(PAGER_OFFSCREEN_PAGE_LIMIT);
        mTextViewPager.setViewPagerType(1);
    }

    private void initTopSpecialView() {
        int topSpecialResId = getTopSpecialResId();
        if (topSpecialResId == NO_LAYOUT) {
            return;
        }
        mTopSpecialView = getLayoutInflater().inflate(topSpecialResId, null);
    }

    /**
     * Decision order: portrait gives false and multi-window gives false. If split screen is
     * supported, any mode other than 1 gives true. Otherwise split off gives true, and split on
     * defers to ActivityLauncher.shouldUseSplit.
     */
    private boolean isHorizontalSplitLayout() {
        // horizontal layout needs a landscape layout outside multi-window mode
        if (!LayoutUtils.isLandscapeLayout(getResources())) {
            return false;
        }
        if (HwMultiWindowEx.isInMultiWindowMode()) {
            return false;
        }

        if (MmsConfig.isSplitScreenSupported()) {
            return MmsConfig.getSplitScreenMode() != 1;
        } else {
            if (!HwMessageUtils.isSplitOn()) {
                return true;
            }
            return ActivityLauncher.shouldUseSplit(getContext());
        }
    }

    /**
     * Each pager gets a reference to the other, in both directions. When either is missing,
     * neither is linked.
     */
    private void relatedTwoViewPagers() {
        if (mPictureViewPager == null || mTextViewPager == null) {
            CspLog.d(TAG, "relatedTwoViewPagers but view pager is null.");
            return;
        }
        mPictureViewPager.setOtherViewPager(mTextViewPager);
        mTextViewPager.setOtherViewPager(mPictureViewPager);
    }

    /**
     * Null parents or children are skipped so optional views can be passed blindly. The child is
     * detached first so a later style change can re-add it elsewhere.
     */
    private static void safeAddView(ViewGroup parent, View child, ViewGroup.LayoutParams params) {
        if (parent == null || child == null) {
            return;
        }
        clearViewParent(child);
        parent.addView(child, params);
    }

    /**
     * Resizes existing params only; a dots layout not yet attached has null params and is left
     * alone.
     */
    private void updateHorizontalDotsParams() {
        ViewGroup.LayoutParams dotsParams = mPictureDotsLayout.getLayoutParams();
        if (dotsParams == null) {
            return;
        }
        dotsParams.width = PictureAutoAdapterViewPager.getHorizontalSplitPictureWidth();
    }

    /**
     * Fills the start column with the top special view, picture and dots, appended in that order.
     * It moves the text pager into the list header and the bottom view into the end-bottom
     * container.
     */
    private void updateHorizontalStyle() {
        mPictureViewPager.setViewPagerType(3);

        // Width shared by the top special view and the dots, so they line up with the picture
        // column.
        int horizontalSplitPictureWidth = PictureAutoAdapterViewPager.getHorizontalSplitPictureWidth();

        LinearLayout.LayoutParams topSpecialParams = new LinearLayout.LayoutParams(
                horizontalSplitPictureWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        safeAddView(mHorizontalStartLayout, mTopSpecialView, topSpecialParams);

        LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        // Zero height with weight 1 gives the picture the height left over after the top view and
        // the dots take their own.
        pictureParams.weight = 1;
        safeAddView(mHorizontalStartLayout, mPictureViewPagerLayout, pictureParams);

        // Dots take the split picture width and their own height.
        int dotHeight = getResources().getDimensionPixelSize(
                R.dimen.picture_dots_height_horizontal_split);
        // Read again here; it is the same static getter as horizontalSplitPictureWidth above.
        int horizontalSplitPictureWidth2 =
                PictureAutoAdapterViewPager.getHorizontalSplitPictureWidth();
        LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
                horizontalSplitPictureWidth2, dotHeight);
        safeAddView(mHorizontalStartLayout, mPictureDotsLayout, dotLayoutParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // In this style the list header carries only the text pager; the picture and dots sit in
        // the start column.
        safeAddView(mPortraitListHeader, mTextViewPagerLayout, textParams);

        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        safeAddView(mHorizontalEndBottomLayout, mBottomSpecialView, bottomParams);
    }

    /**
     * Like updateHorizontalDotsParams, this only changes params that already exist, and does
     * nothing before the view is attached.
     */
    private void updateHorizontalTopSpecialParams() {
        ViewGroup.LayoutParams topSpecialParams = mTopSpecialView.getLayoutParams();
        if (topSpecialParams == null) {
            return;
        }
        topSpecialParams.width = PictureAutoAdapterViewPager.getHorizontalSplitPictureWidth();
    }

    /**
     * Runs from initViews and on every configuration change. When any container, the list or the
     * picture pager is null, it logs and places nothing. A missing text pager only skips that one
     * view.
     */
    private void updateLayoutStyle() {
        if (mHorizontalStartLayout == null
            || mHorizontalEndTopLayout == null
            || mHorizontalEndBottomLayout == null
            || mListView == null
            || mPortraitListHeader == null
            || mPictureViewPager == null) {
            CspLog.d(TAG, "updateLayoutStyle but horizontal layout is null.");
            return;
        }
        if (isHorizontalSplitLayout()) {
            updateHorizontalStyle();
        } else {
            updatePortraitStyle();
        }
        // Padding and accessibility depend on the same horizontal check, so they are refreshed
        // after every placement.
        updateTextViewPagerPadding();
        updatePagerAccessibilityType();
    }

    /**
     * Sets the mode on the pagers themselves. Items keep the mode they were built with until
     * refreshPicture rebuilds them.
     */
    private void updatePagerAccessibilityType() {
        int accessibilityMode = getPagerAccessibilityMode();
        if (mTextViewPager != null) {
            mTextViewPager.setImportantForAccessibility(accessibilityMode);
        }
        if (mPictureViewPager != null) {
            mPictureViewPager.setImportantForAccessibility(accessibilityMode);
        }
    }

    /**
     * Picture then text go into mPortraitListHeaderSub, and the dots are appended to the outer
     * header. The special views go to the end containers, and the picture height is recomputed
     * from the current screen height.
     */
    private void updatePortraitStyle() {
        mPictureViewPager.setViewPagerType(2);

        int screenHeight = LayoutUtils.getScreenHeight(getActivity());
        mPictureViewPager.setPortPictureHeight(screenHeight / PORTRAIT_PICTURE_HEIGHT_SCALE);

        LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        safeAddView(mPortraitListHeaderSub, mPictureViewPagerLayout, pictureParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        safeAddView(mPortraitListHeaderSub, mTextViewPagerLayout, textParams);

        int dotHeight = getResources().getDimensionPixelSize(R.dimen.picture_dots_height);
        LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dotHeight);
        safeAddView(mPortraitListHeader, mPictureDotsLayout, dotLayoutParams);

        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        safeAddView(mHorizontalEndBottomLayout, mBottomSpecialView, bottomParams);

        LinearLayout.LayoutParams topSpecialParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        safeAddView(mHorizontalEndTopLayout, mTopSpecialView, topSpecialParams);
    }

    /**
     * Horizontal split: a split-specific top padding and padding_xl at the bottom. Portrait:
     * padding_xl on top only. Start and end padding are 0 in both.
     */
    private void updateTextViewPagerPadding() {
        int leftPadding;
        int topPadding;
        int rightPadding;
        int bottomPadding;
        if (mTextViewPager == null) {
            CspLog.d(TAG, "updateTextViewPagerPadding but text view pager is null.");
            return;
        }
        if (isHorizontalSplitLayout()) {
            leftPadding = 0;
            topPadding =
                getResources().getDimensionPixelSize(R.dimen.horizontal_split_text_padding_top);
            rightPadding = 0;
            bottomPadding = getResources().getDimensionPixelSize(R.dimen.padding_xl);
        } else {
            leftPadding = 0;
            topPadding = getResources().getDimensionPixelSize(R.dimen.padding_xl);
            rightPadding = 0;
            bottomPadding = 0;
        }
        // Relative padding maps start and end by layout direction. requestLayout makes the new
        // padding take effect on a view that is already laid out.
        mTextViewPager.setPaddingRelative(leftPadding, topPadding, rightPadding, bottomPadding);
        mTextViewPager.requestLayout();
    }

    /**
     * add list footer view.
     */
    public void addListFooter() {
        // Does nothing unless the footer was built in initAllContainerLayout and the list supports
        // footers.
        if (mListView == null || mPortraitListFooter == null) {
            return;
        }

        // add list footer view.
        mListView.addFooterView(mPortraitListFooter);
    }

    public View getBottomSpecialView() {
        return mBottomSpecialView;
    }

    /**
     * get mPortraitListFooter
     *
     * @return list footer view
     */
    public View getPortraitListFooter() {
        return mPortraitListFooter;
    }

    protected View getTopSpecialView() {
        return mTopSpecialView;
    }

    /**
     * Order matters. The picture pager must exist before linking and before the dots bind to it,
     * and the containers and special views must exist before updateLayoutStyle. The last
     * accessibility update also covers the case where updateLayoutStyle returned early.
     */
    protected void initViews(View rootView) {
        initPictureViewPager();
        initTextViewPager();
        relatedTwoViewPagers();
        initNavPortView();
        initBottomSpecialView();
        initTopSpecialView();
        initAllContainerLayout(rootView);
        updateLayoutStyle();
        updatePagerAccessibilityType();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Re-places the existing views for the new configuration; nothing is re-inflated.
        super.onConfigurationChanged(newConfig);
        ColumnLayoutHelper.refreshConfiguration();
        updateLayoutStyle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity styling and the column configuration are set before any view is built.
        LayoutUtils.setupActivityStyle(getActivity());
        ColumnLayoutHelper.refreshConfiguration();
    }

    /**
     * create view.
     *
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        // A null inflater yields no view at all, so initViews never runs and every view field
        // stays null.
        if (inflater == null) {
            return null;
        }

        // attachToRoot is false; the framework attaches the returned layout to the container
        // itself.
        View layout =
            inflater.inflate(R.layout.picture_settings_preference_layout, container, false);

        // Important: Preference Screen's list view is this android.R.id.list
        mReyclerView = layout.findViewById(android.R.id.list);

        // mReyclerView must be set before the super call builds the recycler view
        super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView so the list view built there is available to
        // initAllContainerLayout.
        initViews(layout);

        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.getListView() != null) {
            // A null item animator turns off add, remove and change animations in the preference
            // list.
            this.getListView().setItemAnimator(null);
        }
    }

    /**
     * Rebuilds the picture and text adapters from the current hook values. Does nothing until
     * initViews has produced both pagers and the dots, or while the fragment is not added.
     */
    protected void refreshPicture() {
        if (mPictureViewPager == null || mTextViewPager == null || mHwDots == null) {
            return;
        }

        if (!isAdded()) {
            CspLog.d(TAG, "refreshPicture fragment is not add.");
            return;
        }

        int[] pictureIds = getPictureResIds();
        if (pictureIds == null || pictureIds.length == 0) {
            CspLog.d(TAG, "refreshPicture but has no pictures.");
            return;
        }
        CspLog.i(TAG, "refreshPicture pictureIds: " + pictureIds.length);
        ArrayList<View> pictureViewPagerItems = getPictureViewPagerItems(pictureIds);
        PictureAutoAdapterViewPager.ViewListPagerAdapter viewAdapter =
            new PictureAutoAdapterViewPager.ViewListPagerAdapter(pictureViewPagerItems);
        // The old adapter and its items are replaced entirely, so the items get the current
        // accessibility mode and descriptions.
        mPictureViewPager.setAdapter(viewAdapter);
        // On each page change, the dots and the header focus view get "text index of total". The
        // index falls back to 1 and the text to textIds[0] when the position has no text: with 4
        // pictures and 3 texts, position 3 reads the first text and "1 of 3". The header
        // description is also announced. The listener of an earlier refresh is removed first.
        mPictureViewPager.removeOnPageChangeListener(mPageChangeListener);
        mPageChangeListener = new HwViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int pos, float offset, int offsetPx) {
            }

            @Override
            public void onPageSelected(int position) {
                // Skipped when the fragment is detached, because the resources come from the
                // context.
                if (getContext() != null) {
                    int[] textIds = getTextResIds();
                    if (textIds == null || textIds.length == 0) {
                        return;
                    }
                    String newIndexContentDescription = getContext()
                        .getResources()
                        .getQuantityString(
                            R.plurals.contentDescription_pager_index,
                            textIds.length,
                            position < textIds.length ? position + 1 : 1,
                            textIds.length);
                    if (mHwDots != null) {
                        mHwDots.setContentDescription(newIndexContentDescription);
                    }
                    if (mPortraitListHeaderSub != null) {
                        String focusDescription = getResources().getString(
                            textIds[position >= textIds.length ? 0 : position])
                            + newIndexContentDescription
                            + ",";
                        mPortraitListHeaderSub.setContentDescription(focusDescription);
                        mPortraitListHeaderSub.announceForAccessibility(focusDescription);
                    }
                }
            }
        };
        mPictureViewPager.addOnPageChangeListener(mPageChangeListener);
        // Re-binds the dots after the adapter swap so they follow the new adapter.
        mHwDots.setViewPager(mPictureViewPager);
        int[] textIds = getTextResIds();
        // With no texts, the picture pager has already been refreshed but the text pager keeps its
        // previous items.
        if (textIds == null || textIds.length == 0) {
            CspLog.d(TAG, "refreshPicture but has no texts.");
            return;
        }
        CspLog.i(TAG, "refreshPicture textIds: " + textIds.length);
        ArrayList<View> textViewPagerItems = getTextViewPagerItems(textIds);
        PictureAutoAdapterViewPager.ViewListPagerAdapter pagerAdapter =
            new PictureAutoAdapterViewPager.ViewListPagerAdapter(textViewPagerItems);
        mTextViewPager.setAdapter(pagerAdapter);
        // Reapplies the current accessibility mode to both pagers after their adapters change.
        updatePagerAccessibilityType();
    }

    /**
     * Returns the HwRecyclerView from this fragment's layout when there is one.
     */
    @Override
    public HwRecyclerView onCreateRecyclerView(
        LayoutInflater inflater,
        ViewGroup parent,
        Bundle savedInstanceState) {
        // The layout manager comes from onCreateLayoutManager. Card style adds the translucent
        // card look, and super builds a list only when the layout has none.
        if (mReyclerView != null) {
            mReyclerView.setLayoutManager(onCreateLayoutManager());
            if (LayoutUtils.isCardStyleEnabled(getResources())) {
                mReyclerView.setTranslucentCardStyle();
            }
            return mReyclerView;
        }

        return super.onCreateRecyclerView(inflater, parent, savedInstanceState);
    }

    /**
     * Return a layout id to add a view in the bottom area; NO_LAYOUT keeps it absent.
     */
    public int getBottomSpecialResId() {
        return NO_LAYOUT;
    }

    /**
     * Empty by default, so initPictureViewPager returns early and updateLayoutStyle never places
     * views. Texts alone are built but never shown.
     */
    public int[] getPictureResIds() {
        return new int[0];
    }

    /**
     * Text order pairs with picture order. When there are more pictures than texts, the extra
     * pictures use the first text.
     */
    public int[] getTextResIds() {
        return new int[0];
    }

    /**
     * Return a layout id for a view above the pictures in horizontal split, or in the end-top
     * container in portrait.
     */
    public int getTopSpecialResId() {
        return NO_LAYOUT;
    }
}
