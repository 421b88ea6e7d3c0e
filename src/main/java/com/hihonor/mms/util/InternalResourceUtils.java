package com.hihonor.mms.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.hihonor.cspcommon.CspLog;

/**
 * for honor get internal resources by name
 */
public class InternalResourceUtils {
    /**
     * get attr internal resource by attrName
     *
     * @param resources internal resources
     * @param attrName attr name
     * @return resource id
     */
    public static int getAttrResourceId(Resources resources, String attrName) {
        // 0 means no such attr exists in the android package. Callers must check for it, since 0
        // is never a valid resource ID.
        int id = getResourceId(resources, attrName, "attr", "android");
        if (id == 0) {
            CspLog.d("HwResourcesUtils", "getAttrInternalResource Here can not find attr resource.");
        }
        return id;
    }

    /**
     * get bool internal resource by attrName
     *
     * @param resources internal resources
     * @param attrName attr name
     * @return resource id
     */
    public static int getBoolResourceId(Resources resources, String attrName) {
        // Same convention: 0 when the bool is not found.
        int id = getResourceId(resources, attrName, "bool", "android");
        if (id == 0) {
            CspLog.d("HwResourcesUtils", "getBoolInternalResource Here can not find bool resource.");
        }
        return id;
    }

    /**
     * get id internal resource by attrName
     *
     * @param resources internal resources
     * @param attrName attr name
     * @return resource id
     */
    public static int getIdResourceId(Resources resources, String attrName) {
        int id = getResourceId(resources, attrName, "id", "android");
        if (id == 0) {
            CspLog.d("HwResourcesUtils", "getIdInternalResource Here can not find id resource.");
        }
        return id;
    }

    /**
     * get internal resource by attrName
     *
     * @param resources internal resources
     * @param name internal resource name
     * @param defType type of resource name
     * @param defPackage package of resource name
     * @return resource id
     */
    public static int getResourceId(Resources resources, String name, String defType,
            String defPackage) {
        // getIdentifier is called only when every argument is non-null and non-empty. Otherwise
        // the result is 0, the same as a failed lookup.
        int id = 0;
        if (resources != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(defType)
                && !TextUtils.isEmpty(defPackage)) {
            // A lookup by name is slower than a compiled R reference, so callers that need the ID
            // repeatedly may cache it.
            id = resources.getIdentifier(name, defType, defPackage);
        }
        return id;
    }

    /**
     * get string internal resource by attrName
     *
     * @param resources internal resources
     * @param attrName attr name
     * @return resource id
     */
    public static int getStringResourceId(Resources resources, String attrName) {
        int id = getResourceId(resources, attrName, "string", "android");
        if (id == 0) {
            CspLog.d("HwResourcesUtils", "getAttrInternalResource Here can not find attr resource.");
        }
        return id;
    }
}
