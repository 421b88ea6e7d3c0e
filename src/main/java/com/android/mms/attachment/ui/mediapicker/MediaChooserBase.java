package com.android.mms.attachment.ui.mediapicker;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.MagicActionBar;

import picker.MediaPickerLoader;

/**
 * One tab of the media picker (pictures, camera, location, files): a child fragment of the picker
 * that builds its view in createView and hands what the user picks to its host.
 */
public abstract class MediaChooserBase extends Fragment {
    /** The picker this chooser belongs to; null for the picker itself. */
    protected final ChooserHost hostFragment;

    /** The padding kept free for the navigation bar or a display cutout. */
    protected int insetPadding;

    protected int paddingStart;

    protected int paddingTop;

    protected int paddingEnd;

    protected int paddingBottom;

    /** The loader of the chooser's media, kept while the chooser lives. */
    protected MediaPickerLoader.Holder loaderHolder;

    private View view;

    private boolean userVisible;

    private int columnCount = 1;

    protected MediaChooserBase() {
        this(null);
    }

    protected MediaChooserBase(ChooserHost host) {
        hostFragment = host;
        if (host != null && host.getActivity() != null) {
            loaderHolder = new MediaPickerLoader.Holder(host.getActivity());
        }
    }

    /**
     * The chooser's context: its own once attached, else its picker's page.
     */
    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null && hostFragment != null) {
            context = hostFragment.getActivity();
        }
        return context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = createView(container);
        applyPadding();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnResume();
    }

    @Override
    public void onDestroyView() {
        if (view != null) {
            clearView();
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBackground((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the chooser's view in the container of the picker.
     */
    protected abstract View createView(ViewGroup container);

    /** The icon of the chooser's tab. */
    public abstract int getIconResId();

    /** The title of the chooser in the action bar. */
    protected abstract int getTitleResId();

    /** The position of the chooser's tab. */
    protected abstract int getTabIndex();

    public View getChooserView() {
        return view;
    }

    /**
     * Drops the chooser's view; the picker builds it again when the chooser shows next.
     */
    public View clearView() {
        View old = view;
        view = null;
        releaseAdapter();
        return old;
    }

    /**
     * Lets go of what the chooser's list holds; the choosers with a list close their cursor.
     */
    public void releaseAdapter() {
        if (loaderHolder != null) {
            loaderHolder.setLoader(new MediaPickerLoader());
        }
    }

    protected void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        refreshOnResume();
    }

    /**
     * The page came back to the front: the chooser shows what changed meanwhile.
     */
    public void refreshOnResume() {
        applyPadding();
    }

    /**
     * The chooser's background follows the dark mode of the page.
     */
    protected void updateBackground(boolean isDarkMode) {
        if (view != null && getContext() != null) {
            view.setBackgroundColor(getContext().getColor(isDarkMode
                    ? R.color.magic_color_bg_cardview : R.color.color_gray_one));
        }
    }

    /**
     * The chooser's tab was selected or left.
     */
    protected void onUserVisibilityChanged(boolean visibleToUser) {
        userVisible = visibleToUser;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    void setColumnCount(int count) {
        columnCount = count;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * The action bar of the picker shows the chooser's title, or its selection while several
     * media are picked.
     */
    protected void updateSelectionState(MagicActionBar actionBar) {
        if (actionBar != null && getContext() != null) {
            actionBar.setTitle(getContext().getString(getTitleResId()));
        }
    }

    public void populateMenu(MenuInflater inflater, Menu menu) {
        menu.clear();
    }

    public boolean onMenuItemClicked(MenuItem item) {
        return false;
    }

    /**
     * The picker may close by a swipe down only when the chooser's content is at its top.
     */
    public boolean canSwipeDown() {
        return view == null || !view.canScrollVertically(-1);
    }

    /**
     * Sets the padding the picker asked for on the chooser's view.
     */
    public void setPadding(int start, int top, int end, int bottom) {
        paddingStart = start;
        paddingTop = top;
        paddingEnd = end;
        paddingBottom = bottom;
        applyPadding();
    }

    public void applyPadding() {
        if (view != null) {
            view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom + insetPadding);
        }
    }

    /**
     * Keeps the view clear of the navigation bar: its insets are added to the bottom padding.
     */
    protected void applyInsets(View target) {
        target.setOnApplyWindowInsetsListener((v, insets) -> {
            insetPadding = insets.getSystemWindowInsetBottom();
            applyPadding();
            return insets;
        });
    }

    /**
     * The picker closed: the chooser forgets its selection.
     */
    protected void onReset() {
        userVisible = false;
    }
}
