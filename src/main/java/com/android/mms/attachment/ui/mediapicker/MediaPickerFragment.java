package com.android.mms.attachment.ui.mediapicker;

/**
 * A chooser that holds the other choosers of the media picker and takes what they pick: the media
 * picker itself (MediaPickerView). It adds nothing to its base.
 */
public abstract class MediaPickerFragment extends MediaChooserBase implements ChooserHost {
}
