/*
 * Classifies content by MIME type. getMimeType derives a type from a URL's file extension through
 * the platform MimeTypeMap, with a HEIC/HEIF fallback, and the is* predicates test type strings by
 * prefix or exact match.
 */
package app.alvavio;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeTypeUtils {
    /**
     * 根据Url获取文件类型.
     *
     * @param url Url.
     * @param type 默认类型.
     * @return 文件类型.
     */
    public static String getMimeType(String url, String type) {
        String mimeType = null;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // When the platform helper yields no extension, the text after the last dot is used as it
        // stands; a string with no dot keeps the helper's result.
        if (TextUtils.isEmpty(extension) && url != null) {
            int lastIndex = url.lastIndexOf('.');
            if (lastIndex >= 0) {
                extension = url.substring(lastIndex + 1);
            }
        }
        // The lookup is lowercased, so "PHOTO.JPG" matches the "jpg" entry.
        mimeType = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));

        if (mimeType == null) {
            // For "img.HEIC" with no platform entry for heic, the result is image/heif; any other
            // unknown extension returns the caller's default type.
            if ("heic".equalsIgnoreCase(extension) || "heif".equalsIgnoreCase(extension)) {
                mimeType = "image/heif";
            }
        }

        return mimeType != null ? mimeType : type;
    }

    /**
     * 检测是不是音频.
     *
     * @param contentType 类型.
     * @return 是不是音频.
     */
    public static boolean isAudio(String contentType) {
        // The audio/ prefix test is case-sensitive, while application/ogg matches in any case.
        return (contentType != null)
            && (contentType.startsWith("audio/") || contentType.equalsIgnoreCase("application/ogg"));
    }

    /**
     * 检测是不是图片.
     *
     * @param contentType 类型.
     * @return 是不是图片.
     */
    public static boolean isImage(String contentType) {
        return (contentType != null) && contentType.startsWith("image/");
    }

    /**
     * 判断是不是媒体.
     *
     * @param contentType 类型.
     * @return 判断是不是媒体.
     */
    public static boolean isMedia(String contentType) {
        boolean imageOrVideo = isImage(contentType) || isVideo(contentType);
        // vCard counts as media here, alongside image, video and audio.
        boolean audioOrVcard = isAudio(contentType) || isVCard(contentType);
        return imageOrVideo || audioOrVcard;
    }

    /**
     * 判断附件是否是文本.
     *
     * @param type 类型.
     * @return 是否是文本.
     */
    public static boolean isText(String type) {
        // Only exact, case-sensitive matches count; null returns false.
        return "text/plain".equals(type) || "text/html".equals(type) ||
                "application/vnd.wap.xhtml+xml".equals(type);
    }

    /**
     * 检查是否是vCard.
     *
     * @param contentType 类型.
     * @return 是否是vCard.
     */
    public static boolean isVCard(String contentType) {
        return (contentType != null) && contentType.equalsIgnoreCase("text/x-vCard");
    }

    /**
     * 检查是不是视频.
     *
     * @param contentType 类型.
     * @return 是不是视频.
     */
    public static boolean isVideo(String contentType) {
        return (contentType != null) && contentType.startsWith("video/");
    }
}
