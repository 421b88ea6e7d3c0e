/*
 * Keeps an in-memory map of chatbot records read from the chatbot content provider, keyed by the
 * number taken from each record's service ID. init creates an AsyncQueryHandler, starts one full
 * load and registers a ContentObserver. After that, provider changes trigger either a full reload
 * or a filtered query, and each finished query copies its rows into the map through fillFromCursor
 * and then notifies the weakly held listeners. Reads go to the map, and getWithServiceId falls
 * back to a database lookup when the map has no entry. All state is static and shared across the
 * process, so the singleton instance carries no data of its own.
 */
package com.hihonor.rcs.chatbot.manager;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.json.JsonSanitizer;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.feature.FeatureManager;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import chatbot.ChatbotInfo;
import chatbot.ChatbotUri;

import common.CommonUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天机器人的缓存管理类
 */
public class ChatbotCacheManager {
    public static final String TAG = "ChatbotCacheManager";

    /**
     * Column positions in the provider's rows. They rely on every query here passing a null
     * projection, which gives the cursor the table's columns in table order. Positions 0, 15, 16,
     * 22 to 24 and 26 are never read.
     */
    private static final int SERVICE_ID_INDEX = 1;

    private static final int SERVICE_NAME_INDEX = 2;

    private static final int SERVICE_DES_INDEX = 3;

    private static final int CALL_NUMBER_INDEX = 4;

    private static final int SMS_NUMBER_INDEX = 5;

    private static final int SERVICE_ICON_INDEX = 6;

    private static final int CATE_LIST_INDEX = 7;

    private static final int BRIEF_INDEX = 8;

    private static final int FAVOURITE_INDEX = 9;

    private static final int EMAIL_INDEX = 10;

    private static final int WEB_SITE_INDEX = 11;

    private static final int ADDRESS_INDEX = 12;

    private static final int ADDRESS_LABEL_INDEX = 13;

    private static final int LAST_SUGGESTION_INDEX = 14;

    private static final int CHATBOT_COLOR_INDEX = 17;

    private static final int CHATBOT_BACKGRROUD_INDEX = 18;

    // 是否认证
    private static final int VERIFIED_INDEX = 19;

    // 认证方
    private static final int VERIFIED_BY_INDEX = 20;

    // 认证有效期
    private static final int VERIFIED_EXPIRES_INDEX = 21;

    private static final int TC_PAGE_INDEX = 25;

    private static final int DISTURB_INDEX = 27;

    private static final int PERSISTENT_MENU_INDEX = 28;

    private static final int KEY_PROVIDER = 29;

    /**
     * A selectionArgs string must be longer than this before any argument is parsed from it; 2 is
     * the length of the bare brackets "[]".
     */
    private static final int QUERY_ARGS_MIN_LENGTH = 2;

    /**
     * Matches from just after a colon up to the last '@' that follows it. For "sip:106500@host",
     * getNumber yields "106500".
     */
    private static final String REGX = "(?<=:).* ?(?=@)";

    private static final Pattern PATTERN = Pattern.compile(REGX);

    public static final int QUERY_CHATBOT_TOKEN = 100;

    /**
     * Uses its own token so that cancelOperation on the full-load token in startQuery never drops
     * a filtered query.
     */
    private static final int QUERY_SELECTION_TOKEN = QUERY_CHATBOT_TOKEN + 1;

    private static ChatbotCacheManager sManager;

    private static final Object MANAGER_LOCK = new Object();

    private static final Object LISTENER_LOCK = new Object();

    private static final Object LOADING_LOCK = new Object();

    /**
     * Holds the WeakReference objects themselves. WeakReference keeps identity equality, so
     * removeListener only removes an entry when given the same reference object that was passed to
     * addListener. Cleared references are pruned in notifyListener.
     */
    private static Set<WeakReference<ChatbotUpdateListener>> sListeners = new HashSet<>();

    /**
     * True from the moment cacheAllChatbot starts a full load until onQueryComplete finishes that
     * load. Read and written only under LOADING_LOCK.
     */
    private static boolean sIsLoadingChatbots;

    private static ContentObserver sChatbotObserver;

    private static AsyncQueryHandler sQueryHandler;
    /**
     * 单例持有的chatbot缓存，以号码为键
     */
    private static class Cache {
        private static Cache sInstance = new Cache();

        /**
         * A concurrent map, so lookups from any thread can run while query completions write into
         * it.
         */
        private final ConcurrentHashMap<String, ChatbotInfo> mCache = new ConcurrentHashMap<>();

        static Cache getInstance() {
            return sInstance;
        }

        /**
         * Null or empty numbers return empty before the map is touched. As a result, the
         * empty-string key that put produces for a service ID with no number is never returned
         * here.
         */
        static Optional<ChatbotInfo> getWithNumber(String number) {
            if (TextUtils.isEmpty(number)) {
                return Optional.empty();
            }
            return Optional.ofNullable(sInstance.mCache.get(number));
        }

        static Optional<ChatbotInfo> getWithServiceId(String serviceId) {
            return getWithNumber(getNumber(serviceId));
        }

        /**
         * Scans the whole map and compares the address with each record's note, which
         * fillFromCursor fills with the SMS number. PhoneNumberUtils.compare lets differently
         * formatted forms of one number match. If several records match, the one returned depends
         * on the map's iteration order.
         */
        static Optional<ChatbotInfo> getBySmsAddress(String address) {
            if (TextUtils.isEmpty(address)) {
                return Optional.empty();
            }
            for (String key : sInstance.mCache.keySet()) {
                ChatbotInfo info = sInstance.mCache.get(key);
                if (info != null && PhoneNumberUtils.compare(address, info.getNote())) {
                    return Optional.ofNullable(info);
                }
            }
            return Optional.empty();
        }

        static void put(ChatbotInfo info) {
            if (info == null) {
                return;
            }
            // Keyed by the number parsed from the service ID, so a later record with the same
            // number replaces an earlier one.
            sInstance.mCache.put(getNumber(info.getKey()), info);
        }

        void clear() {
            mCache.clear();
        }
    }



    static class ChatbotQueryHandler extends AsyncQueryHandler {

        ChatbotQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Runs on the looper thread that created the handler, which is the thread that called
         * init. All rows are parsed before any is written into the cache, and listeners are then
         * notified once. If an IllegalArgumentException is thrown while reading rows, nothing from
         * that cursor is cached and no listener is notified.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The full load and the selection queries use separate tokens, and only a completed
            // full load clears the loading flag below.
            if (token != QUERY_CHATBOT_TOKEN && token != QUERY_SELECTION_TOKEN) {
                return;
            }
            try {
                CspLog.d(TAG, "onQueryComplete");
                List<ChatbotInfo> chatbotList = new ArrayList<>();
                // A null cursor skips the loop, so the batch is empty but listeners are still
                // notified.
                while (cursor != null && cursor.moveToNext()) {
                    ChatbotInfo info = fillFromCursor(cursor).orElse(null);
                    if (info == null) {
                        break;
                    }
                    CspLog.d(TAG, "onQueryComplete chatbot not null");
                    chatbotList.add(info);
                }
                for (ChatbotInfo info : chatbotList) {
                    Cache.put(info);
                }
                notifyListener();
            } catch (IllegalArgumentException e) {
                CspLog.d(TAG, "onQueryComplete Illegal");
            } finally {
                // The handler receives ownership of the cursor, so it is closed on every path,
                // including after a caught exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (token != QUERY_CHATBOT_TOKEN) {
                return;
            }
            // Clearing the flag lets the next cacheAllChatbot start a new full load. This line is
            // reached even when parsing threw, because the exception is caught above.
            synchronized (LOADING_LOCK) {
                sIsLoadingChatbots = false;
            }
        }
    }

    public interface ChatbotUpdateListener {
        void onChatbotUpdate();
    }

    private ChatbotCacheManager() {

    }

    /**
     * Creates the instance lazily under MANAGER_LOCK, so every call returns the same object.
     */
    public static ChatbotCacheManager getInstance() {
        synchronized (MANAGER_LOCK) {
            if (sManager == null) {
                sManager = new ChatbotCacheManager();
            }
            return sManager;
        }
    }

    /**
     * A null reference is ignored. Adding the same reference object twice keeps a single entry.
     */
    public static void addListener(WeakReference<ChatbotUpdateListener> updateListener) {
        if (updateListener == null) {
            return;
        }
        synchronized (LISTENER_LOCK) {
            sListeners.add(updateListener);
        }
    }

    public static void removeListener(WeakReference<ChatbotUpdateListener> listener) {
        synchronized (LISTENER_LOCK) {
            sListeners.remove(listener);
        }
    }

    /**
     * 创建查询处理器，缓存全部chatbot并注册内容监听
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        if (context == null) {
            CspLog.d(TAG, "chatbot cache manager init error");
            return;
        }
        // Must run on a thread with a Looper. The AsyncQueryHandler and the observer's Handler
        // both bind to the calling thread, so query results and change callbacks are delivered
        // there.
        sQueryHandler = new ChatbotQueryHandler(context.getContentResolver());
        sChatbotObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri == null) {
                    return;
                }
                updateChatbot(context, uri);
            }
        };
        // The full load starts before the observer is registered. While that load is pending,
        // cacheAllChatbot returns without doing anything, but filtered queries from updates still
        // start.
        cacheAllChatbot();
        // notifyForDescendants is true, so changes to any URI below the chatbot URI arrive here,
        // and updateChatbot then filters them by operation.
        context.getContentResolver().registerContentObserver(ChatbotUri.chatbotUri, true,
                sChatbotObserver);
    }

    /**
     * 清除监听和缓存，并注销内容监听
     */
    public static void deInit() {
        // The query handler and the loading flag are left unchanged, so a full load still in
        // flight can refill the cache after this clear. Changes are not observed again until init
        // runs.
        synchronized (LISTENER_LOCK) {
            sListeners.clear();
        }
        Cache.getInstance().clear();
        MmsApp.getApplication().getContentResolver().unregisterContentObserver(sChatbotObserver);
    }

    public static ChatbotInfo getByNumber(String number) {
        return Cache.getWithNumber(number).orElse(null);
    }

    public static ChatbotInfo getBySmsAddress(String address) {
        return Cache.getBySmsAddress(address).orElse(null);
    }

    /**
     * 先从缓存中查找，未命中时从数据库查询并写入缓存
     *
     * @param serviceId chatbot的serviceId
     * @return chatbot信息，可能为null
     */
    public static ChatbotInfo getWithServiceId(String serviceId) {
        ChatbotInfo info = Cache.getWithServiceId(serviceId).orElse(null);
        if (info != null) {
            return info;
        }
        // Only IDs accepted by isChatbotServiceId reach the database. Any other ID returns null
        // when the cache has no entry.
        if (ChatbotUtils.isChatbotServiceId(serviceId)) {
            info = FeatureManager.getBackgroundMaapDatabase().getChatbotFromServiceId(serviceId);
            if (info != null) {
                // Later lookups by this service ID, or by its number, are then served from the
                // cache.
                putToCache(info);
            }
        }
        return info;
    }

    /**
     * 将 chatbot 写入缓存中
     *
     * @param info chatbot信息
     */
    public static void putToCache(ChatbotInfo info) {
        Cache.put(info);
    }

    /**
     * Returns an empty string when the ID has no colon followed later by '@'.
     */
    public static String getNumber(String serviceId) {
        Matcher m = PATTERN.matcher(serviceId);
        return m.find() ? m.group(0) : "";
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved onto a
     * row. A non-null cursor always yields a present Optional. Several columns go into setters
     * with other names, and lookups depend on this: the SMS number becomes the note compared by
     * getBySmsAddress, and the number parsed from the service ID becomes the category.
     */
    public static Optional<ChatbotInfo> fillFromCursor(Cursor cursor) throws IllegalArgumentException {
        if (cursor == null) {
            return Optional.empty();
        }
        String serviceId = cursor.getString(SERVICE_ID_INDEX);
        String serviceName = cursor.getString(SERVICE_NAME_INDEX);
        String serviceDesc = cursor.getString(SERVICE_DES_INDEX);
        String smsNumber = cursor.getString(SMS_NUMBER_INDEX);
        String chatbotNumber = cursor.getString(CALL_NUMBER_INDEX);
        String iconUrl = cursor.getString(SERVICE_ICON_INDEX);
        String catelist = cursor.getString(CATE_LIST_INDEX);
        // Integer flag columns become true for any non-zero value, so 0 maps to false and 1 or 2
        // map to true.
        boolean briefInfo = cursor.getInt(BRIEF_INDEX)!= 0;
        boolean isFavourite = cursor.getInt(FAVOURITE_INDEX)!= 0;
        String chatbotEmail = cursor.getString(EMAIL_INDEX);
        String chatbotSite = cursor.getString(WEB_SITE_INDEX);
        String chatbotAddress = cursor.getString(ADDRESS_INDEX);
        String chatbotAddressLabel = cursor.getString(ADDRESS_LABEL_INDEX);
        String suggessions = cursor.getString(LAST_SUGGESTION_INDEX);
        String chatbotColor = cursor.getString(CHATBOT_COLOR_INDEX);
        String chatbotBackgrround = cursor.getString(CHATBOT_BACKGRROUD_INDEX);
        boolean verified = cursor.getInt(VERIFIED_INDEX)!= 0;
        String verifiedBy = cursor.getString(VERIFIED_BY_INDEX);
        String verifiedExpires = cursor.getString(VERIFIED_EXPIRES_INDEX);

        String validity = cursor.getString(TC_PAGE_INDEX);
        boolean acceptAd = cursor.getInt(DISTURB_INDEX)!= 0;
        String persistentMenu = cursor.getString(PERSISTENT_MENU_INDEX);
        String provider = cursor.getString(KEY_PROVIDER);
        ChatbotInfo chatbotInfo = new ChatbotInfo();
        chatbotInfo.setKey(serviceId);
        chatbotInfo.setLabel(serviceName);
        chatbotInfo.setSummary(serviceDesc);
        chatbotInfo.setAvatarUrl(iconUrl);
        chatbotInfo.setCategory(getNumber(serviceId));
        chatbotInfo.setNote(smsNumber);
        chatbotInfo.setDescription(chatbotNumber);
        chatbotInfo.setTags(decodeCategoryList(catelist));
        chatbotInfo.setEnabled(briefInfo);
        chatbotInfo.setVisible(isFavourite);
        chatbotInfo.setWelcomeText(chatbotEmail);
        chatbotInfo.setPhone(chatbotSite);
        chatbotInfo.setAddress(chatbotAddress);
        chatbotInfo.setRegion(chatbotAddressLabel);
        chatbotInfo.setLanguage(suggessions);
        chatbotInfo.setDisplayName(chatbotColor);
        chatbotInfo.setIconUrl(chatbotBackgrround);
        chatbotInfo.setVerified(verified);
        chatbotInfo.setBannerUrl(verifiedBy);
        chatbotInfo.setHours(verifiedExpires);
        chatbotInfo.setPublisher(validity);
        chatbotInfo.setActive(acceptAd);
        chatbotInfo.setPersistentMenu(persistentMenu);
        chatbotInfo.setMetadata(provider);
        return Optional.ofNullable(chatbotInfo);
    }

    private static List<String> decodeCategoryList(String jsonStr) {
        // The stored text is passed through JsonSanitizer before Gson parses it into a string
        // list; a value such as ["a","b"] becomes a list of two elements.
        jsonStr = JsonSanitizer.sanitize(jsonStr);
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {}.getType();
        return gson.fromJson(jsonStr, type);
    }

    /**
     * Callbacks run while LISTENER_LOCK is held. References whose listener has been collected are
     * removed through the iterator, which is the only way to remove entries during this loop.
     */
    private static void notifyListener() {
        synchronized (LISTENER_LOCK) {
            Iterator<WeakReference<ChatbotUpdateListener>> iterator = sListeners.iterator();
            while (iterator.hasNext()) {
                ChatbotUpdateListener listener = iterator.next().get();
                if (listener != null) {
                    listener.onChatbotUpdate();
                } else {
                    iterator.remove();
                }
            }
        }
    }

    private static void startQuery() {
        // Drops a full load that is still queued and has not started yet, then starts a new one.
        // The null projection gives fillFromCursor the column order it expects.
        sQueryHandler.cancelOperation(QUERY_CHATBOT_TOKEN);
        sQueryHandler.startQuery(QUERY_CHATBOT_TOKEN, null, ChatbotUri.chatbotUri, null, null,
                null, null);
    }

    /**
     * 查询全部chatbot并写入缓存
     * 这里使用了一个锁，防止多次发起cache 请求
     */
    private static void cacheAllChatbot() {
        // The check and the set happen in one synchronized block, so two callers cannot both start
        // a load. startQuery then runs outside the lock.
        synchronized (LOADING_LOCK) {
            CspLog.d(TAG, "cacheAllChatbot sLoadingChatbots=" + sIsLoadingChatbots);
            if (sIsLoadingChatbots) {
                return;
            }
            sIsLoadingChatbots = true;
        }
        startQuery();
    }

    private static void updateChatbot(Context context, Uri uri) {
        // The operation is read from the operation_method query parameter, and if it is missing
        // nothing happens.
        if (uri.toString().startsWith(ChatbotUri.chatbotUri.toString())) {
            String operationMethod = CommonUtils.getUriQueryParameter(uri, "operation_method", "");
            if (TextUtils.isEmpty(operationMethod)) {
                return;
            }
            CspLog.i(TAG, "updateChatbotSuggestion, operationMethod=" + operationMethod);
            // applyBatch may have changed any rows, so the cache is emptied and reloaded in full.
            // update and insert only re-read the matching rows.
            if ("applyBatch".equalsIgnoreCase(operationMethod)) {
                Cache.getInstance().clear();
                cacheAllChatbot();
            } else if ("update".equalsIgnoreCase(operationMethod)) {
                String selection = CommonUtils.getUriQueryParameter(uri, "selection", "");
                String selectionArgs = CommonUtils.getUriQueryParameter(uri, "selectionArgs", "");
                startQueryWithSelection(context, selection, selectionArgs);
            } else if ("insert".equalsIgnoreCase(operationMethod)) {
                // For rowId 42 the selection becomes "_id = 42", with no arguments.
                startQueryWithSelection(context, "_id = " + CommonUtils.getUriQueryParameter(uri, "rowId", ""), null);
            } else {
                CspLog.i(TAG, "not need do nothing");
            }
        }
    }

    private static void startQueryWithSelection(Context context, String selection, String selectionArgs) {
        CspLog.d(TAG, "startQueryWithSelection");
        String[] args = null;
        // An empty selection falls back to clearing the cache and running a full reload.
        if (TextUtils.isEmpty(selection)) {
            Cache.getInstance().clear();
            cacheAllChatbot();
            return;
        }
        // selectionArgs形如"[a, b]"，去掉首尾括号后按", "拆分
        if (!TextUtils.isEmpty(selectionArgs) && selectionArgs.length() > QUERY_ARGS_MIN_LENGTH) {
            selectionArgs = selectionArgs.substring(1, selectionArgs.length() - 1);
            if (!TextUtils.isEmpty(selectionArgs)) {
                if (selectionArgs.contains(", ")) {
                    args = selectionArgs.split(", ");
                } else {
                    args = new String[] {selectionArgs};
                }
            }
        }
        // This leaves any pending full load running and does not reset the loading flag. Rows that
        // no longer match are not removed from the cache.
        sQueryHandler.startQuery(QUERY_SELECTION_TOKEN, null, ChatbotUri.chatbotUri, null, selection, args,
                null);
    }
}
