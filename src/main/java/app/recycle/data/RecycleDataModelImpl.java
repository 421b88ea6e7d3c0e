/*
 * Keeps a local recycle bin for messages. It copies SMS, MMS, one-to-one RCS chat and RCS group
 * messages out of the system providers into its own tables (messages_tb, pdu_tb, parts_tb,
 * files_tb, threads_tb and the rcs_* tables) and copies their attachment files into the recycle
 * directory. Later it restores those messages to the providers or purges them. Copy methods read
 * provider rows through QueryUtils, give each row a fresh recycle id and a recycle thread id,
 * write it through getDatabaseWrapper(), and then call updateThreadById or updateRcsThread to
 * recompute that thread's summary columns. Restore methods read recycle rows, strip _id, thread_id
 * and delete_time, and insert them into the providers under provider-side thread ids, copying
 * files back. insertAllToTelephony clears the recycle data with deleteThreadData only when every
 * restore step reports success.
 */
package app.recycle.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.mms.data.Recipients;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.StatisticalHelper;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import app.file.FileUtils;
import app.message.DatabaseWrapper;
import app.message.MessageUris;
import app.message.MessagingDatabase;
import app.message.MmsFileTransfer;
import app.message.MmsPart;
import app.message.PduRecord;
import app.message.RcsGroupMemberRecord;
import app.message.RcsGroupMessageRecord;
import app.message.RcsGroupRecord;
import app.message.RcsThreadRecord;
import app.message.SmsMessage;

import app.sms.recycle.RecycleUtils;
import app.sms.recycle.ThreadsDbUtils;

import localsearch.QueryUtils;

import rcs.RcsUris;

/**
 * Implements the ConversationManager operations over the recycle database held by
 * MessagingDatabase and over the SMS, MMS and RCS content providers reached through QueryUtils and
 * the resolver. No state is kept between calls besides the final fields, so each public method
 * handles its own transaction. Transactions nest: updateThreadById and
 * deleteRecycleRcsGroupMessages begin transactions of their own while their callers already hold
 * one, and updateRcsThread runs inside its callers' transactions.
 */
public class RecycleDataModelImpl extends ConversationManager {
    private static final String TAG = "DataModelImpl";
    /**
     * Provider table of RCS file-transfer records. Copy methods read rows here by msg_id and
     * chat_type (1 for chats, 2 for group messages). Restore methods insert new rows here before
     * writing file contents to the per-file content uris.
     */
    private static final Uri fileTransUri = Uri.parse("content://rcsim/file_trans");
    /**
     * Insert target for restored group SMS rows. The id parsed from each returned uri is then used
     * as the group_id filter of a follow-up type update on Telephony.Sms.CONTENT_URI.
     */
    private static final Uri bulkQueuedUri = Uri.parse("content://sms/bulk_queued");
    /**
     * Evaluated once when the class loads, with "0" passed as each property's default. It is true
     * only when msc.config.opta reads "92" and msc.config.optb reads "156". When true,
     * updateThreadById also selects date_sent and uses it as the thread date unless it is 0 or 1.
     */
    private static final boolean hasSpecialConfig =
        "92".equals(SystemPropertiesEx.get("msc.config.opta", "0"))
            && "156".equals(SystemPropertiesEx.get("msc.config.optb", "0"));

    /**
     * Provider uris for RCS conversations, groups, group members and group messages. The copy-in
     * path reads all four. The restore path writes to the groups, members and messages uris.
     */
    public static final Uri rcsConversationsUri = Uri.parse("content://rcsim/rcs_conversations");
    public static final Uri rcsGroupsUri = Uri.parse("content://rcsim/rcs_groups");
    public static final Uri rcsGroupMembersUri = Uri.parse("content://rcsim/rcs_group_members");
    public static final Uri rcsGroupMessageUri = Uri.parse("content://rcsim/rcs_group_message");

    /**
     * Type values that updateRcsThread compares with the type of the newest group message when
     * deciding whether to write the rcs_threads date.
     */
    private static final int RCS_DELETE_THREAD_TYPE = 50;
    private static final int RCS_QUIT_GROUP_CHAT_TYPE = 51;

    private final Context context;
    private final MessagingDatabase messageDatabaseHelper;
    /**
     * Resolver of the constructor's context. The chat, MMS and SMS recoverRecycleMessageFor*
     * methods write through it and skip the provider write when it is null. The insert*ToTelephony
     * helpers take a resolver argument instead.
     */
    private final ContentResolver contentResolver;

    /**
     * The context is kept for provider queries and file copies that need it directly. The database
     * helper comes from MessagingDatabase.getInstance, and every recycle table access goes through
     * its wrapper.
     */
    public RecycleDataModelImpl(Context context) {
        this.context = context;
        messageDatabaseHelper = MessagingDatabase.getInstance(context);
        contentResolver = context.getContentResolver();
    }

    /**
     * Each call fetches the wrapper from the helper again. Transaction begin, success and end
     * calls are made on what this returns, and the methods here pair them inside try/finally
     * blocks.
     */
    @MainThread
    public DatabaseWrapper getDatabaseWrapper() {
        return messageDatabaseHelper.getWrapper();
    }

    /**
     * 清空所有数据库表中的数据
     */
    @Override
    public void clearAllTables() {
        // Empties the recycle store in one transaction. Six message tables and four RCS tables are
        // cleared with a null where clause, then the recycle file directory is wiped. Success is
        // marked only after clearFileCache returns, so an exception from it propagates and the
        // transaction ends without setTransactionSuccessful.
        getDatabaseWrapper()
                .beginTransaction();
        try {
            getDatabaseWrapper()
                    .delete("messages_tb", null, null);
            getDatabaseWrapper()
                    .delete("files_tb", null, null);
            getDatabaseWrapper()
                    .delete("threads_tb", null, null);
            getDatabaseWrapper()
                    .delete("pdu_tb", null, null);
            getDatabaseWrapper()
                    .delete("parts_tb", null, null);
            getDatabaseWrapper()
                    .delete("address_tb", null, null);

            // RCS 相关表
            getDatabaseWrapper()
                    .delete("rcs_group_message", null, null);
            getDatabaseWrapper()
                    .delete("rcs_group_members", null, null);
            getDatabaseWrapper()
                    .delete("rcs_groups", null, null);
            getDatabaseWrapper()
                    .delete("rcs_threads", null, null);

            clearFileCache();
            getDatabaseWrapper()
                    .setTransactionSuccessful();
        } finally {
            getDatabaseWrapper()
                    .endTransaction();
        }
    }

    /**
     * 删除短信群消息数据
     *
     * @param idList 要删除的短信群 group_id 列表
     */
    @Override
    public void deleteRecycleGroupSmsMessages(@NonNull List<Long> idList) {
        // Deletes recycled SMS rows that share the given group_id values, one batch at a time. The
        // running count only feeds the log. An empty list runs no batch and logs a count of 0.
        int count = 0;
        // Batches of 500 keep each IN list at no more than 500 bound values. For example, 1,200
        // ids give the subLists [0,500), [500,1000) and [1000,1200), each with its own "?,?,…"
        // clause built by the inner loop.
        for (int i = 0; i < idList.size(); i += 500) {
            int end = Math.min(i + 500, idList.size());
            List<Long> batch = idList.subList(i, end);
            StringBuilder whereClause = new StringBuilder();
            String[] selectionArgs = new String[batch.size()];
            for (int j = 0; j < batch.size(); j++) {
                whereClause.append("?");
                if (j < batch.size() - 1) {
                    whereClause.append(",");
                }
                selectionArgs[j] = String.valueOf(batch.get(j));
            }
            // Example: a batch of three group ids gives "group_id IN (?,?,?)", and selectionArgs
            // holds their decimal strings in the same order.
            final String tmpSelection = "group_id IN (" + whereClause + ")";
            // File cleanup runs before the row delete because deleteRcsFiles finds files through
            // files_tb.msg_id. Here the id source is a subquery that turns the group ids into
            // messages_tb _id values, so it would match nothing once those messages were gone.
            deleteRcsFiles("SELECT _id FROM messages_tb WHERE " + tmpSelection, selectionArgs);
            // The same selection and arguments drive the delete. The returned row count is added
            // to the total for the log only.
            int tmpCount = getDatabaseWrapper().delete("messages_tb",
                    tmpSelection,
                    selectionArgs);
            count += tmpCount;
        }
        CspLog.i(TAG, "deleteRecycleGroupSmsMessage delete count: " + count);
    }

    /**
     * 删除彩信消息
     *
     * @param idList 要删除的彩信 id 列表
     */
    @Override
    public void deleteRecycleMmsMessages(@NonNull List<Long> idList) {
        // Deletes recycled MMS PDUs by _id in batches of 500. Each batch first deletes the
        // attachment files recorded in parts_tb for those message ids, then deletes the pdu_tb
        // rows. The part files are found with the same placeholder string and arguments as the PDU
        // delete.
        int count = 0;
        for (int i = 0; i < idList.size(); i += 500) {
            int end = Math.min(i + 500, idList.size());
            List<Long> batch = idList.subList(i, end);
            String[] selectionArgs = new String[batch.size()];
            StringBuilder whereClause = new StringBuilder();
            for (int j = 0; j < batch.size(); j++) {
                selectionArgs[j] = String.valueOf(batch.get(j));
                whereClause.append("?");
                if (j < batch.size() - 1) {
                    whereClause.append(",");
                }
            }
            // Runs before the pdu_tb delete. deleteMmsPartFiles catches its own exceptions, so a
            // failure there is only logged and the rows are still deleted. Only files are removed
            // here; parts_tb rows are left as they are.
            deleteMmsPartFiles(whereClause.toString(), selectionArgs);
            final String tmpSelection = "_id IN (" + whereClause + ")";
            int tmpCount = getDatabaseWrapper().delete("pdu_tb",
                    tmpSelection,
                    selectionArgs);
            count += tmpCount;
        }
        CspLog.i(TAG, "deleteRecycleMessageForMms delete count: " + count);
    }

    /**
     * 删除普通短信和 RCS 单聊消息数据
     *
     * @param idList 要删除的短信和 RCS 单聊消息 id 列表
     */
    @Override
    public void deleteRecycleSmsOrChat(@NonNull List<Long> idList) {
        // Deletes recycled SMS and one-to-one RCS rows from messages_tb by _id in batches of 500.
        // Attached files are found by files_tb.msg_id using the bare placeholder list, because
        // these ids are the message ids themselves, and they are deleted before the rows.
        int count = 0;
        for (int i = 0; i < idList.size(); i += 500) {
            int end = Math.min(i + 500, idList.size());
            List<Long> batch = idList.subList(i, end);
            StringBuilder whereClause = new StringBuilder();
            String[] selectionArgs = new String[batch.size()];
            for (int j = 0; j < batch.size(); j++) {
                whereClause.append("?");
                if (j < batch.size() - 1) {
                    whereClause.append(",");
                }
                selectionArgs[j] = String.valueOf(batch.get(j));
            }
            final String tmpSelection = "_id IN (" + whereClause + ")";
            deleteRcsFiles(whereClause.toString(), selectionArgs);
            int tmpCount = getDatabaseWrapper().delete("messages_tb",
                    tmpSelection,
                    selectionArgs);
            count += tmpCount;
        }
        CspLog.i(TAG, "deleteRecycleMessageForSmsOrChat delete count: " + count);
    }

    /**
     * 删除 RCS 群消息数据
     *
     * @param threadId 群消息所在的会话 id
     * @param idList 要删除的 RCS 群消息 id 列表
     */
    @Override
    public void deleteRecycleRcsGroupMessages(long threadId, @NonNull List<Long> idList) {
        // An empty list returns before any transaction or thread refresh, so the group thread
        // summary is left untouched.
        if (idList.isEmpty()) {
            CspLog.d(TAG, "deleteRecycleRcsGroupMessage idList is empty");
            return;
        }

        CspLog.i(TAG, "deleteRecycleRcsGroupMessage threadId: " + threadId + " idList: " + idList.size());
        // All batches, their files and the rcs_threads refresh share one transaction. Exceptions
        // are caught and logged, so the method returns normally, and endTransaction then runs
        // without the success mark.
        getDatabaseWrapper().beginTransaction();
        try {
            for (int i = 0; i < idList.size(); i += 500) {
                int end = Math.min(i + 500, idList.size());
                List<Long> batch = idList.subList(i, end);
                StringBuilder whereClause = new StringBuilder();
                String[] selectionArgs = new String[batch.size()];
                for (int j = 0; j < batch.size(); j++) {
                    whereClause.append("?");
                    if (j < batch.size() - 1) {
                        whereClause.append(",");
                    }
                    selectionArgs[j] = String.valueOf(batch.get(j));
                }
                final String tmpSelection = "_id IN (" + whereClause + ")";
                // files_tb.msg_id also holds rcs_group_message ids, because insertRcsGroupMessage
                // stores them there. That lets the messages_tb file lookup serve group messages
                // too.
                deleteRcsFiles(whereClause.toString(), selectionArgs);
                int tmpCount = getDatabaseWrapper()
                        .delete("rcs_group_message",
                                tmpSelection,
                                selectionArgs);
                CspLog.i(TAG, "deleteRecycleRcsGroupMessage delete batch: " + tmpCount);
            }
            // Recomputes the group's counts and snippet after all batches. If no counted message
            // remains, updateRcsThread removes the group's members, group row and rcs_threads row.
            updateRcsThread(threadId);
            getDatabaseWrapper().setTransactionSuccessful();
        } catch (SQLiteException e) {
            CspLog.d(TAG, "deleteRecycleRcsGroupMessage sqLiteException");
        } catch (Exception e) {
            CspLog.d(TAG, "deleteRecycleRcsGroupMessage exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
    }

    /**
     * 删除会话数据
     *
     * @param selectItems 要删除的会话 id 列表
     */
    @Override
    public void deleteThreadData(Long[] selectItems) {
        // The order matters. PDU part files and pdu rows go first, then file-transfer files and
        // files_tb rows, then messages and threads_tb rows, because each file step reads the rows
        // it is about to remove to find paths. The RCS group step runs last and deletes or
        // refreshes the recycle groups whose rcs_threads ids are among selectItems. There is no
        // catch, so an exception propagates once endTransaction has run.
        getDatabaseWrapper().beginTransaction();
        try {
            deletePduPartFiles(selectItems);
            deleteFilesForThreads(selectItems);
            deleteMessagesForThreads(selectItems);
            deleteThreadsByIds(selectItems);
            insertRcsGroupsFromRcsThreads(selectItems);
            getDatabaseWrapper().setTransactionSuccessful();
        } finally {
            getDatabaseWrapper().endTransaction();
        }
    }

    /**
     * 查询回收站中的所有会话
     * 
     * @return 会话 id 列表
     */
    @Override
    @NonNull
    public List<Long> listAllThreadIds() {
        // Collects ids from threads_tb and then from rcs_threads into one list without
        // de-duplication, so an id present in both tables appears twice.
        List<Long> threadIds = new ArrayList<>();
        final String[] columns = new String[] { "_id" };
        Cursor cursor = getDatabaseWrapper().query("threads_tb", columns, null,
                null, null, null, null);
        // A null cursor from either query contributes nothing, and the other table is still read.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    threadIds.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        cursor = getDatabaseWrapper().query("rcs_threads", columns, null, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    threadIds.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }

        return threadIds;
    }

    /**
     * 查询回收站地址表
     *
     * @return Cursor
     */
    @Override
    public Cursor getAddressCursor() {
        // The caller owns and must close the returned cursor. null is returned only when the query
        // throws SQLException.
        try {
            return getDatabaseWrapper().query("address_tb", null, null, null,
                    null, null, null);
        } catch (SQLException exception) {
            CspLog.d(TAG, "getContactsFromAddress SQLException" + exception.toString());
        }
        return null;
    }

    /**
     * 获取指定时间之前删除的 RCS 群消息。
     * 
     * @param timeThreshold 时间阈值
     * @return 已删除 RCS 群消息的映射
     */
    @Override
    @NonNull
    public Map<Long, List<Long>> getDeletedRcsGroupMessages(long timeThreshold) {
        // Groups recycled RCS group message ids by thread_id for rows whose delete_time is
        // strictly earlier than timeThreshold. With no match the map is empty, never null.
        String[] selectionArgs = new String[] { String.valueOf(timeThreshold) };
        Map<Long, List<Long>> deletedRcsGroupMessages = new HashMap<>();
        String query = "SELECT _id, thread_id FROM rcs_group_message WHERE delete_time < ?";
        Cursor cursor = getDatabaseWrapper().rawQuery(query, selectionArgs);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        long tmpThreadId = cursor.getLong(1);
                        // Example: rows (_id 10, thread 3), (11, 3) and (12, 7) yield {3=[10, 11],
                        // 7=[12]}. An existing list is extended in place.
                        if (deletedRcsGroupMessages.containsKey(tmpThreadId)) {
                            List<Long> messageIds = deletedRcsGroupMessages.get(tmpThreadId);
                            messageIds.add(cursor.getLong(0));
                            deletedRcsGroupMessages.put(tmpThreadId, messageIds);

                        } else {
                            List<Long> messageIds = new ArrayList<>();
                            messageIds.add(cursor.getLong(0));
                            deletedRcsGroupMessages.put(tmpThreadId, messageIds);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return deletedRcsGroupMessages;
    }

    @Override
    public int countAllMessages() {
        // Returns the combined row count of messages_tb, pdu_tb and rcs_group_message from one
        // scalar query, for example 4 + 2 + 1 = 7. 0 is returned when the cursor is null or empty.
        String query = "SELECT   (SELECT COUNT(*) FROM messages_tb) + " +
                "  (SELECT COUNT(*) FROM pdu_tb) + " +
                "  (SELECT COUNT(*) FROM rcs_group_message) AS total_count";
        Cursor cursor = getDatabaseWrapper().rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    @Override
    public long getNextGroupId() {
        // Computes MAX(group_id) + 1 over messages_tb. On an empty table MAX yields NULL, which
        // getLong reads as 0, so the first id is 1. With a largest group_id of 41 the result is
        // 42.
        Cursor cursor = getDatabaseWrapper().query("messages_tb", new String[] { "MAX(group_id)" },
                null, null, null, null, null);
        long nextGroupId = 1L;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    nextGroupId = 1L + cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return nextGroupId;
    }

    /**
     * 查询过期消息
     *
     * @param deleteTime 过期时间
     *
     * @return Cursor，查询结果，
     *         ID, THREAD_ID, MSG_TYPE
     */
    @Override
    public Cursor queryExpiredMessages(long deleteTime) {
        // Returns one unclosed cursor over expired SMS and MMS rows. Both halves bind deleteTime
        // with a strict less-than. msg_type is the literal "sms" or "mms", so the caller can tell
        // which table an _id came from even though both share one column.
        return getDatabaseWrapper().rawQuery(
                "SELECT _id, thread_id,  'sms' AS msg_type  FROM messages_tb WHERE delete_time < ? "
                        + "UNION ALL "
                        + "SELECT _id, thread_id,  'mms' AS msg_type  FROM pdu_tb WHERE delete_time < ?",
                new String[] { String.valueOf(deleteTime), String.valueOf(deleteTime) });
    }

    @Override
    public void recycleConversations(final ArrayList<Long> threadIds, final boolean limited) {
        CspLog.i(TAG, "insertRecycleMessageForConversation begin");
        // Start time of the duration reported at the end. The elapsed milliseconds are cast to int
        // there.
        long recycleTime = System.currentTimeMillis();
        final Context applicationContext = MmsApp.getApplication().getApplicationContext();
        for (long threadId : threadIds) {
            // Negative thread ids are made positive before any query, for example -15 becomes 15.
            threadId = threadId < 0 ? -threadId : threadId;
            List<Long> smsIds = new ArrayList<>();
            // Each pass copies four kinds of message from the same thread in turn: SMS, MMS,
            // one-to-one RCS chats and RCS group messages. The SMS, MMS and chat queries skip rows
            // whose type or msg_box is 3. Each kind is copied only when its id list is not empty.
            try (Cursor smsCursor = QueryUtils.query(applicationContext, Telephony.Sms.CONTENT_URI,
                    new String[] { "_id" }, "thread_id=? AND type!=3",
                    new String[] { String.valueOf(threadId) }, null)) {
                // A null or empty cursor only logs. The try-with-resources closes a non-null
                // cursor either way.
                if (smsCursor == null || smsCursor.getCount() == 0) {
                    CspLog.d(TAG, "insertRecycleMessageForConversation query smsCursor is null");
                } else {
                    while (smsCursor.moveToNext()) {
                        smsIds.add(smsCursor.getLong(0));
                    }
                }
            }
            CspLog.i(TAG, "insertRecycleMessageForConversation sms size: " + smsIds.size());
            if (!smsIds.isEmpty()) {
                // limited is passed as isContains. When limited is false the copy adds "AND
                // locked=0", so locked messages stay out of the bin. isReadAll false keeps each
                // read flag.
                insertRecycleMessageForSms(threadId, smsIds, false, limited, false);
            }

            List<Long> pduIds = new ArrayList<>();
            try (Cursor pduCursor = QueryUtils.query(applicationContext, Telephony.Mms.CONTENT_URI,
                    new String[] { "_id" },
                    "thread_id=? AND msg_box!=3",
                    new String[] { String.valueOf(threadId) }, null)) {
                if (pduCursor == null || pduCursor.getCount() == 0) {
                    CspLog.d(TAG, "insertRecycleMessageForConversation query pduCursor is null");
                } else {
                    while (pduCursor.moveToNext()) {
                        pduIds.add(pduCursor.getLong(0));
                    }
                }
            }
            CspLog.i(TAG, "insertRecycleMessageForConversation pdu size: " + pduIds.size());
            if (!pduIds.isEmpty()) {
                // Same flags as the SMS copy, so the locked filter and read handling match for
                // PDUs.
                insertRecycleMessageForMms(threadId, pduIds, false, limited, false);
            }

            List<Long> chatIds = new ArrayList<>();
            String address = null;
            try (Cursor chatCursor = QueryUtils.query(applicationContext,
                    Uri.parse("content://rcsim/chat"),
                    new String[] { "_id", "address" },
                    "thread_id=? AND type!=3",
                    new String[] { String.valueOf(threadId) }, null)) {
                if (chatCursor == null || chatCursor.getCount() == 0) {
                    CspLog.d(TAG, "insertRecycleMessageForConversation query rcsCursor is null");
                } else {
                    while (chatCursor.moveToNext()) {
                        chatIds.add(chatCursor.getLong(0));
                        if (TextUtils.isEmpty(address)) {
                            address = chatCursor.getString(1);
                        }
                    }
                }
            }
            CspLog.i(TAG, "insertRecycleMessageForConversation rcs size: " + chatIds.size());
            if (!chatIds.isEmpty()) {
                // Chats are copied without a locked filter and keep their read flags.
                insertRecycleMessageForRcs(threadId, chatIds, false);
            }

            List<Long> rcsGroupMsgIds = new ArrayList<>();
            // Group messages are found by joining provider rcs_groups to rcs_threads on group name
            // equal to recipient_ids. Only groups whose conversation row has this _id contribute,
            // and the copy itself is keyed by that conversation id.
            try (Cursor rcsGroupMsgCursor = QueryUtils.query(applicationContext, rcsGroupMessageUri,
                    new String[] { "_id" },
                    "rcs_group_message.thread_id IN (SELECT rcs_groups.thread_id FROM rcs_groups "
                            + " LEFT JOIN rcs_threads ON rcs_groups.name=rcs_threads.recipient_ids"
                            + " WHERE rcs_threads._id=?)",
                    new String[] { String.valueOf(threadId) }, null)) {
                if (rcsGroupMsgCursor == null || rcsGroupMsgCursor.getCount() == 0) {
                    CspLog.d(TAG, "insertRecycleMessageForConversation query rcsGroupMsgCursor is null");
                } else {
                    while (rcsGroupMsgCursor.moveToNext()) {
                        rcsGroupMsgIds.add(rcsGroupMsgCursor.getLong(0));
                    }
                }
            }
            CspLog.i(TAG, "insertRecycleMessageForConversation rcs group size:" + rcsGroupMsgIds.size());
            // Group messages go through their own copy, which creates or reuses a recycle group
            // and thread instead of using ThreadsDbUtils.
            if (!rcsGroupMsgIds.isEmpty()) {
                insertRecycleMessageForRcsGroup(threadId, rcsGroupMsgIds);
            }
        }

        // Reports one statistics event with the number of thread ids, including ones that had
        // nothing to copy, and the elapsed time.
        Bundle data = new Bundle();
        data.putInt("count", threadIds.size());
        data.putInt("time", (int) (System.currentTimeMillis() - recycleTime));
        StatisticalHelper.reportEventMultiIntParams(applicationContext, 2194, data);
        CspLog.i(TAG, "insertRecycleMessageForConversation end");
    }

    /**
     * 将彩信消息复制到回收站, 不删除原会话中所选消息
     *
     * @param threadId   要转存彩信消息的会话 id
     * @param idList     要转存彩信消息的 id
     * @param isGroupId  idList 是否是 groupId 集合
     * @param isContains 被选中的会话是否包含带锁的短信消息
     * @param isReadAll  是否处理全已读
     */
    @Override
    public void insertRecycleMessageForMms(long threadId, @NonNull List<Long> idList,
                                           boolean isGroupId, boolean isContains, boolean isReadAll) {
        // Copies MMS PDUs and their parts into the recycle tables without touching the provider
        // rows. An empty list returns at once, which also keeps splicingSqlSentence from reading
        // element 0 of an empty list.
        if (idList.isEmpty()) {
            CspLog.d(TAG, "insertRecycleMessageForMms address or idList is empty");
            return;
        }
        final Context applicationContext = MmsApp.getApplication().getApplicationContext();
        // The recycle thread id comes from ThreadsDbUtils.getThreadIdForRecipients, given the
        // original thread's recipient addresses. Copies from provider threads with the same
        // recipients therefore share the id it returns.
        Recipients recipients = Conversation.get(applicationContext, threadId, false)
                .getRecipients();
        String[] address = recipients.getAddresses();
        final long insertId = ThreadsDbUtils.getThreadIdForRecipients(getDatabaseWrapper().getDatabase(),
                Arrays.asList(address));
        // Example: ids [5, 7] with isGroupId false and isContains false give " _id IN ( 5, 7 )
        // AND locked=0 AND 'fastmode'='fastmode' AND msg_box != 3".
        String selection = splicingSqlSentence(idList, isGroupId, isContains);
        selection = selection + " AND msg_box != 3";
        // The transaction spans every PDU and part insert plus the thread refresh. A null cursor
        // returns inside the try, so endTransaction runs without the success mark.
        getDatabaseWrapper().beginTransaction();
        try (Cursor cursor = QueryUtils.query(applicationContext, Telephony.Mms.CONTENT_URI, null,
                selection, null, null)) {
            if (cursor == null) {
                CspLog.d(TAG, "insertRecycleMessageForMms query cursor is null");
                return;
            }
            boolean hasAttachReadable = false;
            while (cursor.moveToNext()) {
                PduRecord pduRecord = PduRecord.fromCursor(cursor);
                pduRecord.setThreadId(insertId);
                // The recycle PDU carries every recipient address joined by commas, for example
                // ["111", "222"] becomes "111,222".
                pduRecord.setAddress(String.join(",", address));
                // Each PDU gets a new id from RecycleUtils.nextMessageId instead of its provider
                // _id. Its parts are then linked to pduId, the row id returned by the insert.
                long insertPduId = RecycleUtils.nextMessageId(
                        getDatabaseWrapper().getDatabase());
                ContentValues pduValues = pduRecord.toContentValues();
                pduValues.put("_id", insertPduId);
                // With isReadAll the copy is stored as read (1); otherwise the provider's read
                // value is kept. Values without a read key are left unchanged.
                if (pduValues.containsKey("read")) {
                    int read = pduValues.getAsInteger("read");
                    pduValues.put("read", isReadAll ? 1 : read);
                }
                long pduId = getDatabaseWrapper().insert("pdu_tb",
                        null,
                        pduValues);
                CspLog.v(TAG, "insertRecycleMessageForMms pduId: " + pduId);
                // Parts are read from the provider's part uri of the provider PDU _id, not of the
                // new recycle id.
                Uri tmpUri = Uri.parse("content://mms/" + cursor.getLong(cursor.getColumnIndex("_id"))
                        + "/part");
                try (Cursor mmsPartCursor = QueryUtils.query(applicationContext, tmpUri, null, null,
                        null, null)) {
                    if (mmsPartCursor == null || mmsPartCursor.getCount() == 0) {
                        CspLog.d(TAG, "insertRecycleMessageForMms no parts data");
                        // This continue moves on to the next PDU. A PDU without parts keeps its
                        // pdu_tb row but gets no parts_tb rows.
                        continue;
                    }
                    while (mmsPartCursor.moveToNext()) {
                        MmsPart mmsPart = MmsPart.fromCursor(mmsPartCursor);
                        mmsPart.setMessageId(pduId);
                        String originCl = mmsPart.getContentLocation();
                        String originData = mmsPart.getData();
                        String originName = mmsPart.getName();
                        // Only parts with a data path have a file to copy. Parts without one are
                        // inserted with their other columns as read.
                        if (!TextUtils.isEmpty(originData)) {
                            Uri fileUri = Uri.parse("content://mms/part/" + mmsPartCursor.getLong(
                                    mmsPartCursor.getColumnIndex("_id")));
                            String fileName = null;
                            if (!TextUtils.isEmpty(originCl)) {
                                CspLog.v(TAG, "cl is not null");
                                // The recycle file name is "Part_", then the current milliseconds,
                                // "_", and the content location, or the part name when the
                                // location is empty. For example: "Part_<millis>_image1.jpg".
                                fileName = "Part_" + System.currentTimeMillis() + "_" + originCl;
                            } else if (!TextUtils.isEmpty(originName)) {
                                CspLog.v(TAG, "name is not null");
                                fileName = "Part_" + System.currentTimeMillis() + "_" + originName;
                            }
                            // When neither a location nor a name exists, that part is skipped: no
                            // file is copied and no parts_tb row is written, while the PDU keeps
                            // its other parts.
                            if (fileName == null) {
                                CspLog.d(TAG, "insertRecycleMessageForMms fileName is null");
                                continue;
                            }
                            // A failed file creation or copy skips the part in the same way,
                            // leaving no parts_tb row for it.
                            if (!FileUtils.createRecycleFile(fileName)) {
                                CspLog.d(TAG,
                                        "insertRecycleMessageForMms checkOrCreateRecycleFile error");
                                continue;
                            }
                            String recyclePath = FileUtils.recyclePath;
                            File recycleFile = new File(
                                    recyclePath,
                                    fileName);
                            boolean result = FileUtils.copyUriToFile(applicationContext, fileUri, recycleFile);
                            if (!result) {
                                CspLog.d(TAG, "insertRecycleMessageForMms copyFile error");
                                continue;
                            }
                            // The stored _data now points into the recycle directory, so later
                            // deletes and restores use the copied file rather than the provider's.
                            mmsPart.setData(recyclePath + File.separator + fileName);
                        }
                        // The part row is written even when its file was not copied because it had
                        // no data path. Its mid is the recycle PDU id set above.
                        getDatabaseWrapper().insert("parts_tb", null,
                                mmsPart.toContentValues());
                        String contentType = mmsPart.getContentType();
                        if (!hasAttachReadable) {
                            hasAttachReadable = !TextUtils.equals("text/plain", contentType)
                                    && TextUtils.equals("application/smil", contentType);
                        }
                    }
                }
            }
            // Runs once after all PDUs, inside this transaction, to recompute the recycle thread's
            // message counts, snippet and flags.
            updateThreadById(insertId);
            getDatabaseWrapper().setTransactionSuccessful();
        } catch (SQLiteException e) {
            CspLog.d(TAG, "insertRecycleMessageForMms query sqLiteException");
        } catch (Exception e) {
            CspLog.d(TAG, "insertRecycleMessageForMms query exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
    }

    /**
     * 将 RCS 消息复制到回收站, 不删除原会话中所选消息
     * 
     * @param threadId  要转存 RCS 消息的会话 id
     * @param idList    要转存 RCS 消息的 id
     * @param isReadAll 是否处理全已读
     */
    @Override
    public void insertRecycleMessageForRcs(long threadId, @NonNull List<Long> idList, boolean isReadAll) {
        // Copies one-to-one RCS chat rows and their file transfers into messages_tb and files_tb,
        // keeping the provider rows. Unlike the SMS and MMS copies, there is no locked filter, and
        // the ids are written into the selection as literal numbers.
        if (idList.isEmpty()) {
            CspLog.d(TAG, "insertRecycleMessageForRcs address or idList is empty");
            return;
        }

        final Context applicationContext = MmsApp.getApplication().getApplicationContext();
        Recipients recipients = Conversation.get(applicationContext, threadId, false)
                .getRecipients();
        final String[] address = recipients.getAddresses();
        // As for SMS and MMS, the recycle thread is chosen by the original thread's recipient
        // addresses.
        final long insertId = ThreadsDbUtils.getThreadIdForRecipients(getDatabaseWrapper().getDatabase(),
                Arrays.asList(address));
        final Uri tmpUri = Uri.parse("content://rcsim/chat");
        // Example: ids [4, 9] give "_id IN (4,9) AND type != 3". Rows are read oldest first (date
        // ASC) and inserted in that order.
        String tmpSelection = "_id IN (" + idList.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(",")) + ")";
        tmpSelection =
                tmpSelection + " AND type != 3";
        getDatabaseWrapper().beginTransaction();
        try (Cursor cursor = QueryUtils.query(applicationContext, tmpUri, null, tmpSelection,
                null,
                "date ASC")) {
            // A null cursor returns inside the try, so the transaction ends without the success
            // mark and no thread refresh runs.
            if (cursor == null) {
                CspLog.d(TAG, "insertRecycleMessageForRcs query cursor is null");
                return;
            }
            while (cursor.moveToNext()) {
                SmsMessage tmpMessage = SmsMessage.fromCursor(cursor);
                tmpMessage.setThreadId(insertId);
                ContentValues smsValues = tmpMessage.toContentValues();
                // The provider _id is dropped and replaced with a recycle id. The original id is
                // still read from the cursor below to find the message's file transfers.
                smsValues.remove("_id");
                long insertMsgId = RecycleUtils.nextMessageId(
                        getDatabaseWrapper().getDatabase());
                smsValues.put("_id", insertMsgId);
                // Same read handling as the other copies: forced to 1 with isReadAll, otherwise
                // kept.
                if (smsValues.containsKey("read")) {
                    int read = smsValues.getAsInteger("read");
                    smsValues.put("read", isReadAll ? 1 : read);
                }
                getDatabaseWrapper().insert("messages_tb", null, smsValues);
                CspLog.v(TAG, "insertRecycleMessageForRcs newId: " + insertMsgId);
                // Only file-transfer rows with chat_type 1 for the provider message id are copied.
                // Each is retargeted to the recycle thread and message ids before its insert.
                String selectionFile = "msg_id IN (?) AND chat_type = ?";
                String[] selectionArgs = new String[] {
                        String.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))), String.valueOf(1)
                };
                try (Cursor fileCursor = QueryUtils.query(applicationContext, fileTransUri,
                        null,
                        selectionFile, selectionArgs, null)) {
                    if (fileCursor == null || fileCursor.getCount() == 0) {
                        CspLog.d(TAG, "insertRecycleMessageForRcs no files data");
                        // This continue moves to the next message. The message row stays inserted
                        // without files.
                        continue;
                    }
                    while (fileCursor.moveToNext()) {
                        MmsFileTransfer mmsFileTransfer = MmsFileTransfer.fromCursor(fileCursor);
                        mmsFileTransfer.setThreadId(insertId);
                        mmsFileTransfer.setMsgId(insertMsgId);
                        String originPath = mmsFileTransfer.getFileContent();
                        // The content is copied into the recycle directory and the record's path
                        // is updated. A null result means nothing was copied and the record keeps
                        // its original path.
                        String recyclePath = updateFilePathIfNeeded(originPath, fileCursor,
                                mmsFileTransfer);
                        long insertFileId = getDatabaseWrapper().insert("files_tb",
                                null,
                                mmsFileTransfer.toContentValues());
                        // When a copy was made, the recycle message body is rewritten to point at
                        // the copied file. With a null path the body is left unchanged.
                        updateMessageBodyIfNeeded(recyclePath, originPath, insertFileId, insertMsgId);
                    }
                }
            }
            // One refresh after all messages, inside the same transaction.
            updateThreadById(insertId);
            getDatabaseWrapper().setTransactionSuccessful();
        } catch (SQLiteException e) {
            CspLog.d(TAG, "insertRecycleMessageForRcs query sqLiteException");
        } catch (Exception e) {
            CspLog.d(TAG, "insertRecycleMessageForRcs query exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
    }

    @Override
    public void insertRecycleMessageForRcsGroup(long threadId, @NonNull List<Long> idList) {
        // Copies RCS group messages for one provider conversation. The group and its thread are
        // found or created in the recycle tables, members are copied, then messages and files, and
        // finally the recycle group thread summary is refreshed. A failing step returns inside the
        // try, so setTransactionSuccessful is never reached for this call.
        if (idList.isEmpty()) {
            CspLog.d(TAG, "insertRecycleMessageForRcsGroup idList is null");
            return;
        }
        // The application context is used for every provider query of the steps below.
        final Context applicationContext = MmsApp.getApplication().getApplicationContext();
        getDatabaseWrapper().beginTransaction();
        try {
            // Step 1: Insert RCS Group and RCS Thread
            long[] realThreadIds = ensureRcsGroupIds(applicationContext, threadId);
            // A null result means the provider conversation, its group name or its group was not
            // found. Nothing has been inserted at that point.
            if (realThreadIds == null || realThreadIds.length != 2) {
                CspLog.d(TAG, "insertRcsGroupAndRcsThread failed");
                return;
            }
            // realThreadIds[0] is the provider group's thread_id, used to read members and
            // messages. realThreadIds[1] is the recycle group's thread_id, used for every insert.
            long rcsGroupThreadId = realThreadIds[0];
            long newThreadId = realThreadIds[1];

            // Step 2: Insert RCS Group Members
            if (!insertRcsGroupMembers(applicationContext, rcsGroupThreadId, newThreadId)) {
                // insertRcsGroupMembers returns false only when the provider has no members for
                // the group. That stops the copy before any message is written.
                CspLog.d(TAG, "insertRcsGroupMembers failed");
                return;
            }

            // Step 3: Insert RCS Group Message
            if (!insertRcsGroupMessage(applicationContext, rcsGroupThreadId, newThreadId, idList)) {
                // A false result means none of the requested ids was found with a type other than
                // 112.
                CspLog.d(TAG, "insertRcsGroupMessage failed");
                return;
            }

            // Step 4: Update RCS Thread
            updateRcsThread(newThreadId);
            getDatabaseWrapper().setTransactionSuccessful();
        } catch (SQLiteException e) {
            CspLog.d(TAG, "insertRecycleMessageForRcsGroup sqLiteException");
        } catch (Exception e) {
            CspLog.d(TAG, "insertRecycleMessageForRcsGroup exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
    }

    /**
     * 将短信复制到回收站, 不删除原会话中所选消息
     *
     * @param threadId   要转存短信的会话 id
     * @param idList     要转存短信的 id
     * @param isGroupId  idList 是否是 groupId 集合
     * @param isContains 被选中的会话是否包含带锁的短信消息
     * @param isReadAll  是否处理全已读
     */
    @Override
    public void insertRecycleMessageForSms(long threadId, @NonNull List<Long> idList,
                                           boolean isGroupId, boolean isContains, boolean isReadAll) {
        // Copies the SMS rows of one thread into the recycle store. Unlike the MMS copy, rows are
        // read through the provider's per-conversation uri and written through the recycle
        // provider. An empty list returns before anything is opened.
        if (idList.isEmpty()) {
            CspLog.d(TAG, "insertRecycleMessageForSms idList is empty");
            return;
        }
        final Context applicationContext = MmsApp.getApplication().getApplicationContext();
        Recipients recipients = Conversation.get(applicationContext, threadId, false)
                .getRecipients();
        String[] address = recipients.getAddresses();
        // The recycle thread is chosen by the original thread's recipient addresses, as in the MMS
        // copy.
        final long insertId = ThreadsDbUtils.getThreadIdForRecipients(getDatabaseWrapper().getDatabase(),
                Arrays.asList(address));
        // Same selection as the MMS copy but ending in " AND type != 3". With isGroupId the list
        // is matched against group_id instead of _id.
        String selection = splicingSqlSentence(idList, isGroupId, isContains);
        selection = selection + " AND type != 3";
        final Uri uri = Uri.parse("content://sms/conversations/").buildUpon()
                .appendEncodedPath(String.valueOf(threadId)).build();
        getDatabaseWrapper().beginTransaction();
        try (Cursor cursor = QueryUtils.query(context, uri, SmsMessage.COLUMNS, selection,
                null, null)) {
            if (cursor == null) {
                CspLog.d(TAG, "insertRecycleMessageForSms query cursor is null");
                return;
            }
            while (cursor.moveToNext()) {
                // The SmsMessage.COLUMNS projection is read into a record, and toFullContentValues
                // supplies every column before the recycle ids replace thread and _id.
                SmsMessage tmpMessage = toMessageRecord(cursor);
                tmpMessage.setThreadId(insertId);
                ContentValues smsValues = tmpMessage.toFullContentValues();
                // Each row gets a fresh recycle id instead of its provider _id.
                long insertMessageId = RecycleUtils.nextMessageId(getDatabaseWrapper().getDatabase());
                smsValues.put("_id", insertMessageId);
                // Read is forced to 1 with isReadAll, otherwise kept.
                if (smsValues.containsKey("read")) {
                    int read = smsValues.getAsInteger("read");
                    smsValues.put("read", isReadAll ? 1 : read);
                }
                // Rows are written through the recycle provider's messages uri, not through
                // getDatabaseWrapper() as in the MMS and RCS copies.
                QueryUtils.insert(applicationContext, MessageUris.recycleMessagesUri, smsValues);
            }
            updateThreadById(insertId);
            getDatabaseWrapper().setTransactionSuccessful();
        } catch (SQLiteException e) {
            CspLog.d(TAG, "insertRecycleMessageForSms query sqLiteException");
        } catch (Exception e) {
            CspLog.d(TAG, "insertRecycleMessageForSms query exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
    }

    /**
     * 查询文件传输记录及其消息日期
     *
     * @param msgId             消息 id
     * @param isSpecialChatType 为 true 时 chat_type 取 4, 否则取 1
     * @return Cursor
     */
    @Override
    public Cursor queryFileTransfers(long msgId, boolean isSpecialChatType) {
        // Returns unclosed file-transfer rows of one recycle message, joined to that message's
        // date. The second argument selects chat_type 4 when isSpecialChatType is true and 1
        // otherwise, so (30, false) binds ["30", "1"].
        String[] selectionArgs = new String[] { String.valueOf(msgId),
                String.valueOf(isSpecialChatType ? 4L : 1L) };
        // The inner join drops file rows whose msg_id has no matching messages_tb row.
        String sql = new StringBuilder()
                .append("SELECT files_tb._id AS _id,files_tb.thread_id AS thread_id,msg_id,transfer_id,"
                        + "files_tb.file_type,file_name,file_content,file_icon,file_size,transfer_status,"
                        + "trans_size,messages_tb.date,global_trans_id,chat_type,group_id FROM files_tb "
                        + "INNER JOIN messages_tb ON msg_id=messages_tb._id WHERE ")
                .append("msg_id=? AND chat_type=?").toString();
        return getDatabaseWrapper().rawQuery(sql, selectionArgs);
    }

    /**
     * 删除所给会话
     * 
     * @param ids 要删除的会话 id 列表
     * @return 会话删除的数量
     */
    private int removeThreads(List<Long> ids) {
        // Deletes threads_tb rows by _id in batches of 500 and returns how many were deleted. Null
        // or empty input returns 0. Before each batch, the files attached to messages of those
        // threads are deleted; the messages_tb rows themselves are not touched here.
        if (ids == null || ids.size() == 0) {
            CspLog.d(TAG, "removeThreads threadIds is null");
            return 0;
        }
        int count = 0;
        // 500 keeps each IN list within 500 bound values. For example, 1,001 ids run batches of
        // 500, 500 and 1.
        int batchMaxSize = 500;
        int start = 0;
        while (start < ids.size()) {
            int end = Math.min(start + batchMaxSize, ids.size());
            List<Long> batch = ids.subList(start, end);
            StringBuilder placeholders = new StringBuilder();
            String[] selectionArgs = new String[batch.size()];
            for (int i = 0; i < batch.size(); i++) {
                placeholders.append("?");
                if (i < batch.size() - 1) {
                    placeholders.append(",");
                }
                selectionArgs[i] = String.valueOf(batch.get(i));
            }
            String selection = "_id IN (" + placeholders + ")";
            // The placeholders are reused inside a subquery on messages_tb.thread_id, so one
            // argument array binds both the file lookup and the threads_tb delete.
            deleteRcsFiles("SELECT _id FROM messages_tb WHERE thread_id IN (" + placeholders + ")",
                    selectionArgs);
            int deletedBatch = getDatabaseWrapper().delete(
                    "threads_tb", selection, selectionArgs);
            count += deletedBatch;
            start = end;
        }
        return count;
    }

    /**
     * 删除所给 RCS 群组会话及其群成员、群组
     *
     * @param threadIds 群组 thread_id 列表
     */
    public void removeRcsThreads(List<Long> threadIds) {
        // Removes recycle RCS groups with the given thread_ids, together with their members and
        // their rcs_threads rows. rcs_threads rows are matched by recipient_ids against the group
        // names, so the names are read first, before the groups delete that runs ahead of the
        // threads delete below.
        if (threadIds == null || threadIds.size() == 0) {
            CspLog.d(TAG, "removeThreads threadIds is null");
            return;
        }
        List<String> groupNames = new ArrayList<>();
        // Thread ids are joined into the SQL as literal numbers, for example [3, 8] gives
        // "thread_id IN (3,8)". No arguments are bound for the groups and members deletes.
        String groupSelection = "thread_id IN (" + TextUtils.join(",", threadIds) + ")";
        try {
            Cursor cursor = getDatabaseWrapper().query("rcs_groups", new String[] { "name" },
                    groupSelection, null, null, null, null);
            try {
                // No group rows means nothing is deleted at all, not even member rows that carry
                // these thread ids.
                if (cursor == null || cursor.getCount() == 0) {
                    CspLog.d(TAG, "removeRcsThreads group cursor is null");
                    return;
                }
                while (cursor.moveToNext()) {
                    groupNames.add(cursor.getString(0));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            CspLog.d(TAG, "removeRcsThreads sqLiteException");
        } catch (Exception e) {
            CspLog.d(TAG, "removeRcsThreads exception");
        }
        // Also reached with an empty list when the query threw, because exceptions above are only
        // logged.
        if (groupNames.isEmpty()) {
            CspLog.d(TAG, "removeRcsThreads sdkIds or massIds is empty");
            return;
        }
        // One "?" per name, so two names give "recipient_ids IN (?,?)", bound to the names as
        // read.
        String threadSelection = "recipient_ids IN ("
                + TextUtils.join(",", Collections.nCopies(groupNames.size(), "?")) + ")";
        String memberSelection = "thread_id IN (" + TextUtils.join(",", threadIds) + ")";
        // Java evaluates the concatenation left to right, so members are deleted first, then
        // groups, then threads. The three counts only reach the log.
        CspLog.d(TAG, "removeRcsThreads deleteMembers:"
                + getDatabaseWrapper().delete("rcs_group_members", memberSelection, null)
                + " deleteGroups:" + getDatabaseWrapper().delete("rcs_groups", groupSelection, null)
                + " deleteThreads:" + getDatabaseWrapper().delete("rcs_threads", threadSelection,
                        groupNames.toArray(new String[0])));
    }

    private void buildPlaceholders(
            Long[] selectItems,
            String[] selectionArgs,
            StringBuilder placeholders) {
        // Fills selectionArgs and a comma-separated "?" list from selectItems, turning negative
        // ids positive. For example, [3, -8] gives args ["3", "8"] and "?,?". The loop stops at
        // the first null element.
        for (int i = 0; i < selectItems.length; i++) {
            Long selectItem = selectItems[i];
            if (selectItem == null) {
                break;
            }
            long itemId = selectItem < 0 ? -selectItem : selectItem;
            selectionArgs[i] = String.valueOf(itemId);
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
    }

    /**
     * Same scheme for Integer ids, without sign handling: [4, 9] gives ["4", "9"] and "?,?".
     * messageIdArray must be at least as long as the list.
     */
    private void buildIntPlaceholders(
            List<Integer> messageIdList,
            String[] messageIdArray,
            StringBuilder whereClause) {
        for (int i = 0; i < messageIdList.size(); i++) {
            messageIdArray[i] = String.valueOf(messageIdList.get(i));
            if (i > 0) {
                whereClause.append(",");
            }
            whereClause.append("?");
        }
    }

    /**
     * Builds a literal IN clause from the ids, on group_id when isGroupId is set and on _id
     * otherwise. idList must hold at least one element, because element 0 is read unconditionally.
     */
    private String splicingSqlSentence(List<Long> idList, boolean isGroupId, boolean isContains) {
        StringBuilder builder;
        if (isGroupId) {
            builder = new StringBuilder(" group_id IN ( ");
            builder.append(idList.get(0));
        } else {
            builder = new StringBuilder(" _id IN ( ");
            builder.append(idList.get(0));
        }
        int size = idList.size();
        for (int i = 1; i < size; i++) {
            builder.append(", ");
            builder.append(idList.get(i));
        }
        builder.append(" ) ");
        // Without isContains only unlocked rows (locked=0) match.
        if (!isContains) {
            builder.append(" AND locked=0");
        }
        // The trailing 'fastmode'='fastmode' comparison is true for every row, so it does not
        // change what matches. Callers append further conditions after it.
        return builder.append(" AND 'fastmode'='fastmode'").toString();
    }

    /**
     * Builds a record with SmsMessage.readCursor from the cursor's current row. The cursor must
     * already be positioned.
     */
    private SmsMessage toMessageRecord(Cursor cursor) {
        SmsMessage message = new SmsMessage();
        message.readCursor(cursor);
        return message;
    }

    /**
     * Deletes the attachment files and parts_tb rows of every recycle PDU in the given threads,
     * then deletes those pdu_tb rows. The pdu_tb delete sits in finally, so it runs even when the
     * lookup throws SQLException.
     */
    private void deletePduPartFiles(Long[] selectItems) {
        if (selectItems == null || selectItems.length == 0) {
            return;
        }
        String[] selectionArgs = new String[selectItems.length];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(selectItems, selectionArgs, placeholders);
        // Example: threads [3, 8] give " thread_id IN ( ?,? )" bound to ["3", "8"].
        String tmpSelection = " thread_id IN ( " + placeholders + " )";

        try {
            Cursor cursor = getDatabaseWrapper().query("pdu_tb",
                    null,
                    tmpSelection,
                    selectionArgs,
                    null,
                    null,
                    null);
            try {
                if (cursor != null && cursor.getCount() != 0) {
                    List<Integer> idList = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        // PDU ids are read as int for deletePartFiles, which binds them as strings
                        // in the parts_tb mid filter.
                        idList.add(cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                    deletePartFiles(idList);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException exception) {
            CspLog.d(TAG, "deletePduPartFile :" + exception);
        } finally {
            getDatabaseWrapper().delete("pdu_tb",
                    "thread_id IN ( " + placeholders + " )", selectionArgs);
        }
    }

    /**
     * Deletes each file named by files_tb.file_content for the given threads, then the rows. The
     * row delete is in finally and runs even if reading or file deletion throws; such an exception
     * still propagates afterwards.
     */
    private void deleteFilesForThreads(Long[] selectItems) {
        if (selectItems == null || selectItems.length == 0) {
            return;
        }
        String[] selectionArgs = new String[selectItems.length];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(selectItems, selectionArgs, placeholders);
        String tmpSelection = " thread_id IN ( " + placeholders + " )";

        try {
            Cursor cursor = getDatabaseWrapper().query("files_tb",
                    null,
                    tmpSelection,
                    selectionArgs,
                    null,
                    null,
                    null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MmsFileTransfer mmsFileTransfer = MmsFileTransfer.fromCursor(cursor);
                        String path = mmsFileTransfer.getFileContent();
                        FileUtils.deleteFile(path);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            getDatabaseWrapper().delete("files_tb",
                    "thread_id IN ( " + placeholders + " )", selectionArgs);
        }
    }

    /**
     * Deletes the messages_tb rows of the given threads. deleteThreadData calls
     * deleteFilesForThreads first, so the files have already been looked up and removed.
     */
    private void deleteMessagesForThreads(Long[] selectItems) {
        if (selectItems == null || selectItems.length == 0) {
            return;
        }
        String[] selectionArgs = new String[selectItems.length];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(selectItems, selectionArgs, placeholders);
        String tmpSelection = " thread_id IN ( " + placeholders + " )";

        getDatabaseWrapper().delete("messages_tb", tmpSelection, selectionArgs);
    }

    /**
     * Deletes the threads_tb rows themselves, matched on _id rather than thread_id.
     */
    private void deleteThreadsByIds(Long[] selectItems) {
        if (selectItems == null || selectItems.length == 0) {
            return;
        }
        String[] selectionArgs = new String[selectItems.length];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(selectItems, selectionArgs, placeholders);
        String tmpSelection = " _id IN ( " + placeholders + " )";

        getDatabaseWrapper().delete("threads_tb", tmpSelection, selectionArgs);
    }

    /**
     * Deletes the files of parts whose mid is in the given ids and counts successes for the log;
     * parts_tb rows are left in place. idStr must be a placeholder list matching idList, for
     * example "?,?" for two ids. Every exception is caught and logged.
     */
    private void deleteMmsPartFiles(@NonNull String idStr, @NonNull String[] idList) {
        String selection = "mid IN (" + idStr + ") AND _data IS NOT NULL";
        try {
            Cursor cursor = getDatabaseWrapper().query("parts_tb",
                    new String[] { "_data" }, selection, idList, null,
                    null,
                    null);

            try {
                if (cursor == null) {
                    CspLog.d(TAG, "deleteMmsFile query cursor is null");
                    return;
                }
                CspLog.i(TAG, "deleteMmsFile query cursor count: " + cursor.getCount()
                        + " msgIdList: " + idList.length);
                int deleteCount = 0;
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(cursor.getColumnIndex("_data"));
                    if (FileUtils.deleteFile(fileName)) {
                        deleteCount++;
                    }
                }
                CspLog.i(TAG, "deleteMmsFile delete count: " + deleteCount);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e1) {
            CspLog.d(TAG, "deleteMmsFile query sqLiteException");
        } catch (Exception e1) {
            CspLog.d(TAG, "deleteMmsFile query exception");
        }
    }

    /**
     * Deletes stored files of the given messages' parts, except parts whose ct is text/plain or
     * application/smil, then deletes every parts row of those messages, the excluded types
     * included. The row delete runs in finally, even when the query throws SQLException.
     */
    private void deletePartFiles(List<Integer> messageIdList) {
        if (messageIdList == null || messageIdList.isEmpty()) {
            return;
        }
        String[] messageIdArray = new String[messageIdList.size()];
        StringBuilder whereClause = new StringBuilder();
        buildIntPlaceholders(messageIdList, messageIdArray, whereClause);
        // Example: ids [4, 9] give " mid IN ( ?,? ) AND ct NOT IN
        // ("text/plain","application/smil")". The finally delete reuses the same "?,?" without the
        // ct filter.
        String selection = " mid IN ( " + whereClause + " ) AND ct NOT IN (\"text/plain\",\"application/smil\")";
        try {
            Cursor partCursor = getDatabaseWrapper().query("parts_tb",
                    null,
                    selection,
                    messageIdArray,
                    null,
                    null,
                    null);
            try {
                while (partCursor.moveToNext()) {
                    int partDataIndex = partCursor.getColumnIndex("_data");
                    String dataPath = partCursor.getString(partDataIndex);
                    FileUtils.deleteFile(dataPath);
                }
            } finally {
                if (partCursor != null) {
                    partCursor.close();
                }
            }
        } catch (SQLException exception) {
            CspLog.d(TAG, "deletePartFile :" + exception);
        } finally {
            getDatabaseWrapper().delete("parts_tb",
                    "mid IN ( " + whereClause + " )", messageIdArray);
        }
    }

    /**
     * 删除 RCS 消息关联的文件
     *
     * @param idStr 消息 id 占位符字符串
     * @param idList 消息 id 列表
     */
    private void deleteRcsFiles(String idStr, String[] idList) {
        // idStr is placed verbatim into the IN clause, so callers pass either a bare placeholder
        // list or a SELECT subquery that yields message ids; idList binds the "?" marks either one
        // contains. Only files are deleted; files_tb rows stay. Every exception is caught and
        // logged.
        String selection = "msg_id IN (" + idStr + ") AND file_content IS NOT NULL";
        try {
            Cursor cursor = getDatabaseWrapper().query("files_tb",
                    new String[] { "file_content" }, selection, idList, null, null, null);
            try {
                if (cursor == null) {
                    CspLog.d(TAG, "deleteRcsFile query cursor is null");
                    return;
                }
                CspLog.i(TAG, "deleteRcsFile query cursor count: " + cursor.getCount() + " msgIdList: "
                        + idList.length);
                int deleteCount = 0;
                while (cursor.moveToNext()) {
                    String fileName = cursor.getString(cursor.getColumnIndex("file_content"));
                    if (FileUtils.deleteFile(fileName)) {
                        deleteCount++;
                    }
                }
                CspLog.i(TAG, "deleteRcsFile delete count: " + deleteCount);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e1) {
            CspLog.d(TAG, "deleteRcsFile query sqLiteException");
        } catch (Exception e1) {
            CspLog.d(TAG, "deleteRcsFile query exception");
        }
    }

    /**
     * 为群消息快照组装包含地址、昵称和原消息的 JSON
     */
    private String buildGroupSnippet(String snippet, String address, String nickname, long threadId) {
        // Wraps a group message snippet in JSON with the sender address and nickname. A null
        // nickname is looked up in recycle rcs_group_members for the thread, matching rcs_id to
        // address with Android's PHONE_NUMBERS_EQUAL SQL function. If no member matches, the
        // nickname stays null.
        if (nickname == null) {
            Cursor cursor = getDatabaseWrapper().query("rcs_group_members", new String[] { "nickname" },
                    "thread_id=? AND PHONE_NUMBERS_EQUAL(rcs_id, ?, 1)",
                    new String[] { String.valueOf(threadId), address }, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    nickname = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Example: snippet "hi", address "111" and nickname "nick" give
        // {"address":"111","nickname":"nick","originalMessage":"hi"}. JSONObject.put with a null
        // value removes the key, so a missing nickname is left out. If building fails, the plain
        // snippet is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("address", address);
            json.put("nickname", nickname);
            json.put("originalMessage", snippet);
            snippet = json.toString();
        } catch (JSONException e) {
            CspLog.d(TAG, " buildSnippetForRcsGroupThreads occur jsonException when build Json object");
        } catch (Exception e) {
            CspLog.d(TAG, " buildSnippetForRcsGroupThreads occur exception when build Json object");
        }
        return snippet;
    }

    /**
     * Derives the rcs_threads error flag, 0 or 1, from the newest group message whose type is not
     * 3. Type 1 and the types isIncomingType accepts give 0. A message with file_type 0 gives 1
     * only when its status is 4. A file message gives 1 when its files_tb transfer_status is 1001,
     * 1010, 1023 or 1024. With no message, every value stays 0 and the result is 0.
     */
    private int computeRcsErrorCode(long rcsGroupThreadId) {
        long messageId = 0;
        int messageType = 0;
        int transferStatus = 0;
        int fileType = 0;

        int transferErrorCode = 1;

        int statusErrorCode = 4;

        Cursor messageCursor = getDatabaseWrapper().rawQuery(
                "select _id, status, type, file_type from rcs_group_message where"
                        + " thread_id = ? and type != 3 order by date desc limit 1;",
                new String[] { String.valueOf(rcsGroupThreadId) });
        try {
            if (messageCursor != null && messageCursor.moveToNext()) {
                int columnIndex = 0;
                messageId = messageCursor.getLong(columnIndex);
                // Columns are read by a pre-incremented index: 0 is _id, 1 is status, 2 is type
                // and 3 is file_type.
                transferStatus = messageCursor.getInt(++columnIndex);
                messageType = messageCursor.getInt(++columnIndex);
                fileType = messageCursor.getInt(++columnIndex);
            }
        } finally {
            if (messageCursor != null) {
                messageCursor.close();
            }
        }

        if (messageType == 1 || isIncomingType(messageType)) {
            return 0;
        }

        if (fileType == 0) {
            if (transferStatus == statusErrorCode) {
                return transferErrorCode;
            }
        } else {
            // The transfer status is looked up by the group thread and the newest message id. With
            // no files_tb row, status stays 0 and the result is 0.
            Cursor transferCursor = getDatabaseWrapper().rawQuery(
                    "select transfer_status from files_tb where "
                            + "thread_id = ? and msg_id = ?;",
                    new String[] { String.valueOf(rcsGroupThreadId), String.valueOf(messageId) });
            int status = 0;
            try {
                if (transferCursor != null && transferCursor.moveToNext()) {
                    status = transferCursor.getInt(0);
                }
            } finally {
                if (transferCursor != null) {
                    transferCursor.close();
                }
            }
            if (status == 1001 || status == 1010 || status == 1023 || status == 1024) {
                return transferErrorCode;
            }
        }
        return 0;
    }

    /**
     * True only when transportType is "mms" and parts_tb holds at least one part of messageId
     * whose ct is neither text/plain nor application/smil. Any other transport returns false
     * without querying.
     */
    private boolean hasMmsParts(String transportType, int messageId) {
        boolean hasMms = "mms".equals(transportType);
        if (hasMms) {
            hasMms = false;
            Cursor mmsCursor = getDatabaseWrapper().rawQuery(
                    "SELECT _id FROM parts_tb WHERE ct != 'text/plain' "
                            + "AND ct != 'application/smil' AND mid = ?",
                    new String[] { String.valueOf(messageId) });
            try {
                if (mmsCursor != null) {
                    int count = mmsCursor.getCount();
                    if (count > 0) {
                        hasMms = true;
                    }
                }
            } finally {
                if (mmsCursor != null) {
                    mmsCursor.close();
                }
            }
        }
        return hasMms;
    }

    /**
     * 插入短信群消息到 telephony
     *
     * @param selectItems 要插入 telephony 的短信群 thread_id 列表
     */
    private void insertGroupSmsToTelephony(List<Long> selectItems) {
        // Restores grouped SMS of the given recycle threads into the SMS provider. Each recycle
        // group collapses to one row (see buildGroupConcatQuery), takes the provider thread for
        // the conversation's recipients and a fresh group id, and is inserted through the
        // bulk_queued uri. Rows with group_id 0 are not handled here. Exceptions propagate to the
        // caller.
        if (selectItems.isEmpty()) {
            return;
        }
        final Context applicationContext = MmsApp.getApplication().getApplicationContext();
        getDatabaseWrapper().beginTransaction();
        try {
            for (long selectItem : selectItems) {
                Conversation conversation = Conversation.get(applicationContext, selectItem, false);
                Recipients recipients = conversation.getRecipients();
                // Provider thread id for the same recipients, found or created by
                // Conversation.getOrCreateThreadId and shared by every row restored from this
                // recycle thread.
                long insertId = Conversation.getOrCreateThreadId(applicationContext, recipients);
                // The thread id is concatenated as a literal, so the grouped query runs without
                // selection arguments.
                String selection = "thread_id = " + selectItem + " AND group_id != 0";
                String querySql = buildGroupConcatQuery(selection);
                try (Cursor cursor = getDatabaseWrapper().rawQuery(querySql, null)) {
                    // A thread without grouped rows is skipped, and the next thread is still
                    // processed.
                    if (cursor == null || cursor.getCount() == 0) {
                        CspLog.d(TAG,
                                "insertGroupSmsToTelephony query cursor is null or count is zero");
                        continue;
                    }
                    while (cursor.moveToNext()) {
                        SmsMessage tmpMessage = SmsMessage.fromCursor(cursor);
                        ContentValues smsValues = toRecycleValues(tmpMessage);
                        smsValues.put("thread_id", insertId);
                        // Each restored group takes its own id from LayoutUtils.allocateGroupId
                        // instead of keeping the recycle group_id.
                        long insertGroupId = LayoutUtils.allocateGroupId(applicationContext.getContentResolver());
                        smsValues.put("group_id", insertGroupId);
                        Uri tmpUri = QueryUtils.insert(applicationContext, bulkQueuedUri, smsValues);
                        if (tmpUri == null) {
                            CspLog.d(TAG, "recoverRecycleGroupSmsMessage insert uri is null");
                            continue;
                        }
                        // After the insert, the type value is written to provider rows whose
                        // group_id equals the id parsed from the returned uri. A null uri skips
                        // this update for that row.
                        ContentValues tmpValue = new ContentValues(1);
                        tmpValue.put("type", smsValues.getAsInteger("type"));
                        long newId = ContentUris.parseId(tmpUri);
                        QueryUtils.update(applicationContext, Telephony.Sms.CONTENT_URI, tmpValue,
                                "group_id = ?",
                                new String[] {
                                        String.valueOf(newId)
                                });
                    }
                }
            }
            getDatabaseWrapper().setTransactionSuccessful();
        } finally {
            getDatabaseWrapper().endTransaction();
        }
    }

    /**
     * 插入彩信到 telephony
     *
     * @param selectItems     要插入 telephony 的彩信 thread_id 列表
     * @param contentResolver contentResolver
     */
    private boolean insertMmsToTelephony(Long[] selectItems, ContentResolver contentResolver) {
        // Copies every recycle PDU of the given threads, with its parts and their files, into the
        // MMS provider. Returns true when the work ran, including when no PDU matched, and false
        // for bad input or an exception.
        if (selectItems == null || selectItems.length == 0 || contentResolver == null) {
            CspLog.d(TAG, "insertSmsToTelephony allSelectItems is empty");
            return false;
        }
        final String[] selectionArgs = new String[selectItems.length];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(selectItems, selectionArgs, placeholders);
        String tmpSelection = " thread_id IN ( " + placeholders + " ) ";
        final Uri uriMms = Telephony.Mms.CONTENT_URI;

        int count = 0;
        getDatabaseWrapper().beginTransaction();
        try {
            Cursor cursor = getDatabaseWrapper().query("pdu_tb",
                    null,
                    tmpSelection,
                    selectionArgs,
                    null,
                    null,
                    null);
            try {
                if (cursor == null || cursor.getCount() == 0) {
                    CspLog.d(TAG, "insertMmsToTelephony cursor is null or count is zero");
                    // No recycle PDU in these threads counts as success, so the combined restore
                    // can still go on to delete the threads.
                    return true;
                }
                CspLog.i(TAG, "insertMmsToTelephony cursor count:" + cursor.getCount()
                        + ";selectionArgs size: " + selectionArgs.length);
                while (cursor.moveToNext()) {
                    PduRecord mmsMessage = PduRecord.fromCursor(cursor);
                    ContentValues mmsValues = mmsMessage.toContentValues();
                    // The recycle thread id is mapped to a provider thread by taking that thread's
                    // recipients through Conversation.get and Conversation.getOrCreateThreadId.
                    if (mmsValues.containsKey("thread_id")) {
                        long oldThreadId = mmsValues.getAsLong("thread_id");
                        Conversation conversation = Conversation.get(context, oldThreadId, false);
                        Recipients recipients = conversation.getRecipients();
                        long newThreadId = Conversation.getOrCreateThreadId(context, recipients);
                        mmsValues.put("thread_id", newThreadId);
                    }
                    // delete_time, _id and address are removed before the insert, so the provider
                    // assigns a fresh id. The old _id is kept in oldMid to find the parts in
                    // parts_tb.
                    if (mmsValues.containsKey("delete_time")) {
                        mmsValues.remove("delete_time");
                    }
                    long oldMid = -1L;
                    if (mmsValues.containsKey("_id")) {
                        oldMid = mmsValues.getAsLong("_id");
                        mmsValues.remove("_id");
                    }
                    if (mmsValues.containsKey("address")) {
                        mmsValues.remove("address");
                    }
                    CspLog.d(TAG, "insertMmsToTelephony mid :" + oldMid);
                    if (mmsValues.containsKey("thread_id")) {
                        CspLog.d(TAG, "insertMmsToTelephony THREAD_ID");
                    }
                    // Parts are copied only when the provider returns a uri. count tracks
                    // successful PDU inserts for the log.
                    Uri insertUri = contentResolver.insert(uriMms, mmsValues);
                    if (insertUri != null) {
                        long mid = ContentUris.parseId(insertUri);
                        insertPartToTelephony(mid, contentResolver, oldMid);
                        count++;
                    }
                }

                CspLog.i(TAG, "insertMmsToTelephony insert pdu count:" + count);
                // Marked successful after the loop even when some inserts returned null. Only a
                // thrown exception makes the method return false.
                getDatabaseWrapper().setTransactionSuccessful();
                return true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException exception) {
            CspLog.d(TAG, "insertMmsToTelephony sqlException");
        } catch (Exception exception) {
            CspLog.d(TAG, "insertMmsToTelephony exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
        return false;
    }

    /**
     * 插入普通短信到 telephony
     *
     * @param threadIds       要插入 telephony 的普通短信 thread_id 列表
     * @param contentResolver contentResolver
     */
    private boolean insertNormalSmsToTelephony(List<Long> threadIds, ContentResolver contentResolver) {
        // Restores non-RCS SMS of the given recycle threads into Telephony.Sms one row at a time.
        // An empty list or no matching rows returns true; only an exception returns false.
        if (threadIds.isEmpty()) {
            return true;
        }
        String[] selectionArgs = new String[threadIds.size()];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(threadIds.toArray(new Long[0]), selectionArgs, placeholders);
        CspLog.d(TAG, "insertNormalSmsToTelephony placeholders :" + placeholders);
        // A row counts as plain SMS when service_center is null or none of the four RCS values.
        // This is the complement of the selection in insertRcsToTelephony.
        String columnName = " thread_id IN ( " + placeholders + " ) AND (service_center NOT IN "
                + "('rcs.im', 'rcs.file','ipmessage.a2p', 'rcs.card.file') OR service_center IS NULL)";
        int insertCount = 0;
        getDatabaseWrapper().beginTransaction();
        try (Cursor cursor = getDatabaseWrapper().query("messages_tb", null, columnName,
                selectionArgs, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                CspLog.d(TAG, "insertSmsToTelephony cursor is null or count is zero");
                return true;
            }
            CspLog.i(TAG, "insertNormalSmsToTelephony cursor count:" + cursor.getCount()
                    + ";selectionArgs size: " + selectionArgs.length);
            while (cursor.moveToNext()) {
                // toRecycleValues drops thread_id, _id and delete_time, so the insert carries none
                // of the recycle ids.
                ContentValues smsValues = toRecycleValues(SmsMessage.fromCursor(cursor));
                Uri insertSmsUri = contentResolver.insert(Telephony.Sms.CONTENT_URI,
                        smsValues);
                if (insertSmsUri != null) {
                    insertCount++;
                }
            }
            CspLog.i(TAG, "insertNormalSmsToTelephony insert count:" + insertCount);
            getDatabaseWrapper().setTransactionSuccessful();
            return true;
        } catch (SQLException e1) {
            CspLog.d(TAG, "insertNormalSmsToTelephony sqlException");
        } catch (Exception e1) {
            CspLog.d(TAG, "insertNormalSmsToTelephony exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
        return false;
    }

    /**
     * 插入Part附件到telephony
     *
     * @param newMid          mms messageId
     * @param contentResolver contentResolver
     * @param oldMid          回收站中的原 mms messageId
     */
    private void insertPartToTelephony(long newMid, ContentResolver contentResolver, long oldMid) {
        // Copies every recycle part of oldMid under the new provider message newMid, then writes
        // each part's stored file into the new part uri. Negative ids or a null resolver return at
        // once.
        if (newMid < 0 || oldMid < 0 || contentResolver == null) {
            CspLog.d(TAG, "insertPartToTelephony id  is error or mid is error");
            return;
        }
        // oldMid is concatenated as a literal number, so no selection arguments are bound.
        String selection = " mid = " + oldMid;
        try (Cursor cursor = getDatabaseWrapper().query("parts_tb", null,
                selection,
                null, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                CspLog.d(TAG, "insertPartToTelephony cursor is null or count is zero");
                return;
            }

            while (cursor.moveToNext()) {
                MmsPart mmsPart = MmsPart.fromCursor(cursor);
                ContentValues partValues = mmsPart.toContentValues();
                String originData = null;
                // _data is removed from the values and kept aside, because the file is written
                // afterwards through the part uri the insert returns instead of by path.
                if (partValues.containsKey("_data")) {
                    originData = partValues.getAsString("_data");
                    partValues.remove("_data");
                }
                partValues.put("mid", newMid);
                Uri partUri = Uri.parse(Telephony.Mms.CONTENT_URI + "/" + newMid + "/part");

                CspLog.d(TAG, "insertPartToTelephony partUri :" + partUri);
                Uri uriPart = contentResolver.insert(partUri, partValues);
                CspLog.d(TAG, "insertPartToTelephony partUri :" + partUri);
                // The file is copied only when the recycle part had a non-empty _data;
                // updatePartFileContent also needs a non-null insert uri.
                if (!TextUtils.isEmpty(originData)) {
                    updatePartFileContent(uriPart, originData, contentResolver);
                    updatePartFileParam(uriPart, originData, contentResolver);
                }
            }
        } finally {
            CspLog.d(TAG, "insertSmsToTelephony finally");
        }
    }

    /**
     * Copies the file at originData into partUri when every input is present; otherwise it only
     * logs.
     */
    private void updatePartFileContent(Uri partUri, String originData, ContentResolver contentResolver) {
        if (partUri != null && !TextUtils.isEmpty(originData) && contentResolver != null) {
            FileUtils.copyFileToUri(context, originData, partUri);
            return;
        }
        CspLog.d(TAG, "updatePartFileContent insert is error");
    }

    private void updatePartFileParam(Uri partUri, String originData, ContentResolver contentResolver) {
        if (partUri != null && !TextUtils.isEmpty(originData) && contentResolver != null) {
            return;
        }
        CspLog.d(TAG, "updatePartFileParam insert is error");
    }

    /**
     * 插入 RCS 信息到 telephony
     * 
     * @param selectItems      要插入 telephony 的 RCS thread_id 列表
     * @param contentResolver  contentResolver
     */
    private boolean insertRcsToTelephony(Long[] selectItems, ContentResolver contentResolver) {
        // Restores recycle RCS chat rows, those whose service_center is one of the four RCS
        // values, for the given threads into the RCS chat provider, and copies their file
        // transfers. Returns true when the work ran or nothing matched, and false for bad input or
        // SQLException. Other exceptions propagate once endTransaction has run.
        if (selectItems == null || selectItems.length == 0 || contentResolver == null) {
            CspLog.d(TAG, "insertSmsToTelephony allSelectItems is empty");
            return false;
        }
        int count = 0;
        final String[] selectionArgs = new String[selectItems.length];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(selectItems, selectionArgs, placeholders);
        String tmpSelection = " thread_id IN ( " + placeholders
                + " ) AND service_center IN (\"rcs.im\", \"rcs.file\", \"ipmessage.a2p\", \"rcs.card.file\") ";
        getDatabaseWrapper().beginTransaction();
        try {
            Cursor cursor = getDatabaseWrapper().query("messages_tb",
                    null,
                    tmpSelection,
                    selectionArgs,
                    null,
                    null,
                    null);
            try {
                if (cursor == null || cursor.getCount() == 0) {
                    CspLog.d(TAG, "insertRcsToTelephony cursor is null or count is zero");
                    return true;
                }
                CspLog.i(TAG, "insertMmsToTelephony cursor count:" + cursor.getCount()
                        + ";selectionArgs size: " + selectionArgs.length);
                final Uri uri = Uri.parse("content://rcsim/chat");
                while (cursor.moveToNext()) {
                    SmsMessage tmpMessage = SmsMessage.fromCursor(cursor);
                    ContentValues smsValues = tmpMessage.toContentValues();
                    // The recycle thread id and _id are saved before being removed:
                    // copyFilesIfNeeded needs both to find the message's files_tb rows, while the
                    // provider assigns its own ids.
                    long originThreadId = -1;
                    if (smsValues.containsKey("thread_id")) {
                        originThreadId = smsValues.getAsLong("thread_id");
                        smsValues.remove("thread_id");
                    }
                    if (smsValues.containsKey("delete_time")) {
                        smsValues.remove("delete_time");
                    }
                    int messageId = -1;
                    if (smsValues.containsKey("_id")) {
                        messageId = smsValues.getAsInteger("_id");
                        smsValues.remove("_id");
                    }
                    Uri insertChatUri = contentResolver.insert(uri, smsValues);
                    if (insertChatUri != null) {
                        count++;
                    }
                    // Called even when the insert returned null; copyFilesIfNeeded then returns
                    // without copying.
                    copyFilesIfNeeded(smsValues, originThreadId, insertChatUri, messageId);
                }

                CspLog.i(TAG, "insertRcsToTelephony insert count:" + count);
                getDatabaseWrapper().setTransactionSuccessful();
                return true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException exception) {
            CspLog.d(TAG, "insertSmsToTelephony sqlException");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
        return false;
    }

    /**
     * 把 RCS 复制到 telephony
     * 
     * @param smsValues     sms values
     * @param originThreadId RCS 原始 thread_id
     * @param insertUri      插入输出 Uri
     * @param originId      RCS 原始 id
     */
    private void copyFilesIfNeeded(ContentValues smsValues, long originThreadId,
                                   Uri insertUri, int originId) {
        // Only rows whose service_center is exactly "rcs.file" have file transfers copied. A
        // missing service center, an unknown origin thread (-1) or a null insert uri each stop
        // early.
        if (!smsValues.containsKey("service_center")) {
            CspLog.d(TAG, "copyFileIfNeed not exist service center");
            return;
        }
        if (originThreadId == -1 || insertUri == null) {
            CspLog.d(TAG, "copyFileIfNeed not exist service center");
            return;
        }
        boolean isInsert = TextUtils.equals(smsValues.getAsString("service_center"),
                "rcs.file");
        if (!isInsert) {
            CspLog.d(TAG, "copyFileIfNeed not rcs.file");
            return;
        }
        // Recycle files are matched by recycle thread id and recycle message id, both concatenated
        // as literals.
        String filterFile = "thread_id = " + originThreadId + " AND msg_id = " + originId;
        try {
            Cursor cursor = getDatabaseWrapper().query("files_tb",
                    null,
                    filterFile,
                    null,
                    null,
                    null,
                    null);
            try {
                if (cursor == null || cursor.getCount() == 0) {
                    CspLog.d(TAG, "copyFileIfNeed cursor is null");
                    return;
                }
                while (cursor.moveToNext()) {
                    MmsFileTransfer mmsFileTransfer = MmsFileTransfer.fromCursor(cursor);
                    ContentValues tmpFileValues = mmsFileTransfer.toContentValues();
                    // The provider thread is resolved again for each file row from the recycle
                    // thread's recipients, and the message id comes from the insert uri, so every
                    // new file row points at the restored message.
                    Recipients recipients = Conversation.get(context, originThreadId, false)
                            .getRecipients();
                    long threadId = Conversation.getOrCreateThreadId(context, recipients);
                    long msgId = ContentUris.parseId(insertUri);
                    tmpFileValues.put("thread_id", threadId);
                    tmpFileValues.put("msg_id", msgId);
                    Uri newFileUri = QueryUtils.insert(context, fileTransUri,
                            tmpFileValues);
                    if (newFileUri != null) {
                        long newFileId = ContentUris.parseId(newFileUri);
                        // Once the file row exists, the content file and then the icon file are
                        // copied into that row's content and icon uris. A failed copy is only
                        // logged.
                        copyDefaultSong(newFileId, mmsFileTransfer.getFileContent(),
                                RcsUris.fileTransContentUri);
                        copyDefaultSong(newFileId, mmsFileTransfer.getFileIcon(),
                                RcsUris.fileTransIconUri);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } finally {
            CspLog.d(TAG, "copyFileIfNeed finally");
        }
    }

    /**
     * 把回收站中群消息关联的文件复制到 telephony
     */
    private void copyFilesForGroupMessage(long oldThreadId, long newThreadId, long oldMsgId, long newMsgId) {
        // Works like copyFilesIfNeeded but for group messages. Ids are bound as arguments, there
        // is no service_center check, and the caller supplies the new thread and message ids.
        String[] selectionArgs = new String[] { String.valueOf(oldThreadId), String.valueOf(oldMsgId) };
        try {
            Cursor cursor = getDatabaseWrapper().query("files_tb",
                    null,
                    "thread_id = ? AND msg_id = ?",
                    selectionArgs,
                    null,
                    null,
                    null);
            try {
                if (cursor == null || cursor.getCount() == 0) {
                    CspLog.d(TAG, "copyFileIfNeed cursor is null");
                    return;
                }
                while (cursor.moveToNext()) {
                    MmsFileTransfer mmsFileTransfer = MmsFileTransfer.fromCursor(cursor);
                    ContentValues tmpFileValues = mmsFileTransfer.toContentValues();
                    tmpFileValues.put("thread_id", newThreadId);
                    tmpFileValues.put("msg_id", newMsgId);
                    Uri newFileUri = QueryUtils.insert(context, fileTransUri, tmpFileValues);
                    if (newFileUri != null) {
                        long newFileId = ContentUris.parseId(newFileUri);
                        copyDefaultSong(newFileId, mmsFileTransfer.getFileContent(),
                                RcsUris.fileTransContentUri);
                        copyDefaultSong(newFileId, mmsFileTransfer.getFileIcon(),
                                RcsUris.fileTransIconUri);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            CspLog.d(TAG, "copyFileIfNeed finally");
        }
    }

    /**
     * Writes the file at path content into fileTransContentUri with newFileId appended; for
     * example, id 5 targets that uri followed by /5. Failures are only logged.
     */
    private void copyDefaultSong(long newFileId, String content, Uri fileTransContentUri) {
        Uri songUri = ContentUris.withAppendedId(fileTransContentUri, newFileId);
        if (!FileUtils.copyFileToUri(context, content, songUri)) {
            CspLog.d(TAG, "copy default honor song failed.");
        }
    }

    /**
     * 按所给会话找到 RCS 群组, 删除其回收站群消息或刷新群组会话
     * 
     * @param selectItems RCS 会话 thread_id 列表
     */
    private void insertRcsGroupsFromRcsThreads(Long[] selectItems) {
        // Runs as the last step of deleteThreadData. For each recycle rcs_threads row among
        // selectItems, it finds recycle rcs_groups whose name equals that row's recipient_ids. A
        // group with messages goes through deleteRecycleRcsGroupMessages, which deletes them with
        // their files and then refreshes the group. A group without messages is refreshed
        // directly. Either way, a group left with no counted messages is removed by
        // updateRcsThread, together with its members and thread row.
        if (selectItems == null || selectItems.length == 0) {
            CspLog.d(TAG, "insertSmsToTelephony allSelectItems is empty");
            return;
        }
        final String[] selectionArgs = new String[selectItems.length];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(selectItems, selectionArgs, placeholders);

        String groupSelection = "_id IN(" + placeholders + ")";
        List<String> recipientIdsList = new ArrayList<>();
        Cursor rcsThreadCursor = getDatabaseWrapper().query("rcs_threads",
                new String[] { "recipient_ids" },
                groupSelection, selectionArgs, null, null, null);
        try {
            if (rcsThreadCursor == null || rcsThreadCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRcsGroupToTelephony cursor is null");
                return;
            }
            while (rcsThreadCursor.moveToNext()) {
                recipientIdsList.add(rcsThreadCursor.getString(0));
            }
        } finally {
            if (rcsThreadCursor != null) {
                rcsThreadCursor.close();
            }
        }

        if (recipientIdsList.isEmpty()) {
            CspLog.d(TAG, "insertRcsGroupToTelephony massIds get null");
            return;
        }
        // Group names are bound as arguments, one "?" each; two names give "name IN (?,?)".
        String groupsSelection = "name IN (" + TextUtils.join(",",
                Collections.nCopies(recipientIdsList.size(), "?")) + ")";

        String[] groupsSelectionArgs = recipientIdsList.toArray(new String[0]);

        Cursor groupsCursor = getDatabaseWrapper().query("rcs_groups",
                new String[] { "thread_id" },
                groupsSelection, groupsSelectionArgs, null, null, null);
        try {
            if (groupsCursor == null || groupsCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRcsGroupToTelephony groups cursor is null");
                return;
            }
            while (groupsCursor.moveToNext()) {
                long originThreadId = groupsCursor.getLong(0);
                String[] selectionArgsSmsValue = new String[] { String.valueOf(originThreadId) };
                List<Long> messageIdList = new ArrayList<>();

                Cursor rcsGroupMessageCursor = getDatabaseWrapper().query("rcs_group_message",
                        new String[] { "_id" },
                        "thread_id = ?",
                        selectionArgsSmsValue, null, null, null);
                try {
                    if (rcsGroupMessageCursor != null && rcsGroupMessageCursor.getCount() != 0) {
                        while (rcsGroupMessageCursor.moveToNext()) {
                            messageIdList.add(rcsGroupMessageCursor.getLong(0));
                        }

                        // Opens a transaction nested inside deleteThreadData's own.
                        deleteRecycleRcsGroupMessages(originThreadId, messageIdList);
                    } else {
                        updateRcsThread(originThreadId);
                    }

                } finally {
                    if (rcsGroupMessageCursor != null) {
                        rcsGroupMessageCursor.close();
                    }
                }

            }
        } finally {
            if (groupsCursor != null) {
                groupsCursor.close();
            }
        }
    }

    /**
     * 把回收站的 SMS 消息插入 telephony, 如果是群消息特殊处理,其余直接插入
     * 
     * @param selectItems SMS 消息回收站 id
     */
    private boolean insertSmsToTelephony(Long[] selectItems, ContentResolver contentResolver) {
        // Splits the recycle threads with Conversation.isGroupConversation. Group threads are
        // restored through insertGroupSmsToTelephony, whose outcome is not reported. The others go
        // through insertNormalSmsToTelephony, whose result is returned. With no ordinary threads
        // the result is true.
        if (selectItems == null || selectItems.length == 0 || contentResolver == null) {
            CspLog.d(TAG, "insertSmsToTelephony allSelectItems is empty");
            return false;
        }
        List<Long> tmpGroupList = new ArrayList<>();
        List<Long> smsGroupList = new ArrayList<>();
        for (long selectItem : selectItems) {
            Conversation conversation = Conversation.get(context, selectItem, false);
            boolean isGroupConversion = conversation.isGroupConversation();
            if (isGroupConversion) {
                tmpGroupList.add(selectItem);
            } else {
                smsGroupList.add(selectItem);
            }
        }

        if (!tmpGroupList.isEmpty()) {
            insertGroupSmsToTelephony(tmpGroupList);
        }

        if (!smsGroupList.isEmpty()) {
            return insertNormalSmsToTelephony(smsGroupList, contentResolver);
        }
        return true;
    }

    /**
     * 把回收站的消息插入 telephony, 包括 SMS/MMS/RCS/RCS_GROUP 等
     * 
     * @param selectItems      数组 thread_id
     * @param contentResolver contentResolver
     */
    @Override
    public void insertAllToTelephony(Long[] selectItems,
            ContentResolver contentResolver) {
        // sms
        boolean restored = insertSmsToTelephony(selectItems, contentResolver);
        // mms
        restored &= insertMmsToTelephony(selectItems, contentResolver);
        // rcs
        restored &= insertRcsToTelephony(selectItems, contentResolver);
        // rcsGroup
        restored &= insertRcsGroupToTelephony(selectItems);
        // Recycle rows are deleted only after all four restore steps have read them, and only when
        // none of the steps failed; the threads of a failed restore stay in the bin.
        if (restored) {
            // Runs in its own transaction after the restore steps. The same ids remove the recycle
            // messages, files, PDUs, parts, threads and RCS groups of these threads.
            deleteThreadData(selectItems);
        }
    }

    /**
     * 确保回收站中存在对应的 RCS 群组和群组会话
     *
     * @return {原群组 thread_id, 回收站群组 thread_id}, 失败时为 null
     */
    @Nullable
    private long[] ensureRcsGroupIds(Context applicationContext, long threadId) {
        // Reads the provider RCS conversation whose _id is threadId. Its recipient_ids is the
        // provider group name used to find the group.
        String[] selectionArgs = new String[] { String.valueOf(threadId) };
        Cursor rcsThreadCursor = QueryUtils.query(applicationContext, rcsConversationsUri, null, "_id=?",
                selectionArgs, null);
        RcsThreadRecord rcsThread;
        String oldGroupName;
        try {
            if (rcsThreadCursor == null || rcsThreadCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRecycleMessageForRcsGroup rcsThreadCursor is null");
                return null;
            }
            if (rcsThreadCursor.moveToFirst()) {
                rcsThread = RcsThreadRecord.fromCursor(rcsThreadCursor);
                oldGroupName = rcsThread.getRecipientIds();
                // A conversation without recipient_ids cannot be linked to a group, so nothing is
                // inserted.
                if (oldGroupName == null) {
                    CspLog.d(TAG, "insertRecycleMessageForRcsGroup oldGroupName is null");
                    return null;
                }
            } else {
                rcsThread = null;
                oldGroupName = null;
            }
        } finally {
            if (rcsThreadCursor != null) {
                rcsThreadCursor.close();
            }
        }

        // Provider group by name. Its thread_id becomes the first returned id, and its
        // conversation_id decides whether a recycle copy of the group already exists.
        Cursor groupsCursor = QueryUtils.query(applicationContext, rcsGroupsUri, null, "name=?",
                new String[] { oldGroupName }, null);
        try {
            if (groupsCursor == null || groupsCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRecycleMessageForRcsGroup groupsCursor is null");
                return null;
            }
            long rcsGroupThreadId = 0L;
            long newThreadId;
            if (groupsCursor.moveToFirst()) {
                RcsGroupRecord group = RcsGroupRecord.fromCursor(groupsCursor);
                rcsGroupThreadId = group.getThreadId();
                String[] conversationArgs = new String[] { group.getConversationId() };
                try (Cursor existingCursor = getDatabaseWrapper().query("rcs_groups",
                        new String[] { "thread_id", "name" }, "conversation_id=?", conversationArgs,
                        null, null, null)) {
                    // An existing recycle group with the same conversation_id is reused. Repeated
                    // copies of one group then collect under one recycle thread, and no new group
                    // or thread row is inserted.
                    if (existingCursor != null && existingCursor.moveToFirst()) {
                        newThreadId = existingCursor.getLong(0);
                    } else {
                        // Otherwise the new recycle thread_id is the largest recycle rcs_groups
                        // thread_id plus 1, and the group gets a random name. The conversation row
                        // is copied with that name as recipient_ids, so rcs_threads and rcs_groups
                        // stay linked by name.
                        newThreadId = nextGroupThreadId();
                        String newGroupName = generateGroupName(oldGroupName);
                        group.setThreadId(newThreadId);
                        group.setName(newGroupName);
                        getDatabaseWrapper().insert("rcs_groups", null, group.toContentValues());
                        rcsThread.setRecipientIds(newGroupName);
                        // The copied conversation row is stored with type 8.
                        rcsThread.setType(8);
                        getDatabaseWrapper().insert("rcs_threads", null, rcsThread.toContentValues());
                    }
                }
            } else {
                newThreadId = 0L;
            }
            // Returns {provider group thread_id, recycle group thread_id}. If the groups cursor
            // cannot move to its first row, both values are 0.
            return new long[] { rcsGroupThreadId, newThreadId };
        } finally {
            if (groupsCursor != null) {
                groupsCursor.close();
            }
        }
    }

    /**
     * 插入 RCS Group Members 表
     *
     * @param groupThreadId groupMembership 表原 groupThreadId
     */
    private boolean insertRcsGroupMembers(Context applicationContext, long groupThreadId, long newThreadId) {
        // Copies the provider members of groupThreadId into recycle rcs_group_members under
        // newThreadId, skipping rcs_id values already present there. Returns false only when the
        // provider has no member rows.
        String selection = "thread_id=?";
        String[] selectionArgs = new String[] { String.valueOf(groupThreadId) };
        Cursor groupMembersCursor = QueryUtils.query(applicationContext, rcsGroupMembersUri, null, selection,
                selectionArgs, null);
        try {
            if (groupMembersCursor == null || groupMembersCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRcsGroupMembers groupMembersCursor is null");
                return false;
            }
            while (groupMembersCursor.moveToNext()) {
                String columnRcsId = groupMembersCursor.getString(groupMembersCursor.getColumnIndex(
                        "rcs_id"));
                // The duplicate test is per rcs_id within the recycle thread, so copying the same
                // group again adds only new members.
                boolean isMemberInRcsGroup = isMemberInRcsGroup(newThreadId, columnRcsId);
                if (!isMemberInRcsGroup) {
                    RcsGroupMemberRecord groupMembers = RcsGroupMemberRecord.fromCursor(groupMembersCursor);
                    groupMembers.setThreadId(newThreadId);
                    ContentValues groupMembersValue = groupMembers.toContentValues();
                    getDatabaseWrapper().insert("rcs_group_members", null, groupMembersValue);
                } else {
                    CspLog.v(TAG, "insertRcsGroupMembers groupMembers is exist:" + columnRcsId);
                }
            }
        } finally {
            if (groupMembersCursor != null) {
                groupMembersCursor.close();
            }
        }
        return true;
    }

    /**
     * 插入 RCS Message 表
     *
     * @param groupThreadId groupMembership 表原 groupThreadId
     */
    private boolean insertRcsGroupMessage(Context applicationContext, long groupThreadId,
            long newThreadId, List<Long> idList) {
        // Copies the requested provider group messages, newest first, into recycle
        // rcs_group_message. It excludes type 112 and any message whose date already exists in the
        // recycle thread. Ids are joined as literals, so [4, 9] gives "_id IN (4,9) AND type !=
        // 112". Returns false only when nothing matched.
        String idStr = TextUtils.join(",", idList);
        String messageSelection = "_id IN (" + idStr + ")";
        String excludeType112Selection = messageSelection + " AND type != 112";
        Cursor messageCursor = QueryUtils.query(applicationContext, rcsGroupMessageUri, null,
                excludeType112Selection, null,
                "date DESC");
        try {
            if (messageCursor == null || messageCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRcsGroupMessage messageCursor is null");
                return false;
            }
            while (messageCursor.moveToNext()) {
                RcsGroupMessageRecord message = RcsGroupMessageRecord.fromCursor(messageCursor);
                long columnDate = messageCursor.getLong(messageCursor.getColumnIndex("date"));
                // Duplicates are detected by an equal date within the recycle thread. Two messages
                // with the same date keep only the first one read.
                boolean isRcsGroupMessageExists = isRcsGroupMessageExists(columnDate, newThreadId);
                if (!isRcsGroupMessageExists) {
                    // A new recycle id and a delete_time of the current time are set.
                    // getDeletedRcsGroupMessages later compares that delete_time with its
                    // threshold.
                    long insertRcsGroupMsgId = RecycleUtils.nextMessageId(getDatabaseWrapper().getDatabase());
                    message.setThreadId(newThreadId);
                    ContentValues messageContentValues = message.toContentValues();
                    messageContentValues.put("_id", insertRcsGroupMsgId);
                    messageContentValues.put("delete_time", System.currentTimeMillis());
                    getDatabaseWrapper().insert("rcs_group_message", null, messageContentValues);

                    final String selectFileId = String.valueOf(
                            messageCursor.getLong(messageCursor.getColumnIndex("_id")));
                    // Group message files are the provider file-transfer rows with chat_type 2 for
                    // the provider message id.
                    final String selectionFile = "msg_id IN (?) AND chat_type = ?";
                    final String[] selectionArgs = new String[] { selectFileId,
                            String.valueOf(2) };
                    try (Cursor fileCursor = QueryUtils.query(applicationContext, fileTransUri,
                            null,
                            selectionFile, selectionArgs, null)) {
                        // This continue moves to the next message; the group message stays
                        // inserted without files.
                        if (fileCursor == null || fileCursor.getCount() == 0) {
                            CspLog.d(TAG, "insertRecycleMessageForRcs no files data");
                            continue;
                        }
                        while (fileCursor.moveToNext()) {
                            MmsFileTransfer mmsFileTransfer = MmsFileTransfer.fromCursor(
                                    fileCursor);
                            mmsFileTransfer.setThreadId(newThreadId);
                            mmsFileTransfer.setMsgId(insertRcsGroupMsgId);
                            String originPath = mmsFileTransfer.getFileContent();
                            String recyclePath = updateFilePathIfNeeded(originPath, fileCursor,
                                    mmsFileTransfer);
                            long insertFileId = getDatabaseWrapper().insert(
                                    "files_tb",
                                    null, mmsFileTransfer.toContentValues());
                            // Rewrites the new recycle group message's body to the copied path, as
                            // updateMessageBodyIfNeeded does for messages_tb.
                            updateRcsGroupMessageBody(recyclePath, originPath, insertFileId, insertRcsGroupMsgId);
                        }
                    }
                } else {
                    CspLog.v(TAG, "insertRcsGroupMessage message is exist:" + newThreadId);
                }
            }
        } finally {
            if (messageCursor != null) {
                messageCursor.close();
            }
        }
        return true;
    }

    /**
     * 检查 RCS Group Message 是否存在
     *
     * @param date date
     * @param threadId newThreadId
     */
    private boolean isRcsGroupMessageExists(long date, long threadId) {
        // True when a recycle group message in threadId has exactly this date. It serves as the
        // duplicate test during the copy.
        String selection = "date=? AND thread_id=?";
        String[] args = new String[] { String.valueOf(date), String.valueOf(threadId) };
        Cursor cursor = getDatabaseWrapper().query("rcs_group_message",
                new String[] { "_id" }, selection, args, null, null, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 插入 RCS 群组消息到 telephony
     * 
     * @param idList idList
     * @param oldThreadId 原旧的 threadId
     * @param newThreadId 新的 threadId
     */
    private boolean insertRcsGroupMessagesToTelephony(List<Long> idList, long oldThreadId,
            long newThreadId) {
        // Restores recycle group messages by id into the provider under newThreadId. A provider
        // message with the same thread and date is updated in place instead of inserted again.
        // Each restored message then gets its recycle files copied. Returns false when no row
        // matched or a provider insert fails.
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        String selection = "_id IN (" + TextUtils.join(",", idList) + ")";
        Cursor messageCursor = getDatabaseWrapper().query("rcs_group_message",
            null, selection, null, null, null, null);
        try {
            if (messageCursor == null || messageCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRcsGroupMessagesToTP query cursor is null or count is zero");
                return false;
            }
            while (messageCursor.moveToNext()) {
                RcsGroupMessageRecord message = RcsGroupMessageRecord.fromCursor(messageCursor);
                ContentValues messageValues = message.toContentValues();
                // Only the thread id is replaced. The recycle _id stays in the values passed to
                // the provider.
                messageValues.put("thread_id", newThreadId);
                Uri insertUri = findGroupMessageUri(newThreadId, messageValues.getAsLong("date"));
                if (insertUri == null) {
                    insertUri = QueryUtils.insert(applicationContext, rcsGroupMessageUri, messageValues);
                } else {
                    QueryUtils.update(applicationContext, insertUri, messageValues, null, null);
                }
                if (insertUri == null) {
                    CspLog.d(TAG, "inserting into rcs_group_messages failed");
                    return false;
                }

                // The recycle _id is read with getInt and widened to long. Together with
                // oldThreadId it keys the files_tb lookup.
                long msgId = messageCursor.getInt(messageCursor.getColumnIndex("_id"));
                long newMsgId = ContentUris.parseId(insertUri);
                copyFilesForGroupMessage(oldThreadId, newThreadId, msgId, newMsgId);
            }
        } finally {
            if (messageCursor != null) {
                messageCursor.close();
            }
        }

        return true;
    }

    /**
     * 插入群发到 rcs_groups 表
     * 
     * @param threadId threadId
     * @param threadIdMap 群组的映射表 key: threadId, value: newThreadId
     */
    private boolean insertIntoRcsGroupsTable(long threadId, HashMap<Long, Long> threadIdMap) {
        // Restores recycle groups with this thread_id to the provider. A group the provider
        // already has (see mapExistingRcsGroup) is only mapped. Otherwise it is inserted under a
        // new random name without thread_id, and its provider thread_id is looked up afterwards.
        // Each pair is recorded in threadIdMap as recycle thread_id to provider thread_id.
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        String selection = "thread_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(threadId) };
        Cursor groupsCursor = getDatabaseWrapper().query("rcs_groups",
            null, selection, selectionArgs, null, null, null);
        try {
            if (groupsCursor == null || groupsCursor.getCount() == 0) {
                CspLog.d(TAG, "recoverRcsGroup query cursor is null or count is zero");
                return false;
            }
            while (groupsCursor.moveToNext()) {
                ContentValues groupValues = RcsGroupRecord.fromCursor(groupsCursor).toContentValues();
                boolean mappingRcsGroup = mapExistingRcsGroup(groupValues, threadIdMap);
                if (mappingRcsGroup) {
                    continue;
                }

                String groupName = groupValues.getAsString("name");
                groupValues.put("name", generateGroupName(groupName));
                long groupThreadId = groupValues.getAsLong("thread_id");
                // thread_id is removed so the provider fills it in; the recycle value is kept for
                // the map key.
                groupValues.remove("thread_id");
                Uri insertUri = QueryUtils.insert(applicationContext, rcsGroupsUri, groupValues);
                if (insertUri == null) {
                    CspLog.v(TAG, "inserting into rcs_groups failed");
                    return false;
                }
                // Looks the new group up by owner_addr and conversation_id. If the lookup finds
                // nothing, 1 is recorded.
                long insertThreadId = findOrCreateThreadId(groupValues.getAsString("owner_addr"),
                        groupValues.getAsString("conversation_id"));
                threadIdMap.put(groupThreadId, insertThreadId);
            }
        } finally {
            if (groupsCursor != null) {
                groupsCursor.close();
            }
        }
        return true;
    }

    /**
     * 找新的 threadId
     */
    private long findOrCreateThreadId(String ownerAddr, String conversationId) {
        // Returns the provider thread_id of the first group with this conversation_id, also
        // matching owner_addr when it is non-empty, or 1 when no group matches.
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        String selection;
        String[] selectionArgs;
        if (ownerAddr != null && !ownerAddr.isEmpty()) {
            selectionArgs = new String[] { ownerAddr, conversationId };
            selection = "owner_addr = ? AND conversation_id = ?";
        } else {
            selectionArgs = new String[] { conversationId };
            selection = "conversation_id = ?";
        }
        Cursor groupsCursor = QueryUtils.query(applicationContext, rcsGroupsUri,
                new String[] { "thread_id" }, selection, selectionArgs, null);
        try {
            if (groupsCursor == null || groupsCursor.getCount() == 0) {
                return 1L;
            }
            groupsCursor.moveToFirst();
            return groupsCursor.getLong(groupsCursor.getColumnIndex("thread_id"));
        } finally {
            if (groupsCursor != null) {
                groupsCursor.close();
            }
        }
    }

    /**
     *  取回收站 rcs_groups 表中最大 thread_id 加一
     */
    private long nextGroupThreadId() {
        // Sorts recycle rcs_groups by thread_id descending and adds 1 to the first value. An empty
        // table gives 1, and a largest thread_id of 41 gives 42.
        String[] projection = { "thread_id" };
        Cursor maxIdCursor = getDatabaseWrapper().query(
                "rcs_groups", projection, null, null, null, null,
                "thread_id DESC");
        long newThreadId = 1L;
        if (maxIdCursor != null) {
            try {
                if (maxIdCursor.moveToFirst()) {
                    long maxId = maxIdCursor.getLong(0);
                    newThreadId = 1L + maxId;
                }
            } finally {
                maxIdCursor.close();
            }
        }
        return newThreadId;
    }

    /**
     *  生成新的群组名
     *  
     *  @param originGroupName originGroupName
     *  @return function result
     */
    private String generateGroupName(String originGroupName) {
        // nextInt(10000000) + 10000000 lies between 10,000,000 and 19,999,999, so the suffix
        // always has eight digits. For example, "Group_abc" may become "Group_12345678", and any
        // name not starting with "Group_" gets the "Mass_" prefix. originGroupName must not be
        // null.
        SecureRandom random = new SecureRandom();
        int randomNumber = random.nextInt(10000000) + 10000000;
        String insertGroupName = originGroupName.startsWith("Group_") ? "Group_" + randomNumber
                : "Mass_" + randomNumber;
        return insertGroupName;
    }

    /**
     * Finds a provider group matching this recycle group: by conversation_id alone for names
     * starting with "Mass_", otherwise by conversation_id and owner_addr. On a match it records
     * the recycle thread_id to provider thread_id pair and returns true.
     */
    private boolean mapExistingRcsGroup(ContentValues groupValues, HashMap<Long, Long> threadIdMap) {
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        String selection;
        String[] selectionArgs;
        if (groupValues.getAsString("name").startsWith("Mass_")) {
            selectionArgs = new String[] { groupValues.getAsString("conversation_id") };
            selection = "conversation_id = ?";
        } else {
            selectionArgs = new String[] { groupValues.getAsString("conversation_id"),
                    groupValues.getAsString("owner_addr") };
            selection = "conversation_id = ? and owner_addr = ?";
        }
        String[] columnList = new String[] { "thread_id", "name" };
        Cursor groupsCursor = QueryUtils.query(applicationContext, rcsGroupsUri, columnList,
                selection, selectionArgs,
                null);
        try {
            if (groupsCursor != null && groupsCursor.moveToFirst()) {
                long newThreadId = groupsCursor.getLong(
                        groupsCursor.getColumnIndex("thread_id"));
                threadIdMap.put(groupValues.getAsLong("thread_id"), newThreadId);
                return true;
            }
        } finally {
            if (groupsCursor != null) {
                groupsCursor.close();
            }
        }
        return false;
    }

    /**
     * 检测成员是否在 telephony 的 RCS Group
     */
    private boolean isMemberInThread(long newThreadId, String rcsId) {
        // Provider-side test: true when rcs_group_members already holds a row with this thread_id
        // and rcs_id. insertRcsGroupMembersToTelephony uses it to avoid duplicate members.
        final String selection = "thread_id = ? AND rcs_id = ?";
        final String[] columnList = new String[] { "_id" };
        Cursor uriCursor = QueryUtils.query(MmsApp.getApplication().getApplicationContext(),
                rcsGroupMembersUri, columnList, selection,
                new String[] { String.valueOf(newThreadId), rcsId }, null);
        try {
            return uriCursor != null && uriCursor.getCount() > 0;
        } finally {
            if (uriCursor != null) {
                uriCursor.close();
            }
        }
    }

    /**
     * 查询群组 Uri
     */
    private Uri findGroupMessageUri(long newThreadId, long date) {
        // Returns the provider uri of the group message with the same thread and date, or null.
        // The restore uses it to update an existing row instead of inserting a second one.
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        String selection = "thread_id = ? AND date = ?";
        String[] selectionArgs = new String[] { String.valueOf(newThreadId), String.valueOf(date) };
        String[] columnList = new String[] { "_id" };
        Cursor uriCursor = QueryUtils.query(applicationContext, rcsGroupMessageUri, columnList,
                selection, selectionArgs, null);
        try {
            if (uriCursor != null && uriCursor.moveToFirst()) {
                long columnId = uriCursor.getLong(uriCursor.getColumnIndex("_id"));
                return ContentUris.withAppendedId(rcsGroupMessageUri, columnId);
            }
        } finally {
            if (uriCursor != null) {
                uriCursor.close();
            }
        }

        return null;
    }

    /**
     * 检查是否是回收站 RCS 群成员
     */
    private boolean isMemberInRcsGroup(long newThreadId, String rcsId) {
        // Recycle-side counterpart of isMemberInThread, used while copying members into the bin.
        String[] whereArgs = new String[] { String.valueOf(newThreadId), rcsId };
        final String selection = "thread_id=? AND rcs_id=?";

        Cursor uriCursor = getDatabaseWrapper().query("rcs_group_members",
                new String[] { "_id" },
                selection, whereArgs, null, null, null);
        try {
            return uriCursor != null && uriCursor.getCount() > 0;
        } finally {
            if (uriCursor != null) {
                uriCursor.close();
            }
        }
    }

    /**
     * 查询回收站群成员到群组
     */
    private boolean insertRcsGroupMembersToTelephony(long threadId, long newThreadId) {
        // Copies recycle members of threadId to the provider under newThreadId, skipping members
        // the provider already has for that thread. Returns false when the recycle group has no
        // members or a provider insert returns null.
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        String selection = "thread_id=?";
        String[] selectionArgs = new String[] { String.valueOf(threadId) };
        Cursor groupMembersCursor = getDatabaseWrapper().query("rcs_group_members",
                null,
                selection, selectionArgs, null, null,
                null);
        try {
            if (groupMembersCursor == null || groupMembersCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRcsGroupMembersToTP query cursor is null or count is zero");
                return false;
            }
            while (groupMembersCursor.moveToNext()) {
                RcsGroupMemberRecord groupMembers = RcsGroupMemberRecord.fromCursor(
                        groupMembersCursor);
                ContentValues groupMembersValues = groupMembers.toContentValues();
                if (isMemberInThread(newThreadId, groupMembersValues
                        .getAsString("rcs_id"))) {
                    continue;
                }
                groupMembersValues.put("thread_id", newThreadId);
                Uri groupMembersUri = QueryUtils.insert(applicationContext, rcsGroupMembersUri, groupMembersValues);
                if (groupMembersUri == null) {
                    CspLog.d(TAG, "inserting into rcs_group_members failed");
                    return false;
                }
            }
        } finally {
            if (groupMembersCursor != null) {
                groupMembersCursor.close();
            }
        }
        return true;
    }

    /**
     * 把群组插入到 telephony
     * @param selectItems 群组 threadIds
     */
    private boolean insertRcsGroupToTelephony(Long[] selectItems) {
        // Restore counterpart of insertRcsGroupsFromRcsThreads. It finds the recycle groups named
        // by the selected rcs_threads rows and restores each group's messages through
        // recoverRecycleMessageForRcsGroup. Empty input returns false. No threads, names or groups
        // return true. Otherwise the result is the AND of every group's recovery.
        if (selectItems == null || selectItems.length == 0) {
            CspLog.d(TAG, "insertSmsToTelephony allSelectItems is empty");
            return false;
        }
        final String[] selectionArgs = new String[selectItems.length];
        StringBuilder placeholders = new StringBuilder();
        buildPlaceholders(selectItems, selectionArgs, placeholders);

        String groupSelection = "_id IN(" + placeholders + ")";
        List<String> recipientIdsList = new ArrayList<>();
        Cursor rcsThreadCursor = getDatabaseWrapper().query("rcs_threads",
                new String[] { "recipient_ids" },
                groupSelection, selectionArgs, null, null, null);
        try {
            if (rcsThreadCursor == null || rcsThreadCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRcsGroupToTelephony cursor is null");
                return true;
            }
            while (rcsThreadCursor.moveToNext()) {
                recipientIdsList.add(rcsThreadCursor.getString(0));
            }
        } finally {
            if (rcsThreadCursor != null) {
                rcsThreadCursor.close();
            }
        }

        if (recipientIdsList.isEmpty()) {
            CspLog.d(TAG, "insertRcsGroupToTelephony massIds get null");
            return true;
        }
        String groupsSelection = "name IN (" + TextUtils.join(",",
                Collections.nCopies(recipientIdsList.size(), "?")) + ")";

        String[] groupsSelectionArgs = recipientIdsList.toArray(new String[0]);

        Cursor groupsCursor = getDatabaseWrapper().query("rcs_groups",
                new String[] { "thread_id" },
                groupsSelection, groupsSelectionArgs, null, null, null);
        // Starts true, so groups without recycle messages, which are skipped, do not fail the
        // restore.
        boolean restored = true;
        try {
            if (groupsCursor == null || groupsCursor.getCount() == 0) {
                CspLog.d(TAG, "insertRcsGroupToTelephony groups cursor is null");
                return true;
            }
            CspLog.i(TAG, "insertRcsGroupToTelephony cursor count:" + groupsCursor.getCount()
                    + ";selectionArgs size: " + selectionArgs.length);
            while (groupsCursor.moveToNext()) {
                long originThreadId = groupsCursor.getLong(0);
                String[] selectionArgsSmsValue = new String[] { String.valueOf(originThreadId) };
                List<Long> messageIdList = new ArrayList<>();

                Cursor rcsGroupMessageCursor = getDatabaseWrapper().query("rcs_group_message",
                        new String[] { "_id" },
                        "thread_id = ?",
                        selectionArgsSmsValue, null, null, null);
                try {
                    if (rcsGroupMessageCursor != null && rcsGroupMessageCursor.getCount() != 0) {
                        while (rcsGroupMessageCursor.moveToNext()) {
                            messageIdList.add(rcsGroupMessageCursor.getLong(0));
                        }

                        // Each group recovers in its own transaction, so an earlier group stays
                        // restored when a later one fails.
                        restored &= recoverRecycleMessageForRcsGroup(messageIdList, originThreadId);
                    }

                } finally {
                    if (rcsGroupMessageCursor != null) {
                        rcsGroupMessageCursor.close();
                    }
                }

            }
        } finally {
            if (groupsCursor != null) {
                groupsCursor.close();
            }
        }
        return restored;
    }

    private void clearFileCache() {
        FileUtils.clearRecycleDir();
    }

    /**
     * 把文件复制到回收站目录
     * 
     * @return 新的路径，复制失败时为 null
     */
    private String updateFilePathIfNeeded(String copyFilePath,
            Cursor fileCursor, MmsFileTransfer mmsFileTransfer) {
        // Copies a file transfer's content from the RCS provider into the recycle directory under
        // the last path segment of copyFilePath, so "/data/x/photo.jpg" becomes
        // <recyclePath>/photo.jpg. Stores that path in mmsFileTransfer. Returns the new path, or
        // null when the path is empty or the file cannot be created or copied.
        if (TextUtils.isEmpty(copyFilePath)) {
            return null;
        }
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        String fileName = copyFilePath.substring(copyFilePath.lastIndexOf("/") + 1);
        if (!FileUtils.createRecycleFile(fileName)) {
            CspLog.d(TAG, "updateFilePathIfNeeded checkOrCreateRecycleFile error");
            return null;
        }
        // The source is read from the provider's file_trans_content uri for the cursor row's _id,
        // not from copyFilePath itself.
        String contentUri =
                "content://rcsim/file_trans_content/" + fileCursor.getLong(
                        fileCursor.getColumnIndex("_id"));
        Uri copyFileUri = Uri.parse(contentUri);
        String recyclePath = FileUtils.recyclePath;
        File recycleFile = new File(recyclePath, fileName);
        boolean result = FileUtils.copyUriToFile(applicationContext, copyFileUri, recycleFile);
        if (!result) {
            CspLog.d(TAG, "updateFilePathIfNeeded copyFile error");
            return null;
        }
        String newPath = recyclePath + File.separator + fileName;
        mmsFileTransfer.setFileContent(newPath);
        return newPath;
    }

    /**
     * 如果有需要就更新消息的路径
     */
    private void updateMessageBodyIfNeeded(String copyFilePath, String originPath, long insertFileId,
            long insertMsgId) {
        // Rewrites the recycle message body to point at the copied file. A .vcf file, matched
        // case-insensitively, gets "[Uri] " + fileUri/insertFileId + ", [File] file:/" + path. Any
        // other extension gets "[File] file:/" + path. A null copy path, or an originPath without
        // a dot or ending in one, leaves the body unchanged.
        if (copyFilePath == null) {
            CspLog.d(TAG, "updateMessageBodyIfNeeded copyFilePath is null");
            return;
        }
        ContentValues values = new ContentValues();
        // Example: "a/b.VCF" gives extPot 3 and ext ".VCF", which counts as vcf. In "a/b." the dot
        // is at the last index, so it is rejected.
        int extPot = originPath.lastIndexOf(".");
        if (extPot < 0 || extPot >= originPath.length() - 1) {
            CspLog.d(TAG, "updateMessageBodyIfNeeded file ext error");
            return;
        }
        String ext = originPath.substring(extPot);
        if (".vcf".equalsIgnoreCase(ext)) {
            values.put("body",
                    "[Uri] " + ContentUris.withAppendedId(MessageUris.fileUri, insertFileId) +
                            ", [File] file:/" + copyFilePath);
        } else {
            values.put("body", "[File] file:/" + copyFilePath);
        }
        int updateCount = getDatabaseWrapper().update("messages_tb", values,
                "_id=?", new String[] { String.valueOf(insertMsgId) });
        CspLog.i(TAG, "updateMessageBodyIfNeeded update messages_tb body:" + updateCount);
    }

    /**
     * 如果有需要就更新 RCS 群消息的路径
     */
    private void updateRcsGroupMessageBody(String copyFilePath, String originPath, long insertFileId,
            long insertMsgId) {
        // Same body rule as updateMessageBodyIfNeeded, applied to rcs_group_message instead of
        // messages_tb.
        if (copyFilePath == null) {
            CspLog.d(TAG, "updateMessageBodyIfNeeded copyFilePath is null");
            return;
        }
        ContentValues values = new ContentValues();
        int extPot = originPath.lastIndexOf(".");
        if (extPot < 0 || extPot >= originPath.length() - 1) {
            CspLog.d(TAG, "updateMessageBodyIfNeeded file ext error");
            return;
        }
        String ext = originPath.substring(extPot);
        if (".vcf".equalsIgnoreCase(ext)) {
            values.put("body",
                    "[Uri] " + ContentUris.withAppendedId(MessageUris.fileUri, insertFileId) +
                            ", [File] file:/" + copyFilePath);
        } else {
            values.put("body", "[File] file:/" + copyFilePath);
        }
        int updateCount = getDatabaseWrapper().update("rcs_group_message", values,
                "_id=?", new String[] { String.valueOf(insertMsgId) });
        CspLog.i(TAG, "updateMessageBodyIfNeeded update messages_tb body:" + updateCount);
    }

    @Override
    public void updateThreadById(long threadID) {
        // Recomputes the summary columns of one recycle thread from its messages_tb and pdu_tb
        // rows, or removes the thread when nothing qualifies. Negative ids return at once.
        // Exceptions are logged and the transaction then ends unmarked.
        // Conversation.addRecycleConv runs afterwards, except when the thread was removed.
        if (threadID < 0) {
            CspLog.d(TAG, "updateThreadById threadId is invalid");
            return;
        }
        try {
            getDatabaseWrapper().beginTransaction();
            // Two copies of the id, because most queries below have one thread_id placeholder per
            // UNION branch.
            String[] selectionArgs = new String[] { String.valueOf(threadID), String.valueOf(threadID) };
            boolean isPrivacySupported = MmsConfig.isPrivacyModeSupported();
            // 0: 无隐私消息, 1: 同时含隐私和普通消息, 2: 只含隐私消息
            int privacyMode = 0;
            // With privacy support, privacyMode is 1 when the thread has both privacy_mode 2 and
            // privacy_mode 0 rows, and 2 when it has only privacy_mode 2 rows. Otherwise, and
            // without support, it stays 0.
            if (isPrivacySupported) {
                Cursor privateHas = getDatabaseWrapper().rawQuery(
                        "select _id"
                                + " from messages_tb where thread_id=? and privacy_mode=2"
                                + " union "
                                + "select _id"
                                + " from pdu_tb where thread_id=? and privacy_mode =2",
                        selectionArgs);
                try {
                    Cursor privateNotHas = getDatabaseWrapper().rawQuery(
                            "select _id"
                                    + " from messages_tb where thread_id=? and privacy_mode=0"
                                    + " union select _id"
                                    + " from pdu_tb where thread_id=? and privacy_mode =0",
                            selectionArgs);
                    try {
                        if (privateHas != null && privateNotHas != null
                                && privateHas.getCount() != 0
                                && privateNotHas.getCount() != 0) {
                            privacyMode = 1;
                        } else if (privateHas != null && privateHas.getCount() != 0) {
                            privacyMode = 2;
                        }
                    } finally {
                        if (privateNotHas != null) {
                            privateNotHas.close();
                        }
                    }
                } finally {
                    if (privateHas != null) {
                        privateHas.close();
                    }
                }
            }
            // Counts rows per (read, type): SMS by type, and PDUs by msg_box limited to m_type
            // 132, 130 or 128, leaving out privacy rows when privacy is supported. The outer query
            // sums both sources for each pair.
            Cursor cursor = getDatabaseWrapper().rawQuery(
                    "SELECT SUM(total), "
                            + "read, type FROM (  "
                            + "SELECT COUNT(_id) as total, read, type FROM messages_tb "
                            + (isPrivacySupported ? "WHERE thread_id = "
                                    + "? AND privacy_mode=0" : "WHERE "
                                            + "thread_id = ?")
                            + " GROUP BY read, type UNION ALL  SELECT COUNT(_id) as total, "
                            + "read, msg_box as type FROM pdu_tb "
                            + (isPrivacySupported
                                    ? "WHERE thread_id = ? AND privacy_mode=0  "
                                    : "WHERE thread_id = ? ")
                            + "AND (m_type=132 OR m_type=130 "
                            + "OR m_type=128) GROUP BY read, msg_box) GROUP BY read, type",
                    selectionArgs);
            int unreadCount = 0;
            int messageCount = 0;
            boolean isThread = false;
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int count = cursor.getInt(0);
                            int isRead = cursor.getInt(1);
                            int type = cursor.getInt(2);
                            // Example: groups (3 unread of type 1), (2 read of type 1) and (1 of
                            // type 3) give unreadCount 3, messageCount 5 and isThread true. Type 3
                            // rows keep the thread but are not counted.
                            if (type == 1 && isRead == 0) {
                                unreadCount += count;
                            }
                            if (type == 3) {
                                isThread = true;
                            } else {
                                messageCount += count;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The thread is kept when it has a type 3 row, any counted message or any privacy
            // rows. Otherwise it is removed in the else branch.
            if (isThread || messageCount != 0 || privacyMode != 0) {
                long date = 0L;
                String snippet = null;
                int snippetCs = 0;
                int type = 0;
                int subId = -1;
                int networkType = 0;
                String transportType = null;
                int messageId = 0;
                int isSecret = 0;
                int fileType = 0;

                // Four variants of the newest-message query, chosen by hasSpecialConfig and
                // privacy support. PDU dates are multiplied by 1000 before being ordered against
                // SMS dates. Only the hasSpecialConfig variants add date_sent as the seventh
                // column, which shifts the indexes read below.
                String sql = hasSpecialConfig
                        ? (isPrivacySupported
                                ? "SELECT date,sub_id,network_type,snippet,snippet_cs,type,date_sent,transport_type,_id,is_secret,file_type FROM (SELECT date * 1000 AS date,sub_id,network_type,sub AS snippet,msg_box AS type,sub_cs AS snippet_cs,date * 1000 AS date_sent,thread_id,'mms' AS transport_type,_id,is_secret,0 AS file_type FROM pdu_tb WHERE  ( m_type=132 OR m_type=130 OR m_type=128 )  AND thread_id = ? AND privacy_mode=0 UNION SELECT date AS date, sub_id, network_type, body AS snippet, type, 0 AS snippet_cs, date_sent AS date_sent,thread_id,'sms' as transport_type, _id,is_secret,file_type FROM messages_tb WHERE thread_id = ? AND privacy_mode=0)  ORDER BY date DESC LIMIT 1;"
                                : "SELECT date,sub_id,network_type,snippet,snippet_cs,type,date_sent,transport_type,_id,is_secret,file_type FROM (SELECT date * 1000 AS date,sub_id,network_type,sub AS snippet,msg_box AS type,sub_cs AS snippet_cs, date * 1000 AS date_sent,thread_id,'mms' AS transport_type,_id,is_secret,0 AS file_type FROM pdu_tb where  ( m_type=132 OR m_type=130 OR m_type=128 )  AND  thread_id = ?  UNION  SELECT date AS date, sub_id, network_type, body AS snippet, type, 0 AS snippet_cs, date_sent AS date_sent, thread_id, 'sms' as transport_type, _id, is_secret,file_type FROM messages_tb where thread_id = ? ) ORDER BY date DESC LIMIT 1;")
                        : (isPrivacySupported
                                ? "SELECT date,sub_id,network_type,snippet,snippet_cs,type,transport_type, _id,is_secret,file_type FROM (SELECT date * 1000 AS date, sub_id, network_type, sub AS snippet, msg_box AS type, sub_cs AS snippet_cs, thread_id, 'mms' AS transport_type, _id, is_secret,0 AS file_type FROM pdu_tb WHERE  ( m_type=132 OR m_type=130 OR m_type=128 )  AND  thread_id = ? AND privacy_mode=0 UNION  SELECT date AS date, sub_id, network_type, body AS snippet, type, 0 AS snippet_cs, thread_id, 'sms' AS transport_type, _id, is_secret,file_type FROM messages_tb WHERE thread_id = ? AND privacy_mode=0) ORDER BY date DESC LIMIT 1;"
                                : "SELECT date,sub_id,network_type,snippet,snippet_cs,type,transport_type,_id,is_secret,file_type FROM (SELECT date * 1000 AS date, sub_id, network_type, sub AS snippet, msg_box as type, sub_cs AS snippet_cs, thread_id, 'mms' as transport_type, _id, is_secret,0 AS file_type FROM pdu_tb WHERE  ( m_type=132 OR m_type=130 OR m_type=128 )  AND thread_id = ?  UNION  SELECT date AS date, sub_id, network_type, body AS snippet, type, 0 AS snippet_cs, thread_id, 'sms' as transport_type, _id, is_secret,file_type FROM messages_tb where thread_id = ? ) ORDER BY date DESC LIMIT 1;");
                Cursor snippetCursor = getDatabaseWrapper().rawQuery(sql, selectionArgs);
                try {
                    if (snippetCursor != null && snippetCursor.moveToFirst()) {
                        int columnIndex = 0;
                        date = snippetCursor.getLong(columnIndex++);
                        subId = snippetCursor.getInt(columnIndex++);
                        networkType = snippetCursor.getInt(columnIndex++);
                        snippet = snippetCursor.getString(columnIndex++);
                        snippetCs = snippetCursor.getInt(columnIndex++);
                        type = snippetCursor.getInt(columnIndex++);
                        // date_sent replaces date only when it is neither 0 nor 1, so date 5000
                        // with date_sent 4800 gives 4800.
                        if (hasSpecialConfig) {
                            long dateSent = snippetCursor.getLong(columnIndex++);
                            if (dateSent != 0L && dateSent != 1L) {
                                date = dateSent;
                            }
                        }
                        transportType = snippetCursor.getString(columnIndex++);
                        messageId = snippetCursor.getInt(columnIndex++);
                        isSecret = snippetCursor.getInt(columnIndex++);
                        fileType = snippetCursor.getInt(columnIndex);
                    }
                } finally {
                    if (snippetCursor != null) {
                        snippetCursor.close();
                    }
                }

                int forMark = -1;
                // for_mark of the newest message. PDUs contribute -1, and SMS of type 3 or 2 are
                // left out. forMark stays -1 when nothing matches.
                String sqlMark = hasSpecialConfig
                        ? (isPrivacySupported
                                ? "SELECT for_mark FROM ( SELECT date * 1000 AS date, msg_box as type, -1 AS for_mark FROM pdu_tb WHERE  ( m_type=132 OR m_type=130 OR m_type=128 )  AND thread_id = ? AND privacy_mode=0 UNION SELECT date, type, for_mark FROM messages_tb where thread_id = ? AND privacy_mode=0 AND type != 3 AND type != 2)  ORDER BY DATE DESC LIMIT 1;"
                                : "SELECT for_mark FROM ( SELECT date * 1000 AS date, msg_box as type, -1 AS for_mark FROM pdu_tb WHERE  ( m_type=132 OR m_type=130 OR m_type=128 )  AND  thread_id = ?  UNION  SELECT date, type, for_mark FROM messages_tb WHERE thread_id = ? AND type != 3 AND type != 2) ORDER BY DATE DESC LIMIT 1;")
                        : (isPrivacySupported
                                ? "SELECT for_mark FROM ( SELECT date * 1000 AS date, msg_box as type, -1 AS for_mark FROM pdu_tb WHERE  ( m_type=132 OR m_type=130 OR m_type=128 )  AND thread_id = ? AND privacy_mode=0 UNION SELECT date, type, for_mark FROM messages_tb WHERE thread_id = ? AND privacy_mode=0 AND type != 3 AND type != 2)  ORDER BY DATE DESC LIMIT 1;"
                                : "SELECT for_mark FROM ( SELECT date * 1000 AS date, msg_box as type, -1 AS for_mark FROM pdu_tb WHERE  ( m_type=132 OR m_type=130 OR m_type=128 )  AND thread_id = ? UNION  SELECT date, type, for_mark FROM messages_tb where thread_id = ? AND type != 3 AND type != 2) ORDER BY DATE DESC LIMIT 1;");
                Cursor markCursor = getDatabaseWrapper().rawQuery(sqlMark, selectionArgs);
                try {
                    if (markCursor != null && markCursor.moveToFirst()) {
                        forMark = markCursor.getInt(0);
                    }
                } finally {
                    if (markCursor != null) {
                        markCursor.close();
                    }
                }

                // The error flag is 1 when the newest non-type-3 SMS has type 5 and an SMS row is
                // the newest row of the union. A newer PDU whose msg_box is neither 3 nor 1 makes
                // it 0.
                String errorSql = isPrivacySupported
                        ? "select error_code from  (select case (select type from messages_tb where thread_id = ? and type != 3 order by date desc limit 1) when 5 then 1 else 0 end as error_code, date from messages_tb where thread_id = ? and type != 3 union select 0 as error_code, date * 1000 from pdu_tb where thread_id = ? and privacy_mode=0 and msg_box != 3 and msg_box != 1 order by date desc limit 1)"
                        : "select error_code from  (select case (select type from messages_tb where thread_id = ? and type != 3 order by date desc limit 1) when 5 then 1 else 0 end as error_code, date from messages_tb where thread_id = ? and type != 3 union select 0 as error_code, date * 1000 from pdu_tb where thread_id = ? and msg_box != 3 and msg_box != 1 order by date desc limit 1)";
                // 错误查询有三个 thread_id 占位符
                String[] errorArgs = new String[] { String.valueOf(threadID), String.valueOf(threadID),
                        String.valueOf(threadID) };

                boolean has = false;
                Cursor error = getDatabaseWrapper().rawQuery(errorSql, errorArgs);
                try {
                    if (error != null && error.moveToFirst()) {
                        int errorCode = error.getInt(0);
                        has = (errorCode != 0);
                    }
                } finally {
                    if (error != null) {
                        error.close();
                    }
                }

                Cursor fileTypeCursor = getDatabaseWrapper().rawQuery("SELECT file_type FROM "
                        +
                        "messages_tb WHERE service_center IN ('rcs.im', 'rcs.file', "
                        +
                        "'ipmessage.a2p', 'rcs.card.file') AND thread_id = ? ORDER BY date "
                        +
                        "DESC LIMIT 1;", new String[] { String.valueOf(threadID) });
                // threadType is 2 when the thread holds any messages_tb row with one of the four
                // RCS service_center values, and 1 otherwise.
                int threadType = 1;
                try {
                    if (fileTypeCursor != null && fileTypeCursor.getCount() > 0) {
                        threadType = 2;
                    }
                } finally {
                    if (fileTypeCursor != null) {
                        fileTypeCursor.close();
                    }
                }

                // type starts at 0 and changes only when a newest message is found. threadID 0 is
                // skipped. The row is matched by threads_tb._id.
                if (type != -1 && threadID != 0L) {
                    // Values are bound in the order of the SET list. read is 1 only when
                    // unreadCount is 0, visible_count is written as 0, and has_attachment is 1
                    // when hasMmsParts finds a non-text part on the newest PDU.
                    Object[] updateArgs = new Object[] {
                            messageCount, date, subId, networkType, snippet, snippetCs,
                            unreadCount > 0 ? 0 : 1, unreadCount,
                            0, privacyMode,
                            has, hasMmsParts(transportType, messageId) ? 1 : 0,
                            isSecret, forMark, fileType, threadType, threadID
                    };
                    getDatabaseWrapper().execSql("UPDATE threads_tb SET "
                            + "message_count = ?, date = ?, sub_id = ?, network_type = ?, snippet = ?, "
                            + "snippet_cs = ?, read = ?, unread_count = ?, visible_count = ?, privacy_mode = ?, "
                            + "error = ?, has_attachment = ?, is_secret = ?, for_mark = ?, file_type = ?, "
                            + "thread_type = ? WHERE _id = ?;", updateArgs);
                }
                getDatabaseWrapper().setTransactionSuccessful();
            } else {
                // 会话中已无消息, 删除该会话
                int threadNumRemoved = removeThreads(Arrays.asList(threadID));
                // The thread is removed inside this transaction, and the method then returns
                // without adding it to the recycle conversation list.
                getDatabaseWrapper().setTransactionSuccessful();
                CspLog.i(TAG, "updateThreads remove threads:" + threadNumRemoved);
                return;
            }

        } catch (SQLiteException e) {
            CspLog.d(TAG, "updateThreadById sqLiteException");
        } catch (Exception e) {
            CspLog.d(TAG, "updateThreadById exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
        // Reached only when the thread was kept or an exception was caught.
        Conversation.addRecycleConv(threadID);
    }

    @Override
    public void updateRcsThread(long rcsGroupThreadId) {
        // Refreshes the recycle rcs_threads row linked to recycle group rcsGroupThreadId, where
        // recipient_ids equals the group name: counts, unread state, snippet, file type, type,
        // date and error. No transaction is opened here; callers run it inside theirs. Exceptions
        // are only logged.
        if (rcsGroupThreadId < 0) {
            CspLog.d(TAG, "updateRcsThread threadId is invalid");
            return;
        }
        try {
            String[] selectionArgs = new String[] { String.valueOf(rcsGroupThreadId) };
            // Only types 1, 101, 4, 100 and 111 are counted, grouped by read. For example, 2
            // unread and 5 read rows give unreadCount 2 and messageCount 7.
            Cursor cursor = getDatabaseWrapper().rawQuery(
                    "SELECT COUNT(rcs_group_message._id) as total, read FROM "
                            + "rcs_group_message WHERE rcs_group_message.thread_id = ? AND "
                            + "type in (1,101,4,100,111)"
                            +
                            " GROUP By read", selectionArgs);
            int unreadCount = 0;
            int messageCount = 0;

            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int count = cursor.getInt(0);
                            int isRead = cursor.getInt(1);
                            if (isRead == 0) {
                                unreadCount += count;
                            }
                            messageCount += count;
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            CspLog.v(TAG, "updateRcsThreadById countUnread:" + unreadCount +
                    " countTotal:" + messageCount);
            // With no counted message left, the group, its members and its thread row are removed,
            // and the conversation is not added to the recycle list.
            if (messageCount == 0) {
                removeRcsThreads(Arrays.asList(rcsGroupThreadId));
                CspLog.i(TAG, "updateThreads remove thread:" + rcsGroupThreadId);
                return;
            }
            long date = 0;
            String snippet = "";
            int type = 0;
            int fileType = 0;
            // The snippet comes from the newest group message of any type. Types 63 and 66 show
            // the address, types isIncomingType accepts get the JSON form from buildGroupSnippet,
            // and the rest keep the body.
            Cursor snippetCursor = getDatabaseWrapper().rawQuery(
                    "SELECT date, "
                            + "body, type, 0 AS snippet_cs, file_type, thread_id, "
                            + "address FROM rcs_group_message where thread_id = "
                            +
                            "? ORDER BY date DESC LIMIT 1;", selectionArgs);

            try {
                if (snippetCursor != null && snippetCursor.moveToFirst()) {
                    date = snippetCursor.getLong(0);
                    type = snippetCursor.getInt(2);
                    fileType = snippetCursor.getInt(4);
                    snippet = snippetCursor.getString(1);
                    long messageThreadId = snippetCursor.getLong(5);
                    String address = snippetCursor.getString(6);
                    if (type == 63 || type == 66) {
                        snippet = address;
                    } else if (isIncomingType(type)) {
                        snippet = buildGroupSnippet(snippet, address, null, messageThreadId);
                    }
                }
            } finally {
                if (snippetCursor != null) {
                    snippetCursor.close();
                }
            }
            if (type != -1) {
                // Bound in SET order. sub_id is written as -1; network_type, snippet_cs,
                // visible_count and privacy_mode as 0. read is 1 only when no message is unread.
                Object[] updateSql1 = new Object[] { messageCount, -1, 0, snippet, 0,
                        unreadCount > 0 ? 0 : 1,
                        unreadCount, 0, 0, fileType, type, rcsGroupThreadId };
                // The rcs_threads row is found through the group's name, because rcs_threads has
                // no group thread_id column in this query.
                getDatabaseWrapper().execSql(
                        "UPDATE rcs_threads SET "
                                +
                                "message_count = ?,sub_id = ?,network_type= ?,snippet = ?,snippet_cs"
                                +
                                " = ?,read = ?,unread_count = ?,visible_count = ?,privacy_mode = ?,"
                                +
                                "file_type = ?,type = ? WHERE rcs_threads.recipient_ids = "
                                +
                                "(SELECT name from rcs_groups where rcs_groups.thread_id = " +
                                "?);",
                        updateSql1);

                if (messageCount != 0 || type == RCS_DELETE_THREAD_TYPE
                        || type == RCS_QUIT_GROUP_CHAT_TYPE) {
                    Object[] updateSql2 = new Object[] { date, rcsGroupThreadId };
                    getDatabaseWrapper().execSql(
                            "UPDATE rcs_threads SET date = ? WHERE rcs_threads.recipient_ids "
                                    + "= (SELECT name from rcs_groups where rcs_groups.thread_id " +
                                    "= ?);",
                            updateSql2);
                }
                // The error column is written only when computeRcsErrorCode differs from the
                // stored value.
                int setError = computeRcsErrorCode(rcsGroupThreadId);
                CspLog.v(TAG, " setError = " + setError);
                Cursor errorCursor = getDatabaseWrapper().rawQuery(
                        "SELECT error FROM rcs_threads "
                                + " WHERE rcs_threads.recipient_ids = "
                                + "(SELECT name from rcs_groups where rcs_groups.thread_id= ? );",
                        selectionArgs);
                try {
                    if (errorCursor != null && errorCursor.moveToFirst()) {
                        int curError = errorCursor.getInt(0);
                        CspLog.v(TAG, "curError = " + curError);
                        if (curError != setError) {
                            getDatabaseWrapper().execSql(
                                    "UPDATE rcs_threads SET error = ? WHERE "
                                            + "rcs_threads.recipient_ids = "
                                            + "(SELECT name from rcs_groups where "
                                            + "rcs_groups.thread_id = ?);",
                                    new String[] { String.valueOf(setError),
                                            String.valueOf(rcsGroupThreadId) });
                        }
                    }
                } finally {
                    if (errorCursor != null) {
                        errorCursor.close();
                    }
                }
            }

            // Reached whenever the group kept at least one counted message.
            Conversation.addRecycleConv(rcsGroupThreadId);
        } catch (SQLiteException e) {
            CspLog.d(TAG, "insertRecycleMessageForRcsGroup sqLiteException");
        } catch (Exception e) {
            CspLog.d(TAG, "insertRecycleMessageForRcsGroup exception");
        }
    }

    /**
     * The types for which updateRcsThread builds a JSON snippet and computeRcsErrorCode returns 0:
     * 1, 101, 103, 105, 107, 109 and 111.
     */
    private static boolean isIncomingType(int type) {
        return type == 1 || type == 101 || type == 103 || type == 109 || type == 105
                || type == 107 || type == 111;
    }

    @NonNull
    private ContentValues toRecycleValues(SmsMessage tmpMessage) {
        // The message's full column set minus thread_id, delete_time and _id, so a provider insert
        // gets no recycle ids. Callers add thread_id themselves when they need one.
        ContentValues smsValues = tmpMessage.toFullContentValues();
        if (smsValues.containsKey("thread_id")) {
            smsValues.remove("thread_id");
        }
        if (smsValues.containsKey("delete_time")) {
            smsValues.remove("delete_time");
        }
        if (smsValues.containsKey("_id")) {
            smsValues.remove("_id");
        }
        return smsValues;
    }

    /**
     * 从回收站恢复 RCS 群消息
     *
     * @param idList 要恢复的 RCS 群消息 id 列表
     * @param rcsGroupThreadId 回收站中群组的 thread_id
     */
    @Override
    public boolean recoverRecycleMessageForRcsGroup(@NonNull List<Long> idList, long rcsGroupThreadId) {
        // Restores one recycle group and its messages to the provider in one transaction: the
        // group is mapped or inserted, members are added, then messages and files. Returns true
        // only when all three steps succeed. Any failure or exception leaves the transaction
        // unmarked and returns false.
        getDatabaseWrapper().beginTransaction();
        try {
            HashMap<Long, Long> threadIdsHashMap = new HashMap<>();
            if (!insertIntoRcsGroupsTable(rcsGroupThreadId, threadIdsHashMap)) {
                CspLog.d(TAG, "recoverRecycleMessageForRcsGroup insertIntoRcsGroupsTable failed");
                return false;
            }

            // insertIntoRcsGroupsTable returns true only after each recycle group row was mapped
            // or inserted, each adding an entry, so the map is not empty here. Its keys come from
            // rows selected by thread_id = rcsGroupThreadId, so the key read here equals that id.
            long oldThreadId = threadIdsHashMap.keySet().iterator().next();
            Long newThreadId = threadIdsHashMap.get(oldThreadId);
            if (newThreadId == null) {
                CspLog.d(TAG, "invalid new thread id");
                return false;
            }

            // Members are read from the recycle thread and added to the provider thread the group
            // was mapped to.
            if (!insertRcsGroupMembersToTelephony(rcsGroupThreadId, newThreadId)) {
                CspLog.d(TAG, "recoverRecycleMessageForRcsGroup insertIntoRcsGroupMembersTable failed");
                return false;
            }

            if (!insertRcsGroupMessagesToTelephony(idList, oldThreadId, newThreadId)) {
                CspLog.d(TAG, "recoverRecycleMessageForRcsGroup insertIntoRcsGroupMessagesTable failed");
                return false;
            }

            getDatabaseWrapper().setTransactionSuccessful();
            return true;
        } catch (SQLiteException exception) {
            CspLog.d(TAG, "recoverRecycleMessageForRcsGroup SQLiteException");
        } catch (Exception exception) {
            CspLog.d(TAG, "recoverRecycleMessageForRcsGroup Exception");
        } finally {
            getDatabaseWrapper().endTransaction();
        }
        return false;
    }

    /**
     * 从回收站恢复群消息
     *
     * @param idList 要恢复回收站消息的 id 列表
     * @param threadId 要恢复到的会话 Id（groupId)
     */
    @Override
    public void recoverRecycleGroupSms(@NonNull List<Long> idList, long threadId) {
        // Restores recycle grouped SMS, selected by group_id, into the provider thread for
        // threadId's recipients. Each group collapses to one row with concatenated addresses,
        // takes a fresh group id and is inserted through bulk_queued. Its type is then written to
        // provider rows whose group_id equals the new row's id.
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        final int batchMaxSize = 500;
        Conversation conversation = Conversation.get(applicationContext, threadId, false);
        Recipients recipients = conversation.getRecipients();
        // One provider thread serves every restored group, whatever recycle thread a group came
        // from.
        long insertId = Conversation.getOrCreateThreadId(applicationContext, recipients);
        getDatabaseWrapper().beginTransaction();
        try {
            for (int i = 0; i < idList.size(); i += batchMaxSize) {
                int end = Math.min(i + batchMaxSize, idList.size());
                List<Long> batch = idList.subList(i, end);

                String[] selectionArgs = new String[batch.size()];
                StringBuilder whereClause = new StringBuilder();
                for (int j = 0; j < batch.size(); j++) {
                    selectionArgs[j] = String.valueOf(batch.get(j));
                    whereClause.append("?");
                    if (j < batch.size() - 1) {
                        whereClause.append(",");
                    }
                }
                String selection = "group_id IN (" + whereClause + ")";
                // Example: two group ids give "group_id IN (?,?)" inside the grouped query, bound
                // to selectionArgs.
                String querySql = buildGroupConcatQuery(selection);
                try (Cursor cursor = getDatabaseWrapper().rawQuery(querySql, selectionArgs)) {
                    if (cursor == null || cursor.getCount() == 0) {
                        CspLog.d(TAG,
                                "recoverRecycleMessageForSms query cursor is null or count is zero");
                        return;
                    }
                    while (cursor.moveToNext()) {
                        SmsMessage tmpMessage = SmsMessage.fromCursor(cursor);
                        ContentValues smsValues = toRecycleValues(tmpMessage);
                        smsValues.put("thread_id", insertId);
                        long insertGroupId = LayoutUtils.allocateGroupId(
                                applicationContext.getContentResolver());
                        smsValues.put("group_id", insertGroupId);
                        // A null uri skips only this group; the following groups are still
                        // inserted.
                        Uri tmpUri = QueryUtils.insert(applicationContext, bulkQueuedUri, smsValues);
                        if (tmpUri == null) {
                            CspLog.d(TAG, "recoverRecycleGroupSmsMessage insert uri is null");
                            continue;
                        }
                        ContentValues tmpValue = new ContentValues(1);
                        tmpValue.put("type", smsValues.getAsInteger("type"));
                        long newId = ContentUris.parseId(tmpUri);
                        QueryUtils.update(applicationContext, Telephony.Sms.CONTENT_URI, tmpValue,
                                "group_id = ?",
                                new String[] {
                                        String.valueOf(newId)
                                });
                    }
                }
            }
            getDatabaseWrapper().setTransactionSuccessful();
        } finally {
            getDatabaseWrapper().endTransaction();
        }
    }

    /**
     * 按 group_id 合并 messages_tb 中的短信: 地址用 GROUP_CONCAT 拼接, 其余列取 MAX
     *
     * @param whereClause WHERE 条件
     * @return 查询 SQL
     */
    private String buildGroupConcatQuery(String whereClause) {
        String querySql;
        final String groupIdCol = "group_id";
        try (Cursor cursor = getDatabaseWrapper().rawQuery(
                "PRAGMA table_info(messages_tb)", null)) {
            StringBuilder queryBuilder = new StringBuilder().append("SELECT ").append(groupIdCol).append(", ");
            List<String> columns = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Column 1 of each table_info row is the column name.
                String columnName = cursor.getString(1); // Get column name
                if (columnName.equals(groupIdCol)) {
                    continue;
                }
                if (columnName.equals("address")) {
                    columns.add("GROUP_CONCAT(address, ',') AS address");
                } else {
                    // Each MAX picks its column's largest value within the group independently, so
                    // values in one result row can come from different source rows.
                    columns.add("MAX(" + columnName + ") AS " + columnName);
                }
            }

            queryBuilder.append(TextUtils.join(", ", columns))
                    .append(" FROM ")
                    .append("messages_tb")
                    .append(" WHERE ")
                    .append(whereClause)
                    .append(" GROUP BY ")
                    .append(groupIdCol);
            querySql = queryBuilder.toString();
        }
        return querySql;
    }

    /**
     * 恢复 RCS 单聊消息到 telephony
     *
     * @param idList 要插入 telephony 的 rcs 消息单聊消息 id 列表
     */
    @Override
    public void recoverRecycleMessageForChat(@NonNull List<Long> idList) {
        // Restores recycle chat rows by _id to the RCS chat provider in batches of 500, without a
        // transaction. It then copies the file transfers of rows stored with service_center
        // "rcs.file". Writes are skipped when the resolver field is null.
        final int batchMaxSize = 500;
        for (int i = 0; i < idList.size(); i += batchMaxSize) {
            int end = Math.min(i + batchMaxSize, idList.size());
            List<Long> batch = idList.subList(i, end);
            String[] selectionArgs = new String[batch.size()];
            StringBuilder whereClause = new StringBuilder();
            for (int j = 0; j < batch.size(); j++) {
                selectionArgs[j] = String.valueOf(batch.get(j));
                whereClause.append("?");
                if (j < batch.size() - 1) {
                    whereClause.append(",");
                }
            }
            String selection = "_id IN (" + whereClause + ")";
            Cursor cursor = getDatabaseWrapper().query("messages_tb",
                    null, selection, selectionArgs, null, null, null);
            try {
                if (cursor == null || cursor.getCount() == 0) {
                    CspLog.d(TAG, "recoverRecycleMessageForChat query cursor is null or count is "
                            + "zero");
                    return;
                }
                final Uri insertMessageUri = Uri.parse("content://rcsim/chat");
                while (cursor.moveToNext()) {
                    ContentValues smsValues = SmsMessage.fromCursor(cursor).toContentValues();
                    // 删除多余的 Values
                    long originThreadId = -1;
                    // The recycle thread_id and _id are kept only to locate files_tb rows; the
                    // provider receives neither.
                    if (smsValues.containsKey("thread_id")) {
                        originThreadId = smsValues.getAsLong("thread_id");
                        smsValues.remove("thread_id");
                    }
                    if (smsValues.containsKey("delete_time")) {
                        smsValues.remove("delete_time");
                    }
                    int messageId = -1;
                    if (smsValues.containsKey("_id")) {
                        messageId = smsValues.getAsInteger("_id");
                        smsValues.remove("_id");
                    }
                    if (contentResolver != null) {
                        Uri insertChatUri = contentResolver.insert(insertMessageUri, smsValues);
                        copyFilesIfNeeded(smsValues, originThreadId, insertChatUri, messageId);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 恢复彩信消息到 telephony
     *
     * @param idList 要插入 telephony 的彩信 id 列表
     * @param threadId 要插入 telephony 的线程 id
     */
    @Override
    public void recoverRecycleMessageForMms(@NonNull List<Long> idList,
                                            long threadId) {
        // Restores recycle PDUs by _id to the MMS provider in batches of 500, all under the
        // provider thread for threadId's recipients. It then copies each PDU's parts and files
        // through insertPartToTelephony.
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        final int batchMaxSize = 500;
        Conversation conversation = Conversation.get(applicationContext, threadId, false);
        Recipients recipients = conversation.getRecipients();
        long insertId = Conversation.getOrCreateThreadId(applicationContext, recipients);
        for (int i = 0; i < idList.size(); i += batchMaxSize) {
            int end = Math.min(i + batchMaxSize, idList.size());
            List<Long> batch = idList.subList(i, end);
            String[] selectionArgs = new String[batch.size()];
            StringBuilder whereClause = new StringBuilder();
            for (int j = 0; j < batch.size(); j++) {
                selectionArgs[j] = String.valueOf(batch.get(j));
                whereClause.append("?");
                if (j < batch.size() - 1) {
                    whereClause.append(",");
                }
            }
            String selection = "_id IN (" + whereClause + ")";

            Cursor cursor = getDatabaseWrapper().query("pdu_tb",
                    null, selection, selectionArgs, null, null, null);

            try {
                final Uri uriMms = Telephony.Mms.CONTENT_URI;
                if (cursor == null || cursor.getCount() == 0) {
                    CspLog.d(TAG, "recoverRecycleMessageForMms query cursor is null or count is zero");
                    return;
                }
                while (cursor.moveToNext()) {
                    ContentValues mmsValues = PduRecord.fromCursor(cursor).toContentValues();
                    // Every PDU is placed in insertId, replacing its recycle thread id.
                    mmsValues.put("thread_id", insertId); // 设置 thread_id
                    if (mmsValues.containsKey("delete_time")) {
                        mmsValues.remove("delete_time");
                    }
                    if (mmsValues.containsKey("address")) {
                        mmsValues.remove("address");
                    }
                    long oldMid = -1L;
                    if (mmsValues.containsKey("_id")) {
                        oldMid = mmsValues.getAsLong("_id");
                        mmsValues.remove("_id");
                    }
                    CspLog.d(TAG, "insertMmsToTelephony mid :" + oldMid);
                    if (mmsValues.containsKey("thread_id")) {
                        CspLog.d(TAG, "insertMmsToTelephony THREAD_ID");
                    }
                    if (contentResolver != null) {
                        Uri insertUri = contentResolver.insert(uriMms, mmsValues);
                        if (insertUri != null) {
                            long mid = ContentUris.parseId(insertUri);
                            insertPartToTelephony(mid, contentResolver, oldMid);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 从回收站恢复短信消息
     *
     * @param idList 要恢复回收站消息的 id 列表
     * @param threadId 要恢复到的会话 Id（threadId)
     */
    @Override
    public void recoverRecycleMessageForSms(@NonNull List<Long> idList,
                                            long threadId) {
        // Restores recycle SMS by _id into the provider thread for threadId's recipients, with one
        // bulkInsert per batch of 500. The values lose their recycle ids and take insertId as
        // thread_id.
        Context applicationContext = MmsApp.getApplication().getApplicationContext();
        final int batchMaxSize = 500;
        Conversation conversation = Conversation.get(applicationContext, threadId, false);
        Recipients recipients = conversation.getRecipients();

        long insertId = Conversation.getOrCreateThreadId(applicationContext, recipients);
        for (int i = 0; i < idList.size(); i += batchMaxSize) {
            int end = Math.min(i + batchMaxSize, idList.size());
            List<Long> batch = idList.subList(i, end);
            String[] selectionArgs = new String[batch.size()];
            StringBuilder whereClause = new StringBuilder();
            for (int j = 0; j < batch.size(); j++) {
                selectionArgs[j] = String.valueOf(batch.get(j));
                whereClause.append("?");
                if (j < batch.size() - 1) {
                    whereClause.append(",");
                }
            }
            String selection = "_id IN (" + whereClause + ")";
            Cursor cursor = getDatabaseWrapper().query("messages_tb",
                    null, selection, selectionArgs, null, null, null);

            try {
                if (cursor == null || cursor.getCount() == 0) {
                    CspLog.d(TAG, "recoverRecycleMessageForSms query cursor is null or count is "
                            + "zero");
                    return;
                }
                // The array is sized from getCount and filled once per row, so it holds exactly
                // one entry per selected message.
                ContentValues[] messages = new ContentValues[cursor.getCount()];
                int count = 0;
                while (cursor.moveToNext()) {
                    ContentValues values = toRecycleValues(SmsMessage.fromCursor(cursor));
                    values.put("thread_id", insertId);
                    messages[count++] = values;
                }
                if (contentResolver != null) {
                    contentResolver.bulkInsert(Telephony.Sms.CONTENT_URI, messages);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
