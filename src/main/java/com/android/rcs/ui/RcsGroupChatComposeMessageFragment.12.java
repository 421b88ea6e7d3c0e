package com.android.rcs.ui;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import attachment.AttachmentLocation;
import app.fileloader.SendController;
import build.BuildFlags;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.util.EmojiUtils;
import com.android.mms.util.SafeIntentUtils;
import com.android.rcs.transaction.RcsMessagingNotification;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.foldscreen.FoldDeviceUtils;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.HwSimUtils;
import com.hihonor.mms.util.SoftInputPaddingHelper;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.RcsSettingsPreferenceActivity;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import app.rcs3.FeatureFlags;
import app.file.DimensionUtils;
import ime.ImeTranslateHelper;
import input.ConversationInputManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import rcs.filetrans.GeoLocation;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import safe.util.SafeInterfaceUtils;

/**
 * Compose screen for one RCS group chat. It loads the group's messages from GROUP_MESSAGE_URI,
 * drives the input area (keyboard, media picker, smiley panel, audio send mode) and sends the
 * files or location handed over in the launching intent.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements View.OnClickListener,
        RcsGroupChatRichMessageEditor.EditorCallback,
        TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback,
        FileTransferCallback,
        ImeTranslateHelper.AnimationListener {
    public static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");
    /**
     * Static, so it outlives the activity that set it. It is cleared as soon as one new fragment
     * uses it, so only one fragment sends pending files on the strength of it.
     */
    private static boolean mOldActivityCreateReceived = false;
    protected boolean draftSuppressed = false;
    protected long threadId;
    protected String groupId;
    protected int groupStatus;
    protected boolean groupDisabled = false;
    protected boolean accountReady;
    private boolean initialized;
    private boolean composeFlag;
    private boolean draftLoaded = false;
    private boolean messagesVisible = true;
    private boolean inMultiWindow = false;
    private int keyboardHeightLandscape = 0;
    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    protected ContentResolver contentResolver;
    protected GroupChatAdapter messageAdapter;
    protected GroupChatActionBarHelper contextMenuHandler;
    protected GroupChatConversationListener queryHandler;
    protected MagicActionBar actionBar;
    protected SplitActionBarView splitActionBar;
    protected View bottomImmersionParent;
    private int mPendingRequestCode;
    private boolean isKeyboardVisible;
    private boolean isDraftChanged;
    private boolean isSending = false;
    private ActionMode actionMode2 = null;
    private BaseSelectionMenu mInfoAdapter;
    protected boolean isMultiSelect = false;
    private HashMap<Long, String> attachmentNames;
    private AlertDialog mPendingAlertDialog;
    private ImeTranslateHelper mImeTranslateHelper;
    private AttachmentCallback mAttachmentCallback;
    private SendController audioPicker;
    private LocalBroadcastManager localBroadcastManager;
    private RcsGroupChatRichMessageEditor messageEditor;
    private LinearLayout bottomLayout3;
    private View bottomContainer;
    private LinearLayout bottomContainer2;
    private RelativeLayout syncBanner;
    private HwProgressBar progressBar;
    private HwTextView bannerTitle;
    private HwTextView textCounter;
    private AttachmentPreview attachmentPreview;
    private HwImageView addEmojisButton;
    private HwImageView attachIcon;
    private ConversationInputManager inputPanel;
    private HwButton sendButton;
    private int displayState;
    private int mLastDisplayState;
    private boolean mAnimating;
    private boolean fullScreenMode;
    private boolean inputLocked = false;
    private Handler uiHandler;
    private List<EditorListener> editorListeners;
    private BroadcastReceiver mConnectionReceiver = null;
    private HwSimUtils.SimStateCallback mConnectionCallback = null;
    private SoftInputPaddingHelper mGlobalLayoutHelper = null;
    private View rootView;
    private SharedPreferences sharedPreferences;
    private ArrayList<Uri> mPendingUris;
    private int mLocationState;
    private AttachmentLocation attachmentLocation;
    private GeoLocation attachmentLoader;
    private boolean hasDraft2;
    private DraftForwardHandler draftForwardHandler;
    private BackgroundTaskRunner asyncDialog;

    /**
     * Reloads the thread's messages from scratch. The same token 9526 is cancelled and then
     * started, so a query still in flight is dropped and only the newest result arrives. Rows are
     * matched by thread_id, passed as a bound argument, and sorted by date ascending.
     */
    protected void reloadMessages() {
        this.queryHandler.cancelOperation(9526);
        if (this.messageAdapter != null) {
            this.messageAdapter.setThreadId(this.threadId);
        }

        try {
            this.queryHandler.startQuery(9526, null, GROUP_MESSAGE_URI, null, "thread_id = ?", new String[]{String.valueOf(this.threadId)}, "date");
        } catch (SQLiteException e) {
            CspLog.i("RcsGroupChatComposeMessageFragment", "startMsgListQueryAfterDelete : error");
        }
    }

    @Override
    public Context getActivityContext() {
        return this.getActivity();
    }

    /**
     * The runner is created on first use and bound to the activity attached at that moment. Later
     * calls return the same instance.
     */
    protected BackgroundTaskRunner getAsyncDialog() {
        if (this.asyncDialog == null) {
            this.asyncDialog = new BackgroundTaskRunner(this.getActivity());
        }

        return this.asyncDialog;
    }

    public AttachmentLocation getAttachmentLocation() {
        return this.attachmentLocation;
    }

    /**
     * Returns 0 until the bottom container exists.
     */
    public int getBottomViewPaddingBottom() {
        return this.bottomContainer != null ? this.bottomContainer.getPaddingBottom() : 0;
    }

    public ConversationInputManager getConversationInputManager() {
        return this.inputPanel;
    }

    /**
     * The main action bar's menu is used only when split mode is off, composeFlag is set and the
     * window is not in multi-window mode. In every other case the split action bar's menu is used.
     * onConfigurationChanged shows and hides the two bars by the same rule.
     */
    protected Menu getResetMenu() {
        return !HwMessageUtils.isSplitOn() && this.composeFlag && !this.isInMultiWindowMode() ? this.actionBar.getMenu() : this.splitActionBar.getMenu();
    }

    public void hideKeyboard() {
        // getActivity() is dereferenced without a check, so this needs an attached activity.
        InputMethodManager imm = this.getActivity().getSystemService(InputMethodManager.class);
        if (this.messageEditor != null && imm != null) {
            imm.hideSoftInputFromWindow(this.messageEditor.getWindowToken(), 0);
        }
    }

    public boolean isKeyboardOpen() {
        return this.isKeyboardVisible;
    }

    @Override
    public boolean isNeedToSelectedRightFragment() {
        // Returns false while the editor, list or split bar is null. Otherwise it returns true
        // when the editor has focus, input is locked or the split menu is open.
        return this.messageEditor != null && this.messageRecyclerView != null && this.splitActionBar != null && (this.messageEditor.hasFocus() || this.inputLocked || this.splitActionBar.isMenuShowing());
    }

    /**
     * The send button is made visible only when the audio picker switches to view 2, so this reads
     * that mode from the view state.
     */
    public boolean isRcsAudioMode() {
        return this.sendButton.getVisibility() == View.VISIBLE;
    }

    void registerConnectionReceiver() {
        // The callback is built once and reused. The receiver reference is replaced on every call.
        if (this.mConnectionCallback == null) {
            this.mConnectionCallback = new HwSimUtils.SimStateCallback() {
                @Override
                public void onSimStateChanged(int slotId) {
                    RcsGroupChatComposeMessageFragment.this.updateSimState();
                    RcsGroupChatComposeMessageFragment.this.checkPendingAttachment();
                }

                @Override
                public void onAirplaneModeChanged() {
                    RcsGroupChatComposeMessageFragment.this.refreshComposeState();
                    RcsGroupChatComposeMessageFragment.this.checkPendingAttachment();
                }
            };
        }

        this.mConnectionReceiver = HwSimUtils.registerSimStateReceiver(this.getContext(), this.mConnectionCallback);
    }

    public void setShouldHidePanel(boolean value) {
        this.isDraftChanged = value;
    }

    public void removePanelListener(EditorListener listener) {
        // A null listener is ignored.
        if (listener == null) {
            return;
        }

        this.editorListeners.remove(listener);
    }

    public void forwardMessage() {
        CspLog.d("RcsGroupChatComposeMessageFragment", "toForward. begin");
        // Does nothing without a draftForwardHandler. The item-list forward runs only when both
        // feature checks pass; otherwise the plain forward runs.
        if (this.draftForwardHandler != null) {
            if (FeatureFlags.isForwardListEnabled() && MmsConfig.isMultiForwardEnabled()) {
                this.draftForwardHandler.forwardMessageItems(this.buildForwardMessageItems(), 2, 170001,
                        this.getForwardConversationInfo());
            } else {
                this.draftForwardHandler.forward();
            }

        }
    }

    @Override
    public boolean needHidePanel() {
        return this.inputLocked || this.inputPanel != null && this.inputPanel.isShowing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If the intent is missing or the group info cannot be loaded, the fragment finishes
        // before any observer, receiver or view is set up. The input manager and content resolver
        // are still created first.
        super.onActivityCreated(savedInstanceState);
        this.loadEmojiPagerIndex();
        this.inputPanel = new ConversationInputManager(this.getActivity(), this.getActivity().getFragmentManager(), this.mAttachmentCallback);
        this.getActivity().setProgressBarVisibility(false);
        this.contentResolver = this.getContext().getContentResolver();
        this.createGroupResolver(this.contentResolver);
        Intent intent = this.getIntent();
        if (intent == null || !this.loadGroupInfo(intent)) {
            this.finishSelf(false);
            return;
        }

        // Members are queried only once the account is ready. A new-group entry is handled only in
        // that case, while a share or forward entry is handled either way. When both intent flags
        // are set, handleNewChatEntry runs twice.
        if (this.accountReady) {
            this.queryGroupMembers2();
            boolean isNewGroupChat = SafeInterfaceUtils.getIntentBooleanExtra(intent, "is_new_group_chat", false);
            if (isNewGroupChat) {
                this.handleNewChatEntry();
            }
        }

        boolean isShareOrForward = SafeInterfaceUtils.getIntentBooleanExtra(intent, "isShareOrForward", false);
        if (isShareOrForward) {
            this.handleNewChatEntry();
        }

        RcsMessagingNotification.cancelGroupNotification(this.getContext(), this.groupId);
        this.mNarStatusContentObserver.register(this.getContext());
        this.mPendingUris = this.getUriListExtraFormIntent(intent, "bundle_pic_uri");
        this.initResourceRefs();
        this.registerConnectivityReceiver();
        // There are three ways to send pending pictures. With RCS enabled they are sent at once.
        // If an earlier activity already saw the group-created broadcast, they are sent and the
        // list is cleared. Otherwise sending waits until the group is created.
        if (this.mPendingUris != null) {
            if (this.isRcsEnabled()) {
                this.sendPendingFiles(this.getContext(), intent, this.threadId, this.groupId);
            } else if (mOldActivityCreateReceived) {
                CspLog.i("RcsGroupChatComposeMessageFragment", " has received GroupChatBroadCast in pre activity, the group is created");
                mOldActivityCreateReceived = false;
                this.sendPendingFiles(this.getActivity(), intent, this.threadId, this.groupId);
                this.mPendingUris = null;
            } else {
                this.sendFileAfterGroupCreate(intent, this.threadId, this.groupId);
            }
        }

        this.readLocationData(intent);
        // A shared location follows the same rule: it is sent directly only when RCS is enabled,
        // and otherwise waits for group creation.
        if (this.attachmentLoader != null) {
            if (this.isRcsEnabled()) {
                FeatureManager.getBackgroundRcsTransaction().sendGroupLocation(this.groupId, this.attachmentLoader.latitude,
                        this.attachmentLoader.longitude, this.attachmentLoader.address, this.attachmentLoader.label);
            } else {
                this.sendLocationAfterGroupCreate(intent);
            }
        }

        this.initComposeView();
        this.attachmentPreview = this.rootView.findViewById(com.hihonor.mms.R.id.attachment_draft_view);
        this.attachmentPreview.bindEditor(this.messageEditor, this.mAttachmentCallback);
        this.attachmentPreview.setLanuchMeasureChild(true);
        this.handleVCalendarIntent(intent);
        this.initNestScrollView();
        if (this.groupDisabled) {
            ThemeDrawableCache.showToastText(this.getString(com.hihonor.mms.R.string.groupchat_closed_prompt), 0);
        }

        if (this.draftSuppressed) {
            this.updateComposeLayout();
        }

        this.contextMenuHandler = this.createContextMenuHelper();
        this.mInfoAdapter = new BaseSelectionMenu(null);
        this.contextMenuHandler.setContext(this.getContext());
        this.messageRecyclerView.setSupportScale(scale -> {
            RcsGroupChatComposeMessageFragment.this.setAdapterScale(scale);
        });
        FeatureManager.getBackgroundRcsProfile().recoverOrChangeGroupStatus(this.groupId, this.groupStatus);
        this.updateViewLayout();
        this.mGlobalLayoutHelper.attachToView(this.bottomImmersionParent);
        this.mGlobalLayoutHelper.setOnGlobalLayoutCallBack(this::onGlobalLayoutChanged);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The media picker and keyboard are handled for every result, including cancelled ones,
        // before the result code is checked.
        boolean animate = this.hideMediaPickerOnActivityResult(requestCode, resultCode, data);
        this.handleKeyboardAfterDialog(animate);
        // Any result other than Activity.RESULT_OK (-1) stops here.
        if (resultCode != -1) {
            return;
        }

        // Request 200 is handled before the intent is sanitized.
        if (requestCode == 200) {
            this.handleGroupDetailsResult(data);
            return;
        }

        SafeIntentUtils.sanitize(data);
        // DimensionUtils gets the first chance at the result. If it consumes the result, the
        // request-code checks below never see it.
        if (DimensionUtils.handleActivityResult(this.getContext(), requestCode, 2, data)) {
            return;
        }

        if (requestCode == 145) {
            // Request 145 leads to a follow-up request 101, but only when the build flag is
            // enabled.
            if (BuildFlags.isEnabled()) {
                LayoutUtils.requestForResult(this, 101);
            }

            return;
        }
        if (requestCode == 300) {
            this.handlePickResult(data);
            return;
        }

        if (requestCode == 157) {
            this.handleCalendarExtras();
        } else if (requestCode == 1234) {
            CspLog.i("RcsGroupChatComposeMessageFragment", "FORWARD MESSAGE requestCode requestCode:" + requestCode);
            // A forward result without data is ignored.
            if (data != null) {
                this.handleForwardIntent(data);
            }

        } else {
            // Every request code not matched above is treated as a file-transfer result, and the
            // hasDraft2 flag is cleared first.
            this.hasDraft2 = false;
            CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
            this.handleFileTransResult(requestCode, resultCode, data, animate);
        }
    }

    @Override
    public void onAnimationEnd(int keyboardHeight) {
        // Heights up to SafeInsetsUtils.MIN_KEYBOARD_HEIGHT count as a closed keyboard and reset
        // the display state to 0.
        this.mAnimating = false;
        if (keyboardHeight > SafeInsetsUtils.MIN_KEYBOARD_HEIGHT) {
            if (this.fullScreenMode) {
                this.setDisplayState(2);
            } else if (this.bottomImmersionParent != null && !this.bottomImmersionParent.getRootWindowInsets().isVisible(WindowInsets.Type.ime())) {
                this.setViewTranslationZero();
            }

            // The navigation bar height is subtracted from the keyboard height. For example, a 900
            // px keyboard with a 120 px navigation bar gives 780.
            int screenHeight = keyboardHeight - this.getNavigationBarHeight();

            if (this.isInLandscape()) {
                this.checkLandKeyboardHeight(screenHeight);
            } else {
                this.checkKeyboardHeight(screenHeight);
            }
        } else {
            this.setDisplayState(0);
        }

    }

    @Override
    public void onAnimationPrePare() {
        // checkAnimationState runs 300 ms later whether or not onAnimationEnd has cleared
        // mAnimating by then.
        this.mAnimating = true;
        this.uiHandler.postDelayed(() -> {
            RcsGroupChatComposeMessageFragment.this.checkAnimationState();
        }, 300L);
        CspLog.i("RcsGroupChatComposeMessageFragment", "mLastDisplayState = " + this.mLastDisplayState);
        // Bottom padding is cleared only when leaving display state 3 or 1.
        if (this.mLastDisplayState == 3 || this.mLastDisplayState == 1) {
            this.bottomContainer.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back presses are consumed in this order: the base handler, an open action mode, list
        // edit mode, the split-screen panel, and finally a deferred message load.
        if (this.handleBackPressed()) {
            return true;
        } else {
            // The display state and multi-select flag are reset before the remaining checks, even
            // when one of them consumes the press.
            this.setDisplayState(0);
            this.isMultiSelect = false;
            if (this.actionMode2 != null) {
                this.actionMode2.finish();
                this.actionMode2 = null;
                return true;
            } else if (this.messageRecyclerView.isInEditMode()) {
                this.messageRecyclerView.exitEditMode();
                this.refreshComposeInfo();
                return true;
            } else {
                if (HwMessageUtils.isSplitOn() && this.getActivity() instanceof ConversationList) {
                    return this.dismissPanelIfShown();
                } else {
                    this.loadMessagesDeferred();
                    return true;
                }
            }
        }
    }

    @Override
    public void onChange(boolean rcsStatusChanged) {
        // Carrier changes are ignored while no activity is attached or the activity is finishing.
        // Even then, only an RCS status change updates the state.
        if (this.getActivity() == null) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "carrier config changed, but the activity is null , don't need updateRcsStateInMain");
        } else if (this.getActivity().isFinishing()) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "carrier config changed, but the activity is finishing, don't need updateRcsStateInMain");
        } else {
            if (rcsStatusChanged) {
                this.updateRcsStateInMain(false);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case com.hihonor.mms.R.id.add_attach:
                // Attachments cannot be opened while a send is in progress.
                if (isSending) {
                    ThemeDrawableCache.getInstance().showCancelableToast(getContext(), com.hihonor.mms.R.string.mms_function_not_available, 0);
                    return;
                } else if (FoldDeviceUtils.isNotSupportShowing()) {
                    FoldDeviceUtils.bindNotSupportService();
                    CspLog.r("RcsGroupChatComposeMessageFragment", "onClick bindExtScreenNotSupportService return");
                    return;
                } else {
                    // Taps during a keyboard animation are ignored so the display state is not
                    // changed mid-animation.
                    if (this.mAnimating) {
                        return;
                    }

                    if (this.messageEditor != null) {
                        this.messageEditor.requestInputFocus();
                        this.messageEditor.setCursorVisible(true);
                    }

                    // The button toggles between the keyboard and the media picker. Opening the
                    // picker also leaves audio view 2 and restores the emoji button.
                    if (this.inputPanel.isShowing()) {
                        setDisplayState(2);
                        showKeyboard();
                        delayHideMediaPicker();
                        inMultiWindow = false;
                    } else {
                        setDisplayState(3);
                        inputPanel.showMediaPicker(true, false);
                        hideKeyboard();
                        bottomContainer2.setVisibility(View.VISIBLE);
                        addEmojisButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                        refreshEditor();
                        if (audioPicker != null && audioPicker.getCurrentView() == 2) {
                            audioPicker.switchView();
                        }

                        int iconId = com.hihonor.mms.R.drawable.ic_send_message_rcs;
                        if (audioPicker != null) {
                            iconId = audioPicker.getIconResource(iconId);
                        }

                        attachIcon.setImageResource(iconId);
                    }

                }

                // This is reached only after the toggle branch has run, because the earlier
                // branches return.
                if (this.inputLocked) {
                    this.delayHideSmileyPanel();
                }

                return;
            case com.hihonor.mms.R.id.add_emojis:
                toggleInputPanel();
                return;
            case com.hihonor.mms.R.id.neterror_text:
                checkPendingAttachment();
                return;
            case com.hihonor.mms.R.id.dismiss_button:
                syncBanner.setVisibility(View.GONE);
                return;
            case com.hihonor.mms.R.id.btn_full_screen:
                openFullScreenEditor();
                return;
            case com.hihonor.mms.R.id.restored_group_sync_banner:
                // The group list is refreshed only when the transaction service exists. The
                // settings screen opens either way.
                if (FeatureManager.getBackgroundRcsTransaction() != null) {
                    FeatureManager.getBackgroundRcsTransaction().refreshGroupList();
                    this.showGroupSyncing();
                }
                // Falls through to open the network settings.
            case com.hihonor.mms.R.id.setting_network:
                try {
                    // Error type 1 opens the system airplane-mode settings. Any other type opens
                    // the RCS settings screen.
                    if (FeatureFlags.getNetworkErrorType() == 1) {
                        Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
                        intent.setPackage("com.android.settings");
                        this.startActivity(intent);
                    } else {
                        this.startActivity(new Intent(this.getContext(), RcsSettingsPreferenceActivity.class));
                    }
                } catch (ActivityNotFoundException e) {
                    CspLog.d("RcsGroupChatComposeMessageFragment", "ActivityNotFoundException when enter setting to set network");
                }
                return;
            case com.hihonor.mms.R.id.send_button_sms:
                CspLog.i("RcsGroupChatComposeMessageFragment", "onClick:send button sms");
                sendComposingStateIfTyped();
                boolean result = false;

                // With no text and no attachment, the button toggles the audio picker's view. With
                // content, it forces view 3 unless already there. In both cases a true result
                // means the view changed and nothing is sent.
                if (audioPicker != null) {
                    CspLog.i("RcsGroupChatComposeMessageFragment", "onClick:RcsAudioMessage currentview is:" + audioPicker.getCurrentView());
                    if (!this.messageEditor.hasText() && !this.messageEditor.hasAttachment()) {
                        result = audioPicker.switchView();
                    } else if (audioPicker.getCurrentView() != 3) {
                        SendController.setCurrentView(3);
                        result = true;
                    }
                }

                CspLog.i("RcsGroupChatComposeMessageFragment", "onClick:switch result is " + result);
                // The message is sent only when no view switch happened, which always includes the
                // case where there is no audio picker.
                if (!result) {
                    this.messageEditor.sendMessage();
                    return;
                } else {
                    int resid = com.hihonor.mms.R.drawable.ic_send_message_rcs;
                    // audioPicker is non-null here, since result can only become true inside the
                    // null check above.
                    resid = audioPicker.getIconResource(resid);
                    attachIcon.setImageResource(resid);
                    // View 2 swaps the input row for the send button and closes the smiley panel,
                    // media picker and keyboard.
                    if (audioPicker.getCurrentView() == 2) {
                        attachIcon.setContentDescription(this.getContext().getString(com.hihonor.mms.R.string.duoqu_back_to_input_bar));
                        bottomContainer2.setVisibility(View.GONE);
                        addEmojisButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                        if (inputLocked) {
                            hideSmileyPanel();
                        }
                        if (inputPanel.isShowing()) {
                            inputPanel.showMediaPicker(false, false);
                            inMultiWindow = false;
                        }
                        hideKeyboard();
                        setDisplayStateIDLEAndSetPaddingZero();
                        if (messageRecyclerView != null) {
                            messageRecyclerView.setDisPlayState(4);
                        }
                    } else {
                        if (messageRecyclerView != null) {
                            messageRecyclerView.setDisPlayState(0);
                        }

                        if (audioPicker.getCurrentView() == 1) {
                            attachIcon.setContentDescription(this.getContext().getString(com.hihonor.mms.R.string.touch_voice_button_for_talkback));
                        }

                        bottomContainer2.setVisibility(View.VISIBLE);
                        addEmojisButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    }
                }
            default:
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateViewLayout();
        // In list edit mode without split screen, the menus are rebuilt for the new configuration.
        // Exactly one of the two action bars is left visible.
        if (!HwMessageUtils.isSplitOn() && this.messageRecyclerView.isInEditMode()) {
            this.resetConfiguration(newConfig);
            this.contextMenuHandler.onPrepareOptionsMenu();
            this.splitActionBar.setVisibility(!this.composeFlag || this.isInMultiWindowMode() ? View.VISIBLE : View.GONE);
            this.actionBar.setMenuVisible(this.composeFlag && !this.isInMultiWindowMode());
            this.splitActionBar.refresh();
            this.actionBar.getActionMenuView().refresh();
        }

        if (this.resetConfiguration(newConfig)) {
            this.getActivity().invalidateOptionsMenu();
        }

        // Multi-window and floating windows use list display state 4 and turn off the animation
        // callback.
        if (this.isInMultiWindowMode() || HwMessageUtils.isInMultiWindowFloatingMode(this.getActivity())) {
            this.messageRecyclerView.setDisPlayState(4);
            this.addAnimationCallback(false);
        }

        this.onKeyboardStateChanged();
        this.refreshEditorEnabled();
        this.resetScreenHeight();
        if (!EmojiUtils.isSinglePageMode(this.getContext())) {
            if (this.sharedPreferences == null) {
                this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            }

            // The stored emoji page is converted and adjusted for the new configuration, then
            // written back, so the next read matches the current page layout.
            int page = this.sharedPreferences.getInt("emoji_pager", EmojiUtils.getDefaultPager(this.getContext()));
            page = EmojiUtils.convertPager(page, true, this.getContext());
            page = EmojiUtils.adjustPager(page, this.getContext());
            this.sharedPreferences.edit().putInt("emoji_pager", page).apply();
        }

        if (this.inputLocked) {
            this.showSmileyPanel();
        }

        this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(1004), 100L);
        // An open action mode is finished, and in that case the icon, padding, translation and
        // focus updates below are skipped.
        if (this.actionMode2 != null) {
            this.actionMode2.finish();
            this.actionMode2 = null;
        } else {
            this.updateComposeStartIcon();
            if (MmsConfig.isEmojiPaddingEnabled() && !SafeInsetsUtils.isSafeInsetsApplied()) {
                this.applyEmojiPadding();
            }

            this.setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
            if (this.displayState == 2) {
                // The view shifts by the landscape keyboard height when composeFlag is set, and
                // otherwise by the height stored for the current screen mode. The shift is applied
                // only when positive and outside multi-window mode.
                int translate = this.composeFlag ? this.keyboardHeightLandscape : LayoutUtils.getKeyboardHeight(this.getContext(), LayoutUtils.getScreenMode(this.getContext()));
                if (translate > 0 && !this.isInMultiWindowMode()) {
                    this.setViewTranslation(translate);
                }
            }

            if (HwMessageUtils.isSplitOn()) {
                this.updateActionBarParam(this.isInLandscape());
            }

            if (this.messageRecyclerView != null) {
                this.setEditorFocus(this.messageRecyclerView.isInEditMode());
            }

        }
    }

    /**
     * Callback for objects that handle editor actions and need the editor once it is attached.
     */
    public interface EditorListener {
        boolean handleAction(int action);

        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
    }
}
