/*
 * Adds extra space above the first item and below the last item of a RecyclerView, each edge
 * switched on by its own constructor flag. The sizes come from dimension resources, and onDraw
 * draws nothing, so the decoration only changes item offsets.
 */
package app.conversation2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int bottomPadding;
    private final boolean hasTopPadding;
    private final boolean hasBottomPadding;
    private int topPadding;

    /**
     * A null context leaves both paddings at 0, so the flags then add no space.
     */
    public EdgeSpacingDecoration(Context context, boolean applyTopPadding, boolean applyBottomPadding) {
        this.hasTopPadding = applyTopPadding;
        this.hasBottomPadding = applyBottomPadding;
        if (context != null) {
            Resources res = context.getResources();
            this.bottomPadding = res.getDimensionPixelSize(R.dimen.magic_dimens_default_bottom_fixed);
            this.topPadding = res.getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_middle_2);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutParams;
            if (parent.getAdapter() != null) {
                // The top check uses the adapter position, while the bottom check compares the
                // layout position with the item count minus one: with 5 items, layout position 4
                // gets the bottom padding.
                if (params.getViewAdapterPosition() == 0 && this.hasTopPadding) {
                    outRect.set(0, this.topPadding, 0, 0);
                }
                // When the list has a single item and both flags are set, only the bottom edge
                // is changed here, so that item keeps its top padding as well.
                if (params.getViewLayoutPosition() == parent.getAdapter().getItemCount() - 1 && this.hasBottomPadding) {
                    outRect.bottom = this.bottomPadding;
                }
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    }
}
