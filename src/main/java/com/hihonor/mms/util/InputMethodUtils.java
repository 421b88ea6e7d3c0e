package com.hihonor.mms.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard of a screen.
 */
public final class InputMethodUtils {
    private InputMethodUtils() {
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showSoftInput(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager manager = activity.getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
