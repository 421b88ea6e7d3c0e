package com.android.mms.attachment.ui.mediapicker;

/**
 * Default hooks of the files chooser: slides are not rendered and the subject line is not offered;
 * HwCustOthersMediaChooserImpl reads both from the configuration.
 */
public class HwCustOthersMediaChooser {
    public boolean getSupportMmsRenderingSlide() {
        return false;
    }

    public boolean isNormalUiSupportMmsSubject() {
        return false;
    }
}
