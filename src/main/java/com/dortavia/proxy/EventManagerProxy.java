/*
 * Declares event reporting and monitoring, with create() returning a new HonorEventManager or
 * HwEventManager chosen by DortaViaSwitcher.isHihonorDortaVia().
 */
package com.dortavia.proxy;

import com.hihonor.linker.entry.api.IStatisticsEventProcessor;
import com.hihonor.linker.event.IEvent;
import com.dortavia.proxy.honor.HonorEventManager;
import com.dortavia.proxy.hw.HwEventManager;
import com.dortavia.util.DortaViaSwitcher;

/**
 * EventManager 代理类
 */
public interface EventManagerProxy {

    /**
     * Creates a new object on each call rather than fetching one through a getInstance().
     */
    static EventManagerProxy create() {
        return DortaViaSwitcher.isHihonorDortaVia() ? new HonorEventManager() : new HwEventManager();
    }


    /**
     * 事件统计接口
     *
     * @param eventId  事件id
     * @param eventType 事件类型
     */
    void onEvent(String eventId, IStatisticsEventProcessor.EventType eventType);

    /**
     * 监听事件
     *
     * @param iEvent 事件监听
     */
    void monitor(IEvent iEvent);
}
