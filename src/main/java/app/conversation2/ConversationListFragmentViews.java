/*
 * Builds and keeps the views of a conversation list screen for a MessageListFragment: the main
 * list with its header, footer and scrollbar, the floating new-message button, the search header
 * with its inner search view, a search result list inflated on first use, a search mask and an
 * empty-state view. The fragment drives it: initMainViews wires the base views, then
 * initListAdapter and the header and search-wrapper set-up, and later calls react to
 * configuration, insets, rotation and edit-mode changes. Opening and closing search goes through a
 * SearchViewAnimator, whose onSearchShown, onMaskShown and onSearchHidden callbacks come back here
 * and toggle mbSearchMode. Most view fields stay null until their init step runs, so many methods
 * start with null checks and return quietly.
 */
package app.conversation2;

import app.alvavio.ViewUtils;
import app.rcs3.FeatureFlags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationSearchHelper;
import com.android.mms.ui.A2pFunctionTipsView;
import com.android.mms.ui.ConversationEditor;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.ConversationListAdapter;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MatchedContactsAdapter;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.SatelliteListAdapter;
import com.android.mms.ui.NotificationList;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.SearchTipHelper;
import com.android.mms.ui.SelectionManager;
import com.android.mms.ui.satellitemessage.SatelliteListFragment;
import com.android.mms.util.AddressUtils;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.view.SearchbarAutoHideAnimation;
import com.hihonor.android.view.ViewEx;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ConversationListHeaderView;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.MmsOverScrollLayout;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.NoMessageView;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.SearchMaskView;
import com.hihonor.mms.ui.SearchResultListener;
import com.hihonor.mms.ui.SearchResultView;
import com.hihonor.mms.ui.SearchWrapper;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.ui.control.ConversationListController;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.ExpandedAppbarHelper;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.NotchUtil;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.hwsearchview.widget.HwSearchView;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.dortavia.hwcontroller.ComInfoController;

import config.BuildFlags;

import java.util.ArrayList;
import java.util.Optional;

import safe.util.SafeInterfaceUtils;

import ui.search.SearchViewAnimator;

/**
 * Acts as the listener of the SearchViewAnimator it creates in initSearchViews, so the animator's
 * search-shown, mask-shown and search-hidden events land back in this class with the fragment
 * passed along.
 */
public class ConversationListFragmentViews implements SearchViewAnimator.SearchViewListener {
    private static final String TAG = "ConversationListFragmentViews";
    /**
     * Key read from the saved-instance bundle in restoreListViewState; any nonzero value there
     * makes a list outside list mode 1 leave edit mode on restore.
     */
    private static final String LAST_FIRST_MODE = "last_view_mode";
    /**
     * Intent boolean extra checked in updateSelectSearchHeader; only when it is true does the
     * select-search header get inflated and shown for the typed number.
     */
    private static final String SUBTITLE_FROM_SELECT_CONVERSATION = "is_from_sele_conv";
    /**
     * Intent boolean extra read in onResumeSearch; when true, the query comes from the
     * SEARCH_STRING extra instead of the fragment's saved query.
     */
    private static final String SEARCH_FROM_HIVOICE = "search_from_hivoice";
    /**
     * Used both as an intent extra key in onResumeSearch and as a saved-bundle key in
     * restoreListViewState; in both places it carries query text.
     */
    private static final String SEARCH_STRING = "search_string";
    /**
     * Compared with HwCutoutUtil.getDisplayRotate results in the notch padding, list insets,
     * floating button margin and rotation layout code; NOTCH_ROTATION adds notch width,
     * INVERSE_NOTCH_ROTATION gates the other-side case.
     */
    private static final int NOTCH_ROTATION = 1;
    private static final int INVERSE_NOTCH_ROTATION = 3;
    /**
     * Header type codes handed to ConversationListHeaderView.setCurrentHeaderType; each place that
     * inflates a header picks exactly one of these four.
     */
    private static final int CALL_LOG_HEADER_TYPE = 2;
    private static final int SEARCH_HEADER_TYPE = 1;
    private static final int SELECT_CONV_HEADER_TYPE = 3;
    private static final int NO_CALL_LOG_HEADER = 0;
    /**
     * Length of mHeaderLocation, which receives the x and y pair written by getLocationInWindow.
     */
    private static final int HEADER_LOCATION_SIZE = 2;
    /**
     * Last header height seen by the draw listener from setupDrawListener; list padding is
     * recomputed only when the measured height differs from this value.
     */
    private int mHeaderHeight = 0;
    /**
     * Holds the rotation value from the previous onWindowInsetsChanged call, with mLastInsetsRect
     * holding that call's insets rectangle; both are compared with the new values to decide
     * whether the list must be rebuilt.
     */
    private int mLastInsetsTop = 0;
    private Rect mLastInsetsRect = null;
    /**
     * Starts true and tracks whether scroll-to-top is off; setScrollTopEnabled and
     * initSearchResultView write it, and isScrollTopEnabled returns its negation.
     */
    private boolean mIsScrollTopDisabled = true;
    /**
     * Passed to every LayoutUtils.applyInsetsPadding call; refreshed from LayoutUtils.hasTopInset
     * in initInsetsAnimator, updateAppbarColor and updateLayoutOnRotate.
     */
    private boolean mHasTopInset = true;
    /**
     * -1 until set; updateSpecialItemCount overwrites it with the number of reserved special
     * entries among the first three list items, a value from 0 to 3.
     */
    private int mSelectedPosition = -1;
    private LinearLayout mSearchHeaderLayout;
    private ConversationRecycleView mListView;
    private ConversationListAdapter mListAdapter;
    private ConversationRecyclerViewListener mListEventListener = null;
    private SearchMaskView mSearchMaskView;
    private View.OnClickListener mSearchClickListener = null;
    private SearchWrapper mSearchWrapper;
    /**
     * True from onSearchShown until onMaskShown; focus changes and startSearch read it to decide
     * between dismissing the open search and starting the open animation.
     */
    private boolean mbSearchMode;
    private SplitActionBarView mSplitActionBarView;
    private NoMessageView mNoMessageView;
    /**
     * When true, getListTopPadding returns 0, so the list loses the top padding reserved for the
     * split action bar; setSearchHeaderHidden keeps it in step with the header.
     */
    private boolean mSearchHeaderHidden;
    private int mHeaderLocation[] = new int[HEADER_LOCATION_SIZE];
    private ConversationListHeaderView mHeaderView;
    private ExpandedAppbarHelper mExpandedAppbarHelper;
    private MmsOverScrollLayout mOverScrollLayout;
    private View mSearchAnimationView;
    private SearchTipHelper mInsetsAnimator;
    private long mLastClickTime = 0;
    private HwSearchView mInnerSearchView;
    private LinearLayoutManager mLayoutManager;
    /**
     * mPendingScrollPos and mPendingScroll carry a scroll target across the end of a smooth
     * scroll: scrollToPosition sets them when the target lies below the visible rows, and the
     * list's scroll listener replays the target once the list is idle.
     */
    private int mPendingScrollPos;
    private boolean mPendingScroll;
    private View mFloatingButton;
    private View mBackButtonWrapper;
    private HwScrollbarView mScrollbarView;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private View mRcsFooterView;
    private SearchResultView mSearchRecyclerView;
    private SearchCursorAdapter mSearchAdapter;
    private SearchResultListener mSearchEventListener;
    private MatchedContactsAdapter mMatchedContactsAdapter;
    private SearchViewAnimator mSearchController;
    /**
     * Last text seen by either query listener; a change event that repeats it returns early, so
     * the search is not rerun for the same text. Null counts as empty.
     */
    private String mLastedSearchText = null;
    private boolean mBeidouTipsAdded;
    /**
     * True while mBeidouTipsView is added as a list header; applyBeidouTipsPadding uses it to pick
     * the empty view's top padding.
     */
    private View mBeidouTipsView;
    private boolean mSatelliteEnabled;
    /**
     * Draw listener made in setupDrawListener; kept so releaseViews can remove it from the
     * header's view tree observer.
     */
    private ViewTreeObserver.OnDrawListener mPaddedHeader;
    private LinearLayout mLinearLayoutFloatingbutton;
    private View mSearchFooterView;
    private SearchbarAutoHideAnimation mSearchBarAnimation;
    /**
     * Created once in scheduleMultiWindowRefresh and reused for each delayed post, so releaseViews
     * can cancel it with a single removeCallbacks.
     */
    private Runnable mUpdateLayoutRunnable;
    private AddButtonAnimator mAddMessageFabAnimator = new AddButtonAnimator();

    /**
     * Looks up the new-message button; when it is missing, mFloatingButton stays null and
     * setFloatingButtonMargin, onFloatingButtonOrientation and footer sizing all skip the button.
     * The button starts GONE here.
     */
    private void initFloatingButton(View parent, MessageListFragment fragment) {
        View floatingButton = parent.findViewById(R.id.start_new_conversation_button_aar);
        if (floatingButton == null) {
            CspLog.d(TAG, "fabImgView or fabAarView is null");
            return;
        }
        mFloatingButton = floatingButton;
        // Only the HwFloatingActionButton subtype gets the add-button animator; any other view
        // found under that id still gets the click handler and visibility set below.
        if(mFloatingButton instanceof HwFloatingActionButton) {
            HwFloatingActionButton realFab = (HwFloatingActionButton)mFloatingButton;
            mAddMessageFabAnimator.applyToButton(fragment.getContext(), realFab);
        }
        mLinearLayoutFloatingbutton = parent.findViewById(R.id.floating_button_super_layout);
        mFloatingButton.setOnClickListener(v -> onFloatingButtonClick(fragment, v));
        mFloatingButton.setVisibility(View.GONE);

        // The end margin is applied now only with a minimized navigation bar or on a tablet in
        // landscape; other cases get it from onConfigChanged or the insets animator's position
        // callback.
        if (NavigationBarUtils.isNavBarMinimized() || (MmsConfig.isTabletMode() && fragment.isInLandscape())) {
            setFloatingButtonMargin(fragment.isInLandscape(), fragment);
        }
    }

    /**
     * Inflates the function-tips view before showing it, because showFunctionTips works on the
     * inflated tips. Both callers reach here only after showHeaderFunctionTips has seen a non-null
     * mHeaderView.
     */
    private void refreshHeaderView(MessageListFragment fragment) {
        mHeaderView.inflateMmsFunctionTips();
        mHeaderView.showFunctionTips(fragment);
    }

    /**
     * Chooses between refreshing the header tips at once and 500 ms later. In the China region
     * with A2P enabled and not hidden, any of the A2P, privacy or Cc tips conditions triggers an
     * immediate refresh; elsewhere only the privacy tips condition does. All other cases go
     * through postShowUpViewTips.
     */
    private void showHeaderFunctionTips(MessageListFragment fragment) {
        if (mHeaderView == null) {
            return;
        }
        Context context = mHeaderView.getContext();
        if (Contact.IS_CHINA_REGION && MmsConfig.isA2pEnabled() && !MmsConfig.isA2pHidden()) {
            CspLog.i(TAG, "showUpViewFunctionTips isShowA2p: "
                    + A2pFunctionTipsView.shouldShowA2pTips(context));
            if (A2pFunctionTipsView.shouldShowA2pTips(context)
                    || ActivityLauncher.isPrivacyTipsShown(context)
                    || ActivityLauncher.isCcTipsShown(context)) {
                refreshHeaderView(fragment);
            } else {
                postShowUpViewTips(fragment);
            }
        } else {
            if (ActivityLauncher.isPrivacyTipsShown(context)) {
                refreshHeaderView(fragment);
            } else {
                postShowUpViewTips(fragment);
            }
        }
    }

    /**
     * Runnable holding the fragment for a delayed header refresh; run does nothing once the
     * fragment has no activity, so a refresh that fires after detachment is dropped.
     */
    private class DelayedHeaderRefresh implements Runnable {
        MessageListFragment fragment = null;
        public void setFragment(MessageListFragment fg) {
            fragment = fg;
        }
        @Override
        public void run() {
            if ((fragment != null) && (fragment.getActivity() != null)) {
                refreshHeaderView(fragment);
            }
        }
    }
    /**
     * Posts a new DelayedHeaderRefresh on the shared main handler each time; the runnable is not
     * kept in a field, so the activity check in run is what stops it acting after the fragment
     * leaves.
     */
    private void postShowUpViewTips(MessageListFragment fragment) {
        DelayedHeaderRefresh delayedHeaderRefresh = new DelayedHeaderRefresh();
        delayedHeaderRefresh.setFragment(fragment);
        MainHandler.getHandler().postDelayed(delayedHeaderRefresh, 500L);
    }

    /**
     * Handles text changes in the inner search view. Trace: previous text empty, input "ab " trims
     * to "ab" with no saved query, so the fragment gets the input text, is told search started and
     * refreshes results; a second "ab " event matches mLastedSearchText and returns at once; a
     * later "" event posts the reset.
     */
    private void initSearchQueryListener(View parent, MessageListFragment fragment) {
        mInnerSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself; searching is
                // driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                // Null is treated as empty, so an initial empty-text event returns true without
                // touching the fragment.
                if (Optional.ofNullable(mLastedSearchText).orElse("").equals(searchText)) {
                    return true;
                }
                mLastedSearchText = searchText;
                mSearchWrapper.onTextChanged(searchText);
                String searchText_new = searchText.toString().trim();
                // The result list is inflated on the first real text change; later calls return at
                // once because mSearchRecyclerView is already set.
                initSearchResultView(parent, fragment);
                updateSelectSearchHeader(searchText_new, fragment);
                String lastQuery = fragment.getSearchQuery();
                // Three outcomes keyed on the saved query and the trimmed text: start a new
                // search, reset, or refine. Whitespace-only input trims to empty and takes the
                // reset branch, here even when the saved query is already empty.
                if (TextUtils.isEmpty(lastQuery) && searchText_new.length() > 0) {
                    fragment.setSearchInputText(searchText_new);
                    fragment.notifySearchStarted();
                    fragment.refreshSearchResults();
                } else if (searchText_new.length() == 0) {
                    // The reset is posted, so it runs after this text-change dispatch returns;
                    // inside it, input and query are cleared before clearSearchState, the global
                    // selection is cleared, and onSearchReset comes last.
                    MainHandler.getHandler().post(() -> {
                        fragment.setSearchInputText("");
                        fragment.setSearchQuery("");
                        // clear adaper when query text empty.
                        fragment.clearSearchState();
                        fragment.setSearchActive(false);
                        SelectionManager.Selection.getInstance().clear();
                        fragment.onSearchReset();
                    });
                } else if (!TextUtils.isEmpty(lastQuery) && searchText_new.length() > 0) {
                    fragment.setSearchInputText(searchText_new);
                    fragment.refreshSearchResults();
                }
                // Receives the raw, untrimmed text after whichever branch ran.
                mSearchWrapper.onQueryCommitted(searchText);
                return true;
            }
        });
    }

    /**
     * Creates the auto-hide search bar animation once. It needs the search header laid out: with
     * height 0 it returns without creating anything, and the next setSearchAnimation call tries
     * again. The appbar view argument is null when the fragment has no expanded appbar controller.
     */
    private void initSearchAnimation(MessageListFragment fragment) {
        if (mSearchBarAnimation != null) {
            return;
        }
        if (fragment == null) {
            CspLog.i(TAG, "fragment is null, can't init animation");
            return;
        }
        if (mSearchHeaderLayout == null || mSearchHeaderLayout.getHeight() == 0) {
            CspLog.i(TAG, "search view invalid");
            return;
        }
        mSearchBarAnimation = new SearchbarAutoHideAnimation(fragment.getContext(),
                fragment.getExpandedAppbarController() == null ? null
                        : fragment.getExpandedAppbarController().getAppbarView(),
                null, mSearchHeaderLayout, mListView);
        mSearchBarAnimation.setListScrollEnabled(true);
    }

    /**
     * Finds the search header under the action bar and hides it until setSearchHeaderHidden(false)
     * shows it. Focus on the inner search view toggles search: gaining focus dismisses an open
     * search or starts the open animation, losing it starts the close animation. Edit mode on the
     * multi-mode list suppresses both.
     */
    private void initSearchHeaderView(View parent, MessageListFragment activityFragment) {
        mSearchHeaderLayout =
                parent.findViewById(R.id.mms_search_view_under_action_bar);
        if (null == mSearchHeaderLayout) {
            CspLog.d(TAG, "initSearchHeaderView mSearchHeaderView is null.");
            return;
        }
        mSearchHeaderLayout.setVisibility(View.GONE);
        // The inner search view is taken from the header without a null check and gets its
        // listeners right away, so the header layout is expected to contain it.
        mInnerSearchView = mSearchHeaderLayout.findViewById(R.id.inner_search_view);
        mInnerSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                MultiModeRecycleView multiView = activityFragment.getMultiModeView();
                if ((multiView != null) && multiView.isInEditMode()) {
                    return;
                }
                if (hasFocus) {
                    if (mbSearchMode) {
                        mSearchWrapper.dismissSearch();
                    } else {
                        mSearchController.startSearchAnimation();
                    }
                } else {
                    // In split mode losing focus leaves the search open.
                    if (HwMessageUtils.isSplitOn()) {
                        return;
                    }
                    mSearchController.startCloseAnimation();
                }
            }
        });

        initSearchQueryListener(parent, activityFragment);

        // The search plate gets the custom edit background only when the parent contains one.
        View searchPlate = parent.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundResource(R.drawable.message_search_view_edit_bg);
        }
        Resources res = activityFragment.getContext().getResources();
        Resources.Theme theme = activityFragment.getContext().getTheme();
        // Dark mode always gives a transparent header; otherwise list mode 1 is transparent and
        // every other mode uses magic_color_bg.
        if (LayoutUtils.isDarkMode(res)) {
            mSearchHeaderLayout.setBackgroundColor(
                    res.getColor(android.R.color.transparent, theme));
        } else {
            int backgroundColor =
                    activityFragment.getListMode() == 1 ?
                    res.getColor(android.R.color.transparent, theme) :
                    res.getColor(R.color.magic_color_bg, theme);
            mSearchHeaderLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * init search mask view
     *
     * @param parent View
     * @param fragment MessageListFragment
     */
    private void initSearchMaskView(View parent, MessageListFragment fragment) {
        // Returns at once once the mask exists; initMainViews reaches this twice, through
        // initSearchMaskIfNeeded and through initSearchViews, and the guard turns the second call
        // into a no-op. The stub's layout is swapped for search_header_view before inflating.
        if (mSearchMaskView != null) {
            return;
        }
        ViewStub searchMaskStub = parent.findViewById(R.id.search_mask_view);
        if (searchMaskStub == null) {
            return;
        }
        searchMaskStub.setLayoutResource(R.layout.search_header_view);
        View viewInfated = searchMaskStub.inflate();
        // If the inflated root is not a SearchMaskView the field stays null, and initSearchViews
        // then hands the animator a null mask.
        if (!(viewInfated instanceof SearchMaskView)) {
            return;
        }
        mSearchMaskView = (SearchMaskView) viewInfated;
        Optional.ofNullable(mSearchMaskView).ifPresent(maskView -> bindSearchMaskClick(fragment, maskView));
    }

    /**
     * Flushes pending adapter changes, then clears the fragment's search result listener.
     */
    private void onFloatingButtonClick(MessageListFragment fragment, View view) {
        applyDirtyChanges();
        fragment.setSearchResultListener(null);
    }

    /**
     * init search result view.
     *
     * @param parent View
     */
    private void initSearchResultView(View parent, MessageListFragment fragment) {
        // Inflates and configures the search result list on first use: footer, optional call-log
        // header, layout manager, scrollbar, a SearchCursorAdapter with a null cursor, and the
        // shared SearchResultListener. The adapter is not attached here; showNoMessageView
        // attaches it, and changeSearchCursor supplies its cursor.
        if (null == mSearchRecyclerView &&
                null != fragment &&
                null != parent) {

            ViewStub searchResultStub =
                    parent.findViewById(R.id.search_view);
            if (searchResultStub == null) {
                return;
            }
            View view = searchResultStub.inflate();

            Activity activity = fragment.getActivity();
            mSearchRecyclerView = view.findViewById(R.id.recycler_search);
            if (mSearchRecyclerView == null) {
                CspLog.d(TAG, "initSearchView, mSearchRecyclerView is null");
                return;
            }
            mSearchRecyclerView.setActivity(activity);
            // The footer is inflated with no parent, so it has no layout params yet;
            // updateSearchFooterHeight creates them when null.
            mSearchFooterView = View.inflate(activity, R.layout.list_view_footer_height_layout, null);
            mSearchRecyclerView.addFooterView(mSearchFooterView);

            // In list mode 4 or list sub mode 4 a fresh header of CALL_LOG_HEADER_TYPE replaces
            // mHeaderView and is added above the results; if inflation fails the method returns
            // before the rest of the set-up.
            if (fragment.getListMode() == 4 ||
                    fragment.getListSubMode() == 4) {
                mHeaderView = inflateRcsMaapView(activity).orElse(null);
                if (mHeaderView == null) {
                    return;
                }
                mHeaderView.setCurrentHeaderType(CALL_LOG_HEADER_TYPE);
                mSearchRecyclerView.addHeaderView(mHeaderView);
            }
            mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            mSearchRecyclerView.setHasFixedSize(true);
            HwScrollbarView scrollbarViewTemp = view.findViewById(R.id.scrollbar_search);
            if (scrollbarViewTemp != null) {
                HwScrollbarHelper.bindRecyclerView(mSearchRecyclerView, scrollbarViewTemp);
            }
            // The fragment prepares its own search adapter before this class makes its cursor
            // adapter; the null cursor means the adapter starts empty.
            fragment.initSearchAdapter();
            mSearchAdapter = new SearchCursorAdapter(fragment.getContext(), null, fragment);
            // Results never use scroll-to-top, and the shared flag is set to match even though the
            // main list may differ.
            mSearchRecyclerView.setScrollTopEnable(false);
            mIsScrollTopDisabled = true;
            mSearchRecyclerView.setClickable(true);
            mSearchRecyclerView.setFilterTouchesWhenObscured(false);
            mSearchRecyclerView.setSelectorEnable(true);
            // One SearchResultListener instance serves as selection-change, item and list listener
            // for the result list.
            mSearchEventListener = new SearchResultListener(fragment);
            mSearchRecyclerView.setSelectionChangeLisenter(mSearchEventListener);

            mSearchRecyclerView.setSearchResultRecycleViewListener(
                    mSearchEventListener);

            // Rows cannot take focus for their child views; the list itself gets focus and key
            // handling.
            mSearchRecyclerView.setDescendantFocusability(
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Any scroll state change, such as the start of a drag, hides the search input through
            // setSearchVisible(false).
            mSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(
                    @NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (null != mSearchWrapper) {
                        mSearchWrapper.setSearchVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Returns 0 for a null or empty address. Otherwise asks the fragment's service helper when it
     * exists and has service messages enabled, and AddressUtils otherwise; setListItemUnSelected
     * treats 0 as an ordinary conversation.
     */
    private int getNumberType(String onceAddress, MessageListFragment fragment) {
        int numberType = 0;
        if (!TextUtils.isEmpty(onceAddress)) {
            if (fragment.getServiceHelper() != null &&
                    fragment.getServiceHelper().isServiceMessageEnabled()) {
                numberType = fragment.getServiceHelper()
                    .getNumberTypeForServiceMessageArchival(onceAddress, 0);
            } else {
                numberType = AddressUtils.getServiceNumberType(onceAddress);
            }
        }
        return numberType;
    }

    /**
     * Also switches the insets animator's enabled state; that animator exists only after
     * initInsetsAnimator ran on a tablet without safe insets.
     */
    private void setSearchMode(boolean bSearch) {
        mbSearchMode = bSearch;
        if (mInsetsAnimator != null) {
            mInsetsAnimator.setEnabledState(bSearch);
        }
    }

    /**
     * Places the expanded appbar into the left pane in split mode or into the list layout
     * otherwise, inflating a layout when no preloaded view was passed. If the target container is
     * missing, nothing is added and the passed view is left unused.
     */
    private void addExpandedAppbarView(View view, View appbarView, MessageListFragment fragment) {
        if (HwMessageUtils.isSplitOn()) {
            RelativeLayout leftPaneRelativeLayout = view.findViewById(
                R.id.left_pane_super_layout);
            if (leftPaneRelativeLayout == null) {
                CspLog.d(TAG, "addConvListExpandedAppbarView: leftPaneRelativeLayout is null");
                return;
            }
            if (appbarView == null) {
                appbarView = LayoutInflater.from(fragment.getContext()).inflate(
                    R.layout.left_pane_expanded_appbar_include_view, null);
            }
            leftPaneRelativeLayout.addView(ActivityLauncher.wrapInView(appbarView),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            LinearLayout listViewLinearLayout = view.findViewById(R.id.list_super_layout);
            if (listViewLinearLayout == null) {
                CspLog.d(TAG, "addConvListExpandedAppbarView: listViewLinearLayout is null");
                return;
            }
            if (appbarView == null) {
                appbarView = LayoutInflater.from(fragment.getContext()).inflate(
                        R.layout.conversation_list_expanded_appbar_include_view, null);
            }
            listViewLinearLayout.addView(ActivityLauncher.wrapInView(appbarView),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds a new SearchViewAnimator on every call, so reInitSearchViews replaces the old one.
     * Order matters: initAnimationButtons must run before setSearchHeader reads
     * mBackButtonWrapper, and initSearchMaskView before setSearchMask. In expanded appbar mode the
     * fragment's appbar controller must not be null.
     */
    private void initSearchViews(MessageListFragment fragment) {
        mSearchController = new SearchViewAnimator();
        mSearchController.setAppbarController(fragment.isExpandedAppbarMode() ?
            fragment.getExpandedAppbarController().getAppbarView() : null);
        initAnimationButtons(fragment.getView(), fragment);
        mSearchController.setSearchHeader(mBackButtonWrapper);
        mSearchController.setContentView(mSearchAnimationView);
        mSearchController.setRecycleView(mListView);
        initSearchMaskView(fragment.getView(), fragment);
        mSearchController.setSearchMask(mSearchMaskView);
        mSearchController.setSearchContainer(mSearchHeaderLayout);
        mSearchController.setListener(this);
        mSearchController.setHost(fragment);
        // Without an activity the animator gets no anchor toolbar and initSearchAnimation is not
        // called on it.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        HwToolbar toolbar = activity.findViewById(R.id.hwtoolbar);
        mSearchController.setAnchorView(toolbar);
        mSearchController.initSearchAnimation(fragment.isExpandedAppbarMode());
    }

    private void addSearchFakeBarView(ConversationRecycleView listView,
        MessageListFragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            CspLog.r(TAG, "addSearchFakeBarView, activity was null and return !");
            return;
        }
        ConversationListHeaderView headerView = inflateRcsMaapView(activity).orElse(null);
        if (headerView == null) {
            return;
        }
        headerView.setCurrentHeaderType(SEARCH_HEADER_TYPE);
    }

    private void setScrollbarVisibility(int visibility) {
        if (mScrollbarView != null) {
            mScrollbarView.setVisibility(visibility);
        }
    }

    /**
     * Shows the scrollbar only when isListScrollable, given the list's header count, says the
     * content reaches the list height; no list means no scrollbar.
     */
    private void updateScrollbarVisibility() {
        if (getConversationList() == null) {
            setScrollbarVisibility(View.GONE);
            return;
        }
        if (isListScrollable(getConversationList().getHeaderViewsCount())) {
            setScrollbarVisibility(View.VISIBLE);
        } else {
            setScrollbarVisibility(View.GONE);
        }
    }

    /**
     * Tips show only in list mode 0 or -1, outside search mode, and when checkFunctionTipsStatus
     * finds no reason to veto them.
     */
    private boolean shouldShowFunctionTips(MessageListFragment fragment) {
        return (isInboxMode(fragment) && !isSearchMode()
            && checkFunctionTipsStatus(fragment));
    }

    private boolean isInboxMode(MessageListFragment fragment) {
        return (fragment != null && (fragment.getListMode() == 0 ||
            fragment.getListMode() == -1));
    }

    public void setMmsFunctionTipsVisible(int visibility) {
        if ((mHeaderView != null) && mHeaderView.isMmsFunctionTipsVisible()) {
            mHeaderView.setMmsFunctionTipsViewVisible(visibility);
        }
    }

    /**
     * Runs a chain of vetoes and returns true only if none applies: no adapter or fragment, the
     * service helper's risk-check removal, a secondary user, the regional risk URL conditions, an
     * empty list, or a visible SMS promo banner.
     */
    private boolean checkFunctionTipsStatus(MessageListFragment fragment) {
        if ((mListAdapter == null) || (fragment == null)) {
            CspLog.d(TAG, "checkFunctionTipsStatus but mListAdapter is null, return false");
            return false;
        }
        Context context = fragment.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if ((fragment.getServiceHelper() != null) && (
                fragment.getServiceHelper().isRemoveRiskCheck(prefs))) {
            return false;
        }
        if (isSecondaryUser()) {
            return false;
        }
        if (Contact.IS_CHINA_REGION) {
            CspLog.i(TAG, "checkFunctionTipsStatus ShowA2pFunction: "
                    + A2pFunctionTipsView.shouldShowA2pTips(context));
            // In the China region, tips are vetoed when the A2P feature is open and either the
            // risk URL permission is not shown or risk URL checking is on, unless the A2P tips
            // themselves should show.
            if (PreferenceUtils.isA2pFeatureOpen(context) &&
                    (PreferenceUtils.isRiskUrlPermissionNotShow(context)
                    || PreferenceUtils.isRiskUrlCheckEnabled(context))
                    && !A2pFunctionTipsView.shouldShowA2pTips(context)) {
                return false;
            }
        } else {
            if (PreferenceUtils.isRiskUrlPermissionNotShow(context)) {
                return false;
            }
        }
        if (mListAdapter.getItemCount() <= 0) {
            return false;
        }
        if ((mHeaderView != null) && mHeaderView.isSmsPromoBannerVisible()) {
            CspLog.d(TAG, "checkFunctionTipsStatus but SmsPromoBannerView is visible, return false");
            return false;
        }
        return true;
    }

    /**
     * True when a mask exists and it reports isMaskGone; switchToConversationView uses this to
     * bring the mask back.
     */
    private boolean isSearchMaskShowing() {
        return (mSearchMaskView != null)
            && (mSearchMaskView.isMaskGone());
    }

    private void setSearchMaskVisible(int visibility) {
        if (mSearchMaskView != null) {
            mSearchMaskView.setSearchMaskVisible(visibility);
        }
    }

    /**
     * True when a mask exists and reports isMaskVisible; showNoMessageView uses it to hide the
     * mask while results show.
     */
    private boolean isSearchMaskActive() {
        return (mSearchMaskView != null)
            && (mSearchMaskView.isMaskVisible());
    }

    /**
     * In split mode sets the wrapper offset to 48 before dismissing the search; mSearchWrapper
     * must not be null.
     */
    private void restoreListState() {
        if (HwMessageUtils.isSplitOn()) {
            mSearchWrapper.setOffset(48);
        }
        mSearchWrapper.dismissSearch();
    }

    /**
     * Prepares the screen once search is shown: hides the floating button container in expanded
     * appbar mode, stops the overscroll layout intercepting touches until hideSearchViews allows
     * it again, dismisses the wrapper search, hides the tips and darkens the mask.
     * mOverScrollLayout and mSearchMaskView must not be null.
     */
    private void setSearchState(MessageListFragment fragment) {
        if (fragment.isExpandedAppbarMode()) {
            mLinearLayoutFloatingbutton.setVisibility(View.GONE);
        }
        mOverScrollLayout.setAllowInterceptTouchEvent(false);
        scheduleSearchDismiss(fragment.isExpandedAppbarMode(), fragment.isInMultiWindowMode());
        setMmsFunctionTipsVisible(View.GONE);
        mSearchMaskView.applyDarkBackground();
    }

    /**
     * The first argument receives fragment.isExpandedAppbarMode(). In split mode, or with that
     * flag and multi-window both true, the dismissal runs through restoreListState 50 ms later;
     * otherwise it runs at once.
     */
    private void scheduleSearchDismiss(boolean isMultiPaneMode, boolean isInMultiWindowMode) {
        if (HwMessageUtils.isSplitOn() || (isMultiPaneMode && isInMultiWindowMode)) {
            MainHandler.getHandler().postDelayed(() -> {
                    restoreListState();
                }, 50L);
        } else {
            mSearchWrapper.dismissSearch();
        }
    }

    /**
     * Acts only in search mode: hides the mask and asks the fragment to leave search.
     */
    private void onSearchClose(MessageListFragment fragment, View view) {
        if (mbSearchMode) {
            setSearchMaskVisible(View.GONE);
            fragment.exitSearchMode();
        }
    }

    /**
     * The back button starts non-clickable, so its listener fires only after other code makes it
     * clickable.
     */
    private void bindSearchClose(MessageListFragment fragment, View searchButtonBack) {
        searchButtonBack.setOnClickListener(v -> onSearchClose(fragment, v));
        searchButtonBack.setClickable(false);
    }

    /**
     * Drag callback from the expanded appbar; the drag state and offset are not used. Edit mode on
     * either list suppresses the update; otherwise the subtitle is refreshed for the current SIM.
     */
    private void onListDrag(MessageListFragment fragment, int dragState, int dragOffset) {
        MultiModeRecycleView listView = mListView;
        if (listView != null && listView.isInEditMode()) {
            return;
        }
        if (mSearchRecyclerView != null && mSearchRecyclerView.isEditModeActive()) {
            return;
        }
        mExpandedAppbarHelper.updateSubtitle(fragment.getContext(), fragment.getCurrentSimId());
    }

    /**
     * The bLandscape argument receives the expanded appbar flag from onMaskShown. Padding is
     * reapplied when a notch view's width differs from the header start padding, or when the notch
     * is shown and allowed at rotation 1.
     */
    private void updateNotchPadding(MessageListFragment fragment, boolean bLandscape) {
        // Padding is needed on a notch view unless the header's start padding already equals
        // element 1 of the notch size; e.g. notch value 80 and start padding 80 skip it, start
        // padding 0 applies it. The padding is also applied when the notch is shown, allowed and
        // rotation equals NOTCH_ROTATION.
        if (bLandscape) {
            mLinearLayoutFloatingbutton.setVisibility(View.VISIBLE);
        }
        boolean isNeedApplyPadding = false;
        if (LayoutUtils.isNotchView(fragment.getView())) {
            isNeedApplyPadding = true;
            int rightLandscapePadding = HwNotchSizeUtil.getNotchSize()[1];
            if (rightLandscapePadding == mSearchHeaderLayout.getPaddingStart()) {
                isNeedApplyPadding = false;
            }
        }
        int rotation = HwCutoutUtil.getDisplayRotate(fragment.getContext());

        if (!isNeedApplyPadding && !MmsConfig.isNotchHidden()
            && MmsConfig.isNotchAllowed()
            && rotation == NOTCH_ROTATION) {
            isNeedApplyPadding = true;
        }
        // Applies inset padding to the search header, then shows a new SearchTipHelper on it.
        if (isNeedApplyPadding) {
            SearchTipHelper tipHelper = new SearchTipHelper(mSearchHeaderLayout.getContext());
            LayoutUtils.applyInsetsPadding(mSearchHeaderLayout, mHasTopInset,
                0, 0,0, 0);
            tipHelper.show(mSearchHeaderLayout, true);
        }
    }

    /**
     * Stored as mSearchClickListener outside list mode 1; flushes dirty adapter changes before
     * telling the fragment the action finished.
     */
    private void onSearchActionClick(MessageListFragment fragment, View view) {
        applyDirtyChanges();
        fragment.onActionFinished();
    }

    /**
     * Undoes setSearchState's touch block, hides the result list if visible, then releases and
     * hides the wrapper's search.
     */
    private void hideSearchViews() {
        mOverScrollLayout.setAllowInterceptTouchEvent(true);
        if (null != mSearchRecyclerView && View.VISIBLE == mSearchRecyclerView.getVisibility()) {
            mSearchRecyclerView.setVisibility(View.GONE);
        }
        mSearchWrapper.releaseSearch();
        mSearchWrapper.setSearchVisible(false);
    }

    private void setFloatingButtonMarginDeferred(MessageListFragment fragment) {
        setFloatingButtonMargin(fragment.isInLandscape(), fragment);
    }

    /**
     * Runs only on a tablet without safe insets. Shows a one-off helper on the search header, then
     * keeps a second helper on the list whose position callback recomputes the floating button
     * margin; this kept helper is what setSearchMode and updateListInsets use.
     */
    public void initInsetsAnimator(MessageListFragment fragment) {
        if (!MmsConfig.isTabletMode()) {
            return;
        }
        if (SafeInsetsUtils.isSafeInsetsEnabled() || fragment == null) {
            return;
        }
        SearchTipHelper tipHelper = new SearchTipHelper(fragment.getActivity());
        tipHelper.show(mSearchHeaderLayout, true);

        mInsetsAnimator = new SearchTipHelper(fragment.getActivity());
        mInsetsAnimator.setOnPositionChanged(rotation -> onFloatingButtonOrientation(fragment, rotation));
        mInsetsAnimator.show(mListView, true);

        mHasTopInset = LayoutUtils.hasTopInset(fragment.getContext());
    }

    /**
     * Restores search on resume, only in list mode 1 or while in search mode and only with a
     * wrapper. A SEARCH_FROM_HIVOICE intent supplies the query from its SEARCH_STRING extra.
     * Otherwise, e.g. saved query "abc" with empty input text, the input becomes "abc" and results
     * are refreshed.
     */
    public void onResumeSearch(MessageListFragment fragment) {
        if (null == fragment) {
            return;
        }

        if (fragment.getListMode() != 1 && !mbSearchMode) {
            return;
        }
        if (mSearchWrapper == null) {
            return;
        }
        CspLog.i(TAG, "on resume, showOrHideSoftInputAndClearFocus");
        Intent inputIntent = fragment.getIntent();

        boolean fromHivoice = false;
        String queryText = fragment.getSearchQuery();
        if (null != inputIntent) {
            fromHivoice = SafeInterfaceUtils.getIntentBooleanExtra(
                    inputIntent, SEARCH_FROM_HIVOICE, false);
            if (fromHivoice) {
                queryText = SafeInterfaceUtils.getIntentStringExtra(
                    inputIntent, SEARCH_STRING);
                // Clearing the extra to "" means the next resume finds it empty and does not push
                // the same query again.
                inputIntent.putExtra(SEARCH_STRING, "");
            }
        }

        if (fromHivoice) {
            if (!TextUtils.isEmpty(queryText)) {
                mSearchWrapper.setQueryText(queryText);
                mSearchWrapper.setSearchVisible(false);
            }
            return;
        }

        boolean isInPutTextNull = TextUtils.isEmpty(fragment.getSearchInputText());
        boolean isQueryTextNotNull = !TextUtils.isEmpty(fragment.getSearchQuery());
        if (isInPutTextNull && isQueryTextNotNull) {
            fragment.setSearchInputText(fragment.getSearchQuery());
            fragment.refreshSearchResults();
        }
    }

    /**
     * Needs both adapter and list; rebuildItems regenerates the adapter's items.
     */
    private void refreshListAdapter() {
        if (mListAdapter == null || mListView == null) {
            return;
        }
        mListAdapter.rebuildItems();
    }

    /**
     * Sets up the main list: layout manager, a blank footer whose height updateListFooterHeight
     * sets later, the scrollbar and initial insets. mBeidouTipsView is inflated here but joins the
     * list only through setBeidouTipsVisible.
     */
    private void initListView(View parent, MessageListFragment fragment) {
        mListView = parent.findViewById(R.id.magic_list_view);
        if (null == mListView) {
            return;
        }
        mLayoutManager = new LinearLayoutManager(fragment.getContext());
        mListView.setLayoutManager(mLayoutManager);
        mRcsFooterView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.blank_footer_view, mListView,
                        false);
        mRcsFooterView.setBackground(null);
        mListView.addFooterView(mRcsFooterView);

        mBeidouTipsView = LayoutInflater.from(fragment.getActivity())
            .inflate(R.layout.layout_beidou_tips, mListView, false);

        mScrollbarView = parent.findViewById(R.id.scrollbar);
        if (null != mScrollbarView) {
            HwScrollbarHelper.bindRecyclerView(mListView, mScrollbarView);
        }
        // Runs before any adapter exists; updateListInsets needs only the list and fragment.
        updateListInsets(fragment);
        // With clipping off, rows scroll into the top padding kept for the split action bar
        // instead of being cut at it.
        mListView.setClipToPadding(false);
        mListView.setSelectorEnable(true);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);

                // finish a scroll that could not reach its target in one step
                if (mPendingScroll && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When the target lay below the visible rows, the first smoothScrollToPosition
                    // only brings it on screen; the replayed call then finds it between the first
                    // and last visible rows and aligns its top under the split action bar.
                    mPendingScroll = false;
                    scrollToPosition(view, mPendingScrollPos);
                }
            }
        });
    }

    /**
     * The rotation value is ignored; the margin is recomputed from the fragment's landscape state.
     */
    private void onFloatingButtonOrientation(MessageListFragment fragment, int rotation) {
        if (mFloatingButton != null) {
            setFloatingButtonMargin(fragment.isInLandscape(), fragment);
        }
    }

    /**
     * In list mode 1 the fragment enters search mode, the list is made non-clickable and disabled,
     * and a saved query is pushed into the wrapper. In other modes a nonzero saved LAST_FIRST_MODE
     * makes the list leave edit mode.
     */
    private void restoreListViewState(Bundle savedInstanceState, MessageListFragment fragment) {
        if (null == mListView) {
            return;
        }

        if (fragment.getListMode() == 1) {
            fragment.enterSearchMode();
            mListView.setClickable(false);
            mListView.setEnabled(false);
            if (mSearchWrapper != null && savedInstanceState != null) {
                String queryString = SafeInterfaceUtils.getBundleString(
                    savedInstanceState, SEARCH_STRING);
                if (!TextUtils.isEmpty(queryString)) {
                    mSearchWrapper.setQueryText(queryString);
                }
            }
        } else {
            if (savedInstanceState != null &&
                    (savedInstanceState.getInt(LAST_FIRST_MODE, 0) != 0)) {
                mListView.exitEditMode();
            }
        }
    }

    /**
     * Only list mode 4, list sub mode 4 or list mode 1 inflate the mask at this step.
     */
    private void initSearchMaskIfNeeded(MessageListFragment fragment) {
        if (fragment.getListMode() == 4
                || fragment.getListSubMode() == 4
                || fragment.getListMode() == 1) {
            initSearchMaskView(fragment.getView(), fragment);
        }
    }

    public void setAppbarState(int mode) {
        if (null != mExpandedAppbarHelper) {
            mExpandedAppbarHelper.setAppbarMode(mode);
        }
    }

    /**
     * Ignores clicks within 800 ms of the last accepted one. In search mode it leaves search;
     * otherwise a visible mask opens the split view for the list sub mode and finishes the current
     * activity.
     */
    private void onSearchMaskClick(MessageListFragment fragment, View view) {
        if (isFastClick()) {
            return;
        }
        if (mbSearchMode) {
            fragment.exitSearchMode();
        } else {
            if (view == null || view.getVisibility() != View.VISIBLE) {
                return;
            }
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            ConversationListController.openSplitView(activity, fragment.getListSubMode());
            SafeInterfaceUtils.finishSafely(activity);
        }
    }

    private void bindSearchMaskClick(MessageListFragment fragment, SearchMaskView searchMaskView) {
        searchMaskView.getSearchMask().setOnClickListener(v -> onSearchMaskClick(fragment, v));
    }

    /**
     * Static so it captures nothing beyond its arguments; the fragment handles going back with its
     * own activity.
     */
    private static void onBackIconClick(MessageListFragment fragment, View view) {
        fragment.goBack(fragment.getActivity());
    }

    /**
     * The empty view's top padding becomes the tips view's height while it is a header, and 0
     * otherwise; the other padding sides are kept. The height is valid because updateBeidouTips
     * runs this posted on the tips view.
     */
    private void applyBeidouTipsPadding() {
        int topPadding = mBeidouTipsAdded ? mBeidouTipsView.getHeight() : 0;
        mNoMessageView.setPaddingRelative(mNoMessageView.getPaddingStart(), topPadding,
                mNoMessageView.getPaddingEnd(), mNoMessageView.getPaddingBottom());
    }

    /**
     * Returns the split action bar height except in list mode 1 or when the search header is
     * hidden, where it returns 0.
     */
    private int getListTopPadding(MessageListFragment fragment) {
        return fragment.getListMode() != 1 && !mSearchHeaderHidden
                ? HwMessageUtils.getSplitActionBarHeight(fragment.getContext()) : 0;
    }

    /**
     * Only in multi-window mode: reuses one runnable and recomputes the floating button margin 200
     * ms later.
     */
    private void scheduleMultiWindowRefresh(MessageListFragment fragment) {
        if (!fragment.isInMultiWindowMode()) {
            return;
        }
        if (mUpdateLayoutRunnable == null) {
            mUpdateLayoutRunnable = () -> setFloatingButtonMarginDeferred(fragment);
        }
        MainHandler.getHandler().postDelayed(mUpdateLayoutRunnable, 200L);
    }

    /**
     * Updates the empty view's padding only while it is visible with view type 16; the post on the
     * tips view lets its height be measured first.
     */
    private void updateBeidouTips() {
        if (mNoMessageView != null && mNoMessageView.getVisibility() == View.VISIBLE) {
            if (mNoMessageView.getViewType() != 16) {
                return;
            }
            if (mBeidouTipsView == null) {
                return;
            }
            mBeidouTipsView.post(() -> applyBeidouTipsPadding());
        }
    }

    /**
     * Clears the list selection for a thread only when its number type is 0. Outside
     * NotificationList the type comes from the conversation cache, else from the address; inside
     * NotificationList it stays 0 without lookup.
     */
    public void setListItemUnSelected(
            long threadId, Activity activity, String address, MessageListFragment fragment) {
        if (activity == null || fragment == null || mListView == null || mListAdapter == null) {
            return;
        }
        int numberType = 0;
        if (!(activity instanceof NotificationList)) {
            Conversation conversation = Conversation.Cache.get(threadId);
            if (conversation != null) {
                numberType = conversation.getNumberType();
            } else if (address != null) {
                numberType = getNumberType(address, fragment);
            } else {
                CspLog.i(TAG, "setListItemUnSelected conversation and address is null");
            }
        }
        CspLog.i(TAG, " setListItemUnSelected number type: " + numberType);
        if (numberType != 0) {
            return;
        }
        mListView.updateSelection(threadId, false);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the list's padding: start is element 1 of the notch size when the notch is shown and
     * allowed, rotation equals NOTCH_ROTATION and the list already has nonzero start padding, else
     * 0; top comes from getListTopPadding; end and bottom become 0. A list with start padding 0
     * keeps 0.
     */
    public void updateListInsets(MessageListFragment fragment) {
        if (null == fragment || mListView == null) {
            return;
        }
        int topPadding = getListTopPadding(fragment);
        int rotation = HwCutoutUtil.getDisplayRotate(fragment.getContext());
        int invalidNotchWidth = 0;
        if (!MmsConfig.isNotchHidden() && rotation == NOTCH_ROTATION
            && mListView.getPaddingStart() != 0 && MmsConfig.isNotchAllowed()) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (notchSize != null && notchSize.length > 1) {
                invalidNotchWidth = notchSize[1];
            }
        }
        mListView.setPaddingRelative(invalidNotchWidth, topPadding, 0, 0);

        if (null != mInsetsAnimator) {
            mInsetsAnimator.refreshLayout(mListView);
        }
    }

    /**
     * Adds or removes the tips header, records it, updates the empty view's padding and refreshes
     * the adapter so header positions shift.
     */
    public void setBeidouTipsVisible(boolean visible) {
        if (mBeidouTipsView == null || mListView == null) {
            return;
        }
        if (visible) {
            mListView.addHeaderView(mBeidouTipsView);
        } else {
            mListView.removeHeaderView(mBeidouTipsView);
        }
        mBeidouTipsAdded = visible;
        updateBeidouTips();
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tablet without safe insets, when insets apply: toolbar insets unless the build flag turns
     * them off, list padding unless the notch is hidden, header padding, and result list padding
     * in list mode 1. Otherwise, if the notch is allowed: list padding as above, and header
     * padding, plus toolbar padding when not an exact full fold screen.
     * ComInfoController.updateLastShowContact runs every time.
     */
    public void updateInsets(MessageListFragment fragment) {
        if (MmsConfig.isTabletMode() && !SafeInsetsUtils.isSafeInsetsEnabled() && fragment != null
                && LayoutUtils.canApplyInsets(fragment.getActivity(), mSearchHeaderLayout)) {
            if (!BuildFlags.isToolbarInsetsDisabled()) {
                LayoutUtils.applyToolbarInsets(fragment.getActivity().findViewById(R.id.hwtoolbar),
                        mHasTopInset, fragment.isInMultiWindowMode());
            }
            if (!MmsConfig.isNotchHidden()) {
                int topPadding = getListTopPadding(fragment);
                LayoutUtils.applyInsetsPadding(mListView, mHasTopInset, 0, topPadding, 0, 0);
            }
            LayoutUtils.applyInsetsPadding(mSearchHeaderLayout, mHasTopInset, 0, 0, 0, 0);
            if (fragment.getListMode() == 1) {
                LayoutUtils.applyInsetsPadding(mSearchRecyclerView, mHasTopInset, 0, 0, 0, 0);
            }
        } else if (fragment != null && MmsConfig.isNotchAllowed()) {
            if (!MmsConfig.isNotchHidden()) {
                int topPadding = getListTopPadding(fragment);
                LayoutUtils.applyInsetsPadding(mListView, mHasTopInset, 0, topPadding, 0, 0);
            }
            if (!HwMessageUtils.isExactFullFoldScreen(fragment.getActivity())) {
                LayoutUtils.applyInsetsPadding(fragment.getActivity().findViewById(R.id.hwtoolbar),
                        mHasTopInset, 0, 0, 0, 0);
                LayoutUtils.applyInsetsPadding(mSearchHeaderLayout, mHasTopInset, 0, 0, 0, 0);
            } else {
                LayoutUtils.applyInsetsPadding(mSearchHeaderLayout, mHasTopInset, 0, 0, 0, 0);
            }
        }
        ComInfoController.updateLastShowContact();
    }

    /**
     * Writes pending adapter changes only when the adapter reports itself dirty.
     */
    public void applyDirtyChanges() {
        if ((mListAdapter != null) && mListAdapter.isDirty()) {
            mListAdapter.applyDirty();
        }
    }

    /**
     * Does nothing until an adapter exists; the header also gets the overscroll layout when
     * present.
     */
    public void applyOverScrollLayout() {
        if (mListAdapter == null) {
            return;
        }
        mListAdapter.setOverScrollLayout(mOverScrollLayout);
        if (mHeaderView != null) {
            mHeaderView.setHwOverScrollLayout(mOverScrollLayout);
        }
    }

    /**
     * Makes a wrapper for the action bar's search host, container kind 3, with search off inside
     * ConversationEditor. initSelectConversationHeader and initSearchResultViewsInMain also assign
     * mSearchWrapper, so the last of these calls decides which wrapper the class uses.
     */
    public void initSearchWrapper(View parent, MessageListFragment fragment) {
        if ((parent == null) || (fragment == null)) {
            return;
        }

        mSearchWrapper = new SearchWrapper(fragment.getActivity());
        mSearchWrapper.setModes(
                fragment.getListMode(),
                fragment.getListSubMode());
        mSearchWrapper.attachToContainer(
                fragment.getActionBarWrapper().getSearchHost(), 3);

        if (fragment.getActivity() instanceof ConversationEditor) {
            mSearchWrapper.setSearchEnabled(false);
        }

        SearchView searchView = mSearchWrapper.getSearchView();
        if (null != searchView) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String searchText) {
                    // Same deduplication as the inner search view's listener: null counts as empty
                    // and a repeated text returns early.
                    if (Optional.ofNullable(mLastedSearchText).orElse("").equals(searchText)) {
                        return true;
                    }
                    mLastedSearchText = searchText;
                    mSearchWrapper.onTextChanged(searchText);
                    String newSearchText = searchText.toString().trim();
                    initSearchResultView(parent, fragment);
                    updateSelectSearchHeader(newSearchText, fragment);
                    String lastQuery = fragment.getSearchQuery();
                    if (TextUtils.isEmpty(lastQuery) && newSearchText.length() > 0) {
                        fragment.setSearchInputText(newSearchText);
                        fragment.notifySearchStarted();
                        fragment.refreshSearchResults();
                    } else if (!TextUtils.isEmpty(lastQuery) && newSearchText.length() == 0) {
                        MainHandler.getHandler().post(() -> {
                            fragment.setSearchInputText("");
                            fragment.setSearchQuery("");
                            // clear adaper when query text empty.
                            fragment.clearSearchState();
                            fragment.setSearchActive(false);
                            SelectionManager.Selection.getInstance().clear();
                            fragment.onSearchReset();
                        });
                    } else if (!TextUtils.isEmpty(lastQuery) && newSearchText.length() > 0) {
                        fragment.setSearchInputText(newSearchText);
                        fragment.refreshSearchResults();
                    }
                    mSearchWrapper.onQueryCommitted(searchText);
                    return true;
                }
            });
        }
    }

    public View getSearchHeaderLayout() {
        return mSearchHeaderLayout;
    }

    public void setSearchText(String text) {
        if (null != mSearchWrapper) {
            mSearchWrapper.setQueryText(text);
        } else {
            CspLog.i(TAG, "setSearchText but search wrapper is null.");
        }
    }

    public void setSplitActionBar(SplitActionBarView splitActionBar) {
        mSplitActionBarView = splitActionBar;
    }

    public SplitActionBarView getSplitActionBar() {
        return mSplitActionBarView;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Creates the conversation adapter with a null cursor and attaches it, then wires one
     * ConversationRecyclerViewListener as list, selection, key, select-item, item and touch
     * listener. notifyListChanged runs before restoreListViewState, so the adapter is in place if
     * restore enters search mode.
     */
    public void initListAdapter(Bundle savedInstanceState, MessageListFragment fragment,
        ConversationListAdapter.OnAdapterReadyListener adapterReadyListener) {
        if ((null == fragment) || (null == mListView)) {
            return;
        }

        Activity activity = fragment.getActivity();
        if (null == activity) {
            CspLog.d(TAG, "InitListAdapter with empty activity");
            return;
        }
        mListAdapter = new ConversationListAdapter(activity, null, mListView, fragment);
        // Shows the search header only in list mode 1 with sub mode 3 or 2; e.g. mode 1 with sub
        // mode 4 gives false.
        mListAdapter.setShowSearchHeader(fragment.getListMode() == 1
                && (fragment.getListSubMode() == 3
                        || fragment.getListSubMode() == 2));
        mListAdapter.setOnAdapterReadyListener(adapterReadyListener);

        mListView.setAdapter(mListAdapter);
        // With a cache size of 0, rows scrolled off screen are not kept in the view cache, so they
        // are rebound when they come back.
        mListView.setItemViewCacheSize(0);

        mListEventListener = new ConversationRecyclerViewListener(fragment);
        mListView.setRecyclerViewListener(mListEventListener);

        mListView.setSelectionChangeLisenter(mListEventListener);
        mListView.setOnKeyListener(mListEventListener);

        mListView.setSelectItemCallBack(mListEventListener);

        // Outside list mode 1 the search click listener is stored for wrappers made later;
        // updateSearchClickListener hands it to a wrapper that already exists. In list mode 1 the
        // search header is hidden instead.
        if (fragment.getListMode() != 1) {
            mSearchClickListener = v -> onSearchActionClick(fragment, v);
            fragment.setupListEvents();
        } else {
            if (null != mSearchHeaderLayout) {
                addSearchFakeBarView(mListView, fragment);
                mSearchHeaderLayout.setVisibility(View.GONE);
            } else {
                CspLog.i(TAG, "mSearchHeaderView is null");
            }
        }
        mListAdapter.setItemListener(mListEventListener);
        mListView.setRecyclerViewListener(mListEventListener);
        fragment.notifyListChanged();
        restoreListViewState(savedInstanceState, fragment);
        mListView.setHandleTouchListener(mListEventListener);
    }

    private static void runSearchAnimation(
            boolean isOpen, SearchbarAutoHideAnimation animator) {
        animator.startAnimation(isOpen);
    }

    private static void hideSearchAnimation(SearchbarAutoHideAnimation animator) {
        animator.startAnimation(false);
    }

    /**
     * Tries to create the animation first; if the header is not yet laid out, nothing plays this
     * time.
     */
    public void setSearchAnimation(MessageListFragment fragment, boolean isOpen) {
        initSearchAnimation(fragment);
        Optional.ofNullable(mSearchBarAnimation).ifPresent(animator -> {
            runSearchAnimation(isOpen, animator);
        });
    }

    public void startHideAnimation() {
        Optional.ofNullable(mSearchBarAnimation).ifPresent(animator -> {
            hideSearchAnimation(animator);
        });
    }

    /**
     * Only in split mode, offset 18; the wrapper must not be null.
     */
    public void hideSplitSearch() {
        if (HwMessageUtils.isSplitOn()) {
            mSearchWrapper.setOffset(18);
        }
    }

    /**
     * Needs initSearchViews to have created mSearchController.
     */
    public void hideSearchPanel() {
        mSearchController.startCloseAnimation();
    }

    /**
     * Base end margin is read from a theme attribute. In landscape or split mode, with a visible
     * cutout, element 1 of the notch size is added either on a device without inverse rotation at
     * INVERSE_NOTCH_ROTATION with the navigation bar shown, or on an inverse-rotation device at
     * NOTCH_ROTATION; e.g. base 48 and notch 80 give 128.
     */
    public void setFloatingButtonMargin(boolean isLandscape, MessageListFragment fragment) {
        if (mFloatingButton == null || SafeInsetsUtils.isSafeInsetsEnabled() || fragment == null) {
            return;
        }

        int floatingbutton_marign_end = ThemeDrawableCache.resolveDimensionAttr(
            fragment.getContext(), 33620170);
        boolean isHideNavBar = NavigationBarUtils.isNavBarMinimized();
        if (isLandscape || HwMessageUtils.isSplitOn()) {
            int[] notchSize = HwNotchSizeUtil.getNotchSize();
            if (notchSize.length >= 2) {
                int rotation = HwCutoutUtil.getDisplayRotate(fragment.getContext());
                boolean isCutoutVisible = NavigationBarUtils.isCutoutVisible(fragment.getContext());
                boolean isInverseNotch = !LayoutUtils.isInverseRotation()
                        && rotation == INVERSE_NOTCH_ROTATION && !isHideNavBar && isCutoutVisible;
                boolean isNotch = LayoutUtils.isInverseRotation()
                        && rotation == NOTCH_ROTATION && isCutoutVisible;
                // keep the button clear of the notch side
                if (isInverseNotch || isNotch) {
                    floatingbutton_marign_end += notchSize[1];
                }
            }
        }

        // Only LinearLayout params carry the margin here; any other params type leaves the button
        // unchanged.
        ViewGroup.LayoutParams buttonParams = mFloatingButton.getLayoutParams();
        if (buttonParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParam =
                (LinearLayout.LayoutParams) buttonParams;
            layoutParam.setMarginEnd(floatingbutton_marign_end);
            mFloatingButton.setLayoutParams(layoutParam);
        }
    }

    public View getFloatingButton() {
        return mFloatingButton;
    }

    public View getBackButtonWrapper() {
        return mBackButtonWrapper;
    }

    public SearchResultView getSearchResultView() {
        return mSearchRecyclerView;
    }

    public SearchResultListener getSearchEventListener() {
        return mSearchEventListener;
    }

    public SearchWrapper getSearchWrapper() {
        return mSearchWrapper;
    }

    public MmsOverScrollLayout getOverScrollLayout() {
        return mOverScrollLayout;
    }

    public boolean isScrollTopEnabled() {
        return !mIsScrollTopDisabled;
    }

    /**
     * Scroll-to-top is off when asked, without a fragment, or in list modes 4 and 1; the flag
     * follows the list setting.
     */
    public void setScrollTopEnabled(boolean enabled, MessageListFragment fragment) {
        if (mListView == null) {
            return;
        }
        if ((!enabled) || (fragment == null)
            || (fragment.getListMode() == 4)
            || (fragment.getListMode() == 1)) {
            mListView.setScrollTopEnable(false);
            mIsScrollTopDisabled = true;
        } else {
            mListView.setScrollTopEnable(true);
            mIsScrollTopDisabled = false;
        }
    }

    /**
     * Works only with forward-to-number enabled, a header view and the
     * SUBTITLE_FROM_SELECT_CONVERSATION intent flag. It inflates the select-search header once,
     * then shows it with the text for a nonempty valid query and hides it otherwise.
     */
    public void updateSelectSearchHeader(
            String selectSearchText, MessageListFragment fragment) {
        if ((null == fragment) || !MmsConfig.isForwardToNumberEnabled()
                || (mHeaderView == null)) {
            return;
        }
        Activity activity = fragment.getActivity();
        if ((null == activity)
            || (null == activity.getIntent())) {
            return;
        }

        boolean isFromSelConv = SafeInterfaceUtils.getIntentBooleanExtra(
                activity.getIntent(),
                SUBTITLE_FROM_SELECT_CONVERSATION,
                false);
        if (!isFromSelConv) {
            return;
        }
        if (!mHeaderView.hasSelectSearchHeader()) {
            mHeaderView.inflateSelectSearchHeader(v -> forwardSelectedContact(fragment, v));
        }
        if ((!TextUtils.isEmpty(selectSearchText))
                && (ConversationSearchHelper.Checker.isValidQuery(
                        selectSearchText))) {
            boolean headerStatus =
                    mHeaderView.hasSelectSearchHeader();
            if (headerStatus) {
                mHeaderView.setSelectSearchHeaderVisible(
                        View.VISIBLE);
                mHeaderView.setSelectSearchStrangNumberText(
                        selectSearchText);
            }
        } else {
            boolean headerStatus =
                    mHeaderView.hasSelectSearchHeader();
            if (headerStatus) {
                mHeaderView.setSelectSearchHeaderVisible(View.GONE);
            }
        }
    }

    /**
     * Builds the result intent from the select-search header's text: one-item lists used for both
     * the target names and numbers, with group chat false. Without a header the item is "".
     */
    private void forwardSelectedContact(MessageListFragment fragment, View v) {
        Intent calllogReturn = new Intent();
        calllogReturn.putExtra("Rcs_fwd_is_groupchat", false);
        ArrayList<String> number = new ArrayList<>();
        String orign = (mHeaderView == null) ?
                "" : mHeaderView.getSelectSearchStrangNumberText();
        number.add(orign);
        calllogReturn.putStringArrayListExtra("fwd_target_name", number);
        calllogReturn.putStringArrayListExtra("fwd_target_number", number);
        fragment.setResultIntent(calllogReturn);
    }

    /**
     * Updates the multi-window direction from the cutout, dispatches insets to both lists and the
     * search header, and compares the new rotation and rectangle with the last ones. On a change,
     * or always in multi-window, the adapter is rebuilt and lists re-padded. The floating button
     * container gets its default padding on every call.
     */
    public void onWindowInsetsChanged(WindowInsets insets, MessageListFragment fragment) {
        if (insets == null || fragment == null) {
            CspLog.d(TAG,
                "onWindowInsetsChanged insets or fragment is null.");
            return;
        }
        DisplayCutout displayCutout = insets.getDisplayCutout();
        int displayRotation = HwCutoutUtil.getDisplayRotate(fragment.getContext());
        NotchUtil.initMultiWindowDirection(fragment.isInMultiWindowMode(),
            displayRotation, displayCutout);
        SafeInsetsUtils.dispatchInsets(mListView, insets);
        SafeInsetsUtils.dispatchInsets(mSearchHeaderLayout, insets);
        SafeInsetsUtils.dispatchInsets(mSearchRecyclerView, insets);
        final int rotation = SafeInsetsUtils.getRotation();
        final Rect insetsRect = SafeInsetsUtils.getInsetsRect();
        boolean isSpecialEnabled =
            SafeInsetsUtils.isValueChanged(rotation, mLastInsetsTop) ||
            fragment.isInMultiWindowMode() ||
            SafeInsetsUtils.isRectChanged(insetsRect, mLastInsetsRect);
        if (isSpecialEnabled) {
            if (null != mListAdapter) {
                mListAdapter.rebuildItems();
                mListAdapter.notifyDataSetChanged();
            }

            SafeInsetsUtils.refreshPadding(mListView);
            SafeInsetsUtils.refreshPadding(mSearchRecyclerView);
        }
        SafeInsetsUtils.applyDefaultPadding(mLinearLayoutFloatingbutton,
            true, true);
        // Saved last, so the next call compares against this call's values.
        mLastInsetsTop = rotation;
        mLastInsetsRect = insetsRect;
    }

    /**
     * Only in expanded appbar mode with an activity. Creating mExpandedAppbarHelper here is
     * required before initAppbarActions, which uses it without a null check. The layout for appbar
     * type 2 goes into big_appbar_super_layout, and the old toolbar container is removed from the
     * activity layout.
     */
    public void initExpandedAppbar(LayoutInflater inflater, ViewGroup container,
                                   View rootView, MessageListFragment fragment) {
        if (inflater == null || fragment == null || rootView == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (!fragment.isExpandedAppbarMode() || activity == null) {
            CspLog.i(TAG,"initExpandedAppbarHelper with old appbar.");
            return;
        }
        mExpandedAppbarHelper = new ExpandedAppbarHelper(activity);
        ViewGroup appbarSuperLayout  = rootView.findViewById(R.id.big_appbar_super_layout);
        View appbarView = inflater.inflate(mExpandedAppbarHelper
                .getAppbarLayoutId(2), container, false);
        if (appbarSuperLayout != null) {
            appbarSuperLayout.addView(appbarView);
        }

        ViewGroup superLayout = activity.findViewById(R.id.conversation_super_layout);
        View toolbar = activity.findViewById(R.id.toolbar_container_layout);
        if (superLayout != null && toolbar != null) {
            superLayout.removeView(toolbar);
        }
        CspLog.i(TAG,"initExpandedAppbarHelper with new expanded appbar.");
    }

    public void reInitSearchViews(MessageListFragment fragment) {
        CspLog.i(TAG, "reInitSearchViews");
        initSearchViews(fragment);
    }

    /**
     * mExpandedAppbarHelper must already exist. The appbar layout is picked by split mode, mode 0
     * is set before setupAppbarLayout, and the helper's toolbar becomes the activity action bar. A
     * null view skips only the fake status bar step.
     */
    public void initAppbarActions(View view, MessageListFragment fragment) {
        if (fragment == null) {
            return;
        }
        mExpandedAppbarHelper.setAppbarLayout(HwMessageUtils.isSplitOn() ?
                R.layout.left_pane_expanded_appbar : R.layout.conversation_list_expanded_appbar);
        mExpandedAppbarHelper.setOnDragListener(
                (dragState, dragOffset) -> onListDrag(fragment, dragState, dragOffset));
        mExpandedAppbarHelper.setAppbarMode(0);
        mExpandedAppbarHelper.setupAppbarLayout();
        fragment.setMagicActionBar(fragment.createMagicActionBar(view));
        HwToolbar toolbar = mExpandedAppbarHelper.getToolbar();
        if (toolbar != null) {
            fragment.getActivity().setActionBar(toolbar);
            ActionBarEx.setDynamicSplitToolbar(toolbar, false);
        }
        if (view == null) {
            return;
        }
        // set fake status bar.
        mExpandedAppbarHelper.initFakeStatusBar(
                view.findViewById(R.id.expanded_appbar_fake_statusbar),
                HwMessageUtils.isInMultiWindowFloatingMode(fragment.getActivity()),
                fragment.getActivity());
    }

    /**
     * Runs once, guarded by mBackButtonWrapper. The search animation view is looked up before the
     * stub check and hidden at the end, so it must exist whenever the stub does.
     */
    private void initAnimationButtons(View parent, MessageListFragment fragment) {
        if (mBackButtonWrapper != null) {
            return;
        }
        mSearchAnimationView = parent.findViewById(R.id.search_animation_view);
        ViewStub buttonStub = parent.findViewById(R.id.animation_button_stub);
        if (buttonStub == null) {
            return;
        }
        buttonStub.setLayoutResource(R.layout.animation_button_wrapper);
        View viewInflated = buttonStub.inflate();
        mBackButtonWrapper = viewInflated.findViewById(R.id.search_button_back_wrapper);
        Optional.<View>ofNullable(viewInflated.findViewById(R.id.search_button_back)).ifPresent(backButton -> {
            bindSearchClose(fragment, backButton);
        });
        mSearchAnimationView.setVisibility(View.GONE);
    }

    /**
     * On a notch view, or when the header already has start padding, the start padding is zeroed
     * and the others kept before showing a helper; mSearchHeaderLayout must not be null.
     */
    private void refreshNotchPadding(MessageListFragment fragment) {
        if (LayoutUtils.isNotchView(fragment.getView()) || mSearchHeaderLayout.getPaddingStart() != 0) {
            SearchTipHelper tipHelper = new SearchTipHelper(fragment.getActivity());
            mSearchHeaderLayout.setPaddingRelative(0,
                    mSearchHeaderLayout.getPaddingTop(),
                    mSearchHeaderLayout.getPaddingEnd(),
                    mSearchHeaderLayout.getPaddingBottom());
            tipHelper.show(mSearchHeaderLayout, true);
        }
    }

    private void releaseSearchAdapter(SearchCursorAdapter adapter) {
        if (null != adapter) {
            adapter.releaseResources();
        }
    }

    /**
     * Turns overscroll and physical fling off, then back on for matched-contacts, group and RCS
     * modes. Must run after initSearchHeaderView and initListView, since it binds those views to
     * the overscroll layout, through the helper in expanded appbar mode or the static binder
     * otherwise.
     */
    private void initOverScroll(View parent, MessageListFragment fragment) {
        mOverScrollLayout = parent.findViewById(R.id.list_main_layout);
        if (mOverScrollLayout == null) {
            CspLog.d(TAG,"MmsOverScrollLayout is null when initHwOverScrollLayout called");
            return;
        }
        if (mListView != null) {
            mListView.enableOverScroll(false);
            mListView.enablePhysicalFling(false);
            if (fragment.isMatchedContactsMode()
                || fragment.isGroupMode()
                || fragment.isRcsMode()){
                mListView.enableOverScroll(true);
                mListView.enablePhysicalFling(true);
            }
        }
        if (fragment.isExpandedAppbarMode() && null != mExpandedAppbarHelper) {
            mExpandedAppbarHelper.attachOverScroll(
                mOverScrollLayout, mSearchHeaderLayout, mListView);
            return;
        }
        ExpandedAppbarHelper.bindOverScroll(
            mOverScrollLayout, mSearchHeaderLayout, mListView);
    }

    /**
     * Only accepted clicks update mLastClickTime. Taps at 0, 500 and 1000 ms: 0 is accepted, 500
     * is rejected (500 < 800), 1000 is accepted (1000 - 0 = 1000). Math.abs also rejects a clock
     * that moved back less than 800 ms.
     */
    protected boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (Math.abs(time - mLastClickTime) < 800L) {
            CspLog.a(TAG, "Fast click.");
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    /**
     * Only in edit mode with a cursor: checks the first three item ids against the three reserved
     * ids; e.g. ids -10000000012, -10000000011 and 57 give 2.
     */
    public void updateSpecialItemCount() {
        if (mListAdapter != null && mListAdapter.getCursor() != null && isInEditMode()
                && getListAdapter() != null) {
            mSelectedPosition = 0;
            for (int i = 0; i < 3; i++) {
                long itemId = getListAdapter().getItemId(i);
                // special entries use reserved negative ids
                if (itemId == -10000000012L || itemId == -10000000011L || itemId == -10000000013L) {
                    mSelectedPosition++;
                }
            }
        }
    }

    /**
     * True when either the main list or the search result list is in edit mode.
     */
    public boolean isInEditMode() {
        if (mListView != null && mListView.isInEditMode()) {
            return true;
        }
        return mSearchRecyclerView != null && mSearchRecyclerView.isEditModeActive();
    }

    public boolean isSearchMode() {
        return mbSearchMode;
    }

    /**
     * Adds a SELECT_CONV_HEADER_TYPE header to the list. The wrapper is created and attached to
     * the search header, container kind 1, before the list check, so it exists even without a
     * list. The header's item height at index 1 becomes the search header height before the
     * select-conversation header is inflated with the given listener.
     */
    public void initSelectConversationHeader(MessageListFragment fragment, View.OnClickListener listener) {
        if (fragment == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            CspLog.r(TAG, "add ListView Select Conversation Header, activity was null and return.");
            return;
        }
        mHeaderView = inflateRcsMaapView(activity).orElse(null);
        if (mHeaderView == null) {
            return;
        }
        mHeaderView.setCurrentHeaderType(SELECT_CONV_HEADER_TYPE);
        mSearchWrapper = new SearchWrapper(fragment.getActivity());
        mSearchWrapper.setModes(fragment.getListMode(), fragment.getListSubMode());
        mSearchWrapper.attachToContainer(mSearchHeaderLayout, 1);
        if (mSearchClickListener != null) {
            mSearchWrapper.setSearchClickListener(mSearchClickListener);
        }
        if (mListView == null) {
            return;
        }
        mListView.addHeaderView(mHeaderView);
        mHeaderView.getLocationInWindow(mHeaderLocation);
        mHeaderView.setBackground(null);
        mListView.setHeaderItemHeight(1,
                fragment.getContext().getResources().getDimensionPixelSize(R.dimen.search_header_height));
        mHeaderView.inflateSelectConversationHeader(listener);
    }

    /**
     * Positions in the last screen of rows map to the last item. E.g. list height 1000, fake bar
     * 200, item height 100: ceil(800 / 100) = 8 rows fit; with 50 items any position above 42
     * returns 49, while 42 returns 42. A zero item height skips the check.
     */
    public int adjustTargetPosition(int position) {
        CspLog.a(TAG, "double click actionbar adjustTargetPosition targetPosition= " + position);
        if (mListView == null) {
            return position;
        }
        if (mListAdapter == null) {
            return position;
        }
        Context context = MmsApp.getApplication().getApplicationContext();
        double listHeight = mListView.getHeight();
        double itemHeight = context.getResources().getDimensionPixelSize(R.dimen.layout_height_list_item);
        int fakeActionBarHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.fake_action_with_status_bar_view_height);
        // positions on the last screen cannot be scrolled to the top, jump to the end instead
        if (itemHeight != 0.0
                && position > mListAdapter.getItemCount() - Math.ceil((listHeight - fakeActionBarHeight) / itemHeight)) {
            CspLog.a(TAG, "double click actionbar adjustTargetPosition done");
            return mListAdapter.getItemCount() - 1;
        }
        return position;
    }

    public void updateSearchClickListener() {
        if (mSearchWrapper != null && mSearchClickListener != null) {
            mSearchWrapper.setSearchClickListener(mSearchClickListener);
        }
    }

    /**
     * Shows the tips when shouldShowFunctionTips allows it, otherwise hides any tips already
     * visible.
     */
    public void checkFunctionTips(MessageListFragment fragment) {
        if (shouldShowFunctionTips(fragment)) {
            showHeaderFunctionTips(fragment);
        } else {
            setMmsFunctionTipsVisible(View.GONE);
        }
    }

    public void setSearchResultVisibility(int visibility) {
        if (mSearchRecyclerView != null) {
            mSearchRecyclerView.setVisibility(visibility);
        }
    }

    /**
     * Toggles: an open search is dismissed, otherwise the open animation starts; mSearchController
     * must exist.
     */
    public void startSearch(MessageListFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (mbSearchMode) {
            mSearchWrapper.dismissSearch();
            return;
        }
        mSearchController.startSearchAnimation();
    }

    /**
     * Refreshes whichever adapter is on the result list, cursor or matched contacts, and
     * invalidates the main list.
     */
    public void notifySearchDataChanged() {
        if (mSearchRecyclerView != null && mSearchRecyclerView.getAdapter() != null) {
            mSearchRecyclerView.getAdapter().notifyDataSetChanged();
        }
        if (mListView != null) {
            mListView.invalidate();
        }
    }

    /**
     * Footer height: the split padding when portrait or in multi-window, not split, and in edit
     * view mode 1 or 2 or a special mode; plus the button size and padding_xl while the floating
     * button is visible. E.g. split padding 56, button 56 and padding 24 give 136. The footer was
     * inflated against the list, so it has layout params.
     */
    public void updateListFooterHeight(boolean isLandscape, MessageListFragment fragment) {
        if (fragment == null || fragment.getActivity() == null || !fragment.isAdded()
                || mRcsFooterView == null) {
            return;
        }
        int height = 0;
        if (mListView != null && (!isLandscape || fragment.isInMultiWindowMode())
                && !HwMessageUtils.isSplitOn()) {
            boolean isEditViewMode = mListView.getViewMode() == 1 || mListView.getViewMode() == 2;
            boolean isSpecialMode = fragment.isMatchedContactsMode() || fragment.isGroupMode()
                    || fragment.isRcsMode();
            if (isEditViewMode || isSpecialMode) {
                height = height + LayoutUtils.getSplitPadding();
            }
        }
        if (mFloatingButton != null && mFloatingButton.getVisibility() == View.VISIBLE) {
            height = height + (fragment.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.fab_new_message_size)
                    + fragment.getContext().getResources().getDimensionPixelSize(R.dimen.padding_xl));
        }
        ViewGroup.LayoutParams params = mRcsFooterView.getLayoutParams();
        params.height = height;
        mRcsFooterView.setLayoutParams(params);
    }

    public void showSearchHeaderIfNeeded(boolean isHidden, MessageListFragment fragment) {
        if (!isHidden && mSearchHeaderLayout != null) {
            setSearchHeaderHidden(false, fragment);
        }
    }

    /**
     * Showing is skipped inside ConversationEditor and when already visible, and a shown header
     * refreshes the overscroll layout. The list insets are recomputed only when the hidden state
     * changes, because getListTopPadding depends on it.
     */
    public void setSearchHeaderHidden(boolean hidden, MessageListFragment fragment) {
        if (hidden) {
            if (mSearchHeaderLayout != null) {
                mSearchHeaderLayout.setVisibility(View.GONE);
            }
        } else if (mSearchHeaderLayout != null && fragment != null
                && !(fragment.getActivity() instanceof ConversationEditor)
                && mSearchHeaderLayout.getVisibility() != View.VISIBLE) {
            mSearchHeaderLayout.setVisibility(View.VISIBLE);
            ExpandedAppbarHelper.refreshOverScroll(mOverScrollLayout, mSearchHeaderLayout);
        }
        if (mSearchHeaderHidden != hidden) {
            mSearchHeaderHidden = hidden;
            updateListInsets(fragment);
        }
    }

    /**
     * Exits edit mode, detaches the adapter's content listener and drops its cursor, clears
     * matched contacts, cancels the delayed margin refresh and removes the header draw listener.
     */
    public void releaseViews() {
        if (mListView != null && mListView.isInEditMode()) {
            mListView.exitEditMode();
        }
        if (mListAdapter != null) {
            mListAdapter.setOnContentChangedListener(null);
            mListAdapter.changeCursor(null);
        }
        if (mMatchedContactsAdapter != null) {
            mMatchedContactsAdapter.clear();
        }
        if (mUpdateLayoutRunnable != null) {
            MainHandler.getHandler().removeCallbacks(mUpdateLayoutRunnable);
        }
        if (mPaddedHeader != null && mHeaderView != null) {
            mHeaderView.getViewTreeObserver().removeOnDrawListener(mPaddedHeader);
        }
    }

    /**
     * Scroll-to-top is turned off and dirty changes are written before the list and wrapper switch
     * to view mode 2, then the adapter redraws in edit mode.
     */
    public void enterEditMode(MessageListFragment fragment) {
        if (fragment == null || mListAdapter == null || mListView == null) {
            return;
        }
        setScrollTopEnabled(false, fragment);
        applyDirtyChanges();
        mListView.enterEditMode(2);
        if (mSearchWrapper != null) {
            mSearchWrapper.setViewMode(2);
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Recounts special entries, moves the expanded appbar to its edit state and gives the helper's
     * toolbar a split background of color_gray_one in dark mode or magic_color_bg otherwise.
     * getHeaderView must return a header here.
     */
    public void onEnterEditMode(MessageListFragment fragment) {
        if (fragment == null) {
            return;
        }
        updateSpecialItemCount();
        if (fragment.isExpandedAppbarMode() && null != mExpandedAppbarHelper) {
            mExpandedAppbarHelper.enterEditState(fragment.isInLandscape(),
                    fragment.isInMultiWindowMode(), fragment.isWideScreen());
        }
        if (mExpandedAppbarHelper != null && mExpandedAppbarHelper.getToolbar() != null) {
            ActionBarEx.setSplitBackgroundDrawable(mExpandedAppbarHelper.getToolbar(),
                    new ColorDrawable(fragment.getActivity().getColor(
                            LayoutUtils.isDarkMode(fragment.getResources()) ? R.color.color_gray_one
                                    : R.color.magic_color_bg)));
        }
        getHeaderView().setSatelliteMessageViewEnable(false);
    }

    /**
     * Sets the app label and current SIM subtitle, repeats both on the expanded appbar, and in
     * matched-contacts mode with split on adds a back icon.
     */
    public void updateActionBarTitle(MessageListFragment fragment) {
        if (fragment == null || fragment.getActionBarWrapper() == null) {
            return;
        }
        Context activity = fragment.getActivity();
        if (activity == null) {
            CspLog.d(TAG, "Can't get Activity");
            return;
        }
        fragment.getActionBarWrapper().setTitleAndSubtitle(
                activity.getResources().getString(R.string.app_label), fragment.getCurrentSimId());
        if (fragment.isExpandedAppbarMode() && mExpandedAppbarHelper != null) {
            mExpandedAppbarHelper.setTitle(fragment.getContext().getString(R.string.app_label));
            mExpandedAppbarHelper.updateSubtitle(fragment.getContext(), fragment.getCurrentSimId());
        }
        if (fragment.isMatchedContactsMode() && HwMessageUtils.isSplitOn()) {
            fragment.getActionBarWrapper().setStartIcon(true, R.drawable.ic_public_back,
                    view -> onBackIconClick(fragment, view));
        }
    }

    /**
     * Order matters: the appbar goes in before the search header lookup, the list before the mask
     * and overscroll set-up, and initSearchViews last because it needs list, header and mask. A
     * preloaded appbar view with cache key 4 is used only with preload enabled in list mode 0.
     */
    public void initMainViews(int listMode, View parent, MessageListFragment fragment) {
        if (parent == null || fragment == null) {
            CspLog.d(TAG, "initMainViews but root view or fragment is null.");
            return;
        }
        View appbarView = BuildFlags.isPreloadEnabled() && listMode == 0 ? MainHandler.getCachedView(4) : null;
        initFloatingButton(parent, fragment);
        addExpandedAppbarView(parent, appbarView, fragment);
        initSearchHeaderView(parent, fragment);
        initListView(parent, fragment);
        initSearchMaskIfNeeded(fragment);
        initOverScroll(parent, fragment);
        initSearchViews(fragment);
    }

    /**
     * Targets at or past the second-to-last index are clamped to the last index.
     */
    public void scrollToUnreadMessage(final int position) {
        CspLog.a(TAG, "double click actionbar scrollToUnReadMessage targetPosition= "
            + position);
        if (mListView == null || mLayoutManager == null || mListAdapter == null) {
            return;
        }
        if (position >= mListAdapter.getItemCount() - 1) {
            scrollToPosition(mListView, mListAdapter.getItemCount() - 1);
        } else {
            scrollToPosition(mListView, position);
        }
    }

    /**
     * With visible rows 10 to 17: target 5 smooth-scrolls; target 14 scrolls by the top of child 4
     * minus the split action bar height so the row sits under the bar; target 30 smooth-scrolls
     * and records a pending scroll that the idle listener finishes.
     */
    private void scrollToPosition(RecyclerView view, int position) {
        if (view == null) {
            return;
        }
        int firstPostion = view.getChildLayoutPosition(view.getChildAt(0));
        int lastPostion = view.getChildLayoutPosition(view.getChildAt(view.getChildCount() - 1));

        if (position < firstPostion) {
            view.smoothScrollToPosition(position);
        } else if (position <= lastPostion) {
            int movePosition = position - firstPostion;
            if (movePosition >= 0 && movePosition < view.getChildCount()) {
                view.smoothScrollBy(0,
                        view.getChildAt(movePosition).getTop()- HwMessageUtils.getSplitActionBarHeight(MmsApp.getApplication().getApplicationContext()));
            }
        } else {
            view.smoothScrollToPosition(position);
            mPendingScrollPos = position;
            mPendingScroll = true;
        }
    }

    /**
     * True only when last is the adapter's final index and that row's on-screen bottom equals the
     * list's on-screen bottom; the row is found as child last - first.
     */
    public boolean isScrollToEnd(final int first, final int last) {
        if (mListAdapter == null || mListView == null) {
            return false;
        }

        if (last != mListAdapter.getItemCount() - 1) {
            CspLog.a(TAG, "double click actionbar isScrollToEnd false");
            return false;
        }

        int[] lcoationInWindow = new int[2];
        mListView.getLocationOnScreen(lcoationInWindow);
        int y = lcoationInWindow[1];
        int listViewBottom = y + mListView.getHeight();
        View lastView = mListView.getChildAt(last - first);
        if (lastView == null) {
            return false;
        }

        int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        lastView.measure(specWidth, specHeight);

        Rect rect = new Rect();
        ViewEx.getBoundsOnScreen(lastView, rect, false);
        if (rect.bottom == listViewBottom) {
            CspLog.a(TAG, "double click actionbar isScrollToEnd true");
            return true;
        }

        CspLog.a(TAG, "double click actionbar isScrollToEnd false");
        return false;
    }

    @Nullable
    public ConversationListAdapter getListAdapter() {
        return mListAdapter;
    }

    public ConversationListHeaderView getHeaderView() {
        return mHeaderView;
    }

    /**
     * Rebuilds items so rows pick up new colors, then refreshes mHasTopInset from the fragment's
     * context.
     */
    public void updateAppbarColor(MessageListFragment fragment) {
        if (null == mListView) {
            return;
        }
        if (mListAdapter != null) {
            mListAdapter.rebuildItems();
        }
        if (fragment != null) {
            mHasTopInset = LayoutUtils.hasTopInset(fragment.getContext());
        }
    }

    /**
     * Only when the notch is allowed. Rotation and mHasTopInset are read before the search header
     * is padded; at INVERSE_NOTCH_ROTATION the header keeps its padding, and in a floating
     * multi-window with a hidden notch at NOTCH_ROTATION its start padding is zeroed.
     */
    public void updateLayoutOnRotate(MessageListFragment fragment) {
        if (!MmsConfig.isNotchAllowed()) {
            return;
        }
        ConversationListHeaderView headerView = getHeaderView();
        if (headerView != null) {
            headerView.updatePadding();
        }
        if (null != mExpandedAppbarHelper) {
            if (null != mExpandedAppbarHelper.getAppbarView()) {
                LayoutUtils.applyInsetsPadding(mExpandedAppbarHelper.getAppbarView(),
                        mHasTopInset, 0, 0, 0, 0);
            }
        }
        int rotation = HwCutoutUtil.getDisplayRotate(fragment.getContext());
        mHasTopInset = LayoutUtils.hasTopInset(fragment.getContext());
        if (mSearchHeaderLayout != null) {
            SearchTipHelper tipHelper = new SearchTipHelper(fragment.getActivity());
            if (rotation != INVERSE_NOTCH_ROTATION) {
                LayoutUtils.applyInsetsPadding(mSearchHeaderLayout, mHasTopInset, 0, 0, 0, 0);
            }
            if (MmsConfig.isNotchHidden() && rotation == NOTCH_ROTATION
                    && HwMessageUtils.isInMultiWindowFloatingMode(fragment.getActivity())
                    && (mSearchHeaderLayout.getPaddingStart() != 0)) {
                mSearchHeaderLayout
                        .setPaddingRelative(0,
                                mSearchHeaderLayout.getPaddingTop(),
                                mSearchHeaderLayout.getPaddingEnd(),
                                mSearchHeaderLayout.getPaddingBottom());
            }
            tipHelper.show(mSearchHeaderLayout, true);
        }
    }

    /**
     * Skipped in list modes 1 and 4. With preload enabled, list mode 0 and split off, the cached
     * view with key 3 is used if it has the header type, else a new header is inflated. The new
     * wrapper gets the fragment's preparation between setModes and attaching to the search header,
     * container kind 1.
     */
    public void initSearchResultViewsInMain(MessageListFragment fragment) {
        if ((fragment == null) || (fragment.getListMode() == 1)
                || (fragment.getListMode() == 4)) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            CspLog.r(TAG, "add ListView Search Header, activity was null and return !");
            return;
        }
        if (BuildFlags.isPreloadEnabled() && fragment.getListMode() == 0 && !HwMessageUtils.isSplitOn()) {
            View view = MainHandler.getCachedView(3);
            if (view instanceof ConversationListHeaderView) {
                mHeaderView = (ConversationListHeaderView)view;
            }
            if (mHeaderView == null) {
                mHeaderView = inflateRcsMaapView(activity).orElse(null);
            }
        } else {
            mHeaderView = inflateRcsMaapView(activity).orElse(null);
        }
        if (mHeaderView == null) {
            return;
        }
        if(null != mListView) {
            mListView.addHeaderView(mHeaderView);
            mHeaderView.setCurrentHeaderType(NO_CALL_LOG_HEADER);
            if (FeatureFlags.isMaapEnabled()) {
                mHeaderView.inflateRcsMaapView(activity);
            }
            mHeaderView.getLocationInWindow(mHeaderLocation);
            mHeaderView.setBackground(null);

            mSearchWrapper = new SearchWrapper(fragment.getActivity());
            mSearchWrapper.setModes(
                    fragment.getListMode(), fragment.getListSubMode());
            fragment.prepareSearchWrapper();
            mSearchWrapper.attachToContainer(
                    getSearchHeaderLayout(), 1);
            updateSearchClickListener();
        }
    }

    /**
     * Restores the expanded appbar's split state, title and subtitle, resets the action bar and
     * turns the satellite view back on; getHeaderView must return a header.
     */
    public void onExitEditMode(MessageListFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (fragment.isExpandedAppbarMode()) {
            if (null != mExpandedAppbarHelper) {
                mExpandedAppbarHelper.updateSplitState(fragment.isInLandscape(),
                        fragment.isInMultiWindowMode(),
                        fragment.isWideScreen());
                mExpandedAppbarHelper.setTitle(
                        fragment.getContext().getString(R.string.app_label));
                mExpandedAppbarHelper.updateSubtitle(fragment.getContext(),
                        fragment.getCurrentSimId());
            }
        }
        fragment.getActionBarWrapper().resetActionBar();
        getHeaderView().setSatelliteMessageViewEnable(true);
    }

    /**
     * User id 0 is the system user; any other id counts as secondary and vetoes the tips.
     */
    private boolean isSecondaryUser() {
        return UserHandleEx.getUserId(android.os.Process.myUid()) != 0;
    }

    /**
     * The listener runs on every draw of the header but recomputes empty view padding only when
     * the header height changed.
     */
    public void setupDrawListener(MessageListFragment mFragment) {
        if (mHeaderView != null) {
            mPaddedHeader = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    if (mHeaderView != null
                        && mHeaderView.getHeight() != mHeaderHeight) {
                        mHeaderHeight = mHeaderView.getHeight();
                        updateListPadding(mFragment);
                    }
                }
            };
            mHeaderView.getViewTreeObserver().addOnDrawListener(mPaddedHeader);
        }
    }

    public void setSatelliteEnabled(boolean enabled) {
        mSatelliteEnabled = enabled;
    }

    /**
     * Only true changes anything: the empty view gets type 16 with satellite enabled or 5 without.
     */
    public void setSatelliteViewType(boolean enabled) {
        if (enabled) {
            if (mNoMessageView != null) {
                mNoMessageView.setViewType(mSatelliteEnabled ? 16 : 5);
            }
        }
    }

    /**
     * Showing inflates the empty view on first use with type 16 for group, 17 for RCS or 1
     * otherwise; later shows change the type only for group or RCS. Hiding recomputes the
     * scrollbar. In list mode 1 the mask is then shown unless the wrapper's search is shown.
     */
    public void updateNoMessageView(boolean show, View view, MessageListFragment fragment) {
        if (null == fragment) {
            return;
        }
        if (show) {
            if (mNoMessageView == null) {
                if (view == null) {
                    return;
                }
                ViewStub noConversationStub = view.findViewById(R.id.no_conversation);
                if (noConversationStub == null) {
                    return;
                }
                View viewInflated = noConversationStub.inflate();
                if (!(viewInflated instanceof NoMessageView)) {
                    return;
                }
                mNoMessageView = (NoMessageView) viewInflated;
                if (fragment.isGroupMode()) {
                    mNoMessageView.setViewType(16);
                } else if (fragment.isRcsMode()) {
                    mNoMessageView.setViewType(17);
                } else {
                    mNoMessageView.setViewType(1);
                }
            } else {
                if (fragment.isGroupMode()) {
                    mNoMessageView.setViewType(16);
                } else if (fragment.isRcsMode()) {
                    mNoMessageView.setViewType(17);
                }
            }
            mNoMessageView.setVisibility(View.VISIBLE);
            setScrollbarVisibility(View.GONE);
            updateListPadding(fragment);
            updateBeidouTips();
            if ((mSearchMaskView != null) && (mSearchMaskView.isMaskVisible())) {
                mSearchMaskView.setSearchMaskVisible(View.GONE);
                fragment.setSearchMaskActive(false);
            }
            // In split mode inside ConversationList, the navigation bar color is updated for the
            // empty state.
            if (HwMessageUtils.isSplitOn() && fragment.getActivity() != null
                    && fragment.getActivity() instanceof ConversationList) {
                ((ConversationList) fragment.getActivity()).updateNavbarColor(false);
            }
        } else {
            if ((mNoMessageView != null) && (mNoMessageView.getVisibility() == View.VISIBLE)) {
                mNoMessageView.setVisibility(View.GONE);
            }
            updateScrollbarVisibility();
        }

        if (fragment.getListMode() != 1) {
            return;
        }
        if (mSearchMaskView != null && mSearchMaskView.getSearchMask() != null) {
            boolean isSearchWrapperShown = (mSearchWrapper != null) && (mSearchWrapper.isSearchShown());
            mSearchMaskView.setSearchMaskVisible(
                isSearchWrapperShown ? View.GONE : View.VISIBLE);
        }
        fragment.setSearchMaskActive(false);
    }

    /**
     * Applies only while the empty view is visible in expanded appbar mode. The landscape
     * expression reduces to fragment.isInLandscape(). E.g. appbar 200, offset 40, portrait and
     * narrow: 200 + 40 + 0 = 240; in landscape the offset is 0 and the header height is added.
     */
    private void updateListPadding(MessageListFragment fragment) {
        if (mNoMessageView == null
                || (mNoMessageView.getVisibility() != View.VISIBLE)
                || (null == fragment)
                || (!fragment.isExpandedAppbarMode())
                || mExpandedAppbarHelper == null) {
            return;
        }
        boolean isLandscape = !fragment.isInLandscape()
            && (!fragment.isInMultiWindowMode() || !fragment.isInLandscape()) ? false : true;
        int appbarPadding = isLandscape ? 0 : LayoutUtils.getAppbarOffset();
        int headerPadding = 0;
        if (mHeaderView != null
                && (ViewUtils.isLandscape()
                || (LayoutUtils.isWideLayout(fragment.getContext())))) {
            headerPadding = mHeaderView.getHeight();
        }
        int totalPadding = mExpandedAppbarHelper.getAppbarHeight() + appbarPadding + headerPadding;
        mNoMessageView.setPaddingRelative(mNoMessageView.getPaddingStart(), totalPadding,
                mNoMessageView.getPaddingEnd(), mNoMessageView.getPaddingBottom());
    }

    /**
     * Inflates the empty view only when asked to show it, then always sets type 5 before setting
     * visibility.
     */
    public void updateNoMatchView(boolean show, View view) {
        CspLog.i(TAG,
            "showNoMatchMessageView=" + show);
        if (mNoMessageView == null) {
            if (!show || view == null) {
                return;
            }
            ViewStub noConversationStub = view.findViewById(R.id.no_conversation);
            if (noConversationStub == null) {
                return;
            }
            View viewInflated = noConversationStub.inflate();
            if (!(viewInflated instanceof NoMessageView)) {
                return;
            }
            mNoMessageView = (NoMessageView) viewInflated;
        }
        mNoMessageView.setViewType(5);
        mNoMessageView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void changeSearchCursor(Cursor cursor) {
        if (null != mSearchAdapter) {
            mSearchAdapter.changeCursor(cursor);
        }
    }

    /**
     * The result footer gets the split padding only in edit mode, portrait or multi-window, split
     * off; otherwise 0. Params are created when the footer has none, and set only when the height
     * changed.
     */
    public void updateSearchFooterHeight(boolean isLandscape, final MessageListFragment fragment) {
        if ((fragment == null)
                || (fragment.getActivity() == null)
                || !fragment.isAdded()
                || mSearchFooterView == null) {
            return;
        }
        int height = 0;
        if (mSearchRecyclerView != null
                && (!isLandscape || fragment.isInMultiWindowMode())
                && !HwMessageUtils.isSplitOn()
                && mSearchRecyclerView.isInEditMode()) {
            height = height + LayoutUtils.getSplitPadding();
        }

        ViewGroup.LayoutParams params = mSearchFooterView.getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (params.height != height) {
            params.height = height;
            mSearchFooterView.setLayoutParams(params);
        }
    }

    /**
     * Rebuilds and flushes the list adapter, re-enabling swipe and redrawing in landscape,
     * releases the search adapter's resources, re-lays the tablet result list, recomputes the
     * button margin and appbar layout, and hides the search input in list mode 1 portrait
     * multi-window. Any running search bar animation is closed at the end.
     */
    public void onConfigChanged(MessageListFragment fragment, Configuration c) {
        if (fragment == null) {
            return;
        }
        refreshListAdapter();
        if ((mListAdapter != null) && mListAdapter.isDirty()) {
            mListAdapter.applyDirty();
            if ((null != c)
                    && (c.orientation
                            == Configuration.ORIENTATION_LANDSCAPE)) {
                if (null != mListEventListener) {
                    mListEventListener.setSwipeEnabled(true);
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
        releaseSearchAdapter(mSearchAdapter);
        if (MmsConfig.isTabletMode() && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            LayoutUtils.updateSearchLayout(
                    mSearchRecyclerView,
                    fragment.getContext(),
                    mHasTopInset,
                    fragment.isInMultiWindowMode());
        }
        setFloatingButtonMargin(fragment.isInLandscape(), fragment);
        scheduleMultiWindowRefresh(fragment);
        if (fragment.isExpandedAppbarMode()) {
            if (null != mExpandedAppbarHelper
                    && null != mListView) {
                mExpandedAppbarHelper.updateAppbarLayout(
                        fragment.isInLandscape(),
                        fragment.isInMultiWindowMode(),
                        fragment.isWideScreen(),
                        fragment.getActivity());
            }
        }
        ExpandedAppbarHelper.refreshOverScroll(mOverScrollLayout, mSearchHeaderLayout);
        if ((fragment.getListMode() == 1)
            && (mSearchWrapper != null)
            && !fragment.isInLandscape()
            && fragment.isInMultiWindowMode()) {
            mSearchWrapper.setSearchVisible(false);
        }
        updateListPadding(fragment);

        updateBeidouTips();
        if (mbSearchMode && !fragment.isExpandedAppbarMode()) {
            if (mSearchController != null) {
                mSearchController.initLayout(fragment.getContext());
            }
        }
        if (null != mSearchBarAnimation) {
            mSearchBarAnimation.startAnimation(false);
        }
    }

    /**
     * Each call inflates a new fake_head_view with no parent; the Optional is empty when the root
     * is not a ConversationListHeaderView.
     */
    private Optional<ConversationListHeaderView> inflateRcsMaapView(Activity activity) {
        View headerView = View.inflate(activity, R.layout.fake_head_view, null);
        if (headerView instanceof ConversationListHeaderView) {
            return Optional.ofNullable((ConversationListHeaderView) headerView);
        } else {
            return Optional.empty();
        }
    }

    public ExpandedAppbarHelper getExpandedAppbarHelper() {
        return mExpandedAppbarHelper;
    }

    public ConversationRecycleView getConversationList() {
        return mListView;
    }

    /**
     * Calculate the control height of listview.
     *
     * @param count Need to count number.
     */
    public boolean isListScrollable(int count) {
        // count is the number of headers. E.g. 2 headers of 56 px give 112, 10 items of 72 px give
        // 720, a visible footer of 136 makes 968, which is at least a 900 px list, so true. False
        // without adapter or list, or when both report no items.
        boolean isScrollable = false;
        if ((null != mListAdapter)
                && (null != mListView)) {
            final int curCount = mListAdapter.getItemCount();
            if ((0 == curCount)
                    && (0 == mListView.getChildCount())) {
                return false;
            }
            int headerCount = count;
            final Context context =
                    MmsApp.getApplication().getApplicationContext();
            int schedulerHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.search_header_height);
            final double syntheticHeight =
                schedulerHeight * headerCount;
            final double magicListHeight = mListView.getHeight();

            int dimeHeight = context.getResources().getDimensionPixelSize(R.dimen.layout_height_list_item);

            double onceHeight = dimeHeight;
            double footHeight = 0;
            if (mRcsFooterView != null && mRcsFooterView.getVisibility() == View.VISIBLE) {
                footHeight = mRcsFooterView.getMeasuredHeight();
            }
            isScrollable = (syntheticHeight + onceHeight * curCount + footHeight
                >= magicListHeight) ? true : false;
        }
        return isScrollable;
    }

    /**
     * The list of the satellite conversations: the adapter of the list built as by
     * initListAdapter, and its changes told to the listener given.
     */
    public void setupList(Bundle savedInstanceState, MessageListFragment fragment,
            ConversationListAdapter.OnContentChangedListener listener) {
        // initListAdapter runs first with the fragment as ready listener, then its adapter is
        // replaced by a SatelliteListAdapter reusing the same event listener; the content listener
        // goes to the final adapter.
        initListAdapter(savedInstanceState, fragment, fragment);
        if (mListAdapter != null && fragment.getActivity() != null && mListView != null) {
            mListAdapter = new SatelliteListAdapter(fragment.getActivity(), null, mListView, fragment);
            mListAdapter.setOnAdapterReadyListener(fragment);
            mListAdapter.setItemListener(mListEventListener);
            mListView.setAdapter(mListAdapter);
        }
        setListAdapterContentChangeListener(listener);
    }

    public void setListAdapterContentChangeListener(
            ConversationListAdapter.OnContentChangedListener onContentChangedListener) {
        if (mListAdapter != null) {
            mListAdapter.setOnContentChangedListener(onContentChangedListener);
        }
    }

    /**
     * Padding, search state and mode are set before the fragment learns opening finished and hides
     * the keyboard; satellite fragments also drop the tips header.
     */
    @Override
    public void onSearchShown(MessageListFragment fragment) {
        refreshNotchPadding(fragment);
        setSearchState(fragment);
        setSearchMode(true);
        fragment.notifyOpenComplete();
        fragment.hideSoftInput();
        if (fragment instanceof SatelliteListFragment) {
            setBeidouTipsVisible(false);
        }
    }

    /**
     * Search mode is cleared before hideSearchViews, so the insets animator is disabled first; the
     * fragment then leaves search.
     */
    @Override
    public void onMaskShown(MessageListFragment fragment) {
        updateNotchPadding(fragment, fragment.isExpandedAppbarMode());
        setSearchMode(false);
        hideSearchViews();
        fragment.exitSearchMode();
    }

    /**
     * Satellite fragments reload their conversations after the hidden notice.
     */
    @Override
    public void onSearchHidden(MessageListFragment fragment) {
        fragment.onFragmentHidden();
        if (fragment instanceof SatelliteListFragment) {
            ((SatelliteListFragment) fragment).refreshConversations();
        }
    }

    /**
     * Not destroy search view, back to conversation list view.
     */
    public void switchToConversationView(View parent,
        ConversationListAdapter.OnContentChangedListener contentChangedListener, MessageListFragment fragment) {
        // mSearchRecyclerView must already exist. The result adapter is detached, the no-match
        // view hidden, and the list adapter and content listener restored; the mask comes back
        // when isSearchMaskShowing holds.
        mSearchRecyclerView.setVisibility(View.GONE);
        mSearchRecyclerView.setAdapter(null);
        updateNoMatchView(false, parent);
        setListAdapterContentChangeListener(contentChangedListener);
        if(null != mListView) {
            mListView.setAdapter(mListAdapter);
            mListView.setVisibility(View.VISIBLE);
        }
        if (isSearchMaskShowing()) {
            CspLog.i(TAG, "switchToConversationView search mask VISIBLE");
            setSearchMaskVisible(View.VISIBLE);
            if (fragment != null) {
                fragment.setSearchMaskActive(true);
            }
        }
    }

    public ConversationRecyclerViewListener getListEventListener() {
        return mListEventListener;
    }

    /**
     * The search divider shows only while the select-search header is visible.
     */
    public void loadContactsAndGroups(String query) {
        if (mMatchedContactsAdapter == null) {
            CspLog.d(TAG, "load contacts and group but adapter is null");
            return;
        }
        CspLog.i(TAG, "load contacts and group");
        mMatchedContactsAdapter.queryContacts(query);
        mMatchedContactsAdapter.queryRcsGroups(query);
        mMatchedContactsAdapter.setShowSearchDivider(mHeaderView != null
                && mHeaderView.getSelectSearchHeaderVisible() == View.VISIBLE);
    }

    /**
     * Hide the conversation list and show the search result view.
     *
     * @param parent
     * @param fragment
     */
    public void showNoMessageView(View parent, MessageListFragment fragment) {
        // Swaps the list for the result view: detaches and hides the list and hides an active
        // mask. List mode 4 or sub mode 4 gets a new MatchedContactsAdapter each call; other modes
        // use the search cursor adapter.
        if ((null == fragment)
                || (null == mListAdapter)
                || (null == mListView)
                || (null == mSearchRecyclerView)) {
            return;
        }
        mListAdapter.setOnContentChangedListener(null);
        mListView.setAdapter(null);
        mListView.setVisibility(View.GONE);

        if (isSearchMaskActive()) {
            CspLog.i(TAG, "showNoMessageView search mask GONE");
            setSearchMaskVisible(View.GONE);
            fragment.setSearchMaskActive(false);
        }

        initSearchResultView(parent, fragment);
        if (!SafeInsetsUtils.isSafeInsetsEnabled()) {
            LayoutUtils.applyInsetsPadding(
                    getSearchResultView(), mHasTopInset, 0, 0, 0, 0);
        }

        if ((fragment.getListMode() == 4) ||
                fragment.getListSubMode() == 4) {
            CspLog.i(TAG,
                "set matched contacts and group chat adapter");
            mMatchedContactsAdapter =
                new MatchedContactsAdapter(fragment.getContext());
            mSearchRecyclerView.setVisibility(View.VISIBLE);
            mMatchedContactsAdapter.setFragment(fragment);
            mSearchRecyclerView.setAdapter(mMatchedContactsAdapter);
        } else {
            mSearchRecyclerView.setAdapter(mSearchAdapter);
        }
    }

    /**
     * Rebuilds the list adapter's items; does nothing before initListAdapter.
     */
    public void refreshAdapter() {
        if (mListAdapter != null) {
            mListAdapter.rebuildItems();
        }
    }
}
