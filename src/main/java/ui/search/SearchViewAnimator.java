/*
 * Runs the open and close animation of the search UI. Callers hand over the views, host fragment,
 * appbar controller and listener through the setters, call initSearchAnimation once those are set,
 * and then call startSearchAnimation or startCloseAnimation. Opening shows the content and mask
 * and blocks clicks on the back button, the mask image and the list until the animation ends; it
 * then re-enables them, focuses the container and clears the content's left margin. Closing
 * notifies the listener when it starts, and when it ends hides the content, header and mask and
 * clears the container's left margin. These steps are reached both through Animator listeners and
 * through the SearchAnimatorImpl overrides.
 */
package ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.android.mms.ui.MessageListFragment;
import com.hihonor.android.widget.appbar.HwExpandedAppbarController;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.ConversationRecycleView;
import com.hihonor.mms.ui.SearchMaskView;
import com.hihonor.mms.ui.views.SearchAnimationLinearLayout;
import com.hihonor.mms.util.ThemeDrawableCache;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwsearchanimation.anim.HwSearchAnimation;
import com.hihonor.uikit.hwsearchview.widget.HwSearchView;

import java.util.Optional;

public class SearchViewAnimator {

    /**
     * Found by id inside searchContainer when the container is set; its x position feeds the
     * search margin computation.
     */
    private HwSearchView innerSearchView;

    /**
     * onSearchShown fires when the mask is shown on open, onMaskShown when a close starts, and
     * onSearchHidden when the mask is hidden. Each receives host.
     */
    public interface SearchViewListener {
        void onSearchShown(MessageListFragment fragment);

        void onMaskShown(MessageListFragment fragment);

        void onSearchHidden(MessageListFragment fragment);
    }

    private LinearLayout searchContainer;
    /**
     * Its height sets the upward shift applied through initLayout, and it anchors the animation
     * when no appbar is used.
     */
    private View anchorView;
    private View contentView;
    private SearchMaskView searchMask;
    private MessageListFragment host;
    private HwExpandedAppbarController appbarController;
    private SearchViewListener listener;
    private View searchHeader;
    /**
     * Built once by initSearchAnimation; while it is null, both start methods only log and return.
     */
    private HwSearchAnimation searchAnimation;
    private ConversationRecycleView recycleView;

    /**
     * Set as the animation callback in initSearchAnimation; it has an effect only when the
     * container is a SearchAnimationLinearLayout.
     */
    private void setBackgroundDrawn(boolean show) {
        if (searchContainer instanceof SearchAnimationLinearLayout) {
            ((SearchAnimationLinearLayout) searchContainer).setDrawBackgroundIncludingMargin(show);
        }
    }

    /**
     * 启动打开搜索动画
     *
     * @param openAnimator 搜索打开动画
     */
    private void startOpenAnimation(Animator openAnimator) {
        addOpenListener(openAnimator);
        // 动画开始执行
        openAnimator.start();
    }

    /**
     * 启动退出搜索动画
     *
     * @param exitAnimator 搜索退出动画
     */
    private void startExitAnimation(Animator exitAnimator) {
        addCloseListener(exitAnimator);
        // 动画开始执行
        exitAnimator.start();
    }

    /**
     * The back button is looked up by id inside the header; a header without one is left
     * unchanged.
     */
    private static void enableBackButton(View itemView) {
        View view = itemView.findViewById(R.id.search_button_back);
        if (view != null) {
            //设置返回键可点击
            view.setClickable(true);
        }
    }

    private static void enableImageClick(HwImageView imageView) {
        //设置搜索区域可点击
        imageView.setClickable(true);
    }

    private static void enableRecycleClick(ConversationRecycleView recycleView) {
        //设置会话列表可点击
        recycleView.setClickable(true);
    }

    private static void disableBackButton(View itemView) {
        View view = itemView.findViewById(R.id.search_button_back);
        if (view != null) {
            //设置返回键不可点击
            view.setClickable(false);
        }
    }

    private static void disableImageClick(HwImageView imageView) {
        //设置搜索区域不可点击
        imageView.setClickable(false);
    }

    private static void disableRecycleClick(ConversationRecycleView recycleView) {
        //设置会话列表不可点击
        recycleView.setClickable(false);
    }

    /**
     * Re-enables the three click targets that onSearchStarted blocked and moves focus to the
     * container. searchMask itself must be non-null here, because only the view it returns is
     * null-checked.
     */
    private void onSearchOpenEnd() {
        Optional.ofNullable(searchHeader).ifPresent(SearchViewAnimator::enableBackButton);
        Optional.ofNullable(searchMask.getSearchMask()).ifPresent(SearchViewAnimator::enableImageClick);
        Optional.ofNullable(recycleView).ifPresent(SearchViewAnimator::enableRecycleClick);
        searchContainer.requestFocus();
    }

    /**
     * Shows the content, header and mask first, then blocks clicks on the back button, the mask
     * image and the list until onSearchOpenEnd turns them back on.
     */
    private void onSearchStarted() {
        showSearchContent(host);
        Optional.ofNullable(searchHeader).ifPresent(SearchViewAnimator::disableBackButton);
        Optional.ofNullable(searchMask.getSearchMask()).ifPresent(SearchViewAnimator::disableImageClick);
        Optional.ofNullable(recycleView).ifPresent(SearchViewAnimator::disableRecycleClick);
    }

    private void resetContentLeftMargin() {
        if (contentView != null) {
            // The cast requires contentView's layout params to be MarginLayoutParams. The layout
            // is only redone when the margin is not already 0.
            ViewGroup.MarginLayoutParams contentLp = (ViewGroup.MarginLayoutParams) contentView
                    .getLayoutParams();
            if (contentLp != null && contentLp.leftMargin != 0) {
                contentLp.leftMargin = 0;
                contentView.setLayoutParams(contentLp);
                contentView.requestLayout();
            }
        }
    }

    /**
     * Undoes showSearchContent. hideSearchMask hides the mask and reports onSearchHidden.
     */
    private void onSearchExit() {
        //隐藏搜索内容
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        // The back button before the search field shows only while searching.
        if (searchHeader != null) {
            searchHeader.setVisibility(View.GONE);
        }
        Optional.ofNullable(searchMask).ifPresent(this::hideSearchMask);
    }

    /**
     * Performs the same margin reset as resetContentLeftMargin but on searchContainer, then sets
     * the animation status to false without an animator.
     */
    private void onCloseAnimationEnd() {
        if (searchContainer != null) {
            ViewGroup.MarginLayoutParams contentLp = (ViewGroup.MarginLayoutParams) searchContainer
                    .getLayoutParams();
            if (contentLp != null && contentLp.leftMargin != 0) {
                contentLp.leftMargin = 0;
                searchContainer.setLayoutParams(contentLp);
                searchContainer.requestLayout();
            }
        }
        if (searchAnimation != null) {
            searchAnimation.setStatusWithoutAnimator(false);
        }
    }

    private void onSearchExitStart() {
        Optional.ofNullable(searchMask).ifPresent(this::onMaskShown);
    }

    /**
     * A null animator gets no listener. startOpenAnimation would still call start on it, so
     * startSearchAnimation passes only non-null animators through Optional.
     */
    private void addOpenListener(Animator openAnimator) {
        if (openAnimator == null) {
            return;
        }
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onSearchOpenEnd();
                resetContentLeftMargin();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                onSearchStarted();
            }
        });
    }


    /**
     * Close counterpart of addOpenListener: the start step notifies the listener, and the end step
     * runs onSearchExit and then the container margin reset.
     */
    private void addCloseListener(Animator closeAnimator) {
        if (closeAnimator == null) {
            return;
        }
        closeAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                onSearchExit();
                onCloseAnimationEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                onSearchExitStart();
            }
        });

    }

    private void addLayoutOffsetListener(Context context) {
        if (anchorView != null) {
            ViewTreeObserver observer = anchorView.getViewTreeObserver();
            // One-shot listener: on the first global layout it lifts searchContainer and
            // contentView by the anchor's height, so a 168 px anchor gives translationY -168. It
            // then unregisters itself so that later layouts do not shift the views again.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private static void translateLayout(int height, LinearLayout container) {
                    container.setTranslationY( -height);
                }

                private static void translateView(int height, View view) {
                    view.setTranslationY( -height);
                }

                @Override
                public void onGlobalLayout() {
                    int translate = anchorView.getHeight();
                    Optional.ofNullable(searchContainer).ifPresent(view -> translateLayout(translate, view));
                    Optional.ofNullable(contentView).ifPresent(view -> translateView(translate, view));
                    anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * 显示搜索内容
     *
     * @param fragment 搜索内容父布局对应的Fragment
     */
    private void showSearchContent(MessageListFragment fragment) {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (searchHeader != null) {
            searchHeader.setVisibility(View.VISIBLE);
        }
        Optional.ofNullable(searchMask).ifPresent(view -> showSearchMask(fragment, view));
    }

    private void showSearchMask(MessageListFragment fragment, SearchMaskView searchMaskView) {
        searchMaskView.setSearchMaskVisible(View.VISIBLE);
        if (listener != null) {
            listener.onSearchShown(fragment);
        }
    }

    /**
     * The mask argument is unused; only the listener is told, with host.
     */
    private void onMaskShown(SearchMaskView searchMaskView) {
        if (listener != null) {
            listener.onMaskShown(host);
        }
    }

    private void hideSearchMask(SearchMaskView searchMaskView) {
        searchMaskView.setSearchMaskVisible(View.GONE);
        if (listener != null) {
            listener.onSearchHidden(host);
        }
    }

    /**
     * 初始化 搜索动画
     *
     * @param isShowAppbar 打开或关闭动画时是否显示/隐藏appbar的动画
     */
    public void initSearchAnimation(boolean isShowAppbar) {
        // Returns early once an animation exists, so the first successful call fixes the anchor
        // mode; later calls with a different isShowAppbar change nothing.
        if (searchAnimation != null) {
            CspLog.d("SearchViewAnimation", "initHwSearchAnimation mAnimation != null");
            return;
        }
        // The params take the container, mask, a null third slot, content and list, so those
        // setters must run before this call.
        HwSearchAnimation.AnimationParams params = new HwSearchAnimation.AnimationParams(searchContainer,
                searchMask, null,
                contentView, recycleView);
        // A missing controller or appbar leaves searchAnimation null, so a later call can still
        // build it.
        if (isShowAppbar) {
            if (appbarController == null || appbarController.getAppbar() == null) {
                CspLog.d("SearchViewAnimation",
                        "initHwSearchAnimation mController == null or mController.getAppbar() == null");
                return;
            }
            searchAnimation = new SearchAnimatorImpl(appbarController, appbarController.getAppbar(), params);
        } else {
            searchAnimation = new SearchAnimatorImpl(anchorView, params);
        }
        searchAnimation.setAnimationCallBack(this::setBackgroundDrawn);
    }

    /**
     * Feeds header geometry into the base animation. Its open and cancel hooks call the base
     * behaviour first and then the same steps the Animator listeners use.
     */
    private class SearchAnimatorImpl extends HwSearchAnimation {

        SearchAnimatorImpl(@NonNull View anchorView, @NonNull HwSearchAnimation.AnimationParams params) {
            super(anchorView, params);
        }

        SearchAnimatorImpl(@NonNull Object anchorView, @NonNull View appbarLayout,
                           @NonNull HwSearchAnimation.AnimationParams params) {
            super(anchorView, appbarLayout, params);
        }

        /**
         * 搜索框起始边距：头部测量宽度减去搜索框的横向位置，再减去两倍的主题尺寸
         */
        @Override
        protected int getSearchMarginStart() {
            // Falls back to the base margin until both the header and the inner search view are
            // known.
            if (searchHeader == null || innerSearchView == null) {
                return super.getSearchMarginStart();
            }
            Context context = searchHeader.getContext();
            int initialHeight = context.getResources().getDimensionPixelSize(R.dimen.search_header_height);
            // The header is measured with unbounded width and with height capped at
            // search_header_height.
            searchHeader.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(initialHeight, View.MeasureSpec.AT_MOST));
            int searchViewX = (int) innerSearchView.getX();
            // For example, a measured width of 1080, a search view x of 200 and a theme size of 24
            // give 1080 - 200 - 48 = 832.
            int startWidth = searchHeader.getMeasuredWidth() - searchViewX
                    - 2 * ThemeDrawableCache.resolveDimensionAttr(host.getContext(), 33620167);

            return startWidth;
        }

        @Override
        protected void onCancelAnimationEnd() {
            super.onCancelAnimationEnd();
            onSearchExit();
        }

        @Override
        protected void onCancelAnimationStart() {
            super.onCancelAnimationStart();
            onSearchExitStart();
        }

        @Override
        protected void onOpenAnimationEnd() {
            super.onOpenAnimationEnd();
            onSearchOpenEnd();
        }

        @Override
        protected void onOpenAnimationStart() {
            super.onOpenAnimationStart();
            onSearchStarted();
        }
    }

    /**
     * 启动动画
     */
    public void startSearchAnimation() {
        if (searchAnimation == null) {
            CspLog.d("SearchViewAnimation", "startSearchAnimation mAnimation == null");
            return;
        }
        // The animator from getAnimator(true) runs as the open animation; if it is null, nothing
        // starts.
        Optional.ofNullable(searchAnimation.getAnimator(true)).ifPresent(this::startOpenAnimation);
    }

    /**
     * Only logs when initSearchAnimation built no animation, as startSearchAnimation does.
     */
    public void startCloseAnimation() {
        if (searchAnimation == null) {
            CspLog.d("SearchViewAnimation", "startCloseAnimation mAnimation == null");
            return;
        }
        // The animator from getAnimator(false) goes down the exit path in the same way.
        Optional.ofNullable(searchAnimation.getAnimator(false)).ifPresent(this::startExitAnimation);
    }

    /**
     * Must follow setAnchorView, because the offset listener is only registered when an anchor is
     * present.
     */
    public void initLayout(Context context) {
        if (context == null) {
            return;
        }
        addLayoutOffsetListener(context);
    }

    public void setSearchHeader(View searchHeader) {
        this.searchHeader = searchHeader;
    }

    public void setListener(SearchViewListener listener) {
        this.listener = listener;
    }

    public void setAppbarController(HwExpandedAppbarController appbarController) {
        this.appbarController = appbarController;
    }

    public void setHost(MessageListFragment host) {
        this.host = host;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setRecycleView(ConversationRecycleView recycleView) {
        this.recycleView = recycleView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setSearchMask(SearchMaskView searchMask) {
        this.searchMask = searchMask;
    }

    public void setSearchContainer(LinearLayout searchContainer) {
        this.searchContainer = searchContainer;
        // innerSearchView is only looked up for a non-null container, so passing null keeps the
        // previous inner view.
        if (searchContainer != null) {
            innerSearchView = searchContainer.findViewById(R.id.inner_search_view);
        }
    }
}
