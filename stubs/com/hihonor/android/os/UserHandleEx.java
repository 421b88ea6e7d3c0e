// Stand-in for the vendor platform SDK's com.hihonor.android.os.UserHandleEx: user ids and handles
// from android.os.UserHandle and the UserManager.
package com.hihonor.android.os;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;

public class UserHandleEx {
    public static final UserHandle OWNER = UserHandle.of(UserHandle.USER_SYSTEM);

    /** The label a clone ("parallel space") user carries. */
    public static final int CUSTOM_LABEL_CLONE = 1;

    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    /** Returns 1 when the user is a clone profile (a parallel space), 0 otherwise. */
    public static int getCustomLabel(int userId) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return 0;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        UserInfo info = userManager == null ? null : userManager.getUserInfo(userId);
        return info != null && info.isCloneProfile() ? CUSTOM_LABEL_CLONE : 0;
    }
}
