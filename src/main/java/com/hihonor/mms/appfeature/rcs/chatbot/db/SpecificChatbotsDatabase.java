/*
 * Reads and writes the specific chatbot rows exposed by a content provider at SpecificChatbotsUri,
 * through the application context's ContentResolver. Each row holds a service id and a type, 1 for
 * critical and 2 for blacklisted. Rows inserted from a server list also carry that list's e_tag,
 * expires and cache_control, so these values repeat on every such row and are read back from
 * whichever row the provider returns first. Lookups by service id re-query the whole list of one
 * type on each call. Without a context or resolver, each method writes nothing and returns an
 * empty list, null, 0 or -1.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.rcs.api.AppContextHolder;

import chatbot.SpecificChatbotsUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.media.SafeProviderCalls;
import app.media.LogUtils;

/**
 * SpecificChatbotsDatabase
 */
public class SpecificChatbotsDatabase {
    private static final String TAG = "SpecificChatbotsDatabase";

    private static final Object LOCK = new Object();

    /**
     * Full column set; the metadata getters look columns up by name with getColumnIndexOrThrow,
     * which throws IllegalArgumentException if a name is missing from the cursor.
     */
    private static final String[] SPECIFICCHATBOTS_PROJECTIONS = new String[]{
            "_id",
            "service_id",
            "type",
            "e_tag",
            "expires",
            "cache_control"};

    /**
     * Type value stored for critical rows; BLACKLISTED_CHATBOT_TYPE (2) marks blacklisted ones,
     * and both reach queries as strings, e.g. type=? with "2".
     */
    private static final int CRITIRAL_CHATBOT_TYPE = 1;

    private static final int BLACKLISTED_CHATBOT_TYPE = 2;

    private static SpecificChatbotsDatabase sInstance;

    private SpecificChatbotsDatabase() {
    }

    /**
     * getInstance
     *
     * @return SpecificChatbotsDatabase
     */
    public static SpecificChatbotsDatabase getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new SpecificChatbotsDatabase();
            }
            return sInstance;
        }
    }

    /**
     * deleteAllSpecificChatbots
     *
     * @return int
     */
    public int deleteAllSpecificChatbots() {
        // Null selection and arguments target every row of both types; returns deleteProvider's
        // result, or 0 when no resolver is available.
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "deleteAllSpecificChatbots resolver is null");
            return 0;
        }
        return SafeProviderCalls.deleteProvider(resolver, SpecificChatbotsUri.specificChatbotsUri, null, null);
    }

    /**
     * getBlackChatbotlist
     *
     * @return List
     */
    public List<String> getBlackChatbotlist() {
        // Runs the same type 2 query as getNetBlackChatbotList, only without the size log.
        List<String> netBlackChatbotList = new ArrayList<>();
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getBlackChatbotlist resolver is null");
            return netBlackChatbotList;
        }
        String where = "type" + "=?";
        String[] whereArgs = new String[]{String.valueOf(BLACKLISTED_CHATBOT_TYPE)};
        // try-with-resources closes the cursor on every path and skips closing a null one; a null
        // or empty cursor leaves the list empty.
        try (Cursor cursor = SafeProviderCalls.queryProvider(resolver, SpecificChatbotsUri.specificChatbotsUri,
                new String[]{"service_id"},
                where, whereArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is service_id, the only projected column; ids come back in provider
                    // order and repeated ids are kept.
                    netBlackChatbotList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        return netBlackChatbotList;
    }

    /**
     * Empty when AppContextHolder has no context or the context gives no resolver; callers turn
     * this into their own empty result.
     */
    private Optional<ContentResolver> getContentResolver() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(context.getContentResolver());
    }

    /**
     * 获取cacheControl
     *
     * @return cacheControl
     */
    public String getCacheControl() {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getCacheControl resolver is null");
            return null;
        }
        String cacheControl = null;
        // No selection or sort order, so the value comes from the first row the provider returns,
        // of either type; a row added by insertSpecificChatbot carries no cache_control, so if it
        // comes first the result is null.
        String where = null;
        String[] whereArgs = null;
        try (Cursor cursor = SafeProviderCalls.queryProvider(resolver, SpecificChatbotsUri.specificChatbotsUri,
                SPECIFICCHATBOTS_PROJECTIONS, where, whereArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                cacheControl =
                        cursor.getString(cursor.getColumnIndexOrThrow("cache_control"));
            }
        }
        return cacheControl;
    }

    /**
     * getCriticalChatbotList
     *
     * @return list
     */
    public List<String> getCriticalChatbotList() {
        List<String> criticalList = new ArrayList<>();
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getCriticalChatbotList resolver is null");
            return criticalList;
        }
        // Selects type 1 rows; the spaces around = differ from the blacklist queries but the SQL
        // condition is the same.
        String where = "type" + " = ?";
        String[] whereArgs = new String[]{String.valueOf(CRITIRAL_CHATBOT_TYPE)};
        try (Cursor cursor = SafeProviderCalls.queryProvider(resolver, SpecificChatbotsUri.specificChatbotsUri,
                new String[]{"service_id"},
                where, whereArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    criticalList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        LogUtils.logVerbose(TAG, "criticalList = " + criticalList.size());
        return criticalList;
    }

    /**
     * 获取ettag
     *
     * @return ettag
     */
    public String getEtag() {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getEtag resolver is null");
            return null;
        }
        String eTag = null;
        // Like getCacheControl, reads the first row of an unfiltered query, so the tag may come
        // from a row of either type.
        String where = null;
        String[] whereArgs = null;
        try (Cursor cursor = SafeProviderCalls.queryProvider(resolver, SpecificChatbotsUri.specificChatbotsUri,
                SPECIFICCHATBOTS_PROJECTIONS, where, whereArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                eTag = cursor.getString(
                        cursor.getColumnIndexOrThrow("e_tag"));
            }
        }
        return eTag;
    }

    /**
     * getExpires
     *
     * @return long
     */
    public long getExpires() {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getExpires resolver is null");
            return 0;
        }
        // 0 is returned both when no resolver or row exists and when the first row stored 0, so
        // callers cannot tell these cases apart.
        long expires = 0;
        String where = null;
        String[] whereArgs = null;
        try (Cursor cursor = SafeProviderCalls.queryProvider(resolver, SpecificChatbotsUri.specificChatbotsUri,
                SPECIFICCHATBOTS_PROJECTIONS, where, whereArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                expires = cursor.getLong(
                        cursor.getColumnIndexOrThrow("expires"));
            }
        }
        return expires;
    }

    /**
     * getNetBlackChatbotList
     *
     * @return list
     */
    public List<String> getNetBlackChatbotList() {
        List<String> netBlackChatbotList = new ArrayList<>();
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "getNetBlackChatbotList resolver is null");
            return netBlackChatbotList;
        }
        String where = "type" + "=?";
        String[] whereArgs = new String[]{String.valueOf(BLACKLISTED_CHATBOT_TYPE)};
        try (Cursor cursor = SafeProviderCalls.queryProvider(resolver, SpecificChatbotsUri.specificChatbotsUri,
                new String[]{"service_id"},
                where, whereArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    netBlackChatbotList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        LogUtils.logVerbose(TAG, "netBlackChatbotList = " + netBlackChatbotList.size());
        return netBlackChatbotList;
    }

    /**
     * insertBlackChatbots
     *
     * @param blackChatbots blackChatbots
     * @param etag          etag
     * @param cacheControl  cacheControl
     * @param expires       expires
     */
    public void insertBlackChatbots(List<String> blackChatbots, String etag, String cacheControl, long expires) {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "insertBlackChatbots is null");
            return;
        }
        // Each element becomes its own insert with the same etag, expires and cacheControl, so
        // duplicates in the list give one insert call each; nothing here removes existing rows
        // before inserting.
        if (blackChatbots != null && blackChatbots.size() > 0) {
            for (String serviceId : blackChatbots) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("service_id", serviceId);
                contentValues.put("type",
                        BLACKLISTED_CHATBOT_TYPE);
                contentValues.put("e_tag", etag);
                contentValues.put("expires", expires);
                contentValues.put("cache_control", cacheControl);
                SafeProviderCalls.insertProvider(resolver, SpecificChatbotsUri.specificChatbotsUri, contentValues);
            }
        } else {
            LogUtils.logVerbose(TAG, "insertblackChatbots is null");
        }
    }

    /**
     * insertCritiralChatbots
     *
     * @param critiralChatbots critiralChatbots
     * @param etag             etag
     * @param cacheControl     cacheControl
     * @param expires          expires
     */
    public void insertCritiralChatbots(List<String> critiralChatbots, String etag, String cacheControl, long expires) {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "insertCritiralChatbots is null");
            return;
        }
        // Same per-element insert as insertBlackChatbots, but each row gets type 1.
        if (critiralChatbots != null && critiralChatbots.size() > 0) {
            for (String serviceId : critiralChatbots) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("service_id", serviceId);
                contentValues.put("type",
                        CRITIRAL_CHATBOT_TYPE);
                contentValues.put("e_tag", etag);
                contentValues.put("expires", expires);
                contentValues.put("cache_control", cacheControl);
                SafeProviderCalls.insertProvider(resolver, SpecificChatbotsUri.specificChatbotsUri, contentValues);
            }
        } else {
            LogUtils.logVerbose(TAG, "critiralChatbots is null");
        }
    }

    /**
     * insertSpecificChatbot
     *
     * @param chatbot chatbot
     */
    public void insertSpecificChatbot(String chatbot) {
        ContentResolver resolver = getContentResolver().orElse(null);
        // The blacklist lookup runs before the resolver check and queries all type 2 rows, so an
        // id already blacklisted is not inserted again by this method.
        if (TextUtils.isEmpty(chatbot) || isNetBlackChatbotFromServiceId(chatbot) || resolver == null) {
            LogUtils.logInfo(TAG, "insertSpecificChatbot param is null");
            return;
        }
        // The new row gets type 2 with no e_tag, expires or cache_control, so those columns stay
        // unset until updateAllSpecificChatbots writes them.
        ContentValues contentValues = new ContentValues();
        contentValues.put("service_id", chatbot);
        contentValues.put("type", BLACKLISTED_CHATBOT_TYPE);
        SafeProviderCalls.insertProvider(resolver, SpecificChatbotsUri.specificChatbotsUri, contentValues);
    }

    /**
     * isCriticalChatbotFromServiceId
     *
     * @param serviceId serviceId
     * @return ture/false
     */
    public boolean isCriticalChatbotFromServiceId(String serviceId) {
        // getCriticalChatbotList never returns null, so only the size test matters; an empty list
        // gives false, otherwise contains does an exact, case-sensitive equals match of serviceId.
        List<String> criticalChatbotList = getCriticalChatbotList();
        if (criticalChatbotList != null && criticalChatbotList.size() > 0) {
            return criticalChatbotList.contains(serviceId);
        } else {
            LogUtils.logVerbose(TAG, "criticalChatbotList is null or size <= 0");
            return false;
        }
    }

    /**
     * isNetBlackChatbotFromServiceId
     *
     * @param serviceId serviceId
     * @return ture/false
     */
    public boolean isNetBlackChatbotFromServiceId(String serviceId) {
        // Same check as isCriticalChatbotFromServiceId against the type 2 ids; each call re-reads
        // the whole blacklist from the provider.
        List<String> chatbotsList = getBlackChatbotlist();
        if (chatbotsList != null && chatbotsList.size() > 0) {
            return chatbotsList.contains(serviceId);
        } else {
            LogUtils.logVerbose(TAG, "blackChatbotList is null or size <= 0");
            return false;
        }
    }

    /**
     * updateAllSpecificChatbots
     *
     * @param etag         etag
     * @param expires      expires
     * @param cacheControl cacheControl
     * @return long
     */
    public long updateAllSpecificChatbots(String etag, long expires, String cacheControl) {
        ContentResolver resolver = getContentResolver().orElse(null);
        if (resolver == null) {
            LogUtils.logInfo(TAG, "updateAllSpecificChatbots resolver is null");
            return -1;
        }
        // Only the three metadata columns are set; service_id and type of each row stay unchanged.
        ContentValues values = new ContentValues();
        values.put("e_tag", etag);
        values.put("expires", expires);
        values.put("cache_control", cacheControl);
        // Null selection updates every row, including those added by insertSpecificChatbot;
        // returns updateProvider's result, or -1 when no resolver is available.
        String where = null;
        String[] whereArgs = null;
        return SafeProviderCalls.updateProvider(resolver, SpecificChatbotsUri.specificChatbotsUri,
                values, where, whereArgs);
    }
}
