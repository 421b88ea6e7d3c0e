/*
 * Clears selected SMS, MMS and chat messages through ConversationManager. With deleteFromDisk the
 * base start runs at once; otherwise a confirmation dialog is shown first and its positive button
 * reaches the base start through onClick. performOperation collects every selected key, locked or
 * not, and for each kind calls a clear method, preceded by a handle-before-clear step when
 * deleteFromDisk is set. It then notifies the thread, flags deletes made from search and reports a
 * clear event, and exitEditMode asks a recycle fragment to query again.
 */
package operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.ChatDeleter;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.recycle.ui.RecycleComposeMessageFragment;

import app.recycle.data.ConversationManager;
import app.sms.recycle.RecycleUtils;
import safe.util.SafeInterfaceUtils;

public class RecycleOperation extends BaseOperation implements DialogInterface.OnClickListener {
    /**
     * True skips the confirmation dialog, adds the handle-before-clear steps and changes the
     * reported event type from 1 to 2.
     */
    private final boolean deleteFromDisk;

    public RecycleOperation(Activity activity, HashSet<String> selectedKeys,
            MessageRecyclerView.SelectionListener listener,
            ChatDeleter host, MessageRecyclerView recyclerView, boolean deleteFromDisk) {
        super(activity, selectedKeys, listener, host, recyclerView);
        this.deleteFromDisk = deleteFromDisk;
    }

    /**
     * The title reads as clear-all when everything is selected, as plural for more than one key,
     * otherwise as singular; the dialog is built on the fragment's context while strings and
     * colours come from the activity.
     */
    private void showClearDialog() {
        if (listener == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(listener.getFragment().getContext());
        String title;
        if (isAllSelected()) {
            title = activity.getResources().getString(R.string.recycle_clear_title);
        } else {
            title = activity.getResources().getString(selectedKeys != null
                && selectedKeys.size() > 1 ? R.string.recycle_clear_selected_title_plural
                : R.string.recycle_clear_selected_title);
        }
        builder.setMessage(title);
        builder.setCancelable(true);
        // This object is the positive listener, so confirming calls onClick with BUTTON_POSITIVE;
        // the negative button only closes the dialog.
        builder.setPositiveButton(R.string.recycle_dialog_clear_confirm, this);
        builder.setNegativeButton(R.string.no, null);

        AlertDialog dialog = builder.show();
        LayoutUtils.setDialogButtonColor(dialog,
            DialogInterface.BUTTON_POSITIVE,
            activity.getResources().getColor(R.color.color_error, activity.getTheme()));
        LayoutUtils.setDialogButtonColor(dialog,
            DialogInterface.BUTTON_NEGATIVE,
            activity.getResources().getColor(R.color.magic_dialog_alert_button_text,
                activity.getTheme()));
    }

    @Override
    protected void exitEditMode() {
        super.exitEditMode();
        // After leaving edit mode, a RecycleComposeMessageFragment is asked to query again
        // following the delete.
        if (listener != null && listener.getFragment() instanceof RecycleComposeMessageFragment) {
            ((RecycleComposeMessageFragment)listener.getFragment()).requestQueryAfterDelete();
        }
    }

    @Override
    public void start() {
        if (deleteFromDisk) {
            super.start();
        } else {
            showClearDialog();
        }
    }

    @Override
    protected void performOperation() {
        List<Long> smsIds = new ArrayList<>();
        List<Long> mmsIds = new ArrayList<>();
        List<Long> chatIds = new ArrayList<>();
        // withoutLocked is false in both calls, so locked messages are cleared too.
        collectSmsAndMmsIds(smsIds, mmsIds, false);
        collectChatIds(chatIds, false);
        int deleteSmsCount = smsIds.size();
        int deleteMmsCount = mmsIds.size();
        int deleteChatCount = chatIds.size();
        CspLog.i("RecycleMessageOperation", "RecycleMessageDeleteOperation deleteSmsCount = "
            + deleteSmsCount + ";deleteMmsCount = " + deleteMmsCount
            + ";deleteChatCount = " + deleteChatCount);
        // Without a listener, group mode is off and the thread id for the before-clear steps is 0,
        // while notifyThreadChanged gets -1.
        boolean groupMode = listener != null && listener.isGroupMode();
        int fromWhereType = 1;
        long curThreadId = listener == null ?
            0 : listener.getThreadId();
        if (deleteSmsCount > 0) {
            if (deleteFromDisk) {
                // Group SMS ids are group ids from getMsgId, so they take the group-specific
                // before-clear and clear calls.
                if (groupMode) {
                    ConversationManager.getInstance().handleGroupSmsBeforeClear(smsIds, curThreadId);
                } else {
                    ConversationManager.getInstance().handleSmsBeforeClear(smsIds, curThreadId);
                }
            }
            if (groupMode) {
                ConversationManager.getInstance().clearGroupSms(smsIds);
            } else {
                ConversationManager.getInstance().clearMessages(smsIds);
            }
        }
        if (deleteMmsCount > 0) {
            if (deleteFromDisk) {
                ConversationManager.getInstance().handleMmsBeforeClear(mmsIds, curThreadId);
            }
            ConversationManager.getInstance().clearMms(mmsIds);
        }
        // Chat ids are cleared with the same clearMessages call as non-group SMS.
        if (deleteChatCount > 0) {
            if (deleteFromDisk) {
                ConversationManager.getInstance().handleChatsBeforeClear(chatIds);
            }
            ConversationManager.getInstance().clearMessages(chatIds);
        }
        ConversationManager.getInstance().notifyThreadChanged(listener == null ? -1 : listener.getThreadId());
        Intent intent = listener == null ? null : listener.getFragment().getIntent();
        if (SafeInterfaceUtils.getIntentBooleanExtra(intent, "fromSearch", false)) {
            MessageListFragment.deletedFromSearch = true;
        }
        // fromWhereType stays 1 for a confirmed clear and becomes 2 for deleteFromDisk.
        if (deleteFromDisk) {
            fromWhereType = 2;
        }
        RecycleUtils.reportClearEventTo(activity, 2395, fromWhereType);
    }

    /**
     * Only the positive button starts the clear; the dialog is dismissed whenever one is passed
     * in.
     */
    @Override
    public void onClick(DialogInterface dialog, int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                super.start();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.deleting_messages_Toast;
    }
}
