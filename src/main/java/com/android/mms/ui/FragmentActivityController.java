package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.ActivityLauncher;

/**
 * The navigator of a page made of one fragment in its own activity (a preview, a download): the
 * pages it opens start as they are addressed, and the fragment closes its activity.
 */
public class FragmentActivityController implements IntentNavigator {
    private static final String TAG = "FragmentActivityController";

    private final Activity activity;

    private final Fragment fragment;

    public FragmentActivityController(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public boolean canHandleFragment(Fragment target) {
        // Only the page's own fragment closes the activity.
        if (target != fragment) {
            CspLog.w(TAG, "canHandleFragment: not the page's fragment");
            return false;
        }
        return ActivityHelper.SafeInterfaceUtils.finishActivitySafely(activity);
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent == null || activity == null) {
            return;
        }
        ActivityLauncher.startActivitySafely(activity, intent, "FragmentActivityController startActivity fail");
    }

    @Override
    public void startActivityForResultWithFlags(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    public void startActivityWithOptions(Intent intent, Bundle options) {
        if (intent == null || activity == null) {
            return;
        }
        activity.startActivity(intent, options);
    }

    @Override
    public void startFragmentActivityForResult(Fragment target, int requestCode, Intent input) {
        if (target != null && input != null && target.isAdded()) {
            target.startActivityForResult(input, requestCode);
        }
    }

    @Override
    public void setResult(Fragment target, int resultCode, Intent data) {
        Activity host = target != null && target.getActivity() != null ? target.getActivity() : activity;
        if (host != null) {
            host.setResult(resultCode, data);
        }
    }
}
