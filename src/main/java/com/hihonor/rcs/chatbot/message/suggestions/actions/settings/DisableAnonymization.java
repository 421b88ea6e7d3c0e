package com.hihonor.rcs.chatbot.message.suggestions.actions.settings;

/**
 * Asks the user to let the chatbot see the real number instead of an anonymous one.
 */
public class DisableAnonymization {
}
