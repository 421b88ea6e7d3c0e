package com.android.mms.ui.views;

/**
 * Tells a screen that the state of its window changed (entering or leaving multi-window, folding
 * and unfolding): open panels that were laid out for the old window have to close.
 */
public final class WindowStateObserver {
    private WindowStateObserver() {
    }

    /** What a screen does when its window changed. */
    public abstract static class Callback {
        protected abstract void onStateChanged();
    }

    /** The window of the callback's screen changed. */
    public static void notifyStateChanged(Callback callback) {
        if (callback != null) {
            callback.onStateChanged();
        }
    }
}
