// Stand-in for the vendor UI kit's com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter:
// the androidx adapter of a preference screen.
package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.annotation.SuppressLint;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;

@SuppressLint("RestrictedApi")
public class HnCardPreferenceGroupAdapter extends PreferenceGroupAdapter {
    public HnCardPreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
    }
}
