package rcs.group;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.data.Recipients;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rcs.RcsUris;

/**
 * The members of RCS groups by group id, read once from the RCS provider (rcs_groups gives the
 * group's thread, rcs_group_members its members) and kept for the list that shows them.
 */
public class ContactCache {
    private static final String TAG = "ContactCache";

    public static final Uri CONVERSATIONS_URI = RcsUris.conversationsUri;

    public static final Uri CONVERSATION_SEARCH_URI = RcsUris.searchUri;

    private static final Uri GROUPS_URI = Uri.parse("content://rcsim/rcs_groups");

    private static final Uri GROUP_MEMBERS_URI = Uri.parse("content://rcsim/rcs_group_members");

    private static final String[] PROJECTION = {
            Telephony.Threads._ID, Telephony.Threads.DATE, Telephony.Threads.MESSAGE_COUNT,
            Telephony.Threads.RECIPIENT_IDS, Telephony.Threads.SNIPPET, Telephony.Threads.READ,
            Telephony.Threads.ERROR, Telephony.Threads.HAS_ATTACHMENT
    };

    private final HashMap<String, Recipients> recipientsByGroup = new HashMap<>();

    /**
     * The thread columns a conversation is read from.
     */
    public static String[] getProjection() {
        return PROJECTION.clone();
    }

    /**
     * The members of the group; an unknown group has none.
     */
    public Recipients getRecipients(String groupId, boolean canBlock, Context context) {
        if (groupId == null || context == null) {
            return new Recipients();
        }
        synchronized (recipientsByGroup) {
            Recipients cached = recipientsByGroup.get(groupId);
            if (cached != null) {
                return cached;
            }
        }
        Recipients recipients = Recipients.fromNumbers(queryMembers(context, groupId), canBlock);
        synchronized (recipientsByGroup) {
            recipientsByGroup.put(groupId, recipients);
        }
        return recipients;
    }

    private static List<String> queryMembers(Context context, String groupId) {
        List<String> numbers = new ArrayList<>();
        try (Cursor group = context.getContentResolver().query(GROUPS_URI, new String[] {"thread_id"},
                "name = ?", new String[] {groupId}, null)) {
            if (group == null || !group.moveToFirst()) {
                return numbers;
            }
            try (Cursor members = context.getContentResolver().query(GROUP_MEMBERS_URI,
                    new String[] {"rcs_id"}, "thread_id = ?", new String[] {String.valueOf(group.getLong(0))},
                    null)) {
                while (members != null && members.moveToNext()) {
                    numbers.add(members.getString(0));
                }
            }
        } catch (SQLiteException | IllegalArgumentException e) {
            CspLog.e(TAG, "query group members failed");
        }
        return numbers;
    }
}
