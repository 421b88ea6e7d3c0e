/*
 * Reads and writes rows of the rcsim content provider for RCS one-to-one chat messages, group
 * messages, the group and member tables and file transfers, and resolves shared file URIs into
 * local file metadata. Queries, inserts, updates, deletes and provider calls go through
 * SafeProviderCalls, while byte copies open streams on the content resolver directly. Most lookups
 * return 0, -1, an empty string or an empty collection when the context is null or no row matches.
 * Sending a file takes three steps in order: insert a message row in chat or rcs_group_message,
 * insert a file_trans row whose msg_id is that new row id, then stream the file bytes into the
 * file_trans row's own content URI. queryFileInfo picks one resolver by URI shape, and most
 * resolvers copy the content into the share cache directory so the returned path names a readable
 * local file.
 */
package app.rcs2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.rcs.api.FileInfo;
import app.rcs.api.RcsConfig;

import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.mms.appfeature.rcs.chatbot.util.ChatbotUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import app.filetype.FileTypeUtil;
import app.media.DocumentsHelper;
import com.android.mms.util.FilePathUtil;
import app.media.FileShareUtils;
import app.media.LogUtils;
import app.media.PhoneNumberUtil;
import app.media.ReflectionUtil;
import app.media.SafeExtrasUtils;
import app.media.SafeProviderCalls;
import app.provider.RcsContract;

import rcs.RcsFeatureEnabler;
import rcs.RcsUris;

/**
 * Holds only static helpers; the Uri constants below are its only fields and none of them changes
 * after class load.
 */
public class RcsDatabaseUtil {
    /**
     * Read by getConversationIdByRecipients and getRecipientIds.
     */
    private static final Uri conversationsUri = Uri.parse("content://rcsim/rcs_conversations");
    /**
     * Read only by getGroupMembers; addGroupMembers writes through groupMembersBaseUri, which
     * parses the same string.
     */
    private static final Uri groupMembersUri = Uri.parse("content://rcsim/rcs_group_members");
    /**
     * groupsUri, groupsByNameUri and groupsBaseUri all parse the same rcs_groups string; this one
     * is used by getThreadIdByMassId.
     */
    private static final Uri groupsUri = Uri.parse("content://rcsim/rcs_groups");
    /**
     * Used by getThreadIdByGroupId and getGroupIdByThreadId, which read opposite directions of the
     * name to thread_id link.
     */
    private static final Uri groupsByNameUri = Uri.parse("content://rcsim/rcs_groups");
    /**
     * Used only by the group branch of updateDelayFt; other group-message code parses the string
     * locally.
     */
    private static final Uri groupMessagesUri = Uri.parse("content://rcsim/rcs_group_message");
    /**
     * Used by getTransferStatus and getTpFileInfo; the other file_trans reads and writes parse the
     * same string on the spot.
     */
    private static final Uri fileTransUri = Uri.parse("content://rcsim/file_trans");
    /**
     * The authority root, used only as the target of the provider call in getRcsMassThreadId.
     */
    private static final Uri rcsBaseUri = Uri.parse("content://rcsim");
    /**
     * Used by insertGroupInfo, which adds its own query parameters to it.
     */
    private static final Uri groupsBaseUri = Uri.parse("content://rcsim/rcs_groups");
    /**
     * Used by addGroupMembers for each member insert.
     */
    private static final Uri groupMembersBaseUri = Uri.parse("content://rcsim/rcs_group_members");

    /**
     * Returns thread_id of the first rcs_groups row whose name equals massId, or 0 when the
     * context is null or nothing matches. The cursor is closed by try-with-resources; an exception
     * from getColumnIndexOrThrow is not caught here and reaches the caller.
     */
    public static long getThreadIdByMassId(Context context, String massId) {
        long threadId = 0;
        if (context == null) {
            return threadId;
        }
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, groupsUri,
                new String[]{"thread_id"}, "name = ?", new String[]{massId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
                LogUtils.logVerbose("RcsDatabaseUtil", "MassSdkId = " + threadId + " with massId = " + massId);
            } else {
                LogUtils.logVerbose("RcsDatabaseUtil", "getSdkThreadIdByMassId cursor null");
            }
        }
        return threadId;
    }

    /**
     * Runs the same query as getThreadIdByMassId on the same table, differing only in the log
     * level. It returns 0 for a null context or no match, which callers must keep apart from a
     * real thread id.
     */
    public static long getThreadIdByGroupId(Context context, String groupId) {
        long threadId = 0;
        if (context == null) {
            return threadId;
        }
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, groupsByNameUri,
                new String[]{"thread_id"}, "name = ?", new String[]{groupId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
            } else {
                LogUtils.logInfo("RcsDatabaseUtil", "getThreadIdByGroupId cursor null");
            }
        }
        return threadId;
    }

    /**
     * Matches recipient_ids by exact string equality, so the argument must be in the same stored
     * form; returns the conversation _id or 0.
     */
    public static long getConversationIdByRecipients(Context context, String recipients) {
        long conversationId = 0;
        if (context == null) {
            return conversationId;
        }

        try (Cursor cursor = SafeProviderCalls.queryProvider(context, conversationsUri,
                new String[]{BaseColumns._ID}, "recipient_ids = ?", new String[]{recipients}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                conversationId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                LogUtils.logWarn("RcsDatabaseUtil", "MassId = " + conversationId + " with massId = " + recipients);
            } else {
                LogUtils.logWarn("RcsDatabaseUtil", "cursor return null here");
            }
        }
        return conversationId;
    }

    /**
     * Reads thread_id of the chat row with this _id. An IllegalArgumentException from the query or
     * the column lookup is logged and gives 0. addFileToDbBeforeSend calls this right after
     * inserting a chat row to learn the thread the provider put it in.
     */
    public static long getThreadIdByMessageId(Context context, long messageId) {
        long ret = 0;
        if (context == null) {
            return ret;
        }
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, Uri.parse("content://rcsim/chat"),
                new String[]{"thread_id"}, BaseColumns._ID + " = ?", new String[]{String.valueOf(messageId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn("RcsDatabaseUtil", "get tid from mid error");
        }
        return ret;
    }

    /**
     * Reads the group file_trans row, chat_type 2, for a message id. The row's _id goes into the
     * window's start time and its transfer_status into its end time; the window is returned as
     * freshly built when the context is null or no row matches.
     */
    public static TimeWindow getTransferStatus(Context context, long messageId) {
        TimeWindow time = new TimeWindow();
        if (context == null) {
            return time;
        }
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, fileTransUri,
                new String[]{BaseColumns._ID, "transfer_status"},
                "msg_id = ? AND chat_type = ?",
                new String[]{String.valueOf(messageId), String.valueOf(2)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Positions 0 and 1 follow the projection order, _id then transfer_status.
                long id = cursor.getLong(0);
                long status = cursor.getLong(1);
                time.setStartTime(id);
                time.setEndTime(status);
            } else {
                LogUtils.logInfo("RcsDatabaseUtil", "getTransferStatusByMsgId cursor null");
            }
        }
        return time;
    }

    private static String maskAddress(String prefix, String address) {
        StringBuilder sb = new StringBuilder(64);
        sb.append(prefix);
        sb.append(':');

        if (address != null) {
            int len = address.length();
            for (int i = 0; i < len; i++) {
                char c = address.charAt(i);
                // keep '-', '@' and '.', mask every other character with 'x'
                if (c == '-' || c == '@' || c == '.') {
                    sb.append(c);
                } else {
                    sb.append('x');
                }
            }
        }

        return sb.toString();
    }

    /**
     * Inserts the file_trans row for a group file message already stored as rcsMessageId, taking
     * the file fields from the bundle, then streams the file into that row. A retry writes
     * transfer_status 1019 with need_compress 1002 and a first send writes 1022 with 1001.
     * chat_type 2 is the same group marker that getTransferStatus, updateDelayFt and
     * updateFileTransferStatus select on.
     */
    private static void insertGroupFileData(Bundle bundle, Context context, boolean isRetry, long rcsMessageId) {

        // Kept in a local because after the insert the same string is tested as a local file path.
        String fileContent = SafeExtrasUtils.getBundleStringNoDefault(bundle, "file_content");
        ContentValues values = new ContentValues();
        values.put("msg_id", rcsMessageId);
        values.put("file_type", SafeExtrasUtils.getBundleStringNoDefault(bundle, "file_type"));
        values.put("thread_id", SafeExtrasUtils.getBundleLongNoDefault(bundle, "thread_id"));
        values.put("file_name", SafeExtrasUtils.getBundleStringNoDefault(bundle, "file_name"));
        values.put("file_content", fileContent);
        values.put("trans_size", SafeExtrasUtils.getBundleLongNoDefault(bundle, "trans_size"));
        values.put("file_size", SafeExtrasUtils.getBundleLongNoDefault(bundle, "file_size"));
        values.put("date", System.currentTimeMillis());
        if (isRetry) {
            values.put("transfer_status", 1019);
            values.put("need_compress", 1002);
        } else {
            values.put("transfer_status", 1022);
            values.put("need_compress", 1001);
        }

        values.put("chat_type", 2);
        Uri ftUri = Uri.parse("content://rcsim/file_trans");
        Uri uri = SafeProviderCalls.insertProvider(context, ftUri, values);
        long fileTransId = 0;
        // A returned URI without a numeric last segment leaves fileTransId at 0, which skips the
        // content copy below.
        try {
           fileTransId = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
           LogUtils.logWarn("RcsDatabaseUtil", "insertGroupDataTpDb: NumberFormatException.");
        } catch (UnsupportedOperationException e) {
           LogUtils.logWarn("RcsDatabaseUtil", "insertGroupDataTpDb: UnsupportedOperationException.");
        }
        // Only a positive row id gives a file_trans content URI to stream into.
        if (fileTransId > 0) {
            // 确认文件可访问性
            File file = new File(fileContent);
            // A readable local file is copied by path; otherwise the bundle's fturi is opened
            // through the content resolver. When both fail the row stays without file content and
            // only a warning is logged.
            if (file.exists() && file.canRead()) {
                insertTpFilePath(context, fileContent, fileTransId );
            } else {
                String fturiString = SafeExtrasUtils.getBundleStringNoDefault(bundle, "fturi");
                if (!TextUtils.isEmpty(fturiString)) {
                    insertTpFileUri(context, Uri.parse(fturiString), fileTransId);
                } else {
                    LogUtils.logWarn("RcsDatabaseUtil", "insertGroupDataTpDb: file uri is invalid");
                }
            }
        } else {
            LogUtils.logWarn("RcsDatabaseUtil", "insertGroupDataTpDb: rowId is invalid");
        }
    }

    /**
     * Creates the rcs_groups row that links threadId to the group id stored in name, the key that
     * getThreadIdByGroupId and getGroupIdByThreadId later read. The insert result is not checked.
     */
    static void insertGroupInfo(Context context, long threadId, String groupId) {
        ContentValues values = new ContentValues();

        values.put("thread_id", threadId);
        values.put("name", groupId);
        values.put("type", 2);
        values.put("is_saved_to_contact", 0x58);
        values.put("subject", "");
        values.put("status", 1);

        long now = System.currentTimeMillis();
        // truncate the date to whole seconds
        values.put("date", now - now % 1000);

        // conversation_id is added only when the feature enabler reports that the column exists,
        // so the insert never names a column the table lacks.
        if (RcsFeatureEnabler.getInstance().isConversationIdColumnExists()) {
            values.put("conversation_id", UUID.randomUUID().toString());
        }

        // Both query parameters travel on the insert URI for the provider to read; what they
        // change is decided inside the provider.
        Uri.Builder uriBuilder = groupsBaseUri.buildUpon();
        uriBuilder.appendQueryParameter("isSyncRcsGroupsList", "true");
        uriBuilder.appendQueryParameter("getAFWModeSub", "1");
        SafeProviderCalls.insertProvider(context, uriBuilder.build(), values);
    }

    /**
     * Inserts one rcs_group_members row per entry with role 2 and status 0. One ContentValues is
     * reused and only rcs_id is overwritten on each pass, so every row shares thread_id, role and
     * status. A null or empty list inserts nothing, and duplicate entries are inserted again
     * because nothing here deduplicates.
     */
    public static void addGroupMembers(Context context, long threadId, List<String> memberIds) {
        if (memberIds == null || memberIds.isEmpty()) {
            return;
        }
        int count = memberIds.size();
        ContentValues values = buildGroupMemberValues(threadId);
        for (int index = 0; index < count; index++) {
            String contact = memberIds.get(index);
            // Removes formatting characters, e.g. +1 (555) 010-0100 becomes +15550100100.
            String memberId = PhoneNumberUtils.stripSeparators(contact);
            values.put("rcs_id", memberId);
            SafeProviderCalls.insertProvider(context, groupMembersBaseUri, values);
        }
    }
    /**
     * Maps the tag to a table: chat to chat, rcs_group_text to rcs_group_message and ft to
     * file_trans; any other tag inserts nothing. Returns the new row id parsed from the returned
     * URI, or 0 when the context is null, the tag is unknown, the insert returns null or the id
     * cannot be parsed. Callers treat a result above 0 as success.
     */
    private static long insertDelayMessage(ContentValues contentValues, String rcsMessageType, Context context) {

        long rowId = 0;
        if (null == context) {
            return rowId;
        }
        Uri uri = null;
        if ("chat".equals(rcsMessageType)) {
            uri = Uri.parse("content://rcsim/chat");
        } else if ("rcs_group_text".equals(rcsMessageType)) {
            uri = Uri.parse("content://rcsim/rcs_group_message");
        } else if ("ft".equals(rcsMessageType)) {
            uri = Uri.parse("content://rcsim/file_trans");
        } else {
            LogUtils.logInfo("RcsDatabaseUtil", "insertRcsDelayMsg:no matched type");
        }

        Uri insertedUri = null;
        if (uri != null) {
            insertedUri = SafeProviderCalls.insertProvider(context, uri, contentValues);
            if (null == insertedUri){
                LogUtils.logWarn("RcsDatabaseUtil", "insertRcsDelayMsg:uri is null");
                return 0;
            }
            try {
               rowId = ContentUris.parseId(insertedUri);
            } catch (NumberFormatException e) {
               LogUtils.logWarn("RcsDatabaseUtil", "insertRcsDelayMsg:NumberFormatException.");
            } catch (UnsupportedOperationException e) {
               LogUtils.logWarn("RcsDatabaseUtil", "insertRcsDelayMsg:UnsupportedOperationException.");
            }
        }
        return rowId;
    }

    /**
     * Streams content from a source URI into the file_trans row whose content URI is
     * RcsUris.fileTransContentUri with fileTransId appended. A null context or URI does nothing,
     * and a failed copy is only logged, so the caller gets no signal.
     */
    public static void insertTpFileUri(Context context, Uri uri, long fileTransId) {
        if (context != null && uri != null) {
            Uri targetUri = ContentUris.withAppendedId(RcsUris.fileTransContentUri, fileTransId);
            boolean result = copyStreamToUri(context, uri, targetUri);
            if (!result) {
                LogUtils.logWarn("RcsDatabaseUtil", "insertToTpFile failed");
            }
        }
    }

    /**
     * Same as insertTpFileUri but reads from a local path; an empty path is skipped.
     */
    public static void insertTpFilePath(Context context, String filePath, long fileTransId) {
        if (context != null && !TextUtils.isEmpty(filePath)) {
            Uri targetUri = ContentUris.withAppendedId(RcsUris.fileTransContentUri, fileTransId);
            boolean result = copyStreamToUri(context, filePath, targetUri);
            if (!result) {
                LogUtils.logWarn("RcsDatabaseUtil", "insertToTpFile failed");
            }
        }
    }

    public static boolean hasFileExtension(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        int lastSlashIndex = uri.lastIndexOf("/");
        if (lastSlashIndex < 0 || lastSlashIndex >= uri.length() - 1) {
            return false;    // Not found or / is at the last char
        }

        String filename = uri.substring(lastSlashIndex + 1);
        return filename.contains(".");
    }

    /**
     * 检查是否为RCS相关的scheme
     * @param scheme URI scheme
     * @return true如果是RCS scheme
     */
    private static boolean isRcsScheme(String scheme) {
        // Comparison ignores case, so TEL and Tel also match; these schemes get their whole
        // address masked.
        return "tel".equalsIgnoreCase(scheme) ||
                "sip".equalsIgnoreCase(scheme) ||
                "sms".equalsIgnoreCase(scheme) ||
                "smsto".equalsIgnoreCase(scheme) ||
                "mailto".equalsIgnoreCase(scheme) ||
                "nfc".equalsIgnoreCase(scheme) ||
                "geo".equalsIgnoreCase(scheme);
    }

    /**
     * 检查是否为HTTP相关的scheme
     * @param scheme URI scheme
     * @return true如果是HTTP scheme
     */
    private static boolean isHttpScheme(String scheme) {
        // ftp is grouped with http here, so it too keeps only host and port.
        return "http".equalsIgnoreCase(scheme) ||
                "https".equalsIgnoreCase(scheme) ||
                "ftp".equalsIgnoreCase(scheme);
    }

    /**
     * The checks run in this order: a MediaStore prefix, then a document URI, then a dot in the
     * last path segment, then a path resolved through LoginSession. The first match decides.
     * The map can hold path, displayName, totalSize and mimeType, and it stays empty when the URI
     * is null or every step fails.
     */
    public static Map<String, String> queryFileInfo(Context context, Uri fileUri) {
        // set to default value
        HashMap<String, String> fileInfo = new HashMap<>();
        String name;
        if (fileUri == null) {
            LogUtils.logError("RcsDatabaseUtil" + " FileTrans: ", "queryFileInfo fileUri is null.");
        } else {
            if (fileUri.toString().startsWith("content://media")) {
                fillInfoFromMediaStore(context, fileUri, fileInfo);
            } else if (DocumentsHelper.isDocumentUriSafe(context, fileUri)) {
                fillInfoFromDocumentUri(context, fileUri, fileInfo);
            } else if (hasFileExtension((fileUri.toString()))) {
                fillInfoFromFileUri(context, fileUri, fileInfo);
            } else {
                // LoginSession turns the URI into a filesystem path; an invalid path leaves the
                // map empty.
                name = LoginSession.getInstance().getPath(context, fileUri);
                if (FileTypeUtil.isValidPath(name)) {
                    File file = new File(name);
                    // a file that cannot be used in place is copied to the cache dir of the app
                    if (FileTypeUtil.isAccessible(file)) {
                        fillFileInfo(file, fileInfo);
                    } else {
                        // The copy keeps the source file name, so an earlier copy under that name
                        // in the share cache is replaced.
                        File targetFile = new File(FilePathUtil.getShareCacheDir(true),
                                file.getName());
                        if (targetFile.exists() && targetFile.isFile()) {
                            // if the file exists, delete it for new coming
                            targetFile.delete();
                        }
                        // A failed copy leaves the map empty.
                        if (copyUriToFile(context, fileUri, targetFile)) {
                            // send path is target file path
                            fillFileInfo(targetFile, fileInfo);
                        }
                    }
                } else {
                    LogUtils.logError("RcsDatabaseUtil" + " FileTrans: ", "queryFileInfo file name is invalid");
                }
            }
        }
        return fileInfo;
    }

    /**
     * Deletes the group chat conversation whose recipient_ids equals massId through the provider's
     * dedicated delete URI. sqlEscapeString quotes the id and doubles inner quotes, so ab'c
     * becomes 'ab''c'; String.valueOf turns a null id into the text null.
     */
    public static void removeErrorGroup(Context context, String massId) {
        if (context == null) {
            return;
        }
        LogUtils.logInfo("RcsDatabaseUtil", "removeErrorGroup delete groupId :" + massId);
        Uri uri = Uri.parse("content://rcsim/delete_sel_rcs_groupchat_conversation");
        String where = "recipient_ids in(" + DatabaseUtils.sqlEscapeString(String.valueOf(massId)) + ")";
        SafeProviderCalls.deleteProvider(context, uri, where, null);
    }

    /**
     * Every file_trans row with transfer_status 1021 or 1022 is set to 1010, across all chats. The
     * selection built is "transfer_status in (1021, 1022)". The context comes from
     * LoginSession rather than from a parameter.
     */
    public static void resetStuckTransfers() {
        Uri fileTransUri = Uri.parse("content://rcsim/file_trans");
        ContentValues resetMapData = new ContentValues();
        resetMapData.put("transfer_status", 1010);
        // The two statuses are integer literals written into the text, so no selection arguments
        // are passed.
        String where = "transfer_status" + " in " + "(" +
                1021 + ", " +
                1022 + ")";
        SafeProviderCalls.updateProvider(LoginSession.getContext(), fileTransUri, resetMapData, where, null);
    }

    /**
     * Fills path, displayName and totalSize from the file, using the canonical path so dot
     * segments and links are resolved, and adds mimeType only when FileTypeUtil recognises the
     * path. Path, name and size are all read before the first put, so a failure there leaves the
     * map unchanged.
     */
    private static void fillFileInfo(File file, HashMap<String, String> fileInfo) {
        try {
            String path = file.getCanonicalPath();
            String name = file.getName();
            long totalSize = file.length();
            fileInfo.put("path", path);
            fileInfo.put("displayName", name);
            fileInfo.put("totalSize", String.valueOf(totalSize));
            // calculate mime type
            Optional<FileTypeUtil.FileType> optional = FileTypeUtil.getInstance().findByPath(path);
            if (optional.isPresent()) {
                FileTypeUtil.FileType info = optional.get();
                fileInfo.put("mimeType", info.getMimeType());
            }
        } catch (IOException | SecurityException exception) {
            LogUtils.logWarn("RcsDatabaseUtil FileTrans: ", "setFileByFileProviderUri get canonical path failed");
        }
    }

    /**
     * Queries the document row with a null projection, copies the content into the share cache dir
     * and writes the four keys only after the copy succeeds. The cache name is the display name
     * when it has a dot; otherwise it is a timestamp plus the extension FileTypeUtil gives for the
     * MIME type. With neither, or no known extension, file stays null and the map stays empty.
     */
    private static void fillInfoFromDocumentUri(Context context, Uri fileUri, HashMap<String, String> param) {
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, fileUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                // pick the cache file to copy into
                File file = null;
                if (!TextUtils.isEmpty(displayName) && displayName.contains(".")) {
                    // getName keeps only the last segment of the display name, so a/b.pdf becomes
                    // b.pdf in the cache dir.
                    file = new File(FilePathUtil.getShareCacheDir(true), new File(displayName).getName());
                } else if (!TextUtils.isEmpty(mimeType)) {
                    Optional<String> extension = FileTypeUtil.getExtension(mimeType);
                    if (extension.isPresent()) {
                        // Timestamp names have second precision, so two such copies in the same
                        // second share a file name.
                        String fileName = buildTimestampName() + "." + extension.get();
                        file = new File(FilePathUtil.getShareCacheDir(true), fileName);
                    }

                } else {
                    LogUtils.logError("RcsDatabaseUtil", "setFileInfoByDocumentUri displayName is invalid");
                }
                if (file != null) {
                    if (file.exists() && file.isFile()) {
                        // if the file exists, delete it for new coming
                        file.delete();
                    }
                    // copy the content to the cache file
                    if (copyUriToFile(context, fileUri, file)) {
                        param.put("displayName", displayName);
                        param.put("totalSize", String.valueOf(size));
                        param.put("mimeType", mimeType);
                        param.put("path", file.getCanonicalPath());
                    }
                }
            } else {
                LogUtils.logError("RcsDatabaseUtil", "setFileInfoByDocumentUri no data found");
            }
        } catch (IOException | SQLiteException | IllegalArgumentException | SecurityException exception) {
            LogUtils.logError("RcsDatabaseUtil" + " FileTrans: ", "setFileInfoByDocumentUri Exception");
        }
    }

    /**
     * Copies the URI content into the share cache, named after the last segment of its
     * scheme-specific part, and reads the metadata from that copy; a failed copy adds nothing.
     */
    private static void fillInfoFromFileUri(Context context, Uri uri, HashMap<String, String> param) {
        Optional<File> tmpFile = copyMediaToCache(context, uri, true);
        if (tmpFile.isPresent()) {
            fillFileInfo(tmpFile.get(), param);
        }
    }

    /**
     * Reads the _data path, display name, size and MIME type from the first MediaStore row. The
     * MIME type starts as a guess from the URI's extension and is replaced by the row's value
     * whenever that column exists, even when the value is null. The map is filled only when the
     * path is null or contains a dot.
     */
    private static void fillInfoFromMediaStore(Context context, Uri fileUri, Map<String, String> param) {
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, fileUri, new String[]{
                MediaStore.MediaColumns.DATA
                , MediaStore.MediaColumns.DISPLAY_NAME
                , MediaStore.MediaColumns.SIZE
                , MediaStore.MediaColumns.MIME_TYPE
        }, null, null, null)) {
            if (cursor != null) {
                // Computed before the row is read, so it is the only type when the MIME column is
                // missing.
                String mimeType = getMimeType(fileUri);
                // only read the row when the _data column exists
                if (cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0 && cursor.moveToFirst()) {
                    LogUtils.logInfo("RcsDatabaseUtil" + " FileTrans: ", "queryFileInfo isNormal");

                    int mimeTypeColumnIndex = -1;
                    try {
                        mimeTypeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
                    } catch (IllegalArgumentException e) {
                        LogUtils.logErrorWithThrowable("RcsDatabaseUtil" + " FileTrans: ", "Exception occurs when getColumnIndexOrThrow for MIME_TYPE : ", e);
                    }
                    if (mimeTypeColumnIndex != -1) {
                        mimeType = cursor.getString(mimeTypeColumnIndex);
                    }

                    if (mimeType == null) {
                        LogUtils.logError("RcsDatabaseUtil" + " FileTrans: ", "queryFileInfo mimeType is null");
                    }
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    // Any dot in the whole path counts: /sdcard/a.jpg passes, /sdcard/x.y/file
                    // also passes, /sdcard/file is rejected. A null path still fills the map with
                    // path null.
                    if (null == path || path.contains(".")) {
                        param.put("path", path);
                        param.put("displayName", displayName);
                        param.put("totalSize", String.valueOf(size));
                        param.put("mimeType", mimeType);
                    } else {
                        LogUtils.logError("RcsDatabaseUtil", "setFileInfoByMediaStoreUri file name is invalid");
                    }
                } else {
                    LogUtils.logError("RcsDatabaseUtil", "setFileInfoByMediaStoreUri no data found");
                }
            } else {
                LogUtils.logError("RcsDatabaseUtil", "setFileInfoByMediaStoreUri cursor is null");
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            LogUtils.logWarn("RcsDatabaseUtil FileTrans: ", "setFileInfoByMediaStoreUri Exception");
        }
    }

    /**
     * 安全URI字符串转换
     * 将URI字符串转换为安全的格式，脱敏处理
     * @param uri 原始URI
     * @return 安全的URI字符串
     */
    public static String toSafeUriString(Uri uri) {
        if (uri == null) {
            LogUtils.logWarn("RcsDatabaseUtil", "uri is null when change string be safe.");
            // A null URI gives an empty string rather than null, so callers can log the result
            // directly.
            return "";
        }

        // The scheme-specific part is everything after the first colon, authority, path and query
        // included.
        String scheme = uri.getScheme();
        String schemeSpecificPart = uri.getSchemeSpecificPart();

        // 按场景处理脱敏
        if (scheme != null) {
            if (isRcsScheme(scheme)) {
                // RCS业务：保留scheme，脱敏地址
                return maskAddress(scheme, schemeSpecificPart);
            } else if (isHttpScheme(scheme)) {
                // HTTP类：保留host/端口前缀
                String host = uri.getHost() != null ? uri.getHost() : "";
                int port = uri.getPort();
                String portPart = (port != -1) ? ":" + port : "";
                schemeSpecificPart = "//" + host + portPart + "/...";
            } else {
                // Other schemes, such as content or file, fall through with their scheme-specific
                // part unchanged.
                LogUtils.logInfo("RcsDatabaseUtil", "invalid scheme type");
            }
        }

        // 重新构建URI字符串
        StringBuilder sb = new StringBuilder(64);
        // A URI without a scheme yields only its scheme-specific part, with no leading colon.
        if (scheme != null) {
            sb.append(scheme);
            sb.append(':');
        }
        if (schemeSpecificPart != null) {
            sb.append(schemeSpecificPart);
        }

        return sb.toString();
    }

    /**
     * Sets transfer_status 1020 on the file_trans row addressed by appending msgId to the contract
     * URI as a path segment, with no selection, so here msgId is not matched against msg_id.
     * Returns the provider's update count, or 0 when multi-user support is off or the context is
     * null.
     */
    public static long markTransferCancelled(Context context, long msgId) {
        if (!RcsConfig.isMultiUserSupported() || context == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("transfer_status", 1020);
        Uri uri = RcsContract.FileTrans.CONTENT_URI;
        uri = Uri.withAppendedPath(uri, String.valueOf(msgId));
        return SafeProviderCalls.updateProvider(context, uri, values, null, null);
    }

    /**
     * Prepares a delayed file transfer to be sent again. Type 1 updates the file_trans row with
     * chat_type 1, then sets date, status -1 and type 16 on the chat row; type 2 updates the
     * file_trans row with chat_type 2, then sets status -1 and date on the rcs_group_message row.
     * needCompress false writes 1019 with 1002, true writes 1022 with 1001; any other type changes
     * nothing.
     */
    public static void updateDelayFt(Context context, long rcsMessageId, long messageType,
            boolean needCompress) {
        if (context == null) {
            LogUtils.logVerbose("RcsDatabaseUtil", "updateDelayFtDB() context is null");
            return;
        }
        ContentValues values = new ContentValues();
        long curTime = System.currentTimeMillis();
        if (messageType == 1L) {
            values.put("date", curTime);
            if (!needCompress) {
                values.put("transfer_status", 1019);
                values.put("need_compress", 1002);
            } else {
                values.put("transfer_status", 1022);
                values.put("need_compress", 1001);
            }
            updateDelayMessage(values, 3, context, rcsMessageId);
            // The same ContentValues is reused, so clearing it keeps the file_trans columns out of
            // the chat row update.
            values.clear();
            values.put("date", curTime);
            values.put("status", -1);
            values.put("type", 16);
            updateDelayMessage(values, 1, context, rcsMessageId);
        } else if (messageType == 2L) {
            if (!needCompress) {
                values.put("transfer_status", 1019);
                values.put("need_compress", 1002);
            } else {
                values.put("transfer_status", 1022);
                values.put("need_compress", 1001);
            }
            values.put("date", curTime);
            // chat_type 2 is written into the selection text and only msg_id is bound as an
            // argument.
            SafeProviderCalls.updateProvider(context, RcsContract.FileTrans.CONTENT_URI, values,
                    "msg_id = ?  AND chat_type = 2",
                    new String[]{String.valueOf(rcsMessageId)});
            values.clear();
            values.put("status", -1);
            values.put("date", curTime);
            SafeProviderCalls.updateProvider(context, groupMessagesUri, values, BaseColumns._ID + " = ?",
                    new String[]{String.valueOf(rcsMessageId)});
        }
    }

    /**
     * Each call with a context refreshes date on the message row; with resendFlag it also sets
     * type 16 and status -1, the same pair updateDelayFt writes to chat rows. isSingle chooses
     * chat or rcs_group_message, and the row count is only logged.
     */
    public static void updateImResend(Context context, long rcsMessageId,
            boolean resendFlag, boolean isSingle) {
        if (null == context) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        if (resendFlag) {
            values.put("type", 16);
            values.put("status", -1);
        }

        int updateCount = SafeProviderCalls.updateProvider(context, Uri
                .parse(isSingle ? "content://rcsim/chat"
                        : "content://rcsim/rcs_group_message"), values, BaseColumns._ID
                + " = ?", new String[]{String.valueOf(rcsMessageId)});

        LogUtils.logInfo("RcsDatabaseUtil", "updateImDbWithResend =" + updateCount);
    }

    /**
     * Records a pending outgoing file in three steps: a chat row tagged service_center rcs.file, a
     * file_trans row linked to it by msg_id, then a copy of the bytes into the file_trans content.
     * Returns the chat row id from insertDelayMessage, 0 when that insert fails. Chatbot service
     * ids are stored as given; other recipients are reformatted only under the China profile.
     */
    public static long addFileToDbBeforeSend(String recipientsId,
            Context context, FileInfo fileInfo, int type, boolean needCompress) {
        if (fileInfo == null) {
            LogUtils.logWarn("RcsDatabaseUtil", "addFileToDbBeforeSend:file info is null");
            return 0;
        }

        ContentValues values = new ContentValues();
        String number = recipientsId;
        if (!ChatbotUtils.isChatbotServiceId(recipientsId)) {
            if (RcsConfig.isChinaProfile()) {
                number = PhoneNumberUtil.formatNumber(recipientsId);
            }
        }
        long now = System.currentTimeMillis();
        values.put("address", number);
        values.put("date", now);
        values.put("read", 1);
        values.put("type", 16);
        values.put("body", fileInfo.getPath());
        values.put("service_center", "rcs.file");
        values.put("seen", 1);
        values.put("sdk_sms_id", 0);
        // file_type is derived from the path together with the chat type passed in.
        values.put("file_type",
                FilePathUtil.getFileType(fileInfo.getPath(), type, true));
        values.put("sub_id",
                HwTelephonyManager.getDefault().getDefault4GSlotId());
        long rcsMessageId = insertDelayMessage(values,
                "chat", context);
        // Cleared because the same object is reused for the file_trans insert and the chat columns
        // must not carry over.
        values.clear();
        values.put("msg_id", rcsMessageId);
        // The chat values set no thread_id, so the thread is read back from the row just inserted.
        values.put("thread_id", getThreadIdByMessageId(context, rcsMessageId));
        values.put("file_content", fileInfo.getPath());
        values.put("file_size", fileInfo.getFileSize());
        values.put("file_type", fileInfo.getMimeType());
        values.put("date", now);
        values.put("file_name", fileInfo.getName());
        values.put("chat_type", type);
        // needCompress true writes 1019 with 1002 and false writes 1022 with 1001.
        if (needCompress) {
            values.put("transfer_status", 1019);
            values.put("need_compress", 1002);
        } else {
            values.put("transfer_status", 1022);
            values.put("need_compress", 1001);
        }

        long fileTransId = insertDelayMessage(values, "ft", context);
        if (fileTransId > 0) {
            // 确认文件可访问性
            File file = new File(fileInfo.getPath());
            // A readable local path is copied directly; otherwise the FileInfo's URI is opened
            // through the content resolver.
            if (file.exists() && file.canRead()) {
                insertTpFilePath(context, fileInfo.getPath(), fileTransId);
            } else {
                insertTpFileUri(context, fileInfo.getUri(), fileTransId);
            }
        } else {
            LogUtils.logWarn("RcsDatabaseUtil", "insertRcsDelayMsg: rowId is invalid");
        }
        return rcsMessageId;
    }

    /**
     * Writes network_type on one chat row; -1 for either the message id or the network type skips
     * the update, and the row count is only logged.
     */
    public static void updateNetWorkType(Context context, long rcsMessageId, long networkType) {
        if (context == null || networkType == -1 || rcsMessageId == -1) {
            return;
        }

        final ContentValues values = new ContentValues();
        //update the network_type column in rcsim database.
        values.put("network_type", networkType);

        Uri uri = Uri.parse("content://rcsim/chat");
        int updateCount = SafeProviderCalls.updateProvider(context, uri, values, BaseColumns._ID + " = ?",
                new String[]{String.valueOf(rcsMessageId)});
        LogUtils.logInfo("RcsDatabaseUtil", "updateNetWorkType =" + updateCount);
    }

    /**
     * Inserts an outgoing group text row with type 4 and status 0 and returns its id or 0. Each
     * mention is followed by a semicolon, so [a, b] becomes a;b; and a null or empty list writes
     * no mention_list column.
     */
    public static long insertGroupTextMessage(String message, long threadId,
            Context context, List<String> mentionList) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("type", 4);
        values.put("date", System.currentTimeMillis());
        values.put("status", 0);
        values.put("read", 1);
        values.put("file_mode", 0);
        values.put("body", message);
        values.put("seen", 0);
        values.put("sdk_rcs_group_message_id", 0);
        values.put("file_type", 0);

        if (mentionList != null && mentionList.size() > 0) {
            String mention = "";
            for (String number : mentionList) {
                mention = mention + number + ";";
            }
            values.put("mention_list", mention);
        }

        return insertDelayMessage(values, "rcs_group_text", context);
    }

    /**
     * Type 1 targets the chat row by _id; type 3 targets the file_trans row by msg_id with
     * chat_type 1. Any other type leaves uri null and nothing is updated. The numbers match what
     * getDelayMessageType returns for rcs.im and rcs.file rows.
     */
    private static void updateDelayMessage(ContentValues contentValues, int messageType, Context context, long rcsMessageId) {
        if (context == null) {
            LogUtils.logVerbose("RcsDatabaseUtil", "updateRcsDelayMsg() context is null");
            return;
        }

        LogUtils.logVerbose("RcsDatabaseUtil", "updateRcsDelayMsg() type = " + messageType);

        Uri uri = null;
        String where = "";
        String[] selectionArgs = null;
        switch (messageType) {
            case 1:
                uri = Uri.parse("content://rcsim/chat");
                selectionArgs = new String[]{String.valueOf(rcsMessageId)};
                where = BaseColumns._ID + " = ?";
                break;
            case 3:
                uri = Uri.parse("content://rcsim/file_trans");
                selectionArgs = new String[]{String.valueOf(rcsMessageId),
                        String.valueOf(1)};
                where = "msg_id = ? AND chat_type = ?";
                break;

            default:
                break;
        }
        // Both are set together in each case, so this only fails for the default branch.
        if (uri != null && !TextUtils.isEmpty(where)) {
            SafeProviderCalls.updateProvider(context, uri, contentValues, where, selectionArgs);
        }
    }

    /**
     * Inserts a group message row with file_mode 1, type 100 and status 1019 whose body is the
     * bundle's file_content, then, only when that row gets a positive id, adds its file_trans row
     * and copies the file. Returns the message row id or 0.
     */
    public static long insertGroupFileMessage(Bundle bundle, long threadId,
            Context context, boolean isRetry) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("type", 100);
        values.put("date", System.currentTimeMillis());
        values.put("read", 1);
        values.put("file_mode", 1);

        // A missing file_content gives an empty body instead of null.
        String fileContent = SafeExtrasUtils.getBundleString(bundle, "file_content", "");
        values.put("body", fileContent);
        values.put("seen", 0);
        // Chat type 2 is passed for the file_type lookup, the same group value used for chat_type
        // in file_trans.
        values.put("file_type", FilePathUtil.getFileType(fileContent,
                2, true));
        values.put("sdk_rcs_group_message_id", 0);
        values.put("status", 1019);
        long rcsMessageId = insertDelayMessage(values, "rcs_group_text", context);

        if (rcsMessageId > 0) {
            insertGroupFileData(bundle, context, isRetry, rcsMessageId);
        }

        return rcsMessageId;
    }

    /**
     * Inserts an outgoing single-chat text row tagged service_center rcs.im, which
     * getDelayMessageType maps back to type 1. Non-chatbot recipients are formatted under the
     * China profile and then passed to normalizeNumber, which keeps digits and a leading plus, so
     * +1 (555) 010-0100 becomes +15550100100. Returns the chat row id or 0.
     */
    public static long insertImMessage(String recipientsId, String message, Context context) {
        ContentValues values = new ContentValues();
        String number = recipientsId;
        if (!ChatbotUtils.isChatbotServiceId(recipientsId)) {
            if (RcsConfig.isChinaProfile()) {
                number = PhoneNumberUtil.formatNumber(recipientsId);
            }
            number = PhoneNumberUtils.normalizeNumber(number);
        }
        long now = System.currentTimeMillis();
        values.put("address", number);
        values.put("date", now);
        values.put("read", 1);
        values.put("type", 16);
        values.put("body", message);
        values.put("service_center", "rcs.im");
        values.put("seen", 1);
        values.put("sdk_sms_id", 0);
        values.put("sub_id",
                HwTelephonyManager.getDefault().getDefault4GSlotId());
        return insertDelayMessage(values, "chat", context);
    }

    /**
     * Same columns as insertGroupTextMessage without mentions, but the body is the group id passed
     * in.
     */
    public static long insertGroupTextRecord(String groupId, long threadId, Context context) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("type", 4);
        values.put("date", System.currentTimeMillis());
        values.put("read", 1);
        values.put("status", 0);
        values.put("file_mode", 0);
        values.put("body", groupId);
        values.put("seen", 0);
        values.put("file_type", 0);
        values.put("sdk_rcs_group_message_id", 0);

        return insertDelayMessage(values, "rcs_group_text", context);
    }

    /**
     * Rewrites file_content and file_size on the file_trans row matched by message id and chat
     * type; true when at least one row changed.
     */
    public static boolean updateFileContent(Context context, long rcsMessageId, String fileContent,
                                            long fileSize, int chatType) {
        Uri uri = Uri.parse("content://rcsim/file_trans");
        ContentValues values = new ContentValues();
        values.put("file_content", fileContent);
        values.put("file_size", fileSize);
        int count = SafeProviderCalls.updateProvider(context, uri, values,
                "msg_id = ? AND chat_type = ?",
                        new String[]{String.valueOf(rcsMessageId),String.valueOf(chatType)});
        return count > 0;
    }

    /**
     * isChat true selects chat_type 2 and false selects chat_type 1; needChange also sets
     * need_compress 1002. Returns true when at least one row changed.
     */
    public static boolean updateFileTransferStatus(boolean isChat,
            Context context, long rcsMessageId, int msgTrStatus,
            boolean needChange) {
        Uri uri = Uri.parse("content://rcsim/file_trans");
        ContentValues values = new ContentValues();
        values.put("transfer_status", msgTrStatus);

        if (needChange) {
            values.put("need_compress", 1002);
        }

        int count = SafeProviderCalls.updateProvider(context, uri, values, "msg_id = ? AND chat_type = ?",
                new String[] {String.valueOf(rcsMessageId),isChat ? String.valueOf(2) : String.valueOf(1)});
        return count > 0;
    }

    /**
     * Only IOException is caught and logged, so a close failure inside a finally block does not
     * replace the copy result; null is ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ex) {
                LogUtils.logWarn("RcsDatabaseUtil", "colseStream IOException");
            }
        }
    }

    /**
     * 将内容URI复制到文件
     *
     * @param context Android上下文
     * @param uri 源URI
     * @param targetFile 目标文件
     * @return true如果复制成功，false否则
     */
    private static boolean copyUriToFile(Context context, Uri uri, File targetFile) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            in = new BufferedInputStream(inputStream);
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);

            out = new BufferedOutputStream(fileOutputStream);

            // A 256 KB buffer; each read writes exactly the len bytes it returned.
            byte[] buffer = new byte[256 * 1024]; // 256KB缓冲区
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Flushes the buffered tail before returning; the streams themselves are closed in the
            // finally block.
            out.flush();

            return true;

        } catch (FileNotFoundException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "copyFile occurs a error");
        } catch (IOException ioException) {
            LogUtils.logWarn("RcsDatabaseUtil", "copyFile IOException");
        } catch (SecurityException securityException) {
            LogUtils.logWarn("RcsDatabaseUtil", "copyFile SecurityException");
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        // Reached only after one of the caught exceptions.
        return false;
    }

    /**
     * Copies a source given as a Uri, opened through the content resolver, or as a String path
     * into targetUri opened for writing. Both sides are cast to file streams through
     * ReflectionUtil, and a ClassCastException is caught and reported as false. Any other input
     * type returns false before anything is opened.
     */
    private static boolean copyStreamToUri(Context context, Object input, Uri targetUri) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        InputStream inputStream = null;
        FileInputStream sourceStream = null;
        OutputStream outputStream = null;
        FileOutputStream targetStream = null;

        try {
            if (input instanceof Uri) {
                inputStream = context.getContentResolver().openInputStream((Uri) input);
                sourceStream = ReflectionUtil.cast(FileInputStream.class, inputStream);
            } else if (input instanceof String) {
                sourceStream = new FileInputStream(new File((String) input));
            } else {
                return false;
            }
            outputStream = context.getContentResolver().openOutputStream(targetUri);
            targetStream = ReflectionUtil.cast(FileOutputStream.class, outputStream);

            bis = new BufferedInputStream(sourceStream);
            bos = new BufferedOutputStream(targetStream);

            byte[] buffer = new byte[256 * 1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();

            return true;

        } catch (FileNotFoundException e) {
            LogUtils.logWarn("RcsDatabaseUtil", "copyFile occurs a error");
        } catch (IOException e) {
            LogUtils.logWarn("RcsDatabaseUtil", "copyFile IOException");
        } catch (ClassCastException e) {
            LogUtils.logWarn("RcsDatabaseUtil", "copyFile ClassCastException");
        } finally {
            // Every stream variable is closed, wrappers first, so anything opened before a failure
            // is released whichever step threw.
            closeQuietly(bis);
            closeQuietly(bos);
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            closeQuietly(targetStream);
            closeQuietly(sourceStream);
        }
        return false;
    }
    /**
     * Shared base for member rows: role 2 and status 0 for every member added by addGroupMembers.
     */
    private static ContentValues buildGroupMemberValues(long groupThreadId) {
        ContentValues values = new ContentValues();
        values.put("thread_id", groupThreadId);
        values.put("role", 2);
        values.put("status", 0);
        return values;
    }

    /**
     * Type 1 deletes the chat row with this id; any other value deletes from rcs_group_message.
     */
    public static void deleteMessage(long rcsMessageId, int type, Context context) {
        if (type == 1) {
            SafeProviderCalls.deleteProvider(context, ContentUris.withAppendedId(
                    Uri.parse("content://rcsim/chat"), rcsMessageId), null, null);
        } else {
            SafeProviderCalls.deleteProvider(context, ContentUris.withAppendedId(
                    Uri.parse("content://rcsim/rcs_group_message"), rcsMessageId), null, null);
        }
    }

    /**
     * Opens the URI as a read-only file descriptor and copies it into a cache file. With
     * needKeepName the file is in the share cache dir, named by buildFileName; otherwise it is the
     * fixed shared_image_file in the app cache, overwritten on every call. Returns the file, or
     * empty for null input, a null descriptor or an IOException.
     */
    private static Optional<File> copyMediaToCache(Context context, Uri fileUri, boolean needKeepName) {
        if (context == null || fileUri == null) {
            LogUtils.logVerbose("RcsDatabaseUtil", "fileProvideUriCopy() context or uri is null");
            return Optional.empty();
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        File cacheFile = null;
        try {
            parcelFileDescriptor = context.getContentResolver().
                    openFileDescriptor(fileUri, "r");
            if (parcelFileDescriptor == null) {
                return Optional.empty();
            }
            fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            String cachePath = FilePathUtil.getShareCacheDir(true) + "/" + buildFileName(fileUri.getSchemeSpecificPart());
            if (needKeepName) {
                cacheFile = new File(cachePath);
            } else {
                cacheFile = new File(context.getCacheDir(), "shared_image_file");
            }
            // a kept-name copy of the same size is reused as it is
            if (!needKeepName || !cacheFile.exists() || cacheFile.length() != fileInputStream.available()) {
                if (cacheFile.exists()) {
                    boolean result = cacheFile.delete();
                    LogUtils.logInfo("RcsDatabaseUtil", "delete shared image file result " + result);
                } else {
                    // use for print log
                    LogUtils.logInfo("RcsDatabaseUtil", "file not exist");
                }
                fileOutputStream = new FileOutputStream(cacheFile);
                LogUtils.logInfo("RcsDatabaseUtil", "RcsDatabaseUtil fileProvideUriCopy begin read input stream ");
                byte[] buffer = new byte[256 * 1024];
                int byteCount;
                // The loop stops when read returns 0 or -1.
                while ((byteCount = fileInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            LogUtils.logWarn("RcsDatabaseUtil", "RcsDatabaseUtil fileProvideUriCopy fail");
            return Optional.empty();
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
            closeQuietly(parcelFileDescriptor);
        }
        return Optional.ofNullable(cacheFile);
    }

    /**
     * Returns the _data column of the first matching row, or an empty string when nothing matches
     * or the query throws one of the caught exceptions.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        String path = "";
        String column_data = "_data";
        String[] projection = { column_data };

        try (Cursor cursor = SafeProviderCalls.queryProvider(context,  uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column_data);
                path = cursor.getString(index);
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException exception) {
            LogUtils.logError("RcsDatabaseUtil" + " FileTrans: ", "getDataColumn exception");
        }
        return path;
    }

    /**
     * Only the chat tag with a positive id runs a query. The stored service_center decides: rcs.im
     * gives 1 and rcs.file gives 3, the values written by insertImMessage and
     * addFileToDbBeforeSend and accepted by updateDelayMessage. Anything else gives 0.
     */
    public static int getDelayMessageType(Context context, long rcsMessageId,
            String tag) {
        int type = 0;
        boolean isQuerySms = "chat".equals(tag);
        String serviceCenter = "";
        if (isQuerySms && rcsMessageId > 0) {
            Cursor cursor = SafeProviderCalls.queryProvider(context, Uri.parse("content://rcsim/chat"),
                    new String[]{"service_center"},
                    BaseColumns._ID + " = ?",
                    new String[]{String.valueOf(rcsMessageId)}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        serviceCenter = cursor.getString(cursor.getColumnIndexOrThrow(
                                "service_center"));
                    }
                } finally {
                    // Closed in finally because this cursor is not opened in a try-with-resources.
                    cursor.close();
                }
            }
        }

        if (!TextUtils.isEmpty(serviceCenter)) {
            if ("rcs.im".equals(serviceCenter)) {
                type = 1;
            } else if ("rcs.file".equals(serviceCenter)) {
                type = 3;
            }
        }
        LogUtils.logInfo("RcsDatabaseUtil", "getDelayMessageType serviceCenter = " + serviceCenter
                + ", message type = " + type);
        return type;
    }

    /**
     * Reads an MMS part row and copies its content into the forward folder through saveMmsPart.
     * The name comes from the content location, falling back to the part name. When the copy
     * yields a file, path, name and size come from that copy; otherwise the row's _data path is
     * kept with size 0. mimeType is the part's content type.
     */
    public static Map<String, String> getMmsFileInfo(Context context, Uri fileUri) {
        // set to default value
        Map<String, String> fileInfo = new HashMap<String, String>();

        if (context == null || fileUri == null) {
            return fileInfo;
        }
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, fileUri, new String[]{"_data", "ct", "cl", "name"}, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(Mms.Part.CONTENT_LOCATION));
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = cursor.getString(cursor.getColumnIndexOrThrow(Mms.Part.NAME));
                    }
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(Mms.Part._DATA));
                    Optional<File> savedFile = saveMmsPart(context, fileUri, displayName);

                    // Stays 0 when no copy was made or the returned file does not exist.
                    long totalSize = 0L;
                    if (savedFile.isPresent()) {
                        if (savedFile.get().exists()) {
                            totalSize = savedFile.get().length();
                        }
                        path = savedFile.get().getCanonicalPath();
                        displayName = savedFile.get().getName();
                    } else {
                        LogUtils.logWarn("RcsDatabaseUtil", "getFileInfoForMmsUri: file does not exist.");
                    }
                    fileInfo.put("path", path);
                    fileInfo.put("displayName", displayName);
                    fileInfo.put("totalSize", String.valueOf(totalSize));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Mms.Part.CONTENT_TYPE));
                    fileInfo.put("mimeType", mimeType);
                }
            }
        } catch (IllegalArgumentException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "cursor unknowable error");
        } catch (IOException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "file info mms get canonical path failed");
        } catch (SecurityException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "lack permissions");
        }
        return fileInfo;
    }

    /**
     * Reads path, display name, size and MIME type of a file transfer row.
     * @param context
     * @param tpUri
     * @return
     */
    public static Map<String, String> getTpFileInfo(Context context, Uri tpUri) {
        // set to default value
        Map<String, String> fileInfo = new HashMap<String, String>();
        if (context == null || tpUri == null) {
            return fileInfo;
        }

        long id;
        try {
            // parseId gives -1 for a URI with no last segment, which returns early below; an
            // unparsable segment becomes 0 and the query still runs for _id 0.
            id = ContentUris.parseId(tpUri);
        } catch (NumberFormatException e) {
            id = 0L;
            LogUtils.logWarn("RcsDatabaseUtil", "getFileInfoForTpUri: NumberFormatException.");
        } catch (UnsupportedOperationException e) {
            id = 0;
            LogUtils.logWarn("RcsDatabaseUtil", "getFileInfoForTpUri: UnsupportedOperationException.");
        }
        if (id < 0) {
            return fileInfo;
        }
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, fileTransUri, new String[]{ "file_content"
                        , "file_name", "file_size"},
                        BaseColumns._ID + "=?", new String[]{String.valueOf(id)}, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    String displayName = cursor.getString(1);
                    long totalSize = cursor.getLong(2);
                    if (TextUtils.isEmpty(displayName)) {
                        // A row without file_name falls back to the last segment of file_content,
                        // e.g. /data/x/a.jpg gives a.jpg.
                        displayName = (new File(path)).getName();
                    }
                    fileInfo.put("path", path);
                    fileInfo.put("displayName", displayName);
                    fileInfo.put("totalSize", String.valueOf(totalSize));
                    // calculate mime type
                    Optional<FileTypeUtil.FileType> optional = FileTypeUtil.getInstance().findByPath(path);
                    // convert into mimeType
                    FileTypeUtil.FileType info = optional.orElse(null);
                    if (null != info) {
                        fileInfo.put("mimeType", info.getMimeType());
                    }
                }
            }
        } catch (NumberFormatException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "getFileInfoForTpUri NumberFormatException");
        } catch (IllegalArgumentException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "getFileInfoForTpUri error");
        } catch (SQLException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "getFileInfoForTpUri error");
        } catch (SecurityException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "getFileInfoForTpUri lack permissions");
        }
        return fileInfo;
    }

    /**
     * Formats the current time to seconds with the default locale and time zone, with underscores
     * between the fields.
     */
    private static String buildTimestampName() {
        Date date = new Date(System.currentTimeMillis());
        // convert date to string
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return format.format(date);
    }

    /**
     * Returns the text after the last slash, e.g. //authority/dir/photo.png gives photo.png; an
     * empty string or one without a slash gives empty. Only the exact name profile.jpg gets the
     * millisecond prefix, such as 123456_profile.jpg.
     */
    private static String buildFileName(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return "";
        }
        int index = uriStr.lastIndexOf("/");
        String currentTime = String.valueOf(System.currentTimeMillis());
        if (index != -1) {
            String name = uriStr.substring(index + 1);
            // profile.jpg gets the current time as prefix
            if ("profile.jpg".equals(name)) {
                name = currentTime + "_" + name;
            }
            return name;
        }
        return "";
    }

    /**
     * Copies the part content into .forwardMmsFile under the storage root, named Mms_ plus the
     * last segment of fileName, replacing an earlier file of that name. The copy runs only when
     * the resolver returns a FileInputStream; any other stream type returns empty. Returns empty
     * when the directory cannot be created.
     */
    public static Optional<File> saveMmsPart(Context context, Uri uri, String fileName) {
        if (uri == null || context == null) {
            return Optional.empty();
        }
        File file = null;
        File dir = new File(FilePathUtil.getStorageRoot(), ".forwardMmsFile");
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.logWarn("RcsDatabaseUtil", "failed to create directory");
            return Optional.empty();
        }
        // getName keeps only the last segment, so a/b/pic.jpg becomes Mms_pic.jpg.
        String partName = fileName == null ? null : new File(fileName).getName();
        file = new File(dir.getPath() + File.separator + "Mms_" + partName);
        if (file.exists() && file.isFile()) {
            boolean isDelete = file.delete();
            if (!isDelete) {
                LogUtils.logWarn("RcsDatabaseUtil", "failed to delete file");
            }
        }
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                FileOutputStream fout = new FileOutputStream(file)) {
            if (null != inputStream && inputStream instanceof FileInputStream) {
                FileInputStream fin = (FileInputStream) inputStream;
                byte[] buf = new byte[256 * 1024];
                for (int count = 0; (count = fin.read(buf)) != -1;) {
                    fout.write(buf, 0, count);
                }
            } else {
                return Optional.empty();
            }
        } catch (IOException exception) {
            LogUtils.logWarn("RcsDatabaseUtil", "IOException caught while opening or reading stream.");
        }
        return Optional.ofNullable(file);
    }

    /**
     * Reverse of getThreadIdByGroupId: returns the name of the rcs_groups row with this thread_id,
     * or an empty string. The thread id is written into the selection as a number instead of being
     * bound as an argument.
     */
    public static String getGroupIdByThreadId(Context context, long threadId) {
        String groupId = "";
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, groupsByNameUri,
                new String[]{"name"},
                "thread_id" + " = " + String.valueOf(threadId), null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                groupId = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            } else {
                LogUtils.logInfo("RcsDatabaseUtil", "getGroupIdByThreadId cursor null");
            }
        }
        return groupId;
    }

    /**
     * Reads recipient_ids of the rcs_conversations row whose _id is threadId; here the
     * conversation _id and the thread id are the same value.
     */
    public static String getRecipientIds(Context context, long threadId) {
        String massId = "";
        if (context == null) {
            return massId;
        }
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, conversationsUri,
                new String[]{"recipient_ids"}, BaseColumns._ID + " = ?", new String[]{String.valueOf(threadId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                massId = cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"));
            } else {
                LogUtils.logWarn("RcsDatabaseUtil", "getMassIdByThreadId cursor null");
            }
        }
        return massId;
    }

    /**
     * Collects rcs_id of every member row for the thread, in cursor order. A null context gives
     * the immutable empty list, while a null cursor or no rows gives an empty mutable list.
     */
    public static List<String> getGroupMembers(Context context, long sdkThreadId) {
        if (context == null) {
            return Collections.emptyList();
        }
        List<String> mMassMemberIdList = new ArrayList<>();
        try (Cursor cursor = SafeProviderCalls.queryProvider(context, groupMembersUri,
                new String[]{"rcs_id"},
                "thread_id = ?",
                new String[]{String.valueOf(sdkThreadId)}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mMassMemberIdList.add(cursor.getString(0));
                }
            } else {
                LogUtils.logVerbose("RcsDatabaseUtil", "getMassMembersBySdkThreadId cursor null");
            }
        }
        return mMassMemberIdList;
    }

    /**
     * Asks the provider through its call method get_rcs_mass_thread_id with mass_id in the extras.
     * The reply's thread_id is used only when call_result is true; otherwise the result is -1,
     * unlike the query lookups here, which use 0.
     */
    public static long getRcsMassThreadId(Context context, String rcsMassId) {
        Bundle extras = new Bundle();
        extras.putString("mass_id", rcsMassId);
        Bundle result = SafeProviderCalls.callProvider(context, rcsBaseUri,
                "get_rcs_mass_thread_id",
                null, extras);
        if (result != null
                && SafeExtrasUtils.getBundleBoolean(result, "call_result", false)) {
            return SafeExtrasUtils.getBundleLongNoDefault(result, "thread_id");
        }

        return -1;
    }

    private static String getMimeType(Uri uri) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        return FileShareUtils.fixMimeType(mimeType, extension);
    }

    /**
     * Maps an SDK message id to the local row id: tag 1 matches chat.sdk_sms_id, tag 2 matches
     * rcs_group_message.sdk_rcs_group_message_id, and any other tag returns 0. An
     * IllegalArgumentException is logged and also gives 0.
     */
    public static long getRcsMessageId(long sdkMessageId, int tag, Context context) {
        long id = 0;
        if (context == null) {
            return id;
        }
        Cursor cursor = null;
        try {
            switch (tag) {
                case 1:
                    String[] projection = new String[] {
                            BaseColumns._ID
                    };
                    String selection = "sdk_sms_id" +
                            " = ?";
                    String[] selectionArgs = new String[] {
                            String.valueOf(sdkMessageId)};
                    cursor = SafeProviderCalls.queryProvider(context,Uri.parse("content://rcsim/chat"), projection, selection, selectionArgs, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                    }
                    break;
                case 2:
                    Uri groupMsgUri = Uri.parse("content://rcsim/rcs_group_message");
                    String[] groupProjection = new String[] { BaseColumns._ID };
                    String groupSelection = "sdk_rcs_group_message_id"
                            + " = ?";
                    String[] groupSelectionArgs = new String[] {
                            String.valueOf(sdkMessageId) };
                    cursor =  SafeProviderCalls.queryProvider(context,groupMsgUri,
                            groupProjection, groupSelection, groupSelectionArgs, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                    }
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logWarn("RcsDatabaseUtil", "query mms message id error." );
        } finally {
            // The cursor is set inside the switch rather than in try-with-resources, so it is
            // closed here on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }
}
