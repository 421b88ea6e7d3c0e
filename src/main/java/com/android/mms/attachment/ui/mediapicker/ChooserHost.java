package com.android.mms.attachment.ui.mediapicker;

import android.app.Activity;

import attachment.PendingAttachment;

/**
 * The media picker as its choosers see it: the page it is on, and where the media they pick go.
 */
public interface ChooserHost {
    Activity getActivity();

    /**
     * True while the picker collects several media before they are added together.
     */
    boolean isMultiSelect();

    /**
     * A chooser asks the compose screen for an action: 1001 opens the system picker for more media,
     * 1002 toggles the media of a grid cell.
     */
    void notifyAction(int action, PendingAttachment attachment);

    /**
     * Shows the media in a viewer.
     */
    void openMedia(PendingAttachment attachment);

    /**
     * Adds the media to the message, or to the selection while more are picked.
     */
    void addMediaAttachment(PendingAttachment attachment, boolean hasSelection);

    /**
     * The chooser's selection changed: the action bar shows it again.
     */
    void refreshChooser();
}
