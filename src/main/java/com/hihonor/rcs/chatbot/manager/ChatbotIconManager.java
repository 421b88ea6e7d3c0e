/*
 * Loads chatbot avatar icons by URL and keeps their round drawables in a process-wide LRU cache,
 * with separate entries for the large and small variant of each URL. setChatbotIcon answers from
 * the cache when it can; otherwise it registers the caller's callback under the URL and, unless a
 * load for that URL is already pending, queues a DownLoadIconRunnable on the background executor.
 * The runnable tries bytes already held in the cache entry, then a file in the app's external icon
 * directory named from a value derived from the URL, then the network. It decodes the bytes into a
 * round drawable, caches it and fires the URL's registered callbacks once. The cache, the loading
 * set and the callback map are created lazily by initChatbotIconCache, so setChatbotIcon must run
 * before any helper that touches the callback map.
 */
package com.hihonor.rcs.chatbot.manager;

import localsearch.BackgroundExecutor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.MessagingManager;
import com.hihonor.mms.util.ValidCheckUtils;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.rcs.chatbot.util.HttpUtils;
import com.hihonor.rcs.chatbot.util.IconLoadedCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.file.FileUtils;
import app.rcs3.FeatureFlags;

/**
 * this class store round drawable and icon
 *
 */
public class ChatbotIconManager {
    /**
     * Appended to the cache key for the large variant, so "u" and "u-1001" are separate entries
     * for the same URL.
     */
    private static final int CACHE_FROMO_DETAIL_FRAGMENT = 1001;

    /**
     * Read chunk size of 5120 bytes.
     */
    private static final int IO_READ_BUFFER_SIZE = 5 * 1024;
    private static final int IO_READ_END = -1;
    private static final String EQUAL_STR = "=";
    private static final String MARK_STR = "?";
    private static final String ICON_TYPE = ".png";

    private static final String TAG = "ChatbotIconManager";
    /**
     * LruCache counts entries unless sizeOf is overridden, so this holds up to 100 icons.
     */
    private static final int CHATBOT_ICON_CACHE_DEFAULT_LENGTH = 100;

    /**
     * Guards only the lazy creation of the three shared collections below.
     */
    private static final Object CACHE_LOCK = new Object();
    private static LruCache<String, ContactDrawable> sChatbotIconCache;
    /**
     * Callbacks waiting for each URL; notifyListener removes a URL's whole set when it fires.
     */
    private static Map<String, CopyOnWriteArraySet<IconLoadedCallback>> sIconLoadCallback;
    /**
     * URLs whose load is queued or running, so repeated requests for one URL share a single
     * runnable.
     */
    private static CopyOnWriteArraySet<String> sDownLoadingList;

    /**
     * Shared zero-length sentinel meaning "no data"; loadAvatarFromByteData compares against it by
     * identity, not by length.
     */
    private static byte[] sEmptyAvatar = new byte[0];

    private ChatbotIconManager() {
    }

    /**
     * Cache entry holding the raw image bytes and the decoded round drawable; either field may
     * still be null.
     */
    private static class ContactDrawable {
        private byte[] mOrgData = null;
        private Drawable mRoundDrawable = null;
    }

    private static class DownLoadIconRunnable implements Runnable {
        private String mDownLoadUrl;
        private boolean mIsBigPhoto;

        DownLoadIconRunnable(String iconUrl, boolean isBigPhoto) {
            this.mDownLoadUrl = iconUrl;
            this.mIsBigPhoto = isBigPhoto;
        }

        @Override
        public void run() {
            // A URL with no path separator is rejected before any lookup; waiting callbacks still
            // get null and the loading flag is cleared so a later request can retry.
            if (TextUtils.isEmpty(mDownLoadUrl) || !mDownLoadUrl.contains(File.separator)) {
                removeUrlFromLoading(this.mDownLoadUrl);
                notifyListener(null, mDownLoadUrl, mIsBigPhoto);
                return;
            }
            // The cached entry is reused so its bytes can skip the file and network steps and its
            // object is updated in place.
            ContactDrawable drawable = getDrawableFromCache(mDownLoadUrl, mIsBigPhoto).orElse(null);
            byte[] avatarData = sEmptyAvatar;
            if (drawable == null) {
                drawable = new ContactDrawable();
            } else if (drawable.mOrgData != null) {
                CspLog.debug(TAG, "avatar data is valid. use existing");
                avatarData = drawable.mOrgData;
            } else {
                CspLog.debug(TAG, "avatar data is invalid");
            }
            CspLog.i(TAG, "get local path avatarData=" + (avatarData == null ? null : avatarData.length));

            // Cache had no bytes, so fall back to the icon file stored locally for this URL.
            if (avatarData == null || avatarData.length == 0) {
                //GetLocalPath
                avatarData = loadAvatarFromLocalPath(mDownLoadUrl);
            }
            CspLog.i(TAG, "get net avatarData=" + (avatarData == null ? null : avatarData.length));

            // Still no bytes, so fetch from the network, passing the same directory and file name
            // the local lookup used.
            if (avatarData == null || avatarData.length == 0) {
                String imageName = getChatbotIconName(ChatbotUtils.getEncryValue(mDownLoadUrl));
                avatarData = HttpUtils.getBytesFromNet(mDownLoadUrl, getChatBotPath(), imageName).orElse(null);
            }
            // Cleared before decoding, so from here a new setChatbotIcon for this URL queues a
            // fresh runnable.
            removeUrlFromLoading(this.mDownLoadUrl);
            CspLog.i(TAG, "end get net avatarData=" + (avatarData == null ? null : avatarData.length));

            // True when the bytes came from the cache entry itself or match it exactly; with a
            // drawable already built, decoding is skipped.
            boolean isSameImg = (avatarData != null && Arrays.equals(avatarData, drawable.mOrgData));
            if (isSameImg) {
                if (drawable.mRoundDrawable != null) {
                    ChatbotIconManager.addToChatbotIconCache(mDownLoadUrl, drawable, mIsBigPhoto);
                    notifyListener(drawable.mRoundDrawable, mDownLoadUrl, mIsBigPhoto);
                    return;
                }
            } else {
                drawable.mOrgData = avatarData;
            }

            // Reached when the bytes changed or no drawable exists yet; decodes, caches and
            // returns null on failure, which is still passed to the callbacks.
            Drawable drawableResult = loadAvatarFromByteData(
                    mDownLoadUrl, avatarData, drawable, mIsBigPhoto);
            notifyListener(drawableResult, mDownLoadUrl, mIsBigPhoto);
        }
    }

    /**
     * set icon.
     */
    public static void setChatbotIcon(String url, boolean isBigPhoto,
                                         Drawable drawable, IconLoadedCallback listener) {
        // Without a URL or callback there is nothing to report to, so no load is started.
        if (TextUtils.isEmpty(url) || listener == null) {
            return;
        }
        // Must precede addCallbackToMap, which assumes the callback map exists.
        initChatbotIconCache();
        ContactDrawable contactDrawable = getDrawableFromCache(url, isBigPhoto).orElse(null);
        Drawable oldDrawable = contactDrawable != null ? contactDrawable.mRoundDrawable : null;
        // A cached drawable is delivered at once and no callback is registered or download
        // started.
        if (oldDrawable != null) {
            listener.onItemLoaded(oldDrawable, url, isBigPhoto);
            return;
        }
        // The caller's placeholder is reported now; the same callback may be called again with the
        // loaded icon.
        if (drawable != null) {
            listener.onItemLoaded(drawable, url, isBigPhoto);
        } else {
            CspLog.i(TAG, "not callback default icon, wait downloading success");
        }
        // With the feature off, only the placeholder is ever delivered.
        if (!FeatureFlags.isEnabled()) {
            return;
        }
        // Registered before the loading check, so a caller arriving while a load runs is notified
        // by that load.
        addCallbackToMap(url, listener);
        if (isUrlLoading(url)) {
            CspLog.debug(TAG, "return this icon is downloading");
            return;
        }
        addUrlToLoadingList(url);
        BackgroundExecutor.execute(new DownLoadIconRunnable(url, isBigPhoto));
    }

    /**
     * get icon drawable.
     */
    public static Optional<Drawable> getIconDrawableFromCache(String url, boolean isBigPhoto) {
        // Before the first setChatbotIcon the cache does not exist, so this returns empty.
        if (sChatbotIconCache == null) {
            return Optional.empty();
        }
        ContactDrawable contactDrawable = getDrawableFromCache(url, isBigPhoto).orElse(null);
        if (contactDrawable != null && contactDrawable.mRoundDrawable != null) {
            return Optional.ofNullable(contactDrawable.mRoundDrawable);
        }

        return Optional.empty();
    }

    /**
     * get icon standard Path .
     */
    public static String getIconPathFromDir(String path) {
        // Same separator rule the runnable applies; rejected paths give an empty string.
        if (TextUtils.isEmpty(path) || !path.contains(File.separator)) {
            CspLog.debug(TAG, "getIconPathFromDir is null or not contain " + File.separator);
            return "";
        }
        // The name is empty when ChatbotUtils rejects it, leaving just the directory and a
        // trailing separator.
        String iconName = getChatbotIconName(ChatbotUtils.getEncryValue(path));
        return getChatBotPath() + File.separator + iconName;
    }

    private static String getIconKey(String iconUrl, boolean isBigPhoto) {
        return isBigPhoto ? iconUrl + "-" + CACHE_FROMO_DETAIL_FRAGMENT : iconUrl;
    }

    private static Optional<ContactDrawable> getDrawableFromCache(String key, boolean isBigPhoto) {
        if (sChatbotIconCache != null) {
            return Optional.ofNullable(sChatbotIconCache.get(getIconKey(key, isBigPhoto)));
        }
        return Optional.empty();
    }

    private static void addToChatbotIconCache(String key, ContactDrawable contact,
            boolean isBigPhoto) {
        // Null entries are never stored, so a failed decode adds no new entry.
        if (TextUtils.isEmpty(key) || contact == null) {
            return;
        }
        if (sChatbotIconCache != null) {
            sChatbotIconCache.put(getIconKey(key, isBigPhoto), contact);
        }
    }

    /**
     * Each collection is created once; later calls find them non-null and do nothing.
     */
    private static void initChatbotIconCache() {
        synchronized (CACHE_LOCK) {
            if (sChatbotIconCache == null) {
                sChatbotIconCache = new LruCache<>(CHATBOT_ICON_CACHE_DEFAULT_LENGTH);
            }
            if (sDownLoadingList == null) {
                sDownLoadingList = new CopyOnWriteArraySet<>();
            }
            if (sIconLoadCallback == null) {
                sIconLoadCallback = new ConcurrentHashMap<>();
            }
        }
    }

    private static byte[] loadAvatarFromLocalPath(String path) {
        byte[] avatarData = sEmptyAvatar;
        String localposition = getIconPathFromDir(path);
        // A missing or invalid file yields the sentinel, which sends the runnable on to the
        // network.
        if (!ValidCheckUtils.isValidFile(localposition)) {
            return avatarData;
        }
        //load avatar data
        avatarData = loadAvatarDataFromPath(localposition);
        return avatarData;
    }

    private static byte[] loadAvatarDataFromPath(String avatarDataPath) {
        //load avatar data
        if (TextUtils.isEmpty(avatarDataPath)) {
            return sEmptyAvatar;
        }

        byte[] getData = sEmptyAvatar;
        Uri uri = Uri.fromFile(new File(avatarDataPath));
        // Both streams are closed by try-with-resources, also when reading fails.
        try (InputStream inputStream = getInputStream(uri);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            if (inputStream != null) {
                byte[] buffer = new byte[IO_READ_BUFFER_SIZE];
                int len;
                while (IO_READ_END != (len = inputStream.read(buffer))) {
                    bos.write(buffer, 0, len);
                }
                getData = bos.toByteArray();
                CspLog.i(TAG, "avatar 1 data len: =" + getData.length);
            } else {
                CspLog.i(TAG, "avatar 1 Stream is Empty");
            }
        } catch (IOException e) {
            CspLog.error(TAG, "loadAvatarData fail IOException.");
            // An unreadable file is deleted so the next load goes to the network; getData is
            // returned unchanged.
            FileUtils.deleteFile(avatarDataPath);
        }
        return getData;
    }

    private static InputStream getInputStream(Uri uri) throws IOException {
        Context context = MmsApp.getApplication().getApplicationContext();
        // The file URI is opened through the ContentResolver; a null descriptor gives a null
        // stream, handled by the caller.
        AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        return fd != null ? fd.createInputStream() : null;
    }

    private static Drawable loadAvatarFromByteData(String url,
            byte[] rawData, ContactDrawable drawable, boolean isBigPhoto) {
        Drawable roundAvatarDrawable = null;
        // Null or the sentinel means nothing to decode; drawable is set to null so no entry is
        // cached and null is returned.
        if (rawData != null && (rawData != sEmptyAvatar)) {
            try {
                CspLog.debug(TAG, "avatar data len = " + rawData.length);
                //decode bitmap from data
                Bitmap avatarBitmap = BitmapFactory.decodeByteArray(
                        rawData, 0, rawData.length);
                if (avatarBitmap != null) {
                    drawable.mRoundDrawable = MessagingManager.createRoundDrawable(
                                MmsApp.getApplication().getApplicationContext(),
                                    avatarBitmap, false);
                    roundAvatarDrawable = drawable.mRoundDrawable;
                    avatarBitmap.recycle();
                } else {
                    CspLog.error(TAG, "can't decode bitmap from data");
                }
            } catch (OutOfMemoryError e) {
                CspLog.error(TAG, "decodeByteArray has memory error.");
                // Nulling the entry makes addToChatbotIconCache skip it after a decode failure.
                drawable = null;
            } catch (IllegalArgumentException e) {
                CspLog.error(TAG, "decodeByteArray has an IllegalArgumentException");
                drawable = null;
            }
        } else {
            drawable = null;
        }

        addToChatbotIconCache(url, drawable, isBigPhoto);
        return roundAvatarDrawable;
    }

    private static void addCallbackToMap(String url, IconLoadedCallback callback) {
        // compute runs atomically per key, so two concurrent registrations for one URL both end up
        // in the set.
        sIconLoadCallback.compute(url, (key, callbacks) -> {
            if (callbacks == null) {
                callbacks = new CopyOnWriteArraySet<>();
            }
            callbacks.add(callback);
            return callbacks;
        });
    }

    private static void addUrlToLoadingList(String url) {
        if (sDownLoadingList != null) {
            sDownLoadingList.add(url);
        }
    }

    private static boolean isUrlLoading(String url) {
        if (sDownLoadingList != null) {
            return sDownLoadingList.contains(url);
        }
        return false;
    }

    private static void removeUrlFromLoading(String url) {
        if (sDownLoadingList != null) {
            sDownLoadingList.remove(url);
        }
    }

    private static void notifyListener(Drawable roundDrawable, String url, boolean isBigPhoto) {
        // remove hands the set to a single caller, so each registered set is notified at most once
        // even if two runs finish together.
        CopyOnWriteArraySet<IconLoadedCallback> callbacks = sIconLoadCallback.remove(url);
        if (callbacks == null) {
            return;
        }
        try {
            for (IconLoadedCallback iconLoadedCallback : callbacks) {
                if (iconLoadedCallback != null) {
                    iconLoadedCallback.onItemLoaded(roundDrawable, url, isBigPhoto);
                } else {
                    // CopyOnWriteArraySet iterates over a snapshot, so removing an element inside
                    // the loop is allowed.
                    callbacks.remove(iconLoadedCallback);
                }
            }
        } catch (ConcurrentModificationException e) {
            CspLog.error(TAG, "notifyListener: error");
        }
        // Callbacks fire once. The set was taken out of the map above, so a later load needs new
        // registrations.
        callbacks.clear();
    }

    /**
     * Returns an empty name when ChatbotUtils.isValidName rejects the name with ".png" appended.
     */
    private static String getChatbotIconName(String md5Name) {
        String iconName = md5Name + ICON_TYPE;
        if (!ChatbotUtils.isValidName(iconName)) {
            iconName = "";
        }
        return iconName;
    }

    private static String getChatBotPath() {
        // Gives the app's external RCS directory followed by .cache/.chatbot/.nomedia/ICON, using
        // the platform separator.
        String iconPath = FileUtils.getExternalSubDirPath(
                            MmsApp.getApplication().getApplicationContext(), "RCS")
                            + File.separator + ".cache" + File.separator + ".chatbot"
                            + File.separator + ".nomedia" + File.separator + "ICON";
        return iconPath;
    }
}
