package fileloader;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import localsearch.BackgroundExecutor;

/**
 * The pictures (card images, icons) that the views of a page have loaded, kept by the page across
 * its views and configuration changes: a fragment without a view, retained by the page's fragment
 * manager, holding a memory cache of bitmaps by key.
 */
public class ChooserHost extends Fragment {
    private static final String TAG = "ChooserHost";

    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public ChooserHost() {
        setRetainInstance(true);
    }

    /** The cache of the page that the fragment manager belongs to, added to it on first use. */
    public static ChooserHost getInstance(FragmentManager fragmentManager, Context context) {
        ChooserHost host = (ChooserHost) fragmentManager.findFragmentByTag(TAG);
        if (host == null) {
            host = new ChooserHost();
            fragmentManager.beginTransaction().add(host, TAG).commitAllowingStateLoss();
        }
        return host;
    }

    public static ChooserHost attach(FragmentManager fragmentManager, Context context) {
        return getInstance(fragmentManager, context);
    }

    /** Runs a task of the page (such as marking a message read) on the background threads. */
    public void submit(Runnable task) {
        BackgroundExecutor.execute(task);
    }

    public Bitmap get(String key) {
        return key == null ? null : bitmaps.get(key);
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            bitmaps.put(key, bitmap);
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
