package rcs;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.mms.util.AttachmentUriUtils;
import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.util.List;

/**
 * Files handed to an RCS group chat from another app.
 */
public final class RcsFileUtils {
    private static final String TAG = "RcsFileUtils";

    private RcsFileUtils() {
    }

    /**
     * Files shared through content uris are copied into the cache, and the list then holds the
     * copies: a group being created sends them only later, when the sharing app's grant on the
     * content may be gone. A content that cannot be copied keeps its uri.
     */
    public static void prepareFiles(Context context, List<Uri> uris) {
        if (context == null || uris == null) {
            return;
        }
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                continue;
            }
            String name = uri.getLastPathSegment() == null ? "shared_" + i : uri.getLastPathSegment();
            Uri copy = AttachmentUriUtils.copyToCache(context, uri, name);
            if (copy != null) {
                uris.set(i, copy);
            } else {
                CspLog.w(TAG, "prepareFiles: a shared file cannot be copied");
            }
        }
    }

    /** An intent whose data is the app's private file of that name. */
    public static Intent buildFileIntent(Context context, String fileName) {
        Intent intent = new Intent();
        File file = context.getFileStreamPath(fileName);
        intent.setData(Uri.fromFile(file));
        return intent;
    }
}
