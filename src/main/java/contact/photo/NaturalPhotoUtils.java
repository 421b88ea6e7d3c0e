/*
 * Chooses a default avatar thumbnail for a contact by reducing a key to a three-number position
 * and handing it to SmallImageLoader. The grid sizes are static fields that start at 3 groups, 3
 * items and 2 colors. initConfig replaces them with the counts in the PhotoConfigLoader store when
 * that store has a config path, so it reads whatever loadConfigs last produced. isPhotoEnabled
 * gates the feature on build flags.
 */
package contact.photo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.mms.MmsConfig;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.util.SafeNumberParser;

import java.util.Optional;

import config.BuildFlags;

public class NaturalPhotoUtils {
    private static boolean usingDeviceResource = false;

    private static int groupNumber = 3;
    private static int itemNumber = 3;
    private static int colorNumber = 2;

    //所有需要显示的图片个数
    private static int totalImages = groupNumber * itemNumber * colorNumber;

    /**
     * Images per color block: 3 items × 3 groups = 9 by default, against 18 images in total.
     */
    private static int dirImages = itemNumber * groupNumber;

    private static final String TAG = "NaturalPhotoUtils";

    /**
     * Passes groupNumber itself as the group index, with item and color 0 and isMe true. In
     * device-resource mode the isMe flag makes the loader use the first me_thumbnail path.
     */
    public static Optional<Bitmap> getDefaultBitmap() {
        return SmallImageLoader.loadSmallBitmap(groupNumber, 0, 0, true);
    }

    /**
     * display small icon which is same as default avatar images.
     *
     * @param selectKey 默认头像需要显示的图片id
     * @param isMe 是否是"我"
     * @return bitmap 加载成功的缩略图
     */
    public static Optional<Bitmap> getPhotoBitmap(String selectKey, boolean isMe) {
        if (TextUtils.isEmpty(selectKey)) {
            return getDefaultBitmap();
        }
        if (isMe) {
            // For the owner's own entry, the key becomes its hash masked to the low 12 bits, so it
            // is a decimal string from 0 to 4095; a hash ending in 0x12345 gives 0x345 = 837.
            selectKey = String.valueOf(Math.abs(selectKey.hashCode() & 0x00000FFF));
        } else {
            int selectKeyLength = selectKey.length();
            // Other keys keep only their last three characters, so a number 13800001234 becomes
            // 234.
            if (selectKeyLength > 3) {
                try {
                    selectKey = selectKey.substring(selectKeyLength - 3);
                } catch (IndexOutOfBoundsException iobe) {
                    CspLog.d(TAG, "unknown contact gets error.");
                }
            }
        }
        int[] positions = computePositions(selectKey);
        return SmallImageLoader.loadSmallBitmap(positions[0], positions[1], positions[2], false);
    }

    /**
     * Worked example with the default sizes, key 16: 16 % 18 = 16, group = 16 / 9 = 1, count = 16
     * % 9 = 7, color = 7 / 3 = 2, item = 7 % 3 = 1, giving {2, 1, 1} as {color, group, item}. An
     * empty or unparseable key leaves all three at 0.
     */
    private static int[] computePositions(String selectKey) {
        CspLog.verbose(TAG, "getPositions identifier:" + selectKey);
        int[] positions = new int[3];
        int count = 0;
        int group = 0;
        if (!TextUtils.isEmpty(selectKey)) {
            try {
                int intKey = Math.abs(SafeNumberParser.parseIntOrThrow(selectKey));

                intKey = intKey % totalImages;

                group = intKey / dirImages;
                count = intKey % dirImages;
            } catch (IllegalArgumentException iae) {
                CspLog.d(TAG, "calc photo position error.");
            }
        }
        int color = count / itemNumber;
        count = count % itemNumber;
        positions[0] = color;
        positions[1] = group;
        positions[2] = count;
        return positions;
    }

    public static void initConfig() {
        // Device mode is on only when the loader found a config directory. In that case the counts
        // come from the parsed thumbnail_config attributes. Both derived totals are recomputed
        // below in either branch, so they always match the current counts.
        usingDeviceResource = !TextUtils.isEmpty(PhotoConfigLoader
                .getInstance().getConfigStore().getConfigPath());
        CspLog.i(TAG, "photo config init start, use device resource: "
                + usingDeviceResource);
        if (usingDeviceResource) {
            groupNumber = PhotoConfigLoader.getInstance().getConfigStore().getGroup();
            colorNumber = PhotoConfigLoader.getInstance().getConfigStore().getItem();
            itemNumber = PhotoConfigLoader.getInstance().getConfigStore().getColor();
        } else {
            groupNumber = 3;
            itemNumber = 3;
            colorNumber = 2;
        }
        totalImages = groupNumber * itemNumber * colorNumber;
        dirImages = itemNumber * groupNumber;
    }

    public static boolean isUsingDeviceResource() {
        return usingDeviceResource;
    }

    public static boolean isPhotoEnabled() {
        if (BuildFlags.isRestrictedVersion && !MmsConfig.isContactPhotoSupported) {
            // 受限版本且不支持头像时关闭联系人头像
            return false;
        }
        return true;
    }
}
