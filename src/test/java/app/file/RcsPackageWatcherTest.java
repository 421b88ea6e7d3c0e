package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import app.rcs3.FeatureFlags;
import app.rcs3.RcsMmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rcs.RcsFeatureEnabler;
import start.Host;

/**
 * RCS events (job 21): when the RCS service's package is removed, below the version the app last
 * saw, the message ids that service gave are reset and a resync with it is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RcsPackageWatcherTest {
    private static final Uri CHAT = Uri.parse("content://rcsim/chat");

    private long sdkId(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(CHAT, new String[] {"sdk_sms_id"}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void removedRcsServiceResetsItsMessageIds() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        SystemProperties.set("msc.config.rcs_product", "true");
        SystemProperties.set("msc.config.rcs_vendor", "true");
        Settings.Secure.putInt(resolver, "hn_rcs_switcher", 1);
        // The device's RCS support is read once per process: this test reads it anew.
        ReflectionHelpers.setStaticField(RcsFeatureEnabler.class, "instance", null);
        FeatureFlags.refreshStatus();
        Host.installProviders();
        ContentValues message = new ContentValues();
        message.put("address", "+15550101");
        message.put("body", "hello");
        message.put("sdk_sms_id", 7);
        resolver.insert(CHAT, message);
        Settings.System.putInt(resolver, "hn_rcs_version_code", 5);
        RcsMmsManager manager = new RcsMmsManager(app);
        manager.initRcs();

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.fromParts("package", "com.hihonor.rcsserviceapplication", null)));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 40 && sdkId(resolver) != 0; i++) {
            Thread.sleep(50);
        }
        manager.release();

        assertEquals(0, sdkId(resolver));
        assertEquals(0, Settings.System.getInt(resolver, "hn_rcs_version_code", -1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sync_data_to_sdk", false));
    }
}
