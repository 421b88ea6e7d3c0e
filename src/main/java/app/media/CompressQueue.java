/*
 * Runs queued video compression tasks one at a time on one background HandlerThread owned by a
 * lazily created singleton. enqueue adds a task, skipping one whose id and type are already
 * queued, and posts a shared runnable that works on the head task. If a content provider records a
 * reusable compressed file for it, that path is reported at once; otherwise VideoCompressor runs
 * with a listener that forwards start, progress and result to the task's own handler as messages.
 * The head task leaves the queue only through finishCurrent or cancel. The static queue and
 * runnable are guarded by queueLock.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.video.VideoCompressor;

/**
 * Queues video compression tasks and runs them one at a time on a background handler.
 */
public class CompressQueue {
    private static final Object instanceLock = new Object();
    private static CompressQueue instance;
    private static final Object queueLock = new Object();
    /**
     * The head entry is the task being worked on. It stays here during compression and is removed
     * only by finishCurrent or cancel.
     */
    private static ArrayList<CompressTask> queue = new ArrayList<>();
    /**
     * Set while a pass over the queue is scheduled or running. schedulePost returns early while it
     * is set, so later enqueues never post a second runnable. finishCurrent and cancel repost this
     * same instance, and removeCallbacks removes it by identity. It is cleared once the queue is
     * found empty.
     */
    private static Runnable processRunnable = null;
    /**
     * Stays null if the thread has no looper; every post below checks for this and is skipped, so
     * no task would run.
     */
    private Handler handler;

    private CompressQueue() {
        HandlerThread handlerThread =
                new HandlerThread("Task_handler", 1);
        handlerThread.start();
        if (handlerThread.getLooper() != null) {
            handler = new Handler(handlerThread.getLooper());
        }
    }

    private static void schedulePost() {
        synchronized (queueLock) {
            if (processRunnable != null) {
                return;
            }
            processRunnable = () -> processNext();
            if (getHandler() != null) {
                getHandler().postDelayed(processRunnable, 0);
            }
        }
    }

    /**
     * Runs on the handler thread. If the head task is still queued after startCompression, the
     * runnable stays set and the queue waits for finishCurrent or cancel to move on.
     */
    private static void processNext() {
        startCompression();
        synchronized (queueLock) {
            if (queue.isEmpty()) {
                if (getHandler() != null) {
                    getHandler().removeCallbacks(processRunnable);
                }
                processRunnable = null;
            }
        }
    }

    private static void startCompression() {
        synchronized (queueLock) {
            if (queue.isEmpty()) {
                return;
            }
            // The head is read but not removed, so the queue advances only when finishCurrent or
            // cancel is called.
            CompressTask task = queue.get(0);
            String path = queryCachedCompressedPath(task);
            // A reusable compressed file is sent as message 3 with its path in obj, and no
            // compression starts for this task.
            if (!TextUtils.isEmpty(path)) {
                Message msg = task.handler.obtainMessage(3);
                msg.obj = path;
                msg.sendToTarget();
                return;
            }
            try {
                LogUtils.logInfo("RcseCompressUtil", "start video compress");
                // Set before compress so that a cancel arriving while compressing marks the task
                // cancelled, which isCancelled then reports.
                task.running = true;
                VideoCompressor.compress(task.sourcePath, task.filePath,
                        task.uri, task.maxBytes, new CompressCallback(task), task.context);
            } catch (IllegalThreadStateException ex) {
                // Reported as a compression that finished without a result, message 2 with no
                // path, so the caller learns of it and its finishCurrent moves the queue on.
                LogUtils.logWarn("RcseCompressUtil", "Video Compress Error!");
                new CompressCallback(task).onFinished(null, null);
            }
        }
    }

    /**
     * Drops the head task. If nothing is left, the runnable is removed and cleared; otherwise it
     * is reposted. Example: with A and B queued, finishCurrent removes A and posts processNext,
     * which starts B.
     */
    public static void finishCurrent() {
        synchronized (queueLock) {
            if (queue.isEmpty()) {
                return;
            }
            queue.remove(0);
            if (queue.isEmpty()) {
                if (getHandler() != null) {
                    getHandler().removeCallbacks(processRunnable);
                }
                processRunnable = null;
            } else {
                if (getHandler() != null) {
                    getHandler().postDelayed(processRunnable, 0);
                }
            }
        }
    }

    /**
     * A queued task with the same id and type causes the new one to be ignored, even if its other
     * fields differ. schedulePost runs after the lock is released and takes queueLock itself.
     */
    public static void enqueue(CompressTask task) {
        synchronized (queueLock) {
            if (containsTask(task.id, task.type)) {
                return;
            }
            queue.add(task);
        }
        schedulePost();
    }

    /**
     * Matches on id and type, the same key enqueue uses to skip duplicates.
     */
    public static void cancel(long id, int type) {
        synchronized (queueLock) {
            for (Iterator<CompressTask> it = queue.iterator(); it.hasNext(); ) {
                CompressTask task = it.next();
                if (task.id == id && task.type == type) {
                    it.remove();
                    // Every matching task is removed. Only one whose compression was started is
                    // flagged cancelled, which isCancelled exposes to the compressor. The runnable
                    // is then reposted so the next task starts; a match that has not started is
                    // only removed.
                    if (task.running) {
                        task.cancelled = true;
                        if (getHandler() != null) {
                            getHandler().postDelayed(processRunnable, 0);
                        }
                    }
                }
            }
        }
    }

    private static boolean containsTask(long id, int type) {
        synchronized (queueLock) {
            for (CompressTask task : queue) {
                if (task.id == id && task.type == type) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Creates the singleton on demand and logs a warning when it had to. initInstance repeats the
     * null check under the same lock, so only one instance is made.
     */
    public static CompressQueue getInstance() {
        synchronized (instanceLock) {
            if (null == instance) {
                initInstance();
                LogUtils.logWarn("RcseCompressUtil", "getInst with sInstance not initialized");
            }
            return instance;
        }
    }

    private static void initInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CompressQueue();
            }
        }
    }

    /**
     * Goes through getInstance, so the first call creates the singleton and its thread.
     */
    private static Handler getHandler() {
        return getInstance().handler;
    }

    /**
     * Finds the provider row keyed by the task's target path. It returns that row's compressed
     * path only when Md5Utils finds the stored checksum equal to the source's and the compressed
     * file exists; such a hit also stores the current time in milliseconds, as text, in
     * compressed_date. Returns an empty string for a null task, a query error, no row, or a stale
     * entry.
     */
    private static String queryCachedCompressedPath(CompressTask task) {
        if (task == null) {
            return "";
        }
        Context context = task.context;
        String sourcePath = task.sourcePath;
        String targetPath = task.filePath;
        Uri uri = task.uri;
        int id = -1;
        String path = null;
        byte[] md5FromDB = null;
        byte[] md5File = readSourceBytes(context, sourcePath, uri);
        try (Cursor cursor = SafeProviderCalls.queryProvider(context,
                Uri.parse("content://rcsim/rcs_compressed_map/"),
                new String[]{"_id", "compressed_path", "md5_file"},
                "file_path = ? ", new String[]{targetPath}, null)) {
            // Only the first matching row is read; on no row, path stays null and the method
            // returns an empty string.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
                path = cursor.getString(1);
                md5FromDB = cursor.getBlob(2);
            }
        } catch (IllegalArgumentException iae) {
            LogUtils.logWarn("RcseCompressUtil", "getCompressedFile query error");
        }
        if (!TextUtils.isEmpty(path) && md5FromDB != null) {
            File compressedFile = new File(path);
            boolean sourceModified = !Md5Utils.isSameMd5(md5File, md5FromDB);
            boolean compressedFileExist = compressedFile.exists();
            // Example: a row whose checksum matches but whose compressed file was deleted fails
            // this test. It skips the file delete below, loses its row, and returns an empty
            // string, so compression runs again.
            if (!sourceModified && compressedFileExist) {
                String time = "" + System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("compressed_date", time);
                SafeProviderCalls.updateProvider(context,
                        Uri.parse("content://rcsim/rcs_compressed_map/"),
                        values, "_id = ? ", new String[]{"" + id});
                return path;
            }
            if (compressedFileExist) {
                if (compressedFile.canWrite()) {
                    try {
                        boolean result = compressedFile.delete();
                        LogUtils.logVerbose("RcseCompressUtil",
                                "getCompressedFile: delete compressedFile result : " + result);
                    } catch (SecurityException se) {
                        LogUtils.logWarn("RcseCompressUtil",
                                "delete compressedFile failed : SecurityException");
                    }
                }
            }
            // Reached whenever the source changed or the file is gone, so the next lookup for this
            // target finds no row.
            SafeProviderCalls.deleteProvider(context,
                    Uri.parse("content://rcsim/rcs_compressed_map/"),
                    "_id = ? ", new String[]{"" + id});
        }
        return "";
    }

    /**
     * Takes the checksum from the file when sourcePath names an existing, readable file, and from
     * the content uri otherwise.
     */
    private static byte[] readSourceBytes(Context context, String sourcePath, Uri uri) {
        File f = new File(sourcePath);
        if (!f.exists() || !f.canRead()) {
            return Md5Utils.getUriMd5(context, uri);
        }
        return Md5Utils.getFileMd5(sourcePath);
    }

    /**
     * VideoCompressTask
     */
    public static class CompressTask {
        /**
         * Together with type, identifies a task for the duplicate check in enqueue and for cancel.
         */
        private final long id;
        private final String sourcePath;
        private final String filePath;
        private final Uri uri;
        private final long maxBytes;
        private final Context context;
        /**
         * Receives every status message for this task: 0 on start, 1 with progress in arg1, 2 when
         * finished, 3 with a cached path.
         */
        private final Handler handler;
        private final int type;
        /**
         * May be written and read on different threads; volatile makes each write visible to the
         * others.
         */
        private volatile boolean cancelled = false;
        /**
         * True from the start of compression until onFinished. cancel flags and reposts only a
         * task with this set.
         */
        private volatile boolean running = false;

        public CompressTask(long id, String sourcePath, String filePath, Uri uri,
                            long maxBytes, Context context, Handler handler, int type) {
            this.id = id;
            this.sourcePath = sourcePath;
            this.filePath = filePath;
            this.uri = uri;
            this.maxBytes = maxBytes;
            this.context = context;
            this.handler = handler;
            this.type = type;
        }
    }

    /**
     * callback
     */
    private static class CompressCallback implements VideoCompressor.CompressListener {
        private final CompressTask task;

        CompressCallback(CompressTask task) {
            this.task = task;
        }

        @Override
        public void onStart(String path) {
            task.running = true;
            Message msg = task.handler.obtainMessage(0);
            msg.obj = path;
            task.handler.sendMessage(msg);
        }

        @Override
        public void onProgress(int progress) {
            Message msg = task.handler.obtainMessage(1);
            msg.arg1 = progress;
            task.handler.sendMessage(msg);
        }

        @Override
        public void onFinished(String path, String md5) {
            // Cleared before the message is sent, so a cancel that comes later only removes the
            // task and does not repost.
            task.running = false;
            Message msg = task.handler.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putString("file_path", path);
            // Message 2 carries the result path in the bundle under file_path, md5 in obj, and
            // arg1 set to 1 if the task was cancelled, otherwise 0.
            msg.obj = md5;
            msg.arg1 = task.cancelled ? 1 : 0;
            msg.setData(bundle);
            task.handler.sendMessage(msg);
        }

        @Override
        public boolean isCancelled() {
            return task.cancelled;
        }
    }
}
