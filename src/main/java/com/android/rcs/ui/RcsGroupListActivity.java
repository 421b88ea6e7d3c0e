/*
 * Shows the user's RCS group chats in a scrolling list, with a search bar that swaps in a second
 * result list, and in forward mode picks a group as the target for forwarded messages. onCreate
 * builds the views, registers a group-event receiver, a content observer and the banner, and
 * schedules caching of group members. Group list data comes from an AsyncQueryHandler whose cursor
 * lands in onQueryComplete; search runs through GroupSyncManager and returns through
 * onLoadComplete. Group events re-query the list, clear GroupCache and reschedule the member
 * cache, and releaseResources undoes every registration exactly once.
 */
package com.android.rcs.ui;

import localsearch.SearchJob;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.NetworkUtils;
import app.rcs3.FeatureFlags;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.ForwardPreviewDialog;
import com.android.mms.ui.SearchTipHelper;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.NoMessageView;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.adapter.CursorRecyclerAdapter;
import com.hihonor.mms.ui.adapter.RecyclerViewEx;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.rcs.base.RcsEventHandler;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import rcs.group.ContactCache;
import rcs.group.ConversationQueryService;
import rcs.group.GroupCache;
import groupevent.GroupEventRegistry;

import java.io.Serializable;

import safe.util.SafeInterfaceUtils;

/**
 * This activity provides a list view of RCS group chats.
 */
public class RcsGroupListActivity extends HwBaseActivity implements Serializable,
        GroupEventRegistry.GroupEventListener,
        SearchJob.OnLoadCompleteListener,
        RcsGroupListBanner.SyncReadyCallback, View.OnTouchListener {
    private static final String TAG = "RcsGroupListActivity";
    /**
     * Created in initSearchList; stays null if the search stub is missing, which makes every
     * search path return early.
     */
    private GroupSyncManager mSyncManager;

    /**
     * Rebuilds the group-member cache from scratch; posted on the main handler by
     * scheduleSyncQuery and removed in releaseResources.
     */
    private Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            GroupSyncManager.clearGroupMembersCache();
            GroupSyncManager.cacheAllGroupMembers(RcsGroupListActivity.this);
        }
    };

    /**
     * Created in initGroupList; queryConversations hands it to ConversationQueryService, and
     * results arrive in its onQueryComplete.
     */
    private ConversationQueryHandler mQueryHandler = null;
    // conversation list
    private RcsGroupListAdapter mListAdapter = null;
    // RecyclerViewEx for conversation list
    private RecyclerViewEx mListView = null;
    // search result adapter
    private RcsGroupSearchAdapter mSearchListAdapter;
    // RecyclerViewEx for search result
    private RecyclerViewEx mSearchListView;
    // no messages view for list view
    private NoMessageView mEmptyView = null;
    /**
     * Only created when the custom conversation-name feature flag is on; when null, forwarded
     * names skip getTopicOrDefault.
     */
    private HwCustConversationListItem mHwCustConversationListItem = null;

    protected SearchBarController mSearchBar;
    private View mSearchHeaderView;

    // search states
    private final static int SEARCH_ED = 2;
    /**
     * 1 while the plain group list is shown, SEARCH_ED once text is typed; onResume uses it to
     * choose between re-querying the list and restoring the search.
     */
    private int mSearchState = 1;
    /**
     * Pending keyword: startSearchQuery moves it into mSearchStringLast and clears it, so a
     * non-empty value means a search still has to be started.
     */
    private String mSearchString = "";
    /**
     * Keyword of the search last started; a non-empty value lets clearing the text switch back to
     * the group list.
     */
    private String mSearchStringLast = null;

    // conversation selected is in forward mode or not.
    private boolean mIsForwardMode = false;
    /**
     * Any dialog still showing here is dismissed by forwardToGroup and releaseResources.
     */
    private Dialog mProgressDialog = null;
    /**
     * Read from the launch intent and passed unchanged to the forward preview dialog, together
     * with mSharedMessageCount.
     */
    private int mPreviewDialogMode = 0;
    private int mSharedMessageCount = 0;
    /**
     * Last value of SafeInsetsUtils.getRotation; starts at 0, so the first call compares against
     * 0.
     */
    private int mMLastInsets = 0;

    private GroupEventReceiver mGroupEventReceiver;
    private HwScrollbarView mSearchScrollbar;

    /**
     * Created after initGroupList because init needs the search bar built there.
     */
    private RcsGroupListBanner mBanner;
    /**
     * Returned to the forward preview dialog through getForwardConversationInfo.
     */
    private String mForwardConversationInfo;

    /**
     * Receives RCS group events under the name "group_list_view", the same name releaseResources
     * uses to unregister it; membership and name changes refresh the list, while login and sync
     * events only update the banner.
     */
    private class GroupEventReceiver extends RcsEventHandler {
        @Override
        public String getHandlerName() {
            return "group_list_view";
        }

        @Override
        protected void handleServiceConnected(Bundle data) {
            super.handleServiceConnected(data);
            // 服务连接上，更新Banner显示逻辑
            if (mBanner != null) {
                mBanner.onLoginStatusChanged();
            }
        }

        @Override
        protected void handleGroupDismissed(Bundle eventData) {
            super.handleGroupDismissed(eventData);
            refreshAfterChange(true);
        }

        /**
         * Returns before calling super when the bundle is null; otherwise the list refreshes only
         * when group_management_result is true.
         */
        @Override
        protected void handleGroupDismissResult(Bundle eventData) {
            if (eventData == null) {
                return;
            }
            super.handleGroupDismissResult(eventData);
            refreshAfterChange(eventData.getBoolean("group_management_result"));
        }

        @Override
        protected void handleMyGroupDisplayNameChanged(Bundle eventData){
            super.handleMyGroupDisplayNameChanged(eventData);
            refreshAfterChange(true);

        }
        @Override
        protected void handleGroupUpdateComplete(Bundle data) {
            super.handleGroupUpdateComplete(data);
            if (mBanner != null) {
                mBanner.onGroupSyncStateChanged();
            }
        }

        @Override
        protected void handleLoginStatusChanged(Bundle data) {
            super.handleLoginStatusChanged(data);
            if (mBanner != null) {
                mBanner.onLoginStatusChanged();
            }
        }
        @Override
        protected void handleGroupListChange(Bundle data) {
            super.handleGroupListChange(data);
            if (mBanner != null) {
                mBanner.onGroupSyncStateChanged();
            }
        }
        @Override
        protected void handleGroupMemberKicked(Bundle eventData) {
            super.handleGroupMemberKicked(eventData);
            refreshAfterChange(true);
        }


        @Override
        protected void handleGroupTopicModify(Bundle eventData) {
            if (eventData == null) {
                return;
            }
            super.handleGroupTopicModify(eventData);
            refreshAfterChange(eventData.getBoolean("group_management_result"));
        }
        /**
         * The refresh also runs when the operation reports reason 2, even if
         * group_management_result is false; the reason defaults to 0 when absent.
         */
        @Override
        protected void handleGroupMemberRemoveResult(Bundle eventData) {
            if (eventData == null) {
                return;
            }
            super.handleGroupMemberRemoveResult(eventData);
            int reason = eventData.getInt("reason");
            boolean result = eventData.getBoolean("group_management_result")
                    || reason == 2;
            refreshAfterChange(result);
        }

        @Override
        protected void handleGroupMemberNameChanged(Bundle eventData) {
            super.handleGroupMemberNameChanged(eventData);
            refreshAfterChange(true);
        }
    }


    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.spinner_chatgroups);
    }

    /**
     * Must run after setContentView, since it finds the header view; initSearchList also relies on
     * mSearchBar being set first so the adapter gets it.
     */
    private void initSearch() {
        mSearchBar = new SearchBarController(this);
        mSearchHeaderView = findViewById(R.id.rcs_group_search_header_view);
        Resources resources = getResources();
        mSearchHeaderView.setBackgroundColor(
                resources.getColor(R.color.magic_color_bg, getTheme()));
        mSearchBar.bind(mSearchHeaderView,R.string.watermarks_search_chatgroups);
        mSearchBar.setListener(mSearchTextWatcher);
        initSearchList();
        // The search tip is attached only when the config enables it and safe insets are disabled.
        if (MmsConfig.isSearchTipEnabled() && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            new SearchTipHelper(this).attach(mSearchHeaderView);
        }
    }

    /**
     * The ViewStub is inflated only on the first call; if it cannot be found, no search list,
     * adapter or sync manager is created.
     */
    private void initSearchList() {
        if (mSearchListView == null) {
            ViewStub searchStub = ((ViewStub) findViewById(R.id.rcs_group_search_view));
            if (searchStub == null) {
                return;
            }
            View mSearchView = searchStub.inflate();
            mSearchListView = mSearchView.findViewById(R.id.rcs_group_list_search);
            mSearchScrollbar = mSearchView.findViewById(R.id.scrollbar_group_search);
        }

        mSearchListAdapter = new RcsGroupSearchAdapter(this, null);
        mSearchListAdapter.setSearchBar(mSearchBar);
        mSearchListView.setLayoutManager(new LinearLayoutManager(this));
        mSearchListView.setAdapter(mSearchListAdapter);
        // Built with this activity for both arguments, and search result cursors come back through
        // onLoadComplete.
        mSyncManager = new GroupSyncManager(this, this);
        mSearchListView.addOnScrollListener(mScrollListener);
        mSearchListView.setOnTouchListener(this);
        mSearchListView.setOnItemClickListener(
                new GroupItemClickListener(mSearchListAdapter));
        // Stays hidden until a search returns at least one row and showSearchList makes it
        // visible.
        mSearchListView.setVisibility(View.GONE);
        if (mSearchScrollbar != null) {
            HwScrollbarHelper.bindRecyclerView(mSearchListView, mSearchScrollbar);
        }
        mSearchListView.setScrollTopEnable(false);
    }

    /**
     * Sets up the query handler, the main list and the shared empty view, then calls initSearch,
     * so search parts exist before onCreate initialises the banner.
     */
    private void initGroupList() {
        // 初始化会话名称custUtils
        if (FeatureFlags.isCustConversationNameEnabled() && mHwCustConversationListItem == null) {
            mHwCustConversationListItem = new HwCustConversationListItem(getApplicationContext());
        }

        mQueryHandler = new ConversationQueryHandler(getContentResolver());

        mListAdapter = new RcsGroupListAdapter(this, null);
        ViewStub viewStub = (ViewStub) findViewById(R.id.no_rcs_groups);
        if (viewStub != null) {
            View emptyView = viewStub.inflate();
            // The empty view is kept only if the inflated layout is a NoMessageView; otherwise the
            // setSearchEmptyVisible and setGroupEmptyVisible methods do nothing.
            if (emptyView instanceof NoMessageView) {
                mEmptyView = (NoMessageView) emptyView;
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }
        mListView = findViewById(R.id.rcs_group_list_view);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setOnItemClickListener(
                new GroupItemClickListener(mListAdapter));
        mListView.setAdapter(mListAdapter);
        mListView.setVisibility(View.VISIBLE);
        mListView.setOnTouchListener(this);
        mListView.addOnScrollListener(mScrollListener);
        mListView.setScrollTopEnable(false);

        HwScrollbarView scrollbar = findViewById(R.id.scrollbar_group_list);
        if (scrollbar != null) {
            HwScrollbarHelper.bindRecyclerView(mListView, scrollbar);
        }

        initSearch();
    }

    /**
     * The thread id is read only for the log line, defaulting to -1 when absent; the whole intent
     * is returned to the caller with RESULT_OK.
     */
    private void finishWithResult(Intent fwdIntent) {
        long threadid = SafeInterfaceUtils.getIntentLongExtra(fwdIntent, "thread_id", -1L);
        CspLog.debug(TAG, "notifyResultToActivityCalled threadId is : " + threadid);
        setResult(RESULT_OK, fwdIntent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutUtils.updateWindowLayout(this);
        // The non-split layout is updated only when split mode is off.
        if (!HwMessageUtils.isSplitOn()) {
            LayoutUtils.updateNonSplitLayout(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById in initGroupList and initSearch.
        setContentView(R.layout.rcs_group_list_layout);
        Intent intent = getIntent();
        // With no launch intent the activity finishes before registering anything, so
        // releaseResources has nothing of its own to undo.
        if (intent == null) {
            finish();
            return;
        }

        mGroupEventReceiver = new GroupEventReceiver();
        FeatureManager.getRcsEventRegister().registerReceiver(
                mGroupEventReceiver.getHandlerName(), mGroupEventReceiver);

        LayoutUtils.initWindowLayout(this);
        LayoutUtils.updateNonSplitLayout(this);
        LayoutUtils.initWindowStyle(this);
        initActionBar();
        initGroupList();

        // 初始化Banner
        mBanner = new RcsGroupListBanner();
        mBanner.init(this, conversationObserver,
                mSearchBar, this);
        registerConversationObserver(this, conversationObserver);
        GroupEventRegistry.q(this);
        // Forward mode is on only when the caller extra equals 1; the default -1 keeps normal
        // browsing.
        mIsForwardMode =
                (SafeInterfaceUtils.getIntentIntExtra(intent, "caller", -1) == 1);
        mPreviewDialogMode =
                SafeInterfaceUtils.getIntentIntExtra(intent, "preview_dialog_mode", 0);
        mSharedMessageCount =
                SafeInterfaceUtils.getIntentIntExtra(intent, "shared_message_count", 0);

        mForwardConversationInfo =
                SafeInterfaceUtils.getIntentStringExtra(intent, "forward_conversation_info");
        // start to cache group members
        scheduleSyncQuery(0);
    }

    /**
     * Guards releaseResources so it runs once, since both the home button and onDestroy call it.
     */
    private boolean isDestroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isDestroyed) {
            isDestroyed = true;
            releaseResources();
        }
    }

    //取消注册相关资源
    private void releaseResources() {
        // Unregisters by the literal handler name, which must match what getHandlerName returns at
        // registration.
        FeatureManager.getRcsEventRegister().unregisterReceiver("group_list_view");
        if (mGroupEventReceiver != null) {
            mGroupEventReceiver.removeCallbacksAndMessages(null);
            mGroupEventReceiver = null;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        if (mBanner != null) {
            mBanner.unregisterListeners(conversationObserver);
        }

        if (conversationObserver != null) {
            CspLog.debug(TAG, "unRegisterDatabaseChange");
            getContentResolver().unregisterContentObserver(conversationObserver);
            // Cleared so a second pass cannot unregister again; the banner is given the observer
            // before this so it can drop its own use of it.
            conversationObserver = null;
        }
        GroupEventRegistry.q(null);
        // Removes any pending member-cache run and clears the cache flag, so a delayed
        // scheduleSyncQuery cannot fire after the activity is gone.
        MainHandler.getHandler().removeCallbacks(mSyncRunnable);
        GroupSyncManager.setNeedCacheGroupMembers(false);
        GroupSyncManager.clearGroupMembersCache();
    }


    @Override
    public void onLoadComplete(int restoredState, Cursor c) {
        onSearchResultLoaded(c);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        LayoutUtils.updateWindowLayout(this);
        if (!HwMessageUtils.isSplitOn()) {
            LayoutUtils.updateNonSplitLayout(this);
        } else {
            CspLog.debug(TAG, "It is split on, do nothing");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mSearchBar != null) {
                mSearchBar.hideKeyboard();
            }
            // Marks the activity destroyed before releasing so the later onDestroy skips a second
            // release.
            isDestroyed = true;
            releaseResources();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A search that was active when the activity left the screen is re-run with the keyword
        // still in the search bar instead of re-querying the group list.
        if (mSearchState != SEARCH_ED) {
            queryConversations();
        } else {
            restoreSearch();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBanner.onStart();
    }

    /**
     * Hides the keyboard when a touch on either list ends with ACTION_UP or ACTION_CANCEL; always
     * returns false, so the list still handles the touch itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int curAction;
        if (event == null) {
            return false;
        }
        curAction = event.getAction();
        if (curAction != MotionEvent.ACTION_UP) {
            curAction = event.getAction();
            if (curAction != MotionEvent.ACTION_CANCEL) {
                return false;
            }
        }
        if (mSearchBar != null) {
            mSearchBar.hideKeyboard();
        }
        return false;
    }

    /**
     * Uses the RecyclerView scroll states: 0 is idle and turns the adapter flags off, 1 (dragging)
     * and 2 (settling) turn them on, and any other value is ignored.
     */
    private void handleScrollState(int scrollstate) {
        switch (scrollstate) {
            case 0:
                setAdaptersRefreshing(false);
                return;
            case 1:
            case 2:
                setAdaptersRefreshing(true);
                return;
            default:
                return;
        }
    }

    /**
     * Passes the same flag to both adapters; each is skipped while null.
     */
    private void setAdaptersRefreshing(boolean isRefreshing) {
        if (mListAdapter != null) {
            mListAdapter.setSelectable(isRefreshing);
        }
        if (mSearchListAdapter != null) {
            mSearchListAdapter.setSearchActive(isRefreshing);
        }
    }

    // onTouch & scroll listener
    private RecyclerView.OnScrollListener mScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    if (mSearchBar != null) {
                        mSearchBar.hideKeyboard();
                    }
                    handleScrollState(scrollState);
                }
            };

    private SearchBarController.SearchTextListener mSearchTextWatcher =
            new SearchBarController.SearchTextListener() {
                @Override
                public void onSearchTextChanged(CharSequence text, int before, int start, int count) {
                    final String txt = text.toString();
                    int length = txt.length();
                    if (length > 0) {
                        mSearchState = SEARCH_ED;
                        mSearchString = txt.trim();
                        startSearchQuery();
                        return;
                    }
                    if (!TextUtils.isEmpty(mSearchStringLast) && length == 0) {
                        mSearchState = 1;
                        showGroupList();
                        return;
                    }
                    CspLog.debug(TAG, "Do nothing here");
                }
            };

    /**
     * Closes the cursor itself whenever it is not handed to the adapter, that is when the user has
     * already gone back to the list or there is no sync manager.
     */
    private void onSearchResultLoaded(Cursor cursor) {
        if (mSearchListView.getAdapter() == null) {
            return;
        }
        if (mSearchState == 1
                || mSyncManager == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        int length;
        // Catches up on typing that arrived while the previous job ran: startSearchQuery skipped
        // it then and left mSearchString set. Example: "ab" starts a job, "abc" arrives mid-job
        // and is held, and this result triggers the "abc" search.
        if (!TextUtils.isEmpty(mSearchString)
                && !mSyncManager.hasUnfinishedJob()) {
            startSearchQuery();
        }
        // The adapter takes the cursor even when it is empty, so the old results are replaced
        // before the view is chosen.
        mSearchListAdapter.changeCursor(cursor);
        length = cursor == null ? 0 : cursor.getCount();
        if (length == 0) {
            // With zero rows and a job still running, the current views stay as they are until the
            // next result arrives.
            if (mSyncManager.hasUnfinishedJob()) {
                CspLog.info(TAG, " hasUnfinishedJob");
                return;
            }
            // Zero rows with no pending job hides both lists and shows the empty view in its
            // search type.
            setSearchEmptyVisible(true);
            mSearchListView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            return;
        }
        showSearchList();
        setSearchEmptyVisible(false);
    }

    /**
     * Called from onResume; takes the keyword from the search bar because startSearchQuery has
     * already cleared mSearchString.
     */
    private void restoreSearch() {
        if (mSearchBar == null || mSyncManager == null) {
            return;
        }
        mSearchString = mSearchBar.getKeyword();
        startSearchQuery();
    }

    /**
     * Re-queries the group list on every change under GROUP_SYNC_URI; onChange is delivered
     * through the Handler created with this field.
     */
    private ContentObserver conversationObserver =
            new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfchange) {
                    super.onChange(selfchange);
                    CspLog.debug(TAG, "query database");
                    queryConversations();
                }
            };

    private void registerConversationObserver(Context context, ContentObserver observer) {
        CspLog.debug(TAG, "register database change");
        ContentResolver contentResolver = context.getContentResolver();
        // notifyForDescendants is true, so changes to child URIs also trigger a re-query.
        contentResolver.registerContentObserver(RcsConstants.GROUP_SYNC_URI,
                true, observer);
    }


    /**
     * Shares mEmptyView with the group list; view type 7 is set for the search case, while
     * setGroupEmptyVisible sets 6.
     */
    private void setSearchEmptyVisible(boolean show) {
        if (mEmptyView != null) {
            mEmptyView.setViewType(7);
            mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the group list is empty the search header is hidden as well, since there is nothing to
     * search; it reappears when the list has rows.
     */
    private void setGroupEmptyVisible(boolean show) {
        if (mEmptyView != null && mSearchHeaderView != null) {
            mEmptyView.setViewType(6);
            mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
            mSearchHeaderView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only one search job runs at a time: while one is unfinished the keyword stays in
     * mSearchString and onSearchResultLoaded starts it later.
     */
    private void startSearchQuery() {
        if (mSyncManager == null || mSyncManager.hasUnfinishedJob()
                || TextUtils.isEmpty(mSearchString)) {
            CspLog.info(TAG, "start SearchAsynQuery return");
            return;
        }
        // The keyword is moved into mSearchStringLast and cleared, so the same text is not
        // searched twice.
        mSearchStringLast = mSearchString;
        mSearchString = "";
        mSyncManager.search(mSearchStringLast);
    }

    private void showGroupList() {
        mSearchListView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        setSearchEmptyVisible(false);
    }

    private void showSearchList() {
        mSearchListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        setGroupEmptyVisible(false);
    }

    private final class ConversationQueryHandler extends AsyncQueryHandler {
        public ConversationQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        /**
         * Token 1701 matches the token passed in queryConversations; other tokens are ignored.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 1701:
                    // A null cursor leaves the adapter showing its previous data.
                    if (cursor == null) {
                        CspLog.error(TAG, "CovnersationList onQueryComplete. with null cursor ");
                        return;
                    }

                    mListAdapter.changeCursor(cursor);

                    mListAdapter.notifyDataSetChanged();
                    if (cursor.getCount() == 0){
                        setGroupEmptyVisible(true);
                    } else {
                        setGroupEmptyVisible(false);
                    }

                    // show the banner once the query result is available
                    if (mBanner.isSyncComplete()) {
                        mBanner.setSyncComplete(false);
                        CspLog.debug(TAG, "SYNC_SUCCESS onQueryComplete reset and showBanner");
                        mBanner.showBanner(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles taps for both lists; the adapter passed in decides which cursor the row is read
     * from.
     */
    private class GroupItemClickListener implements HwRecyclerView.OnItemClickListener {

        private ContactCache mForwardCallback;
        private CursorRecyclerAdapter mAdapter;

        /**
         * mForwardCallback comes from whichever adapter type is passed; any other adapter leaves
         * it null.
         */
        GroupItemClickListener(CursorRecyclerAdapter adapter) {
            mAdapter = adapter;
            if (mAdapter instanceof RcsGroupListAdapter) {
                mForwardCallback = ((RcsGroupListAdapter) mAdapter).getGroupInfo();
            }
            if (mAdapter instanceof RcsGroupSearchAdapter) {
                mForwardCallback = ((RcsGroupSearchAdapter) mAdapter).getMatchHelper();
            }
        }

        @Override
        public boolean onItemClick(@NonNull View view, int position, long id) {
            Cursor cursor = mAdapter.getCursorAt(position);
            // A missing or closed cursor means the tap is ignored and reported as not handled.
            if (cursor == null || cursor.isClosed()) {
                return false;
            }
            long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
            String groupId = cursor.getString(cursor.getColumnIndex("name"));
            int threadType = cursor.getInt(cursor.getColumnIndex("thread_type"));
            // In forward mode no chat is opened; the group's id, thread and display name are
            // packed into an intent for the preview dialog, and nothing happens without a network
            // connection.
            if (mIsForwardMode) {
                if (!NetworkUtils.isNetworkConnected(RcsGroupListActivity.this)) {
                    Toast.makeText(RcsGroupListActivity.this,
                            R.string.popupwindow_nonetworkconnection,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                Intent intent = new Intent();
                String name;
                intent.putExtra("Rcs_fwd_is_groupchat", true);
                intent.putExtra("Rcs_fwd_groupid", groupId);
                intent.putExtra("thread_id", threadId);
                String serverSubject = null;
                // The server subject is read only when its feature flag is on; an empty or missing
                // value falls back to the subject column.
                if (FeatureFlags.isServerSubjectEnabled()) {
                    serverSubject = cursor.getString(cursor.getColumnIndexOrThrow("server_subject"));
                }
                if (TextUtils.isEmpty(serverSubject)) {
                    name = cursor.getString(cursor.getColumnIndex("subject"));
                }
                else {
                    name = serverSubject;
                }
                // Without the custom-name helper the subject read above is forwarded as is.
                if (mHwCustConversationListItem != null) {
                    name = mHwCustConversationListItem.getTopicOrDefault(getApplicationContext(),
                            name, getResources(), null, threadId);
                }
                intent.putExtra("Rcs_fwd_name", name);
                forwardToGroup(intent);
                return true;
            }
            // A row with a group id opens the group chat screen; a row without one opens a
            // conversation built from its thread id and thread type.
            if (groupId != null && groupId.length() > 0) {
                EventReporter.reportIncrementCount(getApplicationContext(), 2326);
                Intent intent = new Intent(RcsGroupListActivity.this,
                        RcsGroupChatComposeMessageActivity.class);
                intent.putExtra("bundle_group_id", groupId);
                intent.putExtra("isFromRcsGroupList", true);
                ActivityLauncher.startActivitySafely(RcsGroupListActivity.this, intent);
            } else {
                Intent intent = ConversationIntentFactory.createConversationIntent(
                        RcsGroupListActivity.this, threadId, threadType);
                ActivityLauncher.startActivitySafely(RcsGroupListActivity.this, intent);
            }

            return true;
        }
    }

    /**
     * Dismisses and drops any previous progress dialog first; a null intent then returns without
     * showing the preview.
     */
    public void forwardToGroup(Intent intent) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        if (intent == null) {
            return;
        }
        String fromRcsName = SafeInterfaceUtils.getIntentStringExtra(intent,
                "Rcs_fwd_name");

        // The name is converted with getLTRString before it is shown in the dialog.
        String rtlName = HwMessageUtils.getLTRString(fromRcsName);
        ForwardMessageUtils.showPreviewDialog(this, intent,
                mPreviewDialogMode, mSharedMessageCount, rtlName, 1,
                new ForwardPreviewDialog.ForwardCallback() {

                    @Override
                    public String getForwardConversationInfo() {
                        return mForwardConversationInfo;
                    }

                    @Override
                    public void onForwardResult(Intent result) {
                        // Confirming the forward returns the result intent to the caller and
                        // finishes this activity.
                        finishWithResult(result);
                    }
                });
    }

    //================================群相关===================================

    // 执行同步查询

    private void scheduleSyncQuery(long delayMillis) {
        // Removing the pending runnable before posting means a burst of calls gives a single cache
        // rebuild. Example: three group events 300 ms apart each post with 1000 ms, and only the
        // last runs, 1000 ms after it.
        GroupSyncManager.setNeedCacheGroupMembers(true);
        MainHandler.getHandler().removeCallbacks(mSyncRunnable);
        MainHandler.getHandler().postDelayed(mSyncRunnable, delayMillis);
    }


    /**
     * A false result, such as a failed group operation, leaves the list, the cache and the
     * schedule untouched.
     */
    private void refreshAfterChange(boolean result) {
        if (result) {
            queryConversations();
            // GroupCache is cleared after the query starts and before the member cache is rebuilt
            // one second later.
            GroupCache.getInstance().clearAll();
            scheduleSyncQuery(1000L);
        }
    }

    /**
     * 查询群聊列表
     */
    public void queryConversations() {
        // An SQLiteException while starting the query is logged and swallowed, so the list keeps
        // its current cursor.
        try {
            Conversation.setContextForQuery(MmsApp.getApplication().getApplicationContext());
            ConversationQueryService.getInstance()
                    .startGroupQuery(mQueryHandler, 1701, RcsGroupListActivity.this, 200, false);
        } catch (SQLiteException exception) {
            CspLog.error(TAG, "startAsyncQuery sql query might occur exception.");
        }
    }

    @Override
    public void onGroupDataChanged() {
        queryConversations();
    }

    // 同步完成刷新会话列表
    @Override
    public void onSyncReady() {
        CspLog.debug(TAG, "query database when sync completed successfully");
        queryConversations();
    }

    @Override
    public void onWindowInsetsChanged(WindowInsets insets) {
        super.onWindowInsetsChanged(insets);
        int curInsets = SafeInsetsUtils.getRotation();
        // Padding of both lists is refreshed only when the rotation value differs from the last
        // one stored, which is then updated on every call.
        if (SafeInsetsUtils.isValueChanged(curInsets, mMLastInsets)) {
            SafeInsetsUtils.refreshPadding(mListView);
            SafeInsetsUtils.refreshPadding(mSearchListView);
        }
        mMLastInsets = curInsets;
    }
}
