/*
 * Moves an activity's entering shared elements in step with a window animation. That animation's
 * start time, duration, interpolator and window rects arrive through updateTransitionValue.
 * captureStartValues reads each element's start rect, text style and snapshot from a Bundle tagged
 * on the view, and captureEndValues records its laid-out rect, alpha and text style.
 * createAnimator joins both into an AnimationData and a ValueAnimator, shortened by the time the
 * remote side has already run. Each frame goes through updateFrame, which derives the progress
 * values and calls the first-frame or each-frame placement routine. Snapshots and an optional
 * notification background sit in the decor view overlay and fade out early in the animation.
 */
package com.hihonor.transitionengine.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.HardwareBuffer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import remote.animation.RemoteAnimationUtils;
import remote.animation.TransitionUtils;
import res.ResourceIds;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance is bound to one activity at construction. The first play time, finished-frame
 * count, background flags and snapshot map live on the instance and are shared by every element
 * animator it creates.
 */
public class SharedTransition extends Transition {

    /**
     * Only feeds AnimationData.positionProgress, which is derived from the linear progress on each
     * frame.
     */
    private static final Interpolator fastOutSlowInInterpolator =
        new PathInterpolator(0.2f, 0.0f, 0.2f, 1.0f);

    /**
     * Eases alphaProgress over a fixed 200 ms window of play, used only when the element's
     * animator runs longer than 200 ms.
     */
    private static final Interpolator alphaInterpolator =
        new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f);

    private static final String TAG = "SharedTransition";

    /**
     * These keys index TransitionValues.values. The start and end captures use the same keys, so
     * createAnimator can pair the two sides by key.
     */
    private static final String SHARED_POSITION = "position";

    private static final String SHARED_ALPHA = "alpha";

    private static final String SHARED_BITMAP = "imageView_bitmap";

    private static final String SHARED_TEXTVIEW_TEXT_SIZE = "textView_textSize";

    private static final String SHARED_TEXTVIEW_GRAVITY = "textView_gravity";

    private static final String SHARED_TEXTVIEW_TEXT_COLOR = "textView_textColor";

    /**
     * Static, so radii set through any instance are seen by every instance. Keyed by transition
     * name, with the start radius first and the end radius second.
     */
    private static final ArrayMap<String, Pair<Float, Float>> roundCornerRadii = new ArrayMap<>();

    /**
     * Remote start time on the SystemClock.elapsedRealtime clock. createAnimator and updateFrame
     * subtract it from elapsedRealtime, so the Bundle sender must use that same clock.
     */
    private long remoteStartTime = 0L;

    private long remoteDuration = 500L;

    /**
     * Remote window rects at the start and end of the window animation. updateFrame interpolates
     * between them to follow the remote window, and their widths give the scale between the two
     * windows.
     */
    private RectF startWindowRect = new RectF(0, 0, 0, 0);

    private RectF endWindowRect = new RectF(0, 0, 0, 0);

    /**
     * Set by updateTransitionValue before its rect checks. It is therefore non-null whenever
     * received is true, which is the only time updateFrame and getDelayedFraction use it.
     */
    private Interpolator interpolator;

    /**
     * Becomes true only when updateTransitionValue gets two rects of non-zero width. While it is
     * false, every frame sets the view's alpha to 0 and skips all placement.
     */
    private boolean received = false;

    private final WeakReference<Activity> activityRef;

    private final HnSharedElementEnterCallback enterCallback;

    /**
     * Full local animation length in ms. Each created animator runs for this value minus the
     * remote delay, and updateFrame measures progress and end snapping against the full value.
     */
    private long duration = 500L;

    /**
     * The value -1 means no received frame has run yet. The first received frame of any element
     * stores its play time here, and all later linear progress is measured from it; the shown code
     * never sets it back to -1.
     */
    private long firstCurrentPlayTime = -1L;

    /**
     * Subtracted from the top and bottom of each start rect in addElementSnapshot.
     */
    private int statusBarHeight = 0;

    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private boolean debugLogEnabled = false;

    private boolean isCoordinatorCreated = false;

    /**
     * Incremented when an animator starts and decremented once when it ends or is cancelled;
     * getIsAnimatorRunning reports whether it is above 0.
     */
    private int runningAnimatorCount = 0;

    private String mainTransitionName;

    /**
     * When false, addElementSnapshot also subtracts the platform status bar height, on top of
     * statusBarHeight.
     */
    private boolean isFullScreen = true;

    private AnimationMode animationMode = AnimationMode.FIRST_FRAME;

    /**
     * Snapshot bitmaps keyed by transition name. captureStartValues fills it, addElementSnapshot
     * takes entries out, and it is cleared when an animation ends or the timeout fires.
     */
    private final HashMap<String, Bitmap> elementSnapshots = new HashMap<>();

    /**
     * Background image. updateBackground sets it, addNotificationBackground swaps it for a copy
     * scaled to the display width, and removeNotificationBackground recycles it.
     */
    @Nullable
    private Bitmap notificationScreenshot;

    /**
     * Draws onto the unscaled screenshot. addNotificationBackground sets it to null, so
     * drawRejectSnapshot can only draw between updateBackground and addNotificationBackground.
     */
    @Nullable
    private Canvas backgroundCanvas;

    @Nullable
    private BitmapDrawable backgroundDrawable;

    /**
     * Starts false, so the first removeNotificationBackground call runs its cleanup even if no
     * background was ever added. addNotificationBackground sets it back to false.
     */
    private boolean isBackgroundRemoved = false;

    /**
     * Notification position in window coordinates. drawRejectSnapshot offsets its drawing by this
     * rect and refuses to draw while it is empty.
     */
    private final RectF backgroundRect = new RectF();

    /**
     * Counts frames, summed across all elements, whose fade alpha reached 0. At 3 the background
     * is removed. The shown code never resets it.
     */
    private int finishedFrameCount = 0;

    private final Handler handler;

    /**
     * Posted by scheduleTimeout and removed in createAnimator. The background is therefore cleared
     * after 100 ms only if no animator was created before then.
     */
    private final Runnable timeoutRunnable = this::onTimeout;

    /**
     * Registers the enter callback on the activity at once and keeps the activity only through a
     * weak reference. The handler uses the main looper, so the timeout runs on the UI thread.
     */
    public SharedTransition(Activity activity) {
        handler = new Handler(Looper.getMainLooper());
        enterCallback = new HnSharedElementEnterCallback(this);
        activity.setEnterSharedElementCallback(enterCallback);
        activityRef = new WeakReference<>(activity);
    }

    /**
     * mode of animation
     *
     * */
    public enum AnimationMode {
        /**
         * animation by each frame
         */
        EACH_FRAME,
        /**
         * animation by first frame
         */
        FIRST_FRAME
    }

    /**
     * Animation data
     *
     */
    static class AnimationData {
        // 用于存储动画的View
        public View view = null;

        // 缩放比
        public float startScale;

        /**
         * Scale written to the view in each-frame mode. It is the start-to-1 scale divided by
         * windowScale, which cancels the remote window's current scale.
         */
        public float realScale;

        // View大小
        public float viewWidth;

        /**
         * Height of the end rect. Both vertical centering and the first-frame start top are
         * derived from it.
         */
        public float viewHeight;

        // 开始View的位置
        public RectF startRect = null;

        // 结束View在本窗口中的位置
        public RectF endRect = null;

        // Snapshot的绘制Drawable
        @Nullable
        public RoundedBitmapDrawable snapshotDrawable = null;

        // View开始时的X坐标
        public float endX;

        // View开始时的Y坐标
        public float endY;

        /**
         * Frame timestamp from SystemClock.elapsedRealtime.
         */
        public long currentTime;

        /**
         * Animator play time in ms. The each-frame routine compares it with the full duration to
         * snap the view to its end position.
         */
        public long currentPlayTime;

        /**
         * Milliseconds since remoteStartTime on the same clock; it can be larger than the remote
         * duration.
         */
        public long remotePlayTime;

        /**
         * Linear progress from 0 to 1, measured from the first received frame up to the full
         * duration.
         */
        public float currentLinearProgress;

        /**
         * Eased progress from getDelayedFraction. It continues the interpolator curve from the
         * point the remote side had reached when the animator was created.
         */
        public float currentProgress;

        public float positionProgress;

        /**
         * Drives text color in first-frame mode. It completes within the first 150 ms of play when
         * the animator is longer than 150 ms, and otherwise equals currentProgress.
         */
        public float currentTextColorProgress;

        /**
         * Drives the child alphas and the snapshot fade in first-frame mode. It completes within
         * the first 200 ms when the animator is longer than 200 ms.
         */
        public float alphaProgress;

        /**
         * remotePlayTime divided by remoteDuration, clamped to the range 0 to 1.
         */
        public float remoteLinearProgress;

        public float remoteProgress;

        // 动画进行时，对view的位置的差分转换
        public final RectF currentRect = new RectF();

        // 动画进行时，本窗口对端窗口的位置的差分转换到本窗口后的位置
        public final RectF remoteWindowRect = new RectF();

        /**
         * Width of remoteWindowRect divided by endWindowWidth. It equals 1 once the remote window
         * has reached its end size.
         */
        public float windowScale;

        /**
         * Alphas of the main element's direct children, saved before animating and restored to
         * full at end or cancel.
         */
        public ArrayMap<View, Float> childAlphas = null;

        public boolean isRtl = false;

        // 小于0表示不做圆角变化
        public float startCornerRadius = -1f;

        public float endCornerRadius = -1f;

        /**
         * The text size, gravity and color fields default to 1 when a capture lacks them, which is
         * the case for every non-text view.
         */
        public float startTextSize;

        public float endTextSize;

        public int startTextGravity;

        public int endTextGravity;

        public int startTextColor;

        public int endTextColor;

        /**
         * Width of endWindowRect, copied on every frame before use.
         */
        public float endWindowWidth;

        private AnimationData() {
        }
    }

    /**
     * Sets each saved view's alpha to progress times its saved value. For example, a saved 0.8 at
     * progress 0.5 gives 0.4, and progress 1 restores every saved value. A null map does nothing.
     */
    private void applyAlphas(ArrayMap<View, Float> alphas, float progress) {
        if (alphas == null) {
            return;
        }
        for (Map.Entry<View, Float> entry : alphas.entrySet()) {
            final View view = entry.getKey();
            final float startAlpha = entry.getValue();
            if (view != null) {
                view.setAlpha(progress * startAlpha);
            }
        }
    }

    /**
     * Places the view on each frame from the linearly interpolated currentRect, which lies in the
     * remote window's coordinates. The remote window offset and scale are removed to bring it into
     * this window. Non-text views move by their center and scale by realScale; text views scale by
     * text size and are anchored by their gravity. When isReverse is true, no position or scale is
     * written.
     */
    private void updateEachFrameMode(AnimationData currentData, boolean isReverse) {
        if (!(currentData.view instanceof TextView)) {
            float currentRealLeft;
            float currentRealTop;
            float currentCenterX;
            float currentCenterY;
            float viewCurrentX;
            float viewCurrentY;
            // Example of the conversion below: a center x of 300, with the remote window left at
            // 60 and windowScale 0.8, maps to (300 - 60) / 0.8 = 300 in this window.
            if (!isReverse) {
                // 使用线性位移，统一移动规则
                currentCenterX = (currentData.currentRect.left + currentData.currentRect.right) / 2f;
                currentCenterY = (currentData.currentRect.top + currentData.currentRect.bottom) / 2f;

                // 将对端窗口坐标系下的View中心点转换到本窗口的坐标系下
                float currentRealCenterX =
                    (currentCenterX - currentData.remoteWindowRect.left) / currentData.windowScale;
                float currentRealCenterY =
                    (currentCenterY - currentData.remoteWindowRect.top) / currentData.windowScale;

                // View左上角位置
                currentRealLeft = currentRealCenterX - currentData.viewWidth / 2f;
                currentRealTop = currentRealCenterY - currentData.viewHeight / 2f;

                // View当前位置
                viewCurrentX = (currentRealLeft - currentData.endRect.left) + currentData.endX;

                // endRect is in window coordinates while setX and setY work in parent coordinates.
                // The new X/Y is therefore endX/endY plus the offset of the wanted left/top from
                // the end rect.
                viewCurrentY = (currentRealTop - currentData.endRect.top) + currentData.endY;
                // 设置View的位置
                currentData.view.setX(
                    currentData.currentPlayTime < duration
                        ? currentData.endX + (currentRealLeft - currentData.endRect.left)
                        : currentData.endX);

                // Once the play time reaches the full duration, the view snaps to exactly
                // endX/endY.
                currentData.view.setY(
                    (currentData.currentPlayTime < duration)
                        ? (currentRealTop - currentData.endRect.top) + currentData.endY
                        : currentData.endY);
                currentData.view.setScaleX(currentData.realScale);
                currentData.view.setScaleY(currentData.realScale);
            } else {
                // Zeros so the debug log below still has values when nothing is placed.
                currentRealLeft = 0;
                currentRealTop = 0;
                currentCenterX = 0;
                currentCenterY = 0;
                viewCurrentX = 0;
                viewCurrentY = 0;
            }
            // Corners animate only when both radii are 0 or more. Otherwise the snapshot fades
            // from opaque to clear as currentProgress goes from 0 to 1.
            if (currentData.snapshotDrawable != null) {
                if (currentData.startCornerRadius >= 0 && currentData.endCornerRadius >= 0) {
                    int currentCornerRadius =
                        (int)
                            lerp(
                                currentData.startCornerRadius,
                                currentData.endCornerRadius,
                                currentData.currentProgress);
                    currentData.snapshotDrawable.setCornerRadius(currentCornerRadius);
                } else {
                    // Example: currentProgress 0.25 gives (1 - 0.25) * 255 = 191 after truncation.
                    // updateFrame may overwrite this alpha afterwards with the background fade
                    // value.
                    int alphaFromTransparent =
                        (int) lerp(0f, 255f, 1f - currentData.currentProgress);
                    currentData.snapshotDrawable.setAlpha(alphaFromTransparent);
                }
            }
            if (debugLogEnabled) {
                Log.i(
                    TAG,
                    "createAnimator: remoteStartTime: "
                        + remoteStartTime
                        + ", currentTime: "
                        + currentData.currentTime
                        + ", currentPlayTime: "
                        + currentData.currentPlayTime
                        + ", remotePlayTime: "
                        + currentData.remotePlayTime
                        + ", currentProgress: "
                        + currentData.currentProgress
                        + ", remoteLinearProgress: "
                        + currentData.remoteLinearProgress
                        + ", remoteProgress: "
                        + currentData.remoteProgress
                        + ", currentRect: "
                        + currentData.currentRect
                        + ", remoteWindowRect; "
                        + currentData.remoteWindowRect
                        + ", currentWindowScale: "
                        + currentData.windowScale
                        + ", currentRealScale: "
                        + currentData.realScale
                        + ", currentRealLeft: "
                        + currentRealLeft
                        + ", currentRealTop: "
                        + currentRealTop
                        + ", x: "
                        + viewCurrentX
                        + ", y: "
                        + viewCurrentY
                        + ", endX: "
                        + currentData.endX
                        + ", endY: "
                        + currentData.endY
                        + ", currentCenterX: "
                        + currentCenterX
                        + ", currentCenterY: "
                        + currentCenterY);
            }
        } else {
            TextView textView = (TextView) currentData.view;

            int currentColor =
                (int)
                    argbEvaluator.evaluate(
                        currentData.currentProgress,
                        currentData.startTextColor,
                        currentData.endTextColor);

            if (debugLogEnabled) {
                Log.i(
                    TAG,
                    "updateAnimatorEachFrameMode: text: "
                        + textView.getText()
                        + ", data.currentProgress: "
                        + currentData.currentProgress
                        + ", color: "
                        + colorToHex(currentColor)
                        + ", data.startTextColor: "
                        + colorToHex(currentData.startTextColor)
                        + ", data.endTextColor: "
                        + colorToHex(currentData.endTextColor));
                }

            // Text size follows linear progress, and the scale is taken relative to endTextSize.
            // For example, 14 to 28 at 0.5 gives 21, which is a scale of 0.75.
            float currentTextSize =
                lerp(
                    currentData.startTextSize,
                    currentData.endTextSize,
                    currentData.currentLinearProgress);

            float currentScale = currentTextSize / currentData.endTextSize;
            if (!isReverse) {
                textView.setScaleX(currentScale);
                textView.setScaleY(currentScale);
            }

            // Gravity is matched exactly. START or START|TOP counts as left, END as right and
            // CENTER as centered; END is treated as left in RTL, and START as right. Any other
            // value, such as START|CENTER_VERTICAL, reaches the center branch but only logs, so
            // the view is not moved.
            int gravity = textView.getGravity();

            boolean currentIsLeft = gravity == Gravity.START
                || gravity == (Gravity.START | Gravity.TOP);
            boolean isNeedLeft = currentIsLeft && !currentData.isRtl
                || (gravity == Gravity.END && currentData.isRtl);

            boolean isNeedCenter = !(currentIsLeft || (gravity == Gravity.END));

            // 保证动画的连贯性
            if (isNeedLeft) { // 左对齐
                // Left anchor: the view's left follows the rect's left edge, and its vertical
                // center follows the rect's center, both converted into this window.
                if (!isReverse) {
                    float viewCurrentX =
                        (currentData.currentRect.left - currentData.remoteWindowRect.left)
                            / currentData.windowScale;
                    float viewCurrentY =
                        ((currentData.currentRect.top + currentData.currentRect.bottom)
                            / 2f
                            - currentData.remoteWindowRect.top)
                            / currentData.windowScale
                            - currentData.viewHeight / 2f;
                    // 设置View的位置
                    currentData.view.setX(
                        (currentData.currentPlayTime < duration)
                            ? viewCurrentX - currentData.endRect.left + currentData.endX
                            : currentData.endX);

                    currentData.view.setY(
                        (currentData.currentPlayTime < duration)
                            ? viewCurrentY - currentData.endRect.top + currentData.endY
                            : currentData.endY);
                }
            } else if (isNeedCenter && gravity != Gravity.END) {
                if (gravity == Gravity.CENTER) { // 中间对齐
                    if (!isReverse) {
                        float currentCenterX =
                            (currentData.currentRect.left + currentData.currentRect.right) / 2f;
                        float currentCenterY =
                            (currentData.currentRect.top + currentData.currentRect.bottom) / 2f;

                        // 将对端窗口坐标系下的View中心点转换到本窗口的坐标系下
                        float currentRealCenterX =
                            (currentCenterX - currentData.remoteWindowRect.left)
                                / currentData.windowScale;
                        float currentRealCenterY =
                            (currentCenterY - currentData.remoteWindowRect.top)
                                / currentData.windowScale;

                        // View左上角位置
                        float currentRealLeft = currentRealCenterX - currentData.viewWidth / 2f;
                        float currentRealTop = currentRealCenterY - currentData.viewHeight / 2f;

                        // 设置View的位置
                        currentData.view.setX(
                            (currentData.currentPlayTime < duration)
                                ? currentRealLeft - currentData.endRect.left + currentData.endX
                                : currentData.endX);

                        currentData.view.setY(
                            (currentData.currentPlayTime < duration)
                                ? currentRealTop - currentData.endRect.top + currentData.endY
                                : currentData.endY);
                    }
                } else {
                    if (debugLogEnabled) {
                        Log.i(
                            TAG,
                            "updateAnimatorEachFrameMode: gravity: "
                                + gravity
                                + ", isRtl: "
                                + currentData.isRtl);
                    }
                }
            } else {
                // 右对齐
                if (!isReverse) {
                    // Right anchor: the rect's right edge converted into this window, minus the
                    // view width, gives the view's left.
                    float viewCurrentX =
                        ((currentData.currentRect.right - currentData.remoteWindowRect.left)
                            / currentData.windowScale)
                            - textView.getWidth();

                    float viewCurrentY =
                        ((currentData.currentRect.top + currentData.currentRect.bottom)
                            / 2f
                            - currentData.remoteWindowRect.top)
                            / currentData.windowScale
                            - currentData.viewHeight / 2f;

                    // 设置View的位置
                    currentData.view.setX(
                        (currentData.currentPlayTime < duration)
                            ? viewCurrentX - currentData.endRect.left + currentData.endX
                            : currentData.endX);

                    currentData.view.setY(
                        (currentData.currentPlayTime < duration)
                            ? viewCurrentY - currentData.endRect.top + currentData.endY
                            : currentData.endY);
                }
            }
        }
    }

    /**
     * Interpolates from a start position straight to the view's end position using
     * currentProgress, ignoring where the remote window is now. The start position is derived from
     * the start rect inside the remote start window. Non-text views scale from startScale
     * corrected by the start window scale. Text views scale by text size, take their color from
     * currentTextColorProgress and are anchored by the start gravity.
     */
    private void updateFirstFrameMode(AnimationData data, boolean isReverse) {
            if (!(data.view instanceof TextView)) {
                if (!isReverse) {
                    // 计算startWindow下，view的位置和大小变化
                    float startWindowWidth = startWindowRect.width();
                    // Example: a 540-wide start window and a 1080-wide end window give
                    // startWindowScale 0.5, so a startScale of 0.25 becomes 0.5 in this window.
                    float startWindowScale = startWindowWidth / data.endWindowWidth;
                    float startRealScale = data.startScale / startWindowScale;
                    float currentScale = lerp(startRealScale, 1f, data.currentProgress);
                    // The start rect's center is mapped out of the start window and into this
                    // window's coordinates.
                    float startRealCenterX = (data.startRect.centerX() - startWindowRect.left)
                        / startWindowScale;
                    float startRealCenterY = (data.startRect.centerY() - startWindowRect.top)
                        / startWindowScale;

                    // View左上角位置
                    float startRealLeft = startRealCenterX - data.viewWidth / 2f;
                    float startRealTop = startRealCenterY - data.viewHeight / 2f;

                    // View起始位置
                    float startPositionX =
                        (startRealLeft - data.endRect.left) + data.endX;

                    // The start left/top is turned into X/Y by the same end-rect offset that the
                    // final position uses.
                    float startPositionY =
                        (startRealTop - data.endRect.top) + data.endY;

                    // 设置View的位置
                    float viewCurrentX =
                        lerp(startPositionX, data.endX, data.currentProgress);
                    float viewCurrentY =
                        lerp(startPositionY, data.endY, data.currentProgress);
                    // Position moves from the start X/Y to endX/endY, and scale from
                    // startRealScale to 1, both with eased progress.
                    data.view.setX(viewCurrentX);
                    data.view.setY(viewCurrentY);
                    data.view.setScaleX(currentScale);
                    data.view.setScaleY(currentScale);
                    if (debugLogEnabled) {
                        Log.v(
                            TAG,
                            "startWindowWidth: " + startWindowWidth
                                + ", startWindowScale: " + startWindowScale
                                + ", startRealScale: " + startRealScale
                                + ", startRealCenterX: " + startRealCenterX
                                + ", startRealCenterY: " + startRealCenterY
                                + ", startRealLeft: " + startRealLeft
                                + ", startRealTop: " + startRealTop
                                + ", startRealScale: " + startRealScale);
                    }
                } else {
                    // In reverse the view is not moved; only the saved child alphas follow
                    // alphaProgress.
                    applyAlphas(data.childAlphas, data.alphaProgress);
                }
                if (data.snapshotDrawable != null) {
                    if (data.startCornerRadius >= 0 && data.endCornerRadius >= 0) {
                        int currentCornerRadius =
                            (int) lerp(data.startCornerRadius,
                                data.endCornerRadius,
                                data.currentProgress);
                        data.snapshotDrawable.setCornerRadius(currentCornerRadius);
                    } else {
                        // Without corner radii the snapshot fades out with alphaProgress, so it is
                        // fully clear once alphaProgress reaches 1.
                        int alpha =
                            (int) lerp(0f, 255f, 1f - data.alphaProgress);
                        data.snapshotDrawable.setAlpha(alpha);
                    }
                }
            } else {
                TextView textView = (TextView) data.view;

                int currentColor =
                    (int)
                        argbEvaluator.evaluate(
                            data.currentTextColorProgress,
                            data.startTextColor,
                            data.endTextColor);

                if (debugLogEnabled) {
                    Log.v(
                        TAG,
                        "updateAnimatorFirstFrameMode: text: " + textView.getText()
                            + ", data.currentTextViewColorProgress: "
                            + data.currentTextColorProgress
                            + ", color: " + colorToHex(currentColor)
                            + ", data.startTextColor: " + colorToHex(data.startTextColor)
                            + ", data.endTextColor: " + colorToHex(data.endTextColor));
                    }
                // Color comes from the shorter currentTextColorProgress curve, so it can settle
                // before the motion does.
                textView.setTextColor(currentColor);

                // 计算startWindow下，view的位置和大小变化
                float startWindowWidth = startWindowRect.width();
                float startWindowScale = startWindowWidth / data.endWindowWidth;
                // Start text size in this window's scale. For example, 14 px in a window at scale
                // 0.5 becomes 28 px.
                float startRealTextSize = data.startTextSize / startWindowScale;
                float currentTextSize = lerp(startRealTextSize, data.endTextSize, data.currentProgress);
                if (!isReverse) {
                    // With the example sizes, a start of 28 and an end of 28 give scale 1 for the
                    // whole run.
                    float currentScale = currentTextSize / data.endTextSize;
                    textView.setScaleX(currentScale);
                    textView.setScaleY(currentScale);
                }
                float viewCurrentX;
                float viewCurrentY;
                // Anchoring uses the start gravity captured from the Bundle, not the gravity the
                // view has now.
                int gravity = data.startTextGravity;
                boolean currentIsLeft = gravity == Gravity.START
                    || gravity == (Gravity.START | Gravity.TOP);
                boolean isNeedLeft = currentIsLeft && !data.isRtl
                    || (gravity == Gravity.END && data.isRtl);

                boolean isNeedCenter = !(currentIsLeft || gravity == Gravity.END);
                // 保证动画的连贯性
                if (isNeedLeft) { // 左对齐
                    if (!isReverse) {
                        float startRealCenterX = (data.startRect.left - startWindowRect.left)
                            / startWindowScale;
                        float startRealCenterY = (data.startRect.centerY() - startWindowRect.top)
                            / startWindowScale;

                        // View左上角位置
                        float startRealLeft = startRealCenterX;
                        // The top is the start center minus half the view height multiplied by
                        // startWindowScale.
                        float startRealTop = startRealCenterY - data.viewHeight * startWindowScale / 2f;

                        // View起始位置
                        float startPositionX =
                            (startRealLeft - data.endRect.left) + data.endX
                                // 左对齐的位置修正
                                - data.viewWidth * (1 - startRealTextSize / data.endTextSize) / 2;

                        // The view scales about its pivot, which defaults to its center. At scale
                        // s its left edge moves in by viewWidth * (1 - s) / 2, so the X above
                        // subtracts that amount to keep the visible left edge on the start edge.
                        // Example: width 200 with start 14 over end 28 gives 50.
                        float startPositionY =
                            (startRealTop - data.endRect.top) + data.endY;

                        viewCurrentX = lerp(startPositionX, data.endX, data.currentProgress);
                        viewCurrentY = lerp(startPositionY, data.endY, data.currentProgress);
                        data.view.setX(viewCurrentX);
                        data.view.setY(viewCurrentY);
                        if (debugLogEnabled) {
                            Log.v(
                                TAG,
                                "updateAnimatorFirstFrameMode: TextView on the left, startXOnEndWindow: "
                                    + startPositionX
                                    + ", startYOnEndWindow: "
                                    + startPositionY
                                    + ", data.endX: "
                                    + data.endX
                                    + ", data.endY: "
                                    + data.endY
                                    + ", currentLinearProgress: "
                                    + data.currentLinearProgress
                                    + ", currentProgress: "
                                    + data.currentProgress
                                    + ", x: "
                                    + viewCurrentX
                                    + ", y: "
                                    + viewCurrentY
                                    + ", startWindowScale: "
                                    + startWindowScale
                                    + ", startRealTextSize: "
                                    + startRealTextSize);
                        }
                    }
                } else if (isNeedCenter && gravity != Gravity.END) {
                    // 中间对齐
                    if (gravity == Gravity.CENTER) {
                        if (!isReverse) {
                            float startRealCenterX = (data.startRect.centerX() - startWindowRect.left)
                                / startWindowScale;
                            float startRealCenterY = (data.startRect.centerY() - startWindowRect.top)
                                / startWindowScale;

                            // View左上角位置
                            float startRealLeft = startRealCenterX - data.viewWidth / 2f;
                            float startRealTop = startRealCenterY - data.viewHeight * startWindowScale / 2f;

                            // View起始位置
                            float startPositionX =
                                (startRealLeft - data.endRect.left) + data.endX;

                            float startPositionY =
                                (startRealTop - data.endRect.top) + data.endY;

                            // 设置View的位置
                            viewCurrentX = lerp(startPositionX, data.endX, data.currentProgress);
                            viewCurrentY = lerp(startPositionY, data.endY, data.currentProgress);

                            data.view.setX(viewCurrentX);
                            data.view.setY(viewCurrentY);
                            if (debugLogEnabled) {
                                Log.v(
                                    TAG,
                                    "updateAnimatorFirstFrameMode: TextView in the center, startXOnEndWindow: "
                                        + startPositionX
                                        + ", startYOnEndWindow: "
                                        + startPositionY
                                        + ", data.endX: "
                                        + data.endX
                                        + ", data.endY: "
                                        + data.endY
                                        + ", currentLinearProgress: "
                                        + data.currentLinearProgress
                                        + ", currentProgress: "
                                        + data.currentProgress
                                        + ", x: "
                                        + viewCurrentX
                                        + ", y: "
                                        + viewCurrentY);
                            }
                        }
                    } else {
                        if (debugLogEnabled) {
                            Log.v(
                                TAG,
                                "updateAnimatorFirstFrameMode: gravity: "
                                    + gravity
                                    + ", isRtl: "
                                    + data.isRtl);
                        }
                    }
                } else if (!isReverse) {
                    // 右对齐
                    float startRealCenterX = (data.startRect.right - startWindowRect.left)
                        / startWindowScale - data.viewWidth;
                    // The X above is the left of a view whose right edge sits on the start rect's
                    // right edge. The width correction below is added rather than subtracted,
                    // mirroring the left case.
                    float startRealCenterY = (data.startRect.centerY() - startWindowRect.top)
                        / startWindowScale;

                    // View左上角位置
                    float startRealLeft = startRealCenterX;
                    float startRealTop = startRealCenterY - data.viewHeight * startWindowScale / 2f;

                    // View起始位置
                    float startPositionX =
                        (startRealLeft - data.endRect.left) + data.endX
                            // 右对齐的位置修正
                            + data.viewWidth * (1 - startRealTextSize / data.endTextSize) / 2;

                    float startPositionY =
                        (startRealTop - data.endRect.top) + data.endY;

                    viewCurrentX = lerp(startPositionX, data.endX, data.currentProgress);
                    viewCurrentY = lerp(startPositionY, data.endY, data.currentProgress);
                    data.view.setX(viewCurrentX);
                    data.view.setY(viewCurrentY);
                    if (debugLogEnabled) {
                        Log.v(
                            TAG,
                            "updateAnimatorFirstFrameMode: TextView on the right, startXOnEndWindow: "
                                + startPositionX
                                + ", startYOnEndWindow: "
                                + startPositionY
                                + ", data.endX: "
                                + data.endX
                                + ", data.endY: "
                                + data.endY
                                + ", currentLinearProgress: "
                                + data.currentLinearProgress
                                + ", currentProgress: "
                                + data.currentProgress
                                + ", x: "
                                + viewCurrentX
                                + ", y: "
                                + viewCurrentY);
                    }
                }
            }
    }

    /**
     * Posts the timeout 100 ms later on the main handler. createAnimator removes it again.
     */
    private void scheduleTimeout() {
        handler.postDelayed(timeoutRunnable, 100);
    }

    /**
     * Builds the AnimationData for one element and adds its snapshot drawable to the decor view
     * overlay. Returns null when the activity is gone, the end view lacks the Bundle tag, or the
     * Bundle has no start rect. A missing bitmap only logs, leaving snapshotDrawable null.
     */
    @Nullable
    private AnimationData addElementSnapshot(View startView, View endView) {
        AnimationData data = new AnimationData();

        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }

        Object tagValue = endView.getTag(ResourceIds.share_element_info);
        if (!(tagValue instanceof Bundle)) {
            Log.w(TAG, "addElementsSnapshot failed, info is null.");
            return null;
        }
        Bundle info = (Bundle) tagValue;

        RectF startRect = info.getParcelable("honor.start_position");
        if (startRect == null) {
            Log.w(TAG, "addElementsSnapshot failed, start rect is null");
            return null;
        }
        RectF endRect = new RectF();
        getViewRectInWindow(endView, endRect);

        ViewOverlay viewOverlay = activity.getWindow().getDecorView().getOverlay();

        // 初始化动画相关数据
        data.view = endView;
        // RTL is read from the activity's configuration, not from the view's own layout direction.
        data.isRtl = activity.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
        data.startRect = startRect;
        data.endRect = endRect;

        // 全面屏处理，高度修正为除去statusBar后的高度
        data.startRect.top -= statusBarHeight;
        // The start rect is shifted up by statusBarHeight. When not full screen it is also shifted
        // by the platform status bar height below, so both amounts apply.
        data.startRect.bottom -= statusBarHeight;
        data.viewWidth = data.endRect.width();
        data.viewHeight = data.endRect.height();

        if (!isFullScreen) {
            // 修正startRect，使其位置在正常的全面屏窗口的位置
            int statusBarHeight = getStatusBarHeight();
            Log.i(TAG, "addElementsSnapshot: statusBarHeight: " + statusBarHeight);
            data.startRect.top -= statusBarHeight;
            data.startRect.bottom -= statusBarHeight;
        }

        // 存储View的开始的X和Y，用于过程的差分计算
        data.endX = data.view.getX();
        // X/Y in parent coordinates at the layout end. Every frame offsets from these values, and
        // end or cancel restores them.
        data.endY = data.view.getY();

        String endTransitionName = endView.getTransitionName();
        Log.i(TAG, "addElementsSnapshot for " + data.view.getTransitionName());

        boolean isMainTransition = isMainTransition(endView.getTransitionName());

        // The bitmap is removed from the map, so an element must be captured again before it gets
        // another snapshot.
        Bitmap bitmap = elementSnapshots.remove(endTransitionName);
        // For text on either side, the snapshot is fitted to the view's height, keeping the
        // bitmap's aspect ratio.
        if (startView instanceof TextView || data.view instanceof TextView) {
            if (bitmap != null) {
                data.snapshotDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                fitDrawableToView(data.snapshotDrawable, data.view);
                viewOverlay.add(data.snapshotDrawable);
            } else {
                Log.w(TAG, "addElementsSnapshot failed: bitmap is null for " + data.view.getTransitionName());
            }
        } else if (bitmap != null) {
            data.snapshotDrawable =
                RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
            if (isMainTransition) {
                // Example: a 540 start window and a 1080 end window give widthScale 0.5, so a
                // 100-wide start rect scales to 200. A 400-wide view then gets insetX (400 - 200)
                // / 2 = 100. insetY also divides by this width ratio.
                float widthScale = startWindowRect.width() / endWindowRect.width();
                int insetX = (int) ((data.viewWidth - data.startRect.width() / widthScale) / 2);
                int insetY = (int) ((data.viewHeight - data.startRect.height() / widthScale) / 2);
                setDrawableBoundsInset(data.snapshotDrawable, data.view, insetX, insetY);
            } else {
                fitDrawableToView(data.snapshotDrawable, data.view);
            }
            viewOverlay.add(data.snapshotDrawable);
        } else {
            Log.w(TAG, "addElementsSnapshot failed, bitmap is null for " + data.view.getTransitionName());
        }
        return data;
    }

    /**
     * Interpolate the rect from start to end.
     *
     * @param startRect start rect
     * @param endRect end rect
     * @param progress progress
     * @param currentRect holder of result rect
     */
    private void interpolateRect(RectF startRect, RectF endRect, float progress, RectF currentRect) {
        // Each edge moves linearly into the caller's rect, with no allocation per frame. Example:
        // left going from 0 to 100 at 0.3 gives 30.
        float currentTop = lerp(startRect.top, endRect.top, progress);
        float currentBottom = lerp(startRect.bottom, endRect.bottom, progress);
        currentRect.set(
                lerp(startRect.left, endRect.left, progress),
                currentTop,
                lerp(startRect.right, endRect.right, progress),
                currentBottom
        );

    }

    /**
     * 将展开部分的rect在中心线上对称缩放
     *
     * @param startRect 开始的rect
     * @param endRect 结束的rect
     * @param progress 当前的展开进程
     * @param currentRect 复用的存放结果的currentRect对象
     */
    private void interpolateCenteredRect(RectF startRect, RectF endRect, float progress,
            RectF currentRect) {
        // 计算中心线上的缩放
        float startCenterX = startRect.left + startRect.right;
        startCenterX /= 2f;
        float endCenterX = endRect.left + endRect.right;
        endCenterX /= 2f;
        // Example: x 0..100 going to 200..600 at 0.5. The centers 50 and 400 give 225, and the
        // widths 100 and 400 give 250, so left is 100 and right is 350.
        float currentCenterX = lerp(startCenterX, endCenterX, progress);

        // 根据currentCenterX进行缩放
        float currentClassWidth = lerp(startRect.width(), endRect.width(), progress);
        float currentLeft = currentCenterX - (currentClassWidth / 2f);
        float currentRight = currentCenterX + (currentClassWidth / 2f);
        float currentTop = lerp(startRect.top, endRect.top, progress);
        float currentBottom = lerp(startRect.bottom, endRect.bottom, progress);

        currentRect.set(currentLeft, currentTop, currentRight, currentBottom);
    }

    /**
     * Argument order is the value first, then the bounds. Example: clamp(1.3, 0, 1) is 1.
     */
    private static float clamp(float progress, float startValue, float endValue) {
        if (progress < startValue) {
            return startValue;
        } else if (progress > endValue) {
            return endValue;
        } else {
            return progress;
        }
    }

    /**
     * Not clamped, so progress outside 0..1 extrapolates. Examples: lerp(10, 30, 0.25) is 15 and
     * lerp(10, 30, 1.5) is 40.
     */
    private static float lerp(float startValue, float endValue, float progress) {
        return startValue + progress * (endValue - startValue);
    }

    /**
     * Formats as eight uppercase hex digits for logs; for example, opaque white is 0xFFFFFFFF.
     */
    private static String colorToHex(int color) {
        return String.format(Locale.ROOT, "0x%08X", color);
    }

    /**
     * Only direct children are saved, not deeper descendants.
     */
    private void saveChildAlphas(ViewGroup parent, ArrayMap<View, Float> alphas) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            alphas.put(parent.getChildAt(i), parent.getChildAt(i).getAlpha());
        }
    }

    /**
     * Rescales the eased curve so the part after startValue runs from 0 to 1, giving (f(end) -
     * f(start)) / (1 - f(start)), clamped. Example: f(start) 0.5 and f(end) 0.8 give 0.6. Callers
     * may pass an endValue above 1.
     */
    private float getDelayedFraction(Interpolator interpolator, float startValue, float endValue) {
        float progressAtStart = interpolator.getInterpolation(startValue);

        // Avoids dividing by zero when the curve has already finished at startValue.
        if (progressAtStart == 1.0f) {
            Log.i(TAG, "getFractionWithDelay: startFraction == 1, return 1");
            return 1.0f;
        }

        float progressAtEnd = interpolator.getInterpolation(endValue);

        // 将结果从 [S, 1] 映射到 [0, 1]
        float progress = (progressAtEnd - progressAtStart) / (1 - progressAtStart);
        return clamp(progress, 0, 1);
    }

    private final Matrix transformMatrix = new Matrix();

    /**
     * Maps the view's local bounds through its full transform into root view coordinates, so
     * translation and scale set by earlier frames are included. It shares transformMatrix, so it
     * must only be called from one thread.
     */
    private void getViewRectInWindow(@NonNull View view, @NonNull RectF outRect) {
        transformMatrix.reset();
        view.transformMatrixToGlobal(transformMatrix);
        outRect.set(0, 0, view.getWidth(), view.getHeight());
        transformMatrix.mapRect(outRect);
    }

    /**
     * Looks up the platform status_bar_height dimension. Returns 0 when the activity is gone or
     * the resource is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        Context context = activityRef.get();
        if (context != null) {
            int resourceId = context.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Returns false while no main name is set, whatever name is passed.
     */
    private boolean isMainTransition(String transitionName) {
        return !TextUtils.isEmpty(mainTransitionName) && TextUtils.equals(mainTransitionName, transitionName);
    }

    /**
     * Reused by getViewRectInWindow callers to avoid allocating on each frame.
     */
    private final RectF scratchRect = new RectF();

    /**
     * Static entry that forwards one frame, with all its arguments unchanged, to updateFrame on
     * the given instance.
     */
    public static void runFrameUpdate(
            SharedTransition instance,
            AnimationData data,
            float startFraction,
            long currentDuration,
            float startWidth,
            boolean isReverse,
            ViewOverlay viewOverlay,
            ValueAnimator animator) {
        instance.updateFrame(data, startFraction, currentDuration, startWidth, isReverse, viewOverlay, animator);
    }

    /**
     * Computes all progress values for one frame and places the view through the current mode. It
     * then moves the snapshot onto the view and fades the background and snapshot over the first
     * 100 ms. Local progress restarts from the first received frame and continues the remote
     * curve; remoteWindowRect follows the remote clock.
     */
    private void updateFrame(
            AnimationData data,
            float startFraction,
            long currentDuration,
            float startWidth,
            boolean isReverse,
            ViewOverlay viewOverlay,
            ValueAnimator animator) {
        // Until remote info arrives, the view stays hidden and nothing else runs.
        // firstCurrentPlayTime stays unset, so progress starts from the first received frame.
        if (!received) {
            data.view.setAlpha(0f);
            if (debugLogEnabled) {
                Log.i(TAG, "createAnimator: animator.addUpdateListener, !mReceived, return");
            }
            return;
        }

        data.currentTime = SystemClock.elapsedRealtime();
        data.currentPlayTime = animator.getCurrentPlayTime();
        if (firstCurrentPlayTime == -1) {
            firstCurrentPlayTime = data.currentPlayTime;
            if (debugLogEnabled) {
                Log.i(TAG, "createAnimator: mFirstCurrentPlayTime: " + firstCurrentPlayTime);
            }
        }
        // 动画已经运行的时间
        data.remotePlayTime = data.currentTime - remoteStartTime;

        // 对端动画当前的进度
        data.remoteLinearProgress =
                clamp(data.remotePlayTime / (float) remoteDuration, 0f, 1f);
        // Example: 250 ms into a 500 ms remote run gives a linear value of 0.5 before easing.
        // remoteWindowRect then holds the remote window's current rect, scaled symmetrically about
        // its center line.
        data.remoteProgress = interpolator.getInterpolation(data.remoteLinearProgress);

        // 对端要运行到这个进程，两端的动画进度保持一致
        interpolateCenteredRect(startWindowRect, endWindowRect, data.remoteProgress,
                data.remoteWindowRect);

        // 当前应该进行到的进度，与对端同步
        // 获取线性时间缩放
        data.currentLinearProgress =
                duration == firstCurrentPlayTime ? 1.0f : clamp(
                        ((float) data.currentPlayTime - (float) firstCurrentPlayTime)
                                / ((float) duration - (float) firstCurrentPlayTime), 0f, 1f);
        // Example of the linear progress just computed: duration 500, first play time 16 and
        // current play time 258 give (258 - 16) / (500 - 16) = 0.5. currentRect below follows that
        // linear value, not the eased one.
        data.currentProgress = getDelayedFraction(interpolator, startFraction, startFraction + data.currentLinearProgress);

        // 计算当前所需要的位置信息
        interpolateRect(data.startRect, data.endRect, data.currentLinearProgress,
                data.currentRect);

        // Example: 75 ms into play uses the interpolator at 0.5, so color completes at 150 ms.
        // Animators of 150 ms or less reuse currentProgress instead.
        if (currentDuration > 150) {
            data.currentTextColorProgress =
                    interpolator.getInterpolation(
                            clamp(
                                    data.currentPlayTime / 150f,
                                    0f,
                                    1f));
        } else {
            data.currentTextColorProgress = data.currentProgress;
        }
        if (currentDuration > 200) {
            data.alphaProgress =
                    alphaInterpolator.getInterpolation(
                            clamp(
                                    data.currentPlayTime / 200f,
                                    0f,
                                    1f));
        } else {
            data.alphaProgress = data.currentProgress;
        }

        if (debugLogEnabled) {
            Log.v(
                    TAG,
                    "createAnimator: currentTime: "
                            + data.currentTime
                            + ", currentPlayTime: "
                            + data.currentPlayTime
                            + ", remotePlayTime: "
                            + data.remotePlayTime
                            + ", startLinearFraction: "
                            + startFraction
                            + ", currentLinearProgress: "
                            + data.currentLinearProgress
                            + ", currentProgress: "
                            + data.currentProgress
                            + ", remoteLinearProgress: "
                            + data.remoteLinearProgress
                            + ", remoteProgress: "
                            + data.remoteProgress
                            + ", currentRect: "
                            + data.currentRect
                            + ", remoteWindowRect; "
                            + data.remoteWindowRect);
        }
        // 计算动画进行时View相对于当前窗口的缩放比
        data.startScale = startWidth / data.viewWidth;
        data.positionProgress =
                fastOutSlowInInterpolator.getInterpolation(
                        data.currentLinearProgress);
        // The startScale just computed is start width over view width; for example, 200 over 400
        // gives 0.5.
        data.endWindowWidth = endWindowRect.width();
        // Example: a remote window 540 wide against a 1080 end gives 0.5. realScale at progress 0
        // with startScale 0.5 is then 0.5 / 0.5 = 1.
        data.windowScale = data.remoteWindowRect.width() / data.endWindowWidth;
        data.realScale = lerp(data.startScale, 1f, data.currentProgress) / data.windowScale;

        if (animationMode == AnimationMode.FIRST_FRAME) {
            updateFirstFrameMode(data, isReverse);
        } else if (animationMode == AnimationMode.EACH_FRAME) {
            updateEachFrameMode(data, isReverse);
        }

        // Moves the snapshot bounds onto the view's current window rect, replacing any inset
        // bounds set in addElementSnapshot.
        if (!isReverse) {
            fitDrawableToView(data.snapshotDrawable, data.view);
        }

        if (!isBackgroundRemoved) {
            // Alpha falls from 255 to 0 over the 100 ms after the first frame; for example, 50 ms
            // gives 128. It overrides whatever alpha the mode routine gave the snapshot.
            int alpha =
                Math.max(Math.min(
                    Math.round((1f - (data.currentPlayTime - firstCurrentPlayTime) / 100f) * 255f),
                    255), 0);

            if (backgroundDrawable != null) {
                backgroundDrawable.setAlpha(alpha);
            }
            if (data.snapshotDrawable != null) {
                data.snapshotDrawable.setAlpha(alpha);
            }
            // Each element's snapshot leaves the overlay at alpha 0. The background goes once
            // three zero-alpha frames have been counted across all elements.
            if (alpha == 0) {
                ++finishedFrameCount;
                if (data.snapshotDrawable != null) {
                    viewOverlay.remove(data.snapshotDrawable);
                    data.snapshotDrawable = null;
                }
                if (finishedFrameCount >= 3) {
                    removeNotificationBackground(viewOverlay);
                }
            }
        }
    }

    /**
     * Bounds are the view's window rect shrunk by insetX on the left and right and by insetY on
     * the top and bottom. Negative insets enlarge the rect.
     */
    private void setDrawableBoundsInset(RoundedBitmapDrawable drawable, View view, float insetX, float insetY) {
        if (drawable != null && view != null) {
            getViewRectInWindow(view, scratchRect);
            drawable.setBounds(
                    Math.round(scratchRect.left + insetX),
                    Math.round(scratchRect.top + insetY),
                    Math.round(scratchRect.right - insetX),
                    Math.round(scratchRect.bottom - insetY));
        }
    }

    /**
     * Keeps the view's left, top and height and takes the width from the bitmap's aspect ratio.
     * Example: a 75-high rect and a 300x150 bitmap give width 150. Without a bitmap, the view rect
     * is used as is.
     */
    private void fitDrawableToView(RoundedBitmapDrawable drawable, View view) {
        if (drawable == null || view == null) {
            return;
        }
        getViewRectInWindow(view, scratchRect);
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            drawable.setBounds(
                (int) scratchRect.left, (int) scratchRect.top,
                (int) scratchRect.right, (int) scratchRect.bottom);
        } else {
            float scale = scratchRect.height() / bitmap.getHeight();
            drawable.setBounds(
                (int) scratchRect.left, (int) scratchRect.top,
                (int) (scratchRect.left + bitmap.getWidth() * scale),
                (int) scratchRect.bottom);
        }
    }

    /**
     * Clears pending snapshots first, then removes the background only if the activity is still
     * alive.
     */
    private void onTimeout() {
        Log.w(TAG, "timed out, remove snapshots");
        elementSnapshots.clear();
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        removeNotificationBackground(activity.getWindow().getDecorView().getOverlay());
    }

    /**
     * Runs its cleanup once until addNotificationBackground resets the flag. The screenshot is
     * recycled, so nothing may draw it afterwards.
     */
    private void removeNotificationBackground(ViewOverlay viewOverlay) {
        if (!isBackgroundRemoved) {
            Log.i(TAG, "remove notification background.");
            if (backgroundDrawable != null) {
                viewOverlay.remove(backgroundDrawable);
                backgroundDrawable = null;
            }
            backgroundCanvas = null;
            if (notificationScreenshot != null) {
                notificationScreenshot.recycle();
                notificationScreenshot = null;
            }
            backgroundRect.setEmpty();
            isBackgroundRemoved = true;
        }
    }

    /**
     * Stores the screenshot and the notification rect. Canvas(Bitmap) rejects immutable bitmaps,
     * so the image must be mutable. A null image leaves any earlier canvas in place.
     */
    void updateBackground(Bitmap image, RectF rect) {
        notificationScreenshot = image;
        if (notificationScreenshot != null) {
            backgroundCanvas = new Canvas(notificationScreenshot);
        }
        backgroundRect.set(rect);
        Log.i(TAG, "update background: " + notificationScreenshot + ", " + backgroundRect);
    }

    /**
     * Records the laid-out rect in window coordinates and the alpha, plus text size, gravity and
     * current color for TextViews, under the keys captureStartValues uses.
     */
    @Override
    public void captureEndValues(@NonNull TransitionValues transitionValues) {
        View view = transitionValues.view;
        RectF rect = new RectF();
        getViewRectInWindow(view, rect);
        float alpha = view.getAlpha();
        // Only logs views that have a transition name, but values are stored for every view.
        if (!TextUtils.isEmpty(view.getTransitionName())) {
            Log.i(TAG, "captureEndValues: position: " + rect
                    + ", alpha: " + alpha
                    + ", name: " + view.getTransitionName());
        }
        transitionValues.values.put(SHARED_POSITION, rect);
        transitionValues.values.put(SHARED_ALPHA, alpha);

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            float currentTextSize = textView.getTextSize();
            int currentGravity = textView.getGravity();
            int currentTextColor = textView.getCurrentTextColor();
            transitionValues.values.put(SHARED_TEXTVIEW_TEXT_SIZE, currentTextSize);
            transitionValues.values.put(SHARED_TEXTVIEW_GRAVITY, currentGravity);
            transitionValues.values.put(SHARED_TEXTVIEW_TEXT_COLOR, currentTextColor);
        }
    }

    /**
     * Reads start data from the Bundle tagged on the view; views without it get no values, so
     * createAnimator returns null for them. TextViews take size, gravity and color from the
     * Bundle. Other views take a snapshot directly as a Bitmap, or from a nested Bundle holding a
     * bitmap or a hardware buffer.
     */
    @Override
    public void captureStartValues(@NonNull TransitionValues transitionValues) {
        Object object = transitionValues.view.getTag(ResourceIds.share_element_info);
        if (!(object instanceof Bundle)) {
            return;
        }
        Bundle info = (Bundle) object;
        RectF rectObj = info.getParcelable("honor.start_position");
        Log.i(TAG, "captureStartValues: position: " + rectObj);
        transitionValues.values.put(SHARED_POSITION, rectObj);

        View view = transitionValues.view;
        if (view instanceof TextView) {
            // Bundle reads 0 for missing float and int keys, so absent text values become 0 here,
            // not 1.
            float textViewTextSize = info.getFloat("honor.textview_textsize");
            int textViewGravity = info.getInt("honor.textview_gravity");
            int textViewTextColor = info.getInt("honor.textview_textcolor");
            Parcelable testObject = info.getParcelable("honor.original_data");
            transitionValues.values.put(SHARED_TEXTVIEW_TEXT_SIZE, textViewTextSize);
            transitionValues.values.put(SHARED_TEXTVIEW_GRAVITY, textViewGravity);
            transitionValues.values.put(SHARED_TEXTVIEW_TEXT_COLOR, textViewTextColor);
            if (testObject instanceof Bitmap) {
                elementSnapshots.put(view.getTransitionName(), (Bitmap) testObject);
            }
        } else {
            Parcelable parcel = info.getParcelable("honor.original_data");
            Log.i(TAG, "captureStartValues: parcel: " + parcel);
            if (parcel instanceof Bundle) {
                // 获取bitmap
                Bitmap bitmap = ((Bundle) parcel).getParcelable("sharedElement:snapshot:bitmap");
                if (bitmap != null) {
                    Log.i(TAG, "captureStartValues: bitmap: " + bitmap);
                } else {
                    HardwareBuffer hardwareBuffer = ((Bundle) parcel).getParcelable("sharedElement:snapshot:hardwareBuffer");
                    int colorSpaceId = ((Bundle) parcel).getInt("sharedElement:snapshot:colorSpace");
                    Log.i(TAG, "captureStartValues: hardwareBuffer: " + hardwareBuffer + ", colorSpaceId: " + colorSpaceId);
                    ColorSpace colorSpace = null;
                    // colorSpaceId indexes ColorSpace.Named. An out-of-range id leaves colorSpace
                    // null when wrapping the buffer.
                    if ((0 <= colorSpaceId) && (colorSpaceId < ColorSpace.Named.values().length)) {
                        colorSpace = ColorSpace.get(ColorSpace.Named.values()[colorSpaceId]);
                    }
                    if (hardwareBuffer != null) {
                        bitmap = Bitmap.wrapHardwareBuffer(hardwareBuffer, colorSpace);
                    }
                }
                // A bitmap from a nested Bundle is kept only when the start rect exists, while a
                // direct Bitmap is kept regardless.
                if (bitmap != null && rectObj != null) {
                    transitionValues.values.put(SHARED_BITMAP, bitmap);
                    elementSnapshots.put(view.getTransitionName(), bitmap);
                }
            } else if (parcel instanceof Bitmap) {
                transitionValues.values.put(SHARED_BITMAP, parcel);
                elementSnapshots.put(view.getTransitionName(), (Bitmap) parcel);
            }
        }
    }

    /**
     * Pairs the start and end captures, builds the AnimationData and fills in text and corner
     * values. Returns a 0-to-1 ValueAnimator whose length is duration minus the time the remote
     * animation has already run. Returns null when a capture, a position, the element data or the
     * activity is missing. Its listeners restore final position, scale, color and alpha.
     */
    @Override
    public Animator createAnimator(@NonNull ViewGroup sceneRoot,
                                   @Nullable TransitionValues startValues, @Nullable TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            Log.w(TAG, "createAnimator: startValues == null || endValues == null, return null");
            return null;
        }

        // 获取View的开始和结束时的Rect以及透明度
        Object startRectObject = startValues.values.get(SHARED_POSITION);
        Object endRectObject = endValues.values.get(SHARED_POSITION);
        if (startRectObject == null || endRectObject == null) {
            Log.w(TAG,
                    "createAnimator: startRectObject == null || endRectObject == null, return null");
            return null;
        }

        final AnimationData data = addElementSnapshot(startValues.view, endValues.view);
        if (data == null) {
            Log.e(TAG, "Animation data is null.");
            return null;
        }

        Log.d(
                TAG,
                "createAnimator: mAnimationMode: "
                        + animationMode
                        + ", mCurrentDuration: "
                        + duration
                        + ", mIsDebugLogEnable: "
                        + debugLogEnabled);

        Activity activity = activityRef.get();
        if (activity == null) {
            Log.e(TAG, "Activity is null! It's impossible to do transition.");
            return null;
        }
        // An animator now exists, so the background timeout is dropped. The background then leaves
        // through the frame fade or at animation end.
        handler.removeCallbacks(timeoutRunnable);

        float startWidth = data.startRect.width();

        String startTransitionName = startValues.view.getTransitionName();
        String endTransitionName = data.view.getTransitionName();

        // 获取当前控件的Alpha值
        Object shareObj = endValues.values.get(SHARED_ALPHA);
        // End alpha, restored when the animator ends or is cancelled.
        float alpha = shareObj == null ? 1f : (float) shareObj;

        Log.i(
                TAG,
                "createAnimator: startTransitionName: "
                        + startTransitionName
                        + ", endTransitionName: "
                        + endTransitionName
                        + ", startRect: "
                        + data.startRect
                        + ", endRect: "
                        + data.endRect
                        + ", alpha: "
                        + alpha);

        // The main element is matched by its start name. When it is a ViewGroup, its children's
        // alphas are saved so they can be restored.
        boolean isMainElement = isMainTransition(startTransitionName);

        if (isMainElement && data.view instanceof ViewGroup) {
            data.childAlphas = new ArrayMap<>();
            saveChildAlphas((ViewGroup) data.view, data.childAlphas);
        }

        ViewOverlay viewOverlay = activity.getWindow().getDecorView().getOverlay();

        // Radii come from the static map, keyed by the end view's transition name.
        Pair<Float, Float> roundCorner = roundCornerRadii.get(data.view.getTransitionName());
        if (roundCorner != null) {
            data.startCornerRadius = roundCorner.first;
            data.endCornerRadius = roundCorner.second;
        }

        // Missing text values default to 1, which is the case for every non-text view.
        shareObj = startValues.values.get(SHARED_TEXTVIEW_TEXT_SIZE);
        data.startTextSize = shareObj == null ? 1 : (float) shareObj;
        shareObj = endValues.values.get(SHARED_TEXTVIEW_TEXT_SIZE);
        data.endTextSize = shareObj == null ? 1 : (float) shareObj;

        shareObj = startValues.values.get(SHARED_TEXTVIEW_GRAVITY);
        data.startTextGravity = shareObj == null ? 1 : (int) shareObj;
        shareObj = endValues.values.get(SHARED_TEXTVIEW_GRAVITY);
        data.endTextGravity = shareObj == null ? 1 : (int) shareObj;

        shareObj = startValues.values.get(SHARED_TEXTVIEW_TEXT_COLOR);
        data.startTextColor = shareObj == null ? 1 : (int) shareObj;
        shareObj = endValues.values.get(SHARED_TEXTVIEW_TEXT_COLOR);
        data.endTextColor = shareObj == null ? 1 : (int) shareObj;

        if (data.view instanceof TextView) {
            if (debugLogEnabled) {
                Log.i(
                        TAG,
                        "createAnimator: text: "
                                + ((TextView) data.view).getText()
                                + ", startTextSize: "
                                + data.startTextSize
                                + ", endTextSize: "
                                + data.endTextSize
                                + ", startTextGravity: "
                                + data.startTextGravity
                                + ", endTextGravity: "
                                + data.endTextGravity
                                + ", data.startTextColor: "
                                + colorToHex(data.startTextColor)
                                + ", data.endTextColor: "
                                + colorToHex(data.endTextColor));
            }
        }

        long currentTime = SystemClock.elapsedRealtime();
        // 对端动画已经运行的时间
        long delayed = currentTime - remoteStartTime;
        // Example: duration 500 and a remote start 120 ms ago give startLinearFraction 0.24 and an
        // animator of 380 ms. A delay of 500 ms or more gives a 1 ms animator.
        float startLinearFraction
                = (float) delayed / (float) duration;

        if (debugLogEnabled) {
            Log.i(
                    TAG,
                    "createAnimator: SystemClock.elapsedRealtime(): "
                            + currentTime
                            + ", mRemoteStartTime: "
                            + remoteStartTime
                            + ", delayTime: "
                            + delayed
                            + ", startLinearFraction: "
                            + startLinearFraction);
        }

        // 启动动画
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        long currentDuration = duration - delayed;
        if (currentDuration <= 0) {
            currentDuration = 1;
        }
        animator.setDuration(currentDuration);
        float finalAlpha = alpha;
        float finalStartLinearFraction = startLinearFraction;
        // Frame updates go to SharedTransitionUpdater with this element's data, start fraction,
        // shortened duration, start width and main-element flag.
        animator.addUpdateListener(
            new SharedTransitionUpdater(
                this,
                data,
                finalStartLinearFraction,
                currentDuration,
                startWidth,
                isMainElement,
                viewOverlay));
        animator.addListener(
                new AnimatorListenerAdapter() {
                    // Ensures the count drops only once. Animator.cancel reports onAnimationCancel
                    // followed by onAnimationEnd, and both would otherwise decrement.
                    private boolean isCounted = false;

                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {
                        super.onAnimationStart(animation);
                        runningAnimatorCount++;
                        isCounted = true;
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        super.onAnimationEnd(animation);
                        // Only the end callback clears pending snapshots and removes the
                        // background; cancel restores the view but leaves both in place.
                        elementSnapshots.clear();
                        // 动画结束的时候删除背景View
                        removeNotificationBackground(viewOverlay);
                        // 设置View相对于Parent的X和Y与End的时候相同
                        data.view.setX(data.endX);
                        data.view.setY(data.endY);

                        // 保证View的缩放为1
                        data.view.setScaleX(1f);
                        data.view.setScaleY(1f);

                        // 移除快照
                        if (data.snapshotDrawable != null) {
                            viewOverlay.remove(data.snapshotDrawable);
                            data.snapshotDrawable = null;
                        }

                        if (data.view instanceof TextView) {
                            ((TextView) data.view).setTextColor(data.endTextColor);
                        }

                        // Restores the end alpha, including after frames that hid the view while
                        // remote info was missing.
                        data.view.setAlpha(finalAlpha);
                        applyAlphas(data.childAlphas, 1f);
                        if (isCounted) {
                            isCounted = false;
                            runningAnimatorCount--;
                        }
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {
                        super.onAnimationCancel(animation);
                        // 设置View相对于Parent的X和Y与End的时候相同
                        data.view.setX(data.endX);
                        data.view.setY(data.endY);

                        // 保证View的缩放为1
                        data.view.setScaleX(1f);
                        data.view.setScaleY(1f);

                        // 移除快照
                        if (data.snapshotDrawable != null) {
                            viewOverlay.remove(data.snapshotDrawable);
                            data.snapshotDrawable = null;
                        }

                        if (data.view instanceof TextView) {
                            ((TextView) data.view).setTextColor(data.endTextColor);
                        }

                        data.view.setAlpha(finalAlpha);
                        applyAlphas(data.childAlphas, 1f);
                        if (isCounted) {
                            isCounted = false;
                            runningAnimatorCount--;
                        }
                    }
                });

        if (debugLogEnabled) {
            Log.i(TAG, "createAnimator: end, return animator");
        }
        return animator;
    }

    /**
     * Get if animator is running
     *
     * @return if running
     */
    public boolean getIsAnimatorRunning() {
        // True while at least one element animator has started and not yet ended or been
        // cancelled.
        return runningAnimatorCount > 0;
    }

    /**
     * Check if transition coordinator created
     *
     * @return if created
     */
    public boolean isTransitionCoordinatorCreate() {
        return isCoordinatorCreated;
    }

    /**
     * Check if is window transition
     *
     * @return if is window transition
     */
    @Keep
    public boolean isWindowActivityTransition() {
        // Always returns true, and records the call so isTransitionCoordinatorCreate reports true
        // afterwards.
        Log.d(TAG, "return WindowActivityTransition true ");
        isCoordinatorCreated = true;
        return true;
    }

    /**
     * Link the notification background drawable to the view overlay.
     * {@link #backgroundDrawable} will be set in this method.
     */
    void addNotificationBackground() {
        // Requires updateBackground to have supplied a screenshot. It scales the screenshot to the
        // display width keeping aspect ratio, recycles the original and shows the copy over the
        // display. It then starts the 100 ms timeout.
        Activity activity = activityRef.get();
        if (activity == null) {
            Log.e(TAG, "activity is null, cannot addNotificationBackground");
            return;
        }
        if (notificationScreenshot == null) {
            Log.e(TAG, "notification screenshot is null, cannot addNotificationBackground");
            return;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Example: a 540x300 screenshot on a 1080-wide display scales by 2 to 1080x600.
        float scaleWidth = (float) metrics.widthPixels / notificationScreenshot.getWidth();
        int displayWidth = metrics.widthPixels;
        int displayHeight = Math.round(scaleWidth * notificationScreenshot.getHeight());
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(notificationScreenshot,
                displayWidth, displayHeight, false);
        // The canvas drew into the recycled bitmap, so it is dropped; drawRejectSnapshot then logs
        // and returns.
        notificationScreenshot.recycle();
        backgroundCanvas = null;
        notificationScreenshot = scaledBitmap;

        Resources res = activity.getResources();
        ViewOverlay viewOverlay = activity.getWindow().getDecorView().getOverlay();
        backgroundDrawable = new BitmapDrawable(res, notificationScreenshot);
        // Bounds cover the full display height, so CLAMP repeats the image's last row below a
        // shorter image.
        backgroundDrawable.setTileModeY(Shader.TileMode.CLAMP);
        backgroundDrawable.setBounds(0, 0, metrics.widthPixels, metrics.heightPixels);
        Log.i(TAG, "add notification background.");
        viewOverlay.add(backgroundDrawable);
        isBackgroundRemoved = false;
        // 超时后移除背景
        scheduleTimeout();
    }

    /**
     * Add a snapshot of reject animation to backgroundBitmap, if possible.
     * <br>{@code notificationScreenshot} will be changed.
     *
     * @param view view to draw
     * @param bounds position of view
     */
    void drawRejectSnapshot(@NonNull View view, @NonNull RectF bounds) {
        // Draws the view into the screenshot at its offset from the notification rect. For
        // example, bounds left 100 and notification left 40 give a 60 px shift. Canvas state is
        // saved and restored around the translation.
        if (backgroundCanvas == null) {
            Log.w(TAG, "drawRejectSnapshotToBackground failed, canvas is null");
            return;
        }
        if (backgroundRect.isEmpty()) {
            Log.w(TAG, "drawRejectSnapshotToBackground failed, notification position is empty");
            return;
        }
        backgroundCanvas.save();
        backgroundCanvas.translate(bounds.left - backgroundRect.left, bounds.top - backgroundRect.top);
        view.draw(backgroundCanvas);
        backgroundCanvas.restore();
    }

    /**
     * Controls which frame of shared element animation is correctly set.
     *
     * @param mode supported mode: FIRST_FRAME, EACH_FRAME
     */
    public void setAnimationMode(AnimationMode mode) {
        // Read on every frame, so a change also affects animators that are already running.
        this.animationMode = mode;
    }

    /**
     * Cancel previous setting of corner radius change.
     *
     * @param transitionName transitionName of snapshot
     */
    public void removeRoundCornerChange(String transitionName) {
        // The map is static, so this removal applies to every instance.
        roundCornerRadii.remove(transitionName);
        Log.i(TAG, "removeRoundCornerChange: TransitionName: " + transitionName);
    }

    public void setDebugLogSwitch(boolean isDebugLogEnable) {
        this.debugLogEnabled = isDebugLogEnable;
    }

    /**
     * Modify current duration.
     *
     * @param durationTime total duration of shared element animation
     */
    public void setDuration(int durationTime) {
        // Affects animators created afterwards, and also the progress and end snapping of running
        // frames, which read it on each frame.
        duration = durationTime;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * Set mainTransitionName.
     *
     * @param name mainTransitionName
     */
    public void setMainTransitionName(String name) {
        // The enter callback receives the same name, so both use one main element.
        enterCallback.setMainTransitionName(name);
        this.mainTransitionName = name;
    }

    /**
     * Set true to request a background to be drawn between start/exit activity.
     *
     * @param isNeedAddBackground true if add this background
     */
    public void setNeedAddBackground(boolean isNeedAddBackground) {
        Log.i(TAG, "Transition set need add background is " + isNeedAddBackground);
        // Only forwarded to the enter callback; this class keeps no copy of the flag.
        enterCallback.setIsNeedAddBackground(isNeedAddBackground);
    }

    /**
     * Set start and end corner radius of shared elements to present shared element animation.
     *
     * @param transitionName transitionName of snapshot
     * @param startRoundCorner the corner radius when snapshot starts
     * @param endRoundCorner the corner radius when snapshot ends
     */
    public void setRoundCornerChange(String transitionName, float startRoundCorner,
            float endRoundCorner) {
        // Replaces any earlier radii for the same name, in the static map shared by every
        // instance.
        roundCornerRadii.put(transitionName, new Pair<>(startRoundCorner, endRoundCorner));
        Log.i(TAG, "setRoundCornerChange: TransitionName: " + transitionName
                + ", startRoundCorner: " + startRoundCorner + ", endRoundCorner: " + endRoundCorner);
    }

    public void setStatusBarHeight(int height) {
        // Applied to start rects in addElementSnapshot, so it must be set before createAnimator
        // runs.
        this.statusBarHeight = height;
    }

    /**
     * Set remote duration and real animation duration of current activity.
     *
     * @param bundle bundle param of remote animation duration and real animation duration
     */
    @Keep
    public void updateTransitionValue(Bundle bundle) {
        // 初始化下各类参数
        long remoteStartTime = bundle.getLong("hn_shared_element:startMillis");
        // Bundle returns 0 for absent long keys, so an omitted start time or duration reads as 0.
        long remoteDuration = bundle.getLong("hn_shared_element:duration");
        RectF startWindowRect = bundle.getParcelable("hn_shared_element:startRect");
        RectF endWindowRect = bundle.getParcelable("hn_shared_element:endRect");
        // The interpolator is replaced before the rect checks, so it changes even when the call is
        // rejected.
        interpolator = RemoteAnimationUtils
                .getInterpolator(bundle.getString("hn_shared_element:interpolator"));
        // A rejected call sets received to false, so frames hide views until a valid call arrives.
        if (startWindowRect == null
                || endWindowRect == null) {
            received = false;
            Log.w(TAG, "updateTransitionValue startRect or endRect is null.");
            return;
        }
        // Near-zero widths are rejected because both widths become divisors in the scale
        // calculations.
        if (TransitionUtils.isNearZero(startWindowRect.width())
                || TransitionUtils.isNearZero(endWindowRect.width())) {
            received = false;
            Log.w(TAG, "updateTransitionValue startRect width or endRect width is null.");
            return;
        }

        // Copies the values into the existing fields, so the Bundle's rects are not kept.
        this.startWindowRect.set(startWindowRect);
        this.endWindowRect.set(endWindowRect);
        this.remoteStartTime = remoteStartTime;
        this.remoteDuration = remoteDuration;
        // Set last, once every value it guards has been stored.
        received = true;

        Log.d(TAG, "onReceiveRemoteAnimationInfo: mRemoteStartTime: " + this.remoteStartTime
                + ", mRemoteDuration: " + this.remoteDuration
                + ", mStartWindowRect: " + this.startWindowRect
                + ", mEndWindowRect: " + this.endWindowRect);
    }
}
