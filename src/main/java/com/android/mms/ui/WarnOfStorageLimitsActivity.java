/*
 * Shows a storage-limits warning as a dialog over an otherwise empty activity, offering to open
 * the messaging settings or to dismiss. The settings button, the dismiss button, cancel and
 * dismiss all call finish, so the activity ends when its dialog goes.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.ActivityLauncher;

public class WarnOfStorageLimitsActivity extends HwBaseActivity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        AlertDialog.Builder builder = new AlertDialog.Builder(WarnOfStorageLimitsActivity.this);
        builder.setMessage(R.string.storage_limits_message)
                .setPositiveButton(R.string.storage_limits_setting,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Opens the messaging settings screen, then ends this activity so
                                // it does not stay behind the settings.
                                Intent intent = new Intent(
                                        WarnOfStorageLimitsActivity.this,
                                        MessagingPreferenceActivity.class);
                                WarnOfStorageLimitsActivity.this.startActivity(intent);
                                WarnOfStorageLimitsActivity.this.finish();
                            }
                        })
                .setNegativeButton(R.string.storage_limits_setting_dismiss,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                WarnOfStorageLimitsActivity.this.finish();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        WarnOfStorageLimitsActivity.this.finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        WarnOfStorageLimitsActivity.this.finish();
                    }
                });

        Dialog dialog = builder.create();
        ActivityLauncher.showDialog(dialog);
        // Back and outside touches cancel the dialog, which goes through onCancel and finishes the
        // activity.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }
}
