/*
 * Shows an empty-state hint made of an icon, a main text and an optional secondary text, chosen by
 * an integer view type. The child views are looked up by id when inflation finishes and again on
 * every setViewType; updateContent then maps the type to a drawable and a string. Type 0 leaves
 * the inflated content unchanged. Types 11 to 15 match no case in the main switch and are handled
 * by applyChatbotViewType, which also centres the text. Subclasses can override setIcon to change
 * how the drawable is applied.
 */
package com.hihonor.mms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.mms.R;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class NoMessageView extends LinearLayout {
    /**
     * Package-visible so that a subclass's setIcon can reach it; stays null when the layout has no
     * view with the matching id.
     */
    HwImageView iconView = null;

    HwTextView textView = null;

    HwTextView subTextView = null;

    /**
     * 0 until setViewType is called; updateContent changes no content for it.
     */
    private int viewType = 0;

    public NoMessageView(Context context) {
        super(context);
    }

    public NoMessageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NoMessageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public int getViewType() {
        return this.viewType;
    }

    private void centerHintText() {
        TextView hintText = this.textView;
        if (hintText != null) {
            hintText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Every type handled here uses the same icon and differs only in its string; any value outside
     * 11 to 15 changes nothing.
     */
    private void applyChatbotViewType(int viewType) {
        switch (viewType) {
            case 11:
                setIcon(R.drawable.rcs_chatbot_icon);
                setText(R.string.rcs_no_match_chatbot);
                centerHintText();
                return;

            case 12:
                setIcon(R.drawable.rcs_chatbot_icon);
                setText(R.string.rcs_no_recent_chatbot);
                centerHintText();
                return;

            case 13:
                setIcon(R.drawable.rcs_chatbot_icon);
                setText(R.string.rcs_no_favourite_chatbot);
                centerHintText();
                return;

            case 14:
                setIcon(R.drawable.rcs_chatbot_icon);
                setText(R.string.rcs_no_recommand_chatbot);
                centerHintText();
                return;

            case 15:
                setIcon(R.drawable.rcs_chatbot_icon);
                setText(R.string.chatbot_no_local);
                centerHintText();
                return;
            default:
                return;
        }
    }

    /**
     * If setViewType runs before inflation finishes, the lookups find nothing and every setter
     * skips; onFinishInflate later applies the stored type.
     */
    private void updateContent() {
        this.iconView = findViewById(R.id.hint_image);
        this.textView = findViewById(R.id.hint_text);
        this.subTextView = findViewById(R.id.hint_text_recycle);
        if (this.viewType == 0)
            return;
        // Hidden for every non-zero type except 17, which is the only type that fills it through
        // setSubText.
        if (this.subTextView != null && this.viewType != 17) {
            this.subTextView.setVisibility(View.GONE);
        }
        switch (this.viewType) {
            // Values not listed here, such as 11 to 15 or unknown types, leave the icon and text
            // as they were in this switch.
            case 16:
                setIcon(R.drawable.ic_satellite_no_network);
                setText(R.string.beidou_message_no_network_notice);
                break;
            case 10:
                setIcon(R.drawable.ic_public_service_manage_empty_view);
                setText(R.string.message_service_notice_no_content);
                break;
            case 9:
                setIcon(R.drawable.ic_attachment_location_permisssion);
                setText(R.string.search_empty);
                break;
            case 8:
                setIcon(R.drawable.ic_public_contacts_empty);
                setText(R.string.search_empty);
                break;
            case 7:
                setIcon(R.drawable.ic_message_nogroups);
                setText(R.string.search_empty);
                break;
            case 6:
                setIcon(R.drawable.ic_message_nogroups);
                setText(R.string.text_nochatgroups);
                break;
            case 5:
                setIcon(R.drawable.ic_empty_message);
                setText(R.string.search_empty);
                break;
            case 3:
            case 4:
                setIcon(R.drawable.ic_empty_message);
                setText(R.string.no_message);
                break;
            case 17:
                setIcon(R.drawable.ic_empty_message);
                setText(R.string.has_no_conversations);
                // The string takes one integer argument, passed here as 30.
                setSubText(getContext().getString(R.string.recycle_no_conversations, new Object[]{Integer.valueOf(30)}));
                break;
            case 2:
                setIcon(R.drawable.ic_empty_message);
                setText(R.string.hint_has_no_favorites);
                break;
            case 1:
                setIcon(R.drawable.ic_empty_message);
                setText(R.string.has_no_conversations);
                break;

        }
        // For example, type 12 matches no case above and is handled here; type 10 is excluded by
        // the strict lower bound.
        if (this.viewType > 10 && this.viewType <= 15) {
            applyChatbotViewType(this.viewType);
        }
    }

    private void setSubText(String string) {
        TextView subTextView = this.subTextView;
        if (subTextView != null) {
            subTextView.setText(string);
            // updateContent hides the view again for other non-zero types.
            this.subTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setText(int id) {
        TextView hintText = this.textView;
        if (hintText != null) {
            hintText.setText(id);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        updateContent();
    }

    /**
     * Uses the drawable, loaded with the context theme, as the view's background; does nothing
     * when the layout has no icon view.
     */
    protected void setIcon(int id) {
        if (this.iconView != null) {
            Resources resources = getResources();
            Context context = getContext();
            Drawable drawable = resources.getDrawable(id, context.getTheme());
            this.iconView.setBackground(drawable);
        }
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        updateContent();
    }
}
