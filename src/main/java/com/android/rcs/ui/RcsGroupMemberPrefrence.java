/*
 * Preference card that shows group members in a grid; the host supplies the grid's adapter through
 * setMemberAdapter, and each bind attaches it.
 */
package com.android.rcs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import androidx.preference.PreferenceViewHolder;

import com.hihonor.android.widget.HwGridView;
import com.hihonor.mms.R;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference;

public class RcsGroupMemberPrefrence extends HnCardPreference {
    /**
     * Stays null until setMemberAdapter is called, so an early bind gives the grid a null adapter
     * if it had a different one.
     */
    private BaseAdapter memberAdapter = null;

    public RcsGroupMemberPrefrence(Context context) {
        super(context);
    }

    public RcsGroupMemberPrefrence(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsGroupMemberPrefrence(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * notifyChanged asks for a rebind, which attaches the new adapter in onBindViewHolder.
     */
    public void setMemberAdapter(BaseAdapter adapter) {
        memberAdapter = adapter;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        HwGridView gridMember = (HwGridView) holder.itemView.findViewById(R.id.grid_group_member);
        // The adapter is set only when the grid does not already show it, so a rebind picks up a
        // newly set adapter.
        if (gridMember != null && gridMember.getAdapter() != memberAdapter) {
            gridMember.setAdapter(memberAdapter);
        }
        super.onBindViewHolder(holder);
    }

}
