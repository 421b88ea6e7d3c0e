/*
 * Supplies default recipient-editor hooks: the check reports no excess, formatting yields an empty
 * string, and the other hooks ignore their arguments.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.text.Editable;

/**
 * Customization hooks for {@link HwRecipientsEditor}; the default implementation does nothing.
 */
public class HwCustHwRecipientsEditor {
    public boolean hasNumberExceeds(Context context, String number) {
        // Returning false means no number is flagged as exceeding a limit.
        return false;
    }

    public void showToastForExceededNumber(Context context) {
    }

    public void afterTextChanged(Context context, Editable editable, HwRecipientsEditor hwRecipientsEditor) {
    }

    public String formatInvalidNumbersAndEmails(HwRecipientsEditor hwRecipientsEditor, boolean isRecipients, StringBuilder sb) {
        // The builder and flag are left untouched, so nothing is appended.
        return "";
    }

    public void handleTextChanged(Context context, Editable editable) {
    }

    public void handleInvalidRecipient(HwRecipientsEditor hwRecipientsEditor) {
    }

    /**
     * The callback is never invoked, so no edit result is delivered.
     */
    public void showEditDialog(Context context, HwRecipientsEditor hwRecipientsEditor, EditDialogCallback editDialogCallback) {
    }
}
