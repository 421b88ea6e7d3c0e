/*
 * Holds one chatbot rich card: text, media and thumbnail URLs, icons, suggestion actions and the
 * download state of its media. Download state lives in mFileStatus and in a file-transfer content
 * provider row keyed by download URL and message id. initCardMediaStatus loads the state from that
 * row; when there is no row, it infers the state from local files and downloads in progress.
 * updateCardMediaStatus writes the state, updating the row or inserting one when none matched.
 * Video and audio durations are read in an AsyncTask and delivered back to mDurationTime through a
 * callback.
 */
package com.hihonor.rcs.chatbot.entitiy;

import localsearch.QueryUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.rcs.ui.AudioDurationUtils;
import com.hihonor.mms.util.ValidCheckUtils;
import com.hihonor.rcs.chatbot.manager.ChatbotFileManager;
import com.hihonor.rcs.chatbot.message.suggestions.Suggestion;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import java.io.File;

import rcse.filetrans.FileTransferContract;

import rcs.RcsLog;

import app.file.DimensionUtils;

/**
 * chatbot cards bean
 *
 */
public class ChatbotCardItem {

    /**
     * Card bitmap initialization status.
     */
    public static final int CARD_MEDIA_STATUS_INIT = 2000;

    /**
     * Card thumbnail downloaded successfully.
     */
    public static final int CARD_MEDIA_STATUS_DOWNLOAD_THUMB_OK = 2001;

    /**
     * Card thumbnail failed to download.
     */
    public static final int CARD_MEDIA_STATUS_DOWNLOAD_THUM_FAIL = 2003;

    /**
     * Card file starts downloading.
     */
    public static final int CARD_MEDIA_STATUS_DOWNLOAD_FILE_INIT = 2004;

    /**
     * Card file is being downloaded.
     */
    public static final int CARD_MEDIA_STATUS_DOWNLOADING_FILE = 2005;

    /**
     * Card file downloaded successfully.
     */
    public static final int CARD_MEDIA_STATUS_DOWNLOAD_FILE_OK = 2006;

    /**
     * Card file failed to download.
     */
    public static final int CARD_MEDIA_STATUS_DOWNLOAD_FILE_FAIL = 2007;

    /**
     * Status index
     */
    public static final int STATUS_INDEX = 2;

    /**
     * invalid media duration.
     */
    public static final int INVID_DURATION_TIME = -1;
    /**
     * Message id index
     */
    public static final int MESSAGE_ID_INDEX = 0;

    /**
     * Thread id index
     */
    public static final int THREAD_ID_INDEX = 1;
    private static final String TAG = "ChatbotCardItem";
    /**
     * Used for the insert and the update; initCardMediaStatus reads through FileTransferContract
     * instead.
     */
    private static final Uri FILE_TRANS_CHATBOT_URI = Uri
            .parse("content://rcsim/file_trans_clone");
    /**
     * Column order must match MESSAGE_ID_INDEX (0), THREAD_ID_INDEX (1) and STATUS_INDEX (2).
     */
    private final String[] mProjection = new String[]{
            "msg_id",
            "thread_id",
            "transfer_status"
    };
    private boolean mIsSingleHoriztal;
    private boolean mIsSingleCard;
    private String mTitle;
    private String mDescription;
    private String mThumbnailDownloadUrl;
    private String mThumbContentType;
    private String mContentType;
    private String mDownloadUrl;
    private String mHeight;
    private long mFileSize;
    private Bitmap mThumbnailIcon;
    private Bitmap mFileIcon;
    private String mMediaDescription;
    /**
     * Copied on set and on get, so callers never share this array; the Suggestion objects
     * themselves are shared.
     */
    private Suggestion[] mSuggestions;
    /**
     * Type codes used by the predicates below: 7 image, 8 video, 9 audio, 20 other.
     */
    private int mFileTransferType;
    private int mProgress = 0;
    /**
     * Holds one of the CARD_MEDIA_STATUS_* values once initCardMediaStatus or
     * updateCardMediaStatus has run; before that it is 0.
     */
    private int mFileStatus;
    private long mMsgId;
    private long mThreadId;
    private String mSaveLocalPath;
    private String mSaveLocalThumbPath;
    /**
     * Stays 0 until a TimeTask finishes; becomes INVID_DURATION_TIME (-1) when the type is neither
     * video nor audio.
     */
    private int mDurationTime;

    public ChatbotCardItem() {
    }

    /**
     * Builds a new provider row for this card. The file name comes from ChatbotFileManager, using
     * ChatbotUtils.getEncryValue of the download URL and the content type. file_content stores
     * mDownloadUrl, so later lookups by URL match only when callers pass that same URL.
     */
    private void insertCardItemInfo(Context context, int status) {
        ContentValues values = new ContentValues();
        values.put("msg_id", mMsgId);
        values.put("thread_id", mThreadId);
        String fileName = ChatbotFileManager.getFileNameByType(ChatbotUtils.getEncryValue(mDownloadUrl),
                mContentType);
        values.put("file_name", fileName);
        values.put("file_type", mContentType);
        values.put("file_content", mDownloadUrl);
        values.put("file_icon", mThumbnailDownloadUrl);
        values.put("transfer_status", status);
        values.put("chat_type", 1);

        Uri uri = QueryUtils.insert(context, FILE_TRANS_CHATBOT_URI, values);
        RcsLog.debug(TAG, "setCardMediinsertCardItemInfo insert uri=" + (uri == null) + ", msgId="
                + mMsgId);
    }

    public String getContentType() {
        return mContentType;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public int getDurationTime() {
        return mDurationTime;
    }

    public Bitmap getFileIcon() {
        return mFileIcon;
    }

    public long getFileSize() {
        return mFileSize;
    }

    /**
     * get Card File status, e.g. {@link #CARD_MEDIA_STATUS_DOWNLOAD_FILE_OK}
     *
     * @return result
     */
    public int getFileStatus() {
        return mFileStatus;
    }

    public int getFileTransferType() {
        return mFileTransferType;
    }

    public String getHeight() {
        return mHeight;
    }

    public String getMediaDescription() {
        return mMediaDescription;
    }

    public long getMsgId() {
        return mMsgId;
    }

    /**
     * get Card ProgressBar Progress
     *
     * @return progress
     */
    public int getProgress() {
        return mProgress;
    }

    public String getSaveLocalPath() {
        return mSaveLocalPath;
    }

    public String getSaveLocalThumbPath() {
        return mSaveLocalThumbPath;
    }

    public Suggestion[] getSuggestions() {
        // Returns null if suggestions were never set.
        return mSuggestions == null ? null : mSuggestions.clone();
    }

    public long getThreadId() {
        return mThreadId;
    }

    public String getThumbContentType() {
        return mThumbContentType;
    }

    public String getThumbnailDownloadUrl() {
        return mThumbnailDownloadUrl;
    }

    public Bitmap getThumbnailIcon() {
        return mThumbnailIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * get Card Thumbnail(视频属于封面图)、Video、Audio、Other File success status
     *
     * @param context mContext
     * @param url FileContent
     * @param msgId msgId
     */
    public void initCardMediaStatus(Context context, String url, long msgId) {
        // The URL must equal this card's download URL; otherwise the status is left untouched.
        if (context == null || TextUtils.isEmpty(url) || !TextUtils.equals(url, mDownloadUrl)) {
            RcsLog.debug(TAG, "setCardMediaStatus param error" + mMsgId);
            return;
        }
        String[] selectionArgs = new String[]{url, String.valueOf(msgId)};
        ContentResolver resolver = context.getContentResolver();
        // Try-with-resources closes the cursor; only the first matching row is read.
        try (Cursor cursor = FileTransferContract.queryWithArgs(resolver, mProjection,
                "file_content = ? And msg_id = ?",
                selectionArgs)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(MESSAGE_ID_INDEX);
                long threadId = cursor.getLong(THREAD_ID_INDEX);
                mFileStatus = cursor.getInt(STATUS_INDEX);
                RcsLog.debug(TAG, "setCardMediaStatus found download info" + msgId
                        + ",mFileStatus=" + mFileStatus
                        + ",query id=" + id
                        + ",query threadId=" + threadId
                        + ",mThreadId=" + mThreadId);
            } else {
                // With no row, the fallback goes in this order: full file on disk gives FILE_OK,
                // then a thumbnail on disk gives THUMB_OK, then a running download gives
                // DOWNLOADING, else INIT. Nothing is written to the provider here.
                RcsLog.debug(TAG, "setCardMediaStatus not found media info in db" + mMsgId);
                if (ValidCheckUtils.isFileExist(mSaveLocalPath)) {
                    mFileStatus = CARD_MEDIA_STATUS_DOWNLOAD_FILE_OK;
                } else if (ValidCheckUtils.isFileExist(mSaveLocalThumbPath)) {
                    mFileStatus = CARD_MEDIA_STATUS_DOWNLOAD_THUMB_OK;
                } else if (ChatbotFileManager.getInstance().isDownLoading(url, false)) {
                    mFileStatus = CARD_MEDIA_STATUS_DOWNLOADING_FILE;
                } else {
                    mFileStatus = CARD_MEDIA_STATUS_INIT;
                }
            }
        }
    }

    public boolean isAudioFileType() {
        return mFileTransferType == 9;
    }

    /**
     * is mFileIcon or mThumbnailIcon Bitmap isRecycled
     *
     * @param isSaturn true : Check mThumbnailIcon Bitmap
     *                 false : Check mFileIcon Bitmap
     * @return boolean  true : not recycle
     */
    public boolean isIconNotRecycle(boolean isSaturn) {
        // false picks the file icon, true the thumbnail; a missing or recycled bitmap returns
        // false.
        if (!isSaturn) {
            return mFileIcon != null && !mFileIcon.isRecycled();
        }
        return mThumbnailIcon != null && !mThumbnailIcon.isRecycled();
    }

    public boolean isImageFileType() {
        return mFileTransferType == 7;
    }

    public boolean isOtherFileType() {
        return mFileTransferType == 20;
    }

    public boolean isSingleCard() {
        return mIsSingleCard;
    }

    public boolean isSingleHoriztal() {
        return mIsSingleHoriztal;
    }

    public boolean isVideoFileType() {
        return mFileTransferType == 8;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    /**
     * get Card Media Audio、Video file duration
     */
    public void setDurationTime() {
        // Images and missing local files are skipped. For the other type, TimeTask later sets the
        // duration to -1.
        if (isImageFileType() || TextUtils.isEmpty(mSaveLocalPath)
                || !new File(mSaveLocalPath).exists()) {
            return;
        }
        // The callback runs from onPostExecute, so mDurationTime changes some time after this
        // method returns.
        setDurationTime(mFileTransferType, mSaveLocalPath, new TimeTaskCallback() {
            @Override
            public void callback(int duration) {
                mDurationTime = duration;
            }
        });
    }

    public void setFileIcon(Bitmap fileIcon) {
        mFileIcon = fileIcon;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    /**
     * set file transfer type
     *
     * @param fileType file type
     */
    public void setFileTransferType(int fileType) {
        mFileTransferType = fileType;
    }

    public void setHeight(String height) {
        mHeight = height;
    }

    public void setIsSingleCard(boolean isSingleCard) {
        mIsSingleCard = isSingleCard;
    }

    public void setIsSingleHoriztal(boolean isSingleHoriztal) {
        mIsSingleHoriztal = isSingleHoriztal;
    }

    public void setMediaDescription(String description) {
        mMediaDescription = description;
    }

    public void setMsgId(long msgId) {
        mMsgId = msgId;
    }

    /**
     * set Card ProgressBar Progress value
     *
     * @param progress progress
     */
    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setSaveLocalPath(String localPath) {
        mSaveLocalPath = localPath;
    }

    public void setSaveLocalThumbPath(String localThumbPath) {
        mSaveLocalThumbPath = localThumbPath;
    }

    public void setSuggestions(Suggestion[] suggestions) {
        // A null argument keeps the previous suggestions rather than clearing them.
        if (suggestions != null) {
            mSuggestions = suggestions.clone();
        }
    }

    public void setThreadId(long threadId) {
        mThreadId = threadId;
    }

    public void setThumbContentType(String thumbContentType) {
        mThumbContentType = thumbContentType;
    }

    public void setThumbnailDownloadUrl(String thumbnailDownloadUrl) {
        mThumbnailDownloadUrl = thumbnailDownloadUrl;
    }

    public void setThumbnailIcon(Bitmap thumbnailIcon) {
        mThumbnailIcon = thumbnailIcon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Update Card Thumbnail(视频属于封面图)、Video、Audio、Other File download status
     *
     * @param context mContext
     * @param url fileInfo.fileUrl
     * @param mediaStatus 记录下载文件的状态，比如没开始，开始下载，下载完成
     */
    public void updateCardMediaStatus(Context context, String url, int mediaStatus) {
        // Statuses at or below INIT (2000) are rejected, so INIT itself is never stored; for
        // example 2001 passes and 2000 does not.
        if (context == null || TextUtils.isEmpty(url) || mediaStatus <= CARD_MEDIA_STATUS_INIT) {
            RcsLog.debug(TAG, "updateCardMediaStatus mediaStatus=" + mediaStatus);
            return;
        }
        // The in-memory status changes before the provider write, so it holds even if both update
        // and insert affect nothing.
        mFileStatus = mediaStatus;
        ContentValues values = new ContentValues();
        values.put("transfer_status", mediaStatus);
        String[] updateArgs = new String[]{
                url,
                String.valueOf(mMsgId)
        };
        // Matches on this card's mMsgId, whereas initCardMediaStatus matches on the msgId passed
        // to it.
        int updateCount = QueryUtils.update(context, FILE_TRANS_CHATBOT_URI, values,
                "file_content = ? And msg_id = ?",
                updateArgs);
        // With no row matched, a row is inserted carrying the same status.
        if (updateCount <= 0) {
            insertCardItemInfo(context, mFileStatus);
        }
        RcsLog.debug(TAG, "updateCardMediaStatus mediaStatus=" + mediaStatus
                + ", updateCount=" + updateCount
                + ",mMsgId=" + mMsgId);
    }

    /**
     * 获取文件播放时长,子线程做的同步操作
     *
     * @param fileType fileType
     * @param path fileContent
     * @param taskCallback 同步回调
     */
    public void setDurationTime(int fileType, String path,
            TimeTaskCallback taskCallback) {
        if (TextUtils.isEmpty(path) || taskCallback == null) {
            return;
        }
        // Each call starts a new task; the path is handed to doInBackground.
        new TimeTask(fileType, taskCallback).execute(path);
    }

    /**
     * get the callback of media duration time
     *
     */
    public interface TimeTaskCallback {

        void callback(int time);
    }

    /**
     * Being static, the task keeps only the type and the callback, not the card it came from.
     */
    private static class TimeTask extends AsyncTask<String, Void, Integer> {

        private int mFileType;

        private TimeTaskCallback mTaskCallback;

        private TimeTask(int type, TimeTaskCallback callback) {
            mFileType = type;
            mTaskCallback = callback;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // A missing or empty argument leaves the path as the empty string.
            String path = "";
            if (strings != null && strings.length > 0 && !TextUtils.isEmpty(strings[0])) {
                path = strings[0];
            }
            // Type 8 is timed with DimensionUtils, type 9 with AudioDurationUtils using the
            // application context; any other type returns -1.
            if (mFileType == 8) {
                return DimensionUtils.getVideoDuration(path);
            } else if (mFileType == 9) {
                return AudioDurationUtils
                        .getDuration(MmsApp.getApplication().getApplicationContext(), new File(path));
            }
            return INVID_DURATION_TIME;
        }

        @Override
        protected void onPostExecute(Integer time) {
            // A null result is dropped, so the callback is not called and the duration is left as
            // it was.
            if (time == null) {
                return;
            }
            mTaskCallback.callback(time);
        }
    }
}
