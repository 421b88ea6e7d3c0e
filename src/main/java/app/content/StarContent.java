package app.content;

import android.graphics.Path;
import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableValue;

import app.layer.BaseLayer;
import app.shape.StarShape;

/**
 * Outline of a star or polygon at the layer's progress. A star alternates its tips on the outer
 * radius with corners on the inner radius; a polygon has its corners on the outer radius only.
 * Roundedness is in percent: at 100 the corners bend into arcs, so a polygon becomes a circle.
 */
public class StarContent implements Content, BaseKeyframeAnimation.AnimationListener {
    private final LottieDrawable drawable;
    private final StarShape shape;
    private final BaseKeyframeAnimation<?, ?> points;
    private final BaseKeyframeAnimation<?, PointF> position;
    private final BaseKeyframeAnimation<?, ?> rotation;
    private final BaseKeyframeAnimation<?, ?> outerRadius;
    private final BaseKeyframeAnimation<?, ?> outerRoundedness;
    private final BaseKeyframeAnimation<?, ?> innerRadius;
    private final BaseKeyframeAnimation<?, ?> innerRoundedness;
    private final Path path = new Path();

    public StarContent(LottieDrawable drawable, BaseLayer layer, StarShape shape) {
        this.drawable = drawable;
        this.shape = shape;
        points = animate(layer, shape.getPoints());
        position = animate(layer, shape.getPosition());
        rotation = animate(layer, shape.getRotation());
        outerRadius = animate(layer, shape.getOuterRadius());
        outerRoundedness = animate(layer, shape.getOuterRoundedness());
        boolean isStar = shape.getType() == StarShape.StarType.STAR;
        innerRadius = isStar ? animate(layer, shape.getInnerRadius()) : null;
        innerRoundedness = isStar ? animate(layer, shape.getInnerRoundedness()) : null;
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

    static float valueOf(BaseKeyframeAnimation<?, ?> animation) {
        return animation == null ? 0f : ((Number) animation.getValue()).floatValue();
    }

    @Override
    public String getName() {
        return shape.getName();
    }

    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    /**
     * The path is rebuilt on every call and reused, so it must be copied to be kept. The first
     * corner is a tip straight above the center, turned clockwise by the rotation in degrees.
     */
    public Path getPath() {
        path.reset();
        int count = (int) valueOf(points);
        if (shape.isHidden() || count <= 0) {
            return path;
        }
        boolean isStar = innerRadius != null;
        int corners = isStar ? count * 2 : count;
        double step = 2 * Math.PI / corners;
        double start = Math.toRadians(valueOf(rotation) - 90f);
        PointF center = position == null ? new PointF() : position.getValue();
        // Bezier handle length that bends one step of a circle of radius 1 into an arc.
        double handle = 4.0 / 3.0 * Math.tan(step / 4);
        float previousX = 0f;
        float previousY = 0f;
        double previousAngle = start;
        float previousHandle = 0f;
        for (int i = 0; i <= corners; i++) {
            boolean isTip = !isStar || i % 2 == 0;
            float radius = valueOf(isTip ? outerRadius : innerRadius);
            float roundedness = valueOf(isTip ? outerRoundedness : innerRoundedness) / 100f;
            double angle = start + step * i;
            float x = center.x + (float) (radius * Math.cos(angle));
            float y = center.y + (float) (radius * Math.sin(angle));
            float cornerHandle = (float) (radius * roundedness * handle);
            if (i == 0) {
                path.moveTo(x, y);
            } else if (previousHandle == 0f && cornerHandle == 0f) {
                path.lineTo(x, y);
            } else {
                // Each handle runs along the tangent of the circle through its corner.
                path.cubicTo(previousX - previousHandle * (float) Math.sin(previousAngle),
                    previousY + previousHandle * (float) Math.cos(previousAngle),
                    x + cornerHandle * (float) Math.sin(angle), y - cornerHandle * (float) Math.cos(angle), x, y);
            }
            previousX = x;
            previousY = y;
            previousAngle = angle;
            previousHandle = cornerHandle;
        }
        path.close();
        return path;
    }
}
