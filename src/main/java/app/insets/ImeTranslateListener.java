/*
 * Moves a view vertically in step with the on-screen keyboard's show or hide animation, reacting
 * only to animations whose type mask is exactly the IME type. onPrepare refreshes the panel
 * heights for each orientation, notifies the listener and sets a starting offset. onProgress
 * recomputes the keyboard overlap on each frame and applies it according to the current mode.
 * onEnd applies the final offset, resets the mode to -1 and reports the raw keyboard bottom inset.
 * Callers set the mode with setType before the animation starts.
 */
package app.insets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.util.List;

public class ImeTranslateListener extends WindowInsetsAnimation.Callback {
    /**
     * Latched when an IME animation is first seen in onProgress and cleared only in onEnd, so
     * frames with an empty animation list keep translating.
     */
    private WindowInsetsAnimation runningAnimation;
    private View view;
    private int systemBarsType;
    private int imeType;
    private AnimationListener listener;
    /**
     * Mode: -1 follows the keyboard, 1 pins to the IME bottom inset, 2 lifts the view by the panel
     * height for the orientation, and 3 keeps the translation fixed (zero from onPrepare); onEnd
     * resets it to -1.
     */
    private int type = -1;
    /**
     * Keyboard overlap beyond the system bars, taken as top minus bottom, so it is negative
     * (upwards) while the keyboard rises from the bottom.
     */
    private int moveDistance;
    private int imeBottom;
    private int chooserHeight = 0;
    private int portraitHeight;
    private int landscapeHeight;

    public ImeTranslateListener(View view, int systemBarsType, int imeType, int dispatchMode,
            AnimationListener listener) {
        super(dispatchMode);
        this.view = view;
        this.systemBarsType = systemBarsType;
        this.imeType = imeType;
        this.listener = listener;
        Context context = view.getContext();
        // Panel heights are converted to pixels here and refreshed in onPrepare and onProgress, so
        // a configuration change is picked up.
        portraitHeight = LayoutUtils.toPixels(context, LayoutUtils.getPortraitHeight(context));
        landscapeHeight = LayoutUtils.toPixels(context, LayoutUtils.getLandscapeHeight(context));
        chooserHeight = context.getResources().getDimensionPixelOffset(
                R.dimen.mediapicker_default_chooser_height)
                + context.getResources()
                .getDimensionPixelOffset(R.dimen.mediapicker_default_tab_height);
    }

    private void updateHeights(Context context) {
        portraitHeight = LayoutUtils.toPixels(context, LayoutUtils.getPortraitHeight(context));
        landscapeHeight = LayoutUtils.toPixels(context, LayoutUtils.getLandscapeHeight(context));
    }

    private boolean isImeAnimation(WindowInsetsAnimation anim) {
        return anim != null && anim.getTypeMask() == android.view.WindowInsets.Type.ime();
    }

    private final boolean isLandscape(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        // Without a context, orientation falls back to the application's configuration.
        return MmsApp.getApplication().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getType() {
        return type;
    }

    public void setPortraitHeight(int portraitHeight) {
        this.portraitHeight = portraitHeight;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimation animation) {
        super.onEnd(animation);
        if (!isImeAnimation(animation)) {
            return;
        }
        runningAnimation = null;
        // Mode 1 ends at the last overlap, not at the IME inset it tracked during progress.
        if (getType() == 1) {
            view.setTranslationY(moveDistance);
        }
        setType(-1);
        if (listener != null) {
            listener.onAnimationEnd(imeBottom);
        }
        if (view != null) {
            CspLog.d("InsetsAnimation :: ", "onEnd moveY = " + view.getTranslationY());
        } else {
            CspLog.d("InsetsAnimation :: ", "onEnd mView is null.");
        }
    }

    @Override
    public void onPrepare(@NonNull WindowInsetsAnimation animation) {
        super.onPrepare(animation);
        if (!isImeAnimation(animation)) {
            return;
        }

        Context mContext = view.getContext();
        updateHeights(mContext);
        if (listener != null) {
            listener.onAnimationPrePare();
        }
        if (getType() == 3) {
            view.setTranslationY(0);
        } else if (getType() == 2) {
            int height = isLandscape(mContext) ? landscapeHeight : portraitHeight;
            view.setTranslationY(-height);
        }
    }

    @NonNull
    @Override
    public android.view.WindowInsets onProgress(@NonNull android.view.WindowInsets insets,
            @NonNull List<WindowInsetsAnimation> list) {
        if (list.size() != 0) {
            for (WindowInsetsAnimation anim : list) {
                if (isImeAnimation(anim)) {
                    runningAnimation = anim;
                    break;
                }
            }
        }

        if (runningAnimation == null) {
            return insets;
        }

        Insets enabledImeInsets = insets.getInsets(imeType);
        Insets enabledSystemBarInsets = insets.getInsets(systemBarsType);
        // Subtracting the system-bar insets and clamping at zero leaves only the part of the
        // keyboard that covers content: an IME bottom of 900 and a navigation bar of 100 give
        // bottom 800 and moveDistance -800, so in mode -1 the view shifts up 800 px.
        Insets enabledInsets =
                Insets.max(Insets.subtract(enabledImeInsets, enabledSystemBarInsets),
                        Insets.NONE);
        moveDistance = enabledInsets.top - enabledInsets.bottom;
        imeBottom = enabledImeInsets.bottom;
        Context mContext = view.getContext();
        updateHeights(mContext);
        // Mode 1 translates down by the raw IME inset, a positive value, unlike moveDistance.
        if (getType() == 1) {
            view.setTranslationY(imeBottom);
        } else if (getType() == 2) {
            int height = isLandscape(mContext) ? landscapeHeight : portraitHeight;
            view.setTranslationY(-height);
        } else if (getType() == 3) {
            // translation is left unchanged
        } else {
            view.setTranslationY(moveDistance);
        }
        return insets;
    }

    public interface AnimationListener {
        void onAnimationPrePare();

        void onAnimationEnd(int bottom);
    }
}
