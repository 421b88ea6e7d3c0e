package com.hihonor.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hihonor.mms.R;
import com.hihonor.mms.util.ActivityLauncher;

/**
 * Base of the app's platform-fragment activities: one back path (the back key, the predictive back
 * gesture and the Up button all end in onBackInvokedCallback), window insets handed to
 * onWindowInsetsChanged, and the navigation bar painted in the colour the page asks for.
 */
public class HwBaseActivity extends Activity {
    private OnBackInvokedCallback backInvokedCallback;

    /**
     * Starts an activity of this app.
     *
     * @param context the starting context; anything but an activity starts it in a new task
     * @param cls the activity class
     */
    /** Opens the list of cell broadcast messages of the phone's cell broadcast app. */
    public static void gotoCellBroadCast(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.cellbroadcastreceiver",
                "com.android.cellbroadcastreceiver.CellBroadcastListActivity");
        ActivityLauncher.startActivitySafely(context, intent);
    }

    public static void startMmsActivity(Context context, Class<?> cls) {
        startMmsActivity(context, cls, null, false);
    }

    public static void startMmsActivity(Context context, Class<?> cls, Bundle extras) {
        startMmsActivity(context, cls, extras, false);
    }

    /**
     * Starts an activity of this app with the given extras.
     *
     * @param newTask true starts it in a task of its own above a cleared stack
     */
    public static void startMmsActivity(Context context, Class<?> cls, Bundle extras, boolean newTask) {
        if (context == null || cls == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backInvokedCallback = this::onBackInvokedCallback;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedCallback);
        }
        getWindow().getDecorView().setOnApplyWindowInsetsListener((View view, WindowInsets insets) -> {
            onWindowInsetsChanged(insets);
            return view.onApplyWindowInsets(insets);
        });
    }

    @Override
    protected void onDestroy() {
        if (backInvokedCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
            backInvokedCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onBackInvokedCallback();
    }

    /**
     * Back was asked for. Pages that hold a fragment give it the first chance and then call this,
     * which pops the fragment back stack or finishes the page.
     */
    public void onBackInvokedCallback() {
        super.onBackPressed();
    }

    /**
     * A page whose layout holds a bar of its own (the edit bar layout, as chatbot pages do) shows its title there too.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The window's views are only looked at once made: finding them would make them before the page asks.
        View decor = getWindow().peekDecorView();
        View content = decor == null ? null : decor.findViewById(android.R.id.content);
        TextView pageTitle = content == null ? null : content.findViewById(R.id.action_bar_edit_title);
        if (pageTitle != null) {
            pageTitle.setText(title);
        }
    }

    /**
     * The window insets changed; the default keeps the navigation bar in the page's colour.
     *
     * @param insets the new insets
     */
    public void onWindowInsetsChanged(WindowInsets insets) {
        updateNavigationBarForE2E();
    }

    /**
     * The colour of the navigation bar behind this page.
     *
     * @return the colour, by default the one the theme gave the window
     */
    protected int getNavigationBarColor() {
        return getWindow().getNavigationBarColor();
    }

    /**
     * Paints the navigation bar edge to edge in getNavigationBarColor.
     */
    protected void updateNavigationBarForE2E() {
        int color = getNavigationBarColor();
        if (getWindow().getNavigationBarColor() != color) {
            getWindow().setNavigationBarColor(color);
        }
    }

    /**
     * Whether the page lays itself out into the curved edges of the display; pages that show
     * media edge to edge keep clear of them.
     */
    public boolean isSupportRingSafeInsets() {
        return true;
    }
}
