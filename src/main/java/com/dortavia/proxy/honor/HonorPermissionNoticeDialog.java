/*
 * Each create() call returns a new object. showDialog opens a page through the util processor from
 * DortaViaProcessorFactory, passing the value 6 and an empty Bundle. It does nothing when
 * MmsConfig reports the page as blocked or no processor is available.
 */
package com.dortavia.proxy.honor;

import android.app.Activity;
import android.os.Bundle;

import com.android.mms.MmsConfig;
import com.hihonor.linker.entry.api.IDortaViaUtilProcessor;
import com.dortavia.hwcontroller.DortaViaProcessorFactory;
import com.dortavia.proxy.PermissionNoticeDialogProxy;

public class HonorPermissionNoticeDialog implements PermissionNoticeDialogProxy {

    public static PermissionNoticeDialogProxy create() {
        return new HonorPermissionNoticeDialog();
    }

    @Override
    public void showDialog(Activity activity) {
        IDortaViaUtilProcessor processor = DortaViaProcessorFactory.getDortaViaUtilProcessor();
        if (!MmsConfig.isDortaViaPageBlocked() && processor != null) {
            processor.openDortaViaPage(activity, 6, new Bundle());
        }
    }

}
