package file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders on the external storage, and the time stamps of the files written there.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** The time now as a file name part: "20240501093005". */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    /** The app's own folder of that name on the external storage ("" when there is none). */
    public static String getExternalSubDirPath(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        return dir == null ? "" : dir.getPath();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
