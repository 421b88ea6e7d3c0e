/*
 * The recycle bin variant of the RCS group chat compose screen. It installs the recycle group
 * fragment and paints the navigation bar and root view with the card background colour. Each
 * navigation bar update re-registers the inset listener and matches a padding view's height to the
 * content's bottom padding in split mode. Outside split mode it also sets the container
 * background, unless a full-screen media picker is showing.
 */
package com.hihonor.recycle;

import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.mms.attachment.ui.mediapicker.MediaChooserBase;
import com.android.mms.attachment.ui.mediapicker.MediaPickerFragment;
import com.android.mms.ui.ComposeMessageNavigator;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;
import com.hihonor.mms.util.NavigationBarController;
import com.hihonor.rcs.ui.RcsGroupChatComposeMessageActivity;

import app.recycle.ui.RecycleRcsGroupComposeMessageFragment;

public class RecycleRcsGroupComposeMessageActivity extends RcsGroupChatComposeMessageActivity {
    @Override
    protected void createGroupChatFragment() {
        // The keyboard starts hidden, and the window resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RecycleRcsGroupComposeMessageFragment fragment = new RecycleRcsGroupComposeMessageFragment();
        // groupChatFragment is the field shared with the base activity; updateNavigationBarForE2E
        // reads it to reach the input manager.
        groupChatFragment = fragment;
        fragment.setController(new ComposeMessageNavigator(this, fragment));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.hwtoolbar_layout_fragment, groupChatFragment, "Mms_UI_GCCMF");
        transaction.commit();
    }

    @Override
    protected int getNavBarColor(boolean isEditMode) {
        return getResources().getColor(R.color.magic_color_bg_cardview, getTheme());
    }

    @Override
    protected View getRootView() {
        View rootView = super.getRootView();
        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(R.color.magic_color_bg_cardview, getTheme()));
        }
        return rootView;
    }

    @Override
    public void updateNavigationBarForE2E(boolean isFullScreen) {
        int navBarColor = getNavBarColor(isFullScreen);
        View contentView = getRootView();
        // isPad is true only when the screen is full screen, the pad layout applies and the
        // activity is not in multi-window mode.
        boolean isPad = isFullScreen && LayoutUtils.isPadMode(getResources()) && !isInMultiWindowMode();
        NavigationBarController.BarParams barParams = new NavigationBarController.BarParams(
                contentView, this, navBarColor, true);
        barParams.setExtraPadding(needHideBottomPadding());
        barParams.setFullscreenFlag(isFullScreen);
        barParams.setKeyboardFlag(true);
        MediaChooserBase chooserBase = null;
        // The dialog flag is set only when an input manager exists. It is true when the media
        // picker is open outside multi-window mode, or when isPad holds; for example, a
        // full-screen pad layout with the picker closed still gets true.
        if (groupChatFragment != null && groupChatFragment.getConversationInputManager() != null) {
            chooserBase = groupChatFragment.getConversationInputManager().getCurrentChooser();
            barParams.setDialogFlag((groupChatFragment.getConversationInputManager().isMediaPickerOpen()
                    && !isInMultiWindowMode()) || isPad);
        }
        NavigationBarController.getInstance().attachInsetListener(NavigationBarController.ActivityType.RECYCLE_RCS_GROUP_COMPOSE_MESSAGE_ACTIVITY, barParams);
        // The padding is 0 when there is no root view.
        int padding = (contentView != null) ? contentView.getPaddingBottom() : 0;
        View paddingView = getWindow().getDecorView().findViewById(R.id.view_theme_padding);
        // The padding view is only touched when its height differs. For example, padding 48 in
        // split mode makes it visible at 48 px, while padding 0 or non-split mode hides it.
        if (paddingView != null && paddingView.getHeight() != padding) {
            if (padding > 0 && LayoutUtils.isSplitMode(getResources())) {
                paddingView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = paddingView.getLayoutParams();
                layoutParams.height = padding;
                paddingView.setLayoutParams(layoutParams);
            } else {
                paddingView.setVisibility(View.GONE);
            }
        }
        // A full-screen media picker returns here and leaves the container background as it is;
        // instanceof also excludes a null chooser.
        if (chooserBase != null && chooserBase instanceof MediaPickerFragment) {
            if (groupChatFragment.getConversationInputManager().isMediaPickerFullScreen()) {
                return;
            }
        }
        View root = getWindow().getDecorView().findViewById(
                R.id.hwtoolbar_immersion_activity_layout_container_root);
        // Full screen uses the card colour and other modes use gray, and the colour is never
        // applied in split mode.
        int color = isFullScreen ? getResources().getColor(R.color.magic_color_bg_cardview, getTheme())
                : getResources().getColor(R.color.color_gray_one, getTheme());
        if (root != null && !LayoutUtils.isSplitMode(getResources())) {
            root.setBackgroundColor(color);
        }
    }
}
