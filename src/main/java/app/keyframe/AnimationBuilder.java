package app.keyframe;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

/**
 * Source of a keyframe animation: an animatable value builds a new animation of its keyframes for
 * each content that reads it.
 */
public interface AnimationBuilder<K, A> {
    BaseKeyframeAnimation<K, A> createAnimation();
}
