/*
 * Each create call builds a new wrapper holding its own PermissionNoticeDialog, and showDialog
 * forwards the given activity to that dialog.
 */
package com.dortavia.proxy.hw;

import android.app.Activity;

import com.hihonor.linker.ui.dialog.PermissionNoticeDialog;
import com.dortavia.proxy.PermissionNoticeDialogProxy;

public class HwPermissionNoticeDialog implements PermissionNoticeDialogProxy {
    private final PermissionNoticeDialog dialog;

    private HwPermissionNoticeDialog() {
        dialog = new PermissionNoticeDialog();
    }

    public static PermissionNoticeDialogProxy create() {
        return new HwPermissionNoticeDialog();
    }

    @Override
    public void showDialog(Activity context) {
        dialog.showDialog(context);
    }
}
