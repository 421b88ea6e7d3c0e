// Stand-in for the vendor platform SDK's com.hihonor.android.content.ContextEx.
package com.hihonor.android.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;

public class ContextEx {
    public static Context createPackageContextAsUser(Context context, String packageName, int flags,
            UserHandle user) throws PackageManager.NameNotFoundException {
        return context.createPackageContextAsUser(packageName, flags, user);
    }
}
