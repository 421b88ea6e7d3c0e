package com.android.mms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selleza.SelleZaManager;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PrivacySpaceReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.installProviders();
    }

    /** A message received into the inbox at the given address, with the given columns. */
    private void receive(Uri inbox, String body, String column, int value) {
        ContentValues values = new ContentValues();
        values.put("address", "+15550001111");
        values.put("body", body);
        values.put(column, value);
        app.getContentResolver().insert(inbox, values);
    }

    private int count(String body) {
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), null, "body = ?",
                new String[] {body}, null)) {
            return cursor.getCount();
        }
    }

    /** When the parallel space's user is removed, its messages go and the count of its unread messages goes back to none. */
    @Test
    public void removingTheParallelSpaceUserRemovesItsMessagesAndClearsItsUnreadCount() {
        shadowOf(app.getSystemService(UserManager.class)).addProfile(0, 11,
                new UserInfo(11, "clone", null, 0, UserManager.USER_TYPE_PROFILE_CLONE));
        Settings.Global.putInt(app.getContentResolver(), "parallel_space_unread_sms", 3);
        Uri inbox = Uri.parse("content://sms/inbox");
        receive(inbox, "For the owner", "read", 0);
        receive(SelleZaManager.appendParaSpaceFlag(inbox), "For the clone", "read", 0);

        new PrivacySpaceReceiver().onReceive(app,
                new Intent(Intent.ACTION_USER_REMOVED).putExtra(Intent.EXTRA_USER_HANDLE, 11));

        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "parallel_space_unread_sms", -1));
        assertEquals(0, count("For the clone"));
        assertEquals(1, count("For the owner"));
    }

    /** When the user of the privacy space is removed, the privacy messages go and the others stay. */
    @Test
    public void removingThePrivacyUserRemovesThePrivacyMessages() {
        Uri inbox = Uri.parse("content://sms/inbox");
        receive(inbox, "Private note", "privacy_mode", 2);
        receive(inbox, "Plain note", "privacy_mode", 0);

        new PrivacySpaceReceiver().onReceive(app,
                new Intent(Intent.ACTION_USER_REMOVED).putExtra(Intent.EXTRA_USER_HANDLE, UserHandle.myUserId()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count("Private note"));
        assertEquals(1, count("Plain note"));
    }
}
