package com.huawei.hms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for an error of the phone's mobile services that the user can resolve (outside library,
 * not built here): resolving it starts the system screen that the intent names.
 */
public class ResolvableApiException extends ApiException {
    private static final long serialVersionUID = 1L;

    /** Status code: the user must change a setting first. */
    public static final int RESOLUTION_REQUIRED = 6;

    private final transient Intent resolution;

    public ResolvableApiException(String message, Intent resolution) {
        super(RESOLUTION_REQUIRED, message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        try {
            activity.startActivityForResult(resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
