package rcsgroup;

/**
 * Group states stored in rcs_groups.status. A restored group waits for its sync in state 34; a group
 * that has ended (quit, removed or dismissed) is in state 3 and takes no more messages.
 */
public final class GroupStatusUtils {
    public static final int STATUS_ENDED = 3;

    public static final int STATUS_RESTORED_SYNCING = 34;

    private GroupStatusUtils() {
    }

    public static boolean isInvalidStatus(int groupStatus) {
        return groupStatus == STATUS_ENDED;
    }
}
