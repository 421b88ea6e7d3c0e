package com.android.mms.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mms.attachment.ui.mediapicker.GalleryGridView;
import com.android.mms.attachment.ui.mediapicker.AttachmentChooser;
import com.android.mms.attachment.ui.mediapicker.LocationChooser;
import com.android.mms.attachment.ui.mediapicker.MediaChooserBase;
import com.android.mms.attachment.ui.mediapicker.MediaPicker;
import com.android.mms.attachment.ui.mediapicker.MediaPickerView;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.transaction.SmsSender;
import com.android.mms.ui.views.ComposeBottomView;
import com.android.mms.ui.views.ComposeRecipientsView;
import com.android.mms.ui.views.EmojiKeyboardPanel;
import com.android.mms.util.SignatureUtils;
import com.android.rcs.ui.ComposeHost;
import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.android.rcs.ui.RcsSettingsHelper;
import com.google.android.mms.MmsException;
import com.google.gson.JsonObject;
import com.hihonor.android.widget.HwTextView;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.control.ForwardHelper;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.DimensionListener;
import com.hihonor.rcs.chatbot.menu.PersistentMenu;
import com.hihonor.rcs.chatbot.message.ChatbotAction;
import com.hihonor.rcs.chatbot.message.ClientMessage;
import com.hihonor.rcs.chatbot.message.shareddata.DeviceSpecifics;
import com.hihonor.rcs.chatbot.message.shareddata.SharedData;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.rcs.chatbot.message.suggestions.actions.compose.ComposeRecordingMessage;
import com.hihonor.rcs.chatbot.message.suggestions.actions.compose.ComposeTextMessage;
import com.hihonor.rcs.chatbot.message.suggestions.actions.compose.Type;
import com.hihonor.rcs.chatbot.message.suggestions.actions.settings.DisableAnonymization;
import com.hihonor.rcs.chatbot.message.suggestions.actions.settings.EnableDisplayedNotifications;
import com.hihonor.rcs.chatbot.ui.RcsChatbotSettingActivity;
import com.hihonor.rcs.chatbot.ui.RcsPersistentMenuView;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.rcs.chatbot.util.SuggestionClickListener;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import app.alvavio.LocationNoticeUtil;
import app.conversation2.ComposeMultiSimView;
import app.conversation2.ConversationActionBarAdapter;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs2.RcsServiceCaller;
import attachment.PendingAttachment;
import chatbot.ChatbotInfo;
import input.ConversationInputManager;
import mms.drag.DragShadowManager;
import model.Slideshow;
import operation.DeleteOperation;
import operation.FavoriteOperation;
import operation.LockOperation;
import panel.AttachmentPanel;
import satellite.location.SatelliteLocation;

/**
 * The conversation of one thread: its messages in a list, and under them the editor of the next
 * message (its text, attachments from the media picker, smileys) with the send button. For a new
 * message, the recipients are typed over the list. The message goes to the thread's recipients by
 * the card chosen, as a text message or, with attachments, as a multimedia message; what is left
 * in the editor is kept as the thread's draft.
 */
public class ComposeMessageFragment extends BaseComposeFragment implements View.OnClickListener,
        ComposeBottomView.ComposeState, EmojiKeyboardPanel.Host, ChatViewCallback, FileTransferCallback, ComposeHost {
    private static final String TAG = "ComposeMessageFragment";

    /** The token of the query of the messages, also the message of a delayed query. */
    protected static final int MESSAGE_LIST_QUERY_TOKEN = 9527;

    /** The token of the query that finds whether the thread still exists. */
    protected static final int CONVERSATION_QUERY_TOKEN = 9528;

    /** The operation that closes the page once its conversation was deleted. */
    protected static final int OPERATION_FINISH = 7;

    /** The menu items of the message menus. */
    public static final int MENU_ID_SELECT_ALL = 278925313;
    public static final int MENU_ID_DELETE = 278925315;
    public static final int MENU_ID_FORWARD = 278925316;

    /** Forwards the selected messages to the conversation picked for them. */
    private final ForwardHelper mForwardHelper = new ForwardHelper();
    public static final int MENU_ID_COPY_TEXT = 278925319;

    /** The states of the screen: what shows under the list. */
    public static final int DISPLAY_NORMAL = 0;
    public static final int DISPLAY_KEYBOARD = 2;
    public static final int DISPLAY_PANEL = 5;
    public static final int DISPLAY_EDIT = 6;

    private static final String KEY_LAST_CARD_SLOT = "pref_key_last_choose_card_slot";

    private static final long QUERY_DELAY = 300L;

    /** The request of a recording a chatbot's suggestion asked for. */
    private static final int REQUEST_RECORDING = 1003;

    /** The requests of the full screen editor and of the common phrases (as in the group chat). */
    private static final int REQUEST_FULL_SCREEN = 117;
    private static final int REQUEST_COMMON_PHRASE = 121;

    /** The columns of the messages, with the places of addresses, times and risky links in a text. */
    private static final String[] MESSAGE_PROJECTION = Stream.concat(Stream.of(MessageListCursorAdapter.PROJECTION),
            Stream.of("addr_body", "time_body", "risk_url_body")).toArray(String[]::new);

    /** The thread shown; 0 for a new message until it is sent. */
    protected long mThreadId;
    protected Conversation mConversation;
    protected Recipients mRecipients;

    protected View root;
    protected InsetsAnimationLinearLayoutJava mContentView;
    protected MessageRecyclerView mMsgRecyclerView;
    protected MessageListCursorAdapter mMsgRecyclerAdapter;
    protected RichMessageEditor mRichEditor;
    protected ComposeRecipientsView mComposeRecipientsView;
    protected ComposeBottomView mComposeBottomView;
    protected EmojiKeyboardPanel mComposeChoosePanel;
    protected ConversationInputManager mConversationInputManager;
    protected ComposeMultiSimView mMultiSimView;
    protected View mBottomViewParent;
    protected View mSplitActionBar;
    protected MagicActionBar mActionBarWhenSplit;
    protected TextView mTitleView;
    protected HwImageView mAttach;
    protected HwImageView mEmojiAdd;
    protected HwCheckBox mSatelliteLocationCheckBox;
    protected HwTextView mSatelliteLocationText;
    protected MenuEx mMenuEx;
    protected ActionMode mActionMode;
    protected MessageListQueryHandler mBackgroundQueryHandler;
    protected DirtyModel mDirtyModel = new DirtyModel();

    /** The handler of the page; its message MESSAGE_LIST_QUERY_TOKEN queries the messages. */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_LIST_QUERY_TOKEN || msg.what == 2000) {
                startMsgListQuery();
            } else if (msg.what == MessageListItem.MSG_RESEND && msg.obj instanceof MessageItem) {
                reSend((MessageItem) msg.obj);
            }
        }
    };

    /** The position of the message a menu was opened on. */
    protected int mPosition = -1;
    protected int mOldMessageCount;
    protected int subSelectedForDialog = -1;
    protected int mMeasuredHeight;
    protected int mSatelliteLocationTextHeight;
    protected String[] mDebugRecipients;
    protected boolean mIsKeyboardOpen;
    protected boolean mNeedLoadDraft = true;
    protected boolean mIsWaitingForSubActivity;
    protected boolean mIsToastForDraftSave = true;
    protected boolean mIsMessageCountChanged;
    protected boolean mIsQueryAfterDelete;
    protected boolean mIsInDeleteMode;

    private int mCurrentCardSlot = -1;
    private int displayState = DISPLAY_NORMAL;
    private int keyboardHeight;
    private int insetsShowType;
    private boolean mAttachOrSmileyShow;
    private MessageItem mSelectedMessageItem;
    private final List<GalleryGridView.MediaUpdateListener> mediaUpdateListeners = new ArrayList<>();
    private RcsGroupChatComposeMessageFragment.ActionCallback mapClickCallback;
    private TextWatcher recipientsWatcher;
    /** Answers the taps on the chatbot's suggestions, on its cards and in its persistent menu. */
    private SuggestionClickListener mSuggestionClickListener;
    /** Where the persistent menu of the conversation's chatbot shows, when it has one. */
    private ViewStub mPersistentMenuStub;

    // ------------------------------------------------------------------ life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mBackgroundQueryHandler = new MessageListQueryHandler(getActivity().getContentResolver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.compose_message_fragment, container, false);
        mContentView = root.findViewById(R.id.mms_compose_message_view);
        mTitleView = root.findViewById(R.id.compose_title);
        // A tap on the title shows who the conversation is with: the contact, or the list of its members.
        ConversationActionBarAdapter actionBarAdapter = new ConversationActionBarAdapter(this);
        mTitleView.setOnClickListener(view -> actionBarAdapter.viewPeopleInfo());
        mComposeRecipientsView = root.findViewById(R.id.compose_recipients_view);
        mMsgRecyclerView = root.findViewById(R.id.history);
        mRichEditor = root.findViewById(R.id.rich_message_editor);
        mBottomViewParent = root.findViewById(R.id.compose_message_bottom);
        mAttach = root.findViewById(R.id.add_attach);
        mEmojiAdd = root.findViewById(R.id.add_emojis);
        mMsgRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMsgRecyclerAdapter = getMessageRecyclerAdapter();
        mMsgRecyclerAdapter.setListView(mMsgRecyclerView);
        mMsgRecyclerAdapter.setMsgListItemHandler(mHandler);
        mMsgRecyclerAdapter.setOnDataSetChangedListener(adapter -> startMsgListQueryDelayed(QUERY_DELAY));
        mMsgRecyclerAdapter.setOnMessageLongClickListener(this::onMessageLongClick);
        mSuggestionClickListener = new SuggestionClickListener(this, this, new ChatbotActionHandler());
        mMsgRecyclerAdapter.setSuggestionClickListener(mSuggestionClickListener);
        mPersistentMenuStub = root.findViewById(R.id.rcs_persistent_menu_stub);
        mMsgRecyclerView.setAdapter(mMsgRecyclerAdapter);
        mMsgRecyclerView.setSelectionListener(new MessageOperationListener());
        setMsgRecyclerViewListener();
        mRichEditor.setOnContentChangedListener(this::onContentChanged);
        mAttach.setOnClickListener(this);
        mEmojiAdd.setOnClickListener(this);
        if (com.android.mms.MmsConfig.isFullScreenEditSupported(getActivity())) {
            root.findViewById(R.id.full_screen_editor_icon).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mComposeBottomView = new ComposeBottomView(getActivity());
        mComposeBottomView.init(root, this);
        mComposeChoosePanel = new EmojiKeyboardPanel(this);
        // Until a keyboard comes, the smiley panel is as high as the keyboard last was, else as the
        // media picker's chooser and tabs.
        int defaultPanelHeight = getDimen(getActivity(), R.dimen.mediapicker_default_chooser_height)
                + getDimen(getActivity(), R.dimen.mediapicker_default_tab_height);
        int savedKeyboardHeight = LayoutUtils.dpToPx(getActivity(),
                LayoutUtils.getSavedKeyboardHeightPortrait(getActivity()));
        mComposeChoosePanel.setContentHeights(savedKeyboardHeight > 0 ? savedKeyboardHeight : defaultPanelHeight,
                defaultPanelHeight);
        mConversationInputManager = new ConversationInputManager(getActivity(), getChildFragmentManager(),
                new AttachmentCallback());
        mMultiSimView = new ComposeMultiSimView();
        mMultiSimView.init(false);
        mMultiSimView.bindView(this, false);
        if (mActionBarWhenSplit == null) {
            // The activity's own action bar, unless a split host handed in its bar.
            mActionBarWhenSplit = new MagicActionBar(getActivity());
            // That bar shows the conversation's title (updateTitle): the page's own title line
            // goes, and a tap on the bar does what a tap on the line does.
            View bar = getActivity().findViewById(getResources().getIdentifier("action_bar", "id", "android"));
            if (bar != null) {
                mTitleView.setVisibility(View.GONE);
                bar.setOnClickListener(view -> mTitleView.performClick());
            }
        }
        mMenuEx = getMenuEx();
        initSatelliteView();
        initRcsComposeMessage();
        initNestScrollView();
        initWindowInsetsCallback();
        loadConversation();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsWaitingForSubActivity = false;
        updateSendButtonView();
        // What is dropped on the page goes to this screen's message: texts to its editor, files as attachments.
        DragShadowManager dragShadowManager = DragShadowManager.getInstance();
        dragShadowManager.setActivity(getActivity());
        dragShadowManager.setComposeFragment(this);
        dragShadowManager.setMessageEditor(mRichEditor);
        dragShadowManager.setAttachmentListener(getAttachmentSelectListener());
        dragShadowManager.setDragListener(getView());
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!mIsWaitingForSubActivity) {
            saveDraft(false);
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        DragShadowManager.getInstance().reset();
        if (mBackgroundQueryHandler != null) {
            mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        }
        if (mMsgRecyclerAdapter != null) {
            mMsgRecyclerAdapter.changeCursor(null);
        }
        if (mComposeBottomView != null) {
            mComposeBottomView.releaseResources();
        }
        unregisterCallback();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mComposeChoosePanel != null) {
            mComposeChoosePanel.onConfigurationChanged(newConfig);
        }
        updateComposeLayout(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mIsWaitingForSubActivity = false;
        if ((requestCode == 1001 || requestCode == REQUEST_RECORDING) && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            // The picture another app picked for the add cell of the pictures, or a recording made.
            PendingAttachment picked = new PendingAttachment(requestCode == 1001 ? 2
                    : AttachmentChooser.typeOf(getActivity().getContentResolver().getType(data.getData())));
            picked.setUri(data.getData());
            addAttachment(picked);
        }
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            // The conversation picked to forward the selected messages to.
            mForwardHelper.forwardIntent(data, this);
        }
        if (requestCode == REQUEST_FULL_SCREEN && resultCode == Activity.RESULT_OK && data != null) {
            // The text written over the whole screen replaces the editor's; it goes out when send was tapped.
            String text = data.getStringExtra(MessageFullScreenFragment.RESULT_TEXT);
            mRichEditor.setText(text);
            if (!TextUtils.isEmpty(text) && data.getBooleanExtra(MessageFullScreenFragment.RESULT_SEND, false)) {
                sendMessage();
            }
        }
        if (requestCode == REQUEST_COMMON_PHRASE && data != null && data.getExtras() != null) {
            // The common phrase picked goes in where the cursor is.
            Object phrase = data.getExtras().get(CommonPhrase.EXTRA_COMMON_PHRASE);
            if (phrase instanceof CharSequence) {
                onEmojiSelected(phrase.toString());
            }
        }
        if (mConversationInputManager != null) {
            mConversationInputManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mMenuEx != null) {
            mMenuEx.attachMenu(menu).onPrepareOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (mMenuEx != null && mMenuEx.onCustomMenuItemClick(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPress();
    }

    // ------------------------------------------------------------------ views

    /** A view of the page, or null before it is made. */
    public <T extends View> T findViewById(int id) {
        return root == null ? null : root.findViewById(id);
    }

    /** The adapter of the messages; pages built on this one show theirs. */
    protected MessageListCursorAdapter getMessageRecyclerAdapter() {
        if (mMsgRecyclerAdapter == null) {
            mMsgRecyclerAdapter = new MessageListCursorAdapter(getActivity(), null, mMsgRecyclerView, true, 0);
        }
        return mMsgRecyclerAdapter;
    }

    /** The listener of the list's long presses, selection and size. */
    protected void setMsgRecyclerViewListener() {
        MessageRecyclerListener listener = new MessageRecyclerListener();
        mMsgRecyclerView.setRecyclerViewListener(listener);
        mMsgRecyclerView.setSelectionChangeLisenter(listener);
        mMsgRecyclerView.setOnItemLongClickListener(listener);
    }

    /** The menu of the page; pages built on this one show theirs. */
    protected MenuEx getMenuEx() {
        return new MenuEx();
    }

    /** The floating menu of a message pressed long. */
    protected ComposeFloatingCallback getFloatingCallback() {
        return new ComposeFloatingCallback();
    }

    /** The media a message of this page takes: every kind. */
    protected int getSupportedMediaTypes() {
        return MediaPickerView.MEDIA_TYPE_ALL;
    }

    protected MediaPicker getMediaPicker() {
        return new MediaPicker(getActivity(), getSupportedMediaTypes());
    }

    /** The location row of satellite messages; it shows only in a satellite conversation. */
    protected void initSatelliteView() {
        mSatelliteLocationText = findViewById(R.id.satellite_location_text);
        mSatelliteLocationCheckBox = findViewById(R.id.satellite_use_location_checkbox_beidou);
        View locationLayout = findViewById(R.id.beidou_location_layout);
        if (locationLayout != null) {
            locationLayout.setVisibility(isCreateSatellite() ? View.VISIBLE : View.GONE);
        }
        if (mSatelliteLocationCheckBox != null) {
            mSatelliteLocationCheckBox.setOnCheckedChangeListener((view, checked) -> handleLocationChecked(checked));
        }
    }

    /** The send button follows whether RCS can be used in this conversation. */
    protected void initRcsComposeMessage() {
        if (mComposeBottomView != null) {
            mComposeBottomView.setRcsMode(isNeedShowRcsMenu());
            mComposeBottomView.setRcsReady(LayoutUtils.isRcsAvailable());
        }
    }

    /** The list scrolls on its own; the screen starts in its plain state. */
    protected void initNestScrollView() {
        setDisplayState(DISPLAY_NORMAL);
    }

    /** The editor follows the keyboard as it slides in and out. */
    protected void initWindowInsetsCallback() {
        addAnimationCallback(true);
    }

    protected void addAnimationCallback(boolean isWindowInsetsCallback) {
        if (mBottomViewParent == null) {
            return;
        }
        if (isWindowInsetsCallback) {
            mBottomViewParent.setOnApplyWindowInsetsListener((view, insets) -> {
                int ime = insets.getInsets(WindowInsets.Type.ime()).bottom;
                mIsKeyboardOpen = ime > 0;
                if (ime > 0) {
                    setKeyboardHeight(ime);
                }
                handleComposeLayoutGroupOnGlobalLayout();
                return insets;
            });
        } else {
            unregisterCallback();
        }
    }

    protected void unregisterCallback() {
        if (mBottomViewParent != null) {
            mBottomViewParent.setOnApplyWindowInsetsListener(null);
        }
    }

    protected void setInsetsAnimationShowType(int showType) {
        insetsShowType = showType;
    }

    protected void setKeyboardHeight(int changedKeyboardHeight) {
        keyboardHeight = changedKeyboardHeight;
        if (mConversationInputManager != null) {
            mConversationInputManager.setHeightPrimary(changedKeyboardHeight);
        }
        if (mComposeChoosePanel != null) {
            mComposeChoosePanel.setPanelHeight(changedKeyboardHeight);
        }
    }

    /** The list moves up by the translation (the keyboard or a panel coming in). */
    protected void setViewTranslation(int translation) {
        if (mMsgRecyclerView != null && translation <= 0) {
            mMsgRecyclerView.setTranslationY(translation);
        }
    }

    protected void setViewTranslationKeyboardHeight(int translation) {
        if (mMsgRecyclerView != null) {
            mMsgRecyclerView.setTranslationY(-Math.min(translation, keyboardHeight));
        }
    }

    /** The list changed its size: it keeps its last message in view. */
    protected void handleMsgRecyclerViewSizeChanged(int left, int top, int right, int bottom) {
        if (mMsgRecyclerView != null && mMsgRecyclerView.isAtBottom()) {
            smoothScrollToEnd(false, 0);
        }
    }

    /** The compose area was laid out again (the keyboard came or went). */
    protected void handleComposeLayoutGroupOnGlobalLayout() {
        if (mComposeBottomView != null && mBottomViewParent != null) {
            mComposeBottomView.onHeightChanged(mBottomViewParent.getBottom());
        }
    }

    /** The padding under the editor follows whether the keyboard or a panel is up. */
    protected void setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(boolean loading) {
        if (mBottomViewParent == null) {
            return;
        }
        boolean panelUp = mIsKeyboardOpen || isAttachOrSmileyShow()
                || (mConversationInputManager != null && mConversationInputManager.isShowing());
        mBottomViewParent.setPaddingRelative(0, 0, 0, panelUp || loading ? 0
                : getResources().getDimensionPixelSize(R.dimen.margin_s));
    }

    /** What shows under the list: 0 plain, 2 keyboard, 5 a panel, 6 messages being selected. */
    protected void setDisplayState(int state) {
        displayState = state;
        if (mMsgRecyclerView != null) {
            mMsgRecyclerView.setDisPlayState(state);
        }
        if (mBottomViewParent != null) {
            mBottomViewParent.setVisibility(state == DISPLAY_EDIT ? View.GONE : View.VISIBLE);
        }
    }

    protected int getDisplayState() {
        return displayState;
    }

    /** The bottom panel of the page shows or hides with the compose area. */
    public void updateComposeLayout(boolean enable) {
        if (mBottomViewParent != null) {
            mBottomViewParent.setEnabled(enable);
        }
        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
    }

    public boolean isBottomViewVisible() {
        return mBottomViewParent != null && mBottomViewParent.getVisibility() == View.VISIBLE;
    }

    /** The page is gone or going: nothing more may touch its views. */
    protected boolean isFragmentStateInvalid() {
        return !isFragmentValid() || root == null;
    }

    public Activity getActivityContext() {
        return getActivity();
    }

    /** A dimension of the context in pixels. */
    protected static int getDimen(Context context, int resId) {
        return context == null ? 0 : context.getResources().getDimensionPixelSize(resId);
    }

    // ------------------------------------------------------------------ the conversation

    /**
     * Reads what to show from the intent: the thread of its data or of "thread_id", the numbers of
     * an sms: or smsto: uri or of "address", the text of "sms_body", the shared file of its stream.
     */
    public void loadConversation() {
        Intent intent = getIntent();
        mThreadId = threadIdOf(intent);
        mRecipients = null;
        List<String> numbers = new ArrayList<>();
        if (mThreadId > 0) {
            mConversation = Conversation.get(getActivity(), mThreadId, true);
            mRecipients = mConversation == null ? null : mConversation.getRecipients();
            if (mRecipients != null) {
                numbers.addAll(Arrays.asList(mRecipients.getNumbers()));
            }
        } else {
            mConversation = null;
            String address = addressOf(intent);
            if (!TextUtils.isEmpty(address)) {
                numbers.addAll(numbersOf(address));
                mRecipients = Recipients.fromNumbers(numbers, false);
            }
        }
        mComposeRecipientsView.setRecipients(mThreadId > 0 ? new ArrayList<>() : numbers);
        mComposeRecipientsView.setRecipientsShown(mThreadId <= 0);
        mRichEditor.setWorkingRecipients(numbers);
        boolean loaded = loadDraft();
        String body = intent.getStringExtra("sms_body");
        if (!loaded && !TextUtils.isEmpty(body)) {
            mRichEditor.setText(body);
        }
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (!loaded && stream != null) {
            String type = getActivity().getContentResolver().getType(stream);
            PendingAttachment shared = new PendingAttachment(AttachmentChooser.typeOf(type != null ? type : intent.getType()));
            shared.setUri(stream);
            addAttachment(shared);
        }
        if (!loaded) {
            appendSignature();
        }
        initDirtyModel();
        addRecipientsListeners();
        updateTitle();
        updatePersistentMenu();
        updateSendButtonView();
        startMsgListQuery();
    }

    private static long threadIdOf(Intent intent) {
        long threadId = intent.getLongExtra("thread_id", 0L);
        Uri data = intent.getData();
        if (threadId <= 0 && data != null && "content".equals(data.getScheme())) {
            try {
                threadId = ContentUris.parseId(data);
            } catch (NumberFormatException | UnsupportedOperationException e) {
                CspLog.w(TAG, "no thread in " + data);
            }
        }
        return Math.max(threadId, 0L);
    }

    private static String addressOf(Intent intent) {
        String address = intent.getStringExtra("address");
        Uri data = intent.getData();
        if (TextUtils.isEmpty(address) && data != null
                && ("sms".equals(data.getScheme()) || "smsto".equals(data.getScheme()))) {
            address = data.getSchemeSpecificPart();
            int query = address.indexOf('?');
            if (query >= 0) {
                address = address.substring(0, query);
            }
        }
        return address;
    }

    private static List<String> numbersOf(String text) {
        List<String> numbers = new ArrayList<>();
        for (String part : text.split("[,;]")) {
            String number = part.trim();
            if (!number.isEmpty()) {
                numbers.add(number);
            }
        }
        return numbers;
    }

    private void updateTitle() {
        String title = mRecipients == null || mRecipients.isEmpty()
                ? getString(R.string.new_message) : mRecipients.joinNames(", ");
        // A chatbot's conversation is titled by the chatbot's name, as its row in the list.
        if (mRecipients != null && mRecipients.size() == 1) {
            title = ChatbotUtils.getChatbotName(mRecipients.get(0).getNumber(), title);
        }
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
        // The bar keeps it as the page's title, which it shows again when a selection ends.
        if (mActionBarWhenSplit != null) {
            mActionBarWhenSplit.setTitle(title);
        }
    }

    /** The recipients typed for a new message follow the editor. */
    protected void addRecipientsListeners() {
        if (recipientsWatcher == null) {
            recipientsWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mRichEditor.setWorkingRecipients(mComposeRecipientsView.getRecipients());
                    updateSendButtonView();
                }
            };
        }
        mComposeRecipientsView.setRecipientsWatcher(recipientsWatcher);
    }

    protected void removeRecipientsListeners() {
        mComposeRecipientsView.setRecipientsWatcher(null);
    }

    // ------------------------------------------------------------------ messages

    /** Queries the messages of the thread; the list shows them when the query completes. */
    protected void startMsgListQuery() {
        startMsgListQuery(true);
    }

    /**
     * Queries the messages of the thread.
     *
     * @param canDisplay false when the list need not show them now
     */
    protected void startMsgListQuery(boolean canDisplay) {
        if (mBackgroundQueryHandler == null || !canDisplay) {
            return;
        }
        mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        if (mThreadId <= 0) {
            mMsgRecyclerAdapter.changeCursor(null);
            return;
        }
        Uri uri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, mThreadId);
        mBackgroundQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN, mThreadId, uri,
                MESSAGE_PROJECTION, null, null, null);
    }

    /** Queries the messages once the delay passes without another call. */
    protected void startMsgListQueryDelayed(long delay) {
        mHandler.removeMessages(MESSAGE_LIST_QUERY_TOKEN);
        mHandler.sendEmptyMessageDelayed(MESSAGE_LIST_QUERY_TOKEN, delay);
    }

    /**
     * The query after a delete found the thread empty: pages built on this one close it.
     *
     * @return true when the cursor was taken (and closed)
     */
    protected boolean handleDeleteAfterQueryTaken(long threadId, Cursor cursor) {
        if (threadId > 0 && mIsQueryAfterDelete && cursor.getCount() == 0 && !mRichEditor.isWorthSaving()) {
            mIsQueryAfterDelete = false;
            cursor.close();
            Conversation.removeFromCache(threadId);
            exitComposeMessageActivity(this::doDeleteAllInCompose);
            return true;
        }
        return false;
    }

    /** The messages of the thread were loaded. */
    protected void onCached(Cursor cursor) {
        int count = cursor.getCount();
        mIsMessageCountChanged = count != mOldMessageCount;
        mOldMessageCount = count;
        if (count > 0 && mComposeRecipientsView.isRecipientsShown() && mThreadId > 0) {
            mComposeRecipientsView.updateFromCursor();
        }
    }

    /** The queries of the page: the messages of the thread, and the deletes it runs. */
    protected class MessageListQueryHandler extends AsyncQueryHandler {
        MessageListQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        /** Starts the operation of the token: OPERATION_FINISH closes the page. */
        public void startOperation(int token) {
            if (token == OPERATION_FINISH) {
                finishSelf(false);
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor == null) {
                return;
            }
            if (!isAdded() || !(cookie instanceof Long) || (Long) cookie != mThreadId) {
                cursor.close();
                return;
            }
            // Only the query after a delete that found the thread empty is taken by the page.
            if (mIsQueryAfterDelete && cursor.getCount() == 0 && handleDeleteAfterQueryTaken(mThreadId, cursor)) {
                return;
            }
            onCached(cursor);
            mMsgRecyclerAdapter.changeCursor(cursor);
            smoothScrollToEnd(false, 0);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            // Only a delete that took rows changes the list: the empty thread's own row, deleted
            // by the query after a delete, is not followed by one more query (and delete).
            if (result > 0) {
                mIsQueryAfterDelete = true;
                startMsgListQuery();
            }
        }
    }

    /** Scrolls the list to its last message; smooth or at once. */
    public void smoothScrollToEnd(boolean smooth, int extraOffset) {
        int count = mMsgRecyclerAdapter == null ? 0 : mMsgRecyclerAdapter.getItemCount();
        if (mMsgRecyclerView == null || count == 0) {
            return;
        }
        if (smooth) {
            mMsgRecyclerView.smoothScrollToPosition(count - 1);
        } else {
            mMsgRecyclerView.scrollToPosition(count - 1);
        }
        if (extraOffset != 0) {
            mMsgRecyclerView.scrollBy(0, extraOffset);
        }
    }

    /** The list goes back to its place after the keyboard or a panel moved it. */
    public void setRecyclerViewTranslatWhenHasBlack() {
        if (mMsgRecyclerView != null) {
            mMsgRecyclerView.setTranslationY(0f);
        }
    }

    private void onMessageLongClick(View view, MessageItem item) {
        mSelectedMessageItem = item;
        Activity activity = getActivity();
        // The message pressed can be dragged out, to another app's window.
        DragShadowManager.getInstance().startDrag(activity, view, item);
        if (activity != null && mActionMode == null) {
            mActionMode = view.startActionMode(getFloatingCallback(), ActionMode.TYPE_FLOATING);
        }
    }

    /** The messages selected turn into their keys in the order of the list. */
    protected Long[] changeItemsToIndex(Long[] selectedItems) {
        return selectedItems;
    }

    /** Orders the selected messages as the list shows them, for forwarding. */
    public Long[] getForwardItems(MessageRecyclerView list, Long[] selItems) {
        if (list == null || selItems == null) {
            return selItems;
        }
        MessageListCursorAdapter adapter = list.getCachedAdapter(false);
        if (adapter == null) {
            return selItems;
        }
        List<Long> selected = Arrays.asList(selItems);
        List<Long> ordered = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            long id = adapter.getItemId(position);
            if (selected.contains(id)) {
                ordered.add(id);
            }
        }
        return changeItemsToIndex(ordered.toArray(new Long[0]));
    }

    // ------------------------------------------------------------------ edit mode

    protected void enterEditUpdate() {
        setDisplayState(DISPLAY_EDIT);
        switchToEditModeForMenu(true);
    }

    protected void exitEditUpdate() {
        setDisplayState(DISPLAY_NORMAL);
        switchToEditModeForMenu(false);
        updateNormalMenu();
    }

    /** The menu switches between the items of the selection and the normal ones. */
    protected void switchToEditModeForMenu(boolean isEditMode) {
        if (mMenuEx != null) {
            mMenuEx.updateMenuForEditMode(isEditMode);
        }
    }

    /** The normal menu of the conversation shows again. */
    protected void updateNormalMenu() {
        if (mMenuEx != null) {
            mMenuEx.refreshMenu();
        }
    }

    /** The menu of a message of a group conversation. */
    protected void showMessageMenuForGroup() {
        if (mMenuEx != null) {
            mMenuEx.addMenuChoice(isMultiXmsConv());
        }
    }

    /** The smart message menu of the sender's number in this conversation. */
    protected void initDortaViaMenu(String address, boolean inEditMode) {
        if (mMenuEx != null && !inEditMode && !TextUtils.isEmpty(address)) {
            mMenuEx.refreshMenu();
        }
    }

    /** Edit mode ends and the menu is the normal one again. */
    protected void performResetCallback(boolean animate) {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        if (mMsgRecyclerView != null && mMsgRecyclerView.isInEditMode()) {
            // The list, leaving edit mode, has the screen leave it too (exitEditUpdate).
            mMsgRecyclerView.exitEditMode();
        } else {
            exitEditUpdate();
        }
    }

    /**
     * Back: leaves edit mode, closes a panel or the keyboard, and else the page.
     *
     * @return whether it was consumed
     */
    protected boolean handleBack() {
        if (mMsgRecyclerView != null && mMsgRecyclerView.isInEditMode()) {
            performResetCallback(true);
            return true;
        }
        return false;
    }

    protected boolean handleBackPress() {
        if (handleBack()) {
            return true;
        }
        if (mConversationInputManager != null && mConversationInputManager.isShowing()) {
            mConversationInputManager.hideMediaPicker(true, true);
            return true;
        }
        if (mComposeChoosePanel != null && mComposeChoosePanel.hidePanelsIfShown()) {
            setAttachOrSmileyShow(false);
            return true;
        }
        return false;
    }

    /** The back button of the action bar. */
    protected void onActionBarBackPressed(View view) {
        if (!handleBackPress()) {
            exitComposeMessageActivity(() -> finishSelf(true));
        }
    }

    /** Saves the draft and then runs the exit given. */
    protected void exitComposeMessageActivity(Runnable exit) {
        saveDraft(false);
        exit.run();
    }

    /** Everything of the conversation was deleted: the page shows a new message. */
    protected void doDeleteAllInCompose() {
        mThreadId = 0;
        mConversation = null;
        mRecipients = null;
        mMsgRecyclerAdapter.changeCursor(null);
        mRichEditor.resetMessage();
        mComposeRecipientsView.setRecipientsShown(true);
        updateTitle();
        finishSelf(false);
    }

    /** Touches on the page reach the fragment first (the satellite page closes its bubble). */
    public void handleTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mActionMode != null
                && mMsgRecyclerView != null && !mMsgRecyclerView.isInEditMode()) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    // ------------------------------------------------------------------ input and panels

    public void showKeyboard() {
        Activity activity = getActivity();
        if (activity == null || mRichEditor == null) {
            return;
        }
        mRichEditor.setEditTextFocus();
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.showSoftInput(mRichEditor.getEditText(), 0);
        }
        mIsKeyboardOpen = true;
    }

    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null || mRichEditor == null) {
            return;
        }
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mRichEditor.getWindowToken(), 0);
        }
        mIsKeyboardOpen = false;
    }

    /** The editor takes the focus back, unless it cannot take text. */
    protected void handleRichEditorFocus() {
        if (mRichEditor != null && mRichEditor.canEditText()) {
            mRichEditor.setEditTextFocus();
        }
    }

    /** Closes the media picker and shows the keyboard in its place. */
    protected void handleInputManagerShow() {
        setDisplayState(DISPLAY_KEYBOARD);
        showKeyboard();
        delayHideMediaPicker();
    }

    /** Closes the media picker once the keyboard has come. */
    protected void delayHideMediaPicker() {
        mHandler.postDelayed(() -> {
            if (!isFragmentStateInvalid() && mConversationInputManager != null) {
                mConversationInputManager.hideMediaPicker(false, false);
            }
        }, QUERY_DELAY);
    }

    public void hideMediaPicker() {
        if (mConversationInputManager != null && mConversationInputManager.isShowing()) {
            delayHideMediaPicker();
            showKeyboard();
        }
    }

    /** Closes the smiley panel when the media picker opens. */
    protected void hideOtherPanelExceptMediaPicker() {
        if (mComposeChoosePanel != null && mComposeChoosePanel.hidePanelsIfShown()) {
            setAttachOrSmileyShow(false);
        }
    }

    private void toggleMediaPicker() {
        if (mConversationInputManager.isShowing()) {
            handleInputManagerShow();
            return;
        }
        hideKeyboard();
        hideOtherPanelExceptMediaPicker();
        mConversationInputManager.showMediaPicker(true, true);
        setDisplayState(DISPLAY_PANEL);
    }

    private void toggleEmojiPanel() {
        if (mComposeChoosePanel.isEmojiShown()) {
            mComposeChoosePanel.hidePanelsIfShown();
            setAttachOrSmileyShow(false);
            showKeyboard();
            return;
        }
        hideKeyboard();
        if (mConversationInputManager.isShowing()) {
            mConversationInputManager.showMediaPicker(false, false);
        }
        mComposeChoosePanel.openEmojiPanel(false, getActivity());
        setAttachOrSmileyShow(true);
        setDisplayState(DISPLAY_PANEL);
    }

    @Override
    public void onClick(View v) {
        if (v == mAttach) {
            toggleMediaPicker();
        } else if (v == mEmojiAdd) {
            toggleEmojiPanel();
        } else if (v.getId() == R.id.full_screen_editor_icon) {
            openFullScreenEditor();
        }
    }

    /** The editor over the whole screen starts with the text typed, which comes back when it closes. */
    private void openFullScreenEditor() {
        hideKeyboard();
        hideOtherPanelExceptMediaPicker();
        Intent intent = new Intent(getActivity(), MessageFullScreenActivity.class);
        intent.putExtra(MessageFullScreenFragment.EXTRA_TEXT, mRichEditor.getText().toString());
        intent.putExtra("isSendMessageEnable", isPreparedForSending());
        mIsWaitingForSubActivity = true;
        startActivityForResult(intent, REQUEST_FULL_SCREEN);
    }

    /** The hint of the editor: a text or a multimedia message. */
    protected void refreshEditTextHint() {
        if (mRichEditor != null) {
            mRichEditor.setmSmsEditorTextHint(mRichEditor.isMms() ? R.string.type_to_compose_mms
                    : R.string.type_to_compose_text_enter_to_send);
        }
    }

    /** The smiley button shows while the editor takes text. */
    protected void updateEmojiAddView() {
        if (mEmojiAdd != null) {
            mEmojiAdd.setVisibility(mRichEditor.canEditText() ? View.VISIBLE : View.GONE);
        }
    }

    /** The views that only satellite conversations have. */
    protected void updateViewAboutSatellite() {
        View locationLayout = findViewById(R.id.beidou_location_layout);
        if (locationLayout != null) {
            locationLayout.setVisibility(isCreateSatellite() ? View.VISIBLE : View.GONE);
        }
    }

    /** The attachment button and the location row show as given. */
    protected void updateLocationAndAttachViewVisible(int attachLayoutVisible, int locationVisible) {
        View attachLayout = findViewById(R.id.attachment_editor_view_super);
        if (attachLayout != null) {
            attachLayout.setVisibility(attachLayoutVisible);
        }
        View locationLayout = findViewById(R.id.beidou_location_layout);
        if (locationLayout != null) {
            locationLayout.setVisibility(locationVisible);
        }
    }

    /** The full screen editor's button shows for long texts. */
    protected void showEnableFullScreenIcon() {
        View fullScreen = findViewById(R.id.full_screen_editor_icon);
        if (fullScreen != null) {
            fullScreen.setVisibility(mRichEditor.getEditText().getLineCount() > 3 ? View.VISIBLE : View.GONE);
        }
    }

    /** The attachment preview follows the slides of the message. */
    protected void refreshAttachmentPreviewState() {
        mRichEditor.syncWorkingMessageToUI();
    }

    public void setSplitActionBar(MagicActionBar actionBar, View splitView) {
        mActionBarWhenSplit = actionBar;
        mSplitActionBar = splitView;
    }

    public MagicActionBar getActionbar() {
        return mActionBarWhenSplit;
    }

    /** The map of the media picker tells its taps to the callback given. */
    public void setMapClickCallback(RcsGroupChatComposeMessageFragment.ActionCallback callback) {
        mapClickCallback = callback;
    }

    /** The split mode of the page changed: the layout follows. */
    public void onSplitModeChanged(boolean enabled) {
        updateComposeLayout(!enabled || isBottomViewVisible());
    }

    public boolean isCreateSatellite() {
        return false;
    }

    // ------------------------------------------------------------------ attachments

    public RichMessageEditor getRichEditor() {
        return mRichEditor;
    }

    public void addMediaUpdateListener(GalleryGridView.MediaUpdateListener listener) {
        if (listener != null && !mediaUpdateListeners.contains(listener)) {
            mediaUpdateListeners.add(listener);
        }
    }

    public void removeMediaUpdateListener(GalleryGridView.MediaUpdateListener listener) {
        mediaUpdateListeners.remove(listener);
    }

    /** Takes in the attachments that come from outside the picker (dropped on the page). */
    public interface AttachmentSelectListener extends AttachmentPanel.AttachmentCallback {
    }

    /** The listener that adds dropped attachments to the message. */
    public AttachmentSelectListener getAttachmentSelectListener() {
        return attachments -> {
            for (PendingAttachment attachment : attachments) {
                addAttachment(attachment);
            }
        };
    }

    private void onContentChanged() {
        Slideshow slideshow = mRichEditor.getSlideSize() > 0 ? mRichEditor.getSlideshow() : null;
        for (GalleryGridView.MediaUpdateListener listener : new ArrayList<>(mediaUpdateListeners)) {
            listener.onMediaUpdated(slideshow);
        }
        refreshEditTextHint();
        updateEmojiAddView();
        updateSendButtonView();
        showEnableFullScreenIcon();
        if (mConversationInputManager != null && mRichEditor.isMms()) {
            mConversationInputManager.setAllowDraft(true);
        }
    }

    private void addAttachment(PendingAttachment attachment) {
        if (attachment == null || attachment.getUri() == null) {
            return;
        }
        mRichEditor.setNewAttachment(getActivity(), attachment.getUri(), attachment.getType(), true);
    }

    /** What the media picker and the input manager tell the page. */
    private class AttachmentCallback implements ConversationInputManager.ConversationInputHost {
        @Override
        public void setLoading(boolean loading) {
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(loading);
        }

        @Override
        public MediaPickerView createMediaPicker() {
            return getMediaPicker();
        }

        @Override
        public void onAttachmentSelected(PendingAttachment attachment) {
            addAttachment(attachment);
        }

        @Override
        public void onChooserSelected(MediaChooserBase chooser) {
            MagicActionBar actionBar = getActionbar();
            if (actionBar != null) {
                mConversationInputManager.setMediaListener(actionBar);
            }
        }

        @Override
        public void onAttachmentChanged(int index, PendingAttachment attachment) {
            if (index == LocationChooser.ACTION_PICK_LOCATION && mapClickCallback != null) {
                mapClickCallback.onAction();
            } else if (index == 1001) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                mIsWaitingForSubActivity = true;
                startActivityForResult(Intent.createChooser(intent, null), 1001);
            } else if (index == AttachmentChooser.ACTION_COMMON_PHRASE) {
                mIsWaitingForSubActivity = true;
                startActivityForResult(new Intent(getActivity(), CommonPhrase.class), REQUEST_COMMON_PHRASE);
            }
        }

        @Override
        public void setAttachmentsUpdating(boolean updating) {
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(updating);
        }

        @Override
        public void onAttachmentsSelected(Collection<PendingAttachment> attachments) {
            for (PendingAttachment attachment : attachments) {
                addAttachment(attachment);
            }
        }

        @Override
        public void onPanelShown(boolean keyboardShowing, int selectType) {
            setAttachOrSmileyShow(keyboardShowing);
        }

        @Override
        public void onPanelIdle() {
            setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
        }

        @Override
        public void setInputBarVisible(boolean visible) {
            if (mBottomViewParent != null) {
                mBottomViewParent.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void setInputAvailable(boolean available) {
            if (available) {
                hideKeyboard();
            }
        }
    }

    // ------------------------------------------------------------------ drafts

    /** The dirty model starts from what the editor holds now. */
    protected void initDirtyModel() {
        mDirtyModel.setText(mRichEditor.getText().toString());
        mDirtyModel.setDraftUri(Telephony.Sms.Draft.CONTENT_URI);
        mDirtyModel.setRecipients(mRichEditor.getWorkingRecipients());
        mDirtyModel.setSlideSize(mRichEditor.getSlideSize());
    }

    /** The editor holds something else than what was last loaded or saved. */
    protected boolean isDirty() {
        return mDirtyModel.differs(mRichEditor.getText().toString(), mRichEditor.getWorkingRecipients(),
                mRichEditor.getSlideSize());
    }

    /** Keeps the text of the editor as the thread's draft. */
    protected void saveDraft(boolean force) {
        if (mRichEditor == null || isForwardRecipientSameWithOriginThread()) {
            return;
        }
        if (!force && !isDirty()) {
            return;
        }
        long threadId = mThreadId;
        if (threadId <= 0 && mRichEditor.hasText() && !mRichEditor.getWorkingRecipients().isEmpty()) {
            threadId = Conversation.getOrCreateThreadId(getActivity(),
                    Recipients.fromNumbers(mRichEditor.getWorkingRecipients(), false));
        }
        mRichEditor.saveDraft(threadId);
        if (threadId > 0 && mRichEditor.hasText() && mIsToastForDraftSave && getActivity() != null
                && getActivity().isFinishing()) {
            Toast.makeText(getActivity(), R.string.message_saved_as_draft, Toast.LENGTH_SHORT).show();
        }
        initDirtyModel();
    }

    /** The protocol (text or multimedia) changed: the draft is kept as it is. */
    public void saveDraftWhenProtocolChange(boolean smsCheckedState) {
        saveDraft(true);
    }

    /**
     * Puts the thread's draft into the editor.
     *
     * @return whether there was one
     */
    protected boolean loadDraft() {
        if (!mNeedLoadDraft) {
            return false;
        }
        return mRichEditor.loadDraft(mThreadId);
    }

    /** A message forwarded into the thread it came from is not kept as a draft. */
    protected boolean isForwardRecipientSameWithOriginThread() {
        long origin = getIntent().getLongExtra("forward_origin_thread_id", -1L);
        return origin > 0 && origin == mThreadId;
    }

    /** The protocol changed: the send button follows. */
    protected void handleProtocolChange(boolean isSmsCheckedRefreshView) {
        updateSendButtonView();
        showEnableFullScreenIcon();
    }

    /** What was saved of the editor last: its text, recipients, slides and draft uri. */
    protected static class DirtyModel {
        private String text = "";
        private Uri draftUri;
        private List<String> recipients = new ArrayList<>();
        private int slideSize;

        public void setText(String text) {
            this.text = text == null ? "" : text;
        }

        public void setDraftUri(Uri draftUri) {
            this.draftUri = draftUri;
        }

        public Uri getDraftUri() {
            return draftUri;
        }

        public void setRecipients(List<String> recipients) {
            this.recipients = recipients == null ? new ArrayList<>() : new ArrayList<>(recipients);
        }

        public void setSlideSize(int slideSize) {
            this.slideSize = slideSize;
        }

        boolean differs(String nowText, List<String> nowRecipients, int nowSlideSize) {
            return !text.equals(nowText) || !recipients.equals(nowRecipients) || slideSize != nowSlideSize;
        }
    }

    // ------------------------------------------------------------------ sending

    /** The numbers the message goes to: the thread's, or those typed for a new message. */
    public String[] getRecipientNumbers() {
        if (mThreadId <= 0 && mComposeRecipientsView != null) {
            mComposeRecipientsView.commitRecipients();
            List<String> numbers = mComposeRecipientsView.getRecipients();
            mRecipients = numbers.isEmpty() ? null : Recipients.fromNumbers(numbers, false);
            mRichEditor.setWorkingRecipients(numbers);
        }
        return mRecipients == null ? new String[0] : mRecipients.getNumbers();
    }

    /** The numbers a message is sent to now. */
    protected String[] getSendSmsNumber() {
        return getRecipientNumbers();
    }

    /** Sends the message by the card chosen now. */
    public void sendMessage() {
        sendMessage(currentSlot());
    }

    /** The send button was tapped: the message goes by the card of the slot. */
    @Override
    public void sendMessage(int slotId) {
        handleSendButtonClick(slotId);
    }

    /**
     * A message to a number that the phone marks as a fraud number goes out only once the user
     * confirms it; pages built on this one check more before sending.
     */
    protected void handleSendButtonClick(int subscription) {
        String[] numbers = getRecipientNumbers();
        if (numbers.length > 0 && FraudNumberHelper.isFraudNumber(getActivity(), numbers[0])) {
            FraudNumberHelper.showFraudDialog(getActivity(), mRecipients,
                    (dialog, which) -> confirmSendMessageIfNeeded(subscription));
            return;
        }
        confirmSendMessageIfNeeded(subscription);
    }

    /**
     * Sends the message of the editor to the recipients: it is stored in the thread and handed to
     * the phone's SMS service; the list then shows it.
     */
    protected void confirmSendMessageIfNeeded(int subscription) {
        String[] numbers = getRecipientNumbers();
        if (!mRichEditor.isWorthSaving() || numbers.length == 0) {
            CspLog.i(TAG, "sendMessage: nothing to send");
            return;
        }
        onPreMessageSent();
        long threadId = mThreadId > 0 ? mThreadId
                : Conversation.getOrCreateThreadId(getActivity(), Recipients.fromNumbers(Arrays.asList(numbers), false));
        if (!mRichEditor.send(numbers, threadId, DialogStyler.getSubscriptionId(subscription))) {
            CspLog.e(TAG, "sendMessage failed");
            return;
        }
        onMessageSent();
        appendSignature();
        if (threadId != mThreadId) {
            mThreadId = threadId;
            getIntent().putExtra("thread_id", threadId);
            mConversation = Conversation.get(getActivity(), threadId, true);
            mComposeRecipientsView.setRecipientsShown(false);
            updateTitle();
        }
        initDirtyModel();
        startMsgListQuery();
    }

    /** Sends a message that failed again. */
    public void reSend(MessageItem msgItem) {
        handleResendSms(msgItem);
    }

    /** Queues a failed text message to be sent again. */
    protected void handleResendSms(MessageItem msgItem) {
        if (msgItem == null || msgItem.mMessageUri == null || !msgItem.isSms()) {
            return;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_QUEUED);
        getActivity().getContentResolver().update(msgItem.mMessageUri, values, null, null);
        com.android.mms.transaction.TransactionManager.getInstance(getActivity()).sendQueuedMessages();
        startMsgListQuery();
    }

    /** Empties the editor; the signature stands in it again. */
    protected void resetMessage() {
        mRichEditor.resetMessage();
        appendSignature();
        initDirtyModel();
    }

    /**
     * With the signature on in the settings, the message gets it on a line of its own after the
     * text, the cursor before it (as the group chat's editor does); satellite messages get none.
     */
    protected void appendSignature() {
        Context context = getActivity();
        String signature = context == null || isCreateSatellite() ? "" : SignatureUtils.getSignature(context, "");
        Editable text = mRichEditor.getText();
        if (TextUtils.isEmpty(signature) || text.toString().endsWith(signature)) {
            return;
        }
        int cursor = text.length();
        text.append(System.lineSeparator()).append(signature);
        mRichEditor.getEditText().setSelection(cursor);
    }

    private int currentSlot() {
        if (mCurrentCardSlot >= 0) {
            return mCurrentCardSlot;
        }
        return isNeedUseLastChooseSimCard()
                ? LayoutUtils.getPreferences(getActivity()).getInt(KEY_LAST_CARD_SLOT, 0) : LayoutUtils.getDefaultSimId();
    }

    /** The card the next message goes out by; it is kept for the next conversation too. */
    public void setCurrentCardSlot(int slot) {
        mCurrentCardSlot = slot;
        LayoutUtils.getPreferences(getActivity()).edit().putInt(KEY_LAST_CARD_SLOT, slot).apply();
        if (mComposeBottomView != null) {
            mComposeBottomView.setSubId(slot);
        }
    }

    /** With two cards, a message goes out by the card chosen last unless the user picks another. */
    public boolean isNeedUseLastChooseSimCard() {
        return DialogStyler.isMultiSimActive();
    }

    /** The send button is on while there is something to send and someone to send it to. */
    public void updateSendButtonView() {
        if (mComposeBottomView == null || isFragmentStateInvalid()) {
            return;
        }
        mComposeBottomView.onSimChanged(true, isPreparedForSending(), 0, DialogStyler.isMultiSimActive());
        if (mComposeBottomView.isSendEnabled() || !isPreparedForSending()) {
            mComposeBottomView.postRefresh();
        }
    }

    private boolean isPreparedForSending() {
        boolean hasRecipients = mThreadId > 0
                || (mComposeRecipientsView != null && mComposeRecipientsView.getRecipientCount() > 0);
        return hasRecipients && mRichEditor != null && mRichEditor.isWorthSaving();
    }

    // ------------------------------------------------------------------ ComposeBottomView.ComposeState

    @Override
    public boolean isSendAllowed() {
        return isPreparedForSending();
    }

    @Override
    public boolean isContentEmpty() {
        return mRichEditor == null || !mRichEditor.isWorthSaving();
    }

    @Override
    public boolean isLayoutResizable() {
        return false;
    }

    @Override
    public boolean isInputLocked() {
        return false;
    }

    @Override
    public int getBottomMargin() {
        return mBottomViewParent == null ? 0 : mBottomViewParent.getPaddingBottom();
    }

    @Override
    public boolean isSmsAllowed() {
        return mRichEditor != null && !mRichEditor.isMms();
    }

    @Override
    public boolean isMmsExceedsLimit() {
        return mRichEditor != null && mRichEditor.isMms()
                && mRichEditor.getSlideshow().getCurrentMessageSize() > com.android.mms.MmsConfig.getMaxMessageSize();
    }

    @Override
    public boolean isInNewMessageMode() {
        return mThreadId <= 0;
    }

    @Override
    public int getHeaderHeight() {
        return mTitleView == null ? 0 : mTitleView.getHeight();
    }

    @Override
    public int getListPaddingTop() {
        return mMsgRecyclerView == null ? 0 : mMsgRecyclerView.getPaddingTop();
    }

    @Override
    public int getPanelHeight() {
        return mConversationInputManager == null ? 0 : mConversationInputManager.getPanelHeight();
    }

    @Override
    public int getContentHeight() {
        return root == null ? 0 : root.getHeight();
    }

    @Override
    public void setEditorMode(int mode) {
        if (mRichEditor != null) {
            mRichEditor.getEditText().setMaxLines(mode == 2 ? 6 : 4);
        }
    }

    @Override
    public void setEditorVisibility(int visibility) {
        if (mRichEditor != null) {
            mRichEditor.setVisibility(visibility);
        }
    }

    @Override
    public boolean hasContent() {
        return mRichEditor != null && mRichEditor.hasContent();
    }

    @Override
    public void showBottomBar() {
        if (mBottomViewParent != null) {
            mBottomViewParent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePanel() {
        hideOtherPanelExceptMediaPicker();
        if (mConversationInputManager != null && mConversationInputManager.isShowing()) {
            mConversationInputManager.showMediaPicker(false, false);
        }
    }

    @Override
    public boolean resetSendState() {
        boolean had = mRichEditor != null && mRichEditor.hasContent();
        updateSendButtonView();
        return had;
    }

    @Override
    public void resetEditorState() {
        if (mRichEditor != null) {
            mRichEditor.changeEditorTextAlpha();
        }
    }

    @Override
    public void clearInput() {
        resetMessage();
    }

    @Override
    public int getSoftKeyboardHeight() {
        return keyboardHeight;
    }

    @Override
    public int getDefaultSubId() {
        return currentSlot();
    }

    @Override
    public void onSimSelected(int card1Valid, int card2Valid) {
        if (mMultiSimView != null) {
            mMultiSimView.onSimStateChanged(getActivity(), card1Valid, card2Valid);
        }
    }

    @Override
    public View getComposeParent() {
        return mBottomViewParent;
    }

    // ------------------------------------------------------------------ EmojiKeyboardPanel.Host

    @Override
    public BaseComposeFragment getFragment() {
        return this;
    }

    @Override
    public void updateInputState(boolean isClosing) {
        setAttachOrSmileyShow(!isClosing && mComposeChoosePanel != null && mComposeChoosePanel.isAnyPanelShown());
        setBottomViewPaddingWhenMediaPickerOrKeyboardStateChanged(false);
    }

    @Override
    public View.OnTouchListener getDeleteTouchListener() {
        return (view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mRichEditor.getEditText().isEnabled()) {
                Editable text = mRichEditor.getText();
                int end = mRichEditor.getEditText().getSelectionEnd();
                if (end > 0) {
                    text.delete(Character.offsetByCodePoints(text, end, -1), end);
                }
            }
            return false;
        };
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return (parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof EmojiAdapter.EmojiItem) {
                onEmojiSelected(((EmojiAdapter.EmojiItem) item).getText());
            }
        };
    }

    @Override
    public void onEmojiSelected(String text) {
        if (mRichEditor == null || text == null) {
            return;
        }
        int start = Math.max(mRichEditor.getEditText().getSelectionStart(), 0);
        mRichEditor.getText().insert(start, text);
    }

    // ------------------------------------------------------------------ ChatViewCallback

    @Override
    public void handleAttachmentSelection(Context context, ArrayList<String> list) {
        for (String uri : list) {
            mRichEditor.setNewAttachment(getActivity(), Uri.parse(uri), 2, true);
        }
    }

    @Override
    public void processMediaSend(Context context, boolean[] items, List<String> list, int i, Bundle bundle) {
        handleAttachmentSelection(context, new ArrayList<>(list));
    }

    @Override
    public void updateSendButton() {
        updateSendButtonView();
    }

    @Override
    public boolean isSendAllowed(String number, long threadId) {
        return !TextUtils.isEmpty(number) && (threadId <= 0 || threadId == mThreadId || mThreadId <= 0);
    }

    @Override
    public void onPreMessageSent() {
        hideOtherPanelExceptMediaPicker();
    }

    @Override
    public void onMessageSent() {
        smoothScrollToEnd(true, 0);
    }

    @Override
    public void refreshMessageList() {
        startMsgListQuery();
    }

    @Override
    public void showResendDialog(Context context, long msgId) {
        Toast.makeText(context, R.string.message_send_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setScrollOnSend(boolean allow) {
        if (allow) {
            smoothScrollToEnd(true, 0);
        }
    }

    @Override
    public void setSendingMessage(boolean allow) {
        if (mRichEditor != null) {
            mRichEditor.getEditText().setEnabled(!allow);
        }
    }

    @Override
    public void setSentMessage(boolean sent) {
        if (sent) {
            resetMessage();
        }
    }

    @Override
    public void setSendLocked(boolean clear) {
        if (clear) {
            updateSendButtonView();
        }
    }

    @Override
    public void setFileSending(boolean status) {
        setSendingMessage(status);
    }

    @Override
    public void onTransferProgress(int status) {
        startMsgListQueryDelayed(QUERY_DELAY);
    }

    @Override
    public void onTransferError(String sender, String errorMsg) {
        CspLog.w(TAG, "file transfer failed: " + errorMsg);
        startMsgListQuery();
    }

    // ------------------------------------------------------------------ satellite location

    /** The location box was ticked or cleared. */
    protected void handleLocationChecked(boolean isChecked) {
        if (isChecked) {
            onLocationChecked();
        } else if (mSatelliteLocationText != null) {
            mSatelliteLocationText.setVisibility(View.GONE);
        }
    }

    /** The location is asked for: the location settings open when they are off. */
    protected void onLocationChecked() {
        openLocationSwitch();
    }

    protected void openLocationSwitch() {
        Context context = getContext();
        if (context != null && !LayoutUtils.isLocationEnabled(context)) {
            mIsWaitingForSubActivity = true;
            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /** A location came: it shows over the editor. */
    protected void onLocationChanged(SatelliteLocation satelliteLocation, Activity activity) {
        if (satelliteLocation == null || mSatelliteLocationText == null || activity == null) {
            return;
        }
        mSatelliteLocationText.setText(activity.getString(R.string.satellite_location_coordinates,
                satelliteLocation.getLatitude(), satelliteLocation.getLongitude()));
    }

    // ------------------------------------------------------------------ state for callers

    public long getThreadId() {
        return mThreadId;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public Recipients getRecipients() {
        return mRecipients;
    }

    public MessageRecyclerView getListView() {
        return mMsgRecyclerView;
    }

    public MessageListCursorAdapter getListAdapter() {
        return mMsgRecyclerAdapter;
    }

    public ConversationInputManager getConversationInputManager() {
        return mConversationInputManager;
    }

    /** The message a menu was opened on. */
    public MessageItem getMessageItem() {
        return mSelectedMessageItem;
    }

    public void setSelectedMessageItem(MessageItem item) {
        mSelectedMessageItem = item;
    }

    /** The number to call from the conversation: its only recipient's. */
    public String getCallNumber() {
        if (mRecipients == null || mRecipients.size() != 1) {
            return null;
        }
        Contact contact = mRecipients.get(0);
        return contact.getNumber();
    }

    public boolean isEmailContact() {
        if (mRecipients == null) {
            return false;
        }
        for (Contact contact : mRecipients) {
            if (contact.getNumber() != null && contact.getNumber().contains("@")) {
                return true;
            }
        }
        return false;
    }

    /** A conversation with several recipients. */
    public boolean isMultiXmsConv() {
        return mRecipients != null && mRecipients.size() > 1;
    }

    public boolean isAttachOrSmileyShow() {
        return mAttachOrSmileyShow;
    }

    public void setAttachOrSmileyShow(boolean show) {
        mAttachOrSmileyShow = show;
    }

    /** The RCS items of the menu show in a conversation with one recipient while RCS is on. */
    public boolean isNeedShowRcsMenu() {
        return LayoutUtils.isRcsAvailable() && mThreadId > 0 && !isMultiXmsConv();
    }

    public boolean isNeedShowRcsMenuInNew() {
        return LayoutUtils.isRcsAvailable() && mThreadId <= 0;
    }

    /** The compose screen as the RCS senders see it, while RCS can be used here. */
    public ComposeMessageFragment getRcsComposeMessage() {
        return isNeedShowRcsMenu() ? this : null;
    }

    public void updateRcsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public void updateRcsMode() {
        initRcsComposeMessage();
        updateRcsMenu();
        updateSendButtonView();
    }

    /** A chatbot suggestion was tapped: its reply is sent in place of typed text. */
    public void onSuggestionButtonClick() {
        hideKeyboard();
        smoothScrollToEnd(true, 0);
    }

    /** The chatbot the conversation is with: its one recipient's, as the app's chatbots know it. */
    @Override
    public ChatbotInfo getChatbotInfo() {
        return ChatbotUtils.getChatbot(getCallNumber());
    }

    /** The persistent menu of the conversation's chatbot shows over the editor; its entries answer as suggestions. */
    private void updatePersistentMenu() {
        ChatbotInfo chatbot = getChatbotInfo();
        PersistentMenu menu = chatbot == null ? null : ChatbotUtils.parsePersistMenuMessage(chatbot.getExtra());
        boolean hasMenu = menu != null && menu.getMenu() != null && menu.getMenu().getEntries() != null;
        mPersistentMenuStub.setVisibility(hasMenu ? View.VISIBLE : View.GONE);
        if (hasMenu) {
            RcsPersistentMenuView menuView = root.findViewById(R.id.rcs_persistent_menu);
            menuView.setSuggestionClickListenner(mSuggestionClickListener);
            menuView.bind(menu.getMenu());
        }
    }

    /** The reply to a suggestion was sent: the list shows it. */
    @Override
    public void onSuggestionReplySent() {
        startMsgListQuery();
    }

    /** The reply to a suggestion goes as a text message to the chatbot's number, in this conversation. */
    @Override
    public void sendSuggestedReplyWithSms(String number, String text) {
        try {
            new SmsSender(getActivity(), new String[] {number}, text, 0L,
                    DialogStyler.getSubscriptionId(currentSlot())).send(mThreadId);
        } catch (MmsException e) {
            CspLog.e(TAG, "sendSuggestedReplyWithSms failed: " + e.getMessage());
        }
    }

    /** The chatbot's settings, where what it may know of the user is chosen. */
    private void openChatbotSettings() {
        Intent intent = new Intent(getActivity(), RcsChatbotSettingActivity.class);
        intent.putExtra("Chatbot_key", getChatbotInfo());
        ActivityLauncher.safeStartActivity(getActivity(), intent);
    }

    /** What the actions of a chatbot's suggestions ask of the compose screen. */
    private class ChatbotActionHandler implements ChatbotAction {
        @Override
        public void onComposeText(ComposeTextMessage action) {
            mRichEditor.setText(action.getText());
            showKeyboard();
        }

        /** The phone's recorder makes the recording, which comes back as an attachment. */
        @Override
        public void onComposeRecording(ComposeRecordingMessage action) {
            Intent intent = new Intent(Type.VIDEO.equals(action.getType()) ? MediaStore.ACTION_VIDEO_CAPTURE
                    : MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            try {
                startActivityForResult(intent, REQUEST_RECORDING);
                mIsWaitingForSubActivity = true;
            } catch (ActivityNotFoundException e) {
                onNotFindActivity();
            }
        }

        /** The location chooser of the media picker, whose map sends the place picked. */
        @Override
        public void onSendLocation(Suggestion action) {
            mConversationInputManager.showSelectLocation(true, true, 104);
        }

        /** The place the chatbot names shows on the map. */
        @Override
        public void onShowLocation(Suggestion action) {
            JsonObject location = action.getAction().getMapAction().getShowLocation().getAsJsonObject("location");
            if (location == null || !location.has("latitude") || !location.has("longitude")) {
                CspLog.w(TAG, "onShowLocation: no coordinates");
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("latitude", location.get("latitude").getAsString());
            params.put("longitude", location.get("longitude").getAsString());
            params.put("title", location.has("label") ? location.get("label").getAsString() : "");
            LocationNoticeUtil.handleLocationRequest(getActivity(), params);
        }

        /** The device's specifics go to the chatbot if the user lets it have them, else its settings open. */
        @Override
        public void onSendDeviceInfo(Suggestion action) {
            ChatbotInfo chatbot = getChatbotInfo();
            if (!ChatbotUtils.isAllowShare(chatbot.getKey(), ChatbotUtils.SHARE_DEVICE_INFO)) {
                openChatbotSettings();
                return;
            }
            DeviceSpecifics device = new DeviceSpecifics();
            device.setClientVendor(com.hihonor.mms.appfeature.rcs.chatbot.util.ChatbotUtils.getClientVendor());
            device.setClientVersion(com.hihonor.mms.appfeature.rcs.chatbot.util.ChatbotUtils.getClientVersion(getActivity()));
            device.setDeviceModel(Build.MODEL);
            device.setPlatformVersion(Build.VERSION.RELEASE);
            SharedData sharedData = new SharedData();
            sharedData.setDeviceSpecifics(device);
            ClientMessage message = new ClientMessage();
            message.setSharedData(sharedData);
            RcsServiceCaller.getInstance().sendResponseToChatbot(chatbot.getKey(), action.getTrafficType(), "",
                    ChatbotUtils.clientMessageToJson(message), action.getContributionId());
        }

        /** The RCS settings, where sending read reports is switched on. */
        @Override
        public void onEnableDisplayedNotifications(EnableDisplayedNotifications action) {
            RcsSettingsHelper.startRcsSettingsPreferenceActivity(getActivity());
        }

        @Override
        public void onDisableAnonymization(DisableAnonymization action) {
            openChatbotSettings();
        }

        @Override
        public void onNotFindActivity() {
            LayoutUtils.showNoActivityToast(getActivity());
        }
    }

    // ------------------------------------------------------------------ menus and selection

    /** What the operations on the selected messages work with. */
    private class MessageOperationListener implements MessageRecyclerView.OperationListener {
        private boolean operating;

        @Override
        public BaseComposeFragment getFragment() {
            return ComposeMessageFragment.this;
        }

        @Override
        public List<MessageItem> getMessageList() {
            List<MessageItem> items = new ArrayList<>();
            for (int i = 0; i < mMsgRecyclerAdapter.getItemCount(); i++) {
                Object item = mMsgRecyclerAdapter.getItem(i);
                if (item instanceof MessageItem) {
                    items.add((MessageItem) item);
                }
            }
            return items;
        }

        @Override
        public MessageRecyclerView.ProgressRunner getProgressRunner() {
            return (task, onDone, titleRes) -> new Thread(() -> {
                task.run();
                mHandler.post(onDone);
            }).start();
        }

        @Override
        public AsyncQueryHandler getQueryHandler() {
            return mBackgroundQueryHandler;
        }

        @Override
        public long getThreadId() {
            return mThreadId;
        }

        @Override
        public boolean isGroupMode() {
            return isMultiXmsConv();
        }

        @Override
        public long resolveMsgId(long uid, long msgId) {
            return uid > 0 ? uid : msgId;
        }

        @Override
        public void setOperating(boolean operating) {
            this.operating = operating;
            if (!operating) {
                mIsQueryAfterDelete = true;
                startMsgListQuery();
            }
        }

        @Override
        public boolean shouldSkipRecycle() {
            return operating;
        }
    }

    /** The long presses, selection and size of the list. */
    public class MessageRecyclerListener implements HwRecyclerView.OnItemLongClickListener, DimensionListener,
            MessageRecyclerView.RecyclerViewListener {
        @Override
        public boolean onItemLongClick(@NonNull View view, int position, long id) {
            if (mMsgRecyclerView == null || mMsgRecyclerView.isInEditMode()) {
                return false;
            }
            mPosition = position;
            Object item = mMsgRecyclerAdapter.getItem(position);
            if (item instanceof MessageItem) {
                onMessageLongClick(view, (MessageItem) item);
            }
            return true;
        }

        /** The selection changed: so many of so many messages are selected. */
        public void onSelectionChange(int selectedCount, int totalCount) {
            // The list reports its size on every change: the bar counts only while messages are
            // selected, and shows the conversation's title again once the selection ends.
            if (mActionBarWhenSplit != null) {
                if (mMsgRecyclerView.isInEditMode()) {
                    mActionBarWhenSplit.setSelectedCount(selectedCount);
                } else {
                    mActionBarWhenSplit.setSelectionVisible(false);
                }
            }
            if (mMenuEx != null) {
                mMenuEx.setAllChecked(selectedCount > 0 && selectedCount == totalCount, isInLandscape());
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            onSelectionChange(width, height);
        }

        @Override
        public void onListSizeChanged(int left, int top, int right, int bottom) {
            handleMsgRecyclerViewSizeChanged(left, top, right, bottom);
        }

        @Override
        public void onEnterEditMode() {
            enterEditUpdate();
        }

        @Override
        public void onExitEditMode() {
            exitEditUpdate();
        }
    }

    /** The menu of the page and of its selected messages. */
    public class MenuEx extends BaseSelectionMenu {
        private Menu resetMenu;

        public MenuEx() {
            super(null);
        }

        /** The menu given becomes the one this helper fills. */
        public MenuEx attachMenu(Menu menu) {
            resetMenu = menu;
            resetOptionMenu(menu);
            setContext(getActivity());
            return this;
        }

        public Menu getResetMenu() {
            return resetMenu;
        }

        /** Fills the menu for the messages selected, or the normal one. */
        public boolean onPrepareOptionsMenu() {
            updateMenuForEditMode(mMsgRecyclerView != null && mMsgRecyclerView.isInEditMode());
            return true;
        }

        /** Puts the items of the selection, or the normal ones, in the menu shown. */
        public void updateMenuForEditMode(boolean isEditMode) {
            clear();
            if (isEditMode) {
                // The selection's own buttons: their framework ids name no drawable of the app.
                addMenu(MENU_ID_FORWARD, R.string.forward_message, R.drawable.menu_forward_message);
                addMenu(MENU_ID_DELETE, R.string.delete, R.drawable.menu_delete_message);
                addMenuFavorite(false);
                addMenuChoice(false);
                addOverflowMenu(com.hihonor.android.internal.R.id.hwsms_menu_unlock, R.string.menu_unlock);
                addOverflowMenu(com.hihonor.android.internal.R.id.hwsms_menu_lock, R.string.menu_lock);
                // The select-all item and the count follow the selection, which may be older than the menu.
                mMsgRecyclerView.refreshSelectionCount();
            } else {
                addMenuItems();
            }
            setCustomMenuClickListener();
        }

        /** The items of the normal menu. */
        protected void addMenuItems() {
            addOverflowMenu(com.hihonor.android.internal.R.id.hwsms_menu_view_details, R.string.view_message_details);
        }

        /** Adds the select-all item, checked as given. */
        @Override
        public MenuItem addMenuChoice(boolean checked) {
            MenuItem item = addMenu(MENU_ID_SELECT_ALL, checked ? R.string.menu_deselect_all : R.string.menu_select_all,
                    checked ? R.drawable.menu_selection_menu_deselect_all
                            : R.drawable.menu_selection_menu_select_all_title);
            if (item != null) {
                item.setChecked(checked);
            }
            return item;
        }

        /**
         * The menu shows again. Outside a selection the page prepares it anew (its normal menu and
         * bar); while messages are selected the items put in the menu show as they are, since a new
         * prepare would put the page's normal menu over them.
         */
        public void refreshMenu() {
            Activity activity = getActivity();
            if (activity != null && (mMsgRecyclerView == null || !mMsgRecyclerView.isInEditMode())) {
                activity.invalidateOptionsMenu();
            }
        }

        /** The items of the menu answer through onCustomMenuItemClick. */
        public void setCustomMenuClickListener() {
            if (mOptionMenu == null) {
                return;
            }
            for (int i = 0; i < mOptionMenu.size(); i++) {
                mOptionMenu.getItem(i).setOnMenuItemClickListener(this::onCustomMenuItemClick);
            }
        }

        /**
         * The line over several forwarded texts that names their conversation: its party, or the
         * first party and how many others.
         */
        private String getForwardConversationInfo() {
            if (mRecipients == null || mRecipients.isEmpty()) {
                return "";
            }
            String first = mRecipients.get(0).getName();
            int others = mRecipients.size() - 1;
            return others == 0 ? getString(R.string.forward_from, first)
                    : getString(R.string.smart_sms_forward_mulit_conversation_info, first,
                            getResources().getQuantityString(R.plurals.smart_sms_forward_other_people02, others, others));
        }

        /** Runs the item's action on the selected messages. */
        public boolean onCustomMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == MENU_ID_SELECT_ALL) {
                mMsgRecyclerView.setAllSelected(!mMsgRecyclerView.isAllSelected());
                return true;
            }
            if (id == MENU_ID_FORWARD) {
                // The selected messages go to a conversation picked on the selection page.
                ForwardMessageUtils.startConversationSelection(getActivity(),
                        new ArrayList<>(ForwardHelper.getSelectedMessages(ComposeMessageFragment.this)), 1,
                        getForwardConversationInfo());
                return true;
            }
            if (id == MENU_ID_DELETE) {
                DeleteOperation operation = mMsgRecyclerView.getDeleteOperation();
                if (operation != null) {
                    operation.start();
                }
                return true;
            }
            if (id == MENU_ID_FAVORITE) {
                FavoriteOperation operation = mMsgRecyclerView.getFavoriteOperation();
                if (operation != null) {
                    operation.start();
                }
                return true;
            }
            if (id == com.hihonor.android.internal.R.id.hwsms_menu_lock
                    || id == com.hihonor.android.internal.R.id.hwsms_menu_unlock) {
                LockOperation operation = mMsgRecyclerView.getLockOperation(
                        id == com.hihonor.android.internal.R.id.hwsms_menu_lock);
                if (operation != null) {
                    operation.start();
                }
                return true;
            }
            if (id == com.hihonor.android.internal.R.id.hwsms_menu_view_details && mSelectedMessageItem != null) {
                new android.app.AlertDialog.Builder(getActivity()).setTitle(R.string.view_message_details)
                        .setMessage(mSelectedMessageItem.toString()).setPositiveButton(android.R.string.ok, null).show();
                return true;
            }
            return false;
        }
    }

    /** The floating menu of a message pressed long: copy, delete, select. */
    public class ComposeFloatingCallback implements ActionMode.Callback {
        /** An item of the menu was handled by a page built on this one. */
        protected boolean actionHandled;

        public ComposeFloatingCallback() {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, MENU_ID_COPY_TEXT, 0, R.string.button_copy_text);
            menu.add(Menu.NONE, MENU_ID_DELETE, 1, R.string.delete);
            menu.add(Menu.NONE, MENU_ID_SELECT_ALL, 2, R.string.menu_select_all);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            MessageItem message = mSelectedMessageItem;
            switch (item.getItemId()) {
                case MENU_ID_COPY_TEXT:
                    if (message != null && message.mBody != null) {
                        android.content.ClipboardManager clipboard =
                                getActivity().getSystemService(android.content.ClipboardManager.class);
                        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, message.mBody));
                    }
                    break;
                case MENU_ID_DELETE:
                    mMsgRecyclerView.selectPosition(mPosition);
                    DeleteOperation operation = mMsgRecyclerView.getDeleteOperation();
                    if (operation != null) {
                        operation.start();
                    }
                    break;
                case MENU_ID_SELECT_ALL:
                    mMsgRecyclerView.enterEditMode(1);
                    mMsgRecyclerView.setAllSelected(true);
                    break;
                default:
                    return false;
            }
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }
    }
}
