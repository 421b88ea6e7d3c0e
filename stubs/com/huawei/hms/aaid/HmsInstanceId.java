package com.huawei.hms.aaid;

import com.huawei.hms.common.ApiException;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push token service of the phone's mobile services (outside program, not built
 * here). No push server is reached: each app id and scope gets a token of the stand-in's own, the
 * same one until it is deleted. A call without an app id fails with {@link #ERROR_ARGUMENTS_INVALID}.
 */
public final class HmsInstanceId {
    public static final int ERROR_ARGUMENTS_INVALID = 907135000;

    private static HmsInstanceId instance;

    private final Map<String, String> tokens = new HashMap<>();

    private HmsInstanceId() {
    }

    public static synchronized HmsInstanceId getInstance(Context context) {
        if (instance == null) {
            instance = new HmsInstanceId();
        }
        return instance;
    }

    public synchronized String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(ERROR_ARGUMENTS_INVALID, "app id is empty");
        }
        return tokens.computeIfAbsent(appId + "/" + scope, key -> UUID.randomUUID().toString());
    }

    public synchronized void deleteToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(ERROR_ARGUMENTS_INVALID, "app id is empty");
        }
        tokens.remove(appId + "/" + scope);
    }
}
