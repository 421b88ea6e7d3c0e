// Stand-in for the vendor UI kit's com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreferenceCategory: a PreferenceCategory, one card of preferences.
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

public class HnCardPreferenceCategory extends PreferenceCategory {
    public HnCardPreferenceCategory(Context context) {
        super(context);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
