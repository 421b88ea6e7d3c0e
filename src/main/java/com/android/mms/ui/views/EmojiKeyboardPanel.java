/*
 * Drives two bottom input panels for a compose screen: an emoji keyboard made of category tabs, a
 * paged grid and a row of page dots, and a list of preset short messages. Each panel sits in a
 * ViewStub that is found through the Host and inflated on first open, and later opens reuse the
 * inflated views. Category tabs and pager swipes are kept in step through onTabChanged and a page
 * listener, and the tabStateChange flag stops each side from echoing the other. The current pager
 * page is stored under one preference key. Panel height depends on PC mode, multi-window and
 * orientation, while flags record which panel is visible.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.EmojiHistoryAdapter;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.SatelliteMessageAdapter;
import com.android.mms.ui.SignView;
import com.android.mms.ui.SmileyGridManager;
import com.android.mms.util.EmojiUtils;
import com.hihonor.android.widget.TabWidget;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

import app.file.ReflectUtils;

/**
 * Registers itself with the category tab host in refreshEmojiPanel, which is why it implements the
 * tab-change listener. Build it with a Host, then call openEmojiPanel or openShortMessagePanel,
 * and close both panels with hidePanelsIfShown.
 */
public class EmojiKeyboardPanel implements TabHost.OnTabChangeListener {
    /**
     * Communication bridge between the EmojiKeyboardPanel and its host.
     *
     * Provides the host-side callbacks and resources that the panel
     * needs to show the short-message / emoji UI and handle selections.
     */
    public interface Host {
        /**
         * Find a view by id inside the host's view hierarchy.
         */
        <T extends View> T findViewById(int viewId);

        /**
         * Get the fragment that owns this panel.
         */
        BaseComposeFragment getFragment();

        /**
         * Notify the host that the input state changed.
         */
        void updateInputState(boolean isClosing);

        /**
         * Provide the delete-key touch listener used by the smiley grid.
         */
        View.OnTouchListener getDeleteTouchListener();

        /**
         * Provide the item-click listener used by the smiley grid.
         */
        AdapterView.OnItemClickListener getItemClickListener();

        /**
         * A short-message satellite item was selected.
         */
        void onEmojiSelected(String text);

        /**
         * Provide access to the host's resources.
         */
        Resources getResources();
    }

    /**
     * The value under this key is a pager page index, not a tab index. onTabChanged, the page
     * listener, refreshEmojiPanel, onConfigurationChanged and savePagerPosition all write it, and
     * each one converts tab to page itself where it needs to.
     */
    private static final String KEY_EMOJI_PAGER = "emoji_pager";

    // Slide animation parameters (relative to own height)
    private static final int DURATION = 200;
    /**
     * Both deltas are fractions of the animated view's own height. 0 is the resting place and 1 is
     * one full height lower, so show animations run from 1 to 0 and hide animations from 0 to 1.
     * The X deltas also use fromYDelta, which keeps the horizontal position fixed.
     */
    private float fromYDelta = 0f;
    private float toYDelta = 1f;

    /**
     * Landing on this tab, whether by a page swipe or a tab tap, reloads the history grid through
     * updateHistoryList.
     */
    private static final int TAB_HISTORY = 0;

    // Panel state flags
    private boolean suspended = false;
    /**
     * Only showShortMessagePanel, showSmileyPanel and hidePanelsIfShown change these two flags, so
     * they follow what this class has shown, not the real visibility of the views.
     */
    private boolean shortMessagePanelShown = false;
    private boolean emojiPanelShown = false;

    // Main layout
    private ViewStub smileyStub;
    private RelativeLayout smileyGridView;
    private HwViewPager smileyPager;
    private HwImageButton deleteKey;
    private LinearLayout tabLayout;
    private ViewGroup signViewLayout;

    /**
     * This is the tab whose icon is currently drawn in the checked state. init seeds it from the
     * saved page. updateTabIcons clamps it to the number of tab views and resets that tab's icon
     * before it moves to the new index.
     */
    private int currentSmileyTab;
    // Short message layout
    private ViewStub shortMessageStub;
    private LinearLayout shortMessageLayout;
    private com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView shortMessageListView;
    private SatelliteMessageAdapter shortMessageListAdapter;

    // TabHost for emoji panel
    private com.hihonor.android.widget.TabHost tabHost;

    // Adapter for emoji page
    private SmileyGridManager smileyGridManager;

    private Host host;
    private Context context;
    private SharedPreferences prefs;

    private boolean isTablet;
    private int mTabPaddingStart;
    private int mTabPaddingTop;
    private int mTabPaddingEnd;
    private int mTabPaddingBottom;
    private boolean mShouldSavePadding = true;

    private static final int iconBase = R.drawable.ic_sms_clock;
    private static final int iconEmojiBase = R.drawable.ic_sms_expression;
    private static final int iconSticker = R.drawable.ic_sms_crown;
    private static final int iconAnimation = R.drawable.ic_sms_flower;
    private static final int iconObjects = R.drawable.ic_sms_car;
    private static final int iconMoticon = R.drawable.ic_sms_figure;

    private static final int iconChecked = R.drawable.ic_sms_clock_checked;
    private static final int iconEmojiChecked = R.drawable.ic_sms_expression_checked;
    private static final int iconStickerChecked = R.drawable.ic_sms_crown_checked;
    private static final int iconAnimationChecked = R.drawable.ic_sms_flower_checked;
    private static final int iconObjectsChecked = R.drawable.ic_sms_car_checked;
    private static final int iconMoticonChecked = R.drawable.ic_sms_figure_checked;

    /**
     * Tab index picks the entry in mTabsIcon, mTabsIconChecked and mTabsIndex alike, so all three
     * must keep the same six-slot order. A tab count above six would index past their end in
     * addEmojiTab.
     */
    private static final int mTabsIconChecked[] = {iconChecked, iconEmojiChecked, iconStickerChecked,
            iconAnimationChecked, iconObjectsChecked, iconMoticonChecked};

    private static final int mTabsIcon[] = {iconBase, iconEmojiBase, iconSticker,
            iconAnimation, iconObjects, iconMoticon};

    /**
     * These accessibility labels become the content descriptions of the tab icons, in the same
     * order as the icon arrays.
     */
    private static final int mTabsIndex[] = {
            R.string.spoken_descrption_emoji_category_recents,
            R.string.spoken_descrption_emoji_category_people,
            R.string.spoken_descrption_emoji_category_objects,
            R.string.spoken_descrption_emoji_category_nature,
            R.string.spoken_descrption_emoji_category_places,
            R.string.spoken_descrption_emoji_category_symbols
    };

    /**
     * tabLine gets a new background colour each time updateTabIcons runs, taken from the same
     * theme check as the icons.
     */
    private View tabLine;
    /**
     * history_no_support is hidden at every tab change and page selection. updateHistoryList shows
     * it again only when no history is stored.
     */
    private View history_no_support;

    /**
     * Passes the tapped preset message to the host and records the tapped position as a statistics
     * event. The position maps straight to SatelliteMessageAdapter.getMessage, so list order and
     * adapter order must match.
     */
    private final HwRecyclerView.OnItemClickListener itemClickListener =
            new HwRecyclerView.OnItemClickListener() {
                @Override
                public boolean onItemClick(@NonNull View parent, int position, long duration) {
                    if (host != null) {
                        host.onEmojiSelected(shortMessageListAdapter.getMessage(position));
                        StatisticalHelper.reportEventIntPair(
                                context,
                                2739,
                                "select",
                                position);
                    }
                    return false;
                }
            };

    /**
     * These hold the vertical pager padding. The first updatePaddings call fills them from the
     * view, and applyPagerPadding later overwrites them with the centring value or with 0.
     */
    private int pagerPaddingTop;
    private int pagerPaddingBottom;
    private int mPagerPaddingStart;
    private int mPagerPaddingEnd;
    /**
     * contentHeight is set by setContentHeights or setPanelHeight, and getPanelHeight compares it
     * with fallbackHeight.
     */
    private int contentHeight;

    /**
     * With a null host, init leaves every field unset, and openEmojiPanel and
     * openShortMessagePanel then return without doing anything.
     */
    public EmojiKeyboardPanel(Host hostActivity) {
        init(hostActivity);
    }

    // ------------------------------------------------------------------
    //  Lifecycle
    // ------------------------------------------------------------------

    /**
     * Initialize the panel with the host activity.
     *
     * @param hostActivity the host that owns this panel.
     */
    private void init(Host hostActivity) {
        if (hostActivity == null) {
            return;
        }
        host = hostActivity;
        // The fragment's context is kept for the panel's whole lifetime and is used for
        // preferences, resources and every EmojiUtils call. The fragment has to return a context
        // at this point.
        BaseComposeFragment fragment = hostActivity.getFragment();
        context = fragment.getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored page, or EmojiUtils' default page when nothing has been saved, is turned into
        // the tab that owns it. The false flag is the same value showPage passes for its
        // isLandscape variable.
        currentSmileyTab = EmojiUtils.getTabIndexForPage(
                prefs.getInt(KEY_EMOJI_PAGER, EmojiUtils.getDefaultPagerPosition(context)),
                false, context);
        // This only seeds the flag that updatePaddings hands to LayoutUtils.updatePadding, which
        // then replaces it with the returned value.
        isTablet = NavigationBarUtils.isNotchDisabled(context);
        // Keeping this true makes the first updatePaddings call record the inflated layout's
        // original paddings before it changes anything.
        mShouldSavePadding = true;
    }

    // ------------------------------------------------------------------
    //  Public API — open / close panels
    // ------------------------------------------------------------------

    /**
     * Open the short-message panel (satellite quick messages).
     *
     * Shows the short-message picker and notifies the host that the
     * input state has changed.
     */
    public void openShortMessagePanel() {
        if (host == null) {
            return;
        }
        // On the first call this inflates the list, and on every call it sets the stub height
        // again for the current orientation and window mode.
        showShortMessagePanel();
        host.updateInputState(false);
    }

    /**
     * Open the emoji keyboard panel.
     */
    public void openEmojiPanel(boolean isSignDeleted, Context context) {
        if (host == null) {
            return;
        }
        // refreshEmojiPanel inflates the panel on the first call, and later calls rebuild the
        // adapter, height and position. The host is told after the panel is visible.
        refreshEmojiPanel();
        host.updateInputState(false);
    }

    // ------------------------------------------------------------------
    //  Public API — panel heights
    // ------------------------------------------------------------------

    /**
     * Get the layout height of the short-message panel.
     *
     * @return panel height in pixels, or 0 if the stub was not found yet.
     */
    public int getShortMessagePanelHeight() {
        if (shortMessageStub == null) {
            return 0;
        }
        // Returns the height that showShortMessagePanel last wrote into the stub's layout params.
        // It is 0 until the first open has found the stub.
        return shortMessageStub.getLayoutParams().height;
    }

    /**
     * Get the layout height of the emoji panel.
     *
     * @return panel height in pixels, or 0 if the stub was not found yet.
     */
    public int getSmileyPanelHeight() {
        if (smileyStub == null) {
            return 0;
        }
        // Returns the height that updatePanelHeight last assigned. Before the first emoji open the
        // stub is null and this gives 0.
        return smileyStub.getLayoutParams().height;
    }

    // ------------------------------------------------------------------
    //  Public API — hide panels
    // ------------------------------------------------------------------

    /**
     * Hide any currently-visible panel (emoji or short-message).
     *
     * Performs appropriate slide-out animations and notifies the host.
     *
     * @return true if a panel was hidden, false if no panel was shown.
     */
    public boolean hidePanelsIfShown() {
        // The two checks are independent, so one call can hide both panels while the host is
        // notified only once.
        boolean hidden = false;

        // Hide emoji panel
        if (emojiPanelShown && smileyStub != null) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
                    Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
            animation.setDuration(DURATION);
            // The slide-out animation starts on the inflated grid. Setting visibility on a
            // ViewStub that has already been inflated applies it to the view that replaced the
            // stub.
            smileyGridView.startAnimation(animation);
            smileyStub.setVisibility(View.GONE);
            emojiPanelShown = false;
            hidden = true;
        }

        // Hide short-message panel
        if (shortMessagePanelShown && shortMessageStub != null) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
                    Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
            animation.setDuration(DURATION);
            shortMessageLayout.startAnimation(animation);
            shortMessageStub.setVisibility(View.GONE);
            shortMessagePanelShown = false;
            hidden = true;
        }

        // The host hears about this only when at least one panel was really hidden, and nothing is
        // sent when neither flag was set.
        if (hidden && host != null) {
            host.updateInputState(false);
        }
        return hidden;
    }

    // ------------------------------------------------------------------
    //  OnTabChangeListener
    // ------------------------------------------------------------------

    /**
     * Handle emoji category tab selection change.
     *
     * Updates the grid pager to the page of the selected category,
     * persists the pager position, refreshes the history list if the
     * History tab is active, and updates the tab icon highlight.
     *
     * @param tabId the tag of the selected tab.
     */
    @Override
    public void onTabChanged(String tabId) {
        // This event is reported before the guard, so tab changes made in code are counted too.
        StatisticalHelper.reportEvent(context, 2323);
        // Ignore tab selection events dispatched by the programmatic
        // call to setCurrentTab.
        if (tabStateChange) {
            return;
        }
        history_no_support.setVisibility(View.GONE);
        // The tag set in addEmojiTab is mapped back to a tab, then to the tab's page. The page is
        // saved before the pager jumps to it.
        int tabIndex = EmojiUtils.getTabIndexByTag(tabId);
        int pagerIndex = EmojiUtils.getPagerIndexForTab(tabIndex, context);
        // Record the pager position for the new tab
        SharedPreferences sharedPref = prefs;
        if (sharedPref != null) {
            sharedPref.edit().putInt(KEY_EMOJI_PAGER, pagerIndex).apply();
        }
        setPagerItem(pagerIndex);
        // 0 is TAB_HISTORY, so choosing the recents tab reloads its grid from the stored history.
        if (tabIndex == 0) {
            updateHistoryList();
        }
        updateTabIcons(tabIndex);
    }

    // ------------------------------------------------------------------
    //  State queries
    // ------------------------------------------------------------------

    /**
     * Check whether the panel is marked as suspended by the host.
     *
     * @return the suspended flag.
     */
    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Check whether the short-message panel is currently shown.
     *
     * @return true if the short-message panel is visible.
     */
    public boolean isShortMessageShown() {
        return shortMessagePanelShown;
    }

    /**
     * Check whether the emoji panel is currently shown.
     *
     * @return true if the emoji panel is visible.
     */
    public boolean isEmojiShown() {
        return emojiPanelShown;
    }

    /**
     * Check whether the panel is suspended or the emoji panel is shown.
     *
     * @return true if the panel is suspended or the emoji panel is shown.
     */
    public boolean isAnyPanelShown() {
        // Only the suspended flag and the emoji flag count here. A short-message panel that is
        // shown alone gives false.
        return suspended || isEmojiShown();
    }

    /**
     * Handle configuration change (orientation, display size).
     *
     * Saves the pager position and refreshes the visible panels and
     * paddings after a configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // The saved page is rebuilt from currentSmileyTab, so it becomes that tab's page from
        // EmojiUtils rather than the exact page on screen. In multi-window mode it is not saved
        // here.
        if (!EmojiUtils.isInMultiWindowMode(context)
                && prefs != null) {
            int pagerIndex = EmojiUtils.getPagerIndexForTab(currentSmileyTab, context);
            prefs.edit().putInt(KEY_EMOJI_PAGER, pagerIndex).apply();
        }
        // Each visible panel is rebuilt so its height follows the new orientation or window mode.
        if (emojiPanelShown) {
            refreshEmojiPanel();
        }
        if (shortMessagePanelShown) {
            showShortMessagePanel();
        }
        if (MmsConfig.isPaddingAdaptEnabled()
                && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            updatePaddings();
        }
    }

    /**
     * Handle split-screen state change.
     *
     * If the emoji panel is currently shown, refresh its layout to
     * match the new state.
     */
    public void onSplitStateChanged(boolean isSplitState) {
        if (emojiPanelShown) {
            refreshEmojiPanel();
        }
    }

    // ------------------------------------------------------------------
    //  Pager / padding
    // ------------------------------------------------------------------

    private int computePagerTopPadding(int iconItemHeight, int rowMax,
                                       int signHeight, int tabHeight) {
        // Centres the grid rows in the space left after the dots row and the tab row. Example:
        // panel 800, row height 100, 4 rows, dots row 40, tab row 120 gives (800-400-40-120)/2 =
        // 120. With a panel of 500 the result is -30, which is clamped to 0.
        final int padding = (getPanelHeight() - iconItemHeight * rowMax - signHeight - tabHeight) / 2;
        return padding < 0 ? 0 : padding;
    }

    private void applyPagerPadding(boolean isLandscape, boolean isSplitOn, boolean isPcMode) {
        // In PC, split or landscape mode the panel uses a fixed dimension height, so no centring
        // padding is added. In portrait the top padding is computed from getPanelHeight, and the
        // bottom padding of the view keeps its current value.
        if (isPcMode || isSplitOn || isLandscape) {
            pagerPaddingTop = 0;
            pagerPaddingBottom = 0;
            smileyPager.setPadding(
                    smileyPager.getPaddingStart(), 0, smileyPager.getPaddingEnd(), 0);
        } else {
            int spacePadding = context.getResources().getDimensionPixelOffset(R.dimen.iconEmoji_LinHeight);
            int rowMax = context.getResources().getInteger(R.integer.row_smile);
            int signHeight = context.getResources().getDimensionPixelOffset(R.dimen.smiley_current_sign_view_height);
            int tabHeight = context.getResources().getDimensionPixelOffset(R.dimen.smiley_category_panel_height);
            pagerPaddingTop = pagerPaddingBottom = computePagerTopPadding(spacePadding, rowMax, signHeight, tabHeight);
            smileyPager.setPadding(smileyPager.getPaddingStart(), pagerPaddingTop,
                    smileyPager.getPaddingEnd(), smileyPager.getPaddingBottom());
        }
    }

    /**
     * This needs the inflated dots row and pager. The jump is not animated, and the page listener
     * is added only once because the same pager is kept across refreshes.
     */
    private void setPagerItem(int position) {
        if (signViewLayout == null || smileyPager == null) {
            return;
        }
        signViewLayout.setVisibility(View.VISIBLE);
        smileyPager.setCurrentItem(position, false);
        if (pageListenerAdded) {
            return;
        }
        pageListenerAdded = true;
        smileyPager.addOnPageChangeListener(
                new com.hihonor.uikit.hwviewpager.widget.HwViewPager.SimpleOnPageChangeListener() {

            // Raising tabStateChange around showPage makes onTabChanged ignore the setCurrentTab
            // echo. The raw page position is then saved, so the exact page survives a reopen.
            @Override
            public void onPageSelected(int position) {
                history_no_support.setVisibility(View.GONE);
                tabStateChange = true;
                showPage(position);
                if (prefs != null) {
                    prefs.edit().putInt(KEY_EMOJI_PAGER, position).apply();
                }
                tabStateChange = false;
            }

        });
    }

    /**
     * The page-to-tab mapping always gets landscape as false here, whatever the real orientation
     * is.
     */
    private void showPage(int position) {
        boolean isLandscape = false;
        int tabIndex = EmojiUtils.getTabIndexForPage(position, isLandscape, context);
        if (tabIndex == TAB_HISTORY) {
            updateHistoryList();
        }

        // Update the selected tab and its icon
        tabHost.setCurrentTab(tabIndex);
        updateTabIcons(tabIndex);

        if (signViewLayout == null || host == null) {
            return;
        }
        signViewLayout.removeAllViews();
        float signViewHeight = host.getResources().getDimension(R.dimen.attachment_signview_height);
        float signViewWidth = host.getResources().getDimension(R.dimen.attachment_signview_width);
        int pageNumber = EmojiUtils.getPageCount(tabIndex, context);
        int childIndex = EmojiUtils.getPageIndexInTab(tabIndex, position, context);
        // Dots are drawn only when the tab has two or more pages, so a one-page tab leaves the row
        // empty. Example: 3 pages with childIndex 1 adds three SignViews, and only the second gets
        // true.
        for (int i = 0; i < pageNumber && pageNumber >= 2; i++) {
            SignView signView = new SignView(context, childIndex == i);
            signViewLayout.addView(signView, (int) signViewWidth, (int) signViewHeight);
        }
        // Update content description
        if (context != null) {
            // The announced position is one-based. Page index 1 of 3 passes 2 and 3 to the plural
            // string, and it is set even for a one-page tab.
            signViewLayout.setContentDescription(
                    context.getResources().getQuantityString(
                            R.plurals.contentDescription_pager_index, pageNumber, childIndex + 1, pageNumber));
        }
    }

    // ------------------------------------------------------------------
    //  Private helpers — refresh / update UI
    // ------------------------------------------------------------------

    /**
     * Refresh the emoji panel.
     *
     * On the very first call the layout is inflated from the stub.
     * Subsequent calls update the pager, tab icons, and panel height
     * in response to a state change (e.g. configuration change, display
     * size change).
     */
    private void refreshEmojiPanel() {
        // EmojiUtils keeps the screen size used for its page layout. When the real metrics differ,
        // it is updated and the saved page is rebuilt from the current tab, so the stored index
        // fits the new page count.
        boolean isDisplaySizeChanged = isDisplaySizeChanged();
        if (isDisplaySizeChanged) {
            EmojiUtils.updateDisplayMetrics(context);
            int pagerIndex = EmojiUtils.getPagerIndexForTab(currentSmileyTab, context);
            prefs.edit().putInt(KEY_EMOJI_PAGER, pagerIndex).apply();
        }
        // A ViewStub can be inflated only once. After this branch smileyStub stays non-null, so
        // later refreshes take the else branch and reuse the views. If no stub is found, the
        // method returns without changing any flag.
        if (smileyStub == null) {
            findSmileyStub();
            if (smileyStub == null) {
                return;
            }
            View view = smileyStub.inflate();
            smileyGridView = view.findViewById(R.id.smiley_grid_view);
            smileyPager = view.findViewById(R.id.smiley_grid_pager_emoji);
            tabLayout = view.findViewById(R.id.emoji_category_panel);
            signViewLayout = view.findViewById(R.id.smiley_current_sign_view);
            deleteKey = view.findViewById(R.id.emoji_keyboard_delete);
            deleteKey.setBackground(
                    new ColorDrawable(context.getResources().getColor(R.color.color_gray_one,
                            context.getTheme())));
            // The same host listener serves real touches and, through the accessibility delegate,
            // accessibility clicks.
            deleteKey.setOnTouchListener(host.getDeleteTouchListener());
            setDeleteKeyAccessibilityDelegate(host.getDeleteTouchListener());
            tabLine = view.findViewById(R.id.emoji_tab_start_fix_space);
            applyBackground();
            if (MmsConfig.isPaddingAdaptEnabled()
                    && !SafeInsetsUtils.isSafeInsetsEnabled()) {
                updatePaddings();
            }
            tabHost = view.findViewById(R.id.emoji_category_tabhost);
            // TabHost requires setup before tabs are added when it comes from a layout rather than
            // a TabActivity.
            tabHost.setup();
            int tabCount = EmojiUtils.getTabCount();
            for (int i = 0; i < tabCount; ++i) {
                addEmojiTab(tabHost, i);
            }
            // The listener is set only after all tabs are added, so adding them does not run
            // onTabChanged.
            tabHost.setOnTabChangedListener(this);
            history_no_support = view.findViewById(R.id.no_emoji_history);
        } else {
            // On a refresh the old pages and dots are cleared before setupPagerAdapter fits a new
            // adapter.
            smileyPager.removeAllViewsInLayout();
            signViewLayout.removeAllViews();
        }
        boolean isLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        boolean isSplitOn = EmojiUtils.isInMultiWindowMode(context);
        ViewGroup.LayoutParams layoutParams = smileyStub.getLayoutParams();
        boolean isPcMode = HwMessageUtils.isPCMode();
        // The order is height, then a new adapter, then visibility, then page position, then
        // padding. applyPagerPadding runs last because it depends on getPanelHeight and the
        // portrait check.
        updatePanelHeight(isLandscape, isSplitOn, layoutParams, isPcMode);
        setupPagerAdapter();
        showSmileyPanel();
        // The page is read back after the display-size re-save above, so it already fits the
        // current layout.
        int position = prefs.getInt(KEY_EMOJI_PAGER,
                EmojiUtils.getDefaultPagerPosition(context));
        setPagerItem(position);
        tabStateChange = true;
        showPage(position);
        tabStateChange = false;
        applyPagerPadding(isLandscape, isSplitOn, isPcMode);
    }

    /**
     * Runs only after inflation and only for the transparent theme. It repaints the pager, dots
     * row, tab row and delete key with theme colours.
     */
    private void applyBackground() {
        if (smileyPager == null || tabLayout == null
                || signViewLayout == null || !LayoutUtils.isTransparentTheme(context)) {
            return;
        }
        smileyPager.setBackground(
                new ColorDrawable(context.getResources().getColor(R.color.magic_card_bg_2,
                        context.getTheme())));
        if (R.color.color_gray_one != context.getResources().getColor(R.color.color_gray_one, context.getTheme())) {
            smileyPager.setBackground(
                    new ColorDrawable(context.getResources().getColor(R.color.color_gray_one,
                            context.getTheme())));
        }
        signViewLayout.setBackground(
                new ColorDrawable(context.getResources().getColor(R.color.color_gray_one,
                        context.getTheme())));
        tabLayout.setBackground(
                new ColorDrawable(context.getResources().getColor(R.color.color_gray_one,
                        context.getTheme())));
        deleteKey.setBackground(
                new ColorDrawable(context.getResources().getColor(R.color.color_gray_one,
                        context.getTheme())));
    }

    /**
     * Compares the current display metrics with the width and height that EmojiUtils last saved.
     * Any difference counts as a change.
     */
    private boolean isDisplaySizeChanged() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int oldWidth = displayMetrics.widthPixels;
        int oldHeight = displayMetrics.heightPixels;
        return oldWidth != EmojiUtils.getSavedScreenWidth()
                || oldHeight != EmojiUtils.getSavedScreenHeight();
    }

    /**
     * Priority is PC mode, then split, then landscape. Only portrait uses getPanelHeight, so host
     * measurements reach the panel only in portrait.
     */
    private void updatePanelHeight(
            boolean mIsLandscape, boolean mIsSplitOn, ViewGroup.LayoutParams layoutParams, boolean mPcMode) {
        if (mPcMode) {
            layoutParams.height =
                    (int) host.getResources().getDimension(
                            R.dimen.smiley_content_pc_height_emoji);
        } else if (mIsSplitOn) {
            layoutParams.height =
                    (int) host.getResources().getDimension(
                            R.dimen.multi_window_smiley_content_height_emoji);
        } else if (mIsLandscape) {
            layoutParams.height =
                    (int) host.getResources().getDimension(R.dimen.smiley_content_height_emoji);
        } else {
            layoutParams.height = getPanelHeight();
        }
    }

    /**
     * A new SmileyGridManager is built on every refresh, so the pages pick up current history and
     * metrics, and it gets the host's item listener. In right-to-left languages automatic RTL
     * layout of the pager is turned off.
     */
    private void setupPagerAdapter() {
        smileyGridManager = null;
        smileyGridManager = new SmileyGridManager(context);
        smileyGridManager.setOnItemClickListener(host.getItemClickListener());
        smileyGridManager.getPagerAdapter().notifyDataSetChanged();
        smileyPager.setAdapter(smileyGridManager.getPagerAdapter());
        if (LayoutUtils.isRtlLanguage()) {
            smileyPager.setAutoRtlLayoutEnabled(false);
        }
    }

    /**
     * An accessibility click becomes a synthetic ACTION_UP at 0,0 that is passed to the delete
     * listener, and the default handling still runs afterwards. Inside the delegate, host is the
     * delete key view given by the framework, not the panel's Host field.
     */
    private void setDeleteKeyAccessibilityDelegate(View.OnTouchListener listener) {
        deleteKey.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(final View host, int action, Bundle args) {
                if (listener != null && action == AccessibilityNodeInfo.ACTION_CLICK) {
                    MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
                    listener.onTouch(host, ev);
                    if (null != ev) {
                        ev.recycle();
                    }
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    /**
     * The slide-in runs only when the panel was hidden, so refreshes while it is shown do not
     * replay the animation.
     */
    private void showSmileyPanel() {
        if (!emojiPanelShown) {
            smileyStub.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
                    Animation.RELATIVE_TO_SELF, toYDelta, Animation.RELATIVE_TO_SELF, fromYDelta);
            animation.setDuration(DURATION);
            smileyGridView.startAnimation(animation);
            emojiPanelShown = true;
        }
    }

    /**
     * The first call finds the stub for the current split mode, inflates it, and fits a vertical
     * list whose taps reach itemClickListener. If no stub is found, it logs and returns before any
     * flag changes.
     */
    private void showShortMessagePanel() {
        if (shortMessageStub == null) {
            findShortMessageStub();
            if (shortMessageStub == null) {
                CspLog.i("bdsatellite ", "mShortMessageStub is null");
                return;
            }
            View view = shortMessageStub.inflate();
            shortMessageLayout = view.findViewById(R.id.short_message_view_layout);
            shortMessageListView = view.findViewById(R.id.short_message_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            shortMessageListView.setLayoutManager(layoutManager);
            shortMessageListAdapter = new SatelliteMessageAdapter();
            shortMessageListView.setAdapter(shortMessageListAdapter);
            shortMessageListView.setOnItemClickListener(itemClickListener);
        }
        if (!shortMessagePanelShown) {
            shortMessageStub.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, fromYDelta,
                    Animation.RELATIVE_TO_SELF, toYDelta, Animation.RELATIVE_TO_SELF, fromYDelta);
            translateAnimation.setDuration(DURATION);
            shortMessageLayout.startAnimation(translateAnimation);
            shortMessagePanelShown = true;
        }
        boolean isSplitOn = EmojiUtils.isInMultiWindowMode(context);
        boolean isLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // The height is set on every call. Landscape or split mode gives two emoji rows, for
        // example a row of 90 gives 180, because the int cast happens before doubling. Otherwise
        // the panel's fixed dimension is used.
        shortMessageStub.getLayoutParams().height = (isLandscape || isSplitOn)
                ? (int) host.getResources().getDimension(R.dimen.iconEmoji_LinHeight) * 2
                : (int) host.getResources().getDimension(R.dimen.smiley_panel_height_emoji);
    }

    /**
     * Swaps icons: the previously checked tab goes back to its plain icon, the new tab gets its
     * checked icon, and both get the theme background.
     */
    private void updateTabIcons(int newTabIndex) {
        if (tabHost == null) {
            return;
        }

        // The tab widget is cast to the imported TabWidget type, and a null result ends the method
        // without any change.
        final TabWidget tabWidget = ReflectUtils.safeCast(TabWidget.class, tabHost.getTabWidget());
        if (tabWidget == null) {
            return;
        }

        // This keeps the old index inside the tab views. Example: 4 tab views and currentSmileyTab
        // 5 gives 3.
        if (tabWidget.getChildCount() <= currentSmileyTab) {
            currentSmileyTab = tabWidget.getChildCount() - 1;
        }

        if (tabWidget.getChildTabViewAt(currentSmileyTab) instanceof HwImageView) {
            HwImageView icon = (HwImageView) tabWidget.getChildTabViewAt(currentSmileyTab);
            icon.setImageResource(mTabsIcon[currentSmileyTab]);
            icon.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    LayoutUtils.isTransparentTheme(context) ? R.color.background_transparent : R.color.color_gray_one,
                    MmsApp.getThemeContext().getTheme())));
        }
        if (tabWidget.getChildTabViewAt(newTabIndex) instanceof HwImageView) {
            HwImageView icon = (HwImageView) tabWidget.getChildTabViewAt(newTabIndex);
            icon.setImageResource(mTabsIconChecked[newTabIndex]);
            icon.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    LayoutUtils.isTransparentTheme(context) ? R.color.background_transparent : R.color.color_gray_one,
                    MmsApp.getThemeContext().getTheme())));
        }
        currentSmileyTab = newTabIndex;
        if (tabLine != null) {
            ColorDrawable cd = new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    !LayoutUtils.isTransparentTheme(context) ? R.color.color_gray_one : R.color.background_transparent,
                    MmsApp.getThemeContext().getTheme()));
            tabLine.setBackground(cd);
        }
    }

    /**
     * The tag comes from EmojiUtils.getTabTag, which onTabChanged turns back into an index. The
     * tab body is a dummy view because the pager shows the real content. A tab is added only when
     * the inflated root is an HwImageView.
     */
    private void addEmojiTab(com.hihonor.android.widget.TabHost tabHost, int index) {
        TabHost.TabSpec sp = tabHost.newTabSpec(EmojiUtils.getTabTag(index, 0));
        sp.setContent(R.id.emoji_keyboard_dummy);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.emoji_keyboard_tab_icon, null);
        if (view instanceof HwImageView) {
            HwImageView indicator = (HwImageView) view;
            indicator.setImageResource(mTabsIcon[index]);
            indicator.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    LayoutUtils.isTransparentTheme(context) ? R.color.background_transparent : R.color.color_gray_one,
                    MmsApp.getThemeContext().getTheme())));
            indicator.setContentDescription(context.getResources().getString(mTabsIndex[index]));
            sp.setIndicator(indicator);
            tabHost.addTab(sp);
        }
    }

    /**
     * Split mode uses a separate stub id, and the choice is made once because the stub is kept
     * after it is found.
     */
    private void findShortMessageStub() {
        if (host == null) {
            return;
        }
        if (HwMessageUtils.isSplitOn()) {
            View view = host.findViewById(R.id.short_message_view_split);
            if (view instanceof ViewStub) {
                shortMessageStub = (ViewStub) view;
            }
            return;
        }
        View view = host.findViewById(R.id.short_message_view);
        if (view instanceof ViewStub) {
            shortMessageStub = (ViewStub) view;
        }
    }

    /**
     * Same split or normal id choice as findShortMessageStub. When the view is not a ViewStub,
     * smileyStub stays null and refreshEmojiPanel returns.
     */
    private void findSmileyStub() {
        if (host == null) {
            return;
        }
        if (HwMessageUtils.isSplitOn()) {
            View view = host.findViewById(R.id.smiley_face_view_emoji_split);
            if (view instanceof ViewStub) {
                smileyStub = (ViewStub) view;
            }
        } else {
            View view = host.findViewById(R.id.smiley_face_view_emoji);
            if (view instanceof ViewStub) {
                smileyStub = (ViewStub) view;
            }
        }
    }

    private int fallbackHeight;
    /**
     * tabStateChange is true only while showPage runs from code, and it blocks onTabChanged for
     * that time. pageListenerAdded makes setPagerItem add its listener once.
     */
    private boolean tabStateChange;
    private boolean pageListenerAdded;
    /**
     * Returns the larger of the two heights, with a tie going to fallbackHeight. Example: content
     * 0 and fallback 600 gives 600, while content 700 gives 700.
     */
    private int getPanelHeight() {
        if (contentHeight <= fallbackHeight) {
            return fallbackHeight;
        }
        return contentHeight;
    }

    /**
     * The history grid is the first page adapter of the current SmileyGridManager. It is always
     * cleared, and when no history is stored the placeholder is shown and the adapter is left
     * empty.
     */
    private void updateHistoryList() {
        EmojiHistoryAdapter historyAdapter = smileyGridManager
                .getFirstPageAdapter();
        historyAdapter.clear();
        if (EmojiHistoryAdapter.getHistory(context).isEmpty()) {
            history_no_support.setVisibility(View.VISIBLE);
            return;
        }
        history_no_support.setVisibility(View.GONE);
        historyAdapter.addAll(EmojiHistoryAdapter.getHistory(context));
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Needs the inflated pager and tab row. The first call records their original paddings, and
     * every later call starts from those, so repeated calls do not add padding on padding.
     */
    public void updatePaddings() {
        if (smileyPager == null || tabLayout == null) {
            return;
        }
        if (mShouldSavePadding) {
            mShouldSavePadding = false;
            mPagerPaddingStart = smileyPager.getPaddingStart();
            pagerPaddingTop = smileyPager.getPaddingTop();
            mPagerPaddingEnd = smileyPager.getPaddingEnd();
            pagerPaddingBottom = smileyPager.getPaddingBottom();
            mTabPaddingStart = tabLayout.getPaddingStart();
            mTabPaddingTop = tabLayout.getPaddingTop();
            mTabPaddingEnd = tabLayout.getPaddingEnd();
            mTabPaddingBottom = tabLayout.getPaddingBottom();
        }
        // In split state on ConversationList the original paddings come back unchanged. Otherwise
        // LayoutUtils adjusts them, and its result for the tab row becomes the new isTablet.
        if (host != null && host.getFragment() != null
                && host.getFragment().getActivity() instanceof ConversationList
                && ((ConversationList) host.getFragment().getActivity()).isSplitState()) {
            smileyPager.setPadding(
                    mPagerPaddingStart, pagerPaddingTop, mPagerPaddingEnd, pagerPaddingBottom);
            tabLayout.setPadding(
                    mTabPaddingStart, mTabPaddingTop, mTabPaddingEnd, mTabPaddingBottom);
        } else {
            LayoutUtils.updatePadding(smileyPager, isTablet,
                    mPagerPaddingStart, pagerPaddingTop,
                    mPagerPaddingEnd, pagerPaddingBottom);
            isTablet = LayoutUtils.updatePadding(tabLayout, isTablet,
                    mTabPaddingStart, mTabPaddingTop,
                    mTabPaddingEnd, mTabPaddingBottom);
        }
    }

    // ------------------------------------------------------------------
    //  Simple setters (used by the host)
    // ------------------------------------------------------------------

    /**
     * Set the suspended state of the panel.
     *
     * @param suspended true to mark the panel as suspended.
     */
    public void setSuspended(boolean suspended) {
        // This flag only affects isSuspended and isAnyPanelShown.
        this.suspended = suspended;
    }

    /**
     * Set the content and fallback heights from the host measurement.
     *
     * @param contentHeight the measured panel height in pixels.
     * @param fallbackHeight the minimum fallback height in pixels.
     */
    public void setContentHeights(int contentHeight, int fallbackHeight) {
        // Unlike setPanelHeight, this does not refresh a visible panel. The new values take effect
        // at the next refresh.
        this.contentHeight = contentHeight;
        this.fallbackHeight = fallbackHeight;
    }

    /**
     * Set the panel height from the host measurement.
     *
     * @param height the measured panel height in pixels.
     */
    public void setPanelHeight(int height) {
        // When the emoji panel is shown it is rebuilt at once, so a portrait panel picks up the
        // new height.
        this.contentHeight = height;
        if (emojiPanelShown) {
            refreshEmojiPanel();
        }
    }

    /**
     * Save the current pager position to preferences.
     */
    public void savePagerPosition(boolean displaySizeChanged) {
        if (prefs == null) {
            return;
        }
        // Turns the stored page into its tab, taking displaySizeChanged into account, then into
        // that tab's page. A saved mid-category page is replaced by the tab's page from
        // EmojiUtils.
        int tabIndex = EmojiUtils.getTabIndexForSavedPage(prefs.getInt(KEY_EMOJI_PAGER,
                EmojiUtils.getDefaultPagerPosition(context)), displaySizeChanged, context);
        int pagerIndex = EmojiUtils.getPagerIndexForTab(tabIndex, context);
        prefs.edit().putInt(KEY_EMOJI_PAGER, pagerIndex).apply();

    }
}
