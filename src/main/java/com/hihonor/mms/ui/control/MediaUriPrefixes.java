package com.hihonor.mms.ui.control;

import android.provider.MediaStore;

/**
 * The content URIs of the media store's images, videos and audio: a URI under one of them is of
 * that kind whatever its MIME type says.
 */
public final class MediaUriPrefixes {
    public static final String IMAGE_URI_PREFIX = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    public static final String VIDEO_URI_PREFIX = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
    public static final String AUDIO_URI_PREFIX = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();

    private MediaUriPrefixes() {
    }
}
