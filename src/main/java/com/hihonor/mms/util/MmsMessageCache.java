/*
 * Caches per-message layout data for MMS, keyed by message id: a result code derived from the
 * media type, plus the pixel size and shape class of a leading image or video. Entries are built
 * from loaded PDUs. preloadCache builds them in bulk from a recent-messages query, and loadMessage
 * builds one at a time. getEntryOrRequest returns a cached entry or, on a miss, posts message 128
 * to the main handler and returns null. One shared instance is created lazily from the application
 * context, and calling init replaces it.
 */
package com.hihonor.mms.util;

import localsearch.QueryUtils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.provider.Telephony.Mms;
import android.util.LongSparseArray;

import com.android.mms.MmsApp;
import com.android.mms.ui.LayoutUtils;
import com.android.mms.util.PduLoader;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MmsPlatformUtil.MmsViewSize;

import model.Slideshow;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Optional;

public class MmsMessageCache {
    private static final String TAG = "RcsMmsMessageCache";

    /**
     * Calling init overwrites this instance, which discards every entry cached so far.
     */
    private static MmsMessageCache instance = null;

    private Context context;
    /**
     * Filled by loadRecentMessages and loadMessage, read by getEntry and getEntryOrRequest; a
     * later put for the same id replaces the earlier entry.
     */
    private LongSparseArray<MessageCacheEntry> entries;

    /**
     * The order matters because loadRecentMessages reads the id at index 0 and the thread id at
     * index 1.
     */
    private static final String[] CACHE_COLUMNS = {Mms._ID, Mms.THREAD_ID};

    /**
     * Width and height stay zero and the shape stays unknown until setSize accepts positive
     * dimensions. resultCode starts at 1000 and keeps that value unless classifyResult runs.
     */
    public class MessageCacheEntry {
        int width;
        int height;
        int resultCode;
        MmsViewSize viewSizeType;
        long threadId;
        long msgId;

        MessageCacheEntry(long messageId, long threadId) {
            viewSizeType = MmsViewSize.MMS_VIEW_SIZE_UNKNOW;
            resultCode = 1000;
            this.msgId = messageId;
            this.threadId = threadId;
        }

        public MmsViewSize getViewSizeType() {
            return viewSizeType;
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * Returns height over width, so 400x300 gives 0.75. When either side is zero, as before
         * setSize has accepted a size, it returns 1 instead of dividing by zero.
         */
        public float getAspectRatio() {
            if (width == 0 || height == 0) {
                return 1f;
            }

            return (float) height / width;
        }

        // Maps the media type of the message to a result code
        public void classifyResult(int mediaType, boolean fromSlideShow, Slideshow slideshow) {
            // Types 5 and 6 share one code and types 1 and 2 share another. Type 0 shares 1004
            // with non-playable type 3 and with type 4 when there is no leading media. Any
            // unlisted type gets 1005.
            switch (mediaType) {
                case 5:
                case 6:
                    resultCode = 1001;
                    break;
                case 3:
                    // DRM info is taken from the first slide's media only when the slideshow, that
                    // slide and its media all exist; otherwise null is passed to isDrmPlayable.
                    if (LayoutUtils.isDrmPlayable(slideshow != null && slideshow.get(0) != null
                            && slideshow.get(0).hasMedia() ? slideshow.get(0).getMedia().getDrmInfo() : null)) {
                        resultCode = 1003;
                    } else {
                        resultCode = 1004;
                    }
                    break;
                case 4:
                    if (fromSlideShow) {
                        resultCode = 1005;
                    } else {
                        resultCode = 1004;
                    }
                    break;
                case 1:
                case 2:
                    resultCode = 1002;
                    break;
                case 0:
                    resultCode = 1004;
                    break;
                default:
                    resultCode = 1005;
                    break;
            }
        }

        /**
         * A zero or negative side leaves the previous size and shape untouched. For example,
         * 800x600 sets WIDTH_MORE_THAN_HEIGHT and 600x600 sets WIDTH_SAME_AS_HEIGHT.
         */
        public void setSize(int width, int height) {
            if (width > 0 && height > 0) {
                this.width = width;
                this.height = height;
                if (width == height) {
                    viewSizeType = MmsViewSize.MMS_VIEW_SIZE_IMAGE_WIDTH_SAME_AS_HEIGHT;
                } else if (width > height) {
                    viewSizeType = MmsViewSize.MMS_VIEW_SIZE_IMAGE_WIDTH_MORE_THAN_HEIGHT;
                } else {
                    viewSizeType = MmsViewSize.MMS_VIEW_SIZE_IMAGE_WIDTH_LESS_THAN_HEIGHT;
                }
            }
        }
    }

    /**
     * Starts with an empty cache; nothing is loaded until preloadCache or loadMessage runs.
     */
    MmsMessageCache(Context context) {
        this.context = context;
        entries = new LongSparseArray<MessageCacheEntry>();
    }

    /**
     * Creates the instance from the application context on first use only.
     */
    public static MmsMessageCache getInstance() {
        if (instance == null) {
            init(MmsApp.getApplication().getApplicationContext());
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new MmsMessageCache(context);
    }

    /**
     * Every non-draft row from the recent-messages URI is loaded as a PDU, and an entry is cached
     * only when the PDU has a slideshow. An exception ends the loop, so rows already handled stay
     * cached and later rows are skipped. The cursor is closed in every path after a successful
     * query.
     */
    private void loadRecentMessages() {
        long msgId;
        long threadId;
        Uri uri;
        String selection = Mms.MESSAGE_BOX + " != " + Mms.MESSAGE_BOX_DRAFTS;
        Uri CLOUD_GETRECENTELY_MMS_URI = Uri.parse("content://mms/get_recently_for_cache");
        Cursor cursor = QueryUtils.query(context, CLOUD_GETRECENTELY_MMS_URI, CACHE_COLUMNS, selection, null, null);
        if (cursor == null) {
            CspLog.d(TAG, "loadMmsMessageCache query mms cursor is null");
            return;
        }
        try {
            while (cursor.moveToNext()) {
                msgId = cursor.getLong(0);
                threadId = cursor.getLong(1);
                uri = ContentUris.withAppendedId(Mms.CONTENT_URI, msgId);
                PduLoader.LoadedPdu pduLoaded = MmsApp.getApplication().getPduLoaderManager()
                        .loadPdu(uri, true);
                if (pduLoaded != null && pduLoaded.getSlideshow() != null) {
                    // Replaces any entry already cached for this id.
                    entries.put(msgId, buildCacheEntry(msgId, threadId, pduLoaded));
                }
            }
        } catch (SQLException se) {
            CspLog.d(TAG, "loadMmsMessageCache method happens error");
        } catch (IllegalArgumentException iae) {
            CspLog.d(TAG, "loadMmsMessageCache params of method happens error");
        } catch (Exception e) {
            CspLog.d(TAG, "loadMmsMessageCache exception");
        } finally {
            cursor.close();
        }
        CspLog.log(TAG, " loadMmsMessageCache finished, cache size = " + entries.size());
    }

    /**
     * Classifies the media type first. For type 1 it measures the first slide's image, and for
     * type 2 the first slide's video thumbnail, to set the size. Other types keep the unknown
     * shape.
     */
    private MessageCacheEntry buildCacheEntry(long msgId, long threadId, PduLoader.LoadedPdu pduLoaded) {
        MmsMessageCache.MessageCacheEntry entry = new
                MmsMessageCache.MessageCacheEntry(msgId, threadId);
        MultimediaMessagePdu msg = null;
        try {
            msg = (MultimediaMessagePdu) pduLoaded.getPdu();
        } catch (ClassCastException e) {
            CspLog.d(TAG, "type from GenericPdu to MultimediaMessagePdu happens error");
            // A PDU that is not a multimedia PDU yields an entry that still holds code 1000 and an
            // unknown size.
            return entry;
        }
        Slideshow slideshow = pduLoaded.getSlideshow();
        int mediaType = LayoutUtils.getMediaType(slideshow, msg);
        entry.classifyResult(mediaType, MessageSizeUtils.hasLeadingMedia(slideshow), slideshow);
        if (mediaType == 1) {
            Optional<Bitmap> bitmap = decodeBitmap(slideshow.get(0).getImage().getUri());
            if (bitmap.isPresent()) {
                Bitmap rawImage = bitmap.get();
                entry.setSize(rawImage.getWidth(), rawImage.getHeight());
                // The bitmap is only needed for its dimensions, so it is released right away.
                rawImage.recycle();
            }
        } else if (mediaType == 2) {
            Bitmap rawImage = LayoutUtils.getVideoThumbnail(context, slideshow.get(0).getVideo().getUri());
            if (rawImage != null) {
                entry.setSize(rawImage.getWidth(), rawImage.getHeight());
                rawImage.recycle();
            }
        }

        return entry;
    }

    /**
     * Decodes the whole image in ARGB_8888 only to read its size. It returns empty when the stream
     * cannot be found, when an argument is rejected, or when decoding gives null. The stream is
     * handed to closeQuietly in the finally block.
     */
    private Optional<Bitmap> decodeBitmap(Uri uri) {
        Bitmap theOriginal;
        InputStream istream = null;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            istream = context.getContentResolver().openInputStream(uri);
            o.inJustDecodeBounds = false;
            theOriginal = BitmapFactory.decodeStream(istream, null, o);
            return (theOriginal == null) ? Optional.empty() : Optional
                    .ofNullable(theOriginal);
        } catch (FileNotFoundException io) {
            CspLog.d(TAG, "onDecodeOriginal method happens error");
            return Optional.empty();
        } catch (IllegalArgumentException iae) {
            CspLog.d(TAG, "onDecodeOriginal params of method happens error");
            return Optional.empty();
        } finally {
            ActivityLauncher.closeQuietly(istream);
        }
    }

    /**
     * Returns null on a miss and never triggers any loading.
     */
    public MessageCacheEntry getEntry(long msgId) {
        return entries.get(msgId);
    }

    /**
     * On a miss it posts a message with what 128, the URI as obj and the id under message_id, then
     * returns null, so callers must handle null.
     */
    public MessageCacheEntry getEntryOrRequest(long msgId, Uri uri) {
        MessageCacheEntry entry = entries.get(msgId);
        if (entry == null) {
            Message msg = Message.obtain();
            msg.what = 128;
            msg.obj = uri;
            msg.getData().putLong("message_id", msgId);
            MainHandler.getHandler().sendMessage(msg);
        }
        return entry;
    }

    /**
     * Builds and caches one message's entry synchronously, replacing any existing entry. Id -1 and
     * PDUs without a slideshow are ignored.
     */
    public void loadMessage(long msgId, Uri uri) {
        if (msgId == -1) {
            CspLog.d(TAG, "loadMmsMessageCache but msgId = -1");
            return;
        }
        PduLoader.LoadedPdu pduLoaded = MmsApp.getApplication().getPduLoaderManager().loadPdu(uri, true);
        if (pduLoaded == null || pduLoaded.getSlideshow() == null) {
            CspLog.d(TAG, "loadMmsMessageCache pduLoaded is null or " +
                    "pduLoaded.mSlideshow is null");
            return;
        }

        // Thread id is stored as 0 because this path is given none.
        entries.put(msgId, buildCacheEntry(msgId, 0, pduLoaded));
    }

    /**
     * Runs the whole query and every PDU load on the calling thread.
     */
    public void preloadCache() {
        loadRecentMessages();
    }
}
