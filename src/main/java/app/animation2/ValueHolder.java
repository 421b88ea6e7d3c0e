package app.animation2;

import com.airbnb.lottie.value.LottieFrameInfo;

/**
 * Frames, values and progress of one interpolate call, as lottie's frame info holds them.
 */
public class ValueHolder<T> extends LottieFrameInfo<T> {
    @Override
    public ValueHolder<T> set(float startFrame, float endFrame, T startValue, T endValue,
        float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        super.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress,
            interpolatedKeyframeProgress, overallProgress);
        return this;
    }
}
