package com.hihonor.rcs.scan;

import android.os.Bundle;

import com.hihonor.mms.ui.HwBaseActivity;

/**
 * Hosts the scanner; started for a result by ScanHelper.startScanActivity.
 */
public class CaptureActivity extends HwBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CaptureFragment())
                    .commit();
        }
    }
}
