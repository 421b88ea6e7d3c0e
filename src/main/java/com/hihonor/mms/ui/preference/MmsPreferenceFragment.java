/*
 * Base for settings screens that show preferences in a card-styled HwRecyclerView without dividers
 * or item animations. onCreateRecyclerView supplies the list view and onCreateAdapter supplies the
 * card adapter. onDisplayPreferenceDialog sends ListPreference dialogs to
 * MmsListPreferenceDialogFragment and leaves every other dialog type to the framework. getIntent
 * gives subclasses the launching intent, preferring mIntent when split mode is on.
 */
package com.hihonor.mms.ui.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.Optional;

/**
 * Base preference fragment that shows its preferences in a card-styled recycler view.
 */
public abstract class MmsPreferenceFragment extends PreferenceFragmentCompat {
    private static final String TAG = "MmsPreferenceFragment";

    /**
     * Fragment-manager tag under which the list dialog is shown in onDisplayPreferenceDialog.
     */
    private static final String DIALOG_FRAGMENT_TAG =
            "androidx.preference.PreferenceFragment.DIALOG";

    /**
     * Intent that getIntent prefers over the activity's own intent while split mode is on.
     */
    private Intent mIntent = null;

    /**
     * close recycler view animator
     *
     * @param listView recycler view
     */
    protected void closeRecyclerViewAnimator(HwRecyclerView listView) {
        if (listView == null) {
            CspLog.r(TAG, "closeRecyclerViewAnimator getListView is null");
            return;
        }
        RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
        if (itemAnimator == null) {
            CspLog.r(TAG, "closeRecyclerViewAnimator itemAnimator is null");
            return;
        }
        itemAnimator.setAddDuration(0);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setMoveDuration(0);
        itemAnimator.setRemoveDuration(0);
    }

    /**
     * get intent
     * @return intent
     */
    public Optional<Intent> getIntent() {
        Activity activity = getActivity();
        if (HwMessageUtils.isSplitOn()) {
            if (mIntent != null || activity != null) {
                return mIntent != null ? Optional.ofNullable(mIntent) : Optional.ofNullable(activity.getIntent());
            }
            return Optional.empty();
        }
        return activity != null
                ? Optional.ofNullable(activity.getIntent()) : Optional.empty();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // no divider desired
        setDivider(null);
        // The card adapter groups the screen's preferences into card sections, which is why the
        // framework divider is cleared above.
        return new HnCardPreferenceGroupAdapter(preferenceScreen);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof ListPreference) {
            MmsListPreferenceDialogFragment listPreferenceDialogFragment = MmsListPreferenceDialogFragment.newInstance(preference.getKey());
            listPreferenceDialogFragment.setTargetFragment(this, 0);
            listPreferenceDialogFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * remove animations
     *
     * @param view view
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Clearing the item animator entirely removes item animations, which goes further than
        // zeroing durations in closeRecyclerViewAnimator.
        super.onViewCreated(view, savedInstanceState);
        if (getListView() != null) {
            getListView().setItemAnimator(null);
        }
    }

    @Override
    public HwRecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        View recyclerView = inflater.inflate(
                R.layout.preference_recyclerview, parent, false);
        HwRecyclerView chkRecyclerView = null;
        if (recyclerView instanceof HwRecyclerView) {
            chkRecyclerView = (HwRecyclerView) recyclerView;
            chkRecyclerView.setLayoutManager(onCreateLayoutManager());
        }
        if (chkRecyclerView != null) {
            if (LayoutUtils.supportsTranslucentCards(getResources())) {
                chkRecyclerView.setTranslucentCardStyle();
            } else {
                chkRecyclerView.setBackgroundColor(
                        getResources().getColor(R.color.magic_color_bg_cardview));
            }
        }
        return chkRecyclerView;
    }
}
