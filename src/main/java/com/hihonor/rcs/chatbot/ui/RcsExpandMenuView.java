/*
 * Renders one row of the expandable chatbot menu, either as a parent button with an arrow or as a
 * child button, with widths sized to the screen's column grid. The button width limits are
 * computed once from the column layout when the view is created and applied in onFinishInflate
 * once the child views are found. Each setEntry call then rebinds the text, the visibility and the
 * click handler. A click reports to the OnEntryClickListener either a submenu to show or a
 * Suggestion built from the entry's action and reply.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.ColumnLayoutHelper;
import com.hihonor.rcs.chatbot.entitiy.SubMenuEntry;
import com.hihonor.rcs.chatbot.menu.Entry;
import com.hihonor.rcs.chatbot.menu.Menu;
import com.hihonor.rcs.chatbot.message.suggestions.BaseSuggestion;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class RcsExpandMenuView extends LinearLayout {

    private static final String TAG = "RcsExpandMenuView";

    // 4列
    private static final int COLUMN_COUNT_4 = 4;
    /**
     * Button width in grid columns, minimum and maximum, on a 4-column layout. The 8- and
     * 12-column pairs below work the same way.
     */
    private static final int BUTTON_MIN_WIDTH_COLUMN_4 = 2;
    private static final int BUTTON_MAX_WIDTH_COLUMN_4 = 4;

    // 8列
    private static final int COLUMN_COUNT_8 = 8;
    private static final int BUTTON_MIN_WIDTH_COLUMN_8 = 3;
    private static final int BUTTON_MAX_WIDTH_COLUMN_8 = 6;

    // 12列
    private static final int COLUMN_COUNT_12 = 12;
    private static final int BUTTON_MIN_WIDTH_COLUMN_12 = 4;
    private static final int BUTTON_MAX_WIDTH_COLUMN_12 = 8;

    /**
     * Degrees to turn the arrow so it points the other way while a parent is expanded.
     */
    private static final int ROTATION = 180;

    /**
     * Computed during instance initialisation, after the LinearLayout constructor returns, from
     * the grid as it is at that moment, and truncated to whole pixels. A later change in column
     * count does not resize an existing view.
     */
    private final int mMinWidth = (int) getButtonMinWidth();
    private final int mMaxWidth = (int) getButtonMaxWidth();

    private SubMenuEntry mMenuEntry;
    private HwImageView mExpandView;
    private HwTextView mParentBtn;
    private HwTextView mChildBtn;

    private OnEntryClickListener mEntryClickListener;
    /**
     * Adapter position of the bound row. It is read when a click happens, not when the click
     * listener is created.
     */
    private int mPosition;

    public RcsExpandMenuView(Context context) {
        super(context);
    }

    public RcsExpandMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsExpandMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RcsExpandMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private float getButtonMaxWidth() {
        int columnCount = ColumnLayoutHelper.getTotalColumnCount();
        float singleColumnWidth = ColumnLayoutHelper.getSingleColumnWidth();
        float gutterWidth = ColumnLayoutHelper.getGutterWidth();
        float buttonMinWidth;
        // The width spans N columns plus the N-1 gutters between them, and any count other than 8
        // or 12 uses the 4-column span. Example: 12 columns, column 40 and gutter 16 give 40*8 +
        // 16*7 = 432.
        switch (columnCount) {
            case COLUMN_COUNT_12:
                buttonMinWidth = singleColumnWidth * BUTTON_MAX_WIDTH_COLUMN_12 + gutterWidth * (BUTTON_MAX_WIDTH_COLUMN_12 - 1);
                break;
            case COLUMN_COUNT_8:
                buttonMinWidth = singleColumnWidth * BUTTON_MAX_WIDTH_COLUMN_8 + gutterWidth * (BUTTON_MAX_WIDTH_COLUMN_8 - 1);
                break;
            default:
                buttonMinWidth = singleColumnWidth * BUTTON_MAX_WIDTH_COLUMN_4 + gutterWidth * (BUTTON_MAX_WIDTH_COLUMN_4 - 1);
                break;
        }
        CspLog.log(TAG, "getButtonMaxWidth buttonMinWidth: " + buttonMinWidth);
        return buttonMinWidth;
    }

    private float getButtonMinWidth() {
        int columnCount = ColumnLayoutHelper.getTotalColumnCount();
        float singleColumnWidth = ColumnLayoutHelper.getSingleColumnWidth();
        float gutterWidth = ColumnLayoutHelper.getGutterWidth();
        float buttonMinWidth;
        // Same span formula with the smaller column counts. Example: 4 columns, column 60 and
        // gutter 12 give 60*2 + 12*1 = 132.
        switch (columnCount) {
            case COLUMN_COUNT_12:
                buttonMinWidth = singleColumnWidth * BUTTON_MIN_WIDTH_COLUMN_12 + gutterWidth * (BUTTON_MIN_WIDTH_COLUMN_12 - 1);
                break;
            case COLUMN_COUNT_8:
                buttonMinWidth = singleColumnWidth * BUTTON_MIN_WIDTH_COLUMN_8 + gutterWidth * (BUTTON_MIN_WIDTH_COLUMN_8 - 1);
                break;
            default:
                buttonMinWidth = singleColumnWidth * BUTTON_MIN_WIDTH_COLUMN_4 + gutterWidth * (BUTTON_MIN_WIDTH_COLUMN_4 - 1);
                break;
        }
        CspLog.log(TAG, "getButtonMinWidth buttonMinWidth: " + buttonMinWidth);
        return buttonMinWidth;
    }

    private String getDisplayText(Entry entry) {
        // Later sources overwrite earlier ones, so reply text wins over action text, which wins
        // over the submenu's text. The result is null when the entry has none of them.
        String result =  null;
        Menu subMenu = entry.getMenu();
        if (subMenu != null) {
            result = subMenu.getDisplayText();
        }
        BaseSuggestion action = entry.getAction();
        if (action != null) {
            result = action.getDisplayText();
        }
        BaseSuggestion reply = entry.getReply();
        if (reply != null) {
            result = reply.getDisplayText();
        }
        return result;
    }

    private void setEntryView() {
        // There is nothing to draw until setEntry supplies a row, for example when onFinishInflate
        // runs before setEntry.
        if (mMenuEntry == null || mMenuEntry.getEntry() == null) {
            return;
        }
        Entry entry = mMenuEntry.getEntry();
        String text = getDisplayText(entry);
        if (mMenuEntry.getLevel() == 1) {
            // The arrow shows only for parents that own a submenu, and it is turned while the row
            // is expanded.
            if (entry.getMenu() != null) {
                mExpandView.setVisibility(VISIBLE);
                if (mMenuEntry.isExpand()) {
                    mExpandView.setRotation(ROTATION);
                } else {
                    mExpandView.setRotation(0);
                }
            } else {
                mExpandView.setVisibility(GONE);
            }
            mParentBtn.setVisibility(VISIBLE);
            mChildBtn.setVisibility(GONE);
            if (!TextUtils.isEmpty(text)) {
                mParentBtn.setText(text);
            } else {
                // Cleared explicitly so that a recycled row does not keep the previous row's text.
                mParentBtn.setText("");
            }
        } else {
            // Every level other than 1 is drawn as a child row.
            mExpandView.setVisibility(GONE);
            mParentBtn.setVisibility(GONE);
            mChildBtn.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(text)) {
                mChildBtn.setText(text);
            } else {
                mChildBtn.setText("");
            }
        }
        // The handler is replaced on each bind. The entry is captured here, while the listener and
        // position are read at click time, and nothing happens if no listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntryClickListener != null) {
                    if (entry.getMenu() != null) {
                        mEntryClickListener.onShowSubMenu(RcsExpandMenuView.this, mPosition, entry.getMenu());
                    } else {
                        // A leaf entry becomes a fresh Suggestion carrying both the action and the
                        // reply, either of which may be null.
                        Suggestion suggestion = new Suggestion();
                        suggestion.setAction(entry.getAction());
                        suggestion.setReply(entry.getReply());
                        mEntryClickListener.onSuggestionClick(suggestion);
                    }
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mParentBtn = findViewById(R.id.tv_parent_basic_title);
        // The child views must be found here before any bind touches them, and both buttons share
        // the grid-based width limits.
        mParentBtn.setMinWidth(mMinWidth);
        mParentBtn.setMaxWidth(mMaxWidth);
        mChildBtn = findViewById(R.id.tv_child_basic_title);
        mChildBtn.setMinWidth(mMinWidth);
        mChildBtn.setMaxWidth(mMaxWidth);
        mExpandView = findViewById(R.id.iv_group_basic_arrow);
        setEntryView();
    }

    public void setEntry(int position, SubMenuEntry entry) {
        mPosition = position;
        mMenuEntry = entry;
        setEntryView();
    }

    public void setEntryClickListener(OnEntryClickListener entryClickListener) {
        mEntryClickListener = entryClickListener;
    }

    public interface OnEntryClickListener {
        /**
         * Receives the clicked parent row, its adapter position and the submenu it owns.
         */
        void onShowSubMenu(View view, int position, Menu subMenu);
        void onSuggestionClick(Suggestion suggestion);
    }
}
