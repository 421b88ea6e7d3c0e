/*
 * Builds a cancelable message row whose chat content is a RecycleRcsFileTransGroupMessageItem. The
 * constructor forwards every argument to the parent unchanged.
 */
package app.recycle.ui;

import android.content.Context;
import android.database.Cursor;

import com.android.rcs.ui.CancelableMessage;
import com.android.rcs.ui.GroupChatAdapter;
import com.google.android.mms.MmsException;
import com.hihonor.rcs.ui.RcsChatMessage;

import java.util.regex.Pattern;

public class RecycleMessageListAdapter extends CancelableMessage {
    public RecycleMessageListAdapter(Context context, Cursor cursor,
                                     GroupChatAdapter.MessageItemListener itemListener, boolean selectable, Pattern highlight)
            throws MmsException {
        super(context, cursor, itemListener, selectable, highlight);
    }

    @Override
    protected RcsChatMessage createChatMessage(Context context, Cursor cursor,
                                               GroupChatAdapter.MessageItemListener itemClick, boolean selectable) throws MmsException {
        // The highlight pattern is not passed on: the item gets only the context, cursor, listener
        // and selectable flag, plus the fixed value 2.
        return new RecycleRcsFileTransGroupMessageItem(context, cursor, itemClick, selectable, 2);
    }
}
