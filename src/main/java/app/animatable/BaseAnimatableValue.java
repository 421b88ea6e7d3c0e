package app.animatable;

import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;
import java.util.List;

import app.keyframe.AnimationBuilder;

/**
 * Keyframes of one animatable property of a shape. A value that never changes is one static
 * keyframe.
 */
public abstract class BaseAnimatableValue<V, O> implements AnimatableValue<V, O>, AnimationBuilder<V, O> {
    final List<Keyframe<V>> keyframes;

    BaseAnimatableValue(V value) {
        this(Collections.singletonList(new Keyframe<>(value)));
    }

    BaseAnimatableValue(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public List<Keyframe<V>> getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        return keyframes.isEmpty() || (keyframes.size() == 1 && keyframes.get(0).isStatic());
    }
}
