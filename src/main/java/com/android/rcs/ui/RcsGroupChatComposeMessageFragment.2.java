package com.android.rcs.ui;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;
import androidx.preference.PreferenceManager;

import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs.api.SendItem;
import app.rcs3.FeatureFlags;
import rcs.filetrans.RcsFileTransMessageData;
import app.insets.ImeTranslateListener;
import localsearch.QueryUtils;
import media.MediaPart;
import safe.util.SafeInterfaceUtils;
import app.fileloader.SendController;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.SmileyGridManager;
import com.android.mms.util.EmojiUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.SafeInsetsUtils;
import com.hihonor.mms.ui.control.ForwardHelper;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Group chat compose screen. The fragment is its own click, editor, tab-change, carrier-config,
 * chat-view, file-transfer and IME-animation listener, so all of those callbacks arrive on this
 * one instance.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements
        View.OnClickListener, RcsGroupChatRichMessageEditor.Listener,
        TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback, ImeTranslateListener.AnimationListener {

    /**
     * Runs on whatever looper it is given. Here that is the background thread from
     * ensureComposeHandler, so sendComposingState runs off the main thread.
     */
    private class ComposeHandler extends Handler {
        public ComposeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only code 1 is handled; any other code is dropped without effect.
            switch (msg.what) {
                case 1:
                    sendComposingState();
                    break;
            }
        }
    }

    protected GroupChatConversationListener
            queryHandler;
    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    protected GroupChatAdapter messageAdapter;

    private boolean composeFlag;

    protected int defaultMessageId;

    protected long threadId;
    protected String groupId;

    private HwImageView attachIcon;

    private SharedPreferences sharedPreferences;

    private RelativeLayout smileyGridView;
    private LinearLayout bottomLayout2;
    private View emojiPagerView;
    private HwViewPager emojiViewPager;
    private SmileyGridManager contactListAdapterHolder;
    private ViewGroup rootLayout;
    private HwImageButton emojiDeleteButton;
    private HwTextView textCounter;
    protected boolean draftSuppressed = false;

    private com.hihonor.android.widget.TabHost emojiCategoryTabHost;

    private int emojiButtonNum;
    private boolean hasDraft;
    private boolean hasDraft3;
    private int currentTabIndex;
    private int categoryPaddingStart;
    private int categoryPaddingTop;
    private int categoryPaddingEnd;
    private int categoryPaddingBottom;
    private View emojiTabStartFixSpace;
    private int mode = 0;
    private boolean emojiPanelReady = true;
    private boolean isPageSelecting;
    private boolean inputLocked = false;
    private int defaultEmojiHeight = 0;
    private int pagerPaddingStart;
    private int pagerPaddingTop;
    private int pagerPaddingEnd;
    private int pagerPaddingBottom;
    private boolean needsRefresh;

    private ContentObserver contentObserver;
    private ActionBarCallback actionBarCallback;
    private ImeTranslateListener attachmentHelper;
    private AttachmentCallback attachmentListener;
    private float animStartX, animStartY;
    private boolean fullScreenMode;

    private LinearLayout attachmentLayout;
    private RcsGroupChatRichMessageEditor messageEditor;
    private HwButton sendButton;
    private GroupChatStateHelper forwardSender;
    private SendController audioPicker2;

    private HwProgressBar progressBar;

    private ViewStub bottomViewStub;
    private ComposeHandler composeHandler;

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
        Integer[] selectedItems = messageRecyclerView.getRecorder().getSelectionTracker()
                .getSelectedIds();
        int count = selectedItems.length;
        if (count == 0) {
            return;
        }
        // single selected
        if (count == 1) {
            CancelableMessage message = messageAdapter.getMessage(selectedItems[0], cursor);
            if (message != null) {
                forwardSingleMessage(message);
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
        ForwardSender sender = forwardSender;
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

    private void onConfirmDialogYes(DialogInterface dialogInterface, int i) {
        performDeleteConfirm();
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
            bottomLayout2 = (LinearLayout) view.findViewById(R.id.emoji_category_panel);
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
            int lastBoneTag = EmojiUtils.getPageCount();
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

    private void onSecondaryDialogClick(DialogInterface dialogInterface, int i) {
        performSecondaryAction();
    }

    /**
     * While needsRefresh is set, the current paddings are captured once as base values. In
     * ConversationList split state those base values are restored. Otherwise they go through
     * applyPaddingIfChanged.
     */
    private void applyEmojiPadding() {
        if (null == emojiViewPager || null == bottomLayout2) {
            return;
        }
        if (needsRefresh) {
            needsRefresh = false;
            pagerPaddingStart = emojiViewPager.getPaddingStart();
            pagerPaddingTop = emojiViewPager.getPaddingTop();
            pagerPaddingEnd = emojiViewPager.getPaddingEnd();
            pagerPaddingBottom = emojiViewPager.getPaddingBottom();
            categoryPaddingStart = bottomLayout2.getPaddingStart();
            categoryPaddingTop = bottomLayout2.getPaddingTop();
            categoryPaddingEnd = bottomLayout2.getPaddingEnd();
            categoryPaddingBottom = bottomLayout2.getPaddingBottom();

        }
        if (getActivity() instanceof ConversationList) {
            if (((ConversationList)getActivity()).isSplitState()) {
                emojiViewPager.setPadding(pagerPaddingStart, pagerPaddingTop, pagerPaddingEnd, pagerPaddingBottom);
                bottomLayout2.setPadding(categoryPaddingStart, categoryPaddingTop, categoryPaddingEnd, categoryPaddingBottom);
                return;
            }
        }
        // The pager call uses the previous hasDraft; only the category panel call updates it, so
        // the order of these two lines matters.
        LayoutUtils.applyPaddingIfChanged(emojiViewPager, hasDraft, pagerPaddingStart, pagerPaddingTop, pagerPaddingEnd, pagerPaddingBottom);
        hasDraft = LayoutUtils.applyPaddingIfChanged(bottomLayout2, hasDraft, categoryPaddingStart, categoryPaddingTop, categoryPaddingEnd, categoryPaddingBottom);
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
        checkedItems = messageRecyclerView.getRecorder().getSelectionTracker().getSelectedIds();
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
                && audioPicker2.getState() == 3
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

    public interface EditorListener {
        boolean handleAction(int actionId);

        void onEditorAttached(RcsGroupChatRichMessageEditor editor);
    }

    public interface ActionCallback {
        void onAction();
    }
}
