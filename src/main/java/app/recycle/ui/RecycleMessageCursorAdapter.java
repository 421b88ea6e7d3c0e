/*
 * Reuses the group chat cursor adapter for recycled messages and changes only the row object it
 * builds for each cursor row.
 */
package app.recycle.ui;

import android.content.Context;
import android.database.Cursor;

import com.android.rcs.ui.CancelableMessage;
import com.android.rcs.ui.GroupChatAdapter;
import com.android.rcs.ui.RcsGroupChatMessageRecyclerView;
import com.google.android.mms.MmsException;
import com.hihonor.mms.ui.BaseComposeFragment;

public class RecycleMessageCursorAdapter extends GroupChatAdapter {

    public RecycleMessageCursorAdapter(Context context, Cursor c,
                                       RcsGroupChatMessageRecyclerView parentList, boolean selectable, BaseComposeFragment fragment) {
        super(context, c, parentList, selectable, fragment);
    }

    @Override
    protected CancelableMessage createMessage(Cursor cursor) throws MmsException {
        // Passes the adapter's item listener, selectable flag and highlight pattern to each row
        // unchanged.
        return new RecycleMessageListAdapter(context, cursor, itemListener, selectable, highlight);
    }
}
