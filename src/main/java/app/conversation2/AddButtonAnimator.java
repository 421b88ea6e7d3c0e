/*
 * Gives a floating add button an animated icon. applyToButton wraps the base add drawable in an
 * AnimatedFabDrawable and fills a two-entry map with the down and up animation drawables. It then
 * sets timing and scale on the shared TransitionConfig and sets the result as the button's image.
 */
package app.conversation2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import com.hihonor.mms.R;
import com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton;

import java.util.HashMap;

import app.animation.AnimatedFabDrawable;
import app.animation.TransitionConfig;

public class AddButtonAnimator {
    private AnimatedFabDrawable fabDrawable;
    private TransitionConfig animationConfig = new TransitionConfig();

    private void configureAnimation() {
        animationConfig.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F));
        // These two strings are the same keys putAnimationDrawables uses in the map. The icon
        // scales from 1.0 down to 0.95 over 150 ms.
        animationConfig.setPath("upAnimation");
        animationConfig.setTag("downAnimation");
        animationConfig.setDuration(150);
        animationConfig.setEndScale(0.95F);
        animationConfig.setStartScale(1.0F);
    }

    private void putAnimationDrawables(Context context, HashMap<String, Drawable> drawables) {
        drawables.put("downAnimation", context.getDrawable(R.drawable.hwfab_add_down_animation));
        drawables.put("upAnimation", context.getDrawable(R.drawable.hwfab_add_up_animation));
    }

    public void applyToButton(Context context, HwFloatingActionButton addBtn) {
        // With a null context or button, nothing changes, including fabDrawable.
        if (context == null || addBtn == null) {
            return;
        }
        // Sized for the two entries putAnimationDrawables adds.
        HashMap<String, Drawable> drawables = new HashMap<>(2);
        fabDrawable = new AnimatedFabDrawable(context, context.getDrawable(R.drawable.hwfab_add_item));
        this.putAnimationDrawables(context, drawables);
        // The config is filled before it is attached to fabDrawable; the map is attached last.
        this.configureAnimation();
        animationConfig.setDrawables(drawables);
        fabDrawable.setTransitionConfig(animationConfig);
        addBtn.setImageDrawable(fabDrawable);
    }
}
