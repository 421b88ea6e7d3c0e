/*
 * Deletes whole threads picked in a search with one request on the message URI. The thread ids are
 * passed as selection arguments with a null selection, and each id is then dropped from the
 * conversation cache.
 */
package app.batchdelete;

import android.database.Cursor;

import com.android.mms.data.Conversation;

import java.util.ArrayList;

import app.message.MessageUris;

public class ThreadIdsDelete extends SearchItem {

    /**
     * Array factory for Stream.toArray, giving a String[] of the size the stream asks for.
     */
    private static String[] newStringArray(int size) {
        return new String[size];
    }

    private final ArrayList<Long> threadIds = new ArrayList<>();

    @Override
    public void collect(final Cursor cursor, final int selectCount) {
        final ItemRow item = new ItemRow(cursor);
        threadIds.add(item.threadId);
    }

    @Override
    public void deleteItems() {
        ArrayList<Long> integers = new ArrayList<>();
        for (long threadId : threadIds) {
            // Negative thread ids are flipped to positive, so -42 is both sent for deletion and
            // removed from the cache as 42.
            if (threadId < 0) {
                integers.add(-threadId);
            } else {
                integers.add(threadId);
            }
        }
        String[] strings = integers.stream().map(String::valueOf).toArray(ThreadIdsDelete::newStringArray);

        deleteHelper.setDeleteToken(1008);
        deleteHelper.startDelete(1008, null,
                MessageUris.messageUri, null, strings);
        // The cache is cleared with the same ids that were sent for deletion.
        for (long threadId : integers) {
            Conversation.removeFromCache(threadId);
        }
    }
}
