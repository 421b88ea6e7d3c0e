package com.android.mms.attachment.ui.mediapicker;

import android.hardware.Camera;

import com.hihonor.cspcommon.CspLog;

/**
 * Reads the parameters of an open camera without failing when the camera service refuses (it
 * throws when the camera was released or taken by another app).
 */
public final class CameraParametersHelper {
    private static final String TAG = "CameraParametersHelper";

    private CameraParametersHelper() {
    }

    /** The camera's parameters; null when there is no camera or they cannot be read now. */
    @SuppressWarnings("deprecation")
    public static Camera.Parameters getParametersSafely(Camera camera) {
        if (camera == null) {
            return null;
        }
        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            CspLog.w(TAG, "getParametersSafely: " + e.getClass().getSimpleName());
            return null;
        }
    }

    /** Sets the parameters; false when the camera refused them. */
    @SuppressWarnings("deprecation")
    public static boolean setParametersSafely(Camera camera, Camera.Parameters parameters) {
        if (camera == null || parameters == null) {
            return false;
        }
        try {
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            CspLog.w(TAG, "setParametersSafely: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
