package com.hihonor.uikit.hndragshadowbuilder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnDragShadowBuilderTest {
    @Test
    public void pictureShadowFramesTheDraggedViewAroundTheTouchPoint() {
        Context context = RuntimeEnvironment.getApplication();
        View message = new View(context);
        message.setBackgroundColor(Color.RED);
        message.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        message.layout(0, 0, 120, 80);
        // One dragged message as a picture, as the conversation's drag starts it.
        HnDragShadowBuilder builder = new HnDragShadowBuilder(context, message, 1,
            HnDragShadowBuilder.SHADOW_TYPE_PICTURE);

        Point size = new Point();
        Point touch = new Point();
        builder.onProvideShadowMetrics(size, touch);
        int padding = (size.x - 120) / 2;
        assertTrue(padding > 0);
        assertEquals(80 + 2 * padding, size.y);
        assertEquals(new Point(size.x / 2, size.y / 2), touch);

        Bitmap shadow = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        builder.onDrawShadow(new Canvas(shadow));
        // The view shows slightly translucent, framed by a soft shadow that fades out in the padding.
        assertEquals(Color.argb(0xf2, 0xff, 0, 0), shadow.getPixel(touch.x, touch.y));
        int halo = shadow.getPixel(padding - 5, touch.y);
        assertTrue(Color.alpha(halo) > 0 && Color.red(halo) == 0);
        assertEquals(0, shadow.getPixel(0, 0));
    }
}
