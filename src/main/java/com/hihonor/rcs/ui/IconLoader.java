package com.hihonor.rcs.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MainHandler;

import java.io.IOException;
import java.io.InputStream;

import app.rcs.api.AppContextHolder;

/**
 * Decodes the images of chatbot cards and icons off the main thread, from a file path or else
 * from a uri, and keeps the last ones decoded.
 */
public final class IconLoader {
    private static final String TAG = "IconLoader";

    private static final int CACHE_SIZE = 32;

    private static final IconLoader INSTANCE = new IconLoader();

    private final LruCache<String, Bitmap> cache = new LruCache<>(CACHE_SIZE);

    /**
     * Told, on a background thread, of the image of key: null when it cannot be decoded;
     * fromCache when it was decoded before.
     */
    public interface IconLoadListener {
        void onIconLoaded(String key, Bitmap bitmap, boolean fromCache);
    }

    /** The listener under the name the chatbot details use. */
    public interface IconLoadedCallback extends IconLoadListener {
    }

    private IconLoader() {
    }

    public static IconLoader getInstance() {
        return INSTANCE;
    }

    public void loadIcon(String key, String path, Uri uri, IconLoadListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            listener.onIconLoaded(key, cached, true);
            return;
        }
        MainHandler.getWorkHandler().post(() -> {
            Bitmap bitmap = decode(path, uri);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
            listener.onIconLoaded(key, bitmap, false);
        });
    }

    private static Bitmap decode(String path, Uri uri) {
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                return bitmap;
            }
        }
        Context context = AppContextHolder.getContext();
        if (uri == null || context == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            CspLog.w(TAG, "the image can't be read");
            return null;
        }
    }
}
