/*
 * Shows a confirmation dialog for forwarding or sharing messages and, when a button is pressed,
 * hands the caller's Intent back through ForwardResultListener.sendForward. The caller sets the
 * recipients, messages, intent, callback and a dialog mode before showing it. onCreateDialog reads
 * the SIM card states and builds an optional preview list (modes 1, 2 and 4), the message text,
 * and one or two SIM buttons. The preview adapter gets this fragment as a ForwardDialogRefresher
 * so it can refresh the buttons and the forward-source checkbox. Edit and forward-source state
 * live in ForwardMessageUtils and are reset on cancel and on destroy. Before a non-RCS send, a
 * second confirmation dialog appears when the selection needs five or more SMS segments or holds
 * more than one MMS or file item.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.rcs.map.RcsMapLoader;
import com.android.mms.MmsApp;
import com.android.rcs.ui.CancelableMessage;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseDialogFragment;
import com.hihonor.mms.ui.adapter.RecyclerViewEx;
import com.hihonor.mms.util.HwSimUtils;
import com.hihonor.rcs.ui.FileTransMessage;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.dortavia.util.ReflectHelper;
import safe.util.SafeInterfaceUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ForwardMessageDialogFragment extends BaseDialogFragment implements ForwardDialogRefresher {
    private static final String TAG = "PreviewForwardMessageDialogFragment";
    /**
     * Receives the final Intent and supplies the forward-source text. While it is null, sending
     * does nothing and the source text merged into messages is empty.
     */
    private ForwardResultListener callback;
    private HwCheckBox forwardSourceCheckBox;
    /**
     * When above one, titles use the "multiple" strings with a plural built from this count.
     */
    private int recipientCount;
    private View previewView;
    private RecyclerViewEx messageList;
    private HwEditText messageEdit;
    private HwTextView titleView;
    private HwTextView importantSubTitleView;
    private HwTextView subTitleView;
    private LinearLayout subTitleLayout;
    private View subTitlePaddingView;
    private View forwardSourceWrapper;
    private HwTextView forwardSourceText;
    private String recipientName;
    /**
     * Starts empty and is only replaced by a non-null list, so the size checks below do not meet a
     * null from setMessages.
     */
    private ArrayList<PreviewForwardMessageItem> messages = new ArrayList<PreviewForwardMessageItem>();
    /**
     * Slot states from LayoutUtils. isDualCard is true only when both are 1. card2State is written
     * only in dual-card mode and otherwise keeps its initial 0.
     */
    private int card1State = 0;
    private int card2State = 0;
    private boolean isDualCard;
    /**
     * Receives the fwd_rcs_status and fwd_sim_card_id extras in sendForwardMessage. Its
     * Rcs_fwd_groupid extra decides isRcsGroup.
     */
    private Intent intent;
    private PreviewForwardAdapter adapter;
    private String messageText;
    private AlertDialog dialog;
    private boolean showEditTips;
    /**
     * -1 means no mode was set, and onCreateDialog then dismisses. Modes 1, 2 and 4 show the
     * preview list, while 0, 3 and 5 show share text. Mode 3 also switches the buttons to send
     * wording.
     */
    private int dialogMode = -1;
    /**
     * Set in addActionButtons. A group forward always gets the single-button layout, even when two
     * cards are active.
     */
    private boolean isRcsGroup;
    /**
     * Read only in mode 3, where it replaces the per-message count in needForwardByMoreThanOneMms.
     */
    private int fileMessageCount = 0;
    /**
     * Seeded from ForwardMessageUtils.isSendEnabled when the preview is built, and forced to false
     * when no text messages exist.
     */
    private boolean forwardSourceChecked = true; //转发来源选框的状态
    /**
     * 设置转发弹框的收件人名字
     *
     * @param recipientName the recipientName to set
     */
    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
        if (this.recipientName != null) {
            // Removes every plain space but not other whitespace, so "A B" becomes "AB". A null
            // name stays null.
            this.recipientName = this.recipientName.replaceAll(" ", "");
        }
    }

    /**
     * 设置转发弹框的收件人个数
     *
     * @param recipientCount the recipientCount to set
     */
    public void setRecipientCount(int recipientCount) {
        this.recipientCount = recipientCount;
    }

    /**
     * 设置转发弹框的消息集合
     *
     * @param messages the messageList to set
     */
    public void setMessages(ArrayList<PreviewForwardMessageItem> messages) {
        // A null list is ignored, so the previous list, or the initial empty one, is kept.
        if (messages != null) {
            this.messages = messages;
        }
    }

    /**
     * 设置转发弹框的Intent
     *
     * @param intent the intent to set
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * 设置转发弹框的回调
     *
     * @param callback the callback to set
     */
    public void setCallback(ForwardResultListener callback) {
        this.callback = callback;
    }

    /**
     * 设置传输文件类消息数量
     *
     * @param fileMessageCount the fileMessageCount to set
     */
    public void setFileMessageCount(int fileMessageCount) {
        this.fileMessageCount = fileMessageCount;
    }

    @Override
    public void refreshButtons() {
        // Reads the dialog's buttons, so it only works after onCreateDialog has created the
        // dialog.
        setButtonsEnabledState();
    }

    @Override
    public void refreshForwardSource() {
        // Does nothing until the preview has been built, because updateForwardSourceEnabled
        // returns while its views are null.
        updateForwardSourceEnabled();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only on a switch to landscape: hides the keyboard for the view in the dialog that has
        // focus. hideKeyboard itself ignores a null focus.
        if (dialog != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && dialog.getWindow() != null) {
            hideKeyboard(dialog.getWindow().getDecorView().findFocus());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Mode -1 means setDialogMode was never called, so the fragment dismisses itself and
        // returns no dialog.
        if (dialogMode == -1) {
            CspLog.d(TAG, "dialog mode is wrong, return");
            dismiss();
            return null;
        }
        CspLog.log(TAG, "onCreateDialog mDialogMode is " + dialogMode);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(true);
        // Must run before addActionButtons, which chooses one or two SIM buttons from isDualCard.
        updateCardStates();
        // The preview is added before the text. In preview modes, setMessageText only puts text on
        // the builder when there is nothing to preview, because otherwise updateTitle shows it
        // inside the preview layout.
        addPreviewView(builder);
        setMessageText(builder);
        addActionButtons(builder);
        dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Clearing these flags lets the dialog window take focus and input-method input, which
            // editable text in the preview needs.
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The keyboard starts hidden, and the window resizes instead of being covered when the
            // keyboard appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                     | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                     | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setAttributes(params);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CspLog.log(TAG, "onDestroy");
        // Closes a dialog still on screen and clears the edits held in ForwardMessageUtils, so
        // they do not carry into the next forward.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ForwardMessageUtils.resetEditedMessages();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // There is nothing to detach when the preview was never built or no item views were
        // collected.
        if (adapter == null || adapter.getItemViews().isEmpty()) {
            return;
        }
        int listSize = adapter.getItemViews().size();
        CspLog.i(TAG, "onDismiss listSize: " + listSize);
        // Each collected item view gets dispatchDetachedFromWindow through reflection. The list is
        // then cleared so a later dismiss does not repeat the work.
        for (int i = 0; i < listSize; i++) {
            detachChildView(adapter.getItemViews().get(i));
        }
        adapter.getItemViews().clear();
    }

    /**
     * 隐藏键盘
     *
     * @param view view
     */
    public void hideKeyboard(final View view) {
        // Returns quietly when the input-method service is unavailable or the view has no window
        // token, because hideSoftInputFromWindow needs that token.
        Object inputService = getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!(inputService instanceof InputMethodManager)) {
            CspLog.d(TAG, "hideKeyboard can't get inputMethodManager.");
            return;
        }
        final InputMethodManager imm = (InputMethodManager) inputService;
        if (view == null || view.getWindowToken() == null) {
            CspLog.d(TAG, "Can't get hide KeyBoard as no focus view or no token." + view);
            return;
        }
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设置对话框模式
     *
     * @param dialogMode 对话框模式
     */
    public void setDialogMode(int dialogMode) {
        this.dialogMode = dialogMode;
    }

    /**
     * 转发弹框的回调
     */
    public abstract static class ForwardResultListener {
        /**
         * 转发消息处理回调
         *
         * @param intent Intent
         */
        public abstract void sendForward(Intent intent);

        /**
         * 获取转发来源
         *
         * @return 转发来源
         */
        public abstract String getForwardSource();
    }

    /**
     * 添加按钮
     *
     * @param builder 构造器
     */
    private void addActionButtons(AlertDialog.Builder builder) {
        // isRcsGroup is only set here, so it is valid only after the dialog is built.
        // setButtonsEnabledState relies on it matching the buttons added below.
        if (intent != null) {
            String groupId = SafeInterfaceUtils.getIntentStringExtra(intent, "Rcs_fwd_groupid");
            isRcsGroup = !TextUtils.isEmpty(groupId);
        }
        // One button per SIM. The negative button is card 2 and passes slot 1, and the positive
        // button is card 1 and passes slot 0. The neutral button cancels and discards edits.
        if (isDualCard && !isRcsGroup) {
            builder.setNegativeButton(getButtonText(2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CspLog.log(TAG, "forward message by card 2");
                    sendForwardMessage(1);
                }
            });
            builder.setPositiveButton(getButtonText(1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CspLog.log(TAG, "forward message by card 1");
                    sendForwardMessage(0);
                }
            });
            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ForwardMessageUtils.resetEditedMessages();
                }
            });
        } else {
            // Single card, or an RCS group: one forward button plus a cancel button that discards
            // edits.
            builder.setPositiveButton(getButtonText(0), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CspLog.log(TAG, "forward message ,single card");
                    // Outside dual-card mode, sendForwardMessage replaces this slot with the same
                    // default. The value passed here only matters for an RCS group with two active
                    // cards.
                    sendForwardMessage(HwSimUtils.getDefault4GSlotId2());
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ForwardMessageUtils.resetEditedMessages();
                }
            });
        }
    }

    /**
     * 添加转发预览视图
     *
     * @param builder 构造器
     */
    private void addPreviewView(AlertDialog.Builder builder) {
        // Only modes 1, 2 and 4 have a preview. With an empty list the dialog falls back to the
        // plain message text from setMessageText.
        if (!(dialogMode == 1 || dialogMode == 2 || dialogMode == 4)) {
            return;
        }
        if (messages == null || messages.size() <= 0) {
            return;
        }
        // Restores the last forward-source choice before the checkbox is wired up.
        forwardSourceChecked = ForwardMessageUtils.isSendEnabled();
        previewView = LayoutInflater.from(getActivity()).inflate(R.layout.forward_message_preview, null);
        messageList = previewView.findViewById(R.id.list_forward_message);
        messageList.setSelectorEnable(true);
        forwardSourceWrapper = previewView.findViewById(R.id.show_forward_source_wrapper);
        forwardSourceCheckBox = previewView.findViewById(R.id.is_show_forward_source);
        forwardSourceText = previewView.findViewById(R.id.txt_forward_source);
        titleView = (HwTextView) previewView.findViewById(R.id.alertTitle);
        importantSubTitleView = previewView.findViewById(R.id.alert_important_subtitle);
        subTitleLayout = previewView.findViewById(R.id.alert_subtitle_layout);
        subTitlePaddingView = previewView.findViewById(R.id.alert_subtitle_padding);
        subTitleView = previewView.findViewById(R.id.alertSubTitle);
        // Edit tips are only shown when text messages exist.
        showEditTips = ForwardMessageUtils.isTextMessagesExist();
        // Must run before updateTitle, which reads forwardSourceChecked to show or hide the edit
        // tips. It also runs before the adapter exists, so an initial checkbox change updates only
        // the messages and subtitles.
        setupForwardSourceCheckBox();
        updateTitle();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        messageList.setLayoutManager(layoutManager);
        // The adapter gets the mode, the callback, and this fragment as its
        // ForwardDialogRefresher.
        adapter = new PreviewForwardAdapter(dialogMode, messages, callback, getContext(), this);
        messageList.setAdapter(adapter);
        // FOCUS_AFTER_DESCENDANTS lets views inside list items take focus before the list itself.
        messageList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        messageEdit = previewView.findViewById(R.id.forward_txt_message);
        messageEdit.requestFocus();
        messageEdit.setVisibility(View.GONE);
        builder.setView(previewView);
    }

    /**
     * 对话框内容包括收件人等
     *
     * @param builder 构造器
     */
    private void setMessageText(AlertDialog.Builder builder) {
        // Preview modes build the "forward to" text. For example, with recipientCount 3 the
        // multiple string gets the name and the plural for 3. It goes on the builder only when
        // there are no messages.
        if (dialogMode == 1 || dialogMode == 2 || dialogMode == 4) {
            if (recipientCount > 1) {
                messageText = getResources().getString(R.string.smart_sms_forward_dialog_multiple_new, recipientName,
                        getResources().getQuantityString(R.plurals.smart_sms_forward_other_people, recipientCount,
                                recipientCount));
            } else {
                messageText = getResources().getString(R.string.smart_sms_forward_dialog_single_new, recipientName);
            }
            if (messages == null || messages.size() == 0) {
                builder.setMessage(messageText);
            }
        } else if (dialogMode == 3 || dialogMode == 0 || dialogMode == 5) {
            String shareText;
            if (recipientCount > 1) {
                shareText = getResources().getString(R.string.smart_sms_share_dialog_selected_multiple, recipientName,
                        getResources().getQuantityString(R.plurals.smart_sms_forward_other_people, recipientCount,
                                recipientCount));
            } else {
                shareText = getResources().getString(R.string.smart_sms_share_dialog_selected, recipientName);
            }
            builder.setMessage(shareText);
        }
    }

    private void updateCardStates() {
        // In dual-card mode both slots are read. Otherwise only card1State changes, so isDualCard
        // can only be true when both slots report 1.
        if (LayoutUtils.isDualCardMode()) {
            card1State = LayoutUtils.getCardStateAt(0);
            card2State = LayoutUtils.getCardStateAt(1);
        } else {
            card1State = LayoutUtils.getSingleCardState();
        }
        CspLog.logFormat(TAG, "mCard1State = %{public}s, mCard2State = %{public}s", card1State, card2State);
        isDualCard = (card1State == 1) && (card2State == 1);
    }

    /**
     * 根据转发来源选框选中状态，更新列表和消息体
     *
     * @param isChecked is from source selected
     */
    private void updateForwardSourceState(boolean isChecked) {
        // Order matters: each message's source flag is set before all messages are merged with the
        // source text. That text is empty when there is no callback.
        ForwardMessageUtils.setForwardMessagesSendForwardSourceStatus(isChecked);
        ForwardMessageUtils.mergeAllForwardMessages(isChecked,
                callback == null ? "" : callback.getForwardSource());
        // 更新列表配置
        if (adapter != null) {
            forwardSourceChecked = isChecked;
            ForwardMessageUtils.setSendEnabled(isChecked);
            Window window = dialog.getWindow();
            // Checking the box hides the keyboard from any focused item before the list redraws.
            if (isChecked && window != null && window.getDecorView() != null) {
                hideKeyboard(dialog.getWindow().getDecorView().findFocus());
            }
            adapter.notifyDataSetChanged();
        }
        // 更新标题的显示
        if (subTitleView != null && subTitlePaddingView != null) {
            // Checked hides the edit tips and their padding. Unchecked shows the tips, adding the
            // padding only when the important MMS subtitle is also visible.
            if (isChecked) {
                subTitleView.setVisibility(View.GONE);
                subTitlePaddingView.setVisibility(View.GONE);
            } else {
                subTitleView.setVisibility(View.VISIBLE);
                if (importantSubTitleView.getVisibility() == View.VISIBLE) {
                    subTitlePaddingView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Recomputes the container's visibility from both subtitles.
        updateSubTitleLayout();
    }

    /**
     * 统计彩信及文件类消息数量
     *
     * @param mmsAndRcsFileMessageCount mms,rcs and file message count
     * @return mmsAndRcsFileMessageCount
     */
    private int countSendableMessages(int mmsAndRcsFileMessageCount) {
        // Mode 4 counter. Starting from the passed count (0 from its only caller), it counts MMS,
        // file-transfer, RCS-file, map and blank-text items, plus items whose mMessageType is 6, 3
        // or 5. Entries that are not a MessageItem are ignored. It returns as soon as the count
        // reaches 2, so [MMS, MMS, MMS] returns 2 after the second item.
        int messageSize = messages.size();
        for (int i = 0; i < messageSize; i++) {
            PreviewForwardMessageItem item = messages.get(i);
            if (item instanceof MessageItem) {
                MessageItem messageItem = (MessageItem) item;
                if (messageItem.isMms() || messageItem instanceof FileTransMessage
                        || (messageItem.isRcsChat() && messageItem.getRcsMessageItem() != null
                        && messageItem.getRcsMessageItem().fileType != 0)
                        || RcsMapLoader.isMapBody(messageItem.mBody)) {
                    mmsAndRcsFileMessageCount++;
                    if (mmsAndRcsFileMessageCount > 1) {
                        return mmsAndRcsFileMessageCount;
                    }
                } else if (messageItem.mMessageType == 6 ||
                        messageItem.mMessageType == 3 ||
                        messageItem.mMessageType == 5 ||
                        (messageItem.isTextMessage() && (LayoutUtils.isBlankText(
                        LayoutUtils.trimText(getForwardText(item)))))) {
                    mmsAndRcsFileMessageCount++;
                    if (mmsAndRcsFileMessageCount > 1) {
                        return mmsAndRcsFileMessageCount;
                    }
                }
            }
        }
        return mmsAndRcsFileMessageCount;
    }

    private String getSendConfirmText() {
        String forwardToString = "";
        if (recipientCount > 1) {
            // Formats with Locale.ROOT so digits are not localized. The pattern comes from
            // application resources, but the plural comes from this fragment's resources.
            forwardToString = String.format(Locale.ROOT,
                    MmsApp.getApplication().getApplicationContext().getResources()
                            .getString(R.string.smart_sms_forward_dialog_send_multiple),
                    recipientName, getResources()
                            .getQuantityString(R.plurals.smart_sms_forward_other_people,
                                    recipientCount, recipientCount));
        } else {
            forwardToString = String.format(Locale.ROOT,
                    MmsApp.getApplication().getApplicationContext().getResources()
                            .getString(R.string.smart_sms_forward_dialog_send),
                    recipientName);
        }
        return forwardToString;
    }

    private AlertDialog createSendConfirmDialog(String message) {
        // Second-stage dialog. Send marks the forward as going ahead and passes the intent,
        // already filled with extras, to the callback. No marks it as not sent and discards edits.
        // Cancelling by back or an outside touch runs neither listener.
        return new AlertDialog.Builder(getContext())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            ForwardMessageUtils.markCurrentWillBeSend(true);
                            callback.sendForward(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ForwardMessageUtils.markCurrentWillBeSend(false);
                        ForwardMessageUtils.resetEditedMessages();
                    }
                }).create();
    }

    private String getForwardText(PreviewForwardMessageItem item) {
        // Picks the text that will actually be sent: the text with the source appended if that
        // flag is set, otherwise the edited text if it was edited, otherwise the original.
        if (item.isSendForwardSource()) {
            return item.getForwardTextBodyWithForwardSource();
        }
        return item.isForwardMessageEdited() ? item.getForwardTextBodyEdited() : item.getForwardTextBodyOriginal();
    }
    private int countMmsAndRcsMessages(int mmsAndRcsFileMessageCount, PreviewForwardMessageItem item) {
        // Mode 1 counter; the caller ensures the item is a MessageItem. It adds one for MMS, file
        // transfer, or an RCS chat with a non-zero fileType; otherwise it adds one only for a
        // blank text.
        MessageItem messageItem = (MessageItem) item;
        if (messageItem.isMms() || messageItem instanceof FileTransMessage
            || (messageItem.isRcsChat() && messageItem.getRcsMessageItem() != null
            && messageItem.getRcsMessageItem().fileType != 0)) {
            mmsAndRcsFileMessageCount++;
        } else if (messageItem.isTextMessage() && (LayoutUtils.isBlankText(
            LayoutUtils.trimText(getForwardText(item))))) {
            mmsAndRcsFileMessageCount++;
        }
        return mmsAndRcsFileMessageCount;
    }

    private int countFileMessage(int mmsAndRcsFileMessageCount, PreviewForwardMessageItem item, CancelableMessage cancelableMessage) {
        // Mode 2 counter. It adds one when the type is neither 4 nor 1, or when the subtype is 6;
        // otherwise it adds one only for a blank text. For example, type 4 with subtype 6 counts,
        // but type 1 with another subtype and the text "ok" does not.
        if (!(cancelableMessage.getMessageType() == 4 ||
                cancelableMessage.getMessageType() == 1) ||
                cancelableMessage.getMessageSubType() == 6) {
            mmsAndRcsFileMessageCount++;
        } else if (cancelableMessage.isTextMessage() && (LayoutUtils.isBlankText(
            LayoutUtils.trimText(getForwardText(item))))) {
            mmsAndRcsFileMessageCount++;
        }
        return mmsAndRcsFileMessageCount;
    }

    private String getButtonText(int pos) {
        String buttonText = "";
        // 模式3使用发送文案，其余模式使用转发文案
        boolean isForward = dialogMode != 3;
        // pos 0 is the single button, and 1 and 2 are the SIM buttons with that number filled into
        // the string. Any other value falls back to the send text.
        switch (pos) {
            case 0:
                buttonText = isForward ? getContext().getString(R.string.forward_message)
                        : getContext().getString(R.string.send);
                break;
            case 1:
                buttonText = isForward ? getContext().getString(R.string.smart_sms_forward_dialog_forward_sim, 1)
                        : getContext().getString(R.string.smart_sms_forward_dialog_send_sim, 1);
                break;
            case 2:
                buttonText = isForward ? getContext().getString(R.string.smart_sms_forward_dialog_forward_sim, 2)
                        : getContext().getString(R.string.smart_sms_forward_dialog_send_sim, 2);
                break;
            default:
                buttonText = getContext().getString(R.string.send);
                break;
        }
        return buttonText;
    }

    private boolean hasMmsMessage() {
        if (messages == null) {
            return false;
        }
        // Returns true at the first MessageItem that is MMS. The result drives the important
        // subtitle in updateTitle.
        for (PreviewForwardMessageItem item : messages) {
            if (item instanceof MessageItem && ((MessageItem) item).isMms()) {
                return true;
            }
        }
        return false;
    }

    private void updateTitle() {
        // Called only from addPreviewView after the views are found, because it writes to them
        // without null checks.
        if (recipientCount > 1) {
            messageText = getResources().getString(R.string.smart_sms_forward_dialog_multiple_new, recipientName,
                    getResources().getQuantityString(R.plurals.smart_sms_forward_other_people, recipientCount,
                            recipientCount));
        } else {
            messageText = getResources().getString(R.string.smart_sms_forward_dialog_single_new, recipientName);
        }
        titleView.setText(messageText);
        if (hasMmsMessage()) {
            String subMessage = getResources().getString(R.string.smart_mms_forward_dialog_single_new);
            importantSubTitleView.setText(subMessage);
            importantSubTitleView.setVisibility(View.VISIBLE);
        } else {
            importantSubTitleView.setVisibility(View.GONE);
        }
        // The edit tips show only while forward source is unchecked, matching what
        // updateForwardSourceState does on later changes.
        if (showEditTips) {
            subTitleView.setText(R.string.smart_sms_forward_edit_tips);
            subTitleView.setVisibility(forwardSourceChecked ? View.GONE : View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
        updateSubTitleLayout();
    }

    private void setupForwardSourceCheckBox() {
        // With text messages, tapping anywhere in the row toggles the box, and every change goes
        // through updateForwardSourceState. Without them, the row is hidden and the choice is
        // forced off.
        if (ForwardMessageUtils.isTextMessagesExist()) {
            forwardSourceWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forwardSourceCheckBox.setChecked(!forwardSourceCheckBox.isChecked());
                }
            });
            forwardSourceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateForwardSourceState(isChecked);
                }
            });
            // CompoundButton calls the listener only when this actually changes the checked state.
            forwardSourceCheckBox.setChecked(forwardSourceChecked);
        } else {
            forwardSourceWrapper.setVisibility(View.GONE);
            forwardSourceChecked = false;
        }
    }

    private boolean needForwardByMoreThanOneMms() {
        int mmsAndRcsFileMessageCount = 0;
        boolean needForwardByMoreThanOneMms = false;

        // Mode 1 counts MessageItems and mode 2 counts CancelableMessages. Each loop stops once
        // the count passes one, since only "more than one" matters.
        if (dialogMode == 1) {
            int messageSize = messages.size();
            for (int i = 0; i < messageSize; i++) {
                PreviewForwardMessageItem item = messages.get(i);
                if (item instanceof MessageItem) {
                    mmsAndRcsFileMessageCount = countMmsAndRcsMessages(mmsAndRcsFileMessageCount, item);
                    if (mmsAndRcsFileMessageCount > 1) {
                        break;
                    }
                }
            }
            CspLog.log(TAG, "needForwardByMoreThanOneMms? mmsAndRcsFileMessageCount = " + mmsAndRcsFileMessageCount);
            needForwardByMoreThanOneMms = mmsAndRcsFileMessageCount > 1;
        } else if (dialogMode == 3) {
            // Mode 3 has no per-item count and uses the value given through setFileMessageCount.
            mmsAndRcsFileMessageCount = fileMessageCount;
            CspLog.log(TAG, "needForwardByMoreThanOneMms? mmsAndRcsFileMessageCount = " + mmsAndRcsFileMessageCount);
            needForwardByMoreThanOneMms = mmsAndRcsFileMessageCount > 1;
        } else if (dialogMode == 2) {
            int messageSize = messages.size();
            for (int i = 0; i < messageSize; i++) {
                PreviewForwardMessageItem item = messages.get(i);
                if (item instanceof CancelableMessage) {
                    CancelableMessage cancelableMessage = (CancelableMessage) item;
                    mmsAndRcsFileMessageCount = countFileMessage(mmsAndRcsFileMessageCount, item, cancelableMessage);
                    if (mmsAndRcsFileMessageCount > 1) {
                        break;
                    }
                }
            }
            CspLog.log(TAG, "needForwardByMoreThanOneMms? mmsAndRcsFileMessageCount = " + mmsAndRcsFileMessageCount);
            needForwardByMoreThanOneMms = mmsAndRcsFileMessageCount > 1;
        } else {
            // Mode 4 uses countSendableMessages. Modes 0 and 5 keep a count of 0, so they always
            // return false.
            if (dialogMode == 4) {
                mmsAndRcsFileMessageCount = countSendableMessages(mmsAndRcsFileMessageCount);
            }
            CspLog.log(TAG, "needForwardByMoreThanOneMms? mmsAndRcsFileMessageCount = " + mmsAndRcsFileMessageCount);
            needForwardByMoreThanOneMms = mmsAndRcsFileMessageCount > 1;
        }
        return needForwardByMoreThanOneMms;
    }

    private boolean exceedsSmsLimit() { // 5条以上短信要提示
        // Adds SMS segments for each non-blank text item and one for every other item, skipping
        // items not sent on forward. It stops once the total reaches 5. calculateLength(...)[0] is
        // the segment count, so texts needing 2, 2 and 1 segments reach 5 on the third item.
        boolean exceedsLimit = false;
        if (messages.isEmpty()) {
            return exceedsLimit;
        }
        int smsCount = 0;
        for (PreviewForwardMessageItem item : messages) {
            if (!item.isNeedSendWhenForward()) {
                continue;
            }
            if (item.isTextMessage() && !LayoutUtils.isBlankText(LayoutUtils.trimText(getForwardText(item)))) {
                String textOfSms = getForwardText(item);
                smsCount += SmsMessage.calculateLength(textOfSms, false)[0];
            } else {
                smsCount++; // 彩信，rcs文件，传输文件均按单条处理
            }
            if (smsCount >= 5) {
                exceedsLimit = true;
                break;
            }
        }
        return exceedsLimit;
    }

    private void updateForwardSourceEnabled() {
        // Does nothing before the preview exists. Otherwise the whole forward-source row is
        // disabled while ForwardMessageUtils reports a changed forward text body, and re-enabled
        // when it does not.
        if (forwardSourceWrapper == null || forwardSourceCheckBox == null) {
            return;
        }
        boolean isForwardTextChanged = ForwardMessageUtils.isForwardTextBodyChanged();
        CspLog.log(TAG, "refreshFwdSrcCbx isForwardTextChanged = " + isForwardTextChanged);
        boolean enabled = !isForwardTextChanged;
        forwardSourceWrapper.setEnabled(enabled);
        forwardSourceWrapper.setClickable(enabled);
        forwardSourceCheckBox.setClickable(enabled);
        forwardSourceCheckBox.setEnabled(enabled);
        forwardSourceText.setEnabled(enabled);
    }

    private void setButtonsEnabledState() {
        // When isForwardEmpty is true the send buttons are disabled. In the two-SIM layout both
        // SIM buttons follow it, while the neutral cancel button stays enabled.
        boolean buttonEnabled = ForwardMessageUtils.isForwardEmpty();
        if (isDualCard && !isRcsGroup) {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            positiveButton.setEnabled(!buttonEnabled);
            negativeButton.setEnabled(!buttonEnabled);
        } else {
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setEnabled(!buttonEnabled);
        }
    }

    /**
     * ListView dispatchDetachedFromWindow
     *
     * @param view convertview
     */
    private void detachChildView(View view) {
        // Invokes dispatchDetachedFromWindow with no arguments on the view through ReflectHelper's
        // super-class method lookup.
        Object[] args = {};
        Class<?>[] types = {};
        ReflectHelper.callSuperClassReflectMethod(view, "dispatchDetachedFromWindow", types, args);
    }

    private void sendForwardMessage(int clickSubId) {
        // clickSubId is 0 for card 1 and 1 for card 2.
        int defaultDataSubId = HwSimUtils.getDefault4GSlotId2();
        boolean isRcsConnected = FeatureManager.getBackgroundRcsProfile().isRcsServiceEnabledAndUserLogin();
        CspLog.log(TAG, " sendForwardMessage , clickSubId = " + clickSubId
                + ", defaultDataSubId = " + defaultDataSubId
                + ", isRcsConnected = " + isRcsConnected);
        if (intent == null) {
            return;
        }
        boolean fwdRcsStatus = false;
        // With two cards, RCS is used only when RCS is logged in and the tapped slot equals
        // getDefault4GSlotId2. For example, with default slot 1, the card 2 button gives true and
        // the card 1 button gives false. With one card, RCS follows the login state and the slot
        // is always the default.
        if (isDualCard) {
            if (isRcsConnected && clickSubId == defaultDataSubId) {
                fwdRcsStatus = true;
            }
        } else {
            fwdRcsStatus = FeatureManager.getBackgroundRcsProfile().isRcsServiceEnabledAndUserLogin();
            clickSubId = HwSimUtils.getDefault4GSlotId2();
        }
        intent.putExtra("fwd_rcs_status", fwdRcsStatus);
        intent.putExtra("fwd_sim_card_id", clickSubId);
        // Non-RCS forwards that need 5 or more SMS segments, or carry several MMS or file items,
        // are confirmed first. exceedsSmsLimit runs first, so the MMS count is skipped when it is
        // already true.
        if (!fwdRcsStatus && (exceedsSmsLimit() || needForwardByMoreThanOneMms())) {
            String forwardToString = getSendConfirmText();
            AlertDialog sendComfirmDialog = createSendConfirmDialog(forwardToString);
            // Marked before this dialog is dismissed. The confirm dialog's No button sets it back
            // to false.
            ForwardMessageUtils.markCurrentWillBeSend(true);
            dialog.dismiss();
            sendComfirmDialog.show();
        } else {
            if (callback != null) {
                ForwardMessageUtils.markCurrentWillBeSend(true);
                callback.sendForward(intent);
            }
        }
    }

    private void updateSubTitleLayout() {
        // Waits until all three views exist. The container is shown when either subtitle is
        // visible and hidden when both are gone.
        if (subTitleView == null) {
            return;
        }

        if (importantSubTitleView == null) {
            return;
        }

        if (subTitleLayout == null) {
            return;
        }

        if (subTitleView.getVisibility() == View.GONE && importantSubTitleView.getVisibility() == View.GONE) {
            subTitleLayout.setVisibility(View.GONE);
        } else {
            subTitleLayout.setVisibility(View.VISIBLE);
        }
    }
}
