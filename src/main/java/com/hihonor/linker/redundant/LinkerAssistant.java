/*
 * Builds a process-wide cache from sender address to ComInfoData out of message rows that carry
 * "msgId", "address" and "msgBody" columns. preLoadIpMsg walks the cursor and parses each body as
 * JSON. For each new sender it stores an entry marked A2P, named from the body's "fName" field.
 * getPubInfo hands out the same live map, so callers see later additions and share its state.
 */
package com.hihonor.linker.redundant;

import android.database.Cursor;
import android.util.Log;

import com.hihonor.linker.entry.model.ComInfoData;
import com.hihonor.linker.utils.ExceptionReport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LinkerAssistant {
    private static final String TAG = "LinkerAssistant";

    /**
     * Static and concurrent so any thread can read and fill it; nothing in this class removes
     * entries.
     */
    private static Map<String, ComInfoData> preLoadMap = new ConcurrentHashMap<>(100);

    /**
     * Get pub info.
     */
    public static Map<String, ComInfoData> getPubInfo() {
        return preLoadMap;
    }

    /**
     * Preload ip msg.
     *
     * @param cursor cursor
     */
    public static void preLoadIpMsg(Cursor cursor) {
        try {
            // moveToFirst is false for an empty cursor, so an empty result set adds nothing.
            if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
                return;
            }
            int msgIdIndex = cursor.getColumnIndex("msgId");
            int addressIndex = cursor.getColumnIndex("address");
            int bodyIndex = cursor.getColumnIndex("msgBody");
            // getColumnIndex returns -1 for an absent column; if any of the three is missing, no
            // row is read.
            if (msgIdIndex < 0 || addressIndex < 0 || bodyIndex < 0) {
                return;
            }
            do {
                String sender = cursor.getString(addressIndex);
                // The first row per sender wins, and existing entries are never replaced. A row
                // without an address is skipped.
                if (sender == null || preLoadMap.containsKey(sender)) {
                    continue;
                }
                String msg = cursor.getString(bodyIndex);
                try {
                    // The body must be a JSON object holding an object named "body". For example,
                    // {"body":{"fName":"X"}} gives the name "X" and {"body":{}} gives "". A
                    // missing "body" or unparsable text throws here, and the catch skips only that
                    // row.
                    JSONObject content = new JSONObject(msg);
                    String fName = content.getJSONObject("body").optString("fName", "");
                    ComInfoData comInfoData = new ComInfoData(sender);
                    comInfoData.createKey();
                    comInfoData.setA2P(true);
                    comInfoData.setComName(fName);
                    preLoadMap.put(sender, comInfoData);
                } catch (Exception e) {
                    Log.w(TAG, "exception while preload");
                }
            } while (cursor.moveToNext());
        } catch (Throwable e) {
            // Failures from the cursor itself are reported and end the scan, but entries already
            // added stay in the map.
            ExceptionReport.reportException(e);
        }
    }
}
