package com.hihonor.linker.framework.core;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hihonor.linker.framework.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HookActivityTest {
    /** Standing in for the activity of a plug-in that is not loaded, it closes at once. */
    @Test
    public void standInForUnloadedPluginActivityFinishes() {
        Intent intent = new Intent().putExtra(Constants.KEY_IS_PLUGIN, "true")
                .putExtra(Constants.KEY_TARGET_PACKAGE, "com.example.smartsms")
                .putExtra(Constants.KEY_TARGET_ACTIVITY, "com.example.smartsms.CardActivity");

        HookActivity activity = Robolectric.buildActivity(HookActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
    }
}
