/*
 * Receives an animation's fraction on each update, then its end.
 */
package app.animation;

public interface AnimationCallback {
    void onAnimationUpdate(float animatedFraction);
    void onAnimationEnd();
}
