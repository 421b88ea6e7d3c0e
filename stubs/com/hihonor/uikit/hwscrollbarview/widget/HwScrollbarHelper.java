// Stand-in for the vendor UI kit's com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper: ties an
// HwScrollbarView to the list it scrolls.
package com.hihonor.uikit.hwscrollbarview.widget;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HwScrollbarHelper {
    public static boolean bindRecyclerView(RecyclerView list, HwScrollbarView scrollbar) {
        return bindRecyclerView(list, scrollbar, true);
    }

    /** hideWhenIdle: the bar shows only while the list scrolls. */
    public static boolean bindRecyclerView(RecyclerView list, HwScrollbarView scrollbar, boolean hideWhenIdle) {
        if (list == null || scrollbar == null) {
            return false;
        }
        scrollbar.bind(list, hideWhenIdle);
        list.setVerticalScrollBarEnabled(false);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollbar.onListScrolled();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollbar.onListScrolled();
            }
        });
        return true;
    }

    /** A touch on the list shows the bar again. */
    public static void onScrollableViewTouchEvent(RecyclerView list, HwScrollbarView scrollbar, MotionEvent event) {
        if (list != null && scrollbar != null && event != null) {
            scrollbar.onListScrolled();
        }
    }
}
