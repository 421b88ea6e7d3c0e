/*
 * A preference whose summary can hold tappable links. Each time it binds, it removes the
 * checked-change listener from a CompoundButton in its row and sets LinkMovementMethod on the
 * summary view. All four constructors pass straight through to Preference.
 */
package com.dortavia.setting;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class AgreementTextPreference extends Preference {
    private static final String TAG = "AgreementTextPreference";

    public AgreementTextPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AgreementTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AgreementTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgreementTextPreference(Context context) {
        super(context);
    }

    /**
     * Walks the views depth first. On finding a CompoundButton, it clears that button's listener
     * and stops scanning the current group; a return from a nested call still lets the outer loop
     * go on.
     */
    private void clearListenerInViewGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof CompoundButton) {
                ((CompoundButton) childView).setOnCheckedChangeListener(null);
                return;
            }
            if (childView instanceof ViewGroup) {
                clearListenerInViewGroup((ViewGroup) childView);
            } else {
                CspLog.log(TAG, "childView is not ViewGroup");
            }
        }
    }

    /**
     * Expects the layout to provide android.R.id.summary as an HwTextView, or the cast throws.
     * Without LinkMovementMethod, taps on clickable spans in the summary would not reach them.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        View container = holder.itemView;
        if (container instanceof ViewGroup) {
            clearListenerInViewGroup((ViewGroup) container);
        }
        HwTextView textView = (HwTextView) container.findViewById(android.R.id.summary);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        super.onBindViewHolder(holder);
    }
}
