// Stand-in for the vendor platform SDK's com.hihonor.android.os.Build: the vendor OS API level, read
// from the system property that carries it.
package com.hihonor.android.os;

import android.os.SystemProperties;

public class Build {
    public static class VERSION {
        public static final int MAGIC_SDK_INT = SystemProperties.getInt("ro.build.magic_api_level", 0);
    }
}
