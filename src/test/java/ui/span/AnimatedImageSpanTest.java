package ui.span;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedImageSpanTest {
    private static int drawnColor(AnimatedImageSpan span) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        span.draw(new Canvas(bitmap), "x", 0, 1, 0f, 0, 15, 20, new Paint());
        return bitmap.getPixel(5, 10);
    }

    @Test
    public void framesAreTheImagesOfTheSpannableInTextOrder() {
        SpannableString frames = new SpannableString("ab");
        // Set out of order: the frame order is the text order.
        frames.setSpan(new ImageSpan(new ColorDrawable(Color.BLUE)), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        frames.setSpan(new ImageSpan(new ColorDrawable(Color.RED)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AnimatedImageSpan span = new AnimatedImageSpan(12, 16, frames);

        assertEquals(12, span.getSize(new Paint(), "x", 0, 1, null));
        assertEquals(Color.RED, drawnColor(span));
        span.setFrame(1);
        assertEquals(Color.BLUE, drawnColor(span));
        span.setFrame(2);
        assertEquals(Color.RED, drawnColor(span));
    }
}
