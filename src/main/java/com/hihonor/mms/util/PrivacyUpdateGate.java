package com.hihonor.mms.util;

import android.app.ActivityThread;
import android.content.Context;
import android.os.UserHandle;
import android.view.accessibility.AccessibilityManager;

/**
 * What the notice and banner texts allow. With a screen reader on, links inside a text can't be
 * reached one by one, so the whole text acts as its link; a user other than the owner is kept from
 * the group details.
 */
public final class PrivacyUpdateGate {
    private PrivacyUpdateGate() {
    }

    /** A screen reader (touch exploration) is on. */
    public static boolean isAccessibilityEnabled() {
        Context context = ActivityThread.currentApplication();
        AccessibilityManager manager = context == null ? null : context.getSystemService(AccessibilityManager.class);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** The whole text of an update notice opens what its link opens. */
    public static boolean isEnabled() {
        return isAccessibilityEnabled();
    }

    /** The whole text of a banner opens its settings. */
    public static boolean isUpdateAllowed() {
        return isAccessibilityEnabled();
    }

    /** The app runs for a user other than the owner. */
    public static boolean isRestricted() {
        return UserHandle.myUserId() != UserHandle.USER_SYSTEM;
    }
}
