package com.android.mms.attachment.ui;

import model.ConversationEntry;
import model.MediaPart;

/**
 * The row of the attachments of a message being written.
 */
public final class MultiAttachmentLayout {
    private MultiAttachmentLayout() {
    }

    /**
     * Told what the user does with the attachments shown.
     */
    public interface AttachmentListener {
        /** The row changed its content: it scrolls back to show it. */
        void onAttachmentScrollRequested();

        /** An attachment was tapped, to be shown in the given preview style. */
        boolean onAttachmentClicked(MediaPart part, int previewStyle);

        void onAttachmentInserted(MediaPart part, int requestCode);

        boolean onAttachmentLongClicked(ConversationEntry entry, int type);

        int getAttachmentCount();

        boolean isAttachmentSelectionEnabled();

        void onAttachmentDeleted(ConversationEntry entry, int type);
    }
}
