package panel;

import java.util.List;

import attachment.PendingAttachment;

/**
 * The attachments of the message being written, as they come from outside the media picker (dropped
 * on the compose screen): the callback that takes them in.
 */
public final class AttachmentPanel {
    private AttachmentPanel() {
    }

    /** Takes the attachments into the message. */
    public interface AttachmentCallback {
        void onAttachmentsSelected(List<PendingAttachment> attachments);
    }
}
