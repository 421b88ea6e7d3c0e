package com.hihonor.mms.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toolbar;

import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.mms.R;

/**
 * The action bar of the list and compose pages. Besides its title and start and end icons it has
 * modes: normal, search (the search view replaces the title) and edit, where items are selected
 * and the title counts them. Subclasses give the edit and search views (EditModeBase,
 * MagicActionBarStubHolder).
 */
public class MagicActionBar extends BaseActionBar {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SEARCH = 3;
    public static final int MODE_EDIT = 2;

    /**
     * The toolbar in the page's layout, when the bar is one; else the platform action bar is used.
     */
    protected CustomBar customBar;
    protected EditModeBase editMode;
    protected MagicActionBarStubHolder searchMode;
    protected MagicActionBarStubHolder stubHolder;
    protected MagicActionBar actionBarHelper = this;
    /**
     * Leaves edit mode; the cancel icon of the edit bar calls it.
     */
    protected View.OnClickListener exitListener = v -> setEditMode(false);
    /** The actions shown: the default ones, those of a selection, or those of a details page. */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_SELECTION = 1;
    public static final int STATE_DETAILS = 2;
    public static final int STATE_WITH_BACK = 3;

    private int mode = MODE_NORMAL;
    private int state = STATE_DEFAULT;
    private Drawable startIcon;
    private View.OnClickListener startListener;
    private boolean startClickable;
    private Drawable endIcon;
    private View.OnClickListener endListener;
    private boolean endClickable;
    private boolean endVisible = true;
    private boolean hintVisible;
    private CharSequence subtitle;
    private CharSequence title;
    private boolean splitMode;
    private boolean portrait = true;

    public MagicActionBar(Activity activity) {
        this(activity, null, null);
    }

    public MagicActionBar(Activity activity, View customView, ViewStub stub) {
        super(activity, customView);
        Toolbar toolbar = findToolbar(customView);
        customBar = toolbar == null ? null : new CustomBar(toolbar);
        if (stub != null) {
            stubHolder = new MagicActionBarStubHolder();
            stubHolder.viewStub = stub;
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public SplitActionBarView getSplitActionBarView() {
        if (splitActionBarView == null && editMode != null && editMode.view != null) {
            splitActionBarView = findSplitActionBarView(editMode.view);
        }
        // Without a view of its own, the bar's menu is the split bar that the page shows.
        if (splitActionBarView == null && customView == null && context instanceof Activity) {
            splitActionBarView = findSplitActionBarView(((Activity) context).getWindow().getDecorView());
        }
        return splitActionBarView;
    }

    protected boolean isCustomBarUsed() {
        return customBar != null;
    }

    /**
     * MODE_NORMAL, MODE_SEARCH or MODE_EDIT.
     */
    public int getMode() {
        return mode;
    }

    public boolean isEditing() {
        return mode == MODE_EDIT;
    }

    /**
     * Enters or leaves edit mode through the subclass's edit view.
     */
    public void setEditMode(boolean editing) {
        if (editing == isEditing() || editMode == null) {
            return;
        }
        if (editing) {
            // The page may have set its toolbar as the action bar after this bar was made.
            actionBar = context instanceof Activity ? ((Activity) context).getActionBar() : actionBar;
            if (editMode.enterEditMode()) {
                mode = MODE_EDIT;
                editMode.onSelectionStart();
            }
        } else if (editMode.exitEditMode()) {
            mode = MODE_NORMAL;
            editMode.onSelectionEnd();
            setTitleText(title);
        }
    }

    /**
     * Enters or leaves search mode, showing the search view in place of the title.
     */
    public void setSearchMode(boolean searching) {
        MagicActionBarStubHolder holder = searchMode != null ? searchMode : stubHolder;
        if (holder == null || searching == (mode == MODE_SEARCH)) {
            return;
        }
        if (searching) {
            if (holder.enterSearchMode()) {
                mode = MODE_SEARCH;
            }
        } else {
            holder.exitSearchMode();
            mode = MODE_NORMAL;
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        setTitleText(title);
    }

    public void setTitleText(CharSequence title) {
        if (editMode != null && editMode.handleTitle(title)) {
            return;
        }
        if (isCustomBarUsed()) {
            customBar.setTitle(title);
        } else if (actionBar != null) {
            // Shown also where the page let the bar show only its custom view, whose place the start
            // and end icons take.
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        if (isCustomBarUsed()) {
            customBar.setSubtitle(subtitle);
        } else if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * Shows a count beside the title in edit mode; 0 hides it.
     */
    public void setCount(int number) {
        if (editMode != null) {
            editMode.showCount(number);
        }
    }

    /**
     * A hint of what tapping the bar does (open the group's details, say): it reads as the title's
     * accessibility description, and shows as the subtitle while the bar has none.
     */
    public void setGuideText(String guideText) {
        View view = getActionBarView();
        if (view != null) {
            view.setContentDescription(guideText);
        }
        if (subtitle == null || subtitle.length() == 0) {
            CharSequence kept = subtitle;
            setSubtitle(guideText);
            subtitle = kept;
        }
    }

    public void setTitleWithCount(CharSequence title, int number) {
        setTitleText(title);
        setCount(number);
    }

    /**
     * The edit mode title: how many items are selected.
     */
    public void setSelectedCount(int count) {
        setTitleText(count == 0 ? context.getString(R.string.select_items)
                : context.getResources().getQuantityString(R.plurals.selected_count, count, count));
    }

    public void setStartIcon(boolean clickable, Drawable drawable, View.OnClickListener listener) {
        startIcon = drawable;
        startListener = listener;
        startClickable = clickable;
        applyStartIcon(clickable, drawable, listener);
    }

    /** The start icon given by its drawable id (0 for none). */
    public void setStartIcon(boolean clickable, int drawableId, View.OnClickListener listener) {
        setStartIcon(clickable, drawableId == 0 ? null : context.getDrawable(drawableId), listener);
    }

    private void applyStartIcon(boolean clickable, Drawable drawable, View.OnClickListener listener) {
        if (isCustomBarUsed()) {
            customBar.setStartIcon(clickable, drawable, listener);
        } else {
            ActionBarEx.setStartIcon(actionBar, clickable, drawable, listener);
        }
    }

    /** What a screen reader says for the start icon (back, or cancel in edit mode). */
    public void setStartIconDescription(CharSequence description) {
        if (isCustomBarUsed()) {
            customBar.setStartIconDescription(description);
        } else if (actionBar != null) {
            actionBar.setHomeActionContentDescription(description);
        }
    }

    public void setEndIcon(boolean clickable, Drawable drawable, View.OnClickListener listener) {
        endIcon = drawable;
        endListener = listener;
        endClickable = clickable;
        applyEndIcon();
    }

    private void applyEndIcon() {
        boolean clickable = endClickable;
        Drawable drawable = endVisible ? endIcon : null;
        View.OnClickListener listener = endListener;
        if (isCustomBarUsed()) {
            customBar.setEndIcon(clickable, drawable, listener);
        } else {
            ActionBarEx.setEndIcon(actionBar, clickable, drawable, listener);
        }
    }

    public void setEndIcon(boolean clickable, int drawableId, View.OnClickListener listener) {
        setEndIcon(clickable, drawableId == 0 ? null : context.getDrawable(drawableId), listener);
    }

    public void setEndIconClickable(boolean clickable, View.OnClickListener listener) {
        setEndIcon(clickable, endIcon, listener);
    }

    public void setBackButton(boolean clickable, int drawableId, View.OnClickListener listener) {
        setStartIcon(clickable, drawableId == 0 ? null : context.getDrawable(drawableId), listener);
    }

    public void setRightButton(boolean clickable, Drawable drawable, View.OnClickListener listener) {
        setEndIcon(clickable, drawable, listener);
    }

    /**
     * Removes the start and end icons.
     */
    public void clearActions() {
        setStartIcon(false, null, null);
        setEndIcon(false, null, null);
    }

    /**
     * Back to the plain bar: no icons, out of edit and search mode, the page title shown.
     */
    public void resetActions() {
        setEditMode(false);
        setSearchMode(false);
        clearActions();
        setTitleText(title);
    }

    /**
     * In split mode the page's menu is shown by the bar's split view rather than as option menu.
     */
    public void setSplitMode(boolean splitMode) {
        this.splitMode = splitMode;
        setCustomMenuEnabled(splitMode);
    }

    public void setSplitEnabled(boolean enabled) {
        setSplitMode(enabled);
    }

    /**
     * In portrait the split bar sits at the bottom of the page, in landscape on top.
     */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        SplitActionBarView view = getSplitActionBarView();
        if (view != null) {
            view.setOnTop(!portrait || splitMode);
        }
    }

    /**
     * An immersive bar lets the page show through it.
     */
    public void setImmersive(boolean immersive) {
        View view = getActionBarView();
        if (view != null) {
            view.setBackgroundColor(immersive ? 0 : context.getColor(R.color.magic_color_bg_cardview));
        }
    }

    /**
     * Shows the split bar when its menu has items and hides it otherwise.
     */
    public void updateVisibility() {
        SplitActionBarView view = getSplitActionBarView();
        if (view == null) {
            return;
        }
        Menu menu = view.getMenu();
        view.setVisibility(menu.size() > 0 ? View.VISIBLE : View.GONE);
        view.setOnTop(!portrait || splitMode);
    }

    // ---------------------------------------------------------------- states and parts

    /** STATE_DEFAULT, STATE_SELECTION, STATE_DETAILS or STATE_WITH_BACK. */
    public int getState() {
        return state;
    }

    public boolean isSelectionMode() {
        return state == STATE_SELECTION || isEditing();
    }

    public boolean isDetailsMode() {
        return state == STATE_DETAILS;
    }

    /** The default actions: no icons, the page title. */
    public void clearActionsDefault() {
        state = STATE_DEFAULT;
        resetActions();
    }

    /** The actions of a details page: the icons go, back is set by the caller. */
    public void clearActionsDetails() {
        state = STATE_DETAILS;
        clearActions();
    }

    /** Only the back icon stays. */
    public void clearActionsWithBack() {
        state = STATE_WITH_BACK;
        setEndIcon(false, null, null);
    }

    /** The actions of a selection: its title counts the items selected. */
    public void setSelectionVisible(boolean visible) {
        state = visible ? STATE_SELECTION : STATE_DEFAULT;
        if (visible) {
            setSelectedCount(0);
        } else {
            setTitleText(title);
        }
    }

    public void setActionBarVisible(boolean visible) {
        setVisible(visible);
    }

    public void setToolbarHidden(boolean hidden) {
        setVisible(!hidden);
    }

    public void setSplitBarHidden(boolean hidden) {
        setMenuVisible(!hidden);
    }

    public void setActionBarTitle(String text) {
        setTitle(text);
    }

    public void setComposeTitle(int titleId) {
        setTitle(context.getString(titleId));
    }

    /** The start icon: the icon given, acting as given. */
    public void setLeftAction(boolean clickable, int drawableId, View.OnClickListener listener) {
        setBackButton(clickable, drawableId, listener);
    }

    public void setBackNavigation(boolean clickable, int drawableId, View.OnClickListener listener) {
        setBackButton(clickable, drawableId, listener);
    }

    public void setBackEnabled(boolean enabled) {
        applyStartIcon(enabled && startClickable, startIcon, enabled ? startListener : null);
    }

    public void setStartIconVisible(boolean visible) {
        applyStartIcon(visible && startClickable, visible ? startIcon : null, visible ? startListener : null);
    }

    public void setUpNavigationVisible(boolean visible) {
        setStartIconVisible(visible);
    }

    public void setStartIconContentDescription(String description) {
        setStartIconDescription(description);
    }

    public void setNavigationContentDescription(String description) {
        setStartIconDescription(description);
    }

    public void setEndIconVisible(boolean visible) {
        endVisible = visible;
        applyEndIcon();
    }

    public void setSubActionVisible(boolean visible) {
        setEndIconVisible(visible);
    }

    /** The end action (done, send) can be tapped or not. */
    public void setActionEnabled(boolean enabled) {
        endClickable = enabled;
        applyEndIcon();
    }

    public void setDoneEnabled(boolean enabled) {
        setActionEnabled(enabled);
    }

    public void setSendEnabled(boolean enabled) {
        setActionEnabled(enabled);
    }

    public void setSubtitleVisible(boolean visible) {
        CharSequence shown = visible ? subtitle : null;
        if (isCustomBarUsed()) {
            customBar.setSubtitle(shown);
        } else if (actionBar != null) {
            actionBar.setSubtitle(shown);
        }
    }

    /** The hint under the title (the subtitle) shows or not. */
    public void setHintVisible(boolean visible) {
        hintVisible = visible;
        setSubtitleVisible(visible);
    }

    public boolean isHintVisible() {
        return hintVisible;
    }

    /** The items of the selection show in the bar itself rather than in the split bar. */
    public void setEditMenuInline(boolean inline) {
        setCustomMenuEnabled(!inline);
    }

    public void setSecondaryMenuVisible(boolean visible) {
        setMenuVisible(visible);
    }

    public void setOverflowVisible(boolean visible) {
        SplitActionBarView view = getSplitActionBarView();
        if (view != null) {
            view.setOverflowVisible(visible);
        }
    }

    /** The mute mark beside the title of a conversation whose notifications are off. */
    public void setMuteIconVisible(boolean visible) {
        View bar = getActionBarView();
        View mute = bar == null ? null : bar.findViewById(R.id.action_bar_mute_icon);
        if (mute != null) {
            mute.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The menu of the bar's actions. */
    public Menu getMenu() {
        return editMode != null ? editMode.getMenu() : getMenuHost();
    }

    public SplitActionBarView getActionMenuView() {
        return getSplitActionBarView();
    }

    /**
     * The bar's look in edit mode: its view, title, count and the items to act on the selection.
     */
    public class EditModeBase {
        protected View view;
        protected View editView;
        protected View menuView;
        private TextView titleView;
        private TextView countView;

        protected EditModeBase() {
        }

        /**
         * Shows the edit view; subclasses put it on the bar first.
         *
         * @return whether edit mode could be entered
         */
        protected boolean enterEditMode() {
            View shown = editView != null ? editView : view;
            if (shown == null) {
                return false;
            }
            shown.setVisibility(View.VISIBLE);
            initEditView();
            return true;
        }

        protected boolean exitEditMode() {
            View shown = editView != null ? editView : view;
            if (shown != null && shown != customView) {
                shown.setVisibility(View.GONE);
            }
            return true;
        }

        /**
         * Finds the title and count views of the edit view.
         */
        protected void initEditView() {
            View shown = editView != null ? editView : view;
            if (shown != null) {
                titleView = shown.findViewById(R.id.action_bar_edit_title);
                countView = shown.findViewById(R.id.title_number);
                menuView = shown.findViewById(R.id.action_bar_edit_menu);
            }
        }

        /**
         * Puts the title on the edit view while editing.
         *
         * @return true when the edit view took it
         */
        public boolean handleTitle(CharSequence text) {
            if (!isEditing() || titleView == null) {
                return false;
            }
            titleView.setText(text);
            return true;
        }

        void showCount(int number) {
            if (countView != null) {
                countView.setVisibility(number == 0 ? View.GONE : View.VISIBLE);
                countView.setText(String.valueOf(number));
            }
        }

        protected boolean onSelectionStart() {
            refreshMenu();
            return true;
        }

        protected boolean onSelectionEnd() {
            refreshMenu();
            return true;
        }

        /**
         * The menu of the edit mode items.
         */
        public Menu getMenu() {
            return getMenuHost();
        }

        public Menu getEditMenu() {
            return getMenu();
        }
    }

    /**
     * Holds the search view, or a view stub inflated when first needed.
     */
    public class MagicActionBarStubHolder {
        protected View searchView;
        protected View stubView;
        private ViewStub viewStub;

        protected MagicActionBarStubHolder() {
        }

        /**
         * Inflates the stub.
         *
         * @return whether a view was inflated
         */
        public boolean inflateStub() {
            if (stubView == null && viewStub != null) {
                stubView = viewStub.inflate();
            }
            return stubView != null;
        }

        /**
         * Shows the search view.
         *
         * @return whether there is one to show
         */
        public boolean enterSearchMode() {
            if (searchView == null && inflateStub()) {
                searchView = stubView;
            }
            if (searchView == null) {
                return false;
            }
            searchView.setVisibility(View.VISIBLE);
            return true;
        }

        void exitSearchMode() {
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }
        }

        public Menu getMenu() {
            return getMenuHost();
        }

        public Menu getSearchMenu() {
            return getMenu();
        }
    }

    /**
     * The toolbar of a page's own layout, used as the bar: the title, and the start (navigation)
     * and end icons.
     */
    public static class CustomBar {
        private final Toolbar toolbar;

        CustomBar(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        public void setTitle(CharSequence title) {
            toolbar.setTitle(title);
        }

        public void setSubtitle(CharSequence subtitle) {
            toolbar.setSubtitle(subtitle);
        }

        public void setOnTouchListener(View.OnTouchListener listener) {
            toolbar.setOnTouchListener(listener);
        }

        public void setStartIcon(boolean clickable, Drawable drawable, View.OnClickListener listener) {
            toolbar.setNavigationIcon(drawable);
            toolbar.setNavigationOnClickListener(clickable ? listener : null);
        }

        public void setStartIconDescription(CharSequence description) {
            toolbar.setNavigationContentDescription(description);
        }

        /**
         * The end icon is an item of the toolbar's menu; a null drawable removes it.
         */
        public void setEndIcon(boolean clickable, Drawable drawable, View.OnClickListener listener) {
            Menu menu = toolbar.getMenu();
            menu.removeItem(R.id.action_bar_end_icon);
            if (drawable == null) {
                return;
            }
            MenuItem item = menu.add(Menu.NONE, R.id.action_bar_end_icon, Menu.NONE, "");
            item.setIcon(drawable);
            item.setEnabled(clickable);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(clicked -> {
                if (listener != null) {
                    listener.onClick(toolbar);
                }
                return listener != null;
            });
        }
    }

    /**
     * Keeps touches on the bar from reaching the views below it.
     */
    public static class ActionBarTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }

    /**
     * Keeps touches on the edit bar from reaching the list below it.
     */
    public static class EditModeTouchListener extends ActionBarTouchListener {
    }
}
