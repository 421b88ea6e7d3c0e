/*
 * An ArrayAdapter that turns EmojiItem entries into views inflated from one item layout. For each
 * position it writes the item's text and description into an icon view. For the two list layouts
 * it also fills a text label in the primary text color. EmojiViewHolder is stored in each view's
 * tag, so recycled views reuse the child views they found before. The colors are read from the
 * theme at construction, and the item background depends on night mode.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.hihonor.mms.R;
import com.hihonor.mms.ui.MagicMenuText;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.List;

/**
 *  list module emoji adapter
 */
public class EmojiAdapter extends ArrayAdapter<EmojiAdapter.EmojiItem> {
    /**
     * Holds the holder used by the most recent getView call only; it is reassigned on every call.
     */
    private EmojiViewHolder viewHolder;
    /**
     * Item layout passed to this adapter's constructor.
     */
    private int layoutResId;
    /**
     * Primary text color, used only for the text label of the list layouts.
     */
    private int textColor;
    /**
     * Day-mode background for newly inflated items.
     */
    private int backgroundColor;
    protected LayoutInflater inflater;

    /**
     * Create EmojiAdapter
     * @param context context
     * @param resource item view layout Id
     * @param items list items
     */
    public EmojiAdapter(Context context, int resource,
            List<EmojiItem> items) {
        super(context, resource, items);
        setItemLayoutRes(resource);
        // With a null context, or when no LayoutInflater is found, the constructor returns early.
        // The inflater then stays null and both colors stay 0.
        if (context == null) {
            return;
        }
        Object serviceObj = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!(serviceObj instanceof LayoutInflater)) {
            return;
        }
        inflater = (LayoutInflater) serviceObj;
        backgroundColor = context.getResources().getColor(R.color.color_gray_one,
                context.getTheme());
        textColor = context.getResources().getColor(R.color.text_color_primary,
                context.getTheme());
    }

    private void setItemLayoutRes(int itemResId) {
        layoutResId = itemResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The background is set only when a view is inflated, so a recycled view keeps the
        // background from its first inflation.
        if (convertView == null) {
            view = inflater.inflate(layoutResId, parent, false);
            if (LayoutUtils.isNightMode(getContext().getResources())) {
                view.setBackgroundColor(getContext().getResources().
                        getColor(R.color.magic_color_bg_translucent));
            } else {
                view.setBackgroundColor(backgroundColor);
            }
            viewHolder = new EmojiViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            Object tag = view.getTag();
            // A recycled view without this adapter's holder in its tag produces a null result
            // instead of being rebound.
            if (!(tag instanceof EmojiViewHolder)) {
                return null;
            }
            viewHolder = (EmojiViewHolder) tag;
        }
        EmojiItem info = getItem(position);

        // For list item layouts, also fill the text view and apply the primary text color.
        if (layoutResId == R.layout.icon_list_item
                || layoutResId == R.layout.layout_selector_list) {
            MagicMenuText editText = viewHolder.getTextView();
            if (editText != null && info != null) {
                editText.setText(info.getText());
                editText.setTextColor(textColor);
            }
        }

        HwTextView emojiIcon = viewHolder.getIconView();
        if (emojiIcon != null && info != null) {
            emojiIcon.setText(info.getText());
            emojiIcon.setContentDescription(info.getDescription());
        }

        View itemLayout = viewHolder.getItemLayout();
        // In night mode this inner layout is also made transparent, in addition to the translucent
        // root background set on inflation.
        if (itemLayout != null && LayoutUtils.isNightMode(getContext())) {
            // set item background color transparent
            itemLayout.setBackground(getContext().getResources()
                    .getDrawable(R.color.background_transparent));
        }
        return view;
    }

    /**
     * EmojiItem
     *
     */
    public static class EmojiItem {
        /**
         * Immutable value. The text is shown in the icon view and the description is used as the
         * icon's content description for accessibility.
         */
        private final String text;
        private final String description;

        private final int sortOrder;

        public EmojiItem(String text, String description, int sortOrder) {
            this.sortOrder = sortOrder;
            this.text = text;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * use viewHolder to improve adapter getView performance
     */
    static class EmojiViewHolder {
        /**
         * Each child is looked up on the first call to its getter and then cached. A layout
         * without a given id returns null, and getView checks for that.
         */
        private View rootView;
        private HwTextView iconView;
        private MagicMenuText textView;
        private View itemLayout;

        EmojiViewHolder(View view) {
            rootView = view;
        }

        public HwTextView getIconView() {
            if (iconView == null) {
                iconView = (HwTextView) rootView.findViewById(R.id.iconEmoji);
            }
            return iconView;
        }

        public View getItemLayout() {
            if (itemLayout == null) {
                itemLayout = rootView.findViewById(R.id.smiley_face_item_layout);
            }
            return itemLayout;
        }

        public MagicMenuText getTextView() {
            if (textView == null) {
                textView = (MagicMenuText) rootView.findViewById(R.id.text1);
            }
            return textView;
        }

    }
}
