/*
 * Renders one chatbot menu entry as a row with a label, a more-indicator for submenus and an
 * optional divider, and routes taps to a listener. setEntryView fills the row after inflation and
 * on each setEntry, and does nothing until both the child views and an entry are present. A tap
 * either opens a submenu or turns the entry's action and reply into a suggestion.
 */
package com.hihonor.rcs.chatbot.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.hihonor.mms.R;
import com.hihonor.rcs.chatbot.entitiy.SubMenuEntry;
import com.hihonor.rcs.chatbot.menu.Entry;
import com.hihonor.rcs.chatbot.menu.Menu;
import com.hihonor.rcs.chatbot.message.suggestions.BaseSuggestion;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class RcsEntryView extends LinearLayout {
    private HwTextView mActionBtn;
    private HwImageView mMoreView;
    private View mSplitView;
    private SubMenuEntry mMenuEntry;
    private OnEntryClickListener mEntryClickListener;
    private int mPosition;

    /**
     * Tap callbacks: onShowSubMenu, with this view and its position, for entries that have a
     * submenu, and onSuggestionClick for the rest.
     */
    public interface OnEntryClickListener {
        void onShowSubMenu(View view, int parentPosition, Menu menu);

        void onSuggestionClick(Suggestion suggestion);
    }

    public RcsEntryView(Context context) {
        super(context);
    }

    public RcsEntryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RcsEntryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RcsEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HwTextView getActionBtn() {
        return mActionBtn;
    }

    public HwImageView getMoreView() {
        return mMoreView;
    }

    public View getSplitView() {
        return mSplitView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSplitView = findViewById(R.id.split_line);
        mActionBtn = (HwTextView) findViewById(R.id.action_btn);
        mMoreView = (HwImageView) findViewById(R.id.chatbot_menu_btn);
        setEntryView();
    }

    /**
     * Position and entry are set together; the position decides the divider and is later reported
     * to onShowSubMenu.
     */
    public void setEntry(int position, SubMenuEntry entry) {
        mPosition = position;
        mMenuEntry = entry;

        setEntryView();
    }

    /**
     * The listener is read at tap time, so it may be set before or after the entry.
     */
    public void setEntryClickListener(OnEntryClickListener listener) {
        mEntryClickListener = listener;
    }

    private void setEntryView() {
        // Called from both onFinishInflate and setEntry; whichever runs second finds the views and
        // entry in place and fills the row.
        if (mMenuEntry == null || mMenuEntry.getEntry() == null || mSplitView == null) {
            return;
        }

        // A divider separates top-level entries except the first: position 2 at level 0 shows it,
        // while position 0 or any deeper level hides it.
        if (mPosition > 0 && mMenuEntry.getLevel() == 0) {
            mSplitView.setVisibility(View.VISIBLE);
        } else {
            mSplitView.setVisibility(View.GONE);
        }

        final Entry entry = mMenuEntry.getEntry();
        // Without the more indicator, neither the label nor the click listener is set.
        if (mMoreView == null) {
            return;
        }

        if (entry.getMenu() != null) {
            /** 有子菜单 **/
            mMoreView.setVisibility(View.VISIBLE);
        } else {
            mMoreView.setVisibility(View.GONE);
        }

        String title = getDisplayText(entry);
        if (mActionBtn != null) {
            mActionBtn.setText(TextUtils.isEmpty(title) ? "" : title);
        }

        // Each refresh installs a new listener bound to the current entry, replacing the previous
        // one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntryClickListener == null) {
                    return;
                }

                if (entry.getMenu() != null) {
                    /** 有子菜单，显示子菜单 **/
                    mEntryClickListener.onShowSubMenu(RcsEntryView.this,
                            mPosition, entry.getMenu());
                    return;
                }

                // Entries without a submenu become a suggestion carrying both action and reply,
                // either of which may be null.
                Suggestion suggestion = new Suggestion();
                suggestion.setAction(entry.getAction());
                suggestion.setReply(entry.getReply());
                mEntryClickListener.onSuggestionClick(suggestion);
            }
        });
    }

    /**
     * Later sources override earlier ones, so the reply's text wins over the action's, which wins
     * over the submenu's. An entry with an action labelled A and a reply labelled B shows B, and
     * the result is null when none is present.
     */
    private String getDisplayText(Entry entry) {
        String displayText = null;
        Menu menu = entry.getMenu();
        if (menu != null) {
            displayText = menu.getDisplayText();
        }

        BaseSuggestion action = entry.getAction();
        if (action != null) {
            displayText = action.getDisplayText();
        }

        BaseSuggestion reply = entry.getReply();
        if (reply != null) {
            displayText = reply.getDisplayText();
        }
        return displayText;
    }
}
