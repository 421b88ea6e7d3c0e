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
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.InsetsAnimationLinearLayoutJava;
import com.android.mms.ui.views.WindowStateObserver;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.android.rcs.ui.ComposeHost;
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
import com.android.mms.ui.ImeAnimationController;
import app.insets.ImeTranslateListener;
import intentutil.SafeIntentUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.android.mms.attachment.ui.mediapicker.MediaPicker;
import rcsgroup.GroupStatusUtils;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;
import androidx.preference.PreferenceManager;
import app.rcs.api.SendItem;
import app.rcs3.FeatureFlags;
import rcs.filetrans.RcsFileTransMessageData;
import localsearch.QueryUtils;
import model.MediaPart;
import safe.util.SafeInterfaceUtils;
import app.fileloader.SendController;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.SmileyGridManager;
import com.android.mms.util.EmojiUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.control.ForwardHelper;
import com.hihonor.mms.util.HwMessageUtils;
import java.util.Arrays;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Pair;
import com.android.mms.ui.SignView;
import com.google.android.mms.MmsException;
import com.hihonor.android.widget.TabWidget;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.rcs.ui.RcsFileTransGroupMessageListItem;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import app.fileloader.MessageListScrollListener;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import mime.MimeTypeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import config.BuildFlags;
import rcs.filetrans.GeoLocation;
import app.file.RcsConversationUtils;
import rcsutil.RcsUtils;
import app.file.ReflectUtils;
import model.AudioSlideModel;
import model.PictureSlideModel;
import model.VideoSlideModel;
import inputhelper.NotificationHelper;
import android.content.ActivityNotFoundException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import com.android.mms.data.SlideshowModel;
import com.android.mms.ui.RecipientListActivity;
import com.android.mms.ui.RecipientListFragment;
import com.android.mms.util.AttachmentUriUtils;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.ui.RcsChatMessage;
import com.hihonor.rcs.ui.RcsGroupChatConversationDetailActivity;
import java.io.File;
import input.ConversationInputManager;
import app.file.NetworkUtils;
import localsearch.BackgroundExecutor;
import app.insets.RecyclerViewInsetsListener;
import app.policy.PackageNames;
import app.rcs.map.RcsMapLoader;
import app.rcs2.RcsServiceCaller;
import com.android.mms.data.Contact;
import com.android.mms.ui.CommonPhrase;
import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.EmojiHistoryAdapter;
import com.android.mms.ui.MessageFullScreenActivity;
import com.android.mms.ui.MessageFullScreenFragment;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.util.MessageCacheManager;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.StatisticalHelper;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.Window;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.ContactItemPickActivity;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.mms.util.PrivacyUtils;
import app.media.ToastUtils;
import rcs.RcsFileUtils;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import android.util.Log;
import android.view.WindowInsets;
import com.android.mms.TempFileProvider;
import com.android.mms.ui.RichMessageEditorListener;
import com.android.mms.ui.SearchTipHelper;
import app.fileloader.FileLoader;
import rcs.RcsFeatureEnabler;
import app.file.DimensionUtils;
import android.content.ContentUris;
import com.hihonor.rcs.ui.NarInfoUpdater;
import app.alvavio.ViewUtils;
import android.animation.ValueAnimator;
import android.provider.ContactsContract;
import android.view.inputmethod.InputMethodManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.mms.TraceUtils;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.util.SignatureUtils;
import com.hihonor.mms.util.ValidCheckUtils;
import app.rcs.api.FileInfo;
import rcse.filetrans.FileTransferContract;
import insets.DisplayState;
import com.android.rcs.transaction.RcsMessagingNotification;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.rcs.ui.RcsVideoPreviewActivity;
import app.rcs.map.RcsMapLoaderFactory;
import android.app.Dialog;
import com.android.mms.attachment.ui.mediapicker.MediaChooserBase;
import com.android.mms.attachment.ui.mediapicker.MediaPickerView;
import com.hihonor.mms.ui.EditModeActionBar;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.mms.util.NotchSettingsObserver;
import app.alvavio.LocationNoticeUtil;
import com.hihonor.recycle.RecycleListActivity;
import app.file.MessageTypeUtils;
import app.rcs.api.RcsConfig;
import android.view.Menu;
import com.hihonor.foldscreen.FoldDeviceUtils;
import com.hihonor.mms.util.HwSimUtils;
import com.hihonor.rcs.ui.RcsSettingsPreferenceActivity;
import android.content.pm.PackageManager;
import android.view.MenuInflater;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.android.mms.transaction.NotificationIntents;
import com.hihonor.mms.util.PopupToolbarUtils;
import com.hihonor.mms.util.PrivacyUpdateGate;
import com.hihonor.rcs.ui.RcsMediaCompressActivity;
import localsearch.ProviderAccess;
import permission.PermissionSplitUtils;
import app.file.MusicFilePlayer;
import android.view.WindowManager;
import app.recycle.data.ConversationManager;
import com.android.mms.data.Conversation;
import com.hihonor.mms.util.FavoritesUtils;
import com.hihonor.rcs.base.RcsEventHandler;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;
import java.util.Collections;
import java.util.stream.Collectors;
import com.hihonor.mms.util.ClipboardUtils;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import com.hihonor.mms.ui.ConversationListListener;
import com.hihonor.mms.util.DimensionListener;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import app.rcs.api.RcsMessageFeature;
import android.app.Fragment;
import com.android.mms.attachment.ui.MultiAttachmentLayout;
import com.android.mms.attachment.ui.mediapicker.GalleryMediaChooser;
import com.android.mms.attachment.ui.mediapicker.ImageChooserFragment;
import com.android.mms.attachment.ui.mediapicker.LocationChooser;
import com.android.mms.ui.AttachmentWarningHelper;
import com.android.mms.ui.FragmentLookup;
import com.android.mms.ui.MediaListItem;
import attachment.PendingAttachment;
import attachment.PendingLocation;
import app.rcs.map.MapBaseFragment;
import model.ConversationEntry;
import model.TextSlideModel;
import preview.AttachmentOpener;
import java.util.Collection;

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
        boolean handleAction(int actionId);

        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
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
    private View bottomPanel;
    private HwTextView groupNameView;
    private HwTextView memberCountView;
    private boolean isFirstLayout;
    private GroupForwardHelper forwardHelper;
    private boolean isKeyboardShown;
    private View emojiPanel;
    private int keyboardHeight;
    private EmojiManager emojiManager;
    private int mediaPickerHeightPx = 0;
    private int keyboardHeightLandscape = 0;
    private int emojiPageIndex;

    private ConversationInputManager inputPanel;
    private com.hihonor.android.widget.TabHost emojiTabHost;
    private int displayState;
    private HwImageButton emojiDeleteButton;
    private int lastDisplayState;
    private ViewGroup emojiPanelContainer;
    private int menuItemPosition;
    private List<EditorListener> editorListeners;
    private HwViewPager emojiPager;
    private int defaultEmojiHeight = 0;
    private RelativeLayout emojiLayout;
    private int navigationBarHeight;
    private LinearLayout emojiIndicator;
    private BroadcastReceiver updateReceiver;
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
    private BaseSelectionMenu selectionMenu;
    private InsetsAnimationLinearLayoutJava insetsLayout;
    private boolean isMultiWindow;
    private ImeTranslateListener editorTranslateListener;
    private long lastClickTime;

    protected GroupChatActionBarHelper contextMenuHandler;
    protected ContentResolver contentResolver;
    private int scrollPosition;
    protected boolean isSearchMode;
    private boolean isVisibleToUser;
    private int unreadCount;
    private boolean hasDraft;
    private int screenWidth;
    private DraftManager draftManager;
    private int screenHeight;
    private boolean isForeground;
    private boolean isComposingEnabled;
    private int selectedTabIndex;
    private View rootView;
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
    private View bottomContainer;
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

    private AlertDialog confirmDialog;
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

    private int actionMode = 0;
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
    private boolean isDefaultSmsApp;
    protected int groupStatus;
    protected String conversationAddress;
    protected Cursor groupCursor;
    private BroadcastReceiver groupEventReceiver;
    private BroadcastReceiver groupInfoReceiver;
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
        delayedUpdateRunnable = () -> refreshComposeViews();
        threadId = 0L;
        groupId = "";
        isDefaultSmsApp = false;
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
                            showSmileyPanel();
                        }
                        GroupChatActionBarHelper optionsMenu = contextMenuHandler;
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
                        openGroupMembers();
                        break;
                    case 10001:
                        showNetworkPoorBanner();
                        break;
                    case 1000101:
                        // a delayed message whose cancel window has expired
                        Object obj = message.obj;
                        if (obj instanceof CancelableMessage) {
                            CancelableMessage cancelableMessage = (CancelableMessage) obj;
                            dispatchCancelableMessage(cancelableMessage);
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
        uiHandler = messageHandler;
        // onDataSetChanged only raises hasContentChanged. onContentChanged ends any open action
        // mode before requerying, so a selection made against the old cursor does not carry over.
        dataSetChangedListener = new GroupChatAdapter.DataSetChangedListener() {
            @Override
            public void onDataSetChanged() {
                hasContentChanged = true;
            }

            @Override
            public void onContentChanged() {
                if (floatingActionMode != null) {
                    floatingActionMode.finish();
                    floatingActionMode = null;
                }
                startMsgListQuery();
            }
        };
        attachmentCallback = new AttachmentCallback();
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                queryGroupMembers();
            }
        };
        contextMenuListener = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                // The menu is built only for a long press on the message list with a non-null menu
                // and info. Every other case falls through to the error log.
                if (view != null && info != null && menu != null && view instanceof RcsGroupChatMessageRecyclerView) {
                    if (!isCursorValid()) {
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
                if (CspLog.isLoggable("Mms_app", Log.ERROR)) {
                    CspLog.e("RcsGroupChatComposeMessageFragment", "CreateContextMenu FIELD");
                }
            }
        };
        messageEditorListener = new RichMessageEditorListener() {
            @Override
            public void onEditorClicked() {
                delayHideMediaPicker();
                setDisplayState(DisplayState.KEYBOARD);
                if (isSmileyPanelShown) {
                    // In landscape the smiley panel is hidden at once. In portrait the hide is
                    // delayed.
                    if (isInLandscape()) {
                        hideMediaPicker();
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
                if (RcsGroupChatComposeMessageFragment.supportGroupMention() && !isMassChat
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
                    gotoRecipientList();
                    return;
                }
                if (!isInvalidGroupStatus) {
                    gotoGroupChatDetail();
                }
            }

            @Override
            public String getName() {
                // Priority is the custom title, then the mass-chat title, then groupName, then the
                // group's subject, then the default topic string. Returns "" when detached, since
                // getResources needs an attached fragment.
                if (useCustomTitle) {
                    return customTitle;
                }
                if (isMassChat) {
                    return getMassChatTitle();
                }
                if (!TextUtils.isEmpty(groupName)) {
                    return groupName;
                }
                // The group's subject, as loadGroupInfo and loadGroupSubject read it.
                if (!TextUtils.isEmpty(draftText)) {
                    return draftText;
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
                        hideMediaPicker();
                    }
                    if (TextUtils.equals(reason, "homekey")) {
                        hideMediaPicker();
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
                if (floatingActionMode != null) {
                    floatingActionMode.finish();
                    floatingActionMode = null;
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
        GroupForwardHelper helper = forwardHelper;
        // If forwardHelper is null, nothing is forwarded.
        if (helper != null) {
            helper.attach(this);
            // Multi-conversation forwarding needs both the RCS flag and the MMS flag. Otherwise
            // the single-target path is used.
            if (RcsFeatureConfig.isMultiForwardSupported() && MmsFeatureConfig.isMultiForwardEnabled()) {
                forwardHelper.forwardToConversations(buildForwardMessageItems(), getForwardConversationInfo(), 2, 170000,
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
            refreshMessageViews();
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
            messageId = SafeNumberParser.parseLongOrThrow(message.getMessageItemId());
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

    protected GroupChatConversationListener
            queryHandler;

    private boolean landscapeOrientation;

    protected int defaultMessageId;

    private HwImageView attachIcon;

    private SharedPreferences sharedPreferences;

    private RelativeLayout smileyGridView;
    private LinearLayout emojiCategoryPanel;
    private View emojiPagerView;
    private HwViewPager emojiViewPager;
    private SmileyGridManager contactListAdapterHolder;
    private ViewGroup rootLayout;
    private HwTextView textCounter;
    protected boolean draftSuppressed = false;

    private com.hihonor.android.widget.TabHost emojiCategoryTabHost;

    private int emojiButtonNum;
    private boolean hasDraftContent;
    private int currentTabIndex;
    private int categoryPaddingStart;
    private int categoryPaddingTop;
    private int categoryPaddingEnd;
    private int categoryPaddingBottom;

    private int mode;
    private boolean emojiPanelReady = true;
    private boolean isPageSelecting;
    private boolean inputLocked = false;
    private int pagerPaddingStart;
    private int pagerPaddingTop;
    private int pagerPaddingEnd;
    private int pagerPaddingBottom;
    private boolean needsRefresh;
    private ActionBarCallback actionBarCallback;
    private ImeTranslateListener attachmentHelper;
    private float animStartX, animStartY;
    private boolean fullScreenMode;

    private LinearLayout attachmentLayout;
    private GroupForwardHelper forwardSender;
    private SendController audioPicker2;

    private HwProgressBar progressBar;

    private ViewStub bottomViewStub;

    /**
     * Forwards the selected messages. Nothing happens when there is no cursor or no selection. One
     * selected message is forwarded as-is through forwardSingleMessage; several are joined into
     * one text.
     */
    private void forwardSelectedText( ) {
        Cursor cursor = messageAdapter.getCursor();
        if (cursor == null) {
            return;
        }
        Integer[] selectedItems = messageRecyclerView.getRecorder()
                .getPositions();
        int count = selectedItems.length;
        if (count == 0) {
            return;
        }
        // single selected
        if (count == 1) {
            CancelableMessage message = messageAdapter.getMessage(selectedItems[0], cursor);
            if (message != null) {
                forwardMessage(message);
            }
            return;
        }
        // Ids are joined in ascending order, not selection order. Because negative ids sort first,
        // any negative id ends the loop at the first step, before anything is appended.
        Arrays.sort(selectedItems);
        String content = "";
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            int id = selectedItems[i];
            if (id < 0) {
                // a negative position stops the whole forward
                return;
            }
            // Ids with no message behind them are skipped without stopping the forward.
            CancelableMessage message = messageAdapter.getMessage(selectedItems[i], cursor);
            if (null != message) {
                String msg = message.getBody();
                // With the forward-from preference on, each body gets a header line: the contact
                // for incoming messages, falling back to the address when the contact is empty,
                // and the self label for outgoing ones.
                if (PreferenceUtils.getForwardMessageFrom(getContext())) {
                    String tmpStr = "";
                    if(!message.isOutgoingMessage()){
                        if(!TextUtils.isEmpty(message.getContact())){
                            tmpStr = getString(R.string.forward_from,
                                    message.getContact());
                        } else {
                            tmpStr = getString(R.string.forward_from,
                                    message.getAddress());
                        }
                    } else {
                        tmpStr = getString(R.string.forward_from,
                                getString(R.string.message_sender_from_self));
                    }
                    msg = tmpStr + System.lineSeparator() + msg;
                }
                // Every entry ends with two line separators. With "\n", bodies "a" and "b" give
                // "a\n\nb\n\n", which the trim below cuts to "a\n\nb".
                content = msg + System.lineSeparator() + System.lineSeparator();
                stringBuffer.append(content);
            }
        }
        String result = stringBuffer.toString();
        // The strict comparison leaves a result that is exactly one separator pair untouched, for
        // example a single empty body.
        if (result.length() > 2 * System.lineSeparator().length()) {
            result = result.substring(0, result.length() - 2 * System.lineSeparator().length());
        }
        GroupForwardHelper sender = forwardSender;
        if (null != sender) {
            sender.attach(this);
            // send forward message
            if (FeatureFlags.isRcsFeatureEnabled()) {
                forwardSender.forwardWithInfo(buildForwardMessageItems(), getForwardConversationInfo(), 2, 170000, result);
                return;
            }
            forwardSender.sendForwardText(160127, result);
        }
    }

    private void showResendExpiredToast() {
        Toast.makeText(getContext(), R.string.groupchat_resend_file_exit, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the forward target from intent extras. This threadId is a local variable, not the
     * field, and is -1 when the extra is absent.
     */
    private void handleForwardIntent(Intent intent) {
        CspLog.i("RcsGroupChatComposeMessageFragment", "forwardToSelectConversation");
        long threadId = SafeInterfaceUtils.getIntentLongExtra(intent, "thread_id", -1L);
        String Rcs_fwd_groupid = SafeInterfaceUtils.getIntentStringExtra(intent, "Rcs_fwd_groupid");
        ArrayList<String> fwd_target_numbers = SafeInterfaceUtils.getIntentStringArrayListExtra(intent, "fwd_target_number", "RcsGroupChatComposeMessageFragment", "forward");
        String Rcs_fwd_address = SafeInterfaceUtils.getIntentStringExtra(intent, "Rcs_fwd_address");
        boolean rcsStatus = SafeInterfaceUtils.getIntentBooleanExtra(intent, "fwd_rcs_status", true);
        int simId = SafeInterfaceUtils.getIntentIntExtra(intent, "fwd_sim_card_id", -1);
        // A SIM id of -1 means none was passed: the default SIM is used when a card is present,
        // otherwise 0.
        if(simId == -1) {
            if (LayoutUtils.isSimCardPresent()) {
                simId = LayoutUtils.getDefaultSimId();
            } else {
                simId = 0;
            }
        }
        // A single address is wrapped into a list, but only when no number list was passed.
        if(fwd_target_numbers == null && Rcs_fwd_address != null) {
            fwd_target_numbers = new ArrayList<String>();
            fwd_target_numbers.add(Rcs_fwd_address);
        }
        boolean isRCSChat = false;
        // RCS availability is checked only when both RCS and group chat are enabled. Otherwise the
        // intent flag, default true, is used as-is.
        if(FeatureFlags.isRcsFeatureEnabled() && MmsConfig.isGroupChatEnabled()) {
            isRCSChat = ForwardHelper.isRcsAvailable(Rcs_fwd_groupid, rcsStatus, fwd_target_numbers);
        } else {
            isRCSChat = rcsStatus;
        }

        forwardMessages(fwd_target_numbers, threadId, Rcs_fwd_groupid, isRCSChat, simId);
    }

    private void createGroupResolver(ContentResolver contentResolver) {
        queryHandler = new GroupChatConversationListener(contentResolver);
    }

    private void onMessageChecked(CancelableMessage message) {
        resendMessage(message);
    }

    /**
     * The editor text is always replaced with the full-screen text, even when that text is empty.
     * Sending happens only for non-empty text with the send flag set.
     */
    private void handleFullScreenIntent(Intent intent) {
        if (null == intent) {
            return;
        }

        String text = SafeInterfaceUtils.getIntentStringExtra(intent, "full_screen_data");
        messageEditor.setText(text);
        messageEditor.refreshEditor();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        boolean isSendEnabled = SafeInterfaceUtils.getIntentBooleanExtra(intent, "full_screen_send_enable", false);
        if (isSendEnabled) {
            boolean isCancel = PreferenceUtils.isCancelSendEnable(getContext());
            // A non-empty mention list selects the overload that carries mentions.
            ArrayList<String> metionList = MmsApp.getApplication().ensureMetionPeopleList(text, threadId, isCancel);
            if(metionList != null && !metionList.isEmpty()) {
                FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(getContext(), groupId, text, isCancel, metionList);
            } else {
                FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(getContext(), groupId, text, isCancel);
            }

            List<MediaPart> sticker = messageEditor.getMediaModelData();
            List<SendItem> list = new ArrayList<>();
            // The parts are copied because a List<MediaPart> cannot be passed where a
            // List<SendItem> is expected, even though each MediaPart is a SendItem.
            for (MediaPart part : sticker) {
                list.add(part);
            }
            FeatureManager.getBackgroundRcsTransaction().multiGroupSend(
                    getContext(),this, this, list, threadId, groupId, messageEditor.getFullSizeFlag(), isCancel);
            // The text goes first, then the media parts; the editor is cleared only after both
            // have been handed off.
            messageEditor.setText("");
            hideFullScreenButton();
        }
    }

    /**
     * Creates the background thread once; later calls reuse it. start() must come before
     * getLooper(), which waits for the looper to be ready.
     */
    private void ensureComposeHandler() {
        if (composeHandler == null) {
            // 启动消息处理线程
            HandlerThread hThread = new HandlerThread("GroupComposeHandler");
            hThread.start();
            hThread.setPriority(Thread.MAX_PRIORITY);
            composeHandler = new ComposeHandler(hThread.getLooper());
        }
    }

    private void onConfirmDialogYes(DialogInterface dialog, int which) {
        sendResumedMessages();
    }

    // Show smiley panel, emoji_menu & emoji panel.
    private void showSmileyPanel() {
        // The first call inflates the stub and wires the views once. Later calls only clear the
        // pager and current-sign views and then rebuild below. If the stub for the current split
        // mode is not found, the panel is not shown.
        if (bottomViewStub == null) {
            if (HwMessageUtils.isSplitOn()) {
                bottomViewStub = ((ViewStub) (getActivity()).findViewById(
                        R.id.smiley_face_view_emoji_split));
            } else {
                bottomViewStub = ((ViewStub) (getActivity()).findViewById(
                        R.id.smiley_face_view_emoji));
            }
            if (bottomViewStub == null) {
                return;
            }
            View view = bottomViewStub.inflate();
            smileyGridView = (RelativeLayout) view.findViewById(R.id.smiley_grid_view);
            emojiViewPager = view.findViewById(R.id.smiley_grid_pager_emoji);
            if (null != emojiViewPager  && LayoutUtils.useAccentBackground(MmsApp.getThemeContext().getResources())) {
                emojiViewPager.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(R.color.color_gray_one, MmsApp.getThemeContext().getTheme())));
            }
            rootLayout = (ViewGroup) view.findViewById(R.id.smiley_current_sign_view);
            emojiDeleteButton = (HwImageButton) view.findViewById(R.id.emoji_keyboard_delete);
            emojiDeleteButton.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(R.color.color_gray_one,
                    MmsApp.getThemeContext().getTheme())));
            emojiDeleteButton.setOnTouchListener(messageEditor);
            // An accessibility click becomes a synthetic ACTION_UP sent to the same editor touch
            // handler as real touches, so it deletes like a tap. The event is recycled after use,
            // and super still runs for every action.
            emojiDeleteButton.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    if (messageEditor != null) {
                        // 模拟特定于UI的动作 ACTION_CLICK
                        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                            // 构建新的触发条件
                            MotionEvent event = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0);

                            messageEditor.onTouch(host, event);
                            if (event != null) {
                                event.recycle();
                            }
                        }
                    }
                    return super.performAccessibilityAction(host, action, args);
                }
            });
            emojiCategoryPanel = (LinearLayout) view.findViewById(R.id.emoji_category_panel);
            emojiTabStartFixSpace = view.findViewById(R.id.emoji_tab_start_fix_space);
            applyBackgroundColors();
            // Paddings are captured and applied only when adjustment is enabled and safe insets
            // are off.
            if (MmsConfig.isPaddingAdjustEnabled() && !SafeInsetsUtils.isSafeInsetsEnabled()) {
                applyEmojiPadding();
            }

            emojiCategoryTabHost = (com.hihonor.android.widget.TabHost) view.findViewById(R.id.emoji_category_tabhost);
            emojiCategoryTabHost.setup();
            // One tab is created per emoji page, so the tab count follows EmojiUtils.getPageCount.
            int lastBoneTag = EmojiUtils.getTabCount();
            for (int i = 0; i < lastBoneTag; i++) {
                addEmojiTab(emojiCategoryTabHost, i);
            }
            emojiCategoryTabHost.setOnTabChangedListener(this);
            emojiPagerView = view.findViewById(R.id.no_emoji_history);
        } else {
            emojiViewPager.removeAllViewsInLayout();
            rootLayout.removeAllViews();
        }

        Resources res = getResources();
        boolean islandscape = res.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        boolean isMultiWindowMode = EmojiUtils.isMultiWindow(getContext());
        // Height priority: the multi-window dimension first, then the landscape dimension,
        // otherwise a height computed from the screen.
        ViewGroup.LayoutParams lpBottom = bottomViewStub.getLayoutParams();
        if (isMultiWindowMode) {
            lpBottom.height = (int) res
                    .getDimension(R.dimen.multi_window_smiley_content_height_emoji);
        } else if (islandscape) {
            lpBottom.height = (int) res
                    .getDimension(R.dimen.smiley_content_height_emoji);
        } else {
            lpBottom.height = computeSmileyHeight();
        }

        // A fresh manager and adapter are built on every call, matching the views cleared above.
        contactListAdapterHolder = null;
        contactListAdapterHolder = new SmileyGridManager(getContext());
        contactListAdapterHolder.setOnItemClickListener(messageEditor);
        contactListAdapterHolder.getPagerAdapter().notifyDataSetChanged();
        emojiViewPager.setAdapter(contactListAdapterHolder.getPagerAdapter());

        // Visibility and the 200 ms slide-in run only while inputLocked is false. This method sets
        // the flag and never clears it.
        if (!inputLocked) {
            bottomViewStub.setVisibility(View.VISIBLE);
            Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, animStartX, TranslateAnimation.RELATIVE_TO_SELF, animStartX, TranslateAnimation.RELATIVE_TO_SELF, animStartY, TranslateAnimation.RELATIVE_TO_SELF, animStartX);
            anim.setDuration(200);
            smileyGridView.startAnimation(anim);
            inputLocked = true;
        }

        int lastTagIndex = sharedPreferences.getInt("emoji_pager", EmojiUtils.getDefaultEmojiPager(getContext()));
        setupEmojiPager(lastTagIndex);
        // isPageSelecting is true only while updateEmojiTabs runs, which marks that tab update as
        // coming from here.
        isPageSelecting = true;
        updateEmojiTabs(lastTagIndex);
        isPageSelecting = false;
        // In portrait, full-window mode the vertical padding centres the emoji rows in the pager;
        // see computePagerPadding.
        if (!isMultiWindowMode && !islandscape) {
            int defaultLeft = res.getDimensionPixelOffset(R.dimen.iconEmoji_LinHeight);

            // try to set height for emoji page.
            int row = res.getInteger(R.integer.row_smile);
            int topHistory_prompt = res.getDimensionPixelOffset(R.dimen.smiley_current_sign_view_height);
            int header = res.getDimensionPixelOffset(R.dimen.smiley_category_panel_height);
            int padding = computePagerPadding(defaultLeft, row, topHistory_prompt, header);
            pagerPaddingTop = pagerPaddingBottom = padding;
            emojiViewPager.setPadding(0, padding, 0, padding);
        } else {
            // Other layouts drop vertical padding and keep the current horizontal padding.
            pagerPaddingTop = pagerPaddingBottom = 0;
            emojiViewPager.setPadding(emojiViewPager.getPaddingStart(), 0, emojiViewPager.getPaddingEnd(), 0);
        }
    }

    // Marks the unread messages of the named group as read and seen.
    private void markGroupMessagesRead(String groupName) {
        // The group is looked up by name and counts only if exactly one row matches. A thread of 0
        // means not found or a failed query, and then nothing is marked.
        ContentResolver resolver = getContext().getContentResolver();
        Uri groupTable = Uri.parse("content://rcsim/rcs_groups");
        String selection = "name = ?";
        String[] selectionArgs = { groupName };

        long thread = 0;

        try (Cursor c = QueryUtils.query(resolver, groupTable, null, selection, selectionArgs, null)) {
            if (c != null && c.getCount() == 1 && c.moveToFirst()) {
                // get thread ID
                thread = c.getLong(c.getColumnIndexOrThrow("thread_id"));
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException ex) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "IllegalStateException: unstableCount < 0: -1");
        }
        if (thread == 0) {
            return;
        }

        Uri uri = Uri.parse("content://rcsim/rcs_group_message");
        // The thread id is a long concatenated into the SQL. The same selection is reused for the
        // update, so the rows changed are the unread rows counted here.
        selection = "(type = 1 OR type = 101  OR type=4  OR type = 100 OR type = 111) AND read = 0 AND thread_id = "
                + thread;
        int unreadCount = 0;
        try (Cursor cursor = QueryUtils.query(resolver, uri, new String[]{"read"}, selection, null, null)) {
            if (null != cursor) {
                unreadCount = cursor.getCount();
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException ex) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "IllegalStateException: unstableCount < 0: -1");
        }
        // The update is skipped when nothing is unread.
        if (unreadCount == 0) {
            return;
        }

        ContentValues values = new ContentValues(2);
        values.put("read", Integer.valueOf(1));
        values.put("seen", Integer.valueOf(1));
        QueryUtils.update(resolver, uri, values, selection, null);
    }

    /**
     * Area heights of 288 or less are replaced by defaultEmojiHeight.
     */
    private int computeSmileyHeight() {
        int h = LayoutUtils.getSmileyAreaHeight(this.getActivity(), LayoutUtils.getScreenHeight(this.getActivity()));
        if(h <= 288) {
            h = defaultEmojiHeight;
        }
        return h;
    }

    /**
     * sharedPreferences is assigned only here, and showSmileyPanel reads it, so this must run
     * first.
     */
    private void loadEmojiPagerIndex() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        int lastTagIndex = sharedPreferences.getInt("emoji_pager", EmojiUtils.getDefaultEmojiPager(getContext()));
        currentTabIndex = EmojiUtils.resolvePagerIndex(lastTagIndex, false, getContext());
    }

    private void onSecondaryDialogClick(DialogInterface dialog, int which) {
        clearResumeLists();
    }

    /**
     * While needsRefresh is set, the current paddings are captured once as base values. In
     * ConversationList split state those base values are restored. Otherwise they go through
     * applyPaddingIfChanged.
     */
    private void applyEmojiPadding() {
        if (null == emojiViewPager || null == emojiCategoryPanel) {
            return;
        }
        if (needsRefresh) {
            needsRefresh = false;
            pagerPaddingStart = emojiViewPager.getPaddingStart();
            pagerPaddingTop = emojiViewPager.getPaddingTop();
            pagerPaddingEnd = emojiViewPager.getPaddingEnd();
            pagerPaddingBottom = emojiViewPager.getPaddingBottom();
            categoryPaddingStart = emojiCategoryPanel.getPaddingStart();
            categoryPaddingTop = emojiCategoryPanel.getPaddingTop();
            categoryPaddingEnd = emojiCategoryPanel.getPaddingEnd();
            categoryPaddingBottom = emojiCategoryPanel.getPaddingBottom();

        }
        if (getActivity() instanceof ConversationList) {
            if (((ConversationList)getActivity()).isSplitState()) {
                emojiViewPager.setPadding(pagerPaddingStart, pagerPaddingTop, pagerPaddingEnd, pagerPaddingBottom);
                emojiCategoryPanel.setPadding(categoryPaddingStart, categoryPaddingTop, categoryPaddingEnd, categoryPaddingBottom);
                return;
            }
        }
        // The pager call uses the previous hasDraft; only the category panel call updates it, so
        // the order of these two lines matters.
        LayoutUtils.applyPaddingIfChanged(emojiViewPager, hasDraft, pagerPaddingStart, pagerPaddingTop, pagerPaddingEnd, pagerPaddingBottom);
        hasDraft = LayoutUtils.applyPaddingIfChanged(emojiCategoryPanel, hasDraft, categoryPaddingStart, categoryPaddingTop, categoryPaddingEnd, categoryPaddingBottom);
    }

    private void refreshEditorEnabled(){
        if (messageEditor != null) {
            messageEditor.setSendEnabled(isGroupChatAvailable());
        }
    }

    /**
     * Returns an empty list when there is no cursor. With no selection, only defaultMessageId is
     * used. Bodies that shouldSkipForward are dropped, and the original body is stored on each
     * kept item.
     */
    private ArrayList<MessageItem> buildForwardMessageItems() {
        ArrayList<MessageItem> messagesItems = new ArrayList<>();
        Cursor cursor = messageAdapter.getCursor();
        if (cursor == null) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "getForwardMessageItems, cursor is null");
            return messagesItems;
        }
        Integer[] checkedItems;
        checkedItems = messageRecyclerView.getRecorder().getPositions();
        int count = checkedItems.length;
        if (0 == count) {
            // there is no selected item, add current message to forward
            checkedItems = new Integer[1];
            checkedItems[0] = defaultMessageId;
            count = 1;
        }

        for (int i = 0; i < count; i++) {
            CancelableMessage msg = messageAdapter.getMessage(checkedItems[i], cursor);
            if (null != msg) {
                if (ForwardMessageUtils.shouldSkipForward(msg.getBody())) {
                    continue;
                }
                msg.setForwardTextBodyOriginal(msg.getBody());
                messagesItems.add(msg);
            }
        }
        CspLog.i("RcsGroupChatComposeMessageFragment", "get preview forward message count:" + messagesItems.size());
        return messagesItems;
    }

    private void refreshTabs() {
        // Refreshes only when the thread id is positive.
        if (messageEditor != null && threadId > 0) {
            messageEditor.refreshEditor();
        }
    }

    /**
     * Mode 0 asks for confirmation and mode 1 deletes at once; any other mode does nothing.
     */
    private void showRecipientChooser(long[] ids, String[] recipients, long[] messages) {
        DeleteDialogListener listener = new DeleteDialogListener(ids, recipients, messages);
        if(mode == 0) {
            showDeleteConfirmDialog(listener);
        }
        if(mode == 1) {
            listener.deleteMessages(ids, messages);
        }
    }

    /**
     * Writes transfer progress into the file-transfer data. A missing message, message data or
     * file data returns silently.
     */
    private void setAttachmentTimestamps(long current, long total, CancelableMessage message) {
        if (null == message) {
            return;
        }
        if (null == message.getMessageData()) {
            return;
        }
        RcsFileTransMessageData fileTransMessageData = message.getMessageData().getFileTransData();
        if (null == fileTransMessageData) {
            return;
        }
        fileTransMessageData.setFileSize(total);
        fileTransMessageData.setTransferredSize(current);
        fileTransMessageData.setAttachmentStatus(1000);
    }

    /**
     * The send state is set in steps, and each later setSendState call overrides the earlier ones.
     * The URI data, when present, must be an ArrayList for the cast below.
     */
    private void updateComposeBar() {
        int curSendState;
        if (messageEditor == null) {
            CspLog.d("RcsGroupChatComposeMessageFragment", "updateSendButtonState but mRichEditor is null");
            return;
        }
        if (messageEditor.getText().length() == 0 && (null == messageEditor.getUriData().orElse(null)
                || ((ArrayList<?>) (messageEditor.getUriData().orElse(null))).isEmpty())) {
            // The voice icon is shown only when the text is empty and the send button is hidden.
            if (messageEditor.getText().length() == 0 && sendButton.getVisibility() != View.VISIBLE) {
                SendController.setSendState(1);
                attachIcon.setImageResource(isGroupChatAvailable()
                        ? R.drawable.ic_rcs_voice_icon : R.drawable.ic_rcs_voice_icon_disable);
                attachIcon.setEnabled(isGroupChatAvailable());
            } else {
                SendController.setSendState(2);
            }
        } else {
            SendController.setSendState(3);
            // With the send button visible, state 3 is kept only when RCS or group features are
            // on; otherwise it becomes 2.
            if (sendButton.getVisibility() == View.VISIBLE) {
                curSendState = FeatureFlags.isRcsFeatureEnabled() || FeatureFlags.isGroupFeatureEnabled() ? 3 : 2;
                SendController.setSendState(curSendState);
            } else if (isGroupChatAvailable()) {
                attachIcon.setImageResource(R.drawable.ic_send_message_rcs);
                attachIcon.setEnabled(true);
            } else {
                attachIcon.setImageResource(R.drawable.ic_rcs_group_send_message_disable);
                attachIcon.setEnabled(false);
            }
        }
        // Last override: a visible send button, picker state 3 and pending media force state 2.
        if (null != sendButton && sendButton.getVisibility() == View.VISIBLE
                && audioPicker.getState() == 3
                && messageEditor.hasPendingMedia()) {
            SendController.setSendState(2);
        }
        if (FeatureFlags.isRcsFeatureEnabled() || FeatureFlags.isGroupFeatureEnabled()) {
            updateSendIcon();
        }
        updateSendButtonDescription();
    }

    /**
     * Splits the free height evenly above and below the rows. Example: pager 800, size 100 with 4
     * rows gives 400, drag 60, menu 100, so free space is 240 and padding is 120 on each side. An
     * odd 241 also gives 120, and negative free space gives 0.
     */
    private int computePagerPadding(int emojiTextSize, int iconNumPerColumn,
            int topHistoryViewHeight, int bottomPanelHeight) {
        int pagerHeight = computeSmileyHeight();
        int contentHeight = emojiTextSize * iconNumPerColumn;
        int dragHeight = topHistoryViewHeight;
        int emojiMenuHeight = bottomPanelHeight;
        int freeSpace = pagerHeight - contentHeight - dragHeight - emojiMenuHeight;

        return ((freeSpace < 0) ? 0 : (freeSpace / 2));
    }

    /**
     * The keyboard is hidden first. Only HwBaseActivity hosts receive the back callback; other
     * hosts get nothing further.
     */
    private void onBackClicked(View clickView) {
        hideKeyboard();
        Activity activity = getActivity();
        if (activity instanceof HwBaseActivity) {
            ((HwBaseActivity) activity).onBackInvokedCallback();
        }
    }

    protected GroupChatAdapter msgAdapter;

    private com.hihonor.android.widget.TabHost mPagerTabHost;

    private View mTabStartFixSpace;
    private SendController audioPicker;

    private boolean mIsPaused;

    private boolean mIsRcsEnabled;

    private boolean mIsForwarding;
    protected MagicActionBar actionBar;

    private boolean mIsFirstLoad;

    private boolean mIsSending;

    private HwTextView mTextCounter;

    private boolean mIsFirstQuery = true;

    private boolean mHasPendingScroll = false;

    private boolean mIsContactComposing;

    private HashMap<Long, String> mMessageIdMap;

    private StateHolder draftCache = new StateHolder();

    private View.OnTouchListener mTouchListener;

    // Views
    protected RcsGroupChatMessageRecyclerView mMessageRecyclerView;
    private RcsGroupChatRichMessageEditor mEditor;
    private ImeTranslateListener mAttachmentHelper;
    private ContentObserver mContentObserver;

    private boolean mIsLogin;

    private boolean mIsOwner;

    protected String mOwnerHandle;

    /**
     * Returns false for a null or empty index array or cursor, and when the cursor cannot move to
     * its first row. The adapter must be non-null whenever both inputs are non-empty.
     */
    public static boolean hasNonTextMessages(Cursor cursor, Integer[] cs, GroupChatAdapter adapter) {
        if(cs == null || cs.length == 0 || cursor == null || cursor.getCount() == 0) {
            return false;
        }
        int len = cs.length;
        if(!cursor.moveToFirst()) {
            return false;
        }
        for(int i = 0; i < len; i++) {
            CancelableMessage cancelableMessage = adapter.getMessage(cs[i], cursor);
            // A message counts as non-text only if it is not a text message and its content type
            // is also not a text type.
            if(cancelableMessage != null && !cancelableMessage.isTextMessage() && !MimeTypeUtils.isTextType(cancelableMessage.getContentType())) {
                return true;
            }
        }

         return false;
    }

    // group chat feature variables



    protected int mConversationState;

    protected String mGroupSubject;

    protected boolean mDraftSuppressed = false;

    protected boolean mGroupDisabled = false;

    private static final int MODE_TYPE_VOICE = 1;

    private static final int MODE_TYPE_INPUT_BACK = 2;

    private static final int MODE_TYPE_SEND = 3;

    private boolean mIsLoading;

    private void updateTextCounter() {
        if (mTextCounter == null) {
            CspLog.p("RcsGroupChatComposeMessageFragment","updateTextCounter:: mTextCounter is null, return");
            return;
        }
        // Shows the editor's character count, for example "hello" gives "5".
        final String text = String.valueOf(mEditor.getText().length());
        mTextCounter.setText(text);
    }

    private void refreshFullScreenState() {
        updateFullSrteenButtonState();
    }

    private void refreshComposeState() {
        updateSendIcon();
        refreshTextCounter();
        // The bottom layout is not refreshed while the message list is in edit mode.
        if (messageRecyclerView == null || !messageRecyclerView.isInEditMode()) {
            if (this.bottomImmersionParent != null) {
                refreshComposeBarState();
            }
        }
    }


    private void initComposeView() {
        initMessageList();
        mIsFirstLoad = true;
        getActivity().invalidateOptionsMenu();
        setupEditModeListener();
        if (!mIsFirstLoad) {
            reloadMessagesAndDraft();
        }
        mEditor.initEditorState();
        // Extra text from the intent is applied after the editor is initialised, and it clears
        // mIsFirstLoad.
        if (getIntent() != null && ActivityLauncher.hasExtra(getIntent(), "bundle_ext_msg")) {
            String extMessage = SafeInterfaceUtils.getIntentStringExtra(getIntent(), "bundle_ext_msg");
            mEditor.setText(extMessage);
            mIsFirstLoad = false;
        }
        NotificationHelper.bindEditor(getActivity(), mEditor);
    }

    private void queryMessagesIfActive() {
        // Skips the query when the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            startMsgListQuery();
            return;
        }
        CspLog.i("RcsGroupChatComposeMessageFragment", "not need query for the activity is null or finishing.");
    }

    private void refreshFromAdapter() {
        updateInfoFromAdapter();
        updateComposeStartIcon();
    }

    private void refreshLoginAndOwnerState() {
        mIsLogin = FeatureManager.getBackgroundRcsProfile().rcsIsLogin();
        // Depends on mGroupID and mOwnerHandle being set before this is called.
        mIsOwner = FeatureManager.getBackgroundRcsTransaction().isGroupOwner(groupId, ownerAddress);
        CspLog.i("RcsGroupChatComposeMessageFragment", " mIsLogin = " + mIsLogin + ", mIsOwner = " + mIsOwner);
    }

    private void initMessageRecyclerView() {
        mMessageRecyclerView = rootView.findViewById(R.id.history);
        messageRecyclerView = mMessageRecyclerView;
        mMessageRecyclerView.setClipToPadding(false);
        mMessageRecyclerView.setOnSizeChangedListener((w, h, oldW, oldH)
                -> onLayoutSizeChanged(w, h, oldW, oldH));
        mMessageRecyclerView.setOnTouchListener(mTouchListener);
        mMessageRecyclerView.setClipChildren(false);
        mMessageRecyclerView.setScrollTopEnable(false);
        HwScrollbarView hwList =  rootView.findViewById(R.id.scrollbar_group_compose_message);
        // The scrollbar view is optional. It is bound only when the layout contains it.
        if(hwList != null){
            HwScrollbarHelper.bindRecyclerView(mMessageRecyclerView,hwList);
        }


    }

    private void scrollOnNavigationChange(int status, int position) {
        int navigationBarHeight = NavigationBarUtils.getNavBarHeight(getContext(), false);
        // A status equal to the navigation bar height is treated as the bar being dismissed, and
        // no scroll is done.
        if(status == navigationBarHeight) {
            CspLog.i("RcsGroupChatComposeMessageFragment", "navigation bar dismiss event, skip");
            return;
        }

        mMessageRecyclerView.scrollToPosition(position);
    }

    private void initRecyclerListeners() {
        // One controller serves as recycler, selection and long-click listener, so all three share
        // the same multi-select state.
        MultiSelectController multiSelectController = createItemLongClickListener();
        if(mMessageRecyclerView != null) {
            mMessageRecyclerView.setRecyclerViewListener(multiSelectController);
            mMessageRecyclerView.setSelectionChangeLisenter(multiSelectController);
            mMessageRecyclerView.setOnItemLongClickListener(multiSelectController);
            mMessageRecyclerView.setOnScrollListener(new MessageListScrollListener(msgAdapter));
            mMessageRecyclerView.setOnTouchListener(mTouchListener);
            mMessageRecyclerView.setMultiModeClickListener(mMessageRecyclerView.getMultiModeClickListener());
        }
    }

    private void requestKeyboard() {
        showKeyboard();
    }

    private boolean isDraftChanged;

    private void readLocationData(Intent intent) {
        Serializable serializable = SafeInterfaceUtils.getIntentSerializableExtra(intent, "bundle_loc_data", "RcsGroupChatComposeMessageFragment", "setLocationData");
        // Only a GeoLocation is accepted. Any other value leaves mLocationData unchanged.
        if(serializable instanceof GeoLocation) {
            attachmentLoader = pendingLocation = (GeoLocation) serializable;
        }
    }

    private GeoLocation mLocationData;

    private int peopleNumber = 0;

    /** Highlights the selected emoji tab and resets the previously selected one. */
    private void updateEmojiPagerState(int currentItem) {
        if(mPagerTabHost == null) {
            return;
        }
        TabWidget tabWidget = ReflectUtils.castOrNull(TabWidget.class, mPagerTabHost.getTabWidget());
        if(tabWidget == null) {
            return;
        }
        // Clamps the stored index when the tab widget now has fewer tabs than before.
        if(currentTabIndex >= tabWidget.getChildCount()) {
            currentTabIndex = tabWidget.getChildCount() - 1;
        }

        // The previous tab is reset before the new one is highlighted. If currentItem equals the
        // old index, the tab therefore ends up selected. tabIconsNormal and tabIconsSelected need
        // an entry for every tab index.
        HwImageView tabIcon = (HwImageView)tabWidget.getChildTabViewAt(currentTabIndex);
        if(tabIcon != null) {
            tabIcon.setImageResource(emojiTabIcons[currentTabIndex]);
            tabIcon.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    LayoutUtils.isNightMode(getContext()) ? R.color.background_transparent : R.color.color_gray_one, MmsApp.getThemeContext().getTheme())));
        }
        tabIcon = (HwImageView)tabWidget.getChildTabViewAt(currentItem);
        if(tabIcon != null) {
            tabIcon.setImageResource(emojiTabCheckedIcons[currentItem]);
            tabIcon.setBackground(new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    LayoutUtils.isNightMode(getContext()) ? R.color.background_transparent : R.color.color_gray_one, MmsApp.getThemeContext().getTheme())));
        }
        // Remembered so the next call can reset this tab.
        currentTabIndex = currentItem;

        if (mTabStartFixSpace != null) {
            ColorDrawable tabStartFixspaceBackground = new ColorDrawable(MmsApp.getThemeContext().getResources().getColor(
                    !LayoutUtils.isNightMode(getContext()) ? R.color.color_gray_one : R.color.background_transparent, MmsApp.getThemeContext().getTheme()));
            mTabStartFixSpace.setBackground(tabStartFixspaceBackground);
        }
    }

    private void handleVCalendarIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without extras are ignored.
        if(bundle == null) {
            return;
        }

        String mimeType = SafeInterfaceUtils.getIntentStringExtra(intent, "mimeType");

        // The mime type is compared case-insensitively.
        if("text/x-vCalendar".equalsIgnoreCase(mimeType)) {
            // Without calendar permission, the sync time is recorded and permission is requested
            // with code 157. The event URIs are not attached on this pass.
            if(!BuildFlags.hasCalendarPermission()) {
                MmsPlatformUtil.setLastSyncTime(System.currentTimeMillis());
                BuildFlags.requestPermissions(getActivity(), new String[]{"android.permission.READ_CALENDAR"}, 157);
            }else{
                ArrayList<Uri> uriArrayList = getUriListFromBundle(bundle, "hw_eventsurl_list");
                if(uriArrayList != null) {
                    mEditor.setUriData(uriArrayList);
                }
            }
        }
    }

    private void scrollToPosition(int position) {
        CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ",  "group handleScrollToPosition = " + position);
        // Skips the scroll once the fragment is detached.
        if(isDetached()) {
            return;
        }
        mMessageRecyclerView.scrollToPosition(position);
    }

    public interface OnAttachmentReadyListener {
        void onAttachmentReady(Uri uri);
    }

    private void setupEmojiPager(int tab) {
        if (rootLayout == null || emojiPager == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        // false jumps straight to the page without smooth scrolling.
        emojiPager.setCurrentItem(tab, false);
        com.hihonor.uikit.hwviewpager.widget.HwViewPager.SimpleOnPageChangeListener onPageChangeListener =
                new com.hihonor.uikit.hwviewpager.widget.HwViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // isPageSelecting stays true only while updateEmojiTabs runs, so code reached from
                // it can tell that the change came from a page swipe.
                emojiPagerView.setVisibility(View.GONE);
                isPageSelecting = true;
                updateEmojiTabs(position);

                SharedPreferences settings = sharedPreferences;
                // The last page is persisted under "emoji_pager" so it can be restored later.
                settings.edit().putInt("emoji_pager", position).apply();
                isPageSelecting = false;
            }
        };
        emojiPager.addOnPageChangeListener(onPageChangeListener);

    }

    private void updateEmojiTabs(int currentItem) {
        int pageIndex = EmojiUtils.getTabIndex(currentItem,
                false, getContext());
        // Tab 0 also resets the pager before the tab switch.
        if (pageIndex == 0) {
            resetEmojiPager();
        }
        int count = EmojiUtils.getPageCount(
                pageIndex, getContext());
        mPagerTabHost.setCurrentTab(pageIndex);
        updateEmojiPagerState(pageIndex);
        if (rootLayout != null) {
            // Indicators are rebuilt from scratch each time, so they never accumulate.
            rootLayout.removeAllViews();
            // Page dots are shown only for tabs with at least two pages. Example: count 3 and
            // selectIndex 1 give three SignViews, with the second marked selected.
            if (count >= 2) {
                Resources res = getResources();
                float mIndicatorHeight = res
                        .getDimension(R.dimen.attachment_signview_height);
                float mIndicatorWidth = res
                        .getDimension(R.dimen.attachment_signview_width);
                int selectIndex = EmojiUtils.getPageIndexInTab(
                        pageIndex, currentItem, getContext());
                for (int i = 0; i < count; i++) {
                    rootLayout.addView(new SignView(getContext(), i == selectIndex),
                            (int) mIndicatorWidth, (int) mIndicatorHeight);
                }
            }
        }
    }

    private void updateSubtitle(String subject, boolean isTopic) {
        if (getActivity() == null || actionBar == null) {
            return;
        }
        actionBar.setTitleText(subject);
        // With drafts suppressed in compact or privacy mode, or while a contact is composing in a
        // topic, the subtitle shows a count of 0. Otherwise peopleNumber is used as both the
        // plural selector and the shown number.
        if (mDraftSuppressed && (FeatureFlags.isCompactMode() || FeatureFlags.isPrivacyMode())) {
            actionBar.setSubtitle(getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, 0, 0));
        } else {
            if (isTopic) {
                if (mIsContactComposing) {
                    actionBar.setSubtitle(getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, 0, 0));
                } else {
                    actionBar.setSubtitle(getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, peopleNumber, peopleNumber));
                }
            } else {
                actionBar.setSubtitle(getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, peopleNumber, peopleNumber));
            }
        }
    }

    private void hideProgress() {
        textCounter.setVisibility(View.GONE);
    }

    private String composingContactName;

    private void updateComposingStatus(String composingContactName, boolean isComposing) {
        // Composing updates are ignored while the list is in edit mode, so the stored name and
        // flag keep their old values.
        if(mMessageRecyclerView != null && mMessageRecyclerView.isInEditMode()) {
            return;
        }
        mIsContactComposing = isComposing;
        this.composingContactName = composingContactName;
        // State is stored before this check, so it is kept even when there is no action bar yet.
        if (actionBar == null) {
            return;
        }
        // The regular subtitle is restored first. The composing label then overrides it only while
        // someone is composing.
        updateSubtitle(TextUtils.isEmpty(mGroupSubject)?getResources().getString(R.string.chat_topic_default):mGroupSubject,false);
        if (isComposing) {
            String subB = getContext().getResources().getString(R.string.label_contact_is_composing);
            actionBar.setSubtitle(String.format(subB, composingContactName));
        }
    }

    private Pair<RcsGroupChatMessageListItem, RcsFileTransGroupMessageListItem> findListItemPair(long teMsgId, RcsGroupChatMessageRecyclerView recyclerView) {
        // Only children currently laid out are scanned, so null is returned for messages that are
        // off screen.
        for(int i = 0, size = recyclerView.getChildCount(); i < size; i++) {
            RcsGroupChatMessageListItem groupChatMessageListItem = null;
            if(recyclerView.getChildAt(i) instanceof RcsGroupChatMessageListItem) {
                groupChatMessageListItem = (RcsGroupChatMessageListItem) recyclerView.getChildAt(i);
            }
            if(groupChatMessageListItem != null && groupChatMessageListItem.chatView != null) {

                if(groupChatMessageListItem.chatView.getMessageItem() != null && groupChatMessageListItem.chatView.getMessageItem().msgId == teMsgId) {
                    return new Pair<>(groupChatMessageListItem, groupChatMessageListItem.chatView);
                }
            }
        }

        return null;
    }

    private void hideProgressForGroup() {
        // The hide is posted to the UI thread because this may run on another thread. It runs only
        // when updateGroupStatus returns true.
        if(RcsConversationUtils.updateGroupStatus(groupId)) {
            Activity activity = getActivity();
            if(activity != null) {
                activity.runOnUiThread(() -> hideProgress());
            }
        }
    }

    /**
     * Note the argument order: second is the transferred size and first is the total file size.
     */
    private void refreshMessageItem(long second, long first, RcsFileTransGroupMessageListItem groupMessageListItem) {
        if(groupMessageListItem == null) {
            return;
        }
        if(groupMessageListItem.getMessageItem() == null) {
            return;
        }
        RcsFileTransMessageData msgData = groupMessageListItem.getMessageItem().getFileTransData();
        if(msgData == null) {
            return;
        }
        // Only items whose attachment status is 1000 are updated. The status is written back with
        // the same value, and the item is handed back to the list item after the sizes change.
        if(msgData.getAttachmentStatus() != 1000) {
            return;
        }
        RcsChatMessage messageItem = groupMessageListItem.getMessageItem();
        msgData.setFileSize(first);
        msgData.setTransferredSize(second);
        msgData.setAttachmentStatus(1000);
        groupMessageListItem.bindMessage(messageItem);
    }

    private void updateSendButtonDescription() {
        if(audioPicker == null || attachIcon == null || getContext() == null) {
            return;
        }
        // Sets the TalkBack description for the current button mode. Any other mode leaves the
        // description unchanged.
        switch (audioPicker.getButtonMode()){
            case MODE_TYPE_VOICE:
                /**
                 * Voice button shows this is voice button
                 */
                attachIcon.setContentDescription(getContext().getString(R.string.touch_voice_button_for_talkback));
                return;
            case MODE_TYPE_INPUT_BACK:
                /**
                 * back button show this button will return to input bar
                 * which also means remove duoqu view from input bar
                 */
                attachIcon.setContentDescription(getContext().getString(R.string.duoqu_back_to_input_bar));
                return;
            case MODE_TYPE_SEND:
                /**
                 * Check if edit text is empty and Mms attachment is empty
                 */
                if(mEditor != null &&
                        ( mEditor.getText().length() != 0 ||
                                (mEditor.getUriData() != null && !mEditor.getUriData().orElse(null).isEmpty()))){
                    attachIcon.setContentDescription(getContext().getString(R.string.send));
                }else{
                    attachIcon.setContentDescription(getContext().getString(R.string.send_button_disable));
                }
                return;
        }
    }

    private void refreshMessageViews() {
        // State 34 only refreshes the subtitle. The compose bar, attachments and editor are left
        // as they are.
        if(mConversationState == 34) {
            updateInfoFromAdapter();
        } else {
            updateComposeBar();
            updateAddAttachView();
            refreshEditorEnabled();
            refreshOnResume();
        }

        // For non-owners, the whole list is rebound on every refresh.
        if(!mIsOwner) {
            msgAdapter.notifyDataSetChanged();
        }
    }

    private RcsFileTransGroupMessageListItem findFileTransItem(long id, RcsGroupChatMessageRecyclerView recyclerView) {
        // Same visible-children scan as findListItemPair. Returns null when the message is not on
        // screen.
        for(int i = 0, size = recyclerView.getChildCount(); i < size; i++) {
            RcsGroupChatMessageListItem groupChatMessageListItem = null;
            if(recyclerView.getChildAt(i) instanceof RcsGroupChatMessageListItem) {
                groupChatMessageListItem = (RcsGroupChatMessageListItem)recyclerView.getChildAt(i);
            }

            if(groupChatMessageListItem != null && groupChatMessageListItem.chatView != null && groupChatMessageListItem.chatView.getMessageItem() != null && groupChatMessageListItem.chatView.getMessageItem().msgId == id) {
                return groupChatMessageListItem.chatView;
            }
        }
        return null;
    }

    private Set<Integer> collectMediaIds() {
        // The set removes duplicate media ids. Without an editor it is empty.
        Set<Integer> set = new HashSet<>();
        if(mEditor != null) {
            for (MediaPart mediaPart : mEditor.getMediaModelData()) {
                set.add(mediaPart.getMediaId());
            }
        }

        return set;
    }

    private boolean isCursorValid(){
        final Cursor cursor = msgAdapter.getCursor();
        // The cursor must be open and positioned on a row. The RuntimeException is logged only to
        // capture a stack trace and is never thrown.
        if (cursor == null || cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            CspLog.e("RcsGroupChatComposeMessageFragment", "Bad cursor.", new RuntimeException());
            return false;
        }
        return true;
    }

    private void loadDraftAndAttachments(OnAttachmentReadyListener listener) {
        final long draftThreadId = threadId;
            // The thread id is copied before the task starts, so the draft read in the background
            // belongs to the thread that was current when loading began, even if mThreadId changes
            // meanwhile.
            new  AsyncTask<Void, Void, String>() {
                @SuppressLint("NewApi")
                @Override
                protected String doInBackground(Void... params) {
                    // A non-empty draft is converted before caching. Null or empty text is cached
                    // and returned unchanged.
                    final String newDraft = readDraftBody(draftThreadId);

                    String newDraftTemp = "";
                    if (!TextUtils.isEmpty(newDraft)) {
                        newDraftTemp = convertDraftText(newDraft);
                    } else {
                        newDraftTemp = newDraft;
                    }
                    draftCache.setText(newDraftTemp);
                    return newDraftTemp;
                }

                @Override
                protected void onPostExecute(String newDraft) {
                    // A null draft or a detached editor returns here without calling the listener.
                    // An empty draft string is not caught here: it fails JSON parsing below, and
                    // the listener is still called.
                    if (newDraft == null || mEditor == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(newDraft);
                        if (json.has("edittext")) {

                            String draftbasic = json.getString("edittext");
                            // isDraftChanged is reset whenever the edittext key is present, even
                            // if its text is empty.
                            isDraftChanged = false;

                            if (!TextUtils.isEmpty(draftbasic)) {
                                hasDraftContent = true;
                                mEditor.setText(draftbasic);
                            }

                        }
                        // groupChatBody and groupChatBodyMap are parallel arrays. Entry i of the
                        // map is an object keyed by path i, and its value is either empty JSON (a
                        // plain media file) or a JSON object describing a location.
                        if (json.has("groupChatBody") && json.has("groupChatBodyMap")) {
                            JSONArray pathArray = json.getJSONArray("groupChatBody");
                            JSONArray pathMapArray = json.getJSONArray("groupChatBodyMap");
                            if (pathArray != null && pathArray.length() > 0) {
                                hasDraftContent = true;
                                final int pathCount = pathArray.length();
                                for (int i = 0; i < pathCount; i++) {
                                    final String path = pathArray.getString(i);
                                    String mapText = pathMapArray.getJSONObject(i).getString(path);
                                    int type = RcsUtils.getMediaType(path);
                                    Uri uri = Uri.parse(path);
                                    if (isEmptyJson(mapText)) {
                                        // Only media types 7, 8 and 9 are restored, with
                                        // attachment kinds 2, 5 and 3 respectively. Any other type
                                        // is skipped silently.
                                        if (type == 7) {
                                            MediaPart item = new PictureSlideModel(getContext(), uri, null);
                                            item.setPath(uri.getPath());
                                            mEditor.addAttachment(uri, 2);
                                            mEditor.attachMediaPart(uri, item);
                                        } else if (type == 8) {
                                            MediaPart item = new VideoSlideModel(getContext(), uri, null);
                                            item.setPath(uri.getPath());
                                            mEditor.addAttachment(uri, 5);
                                            mEditor.attachMediaPart(uri, item);
                                        } else if (type == 9) {
                                            AudioSlideModel item = new AudioSlideModel(getContext(), uri);
                                            mEditor.addAttachment(uri, 3);
                                            mEditor.attachMediaPart(uri, item);
                                        }
                                    } else {
                                        JSONObject mapTextItem = new JSONObject(mapText);
                                        String title = mapTextItem.getString("title");
                                        HashMap<String, String> keys = new HashMap<>();
                                        keys.put("title", title);
                                        String subtitle = mapTextItem.getString("subtitle");
                                        keys.put("subtitle", subtitle);
                                        String latitude = mapTextItem.getString("latitude");
                                        keys.put("latitude", latitude);
                                        String longitude = mapTextItem.getString("longitude");
                                        keys.put("longitude", longitude);
                                        // Example: title "Park", subtitle "Main St", latitude
                                        // "12.5" and longitude "45.3" give "Park\nMain St\n" +
                                        // prefix + "12.5,45.3".
                                        keys.put("locationinfo", title + "\n" +
                                                subtitle + "\n" + LayoutUtils.getCoordinatePrefix(getContext()) + latitude + "," + longitude);
                                        MediaPart item = new PictureSlideModel(getContext(), uri, null);
                                        item.setPath(uri.getPath());
                                        item.setLocationMode(true);
                                        item.setLocationData(keys);

                                        mEditor.addAttachment(uri, 8);
                                        mEditor.attachMediaPart(uri, item);
                                    }
                                }

                            }
                        }
                    } catch (JSONException e) {
                        CspLog.d("RcsGroupChatComposeMessageFragment", "onPostExecute occurs JSONException");
                    } catch (MmsException e) {
                        CspLog.d("RcsGroupChatComposeMessageFragment", "onPostExecute occurs MmsException");
                    }
                    // The listener always receives null, not the uri of a restored attachment.
                    if (listener != null) {
                        listener.onAttachmentReady(null);
                    }
                }
            }.execute();
    }
    protected String globalGroupId;
    protected boolean accountReady;
    protected boolean groupDisabled = false;
    protected long conversationId;
    private boolean draftLoaded = false;
    private boolean draftReloadPending;
    private boolean mNeedsOwnerCheck = false;
    private boolean rcsAvailable = true;
    private int mPendingRequestCode;
    private boolean rcsNotOpenBannerShown = false;
    private boolean mPendingRefresh;
    private HwTextView bannerSubText;
    private HwTextView bannerText;
    private View bannerActions;
    private View bannerContainer;
    private RelativeLayout syncBanner;
    private HwImageView dismissButton;
    private HwTextView bannerTitle;
    private BaseSelectionMenu mInfoAdapter;
    private boolean isActive;
    private boolean loadFlag;
    private HashMap<Long, String> selectedNames;
    private List<String> mMassRecipients = new ArrayList<>();

    private Handler uiHandler;

    private void updateSendIcon() {
        if (audioPicker == null || !isGroupChatAvailable()) {
            return;
        }
        // Modes 1 and 2 get their own icons. Mode 3 and every other value show the send icon.
        if (audioPicker.getInputMode() == MODE_TYPE_SEND) {
            attachIcon.setImageResource(R.drawable.ic_send_message_rcs);
        } else if (audioPicker.getInputMode() == MODE_TYPE_INPUT_BACK) {
            attachIcon.setImageResource(R.drawable.rcs_audio_key_board);
        } else if (audioPicker.getInputMode() == MODE_TYPE_VOICE) {
            attachIcon.setImageResource(R.drawable.ic_rcs_voice_icon);
        } else {
            attachIcon.setImageResource(R.drawable.ic_send_message_rcs);
        }
    }

    private void refreshEditor() {
        if (messageEditor != null) {
            messageEditor.setSendController(audioPicker);
        }
    }

    private void loadMessagesAndDraft(int flag) {
        if (!loadFlag) {
            if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
                CspLog.verbose("RcsGroupChatComposeMessageFragment", "### CMA.loadMessagesAndDraft: flag=" + flag);
            }

            boolean failed = true;
            if (draftReloadPending && loadDraft()) {
                failed = false;
            }
            boolean noRecyclerView = true;
            if (messageRecyclerView != null && messageRecyclerView.isInEditMode()) {
                noRecyclerView = false;
            }
            // The message list query starts only when no draft was loaded and the list is not in
            // edit mode. A null recycler view counts as not in edit mode. The flag argument is
            // only logged.
            if (failed && noRecyclerView) {
                startMsgListQuery();
            }
            // Set even when nothing was queried, so later calls do nothing until loadFlag is
            // cleared.
            loadFlag = true;
        }
    }

    private void applyBackgroundColors() {
        if (emojiViewPager == null || emojiCategoryPanel == null || rootLayout == null) {
            return;
        }
        if (!LayoutUtils.isCardStyle(getContext())) {
            return;
        }
        // Backgrounds are only recoloured in card style; other styles keep their layout colours.
        emojiViewPager.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.magic_card_bg_2, getContext().getTheme())));
        if (R.color.color_gray_one != getContext().getResources().getColor(R.color.color_gray_one, getContext().getTheme())) {
            emojiViewPager.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.color_gray_one, getContext().getTheme())));
        }
        rootLayout.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.color_gray_one, getContext().getTheme())));
        emojiCategoryPanel.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.color_gray_one, getContext().getTheme())));
        emojiDeleteButton.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.color_gray_one, getContext().getTheme())));
    }

    private void handleKeyboardAfterDialog(boolean result) {
        CspLog.infoFormat("RcsGroupChatComposeMessageFragment", "onActivityResult needShowKeyboardAfterDialogDismiss: %{public}s", result);
    }

    private void setBackButton() {
        actionBar.setStartIcon(true, getContext().getDrawable(R.drawable.ic_public_back), v -> onBackClicked(v));
    }

    private boolean isRcsEnabled() {
        // RCS counts as enabled when either the base or the UP support flag is set.
        if (!FeatureFlags.isRcsSupported() && !FeatureFlags.isRcsUpSupported()) {
            return false;
        }
        return true;
    }

    private void runDraftTask(boolean keepUnread) {
        // Copy groupId before leaving the UI thread, because updateSyncBanner can set the field to
        // null while the task waits. The background task then marks read the group that was
        // current at call time.
        final String groupId = this.groupId;

        BackgroundExecutor.getInstance().execute(() -> {
            markGroupMessagesAsRead(keepUnread, groupId);
        });
    }

    private void forwardRcsMessage(CancelableMessage message) {
        String type = "text/plain";
        Uri mediaUri = null;
        String text = message.getBody();
        RcsChatMessage rcsChatMessage = message.getRcsMessage();
        if (rcsChatMessage != null) {
            RcsFileTransMessageData fileData = rcsChatMessage.getFileTransData();
            // An RCS message without file data shares nothing at all.
            if (fileData == null) {
                return;
            }

            // file-type messages are shared without body text
            switch (fileData.getFileTransType()) {
                case 7:
                case 8:
                case 9:
                case 10:
                case 20:
                    text = "";
                    break;
                default:
                    break;
            }
            File file = new File(fileData.getFilePath());
            mediaUri = AttachmentUriUtils.getFileUri(getContext(), rcsChatMessage.getMessageId(), file.getName());
            if (mediaUri != null) {
                // ContentResolver.getType may return null; when no file uri can be built, the type
                // stays "text/plain".
                type = getContext().getContentResolver().getType(mediaUri);
            }
        }
        // Non-RCS messages reach here with a null uri and only their body text.
        AttachmentUriUtils.shareMessage(getContext(), mediaUri, type, text);
    }

    private int resolveMessageType(ArrayList<String> nums, String lineString) {
        int type;
        // A line starting with "Group" always gives 2. Otherwise more than one number gives 3, and
        // a null, empty or single-entry list gives 1. For example, two numbers and "Hello" give 3.
        if (TextUtils.isEmpty(lineString) || !lineString.startsWith("Group")) {
            if (nums != null && nums.size() > 1) {
                type = 3;
            } else {
                type = 1;
            }
        } else {
            type = 2;
        }
        return type;
    }

    private boolean dismissPanelIfShown() {
        // A locked input takes precedence, and only one thing is dismissed per call. The return
        // value tells the caller whether the event was consumed.
        if (inputLocked) {
            hideMediaPicker();
            return true;
        }
        if (inputPanel != null && inputPanel.isPanelShown()) {
            if (inputPanel.isExpanded()) {
                inputPanel.collapse(false, true);
            } else {
                inputPanel.hide(false, true);
            }
            return true;
        }
        return false;
    }

    private void handleSelectedItems(Intent result) {
        if (result == null) {
            return;
        }
        ArrayList<Uri> uriList = getUriListExtraFormIntent(result, "select-item-list");

        if (uriList != null && !uriList.isEmpty()) {
            messageEditor.addAttachments(uriList, 2);
        }
    }

    private void checkGroupSyncState() {
        // The banner is refreshed only for groupStatus 34, with RCS available, the switch on and
        // account state 1. Otherwise the banner is left as it is.
        if (groupStatus == 34 && rcsAvailable && FeatureFlags.isRcsSwitchOn() && FeatureFlags.getRcsAccountState() == 1) {
            updateSyncBanner(FeatureManager.getBackgroundRcsTransaction().getGroupSyncState());
        }
    }

    public static boolean isAtSignInserted(CharSequence s, int start, int end, int dstart, int dend) {
        if (s == null) {
            return false;
        }
        // The whole source sequence must be "@", not just the start..end slice, and the edit must
        // be a pure insertion (dstart == dend). Typing "@" at cursor 5 (0,1,5,5) gives true.
        // Pasting "@a", or replacing a selected character with "@" (dstart 3, dend 4), gives
        // false.
        return ((end - start) == 1) && (dstart == dend) && ("@".equals(s.toString()));
    }

    private void updateSyncBanner(int groupSyncState) {
        if (!accountReady && !FeatureFlags.isGroupChatSupported()) {
            showGroupChatDisabled();
            return;
        }
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            showNetworkDisconnected();
            return;
        }
        if (!isActive) {
            showGroupSyncing();
            return;
        }
        // The checks above take precedence, so the state only matters when group chat is allowed,
        // the network is up and isActive is set.
        switch (groupSyncState) {
            case 0:
                syncBanner.setVisibility(View.GONE);
                mNeedsOwnerCheck = true;
                // With groupId null, queryGroupField selects by global_group_id, or else by
                // thread_id.
                groupId = null;
                queryGroupStatus();
                break;
            case -2:
            case -1:
                showServerError();
                break;
            case 1:
                showGroupSyncing();
                break;
            default:
                syncBanner.setVisibility(View.GONE);
                break;
        }
    }

    private void openDeliveryReport(String messageId, long messageSendTime) {
        Intent intent = new Intent(getContext(), RcsGroupChatDeliveryReportActivity.class);
        intent.putExtra("bundle_message_id", messageId);
        intent.putExtra("bundle_sent_time", messageSendTime);
        // In split mode the report opens only when the host is ConversationList; under any other
        // activity nothing is launched.
        if (!HwMessageUtils.isSplitOn()) {
            ActivityLauncher.startActivitySafely(this, intent);
            return;
        }
        if (getActivity() instanceof ConversationList) {
            BaseComposeFragment fragment = new GroupChatDeliveryFragment();
            fragment.setIntent(intent);
            ((ConversationList) getActivity()).changeRightAddToStack(fragment, this);
        }
    }

    private boolean isEmptyJson(String rspContent) {
        // Whitespace variants such as "{ }" are not treated as empty.
        return rspContent == null || "".equals(rspContent)
                || "{}".equals(rspContent) || "[]".equals(rspContent);
    }

    private boolean handleBackPressed() {
        if (bottomContainer != null) {
            // Padding is reset before the panel state changes, so the bottom container never keeps
            // the panel's inset after back.
            bottomContainer.setPadding(0, 0, 0, 0);
        }
        boolean handled = false;
        // Unlike dismissPanelIfShown, one back press both closes the panel and unlocks input.
        // Pending slideshow work is only checked when neither applied.
        if (inputPanel.isPanelShown()) {
            if (inputPanel.isExpanded()) {
                inputPanel.collapse(false, true);
            } else {
                setDisplayStateIDLEAndSetPaddingZero();
                inputPanel.hide(false, false);
            }
            draftLoaded = false;
            handled = true;
        }
        if (inputLocked) {
            setDisplayState(DisplayState.IDLE);
            hideMediaPicker();
            setDisplayStateIDLEAndSetPaddingZero();
            handled = true;
        }
        if (handled) {
            return true;
        }
        if (closeKeyboardAfterDelay()) {
            return true;
        }
        return false;
    }

    private void showGroupChatDisabled() {
        bannerText.setText(getString(R.string.group_chat_disabled));
        bannerText.setOnClickListener(null);
        bannerActions.setVisibility(View.GONE);
        bannerContainer.setVisibility(View.VISIBLE);
        if (mInfoAdapter != null) {
            mInfoAdapter.setItemEnabled(278927475, false);
        }
    }

    private String getSelectedMessageBodies(Integer[] itemIds, GroupChatAdapter recyleAdapter) {
        StringBuffer selectedMessages = new StringBuffer();
        if (recyleAdapter == null || recyleAdapter.getCursor() == null || itemIds == null) {
            CspLog.warn("RcsGroupChatComposeMessageFragment", "getSelectedGroupChatMessageBodies::nullPointer, return");
            return "";
        }
        int num = itemIds.length;
        if (num == 0) {
            CspLog.info("RcsGroupChatComposeMessageFragment", "getSelectedGroupChatMessageBodies::the select groupChat item is 0, return");
            return "";
        }
        // Sorts the caller's array in place, so bodies are joined in ascending item id order. Null
        // inputs or an empty array give "", and messages that are not found are skipped.
        Arrays.sort(itemIds);
        for (int i = 0; i < num; i++) {
            CancelableMessage message = recyleAdapter.getMessage(itemIds[i], recyleAdapter.getCursor());
            if (message != null) {
                selectedMessages.append(message.getBody());
                if (i != num - 1) {
                    selectedMessages.append(System.lineSeparator());
                }
            }
        }
        return selectedMessages.toString();
    }

    private boolean isPanelShowing() {
        return (inputPanel != null) && inputPanel.isPanelShown();
    }

    private void showGroupSyncing() {
        syncBanner.setVisibility(View.VISIBLE);
        // While syncing, the banner has no click action and no dismiss button; only the progress
        // bar shows.
        syncBanner.setOnClickListener(null);
        bannerTitle.setVisibility(View.VISIBLE);
        bannerTitle.setText(R.string.restored_group_syncing);
        progressBar.setVisibility(View.VISIBLE);
        dismissButton.setVisibility(View.GONE);
        dismissButton.setOnClickListener(null);
    }

    private boolean isGroupChatAvailable() {
        // All three conditions must hold. When they don't, updateSendIcon returns early and leaves
        // the current icon.
        return isDefaultSmsApp
                && !draftSuppressed
                && FeatureManager.getBackgroundRcsProfile().canProcessGroupChat(groupId);
    }

    private void showNetworkDisconnected() {
        syncBanner.setVisibility(View.VISIBLE);
        syncBanner.setOnClickListener(null);
        bannerTitle.setVisibility(View.VISIBLE);
        bannerTitle.setText(R.string.restored_group_syncing_network_disconnected);
        progressBar.setVisibility(View.GONE);
        dismissButton.setVisibility(View.VISIBLE);
        dismissButton.setOnClickListener(this);
    }

    private ArrayList<Uri> getUriListFromBundle(Bundle bundle, String uriKey) {
        return SafeInterfaceUtils.getBundleParcelableArrayList(bundle, uriKey, "RcsGroupChatComposeMessageFragment", "getUriListFormBundle");
    }

    private void refreshOnResume() {
        // The refresh is skipped while the input panel is shown or messages are being edited, so
        // resuming does not disturb either.
        if ((inputPanel != null && inputPanel.isPanelShown())
                || (messageRecyclerView != null && messageRecyclerView.isInEditMode())) {
            return;
        }
        refreshFromAdapter();
    }

    private void refreshStateOnResume() {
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


    private void loadMessagesDeferred() {
        runWithDraftSaved(() -> {
            finishWithoutSaving();
        });
    }

    private void showNetworkPoorBanner() {
        // getString throws IllegalStateException once the fragment is detached, hence this check
        // and the catch below.
        if (!isAdded()) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "showNetworkPoorBanner, not attaced to activity");
            return;
        }
        if (!accountReady && !FeatureFlags.isGroupChatSupported()) {
            showGroupChatDisabled();
            return;
        }
        try {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                bannerText.setText(getString(R.string.net_no_connection));
                bannerText.setOnClickListener(this);
                bannerSubText.setText(getString(R.string.rcs_netset_text));
                bannerActions.setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.VISIBLE);
            } else if (!isActive) {
                bannerText.setText(getString(R.string.rcs_not_available_reason_poor_network));
                bannerText.setOnClickListener(null);
                bannerActions.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);

            } else {
                bannerContainer.setVisibility(View.GONE);
            }
        } catch (IllegalStateException e) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "showNetworkPoorBanner, IllegalStateException");
        }
    }

    private void gotoGroupChatDetail() {
        Intent intent = new Intent(getContext(), RcsGroupChatConversationDetailActivity.class);
        intent.putExtra("bundle_group_id", groupId);
        intent.putExtra("bundle_thread_id", threadId);
        intent.putExtra("bundle_rcs_thread_id", conversationId);
        intent.putExtra("bundle_group_name", draftText);
        Activity activity = getActivity();
        if (HwMessageUtils.isSplitOn() && activity instanceof ConversationList) {
            BaseComposeFragment fragment = new GroupChatDetailFragment();
            fragment.setIntent(intent);
            ((ConversationList) activity).changeRightAddToStack(fragment, this);
            return;
        }
        try {
            // Request code 200 identifies the result coming back from the detail screen.
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "gotoGroupChatDetailActivity has exception.");
        }
    }

    @SuppressLint("AvoidMethodInForLoop")
    private Boolean closeKeyboardAfterDelay() {
        // Worst case is 4 sleeps of 20 ms, so about 80 ms pass before clearPending forces the
        // state off. The re-sent back press then reaches this method with nothing pending.
        if (SlideshowModel.isPending()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // wait briefly for the pending work before forcing it to stop
                        for (int i = 0; i < 4 && SlideshowModel.isPending(); i++) {
                            Thread.sleep(20L);
                        }
                        if (SlideshowModel.isPending()) {
                            SlideshowModel.clearPending();
                        }
                    } catch (InterruptedException e) {
                        CspLog.error("RcsGroupChatComposeMessageFragment", "Interrupted error");
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The fragment can detach during the wait, so the activity is looked up again
                    // and the key is dropped if it is gone. Only an ACTION_DOWN event is sent.
                    if (getActivity() != null) {
                        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                }

            }.execute();
            return true;
        } else {
            return false;
        }
    }

    private void checkPendingAttachment() {
        if (!accountReady && !FeatureFlags.isGroupChatSupported()) {
            showGroupChatDisabled();
            return;
        }
        // rcsAvailable is refreshed here, and checkGroupSyncState reads it later.
        rcsAvailable = LayoutUtils.isRcsAvailable();
        boolean isNetWorkAvailable = NetworkUtils.isNetworkConnected(getContext());
        boolean rcsCanNotSend = false;
        if (FeatureFlags.isRcsSupported() && !MmsConfig.isRcsSendEnabled()) {
            rcsCanNotSend = true;
        }
        CspLog.info("RcsGroupChatComposeMessageFragment", "showRcsOrNetErrorBanner isNetWorkAvailable: " + isNetWorkAvailable + ", mIsLogin: " + isActive);
        // The banner is hidden when the account is ready, sending is allowed, the RCS switch is
        // off or RCS is unavailable. The error branches below apply only otherwise.
        if (accountReady || !rcsCanNotSend || !FeatureFlags.isRcsSwitchOn() || !rcsAvailable) {
            bannerContainer.setVisibility(View.GONE);
        } else if (FeatureFlags.getRcsAccountState() != 1) {
            bannerText.setText(getString(
                    ThemeDrawableCache.getThemedResId(R.string.text_not_open_rcs)));
            bannerText.setOnClickListener(null);
            bannerSubText.setText(getString(R.string.rcs_enable));
            bannerActions.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            rcsNotOpenBannerShown = true;
        } else if (!isNetWorkAvailable || !isActive) {
            // Any pending 10001 message is replaced, so repeated calls within 3000 ms restart the
            // delay instead of queueing several. A "not open" banner that is still shown is hidden
            // first.
            if (uiHandler.hasMessages(10001)) {
                uiHandler.removeMessages(10001);
            }

            if (rcsNotOpenBannerShown) {
                bannerContainer.setVisibility(View.GONE);
            }
            uiHandler.sendEmptyMessageDelayed(10001, 3000);
            rcsNotOpenBannerShown = false;
        } else {
            bannerContainer.setVisibility(View.GONE);
            rcsNotOpenBannerShown = false;
        }
    }

    /**
     * tabIndex indexes both emojiTabIcons and emojiTabTitles, so it must be in range for both. The tag
     * comes from EmojiUtils.getCategoryTag(tabIndex, 0).
     */
    private void addEmojiTab(com.hihonor.android.widget.TabHost tabHost, int tabIndex) {
        String calssId = EmojiUtils.getCategoryTag(tabIndex, 0);

        TabHost.TabSpec emojiTabSpec = tabHost.newTabSpec(calssId);
        emojiTabSpec.setContent(R.id.emoji_keyboard_dummy);

        View emojiIconView = LayoutInflater.from(getContext()).inflate(R.layout.emoji_keyboard_tab_icon, null);
        HwImageView emojiIcon = (HwImageView) emojiIconView;
        emojiIcon.setImageResource(emojiTabIcons[tabIndex]);
        // Card style uses a transparent tab background so the card colour shows through; otherwise
        // gray is used.
        int backgroundColor = MmsApp.getThemeContext().getResources().getColor(
                LayoutUtils.isCardStyle(getContext()) ? R.color.background_transparent :
                        R.color.color_gray_one, MmsApp.getThemeContext().getTheme());
        emojiIcon.setBackground(new ColorDrawable(backgroundColor));
        String tabTitle = getContext().getResources().getString(emojiTabDescriptions[tabIndex]);
        emojiIcon.setContentDescription(tabTitle);

        emojiTabSpec.setIndicator(emojiIcon);
        tabHost.addTab(emojiTabSpec);
    }

    private void gotoRecipientList() {
        Intent intent = new Intent(getContext(), RecipientListActivity.class);
        intent.putExtra("recipients",
                mMassRecipients.toArray(new String[mMassRecipients.size()]));
        Activity activity = getActivity();
        // In split mode under ConversationList the screen is pushed into the right pane instead of
        // a new activity, and no result is returned.
        if (HwMessageUtils.isSplitOn() && activity instanceof ConversationList) {
            BaseComposeFragment fragment = new RecipientListFragment();
            fragment.setIntent(intent);
            ((ConversationList) activity).changeRightAddToStack(fragment, this);
            return;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "gotoMassRecipientsActivity has exception.");
        }
    }

    private boolean closeInputPanel() {
        // Always returns true, whether or not input was locked.
        if (inputLocked) {
            hideMediaPicker();
            setDisplayStateIDLEAndSetPaddingZero();
        }
        return true;
    }

    /**
     * The selection prefers groupId, then globalGroupId, then threadId. Returns null when the
     * query throws SQLiteException; otherwise the caller owns the cursor and must close it.
     */
    private Cursor queryGroupField(String field) {
        Cursor fieldCursor = null;
        try {
            if (groupId != null) {
                fieldCursor = QueryUtils.query(getContext(), GROUPS_URI,
                        new String[]{field}, "name = ?",
                        new String[]{groupId}, null);
            } else if (globalGroupId != null) {
                fieldCursor = QueryUtils.query(getContext(), GROUPS_URI,
                        new String[]{field}, "global_group_id = ?",
                        new String[]{globalGroupId}, null);
            } else {
                fieldCursor = QueryUtils.query(getContext(), GROUPS_URI,
                        new String[]{field}, "thread_id = ?",
                        new String[]{String.valueOf(threadId)}, null);
            }
        } catch (SQLiteException e) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "Exception occurs when EVENT_GROUP_MEMBER_KICKED");
        }
        return fieldCursor;
    }

    private void showServerError() {
        syncBanner.setVisibility(View.VISIBLE);
        // Unlike the syncing state, the server error banner and its dismiss button both route
        // clicks to onClick.
        syncBanner.setOnClickListener(this);
        bannerTitle.setVisibility(View.VISIBLE);
        bannerTitle.setText(R.string.restored_group_syncing_server_error);
        progressBar.setVisibility(View.GONE);
        dismissButton.setVisibility(View.VISIBLE);
        dismissButton.setOnClickListener(this);
    }

    private GroupForwardHelper draftForwardHandler;
    private int composeState;

    private boolean isLoading;
    private RecyclerViewInsetsListener actionModeCallback;

    private ImeTranslateListener keyboardInsetsCallback;
    private long lastItemId;

    private GeoLocation attachmentLoader;

    protected View bottomImmersionParent;

    protected String ownerAddress;
    private int pendingAction = 0;
    private AlertDialog alertDialog = null;
    private boolean isSendMessageEnabled = false;
    private int keyboardHeightPortrait = 0;

    private boolean draftReady;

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
            setDisplayState(DisplayState.EMOJI);
            showSmileyPanel();
            updateEmojiAddView();
            delayHideKeyboard();
            hideKeyboard();
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
        } else {
            // In landscape the smiley panel is hidden at once. In portrait it is refreshed after
            // 300 ms instead.
            if (isInLandscape()) {
                hideMediaPicker();
            } else {
                delayHideSmileyPanel();
            }
            setDisplayState(DisplayState.KEYBOARD);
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
            asyncDeleteDraftMessage(threadId);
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
            resendMessageWithWarning(cancelableMessage);
            return;
        }
        boolean isMapMessage = RcsMapLoader.isMapBody(cancelableMessage.getBody());
        // The context is read on the calling thread and passed to the background task, which does
        // not call getContext itself.
        final Context context = getContext();
        if (isMapMessage) {
            BackgroundExecutor.getExecutor().execute(() -> resendLocationMessage(cancelableMessage, context));
        } else {
            // The item id is the fallback when the message has no key. An empty key counts as
            // missing.
            if (TextUtils.isEmpty(cancelableMessage.getMessageKey())) {
                deleteGroupChatMessageById(cancelableMessage.getMessageItemId());
            } else {
                deleteGroupChatMessageByGlobalId(cancelableMessage.getMessageKey());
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
            StatisticalHelper.reportEvent(MmsApp.getApplication(), 3);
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
        CspLog.info("RcsGroupChatComposeMessageFragment FileTrans: ", "message_resend msgID" + cancelableMessage.getMessageData().getMessageId());
        if (fileData.checkFileExists()) {
            // When the group status is invalid, a resendable file is neither resent nor reported.
            if (!isInvalidGroupStatus()) {
                boolean cancelSendEnable = PreferenceUtils.isCancelSendEnable(getContext());
                FeatureManager.getBackgroundRcsTransaction().resendMessageFile(getContext(), cancelableMessage.getMessageData().getMessageId(), 2, fileData.getFilePath(), this, cancelSendEnable);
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
            if (this.displayState == DisplayState.KEYBOARD) {
                // The 300 ms task checks the activity and displayState again, because either can
                // change before it runs.
                this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityLauncher.isActivityValid(RcsGroupChatComposeMessageFragment.this.getActivity()) && RcsGroupChatComposeMessageFragment.this.displayState == DisplayState.KEYBOARD) {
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
        hideMediaPicker();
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
        updateNavigationPadding();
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

    private View composeContainer;

    private View editorPanel;


    private ArrayList<Uri> mPendingUris;

    private boolean skipPostPickerAction;


    private boolean isRunning;

    private BackgroundTaskRunner backgroundTaskRunner;

    private GeoLocation pendingLocation;

    private BroadcastReceiver localBroadcastReceiver;

    private HwImageView fullScreenButton;

    private boolean isFirstLoad = true;

    private boolean mediaPickerShowing = false;

    private int originDecorViewHeight = 0;

    private int originTopOnScreen = 0;

    private boolean navbarExists = false;

    private Map<Long, Boolean> selectedMembers = new HashMap<>();

    private GroupCreateReceiver fileTransferReceiver;

    private GroupCreateReceiver groupCreateReceiver;

    protected boolean usesMemberNamesAsTitle;

    private HashMap<Long, String> attachmentNames;

    protected boolean notifySilent;


    public interface ComposeEditorCallback {
        boolean handleAction(int action);

        void bindEditor(RcsGroupChatRichMessageEditor editor);
    }

    /**
     * Only a non-empty name replaces the title, but notifySilent is always overwritten and becomes
     * false when the extra is absent.
     */
    private void handleGroupDetailsResult(Intent intent) {
        if (intent != null) {
            String name = SafeInterfaceUtils.getIntentStringExtra(intent, "bundle_group_name");
            if (!TextUtils.isEmpty(name)) {
                CspLog.i("RcsGroupChatComposeMessageFragment",
                        "onActivityResult from groupchat details back,and setgroupname");
                groupName = name;
                updateSubtitle(name, false);
            }
            notifySilent = SafeInterfaceUtils.getIntentBooleanExtra(intent, "bundle_group_notify_silent", false);
        }
    }

    /**
     * The panel flag is cleared only on a real hide, when the picker is showing.
     */
    public void hideMediaPicker() {
        ConversationInputManager panel = inputPanel;
        if (panel != null && panel.isShowing()) {
            inputPanel.setVisible(false, false);
            mediaPickerShowing = false;
        }
        if (smileyGridView == null || bottomViewStub == null) {
            return;
        }

        // Only Y moves, from animStartX to animStartY, both relative to the view's own size. X
        // stays at animStartX.
        final Animation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, animStartX,
                Animation.RELATIVE_TO_SELF, animStartX,
                Animation.RELATIVE_TO_SELF, animStartX,
                Animation.RELATIVE_TO_SELF, animStartY);
        translateAnimation.setDuration(200L);
        smileyGridView.startAnimation(translateAnimation);
        // The stub is hidden right away while the 200 ms animation starts. The lock and bottom
        // padding are reset in the same call.
        bottomViewStub.setVisibility(View.GONE);

        inputLocked = false;
        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
    }


    /**
     * The receiver is registered only once; later calls only swap in the newest pending location,
     * keeping the intent and group id from the first call.
     */
    private void registerGroupCreateReceiverForLocation(Intent intent) {
        CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ",
                "GroupChatCreateBroadCastReceiver and send location");
        GroupCreateReceiver receiver = groupCreateReceiver;
        if (receiver == null) {
            groupCreateReceiver = new GroupCreateReceiver(pendingLocation, intent, groupId);
            // The receiver is exported, so broadcasts from outside the app are
            // accepted, limited to senders holding the RCS broadcaster permission.
            getContext().registerReceiver(groupCreateReceiver, new IntentFilter("com.hihonor.groupchat.create"),
                    "com.hihonor.rcs.RCS_BROADCASTER", null, Context.RECEIVER_EXPORTED);
        } else {
            receiver.setLocation(pendingLocation);
        }
        ToastUtils.showToast(getContext(), getString(com.hihonor.mms.R.string.ft_send_wait_create_group), 1000);
    }

    /**
     * The stub's own height wins when positive, then the default emoji height, and 0 when neither
     * is known.
     */
    private int getBottomViewPaddingForEmojiMode() {
        View view = bottomViewStub;
        if (view != null) {
            int height = view.getLayoutParams().height;
            if (height > 0) {
                return height;
            }
        }
        int emojiHeight = defaultEmojiHeight;
        if (emojiHeight > 0) {
            return emojiHeight;
        }
        return 0;
    }

    private int getDecorViewHeight() {
        if (getActivity() != null && getActivity().getWindow() != null
                && getActivity().getWindow().getDecorView() != null) {
            Rect rect = new Rect();
            // The visible frame leaves out the system bars and keyboard, e.g. top 80 and bottom
            // 2000 give 1920, not the full decor height.
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            return rect.bottom - rect.top;
        }
        return 0;
    }

    private int getDecorViewTotalHeight() {
        if (getActivity() != null && getActivity().getWindow() != null
                && getActivity().getWindow().getDecorView() != null) {
            return getActivity().getWindow().getDecorView().getHeight();
        }
        return 0;
    }

    private String getForwardConversationInfo() {
        String info;
        if (usesMemberNamesAsTitle) {
            String name = titleProvider.getName();
            String firstName = null;
            if (!TextUtils.isEmpty(name)) {
                // String.split treats the separator resource as a regular expression; only the
                // first piece is used as the shown name.
                firstName = name.split(
                        getResources().getString(com.hihonor.mms.R.string.groupchat_member_name_separate))[0];
            }
            if (LayoutUtils.isRtl() && firstName != null && java.text.Bidi.requiresBidi(firstName.toCharArray(), 0, firstName.length())) {
                firstName = HwMessageUtils.getLTRString(firstName);
            }
            // the first member is named, the rest are counted
            int othersCount = memberCount - 1;
            // An empty first name yields an empty string instead of a partial sentence.
            info = !TextUtils.isEmpty(firstName)
                    ? getResources().getString(com.hihonor.mms.R.string.smart_sms_forward_mulit_conversation_info,
                    firstName, getResources().getQuantityString(
                    com.hihonor.mms.R.plurals.smart_sms_forward_other_people02, othersCount,
                    Integer.valueOf(othersCount))) : "";
        } else {
            info = getResources().getString(com.hihonor.mms.R.string.smart_sms_forward_from, groupName);
        }
        return info;
    }

    private int getNavigationBarHeight() {
        boolean inLandscape = isInLandscape();
        int height = NavigationBarUtils.isNavigationBarExist()
                ? NavigationBarUtils.getNavBarHeight(getContext(), inLandscape) : 0;
        // In landscape a navigation bar on the side takes no vertical space, so it counts only
        // when it sits at the bottom.
        return !inLandscape || NavigationBarUtils.isNavBarAtBottom(getActivity()) ? height : 0;
    }

    private int getOriginDecorViewHeight() {
        // In split mode with a recorded top, the live decor height is read instead of the value
        // cached by initMultiWindowParamsRes; any missing window piece falls back to the cache.
        if (HwMessageUtils.isSplitOn() && originTopOnScreen != 0) {
            Activity activity = getActivity();
            if (activity == null) {
                return originDecorViewHeight;
            }
            Window window = activity.getWindow();
            if (window == null) {
                return originDecorViewHeight;
            }
            View decorView = window.getDecorView();
            return decorView == null ? originDecorViewHeight : decorView.getHeight();
        }
        return originDecorViewHeight;
    }

    private int getTopOfWindowOnScreen() {
        int[] location = new int[2];
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().getDecorView().getLocationOnScreen(location);
            return location[1];
        }
        return 0;
    }

    private ArrayList<Uri> getUriListExtraFormIntent(Intent intent, String key) {
        return SafeInterfaceUtils.getIntentParcelableArrayListExtra(intent, key, "RcsGroupChatComposeMessageFragment",
                "getUriListExtraFormIntent");
    }

    private void quitBackgroundHandler() {
        Handler handler = composeHandler;
        if (handler != null) {
            // Pending what=1 messages are dropped before the looper quits; clearing the field
            // makes a second call a no-op.
            handler.removeMessages(1);
            composeHandler.getLooper().quit();
            composeHandler = null;
        }
    }

    private void initGroupChatState(Bundle bundle) {
        if (FeatureFlags.isGroupChatEnabled()) {
            // The cursor is closed by try-with-resources even when no row matches.
            try (Cursor cursor = queryGroupField("status")) {
                if (cursor != null && cursor.moveToFirst()) {
                    boolean inactive = GroupStatusUtils.isInvalidStatus(cursor.getInt(0));
                    MagicActionBar bar = actionBar;
                    // Only an inactive group gets the disabled end icon; an active group keeps the
                    // current icon.
                    if (bar != null && inactive) {
                        bar.setEndIcon(false,
                                getActivity().getDrawable(com.hihonor.mms.R.drawable.ic_contact_no_group_unenable),
                                view -> titleProvider.onTitleClicked());
                    }
                }
            }
            updateSubtitle(titleProvider.getName(), false);
            restoreListState(bundle);
        } else {
            // With group chat turned off no draft is saved and the screen closes right away.
            draftSuppressed = true;
            groupDisabled = true;
            finishWithoutSaving();
            ToastUtils.showToast(getContext(), getString(com.hihonor.mms.R.string.groupchat_closed_prompt), Toast.LENGTH_SHORT);
        }
    }

    private void refreshInputArea() {
        updateComposeLayout();
        updateEmojiAddView();
    }

    private void registerGroupCreateReceiverForFiles(Intent intent, long sendTime, String text) {
        CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ", "GroupChatCreateBroadCastReceiver and sendfile");
        // Files are prepared before the receiver is created so the send that follows group
        // creation finds them ready.
        RcsFileUtils.prepareFiles(getContext(), mPendingUris);
        GroupCreateReceiver receiver = fileTransferReceiver;
        if (receiver == null) {
            fileTransferReceiver = new GroupCreateReceiver(mPendingUris, intent, sendTime, text);
            getContext().registerReceiver(fileTransferReceiver, new IntentFilter("com.hihonor.groupchat.create"),
                    "com.hihonor.rcs.RCS_BROADCASTER", null, Context.RECEIVER_EXPORTED);
        } else {
            // A second call only replaces the URIs; intent, send time and text stay those of the
            // first call.
            receiver.setAttachmentUris(mPendingUris);
        }
    }

    private void startMsgListQueryDelay() {
        CspLog.i("RcsGroupChatComposeMessageFragment", "startMsgListQueryDelay");
        // Runs on the UI handler 200 ms later, so a query requested in the meantime runs twice.
        uiHandler.postDelayed(() -> startMsgListQuery(), 200L);
    }

    private void handlePickContacts(Intent data) {
        if (data == null) {
            return;
        }
        // The picked contacts are handed back to the UI handler as message 9807 carrying the
        // original intent under "key_vcf_data".
        getAsyncDialog().runWithProgress(new Runnable() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.what = 9807;
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_vcf_data", data);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        }, null, com.hihonor.mms.R.string.exporting_contacts_dialog_title);
    }

    private void handleSelectUrlList(Intent intent) {
        if (intent == null) {
            return;
        }
        CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ",
                "pick contacts ->  contactUri = " + (intent.getData() == null ? "null" : "***"));
        ArrayList list = SafeInterfaceUtils.getIntentParcelableArrayListExtra(intent, "SelItemData_KeyValue",
                "RcsGroupChatComposeMessageFragment FileTrans: ", "handleSelectUrlList");
        // More than one picked contact sends the combined vcard file at once; a single one goes
        // through the item picker with request code 116.
        if (list != null && list.size() > 1) {
            handlePickedFile(RcsFileUtils.buildFileIntent(getContext(), "vcard_temp.vcf"),
                    PreferenceUtils.isVcardSendEnabled(getContext()));
            return;
        }
        File fileStreamPath = getActivity().getFileStreamPath("vcard_temp.vcf");
        if (fileStreamPath == null) {
            return;
        }
        Uri uri = Uri.fromFile(fileStreamPath);
        Intent pickIntent = new Intent();
        pickIntent.setData(uri);
        IntentExEx.addHwFlags(pickIntent, 16);
        // An empty or missing selection passes a null contact URI.
        pickIntent.putExtra("contact_uri", list != null && !list.isEmpty() ? (Parcelable) list.get(0) : null);
        pickIntent.setClass(getContext(), ContactItemPickActivity.class);
        ActivityLauncher.startActivityForResult(this, pickIntent, 116);
    }

    private void hideFullScreenButton() {
        View button = fullScreenButton;
        if (button != null) {
            // The button is gone, so it also stops taking layout space.
            button.setVisibility(View.GONE);
        }
    }

    private boolean hideMediaPickerOnActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean showing = inputPanel.isShowing();
        boolean pendingResult = false;
        // Only a successful result (-1 is RESULT_OK) with data, other than request 10001, hides
        // the picker.
        if (showing && intent != null && resultCode == Activity.RESULT_OK && requestCode != 10001) {
            setDisplayStateIDLEAndSetPaddingZero();
            inputPanel.setVisible(false, false);
            mediaPickerShowing = false;
            // Requests 116 and 104, or a set skip flag, hide the picker with no follow-up action.
            if (!skipPostPickerAction && requestCode != 116 && requestCode != 104) {
                if (requestCode != 110 && requestCode != 120) {
                    // Delayed 200 ms so the hide settles before the follow-up runs.
                    uiHandler.postDelayed(() -> focusEditor(), 200L);
                } else {
                    // For 110 and 120 the caller runs the follow-up itself, signalled by returning
                    // true.
                    pendingResult = true;
                }
            }
        }
        return pendingResult;
    }

    private void updateComposingStatusByNumber(String number, boolean post) {
        // Falls back to the normalized number when no contact is found.
        String name = NumberFormatter.normalize(number);
        Contact contact = Contact.get(name, false);
        if (contact != null) {
            String contactName = contact.getName();
            // members not saved as contacts are shown by their group nickname when available
            if (!contact.existsInDatabase() && FeatureManager.getBackgroundRcsProfile().isGroupChatNicknameEnabled()) {
                name = FeatureManager.getBackgroundRcsProfile().getGroupMemberNickname(name, threadId);
                // An empty nickname falls back to the contact name.
                if (TextUtils.isEmpty(name)) {
                    name = contactName;
                }
            } else {
                name = contactName;
            }
        }
        updateComposingStatus(name, post);
    }

    private void resumeFailedGroupFileTrans(Bundle bundle) {
        long resumeThreadId = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "resume_threadid");
        CspLog.logFormat("RcsGroupChatComposeMessageFragment",
                "FT_RESUME_FAILED_GROUP resumeThreadId = %{public}d, mIsRunning = %{public}b, mThreadId= %{public}d",
                resumeThreadId, isRunning, threadId);
        // A resume meant for another thread, or arriving while this screen is not running, is
        // ignored.
        if (isRunning && threadId == resumeThreadId) {
            showErrorDialog(bundle);
        }
    }

    private void addItemsToEditor(ArrayList list, int type) {
        messageEditor.addItems(list, type);
    }

    private void registerConnectivityReceiver() {
        if (!FeatureFlags.isRcsStateReceiverEnabled()) {
            return;
        }
        // One receiver instance is reused across registrations.
        if (rcsStateReceiver == null) {
            rcsStateReceiver = new RcsStateReceiver();
        }
        getContext().registerReceiver(rcsStateReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), Context.RECEIVER_EXPORTED);
    }

    private void queryMassRecipients() {
        try {
            // Token 9530 lets the query handler tell the member result apart from other queries.
            queryHandler.startQuery(9530, null, GROUP_MEMBERS_URI, new String[] {"thread_id", "rcs_id"},
                    "thread_id = ?", new String[] {String.valueOf(threadId)}, null);
        } catch (SQLiteException e) {
            QueryUtils.logError(getContext(), e);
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
            QueryUtils.logError(getContext(), e);
        }

    }


    private void initFullScreenView() {
        boolean supported = MmsConfig.isFullScreenEditSupported(getContext());
        fullScreenButton = (HwImageView) rootView.findViewById(com.hihonor.mms.R.id.btn_full_screen);
        fullScreenButton.setImageResource(com.hihonor.mms.R.drawable.full_screen_edit_normal);
        // The button is always set up but stays disabled where full-screen editing is not
        // supported.
        if (supported) {
            fullScreenButton.setClickable(true);
            fullScreenButton.setEnabled(true);
            fullScreenButton.setOnClickListener(this);
        } else {
            fullScreenButton.setClickable(false);
            fullScreenButton.setEnabled(false);
        }
    }

    private void initLocalBroadcast() {
        // Manager and receiver are created once, but registration runs on every call.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        }
        if (localBroadcastReceiver == null) {
            localBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only draft requests marked as group chat and carrying text update the editor
                    // and save.
                    if (intent != null && "com.hihonor.mms.saveDraft".equals(intent.getAction())
                            && SafeInterfaceUtils.getIntentBooleanExtra(intent, "is_groupchat", false)) {
                        Bundle extras = intent.getExtras();
                        if (extras == null) {
                            return;
                        }
                        String text = SafeInterfaceUtils.getString(extras, "full_screen_data");
                        if (text != null) {
                            messageEditor.setText(text);
                            saveDraft(true);
                        }
                    } else if (intent != null
                            && "com.hihonor.rcs.utils.compressCompleteWithError".equals(intent.getAction())) {
                        Bundle extras = intent.getExtras();
                        if (extras == null) {
                            return;
                        }
                        updateFileTransStatus(extras);
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("com.hihonor.mms.saveDraft");
        filter.addAction("com.hihonor.rcs.utils.compressCompleteWithError");
        localBroadcastManager.registerReceiver(localBroadcastReceiver, filter);
    }

    private void initMessageList() {
        // Building the list only once keeps a second call from replacing the adapter and its
        // state.
        if (messageAdapter != null) {
            return;
        }
        Intent intent = getIntent();
        Pattern pattern = null;
        String highlight = SafeInterfaceUtils.getIntentStringExtraOrDefault(intent, "highlight", null);
        if (highlight != null) {
            try {
                // Pattern.quote matches the highlight literally; flag 2 is CASE_INSENSITIVE. The
                // pattern stays null when no highlight is given or compiling fails.
                pattern = Pattern.compile(Pattern.quote(highlight), 2);
            } catch (PatternSyntaxException e) {
                CspLog.d("RcsGroupChatComposeMessageFragment", "initMessageList pattern error");
            }
        }
        messageAdapter = createAdapter();
        msgAdapter = messageAdapter;
        messageAdapter.setGroupId(groupId);
        messageAdapter.setHighlightPattern(pattern);
        messageAdapter.setOwnerAddress(ownerAddress);
        messageAdapter.setMemberNameTitle(usesMemberNamesAsTitle);
        messageAdapter.setOnItemErrorListener((message, error) -> showResendDialog(message));
        HeaderRecyclerView view = messageRecyclerView;
        if (view != null) {
            view.setAdapter(messageAdapter);
            messageRecyclerView.setTryToSpringBackEnable(false);
            messageRecyclerView.enablePhysicalFling(false);
            messageRecyclerView.enableOverScroll(false);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            messageRecyclerView.setLayoutManager(manager);
            messageRecyclerView.setVisibility(View.VISIBLE);
            messageRecyclerView.setOnCreateContextMenuListener(contextMenuListener);
        }
        messageAdapter.setItemStates(selectedMembers);
        initRecyclerListeners();
        messageAdapter.setHandler(uiHandler);
        queryMessagesIfActive();
    }

    private void initMultiWindowParamsRes() {
        // Outside multi-window mode these fields keep their initial 0.
        if (isInMultiWindowMode()) {
            originDecorViewHeight = getDecorViewHeight();
            originTopOnScreen = getTopOfWindowOnScreen();
            navbarExists = NavigationBarUtils.isNavigationBarExist();
            CspLog.logFormatInfo("RcsGroupChatComposeMessageFragment",
                    "initMultiWindow originHeight: %{public}s, originTop: %{public}s, isNavbarExist: %{public}s",
                    originDecorViewHeight, originTopOnScreen, navbarExists);
        }
    }

    private void initNestScrollView() {
        CspLog.i("RcsGroupChatComposeMessageFragment", "isInMultiWindowMode = " + isInMultiWindowMode());
        insetsLayout.setOnStartControlListener(new InsetsAnimationLinearLayoutJava.OnStartControlListener() {
            private void showCursor() {
                if (messageEditor != null) {
                    messageEditor.requestInputFocus();
                    messageEditor.setCursorVisible(true);
                }
            }

            @Override
            public void onStartControl() {
                // Posted so focus and cursor are set after the current control callback returns.
                uiHandler.post(() -> showCursor());
            }
        });
        setDisplayState(DisplayState.IDLE);
        View container = bottomContainer;
        if (container != null) {
            // Clears any padding left from an earlier keyboard or panel state.
            container.setPadding(0, 0, 0, 0);
        }
    }

    private RichMessageEditorListener messageEditorListener;


    protected boolean allChecked;
    private LinearLayout composeViewGroup;
    private View bottomLayout;
    private HwScrollView attachmentScrollView;
    private int groupNumber = 0;

    private boolean mShouldRefresh = true;

    private boolean keyboardShown;

    private int decorViewHeight = 0;

    private int mMaxAttachmentHeight;
    private int maxBottomHeightPortraitNoKeyboard;
    private int maxBottomHeightLandscape;
    private boolean initialized;
    private int bottomOffset;

    private boolean hasPendingSend;

    private LinearLayout attachmentEditorView;

    private void initResourceRefs() {
        initMessageRecyclerView();
        insetsLayout = (InsetsAnimationLinearLayoutJava) rootView
                .findViewById(R.id.rcs_group_content_view);
        if (LayoutUtils.isTransparentBackgroundEnabled(getContext())
                && insetsLayout != null) {
            insetsLayout.setBackground(getResources().getDrawable(R.color.background_transparent));
        }
        bottomLayout = rootView
                .findViewById(R.id.bottom_layout);
        bottomImmersionParent =  rootView.findViewById(R.id.bottom_layout_immersion_parent);

        bottomContainer = rootView.findViewById(R.id.bottom_layout_immersion);

        bottomContainer.setBackgroundColor(getResources().getColor(R.color.color_gray_one));

        messageEditor = (RcsGroupChatRichMessageEditor)
                rootView.findViewById(R.id.rich_message_editor);
        mEditor = messageEditor;
        messageEditor.setFragment(this);
        messageEditor.setListener(messageEditorListener);
        messageEditor.setCallback(this);
        messageEditor.setGroupChatEnabled(isGroupChatAvailable());
        messageEditor.setInputHost(attachmentCallback);
        attachmentEditorView = (LinearLayout)rootView.findViewById(R.id.rcsgroup_attachment_editor_view);
        addEmojisButton = (HwImageView) rootView.findViewById(R.id.add_emojis);
        addAttachButton = (HwImageView)rootView.findViewById(R.id.add_attach);
        sendButton = (HwButton)rootView.findViewById(R.id.rcsgroup_pick_audio);
        // audioPicker may be null here, in which case the button is left unbound.
        if (audioPicker != null) {
            audioPicker.bindButton(sendButton);
        }
        textCounter = (HwTextView)rootView.findViewById(R.id.text_counter);
        attachmentLayout = (LinearLayout)rootView.findViewById(
                R.id.button_multisim_model);
        attachIcon = (HwImageView)rootView.findViewById(
                R.id.send_button_sms);

        syncBanner = (RelativeLayout)rootView.findViewById(R.id.restored_group_sync_banner);
        bannerTitle = (HwTextView) rootView.findViewById(R.id.sync_process_text);
        dismissButton = (HwImageView) rootView.findViewById(R.id.dismiss_button);
        progressBar = (HwProgressBar) rootView.findViewById(R.id.loading_bar);
        final View bottomPanel = rootView.findViewById(R.id.bottom_panel);
        // The panel height listener is installed only when RCS is enabled and safe insets are off.
        // Otherwise onPanelHeightChanged is not driven from here.
        if (MmsConfig.isRcsEnabled() && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            final SearchTipHelper bottomLayoutHelper = new SearchTipHelper(getActivity());
            bottomLayoutHelper.setOnPositionChanged(rotation -> updateViewsPaddingAdaptInNotch());
            bottomLayoutHelper.show(bottomPanel, true);
        }
        // Both views must be found before either is made visible.
        if (attachmentLayout != null && attachIcon != null) {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachIcon.setVisibility(View.VISIBLE);
        }

        if (attachIcon != null) {
            attachIcon.setImageResource(R.drawable.ic_send_message_rcs);
            attachIcon.setOnClickListener(this);
        }

        attachmentScrollView = (HwScrollView)bottomImmersionParent.findViewById(R.id.attachment_editor_scroll_view);
        mMaxAttachmentHeight =
                getResources().getDimensionPixelOffset(R.dimen.mms_bottom_layout_max_height_portrait);
        // The editor's cap in portrait is that same height; left unset it would be 0 and hide the editor.
        maxBottomHeightPortrait = mMaxAttachmentHeight;
        maxBottomHeightPortraitNoKeyboard =
                getResources().getDimensionPixelOffset(R.dimen.mms_bottom_layout_max_height_portrait_no_keyboard);
        // Holds the landscape maximum bottom layout height in px.
        maxBottomHeightLandscape = getResources().getDimensionPixelOffset(R.dimen.mms_bottom_layout_max_height_landspace);
        screenHeight = LayoutUtils.getScreenHeight(getActivity());
        composeViewGroup = (LinearLayout)rootView.findViewById(R.id.mms_compose_view_group);
        // Recomputes bottom layout state on every layout pass. Each branch acts only when its flag
        // flips, so the update calls run once per transition and not on every pass.
        composeViewGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final boolean isMultiWindowMode = isInMultiWindowMode();
                if (isMultiWindowMode && getActivity() != null) {
                    final int currentDecorViewTop = getTopOfWindowOnScreen();
                    final int currentScreenHeight = LayoutUtils.getCurrentScreenHeight(getActivity());
                    CspLog.info("RcsGroupChatComposeMessageFragment", "onLayoutChange currentDecorViewTop = " + currentDecorViewTop +
                            " mOriginDecorViewTopPositionOnScreen = " + mediaPickerHeightPx +
                            "currentScreenHeight = " + currentScreenHeight + " mScreenHeight = " + screenHeight);
                    // In multi-window mode the cached screen height, decor height and window top
                    // are re-read only when the current screen height differs from the cached one.
                    if (currentScreenHeight != screenHeight) {
                        screenHeight = currentScreenHeight;
                        // mediaPickerHeightPx stores the window's top on screen, as the log label
                        // shows.
                        decorViewHeight = getDecorViewHeight();
                        mediaPickerHeightPx = getTopOfWindowOnScreen();
                    }
                }
                int currentKeyBoardHeight = getKeyboardHeight();
                int currentBottom = bottom;
                // While neither the input panel is showing nor input is locked, the window's
                // visible frame bottom replaces this view's own bottom.
                if ((inputPanel == null || inputPanel.isShowing() == false)
                        && inputLocked == false) {
                    Rect r = new Rect();
                    composeViewGroup.getWindowVisibleDisplayFrame(r);
                    currentBottom = r.bottom;
                }
                // The flag becomes true when the gap between screen height and the visible bottom
                // is below mMaxAttachmentHeight. For example, with a screen height of 2400, a
                // bottom of 2300 and a maximum of 300, the gap is 100 and the flag is set.
                if (screenHeight - currentBottom < mMaxAttachmentHeight) {
                    if (keyboardShown == false) {
                        keyboardShown = true;
                        updateMessageListHeight(true);
                        updateEmojiAddView();
                    }
                } else {
                    if (keyboardShown) {
                        keyboardShown = false;
                        updateMessageListHeight(true);
                        updateEmojiAddView();
                    }
                }
                // initialized tracks whether a keyboard height above zero is reported, and padding
                // is recomputed when it changes.
                if (currentKeyBoardHeight > 0) {
                    if (!initialized) {
                        initialized = true;
                        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
                    }
                } else {
                    if (initialized) {
                        initialized = false;
                        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
                    }
                }
                // Outside multi-window mode, while the keyboard is up, the saved height is
                // rechecked. Padding is reapplied if the container padding no longer matches the
                // portrait keyboard height.
                if (!isMultiWindowMode && initialized) {
                    checkKeyboardHeight(currentKeyBoardHeight);
                    if (bottomContainer != null
                            && bottomContainer.getPaddingBottom() != keyboardHeightPortrait) {
                        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
                    }
                }
                if (isMultiWindowMode) {
                    resetBottomPaddingWhenMultiWindowShowKeyboard();
                }
            }
        });
        // Acts only in multi-window mode. It stores the bottom system inset in mode, pads the
        // container by it, and returns the insets unconsumed.
        composeViewGroup.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (insets != null && isInMultiWindowMode()) {
                    int bottom = insets.getSystemWindowInsetBottom();
                    mode = bottom;
                    bottomContainer.setPadding(0, 0, 0, bottom);
                    setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
                }
                return insets;
            }
        });
        bottomPanel.addOnLayoutChangeListener((v, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom) ->
                onAttachmentScrollChanged(v, left, top, right, bottom,
                        oldLeft, oldTop, oldRight, oldBottom));
        initFullScreenView();
        updateEmojiAddView();
        actionBar.setSplitEnabled(false);
        bannerContainer = rootView.findViewById(R.id.neterror_view);
        bannerActions = rootView.findViewById(R.id.setting_network);
        bannerText = rootView.findViewById(R.id.neterror_text);
        bannerSubText = rootView.findViewById(R.id.tv_setting_net);
        bannerActions.setOnClickListener(this);

        // Saved keyboard heights are in dp and are converted to px. Zero means nothing was saved,
        // and the media picker chooser plus tab height is used instead. The same sum also sets the
        // lower bound in isNeedUpdateKeyboardHeight.
        keyboardHeightPortrait = LayoutUtils.dpToPx(getContext(), LayoutUtils.getSavedKeyboardHeightPortrait(
                getContext()));
        keyboardHeightLandscape = LayoutUtils.dpToPx(getContext(), LayoutUtils.getSavedKeyboardHeightLandscape(
                getContext()));
        int defaultKeyboardHeight = getResources().getDimensionPixelOffset(R.dimen.mediapicker_default_chooser_height)
                + getResources().getDimensionPixelOffset(R.dimen.mediapicker_default_tab_height);
        defaultEmojiHeight = defaultKeyboardHeight;
        if (keyboardHeightPortrait == 0) {
            keyboardHeightPortrait = defaultKeyboardHeight;
        }
        if (keyboardHeightLandscape == 0) {
            keyboardHeightLandscape = defaultKeyboardHeight;
        }
        CspLog.debug("RcsGroupChatComposeMessageFragment", "init mKeyboardHeightPX = " + keyboardHeightPortrait);
        // inputPanel is dereferenced here without a null check, so it must be assigned before this
        // method runs. The same holds for actionBar.
        inputPanel.setHeights(keyboardHeightPortrait, defaultEmojiHeight);
        initMultiWindowParamsRes();
    }

    /**
     * True if at least one selected message is not AMR audio. False when there is no selection, no
     * cursor or an empty cursor.
     */
    private boolean isContainMsgExceptAudio() {
        Cursor cursor = messageAdapter.getCursor();
        final Integer[] ids = messageRecyclerView.getRecorder().getPositions();
        if (ids == null || ids.length == 0 || cursor == null || cursor.getCount() == 0) {
            return false;
        }
        int len = ids.length;
        for (int i = 0; i < len; i++) {
            CancelableMessage msgItem = messageAdapter.getMessage(ids[i], cursor);
            if (msgItem != null && !ForwardMessageUtils.isAmrMedia(ForwardMessageUtils.getGroupForwardText(msgItem))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when either position is negative. When scrolling down with no visible item yet
     * and a last index above 0, it jumps straight to that index. A list whose last index is 0 does
     * not jump.
     */
    private boolean isItemPositionValid(boolean scrollDown, int lastItemVisible, int lastItemInList) {
        if (lastItemVisible < 0 || lastItemInList < 0) {
            if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
                CspLog.warning("RcsGroupChatComposeMessageFragment", "smoothScrollToEnd: lastItemVisible="
                        + lastItemVisible
                        + ", lastItemInList=" + lastItemInList + ", mMsgRecyclerView not ready");
            }
            if (scrollDown && lastItemVisible < 0 && lastItemInList > 0) {
                messageRecyclerView.scrollToPosition(lastItemInList);
            }
            return false;
        }
        return true;
    }

    /**
     * A new portrait height is accepted only if it is positive and the window is not in floating
     * multi-window mode. It must be below 2000 unless split mode is on, and no smaller than the
     * default media picker height. It must also differ from the stored value by more than 2 px:
     * with 800 stored, 802 is ignored and 803 is accepted.
     */
    private boolean isNeedUpdateKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight <= 0) {
            return false;
        }
        if (HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
            return false;
        }
        if (!HwMessageUtils.isSplitOn() && keyboardHeight >= 2000) {
            return false;
        }
        // if keyboardHeight is lower than the default media picker height, do nothing
        if (keyboardHeight < defaultEmojiHeight ) {
            return false;
        }
        return Math.abs(keyboardHeight - keyboardHeightPortrait) > 2;
    }

    /**
     * Uses the same rules as the portrait check but has no lower bound from the default media
     * picker height.
     */
    private boolean isNeedUpdateLandKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight <= 0) {
            return false;
        }
        if (HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
            return false;
        }
        if (!HwMessageUtils.isSplitOn() && keyboardHeight >= 2000) {
            return false;
        }
        return Math.abs(keyboardHeight - keyboardHeightLandscape) > 2;
    }

    /**
     * Deleting everything uses a fixed message. Otherwise the plural is chosen from the selection
     * size, falling back to 1 without a list view. The positive button is tinted with the error
     * color.
     */
    private void showDeleteConfirmDialog(DeleteDialogListener deletelistener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.delete, deletelistener);
        builder.setNegativeButton(R.string.no, null);
        if (allChecked) {
            builder.setMessage(R.string.delete_all_message_common);
        } else {
            builder.setMessage(getContext().getResources()
                    .getQuantityString(R.plurals.delete_selected_message_common,
                            (messageRecyclerView != null)
                                    ? messageRecyclerView.getSelectedCount()
                                    : 1));
        }
        final AlertDialog deleteDialog = builder.show();
        LayoutUtils.setButtonTextColor(deleteDialog, DialogInterface.BUTTON_POSITIVE,
                getContext().getResources().getColor(R.color.color_error, getContext().getTheme()));
        LayoutUtils.setButtonTextColor(deleteDialog, DialogInterface.BUTTON_NEGATIVE,
                getContext().getResources()
                        .getColor(R.color.magic_dialog_alert_button_text, getContext().getTheme()));
    }

    /**
     * Currently only logs the event.
     */
    private void handleGroupMemberChanged(Bundle bundle) {
        CspLog.info("RcsGroupChatComposeMessageFragment","handleGroupMemberChangedEvent Received");
    }

    /**
     * Initializes attachment URI handling, clears the file loader's cache and temp files, then
     * quits the loader. Application context is used throughout.
     */
    private static void initRcsServices() {
        Context context = MmsApp.getApplication().getApplicationContext();
        AttachmentUriUtils.init(context);
        FileLoader.getInstance(context).clearFileCache(MmsApp.getApplication().getApplicationContext());
        FileLoader.getInstance(context).clearTempFiles(MmsApp.getApplication().getApplicationContext());
        FileLoader.getInstance(context).quit();
    }

    /**
     * Whether group mention is supported by both the service and the TP side.
     */
    public static final boolean supportGroupMention() {
        boolean supportGroupMetion = "true".equals(FeatureManager.getBackgroundRcsTransaction().getValueFormService("GROUP_CC_FEATURE_ENABLER"));
        boolean supportGroupMetionTp = RcsFeatureEnabler.getInstance().isMentionListColumnExists();
        CspLog.debug("RcsGroupChatComposeMessageFragment", "supportGroupMetion.supportService:" + supportGroupMetion +
                ",supportTp:" + supportGroupMetionTp);

        return supportGroupMetion && supportGroupMetionTp;
    }

    /**
     * Loads the first server_subject value into draftText. refreshOnResume runs even when the
     * cursor is null or empty, and the cursor is closed on exit. Nothing happens while the group
     * feature flag is off.
     */
    private void loadGroupSubject(Bundle bundlefromService){
        if(FeatureFlags.isRcsGroupFeatureEnabled()) {
            try (final Cursor cursor = queryGroupField("server_subject");) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        draftText = cursor.getString(0);
                    }
                }
                refreshOnResume();
            }
        }
    }
    private void cancelDraftSave(View v) {
        cancelPendingQueries();
    }

    /**
     * Whether the TP side supports group mention.
     */
    public static final boolean isTpSupported() {
        return RcsFeatureEnabler.getInstance().isMentionListColumnExists();
    }

    private String convertDraftText(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            if (jsonObject.has("groupChatBody") && jsonObject.has("groupChatBodyMap")) {
                JSONArray storedBody = jsonObject.getJSONArray("groupChatBody");
                JSONArray storedBodyMap = jsonObject.getJSONArray("groupChatBodyMap");
                JSONArray convertedBodyMap = new JSONArray();
                JSONArray convertedBody = new JSONArray();

                if (storedBody != null && storedBodyMap != null
                        && storedBody.length() > 0) {
                    int len = storedBody.length();
                    // Body and map are paired by index, so the map must have at least as many
                    // entries as the body.
                    for (int i = 0; i < len; i++) {
                        String information = storedBody.getString(i);
                        JSONObject mapEntry = storedBodyMap.getJSONObject(i);
                        String key = mapEntry.getString(information);
                        if (!TextUtils.isEmpty(information) && information.startsWith("content")) {
                            String pathName = DimensionUtils.getPathFromUri(getContext(),
                                    Uri.parse(information), null, null);
                            if (!TextUtils.isEmpty(pathName)) {
                                convertedBody.put(pathName);
                                JSONObject pathEntry = new JSONObject();
                                pathEntry.put(pathName, key);
                                convertedBodyMap.put(pathEntry);
                            }
                        } else {
                            convertedBody.put(information);
                            convertedBodyMap.put(mapEntry);
                        }
                    }
                    jsonObject.put("groupChatBody", convertedBody);
                    jsonObject.put("groupChatBodyMap", convertedBodyMap);
                } else {
                    jsonObject.put("groupChatBody", storedBody);
                    jsonObject.put("groupChatBodyMap", storedBodyMap);
                }
            }

            if (jsonObject.has("edittext")) {
                jsonObject.put("edittext", jsonObject.getString("edittext"));
            }

            text = jsonObject.toString();
        } catch (JSONException e) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "convertDraftText occurs " + "JSONException");
        }
        return text;
    }

    /**
     * Ignored while the input panel is showing or the list is in edit mode. The member name is
     * updated only for the current group, with composing status defaulting to false. The back
     * button is refreshed for any other group id too.
     */
    private void handleComposingStatus(Bundle bundlefromService) {
        if ((inputPanel != null && inputPanel.isShowing()) || messageRecyclerView.isInEditMode()) {
            return;
        }
        final String groupID = SafeInterfaceUtils.getBundleString(bundlefromService, "group_id");
        if (groupID != null && groupID.equals(groupId)) {
            updateComposingStatusByNumber(SafeInterfaceUtils.getBundleString(bundlefromService, "rcs.composing.peer"),
                    SafeInterfaceUtils.getBundleBooleanOrDefault(bundlefromService, "rcs.composing.status", false));
        }
        setBackButton();
    }


    /**
     * The media picker is hidden first, so the keyboard does not open on top of it.
     */
    private void focusEditor() {
        inputPanel.showMediaPicker(false, false);
        getMessageEditor().setFocusInput(true);
        showKeyboard();
    }

    /**
     * When the warning applies, the message is resent only on the positive button. The negative
     * button leaves it unsent.
     */
    private void resendMessageWithWarning(CancelableMessage message) {
        if (FeatureFlags.isResendWarningEnabled()
                && FeatureManager
                .getBackgroundRcsProfile()
                .isNeedShowWarningDialogResendFile(getContext())) {
            RcsConversationUtils.showDataWarningDialog(getActivity(), new RcsConversationUtils.DialogClickListener() {
                @Override
                public void positiveClick() {
                    resendMessage(message);
                }

                @Override
                public void negativeClick() {}
            });
        } else {
            resendMessage(message);
        }
    }

    /**
     * Sends a freshly created temp file as a single-item list. Returns silently if the temp file
     * cannot be created.
     */
    private void takePictureAndSend() {
        final File tempFile = new File(
                TempFileProvider.getTempFilePath(getContext()));
        File file = DimensionUtils.ensureTempFile(tempFile, getContext());
        if (file == null) {
            return;
        }

        Uri bitmapUri = Uri.fromFile(file);

        CspLog.debug("RcsGroupChatComposeMessageFragment FileTrans: ",
                "take pictures tarUri = " + bitmapUri.toString());

        // Add the picture file to the list of files to send
        boolean isForceRichFile = PreferenceUtils.isCancelSendEnable(getContext());
        List<Uri> dataList = new ArrayList<>();
        dataList.add(bitmapUri);
        FeatureManager.getBackgroundRcsTransaction().rcsSendGroupAnyFiles(getContext(),
                dataList, threadId, groupId, 0, isForceRichFile, this, this,
                2);
    }

    /**
     * Always returns true. The real work happens when the draft and its attachments are ready.
     */
    private boolean loadDraft() {
        if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
            log("loadDraft");
        }

        loadDraftAndAttachments(new OnAttachmentReadyListener() {
            @Override
            public void onAttachmentReady(Uri attachment) {
                setLoadingState(false);
                onDraftChanged();
                // Only when there is no draft is the shared EXTRA_TEXT copied into the editor. The
                // extra is then removed from the intent so a later load does not apply it again.
                // The signature is appended whenever there is no draft, with or without the extra.
                if (!hasDraftContent) {
                    Intent intent = getIntent();
                    if (null != intent) {
                        Bundle extras = intent.getExtras();
                        if (null != extras) {
                            String text = SafeInterfaceUtils.getBundleString(extras, Intent.EXTRA_TEXT);
                            if (null != text) {
                                messageEditor.setText(text);
                                intent.removeExtra(Intent.EXTRA_TEXT);
                            }
                        }
                    }
                    appendSignature(true);
                }
            }
        });
        return true;
    }

    /**
     * On Android, stack index 3 is the method that called log. Each message is prefixed with the
     * thread id and that method name.
     */
    private static void log(String msg) {
        final Thread current = Thread.currentThread();
        CspLog.debug("RcsGroupChatComposeMessageFragment",
                "["
                        + current.getId()
                        + "] "
                        + "["
                        + current.getStackTrace()[3]
                        .getMethodName()
                        + "] "
                        + msg);
    }
    public static final Uri DELETE_DRAFT_BY_THREAD_URI = Uri.parse("content://rcsim/delete_draft_msg_by_threadid");
    private View editorBackground;
    private int lastLayoutState;
    private RcsStateReceiver rcsStateReceiver;
    private int maxBottomHeightPortrait;
    private View bottomPanelParent;
    private ConversationInputManager inputManager;
    private HwButton actionButton;
    private HwImageView iconView;
    private boolean pendingUpdate = false;
    private boolean audioModeEnabled = false;
    private BroadcastReceiver singleSimChangeReceiver = null;
    private SoftInputPaddingHelper keyboardBackgroundListener = null;
    private Map<Long, Boolean> messageCheckedMap = new HashMap<>();
    private Handler groupEventHandler = new GroupEventHandler();
    private final NotchSettingsObserver mNarStatusContentObserver =
            new NotchSettingsObserver(new NotchSettingsObserver.NotchStatusListener() {
                @Override
                public void onDiggingStatusChanged() {
                    updateViewsPaddingAdaptInNotch();
                }

                @Override
                public void onNarStatusChanged() {
                    NarInfoUpdater.getInstance().update();
                    updateViewsPaddingAdaptInNotch();
                }
            });
    private boolean isDraftLoaded2;
    private boolean isKeyboardVisible;
    private boolean isComposeEnabled;
    private BroadcastReceiver homeKeyEventReceiver;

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
        mNarStatusContentObserver.unregisterNarObserver(getContext());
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
     * Caps the editor scroll view height. The cap is maxBottomHeightLandscape in landscape. In portrait it
     * is the no-keyboard maximum when the keyboard flag is set, the draft flag is not, and the
     * input panel is hidden and unlocked; otherwise it is maxBottomHeightPortrait. The height is
     * only ever lowered here.
     */
    private void updateMessageListHeight(boolean isLatestMessageExpanded) {
        ViewGroup.LayoutParams lp = this.attachmentScrollView.getLayoutParams();
        if (isLatestMessageExpanded) {
            // Resetting to WRAP_CONTENT first lets the view shrink back after a previous cap;
            // without it the old cap would stay.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.attachmentScrollView.setLayoutParams(lp);
        }
        int childHeight = 0;
        // An empty scroll view measures as 0, so no cap is applied.
        if (this.attachmentScrollView.getChildAt(0) != null) {
            childHeight = this.attachmentScrollView.getChildAt(0).getMeasuredHeight();
        }
        if (this.landscapeOrientation) {
            if (childHeight > this.maxBottomHeightLandscape) {
                lp.height = this.maxBottomHeightLandscape;
                this.attachmentScrollView.setLayoutParams(lp);
            }
        } else {
            if (this.keyboardShown && !this.isDraftLoaded2) {
                if (this.inputManager != null && !this.inputManager.isShowing() && !this.inputLocked) {
                    if (childHeight > this.maxBottomHeightPortraitNoKeyboard) {
                        lp.height = this.maxBottomHeightPortraitNoKeyboard;
                        this.attachmentScrollView.setLayoutParams(lp);
                    }
                    return;
                }
            }
            if (childHeight > this.maxBottomHeightPortrait) {
                lp.height = this.maxBottomHeightPortrait;
                this.attachmentScrollView.setLayoutParams(lp);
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
        this.messageEditor.updateKeyboardState(this.isDefaultSmsApp, true, true);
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
            long extraThreadId = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "threadId");
            String extraGroupId = SafeInterfaceUtils.getBundleString(bundle, "groupId");
            // With no groupId in the extras, the send goes to the group currently open.
            if (TextUtils.isEmpty(extraGroupId)) {
                extraGroupId = this.groupId;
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
                FeatureManager.getBackgroundRcsTransaction().multiSend(extraThreadId, uriList, addrList, extraGroupId, true, defaultSmsGuide, this, this, 2);
            }
            // Focus is deferred 300 ms so the attachments set by delaySetAttachment are in place
            // first.
            this.uiHandler.postDelayed(() -> RcsGroupChatComposeMessageFragment.this.focusEditor(), 300L);
        }
    }

    private void onLayoutSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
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
            resetBottomPaddingWhenMultiWindow();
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
        String dismissedGroupId = SafeInterfaceUtils.getBundleString(bundle, "rcsGroupId");
        if (!this.groupId.equals(dismissedGroupId)) {
            CspLog.i("RcsGroupChatComposeMessageFragment", "updateBottomViewWhenGroupDismiss other group id is dismiss, return.");
            return;
        }
        CspLog.i("RcsGroupChatComposeMessageFragment", "updateBottomViewWhenGroupDismiss current group id is dismiss.");
        hideKeyboard();
        View immersionParent = this.rootView.findViewById(R.id.bottom_layout_immersion_parent);
        if (immersionParent != null) {
            immersionParent.setVisibility(View.GONE);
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
            this.messageEditor.setmSmsEditorTextHint(getText(ThemeDrawableCache.getThemedResId(R.string.type_to_compose_im_text_enter_to_send_new_rcs2)));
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
        boolean landscapeChanged = false;
        // keyboardHidden 1 is KEYBOARDHIDDEN_NO and orientation 2 is ORIENTATION_LANDSCAPE. The
        // method returns true only when the landscape flag flips, not on every configuration
        // change.
        this.initialized = config.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
        boolean newConfig = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.landscapeOrientation != newConfig) {
            landscapeChanged = true;
        }
        this.landscapeOrientation = newConfig;
        return landscapeChanged;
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
        if (this.attachmentScrollView.canScrollVertically(1) || this.attachmentScrollView.canScrollVertically(-1)) {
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

    protected static final String THREAD_ID = "thread_id";

    private static final String TAG = "RcsGroupChatComposeMessageFragment";

    private static final String STATUS = "status";

    private static final String SELECTION = "_id = ?";

    /**
     * Counts unread rows of one thread. Used only to decide whether the notification needs
     * refreshing.
     */
    private static final String SELECTION_AND_UNREAD = "thread_id = ? and read = 0";

    private static final int COUNT_STATUS_ZERO = 0;

    private static final int START_TOKEN = 9700;

    private static final String STRING_JSON_EDIT_TEXT = "edittext";

    /**
     * Compared with the list height change, which is added to view bottoms, so it is in pixels.
     */
    private static final int THRESHOLD = 200;

    private static final String STRING_JSON_BODY = "groupChatBody";

    private static final String STRING_JSON_BODY_MAP = "groupChatBodyMap";

    private static final String FILE_TRANSFER_SELECTION = "msg_id = ? and chat_type = 2";


    private static final int STATUS_REQUESTED = 150222;

    private int lastSmoothScrollPosition;

    /**
     * Always differs from displayState after a change, because setDisplayState returns early when
     * the state is unchanged.
     */
    private int mLastDisplayState;

    private boolean refreshPending = true;

    /**
     * Keeps one draft row per thread. An existing non-empty draft body is deleted before the
     * insert, so repeated saves replace the row. Rows written here carry type 112.
     */
    private void insertDraftGroupMessage(String body, long threadId, String rcsGroupId) {
        CspLog.i(TAG, "updateDraftGroupMessage threadId = " + threadId);
        // Thread ids of zero or below write nothing and leave hasDraftContent unchanged.
        if (threadId <= 0L) {
            return;
        }

        String draftGroupMessage = readDraftBody(threadId);

        if (!TextUtils.isEmpty(draftGroupMessage)) {
            asyncDeleteDraftMessage(threadId);
        }

        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("body", body);
        values.put("thread_id", threadId);
        values.put("type", 112);

        QueryUtils.insert(contentResolver, GROUP_MESSAGE_URI, values);
        CspLog.i(TAG, "insert draft msg");
        hasDraftContent = true;
    }

    /**
     * Serialises the editor into one JSON object holding "edittext" (untrimmed text),
     * "groupChatBody" (uris) and "groupChatBodyMap" (file entries). A key is present only when its
     * part is non-empty. For example, text "hi" with one file gives all three keys, each array of
     * length 1.
     */
    private void saveDraft(boolean isStopping) {
        if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
            TraceUtils.trace("saveDraft");
        }
        CspLog.i(TAG, "saveDraft, isStopping = " + isStopping);

        String message = "";
        ArrayList<JSONObject> filepathList = null;
        ArrayList<Uri> uris = null;

        if (messageEditor != null) {
            message = messageEditor.getText().toString();
            uris = messageEditor.getUriData().orElse(null);
            filepathList = messageEditor.getDraftListDatas().orElse(null);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONArray arrayInJson = new JSONArray();

            // Emptiness is tested on the trimmed text, so whitespace-only input counts as no text.
            // The stored text is not trimmed.
            boolean isContentEmpty = TextUtils.isEmpty(message.trim());
            // With no uri list, including when there is no editor, this returns without saving,
            // clearing or reloading, and hasDraftContent keeps its old value.
            if (uris == null) return;
            boolean isFileEmpty = uris.isEmpty();

            if (!isFileEmpty) {
                int listSize = uris.size();
                // Both lists are read by the same index, so uris and file entries stay paired.
                // filepathList must be non-null and at least as long as uris.
                for (int i = 0; i < listSize; i++) {
                    jsonArray.put(uris.get(i));
                    arrayInJson.put(filepathList.get(i));
                }
                jsonObject.put(STRING_JSON_BODY, jsonArray);
                jsonObject.put(STRING_JSON_BODY_MAP, arrayInJson);
            }
            String normalizeSignature = SignatureUtils.normalizeSignature(message);
            String signature = SignatureUtils.getSignature(getContext(), "");
            // Text equal to the user's signature on its own is treated like empty text.
            boolean isSameSignature = normalizeSignature.equals(signature);
            if (!isContentEmpty) {
                jsonObject.put(STRING_JSON_EDIT_TEXT, message);
            }
            String savedContent = jsonObject.toString();
            // A draft is kept only when saving is not suppressed and there is real text or at
            // least one file. Otherwise the draft flag is cleared and the thread's messages are
            // reloaded.
            if (!draftSuppressed && ((!isContentEmpty && !isSameSignature) || !isFileEmpty)) {
                hasDraftContent = true;
                // The background write is skipped when the JSON matches the cached draft
                // (case-insensitive), unless the cache reports an empty draft.
                if (!savedContent.equalsIgnoreCase(draftCache.getText()) || draftCache.getFlag()) {
                    sendInBackground(savedContent);
                }
            } else {
                hasDraftContent = false;
                loadMessagesAsync(threadId);
                CspLog.i(TAG, "saveDraft content is Empty");
            }
        } catch (JSONException e) {
            CspLog.d(TAG, "saveDraft occurs JSONException");
        } catch (Exception e) {
            CspLog.d(TAG, "saveDraft occurs Exception");
        }
    }

    private void sendComposeMessageStopPlayBroadcast() {
        Intent intent = new Intent("ACTION_COMPOSERESUME_STOPPLAYING)");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    private void setBottomViewPaddingForEmojiMode() {
        if (bottomContainer == null) {
            return;
        }
        int paddingHeight = getBottomViewPaddingForEmojiMode();
        bottomContainer.setPadding(0, 0, 0, paddingHeight);
    }

    /**
     * The padding starts at the media picker height, or the stub height while the keyboard height
     * is unknown. States 0 and 2 then force 0, and states 1 and 3 use the keyboard height. Any
     * other state keeps the earlier value.
     */
    private void setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(boolean animating) {
        int screenHeight = LayoutUtils.getScreenHeight(getActivity());
        int messagePadding = LayoutUtils.getMediaPickerHeight(getActivity(), screenHeight);

        if (bottomViewStub != null && keyboardHeightPortrait == 0) {
            messagePadding = bottomViewStub.getLayoutParams().height;
        }

        switch (displayState) {
            case DisplayState.IDLE:
                messagePadding = 0;
                break;
            case DisplayState.EMOJI:
                messagePadding = keyboardHeightPortrait;
                break;
            case DisplayState.KEYBOARD:
                messagePadding = 0;
                break;
            case DisplayState.MEDIA_PICKER:
                messagePadding = keyboardHeightPortrait;
                break;
            default:
                break;
        }

        // Padding is changed only when the container and input panel exist and input is not
        // locked.
        if (bottomContainer != null && inputPanel != null && !inputLocked) {
            // Landscape always has zero padding. In multi-window landscape the views are
            // translated by the keyboard height instead.
            if (isInLandscape()) {
                bottomContainer.setPadding(0, 0, 0, 0);
                if (isInMultiWindowMode()) {
                    setViewTranslation(getKeyboardHeight());
                }
            } else if (animating) {
                int currentMessagePadding = bottomContainer.getPaddingBottom();
                int pickerTargetPadding = getCurrentInputHeight();
                // No animator is created when the padding already equals the target.
                if (pickerTargetPadding - currentMessagePadding != 0) {
                    ValueAnimator bottomAreaAnim = ValueAnimator.ofInt(currentMessagePadding,
                            pickerTargetPadding);
                    bottomAreaAnim.setTarget(bottomContainer);
                    bottomAreaAnim.setDuration(ViewUtils.mediaPickerTransitionDuration);
                    bottomAreaAnim.setInterpolator(ViewUtils.enterInterpolator);
                    bottomAreaAnim.start();
                }
            } else {
                bottomContainer.clearAnimation();
                if (inputPanel.isShowing() && !isInMultiWindowMode()) {
                    bottomContainer.setPadding(0, 0, 0, messagePadding);
                } else if (initialized && isInMultiWindowMode()) {
                    bottomContainer.setPadding(0, 0, 0,
                            initialized && !HwMessageUtils.isInMultiWindowFloatingMode(
                                    getActivity()) ? mode : 0);
                } else {
                    bottomContainer.setPadding(0, 0, 0,
                            !initialized || HwMessageUtils.isInMultiWindowFloatingMode(getActivity()) ? 0 :
                            messagePadding);
                }
            }
        }
        // A locked input uses the emoji-mode padding in place of the values above.
        if (bottomContainer != null && inputLocked && bottomViewStub != null) {
            setBottomViewPaddingForEmojiMode();
        }
        // Runs on every call, whichever padding branch was taken.
        updateBottomViewState(!isPanelShowing() && !inputLocked);
    }

    /**
     * Does nothing when the state is unchanged. The list is told of the new state only outside
     * floating multi-window.
     */
    private void setDisplayState(int displayState) {
        if (this.displayState == displayState) {
            return;
        }
        if (messageRecyclerView != null
                && !HwMessageUtils.isInMultiWindowFloatingMode(getActivity())) {
            messageRecyclerView.setDisPlayState(displayState);
        }
        mLastDisplayState = this.displayState;
        this.displayState = displayState;
        CspLog.i(TAG, "setDisplayState = " + DisplayState.getName(mLastDisplayState)
                + " to " + DisplayState.getName(this.displayState));
        switch (displayState) {
            case DisplayState.IDLE:
                resetNestScroll(true);
                break;
            case DisplayState.EMOJI:
                // Coming from state 2, any translation left from that state is reset to zero.
                if (mLastDisplayState == DisplayState.KEYBOARD) {
                    setViewTranslation(0);
                }
                // States 1 and 3 are treated as a pair. Switching between them keeps the saved
                // offset, and entering either one from another state refreshes it.
                if (mLastDisplayState != DisplayState.MEDIA_PICKER) {
                    if (actionModeCallback != null) {
                        actionModeCallback.refreshSavedOffset();
                    }
                }
                resetNestScroll(false);
                break;
            case DisplayState.KEYBOARD:
                // Leaving 1 or 3 for 2 sets animation type 2 on every inset listener.
                if (mLastDisplayState == DisplayState.EMOJI || mLastDisplayState == DisplayState.MEDIA_PICKER) {
                    setInsetsAnimationShowType(2);
                }
                resetNestScroll(true);
                break;
            case DisplayState.MEDIA_PICKER:
                if (mLastDisplayState == DisplayState.KEYBOARD) {
                    setViewTranslation(0);
                }
                if (mLastDisplayState != DisplayState.EMOJI) {
                    if (actionModeCallback != null) {
                        actionModeCallback.refreshSavedOffset();
                    }
                }
                resetNestScroll(false);
                break;
            default:
                break;
        }
    }

    private void setInsetsAnimationShowType(int type) {
        if (keyboardInsetsCallback != null) {
            keyboardInsetsCallback.setType(type);
        }
        if (attachmentHelper != null) {
            attachmentHelper.setType(type);
        }
        if (actionModeCallback != null) {
            actionModeCallback.setAnimationType(type);
        }
    }

    /**
     * Positive values take the keyboard-height path, which is skipped on full fold screens and
     * pads in real landscape. Zero or negative values move three views by -translateY. For
     * example, -30 gives translationY 30, and 0 resets them.
     */
    private void setViewTranslation(int translateY) {
        if (translateY > 0) {
            if (!(HwMessageUtils.isFullFoldScreenOrDeviceForPad()
                    && LayoutUtils.isRealLandscape(getContext()))) {
                setViewTranslationKeyboardHeight(translateY);
            }
        } else {
            if (messageRecyclerView != null) {
                messageRecyclerView.setTranslationY(-translateY);
            }
            if (bottomImmersionParent != null) {
                bottomImmersionParent.setTranslationY(-translateY);
            }
            if (attachmentPreview != null) {
                attachmentPreview.setTranslationY(-translateY);
            }
        }
    }

    /**
     * The list moves only by the part of translateY that its blank space cannot absorb. With blank
     * 100 and translateY 300 the offset is -200. With blank -50 it is -300. With blank 299 the gap
     * of 1 is within 2, so the offset is 0. The bottom area and preview always move by the full
     * amount. None of the three views is null-checked here.
     */
    private void setViewTranslationKeyboardHeight(int translateY) {
        int recyclerBlankHeight = ViewUtils.getBlankHeight(messageRecyclerView);
        int subtractor = Math.abs(recyclerBlankHeight - translateY);

        int offset = 0;
        if ((recyclerBlankHeight < translateY) && (subtractor > 2)) {
            offset = (recyclerBlankHeight < 0 ? 0 : recyclerBlankHeight) - translateY;
        }

        messageRecyclerView.setTranslationY(offset);
        bottomImmersionParent.setTranslationY(-translateY);
        attachmentPreview.setTranslationY(-translateY);
    }


    /**
     * In full-screen mode the current translation and display state are kept.
     */
    private void setViewTranslationZero() {
        if (!fullScreenMode) {
            setViewTranslation(0);
            setDisplayStateIDLEAndSetPaddingZero();
        }
    }

    private void showEnableFullScreenIcon() {
        if (isInMultiWindowMode()) {
            // In multi-window the refresh runs 60 ms later on uiHandler rather than at once.
            uiHandler.postDelayed(() -> refreshFullScreenState(), 60);
        } else {
            updateFullSrteenButtonState();
        }
    }

    private void showFullScreenButton() {
        if (fullScreenButton != null) {
            fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns without changing the display state when the manager, activity or focused view is
     * missing. State 2 is set as soon as the request is made, without waiting for the keyboard to
     * appear.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = getContext().getSystemService(InputMethodManager.class);
        if (inputMethodManager == null) {
            CspLog.d(TAG, "showKeyboard can't get inputMethodManager.");
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            CspLog.d(TAG, "showKeyboard getActivity return null, so can not show KeyBoard");
            return;
        }

        View focusedView = activity.getCurrentFocus();

        if (focusedView == null) {
            CspLog.d(TAG, "Can't show KeyBoard as no focus view.");
            return;
        }
        inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        setDisplayState(DisplayState.KEYBOARD);
    }


    /**
     * Works only with a LinearLayoutManager. Scrolls when forced, or when the list grew or a new
     * end item appeared while the last visible bottom plus the change still fits above the bottom
     * padding. Example: height 1000, padding 100, bottom 880, change 50 gives 930 ≤ 900, which is
     * false, so no scroll unless forced or already at the end.
     */
    private void smoothScrollToEnd(boolean force, int listSizeChange) {
        RecyclerView.LayoutManager layoutManager = messageRecyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int lastItemVisible = linearLayoutManager.findLastVisibleItemPosition();

        int newPosition = messageAdapter.getItemCount() - 1;
        if (!isItemPositionValid(force, lastItemVisible, newPosition)) {
            return;
        }

        // getChildAt takes an index among attached children, so the adapter position is made
        // relative to the first visible item.
        View lastView = messageRecyclerView
                .getChildAt(lastItemVisible - linearLayoutManager.findFirstVisibleItemPosition());
        int lastVisibleItemBottom = 0;
        int lastVisibleItemHeight = 0;
        if (lastView != null) {
            lastVisibleItemBottom = lastView.getBottom();
            lastVisibleItemHeight = lastView.getHeight();
        }
        if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
            CspLog.verbose(TAG, "smoothScrollToEnd newPosition: " + newPosition
                    + " mLastSmoothScrollPosition: " + lastSmoothScrollPosition
                    + " first: " + linearLayoutManager.findFirstVisibleItemPosition()
                    + " lastItemVisible: " + lastItemVisible
                    + " lastVisibleItemBottom: " + lastVisibleItemBottom
                    + " lastVisibleItemBottom + listSizeChange: "
                    + (lastVisibleItemBottom + listSizeChange)
                    + " mMsgListView.getHeight() - mMsgListView.getPaddingBottom(): "
                    + (messageRecyclerView.getHeight() - messageRecyclerView.getPaddingBottom())
                    + " listSizeChange: " + listSizeChange
            );
        }

        int recyclerViewHeight = messageRecyclerView.getHeight();
        boolean lastItemLargerThanListView = lastVisibleItemHeight > recyclerViewHeight;
        boolean shouldScrollToNew = force
                || ((listSizeChange != 0 || newPosition != lastSmoothScrollPosition)
                && ((lastVisibleItemBottom + listSizeChange) <= (recyclerViewHeight
                - messageRecyclerView.getPaddingBottom())));
        if (shouldScrollToNew || newPosition == lastItemVisible) {
            int newCount = newPosition - lastItemVisible;
            // A change over 200 px, such as the keyboard opening, jumps straight to the end
            // instead of animating.
            if (Math.abs(listSizeChange) > THRESHOLD) {
                if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
                    CspLog.verbose(TAG, "keyboard state changed. setSelection=" + newPosition);
                }
                // An item taller than the list is aligned by its bottom. For example, list 1000
                // and item 1400 give offset -400.
                if (lastItemLargerThanListView) {
                    linearLayoutManager.scrollToPositionWithOffset(newPosition,
                            recyclerViewHeight - lastVisibleItemHeight);
                } else {
                    messageRecyclerView.scrollToPosition(newPosition);
                }
            } else if (newCount > 1 && newCount <= 20) {
                // Only a few items behind the end.
                if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
                    CspLog.verbose(TAG, "smooth scroll to " + newPosition);
                }
                if (lastItemLargerThanListView) {
                    linearLayoutManager.scrollToPositionWithOffset(newPosition,
                            recyclerViewHeight - lastVisibleItemHeight);
                } else {
                    messageRecyclerView.post(() -> scrollToPosition(newPosition));
                }
                // Updated only on the smooth path. Recording it stops the same end position from
                // matching the "new position" test again.
                lastSmoothScrollPosition = newPosition;
            } else {
                if (CspLog.isLoggable("Mms_app", Log.VERBOSE)) {
                    CspLog.verbose(TAG, "too many to scroll, setSelection=" + newPosition);
                }
                scrollOnNavigationChange(listSizeChange, newPosition);
            }
        }
    }

    /**
     * Codes 147 and 148 only log. Code 157 replays result 110 with the activity's intent as a
     * successful result.
     */
    private void switchPermissionRequestResult(int requestCode) {
        switch (requestCode) {
            case 145:
                LayoutUtils.openGallery(this, 101);
                break;
            case 2:
                CspLog.i(TAG, "switchPermissionRequestResult MediaPicker.LOCATION_PERMISSION_REQUEST_CODE");
                getLocationInfo().ifPresent(info -> LocationNoticeUtil.handleLocationRequest(getContext(), info));
                break;
            case 147:
                CspLog.i(TAG, "switchPermissionRequestResult REQUEST_CODE_CALL_PERMISSION_SCENE_ONE");
                break;
            case 148:
                CspLog.i(TAG, "switchPermissionRequestResult REQUEST_CODE_CALL_PERMISSION_SCENE_TWO");
                break;
            case 158:
                startMessageEventsActivity();
                break;
            case 157:
                handleActivityResult(110, Activity.RESULT_OK, getIntent(), false);
                break;
            default:
                break;
        }
    }

    /**
     * A cancel id of 0 means nothing to cancel. Both rows are matched by the message item id, not
     * the cancel id. The message gets status 4, and its file-transfer row (chat_type 2 only) gets
     * 1010.
     */
    private void cancelGroupMessage(CancelableMessage needCancelMessage) {
        if (needCancelMessage == null || needCancelMessage.getCancelId() == 0L) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(STATUS, 4);
        String selection = SELECTION;
        QueryUtils.update(getContext(), GROUP_MESSAGE_URI, values,
                selection, new String[]{needCancelMessage.getMessageItemId()});
        values.clear();
        values.put("transfer_status", 1010);
        String fileTransferSelection = FILE_TRANSFER_SELECTION;
        QueryUtils.update(getContext(), FileTransferContract.fileTransferUri, values,
                fileTransferSelection, new String[]{needCancelMessage.getMessageItemId()});
    }

    /**
     * Unread rows are counted before markGroupMessagesRead, which the count must precede. A failed
     * query still marks the messages read but skips the notification update.
     */
    private void markGroupMessagesAsRead(boolean hasUnread, String text) {
        boolean needDismissNotification = false;
        if (hasUnread) {
            String[] selectionArgs = {String.valueOf(threadId)};
            Cursor unreadCursor = null;
            try {
                unreadCursor = QueryUtils.query(contentResolver, GROUP_MESSAGE_URI, null,
                        SELECTION_AND_UNREAD, selectionArgs, null);
                if (unreadCursor != null) {
                    needDismissNotification = unreadCursor.getCount() > COUNT_STATUS_ZERO;
                }
            } catch (SQLiteException sqle) {
                CspLog.d(TAG, "markRcsGroupMessageAsRead query error");
            } finally {
                if (unreadCursor != null) {
                    unreadCursor.close();
                }
            }
        }

        markGroupMessagesRead(text);
        if (needDismissNotification) {
            MessagingNotification.updateNotification(getContext(), threadId);
        }
    }

    private void showServerUnavailableDialog() {
        confirmDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.file_fail)
                .setMessage(R.string.CS_server_unavailable_message)
                .setPositiveButton(R.string.CS_retry,
                        (dialog, which) -> onConfirmDialogYes(dialog, which))
                .setNeutralButton(R.string.rate_limit_surpassed,
                        (dialog, which) -> onSecondaryDialogClick(dialog, which))
                .show();
        // Only the buttons close the dialog; a touch outside does not.
        confirmDialog.setCanceledOnTouchOutside(false);
    }

    private void refreshIfEligible() {
        if (MmsConfig.isEmojiPaddingEnabled()
                && !SafeInsetsUtils.isSafeInsetsEnabled()) {
            applyEmojiPadding();
        }
    }

    /**
     * The delete is queued through queryHandler with token 9700. The text is restored and saved as
     * a draft right away, so the save can run before the row is gone.
     */
    private void deleteCancelledMessage(CancelableMessage needCancelMessage) {
        if (needCancelMessage == null || needCancelMessage.getCancelId() == 0L) {
            return;
        }
        queryHandler.startDelete(START_TOKEN, null, GROUP_MESSAGE_URI.buildUpon().appendPath(
                String.valueOf(needCancelMessage.getCancelId())).build(), null, null);
        messageEditor.setText(needCancelMessage.getBody());
        saveDraft(true);
    }

    private void handlePickedFile(Intent data, boolean isOriginal) {
        if (data == null) {
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        String dataStr = ValidCheckUtils.toSafeString(uri);
        String contactUriStaStr = ValidCheckUtils.toSafeString(ContactsContract.Contacts.CONTENT_LOOKUP_URI);

        // Contact picks are detected by the contacts lookup URI prefix and never reach the file
        // send path.
        if (dataStr.startsWith(contactUriStaStr)) {
            handlePickContacts(data);
            return;
        }

        FileInfo fileInfo = FeatureManager.getBackgroundRcsTransaction()
                .getFileInfoByData(getContext(), uri);

        // Files of type 10 go through sendFile with the group id and thread id bundled. Every
        // other file uses the group file send.
        if (fileInfo != null && DimensionUtils.getFileType(fileInfo.getName()) == 10) {
            Bundle bundle = new Bundle();
            bundle.putString("groupId", groupId);
            bundle.putLong(THREAD_ID, threadId);
            DimensionUtils.sendFile(null, null, uri, bundle, 2, getContext(), this);
        } else {
            // Unresolvable file info only shows a toast; the uri is still sent.
            if (fileInfo == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.rcs_invalid_file_info),
                        Toast.LENGTH_SHORT).show();
            }
            List<Uri> uriList = new ArrayList<>();
            uriList.add(uri);
            FeatureManager.getBackgroundRcsTransaction().rcsSendGroupAnyFiles(getContext(),
                    uriList, threadId, groupId, STATUS_REQUESTED, isOriginal, this,
                    this, 2);
        }
    }

    private void setAdapterScale(float scale) {
        if (messageAdapter != null) {
            messageAdapter.setScale(scale);
        }
    }
    private boolean isActiveGroup = true;

    private boolean forceScrollToEnd;
    private ArrayList receiveList;
    private boolean fullScreenIconPending;
    private boolean mAnimating;
    private boolean inMultiWindow = false;
    /**
     * Static, so it is shared by every instance of this fragment in the process. A key mapped to
     * true marks a batch that createGroupWithFiles has already sent.
     */
    private static HashMap<String, Boolean> sendStatusMap = new HashMap<String, Boolean>();
    private CancelableMessage selectedMessage = null;

    public interface EditorStateCallback {
        boolean isActionAllowed(int action);

        void onEditorReady(RcsGroupChatRichMessageEditor editor);
    }

    /**
     * Queues one interrupted transfer for sendResumedMessages. The SDK id from the bundle is first
     * mapped to the message id, so both lists are keyed the same way.
     */
    private void addResumeListEntry(final Bundle bundle) {
        if (bundle == null) {
            CspLog.d(TAG, "resumeListAdd param is null.");
            return;
        }
        boolean isSend = SafeInterfaceUtils.getBundleBoolean(bundle, "resume_issend");
        CspLog.infoFormat(TAG, "issend: = %{public}b", isSend);
        long sdkMsgId = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "resume_msgId");
        long mmsMsgId = FeatureManager.getBackgroundRcsTransaction().getMmsMsgId(sdkMsgId, 2, getContext());
        // An id already present in either list is only logged. This keeps a message from being
        // queued twice, or from being both resent and accepted.
        if (!attachmentNames.containsKey(mmsMsgId) && !receiveList.contains(mmsMsgId)) {
            if (isSend) {
                String resumePath = SafeInterfaceUtils.getBundleString(bundle, "resume_path");
                CspLog.infoFormat(TAG, "++++ sdkMsgId %{public}d + sendpath %{public}s", sdkMsgId, resumePath);

                attachmentNames.put(mmsMsgId, resumePath);
            } else {
                receiveList.add(mmsMsgId);
            }
            return;
        }
        CspLog.warn(TAG, "mSendList or mReceiveList contains the same sdkMsgId");
    }

    private void updateTransferProgress(final Bundle bundle) {
        if (messageAdapter != null && bundle != null) {
            final long msgId = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "ft.msg_id");
            final long totalSize = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "rcs.ft.progress.totalsize");
            final long currentSize = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "rcs.ft.progress.currentsize");
            final RcsGroupChatMessageRecyclerView messageRecyclerView = messageAdapter.recyclerView;
            final RcsFileTransGroupMessageListItem fileTransGroupMessageListItem;
            // instanceof also fails on null, so with no recycler view the item is null. It is
            // still passed on to refreshMessageItem.
            if (messageRecyclerView instanceof RcsGroupChatMessageRecyclerView) {
                fileTransGroupMessageListItem = this.findFileTransItem(msgId, messageRecyclerView);
            } else {
                fileTransGroupMessageListItem = null;
            }
            this.refreshMessageItem(currentSize, totalSize, fileTransGroupMessageListItem);
            this.setAttachmentTimestamps(currentSize, totalSize, messageAdapter.findMessage(msgId));
        }
    }

    private void updateActionBarParam(boolean isLandscape) {
        View view = this.rootView;
        if (view == null) {
            CspLog.d(TAG, "updateActionBarParam failed, root view is null.");
            return;
        }

        if ((view = view.findViewById(R.id.split_actionbar_parm)) == null) {
            return;
        }

        if (LayoutUtils.isTransparentActionBar(this.getContext())) {
            view.setBackground(this.getContext().getResources().getDrawable(R.color.background_transparent));
        }

        // Padding is zero only off fold or pad devices and when isLandscape is true. In every other case it
        // is the status bar height for the current window mode.
        int topPadding = !HwMessageUtils.isFullFoldScreenOrDeviceForPad() && isLandscape ? 0 : LayoutUtils.getStatusBarHeight();

        // setPaddingRelative is skipped when the padding is unchanged, so no extra layout request
        // is made.
        if (topPadding != view.getPaddingTop()) {
            view.setPaddingRelative(0, topPadding, 0, 0);
        }
    }

    private void updateAddAttachView() {
        if (this.isGroupChatAvailable()) {
            this.addAttachButton.setClickable(true);
            this.addAttachButton.setEnabled(true);
            this.addAttachButton.setOnClickListener(this);
            this.addAttachButton.setImageResource(R.drawable.btn_accessories);
        } else {
            this.addAttachButton.setClickable(false);
            this.addAttachButton.setEnabled(false);
            this.addAttachButton.setImageResource(R.drawable.btn_accessories_disable);

            // An open media picker is closed once attaching becomes unavailable, so it cannot stay
            // usable while the button is disabled.
            if (this.inputPanel.isShowing()) {
                this.inputPanel.showMediaPicker(false, false);
                this.inMultiWindow = false;
            }
        }

        this.updateEmojiAddView();
    }

    private void updateEmojiAddView() {
        if (this.addEmojisButton != null) {
            if (!this.isGroupChatAvailable()) {
                this.addEmojisButton.setClickable(false);
                this.addEmojisButton.setEnabled(false);
                this.addEmojisButton.setOnClickListener(null);
                this.addEmojisButton.setImageResource(R.drawable.ic_enter_emoji_expression_disable);

                // Disabling emoji also clears the input lock. Because of that, the keyboard icon
                // check below can only match while emoji is enabled.
                if (this.inputLocked) {
                    this.bottomViewStub.setVisibility(View.GONE);
                    this.inputLocked = false;
                }
            } else {
                this.addEmojisButton.setClickable(true);
                this.addEmojisButton.setEnabled(true);
                this.addEmojisButton.setOnClickListener(this);
                this.addEmojisButton.setImageResource(R.drawable.ic_enter_emoji_expression);
            }

            if (this.inputLocked) {
                this.addEmojisButton.setImageResource(R.drawable.rcs_audio_key_board);
            }
        }
    }

    private void updateFullSrteenButtonState() {
        if (this.isDetached()) {
            return;
        }

        // Four or more lines always show the button. Exactly three lines shows the enable icon
        // only once per pending flag, because the flag is consumed here. Fewer lines hide it.
        if (this.messageEditor.getLineNumber() >= 4) {
            this.showFullScreenButton();
        } else if (this.messageEditor.getLineNumber() == 3 && this.fullScreenIconPending) {
            this.fullScreenIconPending = false;
            this.showEnableFullScreenIcon();
        } else {
            this.hideFullScreenButton();
        }
    }

    private void updateInfoFromAdapter() {
        if (this.getActivity() == null) {
            return;
        }

        String title = this.titleProvider.getName();
        this.setBackButton();

        if (this.accountReady) {
            this.actionBar.setActionBarTitle(title);
            // The subtitle shows this value minus one, and that number also picks the plural form.
            // For example, 5 shows a count of 4. Zero or a negative value shows 0.
            int groupSize = this.groupNumber;

            if (groupSize > 0) {
                this.actionBar.setSubtitle(this.getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, groupSize - 1, groupSize - 1));
            } else {
                this.actionBar.setSubtitle(this.getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, 0, 0));
            }
        } else {
            this.updateSubtitle(title, true);
        }

        // While the list is in edit mode the group message menu is not shown.
        if (messageRecyclerView != null && messageRecyclerView.isInEditMode()) {
            return;
        }

        this.showMessageMenuForGroup();
    }

    private void updateRcsMode() {
        Intent intent = new Intent();
        intent.putExtra("send_mode", 1);
        intent.putExtra("force_set_send_mode", true);
        FeatureManager.getBackgroundRcseMmsExt().updateRcsMode(intent);
    }

    private void updateThreadIdIfRunning() {
        if (hasPendingSend && MessagingNotification.getRcsNotification() != null) {
            RcsMessagingNotification notification = MessagingNotification.getRcsNotification();
            notification.updateThreadId(this.threadId, 3L);
        }
    }

    private void dispatchCancelableMessage(CancelableMessage message) {
        if (message.getType().equals("rcs_group_text")) {
            sendGroupMessage(message);
        } else if (message.getType().equals("rcs_group_file")) {
            checkMessageInBackground(message);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data, boolean addToMms) {
        // A picked contact comes back as a vCard file to send
        if (requestCode == 116 && data != null) {
            // The picked contact is swapped for a vCard intent and rerouted to code 120. This must
            // happen before the dispatch below so the file path handles it. A null result under
            // 116 matches no branch.
            data = RcsFileUtils.buildFileIntent(getContext(), "vcard_temp.vcf");
            requestCode = 120;
        }
        // Read once here and passed to every send path taken below.
        boolean cancelEnabled = PreferenceUtils.isCancelSendEnable(getContext());
        // Dispatch by request code. 110 calendar, 111 contacts, 117 full screen, 124 map, 144
        // selected items, 150 forward file, 10001 input panel, 150222 chosen files, 150224 video
        // preview, 120 picked file, 121 common phrase.
        if (requestCode != 110) {
            if (requestCode != 111) {
                if (requestCode != 117) {
                    if (requestCode != 124) {
                        if (requestCode != 144) {
                            if (requestCode != 150) {
                                if (requestCode != 10001) {
                                    if (requestCode != 150222) {
                                        if (requestCode != 150224) {
                                            if (requestCode != 120) {
                                                if (requestCode == 121) {
                                                    if (data != null && data.getExtras() != null) {
                                                        Object phraseParam = data.getExtras().get("COMMON_PHRASE");
                                                        if (phraseParam instanceof CharSequence) {
                                                            this.messageEditor.insertPhrase(
                                                                    (CharSequence) phraseParam);
                                                        }
                                                    }
                                                } else {
                                                    switch (requestCode) {
                                                        case 100:
                                                        case 102:
                                                        case 104:
                                                        case 105:
                                                            handlePickedFile(data, cancelEnabled);
                                                            break;
                                                        case 101:
                                                            takePictureAndSend();
                                                            break;
                                                        case 103:
                                                            handleVideoCaptured(data);
                                                            break;
                                                        default:
                                                            switch (requestCode) {
                                                                case 160125:
                                                                case 160126:
                                                                    if (draftForwardHandler != null) {
                                                                        draftForwardHandler.forwardMessage(data);
                                                                    }
                                                                    break;
                                                                case 160127:
                                                                    if (forwardSender != null) {
                                                                        forwardSender.forwardMessages(data);
                                                                    }
                                                                    break;
                                                                default:
                                                                    // 170000 and 170001 are acted on only when both the
                                                                    // feature flag and forward support are on. Otherwise
                                                                    // they are ignored.
                                                                    if (FeatureFlags.isEnabled() && MmsConfig.isForwardSupported()
                                                                            && (requestCode == 170000 || requestCode == 170001)) {
                                                                        dealForwardWithIntent(requestCode, data);
                                                                    }
                                                                    break;
                                                            }
                                                            break;
                                                    }
                                                }
                                            } else {
                                                this.handlePickedFile(data, cancelEnabled);
                                            }
                                        } else {
                                            this.handleFileTransferIntent(data, cancelEnabled);
                                        }
                                    } else {
                                        this.handleMultiSendIntent(data, cancelEnabled);
                                    }
                                } else {
                                    inputPanel.onActivityResult(requestCode, resultCode, data);
                                }
                            } else {
                                FeatureManager.getBackgroundRcsTransaction().sendFileForForward(data, cancelEnabled, this, this, 2);
                            }
                        } else {
                            this.handleSelectedItems(data);
                        }
                    } else if (data != null && RcsMapLoaderFactory.getLoader(this.getContext()) != null) {
                        RcsMapLoaderFactory.getLoader(this.getContext()).handleResult(data, this.groupId);
                    }
                } else {
                    this.handleFullScreenIntent(data);
                }
            } else {
                this.handlePickContacts(data);
            }
        } else {
            handleCalendarIntent(data, addToMms);
        }
        // Set for every result, including codes that matched nothing, so the list jumps to the end
        // on the next update.
        forceScrollToEnd = true;
    }

    private void translateViewIfIdle(int translationY) {
        if (!this.mAnimating) {
            int state = this.displayState;
            // The view is translated only when no animation runs and displayState is 0 or 2.
            if (state != 0 && state != 2) {
                return;
            }

            this.setViewTranslation(translationY);
        }
    }

    private void clearResumeLists() {
        this.attachmentNames.clear();
        this.receiveList.clear();
    }

    private void updateFileTransStatus(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        final long msgId = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "ft.msg_id");
        final String ftStatus = SafeInterfaceUtils.getBundleString(bundle, "rcs.ft.status");

        int errorCode = 0;

        // Only these two statuses map to an error code. Every other status, null included, resets
        // the attachment status to 0.
        if ("compress_over_size".equals(ftStatus)) {
            errorCode = 1024;
        } else if ("compressed_error".equals(ftStatus)) {
            errorCode = 1001;
        }

        // The list state is refreshed before the items are looked up, so the lookup sees the
        // current cursor.
        this.restoreListState(bundle);
        Pair<RcsGroupChatMessageListItem, RcsFileTransGroupMessageListItem> listItemPair = null;

        if (messageAdapter != null) {
            RcsGroupChatMessageRecyclerView recyclerView = messageAdapter.recyclerView;
            if (recyclerView instanceof RcsGroupChatMessageRecyclerView) {
                listItemPair = this.findListItemPair(msgId, recyclerView);
            }
        }

        // Both views of the message must be on screen. If either is missing, the status change is
        // not shown.
        if ((listItemPair != null) && listItemPair.first != null && listItemPair.second != null) {
            RcsChatMessage rmccItem = listItemPair.second.getMessageItem();
            RcsFileTransMessageData rcsFileTransMessageData = rmccItem.getFileTransData();

            if (rcsFileTransMessageData != null) {
                // The status is written into the shared item before both views rebind from it, so
                // the two views agree.
                rcsFileTransMessageData.setAttachmentStatus(errorCode);
            }

            listItemPair.first.bindFileItem(rmccItem);
            listItemPair.second.bindMessage(rmccItem);
        }
    }

    private void showMessageMenuFor(CancelableMessage message) {
        if (HwMessageUtils.isSplitOn()) {
            Context context = getContext();

            if (context instanceof ConversationList) {
                LayoutUtils.showMessageDialog(context, message, this);
                return;
            }
        }

        LayoutUtils.showMessageDialog(getContext(), message, null);
    }

    private void clearAnimating() {
        this.mAnimating = false;
    }

    /**
     * Resends the queued outgoing files, then accepts the queued incoming ones. A file that cannot
     * be found ends the whole method at once. In that case the receive list is not processed,
     * nothing is cleared and notification 789 stays. A RuntimeException has the same effect.
     */
    private void sendResumedMessages() {
        try {
            for (Map.Entry<Long, String> entry : attachmentNames.entrySet()) {
                String path = entry.getValue();
                long msgId = entry.getKey();

                CspLog.i(TAG, "resumeListSend path =  " + path);
                FileInfo fileInfo = FeatureManager.getBackgroundRcsTransaction().getFileInfoByData(getContext(), path);
                if (fileInfo == null) {
                    CspLog.d(TAG, " Can't find file represented by this Uri : ");
                    return;
                }
                // The old message is deleted before the file is sent again, so the resend does not
                // add a second copy.
                FeatureManager.getBackgroundRcsTransaction().deleteChatGroupMessage(msgId, 2, getContext());
                boolean fullSizeFlag = getMessageEditor().getFullSizeFlag();
                boolean cancelEnabled = PreferenceUtils.isCancelSendEnable(getContext());
                FeatureManager.getBackgroundRcsTransaction().preSendGroupFile(fileInfo, this.threadId, fullSizeFlag, cancelEnabled, this);
            }

            int size = receiveList.size();
            for (int i = 0; i < size; i++) {
                // Entries are the boxed longs added by addResumeListEntry.
                long longValue = (Long) receiveList.get(i);
                FeatureManager.getBackgroundRcsTransaction().acceptFile(longValue, 2L);
            }

            // The lists are cleared only after both loops finish.
            clearResumeLists();
            MessagingNotification.cancelNotification(this.getContext(), 789);
        } catch (RuntimeException unused) {
            CspLog.d(TAG, "Method multiSend failed.");
        }
    }

    private void restoreListState(Bundle bundle) {
        GroupChatAdapter recyclerAdapter = this.messageAdapter;
        if (recyclerAdapter != null) {
            DimensionUtils.refreshFileTransItem(bundle, this.messageRecyclerView, recyclerAdapter.getCursor());
        }
    }

    private void runWithDraftSaved(Runnable runnable) {
        // A draft is saved only when the editor text is empty and the group is not disabled. The
        // runnable always runs afterwards.
        if (TextUtils.isEmpty(messageEditor.getText().toString())) {
            if (!groupDisabled) {
                this.saveDraft(true);
            }
        }

        runnable.run();
    }

    private void clearPageListener() {
        if (HwMessageUtils.isSplitOn()) {
            if (this.inputLocked) {
                this.hideMediaPicker();
            }

            if (this.emojiViewPager != null) {
                this.emojiViewPager.setOnPageChangeListener(null);
            }
        }
    }

    private void logScale() {
        logCurrentScale("RcsGroupChatComposeMessageFragment");
    }

    private void saveFileMessage(RcsChatMessage rmccItem) {
        if (rmccItem != null) {
            File file = rmccItem.getFile();
            if (file == null) {
                Toast.makeText(this.getContext(), R.string.text_file_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }

            // Saving is skipped with no message while the file is still being sent or received.
            if (rmccItem.isSending() || rmccItem.isReceiving()) {
                return;
            }

            RcsFileTransMessageData fileTransData = rmccItem.getFileTransData();

            // Without transfer data nothing is saved and no result is shown.
            if (fileTransData != null) {
                FeatureManager.getBackgroundRcsTransaction().showFileSaveResult(this.getContext(), MimeTypeUtils.saveFile(this.getContext(), file, fileTransData.getFileUri()));
            }

            return;
        }

        CspLog.d(TAG, "ftGroupMsgItem is null!");
    }

    private void handleVideoCaptured(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri videoUri = intent.getData();
        if (videoUri == null) {
            CspLog.d(TAG, "onAcitivityResult:videoUri is null");
            return;
        }
        String path = FeatureManager.getBackgroundRcsTransaction().getPath(getContext(), videoUri);
        if (TextUtils.isEmpty(path)) {
            CspLog.d(TAG, "onAcitivityResult:path is isEmpty");
            return;
        }
        CspLog.i(TAG, "onActivityResult case REQUEST_CODE_TAKE_VIDEO data=" + intent + " data.getData()=" + intent.getData());

        FeatureManager.getBackgroundRcsTransaction().showFileSaveResult(getContext(), path);
        Intent videoPreviewIntent = new Intent(getContext(), RcsVideoPreviewActivity.class);

        videoPreviewIntent.putExtra("file_path", path);
        // The preview answers with 150224, which handleActivityResult routes to
        // handleVideoSelection.
        ActivityLauncher.startActivityForResult(this, videoPreviewIntent, 150224);
    }

    private void reloadMessagesAndDraft() {
        loadMessagesAndDraft(2);
    }

    private void hideProgressLater() {
        // Posted to the handler, so the progress is hidden on a later pass of its queue, not
        // within this call.
        this.uiHandler.post(() -> RcsGroupChatComposeMessageFragment.this.hideProgressForGroup());
    }

    private void showSelectedMessageMenu() {
        if (HwMessageUtils.isSplitOn()) {
            Context context = this.getContext();

            if (context instanceof ConversationList) {
                LayoutUtils.showMessageDialog(context, this.selectedMessage, this);
                return;
            }
        }

        LayoutUtils.showMessageDialog(this.getContext(), this.selectedMessage, null);
    }

    private void finishWithoutSaving() {
        this.finishSelf(false);
    }

    private void setLoadingState(boolean loading) {
        this.mIsLoading = loading;
    }

    // The title of a mass chat: its recipients, or the group name before they are known.
    private String getMassChatTitle() {
        if (mMassRecipients.isEmpty()) {
            return groupName;
        }
        return TextUtils.join(getString(com.hihonor.mms.R.string.groupchat_member_name_separate), mMassRecipients);
    }

    // Opens the picture picker; the picked pictures come back with request code 144.
    private void pickImages() {
        try {
            startActivityForResult(LayoutUtils.createImagePickIntent(getActivity(), 5), 144);
        } catch (ActivityNotFoundException e) {
            CspLog.d(TAG, "ActivityNotFoundException when pick images");
            LayoutUtils.showNoActivityToast(getContext());
        }
    }

    // While nothing covers the bottom bar the full-screen button follows the editor; otherwise it
    // is hidden.
    private void updateBottomViewState(boolean idle) {
        if (idle) {
            updateFullSrteenButtonState();
        } else {
            hideFullScreenButton();
        }
    }

    private void logCurrentScale(String tag) {
        CspLog.i(tag, "currentScale = " + currentScale + ", scaleStep = " + scaleStep);
    }

    private final Runnable updateRcsEnableRunnable = this::updateRcsEnable;

    // Posts the RCS state update to the main thread, replacing one still pending.
    private void updateRcsStateInMain(boolean delayed) {
        uiHandler.removeCallbacks(updateRcsEnableRunnable);
        uiHandler.postDelayed(updateRcsEnableRunnable, delayed ? 300L : 0L);
    }

    private void removeUpdateRcsEnableRunnable() {
        uiHandler.removeCallbacks(updateRcsEnableRunnable);
    }

    // Reapplies the host's navigation bar padding when this screen shows.
    private void updateNavBarSpliteOn(boolean visible, boolean insAvailable) {
        Activity activity = getActivity();
        if (visible && activity != null) {
            NavigationBarUtils.applyPaddingIfSplitOff(activity, isInLandscape(), insAvailable);
        }
    }

    // Closes the floating text toolbar of a pressed message.
    private void hideComposeToolbar() {
        if (floatingActionMode != null) {
            floatingActionMode.finish();
            floatingActionMode = null;
        }
    }

    // The selected messages were handed on for forwarding: the selection mode ends.
    private void sendForwardNotice() {
        if (messageRecyclerView != null && messageRecyclerView.isInEditMode()) {
            messageRecyclerView.exitEditMode();
        }
    }

    private void createGroupWithFiles(Context context, Intent intent, long givenThreadId, final String targetGroupId) {
        String groupId = SafeInterfaceUtils.getIntentStringExtra(intent, "groupId");
        CspLog.i(TAG + " FileTrans: ", "begin create group chat ");
        final ArrayList<Uri> tempUri = new ArrayList<>();

        // Every element is checked before anything is sent. A single non-Uri entry returns early
        // and sends none of the batch.
        final int tempUriSize = mPendingUris.size();
        boolean isSendStatus = false;

        for (int i = 0; i < tempUriSize; i++) {
            if (!(mPendingUris.get(i) instanceof Uri)) {
                CspLog.d(TAG + " FileTrans: ", "mPicUriList is not uri list");
                return;
            }

            Uri uri = mPendingUris.get(i);

            if (ValidCheckUtils.isVcardUri(uri, intent)) {
                uri = FeatureManager.getBackgroundRcsTransaction().changeVcardFileToLocalUri(uri, context);
            } else if (ValidCheckUtils.isVcalendarIntent(intent) && FeatureManager.getBackgroundRcsTransaction().isNeedToSaveFile(uri)) {
                uri = FeatureManager.getBackgroundRcsTransaction().saveVcalendarAsLocalFile(uri, context);
            }

            tempUri.add(uri);
        }

        forceScrollToEnd = true;
        // A thread id of 0 means none was given, so it is looked up from the group id in the
        // intent.
        final long tmpThreadId = givenThreadId == 0 ? FeatureManager.getBackgroundRcsTransaction().getSdkThreadIdByMassId(context, groupId) : givenThreadId;

        // Files go out once per key; unknown keys are sent
        if (targetGroupId != null && sendStatusMap.containsKey(targetGroupId) ? !sendStatusMap.get(targetGroupId) : !isSendStatus) {
            boolean cancelEnabled = PreferenceUtils.isCancelSendEnable(context);
            // The send uses request code 150222, the same code that handleActivityResult routes to
            // handleFilesChosen.
            FeatureManager.getBackgroundRcsTransaction().rcsSendGroupAnyFiles(context, tempUri, tmpThreadId, targetGroupId, STATUS_REQUESTED, cancelEnabled, this, this, 2);
            sendStatusMap.put(targetGroupId, true);
        }
    }

    protected void updateImmersionVisibility() {
        if (!this.draftSuppressed) {
            MultiModeRecycleView multiModeRecycleView = this.messageRecyclerView;

            // A missing recycler view counts as not being in edit mode.
            if (multiModeRecycleView != null ? !multiModeRecycleView.isInEditMode() : true) {
                this.bottomImmersionParent.setVisibility(View.VISIBLE);
            }
        } else if (this.groupStatus == 34 && this.isActiveGroup) {
            this.bottomImmersionParent.setEnabled(false);
        } else {
            this.bottomImmersionParent.setVisibility(View.GONE);
        }
    }

    public void updateNavigationPadding() {
        boolean isNavBarAtBottom;
        boolean isFoldOrPad = HwMessageUtils.isFullFoldScreenOrDeviceForPad();
        boolean useLandscapeBar = true;
        // useLandscapeBar stays true only off fold or pad devices, and only when the list is in edit mode or
        // the screen is landscape.
        if (isFoldOrPad || !this.messageRecyclerView.isInEditMode() && !this.isInLandscape()) {
            useLandscapeBar = false;
        }

        // The second flag passed to the navigation bar update is always true.
        isNavBarAtBottom = true;
        NavigationBarUtils.updateNavigationBar(this.getActivity(), useLandscapeBar, isNavBarAtBottom);
    }

    protected void setupEditModeListener() {
        if (this.messageRecyclerView != null) {
            this.messageRecyclerView.setOnEditModeListener(
                    (longs, stringArray, longArray) -> this.showRecipientChooser(longs, stringArray, longArray));
        }
    }

    protected Cursor cursor;
    private boolean isFromGroupList;
    private BackgroundTaskRunner asyncDialog;
    private Runnable refreshRunnable;
    private Runnable finishRunnable;

    private boolean pickerVisible = false;
    private boolean composeEnabledFlag;
    protected boolean hasGroupTopic;
    private boolean copyEnabled = false;
    private boolean deleteEnabled = false;
    private boolean saveEnabled = false;
    private boolean audioPickMode = false;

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
                cursor = QueryUtils.query(getContext(), GROUPS_URI,
                        null, "name = ?",
                        new String[]{this.groupId}, null);
            } else if (this.globalGroupId != null) {
                cursor = QueryUtils.query(getContext(), GROUPS_URI,
                        null, "global_group_id = ?",
                        new String[]{this.globalGroupId}, null);
            } else {
                cursor = QueryUtils.query(getContext(), GROUPS_URI,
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
            cursor = QueryUtils.query(getContext(),
                    conversationsUri, new String[]{"_id"},
                    "recipient_ids = ?",
                    new String[]{this.groupId},
                    null);
            if (cursor != null) {
                final int rcsThreadColumnIndex = cursor.getColumnIndexOrThrow("_id");
                if (cursor.moveToFirst()) {
                    conversationId = cursor.getLong(rcsThreadColumnIndex);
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

    protected MagicActionBar createMagicActionBar(View view, boolean isLandscape) {
        MagicActionBar magicActionBar = null;
        // In split mode the action bar is bound to the top view of this layout; otherwise it has
        // no anchor view.
        if (HwMessageUtils.isSplitOn() && view != null) {
            updateActionBarParam(isLandscape);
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
        this.attachmentEditorView.setVisibility(View.VISIBLE);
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
        return DimensionUtils.getGroupDisplayName(getContext(), this.groupId);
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
                CancelableMessage cancelableMessage = groupChatAdapter.getMessage(num, cursor);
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

    public void delaySetAttachment(ArrayList<Uri> uris, int type, boolean z) {
        // The boolean argument is ignored; the selected items are handled 500 ms later on the UI
        // handler.
        uiHandler.postDelayed(() -> addItemsToEditor(uris, type), 500);
    }

    @Override
    public void setSendLocked(boolean clear) {
        RcsGroupChatRichMessageEditor messageEditor = this.messageEditor;
        if (messageEditor != null) {
            messageEditor.setFullSizeFlag(clear);
        }
    }

    public void postRefresh() {
        Activity activity = getActivity();
        // Does nothing once the fragment is detached from its activity.
        if (activity != null) {
            activity.runOnUiThread(this.resetMessageRunnable);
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
        if (this.floatingActionMode != null) {
            this.floatingActionMode.finish();
            this.floatingActionMode = null;
            return true;
        }

        return false;
    }

    @Override
    public void refreshMessageList() {
        getActivity().runOnUiThread(this.delayedUpdateRunnable);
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
        // Edit mode is left only when this is the default SMS app.
        if (this.isDefaultSmsApp && this.messageRecyclerView.isInEditMode()) {
            this.messageRecyclerView.exitEditMode();
        }

        // A vCard intent only resets vCard mode and returns before the draft is saved or the group
        // reloaded.
        if (SafeInterfaceUtils.getIntentBooleanExtra(newIntent, "vcard", false)) {
            hideMediaPicker();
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
            registerGroupCreateReceiverForFiles(newIntent, 0L, SafeInterfaceUtils.getIntentStringExtra(newIntent, "bundle_group_id"));
            ThemeDrawableCache.showToast(R.string.ft_send_wait_create_group, Toast.LENGTH_LONG);
        }
        readLocationData(newIntent);
        if (this.attachmentLoader != null) {
            registerGroupCreateReceiverForLocation(newIntent);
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
        // landscapeOrientation set and not multi-window.
        this.splitActionBar.setVisibility(((!HwMessageUtils.isSplitOn())
                && this.landscapeOrientation && (!isInMultiWindowMode())) ?
                View.GONE : View.VISIBLE);
        this.actionBar.setEditMenuInline((!HwMessageUtils.isSplitOn())
                && this.landscapeOrientation && (!isInMultiWindowMode()));
        this.actionBar.setSecondaryMenuVisible(false);
        this.actionBar.setStartIcon(true, getContext().getDrawable(R.drawable.ic_public_cancel), v -> this.messageRecyclerView.exitEditMode());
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
            ThemeDrawableCache.showToast(R.string.rcs_im_resend_error_message, Toast.LENGTH_SHORT);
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
    public void scheduleLayoutUpdate(int type) {
        // Each call posts its own message after 300 ms; earlier pending messages are not removed.
        Message message = uiHandler.obtainMessage(1006);
        message.arg1 = type;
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
    /**
     * Static, so it outlives the activity that set it. It is cleared as soon as one new fragment
     * uses it, so only one fragment sends pending files on the strength of it.
     */
    private boolean messagesVisible = true;
    private ActionMode floatingActionMode = null;
    protected boolean isMultiSelect = false;
    private AlertDialog mPendingAlertDialog;
    private ImeTranslateListener mImeTranslateHelper;
    private BroadcastReceiver mConnectionReceiver = null;
    private HwSimUtils.SimStateCallback mConnectionCallback = null;
    private SoftInputPaddingHelper mGlobalLayoutHelper = null;
    private PendingLocation attachmentLocation;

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

    public PendingLocation getAttachmentLocation() {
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
     * The main action bar's menu is used only when split mode is off, landscapeOrientation is set and the
     * window is not in multi-window mode. In every other case the split action bar's menu is used.
     * onConfigurationChanged shows and hides the two bars by the same rule.
     */
    protected Menu getResetMenu() {
        return !HwMessageUtils.isSplitOn() && this.landscapeOrientation && !this.isInMultiWindowMode() ? this.actionBar.getMenu() : this.splitActionBar.getMenu();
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
        // The callback is built once and reused. The receiver registered here is unregistered in onStop.
        if (this.mConnectionCallback == null) {
            this.mConnectionCallback = new HwSimUtils.SimStateCallback() {
                @Override
                public void onSimStateChanged(int slotId) {
                    RcsGroupChatComposeMessageFragment.this.updateSendButtonState();
                    RcsGroupChatComposeMessageFragment.this.checkPendingAttachment();
                }

                @Override
                public void onAirplaneModeChanged() {
                    RcsGroupChatComposeMessageFragment.this.refreshComposeState();
                    RcsGroupChatComposeMessageFragment.this.checkPendingAttachment();
                }
            };
        }

        this.singleSimChangeReceiver = HwSimUtils.registerSimStateReceiver(this.getContext(), this.mConnectionCallback);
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
        this.inputPanel = new ConversationInputManager(this.getActivity(), this.getActivity().getFragmentManager(), this.attachmentCallback);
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
            this.queryMassRecipients();
            boolean isNewGroupChat = SafeInterfaceUtils.getIntentBooleanExtra(intent, "is_new_group_chat", false);
            if (isNewGroupChat) {
                this.showKeyboardAfterLayout();
            }
        }

        boolean isShareOrForward = SafeInterfaceUtils.getIntentBooleanExtra(intent, "isShareOrForward", false);
        if (isShareOrForward) {
            this.showKeyboardAfterLayout();
        }

        RcsMessagingNotification.cancelGroupNotification(this.getContext(), this.groupId);
        this.mNarStatusContentObserver.registerNarObserver(this.getContext());
        this.mPendingUris = this.getUriListExtraFormIntent(intent, "bundle_pic_uri");
        this.initResourceRefs();
        this.registerConnectivityReceiver();
        // There are three ways to send pending pictures. With RCS enabled they are sent at once.
        // If an earlier activity already saw the group-created broadcast, they are sent and the
        // list is cleared. Otherwise sending waits until the group is created.
        if (this.mPendingUris != null) {
            if (this.isRcsEnabled()) {
                this.createGroupWithFiles(this.getContext(), intent, this.threadId, this.groupId);
            } else if (oldActivityCreateReceived) {
                CspLog.i("RcsGroupChatComposeMessageFragment", " has received GroupChatBroadCast in pre activity, the group is created");
                oldActivityCreateReceived = false;
                this.createGroupWithFiles(this.getActivity(), intent, this.threadId, this.groupId);
                this.mPendingUris = null;
            } else {
                this.registerGroupCreateReceiverForFiles(intent, this.threadId, this.groupId);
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
                this.registerGroupCreateReceiverForLocation(intent);
            }
        }

        this.initComposeView();
        this.attachmentPreview = this.rootView.findViewById(com.hihonor.mms.R.id.attachment_draft_view);
        this.attachmentPreview.bindEditor(this.messageEditor, this.attachmentCallback);
        this.attachmentPreview.setLanuchMeasureChild(true);
        this.handleVCalendarIntent(intent);
        this.initNestScrollView();
        if (this.groupDisabled) {
            ThemeDrawableCache.showToastText(this.getString(com.hihonor.mms.R.string.groupchat_closed_prompt), Toast.LENGTH_SHORT);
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
        this.updateImmersionVisibility();
        this.mGlobalLayoutHelper.attachToView(this.bottomImmersionParent);
        this.mGlobalLayoutHelper.setOnGlobalLayoutCallBack(this::onWindowModeChanged);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The media picker and keyboard are handled for every result, including cancelled ones,
        // before the result code is checked.
        boolean animate = this.hideMediaPickerOnActivityResult(requestCode, resultCode, data);
        this.handleKeyboardAfterDialog(animate);
        // Any result other than Activity.RESULT_OK (-1) stops here.
        if (resultCode != Activity.RESULT_OK) {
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
            this.handleMentionIntent(data);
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
            // draftReloadPending flag is cleared first.
            this.draftReloadPending = false;
            CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
            this.handleActivityResult(requestCode, resultCode, data, animate);
        }
    }

    @Override
    public void onAnimationEnd(int keyboardHeight) {
        // Heights up to SafeInsetsUtils.MIN_KEYBOARD_HEIGHT count as a closed keyboard and reset
        // the display state to 0.
        this.mAnimating = false;
        if (keyboardHeight > SafeInsetsUtils.MIN_KEYBOARD_HEIGHT) {
            if (this.fullScreenMode) {
                this.setDisplayState(DisplayState.KEYBOARD);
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
            this.setDisplayState(DisplayState.IDLE);
        }

    }

    @Override
    public void onAnimationPrePare() {
        // checkAnimationState runs 300 ms later whether or not onAnimationEnd has cleared
        // mAnimating by then.
        this.mAnimating = true;
        this.uiHandler.postDelayed(() -> {
            RcsGroupChatComposeMessageFragment.this.clearAnimating();
        }, 300L);
        CspLog.i("RcsGroupChatComposeMessageFragment", "mLastDisplayState = " + this.mLastDisplayState);
        // Bottom padding is cleared only when leaving display state 3 or 1.
        if (this.mLastDisplayState == DisplayState.MEDIA_PICKER || this.mLastDisplayState == DisplayState.EMOJI) {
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
            this.setDisplayState(DisplayState.IDLE);
            this.isMultiSelect = false;
            if (this.floatingActionMode != null) {
                this.floatingActionMode.finish();
                this.floatingActionMode = null;
                return true;
            } else if (this.messageRecyclerView.isInEditMode()) {
                this.messageRecyclerView.exitEditMode();
                this.refreshFromAdapter();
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
                    ThemeDrawableCache.getInstance().showCancelableToast(getContext(), com.hihonor.mms.R.string.mms_function_not_available, Toast.LENGTH_SHORT);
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
                        setDisplayState(DisplayState.KEYBOARD);
                        showKeyboard();
                        delayHideMediaPicker();
                        inMultiWindow = false;
                    } else {
                        setDisplayState(DisplayState.MEDIA_PICKER);
                        inputPanel.showMediaPicker(true, false);
                        hideKeyboard();
                        attachmentEditorView.setVisibility(View.VISIBLE);
                        addEmojisButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                        refreshEditor();
                        if (audioPicker != null && audioPicker.getCurrentView() == MODE_TYPE_INPUT_BACK) {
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
                sendComposingState();
                boolean result = false;

                // With no text and no attachment, the button toggles the audio picker's view. With
                // content, it forces view 3 unless already there. In both cases a true result
                // means the view changed and nothing is sent.
                if (audioPicker != null) {
                    CspLog.i("RcsGroupChatComposeMessageFragment", "onClick:RcsAudioMessage currentview is:" + audioPicker.getCurrentView());
                    if (!this.messageEditor.hasText() && !this.messageEditor.hasAttachment()) {
                        result = audioPicker.switchView();
                    } else if (audioPicker.getCurrentView() != MODE_TYPE_SEND) {
                        SendController.setCurrentView(MODE_TYPE_SEND);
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
                    if (audioPicker.getCurrentView() == MODE_TYPE_INPUT_BACK) {
                        attachIcon.setContentDescription(this.getContext().getString(com.hihonor.mms.R.string.duoqu_back_to_input_bar));
                        attachmentEditorView.setVisibility(View.GONE);
                        addEmojisButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                        if (inputLocked) {
                            hideMediaPicker();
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

                        if (audioPicker.getCurrentView() == MODE_TYPE_VOICE) {
                            attachIcon.setContentDescription(this.getContext().getString(com.hihonor.mms.R.string.touch_voice_button_for_talkback));
                        }

                        attachmentEditorView.setVisibility(View.VISIBLE);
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
        this.updateImmersionVisibility();
        // In list edit mode without split screen, the menus are rebuilt for the new configuration.
        // Exactly one of the two action bars is left visible.
        if (!HwMessageUtils.isSplitOn() && this.messageRecyclerView.isInEditMode()) {
            this.resetConfiguration(newConfig);
            this.contextMenuHandler.onPrepareOptionsMenu();
            this.splitActionBar.setVisibility(!this.landscapeOrientation || this.isInMultiWindowMode() ? View.VISIBLE : View.GONE);
            this.actionBar.setMenuVisible(this.landscapeOrientation && !this.isInMultiWindowMode());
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
        if (this.floatingActionMode != null) {
            this.floatingActionMode.finish();
            this.floatingActionMode = null;
        } else {
            this.updateComposeStartIcon();
            if (MmsConfig.isEmojiPaddingEnabled() && !SafeInsetsUtils.isSafeInsetsApplied()) {
                this.applyEmojiPadding();
            }

            this.setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
            if (this.displayState == DisplayState.KEYBOARD) {
                // The view shifts by the landscape keyboard height when landscapeOrientation is set, and
                // otherwise by the height stored for the current screen mode. The shift is applied
                // only when positive and outside multi-window mode.
                int translate = this.landscapeOrientation ? this.keyboardHeightLandscape : LayoutUtils.getKeyboardHeight(this.getContext(), LayoutUtils.getScreenMode(this.getContext()));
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
    private boolean pendingMessageLoad;
    private LinearLayout attachmentContainer;
    private int mLastPosition;
    private HwTextView subjectView;
    private boolean keyboardShowing;
    private boolean actionBarMenuVisible;
    private boolean keyboardPaddingApplied;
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

    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The options menu is invalidated so onPrepareOptionsMenu runs again. Returning false
        // leaves the key to default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            getActivity().invalidateOptionsMenu();
        }
        return false;
    }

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
            long timeInterval = System.currentTimeMillis() - MmsPlatformUtil.getLastSyncTime();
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
        MainHandler.getInstance().execute(this::refreshComposeState);
        FeatureManager.getRcsEventRegister().registerReceiver("group_chat_view", this.groupEventHandler);
        // Forward helpers exist only when forwarding is supported. Otherwise the
        // processSelectedMessages methods return false.
        if (FeatureFlags.isForwardSupported()) {
            if (draftForwardHandler == null) {
                draftForwardHandler = new GroupForwardHelper();
            }
            if (forwardSender == null) {
                forwardSender = new GroupForwardHelper();
                forwardHelper = forwardSender;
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
        contextMenuHandler.withOptionMenu(menu).buildOptionMenu();
    }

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
                        titleProvider.onTitleClicked();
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

        if (composeViewGroup != null) {
            composeViewGroup.setOnApplyWindowInsetsListener(null);
        }

        releaseResources();

        unregisterSingleSimChangeReceiver();

        super.onDestroy();

        // When hosted by ConversationList, only the back flag is set and the compose thread is
        // quit. The adapter, the other handlers and the caches below are released only when
        // another activity hosts this fragment.
        if(getActivity() instanceof ConversationList){
            ((ConversationList)getActivity()).setFlagBackToLeft(true);
            quitBackgroundHandler();
        }else{
            if(messageAdapter != null) {
                // The listener is dropped before changeCursor(null), so clearing the cursor cannot
                // call back into a fragment being torn down.
                messageAdapter.setOnDataSetChangedListener(null);
                messageAdapter.changeCursor(null);
                messageAdapter.release();
            }

            removeUpdateRcsEnableRunnable();

            quitBackgroundHandler();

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
        navbarExists = NavigationBarUtils.isNavigationBarExist();
        WindowStateObserver.notifyStateChanged(windowStateCallback);
        CspLog.infoFormat("RcsGroupChatComposeMessageFragment", "onMultiWindowModeChanged originDecorViewHeight = %{public}s, originDecorViewTop = %{public}s, isNavBarExist = %{public}s", decorViewHeight, mediaPickerHeightPx, navbarExists);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A message load held back while drafts were suppressed is started in the background here,
        // and only once, because the flag is cleared first.
        if (draftSuppressed && pendingMessageLoad) {
            pendingMessageLoad = false;
            loadMessagesAsync(threadId);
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
        if(floatingActionMode != null){
            floatingActionMode.finish();
            floatingActionMode = null;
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
        contextMenuHandler.withOptionMenu(menu).onPrepareOptionsMenu();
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
        refreshStateOnResume();
        FeatureManager.getBackgroundRcsTransaction().readGroupChatMessage(groupId);
        runDraftTask(true);
        MessagingNotification.getRcsNotification().updateActiveThread(threadId, 3L);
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
        updateInfoFromAdapter();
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
        // isDefaultSmsApp holds the last default SMS app result. The options menu is rebuilt only
        // when that result changes.
        if (isDefaultAppNew != isDefaultSmsApp) {
            isDefaultSmsApp = isDefaultAppNew;
            getActivity().invalidateOptionsMenu();
        }
        refreshTabs();
        updateInputMode();
        // Posting with zero delay runs the scroll after the work already queued on this handler,
        // not inside onStart.
        uiHandler.postDelayed(()->{scrollToLatestMessage(null, null);},0);

        // Multi-select is left when this app is not the default SMS app.
        if (!isDefaultSmsApp) {
            if (messageRecyclerView != null && messageRecyclerView.isInEditMode()) {
                CspLog.warn("RcsGroupChatComposeMessageFragment", "onStart:: it is not default sms app, exit multi choice mode");
                messageRecyclerView.exitEditMode();
            }
        }
        // Registered here and unregistered in onStop, so the local receiver lives only while the
        // fragment is started.
        initLocalBroadcast();
        if(displayState == DisplayState.KEYBOARD){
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
        draftReloadPending = true;
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
        }
        unregisterSingleSimChangeReceiver();

        MusicFilePlayer.stopPlayback();

        if (mGlobalLayoutHelper != null) {
            mGlobalLayoutHelper.detachFromView();
        }
        updateNavBarSpliteOn(false,true);
    }

    public void setAttachmentLocation(PendingLocation location) {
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
        setDisplayState(DisplayState.IDLE);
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
        // Expects highlightedBlockView and selectedMessage to be set. The framework action mode
        // is hidden at once, so the toolbar from PopupToolbarUtils is the one on screen.
        // floatingActionMode is kept so onPause can finish it.
        floatingActionMode = highlightedBlockView.startActionMode(new FloatingToolbarCallback(), ActionMode.TYPE_FLOATING);
        if (floatingActionMode != null) {
            floatingActionMode.hide(0L);
        }
        // Text and rich text both count as text content for the toolbar.
        boolean hasTextContent = selectedMessage != null
                && selectedMessage.isTextMessage();
        PopupToolbarUtils.showFloatingToolbar(getContext(), highlightedBlockView, selectedMessage.isOutgoingMessage(), hasTextContent);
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
        screenHeight = LayoutUtils.getScreenHeight(getActivity());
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

  private ImeTranslateListener imeTranslateHelper;

  private GeoLocation locationData;

  private boolean rcsEnabled = true;

  protected void onCursorLoaded(final Cursor cursor) {
    // An empty cursor for an existing conversation, while the editor is not active, means the
    // thread has no messages left. The thread id and draft flag are cleared, finishIfEmpty is
    // posted, and the host activity handles back. The cursor is not cached on this path.
    if (conversationId > 0L && cursor != null && cursor.getCount() == 0 && !isEditorActive()) {
      Conversation con = Conversation.get(getContext(), conversationId, false);
      con.clearThreadId();
      con.setDraftState(false);
      MainHandler.getInstance().post(() -> finishWithoutSaving());
      if (getActivity() instanceof RcsGroupChatComposeMessageActivity) {
        ((RcsGroupChatComposeMessageActivity) getActivity()).onBackInvokedCallback();
      } else if (getActivity() instanceof ConversationList) {
        ((ConversationList) getActivity()).onBackInvokedCallback();
      } else {
        CspLog.d("RcsGroupChatComposeMessageFragment", "invalid activity");
      }
    } else {
      // The cursor is cached before onCursorCached so that callback can read it.
      this.cursor = cursor;
      onCursorCached();
    }
  }

  @Override
  public void handleAttachmentSelection(final Context ctx, final ArrayList<String> list) {
    HwMessageUtils.updateRecentContactsToDB(ctx, list);
  }

  public void updateComposeStartIcon() {
    if (messageRecyclerView == null || actionBar == null) {
      return;
    }
    if (messageRecyclerView.isInEditMode()) {
      return;
    }
    // Only a ConversationList host can report split state; any other host counts as not split, so
    // the start icon is shown.
    boolean isSplitState = ((getActivity() instanceof ConversationList)
        ? ((ConversationList) getActivity()).isSplitState() : false);
    actionBar.setStartIconVisible(!isSplitState);
  }

  protected void updateComposeTitle(int titleId) {
    actionBar.setSelectedCount(titleId);
    actionBar.setSubtitle(null);
  }

  public void updateInputMode() {
    int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    // With the input panel or the lock active, only STATE_HIDDEN is set and the resize flag is
    // dropped. Otherwise the default is resize plus hidden, and the keyboard shows only when the
    // intent asks for it.
    if (inputPanel.isPanelShown()) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      return;
    }

    if (inputLocked) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      return;

    }
    if ((getIntent() != null) && MmsPlatformUtil.needShowSoftInput(getIntent())) {
      mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
          | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }
    getActivity().getWindow().setSoftInputMode(mode);
  }

  @Override
  protected void updateRcsEnable() {
    // Group status is recovered before pending attachments are checked. The list is redrawn only
    // while compose is disabled.
    FeatureManager.getBackgroundRcsProfile()
        .recoverOrChangeGroupStatus(groupId, groupStatus);
    checkPendingAttachment();
    if (!isComposeEnabled) {
      messageAdapter.notifyDataSetChanged();
    }
  }

  public void updateViewsPaddingAdaptInNotch() {
    refreshIfEligible();
    if (inputPanel != null) {
      inputPanel.updateNotchPadding();
    }
  }

  public void showErrorDialog(Bundle data) {
    addResumeListEntry(data);
    // The first error builds the dialog. Later errors reuse it by resetting its texts, and nothing
    // happens while it is already showing.
    if (confirmDialog == null) {
      showServerUnavailableDialog();
    } else if (!confirmDialog.isShowing()) {
      confirmDialog.setTitle(getContext().getResources().getString(
          R.string.file_fail));
      confirmDialog.setMessage(getContext().getResources().getString(
          R.string.CS_server_unavailable_message));
      confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
          R.string.CS_retry);
      confirmDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(
          R.string.rate_limit_surpassed);
      confirmDialog.show();
      confirmDialog.setCanceledOnTouchOutside(false);
    }
  }

  // Looks the group up by name, else by global group id, else by thread id.
  public void queryGroupStatus() {
    // A pending lookup under 9529 is cancelled so only the latest result reaches the handler. The
    // id and thread lookups also fetch "name", because the group name is not known there.
    queryHandler.cancelOperation(9529);
    try {
      String name = groupId;
      if (name != null) {
        queryHandler.startQuery(9529, null, GROUPS_URI, new String[]{"status"}, "name = ?",
            new String[]{name}, null);
      } else {
        String globalId = globalGroupId;
        if (globalId != null) {
          queryHandler.startQuery(9529, null, GROUPS_URI, new String[]{"status", "name"},
              "global_group_id = ?", new String[]{globalId}, null);
        } else {
          queryHandler.startQuery(9529, null, GROUPS_URI, new String[]{"status", "name"},
              "thread_id = ?", new String[]{String.valueOf(threadId)}, null);
        }
      }
    } catch (SQLiteException e) {
      // SQLite failures are passed to SqliteErrorHandler instead of being thrown.
      QueryUtils.logError(getContext(), e);
    }
  }

  private class DeleteDialogListener implements DialogInterface.OnClickListener {

    private final long[] messageIds;
    private final long[] extraIds;
    /**
     * resultCount is -1 when the duplicate check fails, 0 when nothing was submitted, otherwise
     * the number of ids sent to favorites. It is written in the background task and read by
     * showResult afterwards.
     */
    private int resultCount = 0;
    private int selectedCount = 0;

    /**
     * idStrings is not kept.
     */
    public DeleteDialogListener(long[] ids, String[] idStrings, long[] extras) {
      this.messageIds = ids;
      extraIds = extras;
    }

    private void deleteMessages(final long ids[], final long fullIds[]) {
      // Only the length of ids is checked here; the task itself reads the messageIds field.
      if (ids.length > 0) {
        getAsyncDialog()
            .runWithProgress(new Runnable() {
              @Override
              public void run() {
                List<Long> idList = new ArrayList<>();
                long ids[] = messageIds;
                if (ids == null) {
                  CspLog.d("RcsGroupChatComposeMessageFragment", "delete multi mIds is null");
                  return;
                }
                if (ids.length == 0) {
                  CspLog.d("RcsGroupChatComposeMessageFragment", "delete multi mIds length is zero");
                  return;
                }
                List<Long> delIdList = Arrays.stream(ids).mapToObj(Long::valueOf)
                    .collect(Collectors.toList());
                // Only normal mode (0) removes the messages from ConversationManager; favorites
                // mode (1) keeps them.
                if (actionMode == 0) {
                  ConversationManager.getInstance().removeMessages(conversationId, delIdList);
                }
                StringBuilder builder = new StringBuilder(" msg_id IN ( ");
                // The list text is seeded with ids[0] before the loop and the loop adds ", id"
                // only for i > 0, so each id appears once; e.g. {5, 8, 9} gives " msg_id IN ( 5,
                // 8, 9 ) ". This relies on the empty check above.
                builder.append(ids[0]);
                for (int i = 0; i < ids.length; i++) {
                  idList.add(ids[i]);
                  if (i > 0) {
                    builder.append(", ");
                    builder.append(ids[i]);
                  }

                  // Each id is also deleted through the RCS transaction unless the local-only
                  // delete flag is set.
                  if (!FeatureFlags.isLocalDeleteOnly()
                      && actionMode == 0) {
                    FeatureManager.getBackgroundRcsTransaction()
                        .deleteMessageItem(ids[i], "groupChat");
                  }
                }
                builder.append(" ) ");

                // isAllSelected is only logged.
                boolean isAllSelected = ids.length > 0
                    && ids.length == messageAdapter.getItemCount();
                CspLog.i("RcsGroupChatComposeMessageFragment",
                    "idListChat = " + idList + "isAllSelected = " + isAllSelected);

                if (actionMode == 0) {
                  if (!idList.isEmpty()) {
                    // Finds selected messages whose file_trans row has one of the listed
                    // transfer_status values. The rows come back to queryHandler under token 9702
                    // with both the local and the sdk message id.
                    String selection =
                        "_id IN( select msg_id from file_trans where"
                            + builder
                            + " AND "
                            + "transfer_status" + " IN  " + "(" + 1000 + "," + 1021 + "," + 1022
                            + "," + 1007 + ")" + ")";
                    CspLog.i("RcsGroupChatComposeMessageFragment", "selection=" + selection);
                    queryHandler
                        .startQuery(9702,
                            null, Uri.parse("content://rcsim/rcs_group_message"),
                            new String[]{"_id",
                                "sdk_rcs_group_message_id"},
                            selection, null, null);
                    // Same lookup for transfer_status 1017 only, under its own token 9701, asking
                    // for just the sdk message id.
                    String selectionReject =
                        "_id IN( select msg_id from file_trans where"
                            + builder
                            + " AND "
                            + "transfer_status" + " IN  " + "(" + 1017 + ")" + ")";
                    CspLog.i("RcsGroupChatComposeMessageFragment", "selectionReject=" + selectionReject);
                    queryHandler.startQuery(9701,
                        null,
                        Uri.parse("content://rcsim/rcs_group_message"),
                        new String[]{"sdk_rcs_group_message_id"},
                        selectionReject, null, null);
                    // The delete is issued after both lookups on the same ids have been started.
                    queryHandler.startDelete(START_TOKEN,
                        null, GROUP_MESSAGE_URI2,
                        FavoritesUtils.getSelectionString(
                            "_id", idList), null);

                    // Selected rows are dropped from the adapter at once, without waiting for the
                    // delete result.
                    messageAdapter.removeSelected(idList);
                  }

                } else if (actionMode == 1) {
                  getActivity().setProgressBarVisibility(true);
                  selectedCount = idList.size();
                  int dupCnt = FavoritesUtils.getHwCust()
                      .checkAndRemoveDuplicateChats(getContext(), idList, null, 0);
                  CspLog.i("RcsGroupChatComposeMessageFragment", "dupcnt " + dupCnt);
                  // -1 from the duplicate count marks a failure; any other count is only logged,
                  // and resultCount becomes the full selection size.
                  if (dupCnt == -1) {
                    resultCount = -1;
                    return;
                  }
                  resultCount = idList.size();
                  if (resultCount == 0) {

                    return;
                  }

                  if (!idList.isEmpty()) {
                    FileLoader.loadFiles(getContext(), idList, 2,
                        false);
                    queryHandler.startInsert(
                        9799,
                        null, FavoritesUtils.URI_FAV_SMS,
                        FavoritesUtils.getAddFavoritesContent(
                            getContext(), "groupchat-multy",
                            idList));
                  }
                }
              }
            }, () -> {
              showResult();
            }, MULTI_ACTION_TITLES[actionMode]);
      }
    }

    private void showResult() {
      String copyToFavoritesString = null;
      if (actionMode == 1) {
        // Toasts only when nothing was added: -1 shows the failure text, 0 shows the
        // already-in-favorites plural for selectedCount. Positive counts show no toast.
        if (resultCount <= 0) {
          if (resultCount == -1) {
            copyToFavoritesString = getResources().getString(
                R.string.add_favorite_failed_Toast);
          } else {
            copyToFavoritesString = getResources().getQuantityString(
                R.plurals.already_in_favorites_Toast_Plurals, selectedCount,
                selectedCount);
          }
          Toast.makeText(getContext(), copyToFavoritesString, Toast.LENGTH_SHORT).show();
        }
      }
      messageRecyclerView.exitEditMode();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        deleteMessages(messageIds, extraIds);
        // Edit mode is left as soon as the task is scheduled; showResult leaves it again when the
        // task ends.
        messageRecyclerView.exitEditMode();
      }
    }
  }

  public void forwardMessages(ArrayList<String> addressList, final long preThreadId, String text,
      final boolean isRcsConnected, int subId) {
    CancelableMessage cmsg = null;
    Cursor cursor = messageAdapter.getCursor();
    // Stops when there is no cursor, or when there is neither a recipient nor text.
    if (cursor == null || (addressList == null || addressList.isEmpty()) && TextUtils
        .isEmpty(text)) {
      CspLog.d("RcsGroupChatComposeMessageFragment",
          "Forward cursor is null,or contact android groupId not match");
      return;
    }
    CspLog.i("RcsGroupChatComposeMessageFragment", "forward isRcsConnected:" + isRcsConnected);
    boolean isEmail = Contact.containEmailAddressStr(addressList);

    long threadId = preThreadId;
    // -1 means no target thread yet, so one is found or created for the recipients.
    if (preThreadId == -1) {
      threadId = ForwardMessageUtils
          .getOrCreateThreadId(getContext(), addressList, isRcsConnected, isEmail);
    }

    Integer[] checkedMsgIds = messageRecyclerView.getRecorder()
        .getPositions();
    int count = checkedMsgIds.length;
    CspLog.i("RcsGroupChatComposeMessageFragment", "forward count:" + count);
    // With nothing selected, only the message defaultMessageId is forwarded.
    if (count == 0) {
      checkedMsgIds = new Integer[]{
          defaultMessageId};
      count = 1;
    }

    List<CancelableMessage> messageList = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      messageList.add(messageAdapter.getMessage(checkedMsgIds[i], cursor));
    }

    // Messages are forwarded in GroupMessageItem's natural order, not the selection order.
    Collections.sort(messageList);

    String textSend = null;
    Uri audioUri = null;
    int messageType = resolveMessageType(addressList, text);

    for (int i = 0; i < count; i++) {
      cmsg = messageList.get(i);
      // Per-message values are reset so one message's text, uri or location never carry into the
      // next.
      textSend = null;
      audioUri = null;
      GeoLocation geo = null;
      if (cmsg != null) {
        // Messages that need no sending just have their preview removed. AMR audio is skipped with
        // its preview kept.
        if (!ForwardMessageUtils.isNeedSendWhenForwardGroupMessage(cmsg)) {
          ForwardMessageUtils.removePreviewMessage(cmsg);
          continue;
        }
        String mContentType = cmsg.getContentType();
        textSend = ForwardMessageUtils.getGroupForwardText(cmsg);
        if (ForwardMessageUtils.isAmrMedia(mContentType)) {
          CspLog.i("RcsGroupChatComposeMessageFragment", "audio continue");
          continue;
        }
        audioUri = ForwardMessageUtils.getGroupMessageUri(cmsg);
        if (RcsMapLoader.isLocationType(mContentType)) {
          geo = ForwardMessageUtils.getGroupLocationData(cmsg);
        }
      }
      // When RCS is off or any recipient is an email address, the message is forwarded as a
      // regular message; otherwise it goes over RCS.
      if (!isRcsConnected || isEmail) {
        ForwardMessageUtils.forwardByMessage(getContext(), 0, textSend, audioUri, geo, null,
            addressList, threadId, subId, true, isEmail);
      } else {
        ForwardMessageUtils
            .forwardByRcs(getContext(), textSend, audioUri, geo, null, null, addressList,
                threadId, text, messageType);
      }

      ForwardMessageUtils.removePreviewMessage(cmsg);
      cursor.moveToNext();
    }

    // One dispatch call follows the whole loop, even when every message was skipped.
    ForwardMessageUtils
        .dispatchForwardSimple(getContext(), false, text, threadId, preThreadId, addressList,
            isRcsConnected, isEmail);
  }

  public void sendGroupMessage() {
    String text = messageEditor.getText().toString();
    List<MediaPart> mediaModelList = messageEditor.getMediaModelData();
    postRefresh();
    boolean cancelEnabled = PreferenceUtils.isCancelSendEnable(getContext());
    ArrayList<String> mentionedPeople = MmsApp.getApplication()
        .ensureMetionPeopleList(text, threadId, cancelEnabled);
    if (!mentionedPeople.isEmpty()) {
      FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(getContext(), groupId, text,
          cancelEnabled, mentionedPeople);
    } else {
      FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(getContext(), groupId, text,
          cancelEnabled);
    }
    forceScrollToEnd = true;
    List<SendItem> fileList = new ArrayList<>();
    // Each MediaPart goes into the SendItem list unchanged for multiGroupSend.
    for (MediaPart media : mediaModelList) {
      fileList.add(media);
    }
    FeatureManager.getBackgroundRcsTransaction().multiGroupSend(getContext(), this,
        this, fileList, threadId, groupId,
        messageEditor.getFullSizeFlag(), cancelEnabled);
    draftCache.setFlag(true);
    closeInputPanel();
  }

  class StateHolder {

    private String text;
    private boolean flag = false;

    public String getText() {
      return text;
    }

    public boolean getFlag() {
      return flag;
    }

    public void setText(String text) {
      this.text = text;
    }

    public void setFlag(boolean flag) {
      this.flag = flag;
    }
  }

  private class RcsStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      boolean isConnected = NetworkUtils.isNetworkConnected(context);
      checkPendingAttachment();
      // Sync UI reacts only for groupStatus 34 while RCS is enabled and the service is bound. Sync
      // states -1 and -2 also trigger a group list refresh.
      if (groupStatus == 34 && rcsEnabled &&
          FeatureManager.getBackgroundRcsProfile().isRcsServiceBound()) {
        int syncState = FeatureManager.getBackgroundRcsTransaction().getGroupSyncState();
        if (isConnected) {
          showGroupSyncing();
          if (syncState == -1
              || syncState == -2) {
            FeatureManager.getBackgroundRcsTransaction().refreshGroupList();
          }
        } else {
          showNetworkDisconnected();
        }
      }
      // The remaining steps run only when the network is down: RCS mode is reset if the account is
      // not ready and RCS is both supported and switched on.
      if (isConnected) {
        return;
      }
      boolean isRcsConnected = FeatureFlags
              .isRcsSupported()
          && FeatureFlags.isRcsSwitchOn();
      if (!accountReady && isRcsConnected) {
        FeatureManager.getBackgroundRcseMmsExt().resetRcsMode();
      }
    }
  }

  public void showResendDeprecated() {
    if (draftForwardHandler != null) {
      // With both flags on, the user is asked before resending; otherwise the resend happens at
      // once. Nothing happens without a handler.
      if (FeatureFlags.isResendSupported()
          && MmsConfig.isResendPromptEnabled()) {
        draftForwardHandler.promptResend(buildForwardMessageItems(), 2,
            170001, getForwardConversationInfo());
        return;
      }
      draftForwardHandler.resend();
    }
  }

  protected void updateComposeLayout() {
    if (messageRecyclerView != null && messageRecyclerView.isInEditMode()) {
      return;
    }
    // With the draft suppressed, a group with status 34 and RCS on keeps its bottom bar visible
    // but disabled; in every other case the bar is hidden.
    if (draftSuppressed) {
      hideKeyboard();
      if (groupStatus == 34 && rcsEnabled) {
        bottomImmersionParent.setEnabled(false);
      } else {
        bottomImmersionParent.setVisibility(View.GONE);
      }
    } else {
      bottomImmersionParent.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean isSendAllowed(String text, long id) {
    return false;
  }

  @Override
  public void updateSendButton() {

  }

  @Override
  public void setSentMessage(boolean sent) {

  }

  @Override
  public void setSendingMessage(boolean sending) {

  }

  @Override
  public void setFileSending(boolean sending) {

  }

  @Override
  public void onPreMessageSent() {

  }

  @Override
  public void onMessageSent() {

  }

  @Override
  public void setScrollOnSend(boolean scroll) {

  }

  @Override
  public void showResendDialog(Context context, long id) {

  }

  /**
   * Each override runs the base handling first, then the fragment's UI update for the same event.
   */
  private class GroupEventHandler extends RcsEventHandler {

    @Override
    public String getHandlerName() {
      return "group_chat_view";
    }

    @Override
    protected void handleFileTransProgress(Bundle data) {
      super.handleFileTransProgress(data);
      updateTransferProgress(data);
    }

    @Override
    protected void handleFileTransStatusChanged(Bundle data) {
      super.handleFileTransStatusChanged(data);
      updateFileTransStatus(data);
    }

    @Override
    protected void handleGroupCreatedFromReceiver(Bundle data) {
      super.handleGroupCreatedFromReceiver(data);
      initGroupChatState(data);
    }

    @Override
    protected void handleGroupDismissed(Bundle data) {
      super.handleGroupDismissed(data);
      onGroupStatusChanged(data);
    }

    @Override
    protected void handleGroupFtResumeFailed(Bundle data) {
      super.handleGroupFtResumeFailed(data);
      resumeFailedGroupFileTrans(data);
    }

    @Override
    protected void handleGroupListChange(Bundle data) {
      super.handleGroupListChange(data);
      checkGroupSyncState();
    }

    @Override
    protected void handleGroupMemberChangedFromReceiver(Bundle data) {
      super.handleGroupMemberChangedFromReceiver(data);
      handleGroupMemberChanged(data);
    }

    @Override
    protected void handleGroupMemberKicked(Bundle data) {
      super.handleGroupMemberKicked(data);
      onGroupStatusChanged(data);
    }

    @Override
    protected void handleGroupTopicModify(Bundle data) {
      super.handleGroupTopicModify(data);
      loadGroupSubject(data);
    }

    @Override
    protected void handleGroupUpdateComplete(Bundle data) {
      super.handleGroupUpdateComplete(data);
      checkGroupSyncState();
    }

    @Override
    protected void handleImComposingChanged(Bundle data) {
      super.handleImComposingChanged(data);
      handleComposingStatus(data);
    }

    @Override
    protected void handleLoginStatusChanged(Bundle data) {
      super.handleLoginStatusChanged(data);
      refreshLoginAndOwnerState();
    }
  }
    private boolean composeVisible = true;

    /**
     * Builds and updates the option menu shown while messages are selected.
     */
    public class GroupChatActionBarHelper extends BaseSelectionMenu
            implements View.OnCreateContextMenuListener, SplitActionBarView.OnCustomMenuListener {
        public GroupChatActionBarHelper() {
            super(null);
        }

        private boolean buildOptionMenu() {
            // The menu is reset and cleared before items are added, so rebuilding never duplicates
            // entries.
            resetOptionMenu(RcsGroupChatComposeMessageFragment.this.getResetMenu());
            boolean isLand = RcsGroupChatComposeMessageFragment.this.isInLandscape();
            clear();
            // Multi-select mode offers only delete and choice. The overflow items are never added
            // in that mode.
            if (RcsGroupChatComposeMessageFragment.this.isMultiSelect) {
                addMenuDelete(isLand);
                addMenuChoice(isLand);
                RcsGroupChatComposeMessageFragment.this.refreshMenu();
                return true;
            }
            addMenuDelete(isLand);
            addMenuForward(isLand);
            addMenuFavorite(isLand);
            addMenuChoice(isLand);
            // add overflow menu items
            addOverflowMenu(278925319, com.hihonor.mms.R.string.button_copy_text);
            addOverflowMenu(278927472, com.hihonor.mms.R.string.button_share);
            addOverflowMenu(278925322, com.hihonor.mms.R.string.menu_edit);
            addOverflowMenu(278925321, com.hihonor.mms.R.string.resend);
            addOverflowMenu(278925325, com.hihonor.mms.R.string.menu_copy_to_sim);
            addOverflowMenu(278925323, com.hihonor.mms.R.string.menu_copy_to_sim1);
            addOverflowMenu(278925324, com.hihonor.mms.R.string.menu_copy_to_sim2);
            addOverflowMenu(278925343, com.hihonor.mms.R.string.mms_select_text_copy);
            addOverflowMenu(278925332, com.hihonor.mms.R.string.menu_unlock);
            addOverflowMenu(278925327, com.hihonor.mms.R.string.save_ringtone);
            addOverflowMenu(278925328, com.hihonor.mms.R.string.save_to_contacts);
            addOverflowMenu(278925329, com.hihonor.mms.R.string.view_vcard_details);
            addOverflowMenu(278925330, com.hihonor.mms.R.string.menu_save_to_calendar);
            addOverflowMenu(278925326, com.hihonor.mms.R.string.copy_to_sdcard);
            addOverflowMenu(278925333, com.hihonor.mms.R.string.view_message_details);
            addOverflowMenu(278925334, com.hihonor.mms.R.string.view_delivery_report);
            RcsGroupChatComposeMessageFragment.this.refreshMenu();
            return true;
        }

        private void updateCopyToSdcardItem(CancelableMessage message) {
            RcsChatMessage chatMessage = message.getChatMessage();
            if (chatMessage == null) {
                return;
            }
            RcsFileTransMessageData fileData = chatMessage.getFileTransData();
            if (fileData == null) {
                return;
            }
            // This branch covers messages that are neither attachment nor file messages but still
            // carry file data. Copy to sdcard (278925326) is shown, and enabled only when the file
            // is downloaded and copyable.
            if (!chatMessage.isAttachmentMessage() && !chatMessage.isFileMessage()) {
                setItemVisible(278925326, true);
                boolean downloaded = fileData.hasDownloadedContent();
                // Copying is refused for restricted attachments, and for any file that is not a
                // vCard with a file type other than 1002 or 1020.
                boolean canCopy = !(ForwardMessageUtils.isRestricted(ForwardMessageUtils.getAttachmentInfo(message))
                        || !MimeTypeUtils.isVcardType(fileData.getMimeType()) && fileData.getFileTransType() != 1002 && fileData.getFileTransType() != 1020);
                setItemEnabled(278925326, downloaded);
                if (downloaded && canCopy) {
                    setItemEnabled(278925326, isItemEnabled(mOptionMenu, 278925326));
                } else {
                    // When copying is not possible, forward (278925316) and share (278927472) are
                    // disabled along with it.
                    setItemEnabled(278925326, false);
                    setItemEnabled(278925316, false);
                    setItemEnabled(278927472, false);
                }
            } else if (chatMessage.isFileMessage() && !fileData.hasDownloadedContent()) {
                setItemEnabled(278925316, false);
            }
        }

        private void updateSelectionItems(Integer[] positions) {
            // An empty selection disables every selection-wide action.
            setItemEnabled(278925316, positions.length > 0);
            setItemEnabled(278925315, positions.length > 0);
            setItemEnabled(278925319, positions.length > 0);
            setItemVisible(278925343, positions.length == 1);
            setItemEnabled(278925318, positions.length > 0);
            setItemEnabled(278925441, positions.length > 0);
            setItemEnabled(278925442, positions.length > 0);
            // Above 30 positions the cursor scan is skipped and copy, select-text copy, forward
            // and favorite are disabled outright. The per-row work is therefore bounded by 30.
            if (positions.length <= 30) {
                updateCopyAndForwardItems(positions);
            } else {
                setItemEnabled(278925319, false);
                setItemEnabled(278925343, false);
                setItemEnabled(278925316, false);
                setItemEnabled(278925318, false);
            }
            // Runs last, so disabling forward, copy to sdcard and share here overrides anything
            // enabled above.
            if (!RcsGroupChatComposeMessageFragment.this.isContainMsgExceptAudio()) {
                setItemEnabled(278925316, false);
                setItemEnabled(278925326, false);
                setItemEnabled(278927472, false);
            }
        }

        private void hideSingleItemMenus(Integer[] positions) {
            setItemVisible(278925321, false);
            setItemVisible(278925322, false);
            setItemVisible(278925323, false);
            setItemVisible(278925324, false);
            setItemVisible(278925325, false);
            setItemVisible(278925326, false);
            setItemVisible(278925327, false);
            setItemVisible(278925328, false);
            setItemVisible(278925329, false);
            setItemVisible(278925330, false);
            setItemVisible(278925332, false);
            setItemVisible(278925333, false);
            setItemEnabled(278925333, false);
            setItemVisible(278925334, false);
            // Share is the one item here that stays visible, and only for a single selection.
            setItemVisible(278927472, positions.length == 1);
        }

        private void updateContactItems(CancelableMessage message) {
            if (message.getChatMessage() != null && message.getChatMessage().isFileMessage()) {
                RcsFileTransMessageData fileData = message.getChatMessage().getFileTransData();
                if (fileData == null) {
                    return;
                }
                // A vCard is checked first and returns, so it never also gets save to contacts.
                if (MimeTypeUtils.isVcardType(fileData.getMimeType())) {
                    setItemVisible(278925329, true);
                    return;
                }
                int fileType = fileData.getFileTransType();
                if (fileType == 1002 || fileType == 1020) {
                    setItemVisible(278925328, true);
                }
            }
        }

        private void updateCopyAndForwardItems(Integer[] positions) {
            Cursor cursor = RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor();
            // The scan runs only when the cursor sits on a valid row and at least one position is
            // selected. Otherwise the items keep whatever updateSelectionItems set just before.
            if (cursor != null && !cursor.isClosed() && !cursor.isBeforeFirst() && !cursor.isAfterLast()
                    && positions != null && positions.length != 0) {
                // The adapter's cursor is shared, so its row is saved here and restored after the
                // loop. Code reading the current row afterwards then sees the same row as before.
                int originalPosition = cursor.getPosition();
                boolean isUncopyable = false;
                boolean canForward = true;
                for (Integer positionValue : positions) {
                    int position = positionValue;
                    GroupChatAdapter adapter = RcsGroupChatComposeMessageFragment.this.messageAdapter;
                    CancelableMessage message;
                    if (adapter != null) {
                        message = adapter.getMessage(position, cursor);
                    } else {
                        message = null;
                    }
                    // Once canForward turns false it stays false, because later rows skip this
                    // check. A vCard file never clears it, whatever its file type.
                    if (message != null && message.getChatMessage() instanceof RcsChatMessage && canForward) {
                        RcsFileTransMessageData fileData = message.getChatMessage().getFileTransData();
                        if (fileData != null && !MimeTypeUtils.isVcardType(fileData.getMimeType())) {
                            canForward = MessageTypeUtils.isSupportedFileType(fileData.getFileTransType());
                        }
                    }
                    // Reassigned on every pass, so the value after the loop reflects the last
                    // selected position only.
                    cursor.moveToPosition(position);
                    isUncopyable = isTemporaryOrPostMessage(MessageTypeUtils.getMessageType(cursor),
                            MessageTypeUtils.getStatus(cursor,
                                    new GroupChatAdapter.ColumnsMap(cursor).getTypeColumn()));
                }
                cursor.moveToPosition(originalPosition);
                // Copy text (278925319) needs a non-empty selection. Select text to copy
                // (278925343) additionally needs exactly one position.
                setItemEnabled(278925319, positions.length > 0 && !isUncopyable);
                setItemEnabled(278925343, positions.length == 1 && !isUncopyable);
                // With multi-forward on, forward needs every checked file type supported and no
                // more positions than MmsConfig.getMaxForwardCount(). Without it, forward stays on
                // only if it was already enabled and the selection is a single item or copyable.
                if (MmsConfig.isRcsMultiForwardEnabled()) {
                    RcsGroupChatComposeMessageFragment.this.contextMenuHandler.setItemEnabled(278925316,
                            canForward && MmsConfig.getMaxForwardCount() >= positions.length);
                } else {
                    RcsGroupChatComposeMessageFragment.this.contextMenuHandler.setItemEnabled(278925316,
                            (positions.length <= 1 || !isUncopyable) && isItemEnabled(mOptionMenu, 278925316));
                }
                RcsGroupChatComposeMessageFragment.this.contextMenuHandler.setItemEnabled(278925318, canForward);
            }
        }

        /**
         * The menu is cleared only when both it and the list exist. The return value tells the
         * caller whether that happened.
         */
        public boolean clearMenuIfReady() {
            Menu optionMenu = this.mOptionMenu;
            if (optionMenu != null && RcsGroupChatComposeMessageFragment.this.messageRecyclerView != null) {
                optionMenu.clear();
                return true;
            }
            return false;
        }

        /**
         * A null menu or an id absent from it counts as disabled.
         */
        public static boolean isItemEnabled(Menu menu, int itemId) {
            if (menu == null) {
                return false;
            }
            MenuItem item = menu.findItem(itemId);
            return item != null && item.isEnabled();
        }

        /**
         * Returns this so the call can be chained.
         */
        public GroupChatActionBarHelper withOptionMenu(Menu optionMenu) {
            this.mOptionMenu = optionMenu;
            return this;
        }

        @Override
        public boolean onCustomMenuItemClick(MenuItem item) {
            return onOptionsItemSelected(item);
        }

        public boolean onOptionsItemSelected(MenuItem item) {
            // The message is resolved only for a single selection and is null otherwise. Cases
            // that need one item return early on null.
            Integer[] positions = RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getRecorder()
                    .getPositions();
            CancelableMessage message;
            if (positions != null && positions.length == 1) {
                long itemId = RcsGroupChatComposeMessageFragment.this.messageAdapter
                        .getItemId(positions[0]);
                int position = positions[0];
                GroupChatAdapter adapter = RcsGroupChatComposeMessageFragment.this.messageAdapter;
                message = adapter.getMessage(position, adapter.getCursor());
                // A single selection whose row cannot be loaded ends the click without acting and
                // without leaving edit mode.
                if (message == null) {
                    CspLog.d("RcsGroupChatComposeMessageFragment",
                            "Cannot load groupchat message item for position = " + position + ", msgId = " + itemId);
                    return true;
                }
            } else {
                message = null;
            }
            if (item == null) {
                return true;
            }
            switch (item.getItemId()) {
                case 278925313:
                    {
                        // toggle select all
                        boolean selectAll = !RcsGroupChatComposeMessageFragment.this.allChecked;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setAllSelected(selectAll);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setAllSelectedPosition(selectAll);
                        RcsGroupChatComposeMessageFragment.this.messageAdapter.notifyDataSetChanged();
                        return true;
                    }
                case 278925315:
                    {
                        // delete
                        RcsGroupChatComposeMessageFragment.this.sendComposeMessageStopPlayBroadcast();
                        MusicFilePlayer.stopPlayback();
                        // The action mode is set before performMenuAction so that it is already in
                        // place when the action runs. It is 0 for delete and 1 for favorite.
                        RcsGroupChatComposeMessageFragment.this.actionMode = 0;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.performMenuAction(278925315);
                        return true;
                    }
                case 278925316:
                    {
                        // forward
                        if (MmsConfig.isRcsMultiForwardEnabled()) {
                            if (RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getRecorder() == null) {
                                return true;
                            }
                            Integer[] selectedPositions = RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                    .getRecorder().getPositions();
                            Cursor cursor = RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor();
                            if (RcsGroupChatComposeMessageFragment.this.hasResendableMessage(cursor, selectedPositions,
                                    RcsGroupChatComposeMessageFragment.this.messageAdapter)) {
                                ForwardMessageUtils.forwardRcsMessages(RcsGroupChatComposeMessageFragment.this.getActivity(),
                                        RcsGroupChatComposeMessageFragment.this.buildForwardMessageItems(), 2,
                                        RcsGroupChatComposeMessageFragment.this.getForwardConversationInfo());
                            } else if (RcsGroupChatComposeMessageFragment.hasNonTextMessages(cursor, selectedPositions,
                                    RcsGroupChatComposeMessageFragment.this.messageAdapter)) {
                                Toast.makeText(RcsGroupChatComposeMessageFragment.this.getActivity(),
                                        com.hihonor.mms.R.string.smart_sms_share_unsupported, Toast.LENGTH_SHORT).show();
                            } else {
                                ForwardMessageUtils.forwardMessages(RcsGroupChatComposeMessageFragment.this.getActivity(),
                                        RcsGroupChatComposeMessageFragment.this.buildForwardMessageItems(), 2,
                                        RcsGroupChatComposeMessageFragment.this.getForwardConversationInfo());
                            }
                            return true;
                        }
                        // Without multi-forward, the selection checks are tried in this order, and
                        // the first that succeeds decides how forwarding happens.
                        if (RcsGroupChatComposeMessageFragment.this.processSelectedMessages(positions,
                                RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor())) {
                            RcsGroupChatComposeMessageFragment.this.forwardMessage();
                            break;
                        }
                        if (RcsGroupChatComposeMessageFragment.this.processSelectedMessagesWithCursor(positions,
                                RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor())) {
                            RcsGroupChatComposeMessageFragment.this.sendForwardNotice();
                            break;
                        }
                        RcsGroupChatComposeMessageFragment.this.forwardSelectedText();
                        break;
                    }
                case 278925318:
                    {
                        // favorite
                        RcsGroupChatComposeMessageFragment.this.actionMode = 1;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.performMenuAction(278925318);
                        break;
                    }
                case 278925319:
                    {
                        // copy text
                        Context context = RcsGroupChatComposeMessageFragment.this.getContext();
                        ClipboardUtils.copyText(context, RcsGroupChatComposeMessageFragment.this.getSelectedMessageBodies(
                                RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getRecorder()
                                        .getPositions(),
                                RcsGroupChatComposeMessageFragment.this.messageAdapter));
                        break;
                    }
                case 278925321:
                    // resend
                    StatisticalHelper.reportEvent(MmsApp.getApplication(), 2239);
                    RcsGroupChatComposeMessageFragment.this.showResendDialog(message);
                    break;
                case 278925326:
                    {
                        // copy to sdcard
                        if (message == null) {
                            return true;
                        }
                        RcsChatMessage chatMessage = message.getChatMessage();
                        if (chatMessage != null) {
                            RcsGroupChatComposeMessageFragment.this.saveFileMessage(chatMessage);
                        }
                        break;
                    }
                case 278925328:
                    // save to contacts
                    if (message != null && message.getChatMessage() != null) {
                        message.getChatMessage().saveToContacts();
                    }
                    break;
                case 278925329:
                    // view vcard details
                    if (message != null && message.getChatMessage() != null) {
                        message.getChatMessage().viewVcardDetails();
                    }
                    break;
                case 278925334:
                    // delivery report
                    if (message == null) {
                        return true;
                    }
                    RcsGroupChatComposeMessageFragment.this.openDeliveryReport(message.getMessageItemId(),
                            message.getMessageDate());
                    break;
                case 278925343:
                    // select text to copy
                    if (message == null) {
                        CspLog.d("RcsGroupChatComposeMessageFragment",
                                "MENU_ID_SELECT_TEXT_COPY msgItem == null");
                        return true;
                    }
                    RcsGroupChatComposeMessageFragment.this.showMessageMenuFor(message);
                    break;
                case 278927472:
                    // share
                    if (message != null) {
                        RcsGroupChatComposeMessageFragment.this.forwardRcsMessage(message);
                    }
                    break;
                default:
                    break;
            }
            // Every case that breaks out of the switch leaves edit mode here. Cases that return
            // directly keep the selection.
            if (RcsGroupChatComposeMessageFragment.this.messageRecyclerView.isInEditMode()) {
                RcsGroupChatComposeMessageFragment.this.messageRecyclerView.exitEditMode();
            }
            return true;
        }

        public boolean onPrepareOptionsMenu() {
            MultiModeRecycleView view = RcsGroupChatComposeMessageFragment.this.messageRecyclerView;
            // Outside edit mode the menu is left untouched and false is returned.
            if (view == null || !view.isInEditMode()) {
                return false;
            }
            buildOptionMenu();
            switchToEdit(true);
            RcsGroupChatComposeMessageFragment.this.messageRecyclerView.updateActionBar();
            RcsGroupChatComposeMessageFragment.this.setCustomMenuClickListener();
            return true;
        }

        public void switchToEdit(boolean keepMenu) {
            if (!keepMenu) {
                clear();
            }
            // The order matters. Selection-wide items are set first, then all single-item items
            // are hidden, and only a single selection below may show some of them again.
            Integer[] positions = RcsGroupChatComposeMessageFragment.this.messageRecyclerView.getRecorder()
                    .getPositions();
            updateSelectionItems(positions);
            hideSingleItemMenus(positions);
            // Everything after this applies only when exactly one message is selected. An empty
            // selection or several messages stop here.
            if (positions.length != 1) {
                return;
            }
            long itemId = RcsGroupChatComposeMessageFragment.this.messageAdapter
                    .getItemId(positions[0]);
            // normalize the list item id back to the message id
            if (itemId > 0L) {
                if (itemId > Integer.MAX_VALUE) {
                    itemId -= Integer.MAX_VALUE;
                }
            } else {
                itemId = -itemId;
            }
            int position = positions[0];
            GroupChatAdapter adapter = RcsGroupChatComposeMessageFragment.this.messageAdapter;
            CancelableMessage message = adapter.getMessage(position, adapter.getCursor());
            if (message == null) {
                CspLog.d("RcsGroupChatComposeMessageFragment",
                        "Cannot load message item for position = " + position + ", msgId = " + itemId);
                return;
            }
            // Resend is shown only for an outgoing failed message when this is the default SMS app. It is
            // disabled when the screen is active but compose is off, or when the group status is
            // invalid; the && binds before the ||.
            if (message.isOutgoingMessage() && message.isFailedMessage()
                    && RcsGroupChatComposeMessageFragment.this.isDefaultSmsApp) {
                setItemVisible(278925321, true);
                if (RcsGroupChatComposeMessageFragment.this.isActiveState()
                        && !RcsGroupChatComposeMessageFragment.this.isComposeEnabled()
                        || RcsGroupChatComposeMessageFragment.this.isInvalidGroupStatus()) {
                    setItemEnabled(278925321, false);
                } else {
                    setItemEnabled(278925321, true);
                }
            }
            updateCopyToSdcardItem(message);
            // The delivery report is hidden when the feature config hides it or the account is
            // ready. Otherwise it depends on the message type, and types other than 4 and 100
            // leave it hidden.
            if (!RcsFeatureConfig.isDeliveryReportHidden() && !RcsGroupChatComposeMessageFragment.this.accountReady) {
                if (message.getMessageType() == 4) {
                    // For type 4 the report shows when the message was delivered or read. When
                    // neither holds it shows, disabled, only for a failed message.
                    if (!message.isDelivered() && !message.isRead()) {
                        if (message.isFailedMessage()) {
                            setItemVisible(278925334, true);
                            setItemEnabled(278925334, false);
                        }
                    } else {
                        setItemVisible(278925334, true);
                    }
                } else if (message.getMessageType() == 100) {
                    CspLog.i("RcsGroupChatComposeMessageActivity", "Group filetrans :" + message.isDelivered());
                    if (message.isDelivered() || message.isFileDelivered()) {
                        setItemVisible(278925334, true);
                        setItemEnabled(278925334, true);
                    }
                }
            } else {
                setItemVisible(278925334, false);
            }
            // A type-6 message hides share and forces forward on, even if earlier steps disabled
            // it.
            if (MessageTypeUtils.getMessageType(message.cursor) == 6) {
                setItemVisible(278927472, false);
                setItemEnabled(278925316, true);
            }
            updateContactItems(message);
        }

        /**
         * Statuses 100, 101, 110 and 111, or message type 6, make a message count as uncopyable.
         */
        private boolean isTemporaryOrPostMessage(long msgType, int status) {
            return status == 100 || status == 101 || status == 110 || status == 111 || msgType == 6L;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {}
    }

    private RecyclerViewInsetsListener recyclerViewInsetsListener;

    private InsetsAnimationLinearLayoutJava insetsAnimationLayout;

    protected GroupChatConversationListener conversationListener;

    private LinearLayout editorContainer;

    protected int selectedPosition;

    private int pendingRequestCode;

    /**
     * The delete menu action resets this to 0.
     */
    private int editState = 0;

    private boolean sendEnabled = true;

    private boolean mediaPickerShown = false;

    /**
     * The fields from here to addMoreEnabled are written by onItemLongClick, read when the
     * floating menu is built or clicked, and cleared in onDestroyActionMode.
     */
    private View highlightedBlockView = null;

    private boolean forwardEnabled = false;

    private boolean selectTextEnabled = false;

    private boolean addMoreEnabled = false;


    /**
     * This class builds the floating toolbar from the copy, forward, delete, select-text, save and
     * add-more flags. Those flags are set by a long press and cleared when the mode is destroyed.
     */
    private class FloatingToolbarCallback extends ActionMode.Callback2 {

        private boolean menuHandled = false;

        private void addContextMenuItems(Menu menu) {
            // One span is shared by all titles. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Item ids 1 to
            // 6 match the cases in onActionItemClicked. Show-as-action 2 means always shown and 1
            // means shown only if there is room, so save and add-more may overflow.
            TypefaceSpan typeface = new TypefaceSpan("default");
            if (RcsGroupChatComposeMessageFragment.this.copyEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.button_copy_text));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 1, 0, title).setShowAsAction(2);
            }
            if (RcsGroupChatComposeMessageFragment.this.forwardEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.forward_message));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 2, 1, title).setShowAsAction(2);
            }
            if (RcsGroupChatComposeMessageFragment.this.deleteEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.delete));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 3, 2, title).setShowAsAction(2);
            }
            if (RcsGroupChatComposeMessageFragment.this.selectTextEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.mms_select_text_copy));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 4, 3, title).setShowAsAction(2);
            }
            if (RcsGroupChatComposeMessageFragment.this.saveEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.save));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 5, 4, title).setShowAsAction(1);
            }
            if (RcsGroupChatComposeMessageFragment.this.addMoreEnabled) {
                SpannableString title = new SpannableString(
                        RcsGroupChatComposeMessageFragment.this.getString(com.hihonor.mms.R.string.menu_add_rcs_more));
                title.setSpan(typeface, 0, title.length(), 33);
                menu.add(0, 6, 5, title).setShowAsAction(1);
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // menuHandled is never reset after a successful action, so a callback instance acts on
            // at most one item. The branches that return early leave the action mode open.
            if (!this.menuHandled && menuItem != null) {
                switch (menuItem.getItemId()) {
                    case 1:
                        this.menuHandled = true;
                        String text = RcsGroupChatComposeMessageFragment.this.selectedMessage.getText();
                        ClipboardUtils.copyText(RcsGroupChatComposeMessageFragment.this.getContext(), text);
                        break;
                    case 2:
                        // When the forward selector is enabled, the conversation picker handles
                        // forwarding. The action mode stays open and menuHandled stays false.
                        if (MmsConfig.isForwardSelectorEnabled()) {
                            ForwardMessageUtils.startConversationSelection(
                                    RcsGroupChatComposeMessageFragment.this.getActivity(),
                                    new ArrayList<>(RcsGroupChatComposeMessageFragment.this.buildForwardMessageItems()),
                                    2, RcsGroupChatComposeMessageFragment.this.getForwardConversationInfo());
                            return true;
                        }
                        this.menuHandled = true;
                        // The forward paths are tried in order: processSelectedMessages leads to a
                        // normal forward, processSelectedMessagesWithCursor leads to a forward
                        // notice, and anything else forwards the single selected message.
                        Integer[] items = {RcsGroupChatComposeMessageFragment.this.selectedPosition};
                        if (RcsGroupChatComposeMessageFragment.this.processSelectedMessages(items,
                                RcsGroupChatComposeMessageFragment.this
                                        .messageAdapter.getCursor())) {
                            RcsGroupChatComposeMessageFragment.this.forwardMessage();
                        } else if (RcsGroupChatComposeMessageFragment.this
                                .processSelectedMessagesWithCursor(items,
                                        RcsGroupChatComposeMessageFragment.this
                                                .messageAdapter.getCursor())) {
                            RcsGroupChatComposeMessageFragment.this.sendForwardNotice();
                        } else {
                            RcsGroupChatComposeMessageFragment.this.forwardMessage(
                                    RcsGroupChatComposeMessageFragment.this.selectedMessage);
                        }
                        break;
                    case 3:
                        // Playback is stopped before the item is marked and deleted.
                        RcsGroupChatComposeMessageFragment.this.sendComposeMessageStopPlayBroadcast();
                        MusicFilePlayer.stopPlayback();
                        this.menuHandled = true;
                        // The delete sequence runs in this order: mark the position, store the
                        // request code, reset editState to 0, prepareDelete, setDeleteMode with
                        // that code, then deleteItem.
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .markItemForDelete(RcsGroupChatComposeMessageFragment.this.selectedPosition);
                        RcsGroupChatComposeMessageFragment.this.pendingRequestCode = 278925315;
                        RcsGroupChatComposeMessageFragment.this.editState = 0;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.prepareDelete();
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .setDeleteMode(RcsGroupChatComposeMessageFragment.this.pendingRequestCode);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .deleteItem(RcsGroupChatComposeMessageFragment.this.selectedPosition);
                        break;
                    case 4:
                        if (RcsGroupChatComposeMessageFragment.this.selectedMessage == null) {
                            CspLog.d("RcsGroupChatComposeMessageFragment",
                                    "FLOATING_MENU_ITEM_SELETE_TEXT msgItem == null");
                            return true;
                        }
                        this.menuHandled = true;
                        RcsGroupChatComposeMessageFragment.this.showSelectedMessageMenu();
                        break;
                    case 5:
                        if (RcsGroupChatComposeMessageFragment.this.selectedMessage == null) {
                            return true;
                        }
                        this.menuHandled = true;
                        RcsChatMessage msg =
                                RcsGroupChatComposeMessageFragment.this.selectedMessage.getRcsMessage();
                        if (msg != null) {
                            RcsGroupChatComposeMessageFragment.this.saveFileMessage(msg);
                        }
                        break;
                    case 6:
                        CspLog.i("RcsGroupChatComposeMessageFragment", "enter onItemLongClick");
                        if (RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .isInEditMode()) {
                            return true;
                        }
                        if (RcsGroupChatComposeMessageFragment.this
                                .messageRecyclerView != null) {
                            RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                    .setDisPlayState(4);
                        }
                        this.menuHandled = true;
                        if (RcsGroupChatComposeMessageFragment.this.messageAdapter != null) {
                            Cursor cursor =
                                    RcsGroupChatComposeMessageFragment.this.messageAdapter.getCursor();
                            int viewType = -1;
                            if (cursor != null) {
                                // The adapter cursor is shared. Its position is saved and restored
                                // so that reading the view type of the selected row does not move
                                // it for other readers.
                                int curPosition = cursor.getPosition();
                                cursor.moveToPosition(
                                        RcsGroupChatComposeMessageFragment.this.selectedPosition);
                                viewType =
                                        RcsGroupChatComposeMessageFragment.this.messageAdapter
                                                .getItemType(cursor);
                                cursor.moveToPosition(curPosition);
                            }
                            // Per the log text, view types 0 and 3 are notice messages. They never
                            // enter edit mode, and menuHandled is cleared so another item can
                            // still be chosen.
                            if (viewType == 0 || viewType == 3) {
                                CspLog.i("RcsGroupChatComposeMessageFragment",
                                        "onItemLongClick(),is notice message do not need enter edit mode");
                                this.menuHandled = false;
                                return true;
                            }
                        }
                        // Edit mode is entered with only the long-pressed item checked. Its
                        // position and item id are both recorded, so later bulk actions see it as
                        // selected.
                        RcsGroupChatComposeMessageFragment.this.isMultiSelect = false;
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.enterEditMode(1);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .setItemSelected(RcsGroupChatComposeMessageFragment.this.selectedPosition);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .setItemChecked(RcsGroupChatComposeMessageFragment.this.selectedPosition,
                                        true);

                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .getRecorder()
                                .addPosition(RcsGroupChatComposeMessageFragment.this.selectedPosition);
                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                .getRecorder()
                                .addId(RcsGroupChatComposeMessageFragment.this.messageAdapter
                                        .getItemId(
                                                RcsGroupChatComposeMessageFragment.this.selectedPosition));
                        break;
                    default:
                        break;
                }

                // Finishing the action mode triggers onDestroyActionMode, which clears the
                // highlight and every menu flag.
                if (RcsGroupChatComposeMessageFragment.this.floatingActionMode != null) {
                    RcsGroupChatComposeMessageFragment.this.floatingActionMode.finish();
                    RcsGroupChatComposeMessageFragment.this.floatingActionMode = null;
                }
            }

            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Title and subtitle are cleared so the floating toolbar shows only the menu items.
            if (mode != null) {
                mode.setTitle(null);
                mode.setSubtitle(null);
                mode.setTitleOptionalHint(true);
            }
            addContextMenuItems(menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // The foreground highlight is removed, and every flag is reset, so the next long press
            // starts with all items disabled.
            if (RcsGroupChatComposeMessageFragment.this.highlightedBlockView != null) {
                RcsGroupChatComposeMessageFragment.this.highlightedBlockView.setForeground(null);
                RcsGroupChatComposeMessageFragment.this.highlightedBlockView = null;
            }

            RcsGroupChatComposeMessageFragment.this.copyEnabled = false;
            RcsGroupChatComposeMessageFragment.this.forwardEnabled = false;
            RcsGroupChatComposeMessageFragment.this.deleteEnabled = false;
            RcsGroupChatComposeMessageFragment.this.selectTextEnabled = false;
            RcsGroupChatComposeMessageFragment.this.saveEnabled = false;
            RcsGroupChatComposeMessageFragment.this.addMoreEnabled = false;
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            // The toolbar is anchored to the bounds of the highlighted message block. Without a
            // block, outRect is left unchanged.
            if (RcsGroupChatComposeMessageFragment.this.highlightedBlockView != null
                    && outRect != null) {
                outRect.set(0, 0, RcsGroupChatComposeMessageFragment.this.highlightedBlockView
                                .getWidth(),
                        RcsGroupChatComposeMessageFragment.this.highlightedBlockView
                                .getHeight());
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    public class MultiSelectController implements HwRecyclerView.OnItemLongClickListener,
            ConversationListListener,
            DimensionListener {
        /**
         * This map holds the views hidden for edit mode together with the visibility each one had
         * before. It is filled by hideViewsForEditMode and read back by restoreVisibility.
         */
        private HashMap<View, Integer> savedVisibilities = new HashMap<>();

        protected MultiSelectController() {
        }

        private void restoreVisibility() {
            for (Map.Entry<View, Integer> pair : this.savedVisibilities.entrySet()) {
                Integer vis = pair.getValue();
                pair.getKey().setVisibility(vis);
            }
        }

        /**
         * The media picker and a locked input panel are closed before the bottom views are hidden.
         * Only bottomImmersionParent is recorded; when it is null nothing is hidden or restored.
         */
        private void hideViewsForEditMode() {
            RcsGroupChatComposeMessageFragment mFragment = RcsGroupChatComposeMessageFragment.this;
            if (mFragment.inputPanel.isMediaPickerShowing()) {
                mFragment.inputPanel.showMediaPicker(false, false);
                mFragment.mediaPickerShown = false;
            }
            if (mFragment.inputLocked) {
                mFragment.closeInputPanel();
            }
            this.savedVisibilities.clear();
            View immersionParent = mFragment.bottomImmersionParent;
            if (immersionParent != null) {
                savedVisibilities.put(immersionParent, immersionParent.getVisibility());
            }
            for (View v : this.savedVisibilities.keySet()) {
                v.setVisibility(View.GONE);
            }
            mFragment.hideKeyboard();
        }

        private void refreshTitle(int size) {
            RcsGroupChatComposeMessageFragment.this.updateComposeTitle(size);
        }

        private void updateNavigationBar(boolean ediMode) {
            if (RcsGroupChatComposeMessageFragment.this.getActivity() instanceof RcsGroupChatComposeMessageActivity) {
                ((RcsGroupChatComposeMessageActivity) RcsGroupChatComposeMessageFragment.this
                        .getActivity())
                        .updateNavigationBarForE2E(ediMode);
            }
        }

        @Override
        public void onEnterEditMode() {
            hideViewsForEditMode();
            RcsGroupChatComposeMessageFragment.this.enterEditUpdate();

            RcsGroupChatComposeMessageFragment.this.refreshMenu();

            // The tag switches multi-select drag moving on. onExitEditMode sets it back to the
            // disable value.
            RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setTag("enable-multi-select-move");

            // Navigation-bar padding is applied only outside split mode and only when in edit mode
            // or landscape.
            NavigationBarUtils.applyPaddingUnlessSplit(RcsGroupChatComposeMessageFragment.this.getActivity(),
                    (!LayoutUtils.isSplitMode(RcsGroupChatComposeMessageFragment.this
                            .getContext())) && (
                            (RcsGroupChatComposeMessageFragment.this.messageRecyclerView
                                    .isInEditMode())
                                    || (RcsGroupChatComposeMessageFragment.this.isInLandscape())),
                    true);
            updateNavigationBar(true);
            RcsGroupChatComposeMessageFragment.this.setEditorFocus(true);
        }

        @Override
        public void onSizeChanged(int checkedNum, int totalcount) {
            RcsGroupChatComposeMessageFragment mFrament = RcsGroupChatComposeMessageFragment.this;
            // All-checked needs at least one checked item. For example, 5 of 5 checkable items is
            // all checked, but 0 of 0 is not.
            mFrament.allChecked = ((checkedNum == mFrament.messageAdapter.getItemCount())
                    && (checkedNum > 0));
            mFrament.contextMenuHandler.setAllChecked(mFrament.allChecked,
                    mFrament.isInLandscape());
            refreshTitle(checkedNum);

            RcsGroupChatComposeMessageFragment.this.switchToEditModeForMenu(true);
        }

        @Override
        public void onExitEditMode() {
            // When the fragment is no longer valid this returns early, so hidden views stay hidden
            // and menus are not refreshed.
            if (!RcsGroupChatComposeMessageFragment.this.isFragmentValid()) {
                CspLog.d("RcsGroupChatComposeMessageFragment", "onExitEditMode fragment state invalid");
                return;
            }

            restoreVisibility();
            RcsGroupChatComposeMessageFragment.this.messageAdapter.notifyDataSetChanged();
            RcsGroupChatComposeMessageFragment.this.exitEditUpdate();

            RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setTag("disable-multi-select-move");
            RcsGroupChatComposeMessageFragment mFrament = RcsGroupChatComposeMessageFragment.this;
            if (mFrament.bottomImmersionParent != null) {
                mFrament.updateInfoFromAdapter();
            }
            mFrament.refreshFromAdapter();

            mFrament.refreshMenu();
            mFrament.setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);

            NavigationBarUtils.applyPaddingUnlessSplit(mFrament.getActivity(),
                    (!LayoutUtils.isSplitMode(mFrament.getContext())) &&
                            ((mFrament.messageRecyclerView.isInEditMode())
                                    || (mFrament.isInLandscape())),
                    true);
            updateNavigationBar(false);
            mFrament.setEditorFocus(false);
        }

        @Override
        public boolean onItemLongClick(@NonNull View view, int position, long id) {
            // Long presses on other view types are consumed without showing a menu. A null message
            // item is consumed the same way.
            if ((view instanceof RcsGroupChatMessageListItem)) {
                RcsGroupChatMessageListItem listItem = (RcsGroupChatMessageListItem) view;
                RcsGroupChatComposeMessageFragment.this.highlightedBlockView =
                        listItem.getMessageBlockSuper();

                GroupChatAdapter adapter = RcsGroupChatComposeMessageFragment.this.messageAdapter;
                RcsGroupChatComposeMessageFragment.this.selectedMessage =
                        adapter.getMessage(
                                position, adapter.getCursor());
                if (RcsGroupChatComposeMessageFragment.this.selectedMessage == null) {
                    return true;
                }

                // This sets the default menu for a long press: every item except save is enabled.
                // It is then narrowed below for RCS and file messages.
                RcsGroupChatComposeMessageFragment.this.selectedPosition = position;
                RcsGroupChatComposeMessageFragment.this.copyEnabled = true;
                RcsGroupChatComposeMessageFragment.this.forwardEnabled = true;
                RcsGroupChatComposeMessageFragment.this.deleteEnabled = true;
                RcsGroupChatComposeMessageFragment.this.selectTextEnabled = true;
                RcsGroupChatComposeMessageFragment.this.addMoreEnabled = true;
                RcsChatMessage msg =
                        RcsGroupChatComposeMessageFragment.this.selectedMessage.getRcsMessage();
                if (msg != null) {
                    // RCS messages offer neither copy nor text selection
                    RcsGroupChatComposeMessageFragment.this.copyEnabled = false;
                    RcsGroupChatComposeMessageFragment.this.selectTextEnabled = false;
                    RcsFileTransMessageData fileMessage = msg.getFileTransData();
                    if (fileMessage != null && !msg.isSaveDisabled() && !msg.isSpecialMessage()) {
                        RcsGroupChatComposeMessageFragment.this.saveEnabled = true;
                        String path = fileMessage.getFilePath();
                        boolean isFileExist = fileMessage.isExists();
                        // Zero means the transfer is still in progress. Transfer status 1002 or
                        // 1020 is treated like a completed transfer even when isTransferComplete()
                        // is false.
                        int type = !fileMessage.hasDownloadedContent() && fileMessage.getStatus() != 1002
                                && fileMessage.getStatus() != 1020 ? 0 : 1;
                        CspLog.i("RcsGroupChatComposeMessageFragment", "setMsgItemVisible path=" + path + " isFileExist="
                                + isFileExist);
                        // Saving, and forwarding until the check below, require a local file and a
                        // finished transfer. Otherwise both are switched off.
                        if ((isFileExist) && (type != 0)) {
                            RcsGroupChatComposeMessageFragment.this.saveEnabled = true;
                        } else {
                            RcsGroupChatComposeMessageFragment.this.forwardEnabled = false;
                            RcsGroupChatComposeMessageFragment.this.saveEnabled = false;
                        }
                    } else if (msg.isSpecialMessage()) {
                        RcsGroupChatComposeMessageFragment.this.updateAudioMode(msg);
                    }

                    // Forwarding is decided again here and replaces any value set above. When it
                    // is disabled, save is forced off too.
                    if (msg.isForwardDisabled()) {
                        RcsGroupChatComposeMessageFragment.this.forwardEnabled = false;
                        RcsGroupChatComposeMessageFragment.this.saveEnabled = false;
                    } else {
                        RcsGroupChatComposeMessageFragment.this.forwardEnabled = ForwardHelper.isRcsTarget(
                                msg.getFileTransData().getFilePath(),
                                String.valueOf(RcsGroupChatComposeMessageFragment.this.selectedMessage
                                        .getMessageType()));
                    }
                }
                // State is updated before the toolbar is shown, because the menu is built from
                // these flags when the action mode is created.
                RcsGroupChatComposeMessageFragment.this.updateStateForStatus();
                RcsGroupChatComposeMessageFragment.this.showPopupFloatingToolbar();
            }
            return true;
        }
    }

    private class GroupCreateReceiver extends BroadcastReceiver {

        private long timestamp;

        private GeoLocation location;

        private Intent intent;

        private String groupId;

        private ArrayList<Uri> attachmentUris;

        /**
         * This constructor is used for pending attachments. The URIs can be swapped later with
         * setAttachmentUris.
         */
        public GroupCreateReceiver(ArrayList<Uri> uris, Intent intent, long timestamp,
                                   String groupId) {
            this.attachmentUris = uris;
            this.intent = intent;
            this.timestamp = timestamp;
            this.groupId = groupId;
        }

        public void setLocation(GeoLocation location) {
            this.location = location;
        }

        public void setAttachmentUris(ArrayList<Uri> uris) {
            this.attachmentUris = uris;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String mIntentGroupId = SafeInterfaceUtils.getIntentStringExtra(intent, "groupId");
            // Broadcasts with a missing, empty or different groupId are ignored, so each receiver
            // reacts only to its own group.
            if ((TextUtils.isEmpty(mIntentGroupId)) || (!mIntentGroupId.equals(this.groupId))) {
                return;
            }

            // The attachment branch takes priority over the location branch. Each payload is set
            // to null after sending, so a repeated broadcast for the same group sends nothing
            // twice.
            if ("com.hihonor.groupchat.create".equals(intent.getAction())
                    && (this.attachmentUris != null)) {

                Activity activity =
                        (context instanceof Activity) ? (Activity) context : null;
                // When the receiving context is a finishing activity, nothing is sent and the URIs
                // are kept. Only the static flag records that the create broadcast arrived.
                if ((activity != null) && (activity.isFinishing())) {
                    RcsGroupChatComposeMessageFragment.oldActivityCreateReceived = true;
                    CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ", "receive GROUP_CHAT_CREATE in the old activity ");
                } else {
                    // The intent captured at construction is passed on, not the broadcast intent.
                    RcsGroupChatComposeMessageFragment.this.createGroupWithFiles(context, this.intent,
                            this.timestamp, this.groupId);
                    this.attachmentUris = null;
                }
            } else if (("com.hihonor.groupchat.create".equals(intent.getAction()))
                    && (this.location != null)) {

                // The location is sent through the background RCS transaction with the
                // coordinates, address and label captured earlier.
                CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ", "begin create group chat ");
                RcsMessageFeature rcsMessageFeature =
                        FeatureManager.getBackgroundRcsTransaction();
                rcsMessageFeature.sendGroupLocation(this.groupId,
                        this.location.latitude, this.location.longitude,
                        this.location.address, this.location.label);
                this.location = null;
            }
        }

        /**
         * This constructor is used for a pending location. It has no attachments, and the
         * timestamp is 0.
         */
        public GroupCreateReceiver(GeoLocation location, Intent intent, String groupId) {
            this.timestamp = 0L;
            this.location = location;
            this.intent = intent;
            this.groupId = groupId;
        }
    }

    /**
     * Maps member address to nickname, filled from the member query with empty names left out.
     */
    private HashMap<String, String> mMemberNames = new HashMap<String, String>();

    public final class GroupChatConversationListener extends Conversation.ConversationQueryHandler {
        public GroupChatConversationListener(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            int count;
            // Rejects every file transfer listed in the cursor. A null or empty cursor rejects
            // nothing, and a non-null cursor is closed on every path, even after a logged query
            // error.
            if (token == 9701) {
                try {
                    try {
                        if (!(cursor == null || cursor.getCount() == 0)) {
                            boolean isRcsApiWithId = FeatureFlags.isRcsApiWithId();
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                if (isRcsApiWithId) {
                                    long messageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                    FeatureManager.getBackgroundRcsTransaction().rejectFile(messageId, 2L);
                                } else {
                                    // Without the id-based API the transfer is addressed by the
                                    // negated group message id, so a stored value of 15 is passed
                                    // as -15.
                                    long messageItemId = -cursor.getLong(cursor.getColumnIndexOrThrow("sdk_rcs_group_message_id"));
                                    FeatureManager.getBackgroundRcsTransaction().rejectFile(messageItemId, 2L);
                                }
                                cursor.moveToNext();
                            }
                        }
                        // A null cursor leaves here so that the close below is only reached with a
                        // real cursor.
                        if (cursor == null) {
                            return;
                        }
                    } catch (SQLiteException | IllegalArgumentException e) {
                        CspLog.d("RcsGroupChatComposeMessageFragment", "cursor unknowable error");
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
                cursor.close();
            } else if (token != 9702) {
                switch (token) {
                    case 9526:
                        // The cursor is handed over unclosed, so the callee takes charge of
                        // closing it.
                        RcsGroupChatComposeMessageFragment.this.onCursorLoaded(cursor);
                        return;
                    case 9527:
                        // The fragment keeps this cursor in its field, so it must not be closed
                        // here.
                        RcsGroupChatComposeMessageFragment.this.cursor = cursor;
                        RcsGroupChatComposeMessageFragment.this.onCursorCached();
                        return;
                    case 9528:
                        if (cursor != null) {
                            try {
                                try {
                                    // With no suppression the stored value is the row count plus
                                    // one, so three member rows give 4. Under suppression it is 0,
                                    // and an empty member list also triggers a fresh group status
                                    // query.
                                    int rowCount = cursor.getCount();
                                    if (!RcsGroupChatComposeMessageFragment.this.draftSuppressed) {
                                        if (rowCount == 0) {
                                            RcsGroupChatComposeMessageFragment.this.queryGroupStatus();
                                        }
                                        count = rowCount + 1;
                                    } else {
                                        count = 0;
                                    }
                                    // The screen is refreshed only when the stored value changes,
                                    // so a repeated identical result does no extra work.
                                    if (RcsGroupChatComposeMessageFragment.this.groupNumber != count) {
                                        RcsGroupChatComposeMessageFragment.this.groupNumber = count;
                                        RcsGroupChatComposeMessageFragment.this.peopleNumber = Math.max(count - 1, 0);
                                        RcsGroupChatComposeMessageFragment.this.refreshOnResume();
                                        CspLog.i("RcsGroupChatComposeMessageFragment", "after query mGroupNumber = " + RcsGroupChatComposeMessageFragment.this.groupNumber);
                                    }
                                    int indexMember = cursor.getColumnIndex("rcs_id");
                                    int indexName = cursor.getColumnIndex("nickname");
                                    // The name map is rebuilt from scratch on each result. Rows
                                    // with an empty nickname are skipped, and for a repeated
                                    // address the later row wins.
                                    RcsGroupChatComposeMessageFragment.this.mMemberNames.clear();
                                    // Rewinding to before the first row lets the moveToNext loop
                                    // start at row 0 whatever position earlier calls left.
                                    cursor.moveToPosition(-1);
                                    while (cursor.moveToNext()) {
                                        String address = cursor.getString(indexMember);
                                        String name = cursor.getString(indexName);
                                        if (!TextUtils.isEmpty(name)) {
                                            RcsGroupChatComposeMessageFragment.this.mMemberNames.put(address, name);
                                        }
                                    }
                                    if (RcsGroupChatComposeMessageFragment.this.messageAdapter != null) {
                                        RcsGroupChatComposeMessageFragment.this.messageAdapter.setMemberNames(RcsGroupChatComposeMessageFragment.this.mMemberNames);
                                    }
                                    // In display state 2 the list is shifted up when its blank
                                    // height has shrunk below the stored height. For example, 300
                                    // against 400 gives a translation of -100. A change of 2 px or
                                    // less is ignored to avoid jitter.
                                    int newHeight = ViewUtils.getBlankHeight(RcsGroupChatComposeMessageFragment.this.messageRecyclerView);
                                    int diff = Math.abs(newHeight - RcsGroupChatComposeMessageFragment.this.keyboardHeightPortrait);
                                    if (RcsGroupChatComposeMessageFragment.this.displayState == DisplayState.KEYBOARD && newHeight < RcsGroupChatComposeMessageFragment.this.keyboardHeightPortrait && diff > 2) {
                                        RcsGroupChatComposeMessageFragment.this.messageRecyclerView.setTranslationY(newHeight - RcsGroupChatComposeMessageFragment.this.keyboardHeightPortrait);
                                    }
                                } catch (RuntimeException e) {
                                    CspLog.d("RcsGroupChatComposeMessageFragment", "onQueryComplete GROUP_MEMBER_INFO_QUERY_TOKEN error");
                                }
                            } catch (Throwable th) {
                                cursor.close();
                                throw th;
                            }
                            cursor.close();
                            return;
                        } else {
                            return;
                        }
                    case 9529:
                        // The old state is captured so that transitions can be detected after the
                        // row is read.
                        boolean originSuppressed = RcsGroupChatComposeMessageFragment.this.draftSuppressed;
                        int originStatus = RcsGroupChatComposeMessageFragment.this.groupStatus;
                        // A null cursor skips the read, but the transition and status checks below
                        // still run on the unchanged values.
                        if (cursor != null) {
                            try {
                                try {
                                    // Only the first row is read. The name column is optional, but
                                    // a missing status column throws and is logged.
                                    if (cursor.moveToFirst()) {
                                        int columnStatus = cursor.getColumnIndexOrThrow("status");
                                        int nameColumn = cursor.getColumnIndex("name");
                                        RcsGroupChatComposeMessageFragment.this.groupStatus = cursor.getInt(columnStatus);
                                        if (nameColumn >= 0) {
                                            RcsGroupChatComposeMessageFragment.this.groupId = cursor.getString(nameColumn);
                                        }
                                        // Input is suppressed for an invalid status, and also when
                                        // group chat is restricted and unsupported while the
                                        // account is not ready.
                                        RcsGroupChatComposeMessageFragment.this.draftSuppressed = RcsConfig.isInvalidGroupStatus(RcsGroupChatComposeMessageFragment.this.groupStatus);
                                        if (FeatureFlags.isGroupChatRestricted() && !FeatureFlags.isGroupChatSupported() && !RcsGroupChatComposeMessageFragment.this.accountReady) {
                                            RcsGroupChatComposeMessageFragment.this.draftSuppressed = true;
                                        }
                                        CspLog.i("RcsGroupChatComposeMessageFragment", " UPDATE_GROUP_STATUS mIsInvalidGroupStatus = " + RcsGroupChatComposeMessageFragment.this.draftSuppressed);
                                    }
                                } catch (SQLiteException | IllegalArgumentException e) {
                                    CspLog.d("RcsGroupChatComposeMessageFragment", "onQueryComplete UPDATE_GROUP_STATUS error");
                                }
                            } catch (Throwable th) {
                                cursor.close();
                                throw th;
                            }
                            cursor.close();
                        }
                        // The compose area is disabled only on the change from unsuppressed to
                        // suppressed. Nothing here turns it back on.
                        if (!originSuppressed && RcsGroupChatComposeMessageFragment.this.draftSuppressed) {
                            RcsGroupChatComposeMessageFragment.this.updateComposeLayout();
                            RcsGroupChatComposeMessageFragment.this.updateSendButton();
                            RcsGroupChatComposeMessageFragment.this.updateAddAttachView();
                            RcsGroupChatComposeMessageFragment.this.updateComposeBar();
                            RcsGroupChatComposeMessageFragment.this.refreshEditorEnabled();
                            if (RcsGroupChatComposeMessageFragment.this.actionBar != null) {
                                RcsGroupChatComposeMessageFragment.this.actionBar.setEndIcon(false, RcsGroupChatComposeMessageFragment.this.getActivity().getResources().getDrawable(R.drawable.ic_contact_no_group_unenable), new View.OnClickListener() {

                                    @Override
                                    public final void onClick(View view) {
                                        RcsGroupChatComposeMessageFragment.GroupChatConversationListener.this.onAddButtonClick(view);
                                    }
                                });
                            }
                        }
                        if (RcsGroupChatComposeMessageFragment.this.mNeedsOwnerCheck) {
                            // handleOwnerGroupStatus runs only when the owner check is pending,
                            // this address owns the group, and the status stays 34. Any other
                            // result refreshes the views and member list instead.
                            if (!FeatureManager.getBackgroundRcsTransaction().isGroupOwner(RcsGroupChatComposeMessageFragment.this.groupId, RcsGroupChatComposeMessageFragment.this.ownerAddress) || RcsGroupChatComposeMessageFragment.this.groupStatus != originStatus || RcsGroupChatComposeMessageFragment.this.groupStatus != 34) {
                                RcsGroupChatComposeMessageFragment.this.refreshMessageViews();
                                RcsGroupChatComposeMessageFragment.this.queryGroupMembers();
                                return;
                            }
                            RcsGroupChatComposeMessageFragment.this.checkGroupSyncState();
                            return;
                        } else if (RcsGroupChatComposeMessageFragment.this.groupStatus == 34) {
                            RcsGroupChatComposeMessageFragment.this.checkGroupSyncState();
                            return;
                        } else {
                            return;
                        }
                    case 9530:
                        if (cursor != null) {
                            try {
                                try {
                                    cursor.moveToPosition(-1);
                                    while (cursor.moveToNext()) {
                                        // Column 1 of each row is appended. The list is not
                                        // cleared first, so each completion adds to what is
                                        // already there, and it must be non-null before this query
                                        // returns.
                                        RcsGroupChatComposeMessageFragment.this.mMassRecipients.add(cursor.getString(1));
                                    }
                                } catch (SQLiteException | IllegalArgumentException e) {
                                    CspLog.d("RcsGroupChatComposeMessageFragment", "onQueryComplete MASS_RECIPIENT_QUERY_TOKEN error");
                                }
                            } catch (Throwable th) {
                                cursor.close();
                                throw th;
                            }
                        } else {
                            return;
                        }
                        cursor.close();
                        return;
                    default:
                        return;
                }
            } else {
                cancelGroupMessages(cursor);
            }
        }

        /**
         * Cancels every transfer in the cursor. With the id-based API the item is also deleted by
         * _id; otherwise the cancel uses the negated group message id. Compression is always
         * stopped by _id. The cursor is closed unless it is null.
         */
        private void cancelGroupMessages(Cursor cursor) {
            try {
                try {
                    if (!(cursor == null || cursor.getCount() == 0)) {
                        boolean isRcsApiWithId = FeatureFlags.isRcsApiWithId();
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long messageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                            if (isRcsApiWithId) {
                                FeatureManager.getBackgroundRcsTransaction().deleteMessageItem(messageId, "2");
                                FeatureManager.getBackgroundRcsTransaction().cancelFileTransfer(messageId, true, 2L);
                            } else {
                                long encode = -cursor.getLong(cursor.getColumnIndexOrThrow("sdk_rcs_group_message_id"));
                                FeatureManager.getBackgroundRcsTransaction().cancelFileTransfer(encode, true, 2L);
                            }
                            FeatureManager.getBackgroundRcsTransaction().stopCompressing(messageId, 2);
                            cursor.moveToNext();
                        }
                    }
                    if (cursor == null) {
                        return;
                    }
                } catch (SQLiteException | IllegalArgumentException e) {
                    CspLog.d("RcsGroupChatComposeMessageFragment", "cursor unknowable error");
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
            cursor.close();
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            CspLog.i("RcsGroupChatComposeMessageFragment", "token " + token + " uri " + uri);
            // Token 9799 also hides the progress bar. Both tokens show the failure toast only when
            // the insert returned no uri.
            if (token == 9799) {
                RcsGroupChatComposeMessageFragment.this.getActivity().setProgressBarVisibility(false);
                if (uri == null) {
                    ThemeDrawableCache.showToast(R.string.add_favorite_failed_Toast, Toast.LENGTH_SHORT);
                }
            } else if (token == 9798 && uri == null) {
                ThemeDrawableCache.showToast(R.string.add_favorite_failed_Toast, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            // A Boolean true cookie clears the last item id. The notification is updated for the
            // group conversation id -2.
            if (token == START_TOKEN) {
                if (cookie instanceof Boolean && ((Boolean) cookie).booleanValue()) {
                    RcsGroupChatComposeMessageFragment.this.lastItemId = 0;
                }
                MessagingNotification.updateNotification(RcsGroupChatComposeMessageFragment.this.getContext(), -2L, false);
            }
            if (token == START_TOKEN) {
                // After the delete the list is reloaded when the account is ready; otherwise a
                // fresh message list query is started.
                if (RcsGroupChatComposeMessageFragment.this.accountReady) {
                    RcsGroupChatComposeMessageFragment.this.reloadMessages();
                } else {
                    RcsGroupChatComposeMessageFragment.this.startMsgListQuery();
                }
            }
        }

        private void onAddButtonClick(View v) {
            RcsGroupChatComposeMessageFragment.this.titleProvider.onTitleClicked();
        }
    }

    private int viewWidth;

    private int viewHeight;


    private boolean shouldRestore = true;

    private boolean forceMove;

    /**
     * Connects the input manager and the attachment layout to this fragment. Each panel or chooser
     * change rebuilds the single shared actionBar, so whichever setup method runs last decides its
     * look.
     */
    public class AttachmentCallback implements
            ConversationInputManager.ConversationInputHost,
            MultiAttachmentLayout.AttachmentListener {

        private boolean attachmentFocusRequested = false;
        /**
         * The no-argument Handler binds to the Looper of the thread that builds this callback.
         * setupMapToolbar gives it to the map fragment, so the map's messages come back here.
         */
        Handler uiHandlerForAttachment = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A 2001 message from the map closes the media picker if it is open and returns to
                // the default toolbar, the same result as pressing cancel.
                if (msg.what == 2001) {
                    if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                        hideMediaPickerPanel();
                    }
                    setupDefaultToolbar();
                }
            }
        };

        private void setupAttachmentToolbar() {
            actionBar.setActionBarVisible(true);
            actionBar.clearActions();
            actionBar.setLeftAction(true, R.drawable.ic_public_back, v -> onToolbarBackClicked(v));
            actionBar.setEndIcon(true, R.drawable.icsvg_public_toolbar_comfirm,
                    v -> onToolbarConfirmClicked(v));
            // The attachment toolbar reuses the "done" string as its title and clears any subtitle
            // left by an earlier mode.
            actionBar.setTitleText(getContext().getString(R.string.done));
            actionBar.setSubtitle(null);
            actionBar.setBackEnabled(false);
            actionBar.setSelectionVisible(false);

            if (inputPanel != null) {
                inputPanel.setMediaListener(actionBar);
            }
        }

        private void setupMediaPickerToolbar() {
            actionBar.setActionBarVisible(true);
            actionBar.clearActionsWithBack();
            actionBar.setLeftAction(true, R.drawable.ic_public_back, v -> onAttachmentBackClicked(v));
            actionBar.setBackEnabled(false);
            actionBar.setMenuVisible(false);
            actionBar.setSubtitle(null);
            actionBar.setSelectionVisible(false);
            if (inputPanel != null) {
                inputPanel.setMediaListener(actionBar);
            }
        }

        /**
         * Unlike restoreDefaultToolbar, this forces the bar visible and sets the group-details
         * title. Callers that need the bar hidden must hide it afterwards.
         */
        private void setupGroupDetailsToolbar() {
            actionBar.setActionBarVisible(true);
            actionBar.clearActionsDetails();
            splitActionBar.setVisibility(View.GONE);
            actionBar.setTitleText(getContext().getString(R.string.guide_enter_group_details));
            actionBar.setMenuVisible(false);
            actionBar.setSubActionVisible(false);
            // Back is only switched on here, never off. Without a group topic, the previous back
            // state stays.
            if (hasGroupTopic) {
                actionBar.setBackEnabled(true);
            }
            refreshFromAdapter();
        }

        private void hideMediaPickerPanel() {
            // Landscape and portrait close the picker through different input-panel calls. Both
            // pass true as the second argument.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                inputPanel.showMediaPicker(false, true);
            } else {
                inputPanel.setMediaPickerShown(false, true);
            }
        }

        /**
         * Leaves the bar's visibility and title as they are. It only resets the actions, the split
         * bar and the compose info.
         */
        private void restoreDefaultToolbar() {
            actionBar.clearActionsDefault();
            splitActionBar.setVisibility(View.GONE);
            actionBar.setMenuVisible(false);
            actionBar.setSubActionVisible(false);
            if (hasGroupTopic) {
                actionBar.setBackEnabled(true);
            }
            refreshFromAdapter();
        }

        private void onToolbarBackClicked(View v) {
            if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                hideMediaPickerPanel();
            }
            setupGroupDetailsToolbar();
        }

        /**
         * Confirm and back in the attachment toolbar do the same thing: close the picker and show
         * group details.
         */
        private void onToolbarConfirmClicked(View v) {
            if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                hideMediaPickerPanel();
            }
            setupGroupDetailsToolbar();
        }

        private void onToolbarCancelClicked(View v) {
            if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                hideMediaPickerPanel();
            }
            setupDefaultToolbar();
        }

        private void onMapConfirmClicked(View v) {
            if (actionCallback != null) {
                actionCallback.onAction();
            }
        }

        private void onAttachmentBackClicked(View v) {
            if (inputPanel != null && inputPanel.isMediaPickerVisible()) {
                hideMediaPickerPanel();
            }
            restoreDefaultToolbar();
        }

        private void requestKeyboard() {
            showKeyboard();
        }

        private void resetAttachmentScroll() {
            if (attachmentPreview != null) {
                attachmentPreview.setMultiAttachmentScrollState(true);
                attachmentPreview.refreshScrollState();
            }
        }

        /**
         * Handles one picked attachment. Null params or a null URI are logged and dropped. The
         * cached thumbnail is removed before the limit check, so an attachment rejected by the
         * limit also loses its thumbnail.
         */
        private void setAttachmentSelectData(PendingAttachment params) {
            if (params == null) {
                CspLog.d("RcsGroupChatComposeMessageFragment", "setAttachmentSelectData failed, params is null.");
                return;
            }
            Uri attachmentUri = params.getUri();
            if (attachmentUri == null) {
                CspLog.d("RcsGroupChatComposeMessageFragment", "setAttachmentSelectData failed,attachmentUri is null");
                return;
            }
            MmsApp.getApplication().removeThumbnail(params.getUri());
            // When the RCS profile reports a limit hit, the editor shows the limit message for
            // that type and nothing is inserted.
            if (FeatureManager.getBackgroundRcsProfile().checkCmccRcsLimit(getContext(),
                    params.getType(), attachmentUri, true)) {
                messageEditor.showAttachmentLimit(params.getType());
                return;
            }

            switch (params.getType()) {
                // Type 1201 is stored as type 2, and 1211 below as type 5. Any type not listed is
                // ignored without a message.
                case 2:
                case 1201:
                    messageEditor.insertAttachment(attachmentUri, 2);
                    break;
                case 3:
                    // The size warning does not block anything. The image is inserted right after
                    // the warning is shown.
                    if (FeatureFlags.isImageSizeWarningEnabled() && !messageEditor.getFullSizeFlag()
                            && getActivity() != null) {
                        String attachmentPath = attachmentUri.getPath();
                        AttachmentWarningHelper.showWarning(getFragmentManager(),
                                getActivity(),
                                attachmentPath);
                    }
                    messageEditor.insertAttachment(attachmentUri, 3);
                    break;
                case 5:
                case 1211:
                    messageEditor.insertAttachment(attachmentUri, 5);
                    break;
                case 8:
                    // Location data is stored before the URI is inserted. A type-8 entry that is
                    // not a PendingLocation is still inserted by URI.
                    if (params instanceof PendingLocation) {
                        setAttachmentLocation((PendingLocation) params);
                    }
                    messageEditor.insertAttachment(attachmentUri, 8);
                    break;
                default:
                    return;
            }
        }

        /**
         * The map fragment gets the action bar, the handler and the confirm callback before the
         * actions are rebuilt. Confirm starts disabled here and routes through actionCallback.
         */
        protected void setupMapToolbar() {
            actionBar.setActionBarVisible(true);
            Object fragment = FragmentLookup.findFragmentByTag(getActivity(), "MMS_UI_MAP").orElse(null);
            if (fragment instanceof MapBaseFragment) {
                MapBaseFragment mapFragment = (MapBaseFragment) fragment;
                mapFragment.setToolbar(actionBar);
                mapFragment.setHandler(uiHandlerForAttachment);
                setActionCallback(mapFragment);
            }
            actionBar.clearActions();
            actionBar.setBackEnabled(false);
            actionBar.setLeftAction(true, R.drawable.ic_public_cancel,
                    v -> onToolbarCancelClicked(v));
            actionBar.setEndIcon(true, R.drawable.icsvg_public_toolbar_comfirm,
                    v -> onMapConfirmClicked(v));
            actionBar.setTitleText(getContext().getString(R.string.done));
            actionBar.setActionEnabled(false);
            actionBar.setSelectionVisible(false);
            actionBar.setSubtitle(null);
            if (inputPanel != null) {
                inputPanel.setMediaListener(actionBar);
            }
        }

        /**
         * Leaving the map clears its toolbar, handler and callback. After that, a stale map
         * fragment can no longer drive this bar or post 2001 messages here.
         */
        protected void setupDefaultToolbar() {
            actionBar.clearActionsDetails();
            splitActionBar.setVisibility(View.GONE);
            actionBar.setTitleText(getContext().getString(R.string.guide_enter_group_details));
            actionBar.setSelectionVisible(true);
            actionBar.setMenuVisible(false);
            actionBar.setSubActionVisible(false);
            // Detach the map fragment from the toolbar again
            Object fragment = FragmentLookup.findFragmentByTag(getActivity(), "MMS_UI_MAP").orElse(null);
            if (fragment instanceof MapBaseFragment) {
                MapBaseFragment mapFragment = (MapBaseFragment) fragment;
                mapFragment.setToolbar(null);
                mapFragment.setHandler(null);
                setActionCallback(null);
            }
            if (hasGroupTopic) {
                actionBar.setBackEnabled(true);
            }
            refreshFromAdapter();
        }

        /**
         * Does nothing unless setAttachmentsUpdating(true) was the last call. When landscapeOrientation is
         * false, the keyboard request is posted 200 ms later instead of running in the same pass
         * as the picker change.
         */
        public void restoreInputFocus() {
            if (!attachmentFocusRequested) {
                return;
            }
            messageEditor.requestFocus();

            if (!landscapeOrientation) {
                inputPanel.showMediaPicker(false, false);
                uiHandler.postDelayed(() -> requestKeyboard(), 200L);
            } else {
                inputPanel.showMediaPicker(false, true);
            }
        }

        @Override
        public void setInputBarVisible(boolean visible) {
            if (toolbar != null) {
                // The value is inverted: the toolbar is hidden while the input bar is visible and
                // shown while it is not.
                toolbar.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onAttachmentScrollRequested() {
            // Posted rather than run directly, so the scroll reset runs on a later message-loop
            // pass and not inside the current callback.
            uiHandler.post(() -> resetAttachmentScroll());
        }

        @Override
        public void setInputAvailable(boolean available) {
            // The value is kept in inMultiWindow, and the layout is recomputed from it at once.
            inMultiWindow = available;
            resetBottomPaddingWhenMultiWindow();
        }

        @Override
        public void onPanelShown(boolean shown, int panelType) {
            // Type 101 only toggles the bar. 102 switches between attachment and group-details
            // toolbars. 104 switches between map and default toolbars. 104 and 105 also update
            // immersive padding for the orientation. 105 then falls through to the media picker
            // toolbar.
            switch (panelType) {
                case 101:
                    actionBar.setActionBarVisible(!shown);
                    return;
                case 102:
                    if (shown) {
                        setupAttachmentToolbar();
                    } else {
                        setupGroupDetailsToolbar();
                    }
                    return;
                case 104:
                    NavigationBarUtils.applyImmersivePadding(getActivity(), isInLandscape(), shown);
                    if (shown) {
                        setupMapToolbar();
                    } else {
                        setupDefaultToolbar();
                    }
                    return;
                case 105:
                    NavigationBarUtils.applyImmersivePadding(getActivity(), isInLandscape(), shown);
                    // Fall through.
                default:
                    if (shown) {
                        setupMediaPickerToolbar();
                    } else {
                        restoreDefaultToolbar();
                    }
            }
        }

        @Override
        public void onAttachmentsSelected(Collection<PendingAttachment> texts) {
            if (texts != null) {
                for (PendingAttachment text : texts) {
                    setAttachmentSelectData(text);
                }
            }
        }

        @Override
        public void onAttachmentChanged(int type, PendingAttachment params) {
            // 1001 opens the image picker with request code 144 and shows a toast if no activity
            // can handle it. 1002 opens the file picker, using index 0 when params is null, and is
            // skipped when detached. 1003–1006 and 1009 go to addAttachment.
            switch (type) {
                case 1001:
                    try {
                        Fragment fragment = RcsGroupChatComposeMessageFragment.this;
                        fragment.startActivityForResult(LayoutUtils.createImagePickIntent(fragment.getActivity(),
                                5), 144);
                        return;
                    } catch (ActivityNotFoundException e) {
                        CspLog.d("RCSGroupCharCMF", "ActivityNotFoundException when add image");
                        LayoutUtils.showNoActivityToast(getContext());
                        return;
                    }
                case 1002:
                    if (getActivity() != null) {
                        ActivityLauncher.launch(RcsGroupChatComposeMessageFragment.this,
                                LayoutUtils.createFilePickIntent(
                                        getActivity(),
                                        params != null ? params.getPosition() : 0,
                                        true,
                                        true));
                    }
                    return;
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1009:
                    addAttachment(type, false);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void setAttachmentsUpdating(boolean updating) {
            attachmentFocusRequested = updating;
        }

        @Override
        public void onChooserSelected(MediaChooserBase chooser) {
            // Chooser-driven toolbar changes apply only in multi-window mode or in landscape. A
            // null chooser is ignored.
            if ((!isInMultiWindowMode() && !isInLandscape()) || chooser == null) {
                return;
            }

            if (chooser instanceof GalleryMediaChooser) {
                // For the gallery, the bar is hidden after the toolbar is rebuilt, because
                // setupGroupDetailsToolbar forces it visible.
                if (actionBar.isSelectionMode()) {
                    restoreDefaultToolbar();
                    actionBar.setActionBarVisible(false);
                } else if (actionBar.isDetailsMode()) {
                    setupGroupDetailsToolbar();
                    actionBar.setActionBarVisible(false);
                }
            } else if (chooser instanceof ImageChooserFragment) {
                setupAttachmentToolbar();
            } else if (chooser instanceof LocationChooser) {
                setupMapToolbar();
            } else {
                setupMediaPickerToolbar();
            }
        }

        @Override
        public boolean onAttachmentClicked(MediaPart part, int previewStyle) {
            if (part == null || messageEditor == null) {
                return false;
            }

            String path = part.getPath();
            if (path == null) {
                return false;
            }

            File file = new File(path);
            switch (previewStyle) {
                case 6:
                    if (part instanceof TextSlideModel) {
                        MediaListItem.openAttachment((TextSlideModel) part, getContext());
                    }
                    break;

                case 3:
                    if (part instanceof AudioSlideModel) {
                        AudioSlideModel audio = (AudioSlideModel) part;
                        String mimeType = MimeTypeUtils.getMimeType(path);
                        Uri contentUri = MessageTypeUtils.getFileUri(getContext(), file);
                        messageEditor.insertMediaPart(audio, contentUri, mimeType, path);
                    }
                    break;

                case 2:
                    // On fold devices that report unsupported showing, the service is bound
                    // instead and the picture is not inserted.
                    if (FoldDeviceUtils.isNotSupportShowing()) {
                        FoldDeviceUtils.bindNotSupportService();
                    } else {
                        if (part instanceof PictureSlideModel) {
                            Uri contentUri = MessageTypeUtils.getFileUri(getContext(), file);
                            messageEditor.insertMediaPart(part, contentUri, part.getMimeType(), path);
                        }
                    }
                    break;

                case 5:
                    if (part instanceof VideoSlideModel) {
                        Uri contentUri = MessageTypeUtils.getFileUri(getContext(), file);
                        // Video passes the display name where the other cases pass the path.
                        messageEditor.insertMediaPart(part, contentUri, part.getMimeType(), part.getDisplayName());
                    }
                    break;

                case 8:
                    // A location is opened only when file transfer is enabled or the device is
                    // outside the China network.
                    if (MmsConfig.isFileTransferEnabled(getContext())
                            || !RcsMapLoaderFactory.isInChinaNetwork(getContext())) {
                        AttachmentOpener.open(getContext(), part);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }

        @Override
        public void onAttachmentSelected(PendingAttachment attachment) {
            if (attachment != null) {
                int type = attachment.getType();
                // Only types 2, 5 and 8 with a URI reach the editor. The hint is refreshed in
                // every case, including a null attachment.
                if ((type == 2 || type == 5 || type == 8)
                        && attachment.getUri() != null) {
                    messageEditor.addAttachmentUri(attachment.getUri(), attachment.getType());
                }
            }
            refreshEditTextHint();
        }

        @Override
        public MediaPickerView createMediaPicker() {
            return new MediaPickerView(RcsGroupChatComposeMessageFragment.this.getActivity());
        }

        @Override
        public void onAttachmentInserted(MediaPart part, int requestCode) {
            if (part != null && messageEditor != null) {
                messageEditor.addAttachmentUri(part.getUri(), requestCode);
                refreshEditTextHint();
            }
        }

        @Override
        public void setLoading(boolean loading) {
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(loading);
        }

        @Override
        public void onPanelIdle() {
            // When the panel goes idle while hidden in display state 3, the state returns to idle
            // and the bottom padding to zero.
            if (!inputPanel.isShowing() && displayState == DisplayState.MEDIA_PICKER) {
                setDisplayStateIDLEAndSetPaddingZero();
            }
            if (inputPanel == null || actionBar == null) {
                return;
            }

            inputPanel.setMediaListener(actionBar);
        }

        @Override
        public boolean onAttachmentLongClicked(ConversationEntry entry, int type) {
            return false;
        }

        /**
         * This host reports no attachments and no selection support, so long clicks and deletions
         * do nothing.
         */
        @Override
        public int getAttachmentCount() {
            return 0;
        }

        @Override
        public boolean isAttachmentSelectionEnabled() {
            return false;
        }

        @Override
        public void onAttachmentDeleted(ConversationEntry entry, int type) {
        }
    }
}
