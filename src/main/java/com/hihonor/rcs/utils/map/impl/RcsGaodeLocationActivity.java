package com.hihonor.rcs.utils.map.impl;

import android.os.Bundle;

import app.map.RcsMapFragment;

import com.hihonor.mms.ui.HwBaseActivity;

/**
 * The map page. With the "look" type that LocationMapLoader sends, it shows the location of the
 * intent's latitude, longitude, title and subtitle; without it, it picks a location to send and
 * returns it as its result.
 */
public class RcsGaodeLocationActivity extends HwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            RcsMapFragment fragment = new RcsMapFragment();
            // On its own page the map is the only chooser, so it follows the user's gestures.
            fragment.setSelected(true);
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
