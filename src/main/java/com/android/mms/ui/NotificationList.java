package com.android.mms.ui;

import android.app.Activity;
import android.os.Bundle;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.HwBaseActivity;

/**
 * The second level list of the conversations of one kind (notifications of services, unread
 * messages...): the conversation list opened with that kind as its "running_mode".
 */
public class NotificationList extends ConversationList {
    private static final String TAG = "NotificationList";

    /** Opens the list of the conversations of the kind given over the activity. */
    public static void launch(Activity activity, int messageType) {
        if (activity == null) {
            CspLog.d(TAG, "launch activity is null.");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("running_mode", messageType);
        HwBaseActivity.startMmsActivity(activity, NotificationList.class, bundle);
    }

    /** Opens the list in place of the activity given, without transition. */
    public static void gotoNotificationListSplit(Activity activity, int messageType) {
        if (activity == null) {
            CspLog.d(TAG, "gotoNotificationListSplit activity is null.");
            return;
        }
        launch(activity, messageType);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
