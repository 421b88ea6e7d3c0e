/*
 * Creates the warning dialog shown when the user disagrees with the location service user
 * agreement. The warning text names both the confirm button and the agreement. The confirm button
 * calls the caller's listener. The cancel button has no listener of its own.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.mms.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dortavia.util.DortaViaUtils;

import java.util.Optional;

/**
 * show privacy disagree dialog.
 *
 * create for privacy disagree notice : show user agreement dialog.
 */
public class PrivacyDisagreeDialog {

    /**
     * The confirm label and the agreement name are the two format arguments, so the warning names
     * the same label as the positive button.
     */
    private String getUserAgreementWarning(Context context) {
        String userAgreementString =
                context.getString(R.string.location_service_user_agreement);
        return context.getString(R.string.location_service_disagree_warning,
                context.getString(R.string.button_confirm), userAgreementString);
    }

    /**
     * create dialog.
     * @param activity Activity
     * @param listener listener
     * @return alertDialog
     */
    public Optional<AlertDialog> createDisagreeDialog(Activity activity,
              DialogInterface.OnClickListener listener) {
        // Returns empty for a null activity or one that is reported destroyed, so no dialog is
        // built for a window that is gone.
        if (activity == null || DortaViaUtils.activityIsDestroy(activity)) {
            return Optional.empty();
        }
        final LayoutInflater factory = activity.getLayoutInflater();
        final View dialogView = factory.inflate(
                R.layout.privacy_policy_disagree_warning_dialog_layout, null);
        if (dialogView == null) {
            return Optional.empty();
        }
        // A layout without this id still gives a dialog, just without the warning text.
        HwTextView disagreeWaring = (HwTextView) dialogView.findViewById(R.id.notice_content);
        if (disagreeWaring != null) {
            disagreeWaring.setText(getUserAgreementWarning(activity));
        }

        // With a null listener the cancel button just closes the dialog, as AlertDialog does by
        // default. The dialog is created here but not shown.
        return Optional.ofNullable(new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setPositiveButton(R.string.button_confirm, listener)
                .setNegativeButton(R.string.duoqu_setting_cancel, null)
                .create());
    }
}
