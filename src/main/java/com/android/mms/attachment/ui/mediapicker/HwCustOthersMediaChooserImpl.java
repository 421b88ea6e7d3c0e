/*
 * Answers two chooser queries from config: slide rendering support comes from the custom config,
 * and subject support in the normal UI comes from MmsConfig.
 */
package com.android.mms.attachment.ui.mediapicker;

import com.android.mms.HwCustMmsConfigImpl;
import com.android.mms.MmsConfig;

public class HwCustOthersMediaChooserImpl extends HwCustOthersMediaChooser {
    @Override
    public boolean getSupportMmsRenderingSlide() {
        return HwCustMmsConfigImpl.getSupportMmsRenderingSlide();
    }

    @Override
    public boolean isNormalUiSupportMmsSubject() {
        // Passes true as the default for this key.
        return MmsConfig.getBoolean("addSubjectForNormalUI", true);
    }
}
