/*
 * Drives creation of a group chat from a list of participants: it shows a dialog for the group
 * name, then sends the create request through the background RCS transaction. In synchronous mode
 * the request returns the group id directly. In async mode a progress dialog appears and the
 * outcome arrives later through a GroupCreateCallback registered with RcsMmsManager. The input
 * dialog, progress dialog, callback and creating flag are shared between the dialog handlers and
 * that callback. showCreateGroupDialog must run before submitCreateGroup, because the submit paths
 * look up the field inside inputDialog.
 */
package com.android.rcs.ui;

import app.alvavio.ViewUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hihonor.android.widget.ErrorTipTextLayout;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureCompatTool;
import com.hihonor.feature.FeatureManager;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.EditTextWithSmiley;
import com.hihonor.mms.util.ActivityLauncher;
import com.hihonor.mms.util.StatisticalHelper;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import app.rcs3.FeatureFlags;
import app.rcs3.RcsMmsManager;

import java.util.List;

public class RcsGroupCreateControl {

    /**
     * Used for resources and toasts, and tested as an Activity before any dialog is shown or
     * dismissed.
     */
    private Context context;
    private AlertDialog inputDialog = null;
    private AlertDialog progressDialog = null;
    /**
     * The one callback this control keeps registered with RcsMmsManager; it is replaced each time
     * the dialog is shown and removed on dismiss or on a final result.
     */
    private GroupCreateCallback resultCallback = null;
    private GroupCreatedListener listener;
    /**
     * Set once an async create request is sent, so repeated positive taps send no second request;
     * cleared when a result arrives or the input dialog is dismissed.
     */
    private boolean creating = false;

    public RcsGroupCreateControl(@NonNull Context context, GroupCreatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A new progress dialog is built on every async submit and replaces the previous reference;
     * back or outside taps can cancel it.
     */
    private AlertDialog createProgressDialog(Context context) {
        AlertDialog alertDialog;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View dialogView = mInflater.inflate(R.layout.rcs_create_group_progress_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(true);
        alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Dialogs are shown or dismissed only when this is true, so a non-Activity context never gets
     * a dialog on screen.
     */
    private boolean isActivityAlive() {
        if (!(context instanceof Activity)) {
            return false;
        }

        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Returns null for a null or empty participant list, which showCreateGroupDialog treats as
     * failure. The field is prefilled with the default topic and selects all on focus, so typing
     * replaces it.
     */
    private AlertDialog createInputDialog(Context context, List<PeerInformation> participants) {
        AlertDialog alertDialog = null;
        if (participants != null && participants.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View dialogView = mInflater.inflate(R.layout.edit_dialog_with_error_tips, null);
            final EditTextWithSmiley editText =
                    (EditTextWithSmiley) dialogView.findViewById(R.id.common_modify);
            editText.setSingleLine(true);
            editText.append(context.getResources().getString(R.string.chat_topic_default));
            editText.setSelectAllOnFocus(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.chat_topic_hint);
            builder.setView(dialogView);
            // Null listeners here; the real click handlers are attached after show() in
            // showCreateGroupDialog.
            builder.setPositiveButton(context.getString(R.string.yes), null);
            builder.setNegativeButton(R.string.no, null);
            builder.setCancelable(true);
            alertDialog = builder.create();
            // Without the name check, input is cut at 32 characters and watched with limit 100;
            // with it, GroupNameFilter filters input and the watcher uses 101 plus an
            // ErrorTipClearer that drops a shown error tip on edit.
            if (!FeatureFlags.isGroupNameCheckEnabled()) {
                editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(32) });
                editText.addTextChangedListener(
                        new GroupNameInputUtils.LimitTextWatcher(alertDialog, 100));
            } else {
                editText.setFilters(new InputFilter[]{new GroupNameInputUtils.GroupNameFilter(alertDialog)});
                GroupNameInputUtils.LimitTextWatcher.ErrorTipCallback clearErrorTip =
                        new ErrorTipClearer(alertDialog);
                editText.addTextChangedListener(
                        new GroupNameInputUtils.LimitTextWatcher(alertDialog, 101, clearErrorTip));
            }
            editText.requestFocus();
            // The window mode is set before show(), which happens later in showCreateGroupDialog.
            alertDialog.getWindow().setSoftInputMode(37);
        }
        return alertDialog;
    }

    /**
     * Reads the typed name; an empty or whitespace-only name such as "   " becomes the default
     * topic string.
     */
    public void submitCreateGroup(EditTextWithSmiley editText, List<PeerInformation> participants) {
        if (editText == null) {
            return;
        }
        String groupName = editText.getText().toString();
        if (groupName.trim().length() == 0) {
            groupName = context.getString(R.string.chat_topic_default);
        }

        // When not logged in, no request is sent: the keyboard is hidden, the dialog closed and a
        // failure toast shown.
        if (!FeatureManager.getBackgroundRcsProfile().rcsIsLogin()) {
            CspLog.info("RcsGroupCreateControl", "showCreateGroupDialog rcsLogin state false");
            ActivityLauncher.hideSoftInput(context,
                    (EditTextWithSmiley) inputDialog.findViewById(R.id.common_modify));

            if (isActivityAlive()) {
                inputDialog.dismiss();
            }
            Toast.makeText(context,
                    context.getResources().getString(R.string.toast_creategroupfailed),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Async path, taken if either flag is on: the result is handled in GroupCreateCallback,
        // and the progress dialog shows again on each tap even when no new request is sent.
        if (FeatureFlags.isGroupNameCheckEnabled() || FeatureFlags.isAsyncGroupCreateEnabled()) {
            progressDialog = createProgressDialog(context);
            if (progressDialog != null && isActivityAlive()) {
                progressDialog.show();
            }
            if (!creating) {
                FeatureManager.getBackgroundRcsTransaction().createGroup(groupName,
                        FeatureCompatTool.getPeerInfomationLists(participants));
                creating = true;
            }
        } else {
            // Sync path: createGroup returns the group id, so the listener hears at once and the
            // callback is unregistered because no later result is awaited.
            String groupId = FeatureManager.getBackgroundRcsTransaction().createGroup(groupName,
                    FeatureCompatTool.getPeerInfomationLists(participants));
            if (listener != null) {
                listener.onGroupCreated(groupId);
            }

            RcsMmsManager.removeGroupCreatedListener(resultCallback);
            ActivityLauncher.hideSoftInput(context,
                    (EditTextWithSmiley) inputDialog.findViewById(R.id.common_modify));

            if (isActivityAlive()) {
                inputDialog.dismiss();
            }
        }
    }

    /**
     * Builds the dialog, swaps in a fresh result callback, shows the dialog only for a live
     * activity (otherwise unregisters and stops), then wires the buttons and dismiss handling.
     */
    public void showCreateGroupDialog(final List<PeerInformation> participants) {
        inputDialog = createInputDialog(context, participants);
        ViewUtils.hideTopPanelInMultiWindow(context, inputDialog);
        if (inputDialog == null) {
            CspLog.error("RcsGroupCreateControl", "showCreateGroupDialog create dialog fialed");
            return;
        }

        // Removing the earlier callback keeps at most one of this control's callbacks registered.
        if (resultCallback != null) {
            RcsMmsManager.removeGroupCreatedListener(resultCallback);
        }

        resultCallback = new GroupCreateCallback();
        RcsMmsManager.addGroupCreatedListener(resultCallback);
        if (isActivityAlive()) {
            inputDialog.show();
        } else {
            RcsMmsManager.removeGroupCreatedListener(resultCallback);
            return;
        }
        final EditTextWithSmiley editText =
                (EditTextWithSmiley) inputDialog.findViewById(R.id.common_modify);

        // Buttons exist only after show(); setting their listener directly replaces the dialog's
        // auto-dismiss, so a positive tap leaves the dialog open while the async result or an
        // error tip is pending.
        inputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitCreateGroup(editText, participants);
                    }
                });
        inputDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != inputDialog) {
                            ActivityLauncher.hideSoftInput(context,
                                    (EditTextWithSmiley) inputDialog.findViewById(
                                            R.id.common_modify));

                            if (isActivityAlive()) {
                                inputDialog.dismiss();
                            }
                        }
                    }
                });
        // Any dismissal, whether back, outside tap, cancel or success, resets creating and
        // unregisters the callback.
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                creating = false;
                RcsMmsManager.removeGroupCreatedListener(resultCallback);
            }
        });
    }

    /**
     * Handles the async result: it first closes the progress dialog and clears creating, then
     * branches on the response code.
     */
    public class GroupCreateCallback implements RcsMmsManager.GroupCreatedListener {

        @Override
        public void onGroupCreated(String groupId, boolean isCreatedSucess,
                                        int createResultRspCode, int failedResultType) {
            if (progressDialog != null && progressDialog.isShowing() && isActivityAlive()) {
                progressDialog.dismiss();
            }
            creating = false;
            // Code 200: reports the statistic, passes the id to the listener, unregisters and
            // closes the input dialog.
            if (createResultRspCode == 200) {
                StatisticalHelper.reportIncrementCount(context, 2328);
                if (listener != null) {
                    listener.onGroupCreated(groupId);
                }
                RcsMmsManager.removeGroupCreatedListener(resultCallback);

                if (inputDialog == null) {
                    return;
                }

                ActivityLauncher.hideSoftInput(context,
                        (EditTextWithSmiley) inputDialog.findViewById(R.id.common_modify));

                if (isActivityAlive()) {
                    inputDialog.dismiss();
                }
            } else if (createResultRspCode == 403
                    && failedResultType == 4 && isCreatedSucess) {
                ErrorTipTextLayout text =
                        (ErrorTipTextLayout)inputDialog.findViewById(R.id.common_modify_counter_error);
                text.setError(context.getResources()
                        .getString(R.string.groupname_cannot_use_note));
                StatisticalHelper.reportIncrementCount(context, 2329);
            } else {
                // Other results go to displayCreateFailedDialog; only when it returns true is the
                // callback removed and the input dialog closed, otherwise both stay as they are.
                boolean retVal = FeatureManager.getBackgroundRcsTransaction()
                    .displayCreateFailedDialog(RcsGroupCreateControl.this.context,
                        isCreatedSucess, createResultRspCode, failedResultType);

                if (retVal) {
                    RcsMmsManager.removeGroupCreatedListener(resultCallback);
                    if (inputDialog != null) {
                        ActivityLauncher.hideSoftInput(context,
                                (EditTextWithSmiley) inputDialog.findViewById(R.id.common_modify));
                        if (isActivityAlive()) {
                            inputDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the error tip under the name field; used as the watcher callback when the name check
     * is on.
     */
    private static class ErrorTipClearer implements GroupNameInputUtils.LimitTextWatcher.ErrorTipCallback {
        private AlertDialog dialog;

        public ErrorTipClearer(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void clearError() {
            if (dialog == null) {
                return;
            }
            View view = dialog.findViewById(R.id.common_modify_counter_error);
            // The instanceof test also covers a missing view, since findViewById then gives null.
            if (view instanceof ErrorTipTextLayout) {
                ((ErrorTipTextLayout) view).setError(null);
            }
        }
    }

    /**
     * Receives the id of a created group, in both the sync and async paths.
     */
    public interface GroupCreatedListener {
        public void onGroupCreated(String groupId);
    }
}
