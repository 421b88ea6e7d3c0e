/*
 * Hosts a ContactPickFragment inside the toolbar layout, creating it on a fresh start or picking
 * up the framework-restored instance after recreation, and giving it a ComposeMessageNavigator
 * bound to this activity. Menu selections and back gestures are passed to that fragment. The
 * navigation bar is refreshed on create and again on each configuration change.
 */
package com.android.mms.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;

public class ContactItemPickActivity extends HwBaseActivity {

    private ContactPickFragment pickFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtoolbar_activity_layout);
        LayoutUtils.setupActivityLayout(this);
        LayoutUtils.setupActivityWindow(this);
        LayoutUtils.setupActivityDisplay(this);

        FragmentManager fragmentManager = getFragmentManager();
        // A null state means a fresh start, so the fragment is added; otherwise the fragment
        // manager has already restored the tagged fragment, and it gets a navigator built for this
        // new activity instance.
        if (savedInstanceState == null) {
            addPickFragment(fragmentManager);
        } else if (fragmentManager.findFragmentByTag("Mms_UI_CPF")
                instanceof ContactPickFragment) {
            pickFragment = (ContactPickFragment) fragmentManager
                    .findFragmentByTag("Mms_UI_CPF");
            if (pickFragment == null) {
                addPickFragment(fragmentManager);
            } else {
                pickFragment.setController(new ComposeMessageNavigator(this,
                        pickFragment));
            }
        }
        updateNavigationBarForE2E();
    }

    private void addPickFragment(FragmentManager fragmentManager) {
        pickFragment = new ContactPickFragment();
        pickFragment.setController(new ComposeMessageNavigator(this,
                pickFragment));
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag must match the one onCreate looks up after recreation, or the restored fragment
        // would not be found.
        fragmentTransaction.replace(R.id.hwtoolbar_layout_fragment, pickFragment,
                "Mms_UI_CPF");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until a fragment exists, the default menu handling applies; after that, the fragment's
        // answer is returned as is.
        if (null == pickFragment) {
            return super.onOptionsItemSelected(item);
        }
        return pickFragment.onOptionsItemSelected(item);
    }

    @Override
    protected int getNavigationBarColor() {
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateNavigationBarForE2E();
    }

    @Override
    public void onBackInvokedCallback() {
        // The fragment handles the back gesture first, then the superclass runs its own back
        // handling.
        if (pickFragment != null) {
            pickFragment.handleBackInvoked();
        }
        super.onBackInvokedCallback();
    }
}
