package app.content;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableValue;

import java.util.ArrayList;
import java.util.List;

import app.animatable.BaseAnimatableValue;
import app.layer.BaseLayer;
import app.shape.ShapeStroke;

/**
 * Draws a path with a stroke's paint at the layer's progress. Opacity is in percent and scales
 * the color's own alpha; the dash pattern alternates drawn and skipped lengths from the offset.
 */
public class StrokeContent implements Content, BaseKeyframeAnimation.AnimationListener {
    private final LottieDrawable drawable;
    private final ShapeStroke stroke;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BaseKeyframeAnimation<?, ?> color;
    private final BaseKeyframeAnimation<?, ?> opacity;
    private final BaseKeyframeAnimation<?, ?> width;
    private final BaseKeyframeAnimation<?, ?> offset;
    private final List<BaseKeyframeAnimation<?, ?>> dashes = new ArrayList<>();

    public StrokeContent(LottieDrawable drawable, BaseLayer layer, ShapeStroke stroke) {
        this.drawable = drawable;
        this.stroke = stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(stroke.getLineCap().toPaintCap());
        paint.setStrokeJoin(stroke.getLineJoin().toPaintJoin());
        paint.setStrokeMiter(stroke.getMiterLimit());
        color = animate(layer, stroke.getColor());
        opacity = animate(layer, stroke.getOpacity());
        width = animate(layer, stroke.getWidth());
        offset = animate(layer, stroke.getOffset());
        for (BaseAnimatableValue dash : stroke.getLineDashPattern()) {
            dashes.add(animate(layer, dash));
        }
    }

    private <K, A> BaseKeyframeAnimation<K, A> animate(BaseLayer layer, AnimatableValue<K, A> value) {
        if (value == null) {
            return null;
        }
        BaseKeyframeAnimation<K, A> animation = value.createAnimation();
        animation.addUpdateListener(this);
        layer.addAnimation(animation);
        return animation;
    }

    @Override
    public String getName() {
        return stroke.getName();
    }

    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    /**
     * Draws nothing for a hidden stroke or one without width.
     */
    public void draw(Canvas canvas, Path path) {
        float strokeWidth = StarContent.valueOf(width);
        if (stroke.isHidden() || strokeWidth <= 0f) {
            return;
        }
        int argb = (Integer) color.getValue();
        float fraction = Math.max(0f, Math.min(1f, StarContent.valueOf(opacity) / 100f));
        paint.setColor(argb);
        paint.setAlpha(Math.round(Color.alpha(argb) * fraction));
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(dashes.isEmpty() ? null : dashEffect());
        canvas.drawPath(path, paint);
    }

    /**
     * An odd pattern is repeated once so that drawn and skipped lengths keep alternating.
     */
    private DashPathEffect dashEffect() {
        int size = dashes.size();
        float[] intervals = new float[size % 2 == 0 ? size : size * 2];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = StarContent.valueOf(dashes.get(i % size));
        }
        return new DashPathEffect(intervals, StarContent.valueOf(offset));
    }
}
