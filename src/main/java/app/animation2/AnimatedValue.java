/*
 * Returns a value for one step of an animation: interpolate fills the shared holder with the
 * step's timing, endpoints and easing, then hands the result of that fill to getValue. The base
 * getValue ignores the holder and returns the stored value, so a subclass must override it to
 * compute a per-step result.
 */
package app.animation2;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import app.keyframe.AnimationBuilder;

public class AnimatedValue<T> {
    @Nullable
    private AnimationBuilder<?, ?> listener;
    private final ValueHolder<T> valueHolder = new ValueHolder<>();
    @Nullable
    protected T value;

    public AnimatedValue() {
        value = null;
    }

    public AnimatedValue(@Nullable T t) {
        value = t;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void setListener(@Nullable AnimationBuilder<?, ?> listener) {
        this.listener = listener;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final T interpolate(float beginMillis, float durationMillis, T startValue, T endValue, float currentTime, float interpolatedTime, float easing) {
        return getValue(valueHolder.set(beginMillis, durationMillis, startValue, endValue, currentTime, interpolatedTime, easing));
    }

    @Nullable
    public T getValue(ValueHolder<T> valueHolder) {
        return value;
    }
}
