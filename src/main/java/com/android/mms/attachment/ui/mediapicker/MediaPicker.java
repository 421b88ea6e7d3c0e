package com.android.mms.attachment.ui.mediapicker;

import android.content.Context;

/**
 * A media picker that offers only the choosers of the media types given (MediaPickerView's
 * MEDIA_TYPE_ bits).
 */
public class MediaPicker extends MediaPickerView {
    public MediaPicker() {
        super(MEDIA_TYPE_ALL);
    }

    public MediaPicker(Context context, int supportedTypes) {
        super(supportedTypes);
    }
}
