/*
 * Turns a search string into a list of group conversation cursors, and lets only one search run at
 * a time through a process-wide singleton. matchGroup lower-cases the input with the default
 * locale, claims the busy flag through acquireBusy, runs buildMatches, and clears the flag in a
 * finally block once it holds it. buildMatches asks RcsConversationUtils for matching groups,
 * stores them as the shared conversations list, and copies each group into a SearchResultCursor.
 * It does this under the same lock that guards the busy flag and the waiter count.
 * getConversations returns the list from the most recent search.
 */
package com.android.rcs.ui;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;

import app.file.RcsConversationUtils;
import localsearch.TypedResultList;
import rcs.group.RcsGroup;

import com.hihonor.cspcommon.CspLog;

public class GroupConversationMatcher {
    /**
     * Longest single wait, in milliseconds, passed to lock.wait while another search holds the
     * busy flag.
     */
    private static final int BUSY = 5000;
    /**
     * Number of waits one caller may make; with BUSY this bounds a caller to about 5 × 5000 ms =
     * 25 seconds.
     */
    private static final int BUSY_COUNT = 5;
    /**
     * A caller that finds more than this many waiters, itself included, stops waiting at once
     * instead of queueing.
     */
    private static final int WAITING_COUNT = 2;

    private static final GroupConversationMatcher INSTANCE = new GroupConversationMatcher();

    /**
     * Groups from the latest search; setConversations replaces the whole list and getConversations
     * returns it by reference.
     */
    ArrayList<RcsGroup> conversations;

    /**
     * Monitor guarding busy, waitingCount and conversations, and the object that waiting callers
     * block on.
     */
    private final Object lock = new Object();

    private boolean busy = false;

    private int waitingCount = 0;

    private GroupConversationMatcher() {

    }

    public static GroupConversationMatcher getInstance() {
        return INSTANCE;
    }

    // Waits a limited number of times for the matcher to become idle, then marks it busy
    private boolean acquireBusy() {
        boolean success = false;
        synchronized (lock) {
            waitingCount++;
            int i = BUSY_COUNT;
            while(true) {
                if (!busy) {
                    success = true;
                    break;
                }
                // A caller waits only while it is among the first WAITING_COUNT waiters and has
                // waits left; i-- != 0 lets i run 5,4,3,2,1, so five waits, while a third
                // simultaneous waiter breaks out at once with success still false.
                if (waitingCount <= WAITING_COUNT && i-- != 0) {
                    try {
                        CspLog.i("GroupConversationMatcher", "GroupConversationMatcher wait as busy");
                        // wait releases lock so releaseBusy can run, and returns on notifyAll or
                        // after BUSY ms; the loop then rechecks busy, because waking up does not
                        // mean the flag is clear.
                        lock.wait(BUSY);
                    } catch (InterruptedException e) {
                        CspLog.logDebug("GroupConversationMatcher", "waitForIdle has an interrupt exception.");
                    }
                } else {
                    break;
                }
            }
            CspLog.i("GroupConversationMatcher", "GroupConversationMatcher mark as busy");
            busy = true;
            waitingCount--;
        }
        return success;
    }

    private void setConversations(ArrayList<RcsGroup> conversations) {
        // A null search result is stored as an empty list.
        synchronized (lock) {
            this.conversations = conversations != null ? conversations : new ArrayList<>();
        }
    }

    private void releaseBusy() {
        synchronized (lock) {
            busy = false;
            // Wakes every caller waiting in acquireBusy; each rechecks busy, and the first to get
            // the lock claims the flag.
            lock.notifyAll();
        }
        CspLog.i("GroupConversationMatcher", "GroupConversationMatcher mark as release");
    }

    private TypedResultList<GroupSyncManager.SearchResultCursor> findGroupMatch(String connSubId) {
        return buildMatches(connSubId).orElse(null);
    }

    private Optional<TypedResultList<GroupSyncManager.SearchResultCursor>> buildMatches(
            String connSubId) {
        if (connSubId != null && connSubId.length() != 0) {
            // The search runs outside lock, so only the busy flag keeps two matchGroup calls from
            // overlapping here.
            ArrayList<RcsGroup> tempConversation = RcsConversationUtils.searchConversations(connSubId);
            setConversations(tempConversation);
            TypedResultList<GroupSyncManager.SearchResultCursor>
                    conversationList =
                    new TypedResultList<>(
                            GroupSyncManager.SearchResultCursor.class);
            // Reads the list that setConversations just stored, under the same lock; each group
            // becomes one cursor, with the search string passed as the fourth argument.
            synchronized (lock) {
                for (int i = 0, size = conversations.size(); i < size; i++) {
                    RcsGroup conversation = conversations.get(i);
                    conversationList.add(new GroupSyncManager.SearchResultCursor(
                            conversation.getThreadId(),
                            conversation.getAddress(),
                            conversation.getDisplayName(),
                            connSubId,
                            conversation.getCount(),
                            conversation.getSubject()));
                }
            }
            return Optional.ofNullable(conversationList);
        }
        // A null or empty search string gives an empty Optional, which findGroupMatch turns into
        // null.
        return Optional.ofNullable(null);
    }

    public ArrayList<RcsGroup> getConversations() {
        synchronized (lock) {
            return conversations;
        }
    }

    public TypedResultList<GroupSyncManager.SearchResultCursor> matchGroup(String conSubId) {
        // The default-locale lower-casing below runs before matching, so "Team" and "team" search
        // alike.
        if (conSubId == null) {
            return null;
        } else {
            conSubId = conSubId.toLowerCase(Locale.getDefault());
        }

        // If no idle slot came up within the wait limits, no search runs and the caller gets null,
        // as with a null string.
        if (!acquireBusy()) {
            return null;
        }

        try {
            return findGroupMatch(conSubId);
        } finally {
            releaseBusy();
        }
    }
}
