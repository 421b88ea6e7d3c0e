/*
 * Holds view helpers for the messaging UI. Shared timings, interpolators, colors, strings and a
 * cell size are read once from the application context when the class initializes, so MmsApp's
 * application must already be available. Other helpers resolve an Activity from a Context or View,
 * report orientation and multi-window state, and measure a recycler's blank space or a view's
 * height. A dialog layout listener uses isInMultiWindow to show or hide the system top panel.
 * animateVisibility pairs revealViewAnimationDuration and standardInterpolator with a scale
 * animation and posts its callback through HandlerUtils.
 */
package app.alvavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mms.MmsApp;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;
import com.hihonor.mms.util.HwMessageUtils;
import com.hihonor.mms.util.RiskNoticeBuilder;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

/**
 * view util
 */
public class ViewUtils {
    /**
     * transitions duration
     */
    public static final int mediaPickerTransitionDuration = getAppContext().getResources()
            .getInteger(R.integer.mediapicker_transition_duration);

    /**
     * interpolator
     */
    public static final Interpolator standardInterpolator =
            new CubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    /**
     * Cubic Bezier control points (x1, y1, x2, y2); the start and end of the curve are fixed at
     * 0,0 and 1,1.
     */
    public static final Interpolator exitInterpolator =
            new CubicBezierInterpolator(0.4f, 0.0f, 0.8f, 0.5f);
    public static final Interpolator enterInterpolator =
            new CubicBezierInterpolator(0, 0, 0.2f, 1);

    /**
     * animation
     */
    public static final int revealViewAnimationDuration = getAppContext().getResources()
            .getInteger(R.integer.reveal_view_animation_duration);

    /**
     * color
     */
    public static final int grayColor = getAppContext().getResources().getColor(R.color.color_gray_one);
    /**
     * attachImageText
     */
    public static final String attachImageText = getAppContext().getString(R.string.attach_image);

    /**
     * attachVideo
     */
    public static final String attachVideoText = getAppContext().getString(R.string.attach_video);

    /**
     * Resolved to whole pixels for the current density when the class loads.
     */
    public static final int galleryImageCellSize = getAppContext().getResources().
            getDimensionPixelSize(R.dimen.gallery_image_cell_size);

    /**
     * 在分屏下，当key 盘弹起的时候，对于小于屏幕 1/3 或 2/3 的分屏应用无法区分分屏与键盘的问题
     * 判断是否分屏：
     * 获取topPanel视图，监听该视图的OnGlobalLayoutListener 当视图变化时，判断是否是边框分屏
     * 如果是边框拖动，隐藏topPanel
     */
    public static void hideTopPanelInMultiWindow(Context ctx, Dialog dialog) {
        // Missing arguments, or a dialog without a window, leave the dialog untouched and register
        // nothing.
        if (ctx == null || dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The listener is attached only when HwMessageUtils.isSplitOn() is false; otherwise the
        // top panel is never managed here.
        if (!HwMessageUtils.isSplitOn()) {
            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        // Cached across layout passes, so the framework id lookup runs only until
                        // the panel is found.
                        private View topPanelView = null;

                        @Override
                        public void onGlobalLayout() {
                            // 初始化topPanelView
                            if (dialog.isShowing() && topPanelView == null) {
                                // Resolves the framework's own "topPanel" id from the android
                                // package, since the app's R class does not define it.
                                int topPanelId = ctx.getResources()
                                        .getIdentifier("topPanel", "id", "android");
                                topPanelView = dialog.findViewById(topPanelId);
                            }
                            if (topPanelView == null) {
                                return;
                            }

                            // Outside multi-window mode the panel is always shown again, undoing
                            // any earlier hide. isInMultiWindow is true only when ctx itself is an
                            // Activity.
                            if (!isInMultiWindow(ctx)) {
                                // 非分屏状态，则设置显示topPanel
                                topPanelView.setVisibility(View.VISIBLE);
                                return;
                            }

                            // The visible frame is the part of the window not covered by system
                            // decorations such as the keyboard.
                            Rect rect = new Rect();
                            window.getDecorView().getWindowVisibleDisplayFrame(rect);
                            WindowManager wm = (WindowManager) ctx
                                    .getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics outMetrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(outMetrics);

                            // 如果是边框拖动，隐藏topPanel
                            if (outMetrics.heightPixels > rect.bottom) {
                                topPanelView.setVisibility(View.GONE);
                            } else {
                                // 反之，显示
                                topPanelView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

    }


    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found. It returns null once
     * the chain reaches a context that is neither an Activity nor a wrapper, such as the base of
     * an application context.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static Activity getActivityFromView(View view) {
        if (view == null) {
            return null;
        }
        return getActivity(view.getContext());
    }

    /**
     * getAppContext
     */
    public static Context getAppContext() {
        return MmsApp.getApplication().getApplicationContext();
    }

    /**
     * Returns the empty vertical space below the last visible child. It returns 0 when there is no
     * LinearLayoutManager, and the full height when nothing is laid out.
     */
    public static int getBlankHeight(HwRecyclerView mHwRecyclerView) {
        if (mHwRecyclerView == null ||
                !(mHwRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return 0;
        }
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) mHwRecyclerView.getLayoutManager();
        int headerViewsCount = 0;
        // headerViewsCount is filled from getFooterViewsCount(); it only feeds the itemCount check
        // below.
        if (mHwRecyclerView instanceof HeaderRecyclerView) {
            headerViewsCount = ((HeaderRecyclerView) mHwRecyclerView)
                    .getFooterViewsCount();
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // itemCount is negative only when there are no attached children and no footer views.
        int itemCount = mHwRecyclerView.getChildCount() + headerViewsCount - 1;

        if (lastVisibleItemPosition < 0 || itemCount < 0) {
            return mHwRecyclerView.getHeight();
        }

        // getChildAt indexes attached children, not adapter positions, so the first visible
        // position is subtracted: first 10, last 14 gives child 4.
        View lastView = mHwRecyclerView.getChildAt(lastVisibleItemPosition -
                layoutManager.findFirstVisibleItemPosition());
        int lastViewBottom = lastView != null ? lastView.getBottom() : 0;

        // Example: height 1000, bottom padding 20, last child bottom 600 gives 380; the result can
        // be negative when the last child extends past the padding.
        return mHwRecyclerView.getHeight() - mHwRecyclerView.getPaddingBottom() - lastViewBottom;
    }

    /**
     * toast
     */
    public static String getUnsupportedAttachmentToast(Context context, int attachmentType) {
        if (context == null) {
            return "";
        }
        // Types 8 and 2 share the image message; any unlisted type, like a null context, yields an
        // empty string.
        switch (attachmentType) {
            case 5:
                return context.getString(R.string.attachment_unsupport_toast_video);
            case 3:
                return context.getString(R.string.attachment_unsupport_toast_audio);
            case 8:
            case 2:
                return context.getString(R.string.attachment_unsupport_toast_image);
            case 6:
                return context.getString(R.string.attachment_unsupport_toast_vcard);
            case 7:
                return context.getString(R.string.attachment_unsupport_toast_vcalendar);
            default:
                return "";
        }
    }

    /**
     * 获取 View 的Height
     *
     * @param view View
     * @return View的Height
     */
    public static int getMeasuredViewHeight(View view) {
        if (view != null) {
            // A positive measured height is reused; otherwise the view is measured with
            // UNSPECIFIED on both axes, so it reports its natural size. That call overwrites its
            // measured dimensions and can still return 0.
            if (view.getMeasuredHeight() > 0) {
                return view.getMeasuredHeight();
            } else {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                return view.getMeasuredHeight();
            }
        } else {
            return 0;
        }
    }

    /**
     * Landscape
     */
    public static boolean isLandscape() {
        // Reads the application-level configuration; isActivityLandscape reads a specific
        // activity's resources instead.
        return getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Landscape
     *
     * @param activity Activity
     */
    public static boolean isActivityLandscape(Activity activity) {
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * hint text binding
     */
    public static void bindHintText(HwTextView hintText, boolean showTextView) {
        if (hintText == null) {
            return;
        }
        // Text comes from buildRiskNotice(), while bindHintTextWithContext uses
        // buildSafetyNotice(context); both hide the view when showTextView is false.
        if (showTextView) {
            CharSequence riskNotice = RiskNoticeBuilder.getInstance()
                    .buildRiskNotice();
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(riskNotice);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * bind hint text with context
     */
    public static void bindHintTextWithContext(HwTextView hintText,
                                               boolean showTextView, Context context) {
        if (hintText == null || context == null) {
            return;
        }
        if (showTextView) {
            CharSequence riskNotice = RiskNoticeBuilder.getInstance()
                    .buildSafetyNotice(context);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(riskNotice);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * Based on the physical display rotation from HwCutoutUtil, not on the configuration
     * orientation used by isLandscape.
     */
    public static boolean isLandscapeRotation(Context context) {
        int rotation = HwCutoutUtil.getDisplayRotate(context);
        return rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270;
    }

    public static boolean isInMultiWindow(Context context) {
        // Unlike getActivity, wrapped contexts are not unwrapped, so a ContextWrapper around an
        // Activity reports false.
        if (context != null && context instanceof Activity) {
            return ((Activity) context).isInMultiWindowMode();
        }
        return false;
    }

    /**
     * necessary conditions for animating the view:
     * 1. view is non-null and endAction is non-null
     * 2. it is not immediate and the view visibility differs from the target visibility
     * @param immediate will run the endAction without animation and without changing the view visibility
     * @param view the view to be animated
     * @param visibility the flags of View.GONE, View.VISIBLE
     * @param endAction the end action with the visibility property
     */
    public static void animateVisibility(boolean immediate, View view, int visibility,
                                         final Runnable endAction) {
        // A null view or endAction returns silently, so endAction is not run at all.
        if (view == null || endAction == null) {
            return;
        }
        if (view.getVisibility() != visibility) {
            // Showing scales from 0 to 1 around the view's centre; any other target, GONE or
            // INVISIBLE, scales from 1 to 0.
            float fromScale = visibility == View.VISIBLE ? 0.0f : 1.0f;
            float toScale = visibility == View.VISIBLE ? 1.0f : 0.0f;

            ScaleAnimation normalAnim = new ScaleAnimation(
                    fromScale, toScale, fromScale, toScale,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            normalAnim.setDuration(revealViewAnimationDuration);
            normalAnim.setInterpolator(standardInterpolator);
            normalAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posting rather than calling inline runs endAction on a later pass of the
                    // handler's loop, outside the animation callback.
                    HandlerUtils.getHandler().post(endAction);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Cancels any animation still running on the view before a new one starts or endAction
            // is posted.
            view.clearAnimation();
            if (!immediate) {
                view.startAnimation(normalAnim);
                // The target visibility is applied right after the animation starts, not when it
                // ends.
                view.setVisibility(visibility);
            } else {
                // Immediate mode leaves both the visibility and the animation untouched and only
                // schedules endAction.
                HandlerUtils.getHandler().post(endAction);

            }

        } else {
            // The view already has the target visibility, so only endAction is scheduled. Together
            // with the branches above, every call with non-null arguments ends up posting
            // endAction once.
            HandlerUtils.getHandler().post(endAction);
        }
    }
}
