/*
 * Copies shared content into the app's external cache, resolves content and file URIs to
 * filesystem paths, deletes files behind URIs, and classifies files as image or video by
 * extension. getFileProviderUri copies through copyToCache and wraps the copy in a FileProvider
 * URI. getContentType and isFileProviderImageType map an extension to a MIME type through
 * MimeTypeMap and then fixMimeType. getRealFilePath is the common path lookup for deleting, typing
 * and getRealFileUri. The methods are static and keep no state.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class FileShareUtils {

    /**
     * Only fills in a type the map could not supply: a null type with extension heic or heif, in
     * any case, becomes image/heif, e.g. (null, "HEIC"). A known type or a null extension is
     * returned unchanged, and other extensions stay null.
     */
    public static String fixMimeType(String mimeType, String fileExtension) {
        if (mimeType != null || fileExtension == null) {
            return mimeType;
        }
        if ("heic".equalsIgnoreCase(fileExtension) || "heif".equalsIgnoreCase(fileExtension)) {
            return "image/heif";
        }

        return mimeType;
    }

    /**
     * The copy is stored under fileName in the cache, so copying two sources under one name leaves
     * only the second. The result is empty when the copy fails.
     */
    public static Optional<Uri> getFileProviderUri(Context context, Uri uri, String fileName) {
        File file = copyToCache(context, uri, fileName).orElse(null);
        if (file != null) {
            return Optional.ofNullable(FileProvider.getUriForFile(context,
                    "com.android.mms.fileprovider", file));
        }

        return Optional.empty();
    }

    /**
     * Returns empty for a null context or source, an empty name, no external cache directory, a
     * failed open or copy, or a name that resolves outside the cache.
     */
    public static Optional<File> copyToCache(Context context, Uri src, String fileName) {
        if (context == null || src == null || TextUtils.isEmpty(fileName)) {
            return Optional.empty();
        }
        final File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return Optional.empty();
        }
        final File destCacheFile = new File(cacheDir, fileName);
        try (InputStream in = context.getContentResolver().openInputStream(src)) {
            String cacheDirPath = cacheDir.getCanonicalPath();
            // Comparing canonical paths rejects names that resolve outside the cache, such as
            // "../a.jpg". The trailing separator also rejects a sibling directory whose name
            // merely starts with the cache directory's name.
            if (!destCacheFile.getCanonicalPath().startsWith(cacheDirPath + File.separator)) {
                LogUtils.logWarn("RcsShareUtils",
                        "copyFileToMmsCache: file path error");
                return Optional.empty();
            }
            // Both branches only log their outcome; opening the FileOutputStream below creates or
            // truncates the file in either case.
            if (!destCacheFile.exists()) {
                if (destCacheFile.createNewFile()) {
                    LogUtils.logWarn("RcsShareUtils", "createNewFile success");
                }
            } else {
                boolean deleteResult = destCacheFile.delete();
                LogUtils.logVerbose("RcsShareUtils", "copyFile toFile deleteResult = "
                        + deleteResult);
            }
            try (FileOutputStream out = new FileOutputStream(destCacheFile)) {
                byte[] buffer = new byte[1024];
                int read;
                if (in == null) {
                    LogUtils.logWarn("RcsShareUtils", "copyFile input is null");
                    return Optional.empty();
                }
                // Copies in 1 KB chunks until read returns no more bytes.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            LogUtils.logVerbose("RcsShareUtils", "copyFile occur IOException");
            return Optional.empty();
        }

        // An IOException returns empty above, so here the result depends on whether the file
        // exists.
        if (destCacheFile.exists()) {
            return Optional.of(destCacheFile);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Content URIs are handed to the provider delete. Other URIs are resolved to a path and
     * removed only if they name an existing regular file, so directories are never deleted.
     */
    public static void deleteUri(Context context, Uri uri) {
        if (uri == null || context == null) {
            return;
        }
        if ("content".equals(uri.getScheme())) {
            SafeProviderCalls.deleteProvider(context, uri, null, null);
            return;
        }

        try {
            // Because content URIs returned above, this lookup sees only file or scheme-less URIs;
            // any other scheme yields an empty path and stops here.
            String realFilePath = getRealFilePath(context, uri);
            if (TextUtils.isEmpty(realFilePath)) {
                LogUtils.logVerbose("RcsShareUtils", "This realFilePath is null");
                return;
            }
            File file = new File(realFilePath);
            if (file.exists() && file.isFile()) {
                final boolean isDeleteSuccess = file.delete();
                LogUtils.logVerbose("RcsShareUtils", "deleteUri "
                                + "result isDeleteSuccess: "
                                + isDeleteSuccess);
            }
        } catch (SecurityException e) {
            LogUtils.logVerbose("RcsShareUtils", "This model hasn't security to delete file.");
        }
    }

    /**
     * Get file mime type.
     * @param context The application context.
     * @param uriString the uriString of file
     * @return The mime type of file, empty if it can not be resolved.
     */
    private static String getContentType(Context context, String uriString) {
        if (context == null || uriString == null) {
            LogUtils.logWarn("RcsShareUtils", "context and uriString can not be empty");
            return "";
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String realFilePath = getRealFilePath(context, Uri.parse(uriString));
        if (TextUtils.isEmpty(realFilePath)) {
            LogUtils.logWarn("RcsShareUtils", "getContentType getRealFilePath result null.");
            return "";
        }
        // Rebuilding a file URI from the resolved path makes the extension come from the real file
        // name rather than from the original URI.
        Uri uri = Uri.fromFile(new File(realFilePath));
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl((uri != null)
                ? uri.toString() : "");
        String contentType = mime.getMimeTypeFromExtension(fileExtension);
        return fixMimeType(contentType, fileExtension);
    }

    /**
     * Get the file name by the path
     * @param path, the path to the file, eg. /data/data/..../...png
     * @return return the file name
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String splitString = "/";
        // Takes the text after the last slash, e.g. "/a/b.png" gives "b.png". A path without a
        // slash, or one ending in a slash, gives "".
        int splitIndex = path.lastIndexOf(splitString);
        if (splitIndex != -1) {
            return path.substring(splitIndex + splitString.length());
        }

        return "";
    }

    /**
     * Get file real path from uri.
     * @param context The application context.
     * @param uri The uri of file.
     * @return The real path of file, null or empty if something get wrong.
     */
    private static String getRealFilePath(Context context, Uri uri) {
        String realFilePath = null;
        if (uri == null || context == null) {
            LogUtils.logWarn("RcsShareUtils", "getRealFilePath the context or uri is empty");
            return "";
        }
        final String scheme = uri.getScheme();
        // A URI without a scheme is treated as a plain path.
        if (scheme == null || "file".equals(scheme)) {
            realFilePath = uri.getPath();
        } else if ("content".equals(scheme)) {
            final String column = "_data";
            final String[] filePathColumn = { column };
            try {
                // Reads the _data column of the first row. The path stays null if there is no
                // cursor, no row, no such column, or the query throws, and the cursor is closed in
                // every case.
                final Cursor cursor = SafeProviderCalls.queryProvider(context, uri, filePathColumn,
                        null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        final int columnIndex = cursor.getColumnIndex(column);
                        if (columnIndex > -1) {
                            realFilePath = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (RuntimeException e) {
                LogUtils.logWarn("RcsShareUtils", "can not find the real path");
            }
        } else {
            // Unsupported schemes give "" while failed content lookups give null, so callers test
            // the result with TextUtils.isEmpty to cover both.
            LogUtils.logWarn("RcsShareUtils", "can not match the uri");
            return "";
        }

        return realFilePath;
    }

    /**
     * Returns a file URI only when the resolved path names a file that currently exists.
     */
    public static Optional<Uri> getRealFileUri(Context context, Uri uri) {
        String realFilePath = getRealFilePath(context, uri);
        if (TextUtils.isEmpty(realFilePath)) {
            LogUtils.logWarn("RcsShareUtils", "getContentType getRealFileUri getRealFileUri null.");
            return Optional.empty();
        }
        File file = new File(realFilePath);
        if (file.exists()) {
            return Optional.ofNullable(Uri.fromFile(file));
        }

        return Optional.empty();
    }

    /**
     * Works from the extension in the URL string alone, so HEIC and HEIF files count as images
     * through fixMimeType.
     */
    public static boolean isFileProviderImageType(String tempUrl) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(tempUrl);
        String contentType = mime.getMimeTypeFromExtension(fileExtension);
        contentType = fixMimeType(contentType, fileExtension);
        LogUtils.logVerbose("RcsShareUtils", " isFileProviderImageType contentType:"
                        + contentType);
        if (contentType != null && isImageType(contentType)) {
            return true;
        }
        return false;
    }

    /**
     * A type that cannot be resolved comes back as "" and so counts as neither image nor video.
     */
    public static boolean isImageOrVideoType(Context context, String uriString) {
        if (context == null) {
            LogUtils.logWarn("RcsShareUtils", "context can not be empty");
            return false;
        }
        String contentType = getContentType(context, uriString);
        if (!TextUtils.isEmpty(contentType)
                && (isImageType(contentType) || isVideoType(contentType))) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isImageType(String contentType) {
        return !TextUtils.isEmpty(contentType) && contentType.startsWith("image/");
    }

    private static boolean isVideoType(String contentType) {
        return !TextUtils.isEmpty(contentType) && contentType.startsWith("video/");
    }
}
