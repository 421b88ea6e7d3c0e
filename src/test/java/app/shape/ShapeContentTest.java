package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.animatable.AnimatablePointValue;
import com.airbnb.lottie.value.Keyframe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import app.animatable.AnimatableColorValue;
import app.animatable.AnimatableFloatValue;
import app.animatable.BaseAnimatableValue;
import app.content.StarContent;
import app.content.StrokeContent;
import app.layer.BaseLayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeContentTest {
    private final LottieDrawable drawable = new LottieDrawable();
    private final BaseLayer layer = new BaseLayer();

    private static AnimatableFloatValue of(float value) {
        return new AnimatableFloatValue(value);
    }

    private StarContent star(StarShape.StarType type, int points, BaseAnimatableValue outer, float roundedness) {
        AnimatablePointValue center = new AnimatablePointValue(
            Collections.singletonList(new Keyframe<>(new PointF(50f, 50f))));
        return (StarContent) new StarShape("star", type, of(points), center, of(0f), outer, of(roundedness),
            of(20f), of(0f), false).createContent(drawable, layer);
    }

    private StrokeContent stroke(float opacity, float width, boolean hidden) {
        return (StrokeContent) new ShapeStroke("stroke", null, Collections.emptyList(),
            new AnimatableColorValue(Color.RED), of(opacity), of(width), ShapeStroke.LineCap.ROUND,
            ShapeStroke.LineJoin.ROUND, 4f, hidden).createContent(drawable, layer);
    }

    private static Bitmap draw(StrokeContent stroke, Path path) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        stroke.draw(new Canvas(bitmap), path);
        return bitmap;
    }

    @Test
    public void starOutlineIsStrokedWithTheStrokeColourAndOpacity() {
        Path path = star(StarShape.StarType.STAR, 5, of(40f), 0f).getPath();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // The first tip stands straight above the center on the outer radius.
        assertEquals(10f, bounds.top, 0.01f);
        assertEquals(2 * 40 * Math.sin(Math.toRadians(72)), bounds.width(), 0.01f);

        Bitmap full = draw(stroke(100f, 4f, false), path);
        assertEquals(Color.RED, full.getPixel(50, 11));
        assertEquals(0, full.getPixel(50, 50));
        assertEquals(128, Color.alpha(draw(stroke(50f, 4f, false), path).getPixel(50, 11)));
        assertEquals(0, draw(stroke(100f, 4f, true), path).getPixel(50, 11));
        assertEquals(0, draw(stroke(100f, 0f, false), path).getPixel(50, 11));
    }

    @Test
    public void layerProgressMovesTheKeyframes() {
        AnimatableFloatValue outer = new AnimatableFloatValue(Collections.singletonList(
            new Keyframe<>(null, 40f, 20f, new LinearInterpolator(), 0f, null)));
        StarContent polygon = star(StarShape.StarType.POLYGON, 4, outer, 0f);
        RectF bounds = new RectF();
        polygon.getPath().computeBounds(bounds, true);
        assertEquals(10f, bounds.top, 0.01f);

        layer.setProgress(0.5f);
        polygon.getPath().computeBounds(bounds, true);
        assertEquals(20f, bounds.top, 0.01f);
    }

    @Test
    public void fullRoundednessBendsAPolygonIntoACircle() {
        StrokeContent line = stroke(100f, 2f, false);
        // A triangle's lower side runs 20 below the center; its rounded form reaches the full radius.
        assertEquals(0, draw(line, star(StarShape.StarType.POLYGON, 3, of(40f), 0f).getPath()).getPixel(50, 89));
        assertTrue(Color.alpha(draw(line, star(StarShape.StarType.POLYGON, 3, of(40f), 100f).getPath())
            .getPixel(50, 89)) > 0);
    }

    @Test
    public void oddDashPatternRepeatsSoGapsFollowDashes() {
        ShapeStroke dashed = new ShapeStroke("dashed", of(0f), Arrays.asList(of(10f)),
            new AnimatableColorValue(Color.RED), of(100f), of(2f), ShapeStroke.LineCap.BUTT,
            ShapeStroke.LineJoin.MITER, 4f, false);
        Path line = new Path();
        line.moveTo(0f, 50f);
        line.lineTo(100f, 50f);
        Bitmap bitmap = draw((StrokeContent) dashed.createContent(drawable, layer), line);
        assertEquals(Color.RED, bitmap.getPixel(5, 50));
        assertEquals(0, bitmap.getPixel(15, 50));
        assertEquals(Color.RED, bitmap.getPixel(25, 50));
    }
}
