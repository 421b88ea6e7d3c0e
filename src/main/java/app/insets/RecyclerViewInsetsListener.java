/*
 * Shifts a message list while the keyboard animates, so the last visible items stay above it
 * without moving the list further than needed. Before a default animation, onPrepare records the
 * empty gap below the last visible child. onProgress then translates the list only by the part of
 * the keyboard overlap that the gap cannot absorb. Modes 1, 2 and 3, set by setAnimationType, keep
 * the list at zero during progress, lift it by the panel height for the orientation, or freeze it.
 * onEnd clears the IME-running flag on the list and resets the mode to -1.
 */
package app.insets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.ui.MultiModeRecycleView;
import com.hihonor.mms.ui.adapter.HeaderRecyclerView;

import java.util.List;

public class RecyclerViewInsetsListener extends WindowInsetsAnimation.Callback {
    private MultiModeRecycleView recyclerView;
    private int systemBarsType;
    private int imeType;
    private int targetType = -1;
    /**
     * Read in onPrepare and onProgress and reset to -1 by onEnd; -1 selects the default gap-based
     * tracking.
     */
    private int animationType = -1;
    /**
     * Pixels between the last visible child's bottom and the list's content bottom; negative when
     * that child extends below it. refreshSavedOffset leaves a negative value in place, while
     * onPrepare in default mode always recomputes it.
     */
    private int savedOffset;
    private int currentHeight;
    private int portraitHeight;
    private int landscapeHeight;
    /**
     * False when the layout manager is not linear or nothing is visible; mode 2 then leaves the
     * translation untouched.
     */
    private boolean hasVisibleItems = true;
    private int imeHeight;
    /**
     * Set once any IME animation appears in a progress frame and cleared only in onEnd.
     */
    private boolean imeRunning = false;
    /**
     * Stays -1 until the first IME onPrepare, so progress frames before it, or frames for an empty
     * list, just reset the translation to zero.
     */
    private int childCount = -1;
    private int bottomInset;

    public RecyclerViewInsetsListener(MultiModeRecycleView recyclerView, int systemBarsType,
            int imeType, int dispatchMode) {
        super(dispatchMode);
        this.recyclerView = recyclerView;
        this.systemBarsType = systemBarsType;
        this.imeType = imeType;
        portraitHeight = LayoutUtils.toPixels(recyclerView.getContext(),
                LayoutUtils.getPortraitHeight(recyclerView.getContext()));
        landscapeHeight = LayoutUtils.toPixels(recyclerView.getContext(),
                LayoutUtils.getLandscapeHeight(recyclerView.getContext()));
    }

    private void updateHeights(Context context) {
        portraitHeight = LayoutUtils.toPixels(context, LayoutUtils.getPortraitHeight(context));
        landscapeHeight = LayoutUtils.toPixels(context, LayoutUtils.getLandscapeHeight(context));
    }

    /**
     * Computes the gap as height minus bottom padding minus the last visible child's bottom:
     * height 1000, padding 0 and child bottom 700 give 300. Returns 0 with hasVisibleItems false
     * if there is no linear layout manager or no visible position.
     */
    private int computeVisibleOffset() {
        int offset = 0;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            hasVisibleItems = false;
            return offset;
        }

        int footerCount = 0;
        if (recyclerView instanceof HeaderRecyclerView) {
            HeaderRecyclerView header = (HeaderRecyclerView) recyclerView;
            footerCount = header.getFooterViewsCount();
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        int lastVisible = llm.findLastVisibleItemPosition();
        int childCount = recyclerView.getChildCount();
        int lastViewPosition = childCount - 1 + footerCount;

        if (lastVisible < 0 || lastViewPosition < 0) {
            hasVisibleItems = false;
            return offset;
        }

        hasVisibleItems = true;
        // getChildAt indexes attached children, so the adapter position is offset by the first
        // visible position.
        View lastVisibleView = recyclerView.getChildAt(lastVisible -
                llm.findFirstVisibleItemPosition());
        int bottom = lastVisibleView != null ? lastVisibleView.getBottom() : 0;
        int visibleOffset = recyclerView.getHeight() - recyclerView.getPaddingBottom() - bottom;
        return visibleOffset;
    }

    /**
     * Never sets the flag back to false; an empty list leaves both the flag and the list's state
     * as they were.
     */
    private void updateImeRunning(@NonNull List<WindowInsetsAnimation> anims) {
        if (anims.size() == 0) {
            return;
        }
        for (WindowInsetsAnimation anim : anims) {
            if (isImeAnimation(anim)) {
                imeRunning = true;
                break;
            }
        }
        if (recyclerView != null) {
            recyclerView.setImeAnimationRunning(imeRunning);
        }
    }

    public int getAnimationType() {
        return animationType;
    }

    private boolean isImeAnimation(WindowInsetsAnimation anim) {
        return anim != null && anim.getTypeMask() == android.view.WindowInsets.Type.ime();
    }

    private final boolean isLandscape(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
        }
        return MmsApp.getApplication().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Recomputes only while the stored gap is non-negative.
     */
    public void refreshSavedOffset() {
        if (savedOffset >= 0) {
            savedOffset = computeVisibleOffset();
        }
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimation animation) {
        super.onEnd(animation);
        if (!isImeAnimation(animation)) {
            return;
        }
        imeRunning = false;
        int endedType = getAnimationType();
        setAnimationType(-1);

        if (recyclerView == null) {
            CspLog.error("TranslateDeferringInsetsListViewAnimation", "OnEnd view object is null");
            return;
        }
        recyclerView.setImeAnimationRunning(false);
        // Mode 1 lands on the final overlap after staying at zero during progress.
        if (endedType == 1) {
            recyclerView.setTranslationY(imeHeight);
        }
        if (targetType == 3) {
            recyclerView.setPadding(0, 0, 0, bottomInset);
        }
    }

    @Override
    public void onPrepare(@NonNull WindowInsetsAnimation animation) {
        super.onPrepare(animation);
        if (!isImeAnimation(animation)) {
            return;
        }

        childCount = recyclerView.getChildCount();
        updateHeights(recyclerView.getContext());
        currentHeight = isLandscape(recyclerView.getContext()) ? landscapeHeight : portraitHeight;
        if (getAnimationType() == 2) {
            if (!hasVisibleItems) {
                return;
            }
            if (savedOffset < 0) {
                recyclerView.setTranslationY(-currentHeight);
            } else {
                // Lifts only by what the gap cannot cover: a gap of 300 and a panel of 800 give
                // -500; a gap at least as large as the panel gives 0.
                int targetTranslation = Math.min(savedOffset - currentHeight, 0);
                recyclerView.setTranslationY(targetTranslation);
            }
        } else if (getAnimationType() == 3) {
            recyclerView.setTranslationY(0);
        } else {
            savedOffset = computeVisibleOffset();
        }
    }

    @NonNull
    @Override
    public android.view.WindowInsets onProgress(@NonNull android.view.WindowInsets insets,
            @NonNull List<WindowInsetsAnimation> anims) {
        if (childCount <= 0) {
            recyclerView.setTranslationY(0);
            return insets;
        }
        updateImeRunning(anims);
        if (!imeRunning) {
            return insets;
        }
        Insets enabledImeInsets = insets.getInsets(imeType);
        Insets enabledSystemBarInsets = insets.getInsets(systemBarsType);
        Insets enabledInsets =
                Insets.max(Insets.subtract(enabledImeInsets, enabledSystemBarInsets),
                        Insets.NONE);
        // Negative while the keyboard covers the bottom, for example -800 for an IME of 900 over a
        // 100 px navigation bar.
        imeHeight = enabledInsets.top - enabledInsets.bottom;

        if (animationType == 1) {
            recyclerView.setTranslationY(0);
            return insets;
        } else if (animationType == 2) {
            if (!hasVisibleItems) {
                return insets;
            }
            if (savedOffset >= 0) {
                int targetTranslation = Math.min(savedOffset - currentHeight, 0);
                // Applies the lift only once the keyboard overlap exceeds the gap.
                if (savedOffset < Math.abs(imeHeight)) {
                    recyclerView.setTranslationY(targetTranslation);
                }
            } else {
                recyclerView.setTranslationY(-currentHeight);
            }
        } else if (getAnimationType() == 3) {
            // translation is left unchanged
        } else {
            // The gap absorbs the overlap first: a gap of 300 and imeHeight -800 give -500, while
            // a gap of 300 and -200 give 100, which is clamped to 0 so the list never moves down.
            if (savedOffset >= 0) {
                int targetTranslation = savedOffset + imeHeight;
                recyclerView.setTranslationY(targetTranslation > 0 ? 0 : targetTranslation);
            } else {
                // With no gap, the list follows the full overlap, and the raw IME bottom inset is
                // recorded for onEnd to read.
                bottomInset = enabledImeInsets.bottom;
                recyclerView.setTranslationY(enabledInsets.top - enabledInsets.bottom);
            }
        }

        return insets;
    }
}
