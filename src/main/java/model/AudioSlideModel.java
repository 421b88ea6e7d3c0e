package model;

import android.content.Context;
import android.net.Uri;

/**
 * The sound of a slide.
 */
public class AudioSlideModel extends MediaPart {
    public AudioSlideModel(Context context, Uri uri) {
        this(context, null, null, uri);
    }

    public AudioSlideModel(Context context, String contentType, String src, Uri uri) {
        super(context, TAG_AUDIO, contentType, src, uri);
    }
}
