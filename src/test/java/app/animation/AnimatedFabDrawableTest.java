package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.conversation2.AddButtonAnimator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedFabDrawableTest {
    private static final int SIZE = 480;

    private static Bitmap draw(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int colorOf(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        drawable.setBounds(0, 0, SIZE, SIZE);
        return draw(drawable).getPixel(SIZE / 2, SIZE / 2);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pressShrinksTheButtonIconAndReleaseRestoresIt() {
        Context context = RuntimeEnvironment.getApplication();
        HwFloatingActionButton fab = new HwFloatingActionButton(context);
        new AddButtonAnimator().applyToButton(context, fab);
        Drawable icon = fab.getDrawable();
        icon.setBounds(0, 0, SIZE, SIZE);
        int edgeX = 15;
        Bitmap idle = draw(icon);
        assertEquals(colorOf(context, com.hihonor.mms.R.drawable.hwfab_add_item), idle.getPixel(SIZE / 2, SIZE / 2));
        assertEquals(255, Color.alpha(idle.getPixel(edgeX, SIZE / 2)));

        fab.setPressed(true);
        idle(200);
        Bitmap pressed = draw(icon);
        assertEquals(colorOf(context, com.hihonor.mms.R.drawable.hwfab_add_down_animation),
            pressed.getPixel(SIZE / 2, SIZE / 2));
        // Scaled to 0.95 about its center, the icon's edge moves 12 px inwards.
        assertTrue(Color.alpha(pressed.getPixel(edgeX, SIZE / 2)) < 128);

        // The release shows its own drawable from the first frame.
        fab.setPressed(false);
        assertEquals(colorOf(context, com.hihonor.mms.R.drawable.hwfab_add_up_animation),
            draw(icon).getPixel(SIZE / 2, SIZE / 2));
        idle(200);
        Bitmap released = draw(icon);
        assertEquals(idle.getPixel(SIZE / 2, SIZE / 2), released.getPixel(SIZE / 2, SIZE / 2));
        assertEquals(255, Color.alpha(released.getPixel(edgeX, SIZE / 2)));
    }
}
