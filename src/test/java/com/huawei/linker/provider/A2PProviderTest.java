package com.huawei.linker.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;

import com.hihonor.linker.entry.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class A2PProviderTest {
    /**
     * Without a service message plug-in another app learns that A2P is not supported; the switch
     * query and callers without a package get the error answer, and plain queries get nothing.
     */
    @Test
    public void callsAreAnsweredWithoutPlugin() {
        ContextUtils.setHostContext(RuntimeEnvironment.getApplication());
        A2PProvider provider = Robolectric.setupContentProvider(A2PProvider.class, "com.hihonor.mms.linker.a2p");

        Bundle anonymous = provider.call("queryA2p", null, null);
        assertEquals(1, anonymous.getInt("app_retst"));
        assertFalse(anonymous.containsKey("app_install"));

        shadowOf(provider).setCallingPackage("com.example.bank");
        Bundle notSupported = provider.call("queryA2p", null, null);
        assertEquals(0, notSupported.getInt("app_retst"));
        assertEquals(1, notSupported.getInt("app_install"));
        assertEquals(1, notSupported.getInt("Result"));

        Bundle a2pEnable = provider.call("a2pEnable", null, null);
        assertEquals(1, a2pEnable.getInt("app_retst"));
        assertFalse(a2pEnable.containsKey("app_install"));

        assertNull(provider.query(Uri.parse("content://com.hihonor.mms.linker.a2p/msg"), null, null, null, null));
    }
}
