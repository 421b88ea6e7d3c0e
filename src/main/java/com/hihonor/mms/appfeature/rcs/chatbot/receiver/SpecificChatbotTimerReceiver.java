/*
 * On each timer broadcast, requests the specific chatbots on the shared MAAP worker executor. This
 * happens only while SpecificChatbotManager still holds its pending intent; when that intent is
 * null, the broadcast is logged and ignored.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.mms.appfeature.rcs.chatbot.ChatbotManager;
import com.hihonor.mms.appfeature.rcs.chatbot.MaapRequestImpl;
import com.hihonor.mms.appfeature.rcs.chatbot.SpecificChatbotManager;

import app.media.LogUtils;

/**
 * 定时触发请求指定的chatbot
 */
public class SpecificChatbotTimerReceiver extends BroadcastReceiver {

    private static final String TAG = "SpecificChatbotTimerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logVerbose(TAG, "SpecificChatbotTimerReceiver onReceive");
        if (SpecificChatbotManager.getInstance().getSpecificChatbotPendingIntent() == null) {
            LogUtils.logVerbose(TAG, "SpecificChatbotPendingIntent == null");
            return;
        }
        // Hands the request to a worker thread so onReceive returns promptly on the main thread.
        MaapRequestImpl.getInstance()
            .getThreadTool()
            .execute(new Runnable() {
                @Override
                public void run() {
                    ChatbotManager.getInstance().requestSpecificChatbots();
                }
            });
    }
}
