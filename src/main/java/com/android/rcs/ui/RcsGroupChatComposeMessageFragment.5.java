package com.android.rcs.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import compose.ComposeStateReporter;
import rcs.filetrans.GeoLocation;
import rcs.filetrans.RcsFileTransMessageData;
import input.ConversationInputManager;
import app.insets.ImeTranslateListener;
import app.insets.RecyclerViewInsetsListener;
import localsearch.BackgroundExecutor;
import localsearch.QueryUtils;
import permission.BuildFlags;
import app.policy.PackageNames;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs.map.RcsMapLoader;
import app.rcs2.RcsServiceCaller;
import safe.util.SafeInterfaceUtils;

import com.android.mms.MmsApp;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.data.Contact;
import com.android.mms.ui.CommonPhrase;
import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.EmojiHistoryAdapter;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageFullScreenActivity;
import com.android.mms.ui.MessageFullScreenFragment;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.SmileyGridManager;
import com.android.mms.util.MessageCacheManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compose screen for an RCS group chat: it wires the rich editor, the emoji, media and keyboard
 * panels, attachment pickers, forwarding, drafts and resends to the group identified by groupId
 * and threadId.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements
        View.OnClickListener,
        RcsGroupChatRichMessageEditor.EditorCallback,
        TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback,
        FileTransferCallback,
        ImeTranslateListener.AnimationListener {

    public static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");

    private static final String[] BODY_PROJECTION = {"body"};

    private DraftForwardHandler draftForwardHandler;
    private GroupChatStateHelper forwardSender;
    private int composeState;
    private List<EditorListener> editorListeners;
    private View emojiPagerView;

    protected RcsGroupChatMessageRecyclerView messageRecyclerView;

    private boolean isLoading;
    private RecyclerViewInsetsListener actionModeCallback;

    protected MagicActionBar actionBar;

    private ImeTranslateListener keyboardInsetsCallback;

    protected SplitActionBarView splitActionBar;

    private SmileyGridManager contactListAdapterHolder;
    private ImeTranslateListener attachmentHelper;
    private long lastItemId;

    protected GroupChatActionBarHelper contextMenuHandler;

    protected ContentResolver contentResolver;

    private GeoLocation attachmentLoader;

    protected GroupChatCallback queryHandler;

    protected View bottomImmersionParent;

    private RcsGroupChatRichMessageEditor messageEditor;
    private AttachmentPreview attachmentPreview;
    private ConversationInputManager inputPanel;
    private LinearLayout bottomContainer;
    private RelativeLayout syncBanner;

    protected String ownerAddress;

    private HwProgressBar progressBar;
    private HwImageView addAttachButton;

    protected boolean draftSuppressed = false;

    protected boolean groupDisabled = false;

    private int actionMode = 0;
    private boolean draftLoaded = false;
    private int pendingAction = 0;
    private boolean inputLocked = false;
    private AlertDialog alertDialog = null;
    private boolean isSending = false;
    private boolean isSendMessageEnabled = false;
    private int keyboardHeightPortrait = 0;
    private int keyboardHeightLandscape = 0;
    private int mediaPickerHeightPx = 0;

    protected long threadId;

    protected String groupId;

    protected boolean accountReady;

    private boolean draftReady;
    private boolean hasDraft;

    protected long conversationId;

    private int displayState;
    private boolean fullScreenMode;
    private Handler uiHandler;

    public interface ActionCallback {
        void onAction();
    }

    public interface EditorListener {
        boolean handleAction(int type);

        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
    }

    private void addAnimationCallback(boolean addEditor) {
        // The three inset animation callbacks are always set or cleared together, so the list,
        // bottom bar and preview move as one.
        if (addEditor) {
            this.messageRecyclerView.setWindowInsetsAnimationCallback(this.actionModeCallback);
            this.bottomImmersionParent.setWindowInsetsAnimationCallback(this.keyboardInsetsCallback);
            this.attachmentPreview.setWindowInsetsAnimationCallback(this.attachmentHelper);
        } else {
            this.messageRecyclerView.setWindowInsetsAnimationCallback(null);
            this.bottomImmersionParent.setWindowInsetsAnimationCallback(null);
            this.attachmentPreview.setWindowInsetsAnimationCallback(null);
        }
        CspLog.info("RcsGroupChatComposeMessageFragment",
                "canScroll = " + addEditor + " ; mkeyBoardHeightPx = " + this.keyboardHeightPortrait);
    }

    private void addAttachment(int type, boolean replace) {
        switch (type) {
            case 1003: {
                Intent intent = ActivityLauncher.createInsertContactIntent(getContext());
                try {
                    startActivityForResult(intent, 111);
                } catch (ActivityNotFoundException e) {
                    CspLog.debug("RcsGroupChatComposeMessageFragment", "ActivityNotFoundException when insert contact");
                    LayoutUtils.showActivityNotFoundToast(getContext());
                }
                break;
            }
            case 1004:
                pickImages();
                break;
            case 1005: {
                Intent intent = new Intent();
                intent.putExtra("FROM_COMPOCE", false);
                intent.setClass(getContext(), CommonPhrase.class);
                startActivityOrLog(intent, 121, "start activity fail");
                break;
            }
            case 1006:
                attachSound();
                break;
            case 1009:
                CspLog.info("RcsGroupChatComposeMessageFragment FileTrans: ", "selector file and send");
                try {
                    Intent intent = LayoutUtils.createGetContentIntent("*/*", false);
                    // The file picker is restricted to the file manager package. A missing
                    // activity shows a toast instead of failing.
                    intent.setPackage(PackageNames.getFileManagerPackage());
                    startActivityForResult(intent, 120);
                } catch (ActivityNotFoundException e) {
                    CspLog.debug("RcsGroupChatComposeMessageFragment", "ActivityNotFoundException add attachment");
                    LayoutUtils.showActivityNotFoundToast(getContext());
                }
                break;
            default:
                CspLog.warn("RcsGroupChatComposeMessageFragment FileTrans: ",
                        "Such status does not exist inaddAttachment ");
                break;
        }
    }

    private void appendSignature(boolean append) {
        this.messageEditor.appendSignature(append);
    }

    private void attachSound() {
        long sizeLimit;
        // Without audio permission this only requests it (code 6) and returns. The picker does not
        // open until the user tries again.
        if (!BuildFlags.hasAudioPermission()) {
            requestPermissions(new String[]{"android.permission.READ_MEDIA_AUDIO"}, 6);
            CspLog.debug("RcsGroupChatComposeMessageFragment", "do not have media audio permission !");
            return;
        }
        if (FeatureManager.getBackgroundRcseMmsExt().isRcsMode()) {
            sizeLimit = RcsServiceCaller.getInstance().getMaxFileSize();
        } else {
            sizeLimit = this.messageEditor.getSubId();
        }
        try {
            startActivityForResult(LayoutUtils.createSoundPickIntent(getContext(), sizeLimit), 104);
        } catch (ActivityNotFoundException e) {
            CspLog.debug("RCSGroupCharCMF", "ActivityNotFoundException when add sound");
            // The fallback picker gets the same request code, so onActivityResult handles both
            // pickers the same way.
            startActivityForResult(LayoutUtils.createSoundPickIntentFallback(getContext(), sizeLimit), 104);
        }
    }

    private void loadMessagesAsync(final long threadId) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RcsGroupChatComposeMessageFragment.this.loadMessagesInBackground(threadId);
            }
        });
    }

    /**
     * inputLocked false switches to the smiley panel (displayState 1) and hides the keyboard.
     * Otherwise it switches back to the keyboard (displayState 2).
     */
    private void toggleInputPanel() {
        delayHideMediaPicker();
        if (!this.inputLocked) {
            setDisplayState(1);
            showSmileyPanel();
            updateEmojiAddView();
            delayHideKeyboard();
            hideKeyboard();
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
        } else {
            // In landscape the smiley panel is hidden at once. In portrait it is refreshed after
            // 300 ms instead.
            if (isInLandscape()) {
                hideSmileyPanel();
            } else {
                delayHideSmileyPanel();
            }
            setDisplayState(2);
            showKeyboard();
        }
        updateEmojiAddView();
        this.messageEditor.refreshEditorState();
    }

    private void loadMessagesInBackground(long threadId) {
        try {
            // The batch flag is cleared in finally, so a failed load cannot leave the cache stuck
            // in batch mode.
            MessageCacheManager.getInstance().setInBatch(true);
            loadGroupMessageAndDraft(threadId);
            if (MessageCacheManager.getInstance().getListener() != null) {
                MessageCacheManager.getInstance().getListener().notifyMessageUpdate(this.conversationId, this.hasDraft);
            }
        } finally {
            MessageCacheManager.getInstance().setInBatch(false);
        }
    }

    private void sendGroupMessage(final CancelableMessage cancelableMessage) {
        // Type 100 takes the local resend path only and skips the map and RCS send paths below.
        if (cancelableMessage.getMessageType() == 100) {
            resendLocalMessage(cancelableMessage);
            return;
        }
        boolean isMapMessage = RcsMapLoader.isMapMessage(cancelableMessage.getBody());
        // The context is read on the calling thread and passed to the background task, which does
        // not call getContext itself.
        final Context context = getContext();
        if (isMapMessage) {
            BackgroundExecutor.getExecutor().execute(() -> sendMapMessage(cancelableMessage, context));
        } else {
            // The item id is the fallback when the message has no key. An empty key counts as
            // missing.
            if (TextUtils.isEmpty(cancelableMessage.getMessageKey())) {
                onResendByItemId(cancelableMessage.getMessageItemId());
            } else {
                onResendByKey(cancelableMessage.getMessageKey());
            }
            boolean cancelSendEnable = PreferenceUtils.isCancelSendEnable(context);
            // getMentionList must not return null here; the mention overload is used only when the
            // list has entries.
            CspLog.info("RcsGroupChatComposeMessageFragment", "mMessageItem.mMentionList.size():" + cancelableMessage.getMentionList().size());
            if (!cancelableMessage.getMentionList().isEmpty()) {
                FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(context, this.groupId, cancelableMessage.getBody(), cancelSendEnable, cancelableMessage.getMentionList());
            } else {
                FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(context, this.groupId, cancelableMessage.getBody(), cancelSendEnable);
            }
        }
    }

    /**
     * Only logs a missing activity. Unlike the contact and file pickers, no toast is shown.
     */
    private void startActivityOrLog(Intent intent, int requestCode, String errorMessage) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CspLog.debug("RcsGroupChatComposeMessageFragment", errorMessage);
        }
    }

    private void sendInBackground(final String text) {
        // The ids are captured now, so a task still queued when the fragment moves to another
        // conversation writes the draft to the conversation that was open at post time.
        final long currentThreadId = this.threadId;
        final long currentConversationId = this.conversationId;
        final String currentGroupId = this.groupId;
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RcsGroupChatComposeMessageFragment.this.sendMessageInBackground(text, currentThreadId, currentGroupId, currentConversationId);
            }
        });
    }

    private void reportDraftState() {
        // && binds tighter than ||: this reports when there is text, or when the attachment list
        // is non-null and non-empty.
        if (this.messageEditor.getText().length() != 0
                || this.messageEditor.getUriData().orElse(null) != null
                && !((ArrayList) this.messageEditor.getUriData().orElse(null)).isEmpty()) {
            ComposeStateReporter.report(3);
        }
    }

    private void sendMessageInBackground(String text, long threadId, String groupId, long conversationId) {
        try {
            MessageCacheManager.getInstance().setInBatch(true);
            insertDraftGroupMessage(text, threadId, groupId);
            if (MessageCacheManager.getInstance().getListener() != null) {
                // hasDraft is read when the task runs, not captured with the ids above.
                MessageCacheManager.getInstance().getListener().notifyMessageUpdate(conversationId, this.hasDraft);
            }
        } finally {
            MessageCacheManager.getInstance().setInBatch(false);
        }
    }

    private void resendMessage(final CancelableMessage cancelableMessage) {
        RcsFileTransMessageData fileData = cancelableMessage.getMessageData().getFileTransData();
        // Messages without file-transfer data are ignored without feedback.
        if (fileData == null) {
            return;
        }
        CspLog.info("RcsGroupChatComposeMessageFragment FileTrans: ", "message_resend msgID" + cancelableMessage.getMessageData().messageId);
        if (fileData.canResend()) {
            // When the group status is invalid, a resendable file is neither resent nor reported.
            if (!isInvalidGroupStatus()) {
                boolean cancelSendEnable = PreferenceUtils.isCancelSendEnable(getContext());
                FeatureManager.getBackgroundRcsTransaction().resendMessageFile(getContext(), cancelableMessage.getMessageData().messageId, 2, fileData.getFilePath(), this, cancelSendEnable);
            }
        } else {
            Handler handler = this.uiHandler;
            // The expired toast is posted to uiHandler and is dropped when no handler exists.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RcsGroupChatComposeMessageFragment.this.showResendExpiredToast();
                    }
                });
            }
        }
    }

    private void startMessageEventsActivity() {
        Intent intent = new Intent("com.hihonor.action.MESSAGE_EVENTS");
        intent.setPackage(PackageNames.getCalendarPackage(getContext()));
        try {
            startActivityForResult(intent, 110);
        } catch (ActivityNotFoundException e) {
            CspLog.debug("RCSGroupCharCMF", "ActivityNotFoundException when start calendar activity");
        }
    }

    private void checkKeyboardHeight(final int currentKeyboardHeight) {
        if (isNeedUpdateKeyboardHeight(currentKeyboardHeight)) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "checkKeyBoardHeight heigit changed, currentKeyboardHeight: %{public}s, mKeyboardHeightPX: %{public}s", Integer.valueOf(currentKeyboardHeight), Integer.valueOf(this.keyboardHeightPortrait));
            if (this.displayState == 2) {
                // The 300 ms task checks the activity and displayState again, because either can
                // change before it runs.
                this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityLauncher.isActivityValid(RcsGroupChatComposeMessageFragment.this.getActivity()) && RcsGroupChatComposeMessageFragment.this.displayState == 2) {
                            RcsGroupChatComposeMessageFragment.this.setViewTranslationKeyboardHeight(currentKeyboardHeight);
                            if (RcsGroupChatComposeMessageFragment.this.keyboardInsetsCallback != null) {
                                // By the time this runs, keyboardHeightPortrait has already been
                                // set to currentKeyboardHeight below, so both listeners get the
                                // new height.
                                RcsGroupChatComposeMessageFragment.this.keyboardInsetsCallback.setPortraitHeight(RcsGroupChatComposeMessageFragment.this.keyboardHeightPortrait);
                            }
                            if (RcsGroupChatComposeMessageFragment.this.attachmentHelper != null) {
                                RcsGroupChatComposeMessageFragment.this.attachmentHelper.setPortraitHeight(RcsGroupChatComposeMessageFragment.this.keyboardHeightPortrait);
                            }
                        }
                    }
                }, 300L);
            }
            this.keyboardHeightPortrait = currentKeyboardHeight;
            LayoutUtils.setKeyboardHeight(getActivity(), LayoutUtils.computeKeyboardOffset(getActivity(), currentKeyboardHeight));
            this.inputPanel.setHeightPrimary(this.keyboardHeightPortrait);
            // Reopens the smiley panel so it is laid out with the new keyboard height.
            if (this.inputLocked) {
                showSmileyPanel();
            }
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
        }
    }

    private void checkLandKeyboardHeight(int currentKeyboardHeight) {
        if (isNeedUpdateLandKeyboardHeight(currentKeyboardHeight)) {
            // The translation is applied before keyboardHeightLandscape is overwritten with the
            // new value.
            setViewTranslation(currentKeyboardHeight);
            this.keyboardHeightLandscape = currentKeyboardHeight;
            LayoutUtils.setLandKeyboardHeight(getContext(), LayoutUtils.computeKeyboardOffset(getContext(), currentKeyboardHeight));
        }
    }

    private void checkPendingNotification() {
        // Runs at most once per load: isLoading is cleared after the read receipt and draft task,
        // and only while the window has focus.
        if (this.isLoading && getActivity() != null && getActivity().hasWindowFocus()) {
            FeatureManager.getBackgroundRcsTransaction().readGroupChatMessage(this.groupId);
            runDraftTask(false);
            this.isLoading = false;
        }
    }

    private void checkSuperPowerSaveMode() {
        // isSending holds the super power save state. While it is on, the media picker is closed
        // and the attach button is dimmed to alpha 85 of 255.
        this.isSending = ActivityLauncher.isSuperPowerSaveMode();
        if (!this.isSending) {
            this.addAttachButton.setAlpha(255);
            return;
        }
        if (this.inputPanel != null && this.inputPanel.isMediaShowing()) {
            this.inputPanel.showMediaPicker(false, false);
        }
        this.addAttachButton.setAlpha(85);
    }

    private void clearMenuWhenDeatroy() {
        if (this.contextMenuHandler == null) {
            return;
        }
        // In split mode the menu is left alone while the list fragment of the same
        // ConversationList is in selection mode.
        if (HwMessageUtils.isSplitOn() && (getActivity() instanceof ConversationList)) {
            BaseComposeFragment tempFragment = ((ConversationList) getActivity()).getFragment();
            if ((tempFragment instanceof MessageListFragment) && ((MessageListFragment) tempFragment).isSelectionMode()) {
                return;
            }
        }
        this.contextMenuHandler.clear();
    }

    private void handleCalendarIntent(Intent data, boolean canAdd) {
        ArrayList<Uri> uris;
        if (data == null) {
            return;
        }
        Bundle eventsUrlBundle = data.getExtras();
        if (eventsUrlBundle == null) {
            return;
        }
        // Without calendar permission the events are not attached on this call. Only the sync time
        // is recorded and the permission is requested with code 157.
        if (!BuildFlags.hasCalendarPermission()) {
            MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
            BuildFlags.requestPermission(getActivity(), new String[]{"android.permission.READ_CALENDAR"}, 157);
        } else if ((uris = getUriListFromBundle(eventsUrlBundle, "hw_eventsurl_list")) != null) {
            this.messageEditor.attachCalendarEvents(uris, canAdd);
        }
    }

    private void handleCalendarExtras() {
        ArrayList<Uri> uris;
        if (getIntent() == null) {
            return;
        }
        Bundle eventsUrlBundle = getIntent().getExtras();
        if (eventsUrlBundle != null) {
            if (!BuildFlags.hasCalendarPermission()) {
                MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
                BuildFlags.requestPermission(getActivity(), new String[]{"android.permission.READ_CALENDAR"}, 157);
            } else if ((uris = getUriListFromBundle(eventsUrlBundle, "hw_eventsurl_list")) != null) {
                this.messageEditor.addCalendarEvents(uris);
            }
        }
    }

    private void onResendConfirmed(final CancelableMessage cancelableMessage, DialogInterface dialogInterface, int which) {
        // The message is sent before the dialog is dismissed. alertDialog must be non-null when
        // this runs.
        sendGroupMessage(cancelableMessage);
        this.alertDialog.dismiss();
        StatisticalHelper.reportIncrementCount(MmsApp.getApplication(), 2239);
    }

    private String readDraftBody(long threadId) {
        CspLog.info("RcsGroupChatComposeMessageFragment", "read draft, the thread_id is " + threadId);
        String msg = "";
        // Non-positive thread ids never reach the provider and yield an empty draft.
        if (threadId <= 0) {
            return "";
        }
        try {
            // Only the first row's body is used; any later rows for the same thread are ignored.
            Cursor cursor = QueryUtils.query(this.contentResolver, GROUP_MESSAGE_URI, BODY_PROJECTION, "thread_id = ?  AND type = ?", new String[]{String.valueOf(threadId), String.valueOf(112)}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        msg = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                    }
                } catch (Throwable catchedAllException) {
                    // Closes the cursor before rethrowing, keeping any close failure as a
                    // suppressed exception, as try-with-resources would.
                    try {
                        cursor.close();
                    } catch (Throwable th) {
                        catchedAllException.addSuppressed(th);
                    }
                    throw catchedAllException;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            CspLog.debug("RcsGroupChatComposeMessageFragment", "cursor unknowable error");
        }
        return msg;
    }

    private void dealForwardWithIntent(int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        // -1 is the default and means the result carried no thread id. Only in that case are
        // unsent forward messages discarded and the intent routed by request code.
        long forwardThreadId = SafeInterfaceUtils.getIntentLongExtra(data, "thread_id", -1L);
        if (forwardThreadId == -1) {
            ForwardMessageUtils.removeUnsentMessages();
            // Request code 170000 goes to forwardSender. Other codes go to draftForwardHandler,
            // and nothing happens when the matching handler is null.
            if (requestCode == 170000) {
                if (this.forwardSender != null) {
                    this.forwardSender.onIntentReceived(data);
                }
                return;
            } else if (this.draftForwardHandler != null) {
                this.draftForwardHandler.handleIntent(data);
                return;
            } else {
                return;
            }
        }
        handleForwardIntent(data);
    }

    private void delayHideKeyboard() {
        MainHandler.getDelayHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RcsGroupChatComposeMessageFragment.this.hideKeyboardDelayed();
            }
        }, 300L);
    }

    private void delayHideMediaPicker() {
        if (this.inputPanel != null && this.inputPanel.isMediaShowing()) {
            MainHandler.getDelayHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RcsGroupChatComposeMessageFragment.this.hideMediaPicker();
                }
            }, 300L);
        }
    }

    private void delayHideSmileyPanel() {
        MainHandler.getDelayHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RcsGroupChatComposeMessageFragment.this.refreshInputArea();
            }
        }, 300L);
    }

    private void deleteCacheFile() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RcsGroupChatComposeMessageFragment.initRcsServices();
            }
        });
    }

    private void doMediaUpdate(int type) {
        if (this.editorListeners == null) {
            return;
        }
        // The size is taken once, so listeners added during the loop are not called. Removing one
        // during the loop would index past the end.
        int count = this.editorListeners.size();
        for (int i = 0; i < count; i++) {
            EditorListener listener = this.editorListeners.get(i);
            if (listener.handleAction(type)) {
                listener.onEditorAttached(this.messageEditor);
            }
        }
        // Only image and video updates rebind the media picker to the action bar
        if (this.inputPanel != null && this.actionBar != null && (type == 2 || type == 5)) {
            this.inputPanel.setMediaListener(this.actionBar);
        }
    }

    private void cancelPendingQueries() {
        // queryHandler must be set before this is called; all three query tokens are cancelled
        // together.
        queryHandler.cancelOperation(9527);
        queryHandler.cancelOperation(9528);
        queryHandler.cancelOperation(9529);
    }

    private void openFullScreenEditor() {
        // Keyboard and smiley panel are hidden before leaving, so neither stays open behind the
        // full-screen editor.
        hideKeyboard();
        hideSmileyPanel();
        Intent intent = new Intent(getContext(), MessageFullScreenActivity.class);
        intent.putExtra("smsData", this.messageEditor.getText().toString());
        intent.putExtra("sendState", 2);
        intent.putExtra("is_groupchat", true);
        intent.putExtra("is_invalid_group_status", this.draftSuppressed);
        intent.putExtra("group_id", this.groupId);
        intent.putExtra("isInRcsMode", true);
        intent.putExtra("isSendMessageEnable", this.isSendMessageEnabled);
        intent.putExtra("owner_addr", this.ownerAddress);
        Bundle bundle = new Bundle();
        intent.putExtra("isMassConversation", this.accountReady);
        bundle.putLong("bundle_thread_id", this.threadId);
        bundle.putString("bundle_group_id", this.groupId);
        // Despite the key name, mentionList carries a Bundle holding only the thread and group
        // ids.
        intent.putExtra("mentionList", bundle);
        Activity activity = getActivity();
        // In split mode the full-screen editor is pushed onto the right-hand stack in place of an
        // activity, and no result with code 117 comes back.
        if (HwMessageUtils.isSplitOn() && (activity instanceof ConversationList)) {
            BaseComposeFragment fragment = new MessageFullScreenFragment();
            fragment.setController(new ComposeMessageNavigator(activity, fragment));
            fragment.setIntent(intent);
            ((ConversationList) activity).changeRightAddToStack(fragment, this);
            return;
        }
        startActivityOrLog(intent, 117, "clickFullScreen failed");
    }

    private void onDialogDismissed(DialogInterface dialog, int which) {
        alertDialog.dismiss();
    }

    private void refreshComposeViews() {
        updateAddAttachView();
        updateComposeBar();
        refreshEditorEnabled();
        refreshOnResume();
        updateComposeLayout();
        refreshBottomViews();
    }

    private void sendComposingState() {
        CharSequence msgText = this.messageEditor.getText();
        ArrayList<Uri> attachments = (ArrayList) this.messageEditor.getUriData().orElse(null);
        // Composing state 1 is sent only when text or at least one attachment is present; an empty
        // editor sends nothing.
        if (!TextUtils.isEmpty(msgText) || (attachments != null && !attachments.isEmpty())) {
            FeatureManager.getBackgroundRcsTransaction().sendGroupComposingState(this.groupId, 1);
            CspLog.info("RcsGroupChatComposeMessageFragment FileTrans: ", "sendGroupComposingState Composing");
        }
    }

    private void hideKeyboardDelayed() {
        hideKeyboard();
    }

    private void resetEmojiPager() {
        // The adapter is cleared first, so old entries do not remain when the recent list is
        // empty. emojiPagerView is shown only in that empty case.
        EmojiHistoryAdapter adapter = this.contactListAdapterHolder.getFirstPageAdapter();
        adapter.clear();
        if (EmojiHistoryAdapter.getRecentEmojis(getContext()).isEmpty()) {
            this.emojiPagerView.setVisibility(View.VISIBLE);
            return;
        }
        this.emojiPagerView.setVisibility(View.GONE);
        adapter.addAll(EmojiHistoryAdapter.getRecentEmojis(getContext()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing for a null fragment. The result is delivered to that fragment with request code
     * 300.
     */
    public static void openGroupMemberList(BaseComposeFragment fragment, Context context, long threadId, String groupId) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(context, RcsGroupChatMemberList.class);
        intent.putExtra("bundle_thread_id", threadId);
        intent.putExtra("bundle_mode", 3);
        intent.putExtra("bundle_group_id", groupId);
        try {
            fragment.startActivityForResult(intent, 300);
        } catch (ActivityNotFoundException e) {
            CspLog.debug("RcsGroupChatComposeMessageFragment", "startGroupMemberListActivityForResult has exception.");
        }
    }

    private void removeLeakedContactListeners() {
        // Only entries whose referent is one of the two group-chat list item types are removed.
        // Cleared references yield null and stay in the list.
        Iterator<WeakReference<Contact.UpdateListener>> iterator = Contact.getChangeMoniter().getListeners().iterator();
        while (iterator.hasNext()) {
            Contact.UpdateListener listener = iterator.next().get();
            if (!(listener instanceof RcsGroupChatMessageListItem) && !(listener instanceof RcsGroupChatNoticeMessageListItem)) {
                continue;
            }
            iterator.remove();
            CspLog.info("RcsGroupChatComposeMessageFragment", "removed leak contact UpdateListener :" + listener);
        }
    }
}
