/*
 * Removes recycle-bin messages older than thirty days and schedules the background job that does
 * this. cleanExpiredMessages queries expired rows once and sorts their ids into MMS, SMS and
 * thread lists through collectRecycleIds. It then deletes SMS and MMS rows by id, then each
 * collected thread, and finally deletes expired group messages looked up per thread.
 * scheduleCleanup hands off to startDeleteJob, posting it through the main handler when called on
 * the main thread and calling it directly otherwise.
 */
package app.sms.recycle;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.recycle.DeleteRecycleJobService;
import com.dortavia.util.DortaViaUtils;

import config.BuildFlags;
import app.recycle.data.ConversationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecycleMessageCleaner {

    /**
     * Log tag shared by both size reports in cleanExpiredMessages.
     */
    private static final String AUTO_SERVICE_TAG = "AutoServiceStart";

    /**
     * Deletes messages that have stayed in the recycle bin for more than 30 days.
     * Must be called on a worker thread.
     */
    @WorkerThread
    public static void cleanExpiredMessages() {
        Cursor cursor = null;
        try {
            // The cutoff is 30 days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000, so a
            // message recycled 31 days ago falls before overTime and is selected.
            long overTime = System.currentTimeMillis() - 2592000000L;
            cursor = ConversationManager.getInstance().queryRecycleMessages(overTime);
            // A missing or empty result means no SMS or MMS row has expired; group messages are
            // still queried below.
            final List<Long> idListMms = new ArrayList<>();
            final List<Long> idListSms = new ArrayList<>();
            final List<Long> recycleThreadIds = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                // Fills all three lists in one pass over the cursor; the lists start empty, so
                // each run deletes only what this query returned.
                collectRecycleIds(cursor, idListMms, idListSms, recycleThreadIds);
            }
            CspLog.i(AUTO_SERVICE_TAG, "autoDeleteRecycleMessages: idListMms.size() = "
                    + idListMms.size() + ";idListSms.size() = " + idListSms.size());

            if (!idListSms.isEmpty()) {
                ConversationManager.getInstance().deleteSmsByIds(idListSms);
            }
            if (!idListMms.isEmpty()) {
                ConversationManager.getInstance().deleteMmsByIds(idListMms);
            }

            // Threads are deleted only after their SMS and MMS rows, using ids already
            // deduplicated during collection.
            if (!recycleThreadIds.isEmpty()) {
                for (int i = 0; i < recycleThreadIds.size(); i++) {
                    Long threadId = recycleThreadIds.get(i);
                    if (threadId != null) {
                        ConversationManager.getInstance().deleteThread(threadId);
                    }
                }
            }
            // Group messages come from a separate query with the same cutoff, keyed by thread id;
            // entries whose id list is null are skipped.
            final Map<Long, List<Long>> rcsGroupMessageMap =
                    ConversationManager.getInstance().queryGroupMessagesByThread(overTime);
            CspLog.i(AUTO_SERVICE_TAG, "autoDeleteRecycleMessages: rcsGroupMessageMap.size() = "
                    + rcsGroupMessageMap.size());

            if (!rcsGroupMessageMap.isEmpty()) {
                for (Map.Entry<Long, List<Long>> entry : rcsGroupMessageMap.entrySet()) {
                    Long threadId = entry.getKey();
                    List<Long> dbIdList = entry.getValue();
                    if (dbIdList != null) {
                        ConversationManager.getInstance().deleteGroupMessages(threadId, dbIdList);
                    }
                }
            }
        } finally {
            // The cursor is closed on every path, including any exception thrown by a deletion.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void startDeleteJob(){
        if (BuildFlags.isRecycleSupported() && BuildFlags.isAutoDeleteSupported()) {
            return;
        }
        DeleteRecycleJobService.scheduleAutoDelete(MmsApp.getApplication());
    }

    /**
     * Collect recycle bin data IDs.
     * @param cursor The cursor of recycle bin data.
     * @param idListMms Final mms id list.
     * @param idListSms Final sms id list.
     * @param recycleThreadIds Final threadId list.
     */
    private static void collectRecycleIds(Cursor cursor, List<Long> idListMms, List<Long> idListSms,
        List<Long> recycleThreadIds) {
        // Repeating the check lets the helper take a null or empty cursor without reading it.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        while (cursor.moveToNext()) {
            // Per-row defaults: a row with no msg_type value adds no message id, and a thread id
            // of -1 means none was read, so no thread is recorded.
            int index = 0;
            long id = 0L;
            long threadId = -1L;
            String type = "";
            for (String column : cursor.getColumnNames()) {
                index = cursor.getColumnIndex(column);
                switch (column) {
                    case "_id":
                        id = cursor.getLong(index);
                        break;
                    case "msg_type":
                        type = cursor.getString(index);
                        break;
                    case "thread_id":
                        threadId = cursor.getLong(index);
                        break;
                    default:
                        break;
                }
            }
            // Any non-empty type other than "mms" counts as SMS, so "sms" or any other text lands
            // in idListSms.
            if (!TextUtils.isEmpty(type)) {
                if ("mms".equals(type)) {
                    idListMms.add(id);
                } else {
                    idListSms.add(id);
                }
            }
            // The contains check keeps each thread id once even when many expired messages share a
            // thread.
            if (threadId != -1 && !recycleThreadIds.contains(threadId)) {
                recycleThreadIds.add(threadId);
            }
        }
    }

    public static void scheduleCleanup() {
        // From the main thread the job start is posted to the handler instead of run inline; from
        // any other thread it runs at once.
        if (DortaViaUtils.isMainThread()) {
            MainHandler.getHandler().post(() -> startDeleteJob());
        } else {
            startDeleteJob();
        }
    }
}
