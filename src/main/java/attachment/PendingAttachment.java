package attachment;

import android.net.Uri;

/**
 * An attachment picked for the message being written, before the editor takes it in: its kind
 * (2 image, 3 audio, 5 video, 6 vCard, 8 location, 100 PDF), its content uri, its display name and
 * file path, and for a picked grid cell its position in the gallery.
 */
public class PendingAttachment {
    private final int type;
    private Uri uri;
    private String name;
    private String filePath;
    private int position = -1;

    public PendingAttachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
