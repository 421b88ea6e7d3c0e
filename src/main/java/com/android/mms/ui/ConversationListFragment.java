package com.android.mms.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.android.mms.data.Conversation;
import com.android.rcs.RcsNoNetBanner;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ConversationListHeaderView;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.CountingInterface;
import com.hihonor.mms.ui.SearchResultView;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.ui.control.ConversationListController;

import java.util.List;

import app.conversation2.ConversationRecyclerViewListener;
import localsearch.BackgroundExecutor;
import conversation.menu.ConversationListMenu;

/**
 * The list of all conversations of the launcher page, with its options menu: new message,
 * select and delete, mark all as read, settings, favorites.
 */
public class ConversationListFragment extends MessageListFragment {
    private static final String TAG = "ConversationListFragment";

    /** Whether the banner that tells RCS has no network shows over the list. */
    private static boolean sRcsBannerOn = false;

    protected ConversationListMenu menu;

    /** The banner that tells RCS has no network, over the list while RCS is on. */
    protected RcsNoNetBanner noNetBanner;

    private boolean usingOptionMenu = true;

    /** The screen the list lives in, when it opens the pages of the list itself. */
    public interface IntentHost {
        void launchIntent(Intent intent);
    }

    /** The activity, when it is an IntentHost; null opens pages with startActivity. */
    protected IntentHost host;

    /** The context the list queries and deletes with (its activity while attached). */
    protected Context listContext;

    private final SelectionState selectionState = new SelectionState();

    public static boolean isRcsBannerOn() {
        return sRcsBannerOn;
    }

    public static void setRcsBannerOn(boolean on) {
        sRcsBannerOn = on;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listContext = context;
        host = context instanceof IntentHost ? (IntentHost) context : null;
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        menu = new ConversationListMenu(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isRcsEnabled()) {
            noNetBanner = new RcsNoNetBanner();
            noNetBanner.onViewCreated(getActivity(), view, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ConversationListController.scheduleMessageLimitCheck(getActivity());
        if (noNetBanner != null) {
            noNetBanner.onStart(getActivity(), isRcsEnabled(), 0, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        super.onCreateOptionsMenu(optionsMenu, inflater);
        getActionBarWrapper().setOptionsMenu(optionsMenu);
        menu.setOptionMenuIfAbsent(optionsMenu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu optionsMenu) {
        super.onPrepareOptionsMenu(optionsMenu);
        menu.onPrepareOptionsMenu(optionsMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menu.onCustomMenuItemClick(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (menu != null) {
            menu.cancelHarassmentCount();
            menu.cancelRecycleCount();
        }
        if (noNetBanner != null) {
            noNetBanner.onDestroy(getActivity());
        }
        super.onDestroy();
    }

    public ConversationListMenu getListMenu() {
        return menu;
    }

    public boolean checkIsAdded() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    /** 0 the conversations, 3 the recycle bin, 5 satellite messages, 6 the second level lists. */
    public int getListType() {
        if (isInRecycleList()) {
            return 3;
        }
        if (isRunningInSatelliteList()) {
            return 5;
        }
        return isSecondLevelList() ? 6 : 0;
    }

    public boolean isInRecycleList() {
        return isRecycleMode();
    }

    public boolean isRunningInSatelliteList() {
        return isBeidouEnabled();
    }

    /** A list opened from the main list (notifications...); the recycle bin and satellite list have their own menus. */
    public boolean isSecondLevelList() {
        return runningMode != 0 && !isInRecycleList() && !isRunningInSatelliteList();
    }

    public boolean isUsingOptionMenu() {
        return usingOptionMenu;
    }

    public void setUsingOptionMenu(boolean using) {
        usingOptionMenu = using;
    }

    public boolean isInEditMode() {
        return listController.isInEditMode();
    }

    public ConversationRecycleView getConversationListView() {
        return getListView();
    }

    /**
     * The rows among the list's conversations (its header and footer rows are not counted there) that
     * select all leaves out: the special entries, ids -10000000013 to -10000000011.
     */
    public int getFixedItemCount() {
        ConversationListAdapter adapter = getConversationAdapter();
        int fixed = 0;
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            long id = adapter.getItemId(i);
            if (id >= -10000000013L && id <= -10000000011L) {
                fixed++;
            }
        }
        return fixed;
    }

    @Override
    public void onSelectionSizeChanged(int selected, int total, boolean lastItemVisible) {
        super.onSelectionSizeChanged(selected, total, lastItemVisible);
        menu.updateSelectionMenus(selected, total, lastItemVisible);
    }

    /** The search results' selection sets the selection's menu too: Select all or Deselect all, Delete. */
    @Override
    public void updateSelectAllState(int selected, int total, boolean allSelected) {
        super.updateSelectAllState(selected, total, allSelected);
        SearchResultView results = getSearchResultView();
        if (results != null && results.isEditModeActive()) {
            menu.updateSelectionMenus(selected, total, allSelected);
        }
    }

    public View getFloatingActionView() {
        return listController.getFloatingButton();
    }

    public SplitActionBarView getSplitActionBar() {
        return listController.getSplitActionBar();
    }

    public ServiceHelper getArchiveSettings() {
        return getServiceHelper();
    }

    /** Starts selecting conversations to delete them. */
    public void enterDeleteMode() {
        listController.enterEditMode(this);
    }

    public void toggleSelectAll() {
        ConversationRecycleView list = getListView();
        if (list == null) {
            return;
        }
        list.setAllSelected(!list.isAllSelected());
        refreshMenu();
    }

    public boolean canMarkAllAsRead() {
        ConversationListAdapter adapter = getConversationAdapter();
        return adapter != null && adapter.hasUnread();
    }

    public void onAllMarkedAsRead() {
        markAllAsRead();
    }

    public void onMarkedAsRead() {
        startAsyncQuery();
    }

    public void onMenuSetup() {
        refreshActionBar();
    }

    public void refreshActionBar() {
        listController.updateActionBarTitle(this);
        Activity activity = getActivity();
        if (getSubtitle() != null && activity != null && activity.getActionBar() != null) {
            activity.getActionBar().setTitle(getSubtitle());
        }
    }

    /** The menu's bar shows the group items just added (invalidating the menu here would prepare it again). */
    public void updateGroupMenu() {
        getActionBarWrapper().refreshMenu();
    }

    /** Opens a new satellite message (compose screen without recipients). */
    public void createSatelliteMessage(Conversation conversation) {
        Intent intent = ComposeMessageActivity.createIntent(getActivity(), 0L);
        intent.putExtra("is_satellite", true);
        showNewConversation(intent);
    }

    public void startActivitySafely(Intent intent) {
        try {
            if (host != null) {
                host.launchIntent(intent);
            } else {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            CspLog.e(TAG, "startActivitySafely: no activity for " + intent);
            LayoutUtils.showActivityNotFoundToast(getContext());
        }
    }

    public void startActivityOverrideAnimation(Intent intent) {
        startActivitySafely(intent);
        Activity activity = getActivity();
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public void gotoComposeMessage(Conversation conversation) {
        onConversationSelected(conversation);
    }

    /** A tapped conversation opens as the page opens it: the recycle bin on its own compose screen. */
    @Override
    public void enterConversation(Conversation conversation) {
        gotoComposeMessage(conversation);
    }

    /** The name of a list of its own (the recycle bin), which titles it in place of the app's; none on the main list. */
    public String getSubtitle() {
        return null;
    }

    public void onItemDeleteRequested(int numTasks) {
        CspLog.i(TAG, "delete requested for " + numTasks);
    }

    public void onSelectionCleared() {
        resetSelection();
    }

    /** The header banners of the list show again after what they tell changed. */
    public void scheduleBannerRefresh() {
        listController.checkFunctionTips(this);
    }

    protected boolean isBannerShown() {
        return sRcsBannerOn;
    }

    public void onLoginStatusChanged(boolean isLogin) {
        setRcsBannerOn(!isLogin && isRcsEnabled());
        scheduleBannerRefresh();
        if (rcsRegistry != null) {
            rcsRegistry.notifyChanged();
        }
    }

    protected void updateRcsEnable() {
        if (rcsRegistry == null && isRcsEnabled()) {
            rcsRegistry = new RcsRegistry();
        }
        refreshMenu();
    }

    protected void onSimStateChanged(boolean hasReady) {
        refreshMenu();
    }

    protected void resetBeidouFlag() {
        Conversation.setIsBeiDouMessage(false);
    }

    public void invalidateMenuAndPanel() {
        refreshMenu();
    }

    public void onViewRestored() {
        notifyListChanged();
    }

    public void setupHeaderClickListener() {
        listController.updateSearchClickListener();
    }

    public void startConversationSearch() {
        enterSearchMode();
    }

    public void queryLockedMessagesForThread(long threadId) {
        Conversation.startQueryHaveLockedMessages(queryHandler, threadId, 1802);
    }

    public void queryLockedMessagesForThreads(java.util.Collection<Long> threadIds) {
        Conversation.startQueryHaveLockedMessages(queryHandler, threadIds, 1802);
    }

    // ------------------------------------------------------------------ for the lists built on this one

    /** The selection of the list, as the deletion counts it. */
    public SelectionState getSelectionState() {
        return selectionState;
    }

    /** The selected conversations: deleting them goes through the list's delete callback. */
    public class SelectionState {
        public CountingInterface getSelection() {
            ConversationRecyclerViewListener helper = getListDeleteHelper();
            return helper == null ? null : helper.getSelectionCallback();
        }
    }

    public ConversationListAdapter getCursorAdapter() {
        return getConversationAdapter();
    }

    public ConversationRecycleView getRecycleView() {
        return getListView();
    }

    public ConversationListHeaderView getHeaderView() {
        return getListHeaderView();
    }

    /** Keeps protected conversations out of the ids (null: no filter). */
    public SelectDelegate getFilter() {
        return getSelectDelegate();
    }

    /** The given conversations changed (restored, say): their cached data goes, the list is queried again. */
    public void queryList(List<Long> threadIds, boolean all) {
        if (threadIds != null) {
            for (Long threadId : threadIds) {
                if (threadId != null) {
                    Conversation.removeFromCache(threadId);
                }
            }
        }
        CspLog.i(TAG, "queryList " + (threadIds == null ? 0 : threadIds.size()) + " all=" + all);
        startAsyncQuery();
    }

    public boolean isAttachedAndVisible() {
        return isAdded() && !isDetached() && isVisible() && getActivity() != null;
    }

    /**
     * Opens the conversation for the number it was sent from (the sender of a tablet's message):
     * the sender's name is looked up off the main thread and handed to the compose screen.
     */
    public void sendInBackground(Intent intent, String fromNumber) {
        Activity activity = getActivity();
        if (activity == null || intent == null) {
            return;
        }
        android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        BackgroundExecutor.getExecutor().execute(() -> {
            com.android.mms.data.Contact contact = com.android.mms.data.Contact.get(fromNumber, true);
            String name = contact == null ? null : contact.getOnlyName();
            intent.putExtra("sender_for_honor_message", TextUtils.isEmpty(name) ? fromNumber : name);
            mainHandler.post(() -> {
                if (isAdded()) {
                    startActivityOverrideAnimation(intent);
                }
            });
        });
    }
}
