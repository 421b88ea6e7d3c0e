package app.rcs3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;
import android.provider.Settings;

import com.hihonor.rcs.CarrierConfigChangeBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * RCS is on only on a device that ships it with the user's switch on, and the screens hear it
 * switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {
    @Test
    public void rcsFollowsDeviceAndSwitchAndTellsListeners() {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "hn_rcs_switcher", 1);
        FeatureFlags.refreshStatus();
        assertFalse(FeatureFlags.isRcsOn());

        SystemProperties.set("msc.config.rcs_product", "true");
        SystemProperties.set("msc.config.rcs_vendor", "true");
        FeatureFlags.refreshStatus();
        assertTrue(FeatureFlags.isRcsOn());

        List<Boolean> heard = new ArrayList<>();
        CarrierConfigChangeBroadcastReceiver.CarrierConfigListener listener = heard::add;
        FeatureFlags.addListener(listener);
        FeatureFlags.updateSwitchState(0);
        FeatureFlags.removeListener(listener);

        assertFalse(FeatureFlags.isRcsOn());
        assertEquals(List.of(true), heard);
    }
}
