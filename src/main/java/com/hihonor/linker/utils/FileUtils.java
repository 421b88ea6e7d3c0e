/*
 * Keeps a JSON array of report objects in one private app file. writeJsonToFile does a
 * read-modify-write on a background thread: it reads the current array without deleting it,
 * appends one object and rewrites the whole file. readJsonFromFile can also be called with
 * deletion enabled, so a consumer drains the cache in one step.
 */
package com.hihonor.linker.utils;

import android.content.Context;

import com.hihonor.cspcommon.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FileUtils
 *
 */
public class FileUtils {
    /**
     * The single cache file shared by reads and writes.
     */
    private static final String FILE_NAME = "reportCache.json";

    private static final String TAG = "FileUtils";

    /**
     * readJsonFromFile
     *
     * @param context    context
     * @param isDeleteFile isDeleteFile
     * @return json array
     */
    public static JSONArray readJsonFromFile(Context context, boolean isDeleteFile) {
        BufferedReader bufferedReader = null;
        FileInputStream inputStream = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, and ends in
            // the null return.
            inputStream = context.openFileInput(FILE_NAME);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined before parsing; JSON does
                // not need them.
                stringBuilder.append(temp);
            }
            return new JSONArray(stringBuilder.toString());
        } catch (IOException | JSONException e) {
            LogUtils.error(TAG, "readJsonFromFile error:" + e.getMessage());
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "readJsonFromFile close error:" + e.getMessage());
            }
            // Deletion runs in finally, so the file is removed even when parsing fails or after
            // the array has been returned.
            if (isDeleteFile) {
                context.deleteFile(FILE_NAME);
            }
        }
        return null;
    }

    /**
     * writeJsonToFile
     *
     * @param context    context
     * @param jsonObject jsonObject
     */
    public static void writeJsonToFile(Context context, JSONObject jsonObject) {
        // The work is queued onto a background thread, so the caller returns before the file is
        // written.
        ThreadUtils.runOnThread(() -> {
            JSONArray jsonArray = readJsonFromFile(context, false);
            // A missing or corrupt file starts a fresh array, and the corrupt content is discarded
            // on the rewrite.
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            jsonArray.put(jsonObject);
            FileOutputStream outputStream = null;
            try {
                String content = jsonArray.toString();
                // MODE_PRIVATE truncates the file, so the full array written below replaces the
                // old content.
                outputStream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                // getBytes uses the platform default charset.
                outputStream.write(content.getBytes());
            } catch (IOException e) {
                LogUtils.error(TAG, "writeJsonToFile error:" + e.getMessage());
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    LogUtils.error(TAG, "writeJsonToFile close error:" + e.getMessage());
                }
            }
        }, ThreadUtils.ThreadType.BACKGROUND_THREAD);
    }
}
