package com.android.mms.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HwBaseActivity;

/**
 * The page of one conversation: its messages and the editor to write the next one. It opens the
 * thread of its intent's data (content://mms-sms/conversations/ID), or a new message without it.
 */
public class ComposeMessageActivity extends HwBaseActivity {
    private static final String TAG = "ComposeMessageActivity";

    private static final String FRAGMENT_TAG = "Mms_UI_CMF";

    /** The fragment that shows the conversation. */
    protected BaseComposeFragment mFragment;

    /**
     * The intent that opens the conversation of the thread given; 0 opens a new message.
     */
    public static Intent createIntent(Context context, long threadId) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        if (threadId > 0) {
            intent.setData(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId));
            intent.putExtra("thread_id", threadId);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_message_activity);
        LayoutUtils.setupWindow(this);
        FragmentManager manager = getFragmentManager();
        mFragment = (BaseComposeFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (mFragment == null) {
            createComposeMessageFragment(manager);
        } else {
            mFragment.setController(new ComposeMessageNavigator(this, mFragment));
        }
        getNavBarColor(false);
    }

    /** Puts the fragment of the conversation on the page; pages built on this one put their own. */
    protected void createComposeMessageFragment(FragmentManager fragmentManager) {
        if (isFinishing() || isDestroyed()) {
            CspLog.d(TAG, "ComposeMessageActivity is finishing or destroyed");
            return;
        }
        ComposeMessageFragment fragment = new ComposeMessageFragment();
        mFragment = fragment;
        fragment.setController(new ComposeMessageNavigator(this, fragment));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.hwtoolbar_layout_fragment, mFragment, FRAGMENT_TAG);
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mFragment != null) {
            mFragment.setIntent(intent);
            if (mFragment instanceof ComposeMessageFragment) {
                ((ComposeMessageFragment) mFragment).loadConversation();
            }
        }
    }

    public BaseComposeFragment getFragment() {
        return mFragment;
    }

    /** Pages the conversation opened for a result (the conversation picked to forward to) answer it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The colour of the navigation bar: the page's, or the edit bar's while messages are selected. */
    protected int getNavBarColor(boolean isEditMode) {
        return getResources().getColor(isEditMode ? R.color.list_secondary_text : R.color.window_background,
                getTheme());
    }

    @Override
    protected int getNavigationBarColor() {
        return getNavBarColor(false);
    }

    /** The root of the page's views. */
    protected View getRootView() {
        return findViewById(R.id.hwtoolbar_layout_fragment);
    }

    @Override
    public void onBackInvokedCallback() {
        if (mFragment != null && mFragment.onBackPressed()) {
            return;
        }
        super.onBackInvokedCallback();
    }
}
