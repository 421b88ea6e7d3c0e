/*
 * Lists AUDIO and VIDEO string constants, each equal to its own name.
 */
package com.hihonor.rcs.chatbot.message.suggestions.actions.compose;

public interface Type {
    String AUDIO = "AUDIO";
    String VIDEO = "VIDEO";

    void setType();
}
