package com.hihonor.mms.ui;

/**
 * Told when a list enters and leaves edit (selection) mode, and asked how many entries a
 * selection covers. A listener that has nothing to do on a mode change keeps the defaults.
 */
public interface ConversationListListener extends CountingInterface {
    default void onEnterEditMode() {
        // nothing to update when the list enters edit mode
    }

    default void onExitEditMode() {
        // nothing to update when the list leaves edit mode
    }

    /**
     * How many entries the selected ids stand for; each id counts once unless the listener knows
     * better.
     */
    @Override
    default int countEntries(Long[] ids, boolean refreshNow) {
        return ids == null ? 0 : ids.length;
    }
}
