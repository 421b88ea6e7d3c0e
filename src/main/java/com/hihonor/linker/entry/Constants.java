/*
 * Holds the linker entry layer's shared keys and codes as compile-time constants: action and key
 * strings, and integer event, state, permission, page and type codes. Related codes are grouped
 * into nested interfaces, whose fields Java makes implicitly public static final. Every field is a
 * primitive or string literal, so the compiler copies its value into each caller, and a changed
 * value reaches callers only once they are rebuilt. The class holds no state. Its one method,
 * isA2PChannel, tests a channel code against the two A2P values in ChannelType.
 */
package com.hihonor.linker.entry;

/**
 * Constants
 */
public final class Constants {
    /**
     * Sdk Event : Init Complete
     */
    public static final int SDK_EVENT_INIT_COMPLETE = 0;

    /**
     * Sdk Event : Smart Sms Unload
     */
    public static final int SDK_EVENT_SMART_SMS_UNLOAD = 1000;

    /**
     * whether dark style is suggested
     */
    public static final String ACTION_DATA_HW_IS_SUGGEST_DARK_STYLE = "xy.action.data.hw_is_suggest_dark_style";

    /**
     * title primary dark color
     */
    public static final String ACTION_DATA_HW_TITLE_COLOR_PRIMARY_DARK = "xy.action.data.hw_title_color_primary_dark";

    /**
     * intetact specificly contact screen
     */
    public static final String ACTION_DATA_HW_CONTACTS_OPEN_TYPE = "xy.action.data.hw_contacts_open_type";

    /**
     * intetact specificy contacts Vcard,return:xy
     */
    public static final String RESULT_ACTION_DATA_HW_CONTACTS_VCARD = "xy.result.data.hw_contacts_show_vcard";

    /**
     * intetact specificy contacts DOwnload Vcard:return:xy
     */
    public static final String RESULT_ACTION_DATA_HW_CONTACTS_DOWNLOAD = "xy.result.data.hw_contacts_download_vcf";

    /**
     * default application name
     */
    public static final String ACTION_DATA_HW_DEFAULT_APPLICATION_NAME = "xy.action.data.hw_def_app_name";

    /**
     * Get android application which default catch resolveActivity
     */
    public static final String ACTION_DATA_HW_RESOLVER_ACTIVITY_PACKAGE_NAME = "xy.action.data.hw_resolver_activity_package_name";

    /**
     * Matches the information of telephone and public number and public number return
     */
    public static final String ACTION_DATA_HW_PUB_INFO_GET_NAME = "xy.action.data.hw_pub_info_get_name_by_phone_num";

    /**
     * Acquiring name or title
     */
    public static final String ACTION_DATA_HW_PUB_INFO_GET_OTHER_TITLE = "xy.action.data.hw_pub_info_get_other_title";

    /**
     * whether the app has location permissions
     */
    public static final String ACTION_DATA_HW_APP_HSA_LOCATION_PERMISSIONS = "xy.action.data.hw_app_has_location_permissions";

    /**
     * recheck permissions the user rejected
     */
    public static final String ACTION_DATA_HW_RE_CHECK_USER_REJECT_PERMISSIONS = "xy.action.data.hw_recheck_user_reject_permissions";

    /**
     * recheck user param
     */
    public static final String ACTION_RE_CHECK_USER_PARAM_PERMISSIONS = "xy.action.param.permissions";

    /**
     * get attachment height
     */
    public static final String ACTION_DATA_HW_CELL_HEIGHT = "xy.action.data.hw_cell_height";

    /**
     * get attachment width
     */
    public static final String ACTION_DATA_HW_CELL_WIDTH = "xy.action.data.hw_cell_width";

    /**
     * return result type: rcs layout
     */
    public static final String ACTION_YPE_HW_RCS_LAYOUT = "rcs_layout";

    /**
     * return result type :check the picture of selections status of the list
     */
    public static final String ACTION_TYPE_HW_CHECK_BOX_WIDTH = "rcs_check_box_widht";

    /**
     * return result type: voice
     */
    public static final String ACTION_TYPE_HW_VOICE = "rcs_voice";

    /**
     * return result type: video
     */
    public static final String ACTION_TYPE_HW_VIDEO = "rcs_video";

    /**
     * return result type: picture
     */
    public static final String ACTION_TYPE_HW_PIC = "rcs_pic";

    /**
     * return result type：mime type
     */
    public static final String ACTION_TYPE_HW_MIME_TYPE = "mime_type";

    /**
     * open type: browser
     */
    public static final String OPEN_TYPE_HW_BROWSER = "hw.open.type_browser";

    /**
     * forward to message App ComospeActivity Intent Action
     */
    public static final String ACTION_FORWARD_TO_COMPOSEMESSAGE = "xy.action.forward_tocomposemessage";

    /**
     * The literal is the key that writers and readers share, and it keeps the spelling "cmplete"
     * used in the name. Editing it here changes that key for every caller compiled against it.
     */
    public static final String FINIST_ACTIVITY_WHEN_DOWNLOAD_CMPLETE =
            "finish_activity_when_download_cmplete";

    public static final String LINKER_GET_HWID_TYPE = "linkerGetHwidType";

    public static final String LINKER_ENHANCE = "linker_enhance";

    public static final String LINKER_SMART_MESSAGE_ENHANCE = "linker_smart_message_enhance";

    /**
     * Unlike its neighbours, this value does not repeat the constant's name. Search for the
     * literal itself when tracing where it is read. It shares the "dortavia_" prefix with
     * AgreementParams.DORTAVIA_AGREEMENT.
     */
    public static final String SMART_SMS_ENHANCE = "dortavia_enhance";

    public static final String LINKER_AGREEMENT_PARAMS = "linker_agreement_params";

    public static final String LINKER_SWITCH_CHECKED = "linker_switch_checked";

    /**
     * This value and the next are camelCase ("onLinkerAddServiceClick", "onLinkerSwitchClick"),
     * while the nearby keys are snake_case. Match them exactly, since a change of case makes a
     * different string.
     */
    public static final String LINKER_ADD_SERVICE_CLICK = "onLinkerAddServiceClick";

    public static final String LINKER_SWITCH_CLICK = "onLinkerSwitchClick";

    /**
     * A lone negative status that lies outside the -1xx and -1xxx ranges used by the module state
     * codes further down.
     */
    public static final int ERROR_STATUS_CODE = -16;

    /**
     * This value is -999, while ERROR_CODE_UNSPECIFIED below is +999. They differ only in sign, so
     * compare with == against the named constant rather than by absolute value or by a negative
     * test.
     */
    public static final int ERROR_CODE_QUERY_NEW_NUM_RULES = -999;

    public static final int ERROR_CODE_UNSPECIFIED = 999;

    /**
     * The "a2p_" prefix groups these scene and type names. TYPE_BUBBLE_STYLE_CHANGE here is a
     * String, but TYPE_BUBBLE_STYLE_CHANGE_CONFIG near the end of the class is an int, so the two
     * are not interchangeable.
     */
    public static final String SCENE_A2P_CARD_CLICK_EVENT = "a2p_card_click_event";

    public static final String TYPE_BUBBLE_STYLE_CHANGE = "a2p_bubble_style_change";

    public static final String TYPE_BUBBLE_STYLE_CHANGE_MODE = "a2p_bubble_style_change_mode";

    public static final String TYPE_ADD_SERVICE_FEATURE = "a2p_add_service_feature";

    public static final String TYPE_STATISTIC_SMS = "a2p_sms_statistic";

    /**
     * This value and the two after it repeat their constant names in upper case, unlike the
     * lower-case "xy." keys around them.
     */
    public static final String TYPE_GET_SMS_URL = "TYPE_GET_SMS_URL";

    public static final String TYPE_GET_ADDRESS_POS = "TYPE_GET_ADDRESS_POS";

    public static final String TYPE_GET_ACTUAL_TIME_EDIT_STATUS = "TYPE_GET_ACTUAL_TIME_EDIT_STATUS";

    /**
     * This is one of the dialog text keys: positive, negative, checkbox and content variants for
     * the near-by-point and user-auth dialogs. All of them carry the "xy." prefix and differ only
     * in the segment after it.
     */
    public static final String TYPE_NEAR_BY_POINT_POSITIVE_BTN_TEXT = "xy.near_by_point_dialog_positive_btn_text";

    public static final String TYPE_NEAR_BY_POINT_NEGATIVE_BTN_TEXT = "xy.near_by_point_dialog_negative_btn_text";

    public static final String TYPE_USER_AUTH_POSITIVE_BTN_TEXT = "xy.user_auth_dialog_positive_btn_text";

    public static final String TYPE_USER_AUTH_NEGATIVE_BTN_TEXT = "xy.user_auth_dialog_negative_btn_text";

    public static final String TYPE_USER_AUTH_CHECKBOX_TEXT = "xy.user_auth_dialog_checkbox_text";

    public static final String TYPE_NEAR_BY_POINT_CONTENT_TEXT = "xy.near_by_point_dialog_content_text";

    public static final String TYPE_USER_AUTH_CONTENT_TEXT = "xy.user_auth_dialog_content_text";

    public static final String TYPE_WEB_FRAGMENT_HEADER_BACK_IMAGEVIEW_SRC = "xy.header_img_src";

    public static final String TYPE_WEB_FRAGMENT_HEADER_VIEW_BACKGROUND = "xy.header_view_bg";

    /**
     * The name is spelled WIDHT. Reference it as written, since the compiler only knows that
     * spelling.
     */
    public static final String ACTION_SMS_URL_VIEW_WIDHT = "xy.sms.url.rcs_width";

    public static final String ACTION_SMS_URL_IS_RCS_FLAG = "xy.sms.url.rcs_flag";

    public static final String KEY_MSG_CHANNEL_TYPE = "channelType";

    public static final String KEY_MSG_HAVE_READ_ACTION = "xy.action.msg_have_read";

    /**
     * url download status broadcast action
     */
    public static final String ACTION_RCS_URL_DOWNLOAD_DIALOG = "xy.rcs.action.download_dialog";

    /**
     * save contact broadcast action
     */
    public static final String ACTION_RCS_URL_SAVE_CONTACTS = "xy.rcs.action.save_contacts";

    /**
     * update download total and current progress broadcast action
     */
    public static final String ACTION_RCS_URL_UPDATE_PROGRESS = "xy.rcs.action.update_progress";

    /**
     * remove download broadcast action
     */
    public static final String ACTION_RCS_URL_REMOVE_DOWNLOAD = "xy.rcs.action.remove_download";

    /**
     * open video download page broadcast action
     */
    public static final String ACTION_RCS_URL_OPEN_VIDEO_DOWNLOAD_PAGE = "xy.rcs.action.open_video_download_page";

    /**
     * open video page broadcast action
     */
    public static final String ACTION_RCS_URL_OPEN_VIDEO_PAGE = "xy.rcs.action.open_video_page";

    /**
     * open file broadcast action
     */
    public static final String ACTION_RCS_URL_OPEN_FILE = "xy.rcs.action.open_file";

    /**
     * open map broadcast action
     */
    public static final String ACTION_RCS_URL_OPEN_MAP = "xy.rcs.action.open_map";

    /**
     * loader url bitmap broadcast action
     */
    public static final String ACTION_RCS_URL_LOADER_BITMAP = "xy.rcs.action.loader_bitmap";

    /**
     * loaded url bitmap broadcast callback action
     */
    public static final String CALLBACK_RCS_URL_LOADED_BITMAP = "xy.rcs.callback_loaded_bitmap";

    /**
     * url downloaded progress status
     */
    public static final String CALLBACK_RCS_URL_DOWNLOADING = "xy.rcs.callback.downloading";

    /**
     * url downloaded complete status
     */
    public static final String CALLBACK_RCS_URL_DOWNLOADED = "xy.rcs.callback.downloaded";

    /**
     * remove download status
     */
    public static final String CALLBACK_RCS_URL_REMOVE_DOWNLOAD = "xy.rcs.callback.remove_download";

    /**
     * normal download file or open file(pdf or doc an so on) status
     */
    public static final String CALLBACK_RCS_URL_OPEN_FILE_FLAG = "xy.rcs.callback.open_file_flag";

    public static final String ACTION_WEB_VIEW_SHOW_PROMPT = "xy.web.view.hw_show_prompt";

    /**
     * These are bare, unprefixed parameter keys. "address" equals IpMsgColumn.MSG_ADDRESS, so if
     * both kinds of data go into one Bundle or map under that key, the later put replaces the
     * earlier.
     */
    public static final String KEY_PHONE_PARAM = "phone";

    public static final String KEY_SDK_DOACTION_CLASS_NAME = "sdkDoActionName";

    public static final String KEY_ADDRESS_PARAM = "address";

    public static final String KEY_LATITUDE_PARAM = "locationLatitude";

    public static final String KEY_LONGITUDE_PARAM = "locationLongitude";

    public static final String KEY_TITLE_PARAM = "title";

    public static final String KEY_ORG_PHONE_NUM = "orgPhoneNum";

    public static final String KEY_EXTEND_PARAM = "extend";

    /**
     * "threadId" here is a different key from INTENT_EXTRA_PARAMETER_THREAD_ID ("thread_id") and
     * ACTION_SEND_SMS_MESSAGE_PARAM_THREADID. Choose the constant that matches the side which
     * reads the value.
     */
    public static final String KEY_THREAD_ID_PARAM = "threadId";

    public static final String KEY_MENU_NAME_PARAM = "menuName";

    public static final String KEY_FEATURE_DATA_PARAM = "dataJson";

    /**
     * Intent Extra 's Parameter KEY
     */
    public static final String INTENT_EXTRA_PARAMETER_NOITY_ID = "notify_id";

    /**
     * Extra names mix snake_case ("thread_id", "action_type") with camelCase ("simIndex", "msgId",
     * "hwParseTime"). Copy the constant rather than retyping the literal.
     */
    public static final String INTENT_EXTRA_PARAMETER_THREAD_ID = "thread_id";

    public static final String INTENT_EXTRA_PARAMETER_SIM_INDEX = "simIndex";

    public static final String INTENT_EXTRA_PARAMETER_ACTION_TYPE = "action_type";

    public static final String INTENT_EXTRA_PARAMETER_ACTION_DATA = "action_data";

    /**
     * "msgId" is also the value of IpMsgColumn.MSG_ID, so the two constants name the same entry,
     * and a put with either one overwrites the other.
     */
    public static final String INTENT_EXTRA_PARAMETER_MSG_ID = "msgId";

    public static final String INTENT_EXTRA_PARAMETER_HW_PARSE_TIME = "hwParseTime";

    /**
     * This action comes with four parameter keys: phone number, SIM index, message body and thread
     * id. All four share the "xy.action.param." prefix, as does
     * ACTION_RE_CHECK_USER_PARAM_PERMISSIONS.
     */
    public static final String ACTION_SEND_SMS_MESSAGE = "xy.action.send_sms_message";

    public static final String ACTION_SEND_SMS_MESSAGE_PARAM_PHONENUM = "xy.action.param.phonenum";

    public static final String ACTION_SEND_SMS_MESSAGE_PARAM_SIMINDEX = "xy.action.param.simindex";

    public static final String ACTION_SEND_SMS_MESSAGE_PARAM_SMS = "xy.action.param.sms";

    public static final String ACTION_SEND_SMS_MESSAGE_PARAM_THREADID = "xy.action.param.threadid";

    public static final String ACTION_SSUP_IS_ENTERPRISE_SMS = "xy.action.is_enterprise_sms";

    public static final String ACTION_SSUP_SDKJAR_UPDATE_NOW = "xy.action.sdkjar_update_now";

    public static final String ACTION_SSUP_SIM_CHANGE = "xy.action.sim_change";

    public static final String ACTIVITY_ANIM_IN = "activity_anim_in";

    public static final String ACTIVITY_ANIM_OUT = "activity_anim_out";

    public static final String METHOD_PLUGIN_INIT = "init";

    /**
     * The four intent actions differ only in their final segment: web, notification broadcast,
     * normal and tran activity.
     */
    public static final String INTENT_ACTION_WEB_ACTIVITY = "xy.intent.action.to_web_activity";

    public static final String INTENT_ACTION_NOTICATION_BROADCAST = "xy.intent.action.to_notification_broadcast";

    public static final String INTENT_ACTION_NORMAL_ACTIVITY = "xy.intent.action.to_normal_activity";

    public static final String INTENT_ACTION_TRAN_ACTIVITY = "xy.intent.action.to_tran_activity";

    /**
     * Checkbox state is an int: 1 when checked and 0 when not. The goto-my-position pair reuses 1
     * for agree and 0 for cancel, the same numbers as DIALOG_CLICKED_POSITIVE_BUTTON and
     * DIALOG_CLICKED_NEGATIVE_BUTTON.
     */
    public static final int DIALOG_NOT_REMIND_CHECKED = 1;

    public static final int DIALOG_NOT_REMIND_UNCHECKED = 0;

    public static final int DIALOG_GOTO_MY_POSITION_TYPE_AGREE = 1;

    public static final int DIALOG_GOTO_MY_POSITION_TYPE_CANCEL = 0;

    /**
     * It 's an action which request Permission result
     */
    public static final String REQUEST_PERMISSION_RESULT = "permission_result";

    public static final String REQUEST_PERMISSION_TYPE = "permission_type";

    /**
     * Permission_request
     */
    public static final String PERMISSION_REQUEST_TARGET_KEY = "xy.permission.request_target_key";

    /**
     * This has the same value 1 as PERMISSION_REQUEST_NEAR_SITE. A switch cannot list both as case
     * labels, since Java rejects duplicate case constants, and a result carrying 1 matches either
     * name.
     */
    public static final int LOCATION_REQUIRED_PERMISSIONS_REQUEST_CODE = 1;

    public static final int PERMISSION_REQUEST_NEAR_SITE = 1;

    public static final int PERMISSION_REQUEST_FEATURE_DIALOG = 2;

    public static final int HANDLE_REPORT_RCS_WIDTH = 10;

    public static final String ACTION_HW_GOTO_PACKAGE_SETTING = "xy.action.hw_goto_package_setting";

    /**
     * Preference keys carry the "xy.sp." prefix, while the dialog flag below uses "xy.dialog.".
     * Keep these apart when adding keys to avoid clashes.
     */
    public static final String SP_LOCATION_PERMISSIONS_NOT_REMIND = "xy.sp.location_permissions_not_remind";

    public static final String SP_SEND_SMS_NO_REMIND = "xy.sp.sendsms_no_remind";

    public static final String DIALOG_SHOW_NOT_REMIND_CHECKBOX = "xy.dialog.show_not_remind_checkbox";

    public static final String ACTION_SHOW_SELECT_TRAIN_AIR_NUMBER_DIALOG = "xy.action.show_select_train_air_number_dialog";

    public static final String ACTION_SHOW_LOCATION_PERMISSIONS_PROMPT_DIALOG = "xy.action.show_location_permissions_prompt_dialog";

    public static final String FEATURE_DIALOG_ANIM = "duoqu_feature_dialog_anim";

    public static final String ACTION_TYPE_OPEN_IP_WEB = "open_ip_privacy_web";

    /**
     * This is 4, the same number as TYPE_ACTIVITY_NEARPOINT. The two belong to different key
     * spaces, so check which key a value was read from before comparing it.
     */
    public static final int FEATURE_TYPE_ADDRESS = 4;

    /**
     * activity type key
     */
    public static final String KEY_TYPE_ACTIVITY = "key_type_activity";

    /**
     * Values for the KEY_TYPE_ACTIVITY extra run from 1 to 6 without gaps. The fragment types at
     * the end of the class use 11 to 13, so the two sets do not overlap.
     */
    public static final int TYPE_ACTIVITY_FEATURE_DIALOG = 1;

    public static final int TYPE_ACTIVITY_WEB_ACTIVITY = 2;

    public static final int TYPE_ACTIVITY_NOTIFICATION = 3;

    public static final int TYPE_ACTIVITY_NEARPOINT = 4;

    public static final int TYPE_ACTIVITY_PERMISSION = 5;

    public static final int TYPE_ACTIVITY_A2P_SETTING = 6;

    public static final int DIALOG_CLICKED_NEGATIVE_BUTTON = 0;

    public static final int DIALOG_CLICKED_POSITIVE_BUTTON = 1;

    /**
     * module init state
     */
    public static final int STATE_CODE_OK = 0;

    /**
     * Together with STATE_CODE_OK these give the success states 0, 1 and 2. Most not-ready and
     * failure states below are negative. However, 1040, 1041, 4001 and the menu codes 200 to 202
     * are positive, so a test such as code >= 0 admits them too.
     */
    public static final int STATE_CODE_OK_UI_THREAD = 1;

    public static final int STATE_CODE_OK_BACK_THREAD = 2;


    /**
     * module not init state
     */
    public static final int STATE_CODE_NOT_INIT = -1;

    /**
     * hook bt process running state
     */
    public static final int STATE_CODE_NEED_BT_PROCESS = -2;

    /**
     * coexistent process limited state
     */
    public static final int STATE_CODE_PROCESS_LIMITED = -3;

    /**
     * min version limit state
     */
    public static final int STATE_CODE_PLUGIN_NEED_UPDATE = -4;

    /**
     * hr update check failed state
     */
    public static final int STATE_CODE_HR_NEED_UPDATE = -5;

    /**
     * param error
     */
    public static final int STATE_CODE_PARAM_ERROR = -5;

    /**
     * smscorner module state
     */
    public static final int STATE_CODE_BUBBLE_NO_BUBBLE_DATA = -101;

    /**
     * The module codes are -101, -102, -103 and -104. Each detail code below appends one digit to
     * its module code. For example, -102 becomes -1021, -1022 and -1023, and Java integer division
     * maps back: -1023 / 10 = -102.
     */
    public static final int STATE_CODE_SIMPLE_NO_SIMPLE_DATA = -102;

    public static final int STATE_CODE_URL_PREVIEW_ERROR = -103;

    public static final int STATE_CODE_FEATURE_DATA_ERROR = -104;

    public static final int STATE_CODE_BUBBLE_DATA_NEED_PARSE = -1011;

    public static final int STATE_CODE_BUBBLE_DATA_SCROLLING = -1012;

    public static final int STATE_CODE_BUBBLE_HAS_DATA = -1013;

    public static final int STATE_CODE_SIMPLE_DATA_NEED_PARSE = -1021;

    public static final int STATE_CODE_SIMPLE_DATA_SCROLLING = -1022;

    public static final int STATE_CODE_SIMPLE_VIEW_NULL = -1023;

    public static final int STATE_CODE_URL_PREVIEW_NEED_PARSE = -1031;

    public static final int STATE_CODE_URL_PREVIEW_SCROLLING = -1032;

    public static final int STATE_CODE_URL_PREVIEW_URL_EMPTY = -1033;

    public static final int STATE_CODE_URL_PREVIEW_PROGRESS = -1034;

    public static final int STATE_CODE_FEATURE_DATA_NEED_PARSE = -1041;

    public static final int STATE_CODE_FEATURE_DATA_NO_DATA = -1042;

    /**
     * The success codes 1040 and 1041 are positive, so 1041 / 10 gives 104 rather than the module
     * code -104. They sit beside the detail codes but break the sign pattern.
     */
    public static final int STATE_CODE_FEATURE_DATA_PARSE_SUCCESS = 1040;

    public static final int STATE_CODE_FEATURE_DATA_UPDATE_SUCCESS = 1041;

    /**
     * 4001 follows neither the module-digit pattern nor the negative convention.
     */
    public static final int STATE_CODE_LOGO_EMPTY = 4001;

    /**
     * -6 and -7 continue the -1 to -5 sequence of the init states. Note that -5 is already used
     * twice in that sequence.
     */
    public static final int STATE_CODE_IS_EDITING = -6;

    public static final int STATE_CODE_IS_SCROLL_FLING = -7;

    /**
     * menu state
     */
    public static final int STATE_CODE_SHOW_MENU = 200;

    /**
     * The menu codes are 200 (show), 201 (hide) and 202 (do action), while -201, the negated hide
     * code, means there is no menu data.
     */
    public static final int STATE_CODE_HIDE_MENU = 201;

    public static final int STATE_CODE_NO_MENU_DATA = -201;

    public static final int STATE_CODE_MENU_DOACTION = 202;

    /**
     * 目标页
     */
    public interface TargetPage {
        /**
         * Page codes run from 1 to 5 without gaps.
         */
        int PAGE_PORTAL_MAIN = 1;

        int PAGE_COMPLAINT = 2;

        int PAGE_MSG_SETTING = 3;

        int PAGE_FEEDBACK = 4;

        /**
         * 更多页
         */
        int PAGE_MORE = 5;
    }


    /**
     * 统计 Key 值
     */
    public interface StatisticsKey {

        /**
         * 点击参数
         */
        String CLICK_PARAM = "status";

        /**
         * 来源
         */
        String SOURCE = "source";

        /**
         * 端口号
         */
        String PORT_NUM = "portNum";
    }

    /**
     * 统计 Source 值
     */
    public interface StatisticsValue {

        /**
         * 默认
         */
        String SOURCE_DEFAULT = "default";

        /**
         * Like its siblings, the value is the lower-case form of the constant's suffix.
         */
        String SOURCE_XIAOYUAN = "xiaoyuan";

        /**
         * A2P 入口
         */
        String SOURCE_A2P = "a2p";
    }

    public interface Linker2Xy {
        String KEY_GET_DOMAINID = "getDomain";
        String KEY_SUPPORT_STATISTIC = "isSupportStatistic";
        String PHONE_NUM = "phoneNum";
        String STATISTIC_ACTION_TYPE = "type_a2p";
        String STATISTIC_KEY_DETAIL = "event_detail";
        String STATISTIC_KEY_EVENT = "event";
        String STATISTIC_KEY_VERSION = "version";
        /**
         * Each code sits next to its string key: TYPE_GET_DOMAIND (101) with KEY_GET_DOMAINID, and
         * TYPE_SUPPORT_STATISTIC (100) with KEY_SUPPORT_STATISTIC.
         */
        int TYPE_GET_DOMAIND = 101;
        int TYPE_SUPPORT_STATISTIC = 100;
        String XY_ACTION_ENTER_COMPOSE_ACTIVITY = "xy.action_enter_compose_activity";
    }

    public interface IpMsgColumn {
        String MSG_ID = "msgId";
        String MSG_ADDRESS = "address";
        String MSG_BODY = "msgBody";
    }

    public interface HwidType {
        /**
         * The value 1 covers both the adult and the logged-out case, so a 1 alone does not tell
         * those two apart. 0 means child.
         */
        int ADULT_OR_LOGOUT = 1;
        int CHILD = 0;
    }

    public interface GrsUrlType {
        /**
         * Only one URL type is defined in this group.
         */
        int TYPE_OPS = 1;
    }

    /**
     * Menu item codes run from 0 to 2, with 0 as the home-page jump.
     */
    public interface CornerMenuType {

        /**
         * 跳转首页
         */
        int JUMP_TO_HOMEPAGE = 0;

        /**
         * 投诉
         */
        int COMPLAINT = 1;

        /**
         * 拒收消息
         */
        int REJECT_OR_RECEIVE_IP_MSG = 2;
    }

    /**
     * isA2PChannel treats 11 and 12 as A2P. TYPE_SMS (0) and any other number are not A2P.
     */
    public interface ChannelType {
        /**
         * 传统短信
         */
        int TYPE_SMS = 0;

        /**
         * A2P 信息（有端口）
         */
        int TYPE_A2P_WITH_PORT = 11;

        /**
         * A2P 信息（无端口）
         */
        int TYPE_A2P_NO_PORT = 12;
    }

    public interface BehaviorEventType {
        /**
         * Behaviour event codes run consecutively from 10001 to 10004, far above the other int
         * ranges in this class.
         */
        int ENTER_CONVERSATION_LIST = 10001;
        int ENTER_CONVERSATION = 10002;
        int RECEIVED_MESSAGE = 10003;
        int PERMISSION_REQUEST_END = 10004;
    }

    public interface ReportEvent {
        String EVENT_ID = "eventId";
        String HAPPEN_TIME = "happenTime";
        String SCENE = "scene";
    }

    public interface AgreementParams {
        String DORTAVIA_AGREEMENT = "dortavia_agreement";

        String LINKER_AGREEMENT = "linker_agreement";

        /**
         * Unlike its lower-case siblings, this value is upper case, so it must be matched with
         * that exact case.
         */
        String LINKER_AGREEMENT_CHANGED = "LINKER_AGREEMENT_CHANGED";

        String VERSION_USER = "user_version";

        String VERSION_PRIVACY = "privacy_version";
    }

    public interface Agreement {
        String AGREEMENT_TYPE = "agreement_type";

        String AGREEMENT_TYPE_USER = "user";

        String AGREEMENT_TYPE_PRIVACY = "privacy";

        String AGREEMENT_TIP_TIMES = "agreement_tip_times";

        String AGREEMENT_TIP_FQY = "agreement_tip_fqy";
    }

    public interface Provider2Linker {
        String BUNDLE_KEY_INSTALL = "app_install";

        String BUNDLE_KEY_RETST = "app_retst";

        /**
         * Here 0 is normal and 1 is error, while in STATE_CODE_OK_UI_THREAD 1 is a success state.
         * What 1 means depends on which group it came from.
         */
        int STATE_NORMAL = 0;

        int STATE_ERROR = 1;
    }

    public interface PermissionType {
        /**
         * Permission types run from 1001 to 1004, separate from the REQUEST_PERMISSION and
         * request-code values above.
         */
        int PERMISSION_SMS = 1001;

        int PERMISSION_EXTERNAL_STORAGE = 1002;

        int PERMISSION_CONTACT = 1003;

        int PERMISSION_PHONE_STATE = 1004;
    }

    /**
     * The key types are numbered 1 to 5, with each type selecting which stored parameter is meant.
     */
    public interface SmsParamsKeyType {
        /**
         * Key_type:是否开启总开关
         */
        int KEY_TYPE_SWITCH = 1;
        /**
         * Key_type:气泡引导提示次数
         */
        int KEY_GUIDE_TIP_TIMES = 2;

        /**
         * Key_Type:提示最后一次显示的日期
         */
        int KEY_TIP_LAST_SHOW_DATE = 3;

        /**
         * Key_Type:协议相关参数
         */
        int KEY_AGREEMENT_PARAMS = 4;

        /**
         * Key_Type:首次初始化完成
         */
        int KEY_AGREEMENT_INIT_DONE = 5;
    }

    /**
     * Fragment types run from 11 to 13, clear of the activity types 1 to 6, so one int can carry
     * either without ambiguity.
     */
    public static final int TYPE_FRAGMENT_WEB = 11;

    public static final int TYPE_FRAGMENT_NEARPOINT = 12;

    public static final int TYPE_FRAGMENT_RCS_VIDEO_DOWNLOAG = 13;

    /**
     * Both are ten-digit codes below Integer.MAX_VALUE (2147483647), so they fit in an int. A code
     * above that limit would need a long.
     */
    public static final int TYPE_BUBBLE_STYLE_CHANGE_CONFIG = 1100030300;

    public static final int TYPE_ADD_SERVICE = 1101070340;

    /**
     * This returns true only for 11 or 12. isA2PChannel(11) and isA2PChannel(12) give true, while
     * isA2PChannel(0) (TYPE_SMS) and any unlisted value such as -1 give false. It reads only
     * constants, so it needs no context or setup.
     */
    public static boolean isA2PChannel(int channelType) {
        return ChannelType.TYPE_A2P_WITH_PORT == channelType || ChannelType.TYPE_A2P_NO_PORT == channelType;
    }
}
