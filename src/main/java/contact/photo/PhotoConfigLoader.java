/*
 * Finds and parses the thumbnail XML config for default contact photos into a single
 * PhotoConfigStore. loadConfigs holds the instance lock, resets the store and picks a directory.
 * It tries the skin directory first and otherwise a system directory chosen from the brand and
 * theme properties. It then parses thumbnail_configs.xml from that directory: the thumbnail_config
 * element supplies the group, item and color counts, and each thumbnail or me_thumbnail element
 * appends one list of value paths. Any parse failure resets the store again and leaves no config
 * path, which NaturalPhotoUtils reads as resource mode.
 */
package contact.photo;

import android.text.TextUtils;
import android.util.Xml;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.SafeNumberParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhotoConfigLoader {
    public static final boolean isHonorBrand =
            "HONOR".equals(SystemPropertiesEx.get("ro.product.brand"));
    public static final boolean isNovaThemeSupported =
            SystemPropertiesEx.getBoolean("msc.config.novaThemeSupport", false);
    /**
     * Type 2 selects the second system directory only when the brand check fails and the theme
     * property is true; every other device gets type 1. Both properties are read once, at class
     * load.
     */
    public static final int defaultConfigType =
            (!isHonorBrand && isNovaThemeSupported) ? 2 : 1;
    private static final Object INSTANCE_LOCK = new Object();
    /**
     * Created lazily under INSTANCE_LOCK, so concurrent first calls share one instance.
     */
    private static PhotoConfigLoader instance = null;
    private final Object lock = new Object();
    /**
     * The same store object is reused across loads and cleared in place by reset, so a reference
     * from getConfigStore reflects the latest load.
     */
    private PhotoConfigStore configStore = new PhotoConfigStore();

    private PhotoConfigLoader() {
    }

    /**
     * 获取该类的实例
     *
     * @return PhotoConfigLoader 单实例对象.
     */
    public static PhotoConfigLoader getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (null == instance) {
                instance = new PhotoConfigLoader();
            }
            return instance;
        }
    }

    /**
     * 判断配置路径并选择对应文件夹
     */
    private void selectConfigDirectory() {
        // trySetConfigPath nulls the path when the skin file is missing. If the fallback directory
        // lacks the file too, the path stays null.
        if (!trySetConfigPath("/data/skin/contacts/")) {
            int configType = defaultConfigType;
            CspLog.i("ParsePhotoConfigs", "no them to use, just for device: " + configType);
            switch (configType) {
                case 1:
                    trySetConfigPath("/system/magic/base/contacts/honor/");
                    break;
                case 2:
                    trySetConfigPath("/system/magic/base/contacts/nova/");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 配置文件存在时保存该路径，否则清空路径.
     *
     * @param path 配置文件夹路径
     * @return boolean 配置文件是否存在
     */
    private boolean trySetConfigPath(String path) {
        // Only the file's existence is checked. The path must end with a separator so that the
        // concatenation names a file inside the directory.
        if (new File(path + "thumbnail_configs.xml").exists()) {
            configStore.setConfigPath(path);
            return true;
        }
        configStore.setConfigPath(null);
        return false;
    }

    /**
     * 解析小图配置文件.
     *
     * @param path 配置文件名称
     * @param fileName 配置标签名称
     * @return boolean 是否解析成功
     */
    private boolean readConfigFile(String path, String fileName) {
        boolean resultFlag = true;
        CspLog.i("ParsePhotoConfigs", "readConfigsFromFile with config_type: " + fileName);
        // Here path carries the file name and fileName carries the tag to match. The file is
        // resolved against the directory chosen earlier; when no directory was found, string
        // concatenation turns the null path into the text null, and opening that file fails.
        File configFile = new File(configStore.getConfigPath() + path);
        XmlPullParser parser = Xml.newPullParser();
        if (null == parser || TextUtils.isEmpty(fileName)) {
            return false;
        }

        resultFlag = parseConfigFile(fileName, configFile, parser);
        CspLog.i("ParsePhotoConfigs", "readConfigsFromFile end: " + resultFlag);
        return resultFlag;
    }

    private boolean parseConfigFile(String fileName, File configFile,
            XmlPullParser parser) {
        // Starts true and turns false on a rejected number attribute or any parse or IO failure.
        // Tags other than the three known ones are passed over.
        boolean isReadCompleted = true;
        try (InputStream ins = new FileInputStream(configFile)) {
            parser.setInput(ins, null);
            isReadCompleted = true;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if (fileName.equals(tagName)) {
                        CspLog.i("ParsePhotoConfigs", "start read config file.");
                        try {
                            // A rejected attribute throws IllegalArgumentException, keeps the
                            // previous counts and marks the read failed, but parsing continues
                            // with later tags.
                            int group = parseIntSafe(parser.getAttributeValue(null, "group"));
                            int item = parseIntSafe(parser.getAttributeValue(null, "item"));
                            int color = parseIntSafe(parser.getAttributeValue(null, "color"));

                            configStore.setConfig(group, item, color);
                        } catch (IllegalArgumentException iae) {
                            CspLog.d("ParsePhotoConfigs", "format number get error");
                            isReadCompleted = false;
                        }
                    } else if ("thumbnail".equals(tagName)) {
                        // readTagValues consumes up to this element's end tag, so the next() below
                        // moves past it. Each thumbnail element becomes one group list, indexed in
                        // document order.
                        readTagValues(parser, configStore.getThumbnails(), "thumbnail");
                    } else if ("me_thumbnail".equals(tagName)) {
                        readTagValues(parser, configStore.getMeThumbnails(), "me_thumbnail");
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            CspLog.d("ParsePhotoConfigs", "xml pull parse get error.");
            isReadCompleted = false;
        } catch (FileNotFoundException fnfe) {
            CspLog.d("ParsePhotoConfigs", "contacts photo config file not found.");
            isReadCompleted = false;
        } catch (IOException ioe) {
            CspLog.d("ParsePhotoConfigs", "get IO exception.");
            isReadCompleted = false;
        }
        return isReadCompleted;
    }

    /**
     * Collects the text of each value element until the end tag named tagName, or until the
     * end of the document if that tag is missing. An element with no values still appends an empty
     * list, so later indexes keep their positions.
     */
    private void readTagValues(XmlPullParser parser,
            ArrayList<ArrayList<String>> thumbnails, String tagName)
            throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(tagName) || parser == null || thumbnails == null) {
            CspLog.i("ParsePhotoConfigs", "readDataInTag input error.");
            return;
        }
        ArrayList<String> needList = new ArrayList<>();
        int eventType = parser.getEventType();
        // 读取到该标签结束为止，收集其中所有value的文本
        while (eventType != XmlPullParser.END_DOCUMENT
                && (eventType != XmlPullParser.END_TAG || !tagName.equals(parser.getName()))) {
            if (eventType == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                // nextText leaves the parser on the value's end tag, so the following next()
                // continues after it.
                needList.add(parser.nextText());
            }

            eventType = parser.next();
        }
        thumbnails.add(needList);
    }

    private int parseIntSafe(String str) {
        return SafeNumberParser.parseIntOrThrow(str);
    }

    /**
     * 获取对象中保存的配置内容.
     *
     * @return PhotoConfigStore 配置内容对象
     */
    public PhotoConfigStore getConfigStore() {
        // Returns the live store, not a copy. The lock orders only this read against loadConfigs;
        // callers then read its fields without holding it.
        synchronized (lock) {
            return configStore;
        }
    }

    /**
     * 初始化配置文件.
     */
    public void loadConfigs() {
        CspLog.i("ParsePhotoConfigs", "init start");
        synchronized (lock) {
            // Parsing only appends to the lists, so clearing first keeps entries from a previous
            // load from piling up.
            configStore.reset();

            selectConfigDirectory();

            boolean readSmallIconcompleted = readConfigFile(
                    "thumbnail_configs.xml",
                    "thumbnail_config");

            // The reset also nulls the config path, so NaturalPhotoUtils.initConfig falls back to
            // the bundled resources.
            if (!readSmallIconcompleted) {
                // 小图配置文件解析失败时全部重置
                configStore.reset();
            }

            CspLog.i("ParsePhotoConfigs", "init end, "
                    + (readSmallIconcompleted ? "read success."
                    : "read small icon failed."));
        }
    }
}
