package model;

import android.content.Context;
import android.net.Uri;

/**
 * The video of a slide.
 */
public class VideoSlideModel extends RegionMedia {
    public VideoSlideModel(Context context, Uri uri, RcsLog region) {
        this(context, null, null, uri, region);
    }

    public VideoSlideModel(Context context, String contentType, String src, Uri uri, RcsLog region) {
        super(context, TAG_VIDEO, contentType, src, uri, region);
    }
}
