/*
 * Turns an attachment reference (a content URI, a file URI or a plain path) into the facts needed
 * to send it: readable local path, display name, byte size, MIME type and an audio/image/other
 * code. Content URIs go down one of three routes: a Media Store query, a query of the satellite
 * files table by row or message id, or a copy of the stream into the app's external cache folder.
 * The copied files are then read like local files. All of them finish in a String map keyed
 * "path", "displayName", "totalSize" and "mimeType", which getAttachmentInfo turns into an
 * AttachmentInfo. MIME lookups read one static extension table that the class initializer fills
 * once.
 */
package app.satellite;

import localsearch.QueryUtils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.android.mms.MmsApp;
import com.android.mms.ui.satellitemessage.SatelliteUris;

import app.rcs2.LoginSession;

import com.hihonor.cspcommon.CspLog;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import app.media.ReflectionHelper;

/**
 * Static helpers only. The one piece of shared state is the mimeTypes table, filled in the static
 * block and never changed after that, so every lookup sees the same mapping.
 */
public class SatelliteAttachmentUtils {

    private static final String TAG = "SatelliteAttachmentUtils";

    /**
     * Keys are upper-case extensions with no dot, because getMimeTypeInfo upper-cases the
     * extension with Locale.ROOT before the lookup. Each value holds the numeric type code that
     * isAudioType and isImageType classify, plus the MIME string.
     */
    private static final HashMap<String, MimeTypeInfo> mimeTypes = new HashMap<>();

    /**
     * Passed as the type argument to getExternalFilesDir, so the satellite root is a folder of
     * that name under the app's external files directory.
     */
    private static final String EXTERNAL = "RCS";

    static {
        // registerMimeType uses HashMap.put, so when an extension is registered again the later
        // line wins. For example "OGG" ends as type 7 "audio/ogg", "AAC" as 8 "audio/ffmpeg",
        // "MKA" as 9 and "RA" as 10. When reordering these lines, check the last entry for each
        // key.
        registerMimeType("MP3", 1, "audio/mpeg");
        registerMimeType("M4A", 2, "audio/mp4");
        registerMimeType("WAV", 3, "audio/x-wav");
        registerMimeType("AMR", 4, "audio/amr");
        registerMimeType("AWB", 5, "audio/amr-wb");
        registerMimeType("WMA", 6, "audio/x-ms-wma");
        registerMimeType("OGG", 7, "application/ogg");
        registerMimeType("OGA", 7, "application/ogg");
        registerMimeType("AAC", 8, "audio/aac");
        registerMimeType("AAC", 8, "audio/aac-adts");
        registerMimeType("3G2", 5, "audio/3gpp2");
        registerMimeType("3GP", 5, "audio/3gpp");
        registerMimeType("AC3", 5, "audio/ac3");
        registerMimeType("ASF", 5, "audio/x-ms-asf");
        registerMimeType("AVI", 5, "audio/avi");
        registerMimeType("F4V", 5, "audio/mp4");
        registerMimeType("FLV", 5, "audio/x-flv");
        registerMimeType("M2TS", 5, "audio/x-mpegts");
        registerMimeType("MKA", 5, "audio/x-matroska");
        registerMimeType("MKV", 5, "audio/x-matroska");
        registerMimeType("MMF", 5, "audio/x-skt-lbs");
        registerMimeType("MP4", 5, "audio/mp4");
        registerMimeType("MOV", 5, "audio/quicktime");
        registerMimeType("OGG", 5, "audio/ogg");
        registerMimeType("RA", 5, "audio/x-pn-realaudio");
        registerMimeType("RM", 5, "audio/x-pn-realaudio");
        registerMimeType("RMVB", 5, "audio/x-pn-realaudio");
        registerMimeType("TS", 5, "audio/x-mpegts");
        registerMimeType("WEBM", 5, "audio/x-matroska");
        registerMimeType("OGG", 7, "audio/ogg");
        registerMimeType("MPGA", 1, "audio/mpeg");
        registerMimeType("RA", 10, "audio/x-pn-realaudio");
        registerMimeType("APE", 12, "audio/ffmpeg");
        registerMimeType("AAC", 8, "audio/ffmpeg");
        registerMimeType("MKA", 9, "audio/x-matroska");
        registerMimeType("FLAC", 11, "audio/flac");
        registerMimeType("MID", 100, "audio/midi");
        registerMimeType("MIDI", 100, "audio/midi");
        registerMimeType("XMF", 100, "audio/midi");
        registerMimeType("RTTTL", 100, "audio/midi");
        registerMimeType("SMF", 101, "audio/sp-midi");
        registerMimeType("IMY", 102, "audio/imelody");
        registerMimeType("RTX", 100, "audio/midi");
        registerMimeType("OTA", 100, "audio/midi");
        registerMimeType("JPG", 300, "image/jpeg");
        registerMimeType("JPEG", 300, "image/jpeg");
        registerMimeType("GIF", 301, "image/gif");
        registerMimeType("PNG", 302, "image/png");
        registerMimeType("BMP", 303, "image/x-ms-bmp");
        registerMimeType("WBMP", 304, "image/vnd.wap.wbmp");
        registerMimeType("WEBP", 305, "image/webp");
        registerMimeType("gif87a", 305, "image/png");
        // HEIC and HEIF share code 306, the top of the 300–306 range that isImageType accepts, so
        // both count as images in getFileTypeCode.
        registerMimeType("HEIC", 306, "image/heif");
        registerMimeType("HEIF", 306, "image/heif");
    }

    /**
     * Check whether the file name has an extension
     *
     * @param path The path of the file
     * @return Return true if there is a file extension, otherwise return false
     */
    public static boolean hasFileExtension(String path) {
        // Null and "" both return false before any File is built.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        String name = file.getName();
        // Looks only at the last name segment, so a leading dot counts. "/sdcard/.nomedia" gives
        // true, and "/a.b/file" gives false because the dot sits in a parent directory.
        return !TextUtils.isEmpty(name) && name.contains(".");
    }

    /**
     * Check whether the path contains a dot in the filename
     *
     * @param path file path
     * @return whether the path contains a dot in the filename
     */
    public static boolean hasExtensionInPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        int slashIndex = path.lastIndexOf("/");
        // The second test rejects a trailing slash, which would otherwise make substring return an
        // empty name.
        if (slashIndex < 0 || slashIndex >= path.length() - 1) {
            return false;
        }
        String name = path.substring(slashIndex + 1);
        return name.contains(".");
    }

    /**
     * Check whether uri is a messagePart uri type
     *
     * @param uri fileUri
     * @return Returns true if fileUri belongs to the message part type, otherwise returns false
     */
    private static boolean isMessagePartUri(Uri uri) {
        // A prefix match on the string forms of the two SatelliteUris roots. Such URIs are
        // answered from the files table by queryFileInfoById instead of being opened as streams.
        return uri != null && (uri.toString().startsWith(SatelliteUris.files.toString())
            || uri.toString().startsWith(SatelliteUris.messages.toString()));
    }

    /**
     * This helper and the next two all write the same "mimeType" key. Callers pick one by query
     * route, but the result is the same for each.
     */
    private static void putMimeTypeByMsgId(Map<String, String> map, MimeTypeInfo info) {
        map.put("mimeType", info.getMimeType());
    }

    private static void putMimeTypeById(Map<String, String> map, MimeTypeInfo info) {
        map.put("mimeType", info.getMimeType());
    }

    private static void putMimeTypeFromPath(HashMap<String, String> map, MimeTypeInfo info) {
        map.put("mimeType", info.getMimeType());
    }

    /**
     * Wraps fillFileInfo with the map first, so it fits the ifPresent lambda in fillInfoFromUri.
     */
    private static void fillInfoFromFile(HashMap<String, String> map, File file) {
        fillFileInfo(file, map);
    }

    /**
     * Query file info by file Uri
     *
     * @param context Context for query file info
     * @param fileUri The specified file Uri
     */
    public static Map<String, String> queryFileInfo(Context context, Uri fileUri) {
        // Always returns a map, never null. Callers test for isEmpty, and any failed branch below
        // leaves the map empty or partly filled rather than throwing.
        HashMap<String, String> map = new HashMap<>();
        if (fileUri == null) {
            CspLog.w(TAG, "queryFileInfo fileUri is null.");
            return map;
        }
        // Media Store URIs are matched by string prefix, and their facts come from columns rather
        // than from the file itself.
        if (fileUri.toString().startsWith("content://media")) {
            fillInfoFromMediaStore(context, fileUri, map);
        } else {
            // A URI whose last segment has a dot is treated as a provider file. Its bytes are
            // copied into the image cache, and the copy is measured.
            if (hasExtensionInPath(fileUri.toString())) {
                fillInfoFromUri(context, fileUri, map);
            } else {
                // With no extension in the URI, the real path from LoginSession.getPath must have
                // one. Without it getMimeTypeInfo could not type the file, so the method stops
                // here with an empty map.
                String fileName = LoginSession.getInstance().getPath(context, fileUri);
                if (!hasFileExtension(fileName)) {
                    CspLog.w(TAG, "queryFileInfo file name is invalid");
                    return map;
                }
                File file = new File(fileName);
                // A directly readable file is measured where it is. Otherwise the bytes are
                // streamed through the resolver into the image cache folder under the same file
                // name.
                if (isFileReadable(file)) {
                    fillFileInfo(file, map);
                } else {
                    // The cache copy keeps the source's file name so the extension, and with it
                    // the MIME lookup, survives the copy.
                    File newFile = new File(getSatelliteMediaDir(true), file.getName());
                    boolean copyStatus = false;
                    // A stale copy is deleted first. The delete result is only logged, since
                    // copyStatus is overwritten by the copy result on the next step.
                    if (newFile.exists() && newFile.isFile()) {
                        copyStatus = newFile.delete();
                        CspLog.i(TAG, "queryFileInfo delete file result: " + copyStatus);
                    }
                    // When the copy fails, map stays empty and the caller sees no file info.
                    copyStatus = copyUriToFile(context, fileUri, newFile);
                    if (copyStatus) {
                        fillFileInfo(newFile, map);
                    }
                }
            }
        }
        return map;
    }

    /**
     * safe parse a long value from a string
     *
     * @param value The value to parse.
     * @param defaultValue Fallback value to return in parsing error
     * @param tag Log tag
     * @param logInfo Logcat info
     * @return long
     */
    public static long safeParseLong(String value, long defaultValue, String tag, String logInfo) {
        // A null or non-numeric value makes Long.parseLong throw NumberFormatException, so the
        // default is returned. For example ("12a", 0, ...) gives 0 and logs under the caller's
        // tag.
        long result = defaultValue;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
            CspLog.e(tag, logInfo + " safeParseLong has an exception.");
        }
        return result;
    }

    /**
     * Save attachment information to the database
     *
     * @param values Values to be written to the database
     * @param attachmentInfo File attachment information
     */
    public static void putAttachmentInfo(ContentValues values, AttachmentInfo attachmentInfo) {
        // Either argument being null leaves values untouched, so the caller's row simply lacks the
        // "attachment" and "file_type" columns.
        if (values == null || attachmentInfo == null) {
            CspLog.i(TAG, "attachmentInfo is null");
            return;
        }
        // Save the file path to the database
        String attachmentPath = attachmentInfo.getSendFilePath();
        // The stored path is the same string that gets classified on the next line. A null path is
        // stored as null and gives file_type -1 from getFileTypeCode.
        values.put("attachment", attachmentPath);
        // file type (audio, image, other)
        values.put("file_type", getFileTypeCode(attachmentPath));
    }

    private static void fillFileInfo(File file, HashMap<String, String> map) {
        String filePath;
        try {
            // getCanonicalPath is called first, so if it throws, nothing at all is written into
            // the map, not even a partial entry.
            filePath = file.getCanonicalPath();
            String displayName = file.getName();
            long fileSize = file.length();
            map.put("path", filePath);
            map.put("displayName", displayName);
            map.put("totalSize", String.valueOf(fileSize));
            // "mimeType" is added only for extensions in the table, so an unknown type leaves the
            // key out, and resolveMimeType and the octet-stream default fill it later.
            getMimeTypeInfo(filePath).ifPresent(mimeTypeInfo ->
                putMimeTypeFromPath(map, mimeTypeInfo));
        } catch (IOException | SecurityException e) {
            CspLog.e(TAG, "setFileByFileProviderUri get canonical path failed");
        }
    }

    /**
     * Copy the content behind a file provider Uri to a cache file and fill its information into map
     *
     * @param context Context for query file info
     * @param fileUri The specified file Uri
     * @param map Information map of files
     */
    private static void fillInfoFromUri(Context context, Uri fileUri, HashMap<String, String> map) {
        // An empty Optional from the copy, on a null argument, a null descriptor or an IO error,
        // leaves map untouched.
        copyFileProviderUri(context, fileUri).ifPresent(file ->
            fillInfoFromFile(map, file));
    }

    /**
     * Extract information from Media Store and fill information into map
     *
     * @param context Context for query file info
     * @param mediaStoreUri The specified media store Uri
     * @param map Information map of files
     */
    private static void fillInfoFromMediaStore(Context context, Uri mediaStoreUri,
        Map<String, String> map) {
        // The cursor values are read by column name below, so the order of this array does not
        // matter here.
        String[] columns = new String[] { "_data", "_display_name", "_size", "mime_type" };
        try (Cursor cursor = QueryUtils.query(context,
            mediaStoreUri,
            columns, null, null, null)) {
            if (cursor == null) {
                CspLog.w(TAG, "setFileInfoByMediaStoreUri cursor is null");
                return;
            }
            // Taken from the URI extension first, as a fallback for cursors that lack a mime_type
            // column.
            String mimeType = getMimeTypeFromUri(mediaStoreUri);
            // A cursor without a _data column, or with no rows, yields no map entries at all,
            // because a readable path is required.
            if (cursor.getColumnIndex("_data") >= 0 && cursor.moveToFirst()) {
                CspLog.i(TAG, "queryFileInfo isNormal");
                int mimeTypeIndex = -1;
                try {
                    mimeTypeIndex = cursor.getColumnIndexOrThrow("mime_type");
                } catch (IllegalArgumentException e) {
                    CspLog.e(TAG,
                        "Exception occurs when getColumnIndexOrThrow for MIME_TYPE : ", e);
                }
                // if mime type index is invalid, keep the mime type resolved from uri
                if (mimeTypeIndex != -1) {
                    // When the column exists, its value replaces the URI-derived one even if it is
                    // null. A null here stays null in the map and is resolved from the path later.
                    mimeType = cursor.getString(mimeTypeIndex);
                }
                if (mimeType == null) {
                    CspLog.w(TAG, "queryFileInfo mimeType is null");
                }
                // getColumnIndexOrThrow may throw IllegalArgumentException for a missing column.
                // The outer catch handles it and leaves the map empty, because nothing has been
                // written yet.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                    "_display_name"));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                // A non-null path with no dot anywhere cannot be typed by extension, so nothing is
                // stored. A null path passes this test and is stored as null, and callers then
                // fall back to LoginSession.getPath.
                if (filePath != null && !filePath.contains(".")) {
                    CspLog.w(TAG, "setFileInfoByMediaStoreUri file name is invalid");
                    return;
                }
                map.put("path", filePath);
                map.put("displayName", displayName);
                map.put("totalSize", String.valueOf(fileSize));
                map.put("mimeType", mimeType);
            } else {
                CspLog.w(TAG, "setFileInfoByMediaStoreUri no data found");
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            CspLog.e(TAG, "setFileInfoByMediaStoreUri Exception");
        }

    }

    private static void registerMimeType(String extension, int fileCode, String mimeType) {
        // Each call builds a fresh MimeTypeInfo and replaces any earlier entry for the same
        // extension key.
        mimeTypes.put(extension, new MimeTypeInfo(fileCode, mimeType));
    }

    @Nullable
    private static String resolveMimeType(String rawMimeType, String filePath) {
        String mimeType = rawMimeType;
        // A MIME type from a provider or database is kept as given. Only a null one is filled from
        // the path's extension, and it stays null when the extension is not in the table.
        if (rawMimeType == null) {
            mimeType = getMimeTypeInfo(filePath).isPresent() ? getMimeTypeInfo(filePath).get()
                .getMimeType() : null;
        }
        return mimeType;
    }

    /**
     * resolve the self heic/heif mime type
     *
     * @param mimeType rawMimeType
     * @param extension resolved from url
     * @return solved HeicOrHeif mimeType
     */
    public static String resolveHeifMimeType(String mimeType, String extension) {
        // Fills only a missing MIME type, and only for these two extensions in any letter case.
        // For example (null, "HEIC") gives "image/heif", and ("image/png", "heic") stays
        // "image/png".
        if (mimeType == null && extension != null && ("heic".equalsIgnoreCase(extension)
            || "heif".equalsIgnoreCase(extension))) {
            return "image/heif";
        }
        return mimeType;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // Close failures are logged and swallowed so a finally block can close every stream
            // even if one close throws.
            try {
                closeable.close();
            } catch (IOException e) {
                CspLog.e(TAG, "colseStream IOException");
            } catch (Exception e) {
                CspLog.e(TAG, "colseStream Exception");
            }
        }
    }

    /**
     * Returns true only after the whole stream has been copied and flushed. Any open, read or
     * write failure returns false, and the target file may then hold partial data.
     */
    private static boolean copyUriToFile(Context context, Uri uri, File filePath) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            InputStream inputStream = resolver.openInputStream(uri);
            bufferedInputStream = new BufferedInputStream(inputStream);
            FileOutputStream outputStream = new FileOutputStream(filePath);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            // A 256 KiB chunk. The loop runs until read returns -1, which marks end of stream.
            byte[] buffer = new byte[256 * 1024];
            int length;
            while ((length = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }
            bufferedOutputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            CspLog.e(TAG, "copyFile occurs a error");
            return false;
        } catch (IOException e) {
            CspLog.e(TAG, "copyFile IOException");
            return false;
        } catch (SecurityException e) {
            CspLog.e(TAG, "copyFile SecurityException");
            return false;
        } finally {
            // Closing the buffered wrappers also closes the resolver stream and the
            // FileOutputStream they wrap.
            closeQuietly(bufferedInputStream);
            closeQuietly(bufferedOutputStream);
        }
    }

    /**
     * Copies a content URI or a file path string into a target content URI through the
     * application's resolver. Any other source type returns false, and so do class casts or IO
     * failures that throw.
     */
    public static boolean copySourceToUri(Object source, Uri targetUri) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        InputStream uin = null;
        OutputStream uos = null;
        Context application = MmsApp.getApplication();
        Context context = application.getApplicationContext();
        try {
            // A URI source is opened through the resolver, and its stream is then passed through
            // ReflectionHelper.cast to FileInputStream. A ClassCastException thrown by that step
            // is caught below and returns false.
            if (source instanceof Uri) {
                uin = context.getContentResolver().openInputStream((Uri) source);
                fis = ReflectionHelper.cast(FileInputStream.class, uin);
            } else if (source instanceof String) {
                fis = new FileInputStream(new File((String) source));
            } else {
                return false;
            }
            // The target is opened for writing after the source, so an unsupported source type
            // returns before the target URI is ever opened.
            uos = context.getContentResolver().openOutputStream(targetUri);
            fos = ReflectionHelper.cast(FileOutputStream.class, uos);
            bis = new BufferedInputStream(fis);
            bos = new BufferedOutputStream(fos);
            byte[] data = new byte[256 * 1024];
            int count;
            while ((count = bis.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
            return true;
        } catch (ClassCastException e) {
            CspLog.e(TAG, "copyFile ClassCastException");
            return false;
        } catch (FileNotFoundException e) {
            CspLog.e(TAG, "copyFile occurs a error");
            return false;
        } catch (IOException e) {
            CspLog.e(TAG, "copyFile IOException");
            return false;
        } finally {
            // Wrappers are closed before the raw streams, and each close goes through
            // closeQuietly, so one failure cannot stop the rest from closing.
            closeQuietly(bis);
            closeQuietly(bos);
            closeQuietly(uos);
            closeQuietly(uin);
            closeQuietly(fos);
            closeQuietly(fis);
        }
    }

    /**
     * Returns empty when context, uri or descriptor is null or when opening the descriptor throws.
     * It also returns empty when a later read or write throws.
     */
    private static Optional<File> copyFileProviderUri(Context context, Uri fileUri) {
        if (context == null || fileUri == null) {
            CspLog.v(TAG, "fileProvideUriCopy() context or uri is null");
            return Optional.empty();
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        ParcelFileDescriptor pfd = null;
        File imageFile = null;
        try {
            // Opens the URI read-only as a file descriptor, so the provider's bytes can be read as
            // an ordinary FileInputStream.
            pfd = context.getContentResolver().openFileDescriptor(fileUri, "r");
            if (pfd == null) {
                return Optional.empty();
            }
            inputStream = new FileInputStream(pfd.getFileDescriptor());
            String imageDir = getSatelliteMediaDir(true);
            // The cache file name comes from the URI's scheme-specific part, so the same provider
            // path maps to the same cache file from call to call.
            String schemeId = fileUri.getSchemeSpecificPart();
            String cacheName = buildCacheFileName(schemeId);
            String fullPath = imageDir + "/" + cacheName;
            imageFile = new File(fullPath);
            // A cache file is reused only when its length equals inputStream.available() on the
            // fresh descriptor. Otherwise it is replaced, so a changed source is copied again.
            if (imageFile.exists() && imageFile.length() == inputStream.available()) {
                return Optional.of(imageFile);
            }
            if (imageFile.exists()) {
                boolean result = imageFile.delete();
                CspLog.i(TAG, "delete shared image file result " + result);
            } else {
                CspLog.i(TAG, "file not exist");
            }
            // FileOutputStream truncates or creates the file, so the deletion above is not needed
            // for correctness. Its result is only logged.
            outputStream = new FileOutputStream(imageFile);
            CspLog.i(TAG, "SatelliteAttachmentUtils fileProvideUriCopy begin read input stream ");
            byte[] buffer = new byte[256 * 1024];
            int length;
            // Stops when read returns 0 or -1, so a zero-length read also ends the copy.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (IOException e) {
            CspLog.e(TAG, "SatelliteAttachmentUtils fileProvideUriCopy fail");
            // On an IO failure the partly written file is not returned, and the caller gets an
            // empty Optional.
            imageFile = null;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            closeQuietly(pfd);
        }
        // The file is returned only on the reuse path or after a full copy and flush.
        return Optional.ofNullable(imageFile);
    }

    private static String fallbackDisplayName(String path, String displayName, String mimeType) {
        // Only for JPEG with no display name, the last path segment is used with ".jpeg" added.
        // For example "/x/y/12345" becomes "12345.jpeg". Every other case returns displayName
        // unchanged, even when it is null.
        if (displayName == null && "image/jpeg".equals(mimeType) && path != null) {
            return path.substring(path.lastIndexOf('/') + 1) + ".jpeg";
        }

        return displayName;
    }

    /**
     * Get transCodeFileInfo by file Uri
     *
     * @param context Context for query file info
     * @param mediaFileUri The media file need send
     * @return attachmentInfo
     */
    @Nullable
    public static AttachmentInfo getAttachmentInfo(Context context, Uri mediaFileUri) {
        if (mediaFileUri == null) {
            CspLog.w(TAG, "getAttachmentInfo but mediaFileUri is null");
            return null;
        }
        AttachmentInfo attachmentInfo = new AttachmentInfo();
        attachmentInfo.setSendFileUri(mediaFileUri);

        // Content URIs are delegated wholesale. A null from getAttachmentInfoByData replaces the
        // object built above, so the caller sees null, not a half-filled info.
        if (ContentResolver.SCHEME_CONTENT.equals(mediaFileUri.getScheme())) {
            attachmentInfo = getAttachmentInfoByData(context, attachmentInfo, mediaFileUri);
            return attachmentInfo;
        }

        // File URIs are measured directly. A missing file gives File.length() of 0, and it is
        // still returned as an attachment.
        if (ContentResolver.SCHEME_FILE.equals(mediaFileUri.getScheme())) {
            if (mediaFileUri.getPath() == null) {
                CspLog.w(TAG, "getAttachmentInfo but pathStr is null");
                return null;
            }

            File mediaFile = new File(mediaFileUri.getPath());

            // getCanonicalPathSafe may return null. getMimeTypeInfo then yields empty, and the
            // send path is stored as null.
            String path = getCanonicalPathSafe(mediaFile);
            String displayName = mediaFile.getName();
            long totalSize = mediaFile.length();

            // The type comes from the extension table only. For example "/a/b/Photo.JPG" gives
            // "image/jpeg", and an unknown extension leaves null for the default below.
            String mimeType = getMimeTypeInfo(path).isPresent()
                ? getMimeTypeInfo(path).get().getMimeType() : null;

            displayName = fallbackDisplayName(path, displayName, mimeType);
            attachmentInfo.setFileDisplayName(displayName);
            attachmentInfo.setSendFilePath(path);
            attachmentInfo.setTotalSize(totalSize);

            // Unlike the content path, the display name fallback is computed before this default
            // is set, so an unknown type never gets the ".jpeg" name.
            if (mimeType == null) {
                CspLog.w(TAG, "getAttachmentInfo but mimeType is null");
                mimeType = "application/octet-stream";
            }
            attachmentInfo.setMimeType(mimeType);

            return attachmentInfo;
        }

        CspLog.w(TAG, "getAttachmentInfo but uri is not content or file");
        return null;
    }

    /**
     * Generate Satellite cache file root dir
     *
     * @param isImage isImage
     * @return fileCacheDir
     */
    public static String getSatelliteMediaDir(boolean isImage) {
        // The folder is created if it is missing and returned either way. A failed mkdirs is only
        // logged, so writes into the returned path may fail later.
        String rootDir = getSatelliteRootDir();
        String fileCachePath = rootDir + File.separator + ".images";
        String videoCachePath = rootDir + File.separator + ".videos";
        String cachePath = isImage ? fileCachePath : videoCachePath;
        File fileCacheDir = new File(cachePath);
        // Also tries mkdirs when a non-directory sits at the path, but that attempt fails and is
        // only logged.
        if (!fileCacheDir.exists() || !fileCacheDir.isDirectory()) {
            if (!fileCacheDir.mkdirs()) {
                CspLog.w(TAG, "create rcs root dir failed!");
            }
        }
        return cachePath;
    }

    /**
     * Get canonical path of a file
     *
     * @param file file
     * @return canonical path of the file
     */
    @Nullable
    public static String getCanonicalPathSafe(File file) {
        // Returns null for a null file or for any failure in canonicalization, so callers must
        // handle a null path.
        String result = null;
        try {
            if (file != null) {
                result = file.getCanonicalPath();
            }
        } catch (IOException e) {
            CspLog.e(TAG, "rcsUtility get canonical path failed: ioException");
        } catch (Exception e) {
            CspLog.e(TAG, "rcsUtility get canonical path failed: exception");
        }
        return result;
    }

    /**
     * Calculate the number of oversize files
     *
     * @param mediaFiles media Files.
     * @param mediaType file type
     * @param maxMediaSize max media size.
     *
     * @return the number of oversize files
     */
    public static int countOversizeFiles(List<Uri> mediaFiles, String mediaType,
        int maxMediaSize) {
        // Each URI's getPath() is treated as a filesystem path. For a content URI, or a file that
        // does not exist, File.length() gives 0, so it is never counted.
        if (mediaFiles == null) {
            return 0;
        }
        int count = mediaFiles.size();
        int oversizeCount = 0;
        for (int i = 0; i < count; i++) {
            Uri mediaFile = mediaFiles.get(i);
            if (mediaFile == null) {
                continue;
            }
            String uriPath = mediaFile.getPath();
            if (uriPath == null) {
                continue;
            }
            File file = new File(uriPath);
            // The long size is compared with the int limit after widening. For example, 5,000,000
            // bytes against a limit of 4,194,304 counts as one oversize file.
            long totalSize = file.length();
            if (totalSize > maxMediaSize) {
                oversizeCount++;
            } else {
                continue;
            }
            // Reached only for oversize files, because the else branch continues before this log.
            CspLog.wFormat(TAG,
                "This %s is oversize : totalSize = %{public}s, max permit = %{public}s",
                mediaType, totalSize, maxMediaSize);
        }
        return oversizeCount;
    }

    /**
     * Get the external files directory used as satellite attachment root
     *
     * @return external files directory. Fallback: a fixed path on the primary storage.
     */
    public static String getSatelliteRootDir() {
        // The application context may be null, and the external directory may be unavailable when
        // storage is not mounted. Either case keeps the fixed fallback path.
        Context context = MmsApp.getApplication();
        String rootDir = "/storage/emulated/0/Android/data/com.example.mms/files/Satellite";
        if (context != null) {
            // getExternalFilesDir creates the "RCS" folder when it can, so the path returned here
            // normally exists already.
            File extRootDir = context.getExternalFilesDir(EXTERNAL);
            if (extRootDir != null) {
                rootDir = extRootDir.getPath();
            }
        }
        return rootDir;
    }

    @Nullable
    private static AttachmentInfo getAttachmentInfoByData(Context context,
        AttachmentInfo attachmentInfo, Uri mediaFileUri) {
        // Message-part URIs are looked up by row id in the satellite files table. All other
        // content URIs take the Media Store, copy or path route in queryFileInfo.
        Map<String, String> fileInfo = (isMessagePartUri(mediaFileUri)
            ? queryFileInfoById(context, mediaFileUri)
            : queryFileInfo(context, mediaFileUri));
        if (fileInfo.isEmpty()) {
            CspLog.w(TAG, "getFileInfoByData but map is null,so return ");
            return null;
        }
        String displayName = fileInfo.get("displayName");
        String totalSizeStr = fileInfo.get("totalSize");
        // A map that has entries but no size is rejected, so every returned info carries a size,
        // defaulting to 0 only when the stored text is not a number.
        if (totalSizeStr == null) {
            CspLog.w(TAG, "getFileInfoByData but totalSize is null,so return ");
            return null;
        }
        long totalSize = safeParseLong(fileInfo.get("totalSize"),
            0, TAG, "totalSize");
        String mimeType = fileInfo.get("mimeType");
        String path = fileInfo.get("path");
        // When no query produced a path, the LoginSession resolver is asked. An empty result
        // rejects the URI, so a returned info always has a non-empty send path.
        if (path == null) {
            path = LoginSession.getInstance().getPath(context, mediaFileUri);
        }
        if (TextUtils.isEmpty(path)) {
            CspLog.w(TAG, "getFileInfoByData but path is null,so return ");
            return null;
        }
        // The order matters. The MIME type is resolved first, so a JPEG found only by its path
        // extension can still get the ".jpeg" display name fallback.
        mimeType = resolveMimeType(mimeType, path);
        displayName = fallbackDisplayName(path, displayName, mimeType);
        attachmentInfo.setFileDisplayName(displayName);
        attachmentInfo.setSendFilePath(path);
        attachmentInfo.setTotalSize(totalSize);
        // An empty string is replaced here too, not only null, so the stored MIME type is never
        // empty.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        attachmentInfo.setMimeType(mimeType);
        return attachmentInfo;
    }

    /**
     * Query info of a message.
     *
     * @param context   context param
     * @param fileUri uri param
     */
    public static Map<String, String> queryMessageFileInfo(Context context,
        Uri fileUri) {
        Map<String, String> fileInfoMap = new HashMap<>();
        if (context == null || fileUri == null) {
            return fileInfoMap;
        }
        // A parse exception leaves the id at 0, and the query still runs with msg_id 0. Only a -1
        // from parseId, which happens when the URI has no last segment, skips the query.
        long tpId = 0L;
        try {
            tpId = ContentUris.parseId(fileUri);
        } catch (NumberFormatException e) {
            CspLog.e(TAG, "getFileInfoForTpUri: NumberFormatException.");
        } catch (UnsupportedOperationException e) {
            CspLog.e(TAG, "getFileInfoForTpUri: UnsupportedOperationException.");
        }
        if (tpId < 0) {
            return fileInfoMap;
        }
        // The cursor is read by position below, so indexes 0–3 must stay in this column order.
        String[] attachmentColumnList = new String[] {
            "file_content",
            "file_name",
            "file_size",
            "origin_file_content" };
        // Matches on the message id rather than the row id, and moveToFirst takes only the first
        // attachment row of that message.
        String attachmentSelection = "msg_id = ?";
        String[] attachmentArgs = new String[] { String.valueOf(tpId) };
        try (Cursor attachmentCursor = QueryUtils.query(context,
            SatelliteUris.files, attachmentColumnList,
            attachmentSelection, attachmentArgs, null)) {
            if (attachmentCursor != null && attachmentCursor.moveToFirst()) {
                // A null file_content together with an empty file_name would make new File(null)
                // throw. The broad catch turns that into an empty or partial map.
                String fileContent = attachmentCursor.getString(0);
                String fileName = attachmentCursor.getString(1);
                long fileSize = attachmentCursor.getLong(2);
                String oldUri = attachmentCursor.getString(3);
                // When the stored name is empty, the display name falls back to the last segment
                // of the stored content path.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = new File(fileContent).getName();
                }
                fileInfoMap.put("path", fileContent);
                fileInfoMap.put("displayName", fileName);
                fileInfoMap.put("totalSize",
                    String.valueOf(fileSize));
                // "oldUri" is the one extra key this route adds beyond the common path,
                // displayName, totalSize and mimeType set.
                fileInfoMap.put("oldUri",
                    oldUri);
                // The type comes from the stored path's extension, so "mimeType" is left out when
                // that extension is not in the table.
                getMimeTypeInfo(fileContent).ifPresent(mimeTypeInfo ->
                    putMimeTypeByMsgId(fileInfoMap, mimeTypeInfo));
            }
        } catch (NumberFormatException e) {
            CspLog.e(TAG, "getFileInfoForTpUri NumberFormatException");
        } catch (IllegalArgumentException e) {
            CspLog.e(TAG, "getFileInfoForTpUri illegalArgumentException");
        } catch (SQLException e) {
            CspLog.e(TAG, "getFileInfoForTpUri sqlException");
        } catch (SecurityException e) {
            CspLog.e(TAG, "getFileInfoForTpUri securityException");
        } catch (Exception e) {
            CspLog.e(TAG, "getFileInfoForTpUri exception");
        }
        return fileInfoMap;
    }

    /**
     * Query file info by id.
     *
     * @param context   context param
     * @param fileUri uri param
     */
    public static Map<String, String> queryFileInfoById(Context context,
        Uri fileUri) {
        Map<String, String> fileInfoMap = new HashMap<>();
        if (context == null || fileUri == null) {
            return fileInfoMap;
        }
        long tpId = 0L;
        try {
            tpId = ContentUris.parseId(fileUri);
        } catch (NumberFormatException e) {
            CspLog.e(TAG, "getFileInfoForTpUri: NumberFormatException.");
        } catch (UnsupportedOperationException e) {
            CspLog.e(TAG, "getFileInfoForTpUri: UnsupportedOperationException.");
        }
        if (tpId < 0) {
            return fileInfoMap;
        }
        String[] attachmentColumnList = new String[] {
            "file_content",
            "file_name",
            "file_size" };
        // Same lookup as queryMessageFileInfo, but keyed by the row's own _id and without
        // origin_file_content. So it finds one specific file row, where the other finds the first
        // file of a message.
        String attachmentSelection = BaseColumns._ID + " = ?";
        String[] attachmentArgs = new String[] { String.valueOf(tpId) };
        try (Cursor attachmentCursor = QueryUtils.query(context,
            SatelliteUris.files, attachmentColumnList,
            attachmentSelection, attachmentArgs, null)) {
            if (attachmentCursor != null && attachmentCursor.moveToFirst()) {
                String fileContent = attachmentCursor.getString(0);
                String fileName = attachmentCursor.getString(1);
                long fileSize = attachmentCursor.getLong(2);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = new File(fileContent).getName();
                }
                fileInfoMap.put("path", fileContent);
                fileInfoMap.put("displayName", fileName);
                fileInfoMap.put("totalSize",
                    String.valueOf(fileSize));
                getMimeTypeInfo(fileContent).ifPresent(mimeTypeInfo ->
                    putMimeTypeById(fileInfoMap, mimeTypeInfo));
            }
        } catch (NumberFormatException e) {
            CspLog.e(TAG, "getFileInfoForTpUri NumberFormatException");
        } catch (IllegalArgumentException e) {
            CspLog.e(TAG, "getFileInfoForTpUri illegalArgumentException");
        } catch (SQLException e) {
            CspLog.e(TAG, "getFileInfoForTpUri sqlException");
        } catch (SecurityException e) {
            CspLog.e(TAG, "getFileInfoForTpUri securityException");
        } catch (Exception e) {
            CspLog.e(TAG, "getFileInfoForTpUri exception");
        }
        return fileInfoMap;
    }

    /**
     * Returns "" for an empty id or one with no slash. Otherwise it returns the last segment, for
     * example "//p/files/a.png" gives "a.png". Only a last segment of exactly "profile.jpg" gets a
     * millisecond time prefix, such as "1700000000000_profile.jpg", so each such share gets its
     * own cache file.
     */
    private static String buildCacheFileName(String schemeId) {
        if (TextUtils.isEmpty(schemeId)) {
            return "";
        }
        int lastSlashIndex = schemeId.lastIndexOf("/");
        String curTime = String.valueOf(System.currentTimeMillis());
        String name = "";
        if (lastSlashIndex != -1) {
            name = schemeId.substring(lastSlashIndex + 1);
            // prefix the shared profile image with the current time
            if ("profile.jpg".equals(name)) {
                name = curTime + "_" + name;
            }
        } else {
            // Keeps the result empty when the id has no slash, matching the initial value.
            name = "";
        }
        return name;
    }

    /**
     * Get mime type info by a file
     *
     * @param  filePath filePath
     * @return optional mimeType info
     */
    public static Optional<MimeTypeInfo> getMimeTypeInfo(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            CspLog.w(TAG, "empty file path");
            return Optional.empty();
        }
        // Searches the whole path, not only the file name. For "/dir.v2/file" the extension
        // becomes "v2/file", which is in no table entry, so the result is empty.
        int index = filePath.lastIndexOf(".");
        if (index < 0) {
            return Optional.empty();
        }
        String extension = filePath.substring(index + 1);
        // Upper-casing with Locale.ROOT makes the lookup ignore case and stay independent of the
        // device locale. For example "clip.Mp3" finds "MP3" with type 1.
        return Optional.ofNullable(mimeTypes.get(extension.toUpperCase(Locale.ROOT)));
    }

    /**
     * Get file type code by a file
     *
     * @param filePath filePath
     * @return fileTypeCode of the file
     */
    public static int getFileTypeCode(String filePath) {
        // Results are -1 for a null path, 101 for audio, 102 for image and 105 for an unknown or
        // other extension. For example "a.png", with type 302, gives 102.
        if (filePath == null) {
            return -1;
        }
        // An unknown extension maps to the same 105 as a known non-audio, non-image type.
        MimeTypeInfo info = getMimeTypeInfo(filePath).orElse(null);
        if (info == null) {
            return 105;
        }
        // attachment is audio
        if (SatelliteAttachmentUtils.isAudioType(info.getType())) {
            // Audio is tested before image. The two code ranges do not overlap, so the order does
            // not change the result.
            return 101;
        }
        // attachment is image
        if (SatelliteAttachmentUtils.isImageType(info.getType())) {
            return 102;
        }
        return 105;
    }

    /**
     * Get mime type by a Uri
     *
     * @param uri fileUri param
     * @return  rawContentType Mime type by a Uri param
     */
    private static String getMimeTypeFromUri(Uri uri) {
        // getFileExtensionFromUrl takes the extension from the URI string, and the platform map
        // turns it into a MIME type, or null if unknown.
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String rawContentType = mimeTypeMap.getMimeTypeFromExtension(extension);
        // Gives HEIC and HEIF a type when the platform map returns null for them.
        rawContentType = resolveHeifMimeType(rawContentType, extension);
        return rawContentType;
    }

    /**
     * isFileCanRead
     *
     * @param file file
     * @return isFileCanRead
     */
    public static boolean isFileReadable(File file) {
        if (file == null) {
            return false;
        }
        try {
            // A file that exists but cannot be read gives false, which sends queryFileInfo down
            // its resolver copy route.
            return file.exists() && file.canRead();
        } catch (SecurityException e) {
            CspLog.w(TAG, "isFileCanRead SecurityException");
        }
        return false;
    }

    public static boolean isImageType(int type) {
        // Covers codes 300 to 306, which are all the image entries registered in the static block.
        return (type >= 300) && (type <= 306);
    }

    public static boolean isAudioType(int type) {
        // Codes 1–13 and 100–102 cover all audio entries registered in the static block.
        return ((type >= 1) && (type <= 13)) || ((type >= 100) && (type <= 102));
    }

    /**
     * An immutable pair of a numeric type code and a MIME string. Only this class creates
     * instances, through the package-private constructor.
     */
    public static class MimeTypeInfo {

        private final int type;
        private final String mimeType;

        MimeTypeInfo(int type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
        }

        public int getType() {
            return type;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * class AttachmentInfo
     */
    public static class AttachmentInfo {

        /**
         * A mutable holder that getAttachmentInfo fills through its setters. The send URI is
         * always set first, and the other fields are set only on success.
         */
        private String fileDisplayName;     // file name which shows on screen.
        private String mimeType;            // MIME type of the attachment
        private String sendFilePath;        // file path which prepare to send.
        private Uri sendFileUri;            // file uri which prepare to send
        private long totalSize;             // file size
        public String getFileDisplayName() {
            return fileDisplayName;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getSendFilePath() {
            return sendFilePath;
        }

        public Uri getSendFileUri() {
            return sendFileUri;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setFileDisplayName(String fileDisplayName) {
            this.fileDisplayName = fileDisplayName;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public void setSendFilePath(String sendFilePath) {
            this.sendFilePath = sendFilePath;
        }

        public void setSendFileUri(Uri sendFileUri) {
            this.sendFileUri = sendFileUri;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        @NonNull
        @Override
        public String toString() {
            // The labels carry an "m" prefix that the field names lack, so log readers should
            // match on those labels.
            return "AttachmentInfo{"
                + "mFileDisplayName='" + fileDisplayName + '\''
                + ", mMimeType='" + mimeType + '\''
                + ", mSendFilePath='" + sendFilePath + '\''
                + ", mSendFileUri=" + sendFileUri
                + ", mTotalSize=" + totalSize
                + '}';
        }
    }
}
