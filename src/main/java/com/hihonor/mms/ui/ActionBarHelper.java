/*
 * Drives an activity's action bar for the messaging screens. Each setter forwards to the platform
 * ActionBar in the inherited actionBar field, skipping it when that is null, or to customBar when
 * isCustomBarUsed() reports a custom bar. setCustomView installs a custom title layout and
 * captures its title and count text views. setTitleText, setTitleWithCount and setCount then write
 * to those views, and before that call they fall back to the bar or do nothing. Two inner
 * callbacks fill the inherited edit and search slots: edit mode swaps in an inflated edit layout
 * and reports its exit through ExitEditModeListener, and search mode swaps in an inflated search
 * view.
 */
package com.hihonor.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.mms.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.text.NumberFormat;

public class ActionBarHelper extends MagicActionBar {
    /**
     * Shared with the inner callbacks, which inflate their layouts through this activity's layout
     * inflater.
     */
    protected Activity activity;
    /**
     * Count text view looked up by id inside the custom view; it stays null until setCustomView
     * accepts a view, so count updates do nothing before then.
     */
    private HwTextView subtitleCountView = null;
    /**
     * Title text view handed in through setCustomView; whether it already holds text decides if
     * setTitleText writes here or to the bar.
     */
    private HwTextView titleView = null;
    /**
     * Last drawable given to setEndIcon, reused by setEndIconClickable so clickability can change
     * without passing the icon again; null if setEndIcon was never called.
     */
    private Drawable endIconDrawable = null;

    public ActionBarHelper(Activity context, ExitEditModeListener exitEditModeListener) {
        super(context);
        this.activity = context;
        // Fills the inherited editMode and searchMode fields with this class's callbacks;
        // setTitleText consults editMode, so it must be set before any title call.
        this.editMode = new EditModeCallback(exitEditModeListener);
        this.searchMode = new SearchModeCallback();
    }

    public void setShowCustomEnabled(boolean show) {
        ActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(show);
        }
    }

    public void setShowHomeEnabled(boolean show) {
        ActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(show);
        }
    }

    public void setHomeAsUpEnabled(boolean show) {
        ActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    public void setShowTitleEnabled(boolean show) {
        ActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(show);
        }
    }

    /**
     * Callers must already have checked that subtitleCountView is non-null. The view is made
     * visible first because a zero count may have hidden it; the number uses the default locale's
     * integer format, so 1234 shows as "1,234" in US English.
     */
    private void updateCount(int number) {
        if (this.subtitleCountView.getVisibility() != View.VISIBLE) {
            this.subtitleCountView.setVisibility(View.VISIBLE);
        }
        this.subtitleCountView.setText(NumberFormat.getIntegerInstance().format(number));
    }

    @Override
    public void setCount(int number) {
        HwTextView hwTextView = this.subtitleCountView;
        if (hwTextView != null) {
            // A zero count hides the view instead of showing "0".
            if (number == 0) {
                hwTextView.setVisibility(View.GONE);
            } else {
                updateCount(number);
            }
        }
    }

    @Override
    public void setTitleText(CharSequence title) {
        HwTextView hwTextView;
        // Tracing the condition: a title view that already has text always receives the new title;
        // otherwise, if editMode.handleTitle(title) is true, nothing is set at all; only when it
        // is false does the title reach the bar below.
        if ((this.titleView != null || editMode.handleTitle(title))
                && (editMode.handleTitle(title) || (hwTextView = this.titleView) == null || !TextUtils.isEmpty(hwTextView.getText()))) {
            HwTextView hwTextView2 = this.titleView;
            if (hwTextView2 != null && !TextUtils.isEmpty(hwTextView2.getText())) {
                this.titleView.setText(title);
            }
            return;
        }
        // Fallback path: the custom bar when one is in use, else the platform action bar if
        // present.
        if (isCustomBarUsed()) {
            this.customBar.setTitle(title);
        } else {
            ActionBar actionBar = this.actionBar;
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Writes straight to the captured title view with no edit-mode check; does nothing before
     * setCustomView.
     */
    public void setTitleOnly(CharSequence title) {
        HwTextView hwTextView = this.titleView;
        if (hwTextView != null) {
            hwTextView.setText(title);
        }
    }

    @Override
    public void setTitleWithCount(CharSequence title, int number) {
        HwTextView hwTextView = this.titleView;
        if (hwTextView != null && this.subtitleCountView != null) {
            hwTextView.setText(title);
            if (number == 0) {
                this.subtitleCountView.setVisibility(View.GONE);
            } else {
                updateCount(number);
            }
        }
    }

    @Override // com.hihonor.mms.ui.MagicActionBar
    public void setStartIcon(boolean clickAbled, Drawable drawable, View.OnClickListener onClickListener) {
        if (isCustomBarUsed()) {
            this.customBar.setStartIcon(clickAbled, drawable, onClickListener);
        } else {
            ActionBarEx.setStartIcon(this.actionBar, clickAbled, drawable, onClickListener);
        }
    }

    @Override // com.hihonor.mms.ui.MagicActionBar
    public void setEndIcon(boolean clickAbled, Drawable drawable, View.OnClickListener onClickListener) {
        this.endIconDrawable = drawable;
        if (isCustomBarUsed()) {
            this.customBar.setEndIcon(clickAbled, drawable, onClickListener);
        } else {
            ActionBarEx.setEndIcon(this.actionBar, clickAbled, drawable, onClickListener);
        }
    }

    @Override // com.hihonor.mms.ui.MagicActionBar
    public void setEndIconClickable(boolean clickAbled, View.OnClickListener onClickListener) {
        setEndIcon(clickAbled, this.endIconDrawable, onClickListener);
    }

    /**
     * The custom bar gets a touch listener whatever customView is. The view's parts are captured
     * only when customView is a ViewGroup and its parent after setCustomView is one too; otherwise
     * titleView and subtitleCountView keep their earlier values.
     */
    public void setCustomView(View customView, HwTextView title) {
        if (isCustomBarUsed()) {
            this.customBar.setOnTouchListener(new MagicActionBar.ActionBarTouchListener());
        }
        if (customView != null) {
            ActionBar actionBar = this.actionBar;
            if (actionBar != null) {
                actionBar.setCustomView(customView);
                if ((customView.getParent() instanceof ViewGroup) && (customView instanceof ViewGroup)) {
                    // Lets the parent chain intercept touches again and makes the container
                    // clickable and focusable in touch mode; the custom view's own background is
                    // cleared to transparent.
                    customView.getParent().requestDisallowInterceptTouchEvent(false);
                    ((ViewGroup) customView.getParent()).setClickable(true);
                    ((ViewGroup) customView.getParent()).setFocusableInTouchMode(true);
                    ((ViewGroup) customView).setBackgroundColor(Color.TRANSPARENT);
                    this.titleView = title;
                    // The layout must hold title_number as an HwTextView or the cast fails; a
                    // layout without that id leaves the field null.
                    this.subtitleCountView = (HwTextView) customView.findViewById(R.id.title_number);
                    customView.setOnTouchListener(new MagicActionBar.ActionBarTouchListener());
                }
            }
        }
    }

    /**
     * Entering edit mode replaces the bar's custom view with a freshly inflated edit layout;
     * exiting only notifies the listener.
     */
    private class EditModeCallback extends MagicActionBar.EditModeBase {
        private ExitEditModeListener exitListener;

        EditModeCallback(ExitEditModeListener l) {
            super();
            this.exitListener = l;
        }

        @Override // com.hihonor.mms.ui.MagicActionBar.EditModeBase
        public Menu getEditMenu() {
            return null;
        }

        /**
         * The new layout is stored in the inherited editView before initEditView runs, so that
         * method works on the view just inflated.
         */
        private boolean enterEditLayout() {
            if (ActionBarHelper.this.activity == null || ActionBarHelper.this.actionBar == null) {
                return false;
            }
            this.editView = ActionBarHelper.this.activity.getLayoutInflater().inflate(R.layout.mms_actionbar_edit_view, null);
            ActionBarHelper.this.actionBar.setCustomView(this.editView);
            initEditView();
            return true;
        }

        @Override // com.hihonor.mms.ui.MagicActionBar.EditModeBase
        protected boolean enterEditMode() {
            if (ActionBarHelper.this.actionBar == null) {
                return false;
            }
            ActionBarHelper.this.actionBar.setDisplayShowHomeEnabled(false);
            ActionBarHelper.this.actionBar.setDisplayShowCustomEnabled(true);
            return enterEditLayout();
        }

        @Override // com.hihonor.mms.ui.MagicActionBar.EditModeBase
        protected boolean exitEditMode() {
            ExitEditModeListener exitEditModeListener = this.exitListener;
            if (exitEditModeListener == null) {
                return true;
            }
            exitEditModeListener.onExitEditMode();
            return true;
        }
    }

    /**
     * Puts an inflated search view into the bar as its custom view.
     */
    private class SearchModeCallback extends MagicActionBar.MagicActionBarStubHolder {
        private SearchModeCallback() {
            super();
        }

        private void setSearchView(View view) {
            ActionBar actionBar = ActionBarHelper.this.actionBar;
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                // The search view gets these explicit params, built from -1 for both dimensions,
                // rather than params from its inflation.
                ActionBar.LayoutParams layoutParms = new ActionBar.LayoutParams(-1, -1);
                ActionBarHelper.this.actionBar.setCustomView(view, layoutParms);
            }
        }

        @Override // com.hihonor.mms.ui.MagicActionBar.MagicActionBarStubHolder
        public boolean enterSearchMode() {
            this.searchView = ActionBarHelper.this.activity.getLayoutInflater().inflate(R.layout.mms_search_view, null);
            setSearchView(this.searchView);
            return true;
        }

        @Override // com.hihonor.mms.ui.MagicActionBar.MagicActionBarStubHolder
        public Menu getSearchMenu() {
            return null;
        }
    }

    /**
     * Implemented by the owner to learn when edit mode ends; exitEditMode calls it.
     */
    public interface ExitEditModeListener {
        void onExitEditMode();
    }
}
