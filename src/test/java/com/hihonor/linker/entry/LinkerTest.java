package com.hihonor.linker.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LinkerTest {
    /**
     * With no plug-in on the phone and none shipped, loading fails: the host hears so, gets no
     * processor factory and may try again.
     */
    @Test
    public void loadingWithoutPluginReportsFailureAndStaysRetryable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CountDownLatch attached = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean(true);
        Linker linker = Linker.getInstance();
        linker.attach(context, new Linker.Callback() {
            @Override
            public boolean isAllowPrivacy() {
                return true;
            }

            @Override
            public boolean isLinkerEnabled() {
                return true;
            }

            @Override
            public boolean isSupportLinkerFeature() {
                return true;
            }

            @Override
            public void onAttach(boolean isSuccess, String message) {
                success.set(isSuccess);
                attached.countDown();
            }

            @Override
            public void onUpdate() {
                attached.countDown();
            }
        });
        assertFalse(linker.isSupportA2P());

        linker.tryAttachPlugin(context, true);

        assertTrue(attached.await(10, TimeUnit.SECONDS));
        assertFalse(success.get());
        assertFalse(linker.isAttached());
        assertTrue(linker.isIdle());
        assertNull(linker.getProcessorFactory());
        assertEquals(0, linker.getFeature());
    }
}
