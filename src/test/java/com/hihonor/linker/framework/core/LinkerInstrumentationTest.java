package com.hihonor.linker.framework.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.hihonor.linker.framework.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkerInstrumentationTest {
    /**
     * A plug-in activity is started through one of the framework's placeholder names; while its
     * plug-in is not loaded, HookActivity stands in, and a class the host has is made as usual.
     */
    @Test
    public void placeholderOfUnloadedPluginBecomesHookActivity() throws Exception {
        LinkerInstrumentation instrumentation = new LinkerInstrumentation(
                PluginManager.getInstance(RuntimeEnvironment.getApplication()), new Instrumentation());
        ClassLoader loader = getClass().getClassLoader();
        Intent intent = new Intent().setClassName("com.hihonor.mms", "com.hihonor.linker.framework.StdActivity1")
                .putExtra(Constants.KEY_IS_PLUGIN, "true")
                .putExtra(Constants.KEY_TARGET_PACKAGE, "com.example.smartsms")
                .putExtra(Constants.KEY_TARGET_ACTIVITY, "com.example.smartsms.CardActivity");

        Activity activity = instrumentation.newActivity(loader, "com.hihonor.linker.framework.StdActivity1", intent);
        assertEquals(HookActivity.class, activity.getClass());

        Activity host = instrumentation.newActivity(loader, HookActivity.class.getName(), new Intent());
        assertEquals(HookActivity.class, host.getClass());
    }
}
