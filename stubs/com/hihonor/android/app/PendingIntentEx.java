// Stand-in for the vendor platform SDK's com.hihonor.android.app.PendingIntentEx: a pending intent that
// starts an activity as the given user.
package com.hihonor.android.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

public class PendingIntentEx {
    public static PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags,
            Bundle options, UserHandle user) {
        Context userContext = user == null || user.getIdentifier() == UserHandle.myUserId()
                ? context : context.createContextAsUser(user, 0);
        return PendingIntent.getActivity(userContext, requestCode, intent, flags, options);
    }
}
