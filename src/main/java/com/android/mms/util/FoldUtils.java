package com.android.mms.util;

import android.app.Activity;
import android.app.WindowConfiguration;

import com.android.mms.MmsApp;

/**
 * The window the app runs in on a foldable or large screen.
 */
public class FoldUtils {
    /** Whether the activity in front runs in a free-form (floating) window. */
    public static boolean isFreeformMode() {
        Activity activity = MmsApp.getAvailableActivity();
        if (activity == null) {
            return false;
        }
        return activity.getResources().getConfiguration().windowConfiguration.getWindowingMode()
                == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }
}
