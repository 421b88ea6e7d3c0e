/*
 * Hosts one download prompt on a transparent window, so only the dialog shows over what lies
 * beneath. onCreate builds and shows the dialog. Every way of closing it ends in the dismiss
 * listener, which finishes the activity, so the activity lives exactly as long as the dialog.
 * mDialog is the only state and is cleared after each dismissal.
 */
package com.dortavia.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.GrsConfig;
import com.dortavia.hwcontroller.DortaViaUtilControl;
import com.dortavia.util.DortaViaConstant;

public class DialogActivity extends HwBaseActivity {
    private AlertDialog mDialog;

    /**
     * Clears mDialog in both branches, but only a showing dialog is dismissed, which fires the
     * listener that finishes the activity; a null field makes repeat calls a no-op.
     */
    private void dismissDialog() {
        if (mDialog == null) {
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        } else {
            mDialog = null;
        }
    }

    private void showDownloadHwLeftDialog() {
        mDialog = new AlertDialog.Builder(this).setTitle(R.string.duoqu_notity)
                .setCancelable(true)
                .setMessage(R.string.duoqu_down_hwLife_3)
                .setPositiveButton(R.string.duoqu_down, (dialog, which) -> {
                    // A failed download start is only logged, so the dialog still closes below.
                    try {
                        DortaViaUtilControl.downLoadApp(this, DortaViaConstant.LIVES_APP_NAME,
                                GrsConfig.getDownloadUrl());
                    } catch (Exception e) {
                        CspLog.logError("xiaoyuan", "DialogActivity"
                                + " showDownloadHwLeftDialog PositiveButton error");
                    }
                    dismissDialog();
                })
                .setNegativeButton(R.string.duoqu_setting_cancel,
                        (dialog, which) -> dismissDialog())
                .setOnDismissListener(dialog -> {
                    // Also runs on back press or outside touch, since the dialog is cancelable; 0,
                    // 0 suppresses the exit animation.
                    finish();
                    overridePendingTransition(0, 0);
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            showDownloadHwLeftDialog();
        } catch (RuntimeException e) {
            CspLog.logError("xiaoyuan", "Show download dialog error");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }
}
