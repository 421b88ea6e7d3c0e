/*
 * Maps integer keys, asked for through IResourcesUtil, to this app's Android resource ids, using
 * one lazily created singleton. The constructor fills two maps once. mResourcesMap links keys
 * directly to R.drawable, R.color, R.string and R.style ids. mAttrResourcesMap links keys to theme
 * attribute ids, which only an Activity theme can turn into resource ids. getResourceId checks the
 * direct map first, then the attribute map. It resolves attribute keys through
 * convertAttrResourceId and caches any non-zero result back into the direct map. Unknown keys give
 * 0 and a debug log line.
 */
package com.dortavia.util;

import android.content.Context;
import android.util.TypedValue;

import com.android.mms.MmsApp;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.stub.IResourcesUtil;
import com.hihonor.mms.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys are this class's own integer codes, grouped by numbering range: 4000xx strings, 104xxx
 * drawables, 5000xx attributes, 200xxx mostly colors, 1000000 plus an offset for A2P, and 6000xx
 * TED strings. Many keys in the init methods are plain literals with no named constant.
 */
public class ResourceImpl implements IResourcesUtil {
    /**
     * Static lock held by getInstance, so at most one ResourceImpl is built even when several
     * threads ask at once.
     */
    private static final Object INSTANCE_LOCK = new Object();

    //comm_string
    private static final int DUOQU_NUMBER_MARK_UNKNOWN = 400001;
    private static final int DUOQU_BACK_TO_INPUT_BAR = 400002;
    private static final int DUOQU_SECONDS_STR = 400003;

    //comm_sth
    private static final int DUOQU_MENU_LAYOUT_EXCHANGE = 104095;
    /**
     * Used by initCommonResources. DUOQU_MENU_LAYOUT_EXCHANGE above is used by
     * initBottomMenuResources instead.
     */
    private static final int DUOQU_ACTIONBAR_BACK_L = 104114;
    private static final int DUOQU_BUBBLE_613_CITY_MORE = 104115;
    private static final int DUOQU_BUBBLE_613_TRAINS_LINE = 104116;

    //comm_attr
    private static final int DUOQU_MENU_PADDING_START_ANDROIDQ = 500001;
    /**
     * Together with DUOQU_MENU_PADDING_START_ANDROIDQ, these keys go only into mAttrResourcesMap.
     * Their resource id is therefore resolved from the current Activity theme on first lookup, not
     * fixed at construction.
     */
    private static final int DUOQU_MENU_PADDING_BOTTOM_ANDROIDQ = 500002;
    private static final int DUOQU_MENU_ITEM_CUSTOMMENU_FONT_SIZE_ANDROIDQ = 500003;
    /**
     * The three nearby-point keys map to one and the same attribute value in initAttrResources.
     * Each key is still resolved and cached under its own number.
     */
    private static final int DUOQU_NEARBY_POINT_LIST_ITEM_NAME = 500004;
    private static final int DUOQU_NEARBY_POINT_LIST_ITEM_ADDRESS = 500005;
    private static final int DUOQU_NEARBY_POINT_LIST_ITEM_DISTANCE = 500006;

    //comm_color
    private static final int DUOQU_MENU_BACKGROUND_COLOR = 200132;
    /**
     * Keys in this block are not all colors: DUOQU_MENU_SPLITE_BGCOLOR maps to a drawable in
     * initOtherTextResources. The numbers are not in declaration order (200134 follows 200135), so
     * find a key by its value, not its position.
     */
    private static final int DUOQU_MENU_SPLITE_BGCOLOR = 200133;
    private static final int DUOQU_URL_CONTACT_ITEM_VALUE_COLOR = 200135;
    private static final int DUOQU_URL_PIC_SIZE_COLOR = 200134;
    private static final int DUOQU_URL_VOICE_TIME_COLOR = 200136;
    private static final int DUOQU_URL_TV_AREA_COLOR = 200137;
    private static final int DUOQU_URL_TV_ADDRESS_COLOR = 200138;
    private static final int DUOQU_RCS_EXPIRED_DOMAIN_COLOR = 200139;
    private static final int TV_LOADING_SIZE_LINE_COLOR = 200142;
    private static final int DUOQU_FILE_URL_LOADING_SIZE_COLOR = 200141;
    private static final int DUOQU_FILE_URL_PREVIEW_CONTENT_COLOR = 200143;
    private static final int DUOQU_FILE_URL_PREVIEW_TITLE_COLOR = 200140;
    private static final int DUOQU_RECG_TRAIN_DEP_CITY_COLOR = 200144;
    private static final int DUOQU_RECG_TRAIN_ARR_CITY_COLOR = 200145;
    private static final int DUOQU_RECG_TRAIN_DEP_TIME_COLOR = 200146;
    private static final int DUOQU_RECG_TRAIN_ARR_TIME_COLOR = 200147;
    private static final int DUOQU_RECG_TRAIN_DATE_COLOR = 200148;
    private static final int DUOQU_RECG_TRAIN_WEEK_COLOR = 200149;
    private static final int DUOQU_RECG_ARR_WEEK_COLOR = 200150;
    private static final int DUOQU_RECG_ARR_DATE_COLOR = 200151;
    private static final int DUOQU_RECG_AIR_DEP_CITY_COLOR = 200152;
    private static final int DUOQU_RECG_AIR_ARR_CITY_COLOR = 200153;
    private static final int DUOQU_RECG_AIR_DEP_TIME_COLOR = 200154;
    private static final int DUOQU_RECG_AIR_ARR_TIME_COLOR = 200155;
    private static final int DUOQU_RECG_AIR_DEP_TIME_TYPE_COLOR = 200156;
    private static final int DUOQU_RECG_AIR_DEP_WEEK_TYPE_COLOR = 200157;
    private static final int DUOQU_RECG_AIR_ARR_TIME_TYPE_COLOR = 200158;
    private static final int DUOQU_RECG_AIR_ARR_WEEK_TYPE_COLOR = 200159;
    private static final int DUOQU_RECG_AIR_STATE_COLOR = 200160;
    private static final int DUOQU_RECG_AIR_GUITAI_TEXT_COLOR = 200161;
    private static final int DUOQU_RECG_AIR_DENGJIKOU_TEXT_COLOR = 200162;
    private static final int DUOQU_RECG_AIR_ZHUANPAN_TEXT_COLOR = 200163;
    private static final int DUOQU_RECG_AIR_GUITAI_COLOR = 200164;
    private static final int DUOQU_RECG_AIR_DENGJIKOU_COLOR = 200165;
    private static final int DUOQU_RECG_AIR_ZHUANPAN_COLOR = 200166;
    private static final int DUOQU_FEATURE_EXPRESS_LIST_ITEM_TIME_BLACK_COLOR = 200167;
    private static final int DUOQU_RECG_DLG_COMPANY_COLOR = 200169;
    private static final int DUOQU_RECG_DLG_TITLE_COLOR = 200170;
    private static final int DUOQU_FEATURE_STATE_TIMEOUT_COLOR = 200171;
    private static final int DUOQU_FEATURE_STATE_FAILED_COLOR = 200172;
    private static final int DUOQU_FEATURE_STATE_NO_DATA_COLOR = 200173;
    private static final int DUOQU_FEATURE_STATE_LOADING_COLOR = 200174;
    private static final int DUOQU_RCS_VIDEO_CHATTING_TIME_COLOR = 200175;
    private static final int DUOQU_RCS_VIDEO_CHATTING_LOADING_SIZE_COLOR = 200176;
    private static final int DUOQU_RCS_VIDEO_LOADING_SIZE_LINE = 200177;
    private static final int DUOQU_RCS_VIDEO_CHATTING_SIZE = 200178;
    private static final int DUOQU_NEARBY_POINT_LIST_RESOURCE = 200180;

    /**
     * Set once by getInstance under INSTANCE_LOCK and never cleared, so both maps live as long as
     * the class stays loaded.
     */
    private static ResourceImpl sInstance;
    /**
     * Direct key-to-resource map. The constructor fills it, and getResourceId later adds resolved
     * theme attribute ids, so it can grow after construction. After construction it is read and
     * written only inside the synchronized getResourceId.
     */
    private Map<Integer, Integer> mResourcesMap;
    /**
     * Key-to-theme-attribute map whose entries are never removed. Once a key's attribute is
     * resolved and cached, mResourcesMap answers for that key, and this map is not consulted for
     * it again.
     */
    private Map<Integer, Integer> mAttrResourcesMap;


    // A2P资源
    private static final int IP_CONSTANT_BASE_NUM = 1000000;
    /**
     * A2P keys are the base plus an offset, for example IP_MENU_TEXT_COLOR is 1000000 + 201 =
     * 1000201. The offsets skip numbers, so gaps such as 1000003 are in neither map and
     * getResourceId returns 0 for them.
     */
    private static final int IP_CARD_BG_COLOR = IP_CONSTANT_BASE_NUM + 1;
    private static final int IP_MAGIC_TEXT_PRIMARY = IP_CONSTANT_BASE_NUM + 2;
    private static final int RECTANGLE_NO_RADIUS_SELECTOR = IP_CONSTANT_BASE_NUM + 4;
    private static final int RECTANGLE_RADIUS_SELECTOR = IP_CONSTANT_BASE_NUM + 5;
    /**
     * Goes into mAttrResourcesMap rather than mResourcesMap, so it is resolved against the
     * Activity theme when looked up.
     */
    private static final int IP_CARD_DEFAULT_IMG = IP_CONSTANT_BASE_NUM + 7;
    private static final int IP_CADRD_FUNCTIONAL_BLUE = IP_CONSTANT_BASE_NUM + 15;
    private static final int IP_CARD_MAGIC_FUNCTIONAL_RED = IP_CONSTANT_BASE_NUM + 24;
    private static final int IP_OPEN_APP_TIP = IP_CONSTANT_BASE_NUM + 28;
    private static final int IP_COLOR_TEXT_PRIMARY = IP_CONSTANT_BASE_NUM + 32;
    private static final int VERIFITION_PROTECT_TIPS = IP_CONSTANT_BASE_NUM + 33;
    private static final int IP_COLOR_VERIFITION_PROTECT = IP_CONSTANT_BASE_NUM + 35;
    private static final int VERIFITION_PROTECT_DRAWABLE = IP_CONSTANT_BASE_NUM + 36;
    private static final int IP_MENU_TEXT_COLOR = IP_CONSTANT_BASE_NUM + 201;
    private static final int IP_SUBMENU_TEXT_COLOR = IP_CONSTANT_BASE_NUM + 202;
    private static final int IP_SUBMENU_VERTICAL_DIVIDER_DRAWABLE = IP_CONSTANT_BASE_NUM + 203;
    private static final int IP_COLOR_CARD_TEXT = IP_CONSTANT_BASE_NUM + 251;
    private static final int RECTANGLE_RADIUS_M_SELECTOR = IP_CONSTANT_BASE_NUM + 253;
    private static final int IP_CARD_BUTTON_COLOR = IP_CONSTANT_BASE_NUM + 254;
    private static final int RECTANGLE_BOTTOM_RADIUS_M_SELECTOR = IP_CONSTANT_BASE_NUM + 255;
    private static final int RECTANGLE_TOP_RADIUS_M_SELECTOR = IP_CONSTANT_BASE_NUM + 256;
    private static final int STRING_APP_CONFIRM_NAME = IP_CONSTANT_BASE_NUM + 300;
    private static final int STRING_APP_AGREEMENT_TIPS = IP_CONSTANT_BASE_NUM + 301;
    private static final int STRING_APP_CANCEL_NAME = IP_CONSTANT_BASE_NUM + 302;
    private static final int IP_COLOR_AGREEMENT_LINK_TEXT = 151;
    private static final int IP_COLOR_AGREEMENT_DIALOG_TEXT = 152;
    /**
     * These are only initial HashMap capacities. The maps still grow past them if needed,
     * including when getResourceId caches attribute results.
     */
    private static final int RESOURCE_MAP_SIZE = 400;
    private static final int ATTR_RESOURCE_MAP_SIZE = 20;


    /**
     * Keys 600000 to 600012 for the strings put by initTedResources, which is the last group
     * filled.
     */
    private static final int TED_SETTING_BOTTOM_TEXT = 600000;
    private static final int TED_SMS_NUMBER = 600001;
    private static final int TED_SMS_CONTENT = 600002;
    private static final int TED_PROBLEM_TYPE = 600003;
    private static final int TED_CONTACT = 600004;
    private static final int TED_SUBMIT_TEL_NUM_HINT = 600005;
    private static final int TED_CARD_EXCEPTIONS = 600006;
    private static final int TED_NOT_A_CARD = 600007;
    private static final int TED_MARKETING_ADVERTISING = 600008;
    private static final int TED_INCOMPLETE_INFORMATION = 600009;
    private static final int TED_FREQUENT_INTERRUPTIONS = 600010;
    private static final int TED_FAKE_SCAMS = 600011;
    private static final int TED_FEEDBACK = 600012;
    /**
     * Both maps are filled before getInstance assigns sInstance under the lock, so no caller that
     * goes through getInstance sees a half-filled map.
     */
    private ResourceImpl() {
        mResourcesMap = new HashMap<Integer, Integer>(RESOURCE_MAP_SIZE);
        mAttrResourcesMap =new HashMap<Integer, Integer>(ATTR_RESOURCE_MAP_SIZE);
        initResourcesMap();
    }

    /**
     * 单例
     *
     * @return ResourceImpl实例
     */
    public static ResourceImpl getInstance() {
        // The lock is held across the null check and the assignment, so two threads cannot each
        // build an instance. Every call takes the lock, even after creation.
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new ResourceImpl();
            }
            // Returned while still holding the lock, so the caller gets the instance whose
            // constructor has fully finished.
            return sInstance;
        }
    }

    /**
     * Each key is put exactly once across these methods, so their order changes no mapping. What
     * matters is only that all of them run before the constructor returns.
     */
    private void initResourcesMap() {
        //卡片category
        intCardResources();
        //人脸小元素
        initAvatarResources();
        //其他卡片小元素
        initOtherEigenvaluesResources();
        //附近的地点小元素
        initLocationResources();
        //底部点加号弹出的资源
        initBottomMenuResources();
        //离线预览相关的资源
        initOfflinePreviewResources();
        //一些没有分类的资源
        initCommonResources();
        //主色调字体颜色
        initTextPrimaryResources();
        //次色调字体颜色
        initTextSecondaryResources();
        //一些分类较难的字体颜色
        initOtherTextResources();
        //主题色
        initSpecialResources();
        // 一些公用的string
        initStringResources();
        //A2P资源
        addA2pResources();
        initAttrResources();
        initTedResources();
    }

    /**
     * Reads EnvUtils.sIsLinkerMergeStyle once, here, so the agreement text chosen for
     * STRING_APP_AGREEMENT_TIPS stays fixed for the life of the singleton even if the flag changes
     * later. Several keys share a value: IP_MAGIC_TEXT_PRIMARY, IP_COLOR_TEXT_PRIMARY,
     * IP_SUBMENU_TEXT_COLOR and IP_COLOR_CARD_TEXT all give R.color.text_color_primary.
     */
    private void addA2pResources() {
        mResourcesMap.put(IP_CARD_BG_COLOR, R.color.a2p_default_img_color);
        mResourcesMap.put(IP_MAGIC_TEXT_PRIMARY, R.color.text_color_primary);
        mResourcesMap.put(RECTANGLE_NO_RADIUS_SELECTOR, R.drawable.a2p_rectangle_no_radius_selector);
        mResourcesMap.put(RECTANGLE_RADIUS_SELECTOR, R.drawable.a2p_rectangle_radius_selector);
        mResourcesMap.put(IP_CADRD_FUNCTIONAL_BLUE, R.color.text_color_primary_activated);
        mResourcesMap.put(IP_CARD_MAGIC_FUNCTIONAL_RED, R.color.color_error);
        mResourcesMap.put(IP_OPEN_APP_TIP, R.string.duoqu_open_other_app_dialog_hint_info);
        mResourcesMap.put(IP_COLOR_TEXT_PRIMARY, R.color.text_color_primary);
        mResourcesMap.put(VERIFITION_PROTECT_TIPS, R.string.bubbles_safety_sms_magic_notice);
        mResourcesMap.put(IP_COLOR_VERIFITION_PROTECT, R.color.messaeg_pop_text_color_send_sms_theme_adapter);
        mResourcesMap.put(VERIFITION_PROTECT_DRAWABLE, R.drawable.ic_mms_safe_12dp);
        mResourcesMap.put(IP_MENU_TEXT_COLOR, R.color.text_color_primary_activated);
        mResourcesMap.put(IP_SUBMENU_TEXT_COLOR, R.color.text_color_primary);
        mResourcesMap.put(IP_SUBMENU_VERTICAL_DIVIDER_DRAWABLE, R.drawable.smart_sms_split_line);
        mResourcesMap.put(IP_COLOR_CARD_TEXT, R.color.text_color_primary);
        mResourcesMap.put(RECTANGLE_RADIUS_M_SELECTOR, R.drawable.a2p_rectangle_radius_m_selector);
        mResourcesMap.put(IP_CARD_BUTTON_COLOR, R.color.text_color_primary_activated);
        mResourcesMap.put(RECTANGLE_BOTTOM_RADIUS_M_SELECTOR, R.drawable.a2p_rectangle_bottom_radius_m_selector);
        mResourcesMap.put(RECTANGLE_TOP_RADIUS_M_SELECTOR, R.drawable.a2p_rectangle_top_radius_m_selector);
        mResourcesMap.put(STRING_APP_CONFIRM_NAME, R.string.mms_enable);
        mResourcesMap.put(STRING_APP_AGREEMENT_TIPS,
                EnvUtils.sIsLinkerMergeStyle ? R.string.a2p_agreement_text_new_no_brand
                        : R.string.a2p_agreement_text_no_brand);
        mResourcesMap.put(STRING_APP_CANCEL_NAME, R.string.function_tips_no_thanks);
        mResourcesMap.put(IP_COLOR_AGREEMENT_LINK_TEXT, R.color.text_color_primary_activated);
        mResourcesMap.put(IP_COLOR_AGREEMENT_DIALOG_TEXT, R.color.text_color_primary);
        // The only A2P entry that is a theme attribute. getResourceId(1000007) resolves
        // android.R.attr.dividerHorizontal against the current Activity theme and returns the id
        // the theme supplies. It returns 0 when no Activity is available or the theme gives no
        // resource.
        mAttrResourcesMap.put(IP_CARD_DEFAULT_IMG, android.R.attr.dividerHorizontal);
    }

    /**
     * Maps the thirteen TED keys one-to-one onto string ids. Only ids are stored and returned; no
     * text is loaded here.
     */
    private void initTedResources() {
        mResourcesMap.put(TED_SETTING_BOTTOM_TEXT, R.string.td_setting_bottom_text);
        mResourcesMap.put(TED_SMS_NUMBER, R.string.sms_number);
        mResourcesMap.put(TED_SMS_CONTENT, R.string.sms_content);
        mResourcesMap.put(TED_PROBLEM_TYPE, R.string.problem_type);
        mResourcesMap.put(TED_CONTACT, R.string.contact);
        mResourcesMap.put(TED_SUBMIT_TEL_NUM_HINT, R.string.submit_tel_num_hint);
        mResourcesMap.put(TED_CARD_EXCEPTIONS, R.string.card_exceptions);
        mResourcesMap.put(TED_NOT_A_CARD, R.string.not_a_card);
        mResourcesMap.put(TED_MARKETING_ADVERTISING, R.string.marketing_advertising);
        mResourcesMap.put(TED_INCOMPLETE_INFORMATION, R.string.incomplete_information);
        mResourcesMap.put(TED_FREQUENT_INTERRUPTIONS, R.string.frequent_interruptions);
        mResourcesMap.put(TED_FAKE_SCAMS, R.string.fake_scams);
        mResourcesMap.put(TED_FEEDBACK, R.string.feedback);
    }

    /**
     * These values are raw attribute ids, not named R.attr constants. They only mean something
     * when resolved against a theme that defines them, and an unresolved one makes
     * convertAttrResourceId return 0.
     */
    private void initAttrResources() {
        mAttrResourcesMap.put(DUOQU_MENU_PADDING_START_ANDROIDQ, 33620167);
        mAttrResourcesMap.put(DUOQU_MENU_PADDING_BOTTOM_ANDROIDQ, 33620172);
        mAttrResourcesMap.put(DUOQU_MENU_ITEM_CUSTOMMENU_FONT_SIZE_ANDROIDQ, 33620200);
        // Name, address and distance all resolve through one attribute, so they receive the same
        // id when resolved against the same theme.
        mAttrResourcesMap.put(DUOQU_NEARBY_POINT_LIST_ITEM_NAME, 33620201);
        mAttrResourcesMap.put(DUOQU_NEARBY_POINT_LIST_ITEM_ADDRESS, 33620201);
        mAttrResourcesMap.put(DUOQU_NEARBY_POINT_LIST_ITEM_DISTANCE, 33620201);
    }

    /**
     * Keys 400001 to 400003 map to string ids that are returned as ids, not as loaded text.
     */
    private void initStringResources() {
        //数字归属地
        mResourcesMap.put(DUOQU_NUMBER_MARK_UNKNOWN, R.string.numberLocationUnknownLocation2);
        //回到输入框字符
        mResourcesMap.put(DUOQU_BACK_TO_INPUT_BAR, R.string.duoqu_back_to_input_bar);
        //时间单位
        mResourcesMap.put(DUOQU_SECONDS_STR, R.string.secs);
    }

    /**
     * Mixes resource types: colors, a style under 300014, and a drawable under
     * DUOQU_MENU_SPLITE_BGCOLOR. Each key's id has to be used with the getter that matches its
     * resource type.
     */
    private void initOtherTextResources() {
        //背景色
        mResourcesMap.put(200099, R.color.color_background);
        mResourcesMap.put(200100, R.color.color_error);
        mResourcesMap.put(200122, R.color.duoqu_feature_action_not_enable_tv_color);
        mResourcesMap.put(300014, R.style.duoqu_feature_btn_style);
        mResourcesMap.put(DUOQU_MENU_BACKGROUND_COLOR, R.color.color_gray_one_duoqu);
        mResourcesMap.put(DUOQU_MENU_SPLITE_BGCOLOR, R.drawable.smart_sms_split_line);
        mResourcesMap.put(DUOQU_NEARBY_POINT_LIST_RESOURCE, R.color.text_color_tertiary);
    }

    /**
     * Every entry gives R.color.text_color_secondary, so changing that one color changes every key
     * here at once.
     */
    private void initTextSecondaryResources() {
        mResourcesMap.put(200038, R.color.text_color_secondary);
        mResourcesMap.put(200101, R.color.text_color_secondary);
        mResourcesMap.put(200118, R.color.text_color_secondary);
        mResourcesMap.put(200127, R.color.text_color_secondary);
        mResourcesMap.put(200131, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_URL_CONTACT_ITEM_VALUE_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_URL_TV_ADDRESS_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RCS_EXPIRED_DOMAIN_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_FILE_URL_LOADING_SIZE_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(TV_LOADING_SIZE_LINE_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_FILE_URL_PREVIEW_CONTENT_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_TRAIN_DEP_CITY_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_TRAIN_ARR_CITY_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_DEP_CITY_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_ARR_CITY_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_STATE_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_GUITAI_TEXT_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_DENGJIKOU_TEXT_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_ZHUANPAN_TEXT_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_GUITAI_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_DENGJIKOU_COLOR, R.color.text_color_secondary);
        mResourcesMap.put(DUOQU_RECG_AIR_ZHUANPAN_COLOR, R.color.text_color_secondary);
    }

    /**
     * Most keys give R.color.text_color_primary. The exceptions are 200026 (the disabled activated
     * color), 200121, 200123 and 200130 (the activated color), and DUOQU_URL_PIC_SIZE_COLOR plus
     * the four RCS video keys (the inverse color).
     */
    private void initTextPrimaryResources() {
        mResourcesMap.put(200026, R.color.text_color_primary_activated_disable);
        mResourcesMap.put(200017, R.color.text_color_primary);
        mResourcesMap.put(200115, R.color.text_color_primary);
        mResourcesMap.put(200120, R.color.text_color_primary);
        mResourcesMap.put(200121, R.color.text_color_primary_activated);
        mResourcesMap.put(200123, R.color.text_color_primary_activated);
        mResourcesMap.put(200179, R.color.text_color_primary);
        mResourcesMap.put(200124, R.color.text_color_primary);
        mResourcesMap.put(200125, R.color.text_color_primary);
        mResourcesMap.put(200130, R.color.text_color_primary_activated);
        mResourcesMap.put(200129, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_URL_PIC_SIZE_COLOR, R.color.text_color_primary_inverse);
        mResourcesMap.put(DUOQU_URL_VOICE_TIME_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_URL_TV_AREA_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_FILE_URL_PREVIEW_TITLE_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_TRAIN_DEP_TIME_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_TRAIN_ARR_TIME_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_TRAIN_DATE_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_TRAIN_WEEK_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_ARR_WEEK_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_ARR_DATE_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_AIR_DEP_TIME_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_AIR_ARR_TIME_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_AIR_DEP_TIME_TYPE_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_AIR_DEP_WEEK_TYPE_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_AIR_ARR_TIME_TYPE_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_AIR_ARR_WEEK_TYPE_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_FEATURE_EXPRESS_LIST_ITEM_TIME_BLACK_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_DLG_COMPANY_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RECG_DLG_TITLE_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_FEATURE_STATE_TIMEOUT_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_FEATURE_STATE_FAILED_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_FEATURE_STATE_NO_DATA_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_FEATURE_STATE_LOADING_COLOR, R.color.text_color_primary);
        mResourcesMap.put(DUOQU_RCS_VIDEO_CHATTING_TIME_COLOR, R.color.text_color_primary_inverse);
        mResourcesMap.put(DUOQU_RCS_VIDEO_CHATTING_LOADING_SIZE_COLOR, R.color.text_color_primary_inverse);
        mResourcesMap.put(DUOQU_RCS_VIDEO_LOADING_SIZE_LINE, R.color.text_color_primary_inverse);
        mResourcesMap.put(DUOQU_RCS_VIDEO_CHATTING_SIZE, R.color.text_color_primary_inverse);
    }

    /**
     * Keys 200046 to 200075 map to theme colors, except that 200061 is absent, so
     * getResourceId(200061) logs and returns 0. Four keys (200046, 200057, 200060, 200070) use
     * plain text colors rather than a duoqu_theme_color entry.
     */
    private void initSpecialResources() {
        mResourcesMap.put(200046, R.color.text_color_primary);
        mResourcesMap.put(200047, R.color.duoqu_theme_color_1001);
        mResourcesMap.put(200048, R.color.duoqu_theme_color_1010);
        mResourcesMap.put(200049, R.color.duoqu_theme_color_1011);
        mResourcesMap.put(200050, R.color.duoqu_theme_color_1012);
        mResourcesMap.put(200051, R.color.duoqu_theme_color_1013);
        mResourcesMap.put(200052, R.color.duoqu_theme_color_1020);
        mResourcesMap.put(200053, R.color.duoqu_theme_color_1030);
        mResourcesMap.put(200054, R.color.duoqu_theme_color_1031);
        mResourcesMap.put(200055, R.color.duoqu_theme_color_1050);
        mResourcesMap.put(200056, R.color.duoqu_theme_color_1051);
        mResourcesMap.put(200057, R.color.text_color_primary_activated);
        mResourcesMap.put(200058, R.color.duoqu_theme_color_1100);
        mResourcesMap.put(200059, R.color.duoqu_theme_color_1110);
        mResourcesMap.put(200060, R.color.text_color_primary);
        mResourcesMap.put(200062, R.color.duoqu_theme_color_3012);
        mResourcesMap.put(200063, R.color.duoqu_theme_color_3020);
        mResourcesMap.put(200064, R.color.duoqu_theme_color_3021);
        mResourcesMap.put(200065, R.color.duoqu_theme_color_3023);
        mResourcesMap.put(200066, R.color.duoqu_theme_color_4010);
        mResourcesMap.put(200067, R.color.duoqu_theme_color_4011);
        mResourcesMap.put(200068, R.color.duoqu_theme_color_4012);
        mResourcesMap.put(200069, R.color.duoqu_theme_color_4013);
        mResourcesMap.put(200070, R.color.text_color_secondary);
        mResourcesMap.put(200071, R.color.duoqu_theme_color_5011);
        mResourcesMap.put(200072, R.color.duoqu_theme_color_5012);
        mResourcesMap.put(200073, R.color.duoqu_theme_color_5013);
        mResourcesMap.put(200074, R.color.duoqu_theme_color_5020);
        mResourcesMap.put(200075, R.color.duoqu_theme_color_5021);
    }

    /**
     * Background drawables, the action-bar back icon, and the train-card split line and city-more
     * icon, all under 104xxx keys.
     */
    private void initCommonResources() {
        mResourcesMap.put(104085, R.drawable.v_bg_3);
        mResourcesMap.put(104086, R.drawable.v_bg_4);
        mResourcesMap.put(DUOQU_ACTIONBAR_BACK_L, R.drawable.ic_public_back);
        mResourcesMap.put(DUOQU_BUBBLE_613_TRAINS_LINE, R.drawable.smart_sms_split_line);
        mResourcesMap.put(DUOQU_BUBBLE_613_CITY_MORE, R.drawable.duoqu_bubble_613_city_more);
    }

    /**
     * Drawable keys for link previews, voice previews and RCS media play, pause and video states.
     * The three voice icons sit on consecutive keys 104076 to 104078.
     */
    private void initOfflinePreviewResources() {
        mResourcesMap.put(104026, R.drawable.duoqu_default_link_icon);
        mResourcesMap.put(104057, R.drawable.duoqu_rcs_url_bg);
        mResourcesMap.put(104074, R.drawable.duoqu_tips_icon);
        mResourcesMap.put(104075, R.drawable.mms_ic_item_contact_card_recv);
        mResourcesMap.put(104076, R.drawable.duoqu_url_voice_icon_1);
        mResourcesMap.put(104077, R.drawable.duoqu_url_voice_icon_2);
        mResourcesMap.put(104078, R.drawable.duoqu_url_voice_icon_3);
        mResourcesMap.put(104079, R.drawable.duoqu_voice_new_icon);
        mResourcesMap.put(104093, R.drawable.ic_rcs_message_play_recv);
        mResourcesMap.put(104094, R.drawable.ic_rcs_message_pause_recv);
        mResourcesMap.put(104058, R.drawable.mms_ic_item_video_need_download);
        mResourcesMap.put(104059, R.drawable.mms_ic_item_video_recv);
    }

    /**
     * Key 200003 maps to a drawable despite its 200xxx range, as do 200091 and 200098 in
     * initLocationResources.
     */
    private void initBottomMenuResources() {
        mResourcesMap.put(104005, R.drawable.duoqu_btn_sms);
        mResourcesMap.put(200003, R.drawable.smart_sms_split_line);
        mResourcesMap.put(200080, R.color.text_color_primary_activated);
        mResourcesMap.put(104090, R.drawable.duoqu_menu_bg);
        mResourcesMap.put(DUOQU_MENU_LAYOUT_EXCHANGE, R.drawable.icon_pressed_bg_selector);
    }

    /**
     * Four keys (200013, 200081, 200087, 200097) share R.color.color_background. Keys 100066,
     * 104051, 104081, 200091 and 200098 map to drawables; the rest map to text colors.
     */
    private void initLocationResources() {
        mResourcesMap.put(200087, R.color.color_background);
        mResourcesMap.put(100066, R.drawable.duoqu_webtitle_selector);
        mResourcesMap.put(104051, R.drawable.ic_public_fail_neterror);
        mResourcesMap.put(200013, R.color.color_background);
        mResourcesMap.put(200079, R.color.text_color_primary);
        mResourcesMap.put(200088, R.color.text_color_primary);
        mResourcesMap.put(200089, R.color.text_color_secondary);
        mResourcesMap.put(200090, R.color.text_color_secondary);
        mResourcesMap.put(200091, R.drawable.smart_sms_split_line);
        mResourcesMap.put(200094, R.color.text_color_primary_activated);
        mResourcesMap.put(200096, R.color.text_color_secondary);
        mResourcesMap.put(200097, R.color.color_background);
        mResourcesMap.put(200098, R.drawable.error_banner_layout_bg);
        mResourcesMap.put(104081, R.drawable.duoqu_web_network_fail);
        mResourcesMap.put(200081, R.color.color_background);
    }

    /**
     * Mixes drawables under 100xxx and 104xxx keys with notification and express-list colors under
     * 200xxx keys.
     */
    private void initOtherEigenvaluesResources() {
        mResourcesMap.put(100042, R.drawable.duoqu_movie_default_image);
        mResourcesMap.put(100043, R.drawable.duoqu_movie_rating_bar);
        mResourcesMap.put(100054, R.drawable.duoqu_recg_title_address);
        mResourcesMap.put(100055, R.drawable.duoqu_recg_title_movie);
        mResourcesMap.put(100068, R.drawable.duoqu_featur_express_black);
        mResourcesMap.put(100069, R.drawable.duoqu_featur_express_gray);
        mResourcesMap.put(104061, R.drawable.duoqu_recg_title_air);
        mResourcesMap.put(104062, R.drawable.duoqu_recg_title_express);
        mResourcesMap.put(200030, R.color.duoqu_notify_title_text_color);
        mResourcesMap.put(200031, R.color.duoqu_notify_content_text_color);
        mResourcesMap.put(200032, R.color.duoqu_notify_button_text_color);
        mResourcesMap.put(200119, R.color.duoqu_feature_express_list_item_time_gray_color);
    }

    /**
     * Each air icon has a plain and an _rtl drawable under separate keys (100001/104003 and
     * 100050/100051). This class returns whichever key is asked for and makes no layout-direction
     * choice itself.
     */
    private void intCardResources() {
        mResourcesMap.put(100001, R.drawable.duoqu_recg_air_icon);
        mResourcesMap.put(104003, R.drawable.duoqu_recg_air_icon_rtl);
        mResourcesMap.put(100050, R.drawable.duoqu_recg_air_icon);
        mResourcesMap.put(100051, R.drawable.duoqu_recg_air_icon_rtl);
        mResourcesMap.put(100056, R.drawable.duoqu_recg_title_train);
        mResourcesMap.put(100015, R.drawable.duoqu_feature_tips_icon);
        mResourcesMap.put(100052, R.drawable.duoqu_recg_dlg_bg);
    }

    /**
     * The avatar stroke color plus one drawable per message category, keyed 10018 and 100019 to
     * 100036.
     */
    private void initAvatarResources() {
        mResourcesMap.put(200086, R.color.color_avatar_stroke);
        mResourcesMap.put(10018, R.drawable.duoqu_ic_sms_beauty);
        mResourcesMap.put(100019, R.drawable.duoqu_ic_sms_ecommerce);
        mResourcesMap.put(100020, R.drawable.duoqu_ic_sms_education);
        mResourcesMap.put(100021, R.drawable.duoqu_ic_sms_enterprise_service);
        mResourcesMap.put(100022, R.drawable.duoqu_ic_sms_entertainment);
        mResourcesMap.put(100023, R.drawable.duoqu_ic_sms_financial);
        mResourcesMap.put(100024, R.drawable.duoqu_ic_sms_food);
        mResourcesMap.put(100025, R.drawable.duoqu_ic_sms_health);
        mResourcesMap.put(100026, R.drawable.duoqu_ic_sms_insurance);
        mResourcesMap.put(100027, R.drawable.duoqu_ic_sms_life);
        mResourcesMap.put(100028, R.drawable.duoqu_ic_sms_notice);
        mResourcesMap.put(100029, R.drawable.duoqu_ic_sms_operator);
        mResourcesMap.put(100030, R.drawable.duoqu_ic_sms_organization);
        mResourcesMap.put(100031, R.drawable.duoqu_ic_sms_public_service);
        mResourcesMap.put(100032, R.drawable.duoqu_ic_sms_security);
        mResourcesMap.put(100033, R.drawable.duoqu_ic_sms_shopping);
        mResourcesMap.put(100034, R.drawable.duoqu_ic_sms_sport);
        mResourcesMap.put(100035, R.drawable.duoqu_ic_sms_traffic);
        mResourcesMap.put(100036, R.drawable.duoqu_ic_sms_travel);
    }

    /**
     * Looks in mResourcesMap first, then mAttrResourcesMap, and returns 0 when neither holds the
     * key. It is synchronized because a successful attribute lookup writes into mResourcesMap.
     * Example: the first getResourceId(500004) misses the direct map, resolves its attribute
     * through the current Activity theme and, if that gives a non-zero id, stores it under 500004.
     * The next call returns that stored id straight from the direct map, even if the theme has
     * changed since.
     */
    @Override
    public synchronized int getResourceId(int resourceId) {
        int id = 0;
        // containsKey followed by get tells a mapped key apart from an absent one. The null guard
        // turns a null value into 0 instead of an unboxing exception.
        if (mResourcesMap.containsKey(resourceId)) {
            Integer resultId = mResourcesMap.get(resourceId);
            id = resultId != null ? resultId.intValue() : 0;
        } else if (mAttrResourcesMap.containsKey(resourceId)) {
            // The value is auto-unboxed here. containsKey has just confirmed the key, and every
            // value in this map was put as an int.
            int result = convertAttrResourceId(mAttrResourcesMap.get(resourceId));
            id = result;
            // cache resolved theme attributes
            if (result != 0) {
                // A zero result is not cached, so a lookup made while no Activity is available is
                // tried again on the next call instead of sticking at 0.
                mResourcesMap.put(resourceId , result);
            }
        } else {
            // Logs once for every unknown key, with no rate limit, and then falls through to
            // return 0.
            CspLog.d("xiaoyuan", "cannot get resource id in ResourceImpl.");
        }
        return id;
    }

    /**
     * convert Attr Resource Id
     *
     * @param attrId theme attribute id
     * @return resource id resolved from the current activity's theme, 0 if no activity is available
     */
    private int convertAttrResourceId(int attrId) {
        int result = 0;
        // The theme of whichever Activity MmsApp reports at call time decides the result, so
        // lookups made under different Activities can give different ids.
        Context context = MmsApp.getAvailableActivity();
        final TypedValue typeValue = new TypedValue();
        if (context != null) {
            // resolveRefs is true, so an attribute that points at another reference is followed to
            // its final resource. If the theme lacks the attribute, or it resolves to an inline
            // value rather than a resource, the fresh TypedValue keeps resourceId at 0.
            context.getTheme().resolveAttribute(attrId, typeValue, true);
            result = typeValue.resourceId;
        }
        return result;
    }
}
