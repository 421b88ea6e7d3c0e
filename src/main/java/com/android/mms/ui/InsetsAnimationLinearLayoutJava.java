package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The root of a compose screen: it follows the keyboard as it slides in, and tells its listener
 * when the keyboard starts to come so that the editor takes the focus. A screen that takes no input
 * (the recycle bin's) turns that off.
 */
public class InsetsAnimationLinearLayoutJava extends LinearLayout {
    /** Told when the keyboard starts to slide in. */
    public interface OnStartControlListener {
        void onStartControl();
    }

    private OnStartControlListener startControlListener;

    private boolean noNeedShowInput;

    public InsetsAnimationLinearLayoutJava(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWindowInsetsAnimationCallback(new WindowInsetsAnimation.Callback(
                WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
            @NonNull
            @Override
            public WindowInsetsAnimation.Bounds onStart(@NonNull WindowInsetsAnimation animation,
                    @NonNull WindowInsetsAnimation.Bounds bounds) {
                if ((animation.getTypeMask() & WindowInsets.Type.ime()) != 0 && !noNeedShowInput
                        && startControlListener != null && getRootWindowInsets() != null
                        && getRootWindowInsets().isVisible(WindowInsets.Type.ime())) {
                    startControlListener.onStartControl();
                }
                return bounds;
            }

            @NonNull
            @Override
            public WindowInsets onProgress(@NonNull WindowInsets insets,
                    @NonNull List<WindowInsetsAnimation> runningAnimations) {
                return insets;
            }
        });
    }

    public void setOnStartControlListener(OnStartControlListener listener) {
        startControlListener = listener;
    }

    /** A screen that takes no input does not give the editor the focus when the keyboard comes. */
    public void setNoNeedShowInput(boolean noNeedShowInput) {
        this.noNeedShowInput = noNeedShowInput;
    }

    public boolean isNoNeedShowInput() {
        return noNeedShowInput;
    }
}
