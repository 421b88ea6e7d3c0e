package contact.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hihonor.mms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NaturalPhotoUtilsTest {
    private static int centerOf(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int centerOf(int drawable) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return centerOf(BitmapFactory.decodeResource(resources, drawable));
    }

    @Test
    public void lastThreeDigitsPickTheDefaultAvatar() {
        assertTrue(NaturalPhotoUtils.isPhotoEnabled());
        // 678 % 18 = 12: the second group, its second item, first colour.
        assertEquals(centerOf(R.drawable.small_icon_1_1_0),
            centerOf(NaturalPhotoUtils.getPhotoBitmap("13812345678", false).get()));
        // 25 % 18 = 7: the third group, first item, second colour.
        assertEquals(centerOf(R.drawable.small_icon_2_0_1),
            centerOf(NaturalPhotoUtils.getPhotoBitmap("25", false).get()));
        assertEquals(centerOf(R.drawable.small_icon_me), centerOf(NaturalPhotoUtils.getPhotoBitmap("", false).get()));
    }
}
