package com.hihonor.mms.ui;

/**
 * A recipient chip of HwRecipientsEditor, as its edit dialog sees it.
 */
public interface EditDialogCallback {
    /**
     * The contact name the chip shows, or null for a bare number.
     */
    String getName();
}
