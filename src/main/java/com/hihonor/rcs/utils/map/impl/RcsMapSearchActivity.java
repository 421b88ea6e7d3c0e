/*
 * Hosts the map search fragment in the window's content view and keeps the navigation bar inset
 * handling in step with the layout. The listener is registered in onCreate and again on every
 * configuration change, and window inset changes are passed on to the fragment.
 */
package com.hihonor.rcs.utils.map.impl;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.NavigationBarController;

import mapsearch.MapSearchFragment;

public class RcsMapSearchActivity extends HwBaseActivity {
    private BaseComposeFragment fragment;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateNavigationBarForE2E();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LayoutUtils.setupWindowFlags(this);
        LayoutUtils.setupStatusBarColor(this);
        // The fragment gets a navigator bound to this activity before it is added. The replace
        // swaps out any fragment already in the content view under the same tag.
        fragment = new MapSearchFragment();
        fragment.setController(new ComposeMessageNavigator(this, fragment));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, fragment, "MMS_UI_MAPSEARCH");
        transaction.commit();
        updateNavigationBarForE2E();
    }

    @Override
    public void onWindowInsetsChanged(WindowInsets windowInsets) {
        super.onWindowInsetsChanged(windowInsets);
        // The fragment is only set in onCreate, so insets that arrive while it is null are
        // dropped.
        if (fragment != null) {
            fragment.onWindowInsetsChanged(windowInsets);
        }
    }

    @Override
    public void updateNavigationBarForE2E() {
        // Builds bar parameters from the content view and the activity's navigation bar colour,
        // then registers them under this activity's type with the shared controller.
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        NavigationBarController.BarParams barParams =
                new NavigationBarController.BarParams(contentView, this, getNavigationBarColor(), true);
        NavigationBarController.getInstance().attachInsetListener(
                NavigationBarController.ActivityType.RCS_MAP_SEARCH_ACTIVITY, barParams);
    }
}
