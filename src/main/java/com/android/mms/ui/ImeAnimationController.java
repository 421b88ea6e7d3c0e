package com.android.mms.ui;

import android.graphics.Insets;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsAnimationController;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/**
 * Controller class to manage the communication between the app and the WindowInsetsAnimation API
 * to provide physics based interpolation of the IME insets while dragging.
 */
public class ImeAnimationController {

    // Called once the system hands over the insets animation controller
    interface ReadyCallback {
        void run();
    }

    /**
     * Non-null only between onReady and a cancel or finish. Every public operation treats null as
     * "no control yet".
     */
    private WindowInsetsAnimationController controller = null;
    /**
     * Non-null only while a request is pending. It is cleared when the controller arrives or state
     * is reset.
     */
    private CancellationSignal cancellationSignal = null;
    private ReadyCallback readyCallback = null;
    private LinearInterpolator interpolator = new LinearInterpolator();
    private boolean animationRequested;
    private boolean imeVisible = false;
    private SpringAnimation springAnimation = null;
    private View anchorView;

    /**
     * The drag fraction is measured from the state the IME started in. At 0.15 or more, finishing
     * goes to the opposite state.
     */
    private static final float FRACTION_MIDPOINT = 0.15f;

    private WindowInsetsAnimationControlListener controlListener = new WindowInsetsAnimationControlListener() {
        @Override
        public void onReady(@NonNull WindowInsetsAnimationController controller, int types) {
            onControllerReady(controller);
        }

        @Override
        public void onCancelled(@Nullable WindowInsetsAnimationController controller) {
            // Cancel and finish both drop the controller, the pending request, the callback and
            // any spring.
            resetState();
        }

        @Override
        public void onFinished(@NonNull WindowInsetsAnimationController controller) {
            resetState();
        }
    };

    /**
     * The ready callback runs at most once per request and is cleared after running.
     */
    private void onControllerReady(WindowInsetsAnimationController newController) {
        cancellationSignal = null;
        controller = newController;

        if (readyCallback != null) {
            readyCallback.run();
            readyCallback = null;
        }
    }

    private void resetState() {
        animationRequested = false;
        controller = null;
        cancellationSignal = null;
        imeVisible = false;
        if (springAnimation != null) {
            springAnimation.cancel();
            springAnimation = null;
        }
        readyCallback = null;
    }

    /**
     * Clamps the requested bottom inset into [hidden, shown] and applies it. Returns the current
     * inset before applying, minus the clamped value. Example: hidden 0, shown 800, request 900
     * clamps to 800; with current 700 it returns -100.
     */
    private int setImeBottom(int currentImeBottom) {
        WindowInsetsAnimationController controller = this.controller;
        if (controller == null) {
            return -1;
        }
        // estimate expected inset values
        int hiddenInsets = controller.getHiddenStateInsets().bottom;
        int shownInsets = controller.getShownStateInsets().bottom;
        // Start and end follow the visibility captured in startControl. That makes the fraction
        // run from 0 at the starting state to 1 at the other state.
        int start = imeVisible ? shownInsets : hiddenInsets;
        int end = imeVisible ? hiddenInsets : shownInsets;

        int inset = currentImeBottom;

        if (currentImeBottom > shownInsets) {
            inset = shownInsets;
        }

        if (currentImeBottom < hiddenInsets) {
            inset = hiddenInsets;
        }

        int currentInsetsOverflow = controller.getCurrentInsets().bottom - inset;

        Log.i("SimpleImeAnimationController", "insetTo fraction 1 = " + hiddenInsets + "; 2 = " + shownInsets + "; 3 = " + start + "; 4 = " + end + "; ");
        // scale the alpha channel and insets to values based off the current progress
        float alphaModifier = 1f;
        controller.setInsetsAndAlpha(
                Insets.of(0, 0, 0, inset),
                alphaModifier,
                (float) (inset - start) / (end - start)
        );
        return currentInsetsOverflow;
    }


    /**
     * Adjust the insets based on a delta value. Useful for passing a vertical drag event
     * directly into the controller when scrolling.
     *
     * @param delta the amount to subtract from the current inset. Positive delta lowers
     *              the inset value, negative raises it.
     * @return the difference between the previous inset and the newly set one, or -1 if there
     *         is no controller.
     */
    public int adjustImeBottom(int delta) {
        WindowInsetsAnimationController controller = this.controller;
        if (controller == null) {
            Log.e("SimpleImeAnimationController", "Current WindowInsetsAnimationController is null. This should only be called if isAnimationInProgress() returns true");
            return -1;
        }

        // A positive delta lowers the inset. Example: current 500, delta 50 requests 450.
        int imeInset = controller.getCurrentInsets().bottom - delta;
        return setImeBottom(imeInset);
    }

    /**
     * Every spring frame rounds the value and pushes it into the controller as the new bottom
     * inset.
     */
    class InsetsValueHolder extends FloatValueHolder {
        InsetsValueHolder(float value) {
            super(value);
        }

        @Override
        public void setValue(float value) {
            super.setValue(value);
            setImeBottom(Math.round(value));
            Log.i("SimpleImeAnimationController", "animateImeTo4 = " + value);

        }
    }

    private void animateToTarget(Boolean imeShown, Float velocity) {
        if (controller == null) {
            return;
        }

        // The target is the shown bottom inset when imeShown is true, otherwise the hidden one.
        // The spring starts from the current bottom inset.
        float targetY = imeShown ? controller.getShownStateInsets().bottom : controller.getHiddenStateInsets().bottom;
        Log.i("SimpleImeAnimationController", "animationImeTo111 -- CurrentBottom = "
            + controller.getCurrentInsets().bottom + "; 2 ShownStateBottom = " + controller.getShownStateInsets().bottom + "; 3 HiddenStateInsetBotton = " + controller.getHiddenStateInsets().bottom);
        InsetsValueHolder holder = new InsetsValueHolder(controller.getCurrentInsets().bottom);

        SpringAnimation anim = new SpringAnimation(holder);
        SpringForce spring = new SpringForce(targetY);
        // A damping ratio of 1 is critical damping, so the inset settles without overshooting the
        // target.
        spring.setDampingRatio(1f);
        spring.setStiffness(1500f);
        anim.setSpring(spring);

        if (velocity != null) {
            anim.setStartVelocity(velocity);
        }
        springAnimation = anim;
        anim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                Log.i("SimpleImeAnimationController", "onAnimationEnd = " + value);
                if (animation == springAnimation) {
                    springAnimation = null;
                }

                // When the spring ends, the controller is finished at whichever end state is
                // nearer.
                finishAnimation();
            }
        });

        anim.start();
    }

    /**
     * Finishes the current animation. Will animate to the vicinity based off the most recent
     * adjustImeBottom or user velocity.
     *
     * @param velocity Will animate with the supplied velocity if not null from the current
     *                 inset value. Does not wait for another adjustImeBottom call.
     */
    public void finishWithVelocity(Float velocity) {
        WindowInsetsAnimationController controller = this.controller;
        // The request flag is cleared first. Without a controller, a still-pending request is
        // cancelled instead.
        animationRequested = false;
        if (controller == null) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            return;
        }

        int imeBottom = controller.getCurrentInsets().bottom;
        int imeShown = controller.getShownStateInsets().bottom;
        int imeHidden = controller.getHiddenStateInsets().bottom;

        // With a zero shown inset there is no range to animate over.
        if (imeShown == 0) {
            // No shown IME insets, nothing to animate
            return;
        }

        if (velocity != null) {
            // A positive velocity targets the shown state. A zero or negative velocity targets the
            // hidden state.
            animateToTarget(velocity > 0, velocity);
            return;
        }

        // An inset already sitting at an end state finishes immediately in that state.
        if (imeBottom == imeShown) {
            controller.finish(true);
        } else if (imeBottom == imeHidden) {
            controller.finish(false);
        } else {
            float delta = controller.getCurrentFraction();

            if (controller.getCurrentFraction() >= FRACTION_MIDPOINT) {
                animateToTarget(!imeVisible, null);
            } else {
                animateToTarget(imeVisible, null);
            }
        }
    }

    /**
     * Finishes the current animation at the nearer end state, or cancels a pending request
     * if no controller is ready yet.
     */
    void finishAnimation() {
        WindowInsetsAnimationController controller = this.controller;

        if (controller == null) {
            // Safe to cancel if we don't have a controller
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            return;
        }

        int imeBottom = controller.getCurrentInsets().bottom;
        int imeShown = controller.getShownStateInsets().bottom;
        int imeHidden = controller.getHiddenStateInsets().bottom;

        if (imeBottom == imeShown) {
            controller.finish(true);
        } else if (imeBottom == imeHidden) {
            controller.finish(false);
        } else if (controller.getCurrentFraction() >= FRACTION_MIDPOINT) {
            controller.finish(!imeVisible);
        } else {
            controller.finish(imeVisible);
        }
    }

    /** Whether control of the IME animation has been requested and not yet finished. */
    public boolean isAnimationRequested() {
        return animationRequested;
    }

    /** Requests control of the IME insets animation from the system. */
    public void startControl(View anchorView, ReadyCallback readyCallback) {
        this.anchorView = anchorView;
        animationRequested = true;
        if (hasController()) {
            Log.e("SimpleImeAnimationController", "Animation in progress. Can not start a new request to controlWindowInsetsAnimation()");
            return;
        }
        // No request is made while the view has no root insets.
        if(null == anchorView.getRootWindowInsets()){
            return;
        }
        // Captured once per request. setImeBottom and the midpoint decision both use it as the
        // starting state.
        imeVisible = anchorView.getRootWindowInsets().isVisible(WindowInsets.Type.ime());
        cancellationSignal = new CancellationSignal();
        this.readyCallback = readyCallback;
        // A duration of -1 tells the system the animation has no fixed length, since the drag
        // drives it.
        anchorView.getWindowInsetsController().controlWindowInsetsAnimation(
                WindowInsets.Type.ime(),
                -1,
                interpolator,
                cancellationSignal,
                controlListener
        );
    }

    boolean hasController() {
        return controller != null;
    }

    public boolean hasCancellationSignal() {
        return cancellationSignal != null;
    }

    public boolean isSpringRunning() {
        return springAnimation != null;
    }

    /**
     * Is controller exists and controller is not null,
     * and hidden,shown,current chart size all equal 0.
     *
     * @return boolean
     */
    public boolean isImeHidden() {
        // Returns true only with a controller present and all three bottom insets zero or null.
        // Without a controller it returns false.
        WindowInsetsAnimationController currentController = controller;

        if (currentController != null) {
            boolean isHiddenEmpty = controller.getHiddenStateInsets() == null || controller.getHiddenStateInsets().bottom == 0;
            boolean isShowEmpty = controller.getShownStateInsets() == null || controller.getShownStateInsets().bottom == 0;
            boolean isCurrentShowEmpty = controller.getCurrentInsets() == null || controller.getCurrentInsets().bottom == 0;

            return isHiddenEmpty && isShowEmpty && isCurrentShowEmpty;

        }
        return false;
    }

    public void controlAndFinish(View view, Float velocity) {
        // The controller is handed over through onReady, so finishWithVelocity runs once it
        // has arrived.
        if (hasController()) {
            finishWithVelocity(velocity);
            return;
        }
        startControl(view, () -> finishWithVelocity(velocity));
    }
}
