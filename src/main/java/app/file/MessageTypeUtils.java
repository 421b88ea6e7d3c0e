package app.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.hihonor.cspcommon.CspLog;

import java.io.File;

import fileclick.FileClickListener;
import mime.MimeTypeUtils;
import rcs.filetrans.RcsFileTransMessageData;
import transfer.TransferHelper;

/**
 * The files and numbers of chat messages: the uri other apps are given a file by, and the number
 * of an address.
 */
public class MessageTypeUtils {
    private static final String TAG = "MessageTypeUtils";
    private static final String AUTHORITY = "com.android.mms.fileprovider";

    /** The uri through the app's file provider of a file the app keeps; null when it may not be given. */
    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            CspLog.w(TAG, "getFileUri: the file is outside the shared folders");
            return null;
        }
    }

    /** The number of an address such as "tel:+86 138-0000-0000", without scheme and separators. */
    public static String toPlainNumber(String address) {
        if (address == null) {
            return null;
        }
        String number = address.startsWith("tel:") ? address.substring(4) : address;
        return PhoneNumberUtils.stripSeparators(number);
    }

    /** The kind of the chat message of the cursor's row ("type" column), or -1 when it has none. */
    public static int getMessageType(Cursor cursor) {
        int index = cursor.getColumnIndex("type");
        return index >= 0 ? cursor.getInt(index) : -1;
    }

    /** The state of the chat message of the cursor's row: its "status", else its kind at the column. */
    public static int getStatus(Cursor cursor, int typeColumn) {
        int index = cursor.getColumnIndex("status");
        return index >= 0 ? cursor.getInt(index) : cursor.getInt(typeColumn);
    }

    /** The transfer_status of the file of a chat message; -1 when it has none. */
    public static int getTransferStatus(RcsFileTransMessageData data) {
        return data == null ? -1 : data.getStatus();
    }

    /**
     * Whether a file of the kind can be forwarded: video 7, sound 8, voice message 9, contact card
     * 10 and whiteboard 11 can.
     */
    public static boolean isSupportedFileType(int fileType) {
        return fileType >= 7 && fileType <= 11;
    }

    /** Opens a file that a chat received, through the app's file provider. */
    public static void handleReceivedFile(Context context, String filePath, Uri uri, TransferHelper helper) {
        Uri shared = getFileUri(context, new File(filePath));
        helper.openFile(shared != null ? shared : uri, MimeTypeUtils.getMimeType(filePath));
    }

    /**
     * Opens a file of a card or chatbot, given by its path or, when it has none, by its uri, with
     * the listener; false when nothing could open it.
     */
    public static boolean openFile(Context context, String filePath, Uri uri, FileClickListener listener) {
        if (context == null || listener == null) {
            return false;
        }
        String mimeType = TextUtils.isEmpty(filePath) ? null : MimeTypeUtils.getMimeType(filePath);
        return listener.onFileClick(filePath, uri, mimeType);
    }

    /** openFile, under the name the multi-card view calls for a picture. */
    public static boolean openImageFile(Context context, String filePath, Uri uri, FileClickListener listener) {
        return openFile(context, filePath, uri, listener);
    }

    /** openFile, under the name the single-card view calls for a picture. */
    public static boolean viewImage(Context context, String filePath, Uri uri, FileClickListener listener) {
        return openFile(context, filePath, uri, listener);
    }
}
