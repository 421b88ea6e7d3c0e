/*
 * Supplies the entries of a chatbot persistent menu to a RecyclerView, each shown in an
 * RcsEntryView. setMenu wraps every Entry in a SubMenuEntry; binding position 0 then measures all
 * entries with that one item view and, when their total width is below the RecyclerView width,
 * spreads the spare width evenly over them. If the entries do not fit, isShowBlur() reports true
 * and every item keeps wrap-content width. Items are dimmed and disabled when the menu feature
 * flag is off.
 */
package com.hihonor.rcs.chatbot.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.entitiy.SubMenuEntry;
import com.hihonor.rcs.chatbot.menu.Entry;
import com.hihonor.rcs.chatbot.menu.Menu;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

import app.rcs3.FeatureFlags;

public class RcsPersistentMenuAdapter extends RecyclerView.Adapter<RcsPersistentMenuAdapter.MenuHolder> {

    private Menu mMenu;
    /**
     * Set by calculateWidth: true when the entries are at least as wide as the RecyclerView.
     */
    private boolean isShowBlur;
    private RcsEntryView.OnEntryClickListener mMenuClickListener;
    /**
     * Parent width measured in onCreateViewHolder, so it is 0 until a holder has been created.
     */
    private int mRecyclerWidth;
    private List<SubMenuEntry> mMenuEntryList;
    /**
     * Final width per entry, or null when no extra width is handed out and items wrap their
     * content.
     */
    private int[] mItemWidthArr;

    /**
     * Text width plus twice the end padding; an empty label gives 0.
     */
    private int calculateActionTextWidth(SubMenuEntry subMenuEntry, RcsEntryView itemView) {
        Entry entry = subMenuEntry.getEntry();
        HwTextView btnView = itemView.getActionBtn();
        int textWidth = 0;
        String displayText = getDisplayText(entry);
        if (!TextUtils.isEmpty(displayText)) {
            float textLineWidth = btnView.getPaint().measureText(displayText);
            textWidth = (int) textLineWidth + btnView.getPaddingEnd() * 2;
        }
        return textWidth;
    }


    private int calculateDividerView(RcsEntryView itemView) {
        View lineView = itemView.getSplitView();
        // The divider's minimum width plus one pixel.
        return lineView.getMinimumWidth() + 1;
    }

    /**
     * Only entries with a submenu get a more icon; measuring it also leaves it visible on the
     * measuring view.
     */
    private int calculateMoreIconWidth(SubMenuEntry subMenuEntry, RcsEntryView itemView) {
        Entry entry = subMenuEntry.getEntry();
        // Measure with a very large upper bound so the icon takes its natural size
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
        if (entry.getMenu() != null) {
            View moreView = itemView.getMoreView();
            moreView.setVisibility(View.VISIBLE);
            moreView.measure(desiredWidth, desiredWidth);
            return moreView.getMeasuredWidth();
        }
        return 0;
    }

    /**
     * Sums text, more icon and divider widths per entry. For a 1000 px list and entries of 200,
     * 250 and 300 px the total is 750, the 250 px remainder gives 83 each, so the widths become
     * 283, 333 and 383. A total of 1000 or more sets isShowBlur and clears the array.
     */
    private void calculateWidth(MenuHolder holder) {
        if (mMenuEntryList == null) {
            return;
        }
        mItemWidthArr = new int[mMenuEntryList.size()];
        int actionTxtViewWidth = 0;
        int moreIconViewWidth = 0;
        int dividerViewWidth = 0;
        int itemWidth = 0;
        int childLineCount = 0;
        int remainderWidth = 0;
        int remainderWidthDividend = 0;
        for (int index = 0; index < mMenuEntryList.size(); index++) {
            // Every entry is measured on this one holder's view; if it is not an RcsEntryView the
            // method stops with the array allocated but unadjusted.
            RcsEntryView itemView = holder.itemView instanceof RcsEntryView ? (RcsEntryView) holder.itemView : null;
            if (itemView == null) {
                return;
            }
            SubMenuEntry subMenuEntry = mMenuEntryList.get(index);
            actionTxtViewWidth = calculateActionTextWidth(subMenuEntry, itemView);
            moreIconViewWidth = calculateMoreIconWidth(subMenuEntry, itemView);
            dividerViewWidth = calculateDividerView(itemView);
            itemWidth = actionTxtViewWidth + moreIconViewWidth + dividerViewWidth;
            childLineCount += itemWidth;
            mItemWidthArr[index] = itemWidth;
        }
        if (childLineCount < mRecyclerWidth && mMenuEntryList.size() != 0) {
            isShowBlur = false;
            remainderWidth = mRecyclerWidth - childLineCount;
            remainderWidthDividend = remainderWidth / mMenuEntryList.size();
        } else {
            isShowBlur = true;
        }
        if (remainderWidthDividend > 0) {
            for (int i = 0; i < mItemWidthArr.length; i++) {
                mItemWidthArr[i] = mItemWidthArr[i] + remainderWidthDividend;
            }
        } else {
            mItemWidthArr = null;
        }
    }

    /**
     * When several sources carry text the last one checked wins: menu text overrides reply text,
     * which overrides action text; the result is trimmed and "" when none is set.
     */
    private String getDisplayText(Entry entry) {
        String dispTxt = "";
        if (entry.getAction() != null
                && entry.getAction().getDisplayText() != null) {
            dispTxt = entry.getAction().getDisplayText().trim();
        }
        if (entry.getReply() != null
                && entry.getReply().getDisplayText() != null) {
            dispTxt = entry.getReply().getDisplayText().trim();
        }
        if (entry.getMenu() != null
                && entry.getMenu().getDisplayText() != null) {
            dispTxt = entry.getMenu().getDisplayText().trim();
        }

        return dispTxt;
    }

    @Override
    public int getItemCount() {
        // Counts the menu's entries directly, so it matches the SubMenuEntry list built in
        // setMenu.
        if (mMenu == null || mMenu.getEntries() == null) {
            return 0;
        }
        return mMenu.getEntries().size();
    }


    public boolean isShowBlur() {
        return isShowBlur;
    }

    /**
     * Rebuilds the wrapper list in place, each entry marked not expanded at level 0; the menu must
     * not be null here.
     */
    public void setMenu(Menu menu) {
        mMenu = menu;
        if (mMenuEntryList == null) {
            mMenuEntryList = new ArrayList<>();
        }
        mMenuEntryList.clear();
        for (Entry entry : mMenu.getEntries()) {
            mMenuEntryList.add(new SubMenuEntry(false, 0, entry));
        }
    }

    public void setMenuClickListener(RcsEntryView.OnEntryClickListener listener) {
        mMenuClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
        if (holder == null) {
            return;
        }
        final RcsEntryView itemView = (RcsEntryView) holder.itemView;

        if (mMenuEntryList == null) {
            return;
        }
        SubMenuEntry subMenuEntry = mMenuEntryList.get(position);
        // Widths are recomputed only when position 0 binds, using this holder's view for
        // measuring.
        if (position == 0) {
            calculateWidth(holder);
        }
        // Positions without a computed width fall back to wrap-content.
        if (mItemWidthArr != null && position < mItemWidthArr.length) {
            itemView.getLayoutParams().width = mItemWidthArr[position];
        } else {
            itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        itemView.setEntry(position, subMenuEntry);
        itemView.setEntryClickListener(mMenuClickListener);
        if (FeatureFlags.isMenuEnabled()){
            itemView.setAlpha(1f);
            itemView.setEnabled(true);
        } else {
            itemView.setAlpha(0.3f);
            itemView.setEnabled(false);
        }
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.rcs_persistent_entry, parent, false);
        // Records the list width for calculateWidth each time a holder is created.
        mRecyclerWidth = parent.getMeasuredWidth();
        return new MenuHolder(view);
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        MenuHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
