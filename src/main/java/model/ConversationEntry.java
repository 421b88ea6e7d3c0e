package model;

import com.android.mms.MessageSizeException;
import com.android.mms.MmsConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One slide of a slideshow: its parts (at most one text, one picture or video, one sound, and
 * attached cards and events), shown together for its duration.
 */
public class ConversationEntry extends RecipientsTitle implements Iterable<MediaPart> {
    private final ArrayList<MediaPart> parts = new ArrayList<>();
    private Slideshow parent;
    private int duration;
    private boolean visible = true;

    public ConversationEntry(Slideshow parent) {
        this.parent = parent;
    }

    public ConversationEntry(int duration, ArrayList<MediaPart> mediaParts) {
        this.duration = duration;
        for (MediaPart part : mediaParts) {
            add(part);
        }
    }

    void setParent(Slideshow parent) {
        this.parent = parent;
    }

    /**
     * Adds the part, in place of a part of the same kind (one text, picture, video or sound).
     *
     * @throws MessageSizeException when the slideshow would grow past the largest message
     */
    public boolean add(MediaPart part) {
        if (part == null) {
            return false;
        }
        MediaPart replaced = null;
        if (part.isText() || part.isImage() || part.isVideo() || part.isAudio()) {
            for (MediaPart old : parts) {
                if (old.getTag().equals(part.getTag())) {
                    replaced = old;
                    break;
                }
            }
        }
        if (parent != null) {
            int grow = part.getSize() - (replaced == null ? 0 : replaced.getSize());
            if (parent.getCurrentMessageSize() + grow > MmsConfig.getMaxMessageSize()) {
                throw new MessageSizeException("the message would exceed " + MmsConfig.getMaxMessageSize());
            }
        }
        if (replaced != null) {
            parts.set(parts.indexOf(replaced), part);
        } else {
            parts.add(part);
        }
        if (duration < part.getDuration()) {
            duration = part.getDuration();
        }
        notifyModelChanged(true);
        return true;
    }

    public boolean remove(MediaPart part) {
        boolean removed = parts.remove(part);
        if (removed) {
            notifyModelChanged(true);
        }
        return removed;
    }

    public MediaPart get(int index) {
        return parts.get(index);
    }

    public int size() {
        return parts.size();
    }

    public boolean isEmpty() {
        return parts.isEmpty();
    }

    @Override
    public Iterator<MediaPart> iterator() {
        return parts.iterator();
    }

    /** The sum of the parts' sizes in bytes. */
    public int getSlideSize() {
        int size = 0;
        for (MediaPart part : parts) {
            size += part.getSize();
        }
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSlideVisible() {
        return visible;
    }

    public void setSlideVisible(boolean visible) {
        this.visible = visible;
        notifyModelChanged(false);
    }

    /** The region of the slide's text. */
    public RcsLog getLayout() {
        TextModel text = getTextModel();
        if (text != null && text.getRegion() != null) {
            return text.getRegion();
        }
        return parent != null ? parent.getSlideshowSize().getTextRegion() : new SlideshowSize().getTextRegion();
    }

    private <T extends MediaPart> T find(Class<T> type) {
        for (MediaPart part : parts) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        return null;
    }

    public TextModel getTextModel() {
        return find(TextModel.class);
    }

    public TextModel getTextPart() {
        return getTextModel();
    }

    public TextModel getTextSlide() {
        return getTextModel();
    }

    public PictureSlideModel getImage() {
        return find(PictureSlideModel.class);
    }

    public PictureSlideModel getPictureSlide() {
        return getImage();
    }

    public VideoSlideModel getVideo() {
        return find(VideoSlideModel.class);
    }

    public VideoSlideModel getVideoSlide() {
        return getVideo();
    }

    public AudioSlideModel getAudio() {
        return find(AudioSlideModel.class);
    }

    public AudioSlideModel getAudioSlide() {
        return getAudio();
    }

    public TextSlideModel getVcard() {
        return find(TextSlideModel.class);
    }

    public TextSlideModel getVcardPart() {
        return getVcard();
    }

    public TextSlideModel getVcardSlide() {
        return getVcard();
    }

    public VcardSlideModel getVcalPart() {
        return find(VcardSlideModel.class);
    }

    public VcardSlideModel getVcalendarSlide() {
        return getVcalPart();
    }

    /** The slide's picture, video or sound, in that order; null when it has none. */
    public MediaPart getMedia() {
        MediaPart media = getImage();
        if (media == null) {
            media = getVideo();
        }
        if (media == null) {
            media = getAudio();
        }
        return media;
    }

    /** The slide's first part other than its text. */
    public MediaPart getMediaPart() {
        for (MediaPart part : parts) {
            if (!part.isText()) {
                return part;
            }
        }
        return null;
    }

    public boolean hasText() {
        return getTextModel() != null;
    }

    public boolean hasImage() {
        return getImage() != null;
    }

    public boolean hasPicture() {
        return hasImage();
    }

    public boolean hasVideo() {
        return getVideo() != null;
    }

    public boolean hasAudio() {
        return getAudio() != null;
    }

    public boolean hasMedia() {
        return getMedia() != null;
    }

    public boolean hasVcardSlide() {
        return getVcard() != null;
    }

    public boolean hasVcalendarSlide() {
        return getVcalPart() != null;
    }

    public boolean isVcard() {
        return hasVcardSlide();
    }

    public boolean isVcal() {
        return hasVcalendarSlide();
    }

    /** Whether the slide holds a part other than text. */
    public boolean hasAttachment() {
        return getMediaPart() != null;
    }

    /** Whether the slide holds a part of no known kind. */
    public boolean hasUnknownMedia() {
        for (MediaPart part : parts) {
            if (!part.isText() && !part.isImage() && !part.isVideo() && !part.isAudio()
                    && !part.isVcard() && !part.isVcalendar()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the slide can only go as a multimedia message: it holds more than a text. */
    public boolean isMms() {
        return hasAttachment();
    }

    List<MediaPart> getParts() {
        return parts;
    }
}
