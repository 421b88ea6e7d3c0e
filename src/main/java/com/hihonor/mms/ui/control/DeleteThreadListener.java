/*
 * Confirms and carries out the deletion of message conversation threads. Static methods build and
 * show a shared delete dialog and the locked-message dialogs. An instance holds the selected
 * thread ids and runs the deletion once the user confirms. Button callbacks set deleteLocked and
 * then call either onClick or the adapter; onClick and deleteCurrentThreads pass deleteRunner to
 * LayoutUtils.startDeleteRequest, which leads to runDeleteFlow and doDelete (or the recycle
 * utilities). Dialog references are static and shared by all instances, guarded by DIALOG_LOCK and
 * LOCKED_DIALOG_LOCK, and the static deleting flag is set for the duration of a delete.
 */
package com.hihonor.mms.ui.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.ui.BackgroundTaskRunner;
import com.android.mms.ui.ConversationListAdapter;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.ui.MessageListFragment;
import com.android.mms.ui.PreferenceUtils;
import com.android.mms.ui.satellitemessage.SatelliteListFragment;
import com.android.mms.ui.satellitemessage.SatelliteMessageList;
import com.android.mms.util.MessageCacheManager;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.dortavia.hwcontroller.DortaViaProcessorFactory;

import chatbot.ChatbotInfo;
import app.recycle.data.ConversationManager;
import localsearch.BackgroundExecutor;
import app.rcs3.FeatureFlags;
import rcs.group.ConversationQueryService;
import rcs.group.GroupCache;
import app.sms.recycle.RecycleUtils;
import app.satellite.BeidouMessageManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used both as the positive-button listener of the delete dialog and as the holder of per-delete
 * state (ids, flags, callbacks) that the static dialog helpers read.
 */
public class DeleteThreadListener implements DialogInterface.OnClickListener {
    private static final String TAG = "DeleteThreadListener";

    /**
     * Shared by every instance. It is built only when null in confirmDeleteThreadDialog and set
     * back to null on dismiss, so the next confirmation builds a fresh dialog for the current
     * context.
     */
    private static AlertDialog deleteDialog;

    /**
     * Asks whether locked messages should be deleted too. Rebuilt by createLockedMessageDialog and
     * showLockedMessageDialog, always under LOCKED_DIALOG_LOCK.
     */
    private static AlertDialog lockedMessageDialog;

    /**
     * Checkbox dialog built by createLockedCheckDialog; its dismiss listener sets this back to
     * null.
     */
    private static AlertDialog lockedCheckDialog;

    /**
     * Guards deleteDialog. Java monitors are reentrant, so showDeleteDialog can lock it again
     * while the caller already holds it.
     */
    private static final Object DIALOG_LOCK = new Object();

    /**
     * Guards lockedMessageDialog and lockedCheckDialog.
     */
    private static final Object LOCKED_DIALOG_LOCK = new Object();

    /**
     * Flag shared by the whole process and read through isDeleting. runDeleteFlow sets it to true,
     * and it is cleared 5000 ms later through the query handler or by setDeleting(false).
     */
    private static AtomicBoolean deleting = new AtomicBoolean(false);

    /**
     * A null collection means every conversation: doDelete deletes all and buildDeleteMessage
     * shows the delete-all text. Ids may be negative, so exitGroups uses Math.abs and
     * ChatbotMenuHideTask negates them. setSingleThreadId changes this collection in place, so the
     * caller must pass a modifiable one.
     */
    private final Collection<Long> threadIds;

    private final Conversation.ConversationQueryHandler handler;

    private final Context context;

    /**
     * True when the selection holds locked messages; confirmations are then routed through
     * lockedMessageDialog before anything is deleted.
     */
    private boolean showLockedDialog;

    /**
     * Fixed at construction. In recycle mode it runs runDeleteFlow directly; otherwise it first
     * shows a progress task.
     */
    private Runnable deleteRunner;

    /**
     * Bit flags read by trackDelete: bit 1 reports event 2052 and bit 2 reports event 2053.
     * doDelete sets 3 on delete-all, so both events are reported.
     */
    private int deleteFlags = 0;

    private boolean clearSenderCache = false;

    /**
     * Chooses which counter trackDelete increments.
     */
    private boolean satellite = false;

    private Runnable postDeleteAction = null;

    private PreDeleteCallback preDeleteCallback = null;

    /**
     * When set, runDeleteFlow hands the actual delete to this callback instead of running it
     * directly.
     */
    private DeleteHandleCallback deleteHandler = null;

    /**
     * Whether locked messages are deleted as well. The dialog buttons set it, and the deletion
     * calls receive it.
     */
    private boolean deleteLocked;

    public interface DeleteCompleteCallback {
        void onComplete();
    }

    /**
     * Implementations receive the delete step as a callback and must invoke it for the deletion to
     * happen at all.
     */
    public interface DeleteHandleCallback {
        void handle(DeleteCompleteCallback callback, Collection<Long> threadIds);
    }

    public interface PreDeleteCallback {
        void onPreDelete();
    }

    /**
     * fragment must not be null. isRecycleMode is read only once here, so later mode changes do
     * not alter deleteRunner.
     */
    DeleteThreadListener(Context context, Collection<Long> threadIds, boolean showLockedDialog,
        Conversation.ConversationQueryHandler handler, MessageListFragment fragment) {
        this.threadIds = threadIds;
        this.handler = handler;
        this.context = context;
        this.showLockedDialog = showLockedDialog;
        this.deleteRunner =
            fragment.isRecycleMode() ? createDeleteRunnable(fragment) : () -> showDeleteProgress(fragment);
    }

    /**
     * Built without a message; confirmDeleteThreadDialog later sets either a message or a view.
     * The negative button has no listener and just dismisses.
     */
    private static void createDeleteDialog(DialogInterface.OnClickListener listener, Context context) {
        synchronized (DIALOG_LOCK) {
            deleteDialog = new AlertDialog.Builder(context).setCancelable(true)
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.no, null)
                .create();
        }
    }

    /**
     * confirmDeleteThreadDialog passes a null adapter, and in that case both buttons fall back to
     * listener.onClick.
     */
    private static void createLockedMessageDialog(DeleteThreadListener listener, Context context,
        ConversationListAdapter adapter) {
        synchronized (LOCKED_DIALOG_LOCK) {
            lockedMessageDialog = new AlertDialog.Builder(context).setMessage(R.string.deleting_lock_message)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    onLockedDeleteConfirmed(listener, adapter, dialog, which);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    onLockedDeleteCancelled(listener, adapter, dialog, which);
                })
                .create();
        }
    }

    /**
     * Skipped when no processor is registered or the ids are null or empty, so a delete-all (null
     * ids) removes no bubble data.
     */
    private void deleteBubbleData(Collection<Long> threadIds) {
        DortaViaProcessorFactory.DortaViaUtilProcessorHolder mHolder =
            DortaViaProcessorFactory.getDortaViaUtilProcessorHolder();
        if (mHolder.isProcessorExists() && threadIds != null && !threadIds.isEmpty()) {
            BackgroundExecutor.execute(new DeleteBubbleDataTask(mHolder, threadIds));
        }
    }

    /**
     * For each cached, non-group conversation with exactly one recipient, sends a delete action
     * keyed by that recipient's number with whitespace removed, for example "138 0000 1111"
     * becomes "13800001111".
     */
    private static class DeleteBubbleDataTask implements Runnable {
        private DortaViaProcessorFactory.DortaViaUtilProcessorHolder mHolder;

        private Collection<Long> threadIds;

        DeleteBubbleDataTask(DortaViaProcessorFactory.DortaViaUtilProcessorHolder holder, Collection<Long> threadIds) {
            mHolder = holder;
            this.threadIds = threadIds;
        }

        @Override
        public void run() {
            if (threadIds == null || threadIds.isEmpty()) {
                return;
            }
            for (long threadId : threadIds) {
                // The lookup uses the raw id; conversations that are not in the cache are skipped.
                Conversation conv = Conversation.Cache.get(threadId);
                if (conv != null && !conv.isGroupConversation()) {
                    Recipients rep = conv.getRecipients();
                    if (rep != null && rep.size() == 1) {
                        Contact contact = rep.get(0);
                        if (contact == null) {
                            continue;
                        }
                        String num = contact.getNumber();
                        if (TextUtils.isEmpty(num)) {
                            continue;
                        }

                        // 去除短信号码里面可能存在的空白字符
                        num = num.replaceAll("\\s*", "");

                        // If put throws, the error is logged and the action is still called with
                        // data as it stands.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("delKey", num);
                        } catch (JSONException e) {
                            CspLog.error("xiaoyuan", "deleteBubbleData has error");
                        }

                        mHolder.callChannelAction(null, "xy.action_del_message_by_phone_num", data);
                    }
                }
            }
        }
    }

    private void hideChatbotMenus(Collection<Long> threadIds) {
        if (threadIds != null && !threadIds.isEmpty()) {
            BackgroundExecutor.execute(new ChatbotMenuHideTask(threadIds));
        }
    }

    /**
     * Only negative ids are kept, and they are negated before the cache lookup: for example, -42
     * is looked up as 42 and 42 is ignored. With a null input, temporaryIds stays null and run
     * returns at once.
     */
    public static class ChatbotMenuHideTask implements Runnable {
        private Collection<Long> temporaryIds;

        public ChatbotMenuHideTask(Collection<Long> threadIds) {
            if (threadIds != null) {
                temporaryIds = new ArrayList<>();
                for (long threadId : threadIds) {
                    if (threadId < 0) {
                        temporaryIds.add(-threadId);
                    }
                }
            }
        }

        @Override
        public void run() {
            if (temporaryIds == null || temporaryIds.isEmpty()) {
                return;
            }
            for (long threadId : temporaryIds) {
                Conversation conv = Conversation.Cache.get(threadId);
                if (conv == null) {
                    continue;
                }
                Recipients rep = conv.getRecipients();
                if (rep != null && rep.size() == 1) {
                    Contact contact = rep.get(0);
                    if (contact == null) {
                        continue;
                    }
                    String num = contact.getNumber();
                    if (TextUtils.isEmpty(num)) {
                        continue;
                    }
                    // Menus are hidden by the chatbot's key, not by the phone number; numbers with
                    // no chatbot are skipped.
                    ChatbotInfo info = ChatbotUtils.getChatbot(num);
                    if (info == null) {
                        continue;
                    }
                    FeatureManager.getBackgroundMaapDatabase().hideChatbotMenuByServiceId(info.getKey());
                }
            }
        }
    }

    /**
     * Detaches the dismiss listener first so clearDeleteDialog does not run during the dismiss,
     * then sets the reference to null directly.
     */
    public static void dismissDeleteDialog() {
        synchronized (DIALOG_LOCK) {
            if (deleteDialog != null) {
                deleteDialog.setOnDismissListener(null);
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog = null;
            }
        }
    }

    /**
     * Both references are set to null even when the dialogs are not showing, so the next request
     * always rebuilds them.
     */
    public static void dismissLockedDialogs() {
        synchronized (LOCKED_DIALOG_LOCK) {
            if (lockedCheckDialog != null && lockedCheckDialog.isShowing()) {
                lockedCheckDialog.dismiss();
            }
            lockedCheckDialog = null;
            if (lockedMessageDialog != null && lockedMessageDialog.isShowing()) {
                lockedMessageDialog.dismiss();
            }
            lockedMessageDialog = null;
        }
    }

    /**
     * Null or empty group ids are ignored. After the exit request, the group is also removed from
     * GroupCache.
     */
    private static void exitGroupChat(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        FeatureManager.getBackgroundRcsTransaction().exitGroup(groupId, false);
        GroupCache.getInstance().remove(groupId);
    }

    /**
     * Ids are made positive before the cache lookup; conversations that are missing from the cache
     * or are not groups are skipped.
     */
    private static void exitGroups(Collection<Long> threadIds) {
        if (threadIds == null || threadIds.isEmpty()) {
            return;
        }
        for (long threadId : threadIds) {
            Conversation conv = Conversation.Cache.get(Math.abs(threadId));
            if (conv != null && conv.isGroupConversation()) {
                String groupId = conv.getHwCust().getGroupId();
                exitGroupChat(groupId);
            }
        }
    }

    /**
     * Returns defaultMsg unless the feature is enabled and at least one selected thread is a
     * group. For example, with 3 ids that are all groups it returns conversation_groupchat_exit;
     * with 2 groups out of 3 it returns multiple_conversation_groupchat_exit.
     */
    private static String getGroupExitMessage(Collection<Long> threadIds, Context context,
        String defaultMsg) {
        if (!FeatureFlags.isFeatureEnabled() || threadIds == null || threadIds.isEmpty()) {
            return defaultMsg;
        }

        int groupConvsCount = countGroupConversations(context, threadIds);
        if (groupConvsCount == 0) {
            return defaultMsg;
        }

        return (groupConvsCount == threadIds.size())
            ? context.getResources().getString(R.string.conversation_groupchat_exit)
            : context.getResources().getString(R.string.multiple_conversation_groupchat_exit);
    }

    /**
     * Returns 0 for a null context or for null or empty ids.
     */
    private static int countGroupConversations(Context context, Collection<Long> threadIds) {
        int count = 0;
        if (context != null && threadIds != null && !threadIds.isEmpty()) {
            for (long threadId : threadIds) {
                if (Conversation.isGroupConversation(context, Math.abs(threadId))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Satellite list screens take their own branch. Otherwise the text is chosen by count: with
     * hasSelectMsg the count is also inserted into the text, formatted without grouping so 1200
     * shows as "1200" rather than "1,200".
     */
    private static String buildDeleteMessage(Collection<Long> threadIds, boolean hasSelectMsg, boolean deleteAll,
        Context context) {
        if (context instanceof SatelliteMessageList) {
            return buildSatelliteDeleteMessage(threadIds, hasSelectMsg, deleteAll, context);
        }

        if (deleteAll || threadIds == null) {
            return context.getResources().getString(R.string.delete_all_conversation_common);
        }

        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setGroupingUsed(false);
        int count = threadIds.size();
        return hasSelectMsg
            ? context.getResources().getQuantityString(R.plurals.mms_delete_noti_waring_msgs, count, nf.format(count))
            : context.getResources().getQuantityString(R.plurals.delete_selected_conversation_common, count);
    }

    /**
     * Currently produces the same strings as the regular branch, kept separate for the satellite
     * list context.
     */
    private static String buildSatelliteDeleteMessage(Collection<Long> threadIds, boolean hasSelectMsg,
        boolean deleteAll, Context context) {
        if (deleteAll || threadIds == null) {
            return context.getResources().getString(R.string.delete_all_conversation_common);
        }

        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setGroupingUsed(false);
        int count = threadIds.size();
        return hasSelectMsg
            ? context.getResources().getQuantityString(R.plurals.mms_delete_noti_waring_msgs, count, nf.format(count))
            : context.getResources().getQuantityString(R.plurals.delete_selected_conversation_common, count);
    }

    /**
     * Returns on the first group found, unlike countGroupConversations, which scans every id.
     */
    private static boolean hasGroupConversation(Context context, Collection<Long> threadIds) {
        if (context != null && threadIds != null && !threadIds.isEmpty()) {
            for (long threadId : threadIds) {
                if (Conversation.isGroupConversation(context, Math.abs(threadId))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isDeleting() {
        return deleting.get();
    }

    /**
     * When locked messages exist, confirming the first dialog switches to the locked-message
     * dialog instead of deleting.
     */
    private static void onDeleteConfirmed(DeleteThreadListener listener, Context context, DialogInterface dialog, int which) {
        if (listener.showLockedDialog) {
            reshowLockedMessageDialog(context, listener);
        } else {
            listener.onClick(dialog, which);
        }
    }

    /**
     * Positive button of the dialog from showLockedMessageDialog: deletes locked messages too, but
     * only through the adapter; with a null adapter nothing happens.
     */
    private static void onLockedMessageConfirmed(DeleteThreadListener listener, ConversationListAdapter adapter,
        DialogInterface dialog, int which) {
        listener.setDeleteLocked(true);
        if (adapter != null) {
            adapter.confirmDelete(true, listener);
        }
    }

    /**
     * Negative button: keeps locked messages and still confirms the delete through the adapter.
     */
    private static void onLockedMessageCancelled(DeleteThreadListener listener, ConversationListAdapter adapter,
        DialogInterface dialog, int which) {
        listener.setDeleteLocked(false);
        if (adapter != null) {
            adapter.confirmDelete(true, listener);
        }
    }

    /**
     * Dismiss listener that lets the next showLockedCheckDialog build a fresh dialog.
     */
    private static void clearLockedCheckDialog(DialogInterface dialog) {
        synchronized (LOCKED_DIALOG_LOCK) {
            lockedCheckDialog = null;
        }
    }

    /**
     * Completion callback given to deleteHandler in recycle mode.
     */
    private void deleteThreadsInBackground(MessageListFragment parentFragment) {
        RecycleUtils.deleteSelectedThreads(threadIds, parentFragment);
    }

    /**
     * Logs and does nothing when no delete handler is set, so the recycle dialog's confirm then
     * deletes nothing.
     */
    private void handleDeleteCallback(MessageListFragment parentFragment, DialogInterface dialog, int which) {
        if (deleteHandler == null) {
            CspLog.error(TAG, "mHandleDeleteCallback is null");
            return;
        }
        deleteHandler.handle(() -> deleteThreadsInBackground(parentFragment), threadIds);
    }

    /**
     * Completion callback given to deleteHandler outside recycle mode.
     */
    private void deleteThreads(MessageListFragment parentFragment) {
        doDelete(parentFragment);
    }

    /**
     * Confirm action of the recycle dialog when there is no delete handler.
     */
    private void deleteThreadsOnConfirm(MessageListFragment parentFragment, DialogInterface dialog, int which) {
        RecycleUtils.deleteSelectedThreads(threadIds, parentFragment);
    }

    private static void resetDeleting() {
        DeleteThreadListener.setDeleting(false);
    }

    /**
     * There are four paths. With a handler, recycle mode shows the clear-selection dialog and
     * confirming passes the work to the handler; otherwise the handler receives doDelete. Without
     * a handler, non-recycle mode calls doDelete directly and recycle mode shows the dialog. The
     * last dialog argument is true only when more than one id is selected.
     */
    private void runDeleteFlow(MessageListFragment parentFragment) {
        DeleteThreadListener.deleting.set(true);
        // Runs before any branch, even when the recycle dialog is later cancelled.
        if (preDeleteCallback != null) {
            preDeleteCallback.onPreDelete();
        }
        if (deleteHandler != null) {
            if (parentFragment.isRecycleMode()) {
                RecycleUtils.showClearSelectDialog(
                    (dialog, which) -> handleDeleteCallback(parentFragment, dialog, which),
                    parentFragment,
                    parentFragment.getRecycleConfig().isRecycleEnabled(),
                    threadIds != null && threadIds.size() > 1
                );
            } else {
                deleteHandler.handle(() -> deleteThreads(parentFragment), threadIds);
            }
        } else {
            if (!parentFragment.isRecycleMode()) {
                doDelete(parentFragment);
            } else {
                RecycleUtils.showClearSelectDialog(
                    (dialog, which) -> deleteThreadsOnConfirm(parentFragment, dialog, which),
                    parentFragment,
                    parentFragment.getRecycleConfig().isRecycleEnabled(),
                    threadIds != null && threadIds.size() > 1
                );
            }
        }
        // The flag is cleared on a fixed 5 s timer, not when deletion finishes. With a null
        // handler it stays set until setDeleting(false) is called.
        if (handler != null) {
            handler.postDelayed(() -> resetDeleting(), 5000L);
        }
    }

    /**
     * Without an adapter (the confirmDeleteThreadDialog path), the choice made here goes straight
     * to onClick, which starts the delete with the chosen deleteLocked.
     */
    private static void onLockedDeleteConfirmed(DeleteThreadListener listener, ConversationListAdapter adapter,
        DialogInterface dialog, int which) {
        listener.setDeleteLocked(true);
        if (adapter != null) {
            adapter.confirmDelete(true, listener);
        } else {
            listener.onClick(dialog, which);
        }
    }

    /**
     * Cancelling still deletes, but keeps locked messages.
     */
    private static void onLockedDeleteCancelled(DeleteThreadListener listener, ConversationListAdapter adapter,
        DialogInterface dialog, int which) {
        listener.setDeleteLocked(false);
        if (adapter != null) {
            adapter.confirmDelete(true, listener);
        } else {
            listener.onClick(dialog, which);
        }
    }

    /**
     * The conversation deletion runs inside runWithProgress on a copy of threadIds, so later
     * in-place changes from setSingleThreadId do not affect it. The runDeleteFlow runnable is also
     * passed to the runner.
     */
    private void showDeleteProgress(MessageListFragment parentFragment) {
        Activity activity = parentFragment.getActivity();
        if (activity == null) {
            CspLog.error(TAG, "mDeleteRunner:: activity is finished, do nothing!");
            return;
        }
        new BackgroundTaskRunner(activity)
            .runWithProgress(new Runnable() {
                @Override
                public void run() {
                    // Skips the database delete if the fragment is finishing.
                    if (!parentFragment.isFinishing()) {
                        ConversationManager.getInstance().deleteConversationThreads(
                            threadIds == null ? null : new ArrayList<>(threadIds),
                            deleteLocked);
                    }
                }
            }, createDeleteRunnable(parentFragment), R.string.deleting_messages_Toast);
    }

    /**
     * A checked box means "do not ask", so the inverted value is stored as the
     * ask-before-delete-group preference.
     */
    private static void saveNotAskPreference(HwCheckBox checkBox, Context context,
        View view) {
        PreferenceUtils.setAskBeforeDeleteGroup(!checkBox.isChecked(), context);
    }

    private static void clearDeleteDialog(DialogInterface dialog) {
        synchronized (DIALOG_LOCK) {
            deleteDialog = null;
        }
    }

    /**
     * Stores the ask-before-deleting preference. If locked messages exist and their dialog is not
     * showing, it shows that dialog; otherwise it confirms through the adapter.
     * lockedMessageDialog must already exist, which showLockedCheckDialog ensures when
     * showLockedDialog is true.
     */
    private static void onLockedCheckConfirmed(HwCheckBox checkBox, Context context, DeleteThreadListener listener,
        ConversationListAdapter adapter, DialogInterface dialog, int which) {
        PreferenceUtils.setAskBeforeDeleting(!checkBox.isChecked(), context);
        synchronized (LOCKED_DIALOG_LOCK) {
            if (listener.showLockedDialog && !lockedMessageDialog.isShowing()) {
                lockedMessageDialog.show();
                LayoutUtils.setDialogButtonColor(lockedMessageDialog, Dialog.BUTTON_POSITIVE,
                    context.getResources().getColor(R.color.color_error, context.getTheme()));
                LayoutUtils.setDialogButtonColor(lockedMessageDialog, Dialog.BUTTON_NEGATIVE,
                    context.getResources()
                        .getColor(R.color.magic_dialog_alert_button_text, context.getTheme()));
            } else {
                adapter.confirmDelete(true, listener);
            }
        }
    }

    /**
     * adapter must not be null; showLockedCheckDialog checks this before creating the dialog.
     */
    private static void onDeleteCancelled(ConversationListAdapter adapter, DialogInterface dialog,
        int which) {
        adapter.cancelDelete();
    }

    /**
     * Starts an asynchronous locked-message query with token 2007; the result is delivered to the
     * given handler.
     */
    public static void queryLockedMessages(long threadId, AsyncQueryHandler handler) {
        Conversation.startQueryHaveLockedMessages(handler, threadId, 2007);
    }

    public static void querySatelliteLockedMessages(long threadId, AsyncQueryHandler handler) {
        Conversation.startQueryHaveSatelliteLockedMessages(handler, threadId, 2007);
    }

    /**
     * All reports share one timestamp. For example, deleteFlags 3 reports events 2052 and 2053
     * plus one counter, while 0 reports only the counter (2190 for satellite, 2187 otherwise).
     */
    private void trackDelete(int pagerType) {
        long now = System.currentTimeMillis();
        if ((deleteFlags & 1) != 0) {
            Bundle data = new Bundle();
            data.putString("mms_key", StatisticalHelper.formatTimestamp(now));
            data.putString("pagerType", "" + StatisticalHelper.mapPagerType(pagerType));
            StatisticalHelper.reportEventMultiParams(context, 2052, data);
        }
        if ((deleteFlags & 2) != 0) {
            StatisticalHelper.reportMmsKey(context, 2053,
                StatisticalHelper.formatTimestamp(now));
        }
        if (satellite) {
            StatisticalHelper.reportIncrementCount(context, 2190);
        } else {
            StatisticalHelper.reportIncrementCount(context, 2187);
        }
    }

    private void setDeleteLocked(boolean deleteLocked) {
        this.deleteLocked = deleteLocked;
    }

    /**
     * Replaces the plain message with a view that holds the text and a "not ask" checkbox. Each
     * click on the checkbox saves the preference immediately, before any button is pressed.
     */
    private static void setupDeleteDialogView(Context context, String message) {
        View view = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        TextView textView = (HwTextView) view.findViewById(R.id.tv_deleted_message);
        textView.setText(message);

        synchronized (DIALOG_LOCK) {
            if (deleteDialog != null) {
                deleteDialog.setView(view);
            }
        }

        String notAskDeleting = context.getResources().getString(R.string.not_ask_before_deleting);
        HwCheckBox checkBox = (HwCheckBox) view.findViewById(R.id.delete_locked);
        checkBox.setText(notAskDeleting);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setOnClickListener((itemView) -> saveNotAskPreference(checkBox, context, itemView));
    }

    public static void setDeleting(boolean isDeleting) {
        DeleteThreadListener.deleting.set(isDeleting);
    }

    /**
     * deleteDialog must not be null; callers check this under DIALOG_LOCK. Button colors are
     * applied after show, and the dismiss listener sets the reference back to null.
     */
    private static void showDeleteDialog(Context context) {
        synchronized (DIALOG_LOCK) {
            deleteDialog.setOnDismissListener((dialog) -> clearDeleteDialog(dialog));
            if (!deleteDialog.isShowing()) {
                deleteDialog.show();
            }
            LayoutUtils.setDialogButtonColor(deleteDialog, Dialog.BUTTON_POSITIVE,
                context.getResources().getColor(R.color.color_error, context.getTheme()));
            LayoutUtils.setDialogButtonColor(deleteDialog, Dialog.BUTTON_NEGATIVE,
                context.getResources()
                    .getColor(R.color.magic_dialog_alert_button_text, context.getTheme()));
        }
    }

    /**
     * An id of 0 is not added, so the confirmation runs with an empty list.
     */
    public static void confirmDeleteThread(long threadId, AsyncQueryHandler handler) {
        Collection<Long> threadIds = new ArrayList<>(4);
        if (threadId != 0) {
            threadIds.add(threadId);
        }
        confirmDeleteThreads(threadIds, handler);
    }

    /**
     * Dismissing the delete dialog triggers its dismiss listener, which clears deleteDialog; then
     * the locked dialog is shown if it was built.
     */
    private static void reshowLockedMessageDialog(Context context, DeleteThreadListener listener) {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        synchronized (LOCKED_DIALOG_LOCK) {
            if (lockedMessageDialog != null) {
                lockedMessageDialog.show();
                LayoutUtils.setDialogButtonColor(lockedMessageDialog, Dialog.BUTTON_POSITIVE,
                    context.getResources().getColor(R.color.color_error, context.getTheme()));
                LayoutUtils.setDialogButtonColor(lockedMessageDialog, Dialog.BUTTON_NEGATIVE,
                    context.getResources()
                        .getColor(R.color.magic_dialog_alert_button_text, context.getTheme()));
            }
        }
    }

    /**
     * Builds the locked dialog first when needed, so that onDeleteConfirmed can switch to it. An
     * existing delete dialog is reused rather than rebuilt.
     */
    static void confirmDeleteThreadDialog(DeleteThreadListener listener, boolean hasSelectMsg,
        boolean deleteAll, Context context) {
        if (listener == null || context == null) {
            CspLog.error(TAG, "confirmDeleteThreadDialog params is null.");
            return;
        }
        // When locked message exist, show locked messages dialog as well
        if (listener.showLockedDialog) {
            createLockedMessageDialog(listener, context, null);
        }
        synchronized (DIALOG_LOCK) {
            if (deleteDialog == null) {
                createDeleteDialog((dialog, which) -> onDeleteConfirmed(listener, context, dialog, which), context);
            }
        }
        String message = buildDeleteMessage(listener.threadIds, hasSelectMsg, deleteAll, context);
        // When no group is selected, or the feature is off, this equals message.
        String groupExitMessage = getGroupExitMessage(listener.threadIds, context, message);
        boolean hasGroupSelected =
            FeatureFlags.isFeatureEnabled() && hasGroupConversation(context, listener.threadIds);
        // Three cases: groups selected with no locked messages and no selected messages give a
        // plain message and set deleteLocked to true; any other group selection gives the checkbox
        // view; otherwise the plain message is shown.
        if (!listener.showLockedDialog && !hasSelectMsg && hasGroupSelected) {
            synchronized (DIALOG_LOCK) {
                if (deleteDialog != null) {
                    deleteDialog.setMessage(groupExitMessage);
                }
            }
            listener.setDeleteLocked(true);
        } else if (hasGroupSelected) {
            setupDeleteDialogView(context, groupExitMessage);
        } else {
            synchronized (DIALOG_LOCK) {
                if (deleteDialog != null) {
                    deleteDialog.setMessage(groupExitMessage);
                }
            }
        }

        synchronized (DIALOG_LOCK) {
            if (deleteDialog != null) {
                showDeleteDialog(context);
            }
        }
    }

    /**
     * The dialog is shown at once by show(), so callers can style its buttons right after this
     * returns.
     */
    private static void createLockedCheckDialog(DeleteThreadListener listener, Context context, View view,
        HwCheckBox checkBox, ConversationListAdapter adapter) {
        synchronized (LOCKED_DIALOG_LOCK) {
            lockedCheckDialog = new AlertDialog.Builder(context).setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    onLockedCheckConfirmed(checkBox, context, listener, adapter, dialog, which);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    onDeleteCancelled(adapter, dialog, which);
                })
                .show();
        }
    }

    /**
     * The two reserved ids are split off from the regular ones. With none of them present, all ids
     * go to a locked-message query with token 1802; otherwise both lists go to a separate
     * confirmation with token 1805.
     */
    public static void confirmDeleteThreads(Collection<Long> threadIds, AsyncQueryHandler handler) {
        if (threadIds == null || handler == null) {
            CspLog.error(TAG, "confirmDeleteThreads params is null");
            return;
        }
        Collection<Long> threadIdsInner = new ArrayList<>(4);
        Collection<Long> specialIds = new ArrayList<>(4);
        Collection<Long> counts = threadIds;
        // Special thread ids are confirmed separately from the regular ones
        for (Long index : counts) {
            if (index == -10000000011L || index == -10000000012L) {
                specialIds.add(index);
            } else {
                threadIdsInner.add(index);
            }
        }
        if (specialIds.size() == 0) {
            Conversation.startQueryHaveLockedMessages(handler, threadIds, 1802);
        } else {
            Conversation.confirmDeleteThreads(handler, threadIdsInner, specialIds, 1805);
        }
    }

    /**
     * The satellite path returns early, after deleting, running the post action and tracking, and
     * skips cache clearing, sender cache and bubble data.
     */
    private void doDelete(MessageListFragment parentFragment) {
        if (BeidouMessageManager.isMsgTypeConfigured() && parentFragment instanceof SatelliteListFragment) {
            SatelliteListFragment satelliteParent = (SatelliteListFragment) parentFragment;
            satelliteParent.deleteConversation(handler, threadIds, deleteLocked);
            if (postDeleteAction != null) {
                postDeleteAction.run();
            }
            trackDelete(parentFragment.getPagerType());
            return;
        }

        // Delete-all: the message cache is cleared and deleteFlags is forced to 3, overriding any
        // value set through setDeleteFlags.
        if (threadIds == null) {
            Conversation.startDeleteAll(handler, 1801, deleteLocked);
            MessageCacheManager.getInstance().clearCache();
            deleteFlags = 3;
        } else {
            hideChatbotMenus(threadIds);
            ConversationQueryService service = ConversationQueryService.getInstance();
            // The query service gets the first try; only when it is missing or returns false does
            // the regular delete run and the cache get updated.
            boolean deleted = service != null && service.deleteThreadsOnce(context, threadIds, handler, -1);
            if (!deleted) {
                Conversation.startDeleteOnceForAll(handler, 1801, deleteLocked, threadIds);
                MessageCacheManager.getInstance().updateCache(threadIds, false);
            }
        }

        Contact.getChangeMoniter().notifyChange();
        if (postDeleteAction != null) {
            postDeleteAction.run();
        }

        trackDelete(parentFragment.getPagerType());
        // A delete-all or a multi-thread delete clears the whole sender-name cache; exactly one id
        // clears only that thread's entry.
        if (clearSenderCache) {
            if (threadIds == null || threadIds.size() > 1) {
                Conversation.clearHwSenderNameCache();
            }
            if (threadIds != null && threadIds.size() == 1 && threadIds.toArray()[0] instanceof Long) {
                Conversation.clearHwSenderNameCache(((Long) (threadIds.toArray()[0])).longValue());
            }
        }
        deleteBubbleData(threadIds);
    }

    /**
     * When there are no locked messages, confirms at once through the adapter with deleteLocked
     * false and shows nothing.
     */
    static void showLockedMessageDialog(DeleteThreadListener listener, Context context,
        ConversationListAdapter adapter) {
        if (listener == null || context == null) {
            return;
        }
        if (listener.showLockedDialog) {
            synchronized (LOCKED_DIALOG_LOCK) {
                lockedMessageDialog = new AlertDialog.Builder(context).setMessage(R.string.deleting_lock_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete, (dialog, which) -> {
                        onLockedMessageConfirmed(listener, adapter, dialog, which);
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        onLockedMessageCancelled(listener, adapter, dialog, which);
                    })
                    .show();
                LayoutUtils.setDialogButtonColor(lockedMessageDialog, Dialog.BUTTON_POSITIVE,
                    context.getResources().getColor(R.color.color_error, context.getTheme()));
                LayoutUtils.setDialogButtonColor(lockedMessageDialog, Dialog.BUTTON_NEGATIVE,
                    context.getResources()
                        .getColor(R.color.magic_dialog_alert_button_text, context.getTheme()));
            }
        } else {
            listener.setDeleteLocked(false);
            if (adapter != null) {
                adapter.confirmDelete(true, listener);
            }
        }

    }

    /**
     * Needs a non-null adapter. With locked messages, the locked dialog is prepared to follow the
     * checkbox dialog; otherwise deleteLocked is set to true in advance.
     */
    static void showLockedCheckDialog(DeleteThreadListener listener, Context context, ConversationListAdapter adapter) {
        if (listener == null || context == null || adapter == null) {
            return;
        }
        // When locked message exist, show locked messages dialog as well
        if (listener.showLockedDialog) {
            createLockedMessageDialog(listener, context, adapter);
        } else {
            // Set the hide locked message param
            listener.setDeleteLocked(true);
        }

        View checkBoxView = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        String message;
        // The group-exit text is used only when a group is selected and the feature is enabled;
        // otherwise the single-conversation text is used.
        if (DeleteThreadListener.hasGroupConversation(context, listener.threadIds)
            && FeatureFlags.isFeatureEnabled()) {
            message = context.getResources().getString(R.string.conversation_groupchat_exit);
        } else {
            message = context.getResources().getString(R.string.delete_single_conversation_magic90);
        }

        String notAskDeleting = context.getResources().getString(R.string.not_ask_before_deleting);
        HwCheckBox checkBox = checkBoxView.findViewById(R.id.delete_locked);
        // The dialog is created and shown only when the inflated view has the checkbox.
        if (checkBox != null) {
            checkBox.setText(notAskDeleting);
            checkBox.setVisibility(View.VISIBLE);
            createLockedCheckDialog(listener, context, checkBoxView, checkBox, adapter);
        }

        synchronized (LOCKED_DIALOG_LOCK) {
            lockedCheckDialog.setOnDismissListener((dialog) -> clearLockedCheckDialog(dialog));

            // The text is set after the dialog is shown; it still appears because the dialog
            // displays this same view instance.
            TextView textView = (HwTextView) checkBoxView.findViewById(R.id.tv_deleted_message);
            if (textView != null) {
                textView.setText(message);
            }

            LayoutUtils.setDialogButtonColor(lockedCheckDialog, Dialog.BUTTON_POSITIVE,
                context.getResources().getColor(R.color.color_error, context.getTheme()));
            LayoutUtils.setDialogButtonColor(lockedCheckDialog, Dialog.BUTTON_NEGATIVE,
                context.getResources()
                    .getColor(R.color.magic_dialog_alert_button_text, context.getTheme()));
        }
    }

    /**
     * Defers the fragment reference until the runnable runs.
     */
    private Runnable createDeleteRunnable(MessageListFragment parentFragment) {
        return () -> runDeleteFlow(parentFragment);
    }

    void setDeleteHandler(DeleteHandleCallback handler) {
        this.deleteHandler = handler;
    }

    void setDeleteFlags(int deleteFlags) {
        this.deleteFlags = deleteFlags;
    }

    void setSatellite(boolean satellite) {
        this.satellite = satellite;
    }

    void setClearSenderCache(boolean clearSenderCache) {
        this.clearSenderCache = clearSenderCache;
    }

    /**
     * Requests group exits before the delete starts, then passes deleteRunner to
     * LayoutUtils.startDeleteRequest with request code 129. An IllegalStateException is logged and
     * not thrown again.
     */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            if (FeatureFlags.isFeatureEnabled()) {
                exitGroups(threadIds);
            }

            LayoutUtils.startDeleteRequest(
                context, threadIds, 129, deleteRunner);
        } catch (IllegalStateException e) {
            CspLog.error(TAG, "Delete Conversation occur IllegalStateException");
        }
    }

    void setPreDeleteCallback(PreDeleteCallback callback) {
        this.preDeleteCallback = callback;
    }

    void setPostDeleteAction(Runnable action) {
        this.postDeleteAction = action;
    }

    /**
     * Replaces the selection in place with one id; does nothing when the ids are null
     * (delete-all).
     */
    public void setSingleThreadId(long id) {
        if (threadIds != null) {
            threadIds.clear();
            threadIds.add(Long.valueOf(id));
        }
    }

    /**
     * Same steps as onClick, without catching IllegalStateException, so such an exception reaches
     * the caller.
     */
    public void deleteCurrentThreads() {
        if (FeatureFlags.isFeatureEnabled()) {
            exitGroups(threadIds);
        }
        LayoutUtils.startDeleteRequest(context, threadIds,
            129, deleteRunner);
    }
}
