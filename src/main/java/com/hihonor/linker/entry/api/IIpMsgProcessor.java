package com.hihonor.linker.entry.api;

import android.os.Bundle;

import com.hihonor.linker.entry.model.IpMsgData;

/**
 * ip短信处理器
 */
public interface IIpMsgProcessor {
    /**
     * 发送ip短信
     *
     * @param message 短信内容
     * @param simIndex 卡槽
     * @param phoneNum 卡号码
     * @param sendCallback 消息发送回调
     */
    void sendIpMsg(String message, String simIndex, String phoneNum, IpMsgSendCallback sendCallback);

    /**
     * token刷新
     *
     * @param callFrom 回调来源，用来匹配回调
     * @param refreshData 刷新数据
     */
    void onToken(String callFrom, Bundle refreshData);

    /**
     * 新的ip短信
     *
     * @param refreshMessage 刷新数据
     * @param phoneNumber 手机号码
     * @param smsTime 短信的时间
     */
    void newIpMsg(String refreshMessage, String phoneNumber,
            String smsTime);

    /**
     * 解析ip短信
     *
     * @param refreshMessage 刷新数据
     * @param receiveTime 短信的时间
     * @param iParseCallback 解析回调
     */
    void parseIpMsg(String refreshMessage, String receiveTime,
            IParseCallback iParseCallback);

    /**
     * 是否是重复短信
     *
     * @param subid 卡槽id
     * @param phoneNum 手机号
     * @param messageBody 短信正文
     * @return 是否重复
     */
    boolean isDuplicatedSms(int subid, String phoneNum, String messageBody);

    /**
     * 解析回调（方法内容在调用方实现）
     */
    interface IParseCallback {
        /**
         * 存储消息记录
         *
         * @param data IpMsgData
         * @return 存储结果
         */
        String storeIpMsg(IpMsgData data);

        /**
         * 显示通知
         *
         * @param jsonString 消息字符串
         * @param data IpMsgData
         */
        void showNotification(String jsonString, IpMsgData data);
    }

    /**
     * ip消息发送回调
     */
    interface IpMsgSendCallback {
        /**
         * ip消息发送成功
         *
         * @param refreshMessage data
         */
        void onSendSuccess(String refreshMessage);

        /**
         * ip消息发送失败
         *
         * @param refreshMessage data
         * @param errorCode int
         * @param fallbackType String
         */
        void onSendFail(String refreshMessage, int errorCode, String fallbackType);
    }
}
