package com.hihonor.rcs.chatbot.message.suggestions.actions.settings;

/**
 * Asks the user to send displayed (read) notifications to the chatbot.
 */
public class EnableDisplayedNotifications {
}
