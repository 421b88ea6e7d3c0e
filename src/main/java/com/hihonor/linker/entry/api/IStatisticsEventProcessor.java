/*
 * Declares the contract for reporting statistics. onEvent reports a string event id together with
 * a view and a Bundle of custom parameters, while onExposure reports a scene id, an EventType
 * value, a view and extras. The nested EventType enum and the string constant groups give callers
 * and implementations one shared set of identifiers. The interface defines no state and no
 * required call order; each implementation decides how a report is recorded.
 */
package com.hihonor.linker.entry.api;

import android.os.Bundle;
import android.view.View;

/**
 * 事件与曝光统计处理器
 */
public interface IStatisticsEventProcessor {

    /**
     * view的tag
     */
    int VIEW_TAG = 0xff000000;

    /**
     * 基础事件统计
     *
     * @param eventId 事件id
     * @param view 事件视图
     * @param extras 自定义参数
     */
    void onEvent(String eventId, View view, Bundle extras);

    /**
     * 曝光统计
     *
     * @param sceneId 场景id
     * @param eventType 事件类型
     * @param view 视图
     * @param extras 自定义参数
     */
    void onExposure(String sceneId, EventType eventType, View view, Bundle extras);

    /**
     * 事件类型
     */
    enum EventType {
        /**
         * These values are the only accepted choices for the eventType argument of onExposure.
         */
        TYPE_PAGE_START,
        TYPE_PAGE_STOP,
        TYPE_SCROLL,
        TYPE_TOUCH_SCROLL,
        TYPE_IDLE,
        TYPE_UPDATE
    }

    /**
     * ip消息场景
     */
    interface IpMessageScene {
        /**
         * Each IP-message scene value is the lowercase form of its constant name, so a reported
         * string can be traced back to its constant by text alone.
         */
        String SMS_APP_START = "sms_app_start";

        /**
         * The success and failure scenes are separate constants rather than one scene with a
         * result flag. The same pairing is used for push token registration below.
         */
        String SM_PLUGIN_LOAD_SUCCESS = "sm_plugin_load_success";

        String SM_PLUGIN_LOAD_FAILED = "sm_plugin_load_failed";

        String SM_PUSH_TOKEN_REGISTER_SUCCESS = "sm_push_token_register_success";

        String SM_PUSH_TOKEN_REGISTER_FAILED = "sm_push_token_register_failed";

        String SM_PUSH_IP_MSG_ARRIVE = "sm_push_ip_msg_arrive";

        /**
         * The ready and absent SIM card scenes are likewise reported as two distinct ids.
         */
        String SM_SIM_CARD_READY = "sm_sim_card_ready";

        String SM_SIM_CARD_ABSENT = "sm_sim_card_absent";

        String SM_SERVICE_NUM_LOGO_CLICK = "sm_service_num_logo_click";

        String SM_CONVERSATION_LIST_SERVICE_NUM_DELETE = "sm_conversation_list_service_num_delete";

        String SM_IP_MSG_DELETE = "sm_ip_msg_delete";
    }

    /**
     * 广告拦截场景
     */
    interface AdInterceptorScene {
        //广告拦截引擎数据上报
        String AD_INTERCEPT_ENGINE = "ad_intercept_engine";

        /**
         * This value is AD_INTERCEPT_ENGINE with a plugin_ prefix, so it stays distinct from that
         * id.
         */
        String PLUGIN_AD_INTERCEPT_ENGINE = "plugin_ad_intercept_engine";

        //广告拦截引擎返回结果数据上报
        String AD_INTERCEPT_ENGINE_RESULT = "ad_intercept_engine_result";

    }

    //通知页面显示
    String SCENE_NOTIFICATION_PAGE_SHOW = "scene_notification_page_show";

    //会话界面显示
    String SCENE_CONVERSATION_PAGE_SHOW = "scene_conversation_page_show";

    //会话列表曝光
    String SCENE_CONVERSATION_LIST_EXPOSURE = "scene_conversation_list_exposure";

    //会话列表提示曝光
    String SCENE_CONVERSATION_LIST_TIP_EXPOSURE = "scene_conversation_list_tip_exposure";

    //会话列表提示点击
    String SCENE_CONVERSATION_LIST_TIP_CLICK = "scene_conversation_list_tip_click";

    //通知列表曝光
    String SCENE_NOTIFICATION_LIST_EXPOSURE = "scene_notification_list_exposure";

    //消息编辑页面-曝光
    String SCENE_COMPOSE_MSG_PAGE_SHOW = "scene_compose_msg_page_show";

    //消息编辑页面 - 列表曝光
    String SCENE_COMPOSE_MSG_LIST_EXPOSURE = "scene_compose_msg_list_exposure";

    //消息编辑页面 - LOGO 曝光
    String SCENE_COMPOSE_MSG_LOGO_SHOW = "scene_compose_msg_logo_show";

    //消息编辑页面 - LOGO点击
    String SCENE_COMPOSE_MSG_LOGO_CLICK = "scene_compose_msg_logo_click";

    //消息编辑页面 - 更多点击
    String SCENE_COMPOSE_MSG_MORE_CLICK = "scene_compose_msg_more_click";

    //设置页面显示
    String SCENE_PUB_SETTING_PAGE_SHOW = "scene_pub_setting_page_show";

    //设置同意书开关点击
    String SCENE_SETTING_AGREEMENT_SWITCH_CLICK = "scene_setting_agreement_switch_click";

    //XY统计事件
    String SCENE_XY_STATISTIC_EVENT = "scene_xy_statistic_event";
}
