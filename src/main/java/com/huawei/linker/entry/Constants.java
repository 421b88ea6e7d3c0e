/*
 * Collects the string keys, intent actions and integer codes that the SDK and its host pass to
 * each other, so both sides agree on names and values. Nearly all members are compile-time
 * constants, which Java copies into each class that uses them, so changing a value means
 * rebuilding every user. Related groups sit in nested interfaces, whose fields are implicitly
 * public, static and final. The only logic is isA2PChannel, which checks a channel type against
 * ChannelType.
 */
package com.huawei.linker.entry;

/**
 * Linker SDK 常量定义
 *
 */
public final class Constants {
    /**
     * LINKER 入口自定义 Intent Action TYPE
     */
    public static final String INTENT_ACTION_TRAN_ACTIVITY = "xy.intent.action.to_tran_activity";

    /**
     * LINKER 记录Activity 类型键值
     */
    public static final String KEY_TYPE_ACTIVITY = "key_type_activity";

    /**
     * LINKER 功能数据键值
     */
    public static final String KEY_FEATURE_DATA_PARAM = "dataJson";

    /**
     * 商家热线对应的电话号码
     */
    public static final String KEY_ORG_PHONE_NUM = "orgPhoneNum";

    /**
     * LINKER 消息显示屏幕宽度
     */
    public static final String ACTION_SMS_URL_VIEW_WIDHT = "xy.sms.url.rcs_width";

    /**
     * 消息 rcs 标识
     */
    public static final String ACTION_SMS_URL_IS_RCS_FLAG = "xy.sms.url.rcs_flag";

    /**
     * LINKER 功能菜单名称键值
     */
    public static final String KEY_MENU_NAME_PARAM = "menuName";

    /**
     * LINKER 电话号码键值
     */
    public static final String KEY_PHONE_PARAM = "phone";

    /**
     * LINKER 通道类型键值
     */
    public static final String KEY_MSG_CHANNEL_TYPE = "channelType";

    /**
     * LINKER 标题键值
     */
    public static final String KEY_TITLE_PARAM = "title";

    /**
     * LINKER 地址键值
     */
    public static final String KEY_ADDRESS_PARAM = "address";

    /**
     * LINKER 扩展参数键值
     */
    public static final String KEY_EXTEND_PARAM = "extend";

    /**
     * LINKER 纬度键值
     */
    public static final String KEY_LATITUDE_PARAM = "locationLatitude";

    /**
     * LINKER 经度键值
     */
    public static final String KEY_LONGITUDE_PARAM = "locationLongitude";

    /**
     * LINKER ThreadId 键值
     */
    public static final String KEY_THREAD_ID_PARAM = "threadId";

    /**
     * LINKER 第一种跳转菜单Action
     */
    public static final String ACTION_FORWARD_TO_COMPOSEMESSAGE = "xy.action.forward_tocomposemessage";

    /**
     * LINKER 错误状态码
     */
    public static final int ERROR_STATUS_CODE = -16;

    /**
     * LINKER 查询件号规则失败 errorCode
     */
    public static final int ERROR_CODE_QUERY_NEW_NUM_RULES = -999;

    /**
     * LINKER 错误code
     */
    public static final int ERROR_CODE_UNSPECIFIED = 999;

    /**
     * LINKER 气泡样式切换及添加服务相关类型
     */
    public static final int TYPE_BUBBLE_STYLE_CHANGE_CONFIG = 1100030300;
    /**
     * String type keys are compared as exact text, so any change in case or spelling breaks the
     * match with whoever sends them.
     */
    public static final String TYPE_BUBBLE_STYLE_CHANGE = "a2p_bubble_style_change";
    public static final String TYPE_BUBBLE_STYLE_CHANGE_MODE = "a2p_bubble_style_change_mode";
    public static final int TYPE_ADD_SERVICE = 1101070340;
    public static final String TYPE_ADD_SERVICE_FEATURE = "a2p_add_service_feature";
    /**
     * These three use their own constant name as the value, in upper case, unlike the lower-case
     * a2p_ keys above them.
     */
    public static final String TYPE_GET_SMS_URL = "TYPE_GET_SMS_URL";
    public static final String TYPE_GET_ACTUAL_TIME_EDIT_STATUS = "TYPE_GET_ACTUAL_TIME_EDIT_STATUS";
    public static final String TYPE_GET_ADDRESS_POS = "TYPE_GET_ADDRESS_POS";
    public static final String ACTION_RE_CHECK_USER_PARAM_PERMISSIONS = "xy.action.param.permissions";

    /**
     * Int codes are not unique across groups: 4 is also TYPE_ACTIVITY_NEARPOINT and 10 is not
     * reserved either, so a code only has meaning next to the key or handler it travels with.
     */
    public static final int FEATURE_TYPE_ADDRESS = 4;
    public static final int HANDLE_REPORT_RCS_WIDTH = 10;
    public static final String SCENE_A2P_CARD_CLICK_EVENT = "a2p_card_click_event";

    /**
     * LINKER 进入插件状态码：
     */
    // 进入插件状态码：正在执行，没有异常
    public static final int STATE_CODE_OK = 0;
    // 进入插件状态码：在UI线程执行
    public static final int STATE_CODE_OK_UI_THREAD = 1;
    // 进入插件状态码：在后台线程执行
    public static final int STATE_CODE_OK_BACK_THREAD = 2;
    // 进入插件状态码：未初始化
    public static final int STATE_CODE_NOT_INIT = -1;
    // 进入插件状态码：需要在其他线程进行
    public static final int STATE_CODE_NEED_BT_PROCESS = -2;
    // 进入插件状态码：进程正在使用，无需进行多次处理
    public static final int STATE_CODE_PROCESS_LIMITED = -3;
    // 进入插件状态码：有新插件需要初始化
    public static final int STATE_CODE_PLUGIN_NEED_UPDATE = -4;
    // 进入插件状态码：有新HR文件需要初始化
    public static final int STATE_CODE_HR_NEED_UPDATE = -5;
    // 进入插件状态码：参数错误
    public static final int STATE_CODE_PARAM_ERROR = -5;

    /**
     * Success codes in this group are positive and the other states negative, so check the sign:
     * UPDATE_SUCCESS 1041 and NEED_PARSE -1041 differ only by sign.
     */
    public static final int STATE_CODE_FEATURE_DATA_PARSE_SUCCESS = 1040;
    public static final int STATE_CODE_FEATURE_DATA_NEED_PARSE = -1041;
    public static final int STATE_CODE_FEATURE_DATA_NO_DATA = -1042;
    public static final int STATE_CODE_FEATURE_DATA_UPDATE_SUCCESS = 1041;

    /**
     * Bubble states use the block -1011 to -1013, simple states -1021 to -1023 and URL preview
     * -1031 to -1034, so a new state in a group should take the next free value in its own block.
     */
    public static final int STATE_CODE_BUBBLE_HAS_DATA = -1013;
    public static final int STATE_CODE_BUBBLE_DATA_SCROLLING = -1012;
    public static final int STATE_CODE_BUBBLE_DATA_NEED_PARSE = -1011;

    public static final int STATE_CODE_SIMPLE_VIEW_NULL = -1023;
    public static final int STATE_CODE_SIMPLE_DATA_SCROLLING = -1022;
    public static final int STATE_CODE_SIMPLE_DATA_NEED_PARSE = -1021;

    /**
     * The preview error code is -103, the three-digit form of its group, beside the four-digit
     * states that follow.
     */
    public static final int STATE_CODE_URL_PREVIEW_ERROR = -103;
    public static final int STATE_CODE_URL_PREVIEW_NEED_PARSE = -1031;
    public static final int STATE_CODE_URL_PREVIEW_SCROLLING = -1032;
    public static final int STATE_CODE_URL_PREVIEW_URL_EMPTY = -1033;
    public static final int STATE_CODE_URL_PREVIEW_PROGRESS = -1034;

    /**
     * Like -101, -102 and -103, this three-digit code stands for a whole group rather than for one
     * state within a block.
     */
    public static final int STATE_CODE_FEATURE_DATA_ERROR = -104;

    /**
     * These match the blocks above by their last digit: -101 goes with the bubble block -101x and
     * -102 with the simple block -102x.
     */
    public static final int STATE_CODE_BUBBLE_NO_BUBBLE_DATA = -101;
    public static final int STATE_CODE_SIMPLE_NO_SIMPLE_DATA = -102;

    /**
     * The menu code is negative. LOGO_EMPTY is positive, even though its name describes a missing
     * item.
     */
    public static final int STATE_CODE_NO_MENU_DATA = -201;
    public static final int STATE_CODE_LOGO_EMPTY = 4001;

    // Linker 进阶：新增功能菜单 code
    public static final int STATE_CODE_SHOW_MENU = 200;

    /**
     * Menu codes run 200 show, 201 hide, 202 do action; HIDE_MENU 201 has the same absolute value
     * as NO_MENU_DATA -201, so keep the sign when comparing.
     */
    public static final int STATE_CODE_MENU_DOACTION = 202;
    public static final int STATE_CODE_HIDE_MENU = 201;

    /**
     * Continues the negative entry-state series that stops at -5 above; any new entry state should
     * take a value below -7.
     */
    public static final int STATE_CODE_IS_EDITING = -6;
    /**
     * 当前插件是否正在滑动
     */
    public static final int STATE_CODE_IS_SCROLL_FLING = -7;

    /**
     * LINKER 权限申请状态码
     */
    // 定位权限请求码
    public static final int LOCATION_REQUIRED_PERMISSIONS_REQUEST_CODE = 1;

    /**
     * LINKER插件方法键值
     */
    // 插件初始化方法
    public static final String METHOD_PLUGIN_INIT = "init";

    /**
     * LINKER SDKAPI sdk初始化状态码
     */
    public static final int SDK_EVENT_INIT_COMPLETE = 0;
    /**
     * Init complete is 0 and unload is 1000, so a handler that tests for nonzero values alone
     * would also treat unload as an event.
     */
    public static final int SDK_EVENT_SMART_SMS_UNLOAD = 1000;

    /**
     * Target value 1 equals LOCATION_REQUIRED_PERMISSIONS_REQUEST_CODE, so the number alone does
     * not show which of these two sets it came from.
     */
    public static final int PERMISSION_REQUEST_NEAR_SITE = 1;
    public static final int PERMISSION_REQUEST_FEATURE_DIALOG = 2;
    public static final String PERMISSION_REQUEST_TARGET_KEY = "xy.permission.request_target_key";

    /**
     * LINKER 根据号码获取公众信息名称
     */
    public static final String ACTION_DATA_HW_PUB_INFO_GET_NAME = "xy.action.data.hw_pub_info_get_name_by_phone_num";

    public static final String ACTION_DATA_HW_PUB_INFO_GET_OTHER_TITLE = "xy.action.data.hw_pub_info_get_other_title";

    /**
     * LINKER 获取默认应用名称
     */
    public static final String ACTION_DATA_HW_DEFAULT_APPLICATION_NAME = "xy.action.data.hw_def_app_name";

    /**
     * LINKER 判断是否为企业短信
     */
    public static final String ACTION_SSUP_IS_ENTERPRISE_SMS = "xy.action.is_enterprise_sms";
    /**
     * One action and two result strings: the results are kept apart by their xy.result. prefix
     * instead of xy.action.
     */
    public static final String ACTION_SSUP_SDKJAR_UPDATE_NOW = "xy.action.sdkjar_update_now";
    public static final String ACTION_DATA_HW_CONTACTS_OPEN_TYPE = "xy.action.data.hw_contacts_open_type";
    public static final String RESULT_ACTION_DATA_HW_CONTACTS_DOWNLOAD = "xy.result.data.hw_contacts_download_vcf";
    public static final String RESULT_ACTION_DATA_HW_CONTACTS_VCARD = "xy.result.data.hw_contacts_show_vcard";

    public static final String ACTION_SSUP_SIM_CHANGE = "xy.action.sim_change";
    public static final String ACTION_DATA_HW_APP_HSA_LOCATION_PERMISSIONS = "xy.action.data.hw_app_has_location_permissions";

    public static final String ACTION_DATA_HW_RE_CHECK_USER_REJECT_PERMISSIONS = "xy.action.data.hw_recheck_user_reject_permissions";

    // LINKER 入口 Intent Action
    public static final String INTENT_ACTION_WEB_ACTIVITY = "xy.intent.action.to_web_activity";
    /**
     * Together with INTENT_ACTION_TRAN_ACTIVITY these make four entry actions, one broadcast and
     * three activities, and each needs an exact match in the host's intent filters.
     */
    public static final String INTENT_ACTION_NOTICATION_BROADCAST = "xy.intent.action.to_notification_broadcast";
    public static final String INTENT_ACTION_NORMAL_ACTIVITY = "xy.intent.action.to_normal_activity";

    public static final String FINIST_ACTIVITY_WHEN_DOWNLOAD_CMPLETE = "finish_activity_when_download_cmplete";

    /**
     * Activity types run 1 to 6 and fragment types 11 to 13, so the two ranges do not overlap.
     */
    public static final int TYPE_ACTIVITY_FEATURE_DIALOG = 1;
    public static final int TYPE_ACTIVITY_WEB_ACTIVITY = 2;
    public static final int TYPE_ACTIVITY_NOTIFICATION = 3;
    public static final int TYPE_ACTIVITY_NEARPOINT = 4;
    public static final int TYPE_ACTIVITY_PERMISSION = 5;

    public static final int TYPE_ACTIVITY_A2P_SETTING = 6;

    /**
     * Extra keys differ from the param keys above: the thread extra is "thread_id" while
     * KEY_THREAD_ID_PARAM is "threadId", so use the constant that fits the carrier.
     */
    public static final String INTENT_EXTRA_PARAMETER_THREAD_ID = "thread_id";
    public static final String INTENT_EXTRA_PARAMETER_NOITY_ID = "notify_id";
    public static final String INTENT_EXTRA_PARAMETER_SIM_INDEX = "simIndex";
    public static final String INTENT_EXTRA_PARAMETER_HW_PARSE_TIME = "hwParseTime";
    public static final String INTENT_EXTRA_PARAMETER_MSG_ID = "msgId";
    public static final String INTENT_EXTRA_PARAMETER_ACTION_DATA = "action_data";
    public static final String INTENT_EXTRA_PARAMETER_ACTION_TYPE = "action_type";
    /**
     * Requests use the xy.rcs.action. prefix and replies the xy.rcs.callback prefix;
     * CALLBACK_RCS_URL_LOADED_BITMAP joins with an underscore, not a dot, and must be copied
     * exactly.
     */
    public static final String ACTION_RCS_URL_OPEN_MAP = "xy.rcs.action.open_map";
    public static final String ACTION_RCS_URL_UPDATE_PROGRESS = "xy.rcs.action.update_progress";
    public static final String ACTION_RCS_URL_OPEN_FILE = "xy.rcs.action.open_file";
    public static final String ACTION_RCS_URL_DOWNLOAD_DIALOG = "xy.rcs.action.download_dialog";
    public static final String ACTION_RCS_URL_REMOVE_DOWNLOAD = "xy.rcs.action.remove_download";
    public static final String ACTION_RCS_URL_LOADER_BITMAP = "xy.rcs.action.loader_bitmap";
    public static final String ACTION_RCS_URL_SAVE_CONTACTS = "xy.rcs.action.save_contacts";
    public static final String ACTION_RCS_URL_OPEN_VIDEO_PAGE = "xy.rcs.action.open_video_page";
    public static final String ACTION_RCS_URL_OPEN_VIDEO_DOWNLOAD_PAGE =  "xy.rcs.action.open_video_download_page";
    public static final String CALLBACK_RCS_URL_LOADED_BITMAP = "xy.rcs.callback_loaded_bitmap";
    public static final String CALLBACK_RCS_URL_DOWNLOADED = "xy.rcs.callback.downloaded";
    public static final String CALLBACK_RCS_URL_DOWNLOADING = "xy.rcs.callback.downloading";
    public static final String CALLBACK_RCS_URL_OPEN_FILE_FLAG = "xy.rcs.callback.open_file_flag";
    public static final String CALLBACK_RCS_URL_REMOVE_DOWNLOAD = "xy.rcs.callback.remove_download";

    /**
     * POP: RCS 布局类型
     */
    public static final String ACTION_YPE_HW_RCS_LAYOUT = "rcs_layout";
    /**
     * POP: RCS 图片类型
     */
    public static final String ACTION_TYPE_HW_PIC = "rcs_pic";

    /* 短信业务中 pop  */
    public static final String KEY_MSG_HAVE_READ_ACTION = "xy.action.msg_have_read";
    /**
     * The send action is paired with the four xy.action.param. keys below, which carry the SIM
     * index, thread id, phone number and message text.
     */
    public static final String ACTION_SEND_SMS_MESSAGE = "xy.action.send_sms_message";
    /**
     * SEND SMS
     */
    public static final String ACTION_SEND_SMS_MESSAGE_PARAM_SIMINDEX = "xy.action.param.simindex";
    public static final String ACTION_SEND_SMS_MESSAGE_PARAM_THREADID = "xy.action.param.threadid";
    public static final String ACTION_SEND_SMS_MESSAGE_PARAM_PHONENUM = "xy.action.param.phonenum";
    public static final String ACTION_SEND_SMS_MESSAGE_PARAM_SMS = "xy.action.param.sms";

    /**
     * MSG CARD
     */
    public static final String ACTION_TYPE_HW_VIDEO = "rcs_video";
    /**
     * The keys here are plain lower-case words, unlike the prefixed action strings, and so they
     * share no visible namespace with the rest.
     */
    public static final String ACTION_TYPE_HW_VOICE = "rcs_voice";
    public static final String ACTION_TYPE_HW_MIME_TYPE = "mime_type";
    public static final String ACTION_TYPE_HW_CHECK_BOX_WIDTH = "rcs_check_box_widht";

    /**
     * This key names a class instead of an action.
     */
    public static final String KEY_SDK_DOACTION_CLASS_NAME = "sdkDoActionName";
    public static final String ACTION_HW_GOTO_PACKAGE_SETTING = "xy.action.hw_goto_package_setting";

    /**
     * Feature keys for enhance switches; the last value does not repeat the name of its constant,
     * so search by value as well as by name.
     */
    public static final String LINKER_ENHANCE = "linker_enhance";
    public static final String LINKER_SMART_MESSAGE_ENHANCE = "linker_smart_message_enhance";

    public static final String LINKER_AGREEMENT_PARAMS = "linker_agreement_params";
    public static final String SMART_SMS_ENHANCE = "dortavia_enhance";

    /**
     * Preference keys under the xy.sp. prefix, next to a statistic type that keeps the a2p_ style.
     */
    public static final String SP_SEND_SMS_NO_REMIND = "xy.sp.sendsms_no_remind";
    public static final String TYPE_STATISTIC_SMS = "a2p_sms_statistic";

    /**
     * Text keys for the user authorisation dialog, with one key each for checkbox, body, positive
     * button and negative button.
     */
    public static final String TYPE_USER_AUTH_CHECKBOX_TEXT = "xy.user_auth_dialog_checkbox_text";
    public static final String TYPE_USER_AUTH_CONTENT_TEXT = "xy.user_auth_dialog_content_text";
    public static final String TYPE_USER_AUTH_POSITIVE_BTN_TEXT = "xy.user_auth_dialog_positive_btn_text";
    public static final String TYPE_USER_AUTH_NEGATIVE_BTN_TEXT = "xy.user_auth_dialog_negative_btn_text";

    /**
     * The nearby-point dialog uses the same layout as the auth dialog minus the checkbox key.
     */
    public static final String TYPE_NEAR_BY_POINT_CONTENT_TEXT = "xy.near_by_point_dialog_content_text";
    public static final String TYPE_NEAR_BY_POINT_POSITIVE_BTN_TEXT = "xy.near_by_point_dialog_positive_btn_text";
    public static final String TYPE_NEAR_BY_POINT_NEGATIVE_BTN_TEXT = "xy.near_by_point_dialog_negative_btn_text";

    /**
     * LINKER Web页面顶层blackBar backImage 可配置图片
     */
    public static final String TYPE_WEB_FRAGMENT_HEADER_BACK_IMAGEVIEW_SRC = "xy.header_img_src";

    /**
     * LINKER Web页面顶层blackBar背景颜色
     */
    public static final String TYPE_WEB_FRAGMENT_HEADER_VIEW_BACKGROUND = "xy.header_view_bg";

    /**
     * The not-remind preference key goes with DIALOG_SHOW_NOT_REMIND_CHECKBOX and the checked and
     * unchecked values defined further down.
     */
    public static final String SP_LOCATION_PERMISSIONS_NOT_REMIND = "xy.sp.location_permissions_not_remind";
    public static final String ACTION_SHOW_LOCATION_PERMISSIONS_PROMPT_DIALOG = "xy.action.show_location_permissions_prompt_dialog";
    public static final String ACTION_WEB_VIEW_SHOW_PROMPT = "xy.web.view.hw_show_prompt";
    public static final String ACTION_TYPE_OPEN_IP_WEB = "open_ip_privacy_web";
    public static final String OPEN_TYPE_HW_BROWSER = "hw.open.type_browser";
    /**
     * Fragment types start at 11, above all activity types, so both can be told apart when held in
     * one int.
     */
    public static final int TYPE_FRAGMENT_WEB = 11;
    public static final int TYPE_FRAGMENT_NEARPOINT = 12;
    public static final int TYPE_FRAGMENT_RCS_VIDEO_DOWNLOAG = 13;

    /**
     * LINKER UI 适配参数
     */
    public static final String ACTION_DATA_HW_CELL_WIDTH = "xy.action.data.hw_cell_width";
    /**
     * Width and height keys come in a pair and should be read together when sizing cells.
     */
    public static final String ACTION_DATA_HW_CELL_HEIGHT = "xy.action.data.hw_cell_height";
    public static final String ACTION_DATA_HW_IS_SUGGEST_DARK_STYLE = "xy.action.data.hw_is_suggest_dark_style";
    public static final String ACTION_DATA_HW_TITLE_COLOR_PRIMARY_DARK = "xy.action.data.hw_title_color_primary_dark";
    public static final String ACTION_DATA_HW_RESOLVER_ACTIVITY_PACKAGE_NAME = "xy.action.data.hw_resolver_activity_package_name";

    public static final String ACTION_SHOW_SELECT_TRAIN_AIR_NUMBER_DIALOG = "xy.action.show_select_train_air_number_dialog";

    /**
     * LINKER 权限请求键值
     */
    public static final String REQUEST_PERMISSION_TYPE = "permission_type";
    /**
     * Type and result travel as a pair, and the type is expected to be one of the PermissionType
     * codes 1001 to 1004.
     */
    public static final String REQUEST_PERMISSION_RESULT = "permission_result";

    public static final String DIALOG_SHOW_NOT_REMIND_CHECKBOX = "xy.dialog.show_not_remind_checkbox";
    /**
     * 1 and 0 are reused by the checkbox, the button and the position-choice codes with different
     * meanings, so read the value only under its own key.
     */
    public static final int DIALOG_NOT_REMIND_CHECKED = 1;
    public static final int DIALOG_NOT_REMIND_UNCHECKED = 0;
    public static final int DIALOG_CLICKED_POSITIVE_BUTTON = 1;
    public static final int DIALOG_CLICKED_NEGATIVE_BUTTON = 0;
    public static final int DIALOG_GOTO_MY_POSITION_TYPE_CANCEL = 0;
    public static final int DIALOG_GOTO_MY_POSITION_TYPE_AGREE = 1;

    /**
     * Linker 动画键值
     */
    public static final String ACTIVITY_ANIM_IN = "activity_anim_in";
    /**
     * Enter and exit animation keys are separate, so a caller can set either one alone.
     */
    public static final String ACTIVITY_ANIM_OUT = "activity_anim_out";
    public static final String FEATURE_DIALOG_ANIM = "duoqu_feature_dialog_anim";

    /**
     * Callback-name strings; the third one is a state key in snake case rather than an event name.
     */
    public static final String LINKER_SWITCH_CLICK = "onLinkerSwitchClick";
    public static final String LINKER_ADD_SERVICE_CLICK = "onLinkerAddServiceClick";
    public static final String LINKER_SWITCH_CHECKED = "linker_switch_checked";

    /**
     * Key under which the HwidType values are expected.
     */
    public static final String LINKER_GET_HWID_TYPE = "linkerGetHwidType";

    /**
     * 协议相关常量
     */
    public interface Agreement {
        /**
         * Deprecated members stay for compatibility; any new use draws a compiler deprecation
         * warning.
         */
        @Deprecated
        String BRANCH_ID_EMUI9 = "0";
        @Deprecated
        String BRANCH_ID_EMUI10 = "1";
        @Deprecated
        String BRANCH_ID_EMUI11 = "2";
        @Deprecated
        String BRANCH_ID_EMUI11_MERGE = "3";

        @Deprecated
        String COUNTRY_CODE = "cn";

        @Deprecated
        int AGREEMENT_USER = 211;
        @Deprecated
        int PRIVACY_SECRET = 10061;

        /**
         * The type values "user" and "privacy" are read under AGREEMENT_TYPE; the tip keys sit
         * beside them in this interface.
         */
        String AGREEMENT_TYPE_USER = "user";
        String AGREEMENT_TYPE_PRIVACY = "privacy";

        String AGREEMENT_TYPE = "agreement_type";

        String AGREEMENT_TIP_TIMES = "agreement_tip_times";
        String AGREEMENT_TIP_FQY = "agreement_tip_fqy";
    }

    /**
     * The version keys store the user and privacy agreement versions separately, so each can
     * change on its own.
     */
    public interface AgreementParams {
        String LINKER_AGREEMENT = "linker_agreement";
        String DORTAVIA_AGREEMENT = "dortavia_agreement";

        String VERSION_USER = "user_version";
        String VERSION_PRIVACY = "privacy_version";

        String LINKER_AGREEMENT_CHANGED = "LINKER_AGREEMENT_CHANGED";
    }

    // 连接pow服务的JobService ID
    public interface JobServiceId {
        /**
         * Used as a JobScheduler job ID, it must not clash with the app's other jobs, since
         * scheduling with an ID already in use replaces the earlier job.
         */
        int POW_CONNECT_JOB_ID = 112;
    }

    // PortalMenu 目标页面标识
    public interface TargetPage {
        /**
         * Pages are numbered from 1, whereas CornerMenuType below starts at 0.
         */
        int PAGE_PORTAL_MAIN = 1;
        int PAGE_COMPLAINT = 2;
        int PAGE_MSG_SETTING = 3;
        int PAGE_FEEDBACK = 4;
        int PAGE_MORE = 5;
    }

    /**
     * 角标菜单按钮code
     * 0：跳转至主页
     * 1：投诉
     * 2：拒收或接收IP消息
     */
    public interface CornerMenuType {
        int JUMP_TO_HOMEPAGE = 0;
        int COMPLAINT = 1;
        int REJECT_OR_RECEIVE_IP_MSG = 2;
    }

    /**
     * Keys for statistic records; the values in StatisticsValue below fill SOURCE.
     */
    public interface StatisticsKey {
        String SOURCE = "source";
        String PORT_NUM = "portNum";
        String CLICK_PARAM = "status";
    }

    public interface StatisticsValue {
        String SOURCE_XIAOYUAN = "xiaoyuan";
        String SOURCE_DEFAULT = "default";
        String SOURCE_A2P = "a2p";
    }

    /**
     * Event types 100 and 101 each come with a bundle key, and the STATISTIC_ keys describe one
     * statistic record.
     */
    public interface Linker2Xy {
        /**
         * Action - Linker do 回调Action
         */
        String XY_ACTION_ENTER_COMPOSE_ACTIVITY = "xy.action_enter_compose_activity";

        /**
         * type - Linker event 事件
         */
        int TYPE_SUPPORT_STATISTIC = 100;
        // Key - isSupportStatistic
        String KEY_SUPPORT_STATISTIC = "isSupportStatistic";

        int TYPE_GET_DOMAIND = 101;
        // Key - getDomain
        String KEY_GET_DOMAINID = "getDomain";

        /**
         * 统计参数
         */
        // Key - 统计动作类型
        String STATISTIC_ACTION_TYPE = "type_a2p";
        // Key - 事件发生标识
        String STATISTIC_KEY_EVENT = "event";
        // Key - elog事件详情
        String STATISTIC_KEY_DETAIL = "event_detail";
        // Key - 用户手机号
        String PHONE_NUM = "phoneNum";
        // Key - 版本号
        String STATISTIC_KEY_VERSION = "version";
    }

    public interface GrsUrlType {
        /**
         * Currently the only URL type, with value 1.
         */
        int TYPE_OPS = 1;
    }

    /**
     * MSG_ID has the same text as INTENT_EXTRA_PARAMETER_MSG_ID, and MSG_ADDRESS the same as
     * KEY_ADDRESS_PARAM.
     */
    public interface IpMsgColumn {
        String MSG_ID = "msgId";
        String MSG_ADDRESS = "address";
        String MSG_BODY = "msgBody";
    }

    /**
     * 消息通道类型： TYPE_SMS：普通短信消息， TYPE_A2P_WITH_PORT：有端口A2P消息
     * TYPE_A2P_NO_PORT：无端口A2P消息
     */
    public interface ChannelType {
        /**
         * Values are 0, 11 and 12 with a gap in between, so ordering or range checks do not work;
         * compare exact values, as isA2PChannel does.
         */
        int TYPE_SMS = 0;
        int TYPE_A2P_WITH_PORT = 11;
        int TYPE_A2P_NO_PORT = 12;
    }

    /**
     * LINKER 行为事件类型
     */
    public interface BehaviorEventType {
        /**
         * Event types run 10001 to 10005, far from the PermissionType codes 1001 to 1004, so the
         * two cannot be mistaken for each other.
         */
        int ENTER_CONVERSATION_LIST = 10001;
        int ENTER_CONVERSATION = 10002;
        int RECEIVED_MESSAGE = 10003;
        int PERMISSION_REQUEST_END = 10004;
        int POWER_CONNECTED = 10005;
    }

    public interface PermissionType {
        int PERMISSION_SMS = 1001;
        int PERMISSION_EXTERNAL_STORAGE = 1002;
        int PERMISSION_CONTACT = 1003;
        int PERMISSION_PHONE_STATE = 1004;
    }

    /**
     * Returns true only for 11 or 12. For example, 11 gives true and 0 (TYPE_SMS) gives false, as
     * does any value outside ChannelType.
     */
    public static boolean isA2PChannel(int channelType) {
        return ChannelType.TYPE_A2P_WITH_PORT == channelType
                || ChannelType.TYPE_A2P_NO_PORT == channelType;
    }

    public interface SmsParamsKeyType {
        /**
         * Numbered 1 to 5 with no zero, so 0 can never match a key type.
         */
        int KEY_TYPE_SWITCH = 1;
        int KEY_GUIDE_TIP_TIMES = 2;
        int KEY_TIP_LAST_SHOW_DATE = 3;
        int KEY_AGREEMENT_PARAMS = 4;
        int KEY_AGREEMENT_INIT_DONE = 5;
    }

    /**
     * Linker Provider向Linker传递数据时，状态码
     */
    public interface Provider2Linker {
        /**
         * 0 means normal and 1 means error, and the two bundle keys carry the payload.
         */
        int STATE_NORMAL = 0;
        int STATE_ERROR = 1;
        String BUNDLE_KEY_RETST = "app_retst";
        String BUNDLE_KEY_INSTALL = "app_install";
    }

    /**
     * CHILD is 0; a single value 1 covers both the adult and the logged-out states.
     */
    public interface HwidType {
        int CHILD = 0;
        int ADULT_OR_LOGOUT = 1;
    }
}
