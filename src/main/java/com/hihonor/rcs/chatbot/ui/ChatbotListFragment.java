/*
 * Builds the chatbot home screen with three grids: recently used chatbots read synchronously from
 * the database that getBackgroundMaapDatabase returns, favorite chatbots loaded through an
 * asynchronous content query, and recommended chatbots fetched in the background when the
 * recommend feature flag is on. It also offers search, QR-code scan and nearby-chatbot entries.
 * onCreate registers a weakly held cache listener and an RCS event handler, onCreateView inflates
 * the layout and binds views, and onActivityCreated attaches adapters and starts the first loads,
 * so the views must exist before the adapters are set. Background callbacks post to the main
 * handler before touching views. A scanned code is parsed as a deeplink, resolved through a
 * chatbot request and opened as a compose screen, and camera and location prompts store a
 * timestamp so that a denial that comes back quickly leads to the app settings page.
 */
package com.hihonor.rcs.chatbot.ui;

import app.alvavio.LocationNoticeUtil;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.rcs.api.ChatbotRequestCallback;

import com.android.mms.data.Conversation;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.android.widget.HwGridView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.foldscreen.FoldDeviceUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarHelper;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.NoMessageView;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.IntentFilterMatchLogger;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.rcs.base.BaseRcsEventHandler;
import com.hihonor.rcs.chatbot.entitiy.DeeplinkData;
import com.hihonor.rcs.chatbot.manager.ChatbotCacheManager;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwsearchview.widget.HwSearchView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import chatbot.ChatbotInfo;
import chatbot.ChatbotUri;

import app.notice.UserAgreementNotice;

import app.rcs3.FeatureFlags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.media.ToastUtils;

import config.BuildFlags;

import scan.ScanHelper;

public class ChatbotListFragment extends BaseComposeFragment implements View.OnClickListener {
    public static final String TAG = "ChatbotList";

    public static final int DIGATAL_NUMBER_ONE = -1;
    /**
     * Passed to both cancelOperation and startQuery, and checked again in onQueryComplete, so only
     * results of the favorites query update the favorites grid.
     */
    public static final int QUERY_LOCAL_CHATBOT_LIST_TOKEN = 1;
    private static final int CAMERA_REQUEST_CODE = 17;
    /**
     * Used for the location permission prompt and for the settings page opened after a quick
     * denial; onActivityResult rechecks the location permission under this code.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    /**
     * Request code given to the scan activity; onActivityResult routes a successful result with
     * this code to dealScanResult.
     */
    public static final int REQUEST_CODE_SCAN_ONE = 100;
    /**
     * Count passed to getChatbotListRecentUsed when the recent grid is loaded.
     */
    private static final int RECENT_CHATBOT_COUNT = 20;

    /**
     * Wrapper handed to ChatbotCacheManager in onCreate and removed in onDestroy; the strong
     * reference to the listener is the mChatbotUpdateListener field, so the listener stays
     * reachable for as long as this fragment is.
     */
    private WeakReference<ChatbotCacheManager.ChatbotUpdateListener> mWeakChatbotListener;

    private RcsEventHandler mRcsEventHandler;
    private HwScrollView mListContainer;
    private HwImageView mSearchRightButton;
    private HwImageView mNeighborButton;

    /**
     * Read in onCreate and updated by RcsEventHandler; it gates search and nearby, and chooses
     * between the empty recommend view (logged in) and the loading text (not logged in).
     */
    private boolean mIsRcsLogin;
    private View mRecentGridParent;
    private NoMessageView mNoRecentLayout;
    private HwGridView mRecentGrid;
    private RcsChatbotBannerAdapter mRecentAdapter;
    /**
     * Created once in onActivityCreated and shared with mRecentAdapter; reloads clear and refill
     * this same list instead of replacing it, and the more entry copies it.
     */
    private List<ChatbotInfo> mRecentChatbots;

    private NoMessageView mNoMyChatbot;
    private HwGridView mMyChatbotGrid;
    private RcsChatbotBannerAdapter mMyChatbotAdapter;
    /**
     * Filled only by LocalChatbotListAsyncQueryHandler from rows whose favorite column is 1.
     */
    private List<ChatbotInfo> mLocalChatbotList;
    private View mMyChatbotGridParent;

    private HwGridView mRecommendListView;
    private NoMessageView mNoRecommend;
    private View mRecommendListViewParent;
    private RcsChatbotBannerAdapter mRecommendAdapter;
    /**
     * Created only when the recommend flag is on, so it stays null otherwise and the recommend
     * callback returns early.
     */
    private List<ChatbotInfo> mRecommendChatbotList;
    private HwTextView mRecommendLoadingTextView;
    private LinearLayout mRecommendParentView;

    private ActionBarHelper mActionBar;
    private LinearLayout mMyChatbotLayout;
    private RelativeLayout mDownloadingRecommend;
    private LocalChatbotListAsyncQueryHandler mQueryHandler;

    /**
     * Rotation seen on the previous insets change, starting at 0; it is compared with the new
     * rotation to decide whether padding is refreshed.
     */
    private int mLastRotate = 0;

    /**
     * The reload is posted to the main handler, so initData, which changes view visibility and
     * adapters, runs on the main thread whichever thread reports the cache update.
     */
    private ChatbotCacheManager.ChatbotUpdateListener mChatbotUpdateListener =
        new ChatbotCacheManager.ChatbotUpdateListener() {
        @Override
        public void onChatbotUpdate() {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }
    };

    /**
     * Callback for the recommended-list request made in onActivityCreated and after each login or
     * service event. Only the failure path and the all-recommend path change the UI, and both post
     * that work to the main handler.
     */
    private ChatbotRequestCallback mChatbotListener = new ChatbotRequestCallback() {
        @Override
        public void onRequestChatbotSucceed(ChatbotInfo chatbot) {
            CspLog.info(TAG, "Query chatbot list onRequestChatbotSucceed, chatbot=" + (chatbot == null));
        }

        @Override
        public void onRequestChatbotListSucceed(List<ChatbotInfo> chatbots, List<ChatbotInfo> otherChatbots,
            int startIndex, int pageCount) {
        }

        @Override
        public void onRequestFailed(int reason) {
            CspLog.debug(TAG, "Query chatbot list fail, code=" + reason);
            // On failure the spinner is hidden and the section stays visible with its grid hidden.
            // When logged in the empty view shows; when not logged in the loading text shows
            // instead.
            MainHandler.getHandler().post(() -> {
                if (mDownloadingRecommend != null) {
                    mDownloadingRecommend.setVisibility(View.GONE);
                }
                mRecommendParentView.setVisibility(View.VISIBLE);
                mRecommendListViewParent.setVisibility(View.GONE);
                mNoRecommend.setVisibility(mIsRcsLogin ? View.VISIBLE : View.GONE);
                mRecommendLoadingTextView
                    .setVisibility(mIsRcsLogin ? View.GONE : View.VISIBLE);
            });
        }

        @Override
        public void requestAllRecommendChatbotsSucceed(List<ChatbotInfo> allRecommendBots) {
            // A null result is dropped before logging, so the size call below cannot fail.
            if (allRecommendBots == null) {
                return;
            }
            CspLog.info(TAG, "DiscoverChatbotListener allRecommendBots=" + allRecommendBots.size());
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The post can run after the host activity is finishing or the fragment is
                    // detached, and the result is then discarded.
                    if ((getActivity() == null)
                        || (getActivity().isFinishing())
                        || (getActivity().isDestroyed())) {
                        return;
                    }

                    if (!isAdded()) {
                        return;
                    }
                    // Both are created only in the flag-on branch of onActivityCreated, so a null
                    // here means there is no recommend grid to fill.
                    if (mRecommendChatbotList == null || mRecommendAdapter == null) {
                        return;
                    }
                    if (mDownloadingRecommend != null) {
                        mDownloadingRecommend.setVisibility(View.GONE);
                    }
                    mRecommendListView.setFocusable(false);
                    if (allRecommendBots == null || allRecommendBots.size() == 0) {
                        mRecommendParentView.setVisibility(View.VISIBLE);
                        mRecommendListViewParent.setVisibility(View.GONE);
                        mNoRecommend.setVisibility(mIsRcsLogin ? View.VISIBLE : View.GONE);
                        mRecommendLoadingTextView
                            .setVisibility(mIsRcsLogin ? View.GONE : View.VISIBLE);
                    } else {
                        // The new bots are copied into the list the adapter was built with, then
                        // updateParticipants redraws the grid from it.
                        mRecommendChatbotList.clear();
                        mRecommendChatbotList.addAll(allRecommendBots);

                        mRecommendParentView.setVisibility(View.VISIBLE);
                        mRecommendListViewParent.setVisibility(View.VISIBLE);
                        mNoRecommend.setVisibility(View.GONE);
                        mRecommendLoadingTextView.setVisibility(View.GONE);
                        mRecommendAdapter.updateParticipants(mRecommendChatbotList);
                    }
                }
            });
        }
    };

    /**
     * One listener serves all three grids and is also given to each adapter. A tap is ignored when
     * isFastClick reports a rapid repeat.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == null || view == null) {
                return;
            }
            if (isFastClick()) {
                return;
            }
            Adapter adapter = parent.getAdapter();
            RcsChatbotBannerAdapter bannerAdapter =
                adapter instanceof RcsChatbotBannerAdapter ? (RcsChatbotBannerAdapter) adapter : null;
            // getItem returns an Optional, and a non-adapter parent also yields null. Any tap
            // without a chatbot falls through to the branch for the more entry.
            ChatbotInfo chatbotInfo = bannerAdapter != null ? bannerAdapter.getItem(position).orElse(null) : null;
            if (chatbotInfo != null) {
                ChatbotUtils.startChatbotConversation(getContext(), chatbotInfo);
            } else {
                // Position 11 holds the entry that opens the full chatbot list
                if (position == 11) {
                    Intent intent = new Intent(getActivity(), RcsMoreChatbotActivity.class);
                    ArrayList<ChatbotInfo> allBots = new ArrayList<>();

                    // The grid is identified by reference, and the more screen receives that
                    // grid's full list under the chatbots extra. A parent matching none of the
                    // three sends an empty list.
                    if (parent == mRecentGrid) {
                        allBots.addAll(mRecentChatbots);
                    } else if (parent == mMyChatbotGrid) {
                        allBots.addAll(mLocalChatbotList);
                    } else if (parent == mRecommendListView) {
                        allBots.addAll(mRecommendChatbotList);
                    } else {
                        CspLog.debug(TAG, "not need add chatbots.");
                    }

                    intent.putParcelableArrayListExtra("chatbots", allBots);
                    ActivityLauncher.startActivitySafely(getContext(), intent);
                }
                // This log is written on every tap without a chatbot, including right after the
                // more screen is launched.
                CspLog.debug(TAG, "Chatbot is null, can't open compose.");
            }
        }
    };

    /**
     * Only when a theme is applied does this recolor a grid container's GradientDrawable
     * background to the transparent color resource. A null view, a missing background or any other
     * drawable type leaves it unchanged. The existing drawable is recolored in place.
     */
    private void setBackgroundInThemes(View parentView) {
        if (!LayoutUtils.isThemeApplied(getResources())) {
            return;
        }

        Drawable drawable = parentView != null ? parentView.getBackground() : null;
        if (drawable == null || !(drawable instanceof GradientDrawable)) {
            return;
        }
        ((GradientDrawable) parentView.getBackground())
            .setColor(getResources().getColor(R.color.background_transparent, getContext().getTheme()));
    }

    /**
     * Looks up and wires every view that later steps use. It runs from onCreateView, before
     * onActivityCreated sets adapters on these grids, so the grid fields must be non-null by then.
     */
    private void initView(View rootView) {
        mListContainer = rootView.findViewById(R.id.chatbot_list_container);

        mSearchRightButton = (HwImageView) rootView.findViewById(R.id.chatbot_search_right_view);
        mSearchRightButton.setOnClickListener(this);

        mNeighborButton = rootView.findViewById(R.id.rcs_chatbot_neighbor);
        if (mNeighborButton != null) {
            mNeighborButton.setImageResource(LayoutUtils.isThemeApplied(getContext().getResources()) ?
                R.drawable.chatbot_location_theme : R.drawable.chatbot_location);
            mNeighborButton.setOnClickListener(this);

            // The nearby entry is shown only with the recommend flag, matching the recommend
            // section below.
            if (FeatureFlags.isChatbotRecommendEnabled()) {
                mNeighborButton.setVisibility(View.VISIBLE);
            } else {
                mNeighborButton.setVisibility(View.GONE);
            }
        }

        setSearchViewClickListener(rootView);

        mRecommendListViewParent = rootView.findViewById(R.id.recommend_listview_parent);
        setBackgroundInThemes(mRecommendListViewParent);

        mRecommendListView = (HwGridView) rootView.findViewById(R.id.recommend_listview);
        mRecommendListView.setOnItemClickListener(itemClickListener);

        mNoRecommend = rootView.findViewById(R.id.no_recomond_layout);
        mNoRecommend.setViewType(14);
        mRecommendLoadingTextView = rootView.findViewById(R.id.recommend_loading);

        mRecommendParentView = rootView.findViewById(R.id.recommend_parent);
        mDownloadingRecommend = rootView.findViewById(R.id.loading_recomm);
        // When the flag is off, the whole recommend section is hidden and no recommend adapter or
        // request is ever made.
        if (FeatureFlags.isChatbotRecommendEnabled()) {
            mRecommendParentView.setVisibility(View.VISIBLE);
        } else {
            mRecommendParentView.setVisibility(View.GONE);
        }

        mNoRecentLayout = rootView.findViewById(R.id.no_recent_layout);
        mNoRecentLayout.setViewType(12);
        mRecentGridParent = rootView.findViewById(R.id.recnet_grid_parent);
        setBackgroundInThemes(mRecentGridParent);

        mRecentGrid = (HwGridView) rootView.findViewById(R.id.recent_grid);
        mRecentGrid.setOnItemClickListener(itemClickListener);

        mMyChatbotLayout = (LinearLayout) rootView.findViewById(R.id.local_container);
        mMyChatbotGridParent = rootView.findViewById(R.id.local_grid_parent);
        setBackgroundInThemes(mMyChatbotGridParent);

        mMyChatbotGrid = (HwGridView) rootView.findViewById(R.id.local_grid);
        mMyChatbotGrid.setOnItemClickListener(itemClickListener);

        mNoMyChatbot = rootView.findViewById(R.id.no_fav_layout);
        mNoMyChatbot.setViewType(13);
    }

    /**
     * Reloads the recent grid synchronously and starts the asynchronous favorites query. It is
     * called from onActivityCreated and after every cache update.
     */
    private void initData() {
        startRecentQuery();
        startLocalQuery();
    }

    /**
     * Restyles the embedded search view and makes its edit text act as a button that opens the
     * search screen instead of accepting input here.
     */
    private void setSearchViewClickListener(View rootView) {
        HwSearchView hwSearchView = rootView.findViewById(R.id.inner_search_view);


        LinearLayout searchbar = hwSearchView.findViewById(R.id.hwsearchview_search_bar);
        if (LayoutUtils.isThemeApplied(getContext().getResources())) {
            hwSearchView.findViewById(R.id.search_plate)
                .setBackgroundResource(R.drawable.message_search_view_edit_bg);
        }
        // Only the right padding is replaced with the dimension; the left, top and bottom padding
        // stay as the layout set them.
        int padding = getContext().getResources()
            .getDimensionPixelSize(R.dimen.magic_dimens_element_horizontal_large);
        searchbar.setPadding(searchbar.getPaddingLeft(), searchbar.getPaddingTop(),
            padding, searchbar.getPaddingBottom());

        View searchEditText = rootView.findViewById(R.id.chatbot_search_edittext);

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search needs an RCS login; without one, the same loading toast as the nearby
                // entry is shown.
                if (mIsRcsLogin) {
                    Intent intent = new Intent(getContext(), RcsChatbotSearchActivity.class);
                    ActivityLauncher.startActivitySafely(getContext(), intent);
                } else {
                    Toast
                        .makeText(getContext(), R.string.rcs_recommend_chatbot_loading_toast, Toast.LENGTH_LONG)
                        .show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Leaving edit mode switches it off and then re-applies the title settings.
        mActionBar = new ActionBarHelper(getActivity(), new ActionBarHelper.ExitEditModeListener() {
            @Override
            public void onExitEditMode() {
                mActionBar.setEditMode(false);
                initActionBarTitle();
            }
        });
        // The title setup runs once here and again after each exit from edit mode.
        initActionBarTitle();

        // Lists and adapters are created here, not in onCreateView, and initData runs only after
        // both adapters exist so the first load can hand results to them.
        mRecentChatbots = new ArrayList<ChatbotInfo>();
        mRecentAdapter = new RcsChatbotBannerAdapter(getContext(), mRecentChatbots);
        mRecentAdapter.setOnItemClickListener(itemClickListener);
        mRecentGrid.setAdapter(mRecentAdapter);

        mLocalChatbotList = new ArrayList<ChatbotInfo>();
        mMyChatbotAdapter = new RcsChatbotBannerAdapter(getContext(), mLocalChatbotList);
        mMyChatbotAdapter.setOnItemClickListener(itemClickListener);
        mMyChatbotGrid.setAdapter(mMyChatbotAdapter);
        initData();

        // The recommend adapter and the background request exist only with the flag; the results
        // come back through mChatbotListener.
        if (FeatureFlags.isChatbotRecommendEnabled()) {
            mRecommendChatbotList = new ArrayList<ChatbotInfo>();
            mRecommendAdapter = new RcsChatbotBannerAdapter(getContext(), mRecommendChatbotList);
            mRecommendAdapter.setOnItemClickListener(itemClickListener);
            mRecommendListView.setAdapter(mRecommendAdapter);
            FeatureManager.getBackgroundMaapRequest()
                .requestRecommendChatbotList(mChatbotListener);
        }
    }

    private void initActionBarTitle() {
        if (mActionBar == null) {
            return;
        }
        mActionBar.setShowCustomEnabled(false);
        mActionBar.setHomeAsUpEnabled(true);
        mActionBar.setTitleText(getContext().getResources().getString(R.string.rcs_chatbot));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an inflater no view is returned, and initView is skipped.
        if (inflater == null) {
            return null;
        }
        // Hides the custom action bar view before the layout is inflated.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayShowCustomEnabled(false);
        }
        View rootView = inflater.inflate(R.layout.rcs_chatbot_list_fragment, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: the same wrapper is removed, and the receiver name matches
        // RcsEventHandler.getHandlerName.
        ChatbotCacheManager.removeListener(mWeakChatbotListener);
        FeatureManager.getRcsEventRegister().unregisterReceiver("chat_bot_activity");
        // Pending handler messages are cleared before the reference is dropped, so none run after
        // destruction.
        mRcsEventHandler.removeCallbacksAndMessages(null);
        mRcsEventHandler = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as consumed, and only the home item triggers back navigation.
        if (item == null) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeakChatbotListener = new WeakReference<>(mChatbotUpdateListener);
        ChatbotCacheManager.addListener(mWeakChatbotListener);
        mIsRcsLogin = FeatureManager.getBackgroundRcsProfile().rcsIsLogin();
        mRcsEventHandler = new RcsEventHandler();
        FeatureManager.getRcsEventRegister().registerReceiver("chat_bot_activity",
            mRcsEventHandler);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (isFastClick()) {
            return;
        }
        // The scan icon starts the camera flow. The nearby icon needs a login, and it needs the
        // service notice to be accepted before the location flow starts.
        int id = v.getId();
        if (id == R.id.chatbot_search_right_view) {
            startScan();
        } else if (id == R.id.rcs_chatbot_neighbor) {
            if (mIsRcsLogin) {
                if (!UserAgreementNotice.isServiceNoticeAccepted(getContext())) {
                    // When the notice has not been accepted, startNeighbor runs only through the
                    // dialog's callback.
                    LocationNoticeUtil.showNoticeDialog(getContext(), () -> startNeighbor());
                } else {
                    startNeighbor();
                }
            } else {
                Toast.makeText(getContext(), R.string.rcs_recommend_chatbot_loading_toast, Toast.LENGTH_LONG)
                    .show();
            }
        }
    }

    private void startScan() {
        // On a fold device where isNotSupportShowing reports true, the not-supported service is
        // bound and no scan starts.
        if (FoldDeviceUtils.isNotSupportShowing()) {
            FoldDeviceUtils.bindNotSupportService();
            CspLog.error(TAG, "startScan bindExtScreenNotSupportService return");
            return;
        }
        // With the camera permission the scan activity starts under code 100. Without it, the
        // request time is stored first, then the prompt uses code 1, which
        // onRequestPermissionsResult matches to call startScan again after a grant.
        if (hasPermission("android.permission.CAMERA")) {
            ScanHelper.startScanActivity(getActivity(), REQUEST_CODE_SCAN_ONE);
        } else {
            MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
            BuildFlags.requestPermissions(getActivity(), new String[] {"android.permission.CAMERA"},
                1);
        }
    }

    private boolean hasPermission(String permission) {
        return getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the nearby screen when fine location is granted, and otherwise starts the location
     * permission request.
     */
    private void startNeighbor() {
        updateForPermissionState(hasPermission("android.permission.ACCESS_FINE_LOCATION"));
    }

    private void updateForPermissionState(boolean permissionGranted) {
        if (permissionGranted) {
            Intent intent = new Intent(getContext(), RcsChatbotNeighborActivity.class);
            ActivityLauncher.startActivitySafely(getContext(), intent);
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Queries the chatbot provider for rows with favorite = 1, with no projection or sort order.
     * The rows arrive in LocalChatbotListAsyncQueryHandler.onQueryComplete on the looper of the
     * thread that built the handler.
     */
    private void startLocalQuery() {
        mQueryHandler = new LocalChatbotListAsyncQueryHandler(getContext().getContentResolver());
        mQueryHandler.cancelOperation(QUERY_LOCAL_CHATBOT_LIST_TOKEN);
        mQueryHandler.startQuery(QUERY_LOCAL_CHATBOT_LIST_TOKEN, null,
            ChatbotUri.chatbotUri,
            null,
            "favorite = ?",
            new String[] {"1"},
            null);
    }

    /**
     * Runs the recent-used database read on the calling thread, which is the main thread from
     * onActivityCreated and from the posted cache update.
     */
    private void startRecentQuery() {
        List<ChatbotInfo> chatbotInfos = FeatureManager.getBackgroundMaapDatabase()
            .getChatbotListRecentUsed(RECENT_CHATBOT_COUNT);

        if (chatbotInfos != null && chatbotInfos.size() > 0) {
            mRecentGrid.setVisibility(View.VISIBLE);
            mNoRecentLayout.setVisibility(View.GONE);
            // Each recent chatbot is put into the cache before the grid is updated.
            for (ChatbotInfo chatbotInfo : chatbotInfos) {
                ChatbotCacheManager.putToCache(chatbotInfo);
            }
            if (mRecentChatbots != null) {
                mRecentChatbots.clear();
                mRecentChatbots.addAll(chatbotInfos);
            }
            if (mRecentAdapter != null) {
                mRecentAdapter.updateParticipants(mRecentChatbots);
            }
        } else {
            // With no recent chatbots only visibility changes; the list and adapter keep whatever
            // they held before.
            mRecentGrid.setVisibility(View.GONE);
            mNoRecentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the first result is read. Example: the prompt is stored at 1000 ms and denied at 1300
     * ms, so 300 < 500 and the settings page opens; a denial at 2000 ms gives 1000 and nothing
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (permissions == null || permissions.length == 0) {
            CspLog.warn(TAG, "onRequestPermissionsResult permissions null.");
            return;
        }
        if (results == null || results.length == 0) {
            CspLog.warn(TAG, "onRequestPermissionsResult grantResults null.");
            return;
        }

        long now = System.currentTimeMillis();
        int result = results[0];
        // A denial within 500 ms of the request leads to the app settings page
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                updateForPermissionState(true);
            } else {
                if ((now - MmsPlatformUtil.getLastSyncTime()) < 500) {
                    gotoPackageSettings(getActivity(), LOCATION_PERMISSION_REQUEST_CODE);
                }
            }
        } else if (requestCode == 1) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                if ((now - MmsPlatformUtil.getLastSyncTime()) < 500) {
                    gotoPackageSettings(getActivity(), 1);
                }
            }
        } else {
            CspLog.info(TAG, "not request other permissions");
        }
    }

    /**
     * Opens this package's application details page as a new task under the given request code,
     * and an ActivityNotFoundException is only logged. A null activity does nothing.
     */
    private static void gotoPackageSettings(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + activity.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        IntentExEx.addHwFlags(intent, 16);
        IntentFilterMatchLogger.logActivityMatch(activity, intent);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CspLog.debug(TAG, "ActivityNotFoundException when go to settings");
        }
    }

    /**
     * Results are handled only when they are RESULT_OK and carry data. For the location code the
     * permission is checked again, because the settings page itself does not report it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN_ONE:
                    dealScanResult(data);
                    break;
                case LOCATION_PERMISSION_REQUEST_CODE:
                    if (hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                        updateForPermissionState(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns a scan result into a deeplink and rejects it with a toast at each failed step: an
     * empty result, an unparsable deeplink, a non-bot-platform link (the toast shows the scanned
     * text), or an empty recipient.
     */
    private void dealScanResult(Intent data) {
        String scanResult = ScanHelper.getScanResult(data, "ChatbotList");
        if (!TextUtils.isEmpty(scanResult)) {
            DeeplinkData deeplinkData =
                DeeplinkData.getData(Uri.parse(scanResult)).orElse(null);
            if (deeplinkData == null) {
                toastScanCodeError();
                return;
            }
            if (!deeplinkData.isBotPlatForm()) {
                toastChatbotNotAvailable(scanResult);
                return;
            }
            String recipient = deeplinkData.getRecipient();
            if (TextUtils.isEmpty(recipient)) {
                toastScanCodeError();
                return;
            }
            // Without a service id in the link, one is built from the recipient; for example,
            // recipient R gives sip:R, which is then requested.
            String serviceId = !TextUtils.isEmpty(deeplinkData.getServiceId()) ? deeplinkData.getServiceId()
                : "sip:" + recipient;
            dealDeeplinkData(scanResult, deeplinkData, recipient, serviceId);
        } else {
            toastScanCodeError();
        }
    }

    /**
     * Resolves the service id in the background and picks the conversation address. A chatbot with
     * a label opens with the derived service id. A chatbot without a label, or a null chatbot,
     * opens addressed by the recipient only when the link carried its own service id, and
     * otherwise shows not available.
     */
    private void dealDeeplinkData(String scanResult, DeeplinkData deeplinkData, String recipient, String serviceId) {
        FeatureManager.getBackgroundMaapRequest()
            .requestChatbot(serviceId, new ChatbotRequestCallback() {

                @Override
                public void onRequestChatbotSucceed(ChatbotInfo chatbot) {
                    if (chatbot != null) {
                        if (chatbot.getLabel() != null) {
                            startChatbotConversation(recipient, serviceId, scanResult, deeplinkData);
                        } else {
                            if (deeplinkData.getServiceId() != null) {
                                startChatbotConversation(recipient, recipient, scanResult, deeplinkData);
                            } else {
                                toastChatbotNotAvailable();
                            }
                        }
                    } else {
                        if (deeplinkData.getServiceId() != null) {
                            startChatbotConversation(recipient, recipient, scanResult, deeplinkData);
                        } else {
                            toastChatbotNotAvailable();
                        }
                    }
                }

                @Override
                public void onRequestFailed(int code) {
                    // A failure with code 999, or a link without its own service id, shows not
                    // available. Any other failure still opens a conversation, with a null service
                    // id, so it is addressed by the recipient alone.
                    if (deeplinkData.getServiceId() == null || code == 999) {
                        toastChatbotNotAvailable();
                    } else {
                        startChatbotConversation(recipient, null, scanResult, deeplinkData);
                    }
                }

                @Override
                public void onRequestChatbotListSucceed(List<ChatbotInfo> favoriteChatbotList, List<ChatbotInfo> recentContactChatbotInfoList, int start, int totalCount) {
                }

                @Override
                public void requestAllRecommendChatbotsSucceed(List<ChatbotInfo> list) {
                }
            });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetActionbarHeight();
    }

    /**
     * Each early return covers a missing activity, action bar, custom view or a non-ViewGroup
     * parent. When all are present, the custom view's parent is set to the split action bar height
     * h, and the list container's top padding becomes h plus the multi-window extra padding.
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
        View customView = actionBar.getCustomView();
        if (customView == null) {
            return;
        }
        customView.invalidate();
        ViewParent customParent = customView.getParent();
        if (!(customParent instanceof ViewGroup)) {
            return;
        }
        ViewGroup customParentView = (ViewGroup) customParent;
        ViewGroup.LayoutParams customLayout = customParentView.getLayoutParams();
        int h = HwMessageUtils.getSplitActionBarHeight(getContext());
        customLayout.height = h;
        customParentView.setLayoutParams(customLayout);
        mListContainer.setPaddingRelative(0, h +
            LayoutUtils.getExtraTopPadding(isInMultiWindowMode()), 0, 0);
    }

    /**
     * The request time is stored before prompting, so onRequestPermissionsResult can measure how
     * fast a denial came back.
     */
    private void requestLocationPermission() {
        MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
        BuildFlags.requestPermissions(getActivity(), new String[] {"android.permission.ACCESS_FINE_LOCATION"},
            LOCATION_PERMISSION_REQUEST_CODE);
    }

    private void toastChatbotNotAvailable() {
        ToastUtils.showToast(getContext(),
            getContext().getResources().getText(R.string.rcs_chatbot_not_available).toString(), Toast.LENGTH_SHORT);
    }

    /**
     * dealScanResult uses this overload to show the scanned text itself as the toast.
     */
    private void toastChatbotNotAvailable(String text) {
        ToastUtils.showToast(getContext(), text, Toast.LENGTH_SHORT);
    }

    private void toastScanCodeError() {
        ToastUtils.showToast(getContext(),
            getContext().getResources().getText(R.string.rcs_chatbot_scan_code_error).toString(), Toast.LENGTH_SHORT);
    }

    /**
     * The thread id comes from the service id, or from the recipient when the service id is empty.
     * With no service id the intent carries only the address; otherwise it carries the service id
     * as both chatbot_service_id and address, plus the scanned URI as data. The prefilled body is
     * added only when the link has no suggestions.
     */
    private void startChatbotConversation(String recipient, String serviceId, String strUri,
        DeeplinkData deeplinkData) {
        Conversation.setIsBeiDouMessage(false);
        long threadId = Conversation.getOrCreateThreadId(getActivity(),
            TextUtils.isEmpty(serviceId) ? recipient : serviceId);
        Intent composeIntent = ComposeMessageActivity.createIntent(getActivity(), threadId);
        String body = TextUtils.isEmpty(deeplinkData.getBody()) ? null : deeplinkData.getBody();
        String suggestions = deeplinkData.getSuggestions();
        composeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (TextUtils.isEmpty(serviceId)) {
            composeIntent.setData(null);
            composeIntent.putExtra("address", recipient);
        } else {
            composeIntent.putExtra("chatbot_service_id", serviceId);
            composeIntent.putExtra("address", serviceId);
            composeIntent.setData(Uri.parse(strUri));
        }
        composeIntent.putExtra("is_honor_forward_message", true);
        if (TextUtils.isEmpty(suggestions)) {
            composeIntent.putExtra("sms_body", body);
        }

        ActivityLauncher.startActivitySafely(getContext(), composeIntent);
        // The host activity is finished after the compose screen is launched, so back does not
        // return to this list.
        getActivity().finish();
    }

    /**
     * Receives RCS events under the name chat_bot_activity. Login status changes and service
     * connections both refresh mIsRcsLogin and request the recommend list again, whether or not
     * the recommend flag is on; a null bundle is logged and the base handler is not called.
     */
    private class RcsEventHandler extends BaseRcsEventHandler {
        @Override
        protected void handleLoginStatusChanged(Bundle msgInfo) {
            if (msgInfo == null) {
                CspLog.warn(TAG, "handleLoginStatusChanged msgInfo null.");
                return;
            }
            super.handleLoginStatusChanged(msgInfo);
            mIsRcsLogin = msgInfo.getBoolean("is_rcs_login");
            FeatureManager.getBackgroundMaapRequest()
                .requestRecommendChatbotList(mChatbotListener);
        }

        @Override
        protected void handleServiceConnected(Bundle msgInfo) {
            if (msgInfo == null) {
                CspLog.warn(TAG, "handleServiceConnected msgInfo null.");
                return;
            }
            super.handleServiceConnected(msgInfo);
            mIsRcsLogin = msgInfo.getBoolean("is_rcs_login");
            FeatureManager.getBackgroundMaapRequest()
                .requestRecommendChatbotList(mChatbotListener);
        }

        @Override
        public String getHandlerName() {
            return "chat_bot_activity";
        }
    }

    /**
     * Forwards the insets to the platform action bar view found by its identifier. The list
     * padding is refreshed only when SafeInsetsUtils reports that the rotation changed, and the
     * stored rotation is updated on every call.
     */
    @Override
    public void onWindowInsetsChanged(WindowInsets windowInsets) {
        super.onWindowInsetsChanged(windowInsets);
        Activity activity = getActivity();
        if (activity != null) {
            int resId = activity.getResources().getIdentifier("action_bar", "id", "android");
            View actionBar = activity.findViewById(resId);
            if (actionBar != null) {
                actionBar.dispatchApplyWindowInsets(windowInsets);
            }
        }
        int newRotate = SafeInsetsUtils.getRotation();
        if (SafeInsetsUtils.isValueChanged(newRotate, mLastRotate)) {
            SafeInsetsUtils.refreshPadding(mListContainer);
        }
        mLastRotate = newRotate;
    }

    /**
     * Fills the favorites grid from the query cursor, caching each parsed chatbot.
     */
    private class LocalChatbotListAsyncQueryHandler extends AsyncQueryHandler {
        LocalChatbotListAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (token != QUERY_LOCAL_CHATBOT_LIST_TOKEN) {
                return;
            }

            try {
                mMyChatbotLayout.setVisibility(View.VISIBLE);
                // An empty or null result shows the empty view and notifies the adapter without
                // clearing mLocalChatbotList.
                if (cursor == null || cursor.getCount() <= 0) {
                    mMyChatbotGrid.setVisibility(View.GONE);
                    mNoMyChatbot.setVisibility(View.VISIBLE);
                    mMyChatbotAdapter.notifyDataSetChanged();
                    return;
                }

                mLocalChatbotList.clear();
                while (cursor.moveToNext()) {
                    ChatbotInfo info = ChatbotCacheManager.fillFromCursor(cursor).orElse(null);
                    if (info == null) {
                        // Parsing stops at the first row that fillFromCursor cannot turn into a
                        // chatbot, so later rows are dropped.
                        break;
                    }
                    mLocalChatbotList.add(info);
                    ChatbotCacheManager.putToCache(info);
                }
                mMyChatbotGrid.setVisibility(View.VISIBLE);
                mNoMyChatbot.setVisibility(View.GONE);
                mMyChatbotAdapter.updateParticipants(mLocalChatbotList);
            } catch (IllegalArgumentException e) {
                CspLog.info(TAG, "onQueryComplete Illegal");
            } finally {
                // The finally block closes the cursor on the empty return, on success and after an
                // IllegalArgumentException.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
