/*
 * Installs accessibility delegates on views so screen readers get a chosen class name and optional
 * content description, or see click and long-click flags cleared. The button helpers read a button
 * widget's accessibility class name once, cache it in a shared static field, and pass it to
 * setContentDescriptionAndClassName. Each call replaces any delegate already set on the view, so
 * the last call on a view wins.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

public class AccessibilityUtils {
    private static final String TAG = "AccessibilityUtils";

    /**
     * Stays null until the first button call fills it. Two threads racing here may both build a
     * button; the later write wins.
     */
    private static volatile String sButtonClassName = null;

    /**
     * disable click / LongClick
     * @param view target view
     * @param mask bit 1 disables click, bit 2 disables long click
     */
    public static void disableClickFlags(View view, final int mask) {
        // A mask of zero or less leaves the view untouched. Mask 3 (bits 1 and 2) clears both
        // flags.
        if (view != null && mask > 0) {
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                    if (host == null) {
                        return;
                    }
                    // The flags are cleared only when an accessibility event is populated, not
                    // when disableClickFlags runs, so the view stays clickable until then.
                    if ((mask & 1) > 0) {
                        host.setClickable(false); // click
                    }
                    if ((mask & 2) > 0) {
                        host.setLongClickable(false); // longclick
                    }
                    super.onPopulateAccessibilityEvent(host, event);
                }
            });
        }
    }

    public static void setContentDescriptionAndClassName(
            View view, final CharSequence className, final CharSequence description) {
        // A null description is allowed and keeps the view's own description; only the view and
        // the class name are required.
        if (view == null || className == null) {
            CspLog.d(TAG, "setContentDescriptionType params is null");
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(
                    View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Runs after super, so an empty description leaves the description that super
                // already copied from the view.
                if (!TextUtils.isEmpty(description)) {
                    info.setContentDescription(description);
                }
                if (info != null) {
                    info.setClassName(className);
                }
            }
        });
    }

    public static void setButtonClassName(Context context, View view) {
        if (context == null) {
            CspLog.d(TAG, "context of setAccessibilityTypeToButton is null");
            return;
        }
        // The first call builds a throwaway button only to read its class name, which later calls
        // reuse.
        if (sButtonClassName == null) {
            HwButton button = new HwButton(context);
            sButtonClassName = button.getAccessibilityClassName().toString();
        }
        // Passes a null description so that only the announced class name changes.
        setContentDescriptionAndClassName(view, sButtonClassName, null);
    }

    public static void setButtonClassNameWithDescription(
            Context context, View view, CharSequence description) {
        if (context == null) {
            CspLog.d(TAG, "context of setAccessibilityTypeToButton is null");
            return;
        }
        if (sButtonClassName == null) {
            HwButton button = new HwButton(context);
            sButtonClassName = button.getAccessibilityClassName().toString();
        }
        setContentDescriptionAndClassName(view, sButtonClassName, description);
    }

    /** Announces a clickable view of the activity, such as the SIM selector, as a button. */
    public static void applyAccessibility(Activity activity, View view) {
        // The activity serves as the context for the button lookup.
        setButtonClassName(activity, view);
    }
}
