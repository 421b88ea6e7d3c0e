// Stand-in for the vendor platform SDK's com.hihonor.android.widget.HwCutoutUtil: the rotation of the
// display that the context shows on (Surface.ROTATION_0 .. ROTATION_270).
package com.hihonor.android.widget;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class HwCutoutUtil {
    public static int getDisplayRotate(Context context) {
        if (context == null) {
            return Surface.ROTATION_0;
        }
        WindowManager wm = context.getSystemService(WindowManager.class);
        Display display = wm == null ? null : wm.getDefaultDisplay();
        return display == null ? Surface.ROTATION_0 : display.getRotation();
    }
}
