package conversation.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.mms.ui.ConversationListItem;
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
        ConversationListTestData.receiveSms("+15551234567", "first");
        ConversationListTestData.receiveSms("+15557654321", "second");
        Activity activity = StartApp.launch().get();

        shadowOf(activity).clickMenuItem(R.id.delete_message);
        shadowOf(Looper.getMainLooper()).idle();
        ConversationListItem row = ConversationListTestData.firstConversation(activity);
        System.out.println("row " + ((android.widget.TextView) row.findViewById(R.id.from)).getText());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.delete_selected_messages);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog " + shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor left = activity.getContentResolver().query(Uri.parse("content://sms"),
                new String[] {"body"}, null, null, null)) {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            System.out.println("left " + left.getString(0));
        }
    }
}
