package com.hihonor.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hihonor.mms.R;

/**
 * The bar of menu buttons at the bottom of a page (or on top of it, in split mode). The items of
 * its menu that have an icon are shown as buttons; the others go to a "More" button's popup.
 * Clicks go to the OnCustomMenuListener.
 */
public class SplitActionBarView extends LinearLayout {
    private SplitActionMenu menu;
    private OnCustomMenuListener menuListener;
    private PopupMenu popupMenu;
    private boolean onTop;
    private boolean overflowVisible = true;
    private final Runnable rebuild = this::refreshMenuView;

    public SplitActionBarView(Context context) {
        this(context, null);
    }

    public SplitActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        menu = new SplitActionMenu(context) {
            // The buttons follow their items (enabled, shown, title): rebuilt once the changes are made.
            @Override
            public void onItemsChanged(boolean structureChanged) {
                super.onItemsChanged(structureChanged);
                removeCallbacks(rebuild);
                post(rebuild);
            }
        };
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnCustomMenuListener(OnCustomMenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * On top the bar is the page's action bar: its buttons sit at the end; at the bottom they share
     * the width.
     */
    public void setOnTop(boolean onTop) {
        if (this.onTop != onTop) {
            this.onTop = onTop;
            refreshMenuView();
        }
    }

    /**
     * Rebuilds the buttons from the menu.
     */
    public void updateMenu() {
        refreshMenuView();
    }

    public void refreshMenuView() {
        dismissPopupMenu();
        removeAllViews();
        setGravity(onTop ? Gravity.CENTER_VERTICAL | Gravity.END : Gravity.CENTER_VERTICAL);
        boolean hasOverflow = false;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.getIcon() == null) {
                hasOverflow = true;
                continue;
            }
            addButton(item.getTitle(), item.isEnabled(), v -> performItemClick(item)).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, item.getIcon(), null, null);
        }
        if (hasOverflow && overflowVisible) {
            TextView more = addButton(getContext().getString(R.string.more_menu), true, this::showOverflow);
            more.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_public_more, 0, 0);
        }
    }

    private TextView addButton(CharSequence title, boolean enabled, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0f : 0.4f);
        button.setOnClickListener(listener);
        LayoutParams params = onTop ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        addView(button, params);
        return button;
    }

    private void showOverflow(View anchor) {
        popupMenu = new PopupMenu(getContext(), anchor);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() == null) {
                popupMenu.getMenu().add(item.getGroupId(), item.getItemId(), i, item.getTitle())
                        .setEnabled(item.isEnabled());
            }
        }
        popupMenu.setOnMenuItemClickListener(clicked -> performItemClick(menu.findItem(clicked.getItemId())));
        popupMenu.setOnDismissListener(dismissed -> popupMenu = null);
        popupMenu.show();
    }

    private boolean performItemClick(MenuItem item) {
        if (item == null || !item.isEnabled()) {
            return false;
        }
        return menuListener != null && menuListener.onCustomMenuItemClick(item);
    }

    /** Whether the menu of the overflow button is open. */
    public boolean isPopupShowing() {
        return popupMenu != null;
    }

    /** Rebuilds the buttons, as the states of the menu items may have changed. */
    public void refresh() {
        refreshMenuView();
    }

    public void refreshMenu() {
        refreshMenuView();
    }

    /** The button that opens the items without an icon shows or not. */
    public void setOverflowVisible(boolean visible) {
        if (overflowVisible != visible) {
            overflowVisible = visible;
            refreshMenuView();
        }
    }

    /** Whether the menu of the overflow button is open. */
    public boolean isMenuShowing() {
        return isPopupShowing();
    }

    public void dismissPopupMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    /**
     * Told when a button or an overflow entry of the bar is clicked.
     */
    public interface OnCustomMenuListener {
        boolean onCustomMenuItemClick(MenuItem item);
    }

    /**
     * The same listener under the name some pages use.
     */
    public interface CustomMenuListener extends OnCustomMenuListener {
    }
}
