/*
 * Extends the statistics processor interface with extra event id strings, data key names and a
 * local EventType enum that mirrors the parent's event types. The enum maps in both directions:
 * each constant keeps its parent constant, and getICustEventType converts back, sending any type
 * without a case to TYPE_UNKNOWN.
 */
package com.dortavia.linker.entry.api;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;

/**
 * 新 Hook点
 */
public interface ICustStatisticsEventProcessor extends IStatisticsEventProcessor {
    // IP收件箱长按删除短信
    String SM_IP_MSG_DELETE = "sm_ip_msg_delete";
    // 会话列表服务号删除
    String SM_CONVERSATION_LIST_SERVICE_NUM_DELETE = "sm_conversation_list_service_num_delete";

    enum EventType {
        TYPE_PAGE_START(IStatisticsEventProcessor.EventType.TYPE_PAGE_START),
        TYPE_PAGE_STOP(IStatisticsEventProcessor.EventType.TYPE_PAGE_STOP),
        TYPE_SCROLL(IStatisticsEventProcessor.EventType.TYPE_SCROLL),
        TYPE_TOUCH_SCROLL(IStatisticsEventProcessor.EventType.TYPE_TOUCH_SCROLL),
        TYPE_IDLE(IStatisticsEventProcessor.EventType.TYPE_IDLE),
        TYPE_UPDATE(IStatisticsEventProcessor.EventType.TYPE_UPDATE),
        /**
         * TYPE_UNKNOWN holds null, so getIEventType() returns null for it.
         */
        TYPE_UNKNOWN(null);

        private IStatisticsEventProcessor.EventType mEventType;

        EventType(IStatisticsEventProcessor.EventType eventType) {
            mEventType = eventType;
        }

        public IStatisticsEventProcessor.EventType getIEventType() {
            return mEventType;
        }

        /**
         * Example: passing the parent's TYPE_SCROLL returns TYPE_SCROLL here, and a parent
         * constant with no case falls to default. A null argument is not mapped to TYPE_UNKNOWN,
         * since switching on a null enum throws NullPointerException.
         */
        public static EventType getICustEventType(IStatisticsEventProcessor.EventType eventType) {
            switch (eventType) {
                case TYPE_PAGE_START:
                    return TYPE_PAGE_START;
                case TYPE_PAGE_STOP:
                    return TYPE_PAGE_STOP;
                case TYPE_SCROLL:
                    return TYPE_SCROLL;
                case TYPE_TOUCH_SCROLL:
                    return TYPE_TOUCH_SCROLL;
                case TYPE_IDLE:
                    return TYPE_IDLE;
                case TYPE_UPDATE:
                    return TYPE_UPDATE;
                default:
                    return TYPE_UNKNOWN;
            }
        }
    }

    String CONTENT = "content"; // 短信内容
    String TYPE_ID = "typeId"; // 短信类型号
    String THREAD_ID = "threadId"; // threadId
    String POSITION = "position"; // 类型号中条目位置
}
