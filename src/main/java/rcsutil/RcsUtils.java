package rcsutil;

import android.text.TextUtils;

import mime.MimeTypeUtils;

/**
 * The kind of an attachment of a group chat draft, by its file: 7 a picture, 8 a video, 9 a sound,
 * 0 any other file.
 */
public final class RcsUtils {
    public static final int MEDIA_TYPE_IMAGE = 7;
    public static final int MEDIA_TYPE_VIDEO = 8;
    public static final int MEDIA_TYPE_AUDIO = 9;

    private RcsUtils() {
    }

    public static int getMediaType(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        String mimeType = MimeTypeUtils.getMimeType(path);
        if (MimeTypeUtils.isImage(mimeType)) {
            return MEDIA_TYPE_IMAGE;
        } else if (MimeTypeUtils.isVideo(mimeType)) {
            return MEDIA_TYPE_VIDEO;
        } else if (MimeTypeUtils.isAudio(mimeType)) {
            return MEDIA_TYPE_AUDIO;
        }
        return 0;
    }
}
