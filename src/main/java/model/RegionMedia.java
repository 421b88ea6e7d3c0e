package model;

import android.content.Context;
import android.net.Uri;

/**
 * A part drawn in a region of the slide: text, picture or video.
 */
public class RegionMedia extends MediaPart {
    private RcsLog region;
    private boolean visible = true;

    public RegionMedia(Context context, String tag, String contentType, String src, Uri uri, RcsLog region) {
        super(context, tag, contentType, src, uri);
        this.region = region;
    }

    public RegionMedia(Context context, String tag, String contentType, String src, byte[] data, RcsLog region) {
        super(context, tag, contentType, src, data);
        this.region = region;
    }

    public RcsLog getRegion() {
        return region;
    }

    public void setRegion(RcsLog region) {
        this.region = region;
        notifyModelChanged(true);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyModelChanged(false);
    }
}
