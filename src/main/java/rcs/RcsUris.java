package rcs;

import android.net.Uri;

/**
 * Each URI is parsed once when the class loads. All of them target the "rcsim" provider authority
 * and differ only in path.
 */
public class RcsUris {
    public static final Uri conversationsGroupIdUri = Uri.parse("content://rcsim/conversations_group_id");
    public static final Uri conversationsUri = Uri.parse("content://rcsim/conversations");
    public static final Uri searchUri = Uri.parse("content://rcsim/search");
    public static final Uri deleteRcsThreadUri = Uri.parse("content://rcsim/delete_rcs_thread");
    public static final Uri getSmsThreadUri = Uri.parse("content://rcsim/get_sms_thread");
    public static final Uri fileTransContentUri = Uri.parse("content://rcsim/file_trans_content");
    public static final Uri fileTransIconUri = Uri.parse("content://rcsim/file_trans_icon");
}
