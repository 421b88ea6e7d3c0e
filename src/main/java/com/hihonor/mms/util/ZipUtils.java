package com.hihonor.mms.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives of the backed up files: the files go in flat, by their names, and come out into a
 * folder; an entry that would land outside that folder is refused.
 */
public final class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    private ZipUtils() {
    }

    /** Writes the files (folders are left out) into a new archive. */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Extracts the archive into the folder.
     *
     * @throws ZipException when an entry names a place outside the folder
     */
    public static void unzipFile(File zipFile, String destDir) throws IOException {
        File dest = new File(destDir).getCanonicalFile();
        try (ZipFile zip = new ZipFile(zipFile)) {
            java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(dest.getPath() + File.separator)) {
                    throw new ZipException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("can't make " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("can't make " + parent);
                }
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
