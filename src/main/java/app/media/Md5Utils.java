package app.media;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MD5 digests of files, to tell whether a file changed since it was last compressed.
 */
public class Md5Utils {
    private static final int BUFFER = 64 * 1024;

    /** The digest of the file at the path, or null when it cannot be read. */
    public static byte[] getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return digest(in);
        } catch (IOException e) {
            LogUtils.logWarn("Md5Utils", "getFileMd5: the file cannot be read");
            return null;
        }
    }

    /** The digest of the content at the uri, or null when it cannot be read. */
    public static byte[] getUriMd5(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : digest(in);
        } catch (IOException | RuntimeException e) {
            LogUtils.logWarn("Md5Utils", "getUriMd5: the content cannot be read");
            return null;
        }
    }

    private static byte[] digest(InputStream in) throws IOException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("no MD5", e);
        }
    }

    /** Whether both digests are there and equal. */
    public static boolean isSameMd5(byte[] first, byte[] second) {
        return first != null && second != null && Arrays.equals(first, second);
    }
}
