package mime;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.hihonor.mms.R;
import com.hihonor.mms.util.MmsMediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Optional;

/**
 * The content types of files sent in chats. A "type" given to the checks may be a content type
 * ("audio/amr"), a media type ("audio") or a file extension ("amr").
 */
public class MimeTypeUtils {
    private static final String VCARD = "text/x-vcard";
    private static final String WHITEBOARD = "whiteboard";

    /**
     * What is known of a file's content: its extension, its media type and its content type.
     */
    public static class MimeTypeInfo {
        /** The extension of the file, such as "jpg". */
        public final String type;
        /** The first half of the content type, such as "image". */
        public final String mediaType;
        /** The content type, such as "image/jpeg". */
        public final String mimeType;

        public MimeTypeInfo(String type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
            int slash = mimeType == null ? -1 : mimeType.indexOf('/');
            this.mediaType = slash < 0 ? mimeType : mimeType.substring(0, slash);
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    private static String extensionOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/') || dot == path.length() - 1) {
            return null;
        }
        return path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String mimeOfExtension(String extension) {
        if (extension == null) {
            return null;
        }
        if ("vcf".equals(extension)) {
            return VCARD;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** The content type of a content type, media type or extension, lower case. */
    private static String toMime(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.contains("/")) {
            return lower;
        }
        if ("audio".equals(lower) || "video".equals(lower) || "image".equals(lower) || "text".equals(lower)) {
            return lower + "/*";
        }
        String mime = mimeOfExtension(lower);
        return mime == null ? null : mime.toLowerCase(Locale.ROOT);
    }

    /** The content type of the file by its name's extension; null when it is unknown. */
    public static String getMimeType(String path) {
        return mimeOfExtension(extensionOf(path));
    }

    /** What the file's name tells of its content; null when its extension is unknown. */
    public static MimeTypeInfo getMimeTypeInfo(String path) {
        String extension = extensionOf(path);
        String mime = mimeOfExtension(extension);
        return mime == null ? null : new MimeTypeInfo(extension, mime);
    }

    /** As getMimeTypeInfo, for a text that may name a file, such as the body of a file message. */
    public static MimeTypeInfo parse(String text) {
        return text == null ? null : getMimeTypeInfo(text.trim());
    }

    /** What a content type tells; null for one that is no content type. */
    public static MimeTypeInfo getMimeInfo(String contentType) {
        if (TextUtils.isEmpty(contentType) || !contentType.contains("/")) {
            return null;
        }
        String mime = contentType.toLowerCase(Locale.ROOT);
        return new MimeTypeInfo(MimeTypeMap.getSingleton().getExtensionFromMimeType(mime), mime);
    }

    public static boolean hasExtension(String path, String extension) {
        return extension != null && extension.equalsIgnoreCase(extensionOf(path));
    }

    public static boolean hasFileExtension(String path, String extension) {
        return hasExtension(path, extension);
    }

    /** Whether the content type is that of files with the extension, such as "audio/amr" and "amr". */
    public static boolean matchesExtension(String contentType, String extension) {
        if (contentType == null || extension == null) {
            return false;
        }
        String mime = contentType.toLowerCase(Locale.ROOT);
        return mime.equals(mimeOfExtension(extension.toLowerCase(Locale.ROOT)))
                || mime.endsWith("/" + extension.toLowerCase(Locale.ROOT));
    }

    public static boolean isAudio(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("audio/");
    }

    public static boolean isImage(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("image/");
    }

    public static boolean isVideo(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("video/");
    }

    public static boolean isAudioType(String type) {
        String mime = toMime(type);
        return mime != null && mime.startsWith("audio/");
    }

    /** Whether a file of the type is sound sent as a file (rather than as a voice message). */
    public static boolean isAudioFileType(String type) {
        return isAudioType(type);
    }

    public static boolean isVideoType(String type) {
        String mime = toMime(type);
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isVcardType(String type) {
        return VCARD.equals(toMime(type));
    }

    public static boolean isWhiteBoardType(String type) {
        return type != null && type.toLowerCase(Locale.ROOT).contains(WHITEBOARD);
    }

    public static boolean isTextType(String type) {
        String mime = toMime(type);
        return mime != null && mime.startsWith("text/") && !VCARD.equals(mime);
    }

    /** Whether files of the type (or with the name) can be sent in a chat: their kind is known. */
    public static boolean isSupportedType(String typeOrName) {
        if (TextUtils.isEmpty(typeOrName)) {
            return false;
        }
        String extension = extensionOf(typeOrName);
        return toMime(extension != null ? extension : typeOrName) != null;
    }

    /**
     * Tells the user when the file cannot be sent in a chat.
     *
     * @return whether it cannot
     */
    public static boolean handleUnsupportedFile(Context context, Uri uri, String mimeType) {
        String name = uri == null ? null : uri.getLastPathSegment();
        boolean supported = (mimeType != null && toMime(mimeType) != null) || isSupportedType(name);
        if (!supported && context != null) {
            Toast.makeText(context, context.getString(R.string.unsupported_media_format_Toast, ""),
                    Toast.LENGTH_SHORT).show();
        }
        return !supported;
    }

    /**
     * Copies a file that a chat received into the shared folder of its kind (Pictures/Mms,
     * Movies/Mms, Download/Mms, ...), read from the file, else from its uri.
     *
     * @return the name it is saved under, null when it could not be saved
     */
    public static String saveFile(Context context, File file, Uri uri) {
        if (context == null || file == null) {
            return null;
        }
        String mimeType = getMimeType(file.getName());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, MmsMediaUtils.getMediaDirectory(mimeType));
        Optional<Uri> target = MmsMediaUtils.insertMedia(context, values, mimeType);
        if (!target.isPresent()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = file.exists() ? new FileInputStream(file) : resolver.openInputStream(uri);
                OutputStream out = resolver.openOutputStream(target.get())) {
            if (in == null || out == null) {
                throw new IOException("the file or its copy cannot be opened");
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file.getName();
        } catch (IOException | RuntimeException e) {
            resolver.delete(target.get(), null, null);
            return null;
        }
    }
}
