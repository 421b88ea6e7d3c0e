package com.hihonor.linker.entry.api;

import java.util.Map;

/**
 * linker处理器
 * 有异步、同步两个接口
 */
public interface ILinkerProcessor {
    /**
     * 异步调用，定义通道名称和请求参数就可以调用与之对应的业务处理逻辑
     *
     * @param channelName 通道名称
     * @param param 参数
     * @param linkderCallBack 回调
     */
    void call(String channelName, Map<Object, Object> param, LinkerCallback linkderCallBack);

    /**
     * 同步调用
     *
     * @param channelName 通道名称
     * @param param 参数
     * @return map
     */
    Map<Object, Object> call(String channelName, Map<Object, Object> param);

    /**
     * 异步调用返回参数
     */
    interface LinkerCallback {
        /**
         * 异步调用返回参数
         *
         * @param map 返回值
         */
        void callBack(Map<Object, Object> map);
    }
}
