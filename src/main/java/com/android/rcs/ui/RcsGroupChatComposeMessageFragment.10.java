package com.android.rcs.ui;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;
import com.android.mms.MmsConfig;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.PreferenceUtils;
import com.android.rcs.transaction.RcsMessagingNotification;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ActionBarCallback;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.NavigationBarUtils;
import com.hihonor.mms.util.ValidCheckUtils;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.ui.RcsFileTransGroupMessageListItem;
import com.hihonor.rcs.ui.RcsVideoPreviewActivity;
import com.hihonor.rcs.ui.RmccItem;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager;

import app.rcs3.FeatureFlags;
import filedata.MessageData;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileInfo;
import app.rcs.api.FileTransferCallback;
import fileutil.MimeTypeUtils;
import input.ConversationInputManager;
import insets.ToolbarUi;
import app.rcs.map.RcsMapLoaderFactory;
import app.file.DimensionUtils;
import safe.util.SafeInterfaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Compose screen for an RCS group chat. It handles editor, attachment and emoji input, activity
 * results, and the callbacks for group file transfers.
 */
public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment
        implements View.OnClickListener, RcsGroupChatRichMessageEditor.EditorListener,
        TabHost.OnTabChangeListener, CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
        ChatViewCallback, FileTransferCallback, ToolbarUi.ImeTranslateListener {

    private static final String TAG = "RcsGroupChatComposeMessageFragment";

    private View rootView;

    private ConversationInputManager inputPanel;

    private RcsGroupChatRichMessageEditor messageEditor;

    protected GroupChatAdapter messageAdapter;

    protected RcsGroupChatMessageRecyclerView messageRecyclerView;
    private LinearLayout bottomLayout3;
    private HwImageView addAttachButton;
    private HwImageView addEmojisButton;
    private RelativeLayout smileyGridView;
    private HwViewPager emojiViewPager;
    private ViewStub bottomViewStub;

    private ActionBarCallback draftHelper;
    private GroupChatStateHelper forwardSender;
    private ToolbarUi attachmentHelper;
    private DraftForwardHandler draftForwardHandler;

    protected View bottomImmersionParent;
    protected MagicActionBar actionBar;

    protected boolean draftSuppressed = false;
    protected boolean groupDisabled = false;
    protected boolean accountReady;

    private int landKeyboardHeightPx = 0;
    private boolean isActiveGroup = true;

    private boolean forceScrollToEnd;
    private boolean isDraftLoaded2;
    private boolean hasDraft3;
    private boolean hasPendingSend;
    private ArrayList<Uri> mPendingUris;
    private int mPendingRequestCode;

    private HashMap<Long, String> attachmentNames;
    private ArrayList receiveList;
    private boolean fullScreenIconPending;
    private int displayState;
    private float animStartX;
    private float animStartY;
    private boolean mAnimating;
    private boolean inMultiWindow = false;

    private ContentObserver contentObserver;

    protected String groupId;
    protected long threadId;
    protected int groupStatus;

    private boolean inputLocked = false;
    private Handler uiHandler;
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
        boolean z = SafeInterfaceUtils.getBundleBoolean(bundle, "resume_issend");
        CspLog.infoFormat(TAG, "issend: = %{public}b", z);
        long bundleLongNoDefault = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "resume_msgId");
        long mmsMsgId = FeatureManager.getBackgroundRcsTransaction().getMmsMsgId(bundleLongNoDefault, 2, getContext());
        // An id already present in either list is only logged. This keeps a message from being
        // queued twice, or from being both resent and accepted.
        if (!attachmentNames.containsKey(mmsMsgId) && !receiveList.contains(mmsMsgId)) {
            if (z) {
                String string = SafeInterfaceUtils.getBundleString(bundle, "resume_path");
                CspLog.infoFormat(TAG, "++++ sdkMsgId %{public}d + sendpath %{public}s", bundleLongNoDefault, string);

                attachmentNames.put(mmsMsgId, string);
            } else {
                receiveList.add(mmsMsgId);
            }
            return;
        }
        CspLog.warn(TAG, "mSendList or mReceiveList contains the same sdkMsgId");
    }

    private void updateTransferProgress(final Bundle bundle) {
        if (messageAdapter != null && bundle != null) {
            final long bundleLongNoDefault = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "ft.msg_id");
            final long bundleLongNoDefault2 = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "rcs.ft.progress.totalsize");
            final long bundleLongNoDefault3 = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "rcs.ft.progress.currentsize");
            final RcsGroupChatMessageRecyclerView messageRecyclerView = messageAdapter.recyclerView;
            final RcsFileTransGroupMessageListItem fileTransGroupMessageListItem;
            // instanceof also fails on null, so with no recycler view the item is null. It is
            // still passed on to refreshMessageItem.
            if (messageRecyclerView instanceof RcsGroupChatMessageRecyclerView) {
                fileTransGroupMessageListItem = this.findFileTransItem(bundleLongNoDefault, messageRecyclerView);
            } else {
                fileTransGroupMessageListItem = null;
            }
            this.refreshMessageItem(bundleLongNoDefault2, bundleLongNoDefault3, fileTransGroupMessageListItem);
            this.setAttachmentTimestamps(bundleLongNoDefault2, bundleLongNoDefault3, messageAdapter.findMessage(bundleLongNoDefault));
        }
    }

    private void updateActionBarParam(boolean bl) {
        View localObject = this.rootView;
        if (localObject == null) {
            CspLog.d(TAG, "updateActionBarParam failed, root view is null.");
            return;
        }

        if ((localObject = localObject.findViewById(R.id.split_actionbar_parm)) == null) {
            return;
        }

        if (LayoutUtils.isTransparentActionBar(this.getContext())) {
            localObject.setBackground(this.getContext().getResources().getDrawable(R.color.background_transparent));
        }

        // Padding is zero only off fold or pad devices and when bl is true. In every other case it
        // is the status bar height for the current window mode.
        int n2 = !HwMessageUtils.isFullFoldScreenOrDeviceForPad() && bl ? 0 : LayoutUtils.getStatusBarHeight(this.isInMultiWindowMode());

        // setPaddingRelative is skipped when the padding is unchanged, so no extra layout request
        // is made.
        if (n2 != localObject.getPaddingTop()) {
            localObject.setPaddingRelative(0, n2, 0, 0);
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

        String string = this.draftHelper.getName();
        this.setBackButton();

        if (this.accountReady) {
            this.actionBar.setActionBarTitle(string);
            // The subtitle shows this value minus one, and that number also picks the plural form.
            // For example, 5 shows a count of 4. Zero or a negative value shows 0.
            int n2 = this.landKeyboardHeightPx;

            if (n2 > 0) {
                this.actionBar.setSubtitle(this.getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, n2 - 1, n2 - 1));
            } else {
                this.actionBar.setSubtitle(this.getActivity().getResources().getQuantityString(R.plurals.appbar_summary_people_number, 0, 0));
            }
        } else {
            this.updateSubtitle(string, true);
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
            handleTextMessage(message);
        } else if (message.getType().equals("rcs_group_file")) {
            handleFileMessage(message);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data, boolean addToMms) {
        // A picked contact comes back as a vCard file to send
        if (requestCode == 116 && data != null) {
            // The picked contact is swapped for a vCard intent and rerouted to code 120. This must
            // happen before the dispatch below so the file path handles it. A null result under
            // 116 matches no branch.
            data = DimensionUtils.createVcardIntent(getContext(), "vcard_temp.vcf");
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
                                            this.handleVideoSelection(data, cancelEnabled);
                                        }
                                    } else {
                                        this.handleFilesChosen(data, cancelEnabled);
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
            int n2 = this.displayState;
            // The view is translated only when no animation runs and displayState is 0 or 2.
            if (n2 != 0 && n2 != 2) {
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

        final long bundleLongNoDefault = SafeInterfaceUtils.getBundleLongNoDefault(bundle, "ft.msg_id");
        final String bundleString = SafeInterfaceUtils.getBundleString(bundle, "rcs.ft.status");

        int errorCode = 0;

        // Only these two statuses map to an error code. Every other status, null included, resets
        // the attachment status to 0.
        if ("compress_over_size".equals(bundleString)) {
            errorCode = 1024;
        } else if ("compressed_error".equals(bundleString)) {
            errorCode = 1001;
        }

        // The list state is refreshed before the items are looked up, so the lookup sees the
        // current cursor.
        this.restoreListState(bundle);
        Pair<RcsGroupChatMessageListItem, RcsFileTransGroupMessageListItem> listItemPair = null;

        if (messageAdapter != null) {
            RcsGroupChatMessageRecyclerView recyclerView = messageAdapter.recyclerView;
            if (recyclerView instanceof RcsGroupChatMessageRecyclerView) {
                listItemPair = this.findListItemPair(bundleLongNoDefault, recyclerView);
            }
        }

        // Both views of the message must be on screen. If either is missing, the status change is
        // not shown.
        if ((listItemPair != null) && listItemPair.first != null && listItemPair.second != null) {
            RmccItem rmccItem = listItemPair.second.getMessageItem();
            MessageData rcsFileTransMessageData = rmccItem.getFileTransData();

            if (rcsFileTransMessageData != null) {
                // The status is written into the shared item before both views rebind from it, so
                // the two views agree.
                rcsFileTransMessageData.setAttachmentStatus(errorCode);
            }

            listItemPair.first.bindFileItem(rmccItem);
            listItemPair.second.updateMessageItem(rmccItem);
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

    private void saveFileMessage(RmccItem rmccItem) {
        if (rmccItem != null) {
            File e2 = rmccItem.getFile();
            if (e2 == null) {
                Toast.makeText(this.getContext(), R.string.text_file_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }

            // Saving is skipped with no message while the file is still being sent or received.
            if (rmccItem.isSending() || rmccItem.isReceiving()) {
                return;
            }

            MessageData j2 = rmccItem.getFileTransData();

            // Without transfer data nothing is saved and no result is shown.
            if (j2 != null) {
                FeatureManager.getBackgroundRcsTransaction().showFileSaveResult(this.getContext(), MimeTypeUtils.saveFile(this.getContext(), e2, j2.getFileUri()));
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

    private void createGroupWithFiles(Context context, Intent intent, long j2, final String str) {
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
        final long tmpThreadId = j2 == 0 ? FeatureManager.getBackgroundRcsTransaction().getSdkThreadIdByMassId(context, groupId) : j2;

        // Files go out once per key; unknown keys are sent
        if (str != null && sendStatusMap.containsKey(str) ? !sendStatusMap.get(str) : !isSendStatus) {
            boolean cancelEnabled = PreferenceUtils.isCancelSendEnable(context);
            // The send uses request code 150222, the same code that handleActivityResult routes to
            // handleFilesChosen.
            FeatureManager.getBackgroundRcsTransaction().rcsSendGroupAnyFiles(context, tempUri, tmpThreadId, str, 150222, cancelEnabled, this, this, 2);
            sendStatusMap.put(str, true);
        }
    }

    public void hideMediaPicker() {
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
        boolean bl;
        boolean bl2 = HwMessageUtils.isFullFoldScreenOrDeviceForPad();
        boolean bl3 = true;
        // bl3 stays true only off fold or pad devices, and only when the list is in edit mode or
        // the screen is landscape.
        if (bl2 || !this.messageRecyclerView.isInEditMode() && !this.isInLandscape()) {
            bl3 = false;
        }

        // The second flag passed to the navigation bar update is always true.
        bl = true;
        NavigationBarUtils.updateNavigationBar(this.getActivity(), bl3, bl);
    }

    protected void setupEditModeListener() {
        if (this.messageRecyclerView != null) {
            this.messageRecyclerView.setOnEditModeListener(
                    (longs, stringArray, longArray) -> this.handleEditModeSelection(longs, stringArray, longArray));
        }
    }
}
