package com.android.rcs.transaction;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.rcs2.RcsDatabaseUtil;

import com.android.mms.transaction.MessagingNotification;
import com.hihonor.mms.R;
import com.hihonor.mms.util.NotificationChannelUtils;
import com.hihonor.rcs.ui.RcsSettingsPreferenceActivity;

/**
 * The RCS notifications: that the RCS service refused the user's login, and those of group
 * conversations (one per conversation, as MessagingNotification tags them). It also keeps which
 * conversation is open, -2 when none.
 */
public class RcsMessagingNotification {
    /** The notification that the RCS login was refused. */
    public static final int LOGIN_FORBIDDEN_NOTIFICATION_ID = 790;

    private static final String TAG_THREAD = "thread:";

    private long activeThreadId = -2L;

    private long activeThreadType;

    /** Tells the user that the RCS login was refused; the notification opens the RCS settings. */
    public static void notifyLoginForbidden(Context context) {
        NotificationManager manager = context == null ? null : context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        Intent settings = new Intent(context, RcsSettingsPreferenceActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(LOGIN_FORBIDDEN_NOTIFICATION_ID, NotificationChannelUtils.newOtherChannelBuilder(context)
                .setSmallIcon(R.drawable.capsule_notification_icon)
                .setContentTitle(context.getString(R.string.rcs_login_forbidden_title))
                .setContentText(context.getString(R.string.rcs_login_forbidden_text))
                .setContentIntent(PendingIntent.getActivity(context, LOGIN_FORBIDDEN_NOTIFICATION_ID, settings,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }

    /** Takes away the new message notification of the group's conversation. */
    public static void cancelGroupNotification(Context context, String groupId) {
        NotificationManager manager = context == null ? null : context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        long threadId = RcsDatabaseUtil.getThreadIdByGroupId(context, groupId);
        if (threadId > 0) {
            manager.cancel(TAG_THREAD + threadId, MessagingNotification.NEW_MESSAGE_NOTIFICATION_ID);
        }
    }

    /** The open conversation, and its kind (3: a group), moved to another thread id. */
    public void updateThreadId(long threadId, long type) {
        updateActiveThread(threadId, type);
    }

    /** The conversation now open, -2 when none. */
    public void updateActiveThread(long threadId, long type) {
        activeThreadId = threadId;
        activeThreadType = type;
    }
}
