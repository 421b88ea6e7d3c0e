package picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.hihonor.cspcommon.CspLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the images and videos of the phone's media store for the gallery of the media picker,
 * newest first, off the main thread; the cursor is handed to the callbacks on the main thread.
 * Each loader id keeps its last cursor until it is destroyed.
 */
public class MediaPickerLoader {
    private static final String TAG = "MediaPickerLoader";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final SparseArray<Cursor> cursors = new SparseArray<>();

    private final SparseArray<LoaderCallbacks> callbacks = new SparseArray<>();

    /**
     * Told when the media of a loader id are loaded.
     */
    public interface LoaderCallbacks {
        void onLoadFinished(MediaPickerLoader loader, Object data, int loaderId);
    }

    /**
     * The loader of a chooser and the context it reads the media store with.
     */
    public static class Holder {
        private final Context context;
        private MediaPickerLoader loader;

        public Holder(Context context) {
            this.context = context.getApplicationContext();
            this.loader = new MediaPickerLoader();
        }

        public Context getContext() {
            return context;
        }

        public MediaPickerLoader getLoader() {
            return loader;
        }

        public void setLoader(MediaPickerLoader loader) {
            this.loader = loader;
        }
    }

    /**
     * Starts loading for the id; a loader that already holds a cursor for it hands that one over
     * again at once.
     *
     * @param columnCount the columns of the grid the media fill, kept in the args of the call
     */
    public void initLoader(int id, Holder holder, Bundle args, LoaderCallbacks callback, int columnCount) {
        callbacks.put(id, callback);
        Cursor cached = cursors.get(id);
        if (cached != null && !cached.isClosed()) {
            callback.onLoadFinished(this, cached, id);
            return;
        }
        ContentResolver resolver = holder.getContext().getContentResolver();
        EXECUTOR.execute(() -> {
            Cursor cursor = query(resolver);
            mainHandler.post(() -> deliver(id, cursor));
        });
    }

    private void deliver(int id, Cursor cursor) {
        LoaderCallbacks callback = callbacks.get(id);
        if (callback == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor old = cursors.get(id);
        cursors.put(id, cursor);
        callback.onLoadFinished(this, cursor, id);
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    private static Cursor query(ContentResolver resolver) {
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        try {
            return resolver.query(MediaStore.Files.getContentUri("external"), PickerColumns.getColumns(),
                    selection, args, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            CspLog.e(TAG, "query media failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stops delivering to the id and closes its cursor.
     */
    public void destroyLoader(int id) {
        callbacks.remove(id);
        Cursor cursor = cursors.get(id);
        cursors.remove(id);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
