// Stand-in for the vendor platform SDK's com.hihonor.android.widget.appbar.HwExpandedAppbarController:
// holds the expanded app bar (the big-title header above a list) of a screen.
package com.hihonor.android.widget.appbar;

import android.view.View;

public class HwExpandedAppbarController {
    private final View appbar;

    public HwExpandedAppbarController(View appbar) {
        this.appbar = appbar;
    }

    public View getAppbar() {
        return appbar;
    }
}
