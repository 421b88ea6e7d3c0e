/*
 * Tracks two flags held in static fields and shared by every instance: whether the conversation
 * list screen is in the foreground, and whether the float MMS request has already been sent.
 * onResume marks the list visible only when the host activity is a ConversationList, then posts
 * the request to the main handler, and onPause clears visibility again. When the posted task runs
 * it checks visibility once more, sends the notifications and the receiver request, and sets the
 * enabled flag. After that, postFloatRequest posts nothing until setFloatRequestEnabled(false) is
 * called. The fragment also refreshes MmsConfig on configuration changes, can lock portrait
 * orientation, and consumes a one-shot "new_intent" extra.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.mms.MmsConfig;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.transaction.NotificationIntents;
import com.android.mms.ui.ConversationList;
import com.hihonor.mms.util.FloatMmsRequsetReceiver;
import com.hihonor.mms.util.MainHandler;
import safe.util.SafeInterfaceUtils;

/**
 * The Conversation List Fragment.
 */
public class ConversationListEnhancer extends BaseComposeFragment {
    /**
     * Monitor used by the accessors of conversationListVisible.
     */
    private final static Object lock = new Object();

    // Whether the conversation list is showing in the UI.
    private static boolean conversationListVisible = false;

    // The flag for sending the float mms request.
    private static boolean floatRequestEnabled = false;

    /**
     * Checks if is conversation list visible.
     *
     * @return boolean
     */
    public static boolean isConversationListVisible() {
        synchronized (lock) {
            return conversationListVisible;
        }
    }

    /**
     * Runs later on the main handler, so visibility is checked again because the fragment may have
     * paused between posting and running. Notification 1390 is sent only when NotificationIntents
     * reports it is disabled. The flag is set last, so it is set only when the request was
     * actually sent.
     */
    private void requestFloatMms() {
        if (isConversationListVisible()) {
            MessagingNotification.sendNotification(getContext(), 239);
            if (!NotificationIntents.getInstance().isEnabled()) {
                MessagingNotification.sendNotification(getContext(), 1390);
            }
            FloatMmsRequsetReceiver.request(getContext());
            setFloatRequestEnabled(true);
        }
    }

    public static void setConversationListVisible(boolean isVisible) {
        synchronized (lock) {
            conversationListVisible = isVisible;
        }
    }

    /**
     * Sets the float request enable.
     *
     * @param isEnabled the new float request enable
     */
    public static void setFloatRequestEnabled(boolean isEnabled) {
        floatRequestEnabled = isEnabled;
    }

    /**
     * A null activity clears the flag and a ConversationList host sets it; any other host leaves
     * the previous value unchanged.
     */
    private void updateConversationListState() {
        Activity activity = getActivity();
        if (activity == null) {
            setConversationListVisible(false);
        } else if (activity instanceof ConversationList) {
            setConversationListVisible(true);
        }
    }

    /**
     * Checks if is float request enabled.
     *
     * @return boolean
     */
    public static boolean isFloatRequestEnabled() {
        return floatRequestEnabled;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        MmsConfig.refreshConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // Portrait is requested only when the config asks for it and the fragment is already
        // attached to an activity.
        if (activity != null && MmsConfig.shouldLockPortrait()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setConversationListVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The state must be updated before the check below; otherwise onResume would still see the
        // false value left by onPause and would never post.
        updateConversationListState();
        if (isConversationListVisible()) {
            postFloatRequest();
        }
    }

    /**
     * Returns true once per intent: a missing extra defaults to true and is then overwritten with
     * false. For example, the first call returns true and a second call on the same intent returns
     * false. A null activity or a null intent returns false.
     */
    protected boolean handleNewIntent() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }

        if (SafeInterfaceUtils.getIntentBooleanExtra(intent, "new_intent", true)) {
            intent.putExtra("new_intent", false);
            return true;
        }
        return false;
    }

    /**
     * Post float request.
     */
    public void postFloatRequest() {
        // Once a request has gone out, nothing more is posted, even across resumes.
        if (floatRequestEnabled) {
            return;
        }
        // The work is deferred to the main handler, so the visibility test inside requestFloatMms
        // reflects the state when the task runs, not when it was posted.
        MainHandler.getInstance().post(() ->
                requestFloatMms()
        );
    }
}
