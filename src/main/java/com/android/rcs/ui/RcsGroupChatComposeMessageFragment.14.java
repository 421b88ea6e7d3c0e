package com.android.rcs.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import app.fileloader.FileLoader;
import app.insets.ImeTranslateHelper;
import app.rcs.map.RcsMapLoader;
import app.recycle.data.ConversationManager;
import app.rcs3.FeatureFlags;
import database.SqliteErrorHandler;
import input.ConversationInputManager;
import location.LocationData;
import media.MediaPart;
import app.rcs.api.ChatViewCallback;
import app.rcs.api.FileTransferCallback;
import app.rcs.api.SendItem;
import rcsutil.FavoritesContract;
import app.file.NetworkUtils;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.InsetsAnimationLinearLayoutJava;
import com.android.mms.ui.PreferenceUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.MagicActionBar;
import com.hihonor.mms.ui.SplitActionBarView;
import com.hihonor.mms.util.FavoritesUtils;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.mms.util.MmsPlatformUtil;
import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;
import com.hihonor.rcs.base.RcsEventHandler;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class RcsGroupChatComposeMessageFragment extends BaseComposeFragment implements View.OnClickListener,
    RcsGroupChatRichMessageEditor.RichEditorListener,
    TabHost.OnTabChangeListener,
    CarrierConfigChangeBroadcastReceiver.CarrierConfigListener,
    ChatViewCallback,
    FileTransferCallback,
    ImeTranslateHelper.AnimationListener {

  public static final Uri GROUPS_URI = Uri
      .parse("content://rcsim/rcs_groups");
  public static final Uri GROUP_MESSAGE_URI2 = Uri
      .parse("content://rcsim/rcs_group_message");

  /**
   * Indexed by actionMode: 0 delete, 1 copy to favorites, 2 forward.
   */
  private static final int[] MULTI_ACTION_TITLES = new int[]{
      R.string.deleting_messages_Toast,
      R.string.tilte_copy_favorites_message,
      R.string.forwarding_multi_messages};

  public interface EditorListener {

    void onEditorAttached(RcsGroupChatRichMessageEditor editor);

    boolean handleAction(int index);
  }

  public interface ActionCallback {
    void onAction();
  }

  private DraftForwardHandler draftForwardHandler;

  private int categoryPaddingStart;

  protected RcsGroupChatMessageRecyclerView messageRecyclerView;
  protected GroupChatAdapter messageAdapter;
  protected MagicActionBar actionBar;
  protected SplitActionBarView splitActionBar;
  private InsetsAnimationLinearLayoutJava insetsLayout;

  private boolean hasPendingSend;

  private ImeTranslateHelper imeTranslateHelper;

  protected GroupChatActionBarHelper contextMenuHandler;

  private boolean forceScrollToEnd;

  private BackgroundTaskRunner asyncDialog;

  private LocationData locationData;

  protected GroupChatCallback queryHandler;

  protected View bottomImmersionParent;

  protected int defaultMessageId;

  private RcsGroupChatRichMessageEditor messageEditor;

  private HwTextView textCounter;

  private ConversationInputManager inputPanel;

  private HwImageView attachIcon;

  private HwProgressBar progressBar;

  private HwImageView addAttachButton;

  protected boolean draftSuppressed = false;

  protected boolean groupDisabled = false;

  private int actionMode = 0;//actionMode 0:normal,1:favorites

  private boolean draftLoaded = false;

  private HwToolbar toolbar = null;

  private boolean rcsEnabled = true;

  private boolean inputLocked = false;

  private int mediaPickerHeightPx = 0;

  protected long threadId;
  protected String groupId;
  protected int groupStatus;
  protected String globalGroupId;

  protected Cursor cursor;

  protected boolean accountReady;

  protected long conversationId;

  private AlertDialog confirmDialog;

  private HashMap<Long, String> attachmentNames;

  private boolean isComposeEnabled;

  private StateHolder draftCache;

  private boolean fullScreenMode;

  private ContentObserver contentObserver;

  protected void onCursorLoaded(final Cursor cursor) {
    // An empty cursor for an existing conversation, while the editor is not active, means the
    // thread has no messages left. The thread id and draft flag are cleared, finishIfEmpty is
    // posted, and the host activity handles back. The cursor is not cached on this path.
    if (conversationId > 0L && cursor != null && cursor.getCount() == 0 && !isEditorActive()) {
      Conversation con = Conversation.get(getContext(), conversationId, false);
      con.clearThreadId();
      con.setDraftState(false);
      MainHandler.getInstance().post(() -> finishIfEmpty());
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
    actionBar.setComposeTitle(titleId);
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
    saveErrorState(data);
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
      SqliteErrorHandler.checkSQLiteException(getContext(), e);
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
                    && ids.length == messageAdapter.getMessageCount();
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
                    queryHandler.startDelete(9700,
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
                      .getDuplicateCount(getContext(), idList);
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
                        null, FavoritesContract.CONTENT_URI,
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
    GroupMessageItem cmsg = null;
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

    Integer[] checkedMsgIds = messageRecyclerView.getRecorder().getSelectionState()
        .getSelectedIds();
    int count = checkedMsgIds.length;
    CspLog.i("RcsGroupChatComposeMessageFragment", "forward count:" + count);
    // With nothing selected, only the message defaultMessageId is forwarded.
    if (count == 0) {
      checkedMsgIds = new Integer[]{
          defaultMessageId};
      count = 1;
    }

    List<GroupMessageItem> messageList = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      messageList.add(messageAdapter.getMessageAt(checkedMsgIds[i], cursor));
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
      LocationData geo = null;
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
    ArrayList<String> arrayList = MmsApp.getApplication()
        .ensureMetionPeopleList(text, threadId, cancelEnabled);
    if (!arrayList.isEmpty()) {
      FeatureManager.getBackgroundRcsTransaction().toSendGroupMessage(getContext(), groupId, text,
          cancelEnabled, arrayList);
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
      handleFileTransProgressUi(data);
    }

    @Override
    protected void handleFileTransStatusChanged(Bundle data) {
      super.handleFileTransStatusChanged(data);
      handleFileTransStatusUi(data);
    }

    @Override
    protected void handleGroupCreatedFromReceiver(Bundle data) {
      super.handleGroupCreatedFromReceiver(data);
      handleGroupCreated(data);
    }

    @Override
    protected void handleGroupDismissed(Bundle data) {
      super.handleGroupDismissed(data);
      checkGroupStatusAndRestore(data);
    }

    @Override
    protected void handleGroupFtResumeFailed(Bundle data) {
      super.handleGroupFtResumeFailed(data);
      resumeFailedGroupTransfer(data);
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
      checkGroupStatusAndRestore(data);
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
      handleLoginChanged();
    }
  }
}
