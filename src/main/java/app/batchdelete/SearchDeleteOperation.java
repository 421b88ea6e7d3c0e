/*
 * Deletes the selected search results of a message list after the user confirms. Callers first set
 * the items and selection counts; doOperation() then builds a confirm dialog, and optionally a
 * second dialog about locked messages, and confirming runs executeDelete(), which hands every
 * SearchItem to a background thread to issue its deletes. queryLockedIds() separately asks the
 * locked-messages provider which selected threads or messages are locked, passing this object as
 * the query cookie. A progress dialog shows from the start of a delete until the helper's
 * callback, or an empty item set, dismisses it. Both dialog fields sit behind class-wide locks and
 * are nulled on dismiss, so the next operation builds them afresh.
 */
package app.batchdelete;

import localsearch.BackgroundExecutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.satellitemessage.SatelliteMessageList;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.StatisticalHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDeleteOperation {
    private final MessageListFragment fragment;
    private final SearchDeleteHandler deleteHelper;
    /**
     * Set by setSelection(); picks between the "all" and "selected" wording of the confirm
     * message, and selectedCount is also reported as the count statistic after deleting.
     */
    private boolean selectAll = false;
    private int selectedCount = 0;
    /**
     * Keyed by result type; the keys decide the confirm wording and which id list
     * collectQueryIds() fills. Held by reference until executeDelete() copies it.
     */
    private HashMap<Integer, SearchItem> searchItems;
    /**
     * Static, so one lock is shared by every instance even though the dialog it guards is per
     * instance.
     */
    private final static Object lockDialogLock = new Object();
    private AlertDialog lockDialog = null;
    private final static Object confirmDialogLock = new Object();
    private AlertDialog confirmDialog = null;
    /**
     * Created lazily by executeDelete() and nulled by dismissProgress(), so a delete after a
     * dismissal makes a new one.
     */
    private DelayedProgressDialog progressToast = null;

    public SearchDeleteOperation(MessageListFragment fragment) {
        this.fragment = fragment;
        ContentResolver resolver = fragment.getContext().getContentResolver();
        // One helper serves every delete and locked-id query this object issues.
        this.deleteHelper = new SearchDeleteHandler(resolver, fragment);
    }

    /**
     * Does nothing unless createLockDialog() ran and the dialog hasn't been dismissed since,
     * because dismissal nulls the field. The buttons are tinted after show(), since an AlertDialog
     * creates its buttons when it is first shown.
     */
    private void showLockDialog() {
        synchronized (lockDialogLock) {
            if (lockDialog != null) {
                if (!lockDialog.isShowing()) {
                    lockDialog.show();
                }
                Context context = MmsApp.getApplication().getApplicationContext();
                LayoutUtils.setDialogButtonTextColor(lockDialog, DialogInterface.BUTTON_POSITIVE,
                        context.getResources().getColor(R.color.color_error, context.getTheme()));
                LayoutUtils.setDialogButtonTextColor(lockDialog, DialogInterface.BUTTON_NEGATIVE,
                        context.getResources().getColor(R.color.magic_dialog_alert_button_text, context.getTheme()));
            }
        }
    }

    /**
     * The lock dialog is built only when locked messages are in play; the confirm dialog's
     * positive button then leads to it instead of deleting directly.
     */
    private void prepareDialogs(boolean asQueryLocked) {
        if (asQueryLocked) {
            createLockDialog();
        }
        createConfirmDialog(asQueryLocked);
    }

    /**
     * Rebuilt on every call, replacing any earlier instance. Delete removes locked messages too,
     * No still deletes but leaves locked ones out, and cancelling without a button deletes
     * nothing.
     */
    private void createLockDialog() {
        synchronized (lockDialogLock) {
            lockDialog = new AlertDialog.Builder(fragment.getContext())
                    .setMessage(R.string.deleting_lock_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete, (dialog, which) -> onLockConfirmed(dialog, which))
                    .setNegativeButton(R.string.no, (dialog, which) -> onLockCancelled(dialog, which))
                    .setOnDismissListener((dialog) -> onLockDismissed(dialog))
                    .create();
        }
    }

    private void createConfirmDialog(boolean asQueryLocked) {
        synchronized (confirmDialogLock) {
            // An existing dialog is reused as is, so its message reflects the selection at the
            // time it was built, not later setSelection() calls.
            if (confirmDialog != null) {
                return;
            }
            // In recycle mode the positive button shows the clear-confirm label instead of Delete.
            int resId = fragment.isRecycleMode() ? R.string.recycle_dialog_clear_confirm : R.string.delete;
            confirmDialog = new AlertDialog.Builder(fragment.getContext())
                    .setMessage(getConfirmMessage())
                    .setCancelable(true)
                    .setPositiveButton(resId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // asQueryLocked is captured when the dialog is built; without the lock
                            // step the delete includes locked messages.
                            if (asQueryLocked) {
                                showLockDialog();
                            } else {
                                executeDelete(true);
                            }
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .setOnDismissListener((dialog) -> onConfirmDismissed(dialog))
                    .create();
        }
    }

    /**
     * isNeedDeleteLockedMessage reaches every SearchItem as includeLocked.
     */
    private void executeDelete(boolean isNeedDeleteLockedMessage) {
        CspLog.i("SearchDeleteOperation", "executeDeleteFinal isNeedDeleteLockedMessage:" + isNeedDeleteLockedMessage);
        Activity activity = this.fragment.getActivity();
        // Bails out before showing anything, since the progress dialog and the UI-thread callback
        // both need a live activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            CspLog.d("SearchDeleteOperation", "executeDeleteFinal activity is null or isFinishing or isDestroyed");
            return;
        }

        // A progress dialog still showing from an earlier delete is reused rather than stacked.
        if (this.progressToast == null) {
            this.progressToast = new DelayedProgressDialog(activity, R.string.deleting_messages_Toast);
        }
        this.progressToast.showDialog();
        // Replaced on each delete, so only the latest delete's callback closes the progress
        // dialog.
        this.deleteHelper.setCallback(() -> dismissProgress());

        // Copies the map on the calling thread so later setSearchItems() calls can't change which
        // entries the background task walks; the SearchItem objects themselves are still shared.
        HashMap<Integer, SearchItem> items = new HashMap<>();
        if (this.searchItems != null) {
            items.putAll(this.searchItems);
        }

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The progress dialog was already shown, so even with nothing to delete it must be
                // closed, and on the UI thread.
                if (items.isEmpty()) {
                    CspLog.d("SearchDeleteOperation", "search items is empty when execute delete");
                    activity.runOnUiThread(() -> dismissProgress());
                    return;
                }
                // Issues every delete while holding PendingCounter's lock, so
                // PendingCounter.decrement() can't check for idle until the whole batch has been
                // issued.
                synchronized (PendingCounter.lock) {
                    for (Map.Entry<Integer, SearchItem> entry : items.entrySet()) {
                        SearchItem searchItem = entry.getValue();
                        if (searchItem == null) {
                            continue;
                        }
                        // Both must be set before deleteItems(), which reads the helper and the
                        // lock flag.
                        searchItem.setDeleteHelper(deleteHelper);
                        searchItem.setIncludeLocked(isNeedDeleteLockedMessage);
                        searchItem.deleteItems();
                    }
                }
                // Reported right after the deletes are issued, with selectedCount as last given to
                // setSelection().
                Bundle data = new Bundle();
                data.putInt("type", 0);
                data.putInt("count", selectedCount);
                StatisticalHelper.reportEventMultiIntParams(MmsApp.getApplication(), 2742, data);
            }
        });
    }

    /**
     * The text depends on recycle mode, whether any key sets hasMsg, selectAll and selectedCount.
     * Example: outside recycle mode, keys {301, 8}, selectAll false and selectedCount 3 give the
     * conversation quantity string for 3, since neither key sets hasMsg.
     */
    private String getConfirmMessage() {
        Context context = MmsApp.getApplication().getApplicationContext();
        Resources res = context.getResources();
        // With no items, the common message string for a quantity of 1 is used.
        if (this.searchItems == null || this.searchItems.isEmpty()) {
            return res.getQuantityString(R.plurals.delete_selected_message_common, 1);
        }

        boolean hasConv = false;
        boolean hasMsg = false;
        boolean hasFav = false;
        boolean isSatellite = fragment.getActivity() instanceof SatelliteMessageList;
        // Keys 301, 302 and 10 set hasConv, 8 and 9 set hasFav, and any other key sets hasMsg;
        // below, hasMsg picks message wording over conversation wording.
        for (int type : this.searchItems.keySet()) {
            switch (type) {
                case 301:
                case 302:
                case 10:
                    hasConv = true;
                    break;
                case 8:
                case 9:
                    hasFav = true;
                    break;
                default:
                    hasMsg = true;
                    break;
            }
        }

        CspLog.i("SearchDeleteOperation", "getMessageResId hasConv:" + hasConv + ";hasMsg:" + hasMsg + ";hasFav:" + hasFav
                + ";isSatelliteList:" + isSatellite);

        if (fragment.isRecycleMode()) {
            // Recycle mode uses plain strings rather than quantity strings: a selectedCount above
            // 1 picks the plural title, and anything else, 0 included, picks the singular one.
            if (hasMsg) {
                return selectAll ? res.getString(R.string.recycle_clear_title) :
                        selectedCount > 1 ? res.getString(R.string.recycle_clear_selected_title_plural)
                                : res.getString(R.string.recycle_clear_selected_title);
            } else {
                return selectAll ? res.getString(R.string.recycle_thread_clear_title) :
                        selectedCount > 1 ? res.getString(R.string.recycle_thread_selected_title_plural)
                                : res.getString(R.string.recycle_thread_selected_title);
            }
        } else {
            // Outside recycle mode the plural resource receives selectedCount as its quantity.
            if (hasMsg) {
                return selectAll ? res.getString(R.string.delete_all_message_common) :
                        res.getQuantityString(R.plurals.delete_selected_message_common, selectedCount);
            } else {
                return selectAll ? res.getString(R.string.delete_all_conversation_common) :
                        res.getQuantityString(R.plurals.delete_selected_conversation_common, selectedCount);
            }
        }
    }

    /**
     * Fills the caller's lists by key; keys other than those listed below, such as 8 and 9, add
     * nothing. An item adds nothing when getIds() returns null or an empty list, and the base
     * SearchItem returns null, so only subclasses that override getIds() contribute.
     */
    private void collectQueryIds(HashMap<Integer, SearchItem> searchSelectItem, List<Long> threadIds,
                                 List<Long> messageIds) {
        // A null map leaves both lists empty, so the caller's selection falls back to "= -1" on
        // both columns.
        if (searchSelectItem == null) {
            CspLog.d("SearchDeleteOperation", "searchSelectItem is null when getQueryParams");
            return;
        }

        for (Map.Entry<Integer, SearchItem> entry : searchSelectItem.entrySet()) {
            int queryType = entry.getKey();
            SearchItem searchItem = entry.getValue();
            if (searchItem == null) {
                continue;
            }

            List<Long> itemIds = searchItem.getIds();
            if (itemIds == null || itemIds.isEmpty()) {
                continue;
            }

            switch (queryType) {
                // Types whose ids are message ids
                case 1:
                case 2:
                    messageIds.addAll(itemIds);
                    break;

                // Types whose ids are thread ids
                case 10:
                case 301:
                case 302:
                    threadIds.addAll(itemIds);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds an SQL IN clause: "columnName in ( id1, id2, ... )"
     * Returns a fallback clause "columnName = -1" if inputs are invalid.
     *
     * @param columnName The database column name.
     * @param ids        The list of IDs to include.
     * @return The constructed SQL fragment.
     */
    private String buildInClause(String columnName, List<Long> ids) {
        // Check for invalid inputs that force a dummy query
        if (TextUtils.isEmpty(columnName) || ids == null || ids.isEmpty()) {
            return columnName + " = -1";
        }

        // Use StringBuilder for efficient string concatenation in a loop
        StringBuilder sb = new StringBuilder(columnName);
        sb.append(" in ( ");

        // Example: column thread_id with ids [3, 7] gives "thread_id in ( 3, 7 )".
        int count = 0;
        for (long id : ids) {
            if (count > 0) {
                sb.append(", ");
            }
            sb.append(id);
            count++;
        }

        sb.append(" )");
        return sb.toString();
    }

    private void onLockConfirmed(DialogInterface dialog, int which) {
        executeDelete(true);
    }

    /**
     * Declining still deletes; it only keeps locked messages.
     */
    private void onLockCancelled(DialogInterface dialog, int which) {
        executeDelete(false);
    }

    /**
     * AlertDialog dismisses itself after a button click, so this runs after either button as well
     * as on cancel, leaving nothing for showLockDialog() until createLockDialog() runs again.
     */
    private void onLockDismissed(DialogInterface dialog) {
        synchronized (lockDialogLock) {
            lockDialog = null;
        }
    }

    /**
     * Nulling the field lets the next doOperation() build a fresh confirm dialog carrying the
     * current message.
     */
    private void onConfirmDismissed(DialogInterface dialog) {
        synchronized (confirmDialogLock) {
            confirmDialog = null;
        }
    }

    /**
     * Called on the UI thread, either through the helper's callback or runOnUiThread; nulling the
     * field makes the next executeDelete() create a new dialog, and a second call does nothing.
     */
    private void dismissProgress() {
        if (this.progressToast != null) {
            this.progressToast.hideDialog();
            this.progressToast = null;
        }
    }

    /**
     * Same show-then-tint steps as showLockDialog(), applied to the confirm dialog.
     */
    private void showConfirmDialog() {
        synchronized (confirmDialogLock) {
            if (confirmDialog != null) {
                if (!confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
                Context context = MmsApp.getApplication().getApplicationContext();
                LayoutUtils.setDialogButtonTextColor(confirmDialog, DialogInterface.BUTTON_POSITIVE,
                        context.getResources().getColor(R.color.color_error, context.getTheme()));
                LayoutUtils.setDialogButtonTextColor(confirmDialog, DialogInterface.BUTTON_NEGATIVE,
                        context.getResources().getColor(R.color.magic_dialog_alert_button_text, context.getTheme()));
            }
        }
    }

    /**
     * Without selected items nothing happens, so setSearchItems() must come first; asQueryLocked
     * decides whether confirming leads to the locked-message dialog.
     */
    public void doOperation(boolean asQueryLocked) {
        if (searchItems == null || searchItems.isEmpty()) {
            CspLog.d("SearchDeleteOperation", "doOperation mSearchItem is Empty");
            return;
        }
        prepareDialogs(asQueryLocked);
        showConfirmDialog();
    }

    /**
     * Issues the query through the helper with token 1010 and this object as the cookie; only
     * thread and message ids from collectQueryIds() take part.
     */
    public void queryLockedIds() {
        if (searchItems == null || searchItems.isEmpty()) {
            CspLog.d("SearchDeleteOperation", "doOperation mSearchItem is Empty");
            return;
        }

        List<Long> threadIds = new ArrayList<>();
        List<Long> messageIds = new ArrayList<>();
        collectQueryIds(searchItems, threadIds, messageIds);

        Uri uri = Telephony.MmsSms.CONTENT_LOCKED_URI;
        String[] projection = new String[]{"_id"};

        // A row matches if its thread or the row itself is selected; example: threads [5] and no
        // messages give "thread_id in ( 5 ) OR _id = -1".
        String selection = buildInClause("thread_id", threadIds)
                + " OR " + buildInClause("_id", messageIds);
        deleteHelper.startQuery(
                1010, this, uri, projection, selection, null, null);
    }

    /**
     * Stored by reference; executeDelete() copies the map only when it runs.
     */
    public void setSearchItems(HashMap<Integer, SearchItem> searchItems) {
        this.searchItems = searchItems;
    }

    public void setSelection(boolean selectAll, int selectedCount) {
        this.selectAll = selectAll;
        this.selectedCount = selectedCount;
    }
}
