/*
 * Deletes the selected satellite messages. Each selected key is converted to a message id, and a
 * single asynchronous delete goes through the listener's query handler. Unless fastMode is set,
 * locked rows are left out of the delete. Nothing is deleted when the selection is empty or the
 * listener is null.
 */
package operation;

import android.app.Activity;

import com.android.mms.ui.MessageRecyclerView;
import com.android.mms.ui.satellitemessage.SatelliteUris;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 卫星消息删除操作
 *
 */
public class SatelliteDeleteOperation extends DeleteOperation {
    public SatelliteDeleteOperation(Activity activity, HashSet<String> selectedKeys,
                                    MessageRecyclerView.OperationListener listener, MessageRecyclerView mRecyclerView) {
        super(activity, selectedKeys, listener, null, null, mRecyclerView);
    }

    /**
     * 当前选择的消息id
     */
    private List<Long> toLongIds() {
        List<Long> idList = new ArrayList<>();
        // Iteration follows the HashSet, so the id order is unspecified. This is harmless because
        // the ids only feed an IN list.
        for (String selectedKey : selectedKeys) {
            idList.add(getMsgId(selectedKey));
        }
        return idList;
    }

    @Override
    protected void performOperation() {
        List<Long> idList = toLongIds();
        if (idList.size() == 0) {
            CspLog.i("SatelliteDeleteOperation", "need delete idList is empty");
            return;
        }
        if (listener != null) {
            // Ids are written into the SQL as numbers, so ids 3 and 7 give "_id IN ( 3,7 )".
            String where = "_id IN ( " + idList.stream().map(String::valueOf).collect(Collectors.joining(",")) + " )";
            // Outside fastMode the clause becomes, for example, "_id IN ( 3,7 ) AND locked = 0",
            // which keeps locked messages.
            if (!fastMode) {
                where += " AND locked = 0";
            }
            CspLog.i("SatelliteDeleteOperation", "delete idList size = " + idList.size());
            listener.getQueryHandler().startDelete(9786,
                    null, SatelliteUris.messages, where, null);
        }
    }
}
