package transfer;

import android.net.Uri;

/**
 * Shows a file that a chat received, in the app that views its kind.
 */
public interface TransferHelper {
    void openFile(Uri uri, String mimeType);
}
