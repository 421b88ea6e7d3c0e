/*
 * Locks or unlocks the selected SMS and MMS messages, depending on the flag given at construction.
 * performOperation keeps only keys in the opposite state, marks the listener as operating, then
 * queues one LockTask per id on BackgroundExecutor. Each task, when it runs, writes locked as 1 or
 * 0 through QueryUtils.update on the row or group it names.
 */
package operation;

import localsearch.QueryUtils;
import localsearch.BackgroundExecutor;
import localsearch.TimedRunnable;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.ChatDeleter;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LockOperation extends BaseOperation{
    /**
     * Target state: true writes locked=1 and selects only ",U," keys, false writes 0 and selects
     * only ",L," keys.
     */
    protected boolean locked = false;
    public LockOperation(Activity activity, HashSet<String> selectedKeys,
            MessageRecyclerView.SelectionListener listener,
            ChatDeleter host, MessageRecyclerView recyclerView, boolean locked) {
        super(activity, selectedKeys, listener, host, recyclerView);
        this.locked = locked;
    }

    @Override
    protected void performOperation() {
        List<Long> smsIds = new ArrayList<>();
        List<Long> mmsIds = new ArrayList<>();
        collectIdsByFilter(smsIds, mmsIds, locked);
        if (listener != null) {
            listener.setOperating(true);
        }
        // One task per message id, so a selection of five messages queues five separate updates.
        if (!smsIds.isEmpty()) {
            for (Long id : smsIds) {
                BackgroundExecutor.execute(new LockTask("sms", id));
            }
        }
        if (!mmsIds.isEmpty()) {
            for (Long id : mmsIds) {
                BackgroundExecutor.execute(new LockTask("mms", id));
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.copy_to_favorites;
    }

    // for Lock / Unlock
    private class LockTask implements TimedRunnable {
        /**
         * Either "sms" or "mms"; anything other than "mms" is handled as SMS.
         */
        private final String type;
        private long msgId;
        LockTask(String type, long msgId) {
            this.type = type;
            this.msgId = msgId;
        }

        /**
         * Only logs the reported duration; the task itself is not stopped here.
         */
        @Override
        public void onTimeExceeded(long durationMillis) {
            CspLog.warning("LockOrUnlockOperation",
                "CMA lockMessage time exceed, use " + durationMillis);
        }

        @Override
        public void run() {
            // The listener is read when the task runs; without one the task does nothing.
            if (listener == null) { return; }
            boolean groupMode = listener.isGroupMode();
            ContentValues values = new ContentValues(1);
            values.put("locked", locked ? 1 : 0);
            Uri uri;
            String selection = null;
            if ("mms".equals(type)) {
                // MMS rows are addressed by id on the MMS content URI, even in group mode.
                uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId);
            } else {
                // In group mode the id is a group id, so the update goes to the group SMS URI
                // filtered by group_id, e.g. id 12 gives group_id='12'; otherwise the row URI
                // carries the id and no selection is needed.
                uri = groupMode ? LayoutUtils.GROUP_SMS_URI
                    : ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, msgId);
                selection = groupMode ? ("group_id='" + msgId + "'") : null;
            }
            QueryUtils.update(listener.getFragment().getContext(),
                uri, values, selection, null);
        }

        @Override
        public String toString() {
            return "ComposeMessageActivity.lockMessage" + super.toString();
        }

        /**
         * Every lock task reports the same priority of 100.
         */
        @Override
        public long getPriority() {
            return 100L;
        }
    }
}
