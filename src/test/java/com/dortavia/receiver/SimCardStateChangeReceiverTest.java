package com.dortavia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;

import com.android.mms.MmsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class SimCardStateChangeReceiverTest {
    private static void waitForSingleCard(boolean expected) throws InterruptedException {
        for (int i = 0; i < 100 && MmsConfig.hasSingleCardSubId() != expected; i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, MmsConfig.hasSingleCardSubId());
    }

    /** A SIM card put in or taken out is seen once the phone tells of it; airplane mode is not a SIM change. */
    @Test
    public void simChangeUpdatesActiveCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        MmsConfig.updateSimState(app);
        assertFalse(MmsConfig.hasSingleCardSubId());
        SimCardStateChangeReceiver.registerSimCardStateChangeReceiver();
        try {
            shadowOf(subscriptions).setActiveSubscriptionInfos(
                    SubscriptionInfoBuilder.newBuilder().setId(3).buildSubscriptionInfo());
            app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            assertFalse(MmsConfig.hasSingleCardSubId());

            app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
            shadowOf(Looper.getMainLooper()).idle();
            waitForSingleCard(true);
            assertEquals(3, MmsConfig.getSingleCardSubId());

            shadowOf(subscriptions).setActiveSubscriptionInfoList(null);
            app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
            shadowOf(Looper.getMainLooper()).idle();
            waitForSingleCard(false);
        } finally {
            SimCardStateChangeReceiver.unRegisterSimCardStateChangeReceiver();
        }
    }
}
