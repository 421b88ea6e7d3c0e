package mediafactory;

import android.content.Context;
import android.net.Uri;

import com.android.mms.data.SlideshowModel;

import model.AudioSlideModel;
import model.MediaPart;
import model.PictureSlideModel;
import model.RcsLog;
import model.VcardSlideModel;
import model.VideoSlideModel;

/**
 * Makes the media part of a slide from a file to forward or attach.
 */
public final class SlideFactory {
    private SlideFactory() {
    }

    /**
     * Makes the parts of one slide (by its index) in a region of the page (none: the default one).
     */
    public static final class Builder {
        private final Uri uri;
        private final RcsLog region;

        public Builder(Context context, int slideIndex, Uri uri, RcsLog region) {
            this.uri = uri;
            this.region = region;
        }

        public MediaPart buildImage(Context context, Uri source, SlideshowModel slideshow, boolean resize) {
            return new PictureSlideModel(context, source(source), region);
        }

        public MediaPart buildVideo(Context context, Uri source, RcsLog videoRegion) {
            return new VideoSlideModel(context, source(source), videoRegion != null ? videoRegion : region);
        }

        public MediaPart buildAudio(Context context, Uri source) {
            return new AudioSlideModel(context, source(source));
        }

        public MediaPart buildVCard(Context context, Uri source) {
            return new VcardSlideModel(context, "text/x-vcard", null, source(source));
        }

        public MediaPart buildVCalendar(Context context, Uri source) {
            return new VcardSlideModel(context, source(source));
        }

        private Uri source(Uri given) {
            return given != null ? given : uri;
        }
    }
}
