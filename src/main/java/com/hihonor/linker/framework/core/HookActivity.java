/*
 * Placeholder activity that logs a warning and finishes at once, restoring no saved state;
 * LinkerInstrumentation creates it when a requested plugin activity class cannot be loaded.
 */
package com.hihonor.linker.framework.core;

import android.app.Activity;
import android.os.Bundle;

import com.hihonor.cspcommon.LogUtils;

public class HookActivity extends Activity {
    private static final String TAG = "HookActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        LogUtils.warn(TAG, "No activity found,run as monkey or test");
        finish();
    }
}
