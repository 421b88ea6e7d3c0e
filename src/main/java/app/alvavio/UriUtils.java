package app.alvavio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;

/** Collection of Util functions to help with Uri manipulation. */
public class UriUtils {
    private static final HashSet<String> smsSchemes = new HashSet<>(Arrays.asList(
            "sms",
            "mms",
            "smsto",
            "smsto"));

    /**
     * Matched case-sensitively, unlike isFileScheme.
     */
    private static final HashSet<String> localSchemes = new HashSet<>(Arrays.asList(
            ContentResolver.SCHEME_ANDROID_RESOURCE,
            ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE,
            "bugle"));

    /**
     * Parses the id at the end of the given uri and builds the media file uri for it.
     * Returns an empty Optional if the id cannot be parsed.
     */

    public static Optional<Uri> parseFileUri(Uri uri) {

        long fileId;
       // parseId reads the last path segment; a non-numeric segment throws NumberFormatException
       // and yields an empty Optional.
       try {
            fileId = ContentUris.parseId(uri);
       } catch  (NumberFormatException e) {
            CspLog.error("UriUtil", "getFileUriFromFileUri error.");
            return Optional.empty();
        }
       if (fileId == -1) {
            return Optional.empty();
       }
       return Optional.ofNullable(buildMediaFileUri(fileId));
    }

    public static Uri fileUriFromPath(String filePath) {
        Uri uri = null;
        // A null or empty path returns null rather than a file uri.
        if (!TextUtils.isEmpty(filePath)) {
            final File file = new File(filePath);
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static Uri buildMediaFileUri(long fileId) {
        return Uri.parse("content://media/external/file/" + fileId);
    }

    /**
     * Determines if the given URI is a file scheme.
     */
    public static boolean isFileScheme(Uri uri) {
        // The scheme is lowercased first, so "FILE" also matches.
        return uri != null
                && uri.getScheme() != null
                && TextUtils.equals(uri.getScheme().toLowerCase(), ContentResolver.SCHEME_FILE);

    }

    /**
     * Uri has local scheme: has scheme android.resource, content, file, bugle
     */
    public static boolean hasLocalScheme(Uri uri) {
        if (uri == null) {
            return false;
        }
        return localSchemes.contains(uri.getScheme());
    }

    /**
     * Whether the content uri is a media content
     * @param uri: the content uri
     */
    public static boolean isMediaContent(Uri uri) {
        // Requires the scheme "content" and the MediaStore authority as host, both exact matches.
        return uri != null
                && TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)
                && TextUtils.equals(uri.getHost(), MediaStore.AUTHORITY);
    }
}
