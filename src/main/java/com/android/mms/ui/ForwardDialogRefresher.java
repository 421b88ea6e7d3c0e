/*
 * Declares the callbacks used to refresh the forward dialog's buttons and forward-source option.
 */
package com.android.mms.ui;

public interface ForwardDialogRefresher {
    /**
     * 刷新按钮状态
     */
    void refreshButtons();


    /**
     * 刷新转发来源
     */
    void refreshForwardSource();
}
