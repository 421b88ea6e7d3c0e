package com.hihonor.linker.entry.api;

import com.hihonor.linker.entry.model.ComInfoData;

/**
 * 绑定公共信息回调
 */
public interface IBindComInfoEvent {
    /**
     * 事件id-场景logo
     */
    int EVENT_COMINFO_TYPE_LOGO = 1;

    /**
     * 事件id-场景名称-用途
     */
    int EVENT_COMINFO_NAME_PURPOSE = 2;

    /**
     * 公共信息绑定成功
     *
     * @param eventId 事件id
     * @param number 发送号码
     * @param comInfo 公共信息
     * @param position 当前事件同时处理多个公共信息时的位置
     */
    void onBindSuccess(int eventId, String number, ComInfoData comInfo, int position);

    /**
     * 公共信息绑定失败
     *
     * @param eventId 事件id
     * @param number 发送号码
     * @param position 当前事件同时处理多个公共信息时的位置
     */
    void onBindFail(int eventId, String number, int position);
}
