package com.hihonor.linker.framework.core.pm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.hihonor.linker.framework.Configuration;
import com.hihonor.linker.framework.core.PackageSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class LinkerPackageInstallerTest {
    private static final String PLUGIN = "com.example.smartsms";

    private static final byte[] CERT = {1, 2, 3, 4, 5};

    private static void installPlugin(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        info.setLongVersionCode(7);
        info.signatures = new Signature[] {new Signature(CERT)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PLUGIN;
        info.applicationInfo.sourceDir = "/data/app/smartsms.apk";
        Bundle metaData = new Bundle();
        metaData.putString("LinkerModule", "dortavia");
        metaData.putString("LinkerEntry", "com.example.smartsms.Entry");
        metaData.putInt("LinkerBaseSdkApiVersion", 2);
        metaData.putString("LinkerUiFeature", "0b101");
        info.applicationInfo.metaData = metaData;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void installedPluginWithTrustedSignatureIsUsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installPlugin(context);

        LinkerPackageInstaller.getInstance().init(context,
                Configuration.build().setSdkAPiVersion(2).add(PLUGIN, sha256(CERT)));

        PackageSource source = LinkerPackageInstaller.getInstance().getAvailablePkg().get(0);
        assertEquals(PackageSource.Source.ANDROID_SYSTEM_INSTALLED, source.getSource());
        assertEquals(PLUGIN, source.getPkg());
        assertEquals("dortavia", source.getModuleName());
        assertEquals("com.example.smartsms.Entry", source.getLinkerEntry());
        assertEquals(7, source.getPackageVersion());
        assertEquals(5, source.getFeature());
    }

    @Test
    public void pluginWithOtherSignatureOrNewerApiIsRejected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installPlugin(context);

        LinkerPackageInstaller.getInstance().init(context, Configuration.build().setSdkAPiVersion(2)
                .add(PLUGIN, sha256(new byte[] {9})).setContainPlugin(true));
        assertEquals(PackageSource.Source.PRESET, LinkerPackageInstaller.getInstance().getAvailablePkg().get(0).getSource());

        LinkerPackageInstaller.getInstance().init(context, Configuration.build().setSdkAPiVersion(1)
                .add(PLUGIN, sha256(CERT)).setContainPlugin(true));
        assertEquals(PackageSource.Source.PRESET, LinkerPackageInstaller.getInstance().getAvailablePkg().get(0).getSource());
    }
}
