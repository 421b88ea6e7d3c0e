package conversation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.android.mms.ui.ConversationList;
import com.android.mms.ui.ConversationListFragment;
import com.android.mms.ui.ConversationListItem;
import com.android.mms.ui.ConversationListTest;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.control.DeleteThreadListener;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import start.Host;
import start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ConversationListMenuTest {
    private static int count(Activity activity, String where) {
        try (Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms"), new String[] {"_id"},
                where, null, null)) {
            return cursor.getCount();
        }
    }

    /** Runs the main looper while the background work started (queries, deletion) has not come back. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    /** Selects the first row, deletes it from the menu and hands back the dialog that asks, once shown. */
    private static AlertDialog deleteFirstRow(Activity activity, String[] chosen) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.delete_message);
        shadowOf(Looper.getMainLooper()).idle();
        ConversationListItem row = ConversationListTest.firstConversation(activity);
        chosen[0] = ((TextView) row.findViewById(R.id.from)).getText().toString();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.delete_selected_messages);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void selectedConversationsAreDeletedOnceConfirmed() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "first");
        ConversationListTest.receiveSms("+15557654321", "second");
        Activity activity = StartApp.launch().get();

        String[] chosen = new String[1];
        AlertDialog confirm = deleteFirstRow(activity, chosen);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> count(activity, null) == 1);

        try (Cursor left = activity.getContentResolver().query(Uri.parse("content://sms"),
                new String[] {"address"}, null, null, null)) {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            assertNotEquals(chosen[0], left.getString(0));
        }
        // The list takes touches again once the deletion's time is over.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(DeleteThreadListener.isDeleting());
    }

    /**
     * "Select all" selects every conversation and turns into "Deselect all", which clears the selection;
     * Delete is enabled only while something is selected.
     */
    @Test
    public void selectAllTurnsIntoDeselectAll() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "first");
        ConversationListTest.receiveSms("+15557654321", "second");
        Activity activity = StartApp.launch().get();
        ConversationListTest.firstConversation(activity);
        ConversationRecycleView list = ((ConversationListFragment) ((ConversationList) activity).getFragment())
                .getConversationListView();

        shadowOf(activity).clickMenuItem(R.id.delete_message);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.delete_selected_messages).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.selection_menu_select_all_title);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getSelectedCount());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(activity.getString(R.string.menu_deselect_all),
                menu.findItem(R.id.selection_menu_select_all_title).getTitle().toString());
        assertTrue(menu.findItem(R.id.delete_selected_messages).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.selection_menu_select_all_title);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getSelectedCount());
        menu = shadowOf(activity).getOptionsMenu();
        assertEquals(activity.getString(R.string.menu_select_all),
                menu.findItem(R.id.selection_menu_select_all_title).getTitle().toString());
        assertFalse(menu.findItem(R.id.delete_selected_messages).isEnabled());
    }

    /** A thread with a locked message asks about it too; answered No, the locked message stays. */
    @Test
    public void lockedMessageStaysWhenTheUserKeepsIt() throws Exception {
        Host.installProviders();
        ConversationListTest.receiveSms("+15551234567", "plain");
        ContentValues locked = new ContentValues();
        locked.put("address", "+15551234567");
        locked.put("body", "keep me");
        locked.put("type", 1);
        locked.put("locked", 1);
        locked.put("date", System.currentTimeMillis());
        Activity activity = StartApp.launch().get();
        activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), locked);

        AlertDialog confirm = deleteFirstRow(activity, new String[1]);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog lockedQuestion = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(confirm, lockedQuestion);
        assertEquals(activity.getString(R.string.deleting_lock_message),
                shadowOf(lockedQuestion).getMessage().toString());
        lockedQuestion.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> count(activity, "body = 'plain'") == 0);

        assertEquals(0, count(activity, "body = 'plain'"));
        assertEquals(1, count(activity, "body = 'keep me'"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }
}
