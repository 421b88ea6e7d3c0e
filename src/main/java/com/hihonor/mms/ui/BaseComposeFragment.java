package com.hihonor.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowInsets;

import com.android.mms.ui.IntentNavigator;

import java.util.HashMap;
import java.util.Optional;

/**
 * Base of the app's platform fragments: the navigator that starts pages for it, the intent it was
 * opened with, back handling, window insets, and the checks its subclasses share.
 */
public class BaseComposeFragment extends Fragment {
    private static final long FAST_CLICK_INTERVAL = 800L;

    private IntentNavigator controller;
    private Intent intent;
    private HashMap<String, String> locationInfo;
    private long lastClickTime;

    public void setController(IntentNavigator controller) {
        this.controller = controller;
    }

    public IntentNavigator getController() {
        return controller;
    }

    /**
     * Sets the intent this fragment works on, in place of its activity's.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * The intent this fragment works on: the one set, else its activity's, else an empty one.
     */
    public Intent getIntent() {
        if (intent != null) {
            return intent;
        }
        Activity activity = getActivity();
        if (activity != null && activity.getIntent() != null) {
            return activity.getIntent();
        }
        return new Intent();
    }

    /**
     * Keeps the location a permission request was asked for, to be sent once it is granted.
     */
    public void setLocationInfo(HashMap<String, String> locationInfo) {
        this.locationInfo = locationInfo;
    }

    public Optional<HashMap<String, String>> getLocationInfo() {
        return Optional.ofNullable(locationInfo);
    }

    /**
     * Back was asked for.
     *
     * @return true when this fragment consumed it; the default leaves it to the activity
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The window insets changed: they are handed to this fragment's views.
     */
    public void onWindowInsetsChanged(WindowInsets insets) {
        View view = getView();
        if (view != null && insets != null) {
            view.dispatchApplyWindowInsets(insets);
        }
    }

    /**
     * Closes the page that shows this fragment, through its navigator when it has one.
     *
     * @param animate false closes it without the exit transition
     */
    public void finishSelf(boolean animate) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (controller == null || !controller.canHandleFragment(this)) {
            activity.finish();
        }
        if (!animate) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public boolean isInLandscape() {
        return getActivity() != null && getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isInMultiWindowMode() {
        Activity activity = getActivity();
        return activity != null && activity.isInMultiWindowMode();
    }

    /**
     * True for a click that follows the last one too closely to be meant; the first click of a
     * series is remembered.
     */
    protected boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * True while this fragment is attached to a live activity.
     */
    public boolean isFragmentValid() {
        Activity activity = getActivity();
        return isAdded() && activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * In split mode: whether the right pane (this fragment) keeps the focus, as it does while its
     * views hold it.
     */
    public boolean isNeedToSelectedRightFragment() {
        View view = getView();
        return view != null && view.hasFocus();
    }

    /**
     * Whether a panel of this fragment must close before the page does; a plain fragment has no
     * panel, the compose screens tell theirs.
     */
    public boolean needHidePanel() {
        return false;
    }

    /**
     * Lays the fragment's views out again after the delay, in milliseconds.
     */
    public void scheduleLayoutUpdate(int delay) {
        View view = getView();
        if (view != null) {
            view.postDelayed(view::requestLayout, Math.max(delay, 0));
        }
    }

    /**
     * Whether RCS can be used changed: the menu shows again.
     */
    protected void updateRcsEnable() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }
}
