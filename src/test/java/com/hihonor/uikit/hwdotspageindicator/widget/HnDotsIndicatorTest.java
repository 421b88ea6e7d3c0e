package com.hihonor.uikit.hwdotspageindicator.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dortavia.setting.A2pSettingsPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HnDotsIndicatorTest {
    private static float center(FusionBall ball) {
        return ball.getX() + ball.getLayoutParams().width / 2f;
    }

    @Test
    public void selectedDotFollowsThePageAndTheScroll() {
        HnDotsIndicator indicator = new HnDotsIndicator(RuntimeEnvironment.getApplication());
        indicator.setPageCount(3);
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        indicator.layout(0, 0, 300, indicator.getMeasuredHeight());
        FusionView dots = (FusionView) indicator.getChildAt(0);
        FusionBall current = dots.findBall("current");
        float first = center(dots.findBall("tag0"));
        float second = center(dots.findBall("tag1"));
        float third = center(dots.findBall("tag2"));
        assertNotEquals(first, second, 0.01f);
        assertEquals(first, center(current), 0.5f);

        indicator.setSelectedPage(2);
        assertEquals(third, center(current), 0.5f);
        // Pages past the last wrap around.
        indicator.setSelectedPage(4);
        assertEquals(second, center(current), 0.5f);

        indicator.onPageScrolled(1, 0.5f, 150);
        assertEquals((second + third) / 2, center(current), 0.5f);
    }

    /** Dropped to a single page and back, the indicator shows again. */
    @Test
    public void indicatorShowsAgainWhenPagesComeBack() {
        HnDotsIndicator indicator = new HnDotsIndicator(RuntimeEnvironment.getApplication());
        indicator.setPageCount(3);
        indicator.setPageCount(1);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        indicator.setPageCount(3);
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    /** Under the pictures of the service message settings, the dots that the indicator adds as it is laid out get a size and so draw. */
    @Test
    public void dotsUnderSettingsPicturesAreLaidOut() {
        Activity settings = Robolectric.buildActivity(A2pSettingsPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup indicator = settings.findViewById(com.hihonor.mms.R.id.picture_dots);
        assertTrue(indicator.getChildAt(0) instanceof FusionView);
        assertTrue(indicator.getChildAt(0).getWidth() > 0);
    }
}
