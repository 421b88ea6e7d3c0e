package com.android.mms.attachment.ui.mediapicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The panel of the media picker under the editor: the tabs of the choosers over the chooser
 * shown. It slides in and out of view.
 */
public class MediaPickerPanel extends LinearLayout {
    private static final long SLIDE_DURATION = 200L;

    private boolean shown;

    private boolean animating;

    private int panelHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public MediaPickerPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(View.GONE);
    }

    public boolean isPanelShown() {
        return shown;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Shows or hides the panel, sliding it when animate is true.
     */
    public void setShown(boolean show, boolean animate) {
        if (show == shown && !animating) {
            return;
        }
        shown = show;
        animate().cancel();
        if (!animate || getHeight() == 0) {
            animating = false;
            setTranslationY(0f);
            setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }
        animating = true;
        setVisibility(View.VISIBLE);
        setTranslationY(show ? getHeight() : 0f);
        animate().translationY(show ? 0f : getHeight()).setDuration(SLIDE_DURATION).withEndAction(() -> {
            animating = false;
            setTranslationY(0f);
            setVisibility(shown ? View.VISIBLE : View.GONE);
        }).start();
    }

    /**
     * The height of the panel: that of the keyboard it stands in for.
     */
    public void setPanelHeight(int height) {
        if (height <= 0 || height == panelHeight) {
            return;
        }
        panelHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public int getPanelHeight() {
        return panelHeight;
    }
}
