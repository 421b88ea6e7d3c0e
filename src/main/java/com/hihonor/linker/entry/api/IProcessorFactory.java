package com.hihonor.linker.entry.api;

import android.app.Fragment;

import com.hihonor.linker.entry.api.stub.IPluginFragment;
import com.hihonor.linker.framework.ExposedService;

/**
 * 处理器工厂
 */
@ExposedService(impl = "com.ted.sms.plugin.TedProcessorFactory")
public interface IProcessorFactory {
    /**
     * 获取公共信息处理器
     *
     * @return 公共信息处理器
     */
    IComInfoProcessor getComInfoProcessor();

    /**
     * 获取ip短信处理器
     *
     * @return ip短信处理器
     */
    IIpMsgProcessor getIpMsgProcessor();

    /**
     * 获取菜单处理器
     *
     * @return 菜单处理器
     */
    IMenuProcessor getMenuProcessor();

    /**
     * 获取消息项处理器
     *
     * @return 消息项处理器
     */
    IMsgItemViewProcessor getMsgItemViewProcessor();

    /**
     * 获取通知处理器
     *
     * @return 通知处理器
     */
    INotificationProcessor getNotificationProcessor();

    /**
     * 获取统计事件处理器
     *
     * @return 统计事件处理器
     */
    IStatisticsEventProcessor getStatisticsEventProcessor();

    /**
     * 获取linker处理器
     *
     * @return linker处理器
     */
    ILinkerProcessor getLinkerProcessor();

    /**
     * 获取智能短信实现模块处理器
     *
     * @return 智能短信实现模块处理器
     */
    IDortaViaUtilProcessor getDortaViaUtilProcessor();

    /**
     * 获取公共信息处理器
     *
     * @param withCache 是否拿缓存
     * @return 公共信息处理器
     */
    IComInfoProcessor getComInfoProcessor(boolean withCache);

    /**
     * 获取ip短信处理器
     *
     * @param withCache 是否拿缓存
     * @return ip短信处理器
     */
    IIpMsgProcessor getIpMsgProcessor(boolean withCache);

    /**
     * 获取菜单处理器
     *
     * @param withCache 是否拿缓存
     * @return 菜单处理器
     */
    IMenuProcessor getMenuProcessor(boolean withCache);

    /**
     * 获取消息项处理器
     *
     * @param withCache 是否拿缓存
     * @return 消息项处理器
     */
    IMsgItemViewProcessor getMsgItemViewProcessor(boolean withCache);

    /**
     * 获取通知处理器
     *
     * @param withCache 是否拿缓存
     * @return 通知处理器
     */
    INotificationProcessor getNotificationProcessor(boolean withCache);

    /**
     * 获取统计事件处理器
     *
     * @param withCache 是否拿缓存
     * @return 统计事件处理器
     */
    IStatisticsEventProcessor getStatisticsEventProcessor(boolean withCache);

    /**
     * 获取智能短信实现模块处理器
     *
     * @param withCache 是否拿缓存
     * @return 智能短信实现模块处理器
     */
    IDortaViaUtilProcessor getDortaViaUtilProcessor(boolean withCache);

    /**
     * 获取plugin里对应的fragment实现
     *
     * @param fragment 宿主fragment
     * @param hostFromIndex 宿主来源Index
     * @return IPluginFragment 返回的实例
     */
    IPluginFragment getIFragment(Fragment fragment, int hostFromIndex);
}
