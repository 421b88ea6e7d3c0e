/*
 * Shows a transparent, cancelable confirmation dialog; confirming deletes the single message named
 * by the launching intent's data URI and extras, then cancels its notification. onCreate builds
 * the delete handler and chat deleter before the dialog appears, and deleteByUri relies on both.
 * Every dismissal of the dialog finishes the activity. On inward-fold devices a screen-state
 * receiver updates a static flag, which onStop reads to decide whether to finish the activity.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.rcs.ui.ChatDeleter;
import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.NotificationManagerEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.StatisticalHelper;

import mms.notification.NotificationDeleteHandler;
import app.recycle.data.ConversationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage the notification delete dialog.
 * <p>
 * This class is responsible for deleting the message a notification points to.
 * </p>
 */
public class NotificationDeleteDialogActivity extends HwBaseActivity {
    private static final String TAG = "NotificationDeleteDialogActivity";
    private static final int NOTICE_ID_NEW_SMS = 1390;
    /**
     * Static, so it is shared by every instance: the receiver writes it and onStop reads it. It
     * starts false, so until a screen-off broadcast arrives, onStop treats the screen as on.
     */
    private static boolean screenOff = false;
    /**
     * Created in onCreate and used by all three delete branches in deleteByUri.
     */
    protected NotificationDeleteHandler deleteHandler = null;

    private ChatDeleter chatDeleter;
    private BackgroundTaskRunner notificationHelper;
    private ScreenStateReceiver screenReceiver;

    /**
     * Null intents or actions are ignored, and any action other than screen on or off leaves the
     * flag unchanged.
     */
    private static class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOff = true;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOff = false;
            }
        }
    }

    private void deleteByUri(Uri uri) {
        long messageId = getIntent().getLongExtra("message_id", 0);
        long threadId = getIntent().getLongExtra("thread_id", 0);
        List<Long> messageIds = new ArrayList<>();
        List<Long> smsIds = new ArrayList<>();
        List<Long> groupIds = new ArrayList<>();
        if (uri.toString().contains("mms")) {
            messageIds.add(messageId);
            ConversationManager.getInstance().onMmsDeleted(threadId, messageIds, false, false, false);
            deleteHandler.startDelete(2001,
                    null, Telephony.Mms.CONTENT_URI, buildSelection(messageIds, true, false, false), null);
        } else if (uri.toString().contains("sms")) {
            smsIds.add(messageId);
            Uri.Builder builder = Uri.parse("content://sms/conversations/").buildUpon();
            Conversation conversation = Conversation.get(this, threadId, false);
            // The ConversationManager update is skipped only for satellite conversations; a
            // conversation that cannot be loaded still gets it.
            if (conversation == null || !conversation.isSatelliteMessage()) {
                ConversationManager.getInstance().onSmsDeleted(threadId, smsIds, false, false, false);
            }
            Uri threadUri = builder.appendEncodedPath(String.valueOf(threadId)).build();
            deleteHandler.startDelete(
                    2002,
                    null, threadUri, buildSelection(smsIds, true, false, false), null);
        } else if (uri.toString().contains("chat")) {
            groupIds.add(messageId);
            ConversationManager.getInstance().onChatDeleted(threadId, groupIds, false);
            chatDeleter.deleteChatMessages(deleteHandler, 2003, groupIds);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        StatisticalHelper.report(this, 2743, bundle);
    }

    /**
     * The list must not be empty, or get(0) throws. Example: ids [5, 9] with fastDelete true and
     * the other flags false give " _id IN ( 5, 9 )  AND locked=0 AND 'fastmode'='fastmode'".
     * Callers here pass withLock false, so locked rows are never matched; the fastmode clause is
     * always true in SQL and removes no rows.
     */
    private String buildSelection(List<Long> selectedItems,
            boolean fastDelete, boolean groupMms, boolean withLock) {
        StringBuilder whereBuilder;
        if (groupMms) {
            whereBuilder = new StringBuilder(" group_id IN ( ");
            whereBuilder.append(selectedItems.get(0));
        } else {
            whereBuilder = new StringBuilder(" _id IN ( ");
            whereBuilder.append(selectedItems.get(0));
        }
        int count = selectedItems.size();
        for (int i = 1; i < count; i++) {
            whereBuilder.append(", ").append(selectedItems.get(i));
        }
        whereBuilder.append(" ) ");
        if (!withLock) {
            whereBuilder.append(" AND locked=0");
        }
        if (fastDelete) {
            whereBuilder.append(" AND 'fastmode'='fastmode'");
        }
        return whereBuilder.toString();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Delete the message the notification points to, then clear its notification.
        Uri uri = getIntent().getData();
        if (uri != null) {
            deleteByUri(uri);
        }
        // The notification id is parsed from the same URI, and only a positive value causes any
        // cancellation.
        int noticeId = (int) HwMessageUtils.safeParseId(uri);
        if (noticeId > 0) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            NotificationManagerEx.cancelAsUser(manager, null, noticeId,
                    UserHandleEx.getUserHandle(ActivityManagerEx.getCurrentUser()));
            // The new-SMS notification (1390) is also cleared for the current user, except when it
            // is the one just cancelled, so it is never cancelled twice.
            if (noticeId != NOTICE_ID_NEW_SMS) {
                NotificationManagerEx.cancelAsUser(manager, null, NOTICE_ID_NEW_SMS,
                        UserHandleEx.getUserHandle(ActivityManagerEx.getCurrentUser()));
            }
        }
        // Dismissing runs onDialogDismissed, which finishes the activity.
        dialog.dismiss();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reached from delete, from cancel, and from back or outside-touch cancellation, since the
     * dialog is cancelable.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * Only called on inward-fold devices; otherwise screenReceiver stays null, which onDestroy
     * checks.
     */
    private void registerScreenReceiver() {
        screenReceiver = new ScreenStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
    }

    private void showDeleteDialog() {
        final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        // The positive button is recolored with the error color after the dialog is shown, because
        // the buttons exist only once show() has run.
        dialogBuilder.setPositiveButton(R.string.delete, (dialog, which) -> onDeleteConfirmed(dialog, which));
        dialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> onCancelClicked(dialog, which));
        dialogBuilder.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
        dialogBuilder.setMessage(getResources().getString(R.string.delete_single_message_magic90));
        AlertDialog dialog = dialogBuilder.show();
        LayoutUtils.setButtonTextColor(dialog, AlertDialog.BUTTON_POSITIVE,
                getResources().getColor(R.color.color_error, getTheme()));

        LayoutUtils.setButtonTextColor(dialog, AlertDialog.BUTTON_NEGATIVE,
                getResources().getColor(R.color.magic_dialog_alert_button_text, getTheme()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passing null means no saved instance state reaches the superclass, so each launch starts
        // fresh.
        super.onCreate(null);
        // Touches outside the window pass to the windows behind, and the transparent background
        // leaves only the dialog visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // On a new instance these fields are null, so each check creates its object.
        if (notificationHelper == null) {
            notificationHelper = new BackgroundTaskRunner(this);
        }

        ContentResolver resolver = getContentResolver();
        if (deleteHandler == null) {
            deleteHandler = new NotificationDeleteHandler(resolver, this);
        }

        if (chatDeleter == null) {
            chatDeleter = new ChatDeleter(this);
        }

        if (MmsConfig.isInwardFoldDevice()) {
            registerScreenReceiver();
        }
        // The dialog is shown synchronously, before onCreate returns.
        Runnable run = this::showDeleteDialog;
        run.run();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if the receiver was registered, since unregistering an unregistered
        // receiver throws.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Display mode 2 is the vertical inward fold state.
        if (!MmsConfig.isInwardFoldDevice() || 2 != HwFoldScreenManagerEx.getDisplayMode() || screenOff) {
            // The activity is kept whenever any condition fails. Example: on an inward-fold device
            // in mode 2 with screenOff set true by an off broadcast, the activity stays open.
            return;
        }
        CspLog.d(TAG, "onStop finish for vertical inward fold state");
        finish();
    }
}
