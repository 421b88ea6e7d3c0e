/*
 * Turns a (group, item, color) position into a thumbnail bitmap from one of two sources. Outside
 * device-resource mode it walks three levels of nested typed-array resources. Otherwise it looks
 * up a file path in the parsed PhotoConfigStore lists and decodes that file. In file mode, an
 * out-of-range position or a missing entry yields a blank 96×96 RGB_565 bitmap, while a file that
 * cannot be opened or decoded yields an empty Optional.
 */
package contact.photo;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

public class SmallImageLoader {

    /**
     * 获取缩略图统一接口
     *
     * @param groupId 第几组
     * @param itemId 第几组中第几个
     * @param colorId 第几个背景色
     * @param isMe 是否是我
     * @return Optional<Bitmap> 缩略图
     */
    public static Optional<Bitmap> loadSmallBitmap(int groupId, int itemId, int colorId, boolean isMe) {
        if (!NaturalPhotoUtils.isUsingDeviceResource()) {
            // The isMe flag has no effect on the resource path.
            return loadResourceBitmap(MmsApp.getApplication().getResources(), groupId, itemId, colorId);
        }
        return Optional.ofNullable(loadFileBitmap(groupId, itemId, colorId, isMe));
    }

    //加载资源中的图片
    private static Optional<Bitmap> loadResourceBitmap(Resources resources, int groupId, int itemId, int colorId) {
        if (resources == null) {
            return Optional.empty();
        }

        // Each level holds the resource ids of the next array, and a missing entry falls back to
        // id 0.
        TypedArray smallIconArray = resources.obtainTypedArray(R.array.small_icon_array);//获取小图数组

        int bigGroup = smallIconArray.getResourceId(groupId, 0);//获取第几组

        // Each TypedArray is recycled before the variable is reused for the next level.
        smallIconArray.recycle();

        smallIconArray = resources.obtainTypedArray(bigGroup);
        int smallGroup = smallIconArray.getResourceId(itemId, 0);//获取第几组中第几个

        smallIconArray.recycle();

        smallIconArray = resources.obtainTypedArray(smallGroup);
        int resid = smallIconArray.getResourceId(colorId, 0);//获取第几个背景色

        smallIconArray.recycle();
        // decodeResource returns null when the id is not a decodable image, and that null becomes
        // an empty Optional.
        return Optional.ofNullable(BitmapFactory.decodeResource(resources, resid));
    }

    //加载文件中的图片
    private static Bitmap loadFileBitmap(int groupId, int itemId, int colorId, boolean isMe) {
        PhotoConfigStore configStore = PhotoConfigLoader.getInstance().getConfigStore();//获取对象中保存的配置内容
        // The counts are compared with <, so an index equal to a count passes this check;
        // isValidPosition re-checks the list bounds before any access.
        if (configStore.getGroup() < groupId || configStore.getItem() < itemId
                || configStore.getColor() < colorId) {
            CspLog.i("SmallImageManager", "input params out of range.");
            return Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565);
        }
        // The color count is the stride per item. With 2 colors, item 1 and color 1 give 2 × 1 + 1
        // = 3.
        int index = configStore.getColor() * itemId + colorId;

        String filePath = "";
        if (isMe) {
            // The me entry always takes the first path of the first me_thumbnail list, whatever
            // position was passed.
            if (hasIndex(configStore.getMeThumbnails(), 0) && hasIndex(configStore.getMeThumbnails().get(0), 0)) {
                //获取"我"的头像对应的path
                filePath = configStore.getMeThumbnails().get(0).get(0);
            }
        } else {
            if (isValidPosition(groupId, configStore, index)) {
                filePath = configStore.getThumbnails().get(groupId).get(index);
            }
        }
        // When no path is found, a blank bitmap is returned rather than null.
        if (TextUtils.isEmpty(filePath)) {
            return Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565);
        } else {
            FileInputStream inputStream = null;
            Bitmap bitmap = null;
            try {

                File file = new File(filePath);

                inputStream = new FileInputStream(file);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // RGB_565 drops alpha and uses half the memory per pixel of ARGB_8888.
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            } catch (FileNotFoundException fe) {
                CspLog.d("SmallImageManager", "getSmallBitmap open file stream error.");
            } catch (IllegalArgumentException le) {
                CspLog.d("SmallImageManager", "getSmallBitmap get problem in decoding into existing bitmap");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ie) {
                        CspLog.i("SmallImageManager", "get error in close stream.");
                    }
                }
            }
            // The bitmap stays null after a caught open or decode failure, or when decodeStream
            // cannot decode the data. loadSmallBitmap wraps it in Optional.ofNullable.
            return bitmap;
        }
    }

    private static boolean hasIndex(ArrayList<?> list, int pos) {
        return list != null && list.size() > pos;
    }

    private static boolean isValidPosition(int groupId, PhotoConfigStore configStore, int index) {
        // Rejects negative indices and any group or index past the end of its list, so the get
        // calls in loadFileBitmap cannot go out of bounds.
        if (groupId < 0 || groupId >= configStore.getThumbnails().size()
                || !hasIndex(configStore.getThumbnails(), groupId)) {
            return false;
        }

        if (index < 0 || index >= configStore.getThumbnails().get(groupId).size()
                || !hasIndex(configStore.getThumbnails().get(groupId), index)) {
            return false;
        }
        return true;
    }
}
