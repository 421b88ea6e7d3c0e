package com.hihonor.mms.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.mms.R;

/**
 * The big-title app bar above the conversation list: its layout, its toolbar with the title and
 * the SIM subtitle, and its expanded (mode 0) or collapsed state. It collapses in a landscape or
 * multi-window phone screen. While the list scrolls, the search header above it is
 * raised once the list has left its top, and the drag listener hears each scroll.
 */
public class ExpandedAppbarHelper {
    public static final int MODE_EXPANDED = 0;
    public static final int MODE_COLLAPSED = 1;
    private static final float HEADER_ELEVATION_DP = 2f;

    private static WeakReference<HwExpandedAppbarController> currentController;

    private HwExpandedAppbarController controller;

    private final Activity activity;
    private int appbarLayoutId;
    private int mode = MODE_EXPANDED;
    private OnDragListener dragListener;
    private View appbarView;
    private HwToolbar toolbar;

    /** Hears the list being scrolled under the app bar: the scroll state and the distance moved. */
    public interface OnDragListener {
        void onDrag(int dragState, int dragOffset);
    }

    public ExpandedAppbarHelper(Activity activity) {
        this.activity = activity;
    }

    /** The controller of the app bar set up last, or null before any. */
    static HwExpandedAppbarController getCurrentController() {
        return currentController == null ? null : currentController.get();
    }

    /** The layout of the app bar: type 2 the list of all conversations, else the left pane's. */
    public int getAppbarLayoutId(int type) {
        return type == 2 ? R.layout.conversation_list_expanded_appbar : R.layout.left_pane_expanded_appbar;
    }

    /** The app bar's layout, put in the screen when it holds none yet. */
    public void setAppbarLayout(int layoutId) {
        this.appbarLayoutId = layoutId;
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    /** Finds the app bar in the screen (putting its layout there when missing), and its toolbar. */
    public void setupAppbarLayout() {
        ViewGroup container = activity.findViewById(R.id.big_appbar_super_layout);
        if (container != null && container.getChildCount() == 0 && appbarLayoutId != 0) {
            activity.getLayoutInflater().inflate(appbarLayoutId, container, true);
        }
        appbarView = container != null && container.getChildCount() > 0 ? container.getChildAt(0) : null;
        toolbar = appbarView == null ? null : appbarView.findViewById(R.id.hwtoolbar);
        controller = appbarView == null ? null : new HwExpandedAppbarController(appbarView);
        currentController = controller == null ? null : new WeakReference<>(controller);
        setAppbarMode(mode);
    }

    public HwToolbar getToolbar() {
        return toolbar;
    }

    public View getAppbarView() {
        return appbarView;
    }

    public int getAppbarHeight() {
        return appbarView == null || appbarView.getVisibility() != View.VISIBLE ? 0 : appbarView.getHeight();
    }

    public void setAppbarMode(int mode) {
        this.mode = mode;
        if (appbarView != null) {
            appbarView.setVisibility(mode == MODE_EXPANDED ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /** The subtitle names the SIM that sends (simId is its slot plus one), none with one SIM. */
    public void updateSubtitle(Context context, int simId) {
        if (toolbar != null) {
            toolbar.setSubtitle(simId > 0 ? LayoutUtils.getSimCardInfo(simId - 1) : null);
        }
    }

    /** The status bar stand-in above the app bar: as high as the status bar, none in a floating window. */
    public void initFakeStatusBar(View fakeStatusBar, boolean isFloatingWindow, Activity owner) {
        if (fakeStatusBar == null) {
            return;
        }
        ViewGroup.LayoutParams params = fakeStatusBar.getLayoutParams();
        if (params != null) {
            params.height = isFloatingWindow ? 0 : LayoutUtils.getStatusBarHeight();
            fakeStatusBar.setLayoutParams(params);
        }
    }

    /** Selecting keeps the bar as the screen's shape sets it: its toolbar shows the count and the selection's items. */
    public void enterEditState(boolean isLandscape, boolean isMultiWindow, boolean isWideScreen) {
        updateSplitState(isLandscape, isMultiWindow, isWideScreen);
    }

    public void updateSplitState(boolean isLandscape, boolean isMultiWindow, boolean isWideScreen) {
        setAppbarMode(isCollapsedScreen(isLandscape, isMultiWindow, isWideScreen) ? MODE_COLLAPSED : MODE_EXPANDED);
    }

    public void updateAppbarLayout(boolean isLandscape, boolean isMultiWindow, boolean isWideScreen, Activity owner) {
        updateSplitState(isLandscape, isMultiWindow, isWideScreen);
    }

    private static boolean isCollapsedScreen(boolean isLandscape, boolean isMultiWindow, boolean isWideScreen) {
        return (isLandscape || isMultiWindow) && !isWideScreen;
    }

    /** Binds the list's scrolling to the header, and hands each scroll to the drag listener. */
    public void attachOverScroll(ViewGroup overScrollLayout, View header, RecyclerView list) {
        bindOverScroll(overScrollLayout, header, list);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (dragListener != null) {
                        dragListener.onDrag(view.getScrollState(), dy);
                    }
                }
            });
        }
    }

    /** The header is raised above the list once the list has left its top. */
    public static void bindOverScroll(ViewGroup overScrollLayout, View header, RecyclerView list) {
        if (list == null || header == null) {
            return;
        }
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                raiseHeader(header, view.canScrollVertically(-1));
            }
        });
        refreshOverScroll(overScrollLayout, header);
    }

    /** Lays the header out again (after it was shown) as the list's position asks. */
    public static void refreshOverScroll(ViewGroup overScrollLayout, View header) {
        if (overScrollLayout == null || header == null) {
            return;
        }
        RecyclerView list = findList(overScrollLayout);
        raiseHeader(header, list != null && list.canScrollVertically(-1));
        overScrollLayout.requestLayout();
    }

    private static RecyclerView findList(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static void raiseHeader(View header, boolean raised) {
        header.setElevation(raised ? HEADER_ELEVATION_DP * header.getResources().getDisplayMetrics().density : 0f);
    }
}
