/*
 * Exposes the chatbot list feature as one process-wide object that forwards each request to the
 * chatbot managers. Single-bot, list and recommendation requests go to ChatbotManager with their
 * arguments and callback unchanged, and so does the specific-bot refresh. Timer cancellation goes
 * to SpecificChatbotManager. It also lends out a small fixed thread pool that is built on first
 * use and kept for the life of the instance.
 */
package com.hihonor.mms.appfeature.rcs.chatbot;

import android.os.Bundle;

import app.rcs.api.ChatbotListFeature;
import app.rcs.api.ChatbotRequestCallback;

import app.media.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MaapRequestImpl
 */
public class MaapRequestImpl implements ChatbotListFeature {
    private static final String TAG = "MaapRequestImpl";

    private static final Object LOCK = new Object();

    private static final int REQUEST_THREAD_COUNT = 3;

    /**
     * Created on the first getInstance call while LOCK is held and never cleared, so every caller
     * shares this one instance.
     */
    private static MaapRequestImpl sMaapRequestImpl = null;

    private ExecutorService mThreadPool;

    /**
     * getInstance
     *
     * @return MaapRequestImpl
     */
    public static MaapRequestImpl getInstance() {
        synchronized (LOCK) {
            if (sMaapRequestImpl == null) {
                sMaapRequestImpl = new MaapRequestImpl();
            }
            return sMaapRequestImpl;
        }
    }

    /**
     * cancel the old SpecificChatbotTimer
     */
    public void cancelSpecificChatbotTimer() {
        SpecificChatbotManager.getInstance().cancelSpecificChatbotTimer();
    }

    /**
     * Creates a pool of REQUEST_THREAD_COUNT (3) worker threads on the first call and returns that
     * same pool on later calls; nothing in this class shuts it down.
     */
    public ExecutorService getThreadTool() {
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(REQUEST_THREAD_COUNT);
        }
        return mThreadPool;
    }

    @Override
    public void requestChatbot(String serviceId, ChatbotRequestCallback callback) {
        LogUtils.logVerbose(TAG, "requestChatbot");
        ChatbotManager.getInstance().requestChatbot(serviceId, callback);
    }

    @Override
    public void requestChatbotList(Bundle bundle, ChatbotRequestCallback callback) {
        LogUtils.logVerbose(TAG, "request chatbot list");
        ChatbotManager.getInstance().requestChatbotList(bundle, callback);
    }

    @Override
    public void requestRecommendChatbotList(ChatbotRequestCallback callback) {
        ChatbotManager.getInstance().requestRecommendChatbotList(callback);
    }

    /**
     * requestSpecificChatbotList
     */
    public void requestSpecificChatbotList() {
        ChatbotManager.getInstance().requestSpecificChatbots();
    }
}
