package conversation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mms.ui.ConversationListItem;
import com.android.mms.ui.ConversationListTest;
import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Host;
import start.StartApp;

/** Job 7 from the start: the list's menu marks conversations read, the selected ones or all of them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListReadTest {
    private static int unread(Activity activity, String address) {
        try (Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms"), new String[] {"_id"},
                address == null ? "read = 0" : "read = 0 AND address = ?",
                address == null ? null : new String[] {address}, null)) {
            return cursor.getCount();
        }
    }

    /** Runs the main looper while the background update the menu started has not reached the provider. */
    private static void waitUntilRead(Activity activity, String address) throws InterruptedException {
        for (int i = 0; i < 40 && unread(activity, address) > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void longPressSelectsTheRowThatMarkAsReadMarks() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "first");
        ConversationListTest.receiveSms("+15557654321", "second");
        Activity activity = StartApp.launch().get();

        ConversationListItem row = ConversationListTest.firstConversation(activity);
        String chosen = ((TextView) row.findViewById(R.id.from)).getText().toString();
        assertTrue(row.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox check = ConversationListTest.rowOf(activity, chosen).findViewById(R.id.list_item_check_box);
        assertTrue(check.isShown());
        assertTrue(check.isChecked());
        // The selection's items are what the menu shows now.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.mms_mark_as_read).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.mms_mark_as_read, 0));
        waitUntilRead(activity, chosen);

        assertEquals(0, unread(activity, chosen));
        assertEquals(1, unread(activity, null));
        // Marking ends the selection: the rows lose their check boxes.
        View box = ConversationListTest.firstConversation(activity).findViewById(R.id.list_item_check_box);
        assertFalse(box.isShown());
    }

    @Test
    public void markAllAsReadAsksFirst() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "first");
        ConversationListTest.receiveSms("+15557654321", "second");
        Activity activity = StartApp.launch().get();

        shadowOf(activity).clickMenuItem(R.id.mms_mark_all_as_read);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, unread(activity, null));

        shadowOf(activity).clickMenuItem(R.id.mms_mark_all_as_read);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilRead(activity, null);
        assertEquals(0, unread(activity, null));
    }
}
