package com.android.mms.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.hihonor.mms.ui.HwBaseActivity;
import com.hihonor.mms.util.HwMessageUtils;

/**
 * The launcher activity: the list of conversations. On a wide screen in split mode the list
 * stands on the left and the conversation opened from it on the right.
 */
public class ConversationList extends HwBaseActivity {
    private static final String TAG = "ConversationList";

    private static final String TAG_LIST = "conversation_list";

    private static final String TAG_RIGHT = "conversation_right";

    /** The list fragment on the left (the whole window when not split). */
    protected BaseComposeFragment mFragment;

    /** The fragment that shows in the right pane of the split window, if any. */
    protected BaseComposeFragment mRightFragment;

    /** 0 the theme is current, 1 it must be applied again, 2 this page keeps its own theme. */
    protected int mThemeUpdateState = 0;

    private boolean mIsNeedRightCover;

    private boolean mIsLeftCovered;

    private View mLeftCover;

    private View mRightCover;

    /** A result that came while the right pane was hidden, kept for it; -1 when none. */
    private int splitRequestCode = -1;

    private int splitResultCode;

    private Intent splitIntent;

    /** The right pane was closed: back goes to the list. */
    private boolean flagBackToLeft;

    /**
     * Opens the conversation list in place of the activity given, without the launch animation
     * of a new task.
     */
    public static void gotoConversationListSplit(Activity activity) {
        if (activity == null) {
            CspLog.d(TAG, "gotoConversationListSplit activity is null.");
            return;
        }
        Intent intent = new Intent(activity, ConversationList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mThemeUpdateState == 1) {
            LayoutUtils.applyTheme(this);
            mThemeUpdateState = 0;
        }
        setContentView(R.layout.conversation_list_screen);
        LayoutUtils.setupWindow(this);
        mLeftCover = findViewById(R.id.left_cover);
        mRightCover = findViewById(R.id.right_cover);
        FragmentManager manager = getFragmentManager();
        mFragment = (BaseComposeFragment) manager.findFragmentByTag(TAG_LIST);
        mRightFragment = (BaseComposeFragment) manager.findFragmentByTag(TAG_RIGHT);
        if (mFragment == null) {
            mFragment = createConversationListFragment();
            mFragment.setIntent(getIntent());
            manager.beginTransaction().add(R.id.left_fragment_container, mFragment, TAG_LIST).commit();
        }
        mFragment.setController(new ComposeMessageNavigator(this, mFragment));
        updateSplitPanes();
    }

    /** The fragment of the list; pages built on this one show their own list. */
    public BaseComposeFragment createConversationListFragment() {
        return new ConversationListFragment();
    }

    public BaseComposeFragment getFragment() {
        return mFragment;
    }

    public BaseComposeFragment getRightFragment() {
        return mRightFragment;
    }

    /** The window shows the list and a conversation side by side. */
    public boolean isSplitState() {
        return HwMessageUtils.isSplitOn() && LayoutUtils.isSplitLayout(getResources()) && !isInMultiWindowMode();
    }

    private void updateSplitPanes() {
        View right = findViewById(R.id.right_fragment_container);
        if (right != null) {
            right.setVisibility(isSplitState() ? View.VISIBLE : View.GONE);
        }
        showOrHideRightCover();
        mIsLeftCovered = mIsLeftCovered && isSplitState() && mRightFragment != null;
        if (mLeftCover != null) {
            mLeftCover.setVisibility(mIsLeftCovered ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a conversation: in the right pane when the window is split, else on a page of its own.
     */
    public void openRightClearStack(BaseComposeFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (!isSplitState()) {
            startActivity(fragment.getIntent().setClass(this, ComposeMessageActivity.class));
            return;
        }
        FragmentManager manager = getFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.right_fragment_container, fragment, TAG_RIGHT).commit();
        mRightFragment = fragment;
        setIsNeedRightCover(false);
        hideRightCover();
    }

    /**
     * Shows the fragment given in the right pane over the conversation there; back brings the
     * conversation back.
     */
    public void changeRightAddToStack(BaseComposeFragment fragment, BaseComposeFragment current) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (current != null && current.isAdded()) {
            transaction.hide(current);
        }
        transaction.add(R.id.right_fragment_container, fragment, TAG_RIGHT);
        transaction.addToBackStack(null);
        transaction.commit();
        mRightFragment = fragment;
    }

    /** Only the conversation shows: the list is hidden, on a narrow window or covered in split mode. */
    public boolean isCurrentComposeMessageVisibleOnly() {
        if (isSplitState()) {
            return mIsLeftCovered;
        }
        return mFragment == null || !mFragment.isVisible();
    }

    public boolean isActivityValid() {
        return !isFinishing() && !isDestroyed();
    }

    public int getSplitActionBarId() {
        return R.id.split_action_bar;
    }

    public void setIsNeedRightCover(boolean needCover) {
        mIsNeedRightCover = needCover;
    }

    /** The right pane is covered while the list is being edited, so its conversation can't be touched. */
    public void showOrHideRightCover() {
        if (mRightCover != null) {
            mRightCover.setVisibility(isSplitState() && mIsNeedRightCover ? View.VISIBLE : View.GONE);
        }
    }

    public void hideRightCover() {
        if (mRightCover != null) {
            mRightCover.setVisibility(View.GONE);
        }
    }

    public boolean isLeftCovered() {
        return mIsLeftCovered;
    }

    /** The list is covered while the conversation on the right is being edited; this turns it over. */
    public void showOrHideLeftCover() {
        mIsLeftCovered = isSplitState() && mRightFragment != null && !mIsLeftCovered;
        if (mLeftCover != null) {
            mLeftCover.setVisibility(mIsLeftCovered ? View.VISIBLE : View.GONE);
        }
    }

    /** The navigation bar takes the list's colour, or the search mask's while it shows. */
    public void updateNavbarColor(boolean isSearchMaskShowing) {
        int color = getResources().getColor(isSearchMaskShowing ? R.color.search_mask_background
                : R.color.window_background, getTheme());
        getWindow().setNavigationBarColor(color);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSplitPanes();
    }

    @Override
    public void onBackInvokedCallback() {
        if (mRightFragment != null && mRightFragment.isVisible() && mRightFragment.onBackPressed()) {
            return;
        }
        if (mFragment != null && mFragment.onBackPressed()) {
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return;
        }
        super.onBackInvokedCallback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isSplitState() && mRightFragment != null && mRightFragment.isHidden()) {
            splitRequestCode = requestCode;
            splitResultCode = resultCode;
            splitIntent = data;
        }
    }

    /** The request of a result kept for the right pane, -1 when none is kept. */
    public int getSplitRequestCode() {
        return splitRequestCode;
    }

    public int getSplitResultCode() {
        return splitResultCode;
    }

    public Intent getSplitIntent() {
        return splitIntent;
    }

    /** The result kept was handed to the right pane. */
    public void resetSplitResultData() {
        splitRequestCode = -1;
        splitResultCode = 0;
        splitIntent = null;
    }

    public void setFlagBackToLeft(boolean backToLeft) {
        flagBackToLeft = backToLeft;
        if (backToLeft) {
            mRightFragment = null;
            updateSplitPanes();
        }
    }

    public boolean isFlagBackToLeft() {
        return flagBackToLeft;
    }

    /** The right pane closed: the navigation bar takes the list's colour again. */
    public void updateNavigationBarForE2EWhenExitRightPanel() {
        updateNavbarColor(false);
    }
}
