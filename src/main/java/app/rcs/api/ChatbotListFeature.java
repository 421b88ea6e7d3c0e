/*
 * Starts chatbot lookups whose methods return void and take a ChatbotRequestCallback, so outcomes
 * are delivered to that callback rather than returned.
 */
package app.rcs.api;

import android.os.Bundle;

import com.hihonor.featurelayer.IFeature;

public interface ChatbotListFeature extends IFeature {

    void requestChatbot(String serviceId, ChatbotRequestCallback callback);

    void requestChatbotList(Bundle searchData, ChatbotRequestCallback callback);

    void requestRecommendChatbotList(ChatbotRequestCallback callback);
}
