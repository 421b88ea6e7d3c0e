package com.hihonor.mms.ui.preference;

import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the settings pages, which host androidx preference fragments: window insets are handed
 * to onWindowInsetsChanged and the navigation bar is painted in the colour the page asks for.
 */
public class HnBaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setOnApplyWindowInsetsListener((View view, WindowInsets insets) -> {
            onWindowInsetsChanged(insets);
            return view.onApplyWindowInsets(insets);
        });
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
}
