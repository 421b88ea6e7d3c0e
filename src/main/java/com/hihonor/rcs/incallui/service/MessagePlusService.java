package com.hihonor.rcs.incallui.service;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The texts sent from the message app while the in-call message screen may show them: the uris
 * of the sent texts, each once.
 */
public final class MessagePlusService {
    private static final List<String> SMS_URIS = new CopyOnWriteArrayList<>();

    private MessagePlusService() {
    }

    public static void addToSmsUriList(String uri) {
        if (!TextUtils.isEmpty(uri) && !SMS_URIS.contains(uri)) {
            SMS_URIS.add(uri);
        }
    }
}
