/*
 * Reporting contract for statistics: onEvent records user actions and onExposure records content
 * that became visible, each keyed by a scene string and carrying the view and an extras Bundle.
 * The scene constants name the screens and elements being reported, EventType says why an exposure
 * fired, and VIEW_TAG gives a tag id for views.
 */
package com.huawei.linker.entry.api;

import android.os.Bundle;
import android.view.View;

public interface IStatisticsEventProcessor {
    /**
     * Passed to onExposure to say what triggered the report, such as a page start or stop, a
     * scroll, idle or an update.
     */
    enum EventType {
        /**
         * 页面开启
         */
        TYPE_PAGE_START,
        /**
         * 页面退出
         */
        TYPE_PAGE_STOP,
        /**
         * 页面滚动
         */
        TYPE_SCROLL,
        /*
         * 触摸屏幕滚动
         */
        TYPE_TOUCH_SCROLL,
        /**
         * 空闲
         */
        TYPE_IDLE,
        /**
         * 更新
         */
        TYPE_UPDATE
    }

    /**
     * Scene keys for the scene argument of onEvent and onExposure; exposure scenes pair with
     * onExposure and click or show scenes with onEvent.
     */
    String SCENE_REC_APP_LIST_EXPOSURE = "scene_rec_app_list_item";
    String SCENE_REC_APP_TOP_EXPOSURE = "scene_rec_top_view";
    String SCENE_PUB_SETTING_PAGE_SHOW = "scene_pub_setting_page_show";
    String SCENE_SETTING_AGREEMENT_SWITCH_CLICK = "scene_setting_agreement_switch_click";
    String SCENE_NOTIFICATION_PAGE_SHOW = "scene_notification_page_show";
    String SCENE_NOTIFICATION_LIST_EXPOSURE = "scene_notification_list_exposure";
    String SCENE_CONVERSATION_PAGE_SHOW = "scene_conversation_page_show";
    String SCENE_CONVERSATION_LIST_TIP_CLICK = "scene_conversation_list_tip_click";
    String SCENE_CONVERSATION_LIST_TIP_EXPOSURE = "scene_conversation_list_tip_exposure";
    String SCENE_CONVERSATION_LIST_EXPOSURE = "scene_conversation_list_exposure";
    String SCENE_COMPOSE_MSG_PAGE_SHOW = "scene_compose_msg_page_show";
    String SCENE_COMPOSE_MSG_LIST_EXPOSURE = "scene_compose_msg_list_exposure";
    String SCENE_COMPOSE_MSG_MORE_CLICK = "scene_compose_msg_more_click";
    String SCENE_COMPOSE_MSG_LOGO_SHOW = "scene_compose_msg_logo_show";
    String SCENE_COMPOSE_MSG_LOGO_CLICK = "scene_compose_msg_logo_click";

    /**
     * XY统计使用的scene
     */
    String SCENE_XY_STATISTIC_EVENT = "scene_xy_statistic_event";

    /**
     * XY统计使用view.Tag的id
     */
    int VIEW_TAG = 0xFF000000;

    /**
     * 上报event事件，用户埋点
     */
    void onEvent(String scene, View view, Bundle extras);

    /**
     * 上报曝光事件
     */
    void onExposure(String scene, EventType eventType, View view,
            Bundle extras);
}
