/*
 * Animates a message bubble switching between its text view and its card view. The outgoing view
 * fades out while scaling from its own size toward the incoming view's size. At the same time the
 * incoming view fades in while scaling from the outgoing view's size back to 1, both pinned at the
 * top-left corner. applyItemScaleAnim picks the from and to views and derives target widths from
 * screen or bubble limits; executeAnimator then builds and starts one AnimatorSet. Scale factors
 * pass through sanitizeFloatPropertyValue so infinite or NaN ratios become finite, and on end or
 * cancel the outgoing view is hidden and reset.
 */
package com.dortavia.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.MessageSizeUtils;
import com.dortavia.hwcontroller.MsgItemViewController;

/**
 * 气泡消息状态切换动画类
 */
public class CardAnimUtil {
    private static final String TAG = "CardAnimUtil";

    /**
     * 根据不同状态，此处会对给出的两个View做不同的缩放动画以达到状态切换的目的
     */
    public static void applyItemScaleAnim(View textView, View cardView, long duration,
                                          boolean isShowTextView, Animator.AnimatorListener listener,
                                          MsgItemViewController viewController, boolean isLandscape) {
        // Returns without animating, and without ever calling listener, when either view is
        // missing.
        if (textView == null || cardView == null) {
            return;
        }
        // When isShowTextView is true the text view fades out and the card replaces it; when false
        // the card gives way to the text.
        View fromView = isShowTextView ? textView : cardView;
        View toView = isShowTextView ? cardView : textView;
        int cardWidth = toView.getMeasuredWidth();
        int cardHeight = toView.getMeasuredHeight();
        // A view not yet laid out reports zero measured size, so it is measured from its layout
        // params; only the height is read again afterwards.
        if (cardWidth == 0 || cardHeight == 0) {
            measureView(toView);
            cardHeight = toView.getMeasuredHeight();
        }
        int fromViewWidth = fromView.getWidth();
        int fromViewHeight = fromView.getHeight();
        int toViewWidth;
        // Card to text: in landscape the card's start width is a fixed dimension rather than its
        // laid-out width, and the target is the text bubble's maximum width.
        if (!isShowTextView) {
            fromViewWidth = isLandscape ? toView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.duoqu_sms_horizontal_screen_width) : fromViewWidth;
            toViewWidth = getMessagePopMaxWidth(isLandscape, toView);
        } else {
            toViewWidth = isLandscape ? toView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.duoqu_sms_horizontal_screen_width)
                            : (LayoutUtils.getScreenWidth(toView.getContext().getResources()) -
                                    toView.getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.padding_l) * 2);
            fromViewWidth = getMessagePopMaxWidth(isLandscape, toView);
        }
        // 视图宽高缩放比
        float scaleX = (float) toViewWidth / fromViewWidth;
        float scaleY = (float) cardHeight / fromViewHeight;
        executeAnimator(duration, listener, viewController, fromView, toView, scaleX, scaleY);
    }

    /**
     * 执行动画
     */
    private static void executeAnimator(long duration,
                                        Animator.AnimatorListener listener,
                                        MsgItemViewController viewController,
                                        View fromView, View toView, float scaleX, float scaleY) {
        // 视图1隐藏视图2显示动画实现
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(fromView, "alpha",
                new float[]{1.0f, 0.0f});
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(toView, "alpha",
                new float[]{0.0f, 1.0f});
        // 设置基准点
        fromView.setPivotX(0f);
        fromView.setPivotY(0f);
        toView.setPivotX(0f);
        toView.setPivotY(0f);

        // 视图2动画前预设的缩放倍率
        float scaleX2Before = 1f / scaleX;
        float scaleY2Before = 1f / scaleY;
        // 设置默认值
        toView.setScaleX(sanitizeFloatPropertyValue(scaleX2Before, "scaleX"));
        toView.setScaleY(sanitizeFloatPropertyValue(scaleY2Before, "scaleY"));
        // 视图1隐藏视图2显示的缩放动画实现
        ObjectAnimator scaleX1Animator =
                ObjectAnimator.ofFloat(fromView, "scaleX",
                        new float[]{1.0f, sanitizeFloatPropertyValue(scaleX, "scaleX")});
        ObjectAnimator scaleY1Animator =
                ObjectAnimator.ofFloat(fromView, "scaleY",
                        new float[]{1.0f, sanitizeFloatPropertyValue(scaleY, "scaleY")});
        ObjectAnimator scaleX2Animator =
                ObjectAnimator.ofFloat(toView, "scaleX", new float[]
                        {sanitizeFloatPropertyValue(scaleX2Before, "scaleX"), 1.0f});
        ObjectAnimator scaleY2Animator =
                ObjectAnimator.ofFloat(toView, "scaleY", new float[]
                        {sanitizeFloatPropertyValue(scaleY2Before, "scaleY"), 1.0f});

        // 动画集合
        AnimatorSet set = new AnimatorSet();
        // The three calls add groups with no ordering between them, so all six animators start
        // together and share the set's duration.
        set.playTogether(alphaAnimator1, alphaAnimator2);
        set.playTogether(scaleX1Animator, scaleY1Animator);
        set.playTogether(scaleX2Animator, scaleY2Animator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 开始前预处理
                toView.setAlpha(0);
                toView.setVisibility(View.VISIBLE);
                // A controller, when given, is notified as the animation starts.
                if (viewController != null) {
                    viewController.runCardAnim();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                doSthOnAnimEndOrCancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                doSthOnAnimEndOrCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Cancel runs this too, so an interrupted switch still leaves the incoming view opaque
            // and the outgoing view gone at alpha 1 and scale 1.
            private void doSthOnAnimEndOrCancel() {
                // 结束后需还原透明度，当前Item的View此处切换为不可见，其透明度、缩放比需要此处还原
                toView.setAlpha(1);
                fromView.setVisibility(View.GONE);
                fromView.setAlpha(1f);
                fromView.setScaleX(1);
                fromView.setScaleY(1);
            }
        });
        // The caller's listener is added after the internal one, so for each event it runs after
        // the internal handling.
        if (listener != null) {
            set.addListener(listener);
        }
        set.setDuration(duration);
        set.start();
    }

    /**
     * 获取气泡卡片展示的最大宽度
     */
    private static int getMessagePopMaxWidth(boolean isLandscape, View view) {
        // Maximum bubble width is the text width limit from MessageSizeUtils for the current
        // orientation and fold state, plus padding_l on each side.
        return MessageSizeUtils.getTextWidth(view.getContext(), false,
                isLandscape, LayoutUtils.isFoldLandscape(view.getContext()), false)
                + view.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_l) * 2;
    }

    /**
     * 按布局参数测量视图
     */
    private static void measureView(View view) {
        // Without layout params nothing is measured, so the caller keeps a zero measured height.
        if (view.getLayoutParams() == null) {
            return;
        }
        int widthMeasureSpec;
        int heightMeasureSpec;

        // A positive fixed size is measured exactly. MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so those dimensions, like zero, are measured unconstrained.
        if (view.getLayoutParams().width > 0) {
            widthMeasureSpec =
                    View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        if (view.getLayoutParams().height > 0) {
            heightMeasureSpec =
                    View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 把设置到动画里的数值控制在合适区间内，防止设定的数值是非法常量。
     */
    private static float sanitizeFloatPropertyValue(float value, String propertyName) {
        // The bounds span the full finite float range, so only infinities and NaN are changed. For
        // example, an infinite scaleX becomes Float.MAX_VALUE, while its inverse, 0, passes
        // unchanged.
        return sanitizeFloatPropertyValue(value, propertyName, -3.4028235E+38F, Float.MAX_VALUE);
    }

    private static float sanitizeFloatPropertyValue(float value, String propertyName, float minValue, float maxValue) {
        // Values inside the range pass through. Negative infinity or anything below minValue
        // becomes minValue, positive infinity or anything above maxValue becomes maxValue, and NaN
        // becomes 0.
        if (!((value >= minValue) && (value <= maxValue))) {
            if ((value != Float.NEGATIVE_INFINITY) && !(value < minValue)) {
                if ((value != Float.POSITIVE_INFINITY) && !(value > maxValue)) {
                    if (Float.isNaN(value)) {
                        CspLog.d(TAG, "Cannot set '" + propertyName + "' to Float.NaN");
                        value = 0;
                    } else {
                        CspLog.d(TAG, "default set '" + propertyName + "' to Float.NaN");
                        value = 0;
                    }
                } else {
                    CspLog.d(TAG, "Cannot set '" + propertyName + "' to " + value +
                            ", the value must be <= " + maxValue);
                    value = maxValue;
                }
            } else {
                CspLog.d(TAG, "Cannot set '" + propertyName + "' to " + value +
                        ", the value must be >= " + minValue);
                value = minValue;
            }
        }

        return value;
    }

}
