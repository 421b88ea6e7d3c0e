/*
 * Conversation query handler that passes the delete token, delete completion and query completion
 * to its parent unchanged, and can also be run as a Runnable.
 */
package mms.notification;

import android.content.ContentResolver;
import android.database.Cursor;

import com.android.mms.data.Conversation;
import com.android.mms.ui.NotificationDeleteDialogActivity;

public class NotificationDeleteHandler extends Conversation.ConversationQueryHandler implements Runnable {
    public NotificationDeleteHandler(ContentResolver resolver, NotificationDeleteDialogActivity activity) {
        // Only the resolver goes to the parent handler.
        super(resolver);
    }


    @Override
    public void setDeleteToken(int token) {
        super.setDeleteToken(token);
    }


    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);
    }


    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
    }

    @Override
    public void run() {
        onRunTask();
    }

    private void onRunTask() {
    }
}
