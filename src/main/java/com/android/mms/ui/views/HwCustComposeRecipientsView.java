/*
 * Default hooks for the compose screen's recipient area: the title and editor methods leave the
 * passed views untouched, and both queries answer false.
 */
package com.android.mms.ui.views;

import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.mms.ui.HwRecipientsEditor;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import compose.TitleState;

public class HwCustComposeRecipientsView {
    public void updateTitle(TitleState state, View view) {
    }

    public void hideRecipientEditorForReportSpam(HwRecipientsEditor recipientsEditor,
            LinearLayout modeButtonContainer, HwImageView addContactBtn, View view) {
    }

    /**
     * Always false here, whatever state is passed.
     */
    public boolean isReportSpamRecipientEditorHidden(TitleState state) {
        return false;
    }

    public void checkUpdateTitle(HwRecipientsEditor recipientsEditor, int id,
            TitleState checkedState) {
    }

    public boolean getIsTitleChangeWhenRecipientsChange() {
        return false;
    }
}
