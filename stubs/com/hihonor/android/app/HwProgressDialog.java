// Stand-in for the vendor platform SDK's com.hihonor.android.app.HwProgressDialog: the Android
// ProgressDialog.
package com.hihonor.android.app;

import android.app.ProgressDialog;
import android.content.Context;

public class HwProgressDialog extends ProgressDialog {
    public HwProgressDialog(Context context) {
        super(context);
    }

    public HwProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
