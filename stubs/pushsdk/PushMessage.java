package pushsdk;

/**
 * Stand-in for a message of the phone's push SDK (outside library, not built here): its id and its
 * data.
 */
public class PushMessage {
    private final long msgId;

    private final String data;

    public PushMessage(long msgId, String data) {
        this.msgId = msgId;
        this.data = data;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getData() {
        return data;
    }
}
