package com.dortavia.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dortavia.setting.A2pSettingsPreferenceActivity;
import com.dortavia.util.DortaViaConstant;
import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.framework.core.PackageSource;
import com.hihonor.linker.framework.core.pm.LinkerPackageUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {
    private static void sendPackageRemoved(Context context, String pkg) {
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * When the phone removes the smart message plug-in the linker was using, the plug-in is
     * dropped and the service number settings close; removing another app changes nothing.
     */
    @Test
    public void removingPluginInUseClosesServiceNumberSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app registers the receiver as it starts, in a static field that outlives each test's
        // application: this test starts from a receiver of its own.
        Field receiver = AppInstallReceiver.class.getDeclaredField("sAppInstallReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        Linker.getInstance().tryAttachPlugin(context, false);
        PackageSource inUse = new PackageSource();
        inUse.setPkg(DortaViaConstant.SMART_SMS_PLUGIN_APK_PACKAGE_NAME);
        inUse.setSource(PackageSource.Source.ANDROID_SYSTEM_INSTALLED);
        LinkerPackageUtils.updateLinkerInstalledPackage(ContextUtils.getHostContext(), inUse);
        assertTrue(Linker.getInstance().isUsingInstalledPackage());
        A2pSettingsPreferenceActivity settings =
                Robolectric.buildActivity(A2pSettingsPreferenceActivity.class).setup().get();
        AppInstallReceiver.registerAppInstallReceiver();
        try {
            sendPackageRemoved(context, "com.example.other");
            assertFalse(settings.isFinishing());

            sendPackageRemoved(context, DortaViaConstant.SMART_SMS_PLUGIN_APK_PACKAGE_NAME);
            for (int i = 0; i < 100 && !settings.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(settings.isFinishing());
        } finally {
            AppInstallReceiver.unRegisterAppInstallReceiver();
        }
    }
}
