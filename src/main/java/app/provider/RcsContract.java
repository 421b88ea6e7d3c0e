package app.provider;

import android.net.Uri;

/**
 * The tables of the RCS provider ("rcsim").
 */
public class RcsContract {
    public static final String AUTHORITY = "rcsim";

    /**
     * The files sent and received in chats, a row per transfer.
     */
    public static class FileTrans {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/file_trans");
    }
}
