package com.hihonor.rcs.caas.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RCS events (job 21): when the carrier's configuration changes, the receiver the manifest
 * declares turns RCS on or off as the carrier says and tells the screens that listen.
 */
@RunWith(RobolectricTestRunner.class)
public class CaasCarrierConfigChangeReceiverTest {
    @Test
    public void carrierConfigTurnsRcsOnAndTellsListeners() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        PersistableBundle config = new PersistableBundle();
        config.putString("hn_rcs_enabler", "true");
        config.putString("rcs_capability_provider", "1");
        CarrierConfigManager carrierConfig = app.getSystemService(CarrierConfigManager.class);
        shadowOf(carrierConfig).setConfigForSubId(SubscriptionManager.getSubscriptionId(0), config);
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener listener = heard::add;
        CarrierConfigChangeBroadcastReceiver.addListener(listener);

        app.sendBroadcast(new Intent(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED).putExtra("phone", 0));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(20);
        }
        CarrierConfigChangeBroadcastReceiver.removeListener(listener);

        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "hn_rcs_enabler", 0));
        assertFalse(heard.isEmpty());
        assertFalse(heard.contains(false));
    }
}
