package com.hihonor.rcs.service;

import android.os.Binder;
import android.text.TextUtils;

import com.hihonor.rcs.commonInterface.IfMsgplus;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's separate RCS service app (com.hihonor.rcsserviceapplication, the service the app binds
 * when "rcs_capability_provider" is "0"). It is plain, letting the code run: it hands out the chatbot directory and
 * chatbot information addresses from the carrier's provisioning values it is given ("ChatbotDirectory",
 * "BotinfoFQDNRoot"); it keeps the account that signs in (login, makeLogout) and answers the login state and number
 * from it; and it answers every other call of {@link IfMsgplus} with a plain default (0, false, "", an empty list or
 * map, null). The RCS work itself is the CaaS stand-in's.
 */
public class RcsServiceApp extends Binder {
    private static final Map<String, String> PROVISIONED = Map.of(
            "getChatbotDirectoryUrl", "ChatbotDirectory",
            "getChatbotInfoUrl", "BotinfoFQDNRoot");

    /** The number of the account registered, null while none is. */
    private volatile String account;

    public RcsServiceApp(Map<String, String> provisioning) {
        IfMsgplus service = (IfMsgplus) Proxy.newProxyInstance(IfMsgplus.class.getClassLoader(),
                new Class<?>[] {IfMsgplus.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    Class<?> type = method.getReturnType();
                    if ("asBinder".equals(name)) {
                        return this;
                    } else if ("equals".equals(name)) {
                        return proxy == args[0];
                    } else if ("hashCode".equals(name)) {
                        return System.identityHashCode(proxy);
                    } else if ("login".equals(name)) {
                        account = TextUtils.isEmpty((String) args[0]) ? null : (String) args[0];
                        return account == null ? 1 : 0;
                    } else if ("makeLogout".equals(name)) {
                        account = null;
                        return null;
                    } else if ("getLoginState".equals(name)) {
                        return account != null;
                    } else if ("getCurrentLoginUserNumber".equals(name)) {
                        return account == null ? "" : account;
                    } else if (PROVISIONED.containsKey(name)) {
                        return provisioning.getOrDefault(PROVISIONED.get(name), "");
                    } else if (type.isPrimitive() && type != void.class) {
                        return Array.get(Array.newInstance(type, 1), 0);
                    } else if (type == String.class) {
                        return "";
                    } else if (type == List.class) {
                        return Collections.emptyList();
                    }
                    return type == Map.class ? Collections.emptyMap() : null;
                });
        attachInterface(service, IfMsgplus.DESCRIPTOR);
    }
}
