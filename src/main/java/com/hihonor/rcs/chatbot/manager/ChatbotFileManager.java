/*
 * Keeps one record for each chatbot file currently being downloaded and builds the local paths
 * those files are saved to. downLoadFile returns at once when the target file already exists. If a
 * DownLoadFile is already registered under the same URL-and-thumbnail key, it attaches the
 * caller's listener to that download; otherwise it registers and starts a new one. Records stay in
 * the shared map until removeDownloading is called with the same URL and thumbnail flag. Paths sit
 * under an RCS external directory, in a subfolder chosen by thumbnail flag or media type, which is
 * created on demand.
 */
package com.hihonor.rcs.chatbot.manager;

import app.alvavio.MimeTypeUtils;

import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.ValidCheckUtils;
import com.hihonor.rcs.chatbot.entitiy.DownLoadFile;
import com.hihonor.rcs.chatbot.util.ChatbotUtils;

import app.file.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChatbotFileManager {
    private static final String TAG = "ChatbotFileManager";

    private static final String OBLIQUE_STR = "/";

    private static final String DOT_STR = ".";

    private static final String EQUAL_STR = "=";

    private static final String MARK_STR = "?";

    /**
     * Guards creation of the shared map and the base path in the constructor.
     */
    private static final Object CACHE_LOCK = new Object();

    private static final Object LOCK = new Object();

    /**
     * Base directory for every path built by getPathDirByFileType; it is set when the singleton is
     * constructed.
     */
    private static String sChatbotFilePath;

    private volatile static ChatbotFileManager sSingleton;

    /**
     * Maps a download key to its in-progress download. Keys come from
     * ChatbotUtils.getDownloadingKey, so the same URL with a different thumbnail flag is a
     * separate entry.
     */
    private static Map<String, DownLoadFile> sChatbotFileCache;

    /**
     * 获取实例对象
     *
     * @return ChatbotFileManager
     */
    public static ChatbotFileManager getInstance() {
        // Double-checked locking: the volatile field makes the fully constructed instance visible
        // to threads that skip the lock.
        if (sSingleton == null) {
            synchronized (LOCK) {
                if (sSingleton == null) {
                    sSingleton = new ChatbotFileManager();
                }
            }
        }
        return sSingleton;
    }

    private ChatbotFileManager() {
        super();

        synchronized (CACHE_LOCK) {
            if (sChatbotFileCache == null) {
                sChatbotFileCache = new HashMap<String, DownLoadFile>();
            }
            // This static state is set inside the constructor, so it exists only after getInstance
            // has been called once. An existing map is kept.
            sChatbotFilePath = FileUtils
                    .getExternalSubDirPath(MmsApp.getApplication().getApplicationContext(),
                            "RCS")
                    + File.separator + ".cache" + File.separator
                    + ".chatbot" + File.separator + ".nomedia"
                    + File.separator + "FILE";
        }
    }

    /**
     * 下载文件
     *
     * @param serviceId 聊天机器人号码
     * @param fileUrl 文件路径
     * @param filePath 文件存储路径
     * @param listener 下载回调
     * @return DownLoadFile
     */
    public DownLoadFile downLoadFile(String serviceId, String fileUrl, String filePath,
            DownLoadFile.DownLoadListener listener) {
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(filePath)) {
            // 参数错误，直接返回
            CspLog.d(TAG, "downloadFile param error, return");
            if (listener != null) {
                listener.onFailure(serviceId, fileUrl);
            }
            return null;
        }
        // An existing target file counts as success: the listener receives onComplete right away
        // and no DownLoadFile is returned.
        if (ValidCheckUtils.isFileExist(filePath)) {
            CspLog.d(TAG, "downloadFile fileDir exists, return");
            if (listener != null) {
                listener.onComplete(serviceId, fileUrl);
            }
            return null;
        }
        // Here the thumbnail part of the key comes from the serviceId. Callers of isDownLoading,
        // refreshDownloadListener and removeDownloading must pass the matching flag to reach this
        // entry.
        String key = ChatbotUtils.getDownloadingKey(fileUrl, ChatbotUtils.isThumbnailCacheKey(serviceId));
        if (sChatbotFileCache.get(key) != null) {
            // 正在下载, 加入监听用作回调
            CspLog.d(TAG, "downloadFile is downloading, return");
            DownLoadFile downLoadFile = sChatbotFileCache.get(key);
            downLoadFile.addDownloadListener(listener);
            return downLoadFile;
        }
        DownLoadFile downLoadFile = new DownLoadFile(serviceId, fileUrl, filePath, listener);
        // The download is registered before downLoad starts, so a second request for the same key
        // that arrives during the download joins this one instead of starting another.
        sChatbotFileCache.put(key, downLoadFile);
        downLoadFile.downLoad();
        return downLoadFile;
    }

    /**
     * 为正在下载的文件重新添加监听
     *
     * @param fileUrl 文件url
     * @param listener 监听
     */
    public void refreshDownloadListener(String fileUrl, boolean isThumbnail,
            DownLoadFile.DownLoadListener listener) {
        String key = ChatbotUtils.getDownloadingKey(fileUrl, isThumbnail);
        // If no download is registered under the key, nothing happens and the listener is never
        // called.
        DownLoadFile downLoadFile = sChatbotFileCache.get(key);
        if (downLoadFile != null) {
            CspLog.d(TAG, "refreshDownloadListener add listener");
            downLoadFile.addDownloadListener(listener);
        }
    }

    /**
     * 下载链接正在下载
     *
     * @param fileUrl 文件url
     * @return 是否在下载 true：正在下载，false：没有在下载
     */
    public boolean isDownLoading(String fileUrl, boolean isThumbnail) {
        // 参数错误，直接返回
        if (TextUtils.isEmpty(fileUrl)) {
            return false;
        }
        String key = ChatbotUtils.getDownloadingKey(fileUrl, isThumbnail);
        return sChatbotFileCache.get(key) != null;
    }

    /**
     * 移除正在下载的记录
     *
     * @param fileUrl 文件url
     */
    public void removeDownloading(String fileUrl, boolean isThumbnail) {
        // Must be given the same URL and thumbnail flag used when the download was registered;
        // otherwise the entry stays, and later requests for that key keep joining the old
        // download.
        String key = ChatbotUtils.getDownloadingKey(fileUrl, isThumbnail);
        sChatbotFileCache.remove(key);
    }

    /**
     * 获取文件全路径
     *
     * @param fileUrl 文件url
     * @param fileType 文件类型
     * @param isThumbnail 缩略图缓存
     * @return String 缓存文件路径
     */
    public String getFilePathFromDir(String fileUrl, String fileType, boolean isThumbnail) {
        // A URL without a path separator yields an empty string. The result is also empty when the
        // generated name fails isValidName.
        if (TextUtils.isEmpty(fileUrl) || !fileUrl.contains(File.separator)) {
            CspLog.d(TAG, "getFilePathFromDir is null or not contain " + File.separator);
            return "";
        }
        // The base name is derived from the whole URL by ChatbotUtils.getEncryValue, and an
        // extension taken from the MIME type is then appended.
        String fileName = ChatbotUtils.getEncryValue(fileUrl);
        fileName = getFileNameByType(fileName, fileType);
        if (!ChatbotUtils.isValidName(fileName)) {
            return "";
        }
        return getPathDirByFileType(fileType, isThumbnail) + File.separator + fileName;
    }

    /**
     * 获取文件名
     *
     * @param name 文件名称
     * @param fileType 文件类型
     * @return 文件名称
     */
    public static String getFileNameByType(String name, String fileType) {
        String fileName = name;
        String suffix;
        // Worked cases: "image/jpeg" uses the part after the first slash and gives name.jpeg,
        // "video/mp4" gives name.mp4, and any audio type gives name.mp3. Other types, and an empty
        // type, leave the name unchanged.
        if (TextUtils.isEmpty(fileType)) {
            CspLog.d(TAG, "fileType is null");
            return fileName;
        }
        if (MimeTypeUtils.isImage(fileType)) {
            suffix = fileType.contains(OBLIQUE_STR) ? fileType.substring(fileType.indexOf(OBLIQUE_STR) + 1)
                    : ".png";
            fileName += DOT_STR + suffix;
        } else if (MimeTypeUtils.isVideo(fileType)) {
            suffix = fileType.contains(OBLIQUE_STR) ? fileType.substring(fileType.indexOf(OBLIQUE_STR) + 1)
                    : ".mp4";
            fileName += DOT_STR + suffix;
        } else if (MimeTypeUtils.isAudio(fileType)) {
            fileName += DOT_STR + "mp3";
        } else {
            CspLog.d(TAG, "not other media need set name");
        }
        return fileName;
    }

    private String getPathDirByFileType(String fileType, boolean isThumbnail) {
        String dir;
        // The thumbnail flag takes priority over the media type, so the thumbnail of a video still
        // goes to THUMB.
        if (isThumbnail) {
            dir = sChatbotFilePath + File.separator + "THUMB";
        } else if (MimeTypeUtils.isImage(fileType)) {
            dir = sChatbotFilePath + File.separator + "IMAGE";
        } else if (MimeTypeUtils.isVideo(fileType)) {
            dir = sChatbotFilePath + File.separator + "VIDEO";
        } else if (MimeTypeUtils.isAudio(fileType)) {
            dir = sChatbotFilePath + File.separator + "AUDIO";
        } else if (MimeTypeUtils.isVCard(fileType)) {
            dir = sChatbotFilePath + File.separator + "VCARD";
        } else {
            dir = sChatbotFilePath + File.separator + "OTHER";
        }
        // The parent directory is created first, then the leaf. The directory path is returned
        // even when creating it fails, so callers can receive a path whose directory does not
        // exist.
        File file = new File(dir);
        if (file.exists()) {
            return dir;
        }
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            CspLog.d(TAG, "parentFile is null");
            return dir;
        }
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                CspLog.d(TAG, "createParent file fail");
                return dir;
            }
        }
        if (!file.mkdirs()) {
            CspLog.d(TAG, "mkdirs path fail");
        }
        return dir;
    }

}
