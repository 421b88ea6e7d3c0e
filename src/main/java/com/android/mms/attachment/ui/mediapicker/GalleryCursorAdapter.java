package com.android.mms.attachment.ui.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cells of the gallery grid: the first row of the cursor is the cell that opens the system
 * picker, each other row a thumbnail of an image or video, marked while it is picked.
 */
public class GalleryCursorAdapter extends CursorAdapter {
    private static final String TAG = "GalleryCursorAdapter";

    private static final ExecutorService THUMBNAILS = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GalleryGridView container;

    private int cellSize;

    public GalleryCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
        cellSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_cell_size);
    }

    /**
     * The grid the cells are shown in; null when the grid lets go of the adapter.
     */
    public void bindToContainer(GalleryGridView grid) {
        container = grid;
    }

    /**
     * Sizes the cells so that the columns of the grid fill the width of the container.
     */
    public void adjustToContainer(ViewGroup parent) {
        if (parent == null || container == null || parent.getWidth() == 0) {
            return;
        }
        int columns = Math.max(container.getNumColumns(), 1);
        cellSize = parent.getWidth() / columns;
        notifyDataSetChanged();
    }

    /**
     * Lets go of the cursor; the loader that made it closes it.
     */
    public void release() {
        swapCursor(null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView image = (ImageView) view;
        ViewGroup.LayoutParams params = image.getLayoutParams();
        if (params == null || params.width != cellSize || params.height != cellSize) {
            image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        int position = cursor.getPosition();
        image.setTag(position);
        if (position == 0) {
            image.setImageResource(R.drawable.ic_attachment_tab_picture_selector);
            image.setContentDescription(context.getString(R.string.attach_image));
            image.setActivated(false);
            image.setAlpha(1.0f);
            return;
        }
        image.setImageDrawable(null);
        image.setActivated(container != null && container.isItemSelected(position));
        image.setAlpha(image.isActivated() ? 0.6f : 1.0f);
        android.net.Uri uri = GalleryGridView.uriOf(cursor);
        int size = cellSize;
        THUMBNAILS.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = context.getContentResolver().loadThumbnail(uri, new Size(size, size), null);
            } catch (IOException | RuntimeException e) {
                CspLog.w(TAG, "no thumbnail for " + uri);
                return;
            }
            mainHandler.post(() -> {
                if (Integer.valueOf(position).equals(image.getTag())) {
                    image.setImageBitmap(bitmap);
                }
            });
        });
    }
}
