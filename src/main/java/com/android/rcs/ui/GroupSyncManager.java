package com.android.rcs.ui;

import android.content.Context;

import localsearch.SearchJob;

/**
 * The group search and member cache of the group list, under the name the list uses; the work is
 * RcsGroupSearchDataLoader's.
 */
public class GroupSyncManager extends RcsGroupSearchDataLoader {
    public GroupSyncManager(Context context, SearchJob.SearchJobListener listener) {
        super(context, listener);
    }

    /**
     * A search is still waiting or running, so a newer keyword has to wait for its result.
     */
    public boolean hasUnfinishedJob() {
        return isBusy();
    }
}
