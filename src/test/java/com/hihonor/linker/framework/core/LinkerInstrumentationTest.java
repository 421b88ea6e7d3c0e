package com.hihonor.linker.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.hihonor.linker.framework.constant.Constants;
import com.hihonor.linker.framework.core.dispatch.ActivityDispatch;
import com.hihonor.linker.framework.core.plugin.IPluinApk;

import java.lang.reflect.Proxy;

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

    /** A plug-in activity of each launch mode is started under a placeholder that the app declares with that mode. */
    @Test
    public void pluginActivitiesGoToDeclaredPlaceholders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityDispatch dispatch = new ActivityDispatch();
        int[] modes = {ActivityInfo.LAUNCH_MULTIPLE, ActivityInfo.LAUNCH_SINGLE_TOP, ActivityInfo.LAUNCH_SINGLE_TASK,
            ActivityInfo.LAUNCH_SINGLE_INSTANCE};
        for (int mode : modes) {
            ActivityInfo declared = new ActivityInfo();
            declared.launchMode = mode;
            declared.theme = android.R.style.Theme_Material_Light;
            // The plug-in's side: the activity it declares, its resources, and the host it runs in.
            IPluinApk plugin = (IPluinApk) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPluinApk.class}, (proxy, method, args) -> "getActivityInfo".equals(method.getName())
                    ? declared : "getResources".equals(method.getName()) ? app.getResources() : app);
            Intent intent = new Intent().setClassName("com.example.smartsms", "com.example.smartsms.Card" + mode);

            assertTrue(dispatch.disPatch(intent, plugin));
            assertEquals(mode, app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
        }
    }
}
