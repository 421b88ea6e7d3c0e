package model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.rcs.api.SendItem;

import com.google.android.mms.ContentType;
import com.hihonor.cspcommon.CspLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * One part of a slide: its kind (the SMIL tag: text, img, video, audio, vcard, vcalendar), content
 * type, name, and content, held as bytes or at a uri; and, for what plays, its playback state.
 * As a SendItem it is one part of an RCS message being sent: a file, or a shared location.
 */
public class MediaPart extends RecipientsTitle implements SendItem {
    private static final String TAG = "MediaPart";
    public static final String TAG_TEXT = "text";
    public static final String TAG_IMAGE = "img";
    public static final String TAG_VIDEO = "video";
    public static final String TAG_AUDIO = "audio";
    public static final String TAG_VCARD = "vcard";
    public static final String TAG_VCALENDAR = "vcalendar";

    public enum MediaAction {
        NO_ACTIVE_ACTION, START, STOP, PAUSE, SEEK
    }

    protected final Context context;
    protected final String tag;
    protected String contentType;
    protected String src;
    protected Uri uri;
    protected byte[] data;
    private int size = -1;
    private int duration;
    private HashMap<String, String> extras = new HashMap<>();
    private boolean rcsMedia;
    private MediaAction state = MediaAction.NO_ACTIVE_ACTION;
    private String path;
    private boolean locationMode;
    private HashMap<String, String> locationData;
    private int seekTo;

    public MediaPart(Context context, String tag, String contentType, String src, Uri uri) {
        this.context = context;
        this.tag = tag;
        this.uri = uri;
        this.contentType = contentType != null ? contentType : resolveContentType(context, uri);
        this.src = src != null ? src : resolveSrc(context, uri);
    }

    public MediaPart(Context context, String tag, String contentType, String src, byte[] data) {
        this.context = context;
        this.tag = tag;
        this.contentType = contentType;
        this.src = src;
        this.data = data;
        this.size = data == null ? 0 : data.length;
    }

    /** The content type that the provider tells, else the one of the name's extension. */
    static String resolveContentType(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String type = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            type = context.getContentResolver().getType(uri);
        }
        if (type == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (!TextUtils.isEmpty(extension)) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
            }
        }
        return type;
    }

    /** The name that the provider tells, else the uri's last segment. */
    static String resolveSrc(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                CspLog.w(TAG, "resolveSrc: no display name for the uri");
            }
        }
        return uri.getLastPathSegment();
    }

    public String getTag() {
        return tag;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMimeType() {
        return contentType;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return src;
    }

    /** The name shown for the part: its name, else the last part of its uri. */
    public String getDisplayName() {
        if (src != null) {
            return src;
        }
        return uri == null ? null : uri.getLastPathSegment();
    }

    /** An id telling the part apart from the others being written, from its content's location. */
    public int getMediaId() {
        return uri != null ? uri.hashCode() : System.identityHashCode(this);
    }

    /** The file the part comes from, when it is one. */
    public String getPath() {
        if (path == null && uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    /** Whether the part is the map picture of a shared location. */
    public void setLocationMode(boolean locationMode) {
        this.locationMode = locationMode;
    }


    /** The shared location: title, subtitle, latitude, longitude and the text shown. */
    public void setLocationData(HashMap<String, String> locationData) {
        this.locationData = locationData;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        this.size = -1;
        notifyModelChanged(true);
    }

    /**
     * The content: the bytes held, else what the uri reads; null when it cannot be read.
     */
    public byte[] getData() {
        if (data != null) {
            return data;
        }
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            CspLog.w(TAG, "getData: cannot read " + tag);
            return null;
        }
    }

    /** Whether the content can be read. */
    public boolean exists() {
        if (data != null) {
            return true;
        }
        if (uri == null) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The size of the content in bytes. */
    public int getSize() {
        if (size < 0) {
            byte[] content = getData();
            size = content == null ? 0 : content.length;
        }
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isText() {
        return TAG_TEXT.equals(tag);
    }

    public boolean isImage() {
        return TAG_IMAGE.equals(tag);
    }

    public boolean isVideo() {
        return TAG_VIDEO.equals(tag);
    }

    public boolean isAudio() {
        return TAG_AUDIO.equals(tag);
    }

    public boolean isVcard() {
        return TAG_VCARD.equals(tag);
    }

    public boolean isVcalendar() {
        return TAG_VCALENDAR.equals(tag);
    }

    /** The content's location for the DRM client when it is DRM protected, else null. */
    public String getDrmInfo() {
        if (contentType != null && ContentType.isDrmType(contentType) && uri != null) {
            return uri.toString();
        }
        return null;
    }

    /** The text shown with a shared location, else null; a text part gives its own. */
    public String getText() {
        return getLocationValue("locationinfo");
    }

    public String getLatitude() {
        return getLocationValue("latitude");
    }

    public String getLongitude() {
        return getLocationValue("longitude");
    }

    public String getTitle() {
        return getLocationValue("title");
    }

    private String getLocationValue(String key) {
        return locationMode && locationData != null ? locationData.get(key) : null;
    }

    /** A part being written goes to the recipients of the editor, not to a mass or group message of its own. */
    public boolean isMassMessage() {
        return false;
    }

    public boolean isGroupMessage() {
        return false;
    }

    /** The content of the part is gone (its file was deleted since it was attached). */
    public boolean isDeleted() {
        return !exists();
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras == null ? new HashMap<String, String>() : extras;
    }


    public void setRcsMedia(boolean rcsMedia) {
        this.rcsMedia = rcsMedia;
    }

    public MediaAction getState() {
        return state;
    }

    public int getSeekTo() {
        return seekTo;
    }

    public void play() {
        changeState(MediaAction.START);
    }

    public void pause() {
        changeState(MediaAction.PAUSE);
    }

    public void stop() {
        changeState(MediaAction.STOP);
    }


    private void changeState(MediaAction action) {
        state = action;
        notifyModelChanged(false);
    }
}
