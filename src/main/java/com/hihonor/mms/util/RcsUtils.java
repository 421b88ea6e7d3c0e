/*
 * Collects conversation threads whose display name is empty and queries their addresses in batches
 * so the names can be repaired. A caller adds thread ids, which wait in a pending list while a
 * query is running or move at once into the querying list. startRepairing turns that list into an
 * IN clause for the fragment's address query, whose rows come back through onQueryComplete. A
 * completed query with no addresses, or an ADDRESS_CHANGE broadcast, ends the batch and starts the
 * next one from the pending list. All three lists and the querying flag are only touched while
 * holding lock.
 */
package com.hihonor.mms.util;

import localsearch.TraceLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.mms.ui.MessageListFragment;
import com.android.mms.util.AddressUtils;
import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcsUtils {

    /**
     * Created once and reused on each later registration; cleared only after a successful
     * unregister.
     */
    private BroadcastReceiver mAddressChangeReceiver = null;
    private final Object lock = new Object();
    // Query the Threads to search address for which the thread name is empty.
    private List<Long> mPendingEmptyNameThreads = new ArrayList<>();
    private List<Long> mQueryingEmptyNameThreads = new ArrayList<>();
    /**
     * Every id that has ever been sent to a query. Nothing here removes entries, so such a thread
     * is never queued again.
     */
    private List<Long> mQueryedEmptyNameThreads = new ArrayList<>();
    /**
     * True from the start of a batch until a result with no addresses or an ADDRESS_CHANGE
     * broadcast ends it; while set, new ids only wait in the pending list.
     */
    private boolean mQuerying = false;

    public void registerAddressChangeReceiver(final Context context, final MessageListFragment fragment) {
        if (context == null) {
            return;
        }
        if (mAddressChangeReceiver == null) {
            mAddressChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context broadContext, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if ("com.android.hihonor.notification.ADDRESS_CHANGE".equals(action)) {
                        // Lock is needed because these lists are also changed by
                        // addEmptyNameThread and onQueryComplete.
                        synchronized (lock) {
                            CspLog.i("EmptyNameRepairedHelper", "com.android.hihonor.notification.ADDRESS_CHANGE"
                                + " is received,and mPendingEmptyNameThreads size is " + mPendingEmptyNameThreads.size());
                            // The flag is cleared before startRepairing, which does nothing while
                            // it is still set.
                            mQuerying = false;
                            mQueryingEmptyNameThreads.clear();
                            if (mPendingEmptyNameThreads.size() > 0) {
                                mQueryingEmptyNameThreads.addAll(mPendingEmptyNameThreads);
                                mPendingEmptyNameThreads.clear();
                                startRepairing(fragment);
                            }
                        }
                        // Runs outside the lock, so the fragment callback never holds it.
                        if (fragment != null) {
                            fragment.onAddressChanged();
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.hihonor.notification.ADDRESS_CHANGE");
        // Only senders holding the ADDRESS_CHANGE permission can deliver this broadcast.
        context.registerReceiver(mAddressChangeReceiver, filter, "com.hihonor.permission.ADDRESS_CHANGE", null,
                Context.RECEIVER_EXPORTED);
    }

    public void unregisterAddressChangeReceiver(Context context) {
        if (context == null) {
            return;
        }
        if (mAddressChangeReceiver != null) {
            try {
                context.unregisterReceiver(mAddressChangeReceiver);
                mAddressChangeReceiver = null;
            } catch (IllegalArgumentException e) {
                CspLog.d("EmptyNameRepairedHelper", "IllegalArgumentException when unregist mAddressChangeReceiver");
            }
        }
    }

    /**
     * Drops pending ids that were already in a query. For example, with pending [4, 9] and queried
     * [9], pending becomes [4].
     */
    private void removeQueryedThreads() {
        synchronized (lock) {
            int size = mPendingEmptyNameThreads.size();
            List<Long> threadsToRemove = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                if (mQueryedEmptyNameThreads.contains(mPendingEmptyNameThreads.get(i))) {
                    CspLog.i("EmptyNameRepairedHelper",
                        "thread " + mPendingEmptyNameThreads.get(i) + " has been repaired, remove it!");
                    threadsToRemove.add(mPendingEmptyNameThreads.get(i));
                }
            }
            if (threadsToRemove.size() > 0) {
                mPendingEmptyNameThreads.removeAll(threadsToRemove);
            }
        }
    }

    private void startRepairing(MessageListFragment fragment) {
        synchronized (lock) {
            // Java monitors are reentrant, so callers that already hold lock can call this method.
            if (!mQuerying && mQueryingEmptyNameThreads.size() > 0) {
                mQuerying = true;
                // The ids are marked as queried when the query starts, not when it ends.
                mQueryedEmptyNameThreads.addAll(mQueryingEmptyNameThreads);
                // For example, querying ids [12, 40] give "thread_id in ( 12,40)". The clause
                // needs at least one id, which the size check above makes sure of.
                StringBuilder where = new StringBuilder();
                where.append("thread_id in ( ");
                where.append(mQueryingEmptyNameThreads.get(0));
                for (int i = 1, size = mQueryingEmptyNameThreads.size(); i < size; i++) {
                    where.append(",").append(mQueryingEmptyNameThreads.get(i));
                }
                where.append(")");

                CspLog.i("EmptyNameRepairedHelper", "startRepairing for " + where);
                TraceLogger.Companion.log(0, 1312, "search address for " + where);
                if (fragment != null) {
                    fragment.startAddressQuery(where.toString());
                }
            }
        }
    }

    public void addEmptyNameThread(long threadId, MessageListFragment fragment) {
        synchronized (lock) {
            // A thread that was already queried is ignored even if its name is still empty.
            if (mQueryedEmptyNameThreads.contains(threadId)) {
                return;
            }
            if (!mPendingEmptyNameThreads.contains(threadId)) {
                CspLog.i("EmptyNameRepairedHelper", "thread " + threadId + " has an empty name");
                mPendingEmptyNameThreads.add(threadId);
            }
            // The pending list is not empty after the add above unless the id was already in it,
            // so this check mostly waits for a running query.
            if (mQuerying || mPendingEmptyNameThreads.isEmpty()) {
                return;
            }
            mQueryingEmptyNameThreads.addAll(mPendingEmptyNameThreads);
            mPendingEmptyNameThreads.clear();
            startRepairing(fragment);
        }
    }

    public void onQueryComplete(Cursor cursor, Context context, MessageListFragment fragment) {
        if (cursor == null || cursor.isClosed()) {
            CspLog.d("EmptyNameRepairedHelper", "onQueryComplete but cursor is error.");
            return;
        }
        // Rows of one thread are joined by spaces; for example, rows (7, "a") and (7, "b") give
        // "7" → "a b". Rows with an empty address are skipped.
        Map<String, String> thread2Addr = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
                if (!TextUtils.isEmpty(address)) {
                    if (!thread2Addr.containsKey(threadId)) {
                        thread2Addr.put(threadId, address);
                    } else {
                        thread2Addr.put(threadId, thread2Addr.get(threadId) + " " + address);
                    }
                }
            }
        } catch (Throwable e) {
            // The cursor is closed before the exception is thrown on, and a failure while closing
            // is attached to it.
            try {
                cursor.close();
            } catch (Throwable exception) {
                e.addSuppressed(exception);
            }

            throw e;
        }
        cursor.close();

        if (!thread2Addr.isEmpty()) {
            // In this branch the querying flag stays set; the ADDRESS_CHANGE handler clears it and
            // starts the next batch.
            AddressUtils.repairContactThreads(context, thread2Addr);
        } else {
            synchronized (lock) {
                mQuerying = false;
                mQueryingEmptyNameThreads.clear();
                // Lets pending threads that the finished batch already covered leave the list
                // before the next batch starts.
                removeQueryedThreads();

                if (mPendingEmptyNameThreads.size() > 0) {
                    mQueryingEmptyNameThreads.addAll(mPendingEmptyNameThreads);
                    mPendingEmptyNameThreads.clear();
                    startRepairing(fragment);
                }
            }
        }
    }
}
