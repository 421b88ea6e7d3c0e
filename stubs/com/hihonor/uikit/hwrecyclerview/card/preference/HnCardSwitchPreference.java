// Stand-in for the vendor UI kit's com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference: a SwitchPreference shown on a card.
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

public class HnCardSwitchPreference extends SwitchPreference {
    public HnCardSwitchPreference(Context context) {
        super(context);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
