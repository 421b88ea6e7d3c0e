/*
 * Immutable description of an animated star or polygon: point count, center position, rotation,
 * and outer and inner radius and roundedness. createContent passes this object to a StarContent,
 * which reads the values through the getters. StarType maps the numeric codes 1 and 2 to STAR and
 * POLYGON.
 */
package app.shape;

import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;

import app.content.Content;
import app.content.StarContent;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import app.animatable.BaseAnimatableValue;
import app.layer.BaseLayer;

/**
 *  Animatable star or polygon.
 */
public class StarShape implements ShapeContent {

    public enum StarType {
        STAR(1),
        POLYGON(2);

        /**
         * Numeric code that fromValue matches against.
         */
        private final int value;

        StarType(int actualValue) {
            value = actualValue;
        }

        /**
         * Scans all constants in declaration order and returns null for any code other than 1 or
         * 2, so callers must check the result.
         */
        public static StarType fromValue(int toFind) {
            for (StarType type : StarType.values()) {
                if (type.value == toFind) {
                    return type;
                }
            }
            return null;
        }
    }

    private final String name;
    private final StarType type;
    private final BaseAnimatableValue points;
    /**
     * Unlike the other animated fields, this uses the generic AnimatableValue type, so it yields
     * PointF values.
     */
    private final AnimatableValue<PointF, PointF> position;
    private final BaseAnimatableValue rotation;
    private final BaseAnimatableValue outerRadius;
    private final BaseAnimatableValue outerRoundedness;
    /**
     * The inner radius and roundedness are stored for both types; this class does not check the
     * type before returning them.
     */
    private final BaseAnimatableValue innerRadius;
    private final BaseAnimatableValue innerRoundedness;
    private final boolean hidden;

    public StarShape(
            String name,
            StarType type,
            BaseAnimatableValue points,
            AnimatableValue<PointF, PointF> position,
            BaseAnimatableValue rotation,
            BaseAnimatableValue outerRadius,
            BaseAnimatableValue outerRoundedness,
            BaseAnimatableValue innerRadius,
            BaseAnimatableValue innerRoundedness,
            boolean hidden
    ) {
        this.name = name;
        this.type = type;
        this.points = points;
        this.position = position;
        this.rotation = rotation;
        this.outerRadius = outerRadius;
        this.outerRoundedness = outerRoundedness;
        this.innerRadius = innerRadius;
        this.innerRoundedness = innerRoundedness;
        this.hidden = hidden;
    }

    /**
     * Builds a new StarContent bound to the given drawable and layer on each call.
     */
    @Override
    public Content createContent(LottieDrawable drawable, BaseLayer layer) {
        return new StarContent(drawable, layer, this);
    }

    public BaseAnimatableValue getOuterRadius() {
        return outerRadius;
    }

    public BaseAnimatableValue getInnerRadius() {
        return innerRadius;
    }

    public String getName() {
        return name;
    }

    public BaseAnimatableValue getOuterRoundedness() {
        return outerRoundedness;
    }

    public BaseAnimatableValue getInnerRoundedness() {
        return innerRoundedness;
    }

    public BaseAnimatableValue getPoints() {
        return points;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public BaseAnimatableValue getRotation() {
        return rotation;
    }

    /**
     * May be null if the constructor received the null that fromValue returns for an unknown code.
     */
    public StarType getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }
}
