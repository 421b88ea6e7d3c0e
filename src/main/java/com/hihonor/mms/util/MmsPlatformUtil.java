/*
 * Process-wide static values for the MMS screens. It holds chip-platform flags, the message bubble
 * corner radius, and a last-sync timestamp that callers set and read. It also has two helpers that
 * read boolean Intent extras through SafeInterfaceUtils. The enums list view-size kinds and corner
 * choices for other code.
 */
package com.hihonor.mms.util;

import android.content.Intent;

import com.android.mms.MmsApp;
import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.mms.R;

import safe.util.SafeInterfaceUtils;

/**
 * Mms平台工具类
 */
public class MmsPlatformUtil {
    public enum MmsViewSize {
        MMS_VIEW_SIZE_UNKNOW,               // 未知，默认
        MMS_VIEW_SIZE_VATTCH,               // vattachment
        MMS_VIEW_SIZE_ONLY_TEXT,            // 纯文本
        MMS_VIEW_SIZE_AMR_AUDIO,            // 纯音频
        MMS_VIEW_SIZE_MULTI_SLIDE_WITH_IMAGE, //图文混合
        MMS_VIEW_SIZE_IMAGE_WIDTH_MORE_THAN_HEIGHT,
        MMS_VIEW_SIZE_IMAGE_WIDTH_SAME_AS_HEIGHT,
        MMS_VIEW_SIZE_IMAGE_WIDTH_LESS_THAN_HEIGHT
    }

    public enum CornerType {
        CORNER_TOP,
        CORNER_BOTTOM,
        CORNER_LEFT,
        CORNER_RIGHT,
        CORNER_ALL
    }

    /**
     * Both platform flags are computed once, when the class is first loaded, and never change
     * afterwards.
     */
    public static final boolean isMtkPlatform = HwTelephonyManager.getDefault().isMTKPlatform();
    public static final boolean isQcomPlatform = HwTelephonyManager.getDefault().isQcomPlatform();

    /**
     * Both radii read the same dimension resource, in pixels. The application must already exist
     * when this class loads, because loading it calls MmsApp.getApplication().
     */
    public static final int bubbleRadius = MmsApp.getApplication().getApplicationContext().getResources().getDimensionPixelSize(
            R.dimen.radius_msg_bg);
    public static final int bubbleRadiusAlt = MmsApp.getApplication().getApplicationContext().getResources().getDimensionPixelSize(
            R.dimen.radius_msg_bg);
    /**
     * Shared by every caller in the process; it stays 0 until setLastSyncTime is called.
     */
    private static long lastSyncTime = 0;

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static boolean needsNotificationSync(Intent data) {
        // Returns false when the extra is missing, so only an Intent that explicitly sets the flag
        // triggers the sync.
        return SafeInterfaceUtils.getIntentBooleanExtra(data, "fromNotification", false);
    }

    public static boolean needShowSoftInput(Intent data) {
        return SafeInterfaceUtils.getIntentBooleanExtra(data, "EXTRA_VALUE_PEEK_REPLY", false);
    }

    public static void setLastSyncTime(long lastSyncTime) {
        MmsPlatformUtil.lastSyncTime = lastSyncTime;
    }

}
