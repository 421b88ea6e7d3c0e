package cache;

import android.net.Uri;
import android.util.LruCache;

import model.MediaPart;

/**
 * The media parts made for the attachments of satellite messages, by their address, so that a
 * part is made once.
 */
public final class PartCache {
    private static final int MAX_PARTS = 32;
    private static final LruCache<Uri, MediaPart> PARTS = new LruCache<>(MAX_PARTS);

    private PartCache() {
    }

    /** Keeps the part under its address; a part without one is not kept. */
    public static void put(MediaPart part, String contentType) {
        if (part != null && part.getUri() != null) {
            PARTS.put(part.getUri(), part);
        }
    }
}
