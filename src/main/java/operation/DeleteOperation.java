/*
 * Deletes the selected messages after one or two confirmation dialogs. start shows a delete
 * prompt; if the selection holds locked keys, its positive button opens a second dialog that
 * chooses between deleting locked messages too or only unlocked ones, and every path ends in
 * onClick, which sets fastMode and runs the base start. performOperation then sorts the selection
 * into SMS, MMS and chat ids, hands them to ConversationManager's recycle calls, queues deletes
 * through the listener's query handler and drops related cache entries. lockedCount and
 * lockedConfirmed carry the dialog outcome into that call.
 */
package operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;

import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.ChatDeleter;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.StatisticalHelper;
import com.dortavia.hwcontroller.IpEventController;
import com.dortavia.hwcontroller.DortaViaUtilControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.rcs3.FeatureFlags;
import app.recycle.data.ConversationManager;
import safe.util.SafeInterfaceUtils;

public class DeleteOperation extends BaseOperation implements DialogInterface.OnClickListener {
    /**
     * True means locked messages are deleted as well: performOperation then collects locked keys
     * and buildWhereClause leaves out the locked=0 condition. Set only by executeDelete.
     */
    protected boolean fastMode = false;

    /** track have locked messages status for delete, default is -1. */
    private int lockedCount = -1;
    /**
     * Set by the locked-message dialog's buttons just before they call onClick; true makes the
     * positive path include locked messages.
     */
    private boolean lockedConfirmed = false;
    /**
     * Built in showDeleteDialog only when the selection contains locked keys, and shown from
     * onDeleteClicked.
     */
    private AlertDialog lockDialog = null;

    /**
     * Sizes of the SMS and MMS id lists from the last performOperation, used for logging and for
     * the guards around each delete.
     */
    private long smsDeleteCount = 0;
    private long mmsDeleteCount = 0;

    /**
     * Copy of the caller's map taken in the constructor, null when no map was given; its keys and
     * values feed the delete event and are unaffected when selectedMessages is cleared.
     */
    private HashMap<String, String> pendingTypeIds;
    /**
     * The same map object the caller passed in, so clearing it in performOperation also clears the
     * caller's map.
     */
    private HashMap<String, String> selectedMessages;
    /**
     * Same view as the base recyclerView; performOperation reads and resets its
     * one-message-conversation flag.
     */
    private MessageRecyclerView recyclerView2;

    public DeleteOperation(Activity act, HashSet<String> set,
        MessageRecyclerView.SelectionListener listener,
        HashMap<String, String> selectMsgs, ChatDeleter host,
        MessageRecyclerView recyclerView) {
        super(act, set, listener, host, recyclerView);
        if (selectMsgs != null) {
            pendingTypeIds = copyMap(selectMsgs);
        }
        selectedMessages = selectMsgs;
        this.recyclerView2 = recyclerView;
    }

    /**
     * Negative button of the locked dialog: resets lockedConfirmed so onClick deletes only
     * unlocked messages.
     */
    private void confirmDeleteUnlocked(DialogInterface dialog, int id) {
        lockedConfirmed = false;
        onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }

    /**
     * Sends one "sm_ip_msg_delete" event whose typeId and content strings are the List.toString
     * forms of the map keys and values, e.g. "[a, b]", with key and value at the same index
     * belonging together; an empty map sends nothing.
     */
    private void sendDeleteEvent() {
        Set<Map.Entry<String, String>> entries = pendingTypeIds.entrySet();
        Iterator<Map.Entry<String, String>> iter = entries.iterator();
        List<String> typeIds = new ArrayList<>();
        List<String> foreKeys = new ArrayList<>();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            typeIds.add(entry.getKey());
            foreKeys.add(entry.getValue());
        }
        if (foreKeys.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeIds.toString());
        bundle.putString("content", foreKeys.toString());
        IpEventController.getInstance().onEvent("sm_ip_msg_delete", null, bundle);
    }

    /**
     * lockedCount is computed before the dialog is shown so onDeleteClicked knows whether to chain
     * to the locked dialog; the message reads as delete-all when isAllSelected, otherwise as a
     * plural keyed on the selection size.
     */
    private void showDeleteDialog() {
        if (listener == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        // The positive button goes through onDeleteClicked rather than straight to onClick, so
        // locked selections get the second prompt; the negative button only closes the dialog.
        builder.setPositiveButton(R.string.delete, (dialog, which) -> {
            onDeleteClicked(dialog, which);
        });
        builder.setNegativeButton(R.string.no, null);
        builder.setMessage(isAllSelected() ?
            activity.getResources().getString(R.string.delete_all_message_common)
            : activity.getResources().getQuantityString(
            R.plurals.delete_selected_message_common, selectedKeys.size()));
        lockedCount = countLockedIds();
        if (lockedCount > 0) {
            buildLockedDialog(activity);
        }
        AlertDialog dialog = builder.show();
        // Button colours are set after show, since AlertDialog creates its buttons when shown:
        // delete gets the error colour and cancel the alert-text colour.
        int targetColor = activity.getResources().getColor(R.color.color_error, activity.getTheme());
        LayoutUtils.setDialogButtonColor(dialog, DialogInterface.BUTTON_POSITIVE,
            targetColor);
        LayoutUtils.setDialogButtonColor(dialog, DialogInterface.BUTTON_NEGATIVE,
            activity.getResources().getColor(R.color.magic_dialog_alert_button_text,
                activity.getTheme()));
    }

    /**
     * Created but not shown here; both buttons re-enter onClick with BUTTON_POSITIVE and differ
     * only in lockedConfirmed.
     */
    private void buildLockedDialog(Context context) {
        lockDialog = new AlertDialog.Builder(context)
            .setMessage(R.string.deleting_lock_message)
            .setCancelable(true)
            .setPositiveButton(R.string.delete, (dialog, which) -> {
                confirmDeleteLocked(dialog, which);
            })
            .setNegativeButton(R.string.no, (dialog, which) -> {
                confirmDeleteUnlocked(dialog, which);
            })
            .create();
    }

    /**
     * fastMode must be set before super.start, because performOperation reads it when the progress
     * runner calls it.
     */
    private void executeDelete(boolean includeLocked) {
        fastMode = includeLocked;
        super.start();
    }

    /**
     * Counts keys marked ",L,", e.g. {"sms,L,1,2", "sms,U,1,3"} gives 1.
     */
    private int countLockedIds() {
        int count = 0;
        for (String id : selectedKeys) {
            if (id.contains(",L,")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds an IN list on group_id or _id; ids must be non-empty because the first element is
     * read unconditionally, which both callers ensure through their count checks. Example: ids [5,
     * 7], not group, fastMode false, withoutLocked true gives " _id IN ( 5, 7 )  AND locked=0 AND
     * 'fastmode'='fastmode'"; that last condition is always true in SQL and matches every row.
     */
    private String buildWhereClause(List<Long> ids, boolean withoutLocked,
        boolean isGroupId, boolean isFastMode) {
        StringBuilder whereBuilder;
        if (isGroupId) {
            whereBuilder = new StringBuilder(" group_id IN ( ").append(ids.get(0));
        } else {
            whereBuilder = new StringBuilder(" _id IN ( ").append(ids.get(0));
        }
        int count = ids.size();
        for (int i = 1; i < count; i++) {
            whereBuilder.append(", ").append(ids.get(i));
        }
        whereBuilder.append(" ) ");
        // Without fastMode, locked rows are excluded in the query as well as in the collected ids.
        if (!isFastMode) {
            whereBuilder.append(" AND locked=0");
        }
        if (withoutLocked) {
            whereBuilder.append(" AND 'fastmode'='fastmode'");
        }
        return whereBuilder.toString();
    }

    /**
     * When locked keys exist the first dialog is closed and the locked dialog takes over;
     * otherwise which is BUTTON_POSITIVE here and onClick deletes without locked messages.
     */
    private void onDeleteClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (lockedCount > 0) {
            lockDialog.show();
            LayoutUtils.setDialogButtonColor(lockDialog,
                DialogInterface.BUTTON_POSITIVE,
                activity.getResources().getColor(R.color.color_error, activity.getTheme()));
            LayoutUtils.setDialogButtonColor(lockDialog, DialogInterface.BUTTON_NEGATIVE,
                activity.getResources().getColor(
                R.color.magic_dialog_alert_button_text,
                activity.getTheme()));
        } else {
            onClick(dialog, which);
        }
    }

    /**
     * Positive button of the locked dialog: marks the choice so onClick runs executeDelete(true).
     */
    private void confirmDeleteLocked(DialogInterface dialog, int id) {
        lockedConfirmed = true;
        onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }

    @Override
    protected void exitEditMode() {
        super.exitEditMode();
    }

    /**
     * Replaces the base start with the confirmation dialog; the base start is reached only through
     * executeDelete.
     */
    @Override
    public void start() {
        showDeleteDialog();
    }

    @Override
    protected void performOperation() {
        List<Long> smsIds = new ArrayList<>();
        List<Long> mmsIds = new ArrayList<>();
        List<Long> chatIds = new ArrayList<>();
        // Locked keys are skipped unless the user confirmed deleting them.
        boolean withoutLocked = !fastMode;
        // Chat ids are gathered only when there is a chat host, so without one the chat-id steps
        // below see an empty list.
        if (host != null) {
            collectChatIds(chatIds, withoutLocked);
        }
        collectSmsAndMmsIds(smsIds, mmsIds, withoutLocked);
        smsDeleteCount = smsIds.size();
        mmsDeleteCount = mmsIds.size();
        CspLog.i("DeleteOperation", "DeleteOperation begin delete mDeleteSmsCount = " +
            smsDeleteCount + " mDeleteMmsCount = " + mmsDeleteCount);
        CspLog.logSensitive("handle",
            R.string.permission_SMS_delete, String.valueOf(mmsDeleteCount + smsDeleteCount));
        if (smsDeleteCount > 0 && listener != null) {
            Uri delUri = Uri.parse("content://sms/conversations/")
                .buildUpon()
                .appendEncodedPath(String.valueOf(listener.getThreadId()))
                .build();
            // The recycle copy is made before the delete is queued, unless the listener says to
            // skip recycling.
            if (!listener.shouldSkipRecycle()) {
                ConversationManager.getInstance().moveSmsToRecycle(listener.getThreadId(), smsIds,
                    listener.isGroupMode(), fastMode, true);
            }
            // The token is 9787 when MMS ids are also being deleted and 9786 otherwise; in group
            // mode the IN list is on group_id, matching the group ids getMsgId returned.
            listener.getQueryHandler().startDelete(!mmsIds.isEmpty()
                    ? 9787
                    : 9786,
                null, delUri,
                buildWhereClause(smsIds, true, listener.isGroupMode(), fastMode),
                null);
            if (FeatureFlags.isEnabled() || FeatureFlags.isDefaultEnabled()) {
                LayoutUtils.onSmsDeleted(activity, smsIds, false);
            }
            clearPduCache(mmsIds);
            DortaViaUtilControl.cleanSdkBubbleDataFromCache(smsIds);
        }
        // MMS ids come from parseMsgId, so both the recycle call and the where clause pass group
        // flag false and use the MMS content URI.
        if (mmsDeleteCount > 0 && listener != null) {
            ConversationManager.getInstance().moveMmsToRecycle(listener.getThreadId(), mmsIds, false, fastMode, true);
            listener.getQueryHandler().startDelete(9786, null,
                Telephony.Mms.CONTENT_URI, buildWhereClause(mmsIds, true, false, fastMode),
                null);
        }
        // Chat handling needs both a host and a listener; deleteChats gets the whole selection,
        // while deleteChatMessages and markRead get only the parsed chat ids.
        if (host != null && listener != null) {
            sendDeleteEvent();
            ConversationManager.getInstance().moveChatsToRecycle(listener.getThreadId(), chatIds, true);
            host.deleteChats(listener.getQueryHandler(), 9786,
                selectedKeys);
            host.deleteChatMessages(listener.getQueryHandler(), 9786,
                chatIds);
            markRead(chatIds);
        }
        // Cache keys join the thread id and chat id with an underscore, e.g. thread 42 and id 7
        // give "42_7".
        if (chatIds.size() > 0 && listener != null) {
            long currentThreadId = listener.getThreadId();
            List<String> dortaViaIds = new ArrayList<>();
            for (long id : chatIds) {
                dortaViaIds.add(currentThreadId + "_" + id);
            }
            DortaViaUtilControl.deleteTedDortaViaFromCache(dortaViaIds);
        }
        // After a one-message conversation is deleted, both the selection and the caller's map are
        // emptied and the flag is reset so the next operation does not see them.
        if (recyclerView2.isDeleteOneMsgConv()) {
            selectedKeys.clear();
            selectedMessages.clear();
            recyclerView2.setIsDeleteOneMsgConv(false);
        }
    }

    /**
     * Both positive and negative buttons start the delete, and only lockedConfirmed decides
     * whether locked messages are included; the fromSearch intent extra also sets
     * MessageListFragment.deletedFromSearch.
     */
    @Override
    public void onClick(DialogInterface dialog, int button) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                // Counted once per positive confirmation, before the delete starts.
                StatisticalHelper.reportIncrementCount(activity, 2193);
                if (lockedConfirmed) {
                    executeDelete(true);
                } else {
                    executeDelete(false);
                }
                if (SafeInterfaceUtils.getIntentBooleanExtra(
                    listener.getFragment().getIntent(), "fromSearch", false)) {
                    MessageListFragment.deletedFromSearch = true;
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                executeDelete(false);
                break;
            default:
                break;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shallow copy: a new HashMap holding the same key and value references; original must not be
     * null.
     */
    public <K, V> HashMap<K, V> copyMap(HashMap<K, V> original) {
        HashMap<K, V> copy = new HashMap<K, V>();
        for (Map.Entry<K, V> entry : original.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    @Override
    protected int getTitleResId() {
        return R.string.deleting_messages_Toast;
    }
}
