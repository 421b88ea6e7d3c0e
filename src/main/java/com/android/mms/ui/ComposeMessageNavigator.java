/*
 * Sends intents to ComposeMessageActivity. Each launch sets the component itself, then starts
 * through the hosting fragment while it is attached, and otherwise through the application
 * context. Results are set on the fragment's activity or on the stored one, and finishing is
 * allowed only for the stored fragment.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.ActivityLauncher;

/**
 * IntentNavigator implementation for launch the ComposeMessageActivity
 */

public class ComposeMessageNavigator implements IntentNavigator {

    private Activity activity;
    /**
     * Null means the home page (see startActivityWithOptions), where launches go through the
     * application context.
     */
    private Fragment fragment;

    public ComposeMessageNavigator(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void startActivityWithOptions(Intent intent, Bundle options) {
        if (intent == null) {
            return;
        }

        // Replaces any component already in the intent, so every launch opens
        // ComposeMessageActivity.
        intent.setComponent(new ComponentName(activity, ComposeMessageActivity.class));
        boolean isHomePage = (fragment == null);
        if (!isHomePage && fragment.isAdded()) {
            fragment.startActivity(intent, options);
        } else {
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK
            // also drops the task's existing activities. Flags the caller already set are kept.
            int flags = intent.getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            MmsApp
                    .getApplication().getApplicationContext().startActivity(intent, options);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Unlike startActivityWithOptions, this does nothing when there is no fragment.
        if (intent == null || fragment == null) {
            return;
        }
        intent.setComponent(new ComponentName(activity, ComposeMessageActivity.class));
        if (fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            Context context = MmsApp.getApplication().getApplicationContext();
            ActivityLauncher.startActivitySafely(context, intent, "startComposeMessage startActivity fail");
        }
    }

    @Override
    public void startFragmentActivityForResult(Fragment fragment, int requestCode, Intent data) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().setResult(requestCode, data);
    }

    @Override
    public void startActivityForResultWithFlags(Intent data, int actEnterAnim, int actExitAnim) {
        // The transition is overridden right after the launch so it applies to that launch.
        startActivity(data);
        if (activity != null) {
            activity.overridePendingTransition(actEnterAnim, actExitAnim);
        }
    }

    @Override
    public boolean canHandleFragment(Fragment fragment) {
        // Only the stored fragment may finish the activity, and the result is whatever the finish
        // call reports.
        if (fragment != this.fragment) {
            CspLog.warn("ControllerImpl", "finishFragment input not equals mFragment");
            return false;
        }
        return ActivityHelper.SafeInterfaceUtils.finishActivitySafely(this.activity);
    }

    @Override
    public void setResult(Fragment fragment, int resultCode, Intent data) {
        // Prefers the given fragment's activity and falls back to the stored activity. Nothing is
        // set if both are null.
        Activity host = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity;
        if (host != null) {
            host.setResult(resultCode, data);
        }
    }
}
