package com.android.rcs.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.android.mms.MmsConfig;
import com.android.mms.attachment.ui.AttachmentPreview;
import com.android.mms.data.Contact;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.ContactItemPickActivity;
import com.android.mms.ui.InsetsAnimationLinearLayoutJava;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.android.content.IntentExEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.GroupConversationInfo;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.NumberFormatter;
import com.hihonor.mms.util.PrivacyUtils;
import com.hihonor.mms.util.ToastUtils;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import db.SqliteErrors;
import feature.RcsFeatures;
import input.ConversationInputManager;
import keyboard.KeyboardHeightProvider;
import rcs.filetrans.GeoLocation;
import rcs.GroupState;
import rcs.RcsFileUtils;
import safe.util.SafeInterfaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Compose screen for an RCS group chat thread: it owns the editor, media picker, message list and
 * the receivers that finish sends waiting for the group to be created.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements View.OnClickListener,
        RcsGroupChatRichMessageEditor.EditorListener, TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener, ChatViewCallback, FileTransferCallback,
        KeyboardHeightProvider.Listener {

    public static final Uri GROUP_MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");

    public static final Uri GROUP_MESSAGE_URI2 = Uri.parse("content://rcsim/rcs_group_message");

    private View composeContainer;

    private View editorPanel;

    private int mode;

    private int categoryPaddingTop;

    private int mediaPickerHeightPx;

    private RcsStateReceiver connectivityReceiver;

    protected RcsGroupChatMessageRecyclerView messageRecyclerView;

    protected GroupChatAdapter messageAdapter;

    private ArrayList<Uri> mPendingUris;

    private boolean skipPostPickerAction;

    private ViewStub bottomViewStub;

    protected MagicActionBar actionBar;

    private BackgroundHandler backgroundHandler;

    protected SplitActionBarView splitActionBar;

    private InsetsAnimationLinearLayoutJava insetsLayout;

    private boolean isRunning;

    private KeyboardHeightProvider keyboardHeightProvider;

    private BackgroundTaskRunner backgroundTaskRunner;

    private GeoLocation pendingLocation;

    private boolean composeFlag;

    protected GroupChatConversationListener queryHandler;

    private View bottomContainer;

    private RcsGroupChatRichMessageEditor messageEditor;

    private AttachmentPreview attachmentPreview;

    private ConversationInputManager inputPanel;

    private HwImageView attachIcon;

    private BroadcastReceiver localBroadcastReceiver;

    protected String ownerAddress;

    private HwImageView fullScreenButton;

    private HwProgressBar progressBar;

    protected boolean draftSuppressed = false;

    protected boolean groupDisabled = false;

    private int actionMode = 0;

    private boolean draftLoaded = false;

    private int memberCount = 0;

    private boolean mNeedsOwnerCheck = false;

    private boolean isFirstLoad = true;

    private boolean mediaPickerShowing = false;

    private int originDecorViewHeight = 0;

    private int originTopOnScreen = 0;

    private boolean navbarExists = false;

    private int defaultEmojiHeight = 0;

    private Map<Long, Boolean> selectedMembers = new HashMap<>();

    protected long threadId;

    protected String groupId;

    private GroupCreateReceiver fileTransferReceiver;

    private GroupCreateReceiver groupCreateReceiver;

    protected String groupName;

    protected boolean usesMemberNamesAsTitle;

    private HashMap<Long, String> attachmentNames;

    private LocalBroadcastManager localBroadcastManager;

    protected boolean notifySilent;

    private boolean fullScreenMode;

    private Handler uiHandler;

    private ContentObserver contentObserver;

    private final View.OnCreateContextMenuListener contextMenuListener;

    private GroupConversationInfo groupConversation;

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
            String name = SafeInterfaceUtils.getStringExtra(intent, "bundle_group_name");
            if (!TextUtils.isEmpty(name)) {
                CspLog.i("RcsGroupChatComposeMessageFragment",
                        "onActivityResult from groupchat details back,and setgroupname");
                groupName = name;
                updateSubtitle(name, false);
            }
            notifySilent = SafeInterfaceUtils.getBooleanExtra(intent, "bundle_group_notify_silent", false);
        }
    }

    /**
     * Does nothing unless the picker is showing, so the flag is cleared only on a real hide.
     */
    private void hideMediaPicker() {
        ConversationInputManager panel = inputPanel;
        if (panel != null && panel.isShowing()) {
            inputPanel.setVisible(false, false);
            mediaPickerShowing = false;
        }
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
            // Flag 2 is Context.RECEIVER_EXPORTED, so broadcasts from outside the app are
            // accepted, limited to senders holding the RCS broadcaster permission.
            getContext().registerReceiver(groupCreateReceiver, new IntentFilter("com.hihonor.groupchat.create"),
                    "com.hihonor.rcs.RCS_BROADCASTER", null, 2);
        } else {
            receiver.updateLocation(pendingLocation);
        }
        ToastUtils.showById(com.hihonor.mms.R.string.ft_send_wait_create_group, 1000);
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
            String name = groupConversation.getName();
            String firstName = null;
            if (!TextUtils.isEmpty(name)) {
                // String.split treats the separator resource as a regular expression; only the
                // first piece is used as the shown name.
                firstName = name.split(
                        getResources().getString(com.hihonor.mms.R.string.groupchat_member_name_separate))[0];
            }
            if (LayoutUtils.isRtl() && com.android.mms.data.BidiHelper.Checker.hasRtlChars(firstName)) {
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
                ? NavigationBarUtils.getNavigationBarHeight(getContext(), inLandscape) : 0;
        // In landscape a navigation bar on the side takes no vertical space, so it counts only
        // when it sits at the bottom.
        return !inLandscape || NavigationBarUtils.isNavigationBarAtBottom(getActivity()) ? height : 0;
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
        return SafeInterfaceUtils.getParcelableArrayListExtra(intent, key, "RcsGroupChatComposeMessageFragment",
                "getUriListExtraFormIntent");
    }

    private void quitBackgroundHandler() {
        Handler handler = backgroundHandler;
        if (handler != null) {
            // Pending what=1 messages are dropped before the looper quits; clearing the field
            // makes a second call a no-op.
            handler.removeMessages(1);
            backgroundHandler.getLooper().quit();
            backgroundHandler = null;
        }
    }

    private void initGroupChatState(Bundle bundle) {
        if (RcsFeatures.isGroupChatEnabled()) {
            // The cursor is closed by try-with-resources even when no row matches.
            try (Cursor cursor = queryGroupColumn("status")) {
                if (cursor != null && cursor.moveToFirst()) {
                    boolean inactive = GroupState.isInactive(cursor.getInt(0));
                    MagicActionBar bar = actionBar;
                    // Only an inactive group gets the disabled end icon; an active group keeps the
                    // current icon.
                    if (bar != null && inactive) {
                        bar.setEndIcon(false,
                                getActivity().getDrawable(com.hihonor.mms.R.drawable.ic_contact_no_group_unenable),
                                view -> onDisabledGroupIconClick(view));
                    }
                }
            }
            updateSubtitle(groupConversation.getName(), false);
            restoreComposeState(bundle);
        } else {
            // With group chat turned off no draft is saved and the screen closes right away.
            draftSuppressed = true;
            groupDisabled = true;
            closeGroupChat();
            ToastUtils.show(getString(com.hihonor.mms.R.string.groupchat_closed_prompt), 0);
        }
    }

    private void refreshInputArea() {
        refreshComposeLayout();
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
                    "com.hihonor.rcs.RCS_BROADCASTER", null, 2);
        } else {
            // A second call only replaces the URIs; intent, send time and text stay those of the
            // first call.
            receiver.updateUris(mPendingUris);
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
        new com.android.mms.ui.ProgressRunner.Builder(getActivity()).build().run(data, new Runnable() {
            @Override
            public void run() {
                Message message = uiHandler.obtainMessage();
                message.what = 9807;
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_vcf_data", data);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        }, com.hihonor.mms.R.string.exporting_contacts_dialog_title);
    }

    private void handleSelectUrlList(Intent intent) {
        if (intent == null) {
            return;
        }
        CspLog.i("RcsGroupChatComposeMessageFragment FileTrans: ",
                "pick contacts ->  contactUri = " + PrivacyUtils.maskUri(intent.getData()));
        ArrayList list = SafeInterfaceUtils.getParcelableArrayListExtra(intent, "SelItemData_KeyValue",
                "RcsGroupChatComposeMessageFragment FileTrans: ", "handleSelectUrlList");
        // More than one picked contact sends the combined vcard file at once; a single one goes
        // through the item picker with request code 116.
        if (list != null && list.size() > 1) {
            sendVcard(RcsFileUtils.buildFileIntent(getContext(), "vcard_temp.vcf"),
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
            // 8 is View.GONE, so the button also stops taking layout space.
            button.setVisibility(8);
        }
    }

    private boolean hideMediaPickerOnActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean showing = inputPanel.isShowing();
        boolean pendingResult = false;
        // Only a successful result (-1 is RESULT_OK) with data, other than request 10001, hides
        // the picker.
        if (showing && intent != null && resultCode == -1 && requestCode != 10001) {
            setDisplayStateIDLEAndSetPaddingZero();
            inputPanel.setVisible(false, false);
            mediaPickerShowing = false;
            // Requests 116 and 104, or a set skip flag, hide the picker with no follow-up action.
            if (!skipPostPickerAction && requestCode != 116 && requestCode != 104) {
                if (requestCode != 110 && requestCode != 120) {
                    // Delayed 200 ms so the hide settles before the follow-up runs.
                    uiHandler.postDelayed(() -> onMediaPickerHidden(), 200L);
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
        long resumeThreadId = SafeInterfaceUtils.getLong(bundle, "resume_threadid");
        CspLog.logFormat("RcsGroupChatComposeMessageFragment",
                "FT_RESUME_FAILED_GROUP resumeThreadId = %{public}d, mIsRunning = %{public}b, mThreadId= %{public}d",
                resumeThreadId, isRunning, threadId);
        // A resume meant for another thread, or arriving while this screen is not running, is
        // ignored.
        if (isRunning && threadId == resumeThreadId) {
            resumeFileTransfer(bundle);
        }
    }

    private void addItemsToEditor(ArrayList list, int type) {
        messageEditor.addItems(list, type);
    }

    private void registerConnectivityReceiver() {
        if (!RcsFeatures.isConnectivityListenEnabled()) {
            return;
        }
        // One receiver instance is reused across registrations.
        if (connectivityReceiver == null) {
            connectivityReceiver = new RcsStateReceiver();
        }
        getContext().registerReceiver(connectivityReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), 2);
    }

    private void queryGroupMembers() {
        try {
            // Token 9530 lets the query handler tell the member result apart from other queries.
            queryHandler.startQuery(9530, null, GROUP_MEMBERS_URI, new String[] {"thread_id", "rcs_id"},
                    "thread_id = ?", new String[] {String.valueOf(threadId)}, null);
        } catch (SQLiteException e) {
            SqliteErrors.handle(getContext(), e);
        }
    }

    private void initFullScreenView() {
        boolean supported = MmsConfig.isFullScreenEditSupported(getContext());
        fullScreenButton = (HwImageView) editorPanel.findViewById(com.hihonor.mms.R.id.btn_full_screen);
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
                            && SafeInterfaceUtils.getBooleanExtra(intent, "is_groupchat", false)) {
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
                        onCompressError(extras);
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
        String highlight = SafeInterfaceUtils.getStringExtraWithDefault(intent, "highlight", null);
        if (highlight != null) {
            try {
                // Pattern.quote matches the highlight literally; flag 2 is CASE_INSENSITIVE. The
                // pattern stays null when no highlight is given or compiling fails.
                pattern = Pattern.compile(Pattern.quote(highlight), 2);
            } catch (PatternSyntaxException e) {
                CspLog.d("RcsGroupChatComposeMessageFragment", "initMessageList pattern error");
            }
        }
        messageAdapter = createMessageAdapter();
        messageAdapter.setGroupId(groupId);
        messageAdapter.setHighlightPattern(pattern);
        messageAdapter.setOwnerAddress(ownerAddress);
        messageAdapter.setMemberNameTitle(usesMemberNamesAsTitle);
        messageAdapter.setOnItemErrorListener((message, error) -> onMessageItemError(message, error));
        HeaderRecyclerView view = messageRecyclerView;
        if (view != null) {
            view.setAdapter(messageAdapter);
            messageRecyclerView.setTryToSpringBackEnable(false);
            messageRecyclerView.enablePhysicalFling(false);
            messageRecyclerView.enableOverScroll(false);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            messageRecyclerView.setLayoutManager(manager);
            // 0 is View.VISIBLE.
            messageRecyclerView.setVisibility(0);
            messageRecyclerView.setOnCreateContextMenuListener(contextMenuListener);
        }
        messageAdapter.setItemStates(selectedMembers);
        initListListeners();
        messageAdapter.setHandler(uiHandler);
        onMessageListReady();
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
        setDisplayState(0);
        View container = bottomContainer;
        if (container != null) {
            // Clears any padding left from an earlier keyboard or panel state.
            container.setPadding(0, 0, 0, 0);
        }
    }
}
