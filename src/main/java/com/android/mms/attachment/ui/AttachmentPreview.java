package com.android.mms.attachment.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.rcs.ui.RcsGroupChatRichMessageEditor;

import java.util.List;

import model.MediaPart;
import model.PictureSlideModel;

/**
 * The row above the editor of a group conversation that shows the files attached to the message
 * being written: a picture shows its thumbnail, any other file its name. A tap opens the file
 * through the listener.
 */
public class AttachmentPreview extends HorizontalScrollView {
    private final LinearLayout row;

    private RcsGroupChatRichMessageEditor editor;

    private MultiAttachmentLayout.AttachmentListener listener;

    private boolean scrollEnabled = true;

    private boolean measureChildOnLaunch;

    public AttachmentPreview(Context context) {
        this(context, null);
    }

    public AttachmentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the attachments of the editor; taps go to the listener. */
    public void bindEditor(RcsGroupChatRichMessageEditor editor, MultiAttachmentLayout.AttachmentListener listener) {
        this.editor = editor;
        this.listener = listener;
        refresh();
    }

    /** Shows the attachments of the bound editor again. */
    public void refresh() {
        if (editor != null) {
            showAttachments(editor.getMediaModelData());
        }
    }

    public void showAttachments(List<MediaPart> parts) {
        row.removeAllViews();
        int size = getResources().getDimensionPixelSize(com.hihonor.mms.R.dimen.attachment_preview_item_size);
        for (MediaPart part : parts) {
            row.addView(createItem(part), new LinearLayout.LayoutParams(
                    measureChildOnLaunch ? ViewGroup.LayoutParams.WRAP_CONTENT : size, size));
        }
        if (listener != null) {
            listener.onAttachmentScrollRequested();
        }
    }

    private View createItem(MediaPart part) {
        View item;
        Bitmap bitmap = part instanceof PictureSlideModel ? ((PictureSlideModel) part).getBitmap(
                getResources().getDimensionPixelSize(com.hihonor.mms.R.dimen.attachment_preview_item_size),
                getResources().getDimensionPixelSize(com.hihonor.mms.R.dimen.attachment_preview_item_size)) : null;
        if (bitmap != null) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(bitmap);
            item = image;
        } else {
            TextView name = new TextView(getContext());
            name.setText(part.getDisplayName());
            item = name;
        }
        item.setContentDescription(part.getDisplayName());
        item.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAttachmentClicked(part, previewStyle(part));
            }
        });
        return item;
    }

    private static int previewStyle(MediaPart part) {
        if (part.isImage()) {
            return 2;
        } else if (part.isAudio()) {
            return 3;
        } else if (part.isVideo()) {
            return 5;
        } else if (part.isText()) {
            return 6;
        }
        return 8;
    }

    /** While false the row does not scroll by touch. */
    public void setMultiAttachmentScrollState(boolean enabled) {
        scrollEnabled = enabled;
    }

    /** Scrolls to the last attachment, the one added last. */
    public void refreshScrollState() {
        if (scrollEnabled) {
            post(() -> fullScroll(View.FOCUS_RIGHT));
        }
    }

    /** With true each attachment takes the width its content measures instead of a square. */
    public void setLanuchMeasureChild(boolean measure) {
        measureChildOnLaunch = measure;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }
}
