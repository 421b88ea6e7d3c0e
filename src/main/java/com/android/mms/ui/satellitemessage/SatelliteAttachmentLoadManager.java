/*
 * Loads satellite-message attachments off the main thread into one-entry Slideshow objects and
 * hands them to callbacks on the main thread. loadAttachment returns a cached slideshow at once.
 * Otherwise it registers the callback and, unless a task for the same Uri is already pending,
 * queues an AttachmentLoadTask on the inherited executor. The task picks an image or audio model
 * from the content resolver's MIME type and posts back to the main handler. That posted step
 * notifies the Uri's callbacks, caches a non-empty result and clears the pending and callback
 * entries, while a binder's unbind evicts the cache entry so the next load runs again.
 */
package com.android.mms.ui.satellitemessage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.android.mms.util.AttachmentLoadManager;
import com.android.mms.util.ItemBinder;
import com.android.mms.util.ItemLoadedCallback;
import com.android.mms.util.RcsConfig;
import com.android.mms.util.SoftLruCache;
import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;

import model.AudioSlideModel;
import model.ConversationEntry;
import model.MediaPart;
import model.PictureSlideModel;
import model.Slideshow;
import model.SlideshowBuilder;

import cache.PartCache;

import java.util.ArrayList;
import java.util.Set;

import javax.annotation.Nullable;

public class SatelliteAttachmentLoadManager extends AttachmentLoadManager {
    private final Context context;
    /**
     * Single process-wide instance, volatile so the double-checked locking in getInstance sees a
     * fully built object.
     */
    private volatile static SatelliteAttachmentLoadManager instance;
    /**
     * Loaded slideshows keyed by attachment Uri; removeAttachment and the posted task write to it
     * under lock.
     */
    private final SoftLruCache<Uri, Slideshow> cache;
    private final Object lock = new Object();

    private SatelliteAttachmentLoadManager(Context context, Handler mainHandler) {
        super(context, mainHandler);
        this.context = context;
        synchronized (lock) {
            cache = new SoftLruCache<>(8, 16, 0.75f, false);
        }

    }

    /**
     * Only the first call builds the instance, so its context and handler are kept and the
     * arguments of later calls are ignored. The second null check inside the class lock stops two
     * threads that both saw null from each building an instance.
     */
    public static SatelliteAttachmentLoadManager getInstance(Context context, Handler mainHandler) {
        if (instance == null) {
            synchronized (SatelliteAttachmentLoadManager.class) {
                if (instance == null) {
                    instance = new SatelliteAttachmentLoadManager(context, mainHandler);
                }
            }
        }
        return instance;
    }

    /**
     * Evicts the cached slideshow for this Uri so a later loadAttachment starts a new load task; a
     * null Uri is only logged.
     */
    private void removeAttachment(Uri uri) {
        if (uri == null) {
            CspLog.d(getTag(), "removeAttachment uri is null");
            return;
        }
        synchronized (lock) {
            cache.remove(uri);
        }
    }

    @Nullable
    public MediaPart createAudioModel(Uri messageUri) throws MmsException {
        if (messageUri == null) {
            CspLog.d(getTag(), "createAudioModel messageUri is null");
            return null;
        }
        MediaPart audio = new AudioSlideModel(context, messageUri);
        if (!audio.exists()) {
            throw new MmsException(
                    getTag() + "single Audio File not exist, please check your resources");
        }
        PartCache.put(audio, audio.getContentType());
        return audio;
    }

    @Nullable
    public MediaPart createImageModel(Uri messageUri) throws MmsException {
        if (messageUri == null) {
            CspLog.d(getTag(), "createImageModel messageUri is null");
            return null;
        }
        MediaPart image = new PictureSlideModel(context, messageUri, null);
        // The content type is read before the existence check and used as the PartCache key.
        String contentType = image.getContentType();
        boolean isNotExist = image.exists();
        if (!isNotExist) {
            throw new MmsException(
                    getTag() + "single Image File not exist, please check your resources");
        }
        // If the built model carries no Uri, the requested one is set so the cached part still
        // points at its source.
        if (image.getUri() == null) {
            image.setUri(messageUri);
        }
        PartCache.put(image, contentType);
        return image;
    }

    /**
     * Load specify Attachment
     *
     * @param uri Attachment Uri
     * @param callback callback
     * @return ItemBinder
     */
    public ItemBinder loadAttachment(final Uri uri,
            final ItemLoadedCallback<Slideshow> callback) {
        // On a hit the callback is called synchronously with the cached slideshow and a null
        // error, and no task is queued or callback registered.
        Slideshow cachedItem = cache.get(uri);
        boolean needLoad = cachedItem != null;
        boolean isPending = mPendingTaskUris.contains(uri);
        boolean isRecentlyDeleted = needLoad || isPending;
        if (needLoad) {
            if (callback != null) {
                callback.onItemLoaded(cachedItem, null);
            }
            return new RcsConfig();
        }
        // On a miss the callback is registered under the Uri so the posted result reaches it, even
        // when another load for that Uri is already running.
        if (callback != null) {
            addCallback(uri, callback);
        }
        // Only the first request for a Uri queues a task; later requests while it is pending just
        // wait on their callbacks. The Uri stays in mPendingTaskUris until the posted result has
        // been delivered.
        if (!isRecentlyDeleted) {
            mPendingTaskUris.add(uri);
            AttachmentLoadTask loadItemTask = new AttachmentLoadTask(uri);
            executor.execute(loadItemTask);
        }
        return new ItemBinder() {
            private boolean done = false;

            @Override
            public void setDone(boolean isDone) {
                this.done = isDone;
            }

            @Override
            public void unbind(Uri recyclerKey) {
                removeCallback(callback);
                removeAttachment(recyclerKey);
            }

            @Override
            public boolean isDone() {
                return done;
            }
        };
    }


    /**
     * Runs on the executor thread; every step that touches callbacks, cache or the pending set is
     * posted to mainHandler.
     */
    public class AttachmentLoadTask implements Runnable {
        private final Uri uri;
    
    
        public AttachmentLoadTask(Uri uri) {
            this.uri = uri;
        }
    
    
        @Override
        public void run() {
            // The slideshow starts empty and gains one entry only when a model is built; for
            // example "image/png" goes to createImageModel, while "text/plain" leaves it empty.
            final Slideshow slideshow = (new SlideshowBuilder(context)).build();
            String mimeType = context.getContentResolver().getType(uri);
            MediaPart attachModel = null;
            Throwable loadError = null;
            // A missing type is handled as unsupported, so an empty result is still posted.
            if (mimeType == null) {
                CspLog.d(getTag(), "AttachmentLoadTask mimeType is null");
                mimeType = "";
            }
            // Failures are kept in loadError and passed to the callbacks with the possibly empty
            // slideshow instead of being rethrown.
            try {
                if (mimeType.startsWith("image/")) {
                    attachModel = createImageModel(uri);
                } else if (mimeType.startsWith("audio/")) {
                    attachModel = createAudioModel(uri);
                } else {
                    CspLog.d(getTag(), "AttachmentLoadTask mimeType is not support");
                }
                if (attachModel != null) {
                    ArrayList<MediaPart> mediaParts = new ArrayList<>();
                    mediaParts.add(attachModel);
                    ConversationEntry entry = new ConversationEntry(0, mediaParts);
                    slideshow.add(entry);
                }
            } catch (MmsException mmsException) {
                loadError = mmsException;
                CspLog.e(getTag(), "AttachmentLoadTask mmsException", loadError);
            } catch (Exception exception) {
                loadError = exception;
                CspLog.e(getTag(), "AttachmentLoadTask exception", loadError);
            }
            final Throwable tempError = loadError;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Set<ItemLoadedCallback<Slideshow>> callbacks = callbacksMap.get(uri);
                    if (!callbacksMap.isEmpty()) {
                        ArrayList<ItemLoadedCallback<Slideshow>> callbackCopy = copyCallbacks(callbacks);
                        for (ItemLoadedCallback<Slideshow> callback : callbackCopy) {
                            callback.onItemLoaded(slideshow, tempError);
                        }
                    }
                    // Only a non-empty slideshow is cached, so an unsupported type or a failed
                    // load is tried again on the next request.
                    synchronized (lock) {
                        if (!slideshow.isEmpty()) {
                            cache.put(uri, slideshow);
                        }
                    }
                    CspLog.i(getTag(),
                            "AttachmentLoadTask run end mPendingTaskUris size:"
                                    + mPendingTaskUris.size());
                    // Both entries are cleared last so that a later loadAttachment for this Uri
                    // can queue a fresh task.
                    callbacksMap.remove(uri);
                    mPendingTaskUris.remove(uri);
                }
            });
        }
    }

    @Override
    public String getTag() {
        return "SatelliteAttachmentLoadManager";
    }
}
