package com.hihonor.linker.entry.api;

import java.util.HashMap;

/**
 * 消息项接口
 */
public interface IMsgItem {
    /**
     * 获取消息id
     *
     * @return 消息id
     */
    long getMsgId();

    /**
     * 获取消息内容
     *
     * @return 消息内容
     */
    String getMsg();

    /**
     * 获取显示样式
     *
     * @return 显示样式
     */
    int getShowMode();

    /**
     * 设置显示样式
     *
     * @param showMode 显示样式
     */
    void setShowMode(int showMode);

    /**
     * 获取消息时间
     *
     * @return 消息时间
     */
    long getMsgTime();

    /**
     * 获取卡槽值
     *
     * @return 卡槽值
     */
    int getSimIndex();

    /**
     * 获取中心号码
     *
     * @return 中心号码
     */
    String getCenterNum();

    /**
     * 获取电话号码
     *
     * @return 电话号码
     */
    String getPhoneNum();

    /**
     * 获取扩展属性
     *
     * @return 扩展属性
     */
    HashMap getExtendMap();
}
