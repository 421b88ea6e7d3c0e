package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The message and name editors: an edit text whose input filters count smileys and other
 * characters the way a message does (see HwCustRichMessageEditor.createInputFilter).
 */
public class EditTextWithSmiley extends EditText {
    public EditTextWithSmiley(Context context) {
        super(context);
    }

    public EditTextWithSmiley(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithSmiley(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
