/*
 * Copies files behind file-transfer content URIs into a private cache directory and hands back a
 * FileProvider URI for each copy, through one process-wide loader. A loadFileAsync request is
 * answered from cacheMap when its copy still exists. Otherwise it is packed into a Bundle and sent
 * to a worker HandlerThread, whose callback copies the file through resolveUri and posts the
 * result to the main thread. cacheLock serializes map lookups, copies and cache clearing, while
 * instanceLock guards creating and quitting the singleton. loadFiles fills the cache ahead of use,
 * and the clear methods delete cached or expired temporary files.
 */
package app.fileloader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import callback.FileLoadCallback;
import app.file.FileUtils;
import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rcs.RcsUris;
import safe.util.SafeInterfaceUtils;

/**
 * load file into a cache directory and hand back a content uri for it
 */
public class FileLoader {
    private static final String TAG = "RcsAsyncFileLoader";
    private static final Object instanceLock = new Object();
    /**
     * Guards cacheMap and the files in the cache directory, so a lookup, a copy and a clear never
     * interleave.
     */
    private static final Object cacheLock = new Object();
    private static final Uri FILE_TRANS_URI = Uri.parse("content://rcsim/file_trans");
    private static FileLoader instance;
    private Context appContext;
    // map of <hashcode of uri_file, cached path>
    private Map<Integer, File> cacheMap = new HashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler = null;
    private HandlerThread workerThread = null;

    /**
     * Runs on the worker thread and handles only messages with what == 1, as built by
     * loadFileAsync. The copy happens here, off the main thread, and only the callback is posted
     * back.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null || msg.getData() == null || msg.what != 1) {
                return true;
            }

            Bundle data = msg.getData();
            String filePath = data.getString("file_path");
            Uri fileUri = Uri.parse(data.getString("file_uri"));
            int msgId = data.getInt("file_type");
            // If the copy fails, resolveUri returns the original URI, so the callback may receive
            // a URI that is not a cached copy.
            Uri resultUri = resolveUri(appContext, fileUri, filePath);
            // A null callback fails the instanceof check below, so the result is dropped.
            final Serializable callback = SafeInterfaceUtils.getBundleSerializable
                    (data, "call_back");
            mainHandler.post(() -> {
                if (!(callback instanceof FileLoadCallback)) {
                    return;
                }

                // A request without a path, or a URI that could not be resolved, reports nothing.
                if (resultUri != null && filePath != null) {
                    ((FileLoadCallback) callback).onFileLoaded(resultUri, filePath, msgId);
                }
            });
            return true;
        }
    };

    /**
     * A null context falls back to the application's context. Only an application context is kept,
     * so the singleton holds no shorter-lived context. The worker thread starts here and runs
     * until quit.
     */
    private FileLoader(Context context) {
        if (context == null) {
            appContext = MmsApp.getApplication().getApplicationContext();
        } else {
            appContext = context.getApplicationContext();
        }
        workerThread = new HandlerThread(TAG);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), callback);
    }

    /**
     * Deletes only regular files. Security and concurrent-modification failures are logged and
     * return false, which both callers treat as a reason to stop.
     */
    private boolean deleteFile(File file) {
        try {
            return file.isFile() && file.exists() && file.delete();
        } catch (SecurityException se) {
            CspLog.d(TAG, "deleteFile SecurityException");
        } catch (ConcurrentModificationException ce) {
            CspLog.d(TAG, "deleteFile exception");
        }
        return false;
    }

    /**
     * Deletes only files past the one-hour expiry and skips subdirectories. It stops at the first
     * file it cannot delete, leaving the remaining files in place.
     */
    private void clearDirectory(String filePath) {
        File desDir = new File(filePath);
        if (desDir.exists() && desDir.isDirectory()) {
            File[] files = desDir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            int len = files.length;
            for (int i = 0; i < len; i++) {
                File file = files[i];
                if (file != null && file.isFile()) {
                    if (!isExpired(file)) {
                        continue;
                    }
                    if (deleteFile(file)) {
                        continue;
                    }
                    CspLog.d(TAG, "delete file failed");
                    return;
                }
            }
        }
    }

    /**
     * URIs outside the file-transfer provider are not copied: the given path comes back as is and
     * is not recorded in cacheMap. File-transfer URIs are copied afresh and recorded, or yield
     * null on failure.
     */
    private File copyToCache(Context context, Uri uri, String filePath) {
        if (context == null || uri == null || filePath == null) {
            return null;
        }

        if (!uri.toString().startsWith(RcsUris.fileTransContentUri.toString())) {
            return new File(filePath);
        }

        String cacheName;
        // Uses the same key that loadFileAsync computes, the hash of the URI string, an underscore
        // and the path, so a later request for that pair finds this copy.
        Integer cacheKey = (uri.toString() + "_" + filePath).hashCode();
        synchronized (cacheLock) {
            // The copy is named by the cache key and the source's last path segment, so sources
            // that share a file name get their own cache files, and an earlier copy is deleted first.
            cacheName = Integer.toHexString(cacheKey) + "_" + new File(filePath).getName();
            // Integer.toHexString writes a negative key as eight hex digits in two's complement,
            // so the name has no minus sign. For example, key 255 with source a.jpg gives
            // ff_a.jpg.
            File copyFile = new File(getCacheDirectory(context), cacheName);
            if (copyFile.exists()) {
                // A failed delete is only logged, and the copy is still attempted.
                if (!copyFile.delete()) {
                    CspLog.r(TAG, "delete existed file failed");
                }
            }

            if (!FileUtils.copyUriToFile(context, uri, copyFile)) {
                CspLog.r(TAG, "copy file failed");
                return null;
            }

            // Only a copy that is really present gets recorded, so a map entry points at a file
            // that existed when it was added.
            if (copyFile.exists()) {
                CspLog.i(TAG, "getCachedFile, file size=" + copyFile.length());
                cacheMap.put(cacheKey, copyFile);
                return copyFile;
            }
            return null;
        }
    }

    /**
     * Creates the loader on first call. The context given on later calls is ignored.
     */
    public static FileLoader getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new FileLoader(context);
            }
            return instance;
        }
    }

    /**
     * One hour is 60*60*1000 = 3,600,000 ms. A file written 61 minutes ago (3,660,000 ms) is
     * expired, while one exactly an hour old is not. A missing file reports lastModified 0 and so
     * counts as expired.
     */
    private boolean isExpired(File file) {
        long lastModified = file.lastModified();
        long current = System.currentTimeMillis();
        long deltaTime = current - lastModified;

        // cache effective time is one hour
        final long expireTime = 60 * 60 * 1000;
        return deltaTime > expireTime;
    }

    /**
     * Runs on the main thread from a posted runnable. A null callback or URI drops the result.
     */
    private static void dispatchResult(Uri uri, FileLoadCallback callback, String filePath,
            int fileType) {
        if (uri != null && callback != null) {
            callback.onFileLoaded(uri, filePath, fileType);
        }
    }

    /**
     * A null context, a null URI or an empty path returns without any callback.
     */
    public void loadFileAsync(Context context, Uri uri, String filePath, int msgType,
            FileLoadCallback callback) {
        if (context == null || uri == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        synchronized (cacheLock) {
            Integer cacheKey = (uri.toString() + "_" + filePath).hashCode();
            // An entry whose file no longer exists falls through to a fresh copy on the worker.
            if (cacheMap.containsKey(cacheKey)) {
                CspLog.i(TAG, "file already existed in cache map");
                File file = cacheMap.get(cacheKey);
                if (file.exists()) {
                    Uri cacheUri = FileProvider.getUriForFile(context,
                            "com.android.mms.fileprovider", file);
                    // On the main thread with a callback, the result is delivered at once, still
                    // inside cacheLock. From any other thread, or with a null callback, it is
                    // posted instead, and dispatchResult drops a null callback.
                    if (Looper.getMainLooper().getThread().getId() ==
                            Thread.currentThread().getId() && callback != null) {
                        callback.onFileLoaded(cacheUri, filePath, msgType);
                    } else {
                        mainHandler.post(() ->
                                dispatchResult(cacheUri, callback, filePath, msgType));
                    }
                    return;
                }
            }
        }

        // The Bundle keys match those the worker callback reads, and what = 1 is the only code it
        // handles.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        bundle.putString("file_uri", uri.toString());
        bundle.putInt("file_type", msgType);
        bundle.putSerializable("call_back", callback);
        msg.what = 1;
        msg.setData(bundle);
        workerHandler.sendMessage(msg);
    }

    /**
     * Copies the files of the given file messages into the cache ahead of use (a message added to
     * favorites keeps its file that way). The file rows are those of the messages with the given
     * ids in the chat of the given type (1 one-to-one, 2 group). With sync the copies are made on
     * the calling thread (not the main one); otherwise they are queued on the loader's worker.
     */
    public static void loadFiles(Context context, List<Long> msgIds, int chatType, boolean sync) {
        if (context == null || msgIds == null || msgIds.isEmpty()) {
            return;
        }
        // For example, ids [7, 9] in chat type 2 give "chat_type = ? AND msg_id IN (?,?)" with
        // args ["2", "7", "9"].
        StringBuilder selection = new StringBuilder("chat_type = ? AND msg_id IN (");
        String[] args = new String[msgIds.size() + 1];
        args[0] = String.valueOf(chatType);
        for (int i = 0; i < msgIds.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(msgIds.get(i));
        }
        selection.append(')');
        FileLoader loader = getInstance(context);
        try (Cursor cursor = context.getContentResolver().query(FILE_TRANS_URI,
                new String[] {BaseColumns._ID, "file_content"}, selection.toString(), args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long fileTransId = cursor.getLong(0);
                String filePath = cursor.getString(1);
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                // Appending the row id gives the file-transfer URI that copyToCache accepts for
                // copying.
                Uri uri = ContentUris.withAppendedId(RcsUris.fileTransContentUri, fileTransId);
                // The sync path always makes a fresh copy, even if one is cached. The async path
                // checks cacheMap first and passes chatType as the message type with no callback,
                // so it only fills the cache.
                if (sync) {
                    loader.copyToCache(context, uri, filePath);
                } else {
                    loader.loadFileAsync(context, uri, filePath, chatType, null);
                }
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            // Query failures are logged and swallowed, so the caller gets no signal that nothing
            // was cached.
            CspLog.w(TAG, "loadFiles: query failed");
        }
    }

    /**
     * clear the file cache for the load file
     *
     * @param context  Context
     */
    public void clearFileCache(Context context) {
        if (context == null) {
            return;
        }
        CspLog.i(TAG, "clearFileCache called now");
        synchronized (cacheLock) {
            // The map is emptied before any file is deleted, all under cacheLock. Deletion stops
            // at the first regular file that cannot be removed.
            cacheMap.clear();
            File cacheDir = getCacheDirectory(context);
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    File file = files[i];
                    if (file != null && file.isFile()) {
                        if (!deleteFile(files[i])) {
                            return;
                        }
                    }
                }
            }
        }
    }

    public void clearTempFiles(Context context) {
        if (context == null) {
            return;
        }
        File dataDir = context.getDataDir();
        if (dataDir == null) {
            return;
        }
        // Clear the ".sendVcard" directory
        clearDirectory(dataDir.getPath() + File.separator +
                "files" + File.separator + ".sendVcard");

        // If the external files directory is unavailable, only the directory above gets cleaned.
        File externalDataDir = context.getExternalFilesDir("RCS");
        if (externalDataDir == null) {
            return;
        }
        clearDirectory(externalDataDir.getPath() + File.separator + ".images");
        clearDirectory(externalDataDir.getPath() + File.separator + ".videos");
        clearDirectory(externalDataDir.getPath() + File.separator + ".recordings");
        clearDirectory(externalDataDir.getPath() + File.separator + ".forwardMmsFile");
    }

    /**
     * When copyToCache returns a file, it is exposed through the app's FileProvider authority.
     * Otherwise the original URI is returned unchanged.
     */
    public Uri resolveUri(Context context, Uri uri, String filePath) {
        File copyFile = copyToCache(context, uri, filePath);
        if (copyFile != null) {
            return FileProvider.getUriForFile(context, "com.android.mms.fileprovider", copyFile);
        }
        return uri;
    }

    /**
     * Creates .viewFileCache under the app cache directory on first use. With no context, or when
     * mkdir fails, a fixed path is returned instead, and it is not created here.
     */
    public File getCacheDirectory(Context context) {
        if (context == null) {
            return new File("/storage/emulated/0/Android/data/com.example.mms/cache/.viewFileCache");
        }
        File file = new File(context.getCacheDir(), ".viewFileCache");
        if (!file.exists()) {
            if (!file.mkdir()) {
                return new File("/storage/emulated/0/Android/data/com.example.mms/cache/.viewFileCache");
            }
        }
        return file;
    }

    /**
     * quitSafely lets already-due messages finish. Clearing the instance makes the next
     * getInstance build a new loader with its own worker thread.
     */
    public void quit() {
        CspLog.i(TAG, "quit");
        synchronized (instanceLock) {
            if (workerThread != null) {
                workerThread.quitSafely();
                workerThread = null;
            }
            instance = null;
        }
    }
}
