package com.android.rcs.ui;

import android.net.Uri;

/**
 * Addresses of the RCS provider that the group screens watch.
 */
public final class RcsConstants {
    /**
     * Notified when the RCS service has synced the groups.
     */
    public static final Uri GROUP_SYNC_URI = Uri.parse("content://rcsim/group_sync");

    private RcsConstants() {
    }
}
