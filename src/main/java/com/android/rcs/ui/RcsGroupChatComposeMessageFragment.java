package com.android.rcs.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import com.android.mms.MmsApp;
import com.android.mms.MmsFeatureConfig;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.data.ContactInfo;
import com.android.mms.ui.ComposeDialogHelper;
import com.android.mms.ui.ComposeInputCallback;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeStateHelper;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.InsetsAnimationLinearLayoutJava;
import com.android.mms.ui.views.WindowStateObserver;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.ComposeHost;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.ui.TitleInfoProvider;
import com.hihonor.mms.util.DelayMessageManager;
import com.hihonor.mms.util.DisplayHelper;
import com.hihonor.mms.util.InputMethodUtils;
import com.hihonor.mms.util.SafeNumberParser;
import com.hihonor.mms.util.SoftInputPaddingHelper;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.RcsGroupChatDeliveryReportActivity;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;
import draft.DraftManager;
import emoji.EmojiManager;
import feature.RcsFeatureConfig;
import ime.ImeAnimationController;
import app.insets.ImeTranslateListener;
import intentutil.SafeIntentUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import panel.PanelController;
import picker.MediaPicker;
import rcsgroup.GroupStatusUtils;

/**
 * Fragment 模式的RCS群聊会话页面。
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment
        implements View.OnClickListener, RcsGroupChatRichMessageEditor.EditorCallback,
        TabHost.OnTabChangeListener, CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback, ImeTranslateListener.AnimationListener {

    /**
     * Holds a text value together with an on/off flag. The flag starts false and the value stays
     * null until setValue is called.
     */
    class ValueState {
        private String value;
        private boolean enabled = false;

        public String getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Handles only what == 1, which afterTextChanged posts while the user types. Any other code is
     * ignored. It runs on whichever looper is passed in.
     */
    private class ComposeHandler extends Handler {
        public ComposeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                sendComposingState();
            }
        }
    }

    public interface ActionCallback {
        void onAction();
    }

    public interface EditorListener {
        void onEditorAttached(RcsGroupChatRichMessageEditor rcsGroupChatRichMessageEditor);

        boolean handleAction(int i);
    }

    /**
     * Content URIs under the rcsim authority for groups, members, sync, group messages,
     * conversations and draft deletion by thread id.
     */
    public static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");
    public static final Uri GROUP_MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");
    public static final Uri GROUP_SYNC_URI = Uri.parse("content://rcsim/group_sync");
    public static final Uri GROUP_MESSAGE_URI = Uri.parse("content://rcsim/rcs_group_message");
    public static final Uri GROUP_MESSAGE_URI2 = Uri.parse("content://rcsim/rcs_group_message");
    public static final Uri conversationsUri = Uri.parse("content://rcsim/rcs_conversations");
    public static final Uri DELETE_DRAFT_URI = Uri.parse("content://rcsim/delete_draft_msg_by_threadid");
    /**
     * Static, so the cache outlives any single fragment instance and is shared by every instance
     * in the process.
     */
    private static HashMap<String, Boolean> groupStatusCache = new HashMap<>();
    private static boolean oldActivityCreateReceived = false;
    private static final String[] BODY_PROJECTION = {"body"};
    private static final int[] MULTI_ACTION_TITLES = {com.hihonor.mms.R.string.deleting_messages_Toast,
            com.hihonor.mms.R.string.tilte_copy_favorites_message, com.hihonor.mms.R.string.forwarding_multi_messages};
    /**
     * emojiTabIcons, emojiTabCheckedIcons and emojiTabDescriptions are parallel arrays of six
     * entries. Entry i in each describes the same tab, so adding or reordering a tab means
     * changing all three at the same index.
     */
    private static int[] emojiTabIcons = {com.hihonor.mms.R.drawable.ic_sms_clock,
            com.hihonor.mms.R.drawable.ic_sms_expression, com.hihonor.mms.R.drawable.ic_sms_crown,
            com.hihonor.mms.R.drawable.ic_sms_flower, com.hihonor.mms.R.drawable.ic_sms_car,
            com.hihonor.mms.R.drawable.ic_sms_figure};
    private static int[] emojiTabCheckedIcons = {com.hihonor.mms.R.drawable.ic_sms_clock_checked,
            com.hihonor.mms.R.drawable.ic_sms_expression_checked, com.hihonor.mms.R.drawable.ic_sms_crown_checked,
            com.hihonor.mms.R.drawable.ic_sms_flower_checked, com.hihonor.mms.R.drawable.ic_sms_car_checked,
            com.hihonor.mms.R.drawable.ic_sms_figure_checked};
    private static int[] emojiTabDescriptions = {com.hihonor.mms.R.string.spoken_descrption_emoji_category_recents,
            com.hihonor.mms.R.string.spoken_descrption_emoji_category_people,
            com.hihonor.mms.R.string.spoken_descrption_emoji_category_objects,
            com.hihonor.mms.R.string.spoken_descrption_emoji_category_nature,
            com.hihonor.mms.R.string.spoken_descrption_emoji_category_places,
            com.hihonor.mms.R.string.spoken_descrption_emoji_category_symbols};
    private View topPanel;
    private PanelController panelController;
    private View bottomPanel;
    private RcsComposeHelper composeHelper;
    private HwTextView groupNameView;
    private HwTextView memberCountView;
    private boolean isFirstLayout;
    private GroupForwardHelper forwardHelper;
    private boolean isKeyboardShown;
    private View emojiPanel;
    private int keyboardHeight;
    private EmojiManager emojiManager;
    private int mediaPickerHeightPx;
    private int keyboardHeightLandscape;
    private int emojiPageIndex;
    private View inputPanel;
    private com.hihonor.android.widget.TabHost emojiTabHost;
    private int displayState;
    private HwImageButton emojiDeleteButton;
    private int lastDisplayState;
    private ViewGroup emojiPanelContainer;
    private int menuItemPosition;
    private List<EditorListener> editorListeners;
    private HwViewPager emojiPager;
    private int defaultEmojiHeight;
    private RelativeLayout emojiLayout;
    private int navigationBarHeight;
    private LinearLayout emojiIndicator;
    private UpdateReceiver updateReceiver;
    private SharedPreferences preferences;
    private View emojiTabStartFixSpace;
    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    private View emojiTabStartFixSpaceView;
    protected GroupChatAdapter messageAdapter;
    private ArrayList<Uri> pendingUris;
    private boolean needScrollToEnd;
    private boolean isListQueried;
    private boolean hasContentChanged;
    private ViewStub emojiPanelStub;
    private ImeAnimationController imeAnimationController;
    protected ComposeHost composeHost;
    private ComposeHandler composeHandler;
    private ImeTranslateListener imeTranslateListener;
    protected SplitActionBarView splitActionBar;
    private ComposeDialogHelper dialogHelper;
    private BaseSelectionMenu selectionMenu;
    private InsetsAnimationLinearLayoutJava insetsLayout;
    private boolean isMultiWindow;
    private ImeTranslateListener editorTranslateListener;
    private long lastClickTime;
    protected GroupChatOptionsMenu contextMenuHandler;
    protected ContentResolver contentResolver;
    private int scrollPosition;
    protected boolean isSearchMode;
    private boolean isVisibleToUser;
    private int unreadCount;
    private ComposeStateHelper composeStateHelper;
    private boolean hasDraft;
    private int screenWidth;
    private DraftManager draftManager;
    private int screenHeight;
    private boolean isForeground;
    private boolean isComposingEnabled;
    protected ConversationCallback conversationCallback;
    private int selectedTabIndex;
    protected View rootView;
    private LinearLayout emojiTabContainer;
    private View composeBar;
    protected int orientation;
    private HwScrollView scrollView;
    private RcsGroupChatRichMessageEditor messageEditor;
    private HwTextView textCounterView;
    private AttachmentPreview attachmentPreview;
    private MediaPicker mediaPicker;
    private LinearLayout addOrRemoveAttachLayout;
    private HwButton sendButton;
    private LinearLayout sendButtonLayout;
    private HwImageView addEmojisButton;
    private RelativeLayout bottomContainer;
    private BroadcastReceiver statusReceiver;
    private HwTextView invalidGroupHint;
    protected String draftText;
    private HwImageView sendIcon;
    private HwImageView fullScreenIcon;
    private HwImageView voiceIcon;
    private HwProgressBar loadingProgress;
    private HwImageView addAttachButton;
    private int attachmentType;
    protected boolean isInvalidGroupStatus = false;
    protected boolean isExiting = false;
    private int scrollState = 0;
    private boolean isFullScreen = false;
    private int memberCount = 0;
    private HwToolbar toolbar = null;
    private boolean isAttachPanelShown = false;
    private boolean isFirstResume = true;
    private boolean isPickerVisible = false;
    private boolean isSmileyPanelShown = false;
    private AlertDialog confirmDialog = null;
    private boolean hasSavedDraft = false;
    private boolean isEditorFocused = false;
    private View lastClickedView = null;
    private CancelableMessage pendingMessage = null;
    private boolean isSending = false;
    private boolean isForwarding = false;
    private boolean isDeleting = false;
    private boolean isSelectMode = false;
    private boolean isSelectAll = false;
    private boolean isLandscapeLayout = false;
    private ActionMode actionMode = null;
    protected boolean isFromNotification = false;
    private int selectedCount = 0;
    private int totalCount = 0;
    private ActionCallback actionCallback = null;
    private int listPaddingTop = 0;
    private int listPaddingBottom = 0;
    private boolean isScrolling = false;
    private int firstVisiblePosition = 0;
    private BroadcastReceiver localReceiver = null;
    private DisplayHelper.Callback displayCallback = null;
    private SoftInputPaddingHelper softInputPaddingHelper = null;
    private HashMap<String, String> mentionNames = new HashMap<>();
    private Map<Long, Boolean> selectedItems = new HashMap<>();
    private Handler mainHandler = new MainHandler();
    private Runnable resetMessageRunnable;
    private Runnable delayedUpdateRunnable;
    protected long threadId;
    protected String groupId;
    private boolean isDraftLoaded;
    protected int groupStatus;
    protected String conversationAddress;
    protected Cursor groupCursor;
    private GroupEventReceiver groupEventReceiver;
    private GroupEventReceiver groupInfoReceiver;
    protected String groupName;
    private boolean useCustomTitle;
    private String customTitle;
    protected boolean isMassChat;
    private List<String> mentionedNumbers;
    private boolean isRecording;
    private boolean isMenuShown;
    private boolean isViewCreated;
    private boolean isFromForward;
    protected long lastQueryTime;
    private boolean canSendComposing;
    private AlertDialog deleteDialog;
    private HashMap<Long, String> messageIdMap;
    private ArrayList selectedMessages;
    private LocalBroadcastManager localBroadcastManager;
    private boolean isEmojiLoaded;
    private boolean isMediaLoaded;
    protected boolean isStopped;
    private boolean isFontScaled;
    private float startScale;
    private float currentScale;
    private boolean isScaleEnabled;
    private int lastProgress;
    private int scaleStep;
    private ValueState pendingText;
    private boolean isInsetsAnimating;
    private boolean isImeShowing;
    private Handler messageHandler;
    private final GroupChatAdapter.DataSetChangedListener dataSetChangedListener;
    private AttachmentCallback attachmentCallback;
    private ContentObserver contentObserver;
    private final View.OnCreateContextMenuListener contextMenuListener;
    private ComposeInputCallback inputCallback;
    private TitleInfoProvider titleProvider;
    private BroadcastReceiver homeKeyReceiver;
    private WindowStateObserver.Callback windowStateCallback;

    /**
     * Both messageHandler and the ContentObserver's handler use the no-argument Handler
     * constructor, which binds to the constructing thread's Looper. That constructor throws if the
     * thread has none, so the fragment must be created on a looper thread.
     */
    public RcsGroupChatComposeMessageFragment() {
        // Each runnable is stored once in a field, so the same instance can be passed to a
        // handler's remove call. A fresh lambda would not match by identity.
        resetMessageRunnable = () -> resetMessage();
        delayedUpdateRunnable = () -> performDelayedUpdate();
        threadId = 0L;
        groupId = "";
        isDraftLoaded = false;
        // Stays -1 until onGroupStatusChanged reads the status from the background RCS profile.
        groupStatus = -1;
        conversationAddress = "";
        groupCursor = null;
        groupEventReceiver = null;
        groupInfoReceiver = null;
        groupName = "";
        useCustomTitle = false;
        customTitle = "";
        isMassChat = false;
        mentionedNumbers = new ArrayList<>();
        isRecording = false;
        isMenuShown = false;
        isViewCreated = false;
        isFromForward = false;
        lastQueryTime = 0L;
        // afterTextChanged sets this back to true whenever it skips the composing notification, so
        // a skip never leaves composing disabled.
        canSendComposing = true;
        deleteDialog = null;
        messageIdMap = new HashMap<>();
        selectedMessages = new ArrayList<>();
        localBroadcastManager = null;
        isEmojiLoaded = false;
        isMediaLoaded = false;
        isStopped = false;
        isFontScaled = false;
        startScale = 0.0F;
        currentScale = 1.0F;
        isScaleEnabled = true;
        lastProgress = -1;
        scaleStep = 0;
        pendingText = new ValueState();
        isInsetsAnimating = false;
        isImeShowing = false;
        // Dispatches UI work by message code. Codes 1001 to 1004 touch views and resources, so
        // they check isAdded first, because a message can be delivered after the fragment
        // detaches.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1001:
                        if (!isAdded()) {
                            break;
                        }
                        if (isSmileyPanelShown) {
                            refreshSmileyPanel();
                        }
                        GroupChatOptionsMenu optionsMenu = contextMenuHandler;
                        if (optionsMenu != null) {
                            optionsMenu.onPrepareOptionsMenu();
                        }
                        break;
                    case 1002:
                    case 1003:
                    case 1004:
                        if (!isAdded()) {
                            break;
                        }
                        showEnableFullScreenIcon();
                        break;
                    case 1006:
                        // arg1 carries the value handed to refreshAttachmentChangedUI.
                        refreshAttachmentChangedUI(message.arg1);
                        break;
                    case 9805:
                        InputMethodUtils.showSoftInput(getActivity(), messageEditor);
                        break;
                    case 9807:
                        // The Intent is read from the "key_vcf_data" entry of the message bundle.
                        // It is passed on as is, even when that entry is absent.
                        Intent data = (Intent) message.getData().getParcelable("key_vcf_data");
                        handleSelectUrlList(data);
                        break;
                    case 9900:
                        // Drops any further 9900 messages already queued, so a burst of '@'
                        // insertions opens the mention picker once.
                        removeMessages(9900);
                        showMentionPicker();
                        break;
                    case 10001:
                        refreshGroupInfo();
                        break;
                    case 1000101:
                        // a delayed message whose cancel window has expired
                        Object obj = message.obj;
                        if (obj instanceof CancelableMessage) {
                            CancelableMessage cancelableMessage = (CancelableMessage) obj;
                            sendCancelableMessage(cancelableMessage);
                            // Mentioned people are recorded against the current threadId and then
                            // cleared from the message.
                            if (!cancelableMessage.getMentionPeople().isEmpty()) {
                                MmsApp.getApplication().addMentionPeople(cancelableMessage.getMentionPeople(),
                                        threadId);
                                cancelableMessage.getMentionPeople().clear();
                            }
                            // After sending, the delay entry is updated by cancel id and message
                            // key with false.
                            DelayMessageManager.getInstance().updateState(cancelableMessage.getCancelId(),
                                    cancelableMessage.getMessageKey(), false);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // onDataSetChanged only raises hasContentChanged. onContentChanged ends any open action
        // mode before requerying, so a selection made against the old cursor does not carry over.
        dataSetChangedListener = new GroupChatAdapter.DataSetChangedListener() {
            @Override
            public void onDataSetChanged() {
                hasContentChanged = true;
            }

            @Override
            public void onContentChanged() {
                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }
                startMsgListQuery();
            }
        };
        attachmentCallback = new AttachmentCallback();
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                onGroupContentChanged();
            }
        };
        contextMenuListener = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // The menu is built only for a long press on the message list with a non-null menu
                // and info. Every other case falls through to the error log.
                if (view != null && info != null && menu != null && view instanceof RcsGroupChatMessageRecyclerView) {
                    if (!isContextMenuAllowed()) {
                        return;
                    }
                    // Reads the id, date and status from the row that the adapter's cursor
                    // currently points at.
                    Cursor cursor = messageAdapter.getCursor();
                    GroupChatAdapter.ColumnsMap columnsMap = new GroupChatAdapter.ColumnsMap(cursor);
                    String messageId = cursor.getString(columnsMap.getMessageIdColumn());
                    Long sentTime = cursor.getLong(columnsMap.getDateColumn());
                    int status = cursor.getInt(columnsMap.getStatusColumn());
                    getActivity().getMenuInflater()
                            .inflate(com.hihonor.mms.R.menu.rcs_groupchat_compose_message_menu, menu);
                    MenuItem item = menu.findItem(com.hihonor.mms.R.id.menu_delivery_report);
                    // The delivery report entry is enabled only for status 101. Its intent carries
                    // that row's message id and sent time. For any other status the entry stays in
                    // the menu but is disabled.
                    if (status == 101) {
                        item.setEnabled(true);
                        Intent intent = new Intent(getContext(), RcsGroupChatDeliveryReportActivity.class);
                        intent.putExtra("bundle_message_id", messageId);
                        intent.putExtra("bundle_sent_time", sentTime);
                        item.setIntent(intent);
                    } else {
                        item.setEnabled(false);
                    }
                    return;
                }
                if (CspLog.isLoggable("Mms_app", 6)) {
                    CspLog.e("RcsGroupChatComposeMessageFragment", "CreateContextMenu FIELD");
                }
            }
        };
        inputCallback = new ComposeInputCallback() {
            @Override
            public void onEditorClicked() {
                delayHideMediaPicker();
                setDisplayState(2);
                if (isSmileyPanelShown) {
                    // In landscape the smiley panel is hidden at once. In portrait the hide is
                    // delayed.
                    if (isInLandscape()) {
                        hideSmileyPanelInLandscape();
                    } else {
                        delayHideSmileyPanel();
                    }
                }
            }

            @Override
            public void afterTextChanged() {
                onUserInteraction();
                // A composing notification is sent only when all of these hold: the profile can
                // process this group, the group status is valid, composeHandler exists, composing
                // is enabled, and the group id does not start with "Mass_".
                if (FeatureManager.getBackgroundRcsProfile().canProcessGroupChat(groupId) && !isInvalidGroupStatus
                        && composeHandler != null && isComposingEnabled && canSendComposing
                        && !groupId.startsWith("Mass_")) {
                    Message message = composeHandler.obtainMessage(1);
                    composeHandler.sendMessage(message);
                } else {
                    canSendComposing = true;
                }
                updateComposeBar();
                updateTextCounter();
                showEnableFullScreenIcon();
            }

            @Override
            public void onTextChanged(CharSequence sequence, int beforeSelectionStart, int start, int lengthBefore,
                                      int lengthAfter) {
                // Typing '@' opens the mention picker only when mentions are supported and this is
                // not a mass chat. The picker is opened asynchronously through message 9900.
                if (RcsGroupChatComposeMessageFragment.isMentionSupported() && !isMassChat
                        && RcsGroupChatComposeMessageFragment.isAtSignInserted(sequence, beforeSelectionStart, start,
                        lengthBefore, lengthAfter)) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(9900));
                }
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {}

            @Override
            public void onSelectionChanged() {}
        };
        titleProvider = new TitleInfoProvider() {
            @Override
            public void onTitleClicked() {
                // A mass chat always opens its own details page. A regular group opens details
                // only while its status is valid; otherwise the click does nothing.
                if (isMassChat) {
                    openMassChatDetails();
                    return;
                }
                if (!isInvalidGroupStatus) {
                    openGroupDetails();
                }
            }

            @Override
            public String getName() {
                // Priority is the custom title, then the mass-chat title, then groupName, then the
                // default topic string. Returns "" when detached, since getResources needs an
                // attached fragment.
                if (useCustomTitle) {
                    return customTitle;
                }
                if (isMassChat) {
                    return getMassChatTitle();
                }
                if (!TextUtils.isEmpty(groupName)) {
                    return groupName;
                }
                return isAdded() ? getResources().getString(com.hihonor.mms.R.string.chat_topic_default) : "";
            }

            @Override
            public String getNumber() {
                // memberCount 5 gives "(5)". With a custom title no count is shown.
                return useCustomTitle ? "" : "(" + memberCount + ")";
            }

            @Override
            public void onRefresh() {}

            @Override
            public boolean isSingleChat() {
                return false;
            }

            @Override
            public ContactInfo getContact() {
                return null;
            }

            @Override
            public boolean isServiceNumber() {
                return false;
            }
        };
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                    String reason = SafeIntentUtils.getStringExtra(intent, "reason");
                    // Both the home key and the recent-apps key hide the attachment panel when the
                    // system closes its dialogs.
                    if (TextUtils.equals(reason, "homekey") || TextUtils.equals(reason, "recentapps")) {
                        hideAttachmentPanel();
                    }
                    if (TextUtils.equals(reason, "homekey")) {
                        hideAttachmentPanel();
                    }
                }
            }
        };
        windowStateCallback = new WindowStateObserver.Callback() {
            @Override
            protected void onStateChanged() {
                // A window state change closes an open media picker without leaving stale bottom
                // padding, and ends any action mode.
                if (mediaPicker != null && mediaPicker.isOpen()) {
                    mediaPicker.setOpen(false, true);
                    setDisplayStateIDLEAndSetPaddingZero();
                }
                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }
            }
        };
    }

    private void forwardMessage(CancelableMessage message) {
        ComposeMessageActivity.createIntent(getContext(), 0L)
                .setClassName(getContext(), "com.android.mms.ui.ConversationSelectionActivity");
        // Only incoming messages get a "forward from" header, and only when that setting is on.
        // The header uses the contact name, or the raw address when the name is empty. For
        // example, from Ann with body "hi" the result is the header line, a line separator, then
        // "hi". Outgoing messages are forwarded with the bare body.
        String body = !message.isOutgoingMessage() && ForwardMessageUtils.shouldShowForwardFrom(getContext())
                ? (!TextUtils.isEmpty(message.getContact())
                ? getString(com.hihonor.mms.R.string.forward_from, message.getContact())
                : getString(com.hihonor.mms.R.string.forward_from, message.getAddress())) + System.lineSeparator()
                + message.getBody()
                : message.getBody();
        ForwardHelper helper = forwardHelper;
        // If forwardHelper is null, nothing is forwarded.
        if (helper != null) {
            helper.attach(this);
            // Multi-conversation forwarding needs both the RCS flag and the MMS flag. Otherwise
            // the single-target path is used.
            if (RcsFeatureConfig.isMultiForwardSupported() && MmsFeatureConfig.isMultiForwardEnabled()) {
                forwardHelper.forwardToConversations(getForwardRecipients(), getForwardConversationInfo(), 2, 170000,
                        body);
                return;
            }
            forwardHelper.forward(160127, body);
        }
    }

    private void onGroupStatusChanged(Bundle bundle) {
        String changedGroupId = SafeIntentUtils.getString(bundle, "groupId");
        // Events for other groups, or with no groupId, are ignored. The equals call is made on the
        // bundle value, after its null check.
        if (changedGroupId != null && changedGroupId.equals(groupId)) {
            CspLog.i("RcsGroupChatComposeMessageFragment", "mIsInvalidGroupStatus before=" + isInvalidGroupStatus);
            groupStatus = FeatureManager.getBackgroundRcsProfile().getRcsGroupStatus(changedGroupId);
            isInvalidGroupStatus = GroupStatusUtils.isInvalidStatus(groupStatus);
            // This override must come after the isInvalidStatus assignment; if it came before,
            // that assignment would overwrite it. When group chat is restricted and not allowed,
            // every non-mass chat is treated as invalid whatever its stored status.
            if (RcsFeatureConfig.isGroupChatRestricted() && !RcsFeatureConfig.isGroupChatAllowed() && !isMassChat) {
                isInvalidGroupStatus = true;
            }
            // Views are refreshed first, then the bottom padding is recalculated, and then the
            // list scrolls to the end to reflect the new state.
            updateGroupStatusViews();
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
            smoothScrollToEnd(true, 0);
            CspLog.i("RcsGroupChatComposeMessageFragment", "mIsInvalidGroupStatus after=" + isInvalidGroupStatus);
        }
    }

    private void resendLocationMessage(CancelableMessage message, Context context) {
        boolean parsed = false;
        long messageId;
        try {
            // If the message item id does not parse, parsed stays false and nothing is resent. The
            // fallback 0 is never used.
            messageId = SafeNumberParser.parseLong(message.getMessageItemId());
            parsed = true;
        } catch (IllegalArgumentException e) {
            messageId = 0L;
        }
        if (parsed) {
            // The IM database entry is updated before the location resend is requested, and both
            // use the same parsed id.
            FeatureManager.getBackgroundRcsTransaction().updateImDbWithResend(context, messageId, false, false);
            FeatureManager.getBackgroundRcsTransaction().resendGroupMessageLocation(messageId, groupId);
        }
    }

    private void resetAddAttachIcon() {
        addAttachButton.setImageResource(com.hihonor.mms.R.drawable.btn_accessories);
    }

    private void refreshComposeBarState() {
        // Refreshes the compose bar first and then the add/remove attachment view.
        updateComposeBar();
        updateAddAttachView();
    }
}
