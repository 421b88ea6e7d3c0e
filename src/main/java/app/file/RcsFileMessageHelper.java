/*
 * Fills a RcsFileTransMessageData from a file-transfer Cursor row, then picks a message type from
 * the MIME type of the file path. For one type, it reads the media duration on a background
 * thread. fillMessageFromCursor copies the columns and builds the file and icon content URIs from
 * the row id. Only then does it call assignMessageType and loadAudioDuration, because the duration
 * lookup depends on the type just set. filterTextByType blanks the text for each type that
 * assignMessageType can set.
 */
package app.file;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

import rcs.filetrans.RcsFileTransMessageData;
import mime.MimeTypeUtils;
import rcs.RcsUris;

public class RcsFileMessageHelper {
    public interface ResultCallback {
        /**
         * Receives the duration that MediaInfoTask computed, delivered on the main thread.
         */
        void callback(int i);
    }

    public static void fillMessageFromCursor(Cursor c, RcsFileTransMessageData msgData) {
        if (c == null || msgData == null) {
            return;
        }
        // getColumnIndex returns -1 for a missing column, so these required columns must be in the
        // cursor's projection.
        msgData.setFileTransId(c.getInt(c.getColumnIndex("_id")));

        msgData.setAttachmentStatus(c.getInt(c.getColumnIndex(
                "transfer_status")));

        msgData.setFilePath(c.getString(c.getColumnIndex("file_content")));

        msgData.setDownloadPath(c.getString(c.getColumnIndex("file_icon")));

        msgData.setContentName(c.getString(c.getColumnIndex("file_name")));

        // Both URIs append the row id read above, so setFileTransId must run first.
        msgData.setFileUri(ContentUris.withAppendedId(RcsUris.fileTransContentUri, msgData.getFileTransId()));

        msgData.setContentUri(ContentUris.withAppendedId(RcsUris.fileTransIconUri, msgData.getFileTransId()));

        msgData.setAttachmentContentType(c.getString(c.getColumnIndex(
                "file_type")));

        msgData.setFileSize(c.getLong(c.getColumnIndex(
                "trans_size")));

        msgData.setTransferredSize(c.getLong(c.getColumnIndex(
                "file_size")));

        msgData.setMimeType(c.getString(c.getColumnIndex(
                "global_trans_id")));

        msgData.refreshExists();

        // These two columns are optional and are read only when the projection includes them.
        int statusIndex = c.getColumnIndex("height");
        if (statusIndex != -1) {
            msgData.setStatus(c.getInt(statusIndex));
        }
        int retryIndex = c.getColumnIndex("width");
        if (retryIndex != -1) {
            msgData.setRetryCount(c.getInt(retryIndex));
        }

        assignMessageType(msgData);

        loadAudioDuration(msgData);
    }

    public static String filterTextByType(String text, RcsFileTransMessageData mMessageData) {
        if (mMessageData == null) {
            return text;
        }
        // Each value assignMessageType can set (7, 8, 9, 10, 11 and the default 20) falls in the
        // blank case.
        switch (mMessageData.getFileTransType()) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 20:
                return "";
            default:
                return text;
        }
    }

    /** The text a dragged file message carries: filterTextByType under the name the drag calls. */
    public static String buildDragText(String text, RcsFileTransMessageData mMessageData) {
        return filterTextByType(text, mMessageData);
    }

    private static void applyFileDuration(final RcsFileTransMessageData msg, int duration) {
        msg.setErrorCode(duration);
    }

    private static void applyUriDuration(final RcsFileTransMessageData msg, int duration) {
        msg.setErrorCode(duration);
    }

    private static void assignMessageType(RcsFileTransMessageData msg) {
        String filePath = msg.getFilePath();
        if (filePath == null) {
            return;
        }

        // Stays 20 when the path has no MIME info or matches none of the checks below.
        int type = 20;

        MimeTypeUtils.MimeTypeInfo mimeType = MimeTypeUtils.getMimeTypeInfo(filePath);
        if (mimeType != null) {
            // The checks run in order, so an audio type is never tested as an audio-file type, and
            // an audio type without the amr extension keeps 20. Example: a path ending in .amr
            // with an audio MIME type gives 9.
            if (MimeTypeUtils.isAudioType(mimeType.type)) {
                type = MimeTypeUtils.hasFileExtension(
                        filePath, "amr") ? 9 : type;
            } else if (MimeTypeUtils.isVideoType(mimeType.type)) {
                type = 7;
            } else if (MimeTypeUtils.isAudioFileType(mimeType.type)) {
                type = 8;
            } else if (MimeTypeUtils.isVcardType(mimeType.type)) {
                type = 10;
            } else if (MimeTypeUtils.isWhiteBoardType(mimeType.type)) {
                type = 11;
            }
        }

        msg.setFileTransType(type);
    }

    private static void loadAudioDuration(RcsFileTransMessageData msg) {
        // Only type 8, which assignMessageType sets for audio-file MIME types, gets a duration
        // lookup.
        if (msg.getFileTransType() != 8) {
            return;
        }
        File file = msg.getFilePath() == null ? null : new File(msg.getFilePath());
        // A readable local file is preferred. Otherwise the content URI string is passed, and
        // MediaInfoTask tells the two apart with isUriString.
        if (file != null && FileUtils.canReadFile(file)) {
            // The callback runs after fillMessageFromCursor has returned, so callers see the value
            // only later.
            startDurationTask(msg.getFilePath(), result -> applyFileDuration(msg, result));
        } else {
            if (msg.getFileUri() != null) {
                startDurationTask(msg.getFileUri().toString(), result -> applyUriDuration(msg, result));
            }
        }
    }

    private static void startDurationTask(String path, ResultCallback listener) {
        if (TextUtils.isEmpty(path) || listener == null) {
            return;
        }
        // Each lookup gets its own task instance. An empty path or a null listener starts nothing.
        new MediaInfoTask(listener).execute(path);
    }

    public static class MediaInfoTask extends AsyncTask<String, Void, Integer> {
        private ResultCallback listener;

        public MediaInfoTask(ResultCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(String... params) {
            String path = "";
            // A missing or empty argument leaves path as "", which takes the path branch.
            if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                path = params[0];
            }

            if (RcsUtils.isUriString(path)) {
                return RcsUtils.getDurationFromUri(Uri.parse(path));
            } else {
                return RcsUtils.getDurationFromPath(path);
            }
        }

        @Override
        protected void onPostExecute(Integer s) {
            if (s == null) {
                return;
            }
            listener.callback(s);
        }
    }
}
