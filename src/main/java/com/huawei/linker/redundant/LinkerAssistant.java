/*
 * Builds an in-memory, process-wide cache of ComInfoData entries from a message cursor, keyed by
 * sender address and read later through getPubInfo. Each new address gets a keyed model marked
 * A2P, whose company name comes from the fName field of the message body's JSON.
 */
package com.huawei.linker.redundant;

import android.database.Cursor;
import android.util.Log;

import com.huawei.linker.entry.model.ComInfoData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * @description LinkerAssistant
 */
public class LinkerAssistant {
    private static final String TAG = "LinkerAssistant";

    /**
     * ConcurrentHashMap rejects null keys, so null addresses must be skipped. getPubInfo returns
     * this same live map, not a copy.
     */
    private static final Map<String, ComInfoData> PRE_LOAD_MAP = new ConcurrentHashMap<>(100);

    public static Map<String, ComInfoData> getPubInfo() {
        return PRE_LOAD_MAP;
    }

    /**
     * 预加载
     *
     * @param cursor cursor
     */
    public static void preLoadIpMsg(Cursor cursor) {
        // moveToFirst also places the cursor on the first row for the do-while loop below. An
        // empty cursor returns here.
        if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
            return;
        }
        int msgIdIdx = cursor.getColumnIndex("msgId");
        int addressIdx = cursor.getColumnIndex("address");
        int msgBodyIdx = cursor.getColumnIndex("msgBody");
        // All three columns must be present, or nothing is loaded.
        if (msgIdIdx < 0 || addressIdx < 0 || msgBodyIdx < 0) {
            return;
        }
        do {
            String address = cursor.getString(addressIdx);
            // The first row seen for an address wins. With two rows for address A, only the first
            // is parsed and the later one is skipped.
            if (address == null || PRE_LOAD_MAP.containsKey(address)) {
                continue;
            }

            String msgBody = cursor.getString(msgBodyIdx);
            try {
                // A null or unparsable msgBody, or a missing body object, throws and skips only
                // this row. A missing fName gives an empty name.
                String name = new JSONObject(msgBody).getJSONObject("body").optString("fName", "");
                ComInfoData model = new ComInfoData(address);
                model.createKey();
                model.setA2P(true);
                model.setComName(name);
                PRE_LOAD_MAP.put(address, model);
            } catch (Exception e) {
                Log.w(TAG, "exception while preload");
            }
        } while (cursor.moveToNext());
    }
}
