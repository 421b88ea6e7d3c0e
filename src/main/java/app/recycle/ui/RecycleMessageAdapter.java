/*
 * Works like the base message list adapter except that every row is built as a
 * RecycleMessageListItem. Each message therefore loads through the plain SMS or MMS URI with its
 * id.
 */
package app.recycle.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageListCursorAdapter;
import com.google.android.mms.MmsException;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

/**
 * Recycle: RecycleMessageAdapter
 */
public class RecycleMessageAdapter extends MessageListCursorAdapter {
    public RecycleMessageAdapter(@NonNull Context context, Cursor cursor,
            HwRecyclerView mMsgRecyclerView, boolean isMsgListEmpty, int conversationType) {
        super(context, cursor, mMsgRecyclerView, isMsgListEmpty, conversationType);
    }

    @Override
    protected MessageItem createItem(String type, Cursor cursor, int position)
            throws MmsException {
        // Passes the base adapter's context, column map, highlight pattern and avatar flag
        // unchanged, together with the row position.
        return new RecycleMessageListItem(context, type, cursor, columnsMap, pattern,
                position, showAvatar);
    }
}
