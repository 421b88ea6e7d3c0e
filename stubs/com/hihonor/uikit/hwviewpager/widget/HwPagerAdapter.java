// Stand-in for the vendor UI kit's com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter: the androidx
// PagerAdapter.
package com.hihonor.uikit.hwviewpager.widget;

import androidx.viewpager.widget.PagerAdapter;

public abstract class HwPagerAdapter extends PagerAdapter {
}
