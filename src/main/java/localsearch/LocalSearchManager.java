/*
 * Runs full-text searches over the message index held by a device search service and turns the
 * hits into a MatrixCursor shaped like a message query. search checks the input and availability.
 * searchByText then builds a bool query: contains or phrase matches on the description, plus an
 * optional numberKey term, sorted by table and then by date. buildCursor passes each hit through
 * addHitRow, which parses the identifier and the extension JSON into a twelve-column row. For
 * group SMS conversations, three caches keep only the first hit of each group per thread and are
 * cleared after every cursor build. Connecting and releasing run on one shared single-thread
 * executor, and removeNoConversation filters a result cursor down to threads that still have a
 * conversation.
 */
package localsearch;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;

import app.batchdelete.SearchDeleteHandler;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.google.gson.JsonObject;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.kit.SearchServiceClient;
import com.hihonor.searchservice.tool.SearchServiceTool;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.ContainsQuery;
import com.hihonor.smartsearch.dev.querydsl.MatchPhraseQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.TermQuery;
import com.hihonor.smartsearch.dev.querydsl.sort.FieldSort;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Meant to be used as a process-wide singleton through getInstance, though the constructor is
 * public and each instance creates its own client.
 */
public class LocalSearchManager {

    private static final String TAG = "LocalSearchManager";

    private static final String PACKAGE_MMS = "com.hihonor.mms";

    private static final String SEARCH_DESCRIPTION = "description";

    private static final String SEARCH_NUMBER_KEY = "numberKey";

    private static final String SEARCH_DATE_CREATE = "dateCreate";

    private static final String SEARCH_TABLE_TO_SORT = "tableToSort";

    private static final String SEARCH_THREAD_ID = "conversationId";

    private static final String SEARCH_RECIPIENT_PHONE = "recipientPhone";

    private static final String SEARCH_IDENTIFIER = "identifier";

    private static final String SEARCH_EXTENSION_FIELD = "extensionFieldFirst";

    private static final String TABLE_KEY = "tableToUse";

    private static final String DATE_SENT_KEY = "dateSent";

    private static final String INDEX_TEXT_KEY = "indexText";

    private static final String WORDS_ID_KEY = "wordsId";

    private static final String SUBID_KEY = "subId";

    private static final String PROTOCOL_KEY = "protocol";

    private static final String KEY_HIT_TOTAL = "hitTotal";

    /**
     * Accepted values for the type part of an identifier. A hit whose type is not in this list, or
     * whose id part is the text "null", adds no row.
     */
    private static final List<String> transportTypes = Arrays.asList("sms", "mms", "chat", "rcsGroup", "favSms", "favPdu");

    private static LocalSearchManager mInstance;

    /**
     * While false, isSearchAvailable fetches the index form on every call. Once true, that fetch
     * is skipped. The shown code only reads this flag.
     */
    public static boolean sIndexFormChecked = false;

    /**
     * Stays null when search is unsupported or the constructor threw. Callers check for null,
     * directly or through isSearchAvailable, before using it.
     */
    private SearchServiceClient mSearchServiceClient;

    private Context mContext;

    /**
     * Fields the search request asks the service to return. addHitRow reads exactly these six from
     * each hit document.
     */
    private static final List<String> mStoredFields = Arrays.asList(SEARCH_IDENTIFIER, SEARCH_THREAD_ID,
            SEARCH_DESCRIPTION, SEARCH_RECIPIENT_PHONE, SEARCH_DATE_CREATE, SEARCH_EXTENSION_FIELD);

    /**
     * One worker thread shared by all instances, so connect and release tasks run in submission
     * order off the caller's thread. After shutdownExecutor it stays shut and executeAsync drops
     * work.
     */
    private static final ExecutorService sExecutorService = Executors.newFixedThreadPool(1);

    /**
     * Maps a group id to the thread id last recorded for it. isGroupMsgHit compares against this
     * to spot a repeat hit of the same group.
     */
    private final ConcurrentHashMap<Long, Long> groupThreadMap = new ConcurrentHashMap<>();

    /**
     * Maps a thread id to a map of message id to group id. lookupGroupId reads it to get the group
     * id recorded for a hit.
     */
    private final ConcurrentHashMap<Long, ConcurrentHashMap<Long, Long>> threadGroupMsgMap = new ConcurrentHashMap<>();

    /**
     * Maps a group id to every message id recorded for it. All three caches are cleared in
     * buildCursor's finally block, so they hold data for one search only.
     */
    private final ConcurrentHashMap<Long, Set<Long>> groupMsgIds = new ConcurrentHashMap<>();

    /**
     * Column order of every cursor built here. addHitRow and copyRow fill rows by position in this
     * order, so adding or moving a column means changing both. For hits, "_id" holds the message
     * id (or the group id for group SMS), "_id:1" holds wordsId and "read" is always 1.
     */
    public static final String[] cursorColumns = new String[] {
            "_id", "thread_id", "address", "body", "date", "date_sent", "index_text",
            "_id:1", "table_to_use", "sub_id", "read", "protocol"
    };

    /**
     * Creates the shared instance lazily. Synchronized so that concurrent first calls cannot
     * create two instances.
     */
    public static synchronized LocalSearchManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocalSearchManager();
        }
        return mInstance;
    }

    public LocalSearchManager() {
        // Uses the application context, which lives as long as the process, because the instance
        // is kept in a static field. The client is created only when isSearchSupported passes.
        mContext = MmsApp.getApplication().getApplicationContext();
        initClient(mContext);
    }

    private void initClient(Context context) {
        if (context != null && isSearchSupported()) {
            try {
                // A NullPointerException from the client constructor is logged and leaves the
                // client null, which disables search from then on.
                mSearchServiceClient = new SearchServiceClient(context);
            } catch (NullPointerException e) {
                CspLog.d(TAG, " SearchServiceClient ex: " + e.getMessage());
            }
        }
    }

    public void initSearch() {
        // Returns at once when there is no client or it is already connected. Otherwise the
        // connection runs on the worker thread so the caller does not wait for it.
        if (mSearchServiceClient == null) {
            CspLog.d(TAG, "initSearch fail: SearchServiceClient is null");
            return;
        }
        if (mSearchServiceClient.hasConnected()) {
            return;
        }
        executeAsync(this::initSearchConnection);
    }

    public boolean isSearchSupported() {
        Context context = MmsApp.getApplication().getApplicationContext();
        if (context == null) {
            CspLog.info(TAG, "context is null");
            return false;
        }
        final String PROPERTY_REGION = "ro.product.locale.region";
        // An unset property reads as an empty string and fails the check, so search is supported
        // only when the region equals "CN" (ignoring case) and the service reports support.
        String currentRegion = SystemPropertiesEx.get(PROPERTY_REGION, "");
        if (!"CN".equalsIgnoreCase(currentRegion)) {
            CspLog.info(TAG, "not region in china");
            return false;
        }
        if (!SearchServiceTool.isSupportHnSearchService(context)) {
            CspLog.warn(TAG, "not support HnSearchService!");
            return false;
        }
        return true;
    }

    private boolean isSearchAvailable() {
        if (!isSearchSupported()) {
            return false;
        }
        if (mSearchServiceClient == null) {
            return false;
        }
        // The index form must be returned, successful and of version 10 or higher. Any failed
        // fetch makes search unavailable for this call.
        if (!sIndexFormChecked) {
            GetFormResponse indexForm = mSearchServiceClient.getIndexForm(PACKAGE_MMS);
            if (indexForm == null || !indexForm.successful() || indexForm.getVersion() < 10) {
                CspLog.warn(TAG, "indexForm not support!");
                return false;
            }
        }
        return true;
    }

    private long getCachedThreadId(long groupId) {
        Long threadId = groupThreadMap.get(groupId);
        // -1 means no thread has been recorded for this group yet.
        return threadId == null ? -1L : threadId;
    }

    private static ConcurrentHashMap newLongMap(Long threadId) {
        return new ConcurrentHashMap<Long, Long>();
    }

    private static Set newIdSet(Long groupId) {
        return ConcurrentHashMap.newKeySet();
    }

    /**
     * Records one group SMS hit in all three caches. computeIfAbsent creates the inner map or set
     * the first time a thread or group is seen. Recording the same group again overwrites its
     * thread.
     */
    private void recordGroupMapping(long threadId, long msgIdLong, long groupId) {
        groupThreadMap.put(groupId, threadId);
        threadGroupMsgMap
                .computeIfAbsent(threadId, LocalSearchManager::newLongMap)
                .put(msgIdLong, groupId);
        groupMsgIds
                .computeIfAbsent(groupId, LocalSearchManager::newIdSet)
                .add(msgIdLong);
    }

    private long queryGroupId(int threadId, long msgIdLong) {
        Cursor cursor = null;
        try {
            String[] projection = new String[] {"group_id"};
            String selection = "thread_id = ? AND _id = ?";
            String[] args = new String[] {String.valueOf(threadId), String.valueOf(msgIdLong)};
            // Reads the group_id of one SMS row, matching both the thread id and the message id. A
            // missing row, a null cursor or a thrown query all give -1, and finally always closes
            // the cursor.
            cursor = mContext.getContentResolver().query(
                    Telephony.Sms.CONTENT_URI, projection, selection, args, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            // If the provider has no group_id column, getColumnIndex gives -1 and the read throws,
            // which the catch turns into -1.
            return cursor.getLong(cursor.getColumnIndex("group_id"));
        } catch (Exception e) {
            CspLog.e(TAG, "query group_id failed", e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private long lookupGroupId(long threadId, long msgIdLong) {
        ConcurrentHashMap<Long, Long> threadMap = threadGroupMsgMap.get(threadId);
        if (threadMap == null) {
            return -1L;
        }
        Long groupId = threadMap.get(msgIdLong);
        return groupId != null ? groupId : -1L;
    }

    private void clearCaches() {
        groupThreadMap.clear();
        threadGroupMsgMap.clear();
        groupMsgIds.clear();
    }

    // Returns true when the message's group was already hit for the same thread.
    private boolean isGroupMsgHit(int threadId, String msgIdStr) {
        if (TextUtils.isEmpty(msgIdStr)) {
            return false;
        }
        // A non-numeric id throws NumberFormatException here. addHitRow's RuntimeException handler
        // catches it and drops the hit.
        long msgIdLong = Long.parseLong(msgIdStr);
        CspLog.i(TAG, "hit to msgIdLong: " + msgIdLong);
        // Example: messages 5 and 6 in thread 3 share group 9. For 5 the cache holds nothing for
        // group 9 (-1), so the mapping is recorded and false returned. For 6 the cache says thread
        // 3, so true is returned. A failed group lookup yields group -1, which is recorded as
        // well.
        long groupId = queryGroupId(threadId, msgIdLong);
        long cachedThreadId = getCachedThreadId(groupId);
        if (cachedThreadId != (long) threadId) {
            recordGroupMapping((long) threadId, msgIdLong, groupId);
            return false;
        }
        recordGroupMapping((long) threadId, msgIdLong, groupId);
        return true;
    }

    /**
     * Turns one hit into at most one row and increments count once for each row added. Hits
     * lacking an identifier or conversation id, or whose thread is marked deleted, are skipped
     * with a log.
     */
    private void addHitRow(MatrixCursor matrixCursor, HitDoc hitDoc, AtomicInteger count) {
        String identifier = hitDoc.doc().getAsString(SEARCH_IDENTIFIER);
        // A missing conversation id maps to -1, which the check below rejects.
        int threadId = hitDoc.doc().getAsInteger(SEARCH_THREAD_ID) == null ? -1 : hitDoc.doc().getAsInteger(SEARCH_THREAD_ID);
        if (TextUtils.isEmpty(identifier)) {
            CspLog.warn(TAG, "type and id exception\uff01");
            return;
        }
        if (threadId == -1) {
            CspLog.warn(TAG, "threadId is empty\uff01");
            return;
        }
        if (SearchDeleteHandler.isThreadDeleted(threadId)) {
            CspLog.d(TAG, "threadId has been delete");
            return;
        }
        String extension = hitDoc.doc().getAsString(SEARCH_EXTENSION_FIELD);
        // A hit with an empty extension field adds no row and logs nothing.
        if (!TextUtils.isEmpty(extension)) {
            try {
                // The identifier is split as type_id: "sms_42" gives type "sms" and id "42". With
                // no underscore, reading strings[1] throws and the catch below drops the hit.
                String[] strings = identifier.split("_");
                if (!transportTypes.contains(strings[0]) || "null".equals(strings[1])) {
                    CspLog.warn(TAG, "transportType not in transport list");
                } else {
                    JsonObject jsonObject = JsonUtil.parseJson(extension);
                    if (jsonObject == null) {
                        CspLog.warn(TAG, "to content map jsonObject is null");
                    } else if (jsonObject.get(TABLE_KEY) == null) {
                        CspLog.warn(TAG, "to content map TABLE is null");
                    } else {
                        // A JSON null value gives a default: 0, an empty string or -1. Protocol
                        // also tolerates a missing key. For the other keys, a missing key makes
                        // get return null, and the resulting NullPointerException is caught below,
                        // dropping the hit.
                        long dateSent = jsonObject.get(DATE_SENT_KEY).isJsonNull() ? 0 : jsonObject.get(DATE_SENT_KEY).getAsLong();
                        String indexText = jsonObject.get(INDEX_TEXT_KEY).isJsonNull() ? "" : jsonObject.get(INDEX_TEXT_KEY).getAsString();
                        int wordsId = jsonObject.get(WORDS_ID_KEY).isJsonNull() ? -1 : jsonObject.get(WORDS_ID_KEY).getAsInt();
                        int tableToUse = jsonObject.get(TABLE_KEY).isJsonNull() ? -1 : jsonObject.get(TABLE_KEY).getAsInt();
                        // A chat hit whose table value is 0 is stored as 100, and an rcsGroup hit
                        // with 0 is stored as 200.
                        if ("chat".equals(strings[0]) && tableToUse == 0) {
                            tableToUse = 100;
                        }
                        if ("rcsGroup".equals(strings[0]) && tableToUse == 0) {
                            tableToUse = 200;
                        }
                        int subId = jsonObject.get(SUBID_KEY).isJsonNull() ? -1 : jsonObject.get(SUBID_KEY).getAsInt();
                        int protocol = jsonObject.get(PROTOCOL_KEY) == null ? -1 : jsonObject.get(PROTOCOL_KEY).isJsonNull() ? -1 : jsonObject.get(PROTOCOL_KEY).getAsInt();

                        // Only hits with table value 1 in a group conversation go through group
                        // deduplication. All other hits fall through to the plain row below.
                        if (tableToUse == 1) {
                            Conversation conv = Conversation.get(MmsApp.getApplication().getApplicationContext(), threadId, false);
                            if (conv.isGroupConversation()) {
                                boolean isNonFirstMsg = isGroupMsgHit(threadId, strings[1]);
                                long groupThreadId = lookupGroupId((long) threadId, Long.parseLong(strings[1]));
                                // only add the first msg for group sms conv, others ignore
                                if (!isNonFirstMsg && groupThreadId != -1) {
                                    // The group id takes the _id slot instead of the message id,
                                    // so one row stands for the whole group. When the group lookup
                                    // gave -1 no row is added, and in both cases the method
                                    // returns here.
                                    Object[] objects = {groupThreadId, threadId,
                                            hitDoc.doc().get(SEARCH_RECIPIENT_PHONE), hitDoc.doc().get(SEARCH_DESCRIPTION),
                                            hitDoc.doc().getAsLong(SEARCH_DATE_CREATE), dateSent, indexText, wordsId, tableToUse, subId, 1, protocol};
                                    matrixCursor.addRow(objects);
                                    count.addAndGet(1);
                                }
                                return;
                            }
                        }
                        // Values follow cursorColumns order. The id part of the identifier goes
                        // into _id as a String.
                        Object[] objects = {strings[1], threadId, hitDoc.doc().get(SEARCH_RECIPIENT_PHONE), hitDoc.doc().get(SEARCH_DESCRIPTION),
                                hitDoc.doc().getAsLong(SEARCH_DATE_CREATE), dateSent, indexText, wordsId, tableToUse, subId, 1, protocol};
                        matrixCursor.addRow(objects);
                        count.addAndGet(1);
                    }
                }
            } catch (RuntimeException e) {
                // A runtime error here costs only this hit. The forEach loop in buildCursor
                // carries on with the next one.
                CspLog.d(TAG, "hit to map exception: " + e.getMessage());
            }
        }
    }

    /**
     * Builds a cursor from the search hits; its extras carry the hit total.
     * @param queryResult hits of the search response
     * @return cursor, or null on a runtime error
     */
    private Cursor buildCursor(List<HitDoc> queryResult, String searchString) {
        // The hit total counts rows added, not entries in queryResult: for 5 hits of which 2 are
        // skipped it is 3. A RuntimeException that escapes a hit aborts the whole cursor and
        // returns null. clearCaches runs in finally on both outcomes.
        MatrixCursor matrixCursor;
        try {
            matrixCursor = new MatrixCursor(cursorColumns);
            AtomicInteger count = new AtomicInteger();
            queryResult.forEach(hitDoc -> appendHit(matrixCursor, count, hitDoc));
            Bundle extras = new Bundle();
            extras.putInt(KEY_HIT_TOTAL, count.get());
            matrixCursor.setExtras(extras);
            CspLog.infoFormat(TAG, "return cursor size: %d , query: %s ", count.get(), searchString);
        } catch (RuntimeException e) {
            CspLog.d(TAG, "RuntimeException: " + e.getMessage());
            return null;
        } finally {
            clearCaches();
        }
        return matrixCursor;
    }

    /**
     * Skips null entries in the hit list.
     */
    private void appendHit(MatrixCursor cursor, AtomicInteger count, HitDoc hitDoc) {
        if (hitDoc == null) {
            return;
        }
        addHitRow(cursor, hitDoc, count);
    }

    /**
     * The static helpers from here on fill the query DSL's builder lambdas. Each one returns the
     * builder it was given, after configuring it.
     */
    private static ObjectBuilder matchDescriptionPhrase(String searchString, Query.Builder builder) {
        return builder.matchPhrase(matchPhrase -> phraseDescription(searchString, matchPhrase));
    }

    /**
     * Adds two should clauses on the description field: a case-insensitive contains clause and a
     * phrase clause.
     */
    private static ObjectBuilder shouldMatchDescription(String searchString, BoolQuery.Builder builder) {
        return builder
                .should(should -> containsDescriptionQuery(searchString, should))
                .should(should -> matchDescriptionPhrase(searchString, should));
    }

    private static ObjectBuilder boolDescriptionQuery(String searchString, Query.Builder builder) {
        return builder.bool(bool -> shouldMatchDescription(searchString, bool));
    }

    private static ObjectBuilder numberKeyTerm(int numberKey, TermQuery.Builder builder) {
        return builder
                .field(SEARCH_NUMBER_KEY)
                .value(numberKey);
    }

    private static ObjectBuilder numberKeyQuery(int numberKey, Query.Builder builder) {
        return builder.term(term -> numberKeyTerm(numberKey, term));
    }

    /**
     * Sorts by tableToSort descending, with dateCreate descending breaking ties. A numberKey of 0
     * means no number filter; any other value adds a must term clause on numberKey. Returns null
     * when there is no client.
     */
    private SearchResponse searchByText(String searchString, int numberKey) {
        SortOptions sortTableDesc = new SortOptions.Builder()
                .field(sortByTableDesc -> sortByTableDesc(sortByTableDesc))
                .build();
        SortOptions sortDateDesc = new SortOptions.Builder()
                .field(sortByDateDesc -> sortByDateDesc(sortByDateDesc))
                .build();
        List<SortOptions> sortOptions = Arrays.asList(sortTableDesc, sortDateDesc);
        BoolQuery.Builder boolQuery = new BoolQuery.Builder();
        boolQuery.must(boolean_ -> boolDescriptionQuery(searchString, boolean_));
        if (numberKey != 0) {
            boolQuery.must(must -> numberKeyQuery(numberKey, must));
        }
        if (mSearchServiceClient != null && !TextUtils.isEmpty(PACKAGE_MMS)) {
            return mSearchServiceClient.search(search -> buildSearchRequest(boolQuery, sortOptions, search));
        }
        return null;
    }

    /**
     * Asks for up to Integer.MAX_VALUE hits, so every match comes back in one response with no
     * paging.
     */
    private static ObjectBuilder buildSearchRequest(BoolQuery.Builder boolQuery, List<SortOptions> sortOptions, SearchRequest.Builder search) {
        return search
                .index(PACKAGE_MMS)
                .storedFields(mStoredFields)
                .query(boolQuery.build().toQuery())
                .sort(sortOptions)
                .size(Integer.MAX_VALUE);
    }

    private static ObjectBuilder sortByTableDesc(FieldSort.Builder sortByTableDesc) {
        return sortByTableDesc
                .field(SEARCH_TABLE_TO_SORT)
                .order(SortOrder.DESC);
    }

    private static ObjectBuilder sortByDateDesc(FieldSort.Builder sortByDateDesc) {
        return sortByDateDesc
                .field(SEARCH_DATE_CREATE)
                .order(SortOrder.DESC);
    }

    private static ObjectBuilder containsDescription(String searchString, ContainsQuery.Builder field) {
        return field
                .field(SEARCH_DESCRIPTION)
                .value(searchString)
                .isCaseInsensitive(Boolean.TRUE);
    }

    private static ObjectBuilder containsDescriptionQuery(String searchString, Query.Builder should) {
        return should.contains(contains -> containsDescription(searchString, contains));
    }

    private static ObjectBuilder phraseDescription(String searchString, MatchPhraseQuery.Builder matchPhrase) {
        return matchPhrase
                .slop(0)
                .field(SEARCH_DESCRIPTION)
                .query(searchString)
                .sourceField(Boolean.FALSE)
                .standard(Boolean.TRUE)
                .phonetic(Boolean.FALSE)
                .analyzer("standardAnalyzer");
    }

    /**
     * Runs on the worker thread and rechecks support and availability there before connecting, and
     * connects only while still disconnected. Catching Throwable means no failure escapes into the
     * executor.
     */
    private void initSearchConnection() {
        try {
            if (isSearchSupported() && isSearchAvailable()) {
                if (!mSearchServiceClient.hasConnected()) {
                    String[] appNames = new String[] {PACKAGE_MMS};
                    mSearchServiceClient.initSearch(appNames);
                }
            }
        } catch (Throwable throwable) {
            CspLog.d(TAG, "initSearch throwable: " + throwable.getMessage());
        }
    }

    /**
     * Release is queued on the same worker thread, so it runs after any connect task queued
     * earlier. If the executor is shut down, the release is skipped.
     */
    public void release() {
        if (mSearchServiceClient != null) {
            CspLog.info(TAG, " released mSearchServiceClient");
            executeAsync(this::releaseClient);
        }
    }

    private void releaseClient() {
        // Rechecks support so that released() is called only while the device still passes
        // isSearchSupported.
        if (isSearchSupported()) {
            mSearchServiceClient.released();
        }
    }

    /**
     * Keeps only rows whose thread still has a conversation in Conversation.queryHandler; for each
     * other thread, addRecycleConv is queued on a background executor. On success the input cursor
     * is closed and a new one returned, so callers must use the result, not the argument. A null
     * or empty input is returned as it is.
     */
    public Cursor removeNoConversation(Cursor cursor) {
        if (cursor == null) {
            return cursor;
        }
        if (!cursor.moveToFirst()) {
            return cursor;
        }
        int originalPos = cursor.getPosition();
        MatrixCursor newCursor = new MatrixCursor(cursorColumns);
        try {
            do {
                // Throws IllegalArgumentException when thread_id is absent, which leads to the
                // unfiltered return below.
                int index = cursor.getColumnIndexOrThrow(Telephony.Mms.THREAD_ID);
                if (index >= 0) {
                    long threadId = cursor.getLong(index);
                    if (Conversation.queryHandler.findConversation(threadId) == null) {
                        BackgroundExecutor.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                Conversation.addRecycleConv(threadId);
                            }
                        });
                    } else {
                        copyRow(newCursor, cursor);
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
            return newCursor;
        } catch (IllegalStateException e) {
            CspLog.d(TAG, "illegalStateException when removeNoConversation");
        } catch (IllegalArgumentException e) {
            CspLog.d(TAG, "illegalArgumentException when removeNoConversation");
        } catch (Exception e) {
            CspLog.d(TAG, "exception when removeNoConversation");
        }
        // On any exception the partial copy is closed and the input is moved back to its first row
        // and returned unfiltered.
        newCursor.close();
        cursor.moveToPosition(originalPos);
        return cursor;
    }

    /**
     * Copies the current row by column name into cursorColumns order, keeping each value's stored
     * type. A column that is missing from the source or fails to read becomes null instead of
     * failing the whole row.
     */
    private void copyRow(MatrixCursor matrixCursor, Cursor cursor) {
        Object[] objects = new Object[cursorColumns.length];
        for (int i = 0; i < cursorColumns.length; i++) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(cursorColumns[i]);
                switch (cursor.getType(columnIndex)) {
                    case Cursor.FIELD_TYPE_NULL:
                        objects[i] = null;
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        objects[i] = cursor.getString(columnIndex);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        objects[i] = cursor.getLong(columnIndex);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        objects[i] = cursor.getDouble(columnIndex);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        objects[i] = cursor.getBlob(columnIndex);
                        break;
                    default:
                        objects[i] = null;
                        break;
                }
            } catch (IllegalArgumentException e) {
                CspLog.d(TAG, "illegalArgumentException when copyToNewCursor");
                objects[i] = null;
            } catch (Exception e) {
                CspLog.d(TAG, "exception when copyToNewCursor");
                objects[i] = null;
            }
        }
        matrixCursor.addRow(objects);
    }

    /**
     * Returns null for empty input, unavailable search, a failed response or any Throwable. A
     * successful search with no usable hits gives an empty cursor, so only the cursor tells no
     * hits apart from failure.
     */
    public Cursor search(final String searchString, final int numberKey) {
        if (TextUtils.isEmpty(searchString)) {
            return null;
        }
        if (!isSearchAvailable()) {
            return null;
        }
        CspLog.info(TAG, "search searchString: " + searchString);
        try {
            return searchInternal(searchString, numberKey);
        } catch (Throwable throwable) {
            CspLog.d(TAG, "is throwable!");
            return null;
        }
    }

    /**
     * Shutdown is permanent for the static executor. Later initSearch and release calls are
     * dropped by executeAsync.
     */
    public static void shutdownExecutor() {
        if (sExecutorService != null) {
            sExecutorService.shutdown();
        }
    }

    private void executeAsync(Runnable runnable) {
        ExecutorService executorService = sExecutorService;
        // Checking first avoids calling execute on a shut-down executor, which would throw
        // RejectedExecutionException.
        if (executorService.isShutdown() || executorService.isTerminated()) {
            CspLog.warn(TAG, "execute sExecutorService isShutdown or isTerminated");
            return;
        }
        executorService.execute(runnable);
    }

    /**
     * Unlike search, this makes no empty-input or availability check and lets exceptions reach its
     * caller. A null response, a failed one or one without hits gives null, and the service
     * message is logged whenever a response exists.
     */
    public Cursor searchInternal(String searchString, int numberKey) {
        SearchResponse response = searchByText(searchString, numberKey);
        if (response == null || !response.successful() || response.hits() == null) {
            if (response != null) {
                CspLog.d(TAG, response.message());
            }
            return null;
        }
        return buildCursor(response.hits(), searchString);
    }
}
