package com.hihonor.rcs.chatbot.message;

import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.rcs.chatbot.message.suggestions.actions.compose.ComposeRecordingMessage;
import com.hihonor.rcs.chatbot.message.suggestions.actions.compose.ComposeTextMessage;
import com.hihonor.rcs.chatbot.message.suggestions.actions.settings.DisableAnonymization;
import com.hihonor.rcs.chatbot.message.suggestions.actions.settings.EnableDisplayedNotifications;

/**
 * Callbacks for suggestion actions. Compose and settings actions arrive as their own types.
 * Location and device-info callbacks get the whole Suggestion, so they must read what they need
 * from it. The last callback takes no argument.
 */
public interface ChatbotAction {
    /**
     * Notify compose text action
     *
     * @param action ComposeTextMessage
     */
    void onComposeText(ComposeTextMessage action);

    /**
     * Notify compose recording action
     *
     * @param action ComposeRecordingMessage
     */
    void onComposeRecording(ComposeRecordingMessage action);

    /**
     * Notify Send location action
     *
     * @param action Suggestion
     */
    void onSendLocation(Suggestion action);

    /**
     * Notify show location action
     *
     * @param action Suggestion
     */
    void onShowLocation(Suggestion action);

    /**
     * Notify Send device info action
     *
     * @param action Suggestion
     */
    void onSendDeviceInfo(Suggestion action);

    /**
     * Notify Enable displayed notifications action
     *
     * @param action EnableDisplayedNotifications
     */
    void onEnableDisplayedNotifications(EnableDisplayedNotifications action);

    /**
     * Notify Disable anonymization action
     *
     * @param action DisableAnonymization
     */
    void onDisableAnonymization(DisableAnonymization action);

    /**
     * Notify not find activity
     */
    void onNotFindActivity();
}
