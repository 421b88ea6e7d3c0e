package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Icon of a floating action button that answers a press. Pressing scales the icon from the
 * config's start scale to its end scale and shows the drawable stored under the config's tag;
 * releasing scales it back and shows the drawable stored under the config's path, then the icon
 * again. Without a config the icon is drawn as it is.
 */
public class AnimatedFabDrawable extends Drawable implements AnimationCallback {
    private final Drawable icon;
    private Drawable current;
    private TransitionConfig config;
    private ValueAnimator animator;
    private boolean pressed;
    private float scale = 1.0f;
    private float fromScale = 1.0f;
    private float toScale = 1.0f;

    public AnimatedFabDrawable(Context context, Drawable icon) {
        this.icon = icon;
        this.current = icon;
    }

    public void setTransitionConfig(TransitionConfig config) {
        this.config = config;
        scale = config.getStartScale();
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean isPressed = false;
        for (int item : state) {
            if (item == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }
        if (isPressed == pressed || config == null) {
            return false;
        }
        pressed = isPressed;
        startTransition();
        return true;
    }

    private void startTransition() {
        if (animator != null) {
            animator.cancel();
        }
        fromScale = scale;
        toScale = pressed ? config.getEndScale() : config.getStartScale();
        Drawable shown = config.getDrawables() == null ? null
            : config.getDrawables().get(pressed ? config.getTag() : config.getPath());
        showDrawable(shown != null ? shown : icon);
        if (current instanceof Animatable) {
            ((Animatable) current).start();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.getDuration());
        if (config.getInterpolator() != null) {
            animator.setInterpolator(config.getInterpolator());
        }
        animator.addUpdateListener(animation -> onAnimationUpdate(animation.getAnimatedFraction()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    AnimatedFabDrawable.this.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    private void showDrawable(Drawable drawable) {
        current = drawable;
        current.setBounds(getBounds());
        invalidateSelf();
    }

    @Override
    public void onAnimationUpdate(float animatedFraction) {
        scale = fromScale + (toScale - fromScale) * animatedFraction;
        invalidateSelf();
    }

    /**
     * After a release the press drawables give way to the icon.
     */
    @Override
    public void onAnimationEnd() {
        scale = toScale;
        if (pressed) {
            invalidateSelf();
        } else {
            showDrawable(icon);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saved = canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        current.draw(canvas);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        current.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        if (current != icon) {
            current.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
        if (current != icon) {
            current.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return current.getOpacity();
    }
}
