/*
 * A lightweight MenuItem that keeps its id, title and visible, checked, enabled and checkable
 * flags in fields, and builds two display views only when needed: a MagicMenuText from
 * mms_menu_item and a MagicMenuImage from mms_top_overflow_menu_item. Setters for title, enabled
 * state and icon push their values into whichever views already exist. The init methods copy the
 * current title and enabled state into a view when it is first inflated, so those values reach a
 * view whether the setter runs before or after inflation. Most other MenuItem methods return fixed
 * values and store nothing.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.android.mms.MmsApp;
import com.hihonor.mms.R;
import com.hihonor.mms.util.MapImageUtils;

public class MagicMenuItem implements MenuItem {

    /**
     * Besides being returned by getItemId, this becomes the view id of the text view when that
     * view is inflated.
     */
    private int itemId;

    private CharSequence title;

    private boolean visible = true;

    private boolean checked = false;

    private boolean enabled = true;

    private boolean checkable = true;

    private Context context;

    /**
     * Null until getView(false), setIcon or a positive setShowAsAction inflates it; every later
     * call reuses the same instance.
     */
    private MagicMenuText menuText;

    /**
     * Null until getView(true) or setIcon inflates it.
     */
    private MagicMenuImage menuImage;

    /**
     * Read only by requiresActionButton.
     */
    private int showAsActionFlags;

    public MagicMenuItem(Context context, int itemId,
            CharSequence title) {
        this.context = context;
        this.itemId = itemId;
        this.title = title;
    }

    /**
     * Returns the image view of this item when isImage is true, otherwise its text view,
     * inflating it on first use.
     */
    public View getView(boolean isImage) {
        // Returns null if the inflated layout root is not of the expected view class, because the
        // init methods then leave the field unset.
        if (!isImage) {
            initTextView();
            return menuText;
        } else {
            initImageView();
            return menuImage;
        }

    }

    /**
     * The colour is not stored, so it does nothing before the text view exists, and a view
     * inflated later keeps its layout colour.
     */
    public void setTextColor(int textColor) {
        if (menuText != null) {
            menuText.setTextColor(textColor);
        }
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return null;
    }

    @Override
    public MenuItem setActionView(int layoutResId) {
        return null;
    }

    @Override
    public MenuItem setActionView(View view) {
        return null;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return null;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        return null;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return null;
    }

    @Override
    public MenuItem setOnActionExpandListener(
            MenuItem.OnActionExpandListener listener) {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(
            MenuItem.OnMenuItemClickListener menuItemClickListener) {
        return null;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return null;
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return null;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return null;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        // Only stored; neither this flag nor checked is applied to any view.
        this.checkable = checkable;
        return this;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        // Applied to the text view only and dropped if it is not inflated yet; a later setTitle
        // overwrites it with the title.
        if (menuText != null) {
            menuText.setContentDescription(contentDescription);
        }
        return this;
    }

    @Override
    public CharSequence getContentDescription() {
        return menuText != null ? menuText.getContentDescription() : "";
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean requiresActionButton() {
        // Tests one bit: flags 6 (ALWAYS 2 plus WITH_TEXT 4) give 6 & 2 == 2, so true; IF_ROOM
        // alone gives 1 & 2 == 0, so false.
        return (showAsActionFlags & MenuItem.SHOW_AS_ACTION_ALWAYS) == MenuItem.SHOW_AS_ACTION_ALWAYS;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        // Mirrors the state into clickable, focusable and activated on each existing view; the
        // init methods apply the same three properties, so views inflated later match.
        this.enabled = enabled;
        if (menuText != null) {
            menuText.setClickable(enabled);
            menuText.setFocusable(enabled);
            menuText.setActivated(enabled);
        }
        if (menuImage != null) {
            menuImage.setClickable(enabled);
            menuImage.setFocusable(enabled);
            menuImage.setActivated(enabled);
        }
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // Inflates both views so the icon reaches each one, whichever is shown later.
        initTextView();
        menuText.setIcon(icon);
        initImageView();
        // newDrawable gives the image view its own Drawable instance built from the shared
        // constant state, rather than one Drawable object held by two views. A null icon passes
        // null, and an icon without constant state is shared as is.
        Drawable.ConstantState iconState = icon != null ? icon.getConstantState() : null;
        menuImage.setImageDrawable(iconState != null ? iconState.newDrawable() : icon);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        // The resource is resolved through the MapImageUtils singleton, not through this item's
        // context.
        setIcon(MapImageUtils.getInstance().getDrawable(iconRes));
        return this;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        showAsActionFlags = actionEnum;
        // Any positive flag, for example IF_ROOM (1), inflates the text view now; NEVER (0) leaves
        // the views uninflated.
        if (actionEnum > 0) {
            initTextView();
        }
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        // Kept even when no view exists, so initTextView can apply it later. On existing views it
        // also replaces the content description.
        this.title = title;
        if (menuText != null) {
            menuText.setText(title);
            menuText.setContentDescription(title);
        }
        if (menuImage != null) {
            menuImage.setContentDescription(title);
        }
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Resolves the string with the context passed to the constructor.
        return setTitle(context.getResources().getString(title));
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        // Only stored; this method neither hides nor removes the views.
        this.visible = visible;
        return this;
    }

    private void initImageView() {
        if (menuImage == null) {
            // Inflated with the constructor context, while the text view uses the app theme
            // context.
            View view = View.inflate(context,
                    R.layout.mms_top_overflow_menu_item, null);
            // If the root is not a MagicMenuImage, the field stays null and the next call inflates
            // the layout again.
            if (view instanceof MagicMenuImage) {
                menuImage = (MagicMenuImage) view;
                menuImage.setClickable(enabled);
                menuImage.setFocusable(enabled);
                menuImage.setActivated(enabled);
            }
        }
    }

    private void initTextView() {
        if (menuText == null) {
            // Uses MmsApp's theme context, not the item's own context.
            View view = View.inflate(MmsApp.getThemeContext(),
                    R.layout.mms_menu_item, null);
            if (view instanceof MagicMenuText) {
                menuText = (MagicMenuText) view;
                menuText.setId(itemId);
                menuText.setText(title);
                menuText.setClickable(enabled);
                menuText.setFocusable(enabled);
                menuText.setActivated(enabled);
            }
        }
    }
}
