package app.video;

import android.content.Context;
import android.net.Uri;

import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Prepares a video to be sent as a file: it is written to the target path, with the progress told
 * and its MD5 given at the end. A video that is already no larger than the limit is kept as it is;
 * one that is larger cannot be made to fit here, and the listener gets no path.
 */
public class VideoCompressor {
    private static final String TAG = "VideoCompressor";
    private static final int BUFFER = 64 * 1024;
    private static final int PERCENT = 100;

    /**
     * Told how the compressing goes.
     */
    public interface CompressListener {
        void onStart(String path);

        void onProgress(int progress);

        /** The result's path and MD5, or nulls when there is no result. */
        void onFinished(String path, String md5);

        boolean isCancelled();
    }

    /**
     * Writes the video (read from the uri, else from the source path) to the target path on a
     * background thread.
     *
     * @param maxBytes the largest size the result may have
     */
    public static void compress(String sourcePath, String targetPath, Uri uri, long maxBytes,
            CompressListener listener, Context context) {
        new Thread(() -> run(sourcePath, targetPath, uri, maxBytes, listener, context), TAG).start();
    }

    private static void run(String sourcePath, String targetPath, Uri uri, long maxBytes,
            CompressListener listener, Context context) {
        listener.onStart(targetPath);
        File target = new File(targetPath);
        try (InputStream in = uri != null ? context.getContentResolver().openInputStream(uri)
                : new FileInputStream(sourcePath)) {
            long total = uri != null ? sizeOf(context, uri) : new File(sourcePath).length();
            if (in == null || total > maxBytes) {
                CspLog.w(TAG, "the video does not fit in " + maxBytes + " bytes");
                listener.onFinished(null, null);
                return;
            }
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            long copied = 0;
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[BUFFER];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (listener.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    md5.update(buffer, 0, read);
                    copied += read;
                    listener.onProgress(total > 0 ? (int) (copied * PERCENT / total) : PERCENT);
                }
            }
            if (listener.isCancelled()) {
                target.delete();
                listener.onFinished(null, null);
                return;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            listener.onFinished(targetPath, hex.toString());
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            CspLog.e(TAG, "the video cannot be written", e);
            target.delete();
            listener.onFinished(null, null);
        }
    }

    private static long sizeOf(Context context, Uri uri) throws IOException {
        try (android.content.res.AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return fd == null ? 0 : fd.getLength();
        }
    }
}
