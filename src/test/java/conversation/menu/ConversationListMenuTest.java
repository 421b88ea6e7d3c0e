package conversation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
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

@RunWith(RobolectricTestRunner.class)
public class ConversationListMenuTest {
    @Test
    public void selectedConversationsAreDeletedOnceConfirmed() {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "first");
        ConversationListTest.receiveSms("+15557654321", "second");
        Activity activity = StartApp.launch().get();

        shadowOf(activity).clickMenuItem(R.id.delete_message);
        shadowOf(Looper.getMainLooper()).idle();
        ConversationListItem row = ConversationListTest.firstConversation(activity);
        String chosen = ((TextView) row.findViewById(R.id.from)).getText().toString();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.delete_selected_messages);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor left = activity.getContentResolver().query(Uri.parse("content://sms"),
                new String[] {"address"}, null, null, null)) {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            assertNotEquals(chosen, left.getString(0));
        }
    }
}
