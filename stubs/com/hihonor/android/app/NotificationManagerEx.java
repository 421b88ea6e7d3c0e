// Stand-in for the vendor platform SDK's com.hihonor.android.app.NotificationManagerEx.
package com.hihonor.android.app;

import android.app.NotificationManager;
import android.os.UserHandle;

public class NotificationManagerEx {
    public static void cancelAsUser(NotificationManager manager, String tag, int id, UserHandle user) {
        if (manager == null) {
            return;
        }
        if (user == null || user.getIdentifier() == UserHandle.myUserId()) {
            manager.cancel(tag, id);
        } else {
            manager.cancelAsUser(tag, id, user);
        }
    }
}
