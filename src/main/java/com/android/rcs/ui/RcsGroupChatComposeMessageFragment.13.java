package com.android.rcs.ui;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.mms.MmsConfig;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.transaction.NotificationIntents;
import com.android.mms.ui.AsyncDialog;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.EmojiUtils;
import com.android.rcs.transaction.RcsMessagingNotification;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.PopupToolbarUtils;
import com.hihonor.mms.util.PrivacyUpdateGate;
import com.hihonor.mms.util.SoftInputPaddingHelper;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.RcsMediaCompressActivity;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import animation.AnimationHelper;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.fileloader.SendController;
import input.ConversationInputManager;
import localsearch.ProviderAccess;
import location.AttachmentLocation;
import permission.PermissionSplitUtils;
import app.rcs3.FeatureFlags;
import app.rcs2.RcsServiceCaller;
import MessageSupport.DimensionUtils;
import MessageSupport.MusicFilePlayer;
import java.util.ArrayList;
import java.util.List;

/*
 * Compose screen for RCS group chats: lifecycle callbacks, menus, permission handling,
 * the emoji pager and attachment plumbing.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment
        implements View.OnClickListener, RcsGroupChatRichMessageEditor.EditorCallback,
        TabHost.OnTabChangeListener, CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback, AnimationHelper.AnimationListener {
    /**
     * Watched by the content observer between onResume and onPause.
     */
    public static final Uri GROUP_MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");
    /**
     * Queried by startMsgListQuery, filtered by thread id.
     */
    public static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");
    private SharedPreferences sharedPreferences;
    private View emojiPagerView;
    protected boolean accountReady;
    protected String groupId;
    protected GroupChatActionBarHelper contextMenuHandler;
    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    protected GroupChatAdapter messageAdapter;
    private boolean initialized;
    private boolean isActive;
    private LinearLayout bottomLayout3;
    private ActionBarCallback draftHelper;
    private boolean pendingMessageLoad;
    protected boolean draftSuppressed = false;
    protected long threadId;
    protected boolean groupDisabled = false;
    private AlertDialog confirmDialog;
    private boolean loadFlag = true;
    private boolean isComposeEnabled;
    private View bottomContainer;
    private LinearLayout bottomContainer2;
    private LinearLayout attachmentContainer;
    private boolean isDraftLoaded;
    protected GroupChatConversationListener queryHandler;
    private DraftForwardHandler draftForwardHandler;
    private GroupChatStateHelper forwardSender;
    protected ContentResolver contentResolver;
    protected boolean hasGroupTopic;
    private AlertDialog alertDialog = null;
    private View highlightedBlockView2 = null;
    private CancelableMessage selectedMessage = null;
    private ActionMode actionMode2 = null;
    protected boolean isMultiSelect = false;
    private boolean needsRefresh;
    private HwToolbar toolbar = null;
    private BroadcastReceiver localBroadcastReceiver;
    private SoftInputPaddingHelper mGlobalLayoutHelper = null;
    private int mLastPosition;
    private SendController audioPicker;
    private HwTextView groupNameView;
    private HwTextView textCounterView;
    private HwTextView subjectView;
    private View rootView;
    private AttachmentLocation attachmentLocation;
    private boolean keyboardShowing;
    private boolean actionBarMenuVisible;
    protected MagicActionBar actionBar;
    protected SplitActionBarView splitActionBar;
    private BaseSelectionMenu mInfoAdapter;
    private boolean hasPendingSend;
    private AnimationHelper animationHelper;
    private AsyncDialog asyncDialog;
    private boolean hasDraft2;
    private int screenHeight;
    private boolean inputLocked = false;
    private int decorViewHeight = 0;
    private Handler messageHandler = new GroupChatEventHandler();
    private LocalBroadcastManager localBroadcastManager;
    private boolean isPageSelecting;
    private boolean keyboardPaddingApplied;
    private boolean fullScreenMode;
    private Handler uiHandler;
    private final GroupChatAdapter.OnDataSetChangedListener dataSetChangedListener;
    private ContentObserver contentObserver;
    private BroadcastReceiver closeDialogReceiver;

    @Override
    public void onTabChanged(String tabId) {
        // Set while the pager itself is changing page, so the tab change it causes does not
        // rebuild the pager again.
        if (isPageSelecting) return;

        emojiPagerView.setVisibility(View.GONE);
        int tabNumber = EmojiUtils.getTabIndex(tabId);
        int newIndex = EmojiUtils.getPagerIndex(tabNumber, getContext());

        // Saves the pager index so the emoji pager opens on the same page next time.
        sharedPreferences.edit().putInt("emoji_pager", newIndex).apply();

        setupEmojiPager(newIndex);

        if (tabNumber == 0) {
            resetEmojiPager();
        }

        updateEmojiPagerState(tabNumber);
    }

    private int categoryPaddingEnd;

    private int mediaPickerHeightPx = 0;
    private boolean navbarExists = false;

    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The options menu is invalidated so onPrepareOptionsMenu runs again. Returning false
        // leaves the key to default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            getActivity().invalidateOptionsMenu();
        }
        return false;
    }
    private List<EditorListener> editorListeners;

    private boolean hasDraft;

    private AttachmentPreview attachmentPreview;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CspLog.i("RcsGroupChatComposeMessageFragment", "grantResults.length = " + grantResults.length + " permissions.length = " + permissions.length);
        // Empty arrays mean the request was cancelled before any answer. There is no result to act
        // on and no index 0 to read below.
        if (grantResults.length == 0 || permissions.length == 0) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "no permission granted, return");
            return;
        }
        boolean grantResult = true;
        // A single denied entry is enough to treat the whole request as rejected.
        for (int data : grantResults) {
            if (data != PackageManager.PERMISSION_GRANTED) {
                grantResult = false;
                break;
            }
        }
        CspLog.i("RcsGroupChatComposeMessageFragment", "grantResult = " + grantResult);
        if (grantResult) {
            switchPermissionRequestResult(requestCode);
        } else {
            long timeInterval = System.currentTimeMillis() - MmsPlatformUtil.getLastPermissionRequestTime();
            CspLog.i("RcsGroupChatComposeMessageFragment", "timeInterval=" + timeInterval);
            // A denial that arrives less than 500 ms after the last request is treated as one the
            // user never saw, so the system manager's permission screen is opened instead, with
            // the same request code so its result comes back through onActivityResult.
            if (timeInterval < 500) {
                Intent intentTmp = new Intent("hihonor.intent.action.REQUEST_PERMISSIONS");
                intentTmp.setPackage("com.hihonor.systemmanager");
                intentTmp.putExtra("KEY_HW_PERMISSION_ARRAY", permissions);
                intentTmp.putExtra("KEY_HW_PERMISSION_PKG",
                        getActivity().getPackageName());
                try {
                    startActivityForResult(intentTmp, requestCode);
                } catch (ActivityNotFoundException e) {
                    CspLog.d("RcsGroupChatComposeMessageFragment", "recheckUserRejectPermissions: Exception.");
                }
            }
        }
        // Only the first result decides whether the rejection handler runs. It runs even after the
        // system manager screen was started above. Index 0 is safe because empty arrays returned
        // early.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            PermissionSplitUtils.handleRejectedPermissions(getActivity(), permissions, requestCode);
        }
    }

    private boolean isContactComposing;

    private int displayState;

    public interface ActionCallback {
        void onAction();
    }

    public interface EditorListener {
        boolean handleAction(int actionId);
        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
    }

    protected void startMsgListQuery() {
        // The cancel and the start use the same token, so a query still running for an earlier
        // thread cannot deliver its cursor after this one. Results come back ordered by date,
        // oldest first.
        queryHandler.cancelOperation(9527);
        if (messageAdapter != null) {
            messageAdapter.setThreadId(threadId);
        }
        try {
            String[] selectionArgs = { String.valueOf(threadId) };
            queryHandler.startQuery(9527, null, GROUP_MESSAGE_URI, null, "thread_id = ?", selectionArgs, "date");
        } catch (SQLiteException e) {
            ProviderAccess.handleSqliteException(getContext(), e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainHandler.getInstance().execute(this::refreshComposeState2);
        FeatureManager.getRcsEventRegister().registerReceiver("group_chat_view", this.messageHandler);
        // Forward helpers exist only when forwarding is supported. Otherwise the
        // processSelectedMessages methods return false.
        if (FeatureFlags.isForwardSupported()) {
            if (draftForwardHandler == null) {
                draftForwardHandler = new DraftForwardHandler();
            }
            if (forwardSender == null) {
                forwardSender = new GroupChatStateHelper();
            }
        }
        editorListeners = new ArrayList<EditorListener>();

        // ACTION_CLOSE_SYSTEM_DIALOGS is sent by the system, outside this app, so the receiver is
        // registered as exported.
        getContext().registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
        ensureComposeHandler();
        resetConfiguration(getResources().getConfiguration());

        audioPicker = new SendController(this);
        HwButton sendButton = this.sendButton;
        // onCreate runs before onCreateView, so the send button may not exist yet.
        if (sendButton != null) {
            audioPicker.attachSendButton(sendButton);
        }
        FeatureFlags.addListener(this);
        hasDraft = NavigationBarUtils.isNotchDisabled(getContext());
        needsRefresh = true;
        NotificationIntents.getInstance().handleIntent(getContext(), getIntent());

        mGlobalLayoutHelper = new SoftInputPaddingHelper(getActivity());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (null == contextMenuHandler) {
            return;
        }
        contextMenuHandler.setOptionMenu(menu).onCreateOptionsMenu();
    }
    private ConversationInputManager inputPanel;

    private HwButton sendButton;

    private RcsGroupChatRichMessageEditor messageEditor;

    protected void showMessageMenuForGroup() {
        if(mInfoAdapter != null){
            mInfoAdapter.resetOptionMenu(actionBar.getOptionMenu());
            mInfoAdapter.clear();
            // These numeric ids must match the cases in the click listener below.
            mInfoAdapter.addOverflowMenu(278925315, R.string.delete);
            if(hasGroupTopic){
                // The label depends on whether the group has a topic. The same id opens the
                // details screen either way.
                mInfoAdapter.addOverflowMenu(278927475, R.string.check_recipient_list_activity);
            } else {
                mInfoAdapter.addOverflowMenu(278927475, R.string.groupchat_detail);
            }
            // Group details cannot be opened while the group is disabled.
            mInfoAdapter.setItemEnabled(278927475, !groupDisabled);
        }
        actionBar.refreshMenu();
        actionBar.setOverflowVisible(true);
        actionBar.getSplitActionBarView().setOnCustomMenuListener(new SplitActionBarView.CustomMenuListener() {
            @Override
            public boolean onCustomMenuItemClick(MenuItem menuItem) {
                if (menuItem == null) {
                    return false;
                }
                switch (menuItem.getItemId()) {
                    case 278927475:
                        draftHelper.onDetailClick();
                        break;
                    case 278925315:
                        isMultiSelect = true;
                        messageRecyclerView.enterEditMode(1);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
    protected void switchToEditModeForMenu(boolean checkDeleteConversations) {
        if (contextMenuHandler != null) {
            contextMenuHandler.switchToEdit(checkDeleteConversations);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return contextMenuHandler.onOptionsItemSelected(item);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater gives no view at all.
        if (inflater == null) return null;
        rootView = inflater.inflate(R.layout.rcs_groupchat_compose_message_activity,container, false /* attachToRoot */);
        actionBar = createMagicActionBar(rootView, isInLandscape());
        actionBar.setGuideText(getActivity().getString(R.string.guide_enter_group_details));
        splitActionBar = rootView.findViewById(R.id.rcs_groupchat_message_bottom);

        toolbar = getActivity().findViewById(R.id.hwtoolbar);
        // The toolbar is clickable only when privacy restriction is off. The listener is removed
        // in onDestroyView, so the activity's toolbar does not keep a reference to this fragment.
        if (toolbar != null && !PrivacyUpdateGate.isRestricted()) {
            toolbar.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEditorFocus(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (toolbar != null) {
            toolbar.setOnClickListener(null);
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs still showing are dismissed before the fragment goes away.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (bottomLayout3 != null) {
            bottomLayout3.setOnApplyWindowInsetsListener(null);
        }

        releaseResources();

        unregisterDataListener();

        super.onDestroy();

        // When hosted by ConversationList, only the back flag is set. The adapter, handlers and
        // caches below are released only when another activity hosts this fragment.
        if(getActivity() instanceof ConversationList){
            ((ConversationList)getActivity()).setFlagBackToLeft(true);
        }else{
            if(messageAdapter != null) {
                // The listener is dropped before changeCursor(null), so clearing the cursor cannot
                // call back into a fragment being torn down.
                messageAdapter.setOnDataSetChangedListener(null);
                messageAdapter.changeCursor(null);
                messageAdapter.release();
            }

            removeUpdateRcsEnableRunnable();

            stopMessageHandlerThread();

            clearMenuWhenDeatroy();
            TextSpanCache.getInstance().clearCache();
            AudioDurationUtils.clear();
            FeatureFlags.removeListener(this);
            removeLeakedContactListeners();

            removeKeyboardBackgroundListener();
            NavigationBarUtils.setWindowInsets(null);
            deleteCacheFile();
            // Drops every pending task on this handler, including the delayed notification message
            // posted in onResume and any delayed keyboard request.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        CspLog.i("RcsGroupChatComposeMessageFragment", "onHiddenChanged -> hidden : " + hidden);
        if(getActivity() instanceof ConversationList){
            ConversationList listActivity = (ConversationList)getActivity();
            int grResult = listActivity.getSplitRequestCode();
            // With split screen on, the host stores activity results for this fragment and replays
            // them once it becomes visible. -1 means nothing is stored. Resetting afterwards makes
            // each result arrive once.
            if (!hidden && grResult != -1) {
                onActivityResult(grResult,
                        listActivity.getSplitResultCode(),
                        listActivity.getSplitIntent());
                listActivity.resetSplitResultData();
            }
            return ;
        }
        CspLog.d("RcsGroupChatComposeMessageFragment","getActivity is null or not ConversationList");
    }



    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Window size and position change with multi-window mode, so the decor height, window top
        // and navigation bar presence are measured again.
        decorViewHeight = getDecorViewHeight();
        mediaPickerHeightPx = getTopOfWindowOnScreen();
        navbarExists = NavigationBarUtils.isNavBarExist();
        CspLog.infoFormat("RcsGroupChatComposeMessageFragment", "onMultiWindowModeChanged originDecorViewHeight = %{public}s, originDecorViewTop = %{public}s, isNavBarExist = %{public}s", decorViewHeight, mediaPickerHeightPx, navbarExists);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A message load held back while drafts were suppressed is started in the background here,
        // and only once, because the flag is cleared first.
        if (draftSuppressed && pendingMessageLoad) {
            pendingMessageLoad = false;
            runMessageLoadInBackground(threadId);
        }
        if (messageAdapter != null) {
            messageAdapter.setOnDataSetChangedListener(null);
        }
        contentResolver.unregisterContentObserver(contentObserver);
        hasPendingSend = false;
       if (MessagingNotification.getInstance() != null) {
           RcsMessagingNotification notification = MessagingNotification.getInstance();
           notification.updateActiveThread(-2L, 0L);
       }
        if (null != asyncDialog) {
            asyncDialog.dismissDialog();
        }
        if (FeatureManager.getBackgroundRcsTransaction() != null) {
            FeatureManager.getBackgroundRcsTransaction().readGroupChatMessage(groupId);
        }
        // Paired with runDraftTask(true) in onResume.
        runDraftTask(false);
        // Finished and cleared here so a later pause does not finish the same mode twice.
        if(actionMode2 != null){
            actionMode2.finish();
            actionMode2 = null;
        }
        splitActionBar.dismissPopupMenu();
        actionBar.getSplitActionBarView().dismissPopupMenu();
        sendComposeMessageStopPlayBroadcast();
        if (audioPicker != null) {
            audioPicker.pause();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (null == contextMenuHandler) {
            return;
        }
        contextMenuHandler.setOptionMenu(menu).onPrepareOptionsMenu();
    }
    @Override
    public void onResume() {
        super.onResume();
        // firstly, we start query message records from provider, then register message listener.
        startMsgListQuery();
        hasPendingSend = true;
        updateThreadIdIfRunning();
        if (messageAdapter != null) {
            // The listener and content observer are registered on every resume and removed on
            // every pause, so they are never registered twice.
            messageAdapter.setOnDataSetChangedListener(dataSetChangedListener);
        }
        // notifyForDescendants is false, so only changes to the group members URI itself are
        // reported, not to paths below it.
        contentResolver.registerContentObserver(GROUP_MEMBERS_URI, false, contentObserver);

        queryGroupMembers();

        isContactComposing = false;
        onKeyboardStateChanged();
        updateComposeBar();

        updateAddAttachView();
        refreshEditorEnabled();
        refreshOnResume();
        FeatureManager.getBackgroundRcsTransaction().readGroupChatMessage(groupId);
        runDraftTask(true);
        RcsComposeUtils.updateChatState(getContext(), 3);
        if (FeatureFlags.isLoginCheckRequired()) {
            RcsServiceCaller.getInstance().checkAndPerformRcsLogin();
        }
        refreshLoginAndOwnerState();
        checkPendingAttachment();
        if (MmsPlatformUtil.needsNotificationSync(getIntent())) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(9805), 300);
        }
        // The guide hint shows only when the account is ready, no multi-select is active and the
        // action bar is in state 0.
        if (accountReady && !messageRecyclerView.isInEditMode() && actionBar.getState() == 0) {
            actionBar.setHintVisible(true);
        } else {
            actionBar.setHintVisible(false);
        }
        checkSuperPowerSaveMode();

        // Group chat info is fetched only for an enabled compose screen whose group is not
        // disabled.
        if (isComposeEnabled && !groupDisabled) {
            FeatureManager.getBackgroundRcsTransaction().retrieveGroupChat(groupId);
        }

        if (isActive && isComposeEnabled) {
            updateRcsMode();
        }
        updateSubtitle();
        updateNavBarSpliteOn(true,true);
    }

    public void onUserInteraction() {
        checkPendingNotification();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // fullScreenMode holds whether the window has focus. Pending notifications are checked
        // only when focus is gained.
        this.fullScreenMode = hasFocus;
        if (fullScreenMode) {
            checkPendingNotification();
        }
    }

    @Override
    public void onWindowInsetsChanged(WindowInsets insets) {
        super.onWindowInsetsChanged(insets);
        NavigationBarUtils.setWindowInsets(insets);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerConnectionReceiver();
        queryGroupStatus();
        boolean isDefaultAppNew = MmsConfig.isDefaultSmsApp(getContext());
        // isDraftLoaded holds the last default SMS app result. The options menu is rebuilt only
        // when that result changes.
        if (isDefaultAppNew != isDraftLoaded) {
            isDraftLoaded = isDefaultAppNew;
            getActivity().invalidateOptionsMenu();
        }
        refreshTabs();
        updateInputMode();
        // Posting with zero delay runs the scroll after the work already queued on this handler,
        // not inside onStart.
        uiHandler.postDelayed(()->{scrollToLatestMessage();},0);

        // Multi-select is left when this app is not the default SMS app.
        if (!isDraftLoaded) {
            if (messageRecyclerView != null && messageRecyclerView.isInEditMode()) {
                CspLog.warn("RcsGroupChatComposeMessageFragment", "onStart:: it is not default sms app, exit multi choice mode");
                messageRecyclerView.exitEditMode();
            }
        }
        // Registered here and unregistered in onStop, so the local receiver lives only while the
        // fragment is started.
        initLocalBroadcast();
        if(displayState == 2){
            setViewTranslation(0);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (HwMessageUtils.isSplitOn() && messageAdapter != null && messageAdapter.getAudioPlayer() != null ) {
            messageAdapter.getAudioPlayer().stop();
        }
        if (keyboardShowing) {
            hideKeyboard();
        }

        // The padding reset is skipped while input is locked or the input panel is showing, so the
        // layout keeps room for the panel.
        if (!inputLocked && !inputPanel.isShowing()) {
            bottomContainer.setPadding(0, 0, 0, 0);
        }
        hideComposeToolbar();

        cancelPendingQueries();

        if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) log("onStop save draft");
        // The draft is saved unless draft saving is suppressed.
        if(!draftSuppressed){
            saveDraft(true);
        }
        hasDraft2 = true;
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
        }

        MusicFilePlayer.stopAll();

        if (mGlobalLayoutHelper != null) {
            mGlobalLayoutHelper.release();
        }
        updateNavBarSpliteOn(false,true);
    }

    public void setAttachmentLocation(AttachmentLocation location) {
        this.attachmentLocation = location;
    }
    protected void refreshMenu() {
        // The top action bar is refreshed only when split screen is off and its menu is visible.
        // The split bar is always refreshed.
        if (!HwMessageUtils.isSplitOn() && actionBarMenuVisible) {
            actionBar.refreshMenu();
        }
        splitActionBar.updateMenu();
    }

    protected void setCustomMenuClickListener() {
        // The top bar gets the listener under the same rule as refreshMenu. The split bar always
        // gets it.
        if (!HwMessageUtils.isSplitOn() && actionBarMenuVisible) {
            actionBar.getSplitActionBarView().setOnCustomMenuListener(contextMenuHandler);
        }
        splitActionBar.setOnCustomMenuListener(contextMenuHandler);
    }

    protected void setDisplayStateIDLEAndSetPaddingZero() {
        setDisplayState(0);
        // Reset together with the padding, so the flag never claims keyboard padding the container
        // no longer has.
        keyboardPaddingApplied = false;
        if (bottomContainer != null) {
            bottomContainer.setPadding(0, 0, 0, 0);
        }
    }

    public void showKeyBoardAfterDialogDismiss() {
        // Runs 100 ms later, on the UI handler, instead of right away.
        uiHandler.postDelayed(() -> requestKeyboard(), 100L);
    }

    public void showPopupFloatingToolbar() {
        // Expects highlightedBlockView2 and selectedMessage to be set. The framework action mode
        // is hidden at once, so the toolbar from PopupToolbarUtils is the one on screen.
        // actionMode2 is kept so onPause can finish it.
        actionMode2 = highlightedBlockView2.startActionMode(new FloatingToolbarCallback(), ActionMode.TYPE_FLOATING);
        if (actionMode2 != null) {
            actionMode2.hide(0L);
        }
        // Text and rich text both count as text content for the toolbar.
        boolean hasTextContent = selectedMessage.getMessageItem() != null
                && (selectedMessage.getMessageItem().isText() || selectedMessage.getMessageItem().isRichText());
        PopupToolbarUtils.showFloatingToolbar(getContext(), highlightedBlockView2, selectedMessage.isOutgoingMessage(), hasTextContent);
    }

    public boolean processSelectedMessages(Integer[] positions,Cursor cursor){
        if(draftForwardHandler != null){
            // The handler is set up again on every call, with chat type 2, before it processes the
            // positions.
            draftForwardHandler.setFragment(this);
            draftForwardHandler.setAdapter(messageAdapter);
            draftForwardHandler.setChatType(2);
            return draftForwardHandler.processItems(positions,cursor);
        }
        return false;
    }

    public boolean processSelectedMessagesWithCursor(Integer[] positions,Cursor cursor){
        if(draftForwardHandler != null){
            draftForwardHandler.setFragment(this);
            draftForwardHandler.setAdapter(messageAdapter);
            draftForwardHandler.setChatType(2);
            return draftForwardHandler.processItemsWithCursor(positions,cursor);
        }
        return false;
    }

    @Override
    public void onTransferError(String sender, String error) {
        DimensionUtils.showTransferError(getActivity(),sender,error);
    }

    @Override
    public void onTransferProgress(int progress) {
        DimensionUtils.updateTransferProgress(progress);
    }

    public void resetScreenHeight() {
        screenHeight = LayoutUtils.getScreenHeight(getActivity().getWindowManager());
    }

    @Override
    public void processMediaSend(Context activityContext,boolean[] preference,List<String> filePaths,
                                 int requestCode, Bundle data) {
        Intent chooserIntent = new Intent(activityContext, RcsMediaCompressActivity.class);
        // The extras from data go in first, so the explicit puts below replace any of the same
        // keys in data.
        chooserIntent.putExtras(data);
        chooserIntent.putExtra("preference", preference);
        // The list must hold at least two entries: index 0 is sent as the file path and index 1 as
        // the type. With fewer entries, neither extra is set.
        if(filePaths != null && filePaths.size() > 1){
            chooserIntent.putExtra("filePath",filePaths.get(0));
            chooserIntent.putExtra("type",filePaths.get(1));
        }
        // Without an editor, no activity is started and the call does nothing.
        if(messageEditor != null){
            chooserIntent.putExtra("isFullSize",messageEditor.getFullSizeFlag());
            startActivityOrLog(chooserIntent, requestCode, "startActivityForResult fail");
        }
    }

}
