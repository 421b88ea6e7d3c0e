/*
 * Builds the edit-mode form of MagicActionBar. The constructor creates an EditModeActionBarView
 * from a given custom view, or from an inflated layout when none is given. When a ViewStub is
 * passed, it also creates a stub holder that inflates the stub on demand. The view installs itself
 * as the action bar's custom view unless the screen is in multi-window mode and the bar is not the
 * "earlier" kind. It shows a cancel end icon, wired to exitListener, while a selection is active
 * in editing. Both nested classes return null from getMenu.
 */
package com.hihonor.mms.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.mms.R;

/**
 * The extended actionbar used in edit mode.
 */
public class EditModeActionBar extends MagicActionBar {
    protected Activity activity;

    public EditModeActionBar(Activity activity, View customView, ViewStub stub) {
        this(activity, customView, stub, false);
    }

    public EditModeActionBar(Activity activity, View customView, ViewStub stub, boolean isEarlier) {
        super(activity);
        this.activity = activity;
        // editMode is always created; stubHolder is assigned only when a stub is given and is
        // otherwise left as the base class has it.
        editMode = new EditModeActionBarView(customView, isEarlier);
        if (stub == null) {
            return;
        }
        stubHolder = new EditModeStubMenuHolder(stub);
    }

    public class EditModeActionBarView extends EditModeBase {
        EditModeActionBarView(View v, boolean isEarlier) {
            super();
            if (v == null) {
                // R.layout.mms_actionbar_edit_view in action bar
                view = activity.getLayoutInflater().inflate(R.layout.mms_actionbar_edit_view, null);
            } else {
                view = v;
            }
            if (view != null) {
                // The touch listener is attached whether the view was passed in or inflated here.
                view.setOnTouchListener(new EditModeTouchListener());
            }
            applyActionBarDisplay(activity, view, isEarlier);
        }

        private void applyActionBarDisplay(Activity activity, View view, boolean isEarlier) {
            if (activity == null) {
                return;
            }
            // isNeedInflate is true only for a bar that is not "earlier" and is in multi-window
            // mode; in that case the action bar is left untouched, but the menu is still
            // refreshed.
            boolean isNeedInflate = !isEarlier && LayoutUtils.isInMultiWindow(activity);
            if (!isNeedInflate && actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                // The view is set only when it has no parent, so a view already attached elsewhere
                // is not re-parented.
                if (view.getParent() == null) {
                    actionBar.setCustomView(view);
                }
            }
            refreshMenu();
        }

        @Override
        protected boolean onSelectionStart() {
            refreshMenu();
            // Both the refresh and the icon change depend on isEditing(). Outside editing, the
            // menu still refreshes but the end icon is left as it was.
            if (isEditing()) {
                actionBarHelper.setEndIcon(true, context.getResources()
                        .getDrawable(R.drawable.ic_public_cancel, context.getTheme()), exitListener);
            }
            return true;
        }

        @Override
        protected boolean onSelectionEnd() {
            refreshMenu();
            if (isEditing()) {
                actionBarHelper.setEndIcon(false, null, null);
            }
            return true;
        }

        public void setStartMargin(int padding) {
            if (menuView != null) {
                // Assumes the menu view's layout params are MarginLayoutParams; a different params
                // type would make this cast throw.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuView.getLayoutParams();
                layoutParams.setMarginStart(padding);
                menuView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public Menu getMenu() {
            return null;
        }
    }

    /**
     * Stub holder that inflates the given view stub.
     */
    private class EditModeStubMenuHolder extends MagicActionBarStubHolder {
        private ViewStub stub;

        /**
         * EditModeStubMenuHolder
         *
         * @param stub              Menu stub
         */
        EditModeStubMenuHolder(ViewStub stub) {
            this.stub = stub;
        }

        @Override
        public boolean inflateStub() {
            // ViewStub.inflate removes the stub from its parent, so it can succeed only once; a
            // second inflateStub call would throw.
            stubView = stub.inflate();
            return true;
        }

        @Override
        public Menu getMenu() {
            return null;
        }
    }
}
