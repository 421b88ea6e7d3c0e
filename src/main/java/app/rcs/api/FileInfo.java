/*
 * Mutable file description with path, name, MIME type, size and Uri, produced by
 * RcsMessageFeature.getFileInfoByData and consumed by its preSendImFile, preSendGroupFile and
 * checkFileSize methods.
 */
package app.rcs.api;

import android.net.Uri;

public interface FileInfo {
    String getPath();

    void setPath(String path);

    String getName();

    void setName(String name);

    String getMimeType();

    void setMimeType(String mimeType);

    /**
     * The size is a long, so values above Integer.MAX_VALUE fit; comparing it with the int from
     * getMaxFileSizePermitted widens that int to long.
     */
    long getFileSize();

    void setFileSize(long fileSize);

    Uri getUri();

    void setUri(Uri uri);
}
