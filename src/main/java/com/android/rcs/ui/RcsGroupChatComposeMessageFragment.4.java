package com.android.rcs.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.SlideshowModel;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.RecipientListActivity;
import com.android.mms.ui.RecipientListFragment;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.AttachmentUriUtils;
import com.android.mms.util.EmojiUtils;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.BaseSelectionMenu;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.RcsChatMessage;
import com.hihonor.rcs.ui.RcsGroupChatConversationDetailActivity;
import com.hihonor.rcs.ui.RcsGroupChatDeliveryReportActivity;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs3.FeatureFlags;
import app.fileloader.SendController;
import rcs.filetrans.RcsFileTransMessageData;
import input.ConversationInputManager;
import app.insets.ImeTranslateListener;
import app.file.NetworkUtils;
import safe.util.SafeInterfaceUtils;
import localsearch.BackgroundExecutor;
import localsearch.QueryUtils;

public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment
        implements View.OnClickListener, RcsGroupChatRichMessageEditor.EditorEventListener, TabHost.OnTabChangeListener,
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener, ChatViewCallback,
        FileTransferCallback, ImeTranslateListener.AnimationListener {

    /**
     * Uri of rcs groups.
     */
    public static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");

    /**
     * Uri of rcs group messages.
     */
    public static final Uri GROUP_MESSAGE_URI2 = Uri.parse("content://rcsim/rcs_group_message");
    protected long threadId;
    protected String groupId;
    protected int groupStatus;
    protected String globalGroupId;
    protected String draftText;
    protected boolean accountReady;
    protected boolean draftSuppressed = false;
    protected boolean groupDisabled = false;
    protected long conversationId;
    protected MagicActionBar actionBar;
    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    protected ContentResolver contentResolver;
    private boolean draftLoaded = false;
    private boolean hasDraft2 = false;
    private boolean mNeedsOwnerCheck = false;
    private boolean isDraftLoaded;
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
    private HwProgressBar progressBar;
    private ViewGroup rootLayout;
    private LinearLayout bottomLayout2;
    private HwViewPager emojiViewPager;
    private HwImageButton emojiDeleteButton;
    private HwScrollView scrollView;
    private BaseSelectionMenu mInfoAdapter;
    private boolean isActive;
    private View bottomContainer;
    private RcsGroupChatRichMessageEditor messageEditor;
    private SendController audioPicker;
    private HwImageView attachIcon;
    private boolean loadFlag;

    private ConversationInputManager inputPanel;
    private ImeTranslateListener attachmentHelper;
    private HashMap<Long, String> selectedNames;
    private final GroupChatAdapter.GroupCursorListener dataSetChangedListener;
    private List<String> mMassRecipients;
    private boolean inputLocked = false;

    private Handler uiHandler;
    private ContentObserver contentObserver;

    private void updateSendIcon() {
        if (audioPicker == null || !isGroupChatAvailable()) {
            return;
        }
        // Modes 1 and 2 get their own icons. Mode 3 and every other value show the send icon.
        if (audioPicker.getInputMode() == 3) {
            attachIcon.setImageResource(R.drawable.ic_send_message_rcs);
        } else if (audioPicker.getInputMode() == 2) {
            attachIcon.setImageResource(R.drawable.rcs_audio_key_board);
        } else if (audioPicker.getInputMode() == 1) {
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
            if (CspLog.isLoggable("Mms_app", 2)) {
                CspLog.verbose("RcsGroupChatComposeMessageFragment", "### CMA.loadMessagesAndDraft: flag=" + flag);
            }

            boolean failed = true;
            if (hasDraft2 && loadDraft()) {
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
                startMessageListQuery();
            }
            // Set even when nothing was queried, so later calls do nothing until loadFlag is
            // cleared.
            loadFlag = true;
        }
    }

    /**
     * Callback without arguments.
     */
    public interface ActionCallback {
        /**
         * onAction.
         */
        void onAction();
    }

    /**
     * Editor callbacks.
     */
    public interface EditorListener {
        /**
         * onEditorAttached.
         *
         * @param editor editor
         */
        void onEditorAttached(RcsGroupChatRichMessageEditor editor);

        /**
         * handleAction.
         *
         * @param value value
         * @return value
         */
        boolean handleAction(int value);
    }

    private void applyBackgroundColors() {
        if (emojiViewPager == null || bottomLayout2 == null || rootLayout == null) {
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
        bottomLayout2.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.color_gray_one, getContext().getTheme())));
        emojiDeleteButton.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.color_gray_one, getContext().getTheme())));
    }

    private void handleKeyboardAfterDialog(boolean result) {
        CspLog.infoFormat("RcsGroupChatComposeMessageFragment", "onActivityResult needShowKeyboardAfterDialogDismiss: %{public}s", result);
    }

    private void setBackButton() {
        actionBar.setStartIcon(true, R.drawable.ic_public_back, v -> onBackClicked(v));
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
            switch (fileData.getMessageType()) {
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
            unlockInput();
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
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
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
            setDisplayState(0);
            unlockInput();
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
            CancelableMessage message = recyleAdapter.getMessageItem(itemIds[i], recyleAdapter.getCursor());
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
        return isDraftLoaded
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
        refreshComposeInfo();
    }

    private void loadMessagesDeferred() {
        runWhenReady(() -> {
            loadMessagesAsync();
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
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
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
        boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable(getContext());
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
                    ThemeDrawableCache.getStringRes(R.string.text_not_open_rcs)));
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
     * i indexes both emojiTabIcons and emojiTabTitles, so it must be in range for both. The tag
     * comes from EmojiUtils.getCategoryTag(i, 0).
     */
    private void addEmojiTab(com.hihonor.android.widget.TabHost tabHost, int i) {
        String calssId = EmojiUtils.getCategoryTag(i, 0);

        TabHost.TabSpec emojiTabSpec = tabHost.newTabSpec(calssId);
        emojiTabSpec.setContent(R.id.emoji_keyboard_dummy);

        View emojiIconView = LayoutInflater.from(getContext()).inflate(R.layout.emoji_keyboard_tab_icon, null);
        HwImageView emojiIcon = (HwImageView) emojiIconView;
        emojiIcon.setImageResource(emojiTabIcons[i]);
        // Card style uses a transparent tab background so the card colour shows through; otherwise
        // gray is used.
        int backgroundColor = MmsApp.getThemeContext().getResources().getColor(
                LayoutUtils.isCardStyle(getContext()) ? R.color.background_transparent :
                        R.color.color_gray_one, MmsApp.getThemeContext().getTheme());
        emojiIcon.setBackground(new ColorDrawable(backgroundColor));
        String tabTitle = getContext().getResources().getString(emojiTabTitles[i]);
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
            unlockInput();
            setDisplayStateIDLEAndSetPaddingZero();
        }
        return true;
    }

    /**
     * The selection prefers groupId, then globalGroupId, then threadId. Returns null when the
     * query throws SQLiteException; otherwise the caller owns the cursor and must close it.
     */
    private Cursor queryGroupField(String field) {
        Cursor query = null;
        try {
            if (groupId != null) {
                query = QueryUtils.query(getContext(), GROUPS_URI,
                        new String[]{field}, "name = ?",
                        new String[]{groupId}, null);
            } else if (globalGroupId != null) {
                query = QueryUtils.query(getContext(), GROUPS_URI,
                        new String[]{field}, "global_group_id = ?",
                        new String[]{globalGroupId}, null);
            } else {
                query = QueryUtils.query(getContext(), GROUPS_URI,
                        new String[]{field}, "thread_id = ?",
                        new String[]{String.valueOf(threadId)}, null);
            }
        } catch (SQLiteException e) {
            CspLog.error("RcsGroupChatComposeMessageFragment", "Exception occurs when EVENT_GROUP_MEMBER_KICKED");
        }
        return query;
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
}
