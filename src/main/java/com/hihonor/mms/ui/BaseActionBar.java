package com.hihonor.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.widget.ActionBarEx;

/**
 * A page's action bar: the platform action bar, or a bar view in the page's own layout (in split
 * mode), with the SplitActionBarView that shows the page's menu.
 */
public class BaseActionBar {
    protected Context context;
    protected ActionBar actionBar;
    protected View customView;
    protected SplitActionBarView splitActionBarView;
    private boolean customMenuEnabled;

    public BaseActionBar(Activity activity, View customView) {
        this.context = activity;
        this.actionBar = activity == null ? null : activity.getActionBar();
        this.customView = customView;
        this.splitActionBarView = findSplitActionBarView(customView);
    }

    protected static SplitActionBarView findSplitActionBarView(View view) {
        if (view instanceof SplitActionBarView) {
            return (SplitActionBarView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SplitActionBarView found = findSplitActionBarView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public SplitActionBarView getSplitActionBarView() {
        return splitActionBarView;
    }

    /**
     * The menu the page's items go to: the split bar's, when the bar has one.
     */
    public Menu getMenuHost() {
        return splitActionBarView == null ? null : splitActionBarView.getMenu();
    }

    public Menu getOptionMenu() {
        return getMenuHost();
    }

    /**
     * Lets the split bar show the page's menu instead of the platform option menu.
     */
    public void setCustomMenuEnabled(boolean enabled) {
        this.customMenuEnabled = enabled;
        if (splitActionBarView != null) {
            splitActionBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the menu again after its items changed.
     */
    public void refreshMenu() {
        if (customMenuEnabled && splitActionBarView != null) {
            splitActionBarView.updateMenu();
        } else if (context instanceof Activity) {
            ((Activity) context).invalidateOptionsMenu();
        }
    }

    public void setMenuVisible(boolean visible) {
        if (splitActionBarView != null) {
            splitActionBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the bar: the bar view in the layout, else the platform action bar.
     */
    public void setVisible(boolean visible) {
        if (customView != null) {
            customView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    public void setShowing(boolean showing) {
        setVisible(showing);
    }

    /**
     * The back button at the start of the bar, with its icon (none for 0) and its tap.
     */
    public void setBackButton(boolean clickable, int drawableId, View.OnClickListener listener) {
        if (actionBar != null) {
            ActionBarEx.setStartIcon(actionBar, clickable,
                    drawableId == 0 || context == null ? null : context.getDrawable(drawableId), listener);
        }
    }

    /**
     * The bar's view: the one in the layout, else the platform action bar's custom view.
     */
    public View getActionBarView() {
        if (customView != null) {
            return customView;
        }
        return actionBar == null ? null : actionBar.getCustomView();
    }

    public View getView() {
        return getActionBarView();
    }
}
