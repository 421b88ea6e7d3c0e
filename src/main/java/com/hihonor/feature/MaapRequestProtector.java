package com.hihonor.feature;

import android.os.Bundle;
import app.rcs.api.ChatbotListFeature;
import app.rcs.api.ChatbotRequestCallback;
import com.hihonor.featurelayer.IFeature;

/**
 * Fallback used when the RCS feature cannot be loaded: without the RCS service nothing is done, and every question is answered no (false, 0, null or empty).
 */
public class MaapRequestProtector implements ChatbotListFeature {
    @Override
    public void requestChatbot(String serviceId, ChatbotRequestCallback callback) {
    }

    @Override
    public void requestChatbotList(Bundle searchData, ChatbotRequestCallback callback) {
    }

    @Override
    public void requestRecommendChatbotList(ChatbotRequestCallback callback) {
    }
}
