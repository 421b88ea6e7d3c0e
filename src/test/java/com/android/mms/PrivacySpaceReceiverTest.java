package com.android.mms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.UserManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacySpaceReceiverTest {
    /** When the parallel space's user is removed, the count of its unread messages goes back to none. */
    @Test
    public void removingTheParallelSpaceUserClearsItsUnreadCount() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(UserManager.class)).addProfile(0, 11,
                new UserInfo(11, "clone", null, 0, UserManager.USER_TYPE_PROFILE_CLONE));
        Settings.Global.putInt(app.getContentResolver(), "parallel_space_unread_sms", 3);

        new PrivacySpaceReceiver().onReceive(app,
                new Intent(Intent.ACTION_USER_REMOVED).putExtra(Intent.EXTRA_USER_HANDLE, 11));

        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "parallel_space_unread_sms", -1));
    }
}
