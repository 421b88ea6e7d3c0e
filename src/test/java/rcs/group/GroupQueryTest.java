package rcs.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.mms.data.Recipients;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Host;

/**
 * The data of the group chat screens (job 19): the group list, a group's members and deleting
 * group chats, read from and written to the RCS tables of the telephony host.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupQueryTest {
    private static final Uri GROUPS = Uri.parse("content://rcsim/rcs_groups");
    private static final Uri MEMBERS = Uri.parse("content://rcsim/rcs_group_members");
    private static final Uri MESSAGES = Uri.parse("content://rcsim/rcs_group_message");

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Host.installProviders();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        addGroup(11, "group-a", "Family", 100, 1);
        addGroup(12, "group-b", "Work", 300, 1);
        addGroup(13, "group-c", "Old", 200, 3);
        addMember(11, "+15550001");
        addMember(11, "+15550002");
        addMember(12, "+15550003");
        ContentValues message = new ContentValues();
        message.put("thread_id", 11);
        message.put("body", "hello");
        resolver.insert(MESSAGES, message);
    }

    private void addGroup(long threadId, String name, String subject, long date, int status) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("name", name);
        values.put("subject", subject);
        values.put("date", date);
        values.put("status", status);
        resolver.insert(GROUPS, values);
    }

    private void addMember(long threadId, String number) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("rcs_id", number);
        resolver.insert(MEMBERS, values);
    }

    private List<String> queryGroupList(boolean includeEnded) throws InterruptedException {
        List<String> names = new ArrayList<>();
        boolean[] done = {false};
        AsyncQueryHandler handler = new AsyncQueryHandler(resolver) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                assertEquals(1701, token);
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(cursor.getColumnIndex("name")));
                }
                cursor.close();
                done[0] = true;
            }
        };
        ConversationQueryService.getInstance().startGroupQuery(handler, 1701, context, 200, includeEnded);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done[0]);
        return names;
    }

    private int count(Uri uri, long threadId) {
        try (Cursor cursor = resolver.query(uri, null, "thread_id = ?", new String[] {String.valueOf(threadId)},
                null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void groupListShowsNewestFirstWithoutEndedGroups() throws InterruptedException {
        assertEquals(Arrays.asList("group-b", "group-a"), queryGroupList(false));
        assertEquals(Arrays.asList("group-b", "group-c", "group-a"), queryGroupList(true));
    }

    @Test
    public void recipientsAreTheGroupMembers() {
        Recipients recipients = new ContactCache().getRecipients("group-a", true, context);
        assertEquals(Arrays.asList("+15550001", "+15550002"), Arrays.asList(recipients.getNumbers()));
        assertEquals(0, new ContactCache().getRecipients("unknown", true, context).size());
    }

    @Test
    public void deletingGroupChatsRemovesTheirRows() {
        ConversationQueryService service = ConversationQueryService.getInstance();
        assertTrue(service.deleteThreadsOnce(context, Arrays.asList(11L), null, -1));
        assertEquals(0, count(GROUPS, 11));
        assertEquals(0, count(MEMBERS, 11));
        assertEquals(0, count(MESSAGES, 11));
        // A thread that is no group is left to the ordinary delete.
        assertFalse(service.deleteThreads(context, Arrays.asList(12L, 99L), null, -1));
        assertEquals(0, count(GROUPS, 12));
        assertEquals(1, count(GROUPS, 13));
    }
}
