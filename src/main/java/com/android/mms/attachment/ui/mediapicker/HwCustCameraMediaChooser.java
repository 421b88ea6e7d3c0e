/*
 * Base hooks that do nothing: the discard feature reports off, deletion and the disabled-view
 * update are empty, and the camera is never reported as disabled by policy.
 */
package com.android.mms.attachment.ui.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

public class HwCustCameraMediaChooser {
    public boolean isDiscardImageFeatureEnable() {
        return false;
    }

    public void deleteCapturedImage(Context context, Uri uri) {
    }

    /**
     * Returns false even for a non-null activity, so callers of this base class never see a policy
     * block.
     */
    public boolean isCameraDisabledByPolicy(Activity activity) {
        return false;
    }

    public void showCamerDisabledView(Activity activity, HwTextView tvView, HwButton openSettingBtn,
            boolean isEnablePermission) {
    }
}
