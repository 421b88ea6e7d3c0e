/*
 * Hosts the group chat delivery report fragment directly in the window content view. The fragment
 * is created and committed only when RCS is supported, under the tag "Mms_UI_GCDRF". Otherwise the
 * activity shows nothing.
 */
package com.hihonor.rcs.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import app.rcs3.FeatureFlags;
import com.android.mms.ui.ComposeMessageNavigator;
import com.android.rcs.ui.GroupChatDeliveryFragment;
import com.hihonor.mms.ui.HwBaseActivity;

public class RcsGroupChatDeliveryReportActivity extends HwBaseActivity {
    private GroupChatDeliveryFragment deliveryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added. That is why this call comes
        // before the fragment transaction.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (FeatureFlags.isRcsSupported()) {
            if (deliveryFragment == null) {
                deliveryFragment = new GroupChatDeliveryFragment();
            }
        }
        if (deliveryFragment != null) {
            deliveryFragment.setController(new ComposeMessageNavigator(this, deliveryFragment));
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment replaces whatever is in android.R.id.content, so there is no layout
            // file of its own.
            transaction.replace(android.R.id.content, deliveryFragment, "Mms_UI_GCDRF");
            transaction.commit();
        }
    }
}
