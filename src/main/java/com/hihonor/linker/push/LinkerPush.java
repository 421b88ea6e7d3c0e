/*
 * Wraps the push client behind a single shared instance: it checks push support once and caches
 * the answer, initializes the client on the first positive check, and relays token fetch and
 * delete results to the caller's callbacks. Tokens and statistics events go to processors taken
 * from `Linker`'s `pendProcessorFactory`. They are dropped with a warning when the factory or the
 * needed processor is missing.
 */
package com.hihonor.linker.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IProcessorFactory;

import pushsdk.PushClient;
import pushsdk.ResultCallback;

/**
 * 推送封装类
 *
 */
public class LinkerPush {
    private static final String TAG = "HonorPush";

    /**
     * Boxed so that null means "not yet checked". After the first check with a non-null context,
     * the true or false result is kept for the life of the instance and is never reset.
     */
    private Boolean isSupport;

    private LinkerPush() {
    }

    /**
     * The holder class is loaded on the first call, so the JVM builds the instance lazily and
     * exactly once, even under concurrent calls.
     */
    public static LinkerPush getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 判断push是否可用。
     *
     * 注意：该方法不能放在主线程（UI Thread）直接调用。
     *
     * @param context 上下文
     * @return push是否可用
     */
    @WorkerThread
    public synchronized boolean isSupport(Context context) {
        // Returns early without caching, so a later call that has a real context still runs the
        // support check.
        if (context == null) {
            return false;
        }
        // Together with `synchronized`, the cache makes concurrent first callers share one
        // `checkSupport` call instead of racing.
        if (isSupport != null) {
            return isSupport;
        }
        isSupport = PushClient.getInstance().checkSupport(context);
        // The client is initialized only on the first check that finds support; later calls return
        // from the cache before reaching this point.
        if (isSupport) {
            PushClient.getInstance().init(context, true);
        }
        return isSupport;
    }



    /**
     * 删除token
     *
     * @param callBack 回调
     */
    public void deleteToken(final ResultCallback<Void> callBack) {
        Log.i(TAG, "deleteToken begin");
        // Wraps the caller's callback so that a null `callBack` is tolerated; both outcomes are
        // still logged.
        PushClient.getInstance().deleteToken(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "deleteToken push token");
                if (callBack != null) {
                    callBack.onSuccess(aVoid);
                } else {
                    Log.w(TAG, "deleteToken Success,callback is null");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.w(TAG, "deleteToken push token fail");
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg);
                } else {
                    Log.w(TAG, "deleteToken fail,callback is null");
                }
            }
        });
    }

    /**
     * 上报token
     *
     * @param token token
     */
    public synchronized void reportToken(String token) {
        // There is no retry: if the factory or processor is absent, this token is lost.
        IProcessorFactory factory = Linker.getInstance().pendProcessorFactory();
        if (factory == null || factory.getIpMsgProcessor() == null) {
            Log.w(TAG, "reportToken,processor is null");
            return;
        }
        factory.getIpMsgProcessor().onToken(token, null);
    }

    /**
     * 获取token
     *
     * @param callBack 回调
     */
    public void getToken(final ResultCallback<String> callBack) {
        Log.i(TAG, "getToken begin");
        PushClient.getInstance().getToken(new ResultCallback<String>() {
            @Override
            public void onSuccess(String appToken) {
                // The statistics event is sent before the caller's callback runs, so it is
                // recorded even when `callBack` is null.
                reportEvent("sm_push_token_register_success");
                if (callBack != null) {
                    callBack.onSuccess(appToken);
                } else {
                    Log.w(TAG, "getToken Success,callback is null");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                reportEvent("sm_push_token_register_failed");
                Log.w(TAG, "get push token synchronize fail");
                if (callBack != null) {
                    callBack.onFailure(errorCode, errorMsg);
                } else {
                    Log.w(TAG, "getToken fail,callback is null");
                }
            }
        });
    }

    /**
     * Static synchronized methods lock on the class object, which is a separate lock from the
     * instance lock held by `isSupport` and `reportToken`.
     */
    public static synchronized void reportEvent(String eventId) {
        reportEvent(eventId, null);
    }

    public static synchronized void reportEvent(String eventId, Bundle body) {
        IProcessorFactory factory = Linker.getInstance().pendProcessorFactory();
        if (factory == null || factory.getStatisticsEventProcessor() == null) {
            Log.w(TAG, "reportEvent,processor is null");
            return;
        }
        // The body is null when the one-argument overload is used.
        factory.getStatisticsEventProcessor().onEvent(eventId, null, body);
    }

    private static class SingletonHolder {
        private static final LinkerPush INSTANCE = new LinkerPush();
    }
}
