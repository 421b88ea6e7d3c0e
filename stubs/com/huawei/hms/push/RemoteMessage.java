package com.huawei.hms.push;

/**
 * Stand-in for a message of the phone's mobile services push (outside library, not built here):
 * its id and its data.
 */
public class RemoteMessage {
    private final String messageId;

    private final String data;

    public RemoteMessage(String messageId, String data) {
        this.messageId = messageId;
        this.data = data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getData() {
        return data;
    }
}
