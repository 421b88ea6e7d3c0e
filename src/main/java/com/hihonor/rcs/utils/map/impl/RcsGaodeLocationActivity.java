package com.hihonor.rcs.utils.map.impl;

import android.os.Bundle;

import app.map.RcsMapFragment;

import com.hihonor.mms.ui.HwBaseActivity;

/**
 * Shows a shared location: hosts the map in look mode, which reads the type, latitude,
 * longitude, title and subtitle extras of the intent that LocationMapLoader sends.
 */
public class RcsGaodeLocationActivity extends HwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RcsMapFragment())
                    .commit();
        }
    }
}
