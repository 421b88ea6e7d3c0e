/*
 * When the draft-cleanup flag is on, it marks the slideshow unmodified and works out a thread id.
 * It then schedules deletion of MMS draft rows for that thread on the main handler half a second
 * later. init does nothing, and checkFlag returns its argument unchanged.
 */
package rcs.group;

import localsearch.QueryUtils;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.data.Conversation;
import com.android.mms.data.SlideshowModel;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.util.MainHandler;

import app.rcs3.FeatureFlags;

public class ThreadDraftRemover {
    
    public void init(Context context) {
        // Nothing to initialise.
    }
    
    public boolean isEnabled() {
        return FeatureFlags.isDraftCleanupEnabled();
    }

    public boolean checkFlag(boolean originState) {
        return originState;
    }
    
    public void deleteThreadDrafts(
            SlideshowModel slideshow,
            Conversation conversation,
            Context context) {
        // The flag is read on every call, so toggling it takes effect immediately.
        if (!isEnabled()) {
            return;
        }
        
        if (slideshow != null      &&
            context != null        &&
            conversation != null   &&
            conversation.getHwCust() != null) {
            // The slideshow is marked unmodified before the delete is queued.
            slideshow.setModified(false);
            long threadId;
            // With more than one recipient the slideshow's thread id is used. Otherwise the
            // conversation's helper resolves the thread id.
            if (conversation.getRecipients() != null && conversation.getRecipients().size() > 1) {
                threadId = slideshow.getThreadId();
            } else {
                threadId = conversation.getHwCust().resolveThreadId(conversation, context);
            }
            
            // A thread id of 42 gives "thread_id = 42". A thread id of 0 or below gives "thread_id
            // IS NULL", which targets drafts with no thread.
            String where = "thread_id" + (threadId > 0 ? " = " + threadId : " IS NULL");
            new DraftDeleteTask(context, where).postDelete();
        }
    }

    private static class DraftDeleteTask {
        private String mWhere;
        private Context mContext;

        public DraftDeleteTask(Context context, String where) {
            mContext = context;
            mWhere = where;
        }
        
        public void postDelete() {
            // Runs 500 ms later on the main handler's thread. The task holds the Context until
            // then.
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    Uri uri = LayoutUtils.buildUri(Telephony.Mms.Draft.CONTENT_URI, true);
                    QueryUtils.delete(mContext, uri, mWhere, null);
                }
            }, 500);
        }
    }
}
