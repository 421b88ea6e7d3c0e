/*
 * Downloads a URL to a local file on a background executor and reports progress, completion or
 * failure to a set of listeners on the main thread. The outer object collects listeners, and on
 * downLoad it hands its URL, paths and the same listener set to a DownRunnable. The runnable
 * streams into a ".temp" file through HttpUtils and renames it to the final path only after an
 * HTTP 200, then posts the outcome. After a success or failure callback the listener set is
 * cleared and dropped, so a run delivers at most one final result.
 */
package com.hihonor.rcs.chatbot.entitiy;

import localsearch.BackgroundExecutor;

import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.util.MainHandler;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;
import com.hihonor.rcs.chatbot.util.HttpUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import app.file.FileUtils;

/**
 * DownLoad File
 */
public class DownLoadFile {
    private static final String TAG = "DownLoadFile";

    /**
     * Passed back in every callback so listeners can tell which download is reporting; it also
     * decides whether progress is forwarded.
     */
    private String mCacheKey;

    private String mDownloadUrl;

    /**
     * The constructor adds its listener even when it is null; null entries are removed as the
     * callbacks iterate.
     */
    private Set<DownLoadListener> mDownLoadListeners;

    private String mDownloadFilePath;

    private DownRunnable mDownRunnable;

    public DownLoadFile(String imgKey, String downLoadUrl,
                        String downloadFilePath, DownLoadListener downLoadListener) {
        this.mCacheKey = imgKey;
        this.mDownloadUrl = downLoadUrl;
        this.mDownloadFilePath = downloadFilePath;
        if (mDownLoadListeners == null) {
            mDownLoadListeners = new HashSet<>();
        }
        mDownLoadListeners.add(downLoadListener);
    }

    /**
     * interface of get downLoad url and cache key
     */
    public interface DownLoadListener {
        void getProgress(String cacheKey, int percent);

        void onComplete(String cacheKey, String downLoadUrl);

        void onFailure(String cacheKey, String downLoadUrl);
    }

    /**
     * Handed to HttpUtils.httpGet to receive progress; DownRunnable forwards it to the listeners
     * unless the key is a thumbnail key.
     */
    public interface DownLoadProgressListener {
        void getProgress(String cacheKey, int percent);
    }

    /**
     * add DownLoad Listener
     * @param downLoadListener downLoadListener
     */
    public void addDownloadListener(final DownLoadListener downLoadListener) {
        // Null listeners are skipped here, unlike in the constructor.
        if (downLoadListener == null) {
            return;
        }

        mDownLoadListeners.add(downLoadListener);
    }

    public void downLoad() {
        // The runnable gets this object's set itself, so listeners added before a callback is
        // posted still receive it. The clear after a final callback also empties this object's
        // set, so a later downLoad() reports only to listeners added since then.
        mDownRunnable = new DownRunnable(mCacheKey, mDownloadUrl,
                mDownloadFilePath, mDownLoadListeners);
        BackgroundExecutor.execute(mDownRunnable);
    }

    private static class DownRunnable implements Runnable {
        private String mCacheKey;

        private String mDownLoadUrl;

        private String mSavePath;

        private String mTempPath;

        private Set<DownLoadListener> mDownListeners;

        private DownRunnable(String imageKey, String downLoadUrl, String savePath,
                             Set<DownLoadListener> downLoadListeners) {
            this.mCacheKey = imageKey;
            this.mDownLoadUrl = downLoadUrl;
            this.mSavePath = savePath;
            // Writes go to the save path plus ".temp"; for example, "/x/a.jpg" downloads to
            // "/x/a.jpg.temp", so the final path appears only after the rename.
            this.mTempPath = mSavePath + ".temp";
            this.mDownListeners = downLoadListeners;
        }

        @Override
        public void run() {
            // An empty URL ends the run with no callback at all, so listeners never receive a
            // result.
            if (TextUtils.isEmpty(mDownLoadUrl)) {
                return;
            }
            Optional<FileDownLoadResponse> fileDownLoadResponseOptional = HttpUtils
                    .httpGet(mDownLoadUrl, "", new DownLoadProgressListener() {
                        @Override
                        public void getProgress(String cacheKey, int percent) {
                            // Thumbnail downloads report no progress, only their final result.
                            if (ChatbotUtils.isThumbnailCacheKey(mCacheKey)) {
                                return;
                            }
                            sendDownloadProgress(cacheKey, percent);
                        }
                    }, mTempPath);
            FileDownLoadResponse fileDownLoadResponse = fileDownLoadResponseOptional.orElse(null);

            CspLog.logPermission("DownLoadFile.run",
                    R.string.permission_netConn_tranData, mDownLoadUrl);
            // An empty Optional from httpGet is treated the same as a failed download.
            if (fileDownLoadResponse == null) {
                CspLog.info(TAG, "fileDownLoadResponse == null");
                sendDownLoadFail(mCacheKey, mDownLoadUrl);
                return;
            }
            if (fileDownLoadResponse.getCode() == 200) {
                CspLog.info(TAG, "download success");
                doDownloadResult();
            } else {
                CspLog.info(TAG, "download failed");
                sendDownLoadFail(mCacheKey, mDownLoadUrl);
            }
        }

        private void sendDownloadProgress(String cacheKey, int progress) {
            MainHandler.getHandler().post(() -> {
                // Every callback runs on the main thread; this null check skips progress posted
                // after a final callback has already dropped the set.
                if (mDownListeners != null) {
                    Iterator<DownLoadListener> downListeners = mDownListeners.iterator();

                    while (downListeners.hasNext()) {
                        DownLoadListener downLoadListener = downListeners.next();
                        if (downLoadListener != null) {
                            downLoadListener.getProgress(cacheKey, progress);
                        } else {
                            downListeners.remove();
                        }
                    }
                }
            });
        }

        private void doDownloadResult() {
            // The rename is the step that makes the file appear at mSavePath; if it fails, the
            // download is reported as a failure even after a 200.
            boolean isRenameSuccess = FileUtils.renameFile(mTempPath, mSavePath);

            if (isRenameSuccess) {
                sendDownLoadSuccess(mCacheKey, mDownLoadUrl);
            } else {
                CspLog.error(TAG, "rename error");
                sendDownLoadFail(mCacheKey, mDownLoadUrl);
            }
        }

        private void sendDownLoadFail(String cacheKey, String url) {
            MainHandler.getHandler().post(() -> {
                if (mDownListeners != null) {
                    Iterator<DownLoadListener> downListeners = mDownListeners.iterator();

                    while (downListeners.hasNext()) {
                        DownLoadListener downLoadListener = downListeners.next();
                        if (downLoadListener != null) {
                            downLoadListener.onFailure(cacheKey, url);
                        } else {
                            downListeners.remove();
                        }
                    }
                    // Clearing and nulling the set makes this the last delivered callback; any
                    // later post finds null and does nothing.
                    mDownListeners.clear();
                    mDownListeners = null;
                }
            });
        }

        private void sendDownLoadSuccess(String cacheKey, String url) {
            MainHandler.getHandler().post(() -> {
                if (mDownListeners != null) {
                    Iterator<DownLoadListener> downListeners = mDownListeners.iterator();

                    while (downListeners.hasNext()) {
                        DownLoadListener downLoadListener = downListeners.next();
                        if (downLoadListener != null) {
                            downLoadListener.onComplete(cacheKey, url);
                        } else {
                            downListeners.remove();
                        }
                    }
                    // Same teardown as on failure, so success and failure exclude each other for
                    // one run.
                    mDownListeners.clear();
                    mDownListeners = null;
                }
            });
        }
    }
}
