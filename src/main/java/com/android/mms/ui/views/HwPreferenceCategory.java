/*
 * Preference category with no added behavior: both constructors pass their context, attributes
 * and, where given, default style attribute straight to PreferenceCategory.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

public class HwPreferenceCategory extends PreferenceCategory {
    public HwPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HwPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
