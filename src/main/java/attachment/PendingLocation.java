package attachment;

/**
 * A place picked on the map to be attached to a message; its file is the picture of the map that
 * shows it.
 */
public class PendingLocation extends PendingAttachment {
    public PendingLocation(int type) {
        super(type);
    }
}
