/*
 * Finds or creates the thread for a set of recipient addresses. getThreadIdForRecipients runs the
 * whole lookup in one transaction. It drops empty addresses, normalizes the rest and looks them up
 * in ThreadIdCache, then inserts unknown ones into address_tb and indexes them. The sorted id list
 * is matched to a cached thread, which is checked against threads_tb before being returned;
 * otherwise a new threads_tb row is inserted with an id from an auto-increment table and recorded
 * in the cache. BatchExecutor runs one compiled statement repeatedly in transaction-sized chunks.
 */
package app.sms.recycle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 会话与地址的数据库操作工具类
 */
public class ThreadsDbUtils {
    private static final String TAG = "ThreadsDbUtils";

    /**
     * Opens a transaction on the first execution and commits and reopens it every batchSize
     * executions. finish must be called to commit the last batch and close the statement. success
     * turns false at the first SQL error, and later executeSafely calls then do nothing.
     */
    public static class BatchExecutor {
        private final int batchSize;
        private final SQLiteStatement statement;
        private final SQLiteDatabase database;

        private int count;
        private boolean success = true;

        public BatchExecutor(SQLiteDatabase database, String query) {
            this(database, query, 9999999);
        }

        public BatchExecutor(SQLiteDatabase database, String query, int batchSize) {
            this.batchSize = batchSize;
            this.database = database;
            statement = database.compileStatement(query);
        }

        public void bindString(int index, String value) {
            statement.bindString(index, value);
        }

        /**
         * With batchSize 100, call 0 begins a transaction, and call 100 commits it and begins
         * another. Bindings are cleared after each run, so every call needs fresh binds.
         */
        public void executeInBatch() {
            if (count % batchSize == 0) {
                if (count > 0) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
                database.beginTransaction();
            }
            statement.execute();
            statement.clearBindings();
            count++;
        }

        /**
         * On a failed execute, the open transaction is ended without being marked successful, so
         * only that batch rolls back and batches committed earlier stay. An error while ending it
         * is swallowed.
         */
        public void executeSafely() {
            if (!success) {
                return;
            }

            try {
                executeInBatch();
            } catch (SQLException e) {
                CspLog.v(TAG, "BatchExecutor execute fail");
                success = false;
            }

            if (success) {
                return;
            }

            try {
                database.endTransaction();
            } catch (SQLException e) {
                success = false;
            }
        }

        /**
         * Commits only when no error occurred; after a failure the transaction was already ended
         * in executeSafely, so only the statement is closed.
         */
        public void finish() {
            if (success) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            statement.close();
        }
    }

    /**
     * 数据库原子操作集合类
     */
    public static class ThreadsDbOps {
        /**
         * 插入单个地址记录
         * @param db db
         * @param rids address
         * @return 新地址的id
         */
        private static long insertCanonicalAddress(SQLiteDatabase db, String rids) {
            // The country ISO derived from the address is also used to build the E.164 formatted
            // column.
            final String countryIso = MessageUtils.getCountryIso(rids, null, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("address", rids);
            contentValues.put("country_iso", countryIso);
            contentValues.put("formatted_address", PhoneNumberUtils.formatNumberToE164(rids, countryIso));
            return db.insert("address_tb", null, contentValues);
        }

        /**
         * Returns ids in recipient order. Fewer than 3 recipients are inserted one at a time with
         * country and formatted columns and put into the cache directly. Three or more go through
         * one batch insert of the address column only; a failed batch throws SQLException. The
         * cache then reloads new rows and resolves each recipient by matching, so unresolved slots
         * stay 0 and are only logged.
         */
        private static long[] insertCanonicalAddresses(SQLiteDatabase database, List<String> recipients) {
            ThreadIdCache cache =  ThreadIdCache.getInstance(database);

            int recipientsSize = recipients.size();

            long[] recipientIds = new long[recipientsSize];
            if (recipientsSize < 3) {
                for (int i = 0; i < recipientsSize; i++) {
                    String address = recipients.get(i);
                    long id = insertCanonicalAddress(database, address);
                    cache.putAddress(id, address);
                    recipientIds[i] = id;
                }
                return recipientIds;
            }

            BatchExecutor ops = new BatchExecutor(database, "INSERT INTO address_tb(address) VALUES(?)");
            for (int i = 0; i < recipientsSize; i++) {
                ops.bindString(1, recipients.get(i));
                ops.executeSafely();
            }
            ops.finish();
            if (!ops.success) {
                throw new SQLException("insertCanonicalAddresses batch insert failed");
            }

            cache.loadAddresses(database);

            int index = cache.matchAddressIds(recipients, recipientIds, 0);
            if (index != recipientsSize) {
                CspLog.d(TAG, "insertCanonicalAddress fail " + index + " - " + recipientsSize);
            } else {
                CspLog.v(TAG, "insertCanonicalAddress " + recipientIds[0] + "; " + recipientsSize);
            }

            return recipientIds;
        }

        /**
         * Stores the ids as space-separated text, the form parseRecipientIds reads back, so {5,12}
         * becomes "5 12". The date is cut to whole seconds, so 1234567 ms becomes 1234000. type is
         * set only for more than one recipient, and _id comes from nextThreadId.
         */
        private static long insertThread(SQLiteDatabase db, long[] rids) {
            ContentValues values = new ContentValues();
            CspLog.v(TAG, "insertThread size:. " + rids.length);

            StringBuilder ridList = new StringBuilder();

            for (int i = 0; i < rids.length; i++) {
                if (i > 0) ridList.append(" ");
                ridList.append(rids[i]);
            }

            long now = System.currentTimeMillis();

            values.put("date", now - (now % 1000));
            values.put("recipient_ids", ridList.toString());
            if (rids.length > 1) {
                values.put("type", 1);
            }
            values.put("message_count", 0);
            values.put("number_type", 8);
            values.put("thread_type", 1);
            values.put("_id", ThreadsDbUtils.nextThreadId(db));

            long id = db.insert("threads_tb", null, values);
            CspLog.i(TAG, "insertThread id: " + id);
            return id;
        }

        /**
         * Returns null when the query throws; a non-null cursor must be closed by the caller.
         */
        private static Cursor queryThreadById(SQLiteDatabase db, long threadId) {
            Cursor cursor = null;
            try {
                StringBuilder query = new StringBuilder();
                query.append("SELECT ").append("_id").append(",")
                        .append("number_type").append(" ").append("FROM ")
                        .append("threads_tb").append(" WHERE ").append("_id")
                        .append(" = ?");
                cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(threadId) });
            } catch (SQLException e) {
                CspLog.d(TAG, "Query in checkIsThreadUsed fail.");
            }
            return cursor;
        }
    }

    /**
     * Inserts an empty row through the insert_tag null-column hack and uses its rowid as the next
     * thread id. It gives -1 for a null database or a failed insert.
     */
    public static long insertThreadIdRow(SQLiteDatabase dbInstance) {
        if (dbInstance == null) {
            return -1;
        }
        return dbInstance.insert("thread_id_auto_increment",
                "insert_tag", null);
    }

    public static long nextThreadId(SQLiteDatabase dbInstance) {
        return insertThreadIdRow(dbInstance);
    }

    /**
     * 获取address对应的threadId，不存在则建立新的会话和Id的关联关系
     * @param db db
     * @param address address
     * @return threadId
     */
    public static long getThreadIdForAddress(SQLiteDatabase db, String address) {
        // Null input gives -1 here, while getThreadIdForRecipients returns 0 for null.
        if (db == null || address == null) {
            return -1;
        }

        List<String> addresses = new ArrayList<>();
        addresses.add(address);
        return getThreadIdForRecipients(db, addresses);
    }

    /**
     * The lookup and any inserts commit together. If getThreadIdInternal throws, the transaction
     * ends without success and the exception propagates.
     */
    public static long getThreadIdForRecipients(SQLiteDatabase db, List<String> recipients) {
        if (db == null || recipients == null) {
            return 0;
        }
        long tid;
        db.beginTransaction();
        try {
            tid = getThreadIdInternal(db, recipients);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return tid;
    }

    private static long getThreadIdInternal(SQLiteDatabase db, List<String> recipients) {
        CspLog.i(TAG, "getThreadIdInternal recipients.size:" + recipients.size());
        ThreadIdCache cache = ThreadIdCache.getInstance(db);

        long tid = -1;

        // Works on a copy so the caller's list is unchanged; null and empty entries are removed
        // before normalizing.
        List<String> targetAddrs = new ArrayList<>(recipients);
        Iterator<String> iterator = targetAddrs.iterator();
        while (iterator.hasNext()) {
            String addr = iterator.next();
            if (TextUtils.isEmpty(addr)) {
                iterator.remove();
            }
        }
        targetAddrs = AddressUtils.normalizeAddresses(targetAddrs);
        // addrIds has one slot per normalized address and is filled from the front, matched ids
        // first and then ids of newly inserted addresses. Unfilled slots stay -1 and sort to the
        // front.
        long[] addrIds = new long[targetAddrs.size()];
        Arrays.fill(addrIds, -1);

        int index = 0;

        long id;
        iterator = targetAddrs.iterator();
        // Matched addresses are removed, so targetAddrs ends up holding only unknown ones.
        while (iterator.hasNext()) {
            id = cache.findAddressId(iterator.next());
            if (id > 0) {
                CspLog.v(TAG, "getThreadIdInternal matched address id: " + id);
                addrIds[index] = id;
                iterator.remove();
                index++;
            }
        }

        long[] recipientIds;
        // When every address is known, the sorted ids are looked up in the thread index; ids
        // {12,5} sort to {5,12} and match a thread stored as "5 12".
        if (targetAddrs.size() == 0) {
            recipientIds = addrIds;
            Arrays.sort(recipientIds);
            tid = cache.findThreadId(recipientIds);
            CspLog.v(TAG, "all addresses matched tid: " + tid);
        } else {
            // When some addresses are unknown, they are inserted and their ids appended, and tid
            // stays -1 so the search below runs.
            long[] rids = ThreadsDbOps.insertCanonicalAddresses(db, targetAddrs);
            for (long rid : rids) {
                addrIds[index] = rid;
                index++;
            }

            recipientIds = addrIds;
            Arrays.sort(recipientIds);
        }
        // A cached tid is returned only if its row still exists in threads_tb; for tid -1 the
        // query finds no row.
        Cursor cursor = ThreadsDbOps.queryThreadById(db, tid);
        try {
            if (tid > 0 && cursor != null
                    && cursor.getCount() > 0 && cursor.moveToNext()) {
                CspLog.v(TAG, "Query for threadId finish. " + tid);
                return tid;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A cached tid with no row is dropped from the index. When tid is -1, the recipients are
        // looked up once more and any thread found is dropped as well, before a new one is
        // created.
        if (tid != -1) {
            cache.removeThreads(new long[] { tid });
        } else {
            tid = cache.findThreadId(recipientIds);
            if (tid != -1) {
                cache.removeThreads(new long[] { tid });
            }
        }

        // The new thread is cached with the same sorted recipients, so the next lookup for them
        // finds it.
        tid = ThreadsDbOps.insertThread(db, recipientIds);
        cache.putThread(tid, recipientIds);

        CspLog.v(TAG, "Create threadId finish." + tid);

        return tid;
    }
}
