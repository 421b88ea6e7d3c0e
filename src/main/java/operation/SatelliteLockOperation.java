/*
 * Sets or clears the locked flag on the selected satellite messages with one asynchronous update
 * through the listener's query handler. Each id is bound as a selection argument rather than
 * written into the SQL. When edit mode ends, a satellite compose fragment reruns its message list
 * query so that the list shows the new lock state. An empty selection is logged and nothing is
 * updated.
 */
package operation;

import android.app.Activity;
import android.content.ContentValues;

import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.ui.satellitemessage.SatelliteComposeMessageFragment;
import com.android.mms.ui.satellitemessage.SatelliteUris;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class SatelliteLockOperation extends LockOperation {

    public SatelliteLockOperation(Activity activity, HashSet<String> selectedKeys,
                                  MessageRecyclerView.OperationListener listener, MessageRecyclerView mRecyclerView,
                                  boolean lock) {
        super(activity, selectedKeys, listener, null, mRecyclerView, lock);
    }

    /**
     * 当前选择的消息id
     */
    private List<Long> toLongIds() {
        List<Long> idList = new ArrayList<>();
        // The ids come out in HashSet order, which is unspecified. The order does not matter
        // because each id only fills one placeholder.
        for (String selectedKey : selectedKeys) {
            idList.add(getMsgId(selectedKey));
        }
        return idList;
    }

    @Override
    protected void exitEditMode() {
        super.exitEditMode();
        // Only a SatelliteComposeMessageFragment is refreshed. Any other fragment gets just the
        // base exit behaviour.
        if (listener.getFragment() instanceof SatelliteComposeMessageFragment) {
            ((SatelliteComposeMessageFragment) listener.getFragment()).startMsgListQuery();
        }
    }

    @Override
    protected void performOperation() {
        List<Long> idListSms = toLongIds();
        if (idListSms.isEmpty()) {
            CspLog.d("SatelliteMessageLockOrUnlockOperation", "idListSms is empty");
            return;
        }
        // Update the 'locked' flag of the selected messages.
        ContentValues values = new ContentValues(1);
        // true stores 1 and false stores 0, so the same operation both locks and unlocks.
        values.put("locked", locked ? 1 : 0);

        // One placeholder per id, e.g. 3 and 7 give "_id in (?,?)" bound to "3" and "7".
        String marks = idListSms.stream().map(id -> "?").collect(Collectors.joining(","));
        // Targets the lockedMessage URI, not the messages URI that the delete operation uses. The
        // marks and the argument array come from the same list, so their counts always match.
        listener.getQueryHandler().startUpdate(0, null, SatelliteUris.lockedMessage,
                values, "_id in (" + marks + ")", idListSms.stream().map(String::valueOf).toArray(String[]::new));
    }
}
