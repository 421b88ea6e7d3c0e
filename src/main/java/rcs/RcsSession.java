package rcs;

/**
 * The RCS side of a message notification: what kind of RCS message it is (0 when the
 * notification is not an RCS one), who sent it and the conversation's address.
 */
public class RcsSession {
    private final int type;

    private final String sender;

    private final String address;

    public RcsSession() {
        this(0, null, null);
    }

    public RcsSession(int type, String sender, String address) {
        this.type = type;
        this.sender = sender;
        this.address = address;
    }

    /** The notification is of an RCS message. */
    public boolean isRcsMessage() {
        return type != 0;
    }
}
