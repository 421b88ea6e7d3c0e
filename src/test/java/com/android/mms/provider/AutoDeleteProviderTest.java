package com.android.mms.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoDeleteProviderTest {
    private static final Uri URI = Uri.parse("content://com.hihonor.mms.autodelete");
    private static final String[] COLUMNS = {"pref_key_auto_delete", "pref_key_auto_delete_val", "show_time_based_auto_delete"};
    private ContentResolver resolver;

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = URI.getAuthority();
        Robolectric.buildContentProvider(AutoDeleteProvider.class).create(info);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The device management hides the automatic deletion and sets how long messages are kept; it reads both back. */
    @Test
    public void deviceManagementSetsAndReadsTheKeptTime() {
        ContentValues values = new ContentValues();
        values.put("show_time_based_auto_delete", 0);
        values.put("pref_key_auto_delete_val", 30);
        assertEquals("Inserted successfully", resolver.insert(URI, values).toString());

        try (Cursor cursor = resolver.query(URI, COLUMNS, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("0", cursor.getString(0));
            assertEquals("30", cursor.getString(1));
            assertEquals("0", cursor.getString(2));
        }
    }

    /** Nothing to set, or deletion shown where the phone does not support it, is refused. */
    @Test
    public void emptyOrUnsupportedSettingsAreRefused() {
        assertEquals("Error input fields", resolver.insert(URI, new ContentValues()).toString());
        ContentValues values = new ContentValues();
        values.put("show_time_based_auto_delete", 1);
        values.put("pref_key_auto_delete", 1);
        assertEquals("Error input fields", resolver.insert(URI, values).toString());
    }
}
