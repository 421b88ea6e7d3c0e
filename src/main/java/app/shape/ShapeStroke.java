/*
 * Immutable description of an animated stroke: color, opacity, width, a dash pattern with an
 * optional offset, cap, join and miter limit. createContent hands this object to a StrokeContent,
 * which reads the values through the getters. The nested enums translate cap and join into android
 * Paint settings.
 */
package app.shape;

import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

import app.content.Content;
import app.content.StrokeContent;
import app.animatable.AnimatableColorValue;
import app.animatable.AnimatableFloatValue;
import app.animatable.BaseAnimatableValue;
import app.layer.BaseLayer;

import java.util.List;

/**
 * Animatable stroke.
 */
public class ShapeStroke implements ShapeContent {
    public enum LineCap {
        BUTT,
        ROUND,
        UNKNOWN;

        /**
         * BUTT and ROUND map to the Paint caps of the same name; UNKNOWN and any other case fall
         * back to SQUARE.
         */
        public Paint.Cap toPaintCap() {
            switch (this) {
                case BUTT:
                    return Paint.Cap.BUTT;
                case ROUND:
                    return Paint.Cap.ROUND;
                case UNKNOWN:
                default:
                    return Paint.Cap.SQUARE;
            }
        }
    }

    public enum LineJoin {
        MITER,
        ROUND,
        BEVEL;

        public Paint.Join toPaintJoin() {
            switch (this) {
                case BEVEL:
                    return Paint.Join.BEVEL;
                case MITER:
                    return Paint.Join.MITER;
                case ROUND:
                    return Paint.Join.ROUND;
            }
            // No current constant reaches this line, since each one returns inside the switch;
            // Java still requires a return after a switch statement.
            return null;
        }
    }

    private final String name;
    /**
     * Null when the stroke has no dash offset; getOffset passes that null straight through.
     */
    @Nullable
    private final BaseAnimatableValue offset;
    /**
     * Stored and returned as given, so later changes to the caller's list show through
     * getLineDashPattern.
     */
    private final List<BaseAnimatableValue> dashes;
    private final AnimatableColorValue color;
    private final AnimatableFloatValue opacity;
    private final BaseAnimatableValue width;
    private final LineCap lineCap;
    private final LineJoin lineJoin;
    private final float miterLimit;
    /**
     * Kept only as a flag; this class does not use it to skip createContent.
     */
    private final boolean hidden;

    public ShapeStroke(String name, @Nullable BaseAnimatableValue offset, List<BaseAnimatableValue> dashes,
                       AnimatableColorValue color, AnimatableFloatValue opacity, BaseAnimatableValue width, LineCap
                               lineCap,
                       LineJoin lineJoin, float miterLimit, boolean hidden) {
        this.name = name;
        this.offset = offset;
        this.dashes = dashes;
        this.color = color;
        this.opacity = opacity;
        this.width = width;
        this.lineCap = lineCap;
        this.lineJoin = lineJoin;
        this.miterLimit = miterLimit;
        this.hidden = hidden;
    }

    /**
     * Builds a new StrokeContent bound to the given drawable and layer on each call, with this
     * stroke as its source of values.
     */
    @Override
    public Content createContent(LottieDrawable drawable, BaseLayer layer) {
        return new StrokeContent(drawable, layer, this);
    }

    public LineCap getLineCap() {
        return lineCap;
    }

    public AnimatableColorValue getColor() {
        return color;
    }

    public BaseAnimatableValue getOffset() {
        return offset;
    }

    public LineJoin getLineJoin() {
        return lineJoin;
    }

    public List<BaseAnimatableValue> getLineDashPattern() {
        return dashes;
    }

    public float getMiterLimit() {
        return miterLimit;
    }

    public String getName() {
        return name;
    }

    public AnimatableFloatValue getOpacity() {
        return opacity;
    }

    public BaseAnimatableValue getWidth() {
        return width;
    }

    public boolean isHidden() {
        return hidden;
    }
}
