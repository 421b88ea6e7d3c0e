package com.hihonor.rcs.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.hihonor.mms.R;

/**
 * The page of an RCS group chat (opened with the extra bundle_group_id): the conversation page
 * holding a RcsGroupChatComposeMessageFragment.
 */
public class RcsGroupChatComposeMessageActivity extends ComposeMessageActivity {
    private static final String FRAGMENT_TAG = "Mms_UI_GCCMF";

    protected RcsGroupChatComposeMessageFragment groupChatFragment;

    @Override
    protected void createComposeMessageFragment(FragmentManager fragmentManager) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        createGroupChatFragment();
        mFragment = groupChatFragment;
    }

    /**
     * Puts the group chat fragment on the page; pages built on this one put their own.
     */
    protected void createGroupChatFragment() {
        RcsGroupChatComposeMessageFragment fragment = new RcsGroupChatComposeMessageFragment();
        groupChatFragment = fragment;
        fragment.setController(new ComposeMessageNavigator(this, fragment));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.hwtoolbar_layout_fragment, groupChatFragment, FRAGMENT_TAG);
        transaction.commit();
    }

    /**
     * Paints the navigation bar in the colour of the page, or of the edit bar while messages are
     * selected (isEditMode).
     */
    public void updateNavigationBarForE2E(boolean isEditMode) {
        int color = getNavBarColor(isEditMode);
        if (getWindow().getNavigationBarColor() != color) {
            getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * The bottom padding is left out in split mode, where the page does not reach the bottom edge.
     */
    protected boolean needHideBottomPadding() {
        return LayoutUtils.isSplitMode(getResources());
    }
}
