/*
 * Caches push messages in a private SharedPreferences file. Each entry is keyed by the original
 * message id taken from the payload and holds a JSON string with the push id, receive time,
 * smart-app version and content. The only public entry, saveIpMsgAndRemoveExpired, builds a helper
 * whose expiry comes from a remote config value. It stores the new message while that expiry is
 * positive, then prunes entries older than the expiry. If anything was pruned, it appends a count
 * record to the report cache file through FileUtils.
 */
package com.hihonor.linker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.linker.Interceptor.SpHelper;
import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.cspcommon.LogUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import pushsdk.PushMessage;

/**
 * IpMsgSpHelper
 *
 */
public class IpMsgSpHelper {
    private static final String TAG = "IpMsgSpHelper";
    private static final String FILE_NAME = "ipMsgSpHelper";
    private static final String KEY_PUSH_MSG_ID = "pushMsgId";
    private static final String KEY_RECEIVE_TIME = "receiveTime";
    private static final String KEY_SMART_VERSION = "smartVersion";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ORIG_MSG_ID = "origMsgId";
    private static final String KEY_IP_MSG_CACHE_REMOTE_CONFIG = "ipMsgCache_remote_config";
    private static final String KEY_IP_MSG_CACHE_TIMEOUT = "ipMsgCacheTimeout";
    // 24h
    private static final int ONE_DAY_TIMEOUT = 24 * 60 * 60;
    /**
     * Private store for cached messages; its keys are original message ids and its values are JSON
     * strings.
     */
    private final SharedPreferences sharedPreferences;
    // 过期时间 单位ms
    private final long expireTime;

    /**
     * Converts the configured seconds to milliseconds; for example, the default 86400 s becomes
     * 86,400,000 ms.
     */
    private IpMsgSpHelper(Context context) {
        this.sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        this.expireTime = getExpireTime(context) * 1000;
    }

    /**
     * Wipes every entry in one apply.
     */
    private void clearAll() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Reads ipMsgCacheTimeout, in seconds, from a remote-config JSON string held in another store.
     * An empty string, a missing key or an unparsable value all fall back to 86400. A configured 0
     * or negative value is kept, and that value later disables saving and clears the cache.
     */
    private static long getExpireTime(Context context) {
        String string = SpHelper.getString(context, KEY_IP_MSG_CACHE_REMOTE_CONFIG, "");
        if (TextUtils.isEmpty(string)) {
            return ONE_DAY_TIMEOUT;
        }
        try {
            JSONObject jsonObject = new JSONObject(string);
            return jsonObject.optLong(KEY_IP_MSG_CACHE_TIMEOUT, ONE_DAY_TIMEOUT);
        } catch (Throwable throwable) {
            LogUtils.error(TAG, "getExpireTime error: " + throwable);
        }
        return ONE_DAY_TIMEOUT;
    }

    /**
     * Returns "" for empty or non-JSON content or a missing origMsgId, which makes saveIpMsg skip
     * the message.
     */
    private static String getOrigMsgId(String pushMsgContent) {
        if (TextUtils.isEmpty(pushMsgContent)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(pushMsgContent);
            return jsonObject.optString(KEY_ORIG_MSG_ID, "");
        } catch (Throwable throwable) {
            LogUtils.error(TAG, "getOrigMsgId error: " + throwable);
        }
        return "";
    }

    /**
     * 0 for a missing, empty or invalid value; isExpired treats 0 as expired, so such entries get
     * removed.
     */
    private static long getReceiveTime(String value) {
        if (TextUtils.isEmpty(value)) {
            LogUtils.warn(TAG, "getReceiveTime is empty");
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            return jsonObject.optLong(KEY_RECEIVE_TIME, 0L);
        } catch (Throwable throwable) {
            LogUtils.error(TAG, "getReceiveTime error:" + throwable);
        }
        return 0;
    }

    /**
     * Counts all entries, whatever their value type.
     */
    private int getSize() {
        Map<String, ?> all = sharedPreferences.getAll();
        if (all == null || all.isEmpty()) {
            return 0;
        }
        return all.size();
    }

    /**
     * Uses the absolute difference, so a receive time in the future also expires once it is far
     * enough away. Example: with expireTime 86,400,000 ms, an entry received 25 h ago gives
     * 90,000,000 > 86,400,000 and is expired.
     */
    private static boolean isExpired(long receiveTime, long expireTime) {
        if (expireTime <= 0 || receiveTime <= 0) {
            return true;
        }
        // 获得时间差
        long curExpireTime = Math.abs(System.currentTimeMillis() - receiveTime);
        return curExpireTime > expireTime;
    }

    /**
     * Iterates over a snapshot from getAll(), so removals through separate editors do not disturb
     * the loop. Entries with empty keys are removed but not counted. Non-String values are left
     * alone. The return value is the number of expired String entries removed.
     */
    private int removeExpiredIpMsg() {
        Map<String, ?> allEntries = sharedPreferences.getAll();
        if (allEntries == null || allEntries.isEmpty()) {
            LogUtils.info(TAG, "removeExpiredIpMsg allEntries is empty");
            return 0;
        }
        int expiredNum = 0;
        try {
            if (expireTime > 0) {
                Set<String> deleteKeys = allEntries.keySet();
                for (String msgId : deleteKeys) {
                    if (TextUtils.isEmpty(msgId)) {
                        removeIpMsg(msgId);
                        continue;
                    }
                    Object value = allEntries.get(msgId);
                    if (value instanceof String) {
                        long receiveTime = getReceiveTime(((String) value));
                        if (isExpired(receiveTime, expireTime)) {
                            expiredNum++;
                            removeIpMsg(msgId);
                        }
                    }
                }
            } else {
                // A non-positive expiry counts every entry as expired and clears the file.
                expiredNum = allEntries.size();
                clearAll();
            }
        } catch (Throwable throwable) {
            LogUtils.error(TAG, "removeExpiredIpMsg error:" + throwable);
        }
        LogUtils.info(TAG, "removeExpiredIpMsg expireTime: " + expireTime + " expiredNum: " + expiredNum);
        return expiredNum;
    }

    /**
     * Removes a single key with apply, so the in-memory store changes at once and the disk write
     * happens later.
     */
    public void removeIpMsg(String pushMsgId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(pushMsgId);
        editor.apply();
    }

    /**
     * 保存消息到sp文件
     *
     * @param origMsgId   origMsgId 源短信ID
     * @param pushMsgId   Id
     * @param smartVersion smartVersion 智能识别版本号
     * @param receiveTime 推送消息获得时间
     * @param content     content
     */
    private void saveIpMsg(String origMsgId, String pushMsgId, String smartVersion, long receiveTime,
                           String content) {
        LogUtils.info(TAG, "saveIpMsg origMsgId:" + origMsgId + " pushMsgId:" + pushMsgId + " smartVersion:"
                + smartVersion + " " + "receiveTime:" + receiveTime);
        // If any field is empty, or the receive time is not positive, nothing is stored.
        if (TextUtils.isEmpty(origMsgId) || TextUtils.isEmpty(pushMsgId) || TextUtils.isEmpty(smartVersion)
                || receiveTime <= 0 || TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_PUSH_MSG_ID, pushMsgId);
            jsonObject.put(KEY_RECEIVE_TIME, receiveTime);
            jsonObject.put(KEY_SMART_VERSION, smartVersion);
            jsonObject.put(KEY_CONTENT, content);
            // Keyed by origMsgId, so a later push with the same original id overwrites the earlier
            // entry.
            saveIpMsg(origMsgId, jsonObject);
        } catch (Throwable throwable) {
            LogUtils.error(TAG, "saveIpMsg error:" + throwable);
        }
    }

    /**
     * 保存消息到sp文件，并删除过期的消息
     *
     * @param context   context
     * @param pushMessage push message
     */
    public static synchronized void saveIpMsgAndRemoveExpired(Context context, PushMessage pushMessage) {
        LogUtils.info(TAG, "saveIpMsgAndRemoveExpired context: " + context);
        long startTime = System.currentTimeMillis();
        if (context == null || pushMessage == null) {
            LogUtils.warn(TAG, "saveIpMsgAndRemoveExpired context or honorPushDataMsg is null");
            return;
        }
        int beforeNum = 0;
        int afterNum = 0;
        try {
            IpMsgSpHelper ipMsgSpHelper = new IpMsgSpHelper(context);
            // Messages are stored only when expiry is positive; otherwise the prune below clears
            // everything.
            if (ipMsgSpHelper.expireTime > 0) {
                String pushMsgId = String.valueOf(pushMessage.getMsgId());
                String content = pushMessage.getData();
                String origMsgId = getOrigMsgId(content);
                // May be "-1" when the smart app is not installed; that string is not empty, so
                // the save still proceeds.
                String smartVersionCode = "" + AppVersionUtil.getSmartVersionCode(context);
                ipMsgSpHelper.saveIpMsg(origMsgId, pushMsgId, smartVersionCode, System.currentTimeMillis(), content);
            }
            // Counted after the save, and apply has already updated the in-memory store, so the
            // new entry is included.
            beforeNum = ipMsgSpHelper.getSize();
            int expireNum = ipMsgSpHelper.removeExpiredIpMsg();
            afterNum = ipMsgSpHelper.getSize();
            // A report is written only when expired String entries were actually removed;
            // empty-key removals do not count.
            if (expireNum > 0) {
                writeReportToFile(expireNum);
            }
        } catch (Throwable throwable) {
            LogUtils.error(TAG, "saveIpMsgAndRemoveExpired error:" + throwable);
            ExceptionReport.reportException(throwable);
        }
        LogUtils.info(TAG, "saveIpMsgAndRemoveExpired beforeNum:" + beforeNum + " afterNum:" + afterNum
                + " consumeTime:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Appends an event record carrying the expired count to the report cache file, written through
     * the host context on a background thread.
     */
    private static void writeReportToFile(int expireNum) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventId", "sm_plugin_load_failed");
            jsonObject.put("scene", "push msg expired deletion " + expireNum);
            jsonObject.put("happenTime", System.currentTimeMillis());
            Context applicationContext = ContextUtils.getHostContext();
            FileUtils.writeJsonToFile(applicationContext, jsonObject);
        } catch (Throwable e) {
            LogUtils.error(TAG, "writeReportToFile e:" + e.getMessage());
        }
    }

    /**
     * Stores the whole JSON object as a string under msgId; an empty id or a null object is
     * ignored.
     */
    private void saveIpMsg(String msgId, JSONObject jsonObject) {
        if (TextUtils.isEmpty(msgId) || jsonObject == null) {
            LogUtils.warn(TAG, "saveIpMsg key:" + msgId + " jsonObject is null");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(msgId, jsonObject.toString());
        editor.apply();
    }
}
