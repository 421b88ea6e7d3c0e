package com.android.mms;

import android.content.Context;

import java.io.File;

/**
 * The scrap file that the camera writes a picture to before it is attached.
 */
public class TempFileProvider {
    private static final String SCRAP_FILE = ".temp.jpg";

    /** The path of the scrap file, in the app's cache on the shared storage when there is one. */
    public static String getTempFilePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, SCRAP_FILE).getAbsolutePath();
    }
}
