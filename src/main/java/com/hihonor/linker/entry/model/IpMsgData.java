package com.hihonor.linker.entry.model;

import lombok.Data;

/**
 * ip消息实体类
 *
 */
@Data
public class IpMsgData {
    /**
     * 消息地址
     */
    String address;

    /**
     * 消息发送时间
     */
    long sendTime;

    /**
     * 消息接收时间
     */
    long receiveTime;

    /**
     * 协议类型
     */
    private int protocol;

    /**
     * 消息体
     */
    String msgBody;

    /**
     * subId
     */
    int subId;

    /**
     * 消息内容
     */
    String content;
}
