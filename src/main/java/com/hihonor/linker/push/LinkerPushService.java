/*
 * Extends the push SDK's message service to receive push messages and new tokens, moving all
 * follow-up work onto a background thread through `ThreadUtils`. When Linker is attached, the
 * message data goes to the IpMsgProcessor together with the parse callback held by
 * `LinkerPushAgent`. Otherwise the message is saved through `IpMsgSpHelper` and Linker is asked to
 * initialize. New tokens go to `LinkerPush.reportToken`. `initSuccess` replays statistics events
 * cached in a file.
 */
package com.hihonor.linker.push;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.linker.entry.ContextUtils;
import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.cspcommon.LogUtils;
import com.hihonor.linker.utils.ExceptionReport;
import com.hihonor.linker.utils.FileUtils;
import com.hihonor.linker.utils.IpMsgSpHelper;
import com.hihonor.linker.utils.ThreadUtils;
import com.hihonor.push.sdk.HonorMessageService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pushsdk.PushMessage;

/**
 * 推送Service
 *
 */
public class LinkerPushService extends HonorMessageService {
    private static final String TAG = "LinkerPushService";

    /**
     * 初始化成功
     */
    public static synchronized void initSuccess() {
        // Runs on a background thread; any throwable is reported so it does not escape the worker
        // task.
        ThreadUtils.runOnThread(() -> {
            try {
                reportCacheFail();
            } catch (Throwable e) {
                ExceptionReport.reportException(e);
            }
        }, ThreadUtils.ThreadType.BACKGROUND_THREAD);
    }

    @Override
    public void onMessageReceived(PushMessage message) {
        // Messages with a null or empty data payload are dropped before their id is logged.
        if (message == null || TextUtils.isEmpty(message.getData())) {
            LogUtils.error(TAG, "onMessageReceived message or data is null");
            return;
        }
        // 打印消息ID
        LogUtils.info(TAG, "onMessageReceived pushMsgId: " + message.getMsgId());
        ThreadUtils.runOnThread(() -> {
            try {
                // The attach state is read when the task runs, not when the message arrives.
                if (Linker.getInstance().isAttached()) {
                    LogUtils.info(TAG, "onMessageReceived plugin isAttached and parseIpMsg");
                    parseIpMsg(message);
                } else {
                    LogUtils.info(TAG, "onMessageReceived plugin not Attached and saveIpMsgAndRemoveExpired");
                    // The message is stored first, then `tryInit(true)` is requested, so the data
                    // is kept even if initialization does not complete.
                    IpMsgSpHelper.saveIpMsgAndRemoveExpired(ContextUtils.getHostContext(), message);
                    Linker.getInstance().tryInit(true);
                }
            } catch (Throwable e) {
                ExceptionReport.reportException(e);
            }
        }, ThreadUtils.ThreadType.BACKGROUND_THREAD);
    }

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken");
        // If no processor is available by the time this runs, `reportToken` drops the token with a
        // warning.
        ThreadUtils.runOnThread(() -> LinkerPush.getInstance().reportToken(token), ThreadUtils.ThreadType.BACKGROUND_THREAD);
    }

    private static void parseIpMsg(PushMessage message) {
        boolean result = false;
        IProcessorFactory factory = Linker.getInstance().pendProcessorFactory();
        if (factory != null && factory.getIpMsgProcessor() != null) {
            try {
                // `String.valueOf` turns the message id into text whatever its type. The callback
                // is null if `LinkerPushAgent.init` was never called.
                factory.getIpMsgProcessor()
                    .parseIpMsg(String.valueOf(message.getMsgId()), message.getData(), LinkerPushAgent.getInstance().getCallback());
                // Result stays false when the factory or processor is missing. In that case the
                // message is not saved and is only reflected in the log line below.
                result = true;
            } catch (Throwable e) {
                LogUtils.error(TAG, "parseIpMsg error:" + e);
            }
        }
        LogUtils.info(TAG, "parseIpMsg result:" + result);
    }

    private static void reportCacheFail() {
        long startTime = System.currentTimeMillis();
        JSONArray jsonArray = FileUtils.readJsonFromFile(ContextUtils.getHostContext(), true);
        // A null array means there is nothing to replay.
        if (jsonArray == null) {
            return;
        }
        int length = jsonArray.length();
        for (int index = 0; index < length; index++) {
            // Each entry has its own try block, so an entry missing "eventId", "scene" or
            // "happenTime", or holding the wrong type, is logged and skipped while the rest are
            // still reported. For example, {"eventId":"e1","scene":"s","happenTime":42} produces
            // event "e1" with scene "s" and happenTime "42".
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                if (jsonObject == null) {
                    continue;
                }
                String id = jsonObject.getString("eventId");
                Bundle bundle = new Bundle();
                bundle.putString("scene", jsonObject.getString("scene"));
                bundle.putString("happenTime", String.valueOf(jsonObject.getLong("happenTime")));
                LinkerPush.reportEvent(id, bundle);
            } catch (JSONException e) {
                LogUtils.error(TAG, "reportCacheFail error");
            }
        }
        // `length` counts the entries read, not the events reported successfully.
        LogUtils.info(TAG, "reportCacheFail length:" + length + " consumeTime:" + (System.currentTimeMillis() - startTime));
    }
}
