package com.android.mms.attachment.ui.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.android.rcs.ui.RcsGroupChatComposeMessageFragment;
import com.android.rcs.ui.RcsGroupChatRichMessageEditor;

import java.util.LinkedHashSet;
import java.util.Set;

import model.Slideshow;
import picker.PickerColumns;

/**
 * The grid of the gallery chooser: its first cell opens the system picker, each other cell is an
 * image or a video of the phone. A tap picks or unpicks the media, a long press opens it.
 */
public class GalleryGridView extends MediaPickerGridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * The chooser the grid tells what the user does.
     */
    public interface HostInterface {
        void onAddClicked();

        void onMediaOpened(Uri uri, String contentName, String contentType);

        void onMediaSelected(Uri uri, String contentName, String contentType);

        void onUpdate();

        void onItemSelected(int position);
    }

    /**
     * Told by the compose screen when the media of its message changed.
     */
    public interface MediaUpdateListener {
        void onMediaUpdated(Slideshow slideshow);
    }

    private final Set<Integer> selected = new LinkedHashSet<>();

    private HostInterface hostInterface;

    private Slideshow slideshow;

    private final MediaUpdateListener mediaUpdateListener = this::setSlideshow;

    private final RcsGroupChatComposeMessageFragment.EditorListener rcsGroupMediaUpdateListener =
            new RcsGroupChatComposeMessageFragment.EditorListener() {
                @Override
                public boolean handleAction(int actionId) {
                    return actionId == 2 || actionId == 5;
                }

                @Override
                public void onEditorAttached(RcsGroupChatRichMessageEditor editor) {
                    invalidateViews();
                }
            };

    public GalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    public void setHostInterface(HostInterface host) {
        hostInterface = host;
    }

    public MediaUpdateListener getMediaUpdateListener() {
        return mediaUpdateListener;
    }

    public RcsGroupChatComposeMessageFragment.EditorListener getRcsGroupMediaUpdateListener() {
        return rcsGroupMediaUpdateListener;
    }

    /**
     * The media of the message: when the message lost them all, the picks are cleared.
     */
    public void setSlideshow(Slideshow slideshow) {
        this.slideshow = slideshow;
        if (slideshow == null || slideshow.isEmpty()) {
            selected.clear();
        }
        invalidateViews();
    }

    public Slideshow getSlideshow() {
        return slideshow;
    }

    public int getSelectionCount() {
        return selected.size();
    }

    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    public boolean isItemSelected(int position) {
        return selected.contains(position);
    }

    /**
     * The picker may close by a swipe down while the grid shows its first row.
     */
    public boolean canSwipeDown() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (hostInterface == null) {
            return;
        }
        if (position == 0) {
            hostInterface.onAddClicked();
            return;
        }
        Cursor cursor = cursorAt(position);
        if (cursor == null) {
            return;
        }
        if (!selected.remove(position)) {
            selected.add(position);
            hostInterface.onMediaSelected(uriOf(cursor), null, cursor.getString(PickerColumns.INDEX_MIME_TYPE));
        }
        hostInterface.onItemSelected(position);
        invalidateViews();
        hostInterface.onUpdate();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = position == 0 ? null : cursorAt(position);
        if (cursor == null || hostInterface == null) {
            return false;
        }
        hostInterface.onMediaOpened(uriOf(cursor), null, cursor.getString(PickerColumns.INDEX_MIME_TYPE));
        return true;
    }

    private Cursor cursorAt(int position) {
        Object item = getAdapter() == null ? null : getAdapter().getItem(position);
        return item instanceof Cursor ? (Cursor) item : null;
    }

    static Uri uriOf(Cursor cursor) {
        String type = cursor.getString(PickerColumns.INDEX_MIME_TYPE);
        Uri base = type != null && type.startsWith("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(base, cursor.getString(PickerColumns.INDEX_ID));
    }
}
