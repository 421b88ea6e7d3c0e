package com.hihonor.mms.util;

import android.content.Context;

import com.google.android.mms.pdu.PduPart;
import com.hihonor.cspcommon.CspLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Copies the DRM protected parts of a message into the app's own storage, where the DRM agent
 * reads them: files/drm/NAME_PARTNAME.
 */
public final class DrmAttachmentUtils {
    private static final String TAG = "DrmAttachmentUtils";
    private static final String DRM_DIR = "drm";

    private DrmAttachmentUtils() {
    }

    /**
     * The outcome of a copy: the file written, or none when it failed.
     */
    public static final class CopyResult {
        private final File file;

        CopyResult(File file) {
            this.file = file;
        }

        public boolean isSuccess() {
            return file != null;
        }
    }

    /** Copies the part's data (held or at its address) to a file named after the message. */
    public static CopyResult copyPart(Context context, PduPart part, String name) {
        if (context == null || part == null) {
            return new CopyResult(null);
        }
        File dir = new File(context.getFilesDir(), DRM_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            CspLog.e(TAG, "copyPart can't make the folder");
            return new CopyResult(null);
        }
        byte[] partName = part.getName() != null ? part.getName() : part.getContentLocation();
        String fileName = name + "_" + (partName == null ? "part" : new String(partName, StandardCharsets.UTF_8))
                .replaceAll("[^A-Za-z0-9._-]", "_");
        File target = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(target)) {
            if (part.getData() != null) {
                out.write(part.getData());
            } else if (part.getDataUri() != null) {
                try (InputStream in = context.getContentResolver().openInputStream(part.getDataUri())) {
                    if (in == null) {
                        return new CopyResult(null);
                    }
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } else {
                return new CopyResult(null);
            }
            return new CopyResult(target);
        } catch (IOException | SecurityException e) {
            CspLog.e(TAG, "copyPart failed: " + e.getClass().getSimpleName());
            return new CopyResult(null);
        }
    }
}
