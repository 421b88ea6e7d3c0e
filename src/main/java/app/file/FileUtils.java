/*
 * Gathers static storage helpers: a recycle directory under the app's internal files directory,
 * byte copies between content URIs and local files, file creation, deletion and renaming,
 * existence and readability probes, external storage paths, space and mount state, a timestamp
 * string, and vCard checks. The recycle path is built once, when the class loads, from the
 * application object. The three copy methods share one pattern: open both ends, buffer them, copy
 * in 2048-byte chunks, flush, and close in finally through closeStream, with each caught failure
 * turned into false. Most methods answer false, null or a fallback path for null or empty
 * arguments.
 */
package app.file;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.ValidCheckUtils;
import safe.util.SafeInterfaceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于操作保存文件
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    // 回收目录路径
    public static final String recyclePath =
            MmsApp.getApplication().getFilesDir().getPath() + File.separator + "recycle/";

    /**
     * Creates the recycle directory, with any missing parents, and then an empty file named
     * fileName inside it. An existing file counts as success and is left as is. A failed mkdirs or
     * an IOException from createNewFile yields false. fileName is not checked, so it must be
     * non-null.
     */
    public static boolean createRecycleFile(String fileName) {
        // create recyclePath dir
        File recycleDir = new File(recyclePath);
        boolean isRecycleDirExist = recycleDir.exists();
        if (!isRecycleDirExist) {
            isRecycleDirExist = recycleDir.mkdirs();
            if (!isRecycleDirExist) {
                CspLog.d(TAG, "checkOrCreateRecycleFile mkdirs fail");
                return false;
            }
        }
        File recycleFile = new File(recyclePath, fileName);
        boolean isRecycleFileExist = recycleFile.exists();
        if (!isRecycleFileExist) {
            try {
                isRecycleFileExist = recycleFile.createNewFile();
            } catch (IOException e) {
                CspLog.d(TAG, "checkOrCreateRecycleFile create file fail");
                return false;
            }
        }
        return isRecycleFileExist;
    }

    /**
     * 清空回收目录的所有文件
     */
    public static void clearRecycleDir() {
        File file = new File(recyclePath);
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, so this guard avoids a NullPointerException;
            // an empty directory just skips the loop.
            if (files != null && files.length > 0) {
                for (File tmpFile : files) {
                    // Each delete result is ignored. File.delete removes only files and empty
                    // directories, so a subdirectory with content survives the clear.
                    tmpFile.delete();
                }
            }
        }
    }

    /**
     * Null-tolerant close used by the copy methods and isUriFileExists. An IOException on close is
     * only logged, so callers still report the result they reached before closing.
     */
    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                CspLog.d(TAG,"closeStream IOException");
            }
        }
    }

    /**
     *复制uri到另一个uri
     * @param context
     * @param srcUri 源uri
     * @param desUri 目标uri
     * @return 是否复制成功
     */
    public  static boolean copyUriToUri(Context context, Uri srcUri, Uri desUri) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        if (context == null || srcUri == null || desUri == null) {
            return false;
        }
        try {
            //read src file
            InputStream srcInputStream = context.getContentResolver().openInputStream(srcUri);
            OutputStream desOutputStream = context.getContentResolver().openOutputStream(desUri);

            bis = new BufferedInputStream(srcInputStream);
            bos = new BufferedOutputStream(desOutputStream);
            // Reads up to 2048 bytes at a time and writes exactly what was read. For example, a
            // 5000-byte source goes out as 2048, 2048 and 904 bytes, and read then returns -1.
            byte[] buffer = new byte[2048];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The flush comes before returning true so that a write failure still lands in a catch
            // block; the later close in closeStream would only log it.
            bos.flush();
        } catch (FileNotFoundException e) {
            CspLog.d(TAG, "copyFile error");
            return false;
        } catch (IOException e) {
            CspLog.d(TAG, "copyFile IOException");
            return false;
        } catch (SQLException e) {
            CspLog.d(TAG, "copyFile Exception");
            return false;
        } catch (SecurityException e) {
            CspLog.d(TAG, "copyFile SecurityException");
            return false;
        } finally {
            closeStream(bis);
            closeStream(bos);
        }
        return true;
    }

    /**
     * 将uri里的内容复制到file
     * @param context
     * @param srcUri 源uri
     * @param desFile 目标file
     * @return 是否复制成功
     */
    public  static boolean copyUriToFile(Context context, Uri srcUri, File desFile) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        if (context == null || srcUri == null || desFile == null) {
            return false;
        }
        try {
            //read src file
            InputStream srcInputStream = context.getContentResolver().openInputStream(srcUri);
            bis = new BufferedInputStream(srcInputStream);
            // FileOutputStream creates desFile or truncates it if it exists. A missing parent
            // directory surfaces as FileNotFoundException and yields false.
            OutputStream desOutputStream = new FileOutputStream(desFile);

            bos = new BufferedOutputStream(desOutputStream);
            byte[] buffer = new byte[2048];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } catch (FileNotFoundException e) {
            CspLog.d(TAG, "copyFile error");
            return false;
        } catch (IOException e) {
            CspLog.d(TAG, "copyFile IOException");
            return false;
        } catch (SQLException e) {
            CspLog.d(TAG, "copyFile Exception");
            return false;
        } catch (SecurityException e) {
            CspLog.d(TAG, "copyFile SecurityException");
            return false;
        } finally {
            closeStream(bis);
            closeStream(bos);
        }
        return true;
    }

    /**
     * 将文件拷贝到uri
     * @param context 上下文
     * @param srcPath 源文件
     * @param destUri 目标文件uri
     * @return 是否复制成功
     */
    public  static boolean copyFileToUri(Context context, String srcPath, Uri destUri) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        FileInputStream srcInputStream = null;
        if (context == null || srcPath == null || destUri == null) {
            return false;
        }
        try {
            //read src file
            srcInputStream = new FileInputStream(srcPath);
            OutputStream desOutputStream = context.getContentResolver().openOutputStream(destUri);

            bis = new BufferedInputStream(srcInputStream);
            bos = new BufferedOutputStream(desOutputStream);
            byte[] buffer = new byte[2048];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } catch (FileNotFoundException e) {
            CspLog.d(TAG, "copyFile error");
            return false;
        } catch (IOException e) {
            CspLog.d(TAG, "copyFile IOException");
            return false;
        } catch (SQLException e) {
            CspLog.d(TAG, "copyFile Exception");
            return false;
        } catch (SecurityException e) {
            CspLog.d(TAG, "copyFile SecurityException");
            return false;
        } finally {
            closeStream(bis);
            closeStream(bos);
            closeStream(srcInputStream);
        }
        return true;
    }

    /**
     * 创建文件目录和文件
     * @param path 文件目录
     * @param fileName 文件名
     * @return 创建的文件，参数为空或目录创建失败时返回null
     */
    public static File createDirAndFile(String path, String fileName) {
        File file = null;
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return file;
        }

        File dirFile = new File(path);
        // The do-while(false) acts as a breakable block. An existing directory breaks out and
        // skips creation, while a failed creation returns null directly.
        do {
            if (dirFile.exists()) {
                break;
            }

            // Example: for path /a/b/c where only /a exists, the parent /a/b is created first and
            // then /a/b/c. If /a/b/c already exists, the block breaks at once.
            File parent = dirFile.getParentFile();

            if (parent != null && !parent.exists()) {
                boolean createParents = parent.mkdirs();
                if (!createParents) {
                    CspLog.info(TAG, "createParent file fail");
                    return null;
                }
            }

            boolean mkdirs = dirFile.mkdirs();
            if (!mkdirs) {
                CspLog.info(TAG, "mkdirs path fail");
                return null;
            }
        } while (false);

        // The File is returned even when createNewFile reports false or throws, so a non-null
        // result alone does not show that the file exists. An existing file is returned untouched.
        file = new File(dirFile, fileName);
        if (!file.exists()) {
            boolean create = false;
            try {
                create = file.createNewFile();

                if (!create) {
                    CspLog.info(TAG, "create filename fail");
                    return file;
                }
            } catch (IOException e) {
                CspLog.d(TAG, "create file fail with exception");
            }
        }

        return file;
    }

    /**
     * 删除文件
     *
     * @param path 需要被删除的文件路径
     * @return 文件删除成功或文件不存在返回true, 删除失败返回false
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A path that does not exist or that names a directory reports true without deleting
        // anything. Only a regular file is removed, and its delete result is returned.
        if (file.exists() && file.isFile()) {
            return file.delete();
        } else {
            CspLog.info(TAG, "file not exists or not a file");
            return true;
        }
    }

    /**
     * 获取外部存储空间的可用空间
     *
     * @return 外部存储空间的可用空间，单位：字节
     */
    public static long getExternalFreeSpace() {
        File sdcardFile = Environment.getExternalStorageDirectory();

        // 外部存储不存在，返回0
        if (sdcardFile == null) {
            return 0L;
        }

        // 返回可用空间，单位：字节
        return sdcardFile.getFreeSpace();
    }

    /**
     * 获取外部子目录的空间路径
     *
     * @param context Context
     * @param subDirName 子目录名称
     * @return 获取的目录路径
     */
    public static String getExternalSubDirPath(Context context, String subDirName) {
        // An empty or null subDirName delegates to the base directory, so it gives the same path
        // as getExternalFilesDirPath, with no trailing separator.
        if (TextUtils.isEmpty(subDirName)) {
            return getExternalFilesDirPath(context);
        }

        // The fixed path is used only when context is null or getExternalFilesDir returns null;
        // otherwise the platform path for subDirName replaces it.
        String externalSubDirPath = "/storage/emulated/0/Android/data/com.hihonor.mms/files/"
            + subDirName;
        if (context != null) {
            File externalFilesDir = context.getExternalFilesDir(subDirName);
            if (externalFilesDir != null) {
                externalSubDirPath = externalFilesDir.getPath();
            }
        }

        return externalSubDirPath;
    }

    /**
     * 获取本应用在外部存储空间的路径
     *
     * @param context Context
     * @return 外部存储空间的路径
     */
    public static String getExternalFilesDirPath(Context context) {
        // Same fallback rule as getExternalSubDirPath, with null passed so the platform returns
        // the base files directory.
        String externalFilesDirPath = "/storage/emulated/0/Android/data/com.hihonor.mms/files";
        if (context != null) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                externalFilesDirPath = externalFilesDir.getPath();
            }
        }

        return externalFilesDirPath;
    }

    /**
     * 获取以下格式的时间字符串:(yyyy_MM_dd_HH_mm_ss)
     *
     * @return 返回时间字符串
     */
    public static String getCurrentTimeString() {
        Date date = new Date(System.currentTimeMillis());
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; it
        // uses the default locale and time zone. Each field is zero-padded, so the strings sort in
        // time order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return sdf.format(date);
    }

    /**
     * 判断外部存储空间是否可以使用（是否挂载）
     *
     * @return 可以使用返回true, 否则返回false
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and every other state give false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 判断 file可以读且 文件是否存在
     *
     * @param file 文件
     * @return 判断 file可以读且 文件是否存在
     */
    public static boolean canReadFile(File file) {
        if (file == null) {
            return false;
        }

        // A SecurityException from exists or canRead is swallowed and leaves the result false, so
        // denied access reads as not readable.
        boolean isCanRead = false;
        try {
            if (file.exists() && file.canRead()) {
                isCanRead = true;
            }
        } catch (SecurityException e) {
            // do nothing
        }

        return isCanRead;
    }

    /**
     * 判断 file可以读且 文件是否存在
     *
     * @param filePath 文件路径
     * @return 判断 file可以读且 文件是否存在
     */
    public static boolean isReadableFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // Same rule as canReadFile, and an empty or null path gives false before any File is
        // built.
        boolean isCanRead = false;
        try {
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
                isCanRead = true;
            }
        } catch (SecurityException e) {
            // do nothing
        }

        return isCanRead;
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return 判断文件是否存在
     */
    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        // Only exists is checked; a SecurityException leaves false, so an inaccessible path
        // reports as missing.
        boolean isExists = false;
        try {
            File file = new File(filePath);
            isExists = file.exists();
        } catch (SecurityException e) {
            // do nothing
        }

        return isExists;
    }

    /**
     * uri 文件是否存在
     *
     * @param uri 文件uri
     * @return 判断文件是否存在
     */
    public static boolean isUriFileExists(Uri uri) {
        if (null == uri) {
            return false;
        }
        boolean isExists = false;
        ParcelFileDescriptor pdf = null;
        // Takes the application context from the application object, so callers need not pass a
        // Context.
        Context context = MmsApp.getApplication().getApplicationContext();
        if (context == null) {
            CspLog.d(TAG, "isUriFileExists context is null");
            return false;
        }
        try {
            // Opening a read-only descriptor is the existence probe, and the descriptor is closed
            // at once in finally. FileNotFoundException, SQLException and SecurityException all
            // count as not existing.
            pdf = context.getContentResolver().openFileDescriptor(uri, "r");
            isExists = true;
        } catch (FileNotFoundException | SQLException | SecurityException e) {
            // do nothing
        } finally {
            closeStream(pdf);
        }
        return isExists;
    }

    /**
     * 判断是否是VCard意图
     * @param uri uri
     * @param intent 将要跳转的意图
     * @return 是否是VCard意图
     */
    public static boolean isVCardIntent(Uri uri, Intent intent) {
        if (intent == null) {
            return false;
        }

        boolean isVCardIntent = false;
        // Extras are read through SafeInterfaceUtils; a missing bundle or mimeType leaves the
        // result false.
        Bundle bundle = SafeInterfaceUtils.getIntentExtras(intent);
        if (bundle != null) {
            String mimeType = SafeInterfaceUtils.getBundleString(bundle, "mimeType");
            // The MIME type is compared ignoring case, so text/x-vcard also matches. The uri is
            // only checked for null and is never inspected.
            if (uri != null && mimeType != null && "text/x-vCard".equalsIgnoreCase(
                    mimeType)) {
                isVCardIntent = true;
            }
        }
        return isVCardIntent;
    }

    /**
     * 是否是联系人uri的vcard
     * @param uri uri
     * @return 是否是联系人uri的vcard
     */
    public static boolean isContactVcardUri(Uri uri) {
        // A prefix check on the URI string covers both the single and the multi-contact vCard
        // paths. as_multi_vcard does not start with as_vcard, so both tests are needed.
        return uri != null && (ValidCheckUtils.toSafeString(uri).startsWith(
                "content://com.android.contacts/contacts/as_vcard")
                || ValidCheckUtils.toSafeString(uri).startsWith(
                        "content://com.android.contacts/contacts/as_multi_vcard"));
    }

    /**
     * rename文件
     * @param from 需要rename的文件
     * @param to rename目标文件
     * @return 是否重命名成功
     */
    public static boolean renameFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            CspLog.info(TAG, "origin path or des path is null, return false");
            return false;
        }

        File originFile = new File(from);
        File desFile = new File(to);
        // The renameTo result is returned as is; only success is logged.
        boolean isRenameSucc = originFile.renameTo(desFile);
        if (isRenameSucc) {
            CspLog.info(TAG, "rename successfully");
        }
        return isRenameSucc;
    }
}
