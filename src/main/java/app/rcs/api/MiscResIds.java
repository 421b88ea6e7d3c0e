/*
 * Two compile-time int constants that other code refers to by name.
 */
package app.rcs.api;

public final class MiscResIds {
    public static final int send_media_file_exceed_max_size = 2131755057;
    public static final int too_many_files_Toast = 2131755073;
}
