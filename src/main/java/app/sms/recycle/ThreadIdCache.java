/*
 * Keeps per-database in-memory indexes that map addresses to address-row ids and sorted
 * recipient-id lists to thread ids, so lookups run against memory. getInstance creates one
 * instance per database path lazily and loads all address and thread rows inside a transaction.
 * Later loads read only rows whose _id is above the highest id already indexed. The address index
 * groups ids by a key from AddressUtils.getAddressKey and resolves a number among same-key
 * candidates with AddressMatcher or a score match, while overflow keys need an exact
 * case-insensitive match. Instance methods that touch the indexes are synchronized on the
 * instance, and the instance map is guarded by the class lock.
 */
package app.sms.recycle;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于管理地址、号码、tid的关联关系，并提供基本查询、插入、删除操作
 */
public class ThreadIdCache {
    private static final String TAG = "ThreadIdCache";

    /**
     * Holds one address row: its text, an optional country, and a grouping key derived from the
     * text at construction. The key is not recomputed when address changes later, and
     * updateAddress only changes the text when the new text has the same key.
     */
    private static class AddressInfo {
        long key;
        String address;
        String country;

        private AddressInfo(String address) {
            this.address = address;
            key = AddressUtils.getAddressKey(address);
        }

        private AddressInfo(String address, String country) {
            this.address = address;
            this.country = country;
            key = AddressUtils.getAddressKey(address);
        }

        /**
         * A key above Integer.MAX_VALUE counts as overflow, so 2147483648 is overflow and
         * 2147483647 is not. Overflow addresses are matched only by exact text.
         */
        private static boolean isOverflowKey(long key) {
            return key > Integer.MAX_VALUE;
        }
    }

    /**
     * Maps each thread id to its recipient address ids as stored; lookups expect these arrays
     * sorted the same way as the query. maxId is the largest thread id put so far and bounds the
     * next incremental load.
     */
    private static class ThreadIndex {
        private long maxId = 0;
        private LongSparseArray<long[]> threads = new LongSparseArray<>();

        /**
         * Scans every thread linearly. A thread matches only when its length equals the query's
         * and every element is equal in order, so query {3,7} matches stored {3,7} but not {7,3}
         * or {3,7,9}. Empty stored arrays never match, so an empty query returns -1. Otherwise it
         * returns the first match in ascending key order, or -1.
         */
        private long findThreadByRecipients(long[] queryIds) {
            int threadsSize = threads.size();
            int recipientSize = queryIds.length;
            for (int i = 0; i < threadsSize; i++) {
                long[] addrIds = threads.valueAt(i);
                if (addrIds.length == 0 || addrIds.length != recipientSize) {
                    continue;
                }
                if (addrIds[0] != queryIds[0]) {
                    continue;
                }
                int j;
                for (j = 1; j < recipientSize; j++) {
                    if (queryIds[j] != addrIds[j]) {
                        break;
                    }
                }
                if (j == recipientSize) {
                    return threads.keyAt(i);
                }
            }
            return -1;
        }

        /**
         * Replaces any earlier recipients for the id. maxId only grows, and removals never lower
         * it.
         */
        private void putThread(long threadId, long[] recipientIds) {
            threads.put(threadId, recipientIds);
            if (threadId > maxId) {
                maxId = threadId;
            }
        }

        /**
         * Removing does not touch maxId, so a later loadThreads does not re-read rows at or below
         * it.
         */
        private void removeThreads(long[] threadIds) {
            for (long threadId : threadIds) {
                threads.remove(threadId);
            }
        }
    }

    /**
     * addresses maps id to AddressInfo, and idsByKey lists, for each key, the ids whose address
     * has that key in insertion order. maxId is the largest id added and bounds loadAddresses.
     */
    private static class AddressIndex {
        private long maxId = 0;
        private LongSparseArray<AddressInfo> addresses = new LongSparseArray<>();
        private LongSparseArray<long[]> idsByKey = new LongSparseArray<>();

        /**
         * Returns a new array one longer with newId at the end, or a one-element array when ids is
         * null. The input is not modified, so callers must store the result.
         */
        private long[] appendId(long[] ids, long newId) {
            if (ids == null) {
                return new long[] {newId};
            }
            int idLen = ids.length;
            long[] newIds = new long[idLen + 1];
            for (int i = 0; i < idLen; i++) {
                newIds[i] = ids[i];
            }
            newIds[idLen] = newId;
            return newIds;
        }

        /**
         * Resolves an address in stages. No ids under its key gives -1, and an overflow key needs
         * exact text. Otherwise the non-overflow candidates go to AddressMatcher.findMatchIndex: a
         * non-negative index picks that candidate, -2 falls back to score matching over every id
         * under the key, and any other negative result gives -1.
         */
        private long findAddressId(String address) {
            long key = AddressUtils.getAddressKey(address);
            long[] ids = idsByKey.get(key);

            if (ids == null || ids.length == 0) {
                return -1;
            }

            if (AddressInfo.isOverflowKey(key)) {
                return matchExact(address, ids);
            }

            // The two lists stay parallel, so a match index maps back to its id. Candidates with
            // no info, a null address or an overflow key are left out of both.
            ArrayList<String> matchNumbers = new ArrayList<>();
            ArrayList<Long> matchIds = new ArrayList<>();
            for (long id : ids) {
                AddressInfo info = addresses.get(id);
                if (info != null && info.address != null && !AddressInfo.isOverflowKey(info.key)) {
                    matchNumbers.add(info.address);
                    matchIds.add(id);
                }
            }

            int matchPos = AddressMatcher.findMatchIndex(matchNumbers, address);

            if (matchPos >= 0) {
                return matchIds.get(matchPos);
            }

            if (matchPos != -2) {
                return -1;
            }

            return matchNumber(address, ids);
        }

        private long matchExact(String address, long[] ids) {
            for (long id : ids) {
                AddressInfo info = addresses.get(id);
                if (info != null && info.address != null && info.address.equalsIgnoreCase(address)) {
                    return id;
                }
            }
            return -1;
        }

        /**
         * Keeps the id with the highest positive score from AddressUtils.NumberMatcher, and the
         * earliest id wins ties. Scanning stops once a score of 9 is held. It returns -1 when no
         * score exceeds 0.
         */
        private long matchNumber(String query, long[] ids) {
            int score;
            long matchId = -1;
            int matchScore = 0;
            for (long id : ids) {
                if (matchScore == 9) {
                    break;
                }
                AddressInfo info = addresses.get(id);
                if (info != null) {
                    score = AddressUtils.NumberMatcher.getMatchScore(query, info.address);
                    if (score > matchScore) {
                        matchScore = score;
                        matchId = id;
                    }
                }
            }

            Log.d(TAG, "hwNumberMatch return matchId: " + matchId);

            return matchId;
        }

        /**
         * Indexes the id under the key derived from the address. Re-adding an id without removing
         * it first replaces its AddressInfo but lists the id twice under its key.
         */
        private void addAddress(long id, String address) {
            AddressInfo info = new AddressInfo(address);
            addresses.put(id, info);
            long[] newIds = appendId(idsByKey.get(info.key), id);
            idsByKey.put(info.key, newIds);
            if (id > maxId) {
                maxId = id;
            }
        }

        /**
         * Indexes the same way as addAddress, and also keeps the country on the AddressInfo.
         */
        private void addAddressWithCountry(long id, String address, String country,
                String formattedAddress) {
            AddressInfo info = new AddressInfo(address, country);
            addresses.put(id, info);
            long[] newIds = appendId(idsByKey.get(info.key), id);
            idsByKey.put(info.key, newIds);
            if (id > maxId) {
                maxId = id;
            }
        }

        /**
         * Drops the id from both maps. An unknown id, or a key with no ids, is logged and ignored.
         * When the id was the last one under its key, the key entry itself is removed.
         */
        private void removeAddress(long id) {
            AddressInfo info = addresses.get(id);
            if (info == null) {
                Log.d(TAG, "Can't get AddressInfo for " + id);
                return;
            }
            addresses.remove(id);
            long[] curIds = idsByKey.get(info.key);
            if (curIds == null || curIds.length == 0) {
                Log.d(TAG, "Address not exist in index:" + info.key + "; " + id);
                return;
            }
            long[] newIds = removeId(curIds, id);
            if (newIds.length == 0) {
                idsByKey.remove(info.key);
            } else if (newIds != curIds) {
                idsByKey.put(info.key, newIds);
            } else {
                Log.d(TAG, "");
            }
        }

        /**
         * Shifts kept values left in place, then returns a shorter copy when anything was removed;
         * for example, {4,9,4} without 4 gives {9}. When nothing matched it returns the same
         * array, and removeAddress compares against that to see whether anything changed.
         */
        private long[] removeId(long[] ids, long removeId) {
            if (ids == null) {
                return ids;
            }
            int idLen = ids.length;
            int newLen = 0;
            for (int i = 0; i < idLen; i++) {
                if (ids[i] != removeId) {
                    ids[newLen] = ids[i];
                    newLen++;
                }
            }
            if (newLen != idLen) {
                long[] newIds = Arrays.copyOfRange(ids, 0, newLen);
                return newIds;
            }
            return ids;
        }

        /**
         * An unknown id is added. If the key is unchanged, only the text is updated, so idsByKey
         * stays valid. A different key moves the id by removing it and adding it again.
         */
        private void updateAddress(long id, String address) {
            AddressInfo info = addresses.get(id);
            if (info == null) {
                addAddress(id, address);
            } else if (info.key == AddressUtils.getAddressKey(address)) {
                info.address = address;
            } else {
                removeAddress(id);
                addAddress(id, address);
                Log.d(TAG, "Update Address with different key" + id);
            }
        }
    }

    /**
     * Holds one cache per database file path, guarded by the ThreadIdCache class lock.
     */
    private static Map<String, ThreadIdCache> instances = new HashMap<>();

    private final ThreadIndex threadIndex = new ThreadIndex();
    private final AddressIndex addressIndex = new AddressIndex();

    private ThreadIdCache() {
    }

    /**
     * Reads only threads with _id above threadIndex.maxId; with maxId 40, rows 41 onward are read.
     * An SQLException is logged, and the rows read before it stay indexed.
     */
    private void loadThreads(SQLiteDatabase db) {
        String sql =
                "SELECT _id, recipient_ids FROM threads_tb WHERE _id > "
                        + threadIndex.maxId + ";";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                long threadId = cursor.getLong(0);
                String rids = cursor.getString(1);

                long[] recipientIds = parseRecipientIds(rids);
                threadIndex.putThread(threadId, recipientIds);
            }
        } catch (SQLException e) {
            Log.e(TAG, "loadThreads fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for a null database. A fast check under the class lock is followed by a
     * database transaction and a second check before the cache is built and loaded. The instance
     * is stored only after loadCache returns; if loading throws, the transaction ends without
     * success and nothing is stored.
     */
    static ThreadIdCache getInstance(SQLiteDatabase db) {
        if (db == null) {
            return null;
        }

        String path = db.getPath();

        synchronized (ThreadIdCache.class) {
            if (instances.containsKey(path)) {
                return instances.get(path);
            }
        }

        db.beginTransaction();

        try {
            synchronized (ThreadIdCache.class) {
                if (instances.containsKey(path)) {
                    return instances.get(path);
                }

                ThreadIdCache cache = new ThreadIdCache();
                cache.loadCache(db);
                instances.put(path, cache);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        synchronized (ThreadIdCache.class) {
            return instances.get(path);
        }
    }

    /**
     * Splits the space-separated recipient_ids text, parses each token with AddressUtils.parseLong
     * using -1 as the default, and sorts the result so it compares with sorted query arrays. For
     * example, "12 5" gives {5, 12}.
     */
    private long[] parseRecipientIds(String idList) {
        String[] splitIds = idList.split(" ");
        long[] longIds = new long[splitIds.length];

        int dataSize = 0;
        for (int i = 0; i < splitIds.length; i++) {
            long recipient = AddressUtils.parseLong(splitIds[i], -1);
            longIds[dataSize] = recipient;
            dataSize++;
        }

        if (splitIds.length == 0) {
            longIds = new long[0];
        } else if (splitIds.length != dataSize) {
            longIds = Arrays.copyOfRange(longIds, 0, dataSize);
        } else {
            Log.d(TAG, "invalid long list ids length");
        }

        Arrays.sort(longIds);
        return longIds;
    }

    /**
     * Incremental like loadThreads, it reads address rows with _ID above addressIndex.maxId.
     * insertCanonicalAddresses calls it after a batch insert to index the new rows.
     */
    synchronized void loadAddresses(SQLiteDatabase db) {
        String sql = "SELECT _ID, ADDRESS, COUNTRY_ISO, FORMATTED_ADDRESS FROM address_tb"
                + " WHERE _ID > " + addressIndex.maxId + ";";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);

            if (cursor.getCount() == 0) {
                return;
            }

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String localNumber = cursor.getString(1);
                String country = cursor.getString(2);
                String formattedAddress = cursor.getString(3);

                addressIndex.addAddressWithCountry(id, localNumber, country, formattedAddress);
            }
        } catch (SQLException e) {
            Log.e(TAG, "loadThreads fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the ids of addresses that resolve to a positive id into data starting at offset, and
     * returns the offset after the last written slot. Unresolved addresses leave no gap, so 3
     * addresses with 1 unresolved, written from offset 0, return 2.
     */
    synchronized int matchAddressIds(List<String> addresses, long[] data, int offset) {
        long id;
        int count = addresses.size();
        for (int i = 0; i < count; i++) {
            id = findAddressId(addresses.get(i));

            if (id <= 0) {
                continue;
            }
            data[offset] = id;
            offset++;
        }
        return offset;
    }

    synchronized long findAddressId(String address) {
        return addressIndex.findAddressId(address);
    }

    synchronized long findThreadId(long[] addressIds) {
        return threadIndex.findThreadByRecipients(addressIds);
    }

    /**
     * Loads addresses before threads. It is not synchronized itself; getInstance runs it under the
     * class lock.
     */
    void loadCache(SQLiteDatabase db) {
        loadAddresses(db);
        loadThreads(db);
    }

    /**
     * Only the in-memory index changes; the database rows are untouched.
     */
    synchronized void removeThreads(long[] removedId) {
        threadIndex.removeThreads(removedId);
    }

    synchronized void putAddress(long id, String address) {
        addressIndex.updateAddress(id, address);
    }

    synchronized void putThread(long id, long[] rids) {
        threadIndex.putThread(id, rids);
    }
}
