/*
 * Shows group chat details inside the shared toolbar layout. In split mode the activity's own
 * toolbar is hidden; otherwise it is set up as the action bar. The detail fragment is created only
 * when group chat is supported. If it is not, no fragment is added and the content container stays
 * empty. The fragment gets a navigator controller before it is committed into
 * hwtoolbar_layout_fragment under the tag "Mms_UI_GCCDF".
 */
package com.hihonor.rcs.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.GroupChatDetailFragment;
import app.rcs3.FeatureFlags;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.preference.HnBaseFragmentActivity;
import com.hihonor.mms.util.HwMessageUtils;

public class RcsGroupChatConversationDetailActivity extends HnBaseFragmentActivity {
    private GroupChatDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwtoolbar_activity_layout);
        LayoutUtils.initWindowStyle(this);
        if (!HwMessageUtils.isSplitOn()) {
            LayoutUtils.setupToolbar(this);
        } else {
            HwToolbar toolbar = findViewById(R.id.hwtoolbar);
            toolbar.setVisibility(View.GONE);
        }
        LayoutUtils.adjustLayout(this);
        if (FeatureFlags.isGroupChatSupported()) {
            // The field is null on every new activity instance, so each onCreate builds a fresh
            // fragment.
            if (detailFragment == null) {
                detailFragment = new GroupChatDetailFragment();
            }
        }
        if (detailFragment != null) {
            // The controller is set before the commit, so the fragment already has its navigator
            // when it is attached.
            detailFragment.setController(new ComposeMessageNavigator(this, detailFragment));
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes any fragment already in the container, including one restored after
            // recreation, so only one detail fragment is shown.
            transaction.replace(R.id.hwtoolbar_layout_fragment,
                    detailFragment, "Mms_UI_GCCDF");
            transaction.commit();
        }
    }
}
