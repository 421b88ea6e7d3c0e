package callback;

import android.net.Uri;

import java.io.Serializable;

/**
 * Hears a file loaded in the background: its content address, its path and its kind. It travels
 * to the loader in a Bundle, so it is Serializable.
 */
public interface FileLoadCallback extends Serializable {
    void onFileLoaded(Uri uri, String filePath, int fileType);
}
