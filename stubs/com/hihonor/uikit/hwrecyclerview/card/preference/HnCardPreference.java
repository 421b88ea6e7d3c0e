// Stand-in for the vendor UI kit's com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference: a Preference shown on a card.
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class HnCardPreference extends Preference {
    public HnCardPreference(Context context) {
        super(context);
    }

    public HnCardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
