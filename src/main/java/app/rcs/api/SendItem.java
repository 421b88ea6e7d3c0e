/*
 * Read-only view of one entry in the lists passed to multiGroupSend and multiImSend: a Uri, text,
 * coordinates, a title and kind flags. Latitude and longitude are Strings here, unlike the double
 * parameters of the location send methods.
 */
package app.rcs.api;

import android.net.Uri;

public interface SendItem {
    String getMimeType();

    Uri getUri();

    String getDisplayName();

    String getText();

    String getLatitude();

    String getLongitude();

    String getTitle();

    boolean isMassMessage();

    /**
     * Nothing in this interface keeps isVcard, isImage, isVideo and isAudio exclusive, so more
     * than one may report true.
     */
    boolean isVcard();

    boolean isImage();

    boolean isVideo();

    boolean isAudio();

    boolean isDeleted();

    boolean isGroupMessage();

}
