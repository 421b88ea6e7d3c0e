package callback;

import android.net.Uri;

/**
 * Hears a file loaded in the background: its content address, its path and its kind.
 */
public interface FileLoadCallback {
    void onFileLoaded(Uri uri, String filePath, int fileType);
}
