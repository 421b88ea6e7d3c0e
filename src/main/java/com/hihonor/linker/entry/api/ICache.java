package com.hihonor.linker.entry.api;

import android.content.Context;

/**
 * 公共缓存接口，用于清理各管理器缓存
 */
public interface ICache {
    /**
     * 清理app安装状态缓存
     */
    void cleanAppInstallStatusCache();

    /**
     * 清理气泡消息信息缓存
     */
    void cleanBubbleViewCache();

    /**
     * 清除sdk保留的单个号码的气泡消息信息
     *
     * @param number 号码
     * @param companyCode 机构代码
     */
    void cleanSdkBubbleDataFromCache(String number, String companyCode);

    /**
     * 清除缓存
     *
     * @param context 上下文
     * @param number 号码
     */
    void clearCacheByNum(Context context, String number);

    /**
     * 加载数据到缓存
     *
     * @param context 上下文
     * @param number 号码
     */
    void loadDataToCacheByNum(Context context, String number);
}
