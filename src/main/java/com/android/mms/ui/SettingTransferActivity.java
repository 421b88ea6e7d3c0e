/*
 * A pass-through activity that opens a settings screen and closes itself at once: the advanced
 * messaging preferences when MmsConfig reports them supported, otherwise the smart archive
 * settings.
 */
package com.android.mms.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.mms.MmsConfig;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.ui.SmartArchiveSettings;
import com.hihonor.mms.util.ActivityLauncher;

public class SettingTransferActivity extends HwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        if (MmsConfig.isAdvancedMessagingSupported()) {
            // The target is named by a class name string in this package, not by a class
            // reference.
            intent.setComponent(new ComponentName(this,
                    "com.android.mms.ui.AdvancedMessagingPreferenceActivity"));
        } else {
            Class targetClass = SmartArchiveSettings.class;
            intent.setClass(this, targetClass);
        }
        ActivityLauncher.launch(this, intent);
        // Finishing right after the launch keeps this activity out of the back stack.
        finish();
    }
}
