/*
 * Holds a process-wide push agent. Once init has supplied a context and a parse callback, it can
 * request a push token on a background thread, pass the token to the IP message processor, and
 * delete tokens on request. A token is requested only when the linker is enabled and the device's
 * current user is user 0. The push service later reads the parse callback stored here when it
 * parses incoming messages. Calls made before init return at once, because context is still null.
 */
package com.huawei.linker.push;

import android.content.Context;
import android.util.Log;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.linker.entry.ContextUtils;
import com.huawei.linker.entry.Linker;
import com.huawei.linker.entry.api.IIpMsgProcessor;
import com.huawei.linker.utils.OsUtils;
import com.huawei.linker.utils.ThreadUtils;

import java.util.Locale;

import lombok.NonNull;

/**
 * @description LinkerPushAgent
 */
public class LinkerPushAgent {
    private static final String TAG = "LinkerPushAgent";

    private static final String HW_FLAVOR = "Huawei";

    /**
     * Set by init. While it is null, getTokenAsync and deleteToken return immediately.
     */
    private Context context;

    /**
     * Volatile because init writes it on the caller's thread, while push handling reads it through
     * getCallback on background threads.
     */
    private volatile IIpMsgProcessor.IParseCallback callback;

    /**
     * getInstance
     *
     * @return LinkerPushAgent
     */
    public static LinkerPushAgent getInstance() {
        return LinkerPushAgent.SingletonHolder.INSTANCE;
    }

    /**
     * init
     *
     * @param context context
     * @param callback callback
     */
    public void init(@NonNull Context context, IIpMsgProcessor.IParseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * OsUtils.isOsMagicSixMore() chooses which of the two ActivityManagerEx classes is asked for
     * the current user. Either way, the result is true only for user 0.
     */
    private boolean isCurrentOwnerUser() {
        // user 0 is the owner user
        return (OsUtils.isOsMagicSixMore())
                ? com.hihonor.android.app.ActivityManagerEx.getCurrentUser() == 0
                : ActivityManagerEx.getCurrentUser() == 0;
    }

    /**
     * getTokenAsync
     *
     * @param appId appId
     * @param scope scope
     */
    public void getTokenAsync(String appId, String scope) {
        if (context == null) {
            return;
        }
        if (!Linker.getInstance().isLinkerEnabled() || !isCurrentOwnerUser()) {
            return;
        }
        Log.d(TAG, String.format(Locale.ENGLISH, "get token with appid:%s scope:%s", appId, scope));
        ThreadUtils.runOnThread(() -> {
            try {
                // The token request runs on this background thread. An ApiException from it is
                // caught below and only logged, so the caller never receives a failure signal.
                String newToken = HmsInstanceId.getInstance(ContextUtils.getHostContext()).getToken(appId, scope);
                // The owner check runs again after the token request returns, so a user switch
                // during the request stops the token from being delivered.
                if (!isCurrentOwnerUser()) {
                    Log.i(TAG, "current is not owner user.");
                    return;
                }
                if (Linker.getInstance().getProcessorFactory() != null) {
                    Log.i(TAG, "get newToken");
                    Linker.getInstance().getProcessorFactory().getIpMsgProcessor().onToken(newToken, null);
                } else {
                    Log.w(TAG, "onToken: processor factory is null");
                }

                // Runs after token delivery, even when the processor factory is null. It is
                // skipped if getToken throws or the second owner check fails.
                HmsMessaging.getInstance(ContextUtils.getHostContext()).turnOffPush();
            } catch (ApiException e) {
                Log.w(TAG, "LinkerPushAgent getToken, get token failed.");
            }
        }, ThreadUtils.ThreadType.BACKGROUND_THREAD);
    }

    /**
     * deleteToken
     *
     * @param appId appId
     * @param scope scope
     */
    public void deleteToken(String appId, String scope) {
        if (context == null) {
            return;
        }

        // Unlike getTokenAsync, deletion does not depend on the linker being enabled or on the
        // current user being the owner.
        Log.i(TAG, "LinkerPushAgent deleteToken, Start to delete token.");
        ThreadUtils.runOnThread(() -> {
            try {
                HmsInstanceId.getInstance(context).deleteToken(appId, scope);
            } catch (ApiException e) {
                Log.w(TAG, "LinkerPushAgent deleteToken, delete token failed.");
            }
        }, ThreadUtils.ThreadType.BACKGROUND_THREAD);
    }

    public IIpMsgProcessor.IParseCallback getCallback() {
        return callback;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization guarantees it is created once across threads.
     */
    private static class SingletonHolder {
        private static final LinkerPushAgent INSTANCE = new LinkerPushAgent();
    }

    private LinkerPushAgent() {
    }
}
