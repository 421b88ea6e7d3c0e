// Stand-in for the vendor UI kit's com.hihonor.uikit.hwsearchanimation.anim.HwSearchAnimation: the
// animation between a list screen and its search mode. Opening fades the anchor's content (the app
// bar, or the given view; a group's children, so its background stays) where it stands, takes the
// search container up by the anchor's height into its place, over it, and to the start edge (from
// getSearchMarginStart()), and fades the search mask in; cancelling plays it back.
package com.hihonor.uikit.hwsearchanimation.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class HwSearchAnimation {
    private static final long DURATION_MS = 300L;

    /** Told whether the search container draws its background over its margins. */
    public interface AnimationCallBack {
        void onBackgroundDrawn(boolean show);
    }

    /** The views of a search screen. */
    public static class AnimationParams {
        final View searchContainer;
        final View searchMask;
        final View searchBar;
        final View contentView;
        final View listView;

        public AnimationParams(View searchContainer, View searchMask, View searchBar, View contentView,
                View listView) {
            this.searchContainer = searchContainer;
            this.searchMask = searchMask;
            this.searchBar = searchBar;
            this.contentView = contentView;
            this.listView = listView;
        }
    }

    private final View anchorView;
    private final AnimationParams params;
    private AnimationCallBack callBack;

    public HwSearchAnimation(View anchorView, AnimationParams params) {
        this.anchorView = anchorView;
        this.params = params;
    }

    /** appbarController: the controller of the app bar that appbarLayout is. */
    public HwSearchAnimation(Object appbarController, View appbarLayout, AnimationParams params) {
        this(appbarLayout, params);
    }

    public void setAnimationCallBack(AnimationCallBack callBack) {
        this.callBack = callBack;
    }

    /** The animator that opens (true) or closes (false) the search mode. */
    public Animator getAnimator(boolean open) {
        ValueAnimator animator = ValueAnimator.ofFloat(open ? 0f : 1f, open ? 1f : 0f);
        animator.setDuration(DURATION_MS);
        int marginStart = open ? getSearchMarginStart() : 0;
        animator.addUpdateListener(animation -> apply((float) animation.getAnimatedValue(), marginStart));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (params.searchMask != null) {
                    params.searchMask.setVisibility(View.VISIBLE);
                }
                if (open) {
                    if (callBack != null) {
                        callBack.onBackgroundDrawn(true);
                    }
                    onOpenAnimationStart();
                } else {
                    onCancelAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (open) {
                    onOpenAnimationEnd();
                } else {
                    if (callBack != null) {
                        callBack.onBackgroundDrawn(false);
                    }
                    onCancelAnimationEnd();
                }
            }
        });
        return animator;
    }

    /** Puts the views in the open (true) or closed state at once. */
    public void setStatusWithoutAnimator(boolean open) {
        apply(open ? 1f : 0f, open ? getSearchMarginStart() : 0);
        if (params.searchMask != null) {
            params.searchMask.setVisibility(open ? View.VISIBLE : View.GONE);
        }
    }

    /** The start margin of the search container before opening. */
    protected int getSearchMarginStart() {
        View container = params.searchContainer;
        if (container != null && container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).getMarginStart();
        }
        return 0;
    }

    protected void onOpenAnimationStart() {
    }

    protected void onOpenAnimationEnd() {
    }

    protected void onCancelAnimationStart() {
    }

    protected void onCancelAnimationEnd() {
    }

    private void apply(float fraction, int marginStart) {
        float shift = anchorView == null ? 0f : -anchorView.getHeight() * fraction;
        if (anchorView instanceof ViewGroup) {
            ViewGroup anchor = (ViewGroup) anchorView;
            for (int i = 0; i < anchor.getChildCount(); i++) {
                anchor.getChildAt(i).setAlpha(1f - fraction);
            }
        } else if (anchorView != null) {
            anchorView.setAlpha(1f - fraction);
        }
        if (params.searchContainer != null) {
            params.searchContainer.setTranslationY(shift);
            params.searchContainer.setTranslationX(-marginStart * fraction);
        }
        if (params.contentView != null) {
            params.contentView.setTranslationY(shift);
        }
        if (params.searchMask != null) {
            params.searchMask.setAlpha(fraction);
        }
    }
}
