/*
 * Drives the recycle-bin clearing flow for conversations. It shows confirmation dialogs, deletes
 * threads through ConversationManager on the background handler, evicts each deleted id from the
 * Conversation cache, and then posts back to the UI handler to update the fragment's list.
 * Clearing all and clearing a selection take separate paths: the first deletes every thread id
 * ConversationManager lists at that moment, the second deletes the ids read from the recycle
 * view's selection recorder when the dialog opened. Each dialog path reports a clear event with a
 * delete value of 0 for all and 1 for a selection. It also hands out new message ids by inserting
 * rows into an auto-increment table.
 */
package app.sms.recycle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Button;

import com.android.mms.data.Conversation;
import com.android.mms.ui.ConversationListAdapter;
import com.android.mms.ui.MessageListFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import app.recycle.data.ConversationManager;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.EventReporter;
import com.hihonor.mms.util.MainHandler;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RecycleUtils {

    /**
     * Returns silently when the fragment is null or has no context. Otherwise the confirm button
     * dismisses the dialog, posts the background delete of every thread and reports the event with
     * 0, while cancel only dismisses.
     */
    public static void showClearAllDialog(final MessageListFragment fragment) {
        if (fragment == null) {
            return;
        }
        final Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        DialogInterface.OnClickListener clearAllListener = (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            deleteAllThreads(fragment);
            reportClearEvent(context, 0);
        };
        showConfirmDialog(clearAllListener, context);
    }

    /**
     * Builds the clear-all confirmation on a themed context. The style is resolved by name at
     * runtime, and getIdentifier returns 0 when no such style exists on the device.
     */
    private static void showConfirmDialog(
            DialogInterface.OnClickListener clearSelectRecycleListener, Context context) {
        int resId = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",
                null, null);
        Context hwStyleContext = new ContextThemeWrapper(context, resId);
        AlertDialog.Builder builder = new AlertDialog.Builder(hwStyleContext);
        builder.setMessage(context.getResources().
                getString(R.string.recycle_thread_clear_title));
        builder.setPositiveButton(R.string.recycle_dialog_clear_confirm, clearSelectRecycleListener);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog creates its buttons when it is shown, so getButton must follow show();
        // before that it returns null and the recoloring would fail.
        Button confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setTextColor(dialog.getContext().
                getColor(R.color.magic_functional_red));
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setTextColor(dialog.getContext().
                getColor(R.color.magic_dialog_alert_button_text));
    }

    /**
     * Picks the message by selection state: all selected reuses the clear-all text, otherwise
     * isMuch chooses the plural or singular text. For example, isAllSelected false and isMuch true
     * gives the plural string. The caller's listener is the confirm action, and null listener or
     * fragment is logged and ignored.
     */
    public static void showClearSelectDialog(DialogInterface.OnClickListener clearSelectRecycleListener,
            final MessageListFragment fragment, boolean isAllSelected, boolean isMuch) {
        if (clearSelectRecycleListener == null || fragment == null) {
            CspLog.d("RecycleCommonUtils", "clearRecycleSelectDialog param error");
            return;
        }
        Context context = fragment.getContext();
        int resId = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert",
                null, null);
        Context hwStyleContext = new ContextThemeWrapper(context, resId);
        AlertDialog.Builder builder = new AlertDialog.Builder(hwStyleContext);
        String messageStr = "";
        if (isAllSelected) {
            messageStr = context.getResources().getString(R.string.recycle_thread_clear_title);
        } else if (isMuch) {
            messageStr = context.getResources().getString(R.string.recycle_thread_selected_title_plural);
        } else {
            messageStr = context.getResources().getString(R.string.recycle_thread_selected_title);
        }
        builder.setMessage(messageStr);
        builder.setPositiveButton(R.string.recycle_dialog_clear_confirm,
                clearSelectRecycleListener);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cancel also calls onClearCanceled on the list adapter, but only when the
                // fragment still has one.
                ConversationListAdapter adapter = fragment.getConversationListAdapter();
                if (adapter != null) {
                    adapter.onClearCanceled();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        Button confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setTextColor(dialog.getContext().
                getColor(R.color.magic_functional_red));
        Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setTextColor(dialog.getContext().
                getColor(R.color.magic_dialog_alert_button_text));
    }

    /**
     * The selected ids and the all-selected flag are read once here and captured by the confirm
     * listener. isMuch is true only for more than one id, so 1 selected id gives the singular text
     * and 2 give the plural.
     */
    public static void showClearSelectedDialog(MessageListFragment fragment) {
        if (fragment == null) {
            return;
        }
        Context context = fragment.getContext();
        ConversationRecycleView recyclerView = fragment.getConversationRecycleView();
        if (context == null || recyclerView == null) {
            return;
        }
        Long[] selectThreads = recyclerView.getRecorder().getSelectedIds();
        boolean isAlSelected = recyclerView.isAllSelected();
        DialogInterface.OnClickListener clearSelectRecycleListener = (dialog, which)  -> {
            // The database work is posted to the background handler, so the click handler returns
            // at once.
            MainHandler.getBackgroundHandler().post(()
                    -> clearSelectedMessages(selectThreads, recyclerView, fragment, isAlSelected));
        };
        showClearSelectDialog(clearSelectRecycleListener, fragment, isAlSelected, selectThreads.length > 1);
    }

    /**
     * Runs on the background handler. It deletes the rows first, then evicts each id from
     * Conversation's cache, and finally hands the list update back to the UI thread.
     */
    private static void clearSelectedMessages(Long[] selectThreads,
            ConversationRecycleView recyclerView, MessageListFragment fragment, boolean isAlSelected) {
        ConversationManager.getInstance().deleteThreads(selectThreads);
        for (Long threadId : selectThreads) {
            Conversation.removeFromCache(threadId);
        }
        CspLog.i("RecycleCommonUtils",
                "clearRecycleSelectMessage size:" + selectThreads.length);
        // View and fragment changes must go through the UI handler because this method runs on the
        // background thread.
        MainHandler.getUiHandler().post(
                () -> finishClearSelectedMessages(
                        recyclerView, selectThreads, fragment, isAlSelected));
    }

    /**
     * Runs on the UI thread. The recorder's selection is cleared first, even when no ids were
     * selected. The list then drops the ids, narrowed by the recycle helper when one exists, and
     * refreshes. The activity's back callback is invoked while still in selection mode, and event
     * 1 is reported last.
     */
    private static void finishClearSelectedMessages(ConversationRecycleView recyclerView,
            Long[] selectThreads, final MessageListFragment fragment, boolean isAlSelected) {
        recyclerView.getRecorder().clearSelection();
        if (selectThreads.length == 0) {
            return;
        }
        // Arrays.asList gives a fixed-size list view over the same array.
        List<Long> targetThreads = Arrays.asList(selectThreads);
        if (fragment.getRecycleHelper() != null) {
            targetThreads = fragment.getRecycleHelper().filterThreadIds(targetThreads);
        }
        fragment.removeThreads(targetThreads, isAlSelected);
        fragment.refreshList();
        // The back callback is only invoked when the host activity is an HwBaseActivity.
        if (fragment.isSelectionMode() && fragment.getActivity() instanceof HwBaseActivity) {
            ((HwBaseActivity) fragment.getActivity()).onBackInvokedCallback();
        }
        reportClearEvent(fragment.getContext(), 1);
    }

    private static void deleteAllThreads(final MessageListFragment fragment) {
        MainHandler.getBackgroundHandler().post(()
                -> deleteAllThreadsMessage(fragment));
    }

    /**
     * The ids are fetched before deleteAllThreads because the eviction loop below needs the
     * threads that existed at that moment.
     */
    private static void deleteAllThreadsMessage(MessageListFragment fragment) {
        List<Long> selectThreads = ConversationManager.getInstance().getAllThreadIds();
        ConversationManager.getInstance().deleteAllThreads();
        for (Long threadId : selectThreads) {
            Conversation.removeFromCache(threadId);
        }
        CspLog.v("RecycleCommonUtils",
                "deleteAllThreadsMessage size:" + selectThreads.size());
        MainHandler.getUiHandler().post(() -> refreshConversations(fragment));
    }

    /**
     * Posted from the background clear-all; a null fragment is simply skipped.
     */
    private static void refreshConversations(MessageListFragment fragment) {
        if (fragment != null) {
            fragment.refreshList();
        }
    }

    /**
     * Deletes an arbitrary id collection without a dialog or event report. A null collection or
     * fragment is logged and ignored; an empty collection still goes through the background post
     * and the refresh.
     */
    public static void deleteSelectedThreads(Collection<Long> selectedThread, MessageListFragment fragment) {
        if (selectedThread == null || fragment == null) {
            CspLog.d("RecycleCommonUtils", "deleteSelectThread selectThreads or fragment is null");
            return;
        }
        MainHandler.getBackgroundHandler().post(
                () -> deleteSelectThread(selectedThread, fragment));
    }

    private static void deleteSelectThread(Collection selectedThread, MessageListFragment fragment) {
        // The raw Collection is copied into a Long[] for deleteThreads. Every element must be a
        // Long, or toArray and the cast loop fail.
        ConversationManager.getInstance().deleteThreads((Long[])selectedThread.toArray(new Long[0]));
        for (Long threadId : (Collection<Long>) selectedThread) {
            Conversation.removeFromCache(threadId);
        }
        CspLog.i("RecycleCommonUtils", "deleteSelectThread size:" + selectedThread.size());
        MainHandler.getUiHandler().post(fragment::refreshList);
    }

    /**
     * Inserts a row with no values, using insert_tag as the null-column hack so SQLite accepts it,
     * and returns the new rowid as the id. It returns -1 for a null database, and
     * SQLiteDatabase.insert also returns -1 on failure.
     */
    public static long insertAutoMessageId(SQLiteDatabase db) {
        if (db == null) {
            return -1L;
        }
        return db.insert("auto_message_id_tb",
                "insert_tag", null);
    }

    /**
     * The id of a new recycled message row (messages_tb, pdu_tb and rcs_group_message share it).
     */
    public static long nextMessageId(SQLiteDatabase db) {
        return insertAutoMessageId(db);
    }

    /**
     * Sends the fixed clear event with activity_page 1 and the given delete value: 0 after
     * clear-all, 1 after clearing a selection.
     */
    private static void reportClearEvent(Context context, int deleteNum) {
        Bundle params = new Bundle();
        params.putInt("activity_page", 1);
        params.putInt("delete", deleteNum);
        EventReporter.reportEventMultiIntParams(context, 2189, params);
    }

    /**
     * Builds the same bundle as reportClearEvent, but the caller supplies the event id.
     */
    public static void reportClearEventTo(Context context, int eventType, int deleteNum) {
        Bundle params = new Bundle();
        params.putInt("activity_page", 1);
        params.putInt("delete", deleteNum);
        EventReporter.reportEventMultiIntParams(context, eventType, params);
    }
}
