package com.hihonor.linker.entry.api.stub;

/**
 * IPrivacyActionEvent
 *
 */
public interface IPrivacyActionEvent {
    /**
     * 隐私协议响应的操作接口
     *
     * @param result true:勾选隐私协议,false:未勾选隐私协议
     */
    void onPrivacyAction(boolean result);
}
