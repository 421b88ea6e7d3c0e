/*
 * Holds process-wide switches for the linker and smart SMS features. updateEnv fills three
 * volatile flags from bits of the LinkerProxy feature mask, and loadLinkerSystemSetting routes
 * three config keys into MmsConfig, SharedPreferences and IpMessageController. Two getters cache
 * their first answer. The A2P key is applied only while sIsLinkerMergeStyle is false, and that
 * flag starts true, so updateEnv must have run and found the merge bit clear first.
 */
package com.dortavia.util;

import app.alvavio.ViewUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.mms.MmsConfig;
import com.android.mms.ui.LayoutUtils;
import com.hihonor.cspcommon.CspLog;
import com.dortavia.hwcontroller.IpMessageController;
import com.dortavia.proxy.LinkerProxy;

public class EnvUtils {
    /**
     * Built once when the class loads, so it carries whatever linker name LinkerProxy reports at
     * that moment.
     */
    public static final String TAG = "LinkerSdk-" + LinkerProxy.getLinkerName();

    private static final String SMART_SMS_FEATURE_KEY = "enableDortaVia";

    private static final String SIMPLE_MODE_FEATURE_KEY = "enableDortaViaSimpleMode";

    private static final String A2P_FEATURE_KEY = "enableA2P";

    public static final int SWITCH_MERGE_FEATURE = 0x0004;

    public static final int FEATURE_LINKER_ADDED_SERVICES = 0x0040;

    public static final int SWITCH_DIALOG_MORE_FEATURE = 0x0010;

    /**
     * All three feature flags start true and keep that value until updateEnv overwrites them from
     * the feature mask.
     */
    public static volatile boolean sIsAddedServiceFeature = true;

    public static volatile boolean sIsLinkerMergeStyle = true;

    public static volatile boolean sIsSwitchMoreFeature = true;

    /**
     * Null means SharedPreferences has not been read yet; isDortaViaSimpleModeByConfig fills it on
     * the first call.
     */
    private static Boolean sIsDortaViaSimpleMode = null;

    /**
     * Becomes true in setLinkerPluginAvailable; while it is false, each isLinkerPluginAvailable
     * call asks LinkerProxy again.
     */
    private static volatile boolean sHasUpdatePluginAvailable = false;

    private static boolean sIsLinkerPluginAvailable = true;

    /**
     * 从SP读取简单模式标识
     *
     * @param context 上下文对象
     * @return SP中保存的简单模式标识，SP不可用时返回 false
     */
    private static boolean getSimpleModeFromSp(Context context) {
        SharedPreferences pref = LayoutUtils.getPreferences(context);
        if (pref == null) {
            return false;
        }
        return pref.getBoolean("dortavia_simple_mode", false);
    }

    /**
     * Is linker config boolean.
     *
     * @param key the key
     * @return the boolean
     */
    public static boolean isLinkerConfig(String key) {
        // True when key matches any of the three feature keys that loadLinkerSystemSetting
        // handles.
        return MmsConfig.matchesConfigKey(SMART_SMS_FEATURE_KEY, key)
                || MmsConfig.matchesConfigKey(SIMPLE_MODE_FEATURE_KEY, key)
                || MmsConfig.matchesConfigKey(A2P_FEATURE_KEY, key);
    }

    /**
     * Gets is linker plugin available.
     *
     * @return the is linker plugin available
     */
    public static boolean isLinkerPluginAvailable() {
        if (!sHasUpdatePluginAvailable) {
            setLinkerPluginAvailable(LinkerProxy.getInstance().isSupportA2P());
        }
        return sIsLinkerPluginAvailable;
    }

    /**
     * 短信是否已开启智能短信助手简单模式
     * 首次调用时从SP读取并缓存结果
     *
     * @return 返回true，表示短信已开启智能短信助手简单模式，返回false，表示短信已关闭智能短信助手简单模式
     */
    public static boolean isDortaViaSimpleModeByConfig() {
        if (sIsDortaViaSimpleMode == null) {
            sIsDortaViaSimpleMode = getSimpleModeFromSp(ViewUtils.getAppContext());
        }
        return sIsDortaViaSimpleMode;
    }

    /**
     * Load linker system setting.
     *
     * @param key   the key
     * @param value the value
     */
    public static void loadLinkerSystemSetting(String key, String value) {
        if (MmsConfig.matchesConfigKey(SMART_SMS_FEATURE_KEY, key)) {
            // Only the text "true", in any letter case, enables the feature; null or any other
            // value disables it.
            MmsConfig.setDortaViaEnabled("true".equalsIgnoreCase(value));
        } else if (MmsConfig.matchesConfigKey(SIMPLE_MODE_FEATURE_KEY, key)) {
            // The flag is committed to SharedPreferences before MmsConfig is set, so a new
            // process, whose cached value starts null, reads it from there.
            saveSimpleModeInSp("true".equalsIgnoreCase(value));
            MmsConfig.setSimpleModeEnabled("true".equalsIgnoreCase(value));
        } else if (MmsConfig.matchesConfigKey(A2P_FEATURE_KEY, key) && !sIsLinkerMergeStyle) {
            IpMessageController.setIsSupportA2pFeature("true".equalsIgnoreCase(value));
        } else {
            CspLog.info(TAG, "Not linker setting");
        }
    }

    /***
     * Description：保存简单模式标识到sp
     *
     * @param isSimpleMode 简单模式标识
     */
    private static void saveSimpleModeInSp(boolean isSimpleMode) {
        SharedPreferences pref = LayoutUtils.getPreferences(ViewUtils.getAppContext());
        if (pref == null) {
            return;
        }
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("dortavia_simple_mode", isSimpleMode);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Sets linker plugin available.
     *
     * @param isLinkerPluginAvailable the is linker plugin available
     */
    public static void setLinkerPluginAvailable(boolean isLinkerPluginAvailable) {
        EnvUtils.sIsLinkerPluginAvailable = isLinkerPluginAvailable;
        sHasUpdatePluginAvailable = true;
    }

    /**
     * Update env.
     */
    public static void updateEnv() {
        // Each flag tests one bit of the same mask; for a mask of 0x0014, merge style and the
        // more-dialog switch become true and added services false.
        sIsLinkerMergeStyle = (LinkerProxy.getInstance().getFeature() & SWITCH_MERGE_FEATURE)
                != 0;
        sIsAddedServiceFeature = (LinkerProxy.getInstance().getFeature()
                & FEATURE_LINKER_ADDED_SERVICES) != 0;
        sIsSwitchMoreFeature = (LinkerProxy.getInstance().getFeature()
                & SWITCH_DIALOG_MORE_FEATURE) != 0;
    }
}
