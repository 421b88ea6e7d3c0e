package app.batchdelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.conversation2.SearchCursorAdapterTest;
import app.message.MessageUris;

import com.hihonor.mms.R;
import com.android.mms.ui.ConversationListTest;
import com.android.mms.ui.SearchMessageListItem;
import com.hihonor.recycle.RecycleListActivity;

import app.recycle.ui.RecycleBinTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import start.StartApp;

/** Job 17: a message found by the list's search is selected and deleted from the results; it goes to the bin. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeleteOperationTest {
    private static View result(Activity activity) {
        RecyclerView results = activity.findViewById(R.id.recycler_search);
        for (int i = 0; results != null && i < results.getChildCount(); i++) {
            if (results.getChildAt(i) instanceof SearchMessageListItem) {
                return results.getChildAt(i);
            }
        }
        return null;
    }

    private static int count(Context context, Uri uri, String body) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, "body = ?", new String[] {body}, null)) {
            return cursor == null ? -1 : cursor.getCount();
        }
    }

    @Before
    public void setUp() throws Exception {
        RecycleBinTest.startWithEmptyBin();
    }

    @Test
    public void messageDeletedFromSearchResultsGoesToTheBin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = StartApp.launch().get();
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, "5551234");
        values.put(Telephony.Sms.BODY, "The keys are under the mat");
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);

        SearchCursorAdapterTest.search(activity, "keys", "The keys are under the mat");
        deleteFirstResult(activity);
        for (int i = 0; i < 40 && count(context, Telephony.Sms.CONTENT_URI, "The keys are under the mat") > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, count(context, Telephony.Sms.CONTENT_URI, "The keys are under the mat"));
        assertEquals(1, count(context, MessageUris.recycleMessagesUri, "The keys are under the mat"));
    }

    /**
     * The recycle bin ("Recently deleted") searches its own messages: it finds the binned message, not the
     * live one that holds the same word; deleted from the results, the message leaves the bin for good.
     */
    @Test
    public void messageFoundInTheBinIsClearedFromTheBin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity list = StartApp.launch().get();
        ConversationListTest.receiveSms("5559876", "The parcel came today");
        ContentValues values = new ContentValues();
        values.put("address", "5551234");
        values.put("body", "Old parcel note");
        values.put("date", System.currentTimeMillis());
        context.getContentResolver().insert(MessageUris.recycleMessagesUri, values);

        list.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOptionsMenu().performIdentifierAction(R.id.mms_cell_recycle_list, 0);
        Activity bin = Robolectric.buildActivity(RecycleListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        SearchCursorAdapterTest.search(bin, "parcel", "Old parcel note");
        assertNull(StartApp.find(bin.getWindow().getDecorView(), "The parcel came today"));

        deleteFirstResult(bin);
        for (int i = 0; i < 40 && count(context, MessageUris.recycleMessagesUri, "Old parcel note") > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, count(context, MessageUris.recycleMessagesUri, "Old parcel note"));
        assertEquals(1, count(context, Telephony.Sms.CONTENT_URI, "The parcel came today"));
    }

    /** Presses the first result long, which selects it; the bar counts it and its Delete asks first, then deletes. */
    private static void deleteFirstResult(Activity activity) throws InterruptedException {
        View row = result(activity);
        assertNotNull(row);
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting keeps the search open: the results stay on screen.
        assertTrue(row.isShown());
        View count = StartApp.find(activity.getWindow().getDecorView(), "1 selected");
        int[] at = new int[2];
        count.getLocationInWindow(at);
        assertTrue(at[1] >= 0);
        View delete = activity.findViewById(R.id.delete_selected_messages);
        assertTrue(delete.isShown());
        delete.performClick();
        for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
