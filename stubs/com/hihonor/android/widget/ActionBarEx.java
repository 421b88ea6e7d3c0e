// Stand-in for the vendor platform SDK's com.hihonor.android.widget.ActionBarEx: the vendor action bar
// features on the Android ActionBar and Toolbar. The start icon is the navigation button of the
// action bar's toolbar and the end icon an image button in the action bar's custom view at the end,
// so that the title shows between them; the split background is the background of the toolbar's menu.
package com.hihonor.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toolbar;

public class ActionBarEx {
    private static final String TAG_START = "actionbar_start_icon";
    private static final String TAG_END = "actionbar_end_icon";

    public static void setStartIcon(ActionBar actionBar, boolean clickable, Drawable icon,
            View.OnClickListener listener) {
        setIcon(actionBar, TAG_START, clickable, icon, listener);
    }

    public static void setEndIcon(ActionBar actionBar, boolean clickable, Drawable icon,
            View.OnClickListener listener) {
        setIcon(actionBar, TAG_END, clickable, icon, listener);
    }

    public static void setAppbarBackground(ActionBar actionBar, Drawable drawable) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    public static void setDynamicSplitToolbar(Toolbar toolbar, boolean dynamicSplit) {
        if (toolbar instanceof HwToolbar) {
            ((HwToolbar) toolbar).setDynamicSplit(dynamicSplit);
        }
    }

    public static void setSplitBackgroundDrawable(Toolbar toolbar, Drawable drawable) {
        if (toolbar == null) {
            return;
        }
        toolbar.getMenu();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                child.setBackground(drawable);
            }
        }
    }

    private static void setIcon(ActionBar actionBar, String tag, boolean clickable, Drawable icon,
            View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        LinearLayout bar = iconBar(actionBar);
        ImageButton button = bar.findViewWithTag(tag);
        if (button == null) {
            Toolbar toolbar = (Toolbar) bar.getTag();
            if (icon == null && toolbar.getNavigationIcon() == null) {
                return;
            }
            toolbar.setNavigationIcon(icon == null ? toolbar.getNavigationIcon() : icon);
            button = (ImageButton) toolbar.getNavigationView();
            button.setTag(TAG_START);
        }
        if (icon != null) {
            button.setImageDrawable(icon);
        }
        button.setVisibility(button.getDrawable() == null ? View.GONE : View.VISIBLE);
        button.setEnabled(clickable);
        button.setClickable(clickable);
        button.setOnClickListener(clickable ? listener : null);
    }

    private static LinearLayout iconBar(ActionBar actionBar) {
        View custom = actionBar.getCustomView();
        if (custom instanceof LinearLayout && custom.findViewWithTag(TAG_END) != null) {
            return (LinearLayout) custom;
        }
        LinearLayout bar = new LinearLayout(actionBar.getThemedContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(iconButton(bar, TAG_END));
        actionBar.setCustomView(bar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        actionBar.setDisplayShowCustomEnabled(true);
        // The toolbar the bar was put in: its navigation button is the start icon.
        bar.setTag(bar.getParent());
        return bar;
    }

    private static ImageButton iconButton(LinearLayout bar, String tag) {
        ImageButton button = new ImageButton(bar.getContext());
        button.setTag(tag);
        button.setBackground(null);
        button.setVisibility(View.GONE);
        return button;
    }
}
