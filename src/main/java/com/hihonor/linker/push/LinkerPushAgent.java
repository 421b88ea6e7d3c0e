/*
 * Keeps the context and parse callback handed to `init`, and decides when to fetch a push token so
 * the result can be passed to the IpMsgProcessor. `getTokenAsync` uses the stored context for the
 * support check in `LinkerPush`, so `init` must run first; otherwise the check returns false and
 * nothing is fetched. A fetch happens only when Linker is attached and the current user id is 0.
 * `LinkerPushService` reads the parse callback through `getCallback` when it handles incoming
 * messages. Public entry points catch failures and pass them to `ExceptionReport` instead of
 * throwing.
 */
package com.hihonor.linker.push;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IIpMsgProcessor;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.hihonor.linker.utils.ExceptionReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pushsdk.ResultCallback;

/**
 * push代理类
 *
 */
public class LinkerPushAgent {
    private static final String TAG = "LinkerPushAgent";
    /**
     * The user id treated as the owner. It is also the fallback when reflective lookup fails, so a
     * failed lookup counts as the owner.
     */
    private static final int USER_OWNER = 0;

    private Context context;
    /**
     * Set to true only after a token has been handed to the processor, and back to false on a
     * failed fetch. It is written from the push client's callback.
     */
    private boolean isGetTokenSuccess;
    /**
     * Volatile so a callback set by `init` is visible to the service's background thread that
     * reads it through `getCallback`.
     */
    private volatile IIpMsgProcessor.IParseCallback callback;

    private LinkerPushAgent() {
    }

    public static LinkerPushAgent getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param callback 回调
     */
    public void init(@NonNull Context context, IIpMsgProcessor.IParseCallback callback) {
        // A null context raises an exception that is caught straight away and reported. Both
        // fields then keep their previous values.
        try {
            if (context == null) {
                throw new NullPointerException("context is marked non-null but is null");
            }
            this.context = context;
            this.callback = callback;
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
    }

    /**
     * 获取token
     *
     * @param appId 应用Id
     * @param forceRefresh 是否强制刷新token
     */
    public void getTokenAsync(String appId, String forceRefresh) {
        try {
            // If `init` was never called, the context is null and this returns false without
            // caching, so a later call after `init` can still succeed.
            boolean isSupport = LinkerPush.getInstance().isSupport(context);
            Log.i(TAG, "init isSupport:" + isSupport);
            if (!isSupport) {
                Log.i(TAG, "getTokenAsync,not support");
                return;
            }

            // Fetches unless `forceRefresh` is exactly "false" and a fetch has already succeeded.
            // For example, "true", null or "FALSE" always fetch, while "false" after a success
            // falls through to the "has success" log.
            if (!Boolean.FALSE.toString().equals(forceRefresh) || !isGetTokenSuccess) {
                // 防止多次请求token
                LinkerPushService.initSuccess();
                boolean isOwner = isCurrentOwnerUser();
                Log.i(TAG, "getTokenAsync,isAttached:" + Linker.getInstance().isAttached() + ",isCurrentOwnerUser:"
                    + isOwner);
                // `isAttached` is read again here, so it can differ from the value just logged.
                if (Linker.getInstance().isAttached() && isOwner) {
                    Log.i(TAG, "getTokenAsync");
                    LinkerPush.getInstance().getToken(new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String token) {
                            Log.i(TAG, "getToken onSuccess");
                            IProcessorFactory factory = Linker.getInstance().pendProcessorFactory();
                            // The success flag is left unchanged here, so if it was false, a later
                            // non-forced call will try again.
                            if (factory == null || factory.getIpMsgProcessor() == null) {
                                Log.w(TAG, "onToken: processor factory is null");
                                return;
                            }
                            isGetTokenSuccess = true;
                            factory.getIpMsgProcessor().onToken(token, null);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            isGetTokenSuccess = false;
                            Log.w(TAG, "getToken onFailure,error:" + errorCode + ",errorMsg:" + errorMsg);
                        }
                    });
                }
            } else {
                Log.i(TAG, "getTokenAsync,has success");
            }
        } catch (Throwable e) {
            ExceptionReport.reportException(e);
        }
    }

    /**
     * 删除token
     *
     * @param appId 应用Id
     * @param scope 使用范围
     */
    public void deleteToken(String appId, String scope) {
        // The outcome is only logged; callers of this method get no result.
        LinkerPush.getInstance().deleteToken(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "delete push token");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.w(TAG, "delete push token fail");
            }
        });
    }

    public IIpMsgProcessor.IParseCallback getCallback() {
        return callback;
    }

    /**
     * Calls `Context.getUserId` through reflection. `ExceptionReport` catches any exception, logs
     * it and returns `USER_OWNER`; this includes a failed unboxing of the result. Errors are not
     * caught here.
     */
    private int getUserIdFromContext() {
        int userId = USER_OWNER;
        try {
            Method method = Context.class.getMethod("getUserId");
            userId = (int) method.invoke(context);
        } catch (NoSuchMethodException exception) {
            Log.e(TAG, "getUserIdFromContext NoSuchMethodException:" + exception.getMessage());
        } catch (SecurityException secExp) {
            Log.e(TAG, "getUserIdFromContext SecurityException:" + secExp.getMessage());
        } catch (InvocationTargetException targetExp) {
            Log.e(TAG, "getUserIdFromContext InvocationTargetException:" + targetExp.getMessage());
        } catch (IllegalAccessException illegalExp) {
            Log.e(TAG, "getUserIdFromContext IllegalAccessException:" + illegalExp.getMessage());
        } catch (Exception exception) {
            Log.e(TAG, "getUserIdFromContext Exception:" + exception.getMessage());
        }
        return userId;
    }

    /**
     * Errors that escape `getUserIdFromContext` are reported and treated as "not the owner", which
     * blocks the fetch. Exceptions inside it count as the owner.
     */
    private boolean isCurrentOwnerUser() {
        try {
            return getUserIdFromContext() == USER_OWNER;
        } catch (Throwable exp) {
            ExceptionReport.reportException(exp);
        }
        return false;
    }

    private static class SingletonHolder {
        private static final LinkerPushAgent INSTANCE = new LinkerPushAgent();
    }
}
