/*
 * Holds shared values for the smart messaging feature: exact string keys, small integer codes
 * grouped by name prefix, and package and class names partly built from GtaPkgNameConstant. The
 * class holds no state; every member is a static final value read by other classes. The same
 * number recurs across groups, with 1 used by many constants, so a code only has meaning alongside
 * the group it came from.
 */
package com.dortavia.util;

import com.hihonor.android.app.GtaPkgNameConstant;

public class DortaViaConstant {
    public static final String ACTION_RECHECK_PERMISSIONS = "honor.intent.action.REQUEST_PERMISSIONS";
    public static final int EXTEND_CONFIG_PARSE_MSG = 1;
    /**
     * Slot indices are zero-based: FIRST_SIM_INDEX is 0 and SECOND_SIM_INDEX below is 1.
     */
    public static final int FIRST_SIM_INDEX = 0;
    /**
     * String keys match exactly and case-sensitively, so the value, not the constant name, is what
     * the other side must use; for example KEY_HN_PARSE_TIME reads and writes "hwParseTime".
     */
    public static final String KEY_BODY = "body";
    public static final String KEY_FROM = "from";
    public static final String KEY_HN_PARSE_TIME = "hwParseTime";
    public static final String KEY_IS_OVERSEA_SIM = "isOverseaSim";
    public static final String KEY_SIM_INDEX = "simIndex";
    public static final String KEY_VC_NO_LENGHT_LIMIT = "VC_NO_LENGHT_LIMIT";
    public static final String PKG_SYSTEM_MANAGER = "com.hihonor.systemmanager";
    public static final String RCS_VIDEO_DOWNLOAD_INFO = "RCS_VIDEO_DOWNLOAD_INFO";
    public static final int RECHECK_REJECT_PERMISSIONS_REQUEST_CODE = 2;
    public static final int SECOND_SIM_INDEX = 1;
    /**
     * The constant name and its value differ; the key actually used is "SMART_ALGORITHM_PVER".
     */
    public static final String DORTAVIA_ALGORITHM_PVER = "SMART_ALGORITHM_PVER";
    public static final short SMART_SMS_SHOW_MENU_IN_CONVERSATION = (short) 2;
    public static final short SMART_SMS_SHOW_MENU_NEW_CONVERSATION = (short) 1;
    public static final String SUPPORT_NETWORK_TYPE = "SUPPORT_NETWORK_TYPE";
    /**
     * Log tag that DortaViaObservable passes to CspLog, so changing it changes how those log lines
     * are filtered.
     */
    public static final String TAG = "xiaoyuan";
    /**
     * Aliases EnvUtils.TAG, so A2P logging follows whatever that class defines, not TAG above.
     */
    public static final String TAG_A2P_MESSAGE = EnvUtils.TAG;
    public static final String VIDEO_DRAWABLE_CACHE_KEY = "video_drawable_cache_key";
    /**
     * Package-private. Entries mix two- and three-digit prefixes, such as "13" and "198", so a
     * match must compare each entry as a prefix of its own length.
     */
    static final String[] CHINESE_MOBILE_PHONE_NUMBER_PREFIX_ARR = new String[]{"13", "14", "15", "166", "17", "18", "198", "199"};
    /**
     * One-element array, in the String[] shape that permission check and request APIs take.
     */
    static final String[] PERMISSION_LOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Evaluates to "true"; an equals check against it accepts Boolean.toString output but not
     * "TRUE".
     */
    public static final String VALUE_TRUE = Boolean.TRUE.toString();
    /**
     * 8 h × 3,600,000 ms = 28,800,000 ms. It is declared long, so arithmetic with millisecond
     * timestamps stays long.
     */
    public static final long EIGHT_HOUR_MILLISECOND = 28800000;
    /**
     * This is a string, so compare it with equals; it is unrelated to URL_TYPE_UNKNOW, which is
     * the int -2.
     */
    public static final String ACTION_PARSE = "-2";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CURRENT_TIME = "currentTime";
    public static final String KEY_DATE_TYPE = "dateType";
    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_NOTIFY_ID = "notify_id";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_SMS_CENTER_NUM = "smsCenterNum";
    public static final String KEY_THREAD_ID = "thread_id";
    public static final String KEY_ALG_PRED_ENABLE = "ALG_PRED_ENABLE";
    public static final String KEY_ALG_PREDCARD_ENABLE = "ALG_PREDCARD_ENABLE";
    public static final String DORTAVIA_BUBBLE = "dortavia_bubble";
    public static final String DORTAVIA_BUBBLE_DIVIDER = "dortavia_bubble_divider";
    public static final String DORTAVIA_ENHANCE = "dortavia_enhance";
    public static final String DORTAVIA_FEEDBACK = "dortavia_feedback";
    public static final String DORTAVIA_MAIN_SWITCH = "dortavia_main_switch";
    public static final String DORTAVIA_MORE = "dortavia_more";
    public static final String DORTAVIA_SIMPLE_MODE = "dortavia_simple_mode";
    public static final String DORTAVIA_UPDATE_TYPE = "dortavia_update_type";
    /**
     * Built by concatenation around GTA_PRODUCT_VENDOR_LOWER, so this name and the next two follow
     * that value: for a vendor string v this yields "com." + v + ".lives". The surrounding
     * parentheses do not change the result.
     */
    public static final String LIVES_APP_NAME = ("com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".lives");
    public static final String APP_MARKET = GtaPkgNameConstant.GTA_PACKAGE_NAME_APPMARKET;
    public static final String WEB_ACTIVITY = ("com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".linker.plugin.dortavia.ui.activity.web.WebActivity");
    /**
     * DortaViaSwitcher.init falls back to this name when the package named by its resource is not
     * installed.
     */
    public static final String SMART_SMS_PLUGIN_APK_PACKAGE_NAME = ("com." + GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER + ".hbm");
    public static final String SETTING_FILE_NAME = "bizport_setting";
    public static final String KEY_IS_SECRET = "isSecret";
    public static final String KEY_OPEN_TYPE = "openType";
    public static final String KEY_CHANNEL = "channel";
    public static final String PACKAGE_URI_PREFIX = "package:";
    public static final String DO_ACTION_ACTIVITY_PACKAGE = "cn.com.xy.sms.sdk.ui.notification.DoActionActivity";
    /**
     * Same literal as IP_SERVICE_CENTER below, so either constant matches the same service-center
     * value.
     */
    public static final String A2P_MSG_SERVICE_CENTER_TYPE = "ipmessage.a2p";
    public static final String GAODE_PACKAGE = "com.autonavi.minimap";
    public static final String HONOR_APP_MARKET = "com.hihonor.appmarket";
    public static final String MESSAGE_IP_MSG_ENABLED = "intelligent_message_ip_msg_enabled";
    public static final String IP_SERVICE_CENTER = "ipmessage.a2p";
    /**
     * "IP" and "IP-S" differ only by a suffix, so startsWith("IP") accepts both, while equals
     * tells them apart.
     */
    public static final String MSG_TYPE_A2P = "IP";
    public static final String MSG_TYPE_A2P_SIMPLE = "IP-S";
    public static final String KEY_SPAN_ARRAY = "spanArray";
    public static final String KEY_SPAN_START = "spanStart";
    public static final String KEY_SPAN_END = "spanEnd";
    public static final String KEY_BOTTOM_MENU = "bottom_menu";
    public static final String KEY_SPAN_TYPE = "spanType";
    public static final String KEY_DISABLE_COMMERCIALIZE_BTN = "disableCommercializeBtn";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_PHONE_NUM = "phoneNum";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_IS_CLICKABLE = "isClickAble";
    public static final String KEY_DEEP_LINK = "deeplink";
    public static final String KEY_MENU_NAME = "menuName";
    public static final String KEY_SPAN_URL = "spanUrl";
    public static final String KEY_CHILDMODE_STATUS = "childmode_status";
    public static final String KEY_SUGGEST_MENU = "suggest_menu";
    public static final String KEY_A2P_MSG_TYPE = "msgType";
    public static final String KEY_A2P_MSG_BODY = "msgBody";
    public static final String KEY_UNDER_LINE = "under_line";
    public static final String KEY_NORMAL_COLOR = "normal_color";
    public static final String KEY_PRESSED_COLOR = "pressed_color";
    public static final String TED_UNDERLINE_ACTION = "ted.underline.action";
    public static final String KEY_TEXTVIEW = "textView";
    public static final String KEY_REF_BASEVALUE = "ref_basevalue";
    public static final String KEY_SENDER_NAME = "sender_name";
    public static final String KEY_ALLOW_PERSONAL_MSG = "ALLOW_PERSONAL_MSG";
    public static final String KEY_SUPPORT_WELINK = "supportWeLink";
    public static final String KEY_HW_MEETING_WRAP = "HW_MEETING_WRAP";
    /**
     * Regex form: the escaped plus lets this serve as a pattern for replaceAll or split, whereas
     * "+86" used as a pattern throws PatternSyntaxException because the leading plus has nothing
     * to repeat. For example, "+8613800000000".replaceAll(PHONE_FILED, "") yields "13800000000".
     */
    public static final String PHONE_FILED = "\\+86";
    /**
     * Plain literals for startsWith or equals, not for regex use.
     */
    public static final String PHONE_FONT_86 = "86";
    public static final String PHONE_FONT_0086 = "0086";
    public static final String PHONE_FILED_86 = "+86";
    /**
     * PHONE_FILED_179110 begins with "17911", so a startsWith check against PHONE_FILED_17911 also
     * accepts a number starting 179110. A check that must tell them apart has to test the longer
     * string first.
     */
    public static final String PHONE_FILED_10193 = "10193";
    public static final String PHONE_FILED_17908 = "17908";
    public static final String PHONE_FILED_17909 = "17909";
    public static final String PHONE_FILED_12593 = "12593";
    public static final String PHONE_FILED_179110 = "179110";
    public static final String PHONE_FILED_17911 = "17911";
    public static final String PHONE_FILED_17951 = "17951";
    public static final int TYPE_CANCEL = 0;
    public static final int TYPE_AGREE = 1;
    public static final String ADDRESS = "address";
    public static final int FEATURE_TYPE_ADDRESS = 4;
    /**
     * CONNECTED is 0 and the GET_* codes run from 1 to 4, so all five are distinct and can share
     * one switch.
     */
    public static final int CONNECTED = 0;
    public static final int GET_PHONE_NUMBER = 1;
    public static final int GET_SIM_SERIAL_NUMBER = 2;
    public static final int GET_SUBSCRIBER_ID = 3;
    public static final int GET_SMS_CENTER = 4;
    /**
     * View slots run from 0 through 16 with no gaps, seventeen in all; a new slot taking 17 keeps
     * the run contiguous.
     */
    public static final int ID_VIEW_SMS_VIEW_SUPER_PARENT = 0;
    public static final int ID_VIEW_MESSAGE_BLOCK_SUPER = 1;
    public static final int ID_VIEW_MESSAGE_BLOCK = 2;
    public static final int ID_VIEW_CONTENT_TEXT_VIEW = 3;
    public static final int ID_VIEW_URLPREVIEW_GROUP = 4;
    public static final int ID_VIEW_URLPREVIEW_DIVIDE_LINE = 5;
    public static final int ID_VIEW_SIMPLE_BUBBLE_GROUP = 6;
    public static final int ID_VIEW_DATE = 7;
    public static final int ID_VIEW_SUBSCRIPTION_NETWORK_TYPE = 8;
    public static final int ID_VIEW_LOCKED_INDICATOR = 9;
    public static final int ID_VIEW_SWITCH_CARD_STUB = 10;
    public static final int ID_VIEW_CARD_VIEW_STUB = 11;
    public static final int ID_VIEW_RCS_URL_PROGRESS_LAYOUT = 12;
    public static final int ID_VIEW_RCS_URL_PROGRESSBAR = 13;
    public static final int ID_VIEW_RCS_URL_PROGRESS_HINT = 14;
    public static final int ID_VIEW_RCS_URL_PROGRESS_DELETE = 15;
    public static final int ID_VIEW_BOTTOM_STATUS_VIEW = 16;
    /**
     * The two named outcomes are non-negative (risk 0, safe 1) and the other two are negative
     * (unofficial -1, unknown -2), so type >= 0 separates them.
     */
    public static final int URL_TYPE_RISK = 0;
    public static final int URL_TYPE_SAFE = 1;
    public static final int URL_TYPE_UNOFFICIAL = -1;
    public static final int URL_TYPE_UNKNOW = -2;
    /**
     * Shares the value 1000 with REGEOCODE_SUCCESSFUL, so the two cannot be told apart by value
     * alone.
     */
    public static final int LISTVIEW_SCROLL_TYPE_SCROLL = 1000;
    public static final String CONTACT_NAME = "contact_name";
    public static final String UNIQUE_KEY = "unique_key";
    public static final String FILE_UNIQUE_KEY = "file_unique_key";
    public static final String CONTACT_TYPE = "contact_type";
    public static final String FILE_PATH = "file_path";
    public static final String DOWNLOAD_URL = "download_url";
    public static final String DOWNLOAD_PROGRESS = "progress";
    public static final byte CONTCAT_TYPE_FRIEND = 0;
    public static final byte CONTCAT_TYPE_UNKNOW = 1;
    public static final byte CONTCAT_TYPE_HARASS = 2;
    public static final String DOWNLOAD_VIDEO_MODE = "clear_mode";
    public static final int OPEN_TYPE_HIDDEN_BUTTON_IF_NOT_INSTALLED = 0;
    public static final int OPEN_TYPE_DOWNLOAD_BY_URL = 1;
    public static final int OPEN_TYPE_DOWNLOAD_BY_MARKET = 2;
    /**
     * SDK_DOACTION_ERROR is negative, so it never equals either event code, 0 or 100.
     */
    public static final int SDK_EVENT_INIT_COMPLETE = 0;
    public static final int SDK_EVENT_SMART_ARCHIVE_PREFIX_CHANGED = 100;
    public static final int SDK_DOACTION_ERROR = -1;
    /**
     * View ids (1, 2) and edit-layout events (1, 2, 3) overlap, so a value only means something
     * within the group it was passed as. The data-state codes run from 11 to 15, clear of both.
     */
    public static final short SMART_SMS_DUOQU_VIEW_MENU_STUB = 1;
    public static final short SMART_SMS_DUOQU_VIEW_BUTTON_MENU = 2;
    public static final short SMART_SMS_DUOQU_EVENT_HIDE_EDIT_LAYOUT = 1;
    public static final short SMART_SMS_DUOQU_EVENT_HIDE_EDIT_LAYOUT_FIRST_IN = 2;
    public static final short SMART_SMS_DUOQU_EVENT_SHOW_EDIT_LAYOUT_WITHOUT_ANIMATION = 3;
    public static final short SMART_SMS_DUOQU_NO_INIT = 11;
    public static final short SMART_SMS_DUOQU_INITING_DATA = 12;
    public static final short SMART_SMS_DUOQU_HAS_DATA = 13;
    public static final short SMART_SMS_DUOQU_QUERY_DATA_NO_NET = 14;
    public static final short SMART_SMS_DUOQU_QUERY_DATA_NO_DATA = 15;

    /**
     * UPDATE_TYPE_WALAN further down is also 1, the same as UPDATE_TYPE_DEFAULT, so a switch
     * cannot list both as separate cases.
     */
    public static final int UPDATE_TYPE_CLOSE = 0;
    public static final int UPDATE_TYPE_DEFAULT = 1;
    public static final int UPDATE_TYPE_ALL_NETWORKS = 2;

    public static final int SHOW_MODE_DEFAULT = 0;
    public static final int SHOW_MODE_TEXT = 1;
    public static final int SHOW_MODE_CARD = 2;


    public static final int REGEOCODE_SUCCESSFUL = 1000;
    public static final int A2P_TIPS_MAX_TIMES = 1;
    public static final int UPDATE_TYPE_WALAN = 1;
    /**
     * 30 days × 86,400,000 ms = 2,592,000,000 ms. That exceeds the int maximum of 2,147,483,647,
     * so the literal needs the L suffix to compile.
     */
    public static final long MONTH = 2592000000L;

    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";

    public static final String AREA = "area";
    /**
     * Both are strings, so compare them with equals; "-1" and "0" are the only agreement states
     * defined here.
     */
    public static final String AGREEMENT_VERSION_NOT_EXIST = "-1";
    public static final String AGREEMENT_DISAGREED = "0";
}
