package app.media;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Safe wrappers around DocumentsContract calls.
 */
public class DocumentsHelper {
    /**
     * return document id
     * @param uri uri
     * @return document id, or an empty string on failure
     */
    public static String getDocumentId(Uri uri) {
        // A null uri yields the empty string instead of throwing.
        if (uri == null) {
            return "";
        }

        String uriId = "";
        try {
            // Any runtime exception is logged and leaves the empty-string result, so callers test
            // for emptiness rather than catch.
            uriId = DocumentsContract.getDocumentId(uri);
        } catch (RuntimeException error) {
            LogUtils.logWarn("DocumentsContractHelper", "isDocumentUriSafe error");
        }

        return uriId;
    }

    /**
     * return isDocumentUri
     * @param context context
     * @param uri uri
     * @return true if a document uri, false otherwise.
     */
    public static boolean isDocumentUriSafe(Context context, Uri uri) {
        // Null arguments count as not a document uri.
        if (context == null || uri == null) {
            return false;
        }

        boolean ret = false;
        try {
            // A runtime exception is logged and leaves the result false.
            ret = DocumentsContract.isDocumentUri(context, uri);
        } catch (RuntimeException e) {
            LogUtils.logWarn("DocumentsContractHelper", "isDocumentUriSafe error");
        }

        return ret;
    }
}
