package app.media;

/**
 * What the app holds of the RCS service's state while it is bound: the user's switch as last told
 * and whether the chats were set to send over RCS; unbinding the service resets it.
 */
public class ServiceStateHelper {
    /** The switch state before the service tells one. */
    public static final int SWITCH_UNKNOWN = -1;
    private static final ServiceStateHelper INSTANCE = new ServiceStateHelper();

    private volatile int rcsSwitchStatus = SWITCH_UNKNOWN;
    private volatile boolean rcsMode;

    public static ServiceStateHelper getInstance() {
        return INSTANCE;
    }

    public int getRcsSwitchStatus() {
        return rcsSwitchStatus;
    }

    public void setRcsSwitchStatus(int rcsSwitchStatus) {
        this.rcsSwitchStatus = rcsSwitchStatus;
    }

    public boolean isRcsMode() {
        return rcsMode;
    }

    public void setRcsMode(boolean rcsMode) {
        this.rcsMode = rcsMode;
    }

    /** Forgets the state told by the service, as when it is unbound. */
    public void resetStaticFlags() {
        rcsSwitchStatus = SWITCH_UNKNOWN;
        rcsMode = false;
    }
}
