/*
 * Runs the confirmation flow for forwarding messages to chosen targets. initForwardParams must
 * first copy the message count, preview mode and source info from the starting intent, because
 * showForwardDialog passes those fields to the preview dialog. onForwardRequest moves the work to
 * the UI thread, builds a display name from the target extras and shows the preview. When the user
 * sends, a target list that contains an email address adds a warning dialog. Confirming that
 * warning, or sending with no email target, puts the intent into the activity result and finishes
 * the activity. Only one warning dialog is tracked, in dialog.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.mms.data.Contact;
import com.android.mms.ui.ForwardMessageUtils;
import com.android.mms.ui.ForwardMessageDialogFragment;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.HwMessageUtils;
import safe.util.SafeInterfaceUtils;

import java.util.ArrayList;

public class ForwardDialogHelper {
    /**
     * Filled by initForwardParams and passed to the preview dialog; they stay null or 0 until that
     * runs.
     */
    private String forwardInfo;
    private int previewDialogMode = 0;
    private int sharedMessageCount = 0;
    private Dialog dialog = null;

    private void showForwardDialog(Intent intent, Activity activity) {
        String intentStringExtra;
        // Display name: with no names it comes from the Rcs_fwd_name extra; with exactly one name
        // it is that name, else the first number, else ""; with several names it is the first one,
        // e.g. ["A","B"] gives "A".
        ArrayList<String> intentStringArrayListExtra = SafeInterfaceUtils.getIntentStringArrayListExtra(intent,
                "fwd_target_name", "ConversationForwardDialogHelper", "name");
        ArrayList<String> intentStringArrayListExtra2 = SafeInterfaceUtils.getIntentStringArrayListExtra(intent,
                "fwd_target_number", "ConversationForwardDialogHelper", "number");
        // Target count for the preview: the name list's size, or 1 when that list is null (an
        // empty list gives 0).
        int size = intentStringArrayListExtra != null ? intentStringArrayListExtra.size() : 1;
        if (intentStringArrayListExtra == null || intentStringArrayListExtra.size() < 1) {
            intentStringExtra = SafeInterfaceUtils.getIntentStringExtra(intent, "Rcs_fwd_name");
        } else if (intentStringArrayListExtra.size() == 1) {
            intentStringExtra = intentStringArrayListExtra.get(0) != null ? intentStringArrayListExtra.get(0) : (intentStringArrayListExtra2 == null || intentStringArrayListExtra2.size() <= 0 || intentStringArrayListExtra2.get(0) == null) ? "" : intentStringArrayListExtra2.get(0);
        } else {
            intentStringExtra = intentStringArrayListExtra.get(0);
        }
        String ltrString = HwMessageUtils.getLTRString(intentStringExtra);
        // Computed once over the number list before the dialog opens; the send callback reads this
        // captured value.
        boolean containsEmail = Contact.containEmailAddressStr(intentStringArrayListExtra2);
        ForwardMessageUtils.showPreviewDialog(activity, intent, this.previewDialogMode, this.sharedMessageCount, ltrString, size, new ForwardMessageDialogFragment.ForwardResultListener() {
            @Override
            public String getForwardSource() {
                return ForwardDialogHelper.this.forwardInfo;
            }

            @Override
            public void sendForward(Intent intent) {
                if (containsEmail) {
                    ForwardDialogHelper.this.postWarningDialog(activity, intent);
                } else {
                    ForwardDialogHelper.this.notifyResultToActivity(activity, intent);
                }
            }
        });
    }

    /**
     * Positive-button handler of the warning dialog; confirming delivers the intent just as a send
     * without email targets would.
     */
    private void confirmForward(Activity activity, Intent intent, DialogInterface dialogInterface, int i) {
        notifyResultToActivity(activity, intent);
    }

    private void showWarningDialog(Activity activity, Intent intent) {
        // Any earlier warning dialog is dismissed and dropped, so a repeated send replaces it
        // instead of stacking a second one.
        Dialog previousDialog = this.dialog;
        if (previousDialog != null) {
            if (previousDialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
        String title = activity.getString(R.string.add_attchment_failed_replace_title);
        // The negative button has no listener, so it and touches outside only close the dialog,
        // and no result is set.
        this.dialog = new AlertDialog.Builder(activity).setCancelable(true).setPositiveButton(R.string.confirm, (dialogInterface, i) -> confirmForward(activity, intent, dialogInterface, i)).setNegativeButton(R.string.no, null).setMessage(R.string.send_email_mms_popup_warning).create();
        this.dialog.setTitle(title);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show();
    }

    private void postWarningDialog(Activity activity, Intent intent) {
        // Skipped for a null intent, a null activity, or an activity that is finishing or
        // destroyed; otherwise the dialog is built on the UI thread.
        if (intent != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(() -> showWarningDialog(activity, intent));
        }
    }

    String getForwardInfo() {
        return this.forwardInfo;
    }

    int getPreviewDialogMode() {
        return this.previewDialogMode;
    }

    int getSharedMessageCount() {
        return this.sharedMessageCount;
    }

    public void initForwardParams(Intent intent) {
        if (intent == null) {
            CspLog.d("ConversationForwardDialogHelper", "initForwardParams but intent is null.");
            return;
        }
        this.sharedMessageCount = SafeInterfaceUtils.getIntentIntExtra(intent, "shared_message_count", 0);
        this.previewDialogMode = SafeInterfaceUtils.getIntentIntExtra(intent, "preview_dialog_mode", 0);
        this.forwardInfo = SafeInterfaceUtils.getIntentStringExtra(intent, "forward_conversation_info");
    }

    void notifyResultToActivity(Activity activity, Intent intent) {
        // Does nothing if either argument is null; the thread_id extra is only logged, as -1 when
        // absent.
        if (intent != null && activity != null) {
            CspLog.d("ConversationForwardDialogHelper", "notifyResultToActivityCalled threadId is : " + SafeInterfaceUtils.getIntentLongExtra(intent, "thread_id", -1L));
            // The confirmed intent itself carries the forward data back.
            activity.setResult(Activity.RESULT_OK, intent);
            // The result is set before finishing, so the calling screen receives it on return.
            SafeInterfaceUtils.finishSafely(activity);
        }
    }

    /**
     * Works when no dialog exists; the field is cleared either way, so a later warning starts
     * fresh.
     */
    public void dismissDialog() {
        Dialog currentDialog = this.dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    /**
     * Entry point for a forward, with the same null and lifecycle guard as the warning path; the
     * preview is shown on the UI thread.
     */
    public void onForwardRequest(Activity activity, Intent intent) {
        if (intent != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(() -> showForwardDialog(intent, activity));
        }
    }
}
