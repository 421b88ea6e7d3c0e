// Stand-in for the vendor platform SDK's com.hihonor.android.app.HiEventEx: a HiEvent that can carry
// the reporting app's package and version.
package com.hihonor.android.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HiEventEx extends HiEvent {
    public HiEventEx(int id) {
        super(id);
    }

    @Override
    public HiEventEx putString(String key, String value) {
        super.putString(key, value);
        return this;
    }

    @Override
    public HiEventEx putInt(String key, int value) {
        super.putInt(key, value);
        return this;
    }

    public HiEventEx putAppInfo(Context context) {
        if (context == null) {
            return this;
        }
        params.putString("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.putString("version", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.putString("version", "");
        }
        return this;
    }
}
