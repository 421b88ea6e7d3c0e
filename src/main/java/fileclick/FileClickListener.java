package fileclick;

import android.net.Uri;

/**
 * Opens the file of a message or card the user tapped (a picture, a video, a document).
 */
public interface FileClickListener {
    /**
     * Opens the file, given by its path or, when it has none, its uri.
     *
     * @return false when no app could open it
     */
    boolean onFileClick(String filePath, Uri uri, String mimeType);
}
