// Stand-in for the vendor platform SDK's com.hihonor.android.view.ViewEx.
package com.hihonor.android.view;

import android.graphics.Rect;
import android.view.View;

public class ViewEx {
    public static void getBoundsOnScreen(View view, Rect outRect, boolean clipToParent) {
        if (view != null && outRect != null) {
            view.getBoundsOnScreen(outRect, clipToParent);
        }
    }
}
