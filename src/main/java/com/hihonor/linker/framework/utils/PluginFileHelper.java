package com.hihonor.linker.framework.utils;

import android.content.Context;

import com.hihonor.cspcommon.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper for plugin files and directory.
 */
public class PluginFileHelper {
    private static final String TAG = "PluginFileHelper";

    private File pluginBaseDir = null;

    private File installedPluginDir = null;

    /**
     * Copy the contents of the input stream to the output stream.
     *
     * @param inputStream input stream
     * @param outputStream output stream
     * @throws IOException exception while copying stream
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies until read returns -1. Neither stream is flushed or closed here; that stays with
        // the caller.
        byte[] buffer = new byte[1024];
        for (int bytesRead = inputStream.read(buffer); bytesRead != -1; bytesRead = inputStream.read(buffer)) {
            outputStream.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Instance.
     *
     * @return PluginFileHelper
     */
    public static PluginFileHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the already resolved directory when one is passed in. Otherwise it builds the
     * directory under the base directory and tries to create it. This method does not cache; the
     * caller must store the result.
     */
    private File getPluginInnerDir(Context context, File self, String innerPath) {
        if (self != null) {
            return self;
        }
        File pluginInnerDir = new File(getPluginBaseDir(context), innerPath);
        makeSureFullDirExisted(pluginInnerDir);
        return pluginInnerDir;
    }

    private void makeSureFullDirExisted(File file) {
        // A failed mkdirs is only logged, so the returned File may not exist on disk.
        if (!file.exists() && !file.mkdirs()) {
            LogUtils.w(TAG, "mkdirs fail");
        }
    }

    /**
     * delete file or dir recursively.
     *
     * @param file file or dir need to deleted
     * @param includeSelf whether to delete the self
     */
    public static void recursiveDelete(File file, boolean includeSelf) {
        if (file == null) {
            return;
        }
        // Delete the contents of the directory
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed. The children are then
            // skipped, and deleting the directory itself will fail and only be logged.
            File[] childrenFile = file.listFiles();
            if (childrenFile != null) {
                for (File child : childrenFile) {
                    recursiveDelete(child, true);
                }
            }
        }
        // Delete the file when it is not a directory or when the file is an empty directory
        // Do not delete the root directory when includeSelf is "false"
        if (includeSelf && !file.delete()) {
            LogUtils.d(TAG, "Delete file failed: " + file.getName());
        }
    }

    /**
     * Safely close IO stream.
     *
     * @param closeable IO stream
     * @return true if safely close the stream successfully, false otherwise
     */
    public static boolean safeCloseStream(Closeable closeable) {
        // A null stream counts as closed. Only IOException is turned into false; any other
        // exception propagates.
        try {
            if (closeable == null) {
                return true;
            }
            closeable.close();
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    public File getInstalledPluginDir(Context context) {
        // After the first call the cached directory is returned, and innerPath is no longer used.
        File pluginInstalledDir = getPluginInnerDir(context, installedPluginDir, "deified");
        installedPluginDir = pluginInstalledDir;
        return pluginInstalledDir;
    }

    public File getPluginBaseDir(Context context) {
        if (pluginBaseDir != null) {
            return pluginBaseDir;
        }
        // getDir creates the app-private directory if it is missing. The mkdirs check below only
        // runs if it still does not exist.
        File file = context.getDir("linker", Context.MODE_PRIVATE);
        makeSureFullDirExisted(file);
        pluginBaseDir = file;
        return pluginBaseDir;
    }

    private static class SingletonHolder {
        private static final PluginFileHelper INSTANCE = new PluginFileHelper();
    }
}
