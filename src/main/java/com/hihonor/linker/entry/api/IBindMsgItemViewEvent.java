package com.hihonor.linker.entry.api;

import com.hihonor.linker.entry.model.MessageData;

import java.util.Map;

/**
 * 消息项绑定View回调，绑定View相关的消息处理回调
 */
public interface IBindMsgItemViewEvent {
    /**
     * 事件id-智能卡片
     */
    int EVENT_BIND_CARD = 1;

    /**
     * 事件id-短信-文字捕捉和保密模式绑定
     */
    int EVENT_BIND_TEXT_ACTION = 2;

    /**
     * 事件id-url预览卡片
     */
    int EVENT_BIND_URL = 3;

    /**
     * 事件id-短信特色数据
     */
    int EVENT_PARSE_FEATURE_DATA = 4;

    /**
     * 事件id-消息item绑定控件
     */
    int EVENT_BIND_MSG = 9;

    /**
     * 状态码
     */
    int STATE_CODE_OK_UI_THREAD = 1;

    /**
     * 设置控件的隐藏与显示
     *
     * @param visibility 显示与隐藏状态
     * @param changeViewType 设置的控件类型（根据该类型判断设置什么控件的显示或隐藏）
     */
    void setChangeViewVisibility(int visibility, String changeViewType);

    /**
     * 获取绑定消息的信息
     *
     * @param type 消息类型
     * @param key 消息key
     * @param msgData 消息参数
     * @return 消息数据
     */
    Object getMsgData(String type, String key, Map<String, Object> msgData);

    /**
     * 消息绑定项数据成功
     *
     * @param eventId 事件id
     * @param centerNum MMS消息对应的中心号码
     * @param stateCode 状态码
     */
    void onBindSuccess(int eventId, String centerNum, int stateCode);

    /**
     * 消息绑定项数据失败
     *
     * @param eventId 事件id
     * @param centerNum MMS消息对应的中心号码
     * @param stateCode 状态码
     */
    void onBindFail(int eventId, String centerNum, int stateCode);

    /**
     * 执行消息动作
     *
     * @param type 消息类型
     * @param messageData 消息数据
     */
    void doAction(String type, MessageData messageData);
}
