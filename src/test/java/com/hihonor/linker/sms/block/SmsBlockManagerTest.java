package com.hihonor.linker.sms.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SmsBlockManagerTest {
    /**
     * The phone manager's ad block list, as its provider answers the calls the app makes.
     */
    public static class AdBlockListProvider extends ContentProvider {
        final Set<String> numbers = new HashSet<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            String number = extras.getString("BLOCK_PHONENUMBER");
            Bundle result = new Bundle();
            if ("checkPhoneNumBlockFromAd".equals(method)) {
                result.putBoolean("RESULT", numbers.contains(number));
            } else if ("addPhoneNumAdItem".equals(method)) {
                result.putInt("RESULT", numbers.add(number) ? 0 : -1);
            } else if ("removePhoneNumFromAdItem".equals(method)) {
                result.putInt("RESULT", numbers.remove(number) ? 0 : -1);
            }
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Blocking ads from a number puts it on the phone manager's list and says so; blocking it
     * again or unblocking a number not on the list fails with the matching message.
     */
    @Test
    public void adsFromNumberAreBlockedAndUnblocked() {
        Application app = RuntimeEnvironment.getApplication();
        AdBlockListProvider provider = Robolectric.setupContentProvider(AdBlockListProvider.class,
                "com.hihonor.systemmanager.AdvMsgBlockProvider");
        SmsBlockManager manager = SmsBlockManager.getInstance(app);

        manager.handleAdSmsBlockList(true, "1065000", app);
        assertTrue(provider.numbers.contains("1065000"));
        assertTrue(manager.isAddedAdSmsBlockList("1065000"));
        assertEquals("Ads from this number will be blocked", ShadowToast.getTextOfLatestToast());

        manager.handleAdSmsBlockList(true, "1065000", app);
        assertEquals("Could not block ads from this number", ShadowToast.getTextOfLatestToast());

        manager.handleAdSmsBlockList(false, "1065000", app);
        assertFalse(provider.numbers.contains("1065000"));
        assertEquals("Ads from this number are no longer blocked", ShadowToast.getTextOfLatestToast());

        manager.handleAdSmsBlockList(false, "1065000", app);
        assertEquals("Could not unblock ads from this number", ShadowToast.getTextOfLatestToast());
    }
}
