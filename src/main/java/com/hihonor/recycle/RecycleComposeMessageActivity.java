/*
 * A compose screen for a conversation opened from the recycle bin. It reuses
 * ComposeMessageActivity but installs RecycleComposeMessageFragment, and it paints both the root
 * view and the navigation bar with the card background colour. createSkipIntent builds the launch
 * intent.
 */
package com.hihonor.recycle;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageNavigator;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import app.recycle.ui.RecycleComposeMessageFragment;

public class RecycleComposeMessageActivity extends ComposeMessageActivity {
    /**
     * A null context falls back to the application context. A conversationId of 0 or less leaves
     * the intent without data; for example, -1 opens the screen with no conversation uri.
     */
    public static Intent createSkipIntent(final Context context, long conversationId) {
        final Context targetContext;
        if (context == null) {
            targetContext = MmsApp.getApplication().getApplicationContext();
            CspLog.i("RecycleComposeMessageActivity", "createSkipIntent context is null, new context: " + targetContext);
        } else {
            targetContext = context;
        }
        Intent intent = new Intent(targetContext, RecycleComposeMessageActivity.class);
        intent.putExtra("Rcs_fwd_should_forward", false);
        // Open the given conversation from the recycle bin
        if (conversationId > 0) {
            intent.setData(Conversation.getRecycleUri(conversationId));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected void createComposeMessageFragment(FragmentManager fragmentManager) {
        // No fragment is built once the activity is finishing or destroyed, so no transaction is
        // committed while it is going away.
        if (isFinishing() || isDestroyed()) {
            CspLog.d("RecycleComposeMessageActivity", "ComposeMessageActivity is finishing or destroyed");
            return;
        }
        // Create new fragment
        RecycleComposeMessageFragment fragment = new RecycleComposeMessageFragment();
        // mFragment is the field shared with the base activity, and it is set before the commit so
        // base-class code sees the recycle fragment.
        mFragment = fragment;
        fragment.setController(new ComposeMessageNavigator(this, fragment));

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace contents with the new fragment
        transaction.replace(R.id.hwtoolbar_layout_fragment, mFragment, "Mms_UI_CMF");
        transaction.commit();
    }

    @Override
    protected int getNavBarColor(boolean isEditMode) {
        // The edit-mode flag is ignored, so the navigation bar always uses the card background
        // colour.
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    protected View getRootView() {
        // The background is only painted when the base class returns a root view; a null is
        // returned unchanged.
        View rootView = super.getRootView();
        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(R.color.magic_color_bg_cardview,
                    getTheme()));
        }
        return rootView;
    }
}
