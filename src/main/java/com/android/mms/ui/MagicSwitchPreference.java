package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.android.mms.ui.views.MagicCardSwitchPreference;

/**
 * The switch preference of the settings pages, under the name the smart archive settings use: the
 * card switch preference. It adds nothing to it.
 */
public class MagicSwitchPreference extends MagicCardSwitchPreference {
    public MagicSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
