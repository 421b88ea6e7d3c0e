package app.filetype;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;
import java.util.Optional;

/**
 * The kind of a file, told by its name's extension.
 */
public class FileTypeUtil {
    private static final FileTypeUtil INSTANCE = new FileTypeUtil();

    /**
     * A file's extension and content type.
     */
    public static class FileType {
        private final String extension;
        private final String mimeType;

        FileType(String extension, String mimeType) {
            this.extension = extension;
            this.mimeType = mimeType;
        }

        public String getExtension() {
            return extension;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    public static FileTypeUtil getInstance() {
        return INSTANCE;
    }

    /** The kind of the file at the path, when its extension is a known one. */
    public Optional<FileType> findByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return Optional.empty();
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return Optional.empty();
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? Optional.empty() : Optional.of(new FileType(extension, mimeType));
    }

    /** The extension of files of the content type. */
    public static Optional<String> getExtension(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return Optional.empty();
        }
        return Optional.ofNullable(MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType));
    }

    /** Whether the path names a file by an absolute path, without going up ("..") out of it. */
    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith("/") && !path.contains("..");
    }

    /** Whether the file is there and can be read. */
    public static boolean isAccessible(File file) {
        return file != null && file.isFile() && file.canRead();
    }
}
