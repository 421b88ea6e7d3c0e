package com.hihonor.rcs.chatbot.message.suggestions.replies;

import com.hihonor.rcs.chatbot.message.suggestions.BaseSuggestion;

/**
 * A suggested reply: the displayText and postback keys of BaseSuggestion, sent back to the chatbot
 * when tapped.
 */
public class Reply extends BaseSuggestion {
}
