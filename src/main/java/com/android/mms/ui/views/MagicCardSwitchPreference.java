/*
 * Card-style switch preference whose bound row has its click flags turned off through
 * AccessibilityUtils, and whose click handler does nothing.
 */
package com.android.mms.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import com.android.mms.util.AccessibilityUtils;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference;

public class MagicCardSwitchPreference extends HnCardSwitchPreference {
    public MagicCardSwitchPreference(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MagicCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MagicCardSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicCardSwitchPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // A null holder skips the whole bind, including the superclass's.
        if (holder == null) {
            return;
        }
        super.onBindViewHolder(holder);
        // Runs after the superclass has bound the row and acts on the holder's root itemView.
        AccessibilityUtils.disableClickFlags(
                holder.itemView, 1);
    }

    // Does nothing on click.
    @Override
    protected void onClick() {

    }
}
