/*
 * Replaces the base hooks with real behaviour. It reads the discard-captured-media flag from the
 * custom MMS config and deletes a captured image, either straight from disk or through the content
 * resolver. It asks the device policy service whether the camera is disabled.
 * showCamerDisabledView uses that same policy check to choose the hint text and whether the
 * settings button is shown.
 */
package com.android.mms.attachment.ui.mediapicker;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

import java.io.File;

public class HwCustCameraMediaChooserImpl extends HwCustCameraMediaChooser {
    private static final String TAG = "HwCustCameraMediaChooserImpl";

    @Override
    public boolean isDiscardImageFeatureEnable() {
        return HwCustMmsConfigImpl.isEnableDiscardCapturedMedia();
    }

    @Override
    public void deleteCapturedImage(Context context, Uri uri) {
        // The config flag is checked again here, so nothing is deleted when the feature is off,
        // even if the caller skipped isDiscardImageFeatureEnable.
        if (context == null || !HwCustMmsConfigImpl.isEnableDiscardCapturedMedia() || uri == null) {
            return;
        }
        // File URIs are removed on disk by path; any other scheme is handed to the content
        // resolver.
        if ("file".equals(uri.getScheme())) {
            String imagePath = uri.getPath();
            if (TextUtils.isEmpty(imagePath)) {
                return;
            }
            File imageFile = new File(imagePath);
            if (imageFile.exists() && imageFile.canWrite()) {
                // deleteMediaFile is called with the same path only when File.delete returned
                // true; a failed delete skips it.
                if (imageFile.delete()) {
                    LayoutUtils.deleteMediaFile(context, imagePath);
                }
            }
        } else {
            // Provider errors of these three types are logged at debug level and swallowed, so the
            // caller gets no signal that deletion failed.
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (SQLiteException e) {
                CspLog.debug(TAG, "deleteCapturedImage Exception");
            } catch (IllegalArgumentException e) {
                CspLog.debug(TAG, "deleteCapturedImage IllegalArgumentException");
            } catch (SecurityException e) {
                CspLog.debug(TAG, "deleteCapturedImage SecurityException");
            }
        }
    }

    @Override
    public boolean isCameraDisabledByPolicy(Activity activity) {
        if (activity == null) {
            return false;
        }
        DevicePolicyManager devicePolicyManager = activity.getSystemService(DevicePolicyManager.class);
        // A null admin argument asks whether any active admin has disabled the camera.
        if (devicePolicyManager != null && devicePolicyManager.getCameraDisabled(null)) {
            return true;
        }
        return false;
    }

    @Override
    public void showCamerDisabledView(Activity activity, HwTextView tvView, HwButton openSettingBtn,
            boolean isEnablePermission) {
        boolean isCameraDisable = isCameraDisabledByPolicy(activity);
        if (openSettingBtn != null) {
            // Example: with isEnablePermission false and no policy block, the button is visible
            // and the text is the permission procedure; if either is true, the button is gone and
            // the policy text is shown.
            openSettingBtn.setVisibility(isEnablePermission || isCameraDisable ? View.GONE : View.VISIBLE);
        }
        if (tvView != null) {
            int stringRes = isEnablePermission || isCameraDisable ? R.string.camera_policy_text_view
                    : R.string.enable_permission_procedure_camera;
            tvView.setText(stringRes);
        }
    }
}
