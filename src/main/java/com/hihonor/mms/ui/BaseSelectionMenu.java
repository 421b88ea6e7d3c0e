package com.hihonor.mms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.android.internal.view.menu.MenuBuilder;
import com.hihonor.mms.R;

/**
 * Fills a menu (an option menu or a SplitActionBarView's) with a page's items. Items added with an
 * icon are shown as buttons; items without one by their title where the bar has room, else in the
 * overflow; overflow items only by title.
 */
public class BaseSelectionMenu {
    /** The select all (and deselect all) item of a selection menu. */
    public static final int MENU_ID_SELECT_ALL = 278925313;

    public static final int MENU_ID_DELETE = 278925315;

    public static final int MENU_ID_FORWARD = 278925316;

    public static final int MENU_ID_FAVORITE = 278925318;

    protected Menu mOptionMenu;
    protected Context context;

    public BaseSelectionMenu(Menu menu) {
        this.mOptionMenu = menu;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Makes the menu the one this helper fills.
     */
    public void resetOptionMenu(Menu menu) {
        this.mOptionMenu = menu;
    }

    /**
     * The menu is about to show: it becomes the one this helper fills.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        resetOptionMenu(menu);
    }

    /**
     * Switches the select-all item between "Select all" and "Deselect all".
     */
    public void setAllChecked(boolean allChecked, boolean isLandscape) {
        MenuItem item = mOptionMenu == null ? null : mOptionMenu.findItem(R.id.selection_menu_select_all_title);
        if (item == null && mOptionMenu != null) {
            item = mOptionMenu.findItem(MENU_ID_SELECT_ALL);
            if (item != null) {
                item.setTitle(allChecked ? R.string.menu_deselect_all : R.string.menu_select_all);
                item.setChecked(allChecked);
                item.setIcon(allChecked ? R.drawable.menu_selection_menu_deselect_all
                        : R.drawable.menu_selection_menu_select_all_title);
            }
            return;
        }
        if (item == null) {
            return;
        }
        item.setTitle(allChecked ? R.string.menu_deselect_all : R.string.menu_select_all);
        item.setChecked(allChecked);
        int iconId = getDrawableId(allChecked ? R.id.selection_menu_deselect_all : R.id.selection_menu_select_all_title,
                isLandscape);
        if (iconId != 0) {
            item.setIcon(iconId);
        }
    }

    public void clear() {
        if (mOptionMenu != null) {
            mOptionMenu.clear();
        }
    }

    /**
     * Adds an item shown as a button with its icon (without one, by its title where there is room).
     *
     * @return the item, or null without a menu
     */
    public MenuItem addMenu(int itemId, int titleRes, int drawableId) {
        return addMenu(Menu.NONE, itemId, titleRes, drawableId);
    }

    public MenuItem addMenu(int groupId, int itemId, int titleRes, int drawableId) {
        if (mOptionMenu == null) {
            return null;
        }
        MenuItem item = mOptionMenu.add(groupId, itemId, mOptionMenu.size(), titleRes);
        if (drawableId != 0) {
            item.setIcon(drawableId);
        }
        item.setShowAsAction(drawableId != 0 ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return item;
    }

    /** Adds the delete button of a selection menu. */
    public MenuItem addMenuDelete(boolean isLandscape) {
        return addMenu(MENU_ID_DELETE, R.string.delete, R.drawable.menu_delete_message);
    }

    /** Adds the select all button of a selection menu ("deselect all" once all are selected). */
    public MenuItem addMenuChoice(boolean isLandscape) {
        return addMenu(MENU_ID_SELECT_ALL, R.string.menu_select_all, R.drawable.menu_selection_menu_select_all_title);
    }

    /** Adds the forward button of a selection menu. */
    public MenuItem addMenuForward(boolean isLandscape) {
        return addMenu(MENU_ID_FORWARD, R.string.forward_message, R.drawable.menu_forward_message);
    }

    /** Adds the add to favorites button of a selection menu. */
    public MenuItem addMenuFavorite(boolean isLandscape) {
        return addMenu(MENU_ID_FAVORITE, R.string.pop_menu_multy_add_favorites, R.drawable.menu_add_favorite);
    }

    /**
     * Adds an item to the overflow, shown by its title only.
     *
     * @return the item, or null without a menu
     */
    public MenuItem addOverflowMenu(int itemId, int titleRes) {
        return addOverflowMenu(Menu.NONE, itemId, titleRes);
    }

    public MenuItem addOverflowMenu(int groupId, int itemId, int titleRes) {
        if (mOptionMenu == null) {
            return null;
        }
        MenuItem item = mOptionMenu.add(groupId, itemId, mOptionMenu.size(), titleRes);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return item;
    }

    public void setItemEnabled(int itemId, boolean enabled) {
        MenuItem item = mOptionMenu == null ? null : mOptionMenu.findItem(itemId);
        if (item != null) {
            item.setEnabled(enabled);
            // A button that cannot be tapped shows faded.
            if (item.getIcon() != null) {
                item.getIcon().mutate().setAlpha(enabled ? 255 : 97);
            }
        }
    }

    public void setItemVisible(int itemId, boolean visible) {
        MenuItem item = mOptionMenu == null ? null : mOptionMenu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Whether the menu holds the item and it is enabled.
     */
    public static boolean isItemEnabled(Menu menu, int itemId) {
        MenuItem item = menu == null ? null : menu.findItem(itemId);
        return item != null && item.isEnabled();
    }

    /**
     * Gives an item new title, icon and state, adding it as a button when the menu lacks it (shown
     * as addMenu shows it).
     */
    public static MenuItem resetMenu(Menu menu, int itemId, int titleRes, Drawable icon, boolean enabled) {
        if (menu == null) {
            return null;
        }
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            item = menu.add(Menu.NONE, itemId, menu.size(), titleRes);
            item.setShowAsAction(icon != null ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            item.setTitle(titleRes);
        }
        item.setIcon(icon);
        item.setEnabled(enabled);
        return item;
    }

    /**
     * The icon of a menu item: the drawable named menu_ITEM (menu_ITEM_land in landscape, when
     * there is one) after the item's id name.
     *
     * @return the drawable id, or 0 for an item without an icon, which then shows by its title
     *         where there is room, else in the overflow
     */
    public int getDrawableId(int itemId, boolean isLandscape) {
        Context menuContext = getMenuContext();
        if (menuContext == null) {
            return 0;
        }
        Resources res = menuContext.getResources();
        String name;
        try {
            name = res.getResourceEntryName(itemId);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
        int landId = isLandscape
                ? res.getIdentifier("menu_" + name + "_land", "drawable", menuContext.getPackageName()) : 0;
        return landId != 0 ? landId : res.getIdentifier("menu_" + name, "drawable", menuContext.getPackageName());
    }

    public Drawable getMenuDrawable(int drawableId) {
        Context menuContext = getMenuContext();
        return menuContext == null || drawableId == 0 ? null : menuContext.getDrawable(drawableId);
    }

    /**
     * The context set, else the one the menu was made with.
     */
    private Context getMenuContext() {
        if (context != null) {
            return context;
        }
        return mOptionMenu instanceof MenuBuilder ? ((MenuBuilder) mOptionMenu).getContext() : null;
    }
}
