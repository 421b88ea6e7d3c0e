package com.android.mms.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduPersister;
import com.hihonor.cspcommon.CspLog;

import model.Slideshow;

/**
 * Loads stored multimedia messages and their slideshows, and keeps the recent ones.
 */
public class PduLoader extends AttachmentLoadManager {
    private static final String TAG = "PduLoader";
    private static final int CACHE_SIZE = 32;

    private final Context context;
    private final SoftLruCache<Uri, LoadedPdu> cache = new SoftLruCache<>(8, CACHE_SIZE, 0.75f, false);

    /**
     * A loaded message and, when it is multimedia and one was asked for, its slideshow.
     */
    public static class LoadedPdu {
        private final GenericPdu pdu;
        private final Slideshow slideshow;

        public LoadedPdu(GenericPdu pdu, Slideshow slideshow) {
            this.pdu = pdu;
            this.slideshow = slideshow;
        }

        public GenericPdu getPdu() {
            return pdu;
        }

        public Slideshow getSlideshow() {
            return slideshow;
        }
    }

    public PduLoader(Context context, Handler mainHandler) {
        super(context, mainHandler);
        this.context = context;
    }

    /**
     * The message at the uri, from the cache when it was loaded before with what is asked for;
     * null when it cannot be loaded.
     */
    public LoadedPdu loadPdu(Uri uri, boolean requestSlideshow) {
        if (uri == null) {
            return null;
        }
        synchronized (cache) {
            LoadedPdu cached = cache.get(uri);
            if (cached != null && (!requestSlideshow || cached.getSlideshow() != null)) {
                return cached;
            }
        }
        try {
            GenericPdu pdu = PduPersister.getPduPersister(context).load(uri);
            Slideshow slideshow = null;
            if (requestSlideshow && pdu instanceof MultimediaMessagePdu) {
                slideshow = Slideshow.createFromBody(context, ((MultimediaMessagePdu) pdu).getBody());
            }
            LoadedPdu loaded = new LoadedPdu(pdu, slideshow);
            synchronized (cache) {
                cache.put(uri, loaded);
            }
            return loaded;
        } catch (MmsException e) {
            CspLog.e(TAG, "loadPdu: cannot load " + uri, e);
            return null;
        }
    }

    /** The slideshow kept for the uri, or null. */
    public Slideshow getCachedEntry(Uri uri) {
        synchronized (cache) {
            LoadedPdu cached = cache.get(uri);
            return cached == null ? null : cached.getSlideshow();
        }
    }

    public void removePdu(Uri uri) {
        synchronized (cache) {
            cache.remove(uri);
        }
    }

    @Override
    public void clear() {
        super.clear();
        synchronized (cache) {
            cache.clear();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
