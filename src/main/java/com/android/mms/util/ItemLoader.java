package com.android.mms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import com.hihonor.cspcommon.CspLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

/**
 * Makes the thumbnails of pictures and videos on a background thread and keeps the recent ones.
 */
public class ItemLoader extends AttachmentLoadManager {
    private static final String TAG = "ItemLoader";
    private static final int THUMBNAIL_SIZE = 480;
    private static final int CACHE_SIZE = 32;

    private Context context;
    private final SoftLruCache<Uri, Bitmap> cache = new SoftLruCache<>(8, CACHE_SIZE, 0.75f, false);

    /**
     * A finished thumbnail load: the thumbnail, or what there is when it failed.
     */
    public static class LoadedItem {
        private final Bitmap data;
        private final boolean success;

        public LoadedItem(Bitmap data, boolean success) {
            this.data = data;
            this.success = success;
        }

        public Bitmap getData() {
            return data;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public ItemLoader(Context context, Handler mainHandler) {
        super(context, mainHandler);
        this.context = context;
    }

    /**
     * Loads the thumbnail of the picture or video at the uri; the callback gets it on the main
     * thread, at once when it is kept already.
     */
    public ItemBinder getThumbnail(final Uri uri, boolean isVideo, final ItemLoadedCallback<LoadedItem> callback) {
        Bitmap cached;
        synchronized (cache) {
            cached = cache.get(uri);
        }
        if (cached != null) {
            if (callback != null) {
                callback.onItemLoaded(new LoadedItem(cached, true), null);
            }
            return new RcsConfig();
        }
        if (callback != null) {
            addCallback(uri, callback);
        }
        if (!mPendingTaskUris.contains(uri)) {
            mPendingTaskUris.add(uri);
            executor.execute(() -> {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = isVideo ? createVideoThumbnail(uri) : createImageThumbnail(uri);
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable loadError = error;
                mainHandler.post(() -> deliver(uri, result, loadError));
            });
        }
        return new ItemBinder() {
            private boolean done = false;

            @Override
            public boolean isDone() {
                return done;
            }

            @Override
            public void setDone(boolean isDone) {
                done = isDone;
            }

            @Override
            public void unbind(Uri recyclerKey) {
                removeCallback(callback);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void deliver(Uri uri, Bitmap bitmap, Throwable error) {
        if (bitmap != null) {
            synchronized (cache) {
                cache.put(uri, bitmap);
            }
        }
        ArrayList<ItemLoadedCallback<LoadedItem>> callbacks =
                copyCallbacks((Set<ItemLoadedCallback<LoadedItem>>) callbacksMap.remove(uri));
        mPendingTaskUris.remove(uri);
        LoadedItem item = new LoadedItem(bitmap, bitmap != null);
        for (ItemLoadedCallback<LoadedItem> callback : callbacks) {
            callback.onItemLoaded(item, error);
        }
    }

    private Bitmap createImageThumbnail(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private Bitmap createVideoThumbnail(Uri uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.getFrameAtTime(-1);
        } finally {
            retriever.release();
        }
    }

    /** Drops the thumbnail kept for the uri, as its part is going away. */
    public void removeThumbnail(Uri uri) {
        synchronized (cache) {
            cache.remove(uri);
        }
    }

    /** Makes the thumbnails again from now on, as for a changed screen. */
    public void refresh(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (cache) {
            cache.clear();
        }
    }

    /** Lets go of every kept thumbnail and waiting callback. */
    public void release() {
        clear();
        synchronized (cache) {
            cache.clear();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
