/*
 * Frame listener for a ValueAnimator that forwards each update, together with the element, value
 * range, duration, direction and overlay fixed at construction, to
 * SharedTransition.runFrameUpdate.
 */
package com.hihonor.transitionengine.transition;

import android.animation.ValueAnimator;
import android.view.ViewOverlay;

/**
 * 动画每帧更新时转交给 SharedTransition 处理
 */
public final class SharedTransitionUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final SharedTransition transition;

    public final SharedTransition.AnimationData element;

    public final float startValue;

    public final long duration;

    public final float endValue;

    public final boolean reverse;

    public final ViewOverlay overlay;

    /**
     * All parameters are stored unchanged in final fields, so one updater serves a single
     * animation configuration for its whole life.
     */
    public SharedTransitionUpdater(SharedTransition transition, SharedTransition.AnimationData element,
        float startValue, long duration, float endValue, boolean reverse, ViewOverlay overlay) {
        this.transition = transition;
        this.element = element;
        this.startValue = startValue;
        this.duration = duration;
        this.endValue = endValue;
        this.reverse = reverse;
        this.overlay = overlay;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        SharedTransition.runFrameUpdate(transition, element, startValue, duration,
            endValue, reverse, overlay, valueAnimator);
    }
}
