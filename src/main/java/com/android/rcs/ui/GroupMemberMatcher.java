/*
 * Finds the group members whose number or name contains a lowercased query and returns them as
 * GroupMemberInfo entries in a TypedResultList. One shared instance serves all callers, so query()
 * takes a busy flag through acquire(), waiting on the instance monitor, and hands it back through
 * release(), which wakes the waiters. Between calls the instance keeps the member list, the last
 * query and its filtered result, so a longer query that contains the previous one is filtered from
 * that smaller result.
 */
package com.android.rcs.ui;

import localsearch.TypedResultList;
import rcs.group.GroupDetail;

import com.hihonor.cspcommon.CspLog;

import java.util.ArrayList;
import java.util.Locale;

public class GroupMemberMatcher {
    private static final GroupMemberMatcher instance = new GroupMemberMatcher();

    /**
     * True while a query holds the matcher; set in acquire() and cleared with notifyAll() in
     * release(), both under the instance lock.
     */
    private boolean busy = false;

    private int waiterCount = 0;

    private ArrayList<GroupDetail> members;

    private ArrayList<GroupDetail> filteredMembers;

    private String lastQuery;

    private GroupMemberMatcher() {
    }

    public static GroupMemberMatcher getInstance() {
        return instance;
    }

    // A query that extends the last one can be filtered from the last result.
    private boolean isExtendingQuery(String newQuery) {
        int lastLength = this.lastQuery == null ? 0 : this.lastQuery.length();
        // Only a strictly longer query counts, so repeating the same query filters the full list
        // again. Example: last "an", new "dan": 3 > 2 and "dan" contains "an", so every member
        // matching "dan" is already in the "an" result.
        return lastLength > 0 && newQuery.length() > lastLength &&
                newQuery.contains(lastQuery);
    }

    /**
     * Builds the list locally and publishes it under the lock in one step; number and name are
     * lowercased with the default locale, while matchWord arrives lowercased with Locale.ROOT.
     */
    private void filterMembers(ArrayList<GroupDetail> srcMembers, String matchWord) {
        ArrayList<GroupDetail> newFiltered = new ArrayList<>();
        if (srcMembers == null) {
            synchronized (this) {
                filteredMembers = null;
            }
            return;
        }
        final int memCount = srcMembers.size();
        for (int i = 0 ; i < memCount ; i++) {
            GroupDetail detail = srcMembers.get(i);
            String number = detail.getNumber().toLowerCase(Locale.getDefault());
            String name = detail.getName().toLowerCase(Locale.getDefault());
            if (number.contains(matchWord) || name.contains(matchWord)) {
                newFiltered.add(detail);
            }
        }
        synchronized (this) {
            filteredMembers = newFiltered;
        }
    }

    private void release() {
        synchronized (this) {
            busy = false;
            notifyAll();
        }
        CspLog.debug("RcsGroupMemberMatcher", "mark as release");
    }

    private TypedResultList<GroupMemberInfo> match(String queryWord) {
        if (queryWord == null || queryWord.length() == 0) {
            return null;
        }
        ArrayList<GroupDetail> srcMembers = null;
        if (isExtendingQuery(queryWord)) {
            synchronized (this) {
                srcMembers = filteredMembers;
            }
        }
        if (srcMembers == null) {
            srcMembers = members;
        }
        lastQuery = queryWord;
        filterMembers(srcMembers, queryWord);
        TypedResultList<GroupMemberInfo> memberList = new TypedResultList<>(GroupMemberInfo.class);
        synchronized (this) {
            if (filteredMembers == null) {
                return memberList;
            }
            final int memCount = filteredMembers.size();
            for (int i = 0 ; i < memCount ; i++) {
                GroupDetail detail = filteredMembers.get(i);
                GroupMemberInfo info = new GroupMemberInfo(
                        detail.getId(),detail.getThreadId(),
                        detail.getNumber(), detail.getName(),
                        queryWord, detail.isMe()
                );
                memberList.add(info);
            }
        }
        return memberList;
    }

    private static final long SIZE_LIMIT = 2;

    private static final long TIME_OUT = 5000L;

    // Waits while another query runs; gives up when too many threads wait or the retries run out.
    private boolean acquire() {
        synchronized (this) {
            waiterCount++;
            // Waits only while busy, no more than SIZE_LIMIT threads are counted here and retries
            // remain, so at most five waits of TIME_OUT; a wakeup or interrupt spends a retry and
            // the condition is checked again. Example: while one query runs, callers counting 1
            // and 2 wait, and a third waiter counting 3 falls straight through and is refused.
            for (int retry = 5; !(!busy || this.waiterCount > SIZE_LIMIT || retry == 0); retry--) {
                try {
                    CspLog.debug("RcsGroupMemberMatcher", "wait as busy");
                    this.wait(TIME_OUT);
                } catch (InterruptedException e) {
                    CspLog.debug("RcsGroupMemberMatcher", "InterruptedException");
                }
            }
            boolean accepted = !busy;

            CspLog.debug("RcsGroupMemberMatcher", "mark as busy");

            busy = true;
            waiterCount--;
            return accepted;
        }
    }

    public TypedResultList<GroupMemberInfo> query(String cons, ArrayList<GroupDetail> srcMembers) {
        if (!acquire()) {
            CspLog.debug("RcsGroupMemberMatcher", "has too many query thread, abandon this query");
            return null;
        }
        if (cons == null) {
            release();
            CspLog.debug("RcsGroupMemberMatcher", "has too many query thread, abandon this query");
            return null;
        }
        String query = cons.toLowerCase(Locale.ROOT);
        // Identity, not content, decides: a different list object drops lastQuery so a filtered
        // result built from other members is not reused.
        if (members != srcMembers) {
            lastQuery = null;
        }
        members = srcMembers;
        try {
            return match(query);
        } finally {
            release();
        }
    }
}
