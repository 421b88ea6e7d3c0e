/*
 * Declares showing a permission notice dialog on an Activity; createDialog() builds it through
 * HonorPermissionNoticeDialog.create() or HwPermissionNoticeDialog.create() by
 * DortaViaSwitcher.isHihonorDortaVia().
 */
package com.dortavia.proxy;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.dortavia.proxy.honor.HonorPermissionNoticeDialog;
import com.dortavia.proxy.hw.HwPermissionNoticeDialog;
import com.dortavia.util.DortaViaSwitcher;

public interface PermissionNoticeDialogProxy {
    @NonNull
    static PermissionNoticeDialogProxy createDialog() {
        return DortaViaSwitcher.isHihonorDortaVia() ? HonorPermissionNoticeDialog.create() : HwPermissionNoticeDialog.create();
    }

    void showDialog(Activity activity);
}
