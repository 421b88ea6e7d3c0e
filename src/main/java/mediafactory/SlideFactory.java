package mediafactory;

import android.content.Context;
import android.net.Uri;

import com.android.mms.data.SlideshowModel;
import com.google.android.mms.MmsException;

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

        public MediaPart buildImage(Context context, Uri source, SlideshowModel slideshow, boolean resize)
                throws MmsException {
            return new PictureSlideModel(context, source(source), region);
        }

        public MediaPart buildVideo(Context context, Uri source, RcsLog videoRegion) throws MmsException {
            return new VideoSlideModel(context, source(source), videoRegion != null ? videoRegion : region);
        }

        public MediaPart buildAudio(Context context, Uri source) throws MmsException {
            return new AudioSlideModel(context, source(source));
        }

        public MediaPart buildVCard(Context context, Uri source) throws MmsException {
            return new VcardSlideModel(context, "text/x-vcard", null, source(source));
        }

        public MediaPart buildVCalendar(Context context, Uri source) throws MmsException {
            return new VcardSlideModel(context, source(source));
        }

        /** The file of the part: the one given, else the builder's; a part needs one. */
        private Uri source(Uri given) throws MmsException {
            Uri source = given != null ? given : uri;
            if (source == null) {
                throw new MmsException("no media to build a slide from");
            }
            return source;
        }
    }
}
