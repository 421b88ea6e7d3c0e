package app.layer;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer that holds the keyframe animations of its contents and moves them all to one progress.
 */
public class BaseLayer {
    private final List<BaseKeyframeAnimation<?, ?>> animations = new ArrayList<>();

    public void addAnimation(BaseKeyframeAnimation<?, ?> animation) {
        animations.add(animation);
    }

    /**
     * Progress runs from 0 to 1 over the keyframes; each animation tells its listeners when its
     * value changes.
     */
    public void setProgress(float progress) {
        for (BaseKeyframeAnimation<?, ?> animation : animations) {
            animation.setProgress(progress);
        }
    }
}
