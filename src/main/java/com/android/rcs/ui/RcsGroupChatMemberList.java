/*
 * Hosts the group member list screen. start packs the thread id, mode and group id into an intent
 * and launches this activity, which places a RcsGroupChatMemberListFragment in its toolbar layout.
 * The activity keeps a reference to that fragment and forwards back presses, menu handling and
 * permission results to it.
 */
package com.android.rcs.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.ActivityLauncher;
import rcs.RcsLog;

public class RcsGroupChatMemberList extends HwBaseActivity {
    private RcsGroupChatMemberListFragment memberFragment;

    private void showMemberFragment(FragmentManager fragmentManager) {
        // The navigator is created for this activity and fragment together, and is set before the
        // fragment is committed.
        memberFragment = new RcsGroupChatMemberListFragment();
        memberFragment.setController(new ComposeMessageNavigator(this, memberFragment));
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tag must match the lookup in onCreate so that a recreated activity can find the
        // fragment again.
        ft.replace(R.id.hwtoolbar_layout_fragment, memberFragment, "MMS_UI_RGCML");
        ft.commit();
    }

    public static void start(Activity activity, long threadId, int mode, String groupId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("bundle_thread_id", threadId);
        intent.putExtra("bundle_mode", mode);
        intent.putExtra("bundle_group_id", groupId);
        intent.setClass(activity, RcsGroupChatMemberList.class);
        ActivityLauncher.launch(activity, intent);
    }

    @Override
    public void onBackInvokedCallback() {
        if (memberFragment != null) {
            // The fragment handles back before the activity's own handling runs.
            memberFragment.onBackPressed();
        }
        super.onBackInvokedCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtoolbar_activity_layout);
        LayoutUtils.setupToolbar(this);
        LayoutUtils.setupStatusBar(this);
        LayoutUtils.setupNavigation(this);
        FragmentManager fragmentManager = getFragmentManager();
        // On a fresh start a new fragment is added. After recreation, the fragment restored by the
        // framework is reused if found by tag and given a new navigator tied to this activity
        // instance. A fresh fragment is added only when none is found.
        if (savedInstanceState == null) {
            showMemberFragment(fragmentManager);
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag("MMS_UI_RGCML");
            if (fragment instanceof RcsGroupChatMemberListFragment) {
                memberFragment = (RcsGroupChatMemberListFragment) fragment;
            }
            if (memberFragment == null) {
                showMemberFragment(fragmentManager);
            } else {
                memberFragment.setController(new ComposeMessageNavigator(this, memberFragment));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return memberFragment.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A finishing activity or a missing menu returns true without touching the fragment.
        // Otherwise the options group is shown and the fragment adjusts the menu.
        if (isFinishing() || menu == null) {
            return true;
        }
        RcsLog.info("RcsGroupChatMemberList", "prepare option menu in landscape");
        menu.setGroupVisible(R.id.mms_options, true);
        memberFragment.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (memberFragment != null) {
            memberFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
