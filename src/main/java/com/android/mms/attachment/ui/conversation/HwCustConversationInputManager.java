package com.android.mms.attachment.ui.conversation;

import com.android.mms.attachment.ui.mediapicker.MediaPickerView;

/**
 * Default hook of the conversation input: when the media picker is hidden by back, a chooser
 * left in its selection mode goes back to browsing.
 */
public class HwCustConversationInputManager {
    public void handleBackPressed(MediaPickerView picker) {
        if (picker != null && picker.getSelectedCount() > 0 && !picker.isActive()) {
            picker.clearSelection();
        }
    }
}
