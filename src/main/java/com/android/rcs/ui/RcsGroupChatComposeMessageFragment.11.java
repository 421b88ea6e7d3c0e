package com.android.rcs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.attachment.ui.mediapicker.MediaChooserBase;
import com.android.mms.attachment.ui.mediapicker.MediaPickerView;
import com.android.mms.data.Contact;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageListFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.EditModeActionBar;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.recycle.RecycleListActivity;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs3.FeatureFlags;
import app.insets.ImeTranslateListener;
import rcs.filetrans.GeoLocation;
import query.SqliteWrapper;
import app.file.MessageTypeUtils;
import rcsfile.RcsConfig;
import app.file.RcsConversationUtils;
import safe.util.SafeInterfaceUtils;
import java.util.ArrayList;
import java.util.List;

public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements
        View.OnClickListener, RcsGroupChatRichMessageEditor.EditorEventListener, TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback,
        FileTransferCallback, ImeTranslateListener.AnimationListener {

    public static final Uri GROUP_MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");

    public static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");

    public static final Uri conversationsUri = Uri.parse("content://rcsim/rcs_conversations");

    protected GroupChatAdapter messageAdapter;

    protected ContentResolver contentResolver;

    protected MagicActionBar actionBar;

    protected GroupChatActionBarHelper contextMenuHandler;

    protected GroupChatConversationListener queryHandler;

    protected String globalGroupId;

    protected long threadId;

    protected String groupId;

    protected Cursor cursor;

    protected String draftText;

    protected String ownerAddress;

    protected int groupStatus;
    private boolean isFromGroupList;
    private RcsGroupChatRichMessageEditor messageEditor;
    private BackgroundTaskRunner asyncDialog;
    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    private LinearLayout bottomLayout3;
    private LinearLayout bottomContainer2;
    private HwImageView addEmojisButton;
    private HwButton sendButton;
    private ImeTranslateListener attachmentHelper;
    private AttachmentPreview attachmentPreview;
    private List<EditorListener> editorListeners;
    private Runnable refreshRunnable;
    private Runnable finishRunnable;
    protected boolean accountReady;
    private int screenHeight;
    private long lastItemId;
    private boolean forceScrollToEnd;
    private boolean isActive;

    private Handler uiHandler;

    private boolean isDraftLoaded;
    private boolean fullScreenMode;

    private boolean composeFlag;

    private boolean pickerVisible = false;

    private AlertDialog alertDialog = null;
    protected boolean draftSuppressed = false;
    protected boolean groupDisabled = false;
    private GeoLocation attachmentLoader;
    private ArrayList<Uri> mPendingUris;
    protected SplitActionBarView splitActionBar;
    private ActionBarCallback draftHelper;
    private boolean composeEnabledFlag;
    protected long conversationId;
    private boolean needsRefresh = true;
    protected boolean hasGroupTopic;
    private boolean loadFlag;
    private boolean inMultiWindow = false;
    private boolean inputLocked = false;
    private CancelableMessage selectedMessage = null;
    private boolean copyEnabled = false;
    private boolean audioModeEnabled = false;
    private boolean deleteEnabled = false;
    private boolean saveEnabled = false;
    private boolean audioPickMode = false;
    private ActionMode actionMode = null;
    private ActionCallback actionCallback = null;
    private ContentObserver contentObserver;

    public void setEditorFocus(boolean focused) {
        Activity activity;
        activity = getActivity();
        if (!(activity instanceof ConversationList)) {
            return;
        }

        View view = activity.findViewById(R.id.mms_rcs_group_compose_view);
        // Room for the navigation bar is added only when the list is visible next to the compose
        // view, not when compose is shown alone.
        if ((getActivity() instanceof ConversationList) && !((ConversationList) getActivity()).isCurrentComposeMessageVisibleOnly()) {
            if (view != null) {
                view.setPadding(0, 0, 0, NavigationBarUtils.getNavBarHeight(getContext(), false));
            }
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        MediaChooserBase currentItem = null;
        View contentView = window.getDecorView().findViewById(android.R.id.content);
        if (HwMessageUtils.isFullFoldScreen() && getActivity() instanceof RecycleListActivity && view != null) {
            view.setPadding(0, 0, 0, 0);
        } else if (contentView != null) {
            // On wide fold or pad layouts the content padding is left untouched.
            boolean padFlag = HwMessageUtils.isFullFoldScreenOrDeviceForPad() && LayoutUtils.isWideLayout(getContext());
            if (!padFlag) {
                contentView.setPadding(0, 0, 0, 0);
            }
            int color = getResources().getColor(R.color.color_gray_one, activity.getTheme());
            // The card background is used while focused, or whenever the layout always uses card
            // backgrounds.
            if (focused || LayoutUtils.useCardBackground(getResources())) {
                color = getResources().getColor(R.color.magic_color_bg_cardview, activity.getTheme());
            }
            boolean isComposeMessage = false;
            if (focused && LayoutUtils.useCardBackground(getResources()) && !isInMultiWindowMode()) {
                isComposeMessage = true;
            }
            NavigationBarController.BarParams barPrams = new NavigationBarController.BarParams(view, activity, color, true);
            barPrams.setExtraPadding(isKeyboardOpen());
            barPrams.setFullscreenFlag(focused);
            barPrams.setKeyboardFlag(true);
            barPrams.setComposeFlag(true);
            if (getConversationInputManager() != null) {
                currentItem = getConversationInputManager().getCurrentItem();
                boolean showCurrentItem = false;
                // Precedence makes this (picker open and not multi-window) or isComposeMessage, so
                // the card-background compose case sets the dialog flag even in multi-window mode.
                if (getConversationInputManager().isAttachmentPickerOpen() && !isInMultiWindowMode() || isComposeMessage) {
                    showCurrentItem = true;
                }
                barPrams.setDialogFlag(showCurrentItem);
            }

            NavigationBarController.getInstance().attachInsetListener(NavigationBarController.ActivityType.COMPOSE_MESSAGE_ACTIVITY, barPrams);
        }
        // While the media picker is showing, its own background stays.
        if (currentItem instanceof MediaPickerView) {
            if (getConversationInputManager().isShowing()) {
                return;
            }
        }
        View composeLayout = getActivity().getWindow().getDecorView().findViewById(R.id.mms_rcs_group_compose_view);
        int backgroundColor = focused ?
                getResources().getColor(R.color.magic_color_bg_cardview, getActivity().getTheme())
                : getResources().getColor(R.color.color_gray_one, getActivity().getTheme());
        if (composeLayout != null) {
            // Layouts that keep the default background are not recolored.
            if (!LayoutUtils.keepDefaultBackground(getResources())) {
                composeLayout.setBackgroundColor(backgroundColor);
            }
        }
    }

    protected boolean loadGroupInfo(Intent newIntent) {
        boolean isNewGroupChat;
        this.groupId = SafeInterfaceUtils.getIntentStringExtra(newIntent, "bundle_group_id");
        this.isFromGroupList = SafeInterfaceUtils.getIntentBooleanExtra(newIntent, "isFromRcsGroupList", false);
        this.globalGroupId = SafeInterfaceUtils.getIntentStringExtra(newIntent, "globalgroupId");
        this.threadId = SafeInterfaceUtils.getIntentLongExtra(newIntent, "bundle_group_thread_id",
                0L);
        isNewGroupChat = SafeInterfaceUtils.getIntentBooleanExtra(newIntent, "is_new_group_chat", false);

        CspLog.i("RcsGroupChatComposeMessageFragment", "initGroupInfo mGroupID: " + this.groupId + ", mThreadID: "
                + this.threadId + ", mIsFromRcsGroupList: " + this.isFromGroupList + ", isNewGroupChat: " + isNewGroupChat);

        // At least one of group id, global group id or a nonzero thread id is needed to look the
        // group up.
        if (TextUtils.isEmpty(this.groupId) && TextUtils.isEmpty(this.globalGroupId)
                && this.threadId == 0) {
            log("initGroupInfo global group id and group id both empty,thread id is 0");
            return false;
        }

        int count = 0;
        Cursor cursor = null;
        hasGroupTopic = false;
        try {
            // The lookup key has a fixed priority: group id, then global group id, then thread id.
            // Only the first row found is used.
            if (this.groupId != null) {
                cursor = SqliteWrapper.query(getContext(), GROUPS_URI,
                        null, "name = ?",
                        new String[]{this.groupId}, null);
            } else if (this.globalGroupId != null) {
                cursor = SqliteWrapper.query(getContext(), GROUPS_URI,
                        null, "global_group_id = ?",
                        new String[]{this.globalGroupId}, null);
            } else {
                cursor = SqliteWrapper.query(getContext(), GROUPS_URI,
                        null, "thread_id = ?",
                        new String[]{String.valueOf(this.threadId)}, null);
            }
            // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException, which
            // the RuntimeException handler below catches, leaving count at 0.
            if (cursor != null) {
                int threadIdcolumnIndexOrThrow = cursor.
                        getColumnIndexOrThrow("thread_id");
                int colimnIndexName = cursor.
                        getColumnIndexOrThrow("name");
                int colimnIndexSubject = cursor.
                        getColumnIndexOrThrow("subject");
                int colimnIndexServerSubject = cursor.
                        getColumnIndexOrThrow("server_subject");
                int colimnIndexStatus = cursor.
                        getColumnIndexOrThrow("status");
                int colimnIndexSilent = cursor.
                        getColumnIndexOrThrow("is_groupchat_notify_silent");
                int colimnIndexOwnerAddr = cursor.
                        getColumnIndexOrThrow("owner_addr");
                if (cursor.moveToFirst()) {
                    this.threadId = (long) (cursor.getInt(threadIdcolumnIndexOrThrow));
                    this.groupId = cursor.getString(colimnIndexName);
                    if (FeatureFlags.isServerGroupMode()) {
                        this.draftText = cursor.getString(colimnIndexServerSubject);
                    }
                    // In server group mode the server subject is preferred; the local subject is
                    // the fallback when that is empty.
                    if (TextUtils.isEmpty(this.draftText)) {
                        this.draftText = cursor.getString(colimnIndexSubject);
                    }
                    this.groupStatus = cursor.getInt(colimnIndexStatus);
                    // Nonzero when the group's notifications are silenced.
                    count = cursor.getInt(colimnIndexSilent);
                    this.accountReady = Contact.getHwCustContact()
                            .isMassId(this.groupId);
                    this.draftSuppressed =
                            RcsConfig.isInvalidStatus(cursor.getInt(colimnIndexStatus)) ? true : false;
                    // In server group mode without server group support, drafts are suppressed
                    // unless the group id is a mass id.
                    if (FeatureFlags.isServerGroupMode()
                            && !FeatureFlags.isServerGroupSupported()
                            && !accountReady) {
                        this.draftSuppressed = true;
                    }
                    this.groupDisabled =
                            cursor.getInt(colimnIndexStatus) == 33 ? true : false;
                    this.ownerAddress = cursor.getString(colimnIndexOwnerAddr);
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // The first cursor is already closed here; from now on the variable holds the
            // conversations cursor, which the finally block closes.
            cursor = SqliteWrapper.query(getContext(),
                    conversationsUri, new String[]{"_id"},
                    "recipient_ids = ?",
                    new String[]{this.groupId},
                    null);
            if (cursor != null) {
                final int rcsThreadColumnIndex = cursor.getColumnIndexOrThrow("_id");
                if (cursor.moveToFirst()) {
                    conversationId = (long) (cursor.getLong(rcsThreadColumnIndex));
                    CspLog.i("RcsGroupChatComposeMessageFragment", "GroupInfo mRcsThreadId = " + conversationId);
                }
            }
        } catch (RuntimeException e) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "cursor unknowable error");
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
                Activity activity = getActivity();
                boolean isConversations = activity instanceof ConversationList;
                // The new group's conversation is selected only when a cursor was obtained, and
                // conversationId keeps its previous value if no row matched.
                if (isConversations && isNewGroupChat) {
                    BaseComposeFragment fragment = ((ConversationList) activity).getFragment();
                    if (fragment instanceof MessageListFragment) {
                        ((MessageListFragment) fragment).selectRcsThread(conversationId);
                    }
                }
            }
        }

        // The group id comes from the groups row when one is found; with no row and no group id in
        // the intent, loading fails.
        if (TextUtils.isEmpty(this.groupId)) {
            log("initGroupInfo group id is empty");
            return false;
        }
        // hasGroupTopic follows the silent flag read above; after a query failure count is 0, so
        // it stays false.
        if (count > 0) {
            hasGroupTopic = true;
        }
        log("initGroupInfo thread_id = " + this.threadId);

        return true;
    }

    protected MagicActionBar createMagicActionBar(View view, boolean z) {
        MagicActionBar magicActionBar = null;
        // In split mode the action bar is bound to the top view of this layout; otherwise it has
        // no anchor view.
        if (HwMessageUtils.isSplitOn() && view != null) {
            updateActionBarParam(z);
            magicActionBar = new EditModeActionBar(getActivity(), view.findViewById(R.id.rcs_groupchat_message_top), null);
            magicActionBar.setSplitMode(true);
        } else {
            magicActionBar = new EditModeActionBar(getActivity(), null, null);
        }
        return magicActionBar;
    }

    protected GroupChatAdapter createAdapter() {
        return new GroupChatAdapter(getContext(), null, this.messageRecyclerView, true, this);
    }

    public void updateSendButtonState() {
        CspLog.i("RcsGroupChatComposeMessageFragment", "updateSendButtonStateWhenTextChange chenge text in audio pick mode, update bottom view.");
        // Shows the emoji button and hides the send button, then refreshes the compose bar.
        this.bottomContainer2.setVisibility(View.VISIBLE);
        this.addEmojisButton.setVisibility(View.VISIBLE);
        this.sendButton.setVisibility(View.GONE);
        updateComposeBar();
    }

    public RcsGroupChatMessageRecyclerView getMessageList() {
        return this.messageRecyclerView;
    }

    public MagicActionBar getMagicActionBar() {
        return this.actionBar;
    }

    public String getGroupId() {
        return this.groupId;
    }

    protected String getGroupTitle() {
        return RcsConversationUtils.getGroupTitle(getContext(), this.groupId);
    }

    public long getThreadId() {
        return this.threadId;
    }

    public boolean isInvalidGroupStatus() {
        CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ", "mIsInvalidGroupStatus : "
                + this.draftSuppressed);
        return this.draftSuppressed;
    }

    public boolean isComposeEnabled() {
        return this.composeEnabledFlag;
    }

    protected MultiSelectController createItemLongClickListener() {
        return new MultiSelectController();
    }

    public RcsGroupChatMessageRecyclerView getMessageRecyclerView() {
        return messageRecyclerView;
    }

    protected GroupChatActionBarHelper createContextMenuHelper() {
        return new GroupChatActionBarHelper();
    }

    public boolean hasResendableMessage(Cursor cursor,
                                        Integer[] numArr,
                                        GroupChatAdapter groupChatAdapter) {
        // Returns true as soon as one selected position holds AMR media; a null or empty position
        // array, or an empty cursor, gives false.
        if (numArr != null && numArr.length != 0) {
            if (cursor == null || cursor.getCount() == 0) {
                return false;
            }
            for (Integer num : numArr) {
                CancelableMessage cancelableMessage = groupChatAdapter.getMessageAt(num, cursor);
                if (cancelableMessage != null && ForwardMessageUtils.isAmrMedia(cancelableMessage.getContentType())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateStateForStatus() {
        // selectedMessage must be set before this is called. Only status 6 changes the menu flags;
        // any other status leaves them as they are.
        final int status = MessageTypeUtils.getTransferStatus(this.selectedMessage.data);
        if (status == 6) {
            this.audioPickMode = true;
            this.audioModeEnabled = true;
            this.copyEnabled = false;
            this.deleteEnabled = true;
            this.pickerVisible = false;
            this.saveEnabled = false;
        }
    }

    public boolean isActiveState() {
        return this.isActive;
    }

    public void delaySetAttachment(ArrayList<Uri> arrayList, int i, boolean z) {
        // The boolean argument is ignored; the selected items are handled 500 ms later on the UI
        // handler.
        uiHandler.postDelayed(() -> handleSelectedItems(arrayList, i), 500);
    }

    @Override
    public void setSendLocked(boolean z) {
        RcsGroupChatRichMessageEditor messageEditor = this.messageEditor;
        if (messageEditor != null) {
            messageEditor.setFullSizeFlag(z);
        }
    }

    public void postRefresh() {
        Activity activity = getActivity();
        // Does nothing once the fragment is detached from its activity.
        if (activity != null) {
            activity.runOnUiThread(this.refreshRunnable);
        }
    }

    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * Returns whether an action mode was active; the reference is cleared so a second call returns
     * false.
     */
    public boolean finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
            this.actionMode = null;
            return true;
        }

        return false;
    }

    @Override
    public void refreshMessageList() {
        getActivity().runOnUiThread(this.finishRunnable);
    }

    public void handleNewIntent(Intent newIntent) {
        if (newIntent != null) {
            final boolean needRecreateFlag = SafeInterfaceUtils.getIntentBooleanExtra(newIntent, "needRecreate", false);
            if (needRecreateFlag) {
                ActivityLauncher.restartCompose(this, newIntent);
                getActivity().finish();
            }
        } else {
            return;
        }
        setIntent(newIntent);
        // Edit mode is left only after a draft load, so the list is known to be set up.
        if (this.isDraftLoaded && this.messageRecyclerView.isInEditMode()) {
            this.messageRecyclerView.exitEditMode();
        }

        // A vCard intent only resets vCard mode and returns before the draft is saved or the group
        // reloaded.
        if (SafeInterfaceUtils.getIntentBooleanExtra(newIntent, "vcard", false)) {
            setVcardMode(false);
            return;
        }

        // The current draft is saved before the group info is reloaded, because loading below
        // overwrites groupId and draftText.
        saveDraft(false);
        boolean isSameGroup = true;
        String groupId = SafeInterfaceUtils.getIntentStringExtra(newIntent, "bundle_group_id");
        // An intent without a group id counts as the same group.
        if (!TextUtils.isEmpty(groupId)) {
            isSameGroup = groupId.equals(this.groupId);
        }
        // For the same group a failed lookup closes the fragment; for a different group nothing is
        // reloaded here, because the compose screen is restarted at the end.
        if (isSameGroup && !loadGroupInfo(newIntent)) {
            finishSelf(false);
            return;
        }
        if (isSameGroup) {
            initComposeView();
        }

        this.loadFlag = false;
        if (isSameGroup) {
            loadMessagesAndDraft(0);
        }
        appendSignature(true);
        mPendingUris = getUriListExtraFormIntent(newIntent, "bundle_pic_uri");
        // Pending picture URIs and location are sent for the group in the intent before any
        // restart below, so they are not dropped when the screen switches groups.
        if (mPendingUris != null) {
            sendFileAfterGroupCreate(newIntent, 0L, SafeInterfaceUtils.getIntentStringExtra(newIntent, "bundle_group_id"));
            ThemeDrawableCache.showToast(R.string.ft_send_wait_create_group, 1);
        }
        readLocationData(newIntent);
        if (this.attachmentLoader != null) {
            sendLocationAfterGroupCreate(newIntent);
        }
        if (!isSameGroup) {
            getActivity().finish();
            ActivityLauncher.restartCompose(this, newIntent);
        }
    }

    protected void enterEditUpdate() {
        if (getActivity() instanceof ConversationList) {
            ((ConversationList) getActivity()).showOrHideLeftCover();
        }
        contextMenuHandler.onPrepareOptionsMenu();
        // The split action bar is hidden exactly when the edit menu is shown inline: not split,
        // composeFlag set and not multi-window.
        this.splitActionBar.setVisibility(((!HwMessageUtils.isSplitOn())
                && this.composeFlag && (!isInMultiWindowMode())) ?
                View.GONE : View.VISIBLE);
        this.actionBar.setEditMenuInline((!HwMessageUtils.isSplitOn())
                && this.composeFlag && (!isInMultiWindowMode()));
        this.actionBar.setSecondaryMenuVisible(false);
        this.actionBar.setStartIcon(true, R.drawable.ic_public_cancel);
        this.actionBar.setStartIconContentDescription(getContext().getString(R.string.no));

        this.messageRecyclerView.onEnterEditMode();
        // The mute icon is hidden during edit mode and restored on exit only when hasGroupTopic is
        // true.
        this.actionBar.setMuteIconVisible(false);
        this.attachmentPreview.setVisibility(View.GONE);
    }

    protected void exitEditUpdate() {

        Activity activity = getActivity();
        if (activity instanceof ConversationList) {
            ConversationList conversationList = (ConversationList) activity;
            if (conversationList.isLeftCovered()) {
                conversationList.showOrHideLeftCover();
            }
        }
        this.splitActionBar.setVisibility(View.GONE);
        setDisplayStateIDLEAndSetPaddingZero();
        this.actionBar.setEditMenuInline(false);
        this.actionBar.setSecondaryMenuVisible(false);
        if (hasGroupTopic) {
            this.actionBar.setMuteIconVisible(true);
        }
        refreshAttachmentPreviewState();
    }

    public void showResendDialog(CancelableMessage message) {
        if (message == null) {
            return;
        }
        // An inactive fragment only shows an error toast instead of offering a resend.
        if (!isActiveState()) {
            ThemeDrawableCache.showToast(R.string.rcs_im_resend_error_message, 0);
            return;
        }
        // With an invalid group status, or when the profile cannot process this group, no dialog
        // is shown and nothing is reported.
        if (!isInvalidGroupStatus() && FeatureManager.getBackgroundRcsProfile().canProcessGroupChat(this.groupId)) {
            Dialog dialog = this.alertDialog;
            // A dialog already showing is kept, so repeated taps do not stack resend dialogs.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            this.alertDialog = new AlertDialog.Builder(getContext()).setCancelable(true)
                    .setMessage(getResources().getString(R.string.mms_resend_content))
                    .setPositiveButton(R.string.resend_for_dialog_button,
                            (dialogInterface, which) -> onResendConfirmed(message, dialogInterface, which))
                    .setNegativeButton(R.string.cancel_btn,
                            (dialogInterface, which) -> onDialogDismissed(dialogInterface, which))
                    .create();
            this.alertDialog.show();
        }
    }

    @Override
    public void scheduleLayoutUpdate(int arg1) {
        // Each call posts its own message after 300 ms; earlier pending messages are not removed.
        Message message = uiHandler.obtainMessage(1006);
        message.arg1 = arg1;
        uiHandler.sendMessageDelayed(message, 300L);
    }

    public void openGroupMembers() {
        openGroupMemberList(this, getContext(), this.threadId, this.groupId);
    }

    public boolean editorHasText() {
        RcsGroupChatRichMessageEditor messageEditor = this.messageEditor;
        return messageEditor != null && messageEditor.hasText();
    }

    public void addEditorListener(EditorListener editorListener) {
        // Null listeners are ignored.
        if (editorListener != null) {
            this.editorListeners.add(editorListener);
        }

    }

    protected void queryGroupMembers() {
        // 9528 is the token of the group member query.
        queryHandler.cancelOperation(9528);
        try {
            queryHandler.startQuery(9528,
                    null, GROUP_MEMBERS_URI,
                    new String[]{"rcs_id", "nickname"},
                    "thread_id = ?",
                    new String[]{String.valueOf(this.threadId)},
                    null);
        } catch (SQLiteException e) {
            // SQLite errors from starting the query are passed to the wrapper's handler instead of
            // propagating.
            SqliteWrapper.checkSQLiteException(getContext(), e);
        }

    }

    protected boolean isEditorActive() {
        RcsGroupChatRichMessageEditor messageEditor = this.messageEditor;
        // False when no editor has been created yet.
        return messageEditor == null ? false : messageEditor.isInputActive();
    }

    protected void onCursorCached() {
        if (this.cursor == null) {
            return;
        }
        int selectPos = -1;

        log("onCached !!");
        Cursor cursor = this.cursor;
        // The field is cleared before use, so the adapter takes over this cursor and a second call
        // with no new cursor returns at once.
        this.cursor = null;
        long selectId = SafeInterfaceUtils.getIntentLongExtra(getIntent(), "select_id", -1);
        if (selectId != -1) {
            // The selection is one-shot: the extra is overwritten so that later cursor refreshes
            // do not jump back to the same message.
            getIntent().putExtra("select_id", -1);
            int pos = -1;
            cursor.moveToPosition(pos);
            while (cursor.moveToNext()) {
                // Column 0 is compared with the requested id; if no row matches, pos stays -1 and
                // no scroll to a selection happens.
                if (cursor.getLong(0) != selectId) {
                    continue;
                }
                pos = cursor.getPosition();
                break;
            }
            selectPos = pos;
            CspLog.i("RcsGroupChatComposeMessageFragment", "get newSelectionPos = " + selectPos);

        }
        this.messageAdapter.resetItemCache();
        this.messageAdapter.prepareCursorChange();
        this.messageAdapter.changeCursor(cursor);
        this.messageAdapter.onCursorSwapped();
        if (selectPos != -1) {
            this.messageRecyclerView.scrollToPosition(selectPos);
        }
        long lastMessageItem = 0;
        if (this.messageAdapter.getItemCount() > 0) {
            cursor.moveToLast();
            lastMessageItem = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        // Auto-scroll happens only when the newest row changed, e.g. lastItemId 40 and new last
        // _id 41 scrolls and stores 41; an unchanged 41 leaves the position alone. An empty list
        // gives 0.
        if (lastMessageItem != this.lastItemId) {
            // A requested selection wins over scrolling to the end, but lastItemId is still
            // updated so the next refresh compares against the new last row.
            if (selectPos == -1) {
                this.messageRecyclerView.setAutoScroll(true);
                smoothScrollToEnd((this.forceScrollToEnd || lastMessageItem != this.lastItemId), 0);
            }
            this.lastItemId = lastMessageItem;
            this.forceScrollToEnd = false;
        }

        if (this.messageRecyclerView.isInEditMode()) {
            this.messageRecyclerView.refreshEditState();
        }

        this.splitActionBar.refreshMenu();
        getActivity().invalidateOptionsMenu();

    }

    public RcsGroupChatRichMessageEditor getMessageEditor() {
        return messageEditor;
    }

    public int getKeyboardHeight() {
        // In multi-window mode, while input is locked, or without an attached window, the keyboard
        // height is reported as 0.
        if (!this.inMultiWindow && !this.inputLocked && getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null) {
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int padding = 0;
            NavigationBarUtils.init();
            if (NavigationBarUtils.isNavBarMinimized()) {
                padding = NavigationBarUtils.getNavBarHeight(getContext(), isInLandscape());
            }
            // Height hidden below the visible frame, minus the minimized navigation bar. Example:
            // screenHeight 2400, rect.bottom 1500, padding 0 gives 900; a frame reaching the
            // screen bottom gives 0 or less, which returns 0.
            int keyboardHeight = (this.screenHeight - rect.bottom) - padding;
            if (keyboardHeight > 0) {
                return keyboardHeight;
            }
            return 0;
        }
        return 0;
    }

    public interface ActionCallback {
        public void onAction();
    }


    /**
     * Listeners registered through addEditorListener.
     */
    public interface EditorListener {
        void onEditorAttached(RcsGroupChatRichMessageEditor richMessageEditor);

        boolean handleAction(int i);
    }

}
