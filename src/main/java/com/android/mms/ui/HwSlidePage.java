package com.android.mms.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.mms.R;

import model.ConversationEntry;
import model.MediaPart;

/**
 * One slide of the message being written, in the editor: its page number, the name of its media
 * with a button that takes the slide out, and a line that parts it from the next one.
 */
public class HwSlidePage extends LinearLayout {
    private final TextView pageNumber;

    private final TextView mediaName;

    private final ImageView removeButton;

    private final View spliteView;

    public HwSlidePage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        pageNumber = new TextView(context);
        pageNumber.setTextColor(context.getColor(R.color.list_secondary_text));
        row.addView(pageNumber);
        mediaName = new TextView(context);
        mediaName.setTextColor(context.getColor(R.color.list_primary_text));
        mediaName.setPaddingRelative(context.getResources().getDimensionPixelSize(R.dimen.margin_s), 0, 0, 0);
        row.addView(mediaName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        removeButton = new ImageView(context);
        removeButton.setImageResource(R.drawable.menu_delete_message);
        removeButton.setContentDescription(context.getString(R.string.delete));
        row.addView(removeButton);
        addView(row);
        spliteView = new View(context);
        spliteView.setBackgroundColor(context.getColor(R.color.list_secondary_text));
        addView(spliteView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Shows the slide at the index (counted from 0) of a slideshow of count slides.
     */
    public void bind(ConversationEntry entry, int index, int count, OnClickListener onRemove) {
        pageNumber.setText(getContext().getString(R.string.slide_page_number, index + 1, count));
        pageNumber.setVisibility(count > 1 ? VISIBLE : GONE);
        StringBuilder names = new StringBuilder();
        for (MediaPart part : entry) {
            if (part.isText()) {
                continue;
            }
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(part.getDisplayName() != null ? part.getDisplayName() : part.getContentType());
        }
        mediaName.setText(names);
        removeButton.setOnClickListener(onRemove);
        spliteView.setVisibility(index < count - 1 ? VISIBLE : GONE);
    }

    public View getSpliteView() {
        return spliteView;
    }

    public View getPageNumber() {
        return pageNumber;
    }
}
