package com.android.rcs.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.ui.ComposeHelper;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.mms.util.SoftInputPaddingHelper;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.NarInfoUpdater;
import com.hihonor.rcs.ui.RcsChatMessage;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localsearch.BackgroundExecutor;
import localsearch.QueryUtils;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.fileloader.SendController;
import app.file.DimensionUtils;
import app.rcs3.FeatureFlags;
import input.ConversationInputManager;
import app.insets.ImeTranslateListener;
import app.insets.RecyclerViewInsetsListener;
import notify.NotificationHelper;
import permission.BuildFlags;
import safe.util.SafeInterfaceUtils;

/**
 * Compose screen for an RCS group chat. It keeps the editor, the bottom panel padding and the
 * message list in step with keyboard, orientation and multi-window changes, and it sends files and
 * multi-send batches for the current group.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements View.OnClickListener, RcsGroupChatRichMessageEditor.EditorCallback,
        TabHost.OnTabChangeListener, CarrierConfigChangeBroadcastReceiver.CarrierConfigListener, ChatViewCallback, FileTransferCallback, ImeTranslateListener.AnimationListener {
    public static final Uri GROUP_MESSAGE_URI2 = Uri.parse("content://rcsim/rcs_group_message");
    public static final Uri DELETE_DRAFT_BY_THREAD_URI = Uri.parse("content://rcsim/delete_draft_msg_by_threadid");
    private SendController audioPicker;
    private View rootView;
    private View editorBackground;
    private int lastLayoutState;
    private RcsStateReceiver rcsStateReceiver;
    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    protected GroupChatAdapter messageAdapter;
    private boolean initialized;
    private boolean composeFlag;
    private RecyclerViewInsetsListener actionModeCallback;
    protected MagicActionBar actionBar;
    private ImeTranslateListener keyboardInsetsCallback;
    protected SplitActionBarView splitActionBar;
    private ImeTranslateListener attachmentHelper;
    protected ContentResolver contentResolver;
    private int maxBottomHeightPortrait;
    private ComposeHelper composeHelper;
    private boolean loadFlag;
    private int maxBottomHeightPortraitNoKeyboard;
    private int mLocationState;
    private boolean isDraftLoaded;
    protected GroupChatConversationListener queryHandler;
    protected View bottomImmersionParent;
    private View bottomPanelParent;
    private HwScrollView editorScrollView;
    private RcsGroupChatRichMessageEditor messageEditor;
    private AttachmentPreview attachmentPreview;
    private ConversationInputManager inputManager;
    private LinearLayout bottomLayout;
    private HwButton actionButton;
    private HwImageView iconView;
    private HwProgressBar progressBar;
    private boolean pendingUpdate = false;
    private boolean inputLocked = false;
    private boolean audioModeEnabled = false;
    private int keyboardHeightPortrait = 0;
    private int decorViewHeight = 0;
    private int mediaPickerHeightPx = 0;
    private boolean navbarExists = false;
    private BroadcastReceiver singleSimChangeReceiver = null;
    private SoftInputPaddingHelper keyboardBackgroundListener = null;
    private Map<Long, Boolean> messageCheckedMap = new HashMap<>();
    private Handler groupEventHandler = new GroupEventHandler();
    protected long threadId;
    protected String groupId;
    protected int groupStatus;
    private GroupCreateReceiver groupCreateReceiver;
    private GroupCreateReceiver fileTransferReceiver;
    private boolean keyboardShown;
    private boolean isDraftLoaded2;
    private boolean isKeyboardVisible;
    private HashMap<Long, String> attachmentNames;
    private boolean isActive;
    private boolean isComposeEnabled;
    private Handler uiHandler;
    private ContentObserver contentObserver;
    private BroadcastReceiver homeKeyEventReceiver;

    public interface ActionCallback {
        void onAction();
    }

    public interface EditorListener {
        boolean handleAction(int action);

        void onEditorAttached(RcsGroupChatRichMessageEditor richMessageEditor);
    }

    private void asyncDeleteDraftMessage(long threadId) {
        Uri uri = ContentUris.withAppendedId(DELETE_DRAFT_BY_THREAD_URI, threadId);
        QueryUtils.delete(this.contentResolver, uri, null, null);
        CspLog.i("RcsGroupChatComposeMessageFragment", "asyncDeleteDraftMessage threadId = " + threadId);
    }

    private void openCalendarEvent() {
        if (!LayoutUtils.isAppInstalled(getContext(), "com.hihonor.calendar")) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "calendar is not exist !");
            // The not-installed dialog is shown only while the activity is alive and not
            // finishing.
            if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                LayoutUtils.showAppNotInstalledDialog(getActivity());
            }
            return;
        }
        if (!BuildFlags.hasCalendarPermission()) {
            MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
            // Request code 158 identifies this calendar request in the permission result. The sync
            // time is recorded before asking.
            BuildFlags.requestPermissions(getActivity(), new String[]{"android.permission.READ_CALENDAR"}, 158);
        } else {
            startMessageEventsActivity();
        }
    }

    private void scheduleShowKeyboard() {
        showKeyboard();
    }

    private void checkMessageInBackground(final CancelableMessage message) {
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                RcsGroupChatComposeMessageFragment.this.onMessageChecked(message);
            }
        });
    }

    private void deleteGroupChatMessageByGlobalId(String globalId) {
        // appendPath encodes the id as a single path segment, so a globalId containing '/' does
        // not add segments.
        Uri uri = Uri.parse("content://rcsim/rcs_group_message/").buildUpon().appendPath(globalId).build();
        CspLog.infoFormat("RcsGroupChatComposeMessageFragment", "deleteGroupChatMessageByGlobalId uri = %{public}s", uri);
        QueryUtils.delete(this.contentResolver, uri, null, null);
    }

    private int getCurrentInputHeight() {
        if (this.inputManager.isShowing()) {
            return this.inputManager.getSelectedCount();
        }
        // While the input panel is showing, its selected count is returned. Otherwise the stored
        // portrait keyboard height is returned only when initialized is set, and 0 when it is not.
        return this.initialized ? this.keyboardHeightPortrait : 0;
    }

    private void deleteMassConversation() {
        Uri.Builder builder = Uri.parse("content://rcsim/delete_mass_conversation/").buildUpon().appendPath(this.groupId);
        QueryUtils.delete(this.contentResolver, builder.build(), null, null);
    }

    private void resetBottomPaddingWhenMultiWindowShowKeyboard() {
        if (this.bottomPanelParent == null) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "resetBottomPaddingWhenMultiWindowShowKeyboard mBottomPanelParent is null ,return");
            return;
        }
        boolean isPad = MmsConfig.isTablet() && MmsConfig.getTabletMode() == 1;
        if (isInLandscape() || isPad) {
            resetBottomPaddingWhenMultiWindowAndLandScape();
            // The landscape reset can leave padding that differs from the portrait keyboard
            // height. In that case the padding is recomputed for the current picker or keyboard
            // state.
            if (this.bottomPanelParent.getPaddingBottom() != this.keyboardHeightPortrait) {
                setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
            }
            return;
        }
        resetBottomPaddingWhenMultiWindow();
    }

    private void releaseResources() {
        FeatureManager.getRcsEventRegister().unregisterReceiver("group_chat_view");
        // Queued group events are dropped before the handler is nulled. This method must run at
        // most once per instance, because the next line leaves groupEventHandler null.
        this.groupEventHandler.removeCallbacksAndMessages(null);
        this.groupEventHandler = null;
        unregisterRcsStateReceiver();
        mNarStatusContentObserver.unregister(getContext());
        if (NarInfoUpdater.hasInstance()) {
            NarInfoUpdater updater = NarInfoUpdater.getInstance();
            if (updater != null) {
                updater.release();
            }
        }
        // unregisterReceiver throws when the receiver is not registered. The failure is only
        // logged so the rest of the teardown still runs.
        try {
            if (this.homeKeyEventReceiver != null) {
                getContext().unregisterReceiver(this.homeKeyEventReceiver);
            }
        } catch (RuntimeException e) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "onDestroy unregisterReceiver mHomeKeyEventReceiver error");
        }
        if (!HwMessageUtils.isSplitOn() && this.messageAdapter != null && this.messageAdapter.getThumbnailLoader() != null) {
            this.messageAdapter.getThumbnailLoader().release();
        }
        if (this.queryHandler != null) {
            this.queryHandler.cancelOperation(9530);
        }
        // Editor callback removal and thumbnail and notification release all depend on both the
        // editor and the thumbnail manager existing. The notification release is also skipped in
        // split mode.
        if (this.messageEditor != null && MmsApp.getApplication().getThumbnailManager() != null) {
            this.messageEditor.removeEditorCallback(this);
            MmsApp.getApplication().getThumbnailManager().release();
            if (!HwMessageUtils.isSplitOn()) {
                NotificationHelper.release(getActivity().hashCode());
            }
        }
        // Each receiver field is nulled after unregistering, so a later call skips it instead of
        // unregistering it twice.
        if (this.groupCreateReceiver != null) {
            getContext().unregisterReceiver(this.groupCreateReceiver);
            this.groupCreateReceiver = null;
        }
        if (this.fileTransferReceiver != null) {
            getContext().unregisterReceiver(this.fileTransferReceiver);
            this.fileTransferReceiver = null;
        }
        if (this.messageCheckedMap != null) {
            this.messageCheckedMap.clear();
        }
    }

    private void deleteGroupChatMessageById(String id) {
        Uri.Builder builder = Uri.parse("content://rcsim/rcs_group_message/").buildUpon().appendPath(id);
        CspLog.debug("RcsGroupChatComposeMessageFragment", "deleteGroupChatMessageById uri = " + builder.build());
        QueryUtils.delete(this.contentResolver, builder.build(), null, null);
    }

    private void updateAudioMode(RcsChatMessage audioMessage) {
        // Audio mode is cleared only for a message with null content; otherwise it is left as it
        // was.
        if (audioMessage.getContent() == null) {
            this.audioModeEnabled = false;
        }
    }

    private void showKeyboardAfterLayout() {
        showKeyboard();
    }

    /**
     * Caps the editor scroll view height. The cap is mLocationState in landscape. In portrait it
     * is the no-keyboard maximum when the keyboard flag is set, the draft flag is not, and the
     * input panel is hidden and unlocked; otherwise it is maxBottomHeightPortrait. The height is
     * only ever lowered here.
     */
    private void updateMessageListHeight(boolean isLatestMessageExpanded) {
        ViewGroup.LayoutParams lp = this.editorScrollView.getLayoutParams();
        if (isLatestMessageExpanded) {
            // Resetting to WRAP_CONTENT first lets the view shrink back after a previous cap;
            // without it the old cap would stay.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.editorScrollView.setLayoutParams(lp);
        }
        int childHeight = 0;
        // An empty scroll view measures as 0, so no cap is applied.
        if (this.editorScrollView.getChildAt(0) != null) {
            childHeight = this.editorScrollView.getChildAt(0).getMeasuredHeight();
        }
        if (this.composeFlag) {
            if (childHeight > this.mLocationState) {
                lp.height = this.mLocationState;
                this.editorScrollView.setLayoutParams(lp);
            }
        } else {
            if (this.keyboardShown && !this.isDraftLoaded2) {
                if (this.inputManager != null && !this.inputManager.isShowing() && !this.inputLocked) {
                    if (childHeight > this.maxBottomHeightPortraitNoKeyboard) {
                        lp.height = this.maxBottomHeightPortraitNoKeyboard;
                        this.editorScrollView.setLayoutParams(lp);
                    }
                    return;
                }
            }
            if (childHeight > this.maxBottomHeightPortrait) {
                lp.height = this.maxBottomHeightPortrait;
                this.editorScrollView.setLayoutParams(lp);
            }
        }
    }

    private void unregisterRcsStateReceiver() {
        if (this.rcsStateReceiver != null) {
            getContext().unregisterReceiver(this.rcsStateReceiver);
            // Nulling the field also lets refreshOnResume register a new receiver.
            this.rcsStateReceiver = null;
        }
    }

    private void onDraftChanged() {
        this.attachmentPreview.refresh();
        refreshAttachmentPreviewState();
        refreshEditTextHint();
    }

    private void onKeyboardStateChanged() {
        this.messageEditor.updateKeyboardState(this.isDraftLoaded, true, true);
    }

    private void refreshOnResume() {
        refreshLoginAndOwnerState();
        refreshMessageViews();
        if (this.isActive) {
            FeatureManager.getBackgroundRcsProfile().recoverOrChangeGroupStatus(this.groupId, this.groupStatus);
            if (this.uiHandler.hasMessages(10001)) {
                this.uiHandler.removeMessages(10001);
            }
            if (this.isComposeEnabled) {
                updateRcsMode();
            }
        }
        checkPendingAttachment();
        // The receiver is registered on resume only if none is held and the feature flag allows
        // it, so repeated resumes do not register twice.
        if (this.rcsStateReceiver == null && FeatureFlags.isRcsStateReceiverEnabled()) {
            registerConnectivityReceiver();
        }
    }

    private void scrollToLatestMessage(RcsChatMessage latestMessage, Throwable throwable) {
        // The list only auto-scrolls when it is missing or already at the bottom, so reading older
        // messages is not interrupted.
        if (this.messageRecyclerView == null || this.messageRecyclerView.isAtBottom()) {
            smoothScrollToEnd(true, 0);
        }
    }

    private void refreshTextCounter() {
        updateTextCounter();
    }

    private void unregisterSingleSimChangeReceiver() {
        // The field is nulled only when unregistering succeeds. An IllegalArgumentException for a
        // receiver that was never registered is logged and swallowed.
        try {
            if (this.singleSimChangeReceiver != null) {
                getContext().unregisterReceiver(this.singleSimChangeReceiver);
                this.singleSimChangeReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "IllegalArgumentException when unregist mSingleSimChangeReceiver");
        }
    }

    private void handleMultiSendIntent(Intent intent, boolean defaultSmsGuide) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            long threadId2 = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "threadId");
            String groupId2 = SafeInterfaceUtils.getBundleString(bundle, "groupId");
            // With no groupId in the extras, the send goes to the group currently open.
            if (TextUtils.isEmpty(groupId2)) {
                groupId2 = this.groupId;
            }
            List<Uri> uriList = getUriListFromBundle(bundle, "uriList");
            // Without a uri list nothing is attached or sent, and the editor is not focused
            // either.
            if (uriList == null) {
                return;
            }
            List<String> addrList = SafeInterfaceUtils.getBundleStringArrayList(bundle, "addrList", "RcsGroupChatComposeMessageFragment", "compress");
            getMessageEditor().setFullSizeFlag(SafeInterfaceUtils.getIntentBooleanExtra(intent, "fullSize", false));
            ArrayList<Uri> avilableUris = DimensionUtils.getAvailableUris(getContext(), uriList);
            // Only uris that DimensionUtils reports as available go into the editor preview.
            // multiSend below still receives the full uriList.
            if (!avilableUris.isEmpty()) {
                delaySetAttachment(avilableUris, 2, false);
            }
            // A batch send needs at least one uri and one address. With an empty address list the
            // files are only attached.
            if (!uriList.isEmpty() && addrList != null && !addrList.isEmpty()) {
                FeatureManager.getBackgroundRcsTransaction().multiSend(threadId2, uriList, addrList, groupId2, true, defaultSmsGuide, this, this, 2);
            }
            // Focus is deferred 300 ms so the attachments set by delaySetAttachment are in place
            // first.
            this.uiHandler.postDelayed(() -> RcsGroupChatComposeMessageFragment.this.focusEditor(), 300L);
        }
    }

    private void onLayoutSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (CspLog.isLoggable("Mms_app", 2)) {
            CspLog.v("RcsGroupChatComposeMessageFragment", "onSizeChanged: w=" + width + " h=" + height + " oldw=" + oldWidth + " oldh=" + oldHeight);
        }
        // A shrink of more than 200 px counts as the chat being pushed up. For example, oldHeight
        // 2000 and height 1700 give 300, so messages and draft load once while loadFlag is false.
        // Growth or a smaller shrink never triggers the load.
        boolean chatMoved = oldHeight - height > 200;
        if (!this.loadFlag && chatMoved) {
            loadMessagesAndDraft(3);
        }
        // The height delta is passed signed. In the example above it is -300, so the list scrolls
        // by the amount the view lost.
        smoothScrollToEnd(false, height - oldHeight);
        updateAddAttachView();
    }

    private void resetFileSent() {
        // The media types are collected before resetAttachment so the loop below refreshes the
        // types that were attached.
        Set<Integer> typeSet = collectMediaIds();
        CspLog.i("RcsGroupChatComposeMessageFragment", "resetFileSent typeSet: " + typeSet.size());
        this.messageEditor.resetAttachment();
        this.messageEditor.setFullSizeFlag(false);
        updateComposeBar();
        this.actionBar.setSendEnabled(true);
        onDraftChanged();
        for (Integer type : typeSet) {
            refreshAttachmentChangedUI(type);
        }
    }

    private void hideAttachmentPreview() {
        if (this.attachmentPreview != null) {
            if (this.editorBackground != null) {
                this.editorBackground.setBackgroundResource(R.drawable.shape_editor_background);
            }
            this.attachmentPreview.setVisibility(View.GONE);
        }
    }

    private void refreshComposeState() {
        refreshTextCounter();
        // The bottom layout is not refreshed while the message list is in edit mode.
        if (messageRecyclerView == null || !messageRecyclerView.isInEditMode()) {
            if (this.bottomImmersionParent != null) {
                refreshBottomLayout();
            }
        }
    }

    private void handleMentionIntent(Intent intent) {
        if (intent != null) {
            String number = SafeInterfaceUtils.getIntentStringExtra(intent, "number");
            String people = NumberFormatter.getDisplayName(SafeInterfaceUtils.getIntentStringExtra(intent, "name"), number);
            // The trailing space separates the inserted name from the text typed next.
            this.messageEditor.insertText(people + " ");
            this.messageEditor.requestFocus();
            // The keyboard is requested 200 ms after focusing rather than immediately.
            this.uiHandler.postDelayed(() -> RcsGroupChatComposeMessageFragment.this.scheduleShowKeyboard(), 200L);
            MmsApp.getApplication().addMetionPeople(people, number, this.threadId);
        }
    }

    private void onWindowModeChanged(int state) {
        if (isInMultiWindowMode()) {
            updateMultiWindowLayout();
        }
    }

    private void resetBottomPaddingWhenMultiWindowAndLandScape() {
        if (this.initialized && getActivity() != null && getActivity().getWindow() != null
                && getActivity().getWindow().getDecorView() != null) {
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // The keyboard-covered height is the decor view height minus the bottom of the visible
            // frame. For example, 2400 - 1500 = 900 px of padding.
            int diff = getActivity().getWindow().getDecorView().getHeight() - r.bottom;
            // With split mode on and a minimized navigation bar at the bottom, that bar's height
            // is excluded from the padding.
            if (HwMessageUtils.isSplitOn() && NavigationBarUtils.isNavBarMinimized() && NavigationBarUtils.isNavBarAtBottom(getActivity())) {
                diff -= NavigationBarUtils.getNavBarHeight(getContext(), true);
            }
            // A zero or negative result, or a floating window, leaves the existing padding
            // untouched.
            if (diff > 0 && !HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
                this.bottomPanelParent.setPadding(0, 0, 0, diff);
            }
            CspLog.infoFormat("RcsGroupChatComposeMessageFragment", "resetBottomPaddingWhenMultiWindowAndLandScape inputSoftHeight: %{public}s", diff);
            return;
        }
        // Before initialization, or without a window, the padding is cleared unless input is
        // locked.
        if (!this.inputLocked) {
            this.bottomPanelParent.setPadding(0, 0, 0, 0);
        }
    }

    private void updateBottomViewWhenGroupDismiss(Bundle bundle) {
        // Dismiss broadcasts arrive for any group. Only one whose rcsGroupId equals the open group
        // hides the keyboard and the input area.
        if (this.groupId == null) {
            CspLog.i("RcsGroupChatComposeMessageFragment", "updateBottomViewWhenGroupDismiss current group id is null, return.");
            return;
        }
        String groupId2 = SafeInterfaceUtils.getBundleString(bundle, "rcsGroupId");
        if (!this.groupId.equals(groupId2)) {
            CspLog.i("RcsGroupChatComposeMessageFragment", "updateBottomViewWhenGroupDismiss other group id is dismiss, return.");
            return;
        }
        CspLog.i("RcsGroupChatComposeMessageFragment", "updateBottomViewWhenGroupDismiss current group id is dismiss.");
        hideKeyboard();
        View bottomImmersionParent2 = this.rootView.findViewById(R.id.bottom_layout_immersion_parent);
        if (bottomImmersionParent2 != null) {
            bottomImmersionParent2.setVisibility(View.GONE);
        }
    }

    private void refreshAttachmentChangedUI(int id) {
        onDraftChanged();
        updateComposeBar();
        doMediaUpdate(id);
    }

    private void refreshAttachmentPreviewState() {
        if (this.attachmentPreview != null) {
            if (this.messageEditor == null) {
                if (this.editorBackground != null) {
                    this.editorBackground.setBackgroundResource(R.drawable.shape_editor_background);
                }
                this.attachmentPreview.setVisibility(View.GONE);
                return;
            }
            this.messageEditor.refreshAttachmentPreview(this.attachmentPreview, this.editorBackground);
        }
    }

    private void refreshEditTextHint() {
        if (this.messageEditor == null) {
            return;
        }
        if (this.messageEditor.hasAttachment()) {
            this.messageEditor.setmSmsEditorTextHint(R.string.dortaVia_attachment_note);
        } else if (FeatureFlags.isSimpleHintEnabled()) {
            this.messageEditor.setmSmsEditorTextHint(R.string.input_text);
        } else {
            this.messageEditor.setmSmsEditorTextHint(ThemeDrawableCache.getText(R.string.type_to_compose_im_text_enter_to_send_new_rcs2));
        }
    }

    private void removeKeyboardBackgroundListener() {
        SoftInputPaddingHelper softInputPaddingHelper = this.keyboardBackgroundListener;
        if (softInputPaddingHelper != null) {
            softInputPaddingHelper.detachFromView();
            this.keyboardBackgroundListener = null;
        }
    }

    private boolean resetConfiguration(Configuration config) {
        boolean z = false;
        // keyboardHidden 1 is KEYBOARDHIDDEN_NO and orientation 2 is ORIENTATION_LANDSCAPE. The
        // method returns true only when the landscape flag flips, not on every configuration
        // change.
        this.initialized = config.keyboardHidden == 1;
        boolean newConfig = config.orientation == 2;
        if (this.composeFlag != newConfig) {
            z = true;
        }
        this.composeFlag = newConfig;
        return z;
    }

    private void resetMessage() {
        this.messageEditor.setText(null);
        // Clearing the text also drops the signature, so it is appended again.
        appendSignature(false);
    }

    private void resetNestScroll(boolean isKeyboardVisible) {
        // In multi-window or floating mode the inset listeners are not created, and animation
        // callbacks are added as if the keyboard were hidden.
        if (isInMultiWindowMode() || HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
            messageRecyclerView.setDisPlayState(4);
            addAnimationCallback(false);
            return;
        }
        // The three inset listeners are created lazily once and reused on later calls.
        if (this.actionModeCallback == null) {
            this.actionModeCallback = new RecyclerViewInsetsListener(messageRecyclerView, WindowInsets.Type.systemBars(), WindowInsets.Type.ime(), 0);
        }
        if (this.keyboardInsetsCallback == null) {
            this.keyboardInsetsCallback = new ImeTranslateListener(this.bottomImmersionParent, WindowInsets.Type.systemBars(), WindowInsets.Type.ime(), 0, this);
        }
        if (this.attachmentHelper == null) {
            this.attachmentHelper = new ImeTranslateListener(this.attachmentPreview, WindowInsets.Type.systemBars(), WindowInsets.Type.ime(), 0, null);
        }
        addAnimationCallback(isKeyboardVisible);
    }

    private void refreshOptionsMenu(boolean show) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    private void handleFileTransferIntent(Intent intent, boolean autoSend) {
        if (intent == null) {
            return;
        }
        String path = ActivityLauncher.getStringExtra(intent, "file_path");
        // A null or empty file_path sends nothing.
        if (TextUtils.isEmpty(path)) {
            CspLog.d("RcsGroupChatComposeMessageFragment FileTrans: ", "path is null");
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        List<Uri> lists = new ArrayList<>(4);
        lists.add(uri);
        FeatureManager.getBackgroundRcsTransaction().rcsSendGroupAnyFiles(getContext(), lists, this.threadId, this.groupId, 0, autoSend, this, this, 2);
    }

    // Layout change of the editor scroll view: keeps its height within the limits for the current state.
    private void onAttachmentScrollChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean mediaIsChanged;
        // A scroll view that can scroll in either direction means its content is taller than its
        // current height.
        if (this.editorScrollView.canScrollVertically(1) || this.editorScrollView.canScrollVertically(-1)) {
            mediaIsChanged = true;
        } else {
            mediaIsChanged = false;
        }
        // When the view just stopped being scrollable, the height goes back to wrap content before
        // the cap is reapplied.
        if (this.isKeyboardVisible && !mediaIsChanged) {
            this.isKeyboardVisible = false;
            updateMessageListHeight(true);
            updateEmojiAddView();
            return;
        }
        this.isKeyboardVisible = mediaIsChanged;
        // Re-capping happens only when the top or bottom edge moved, not on horizontal changes.
        if (oldTop != top || oldBottom != bottom) {
            updateMessageListHeight(false);
        }
        // The emoji/add view is left alone while the audio picker panel is open.
        if (this.audioPicker == null || !this.audioPicker.isPanelShowing()) {
            updateEmojiAddView();
        }
    }

    private void resetBottomPaddingWhenMultiWindow() {
        int currentWindowBottomHeight = getDecorViewHeight();
        int rect = (MmsConfig.isFoldable() && HwMessageUtils.isInMultiWindowSecondaryMode(getActivity()) ? getDecorViewTotalHeight()
                : getOriginDecorViewHeight()) - currentWindowBottomHeight;
        CspLog.infoFormat("RcsGroupChatComposeMessageFragment", "resetBottomPaddingWhenMultiWindow current: %{public}s, origin: %{public}s, keyboard: %{public}s",
                currentWindowBottomHeight, this.decorViewHeight, this.keyboardHeightPortrait);
        // The bottom padding is cleared only when the input panel is hidden, input is not locked
        // and the window is not floating.
        if (this.inputManager != null && !this.inputManager.isShowing() && !this.inputLocked && !HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
            if (!HwMessageUtils.isSplitOn() && this.navbarExists && this.mediaPickerHeightPx > 0 && !MmsConfig.isFoldable()) {
                rect += NavigationBarUtils.getNavBarHeight(getContext(), false);
            }
            // On non-foldable devices, a negative difference, or one equal to the navigation bar
            // height, counts as no keyboard.
            if ((rect < 0 || Math.abs(rect) == NavigationBarUtils.getNavBarHeight(getContext(), false)) && !MmsConfig.isFoldable()) {
                rect = 0;
            }
            if (this.bottomPanelParent != null) {
                this.bottomPanelParent.setPadding(0, 0, 0, 0);
            }
            CspLog.infoFormat("RcsGroupChatComposeMessageFragment", "resetBottomPaddingWhenMultiWindow bottomPadding = %{public}s", rect);
        }
    }
}
