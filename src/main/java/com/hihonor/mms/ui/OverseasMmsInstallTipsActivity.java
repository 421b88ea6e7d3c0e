/*
 * Shows a notch-screen layout with a single-button alert; acknowledging it dismisses the dialog
 * and finishes the activity. The dialog is kept in a field so that onDestroy can dismiss it if the
 * activity ends while it is still on screen.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;
import safe.util.SafeInterfaceUtils;

public class OverseasMmsInstallTipsActivity extends Activity {

    private AlertDialog dialog;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.message_notch_screen);
        // Window, status bar and navigation bar are set up after the content view, so the helpers
        // work on the inflated layout.
        LayoutUtils.setupWindow(this);
        LayoutUtils.setupStatusBar(this);
        LayoutUtils.setupNavigationBar(this);
        AlertDialog ctipsDialog = new AlertDialog.Builder(this).setTitle(R.string.mms_remind_title)
                .setMessage(R.string.message_can_not_be_ussed)
                .setPositiveButton(R.string.encrypted_esms_user_know, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        if (dialogInterface == null)
                            return;
                        dialogInterface.dismiss();
                        SafeInterfaceUtils.finishActivitySafely(
                                OverseasMmsInstallTipsActivity.this);
                    }
                })
                .create();
        this.dialog = ctipsDialog;
        ActivityLauncher.showDialog(ctipsDialog);
    }

    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed would keep a window attached to a
        // dead activity.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
