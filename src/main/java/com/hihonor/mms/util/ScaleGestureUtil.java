package com.hihonor.mms.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.mms.ui.PreferenceUtils;

/**
 * Pinch to zoom the text of a message list: the helper follows two-finger gestures and hands the
 * resulting font scale to its listener, which lays the list out again.
 */
public final class ScaleGestureUtil {
    private ScaleGestureUtil() {
    }

    /**
     * Told the new font scale of the list.
     */
    public interface ScaleListener {
        void onScale(float scale);
    }

    /**
     * Turns pinch gestures on a list into font scales, starting from the scale the user last set.
     */
    public static final class ScaleGestureHelper {
        private final ScaleGestureDetector detector;
        private final ScaleListener listener;
        private float scale;

        private ScaleGestureHelper(Context context, ScaleListener listener) {
            this.listener = listener;
            this.scale = PreferenceUtils.getFontScale(context, "pref_key_sms_font_scale", 1.0f);
            this.detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector gesture) {
                    scaleFont(scale * gesture.getScaleFactor());
                    return true;
                }
            });
        }

        public static ScaleGestureHelper create(Context context, ScaleListener listener) {
            return new ScaleGestureHelper(context, listener);
        }

        /** Feeds a touch event of the list to the gesture. */
        public void onScale(MotionEvent event) {
            detector.onTouchEvent(event);
        }

        /** Sets the font scale and tells the listener. */
        public void scaleFont(float newScale) {
            scale = newScale;
            if (listener != null) {
                listener.onScale(newScale);
            }
        }
    }
}
