package com.android.mms.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import app.message.MessageUris;
import app.policy.PackageNames;
import app.conversation2.ConversationRecyclerViewListener;
import app.conversation2.ConversationListFragmentViews;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.rcs.ui.ChatbotForwarder;
import com.android.rcs.ui.RcsGroupCreateControl;
import host.ComposeHost;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.ui.ActionBarHelper;
import com.hihonor.mms.ui.HwFrameLayoutListItem;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.ConversationListHeaderView;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.ForwardDialogHelper;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.ui.SearchResultListener;
import com.hihonor.mms.ui.SearchResultView;
import com.hihonor.mms.ui.control.ConversationListController;
import com.hihonor.mms.ui.control.DeleteThreadListener;
import com.hihonor.mms.util.ConversationListViewUtils;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * The fragment of a list of conversations: it queries the threads of the telephony provider,
 * hands them to its views (ConversationListFragmentViews) and opens the conversation tapped.
 * Search, edit (select and delete) and the action bar of the list go through it as well.
 */
public class MessageListFragment extends BaseComposeFragment
        implements ConversationListAdapter.OnContentChangedListener, ConversationListAdapter.OnAdapterReadyListener {
    /** Set when messages were deleted from search results: the list is queried again on return. */
    public static boolean deletedFromSearch = false;

    /** The threads of the telephony provider, with their snippet and recipients. */
    public static final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations?simple=true");

    /** The columns of a thread row that Conversation.from reads. */
    public static final String[] THREADS_PROJECTION = {
        Telephony.Threads._ID, Telephony.Threads.DATE, Telephony.Threads.MESSAGE_COUNT,
        Telephony.Threads.RECIPIENT_IDS, Telephony.Threads.SNIPPET, Telephony.Threads.SNIPPET_CHARSET,
        Telephony.Threads.READ, Telephony.Threads.ERROR, Telephony.Threads.HAS_ATTACHMENT, "priority"
    };

    protected static final int THREAD_LIST_QUERY_TOKEN = 1701;

    protected static final int HAVE_LOCKED_MESSAGES_TOKEN = 1802;

    protected static final int MARK_READ_TOKEN = 1803;

    protected static final int CONFIRM_DELETE_TOKEN = 1805;

    private static final String TAG = "MessageListFragment";

    private static final String KEY_LIST_POSITION = "list_position";

    private static final String KEY_LIST_TOP = "list_top";

    /** The views of the list: list, search header, floating button, no-message view. */
    protected ConversationListFragmentViews listController = new ConversationListFragmentViews();

    protected AsyncQueryHandler queryHandler;

    /** 0 the list of all conversations; 1 pick a conversation; 4 the matched contacts of a search. */
    protected int listMode = 0;

    protected int listSubMode = 0;

    /** How the page was opened ("running_mode" of its intent). */
    protected int runningMode = 0;

    protected int openMode = 0;

    protected String searchQuery = "";

    protected View rootView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MagicActionBar magicActionBar;

    private final ActionBarWrapper actionBarWrapper = new ActionBarWrapper();

    private final EditModeController editModeController = new EditModeController();

    private final TitleBar titleBar = new TitleBar();

    private final Navigator navigator = new Navigator();

    private final SelectDelegate selectDelegate = new SelectDelegate();

    private final ServiceHelper serviceHelper = new ServiceHelper();

    private final SearchLoader searchLoader = new SearchLoader();

    private final SearchExtension searchExtension = new SearchExtension();

    private final GroupMenuHelper groupMenuHelper = new GroupMenuHelper();

    /** The forward that opened this list to pick its target: preview mode, message count, info. */
    protected final ForwardDialogHelper forwardDialogHelper = new ForwardDialogHelper();

    /** Told of changes of the RCS state; there once RCS is on (see updateRcsEnable). */
    protected RcsRegistry rcsRegistry;

    /** Told when the list's view is restored, by the page that shows a conversation beside it. */
    protected ComposeCallback composeCallback;

    /** The screen that shows the conversations beside the list, when there is one. */
    protected ComposeHost composeHost;

    private View headerLayout;

    private final SearchBar searchBar = new SearchBar();

    private ConversationListViewUtils listViewUtils;

    private String searchInputText = "";

    private boolean searchActive;

    private boolean searchMaskActive;

    private boolean searchViewHidden;

    private boolean searchLoaded;

    private boolean listStateRestored;

    private int savedListPosition;

    private int savedListTop;

    private int excludedItemCount;

    private int itemCount;

    private int editMode;

    private boolean emptyViewVisible;

    private Intent resultIntent;

    private Conversation clickedConversation;

    private long lastClickedThreadId = -1;

    private final List<Long> pendingDeleteThreads = new ArrayList<>();

    private boolean pendingDeleteAll;

    private boolean allSelectedShown;

    private SearchResultListener searchResultListener;

    private ContentObserver threadsObserver;

    // ------------------------------------------------------------------ life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        runningMode = intent.getIntExtra("running_mode", 0);
        listMode = intent.getIntExtra("list_mode", listMode);
        listSubMode = intent.getIntExtra("list_sub_mode", listSubMode);
        openMode = intent.getIntExtra("open_mode", openMode);
        if (savedInstanceState != null) {
            savedListPosition = savedInstanceState.getInt(KEY_LIST_POSITION, 0);
            savedListTop = savedInstanceState.getInt(KEY_LIST_TOP, 0);
            listStateRestored = true;
        }
        queryHandler = new ThreadListQueryHandler(getActivity().getContentResolver());
        forwardDialogHelper.initForwardParams(intent);
    }

    /** The layout of the page; pages built on this one may show their own. */
    public int getLayoutResId() {
        return R.layout.conversation_list_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        listController.initExpandedAppbar(inflater, container, rootView, this);
        return rootView;
    }

    /** The views of the list are set up once the fragment holds its view (they look it up). */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listController.initMainViews(listMode, view, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListAdapter(savedInstanceState);
        if (isExpandedAppbarMode()) {
            listController.initAppbarActions(rootView, this);
        }
        listController.initSearchWrapper(rootView, this);
        // The search box stands over the top of the list (the recycle bin's too), which keeps room for
        // it; list mode 1 searches from its list's header.
        if (listMode != 1) {
            listController.showSearchHeaderIfNeeded(searchViewHidden, this);
        }
        listController.updateActionBarTitle(this);
        if (headerLayout != null && getListView() != null) {
            getListView().addHeaderView(headerLayout);
        }
        if (threadsObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(threadsObserver);
        }
        threadsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (isAdded()) {
                    startAsyncQuery();
                }
            }
        };
        getActivity().getContentResolver().registerContentObserver(Telephony.MmsSms.CONTENT_URI, true,
                threadsObserver);
        startAsyncQuery();
    }

    /** Builds the adapter of the list and hooks this fragment to its changes. */
    protected void initListAdapter(Bundle bundle) {
        listController.initListAdapter(bundle, this, this);
        listController.setListAdapterContentChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deletedFromSearch) {
            deletedFromSearch = false;
            startAsyncQuery();
        }
        if (SearchRefreshState.fromSearchFlag) {
            SearchRefreshState.fromSearchFlag = false;
            refreshSearchResults();
        }
        listController.onResumeSearch(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LIST_POSITION, savedListPosition);
        outState.putInt(KEY_LIST_TOP, savedListTop);
    }

    @Override
    public void onDestroyView() {
        listController.releaseViews();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        forwardDialogHelper.dismissDialog();
        if (threadsObserver != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(threadsObserver);
        }
        if (queryHandler != null) {
            queryHandler.cancelOperation(THREAD_LIST_QUERY_TOKEN);
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Selecting (among the search results too) ends first; then the search box open (tapped)
        // leaves the search as a search started from the menu does.
        if (listController.isInEditMode()) {
            MultiModeRecycleView list = getMultiModeView();
            if (list != null) {
                list.exitEditMode();
            }
            return true;
        }
        if (isInSearchMode() || listController.isSearchMode()) {
            exitSearchMode();
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ query

    /** Queries the threads again; the list shows them when the query completes. */
    public void startAsyncQuery() {
        if (queryHandler == null) {
            return;
        }
        queryHandler.cancelOperation(THREAD_LIST_QUERY_TOKEN);
        // The recycle bin lists the threads of its own store.
        queryHandler.startQuery(THREAD_LIST_QUERY_TOKEN, null, isRecycleMode() ? MessageUris.THREADS_URI : THREADS_URI,
                THREADS_PROJECTION, getThreadSelection(), null, "priority DESC, date DESC");
    }

    public void startQuery() {
        startAsyncQuery();
    }

    public void requeryList() {
        startAsyncQuery();
    }

    public void refreshList() {
        startAsyncQuery();
    }

    /** The threads the list shows: all of them unless a page narrows it down. */
    protected String getThreadSelection() {
        return null;
    }

    /** The query of the thread list completed: the list shows its rows. */
    protected void onThreadListQueryComplete(Cursor cursor) {
        ConversationListAdapter adapter = getConversationAdapter();
        if (adapter == null || !isAdded()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        adapter.changeCursor(cursor);
        itemCount = cursor == null ? 0 : cursor.getCount();
        setEmptyViewVisible(itemCount == 0);
        listController.updateNoMessageView(itemCount == 0, rootView, this);
        onItemCountChanged(itemCount);
    }

    /** Runs a where clause on the addresses of the threads and lists the threads that match. */
    public void startAddressQuery(String where) {
        if (queryHandler == null) {
            return;
        }
        queryHandler.cancelOperation(THREAD_LIST_QUERY_TOKEN);
        queryHandler.startQuery(THREAD_LIST_QUERY_TOKEN, null, THREADS_URI, THREADS_PROJECTION, where, null,
                "date DESC");
    }

    public void onAddressChanged() {
        startAsyncQuery();
    }

    private class ThreadListQueryHandler extends Conversation.ConversationQueryHandler {
        ThreadListQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (token == THREAD_LIST_QUERY_TOKEN) {
                onThreadListQueryComplete(cursor);
                return;
            }
            // The locked messages of the threads to delete (the cookie): the user is asked, also about those.
            if ((token == HAVE_LOCKED_MESSAGES_TOKEN || token == CONFIRM_DELETE_TOKEN) && isAdded()) {
                ConversationListController.confirmDeleteThreads(MessageListFragment.this, this,
                        new ArrayList<>((Collection<Long>) cookie),
                        cursor != null && cursor.getCount() > 0, pendingDeleteAll);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            CspLog.i(TAG, "onDeleteComplete token " + token + " deleted " + result);
            startAsyncQuery();
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            startAsyncQuery();
        }
    }

    // ------------------------------------------------------------------ adapter callbacks

    @Override
    public void onContentChanged(boolean isFinalUpdate, long newSize) {
        if (shouldHandleChange()) {
            startAsyncQuery();
        }
    }

    @Override
    public void onDeleteThread(long threadId) {
        prepareDeleteThread(threadId);
    }

    @Override
    public boolean shouldHandleChange() {
        return !isInSearchMode() && !listController.isInEditMode();
    }

    @Override
    public void markAllAsRead() {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.READ, 1);
        values.put(Telephony.Sms.SEEN, 1);
        queryHandler.startUpdate(MARK_READ_TOKEN, null, Telephony.Sms.Inbox.CONTENT_URI, values,
                Telephony.Sms.READ + "=0", null);
        queryHandler.startUpdate(MARK_READ_TOKEN, null, Telephony.Mms.Inbox.CONTENT_URI, values,
                Telephony.Mms.READ + "=0", null);
    }

    @Override
    public void onItemCountChanged(int count) {
        itemCount = count;
    }

    @Override
    public void onAdapterReady() {
        notifyListChanged();
    }

    public void notifyListChanged() {
        if (listStateRestored && getListView() != null && savedListPosition > 0) {
            getListView().scrollToPosition(savedListPosition);
        }
    }

    // ------------------------------------------------------------------ opening conversations

    /** Ignores a second tap on the conversation just opened, while it is opening. */
    public boolean shouldIgnoreClick(Conversation conversation) {
        return conversation == null || (conversation.getThreadId() == lastClickedThreadId && isFastClick());
    }

    public void setClickedConversation(Conversation conversation) {
        clickedConversation = conversation;
        lastClickedThreadId = conversation == null ? -1 : conversation.getThreadId();
    }

    public Conversation getClickedConversation() {
        return clickedConversation;
    }

    /** Opens the conversation on the compose screen. */
    public void enterConversation(Conversation conversation) {
        long threadId = conversation == null ? 0L : conversation.getThreadId();
        onConversationSelected(conversation);
        CspLog.i(TAG, "enterConversation " + threadId);
    }

    public void onConversationSelected(Conversation conversation) {
        long threadId = conversation == null ? 0L : Math.max(conversation.getThreadId(), 0L);
        Intent intent = ComposeMessageActivity.createIntent(getActivity(), threadId);
        intent.putExtra("running_mode", runningMode);
        if (threadId <= 0L) {
            showNewConversation(intent);
        } else {
            showConversation(intent);
        }
    }

    public void showConversation(Intent intent) {
        if (composeHost != null) {
            composeHost.openConversation(intent);
            return;
        }
        openCompose(intent);
    }

    protected void showNewConversation(Intent intent) {
        if (composeHost != null) {
            composeHost.openNewConversation(intent);
            return;
        }
        openCompose(intent);
    }

    /** The screen that opens the conversations beside the list; null opens them on their own page. */
    public void setComposeHost(ComposeHost host) {
        composeHost = host;
    }

    /**
     * The RCS conversation given becomes the one clicked: the list scrolls to it and marks it.
     */
    public void selectRcsThread(long threadId) {
        ConversationListAdapter adapter = getConversationAdapter();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (adapter.getItemId(position) == threadId) {
                setClickedConversation(Conversation.get(getActivity(), threadId, false));
                if (getListView() != null) {
                    getListView().scrollToPosition(position);
                }
                adapter.notifyItemChanged(position);
                return;
            }
        }
    }

    /** Shows the compose screen for the intent: in the right pane of a split window, else as a page. */
    public void openCompose(Intent intent) {
        Activity activity = getActivity();
        if (activity instanceof ConversationList && ((ConversationList) activity).isSplitState()) {
            ComposeMessageFragment fragment = new ComposeMessageFragment();
            fragment.setIntent(intent);
            ((ConversationList) activity).openRightClearStack(fragment);
            return;
        }
        startComposeActivity(intent);
    }

    protected void startComposeActivity(Intent intent) {
        // A page with a compose screen of its own (the satellite list) names it in the intent.
        ComponentName own = intent.getComponent();
        if (own != null && !ComposeMessageActivity.class.getName().equals(own.getClassName())) {
            startActivity(intent);
        } else if (getController() != null) {
            getController().startActivity(intent);
        } else {
            intent.setClass(getActivity(), ComposeMessageActivity.class);
            startActivity(intent);
        }
    }

    /** Opens the compose screen to forward what the intent holds to the conversation picked. */
    public void startForward(Intent intent) {
        if (resultIntent != null) {
            intent.putExtras(resultIntent);
        }
        startComposeActivity(intent);
    }

    public void onNotificationListOpened(Activity activity) {
        CspLog.i(TAG, "notification list opened from " + activity.getLocalClassName());
    }

    public void setResultIntent(Intent intent) {
        resultIntent = intent;
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /** Opens search results on the compose screen. */
    public class Navigator {
        private Intent composeIntent(long threadId) {
            return ComposeMessageActivity.createIntent(getActivity(), threadId);
        }

        public void openGroupChat(long threadId, boolean isSatellite) {
            Intent intent = composeIntent(threadId);
            intent.putExtra("is_satellite", isSatellite);
            openCompose(intent);
        }

        public void openGroupChatEmbedded(Context context, long threadId) {
            openCompose(composeIntent(threadId));
        }

        /** Opens the thread at the message found: its type, card, thread and date. */
        public void openMessage(int messageType, int subId, int threadId, long date, boolean isPubPort,
                boolean embedded) {
            if (isRecycleMode()) {
                // The bin's messages open on the bin's own screens, as its threads do.
                enterConversation(Conversation.get(getActivity(), threadId, true));
                return;
            }
            Intent intent = composeIntent(threadId);
            intent.putExtra("select_date", date);
            intent.putExtra("message_type", messageType);
            intent.putExtra("sub_id", subId);
            openCompose(intent);
        }

        public void openRcsMessage(int messageType, int subId, int threadId, long date) {
            openMessage(messageType, subId, threadId, date, false, false);
        }

        public void openCardMessage(int messageType, int subId, int threadId, long date) {
            openMessage(messageType, subId, threadId, date, false, false);
        }
    }

    // ------------------------------------------------------------------ delete

    /**
     * The threads chosen for deletion. Those the caller does not delete at once (the recycle bin
     * is on) wait for the user's word, asked once the caller has returned.
     */
    public void setPendingDeleteThreads(List<Long> threadIds, boolean deleteAll) {
        pendingDeleteThreads.clear();
        if (threadIds != null) {
            pendingDeleteThreads.addAll(threadIds);
        }
        pendingDeleteAll = deleteAll;
        MainHandler.getHandler().post(this::confirmPendingDelete);
    }

    /** Asks about the pending threads that the caller did not delete at once. */
    private void confirmPendingDelete() {
        if (!pendingDeleteThreads.isEmpty()) {
            deleteThreads(new ArrayList<>(pendingDeleteThreads));
        }
    }

    /** Asks whether to delete the threads selected. */
    public void confirmDeleteSelected(long checkedCount) {
        if (checkedCount > 0 && getListView() != null && getListDeleteHelper() != null) {
            getListView().countMatching(getListDeleteHelper().getSelectionCallback());
        }
    }

    /**
     * Deletes the threads given with all their messages, once the user confirmed; the query of their
     * locked messages (tokens 1802, 1805) brings up the question.
     */
    public void deleteThreads(List<Long> threadIds) {
        if (threadIds == null || threadIds.isEmpty() || queryHandler == null) {
            return;
        }
        pendingDeleteThreads.removeAll(threadIds);
        DeleteThreadListener.confirmDeleteThreads(new ArrayList<>(threadIds), queryHandler);
    }

    /** Takes the threads given out of the list: the store that held them deleted them already. */
    public void removeThreads(List<Long> threadIds, boolean allSelected) {
        pendingDeleteThreads.removeAll(threadIds);
        startAsyncQuery();
    }

    public void prepareDeleteThread(long threadId) {
        List<Long> ids = new ArrayList<>();
        ids.add(threadId);
        setPendingDeleteThreads(ids, false);
    }

    public SelectDelegate getSelectDelegate() {
        return selectDelegate;
    }

    public SelectDelegate getRecycleHelper() {
        return selectDelegate;
    }

    /** Keeps pinned or locked threads out of a deletion and picks conversations in pick mode. */
    public class SelectDelegate {
        private final Set<Long> protectedThreads = new HashSet<>();

        public void protect(long threadId) {
            protectedThreads.add(threadId);
        }

        public List<Long> filterThreadIds(List<Long> threadIds) {
            List<Long> result = new ArrayList<>();
            if (threadIds != null) {
                for (Long id : threadIds) {
                    if (!protectedThreads.contains(id)) {
                        result.add(id);
                    }
                }
            }
            return result;
        }

        /** The other name of {@link #filterThreadIds}. */
        public List<Long> filter(List<Long> threadIds) {
            return filterThreadIds(threadIds);
        }

        /** In pick mode the conversation tapped is handed back to the caller instead of opened. */
        public boolean interceptClick(Conversation conversation, boolean longClick) {
            if (listMode != 1 || conversation == null || getActivity() == null) {
                return false;
            }
            Intent data = new Intent();
            data.putExtra("thread_id", conversation.getThreadId());
            setResultIntent(data);
            getActivity().finish();
            return true;
        }
    }

    public boolean isRecycleMode() {
        return runningMode == 6;
    }

    public RecycleConfig getRecycleConfig() {
        return new RecycleConfig();
    }

    /** Deleted conversations go to the recycle bin when the user turned it on. */
    public class RecycleConfig {
        public boolean isRecycleEnabled() {
            Context context = getContext();
            return context != null && LayoutUtils.getPreferences(context).getBoolean("pref_key_recycle_enable", false);
        }
    }

    public int getPagerType() {
        return isInSearchMode() ? 1 : 0;
    }

    public boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    // ------------------------------------------------------------------ edit mode

    public void onEnterEditMode() {
        editMode = 1;
        listController.onEnterEditMode(this);
        setBarEditMode(true);
        refreshMenu();
    }

    public void onExitEditMode() {
        editMode = 0;
        listController.onExitEditMode(this);
        setBarEditMode(false);
        refreshMenu();
    }

    /**
     * While selecting (in the list or among the search results), the bar's edit view counts the
     * selection in place of the title, and the menu holds the selection's items.
     */
    private void setBarEditMode(boolean editing) {
        if (magicActionBar != null) {
            magicActionBar.setEditMode(editing);
        }
        Activity activity = getActivity();
        if (activity != null && activity.getActionBar() != null) {
            activity.getActionBar().setDisplayShowTitleEnabled(!editing);
        }
    }

    public int getEditMode() {
        return editMode;
    }

    public EditModeController getEditModeController() {
        return editModeController;
    }

    /**
     * Puts the list back to browsing (mode 1, as the title bar's): the search results ask for it when
     * their selection ends.
     */
    public class EditModeController {
        public void setEditMode(int mode) {
            ConversationRecycleView list = getListView();
            if (mode == 1 && list != null && list.isInEditMode()) {
                list.exitEditMode();
            }
        }
    }

    public boolean isSelectionMode() {
        return editMode == 1;
    }

    public boolean isInMultiSelectMode() {
        return listController.isInEditMode();
    }

    public void onSelectionSizeChanged(int selected, int total, boolean lastItemVisible) {
        titleBar.updateSelectedCount(selected);
        updateSelectAllState(selected, total, selected > 0 && selected == total);
    }

    /**
     * The menu is built again only when all or not all are selected now: building it counts the
     * selection, which calls here again.
     */
    public void updateSelectAllState(int selected, int total, boolean allSelected) {
        if (allSelected != allSelectedShown) {
            allSelectedShown = allSelected;
            refreshMenu();
        }
    }

    public void resetSelection() {
        ConversationListAdapter adapter = getConversationAdapter();
        if (adapter != null) {
            adapter.resetSelection();
        }
    }

    public MessageListFragment getSelectionController() {
        return this;
    }

    /** Shows the selection again after the rows changed. */
    public void refreshState() {
        ConversationRecycleView list = getListView();
        if (list != null) {
            list.refreshSelectionState();
        }
    }

    public int getExcludedItemCount() {
        return excludedItemCount;
    }

    public void setExcludedItemCount(int count) {
        excludedItemCount = count;
    }

    /** Rows that can't be selected: the fixed entries above the conversations. */
    public void initExcludedItemCount() {
        ConversationRecycleView list = getListView();
        excludedItemCount = list == null ? 0 : list.getHeaderViewsCount();
    }

    public int getItemCount() {
        return itemCount;
    }

    // ------------------------------------------------------------------ search

    public boolean isInSearchMode() {
        return searchActive;
    }

    public void setSearchActive(boolean active) {
        searchActive = active;
    }

    public void enterSearchMode() {
        searchActive = true;
        listController.startSearch(this);
    }

    /**
     * Leaves the search: the search box is emptied and lets go of its focus, which closes the search
     * (but in split mode, where it is closed here), and the list's title is back. The close of the
     * search (onMaskShown) comes through here too.
     */
    public void exitSearchMode() {
        clearSearchState();
        View hint = getSearchHint();
        if (hint instanceof SearchView) {
            ((SearchView) hint).setQuery("", false);
            hint.clearFocus();
        }
        if (listController.isSearchMode()) {
            listController.hideSearchPanel();
        }
        actionBarWrapper.resetActionBar();
        onSearchReset();
    }

    public void clearSearchState() {
        searchActive = false;
        searchQuery = "";
        searchInputText = "";
        searchLoaded = false;
    }

    public void startSearch() {
        enterSearchMode();
    }

    /** The search results take the place of the conversations while something is searched. */
    public void notifySearchStarted() {
        searchLoaded = false;
        listController.showNoMessageView(rootView, this);
        listController.setSearchResultVisibility(View.VISIBLE);
    }

    /** The conversations come back in place of the search results. */
    public void onSearchReset() {
        if (listController.getSearchResultView() != null) {
            listController.switchToConversationView(rootView, this, this);
        }
        startAsyncQuery();
    }

    /** Searches for the text typed in the search box, which becomes the query searched. */
    public void refreshSearchResults() {
        if (!TextUtils.isEmpty(searchInputText)) {
            searchQuery = searchInputText;
            searchLoader.reload(1000, getSearchMode());
        }
    }

    public void onSearchEditModeExited() {
        refreshSearchResults();
        refreshMenu();
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String query) {
        searchQuery = query == null ? "" : query;
    }

    public String getSearchInputText() {
        return searchInputText;
    }

    public void setSearchInputText(String text) {
        searchInputText = text == null ? "" : text;
        listController.setSearchText(searchInputText);
    }

    public void setSearchMaskActive(boolean active) {
        searchMaskActive = active;
        Activity activity = getActivity();
        if (activity instanceof ConversationList) {
            ((ConversationList) activity).updateNavbarColor(active);
        }
    }

    public boolean isSearchMaskActive() {
        return searchMaskActive;
    }

    public boolean isSearchViewHidden() {
        return searchViewHidden;
    }

    public void setSearchViewHidden(boolean hidden) {
        searchViewHidden = hidden;
        listController.setSearchHeaderHidden(hidden, this);
    }

    public boolean isSearchLoaded() {
        return searchLoaded;
    }

    /** 0 nothing to search, 1 the text typed, 4 the text in matched contacts. */
    public int getSearchMode() {
        if (TextUtils.isEmpty(searchQuery)) {
            return 0;
        }
        return listMode == 4 ? 4 : 1;
    }

    public SearchResultView getSearchResultView() {
        return listController.getSearchResultView();
    }

    public void setSearchResultListener(SearchResultListener listener) {
        searchResultListener = listener;
    }

    /** The search results show under the list's header, which holds the search box. */
    public void initSearchAdapter() {
        if (listController.getHeaderView() == null) {
            listController.initSearchResultViewsInMain(this);
        }
    }

    public void prepareSearchWrapper() {
        listController.reInitSearchViews(this);
    }

    public View getSearchContainer() {
        return listController.getSearchHeaderLayout();
    }

    public View getSearchHint() {
        View header = listController.getSearchHeaderLayout();
        return header == null ? null : header.findViewById(R.id.inner_search_view);
    }

    /**
     * The frame of the open search: the back button before the search box (the results stay, as
     * selecting among them hides the box and shows them again). While the results are selected,
     * the bar shows in its place with the count and the selection's menu.
     */
    public void showSearchFrame() {
        setSearchFrameVisibility(View.VISIBLE);
        setBarEditMode(false);
    }

    public void hideSearchFrame() {
        setSearchFrameVisibility(View.GONE);
        setBarEditMode(true);
    }

    private void setSearchFrameVisibility(int visibility) {
        View frame = listController.getBackButtonWrapper();
        if (frame != null) {
            frame.setVisibility(visibility);
        }
    }

    public SearchLoader getSearchLoader() {
        return searchLoader;
    }

    public SearchExtension getSearchExtension() {
        return searchExtension;
    }

    public SearchBar getSearchBar() {
        return searchBar;
    }

    /**
     * Finds the messages that hold the query, off the main thread, and shows them: through the phone's
     * search service where the phone offers it (their text and the other party's number), else the sms
     * bodies in the provider; in the recycle bin, the bin's own messages that its provider finds.
     */
    public class SearchLoader {
        public void reload(int token, int mode) {
            Activity activity = getActivity();
            if (activity == null || TextUtils.isEmpty(searchQuery)) {
                return;
            }
            String query = searchQuery;
            CursorColumns searcher = new CursorColumns(activity.getApplicationContext(), null);
            ContentResolver resolver = activity.getContentResolver();
            boolean recycle = isRecycleMode();
            searchLoaded = false;
            localsearch.BackgroundExecutor.execute(() -> {
                localsearch.LocalSearchManager localSearch = localsearch.LocalSearchManager.getInstance();
                Cursor cursor = recycle ? CursorColumns.fromLocalSearch(resolver.query(MessageUris.SEARCH_URI
                        .buildUpon().appendQueryParameter("pattern", query).build(), null, null, null, null), true)
                        : localSearch.isSearchSupported()
                        ? CursorColumns.fromLocalSearch(localSearch.removeNoConversation(localSearch.search(query, 0)), false)
                        : searcher.queryByKeyword(query, 0, true);
                MainHandler.getHandler().post(() -> {
                    searchLoaded = true;
                    // A later query or a closed screen makes these results stale.
                    if (!isAdded() || !query.equals(searchQuery)) {
                        cursor.close();
                        return;
                    }
                    listController.changeSearchCursor(cursor);
                    listController.updateNoMatchView(cursor.getCount() == 0, rootView);
                });
            });
        }
    }

    /** Search results of other kinds than messages (none in this list). */
    public class SearchExtension {
        public boolean supportsType(int messageType) {
            return false;
        }

        public Optional<String> getTitle(Context context, int messageType, long threadId, Cursor cursor) {
            return Optional.empty();
        }

        public Optional<String> getDescription(int messageType, Cursor cursor) {
            return Optional.empty();
        }

        public boolean isHighlightDisabled(int messageType, boolean defaultValue) {
            return defaultValue;
        }
    }

    /** The search box of the list. */
    public class SearchBar {
        public void setFocused(boolean focused) {
            View hint = getSearchHint();
            if (hint == null) {
                return;
            }
            if (focused) {
                hint.requestFocus();
            } else {
                hint.clearFocus();
                hideSoftInput();
            }
        }
    }

    public void hideSoftInput() {
        Activity activity = getActivity();
        View view = getView();
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ------------------------------------------------------------------ views

    public ConversationRecycleView getListView() {
        return listController.getConversationList();
    }

    public ConversationRecycleView getConversationListView() {
        return getListView();
    }

    public ConversationRecycleView getConversationRecycleView() {
        return getListView();
    }

    /** The view whose rows are selected: the search results while they show, else the list. */
    public MultiModeRecycleView getMultiModeView() {
        SearchResultView results = getSearchResultView();
        return results != null && results.getVisibility() == View.VISIBLE ? results : getListView();
    }

    public ConversationListAdapter getConversationAdapter() {
        return listController.getListAdapter();
    }

    public ConversationListAdapter getConversationListAdapter() {
        return getConversationAdapter();
    }

    public ConversationListHeaderView getSelectSearchHeader() {
        return listController.getHeaderView();
    }

    public View getRootLayout() {
        return rootView;
    }

    /** The bar of actions on the selected conversations, at the bottom in edit mode. */
    public SplitActionBarView getBottomToolbar() {
        return getSplitActionBar();
    }

    public SplitActionBarView getSplitActionBar() {
        return listController.getSplitActionBar();
    }

    public void setSplitActionBar(SplitActionBarView splitActionBar) {
        listController.setSplitActionBar(splitActionBar);
    }

    public void setBottomBarVisibility(int visibility) {
        View bar = getBottomToolbar();
        if (bar != null) {
            bar.setVisibility(visibility);
        }
    }

    public void setEmptyViewVisible(boolean visible) {
        emptyViewVisible = visible;
        View empty = rootView == null ? null : rootView.findViewById(R.id.no_conversation);
        if (empty != null) {
            empty.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isEmptyViewVisible() {
        return emptyViewVisible;
    }

    public ConversationListViewUtils getListViewUtils() {
        if (listViewUtils == null) {
            listViewUtils = new ConversationListViewUtils();
        }
        return listViewUtils;
    }

    public void setupListEvents() {
        ConversationRecycleView list = getListView();
        if (list != null) {
            list.setLongClickable(true);
        }
        listController.initSearchResultViewsInMain(this);
    }

    public int getSavedListPosition() {
        return savedListPosition;
    }

    public void setSavedListPosition(int position) {
        savedListPosition = position;
    }

    public int getSavedListTop() {
        return savedListTop;
    }

    public void setSavedListTop(int top) {
        savedListTop = top;
    }

    public void setListStateRestored(boolean restored) {
        listStateRestored = restored;
    }

    public void notifyOpenComplete() {
        searchLoaded = true;
    }

    public void onActionFinished() {
        refreshMenu();
    }

    public void onFragmentHidden() {
        hideSoftInput();
    }

    // ------------------------------------------------------------------ action bar

    public MagicActionBar createMagicActionBar(View actionBarCustomView) {
        return new ActionBarHelper(getActivity(), () -> {
            ConversationRecycleView list = getListView();
            if (list != null && list.isInEditMode()) {
                list.exitEditMode();
            }
            // The bar shows its title again in place of the edit view.
            Activity activity = getActivity();
            if (activity != null && activity.getActionBar() != null) {
                activity.getActionBar().setDisplayShowCustomEnabled(false);
            }
        });
    }

    public void setMagicActionBar(MagicActionBar actionBar) {
        magicActionBar = actionBar;
    }

    public MagicActionBar getAbstractMagicActionBar() {
        return magicActionBar;
    }

    public MagicActionBar getActionBarController() {
        return magicActionBar;
    }

    public ActionBarWrapper getActionBarWrapper() {
        return actionBarWrapper;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public TitleBar getTitleBarController() {
        return titleBar;
    }

    public View getTitleBarView() {
        Activity activity = getActivity();
        return activity == null ? null : activity.findViewById(R.id.hwtoolbar);
    }

    public void refreshMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /** The action bar of the list: title, start icon and menu. */
    public class ActionBarWrapper {
        private Menu optionsMenu;

        public void setOptionsMenu(Menu menu) {
            optionsMenu = menu;
        }

        public Menu getOptionsMenu() {
            return optionsMenu;
        }

        public ViewGroup getSearchHost() {
            View header = listController.getSearchHeaderLayout();
            return header instanceof ViewGroup ? (ViewGroup) header : null;
        }

        public void setTitleAndSubtitle(String title, int simId) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.setTitle(title);
            if (activity.getActionBar() != null) {
                activity.getActionBar().setSubtitle(simId > 0 ? "SIM " + simId : null);
            }
        }

        public void setStartIcon(boolean enabled, int iconRes, View.OnClickListener listener) {
            Activity activity = getActivity();
            if (activity == null || activity.getActionBar() == null) {
                return;
            }
            activity.getActionBar().setDisplayHomeAsUpEnabled(enabled);
            if (enabled) {
                activity.getActionBar().setHomeAsUpIndicator(iconRes);
            }
        }

        public void resetActionBar() {
            setTitleAndSubtitle(getString(R.string.app_label), getCurrentSimId());
        }

        public void resetMenu() {
            if (optionsMenu != null) {
                optionsMenu.clear();
            }
        }

        /**
         * Shows the bar's menu again after its items changed (the menu is being prepared, so the
         * option menu itself is not invalidated again).
         */
        public void refreshMenu() {
            SplitActionBarView bar = getSplitActionBar();
            if (bar != null) {
                bar.refreshMenu();
            }
        }
    }

    /** The title of the list, or the count of the selected rows while selecting. */
    public class TitleBar {
        private int mode = 1;

        /** 1 the title, 2 the selected count. */
        public void setMode(int mode) {
            this.mode = mode;
            if (mode == 1) {
                actionBarWrapper.resetActionBar();
            }
        }

        public void setTitle(CharSequence title) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setTitle(title);
            }
        }

        public void updateSelectedCount(int count) {
            if (magicActionBar != null && magicActionBar.isEditing()) {
                magicActionBar.setSelectedCount(count);
            } else if (mode == 2 && getContext() != null) {
                setTitle(getResources().getQuantityString(R.plurals.selected_count, count, count));
            }
        }
    }

    public ServiceHelper getServiceHelper() {
        return serviceHelper;
    }

    /** Whether service messages (notifications of companies) are archived apart from the chats. */
    public class ServiceHelper {
        public boolean isServiceMessageEnabled() {
            Context context = getContext();
            return context != null
                    && LayoutUtils.getPreferences(context).getBoolean("pref_key_smart_archive_service_message", false);
        }

        public int getNumberTypeForServiceMessageArchival(String address, int defaultType) {
            return address != null && address.length() <= 8 && TextUtils.isDigitsOnly(address) ? 1 : defaultType;
        }

        public boolean isRemoveRiskCheck(SharedPreferences prefs) {
            return prefs != null && prefs.getBoolean("pref_key_remove_risk_check", false);
        }
    }

    public MessageListFragment getExpandedAppbarController() {
        return isExpandedAppbarMode() ? this : null;
    }

    /** The controller of the big title over the list: its toolbar (the room for the status bar above stays). */
    public HwExpandedAppbarController getAppbarView() {
        View appbar = rootView == null ? null : rootView.findViewById(R.id.hwtoolbar);
        return appbar == null ? null : new HwExpandedAppbarController(appbar);
    }

    // ------------------------------------------------------------------ state

    public int getListMode() {
        return listMode;
    }

    public int getListSubMode() {
        return listSubMode;
    }

    public int getOpenMode() {
        return openMode;
    }

    public int getRunningMode() {
        return runningMode;
    }

    /**
     * In the list that picks where to forward (open mode 4), the picked conversation goes back to
     * the page that asked for it.
     */
    public void onForwardTargetSelected(Intent target) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, target);
            activity.finish();
        }
    }

    /** Deletes the selected conversations of the list (its selection callback). */
    public ConversationRecyclerViewListener getListDeleteHelper() {
        return listController.getListEventListener();
    }

    /** Deletes the selected messages of the search results (its selection callback). */
    public SearchResultListener getSearchDeleteHelper() {
        return listController.getSearchEventListener();
    }

    /** The swiping row of satellite messages over the list, null without one. */
    public HwFrameLayoutListItem getSatelliteSwipeLayout() {
        ConversationListHeaderView header = listController.getHeaderView();
        return header == null ? null : header.getSatelliteSwipeLayout();
    }

    /** In landscape the bar of actions on the selection sits on top of the page, else at its bottom. */
    public void updateMenuLayout(boolean isLandscape) {
        SplitActionBarView bar = getSplitActionBar();
        if (bar != null) {
            bar.setOnTop(isLandscape);
        }
    }

    /** The menu items of RCS group chats, there only while RCS is on. */
    public GroupMenuHelper getGroupMenuHelper() {
        return isRcsEnabled() ? groupMenuHelper : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GroupMenuHelper.REQUEST_PICK_MEMBERS && resultCode == Activity.RESULT_OK) {
            groupMenuHelper.createGroup(data);
        }
    }

    /**
     * Adds the new group chat item to the list's menu: the members are picked from the contacts,
     * the group is named and created on the RCS service, and its conversation opens.
     */
    public class GroupMenuHelper {
        static final int REQUEST_PICK_MEMBERS = 107;

        public void addNewGroupMenu(BaseSelectionMenu menu, int drawableId) {
            menu.addMenu(R.id.cm_new_group_item, R.string.new_group_chat, drawableId);
        }

        public boolean onMenuItemClick(MessageListFragment fragment, MenuItem item) {
            if (item == null || item.getItemId() != R.id.cm_new_group_item) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            intent.putExtra("com.hihonor.community.action.MULTIPLE_PICK", true);
            intent.putExtra("com.hihonor.community.action.MAX_SELECT_COUNT", MmsConfig.getMaxSelectCount());
            try {
                fragment.startActivityForResult(ActivityLauncher.createChooserIntent(fragment.getActivity(), intent,
                        PackageNames.getContactsPackage()), REQUEST_PICK_MEMBERS);
            } catch (ActivityNotFoundException e) {
                CspLog.w(TAG, "no contacts picker for the new group chat");
            }
            return true;
        }

        /** The picked contacts become the members of the group named in the dialog. */
        void createGroup(Intent data) {
            AbstractCollection<Contact> contacts = new ChatbotForwarder().extractContacts(data);
            if (contacts == null || getActivity() == null) {
                return;
            }
            List<PeerInformation> members = new ArrayList<>();
            for (Contact contact : contacts) {
                members.add(new PeerInformation(contact.getName(), contact.getNumber()));
            }
            new RcsGroupCreateControl(getActivity(), groupId -> {
                Intent intent = new Intent(getActivity(), RcsGroupChatComposeMessageActivity.class);
                intent.putExtra("bundle_group_id", groupId);
                intent.putExtra("is_new_group_chat", true);
                ActivityLauncher.startActivitySafely(getActivity(), intent);
            }).showCreateGroupDialog(members);
        }
    }

    /** The header over the list (tips, banners, the entries of a picking list). */
    public ConversationListHeaderView getListHeaderView() {
        return listController.getHeaderView();
    }

    /** A view to show over the list in place of its own header; null leaves the list's own. */
    public void setHeaderLayout(View header) {
        headerLayout = header;
    }

    /** Whether chat messages (RCS) can be used now: on and signed in. */
    public boolean isRcsAvailable() {
        return isRcsEnabled() && FeatureManager.getBackgroundRcsProfile().rcsIsLogin();
    }

    /** The banners over the list follow a change of the network. */
    public void updateNotOpenRcsBanner(boolean isFirstEvent) {
        listController.checkFunctionTips(this);
    }

    /** Reads the list again after the RCS state changed. */
    public void handleDelayedRefresh() {
        if (isAdded()) {
            startAsyncQuery();
        }
    }

    public void setComposeCallback(ComposeCallback callback) {
        composeCallback = callback;
    }

    /** The page that shows a conversation beside the list. */
    public interface ComposeCallback {
        void notifyRestored();
    }

    /** The handlers told (message 0) when the RCS state changes: signed in or out, turned on. */
    public static class RcsRegistry {
        private final List<Handler> handlers = new ArrayList<>();

        public void register(Handler handler) {
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }

        public void notifyChanged() {
            for (Handler handler : handlers) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /** Leaves the page, as the back key does. */
    public void goBack(Activity activity) {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public int getCurrentSimId() {
        return LayoutUtils.isMultiSimEnabled() ? LayoutUtils.getDefaultSimId() + 1 : 0;
    }

    /** The list shows its big title: on a phone's list of all conversations. */
    public boolean isExpandedAppbarMode() {
        return listMode == 0 && !isInLandscape();
    }

    public boolean isEmbeddedMode() {
        Activity activity = getActivity();
        return activity instanceof ConversationList && ((ConversationList) activity).isSplitState();
    }

    public boolean isInSplitLayout() {
        return isEmbeddedMode();
    }

    public boolean isSplitView() {
        return isEmbeddedMode();
    }

    public boolean isWideScreen() {
        return getContext() != null && LayoutUtils.isWideLayout(getContext());
    }

    public boolean isFullScreen() {
        return !isInMultiWindowMode();
    }

    public boolean isFullscreen() {
        return isFullScreen();
    }

    public boolean isGroupMode() {
        return listMode == 2;
    }

    public boolean isRcsMode() {
        return listMode == 3;
    }

    public boolean isMatchedContactsMode() {
        return listMode == 4;
    }

    public boolean isRcsEnabled() {
        return LayoutUtils.isRcsAvailable();
    }

    public boolean isBeidouEnabled() {
        return runningMode == 7;
    }
}
