/*
 * Runs a keyword search for chatbots from a search field placed in the action bar, and shows the
 * results as a paged list plus a grid of the results whose isVisible is true. Each text change
 * goes through mTextWatcher, which posts a SearchTask on a main-looper handler after a one-second
 * delay. The task's run calls requestChatbotList, and its listener passes replies to
 * displaySearchResult, which updates the views on MainHandler. mSearchTask is shared by the
 * watcher, the "more" button and the failure callback; each new request cancels the previous task,
 * so a late reply to an old keyword is dropped. init must finish before any callback runs, because
 * the views it assigns are used without null checks.
 */
package com.hihonor.rcs.chatbot.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.rcs.api.ChatbotRequestCallback;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwGridView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.NoMessageView;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HintTextUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.rcs.chatbot.manager.ChatbotCacheManager;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import chatbot.ChatbotInfo;

import java.util.ArrayList;
import java.util.List;

public class RcsChatbotSearchFragment extends BaseComposeFragment implements View.OnClickListener {
    /**
     * Initial value of mTotalChatbots, meaning no total has been reported yet; loadMoreChatbot
     * compares against the literal -1 for the same case.
     */
    public static final int DIGATAL_NUMBER_ONE = -1;
    public static final String TAG = "RcsChatbotSearchFragment";
    /**
     * Delay before a load-more task runs. It is much shorter than the typing delay because it
     * follows a single tap.
     */
    private static final long DELAY_MILLIS = 100L;
    /**
     * Typing delay in milliseconds: each keystroke within this window replaces the pending task,
     * so only the last keyword is sent.
     */
    private static final int SEARCH_DELAY_TIME = 1000;
    /**
     * Page size. The first request for a keyword asks for 10 results starting at 0.
     */
    private static final int STEP = 10;
    private HwTextView mMoreView;
    /**
     * Latest task. Its cancel flag is read by its own listener, so replacing it makes older
     * replies ignored.
     */
    private SearchTask mSearchTask;
    private HwRecyclerView mRecyclerView;
    private NoMessageView mNoMessageLayout;
    private AutoCompleteTextView mSearchView;
    private HwScrollView mListContainer;
    private RelativeLayout mProgressBar;
    /**
     * Total count from the latest successful reply. It is written on the reply's thread before the
     * UI runnable is posted.
     */
    private int mTotalChatbots = DIGATAL_NUMBER_ONE;
    private HwImageView mBakButton;
    /**
     * Results accumulated across pages. It is cleared only when a reply has start 0.
     */
    private List<ChatbotInfo> mSearchResults = new ArrayList<>();
    /**
     * Latest non-blank keyword. Both adapters use it for highlighting, and startRequest sends it.
     */
    private String mSearchContent = "";
    private ViewCreatedListener mViewCreatedListener = null;

    /**
     * Bound to the main looper, so postDelayed and removeCallbacks act on the same UI-thread
     * queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ChatbotRecyclerAdapter mAdapter;

    private LinearLayout mLocalContainer;
    private HwGridView mLocalChatbotGrid;
    private RcsChatbotBannerAdapter mLocalChatbotAdapter;
    /**
     * The same list instance is handed to mLocalChatbotAdapter, so it is cleared and refilled in
     * place.
     */
    private List<ChatbotInfo> mLocalChatbotList;
    /**
     * Rotation seen on the previous insets change, so padding is refreshed only when the rotation
     * differs.
     */
    private int mLastRotate = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no inflater, no view is returned and neither init nor the action bar sizing runs.
        if (inflater == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.chatbot_search_fragment, container, false);
        // init runs before resetActionbarHeight, which reads the custom action bar view and
        // mListContainer that init sets up.
        init(view);
        resetActionbarHeight();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view hierarchy exists, so listeners can safely reach views built in
        // init.
        if (mViewCreatedListener != null) {
            mViewCreatedListener.onViewCreated();
        }
    }

    /**
     * Installs the search layout as the action bar's custom view, colored for translucent or card
     * background. If the inflated layout is not a LinearLayout, it returns early and the fields
     * below stay null.
     */
    private void init(View rootView) {
        Context context = getContext();
        boolean isTransBg = LayoutUtils.isTranslucentBackground(context.getResources());
        if (rootView != null && isTransBg) {
            rootView.setBackground(null);
        }
        // Home display is turned off and only the custom view is shown, so the back button inside
        // the search layout replaces the default up arrow.
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        View customActionbarView = getActivity().getLayoutInflater()
                .inflate(R.layout.chatbot_search_view, null);
        if (!(customActionbarView instanceof LinearLayout)) {
            CspLog.debug(TAG, "init view error");
            return;
        }

        int actionbarBgColor = getResources().getColor(isTransBg
                ? R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview,
                context.getTheme());
        int resId = R.id.no_search_chatbot_layout;
        mNoMessageLayout = rootView.findViewById(resId);
        mNoMessageLayout.setViewType(11);
        LinearLayout actionBarLayout = (LinearLayout) customActionbarView;
        actionBarLayout.setBackgroundColor(actionbarBgColor);
        actionBar.setCustomView(actionBarLayout);
        ActionBarEx.setAppbarBackground(actionBar, new ColorDrawable(actionbarBgColor));
        customActionbarView.findViewById(R.id.mms_search_header_view)
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // initViews must come first because it assigns mRecyclerView, which the next line uses.
        initViews(rootView, actionBarLayout);
        mRecyclerView.setScrollTopEnable(false);
        // Wired last because it attaches the text watcher, whose callbacks touch the progress bar,
        // list container and empty view set above.
        initSearchView(rootView, actionBarLayout);
    }

    private void initSearchView(View rootView, LinearLayout customActionbarView) {
        Context context = getContext();
        View searchView = customActionbarView.findViewById(R.id.inner_search_view);
        boolean isTransBg = LayoutUtils.isTranslucentBackground(context.getResources());
        searchView.setBackgroundColor(getResources().getColor(isTransBg
                ? R.color.magic_color_bg_translucent : R.color.magic_color_bg_cardview,
                context.getTheme()));
        // Start padding is dropped while the other sides are kept.
        searchView.setPaddingRelative(0, searchView.getPaddingTop(),
                searchView.getPaddingRight(), searchView.getPaddingBottom());
        View searchBar = customActionbarView
                .findViewById(R.id.hwsearchview_search_bar);
        View searchPlateView = searchView.findViewById(R.id.search_plate);
        View searchEditFrameView = searchView
                .findViewById(R.id.search_edit_frame);
        mSearchView = searchView.findViewById(R.id.search_src_text);
        // If any subview is missing, the method returns before the watcher is attached, and typing
        // then starts no search.
        if (searchEditFrameView == null || searchPlateView == null || mSearchView == null
                || searchBar == null) {
            CspLog.debug(TAG, "init search view error");

            return;
        }
        searchBar.setPaddingRelative(0, searchBar.getPaddingTop(),
                searchBar.getPaddingEnd(), searchBar.getPaddingBottom());
        searchEditFrameView.setPaddingRelative(0, searchEditFrameView.getPaddingTop(),
                searchEditFrameView.getPaddingRight(), searchEditFrameView.getPaddingBottom());
        final boolean isTranslucendBackground = LayoutUtils.isTranslucentBackground(
                getContext().getResources());
        if (isTranslucendBackground) {
            searchPlateView.setBackgroundResource(R.drawable.message_search_view_edit_bg);
        }
        mSearchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mSearchView.setHint(HintTextUtils
                .getColoredHint(getContext(), R.string.rcs_chatbot_search, R.color.text_color_secondary));
        if (LayoutUtils.shouldTintText(getContext())) {
            int textcolor = getContext().getResources()
                    .getColor(R.color.text_color_primary, getContext().getTheme());
            mSearchView.setTextColor(textcolor);
        }
        // Every search, first page included, is started from this watcher.
        mSearchView.addTextChangedListener(mTextWatcher);
        mSearchView.setFocusable(true);
        mSearchView.setFocusableInTouchMode(true);
        // Focus goes to the field at once so typing can begin without a tap.
        mSearchView.requestFocus();
    }

    private void initViews(View rootView, LinearLayout customActionbarView) {
        mBakButton = customActionbarView.findViewById(R.id.bt_back);
        mBakButton.setVisibility(View.VISIBLE);
        mBakButton.setOnClickListener(this);
        mListContainer = rootView.findViewById(R.id.search_chatbot_list_container);
        mLocalContainer = rootView.findViewById(R.id.search_local_container);
        mLocalChatbotGrid = rootView.findViewById(R.id.search_local_grid);
        mLocalChatbotList = new ArrayList<>();
        // The grid adapter shares mLocalChatbotList, and displaySearchResult refills that list in
        // place.
        mLocalChatbotAdapter = new RcsChatbotBannerAdapter(getContext(),
                mLocalChatbotList);
        mLocalChatbotGrid.setAdapter(mLocalChatbotAdapter);
        mLocalChatbotGrid.setOnItemClickListener(mLocalItemClickListener);
        mProgressBar = rootView.findViewById(R.id.loading_bar_parent);
        mMoreView = rootView.findViewById(R.id.show_more_chatbot);
        mMoreView.setOnClickListener(this);
        mRecyclerView = rootView.findViewById(R.id.searchList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setExtensible(true);
        mRecyclerView.enableOverScroll(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter = new ChatbotRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setSelectorEnable(true);
    }

    /**
     * Cancels and unposts any previous task, then schedules a first-page request for
     * mSearchContent. For example, typing "a" then "ab" within one second removes the "a" task
     * before it runs, so only "ab" is sent, with start 0 and num 10.
     */
    private void startRequest() {
        if (mSearchTask != null) {
            mSearchTask.cancel();
            mHandler.removeCallbacks(mSearchTask);
        }
        mSearchTask = new SearchTask(mSearchContent, 0, STEP);
        mHandler.postDelayed(mSearchTask, SEARCH_DELAY_TIME);
    }

    /**
     * Packs the paging arguments into a Bundle under the keys queryTerms, start and num. The reply
     * goes to the given task's listener, which checks that task's cancel flag.
     */
    private void requestChatbotList(String queryTerms, int start, int num,
            SearchTask.SearchChatbotListener listener) {
        Bundle data = new Bundle();
        data.putString("queryTerms", queryTerms);
        data.putInt("start", start);
        data.putInt("num", num);
        FeatureManager.getBackgroundMaapRequest().requestChatbotList(data, listener);
    }

    /**
     * Stores the total right away, then posts the view updates. A reply with start 0 replaces the
     * list, and any other start appends. Example: with a total of 25 and a first page of 10, the
     * size is 10 < 25 and "more" is shown; after pages of 10 and 5 the size is 25 and "more" is
     * hidden.
     */
    private void displaySearchResult(List<ChatbotInfo> chatbotInfos,
            List<ChatbotInfo> chatbotList, int start, int totalChatbots) {
        mTotalChatbots = totalChatbots;
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // The fragment may have been detached by the time this runs; if so, no views are
                // touched.
                if (activity == null || !isAdded()) {
                    return;
                }

                mProgressBar.setVisibility(View.GONE);
                if (chatbotList.size() > 0) {
                    if (start == 0) {
                        mSearchResults.clear();
                    }
                    mSearchResults.addAll(chatbotList);
                    mNoMessageLayout.setVisibility(View.GONE);
                    // The list is revealed only while the field still has text. If the field was
                    // cleared before the reply arrived, the list stays hidden.
                    if (!TextUtils.isEmpty(mSearchView.getText().toString())) {
                        mListContainer.setVisibility(View.VISIBLE);
                        if (mSearchResults.size() < mTotalChatbots) {
                            mMoreView.setVisibility(View.VISIBLE);
                        } else {
                            mMoreView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An empty first page also wipes earlier results, so the adapters below
                    // receive an empty list.
                    if (start == 0) {
                        mSearchResults.clear();
                    }
                    mNoMessageLayout.setVisibility(View.VISIBLE);
                    mListContainer.setVisibility(View.GONE);
                }

                // The grid is rebuilt from all accumulated results, not just the latest page. It
                // is hidden when no entry is visible.
                List<ChatbotInfo> localSearchResult
                        = getSearchLocalResult(mSearchResults);
                if (localSearchResult != null && localSearchResult.size() > 0) {
                    mLocalContainer.setVisibility(View.VISIBLE);
                    mLocalChatbotList.clear();
                    mLocalChatbotList.addAll(localSearchResult);
                    mLocalChatbotAdapter.setKeyword(mSearchContent);
                    mLocalChatbotAdapter.updateParticipants(mLocalChatbotList);
                } else {
                    mLocalContainer.setVisibility(View.GONE);
                }

                // The list adapter always gets the full accumulated list and the current keyword,
                // even when the empty view is showing.
                mAdapter.setKeyword(mSearchContent);
                mAdapter.updateChatbots(mSearchResults);
            }
        });
    }

    /**
     * Grid tap: an item at the position opens its conversation. A tap with no item at position 11
     * opens RcsMoreChatbotActivity with a copy of every local entry instead. Any tap without an
     * item is logged.
     */
    private final AdapterView.OnItemClickListener mLocalItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == null || view == null) {
                return;
            }

            if (isFastClick()) {
                return;
            }

            Adapter adapter = parent.getAdapter();
            if (!(adapter instanceof RcsChatbotBannerAdapter)) {
                return;
            }

            RcsChatbotBannerAdapter chatbotAdapter = (RcsChatbotBannerAdapter) adapter;
            // getItem returns an Optional; an empty one becomes null here so the else branch can
            // handle it.
            ChatbotInfo chatbotInfo = chatbotAdapter.getItem(position).orElse(null);
            if (chatbotInfo != null) {
                ChatbotUtils.startChatbotConversation(getContext(), chatbotInfo);
            } else {
                if (position == 11) {
                    Intent intent = new Intent(getActivity(), RcsMoreChatbotActivity.class);
                    ArrayList<ChatbotInfo> infos = new ArrayList<>();
                    infos.addAll(mLocalChatbotList);
                    intent.putParcelableArrayListExtra("chatbots", infos);
                    ActivityLauncher.startActivitySafely(getContext(), intent);
                }

                CspLog.debug(TAG, "Chatbot is null, can't open compose.");
            }
        }
    };

    @Override
    public void onClick(View view) {
        // A null mSearchView means init returned early; all clicks are then ignored.
        if (view == null || mSearchView == null) {
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.bt_back:
                Activity activity = getActivity();
                if (activity instanceof HwBaseActivity) {
                    // The keyboard is hidden using the search field's window token before the
                    // activity's back handling runs.
                    InputMethodManager imm = getActivity()
                            .getSystemService(InputMethodManager.class);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    ((HwBaseActivity) activity).onBackInvokedCallback();
                }
                break;
            case R.id.show_more_chatbot:
                loadMoreChatbot();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the button, then requests the next page from the current result count. Example: with a
     * total of 25 and 20 results held, 20 + 10 < 25 is false, so num = 25 - 20 = 5. The button is
     * shown only after a reply has set mTotalChatbots.
     */
    private void loadMoreChatbot() {
        mMoreView.setVisibility(View.GONE);
        if (mTotalChatbots != -1 && mSearchResults.size() >= mTotalChatbots) {
            return;
        }
        // The keyword is read from the field, not from mSearchContent.
        String queryTerms = mSearchView.getText().toString();
        int start = mSearchResults.size();
        int num = start + STEP < mTotalChatbots ? STEP : mTotalChatbots - start;
        // The old task is only flagged as canceled, not unposted. If it has not run yet it still
        // sends its request, but its listener drops the reply.
        if (mSearchTask != null && !mSearchTask.isCanceled()) {
            mSearchTask.cancel();
        }
        mSearchTask = new SearchTask(queryTerms, start, num);
        mHandler.postDelayed(mSearchTask, DELAY_MILLIS);
    }

    /**
     * Returns the input list itself when it is null or empty. Otherwise it returns a new list
     * holding only the entries whose isVisible is true.
     */
    private List<ChatbotInfo> getSearchLocalResult(List<ChatbotInfo> chatbotlist) {
        if (chatbotlist == null || chatbotlist.size() == 0) {
            return chatbotlist;
        }

        List<ChatbotInfo> result = new ArrayList<>();
        for (ChatbotInfo chatbotInfo : chatbotlist) {
            if (chatbotInfo.isVisible()) {
                result.add(chatbotInfo);
            }
        }

        return result;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Handles three states: empty text, whitespace-only text and real text.
            if (!TextUtils.isEmpty(s)) {
                // Whitespace-only input cancels any pending search and shows the no-result view
                // without sending a request.
                if (s.toString().trim().isEmpty()) {
                    if (mSearchTask != null) {
                        mSearchTask.cancel();
                        mHandler.removeCallbacks(mSearchTask);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    mListContainer.setVisibility(View.GONE);
                    mNoMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mListContainer.setVisibility(View.GONE);
                    mNoMessageLayout.setVisibility(View.GONE);
                    // The old task is flagged here, and startRequest also removes it from the
                    // handler queue.
                    if (mSearchTask != null && !mSearchTask.isCanceled()) {
                        mSearchTask.cancel();
                    }
                    // Stored untrimmed, so leading and trailing spaces are part of the query and
                    // the highlight keyword.
                    mSearchContent = s.toString();
                    startRequest();
                }
            } else {
                // Clearing the field cancels pending work and hides the progress bar, the list and
                // the empty view together.
                if (mSearchTask != null) {
                    mSearchTask.cancel();
                    mHandler.removeCallbacks(mSearchTask);
                }
                mProgressBar.setVisibility(View.GONE);
                mListContainer.setVisibility(View.GONE);
                mNoMessageLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The split action bar height can differ after a configuration change, so the bar and the
        // list padding are recomputed.
        resetActionbarHeight();
    }

    /**
     * Sizes the parent of the custom action bar view to the split action bar height. It then pads
     * the list container's top by that height plus the multi-window inset, so results start below
     * the bar. It returns quietly if the activity, the bar, the custom view or a ViewGroup parent
     * is absent.
     */
    private void resetActionbarHeight() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        View view = actionBar.getCustomView();
        if (view == null) {
            return;
        }
        view.invalidate();
        ViewParent parent = view.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) parent;
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.height = HwMessageUtils.getSplitActionBarHeight(getContext());
        viewGroup.setLayoutParams(layoutParams);
        mListContainer.setPaddingRelative(0,
                layoutParams.height + LayoutUtils.getMultiWindowInset(isInMultiWindowMode()), 0, 0);
    }

    @Override
    public void onWindowInsetsChanged(WindowInsets insets) {
        super.onWindowInsetsChanged(insets);
        Activity activity = getActivity();
        if (activity != null) {
            mRecyclerView.dispatchApplyWindowInsets(insets);
            // Looks up the framework "action_bar" id by name at runtime and forwards the insets to
            // that view when it exists.
            View actionBarView = activity.findViewById(activity.getResources()
                    .getIdentifier("action_bar", "id", "android"));
            if (actionBarView != null) {
                actionBarView.dispatchApplyWindowInsets(insets);
            }
        }

        int rotation = SafeInsetsUtils.getRotation();
        // Padding is refreshed only when the rotation differs from the value stored on the
        // previous call.
        if (SafeInsetsUtils.isValueChanged(rotation, mLastRotate)) {
            SafeInsetsUtils.refreshPadding(mListContainer);
        }
        mLastRotate = rotation;
    }

    /**
     * Carries one request's keyword, start and count, all fixed at construction. Its cancel flag
     * is only ever set, never reset, so a canceled task stays canceled.
     */
    private class SearchTask implements Runnable {
        private boolean mIsCanceled = false;
        private String mKeyword;
        private int mStart;
        private int mNum;
        private SearchChatbotListener mListener = new SearchChatbotListener();

        SearchTask(String queryTerms, int start, int num) {
            mKeyword = queryTerms;
            mStart = start;
            mNum = num;
        }

        public void cancel() {
            mIsCanceled = true;
        }

        public boolean isCanceled() {
            return mIsCanceled;
        }

        /**
         * run does not check the flag; cancellation takes effect only in the listener callbacks.
         */
        @Override
        public void run() {
            requestChatbotList(mKeyword, mStart, mNum, mListener);
        }

        class SearchChatbotListener implements ChatbotRequestCallback {
            @Override
            public void onRequestChatbotSucceed(ChatbotInfo chatbotInfo) {

            }

            @Override
            public void onRequestChatbotListSucceed(List<ChatbotInfo> chatbotInfos,
                    List<ChatbotInfo> chatbotList, int start, int totalChatbots) {
                // A null list is ignored outright, so the progress bar stays visible.
                if (chatbotList == null) {
                    return;
                }

                if (mIsCanceled) {
                    return;
                }

                // The display is posted first; the page's entries are then cached one by one on
                // the callback's thread.
                displaySearchResult(chatbotInfos, chatbotList, start, totalChatbots);

                for (ChatbotInfo chatbotInfo : chatbotList) {
                    ChatbotCacheManager.putToCache(chatbotInfo);
                }
            }

            @Override
            public void onRequestFailed(int reason) {
                if (mIsCanceled) {
                    return;
                }
                // Clearing the field lets the next search or load-more start without canceling
                // this finished task.
                mSearchTask = null;
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        mProgressBar.setVisibility(View.GONE);
                        // Only a failed first page shows the empty view. A failed later page keeps
                        // the existing list, and "more" stays hidden because loadMoreChatbot hid
                        // it.
                        if (mStart == 0) {
                            mListContainer.setVisibility(View.GONE);
                            mNoMessageLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void requestAllRecommendChatbotsSucceed(List<ChatbotInfo> chatbotInfos) {

            }
        }
    }

    /**
     * Must be set before the view is created to receive the onViewCreated call.
     */
    public void setViewCreatedListener(ViewCreatedListener viewCreatedListener) {
        this.mViewCreatedListener = viewCreatedListener;
    }

    /**
     * Notified once per onViewCreated, after the base class has handled it.
     */
    public interface ViewCreatedListener {
        void onViewCreated();
    }
}
