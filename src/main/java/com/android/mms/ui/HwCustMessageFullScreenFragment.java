/*
 * Default hook for the full-screen message editor: both constructors ignore their arguments and
 * the input filter factory hands back the filter it was given.
 */
package com.android.mms.ui;

import android.content.Context;
import android.text.InputFilter;

import com.hihonor.mms.ui.EditTextWithSmiley;

public class HwCustMessageFullScreenFragment {
    public HwCustMessageFullScreenFragment() {
    }

    public HwCustMessageFullScreenFragment(Context context) {
    }

    public InputFilter createInputFilter(EditTextWithSmiley edittextwithsmiley, InputFilter src) {
        return src;
    }
}
