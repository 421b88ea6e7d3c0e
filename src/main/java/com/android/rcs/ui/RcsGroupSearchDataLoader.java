/*
 * Searches group conversations by keyword in the background and exposes each hit as a cursor row
 * whose seven columns follow PROJECTION. search() wraps the keyword in a GroupMatchQuery. Its
 * load() asks GroupConversationMatcher for matches and wraps them in a ResultCursor, and
 * buildCursor returns that object when it is a Cursor. Static getters read columns from such
 * cursors by fixed index. Separately, two static maps hold group members by thread id and by id.
 * cacheAllGroupMembers fills the per-thread map from the group-members provider only while
 * needCacheGroupMembers is set, so setNeedCacheGroupMembers(true) has to come first.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.data.Contact;
import com.hihonor.cspcommon.CspLog;

import localsearch.BackgroundExecutor;
import localsearch.QueryUtils;
import localsearch.ResultCursor;
import localsearch.SearchJob;
import localsearch.TypedResultList;

import rcs.group.GroupDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class RcsGroupSearchDataLoader extends SearchJob {
    /* One result row; column indexes follow PROJECTION. */
    public static class SearchResultCursor extends ResultCursor.Row {
        long threadId;
        String name;
        String groupName;
        String matchWord;
        int threadType;
        String serverSubject;
        public SearchResultCursor(long tId, String nm, String gName,
                String mWord, int type, String server) {
            super();
            threadId = tId;
            name = nm;
            groupName = gName;
            matchWord = mWord;
            threadType = type;
            serverSubject = server;
        }
        @Override
        public long getLong(int columnIndex) {
            // Column 1 (thread_id) and column 0 (_id) both return the thread id, so a row's _id
            // equals its thread id, and any other index reads as 0.
            if (columnIndex == 1) {
                return threadId;
            } else if (columnIndex == 0) {
                return threadId;
            }
            return 0;
        }
        @Override
        public String getString(int columnIndex) {
            // Indexes 2, 3, 4 and 6 map to name, group_name, match_word and server_subject; any
            // other index, including the numeric columns, gives null.
            if (columnIndex == 3) {
                return groupName;
            } else if (columnIndex == 4) {
                return matchWord;
            } else if (columnIndex == 2) {
                return name;
            } else if (columnIndex == 6) {
                return serverSubject;
            }
            return null;
        }
        @Override
        public int getInt(int columnIndex) {
            // Only column 5 (thread_type) is read as an int; every other index gives 0.
            if (columnIndex == 5) {
                return threadType;
            }
            return 0;
        }
    }
    private static class GroupMatchQuery implements SearchJob.SearchSource {
        private String keyword;

        public GroupMatchQuery(String str) {
            keyword = str;
        }

        /**
         * A null match list yields a null cursor rather than an empty one, and buildCursor then
         * also returns null.
         */
        private Cursor searchCursor(String key) {
            GroupConversationMatcher helper = GroupConversationMatcher.getInstance();
            TypedResultList result = helper.matchGroup(key);
            return (result == null) ? null : new ResultCursor<>(result,
                    PROJECTION);
        }
        @Override
        public Object load() {
            return searchCursor(keyword);
        }

        @Override
        public String getKey() {
            // Key and token are constants, so every GroupMatchQuery reports itself as the same
            // source whatever its keyword.
            return "match:group";
        }

        @Override
        public int getToken() {
            return 11001;
        }

        @Override
        public Uri getUri() {
            return null;
        }
    }
    /**
     * This order fixes the indexes used by SearchResultCursor and by the static getters below,
     * e.g. group_name is index 3 and thread_type is index 5.
     */
    private static final String[] PROJECTION =
            new String[] {
                    "_id",
                    "thread_id",
                    "name",
                    "group_name",
                    "match_word",
                    "thread_type",
                    "server_subject"
            };
    private BackgroundExecutor.Loader searchLoader;
    /**
     * Static, so all instances share it; keys are thread ids, each mapping to the members read for
     * that thread.
     */
    private static HashMap<Long, ArrayList<GroupDetail>> membersByThread = new HashMap<Long, ArrayList<GroupDetail>>();
    /**
     * Keys are the mediaId values passed to putMemberById; the map is emptied only through
     * clearMemberById.
     */
    private static HashMap<Long, GroupDetail> memberById = new HashMap<Long, GroupDetail>();
    /**
     * Stays false until setNeedCacheGroupMembers(true). cacheAllGroupMembers tests it on entry and
     * before each row.
     */
    private static boolean needCacheGroupMembers = false;

    public RcsGroupSearchDataLoader(Context context, SearchJob.SearchJobListener listener) {
        super(context, listener);
    }

    public static void cacheAllGroupMembers(Context context) {
        if (!needCacheGroupMembers || context == null) {
            CspLog.info("RcsGroupSearchDataLoader", "cacheAllGroupMembers sFlagIsNeedCacheGroupMember is false, return ");
            return;
        }
        CspLog.info("RcsGroupSearchDataLoader", "cacheAllGroupMembers begin");
        Cursor cursor = null;
        try {
            // Rows come sorted by thread_id, and the loop below reads them by index in this
            // projection's order: 0 thread_id, 1 rcs_id, 2 nickname.
            cursor = QueryUtils.query(context, Uri.parse("content://rcsim/rcs_group_members"), new String[]{"thread_id", "rcs_id", "nickname"},
                    null, null, "thread_id");
            if (cursor != null) {
                // The flag is re-tested per row, so setNeedCacheGroupMembers(false) during the
                // scan ends it before the next row.
                while (needCacheGroupMembers && cursor.moveToNext()) {
                    long threadId = cursor.getLong(0);
                    String number = cursor.getString(1);
                    String nickname = cursor.getString(2);
                    Contact contact = Contact.get(number, true);
                    GroupDetail groupDetail = new GroupDetail();
                    groupDetail.setRecordId(threadId);
                    groupDetail.setNickname(nickname);
                    groupDetail.setNumber(number);
                    groupDetail.setAvatarUri(contact.getName());
                    // The map is not cleared first, so a second run appends the same rows again to
                    // lists that already exist.
                    ArrayList<GroupDetail> members = membersByThread.get(threadId);
                    if (members != null) {
                        members.add(groupDetail);
                    } else {
                        ArrayList<GroupDetail> details = new ArrayList<GroupDetail>();
                        details.add(groupDetail);
                        membersByThread.put(threadId, details);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // The failure is only logged; rows cached before it stay in the map unless the flag
            // check below clears them.
            CspLog.warn("RcsGroupSearchDataLoader", "cacheAllGroupMembers occur IllegalArgumentException ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If the flag was turned off during the scan, the partly filled map is emptied instead of
        // being kept.
        if (!needCacheGroupMembers) {
            clearGroupMembersCache();
        }
        CspLog.info("RcsGroupSearchDataLoader", "cacheAllGroupMembers finished, sFlagIsNeedCacheGroupMember = " + needCacheGroupMembers);
    }

    private void ensureSearchLoader(){
        // Created on the first search and reused for every later one.
        if (searchLoader == null){
            searchLoader = createLoader();
        }
    }

    public static void clearMemberById() {
        memberById.clear();
    }

    public static void clearGroupMembersCache() {
        membersByThread.clear();
    }

    public static HashMap<Long, GroupDetail> getMemberById() {
        return memberById;
    }

    public static HashMap<Long, ArrayList<GroupDetail>> getGroupMembersCache() {
        return membersByThread;
    }

    public static String getGroupName(Cursor cursor) {
        if (cursor == null) {
            return null;
        } else {
            return cursor.getString(3);
        }
    }

    public static String getMatchWord(Cursor cursor) {
        if (cursor == null) {
            return null;
        } else {
            return cursor.getString(4);
        }
    }

    public static String getName(Cursor cursor) {
        if (cursor == null) {
            return null;
        } else {
            return cursor.getString(2);
        }
    }

    /**
     * Returns -1 for a null cursor; for a SearchResultCursor row, index 1 yields the thread id.
     */
    public static long getThreadId(Cursor cursor) {
        if (cursor == null) {
            return -1;
        } else {
            return cursor.getLong(1);
        }
    }

    public static int getThreadType(Cursor cursor) {
        if (cursor == null) {
            return -1;
        } else {
            return cursor.getInt(5);
        }
    }

    public static void setNeedCacheGroupMembers(boolean need) {
        needCacheGroupMembers = need;
    }

    public static void putMemberById(long mediaId, GroupDetail groupDetail) {
        memberById.put(mediaId, groupDetail);
    }

    public void search(String keyword) {
        // A null or empty keyword starts no load at all.
        if (TextUtils.isEmpty(keyword)){
            return;
        }
        ensureSearchLoader();
        // Each call wraps the keyword in a fresh GroupMatchQuery request on the shared loader.
        searchLoader.start(100,getExecutor().createRequest(new GroupMatchQuery(keyword)));
    }

    @Override
    protected Cursor buildCursor(Uri uri, int token, String key, Object data) {
        // Any non-cursor data, including the null from an absent match list, gives a null result.
        if (data instanceof Cursor) {
            return (Cursor) data;
        }
        return null;
    }
}
