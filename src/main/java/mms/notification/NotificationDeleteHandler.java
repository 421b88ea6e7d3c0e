package mms.notification;

import android.content.ContentResolver;
import android.database.Cursor;

import com.android.mms.data.Conversation;
import com.android.mms.ui.NotificationDeleteDialogActivity;

public class NotificationDeleteHandler extends Conversation.ConversationQueryHandler implements Runnable {
    /**
     * The activity argument is not stored; only the resolver reaches the superclass.
     */
    public NotificationDeleteHandler(ContentResolver contentresolver, NotificationDeleteDialogActivity notificationdeletedialogactivity) {
        super(contentresolver);
    }


    @Override
    public void setDeleteToken(int i) {
        super.setDeleteToken(i);
    }


    @Override
    protected void onDeleteComplete(int i, Object obj, int j) {
        super.onDeleteComplete(i, obj, j);
    }


    @Override
    protected void onQueryComplete(int i, Object obj, Cursor cursor) {
        super.onQueryComplete(i, obj, cursor);
    }

    @Override
    public void run() {
        // Running this as a Runnable goes only through onRunTask; the overrides above just
        // delegate.
        onRunTask();
    }

    private void onRunTask() {
    }
}
