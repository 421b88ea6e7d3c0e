/*
 * Holds 101 named int ids for strings as public static final constants, so other code can refer to
 * each by name instead of by number. Each is set from a literal, which makes it a compile-time
 * constant. Callers copy the value into their own class files when they are compiled, so a changed
 * value reaches a caller only after that caller is recompiled. The class has no methods and no
 * state beyond these values.
 */
package app.rcs.api;

/**
 * Entries are ordered by value, which rises strictly from the first to the last, so every constant
 * is distinct and any of them can share one switch as case labels.
 */
public final class StringResIds {
    /**
     * This holds the lowest value in the class, and yes at the end holds the highest; every value
     * lies between the two.
     */
    public static final int I_know = 2131886087;
    public static final int abc_action_bar_home_description = 2131886118;
    public static final int abc_action_bar_up_description = 2131886119;
    public static final int abc_action_menu_overflow_description = 2131886120;
    public static final int abc_action_mode_done = 2131886121;
    public static final int abc_activity_chooser_view_see_all = 2131886122;
    public static final int abc_activitychooserview_choose_application = 2131886123;
    public static final int abc_capital_off = 2131886124;
    public static final int abc_capital_on = 2131886125;
    public static final int abc_menu_alt_shortcut_label = 2131886126;
    public static final int abc_menu_ctrl_shortcut_label = 2131886127;
    public static final int abc_menu_delete_shortcut_label = 2131886128;
    public static final int abc_menu_enter_shortcut_label = 2131886129;
    public static final int abc_menu_function_shortcut_label = 2131886130;
    public static final int abc_menu_meta_shortcut_label = 2131886131;
    public static final int abc_menu_shift_shortcut_label = 2131886132;
    public static final int abc_menu_space_shortcut_label = 2131886133;
    public static final int abc_menu_sym_shortcut_label = 2131886134;
    public static final int abc_prepend_shortcut_label = 2131886135;
    public static final int abc_search_hint = 2131886136;
    public static final int abc_searchview_description_clear = 2131886137;
    public static final int abc_searchview_description_query = 2131886138;
    public static final int abc_searchview_description_search = 2131886139;
    public static final int abc_searchview_description_submit = 2131886140;
    public static final int abc_searchview_description_voice = 2131886141;
    public static final int abc_shareactionprovider_share_with = 2131886142;
    public static final int abc_shareactionprovider_share_with_application = 2131886143;
    public static final int abc_toolbar_collapse_description = 2131886144;
    public static final int app_label = 2131886170;
    public static final int button_compress = 2131886256;
    public static final int button_continue = 2131886258;
    public static final int caas_rcs_verification_sms_prefix = 2131886266;
    public static final int cancel_btn = 2131886282;
    public static final int copy_to_sdcard_fail_Toast = 2131886398;
    public static final int copy_to_sdcard_success_Toast = 2131886399;
    public static final int device_storage_warning_title = 2131886434;
    public static final int entered_too_many_characters = 2131886540;
    public static final int invalid_file_format_Toast = 2131886724;
    public static final int magic_text_font_family_demibold = 2131886785;
    public static final int magic_text_font_family_light = 2131886786;
    public static final int magic_text_font_family_medium = 2131886787;
    public static final int magic_text_font_family_regular = 2131886788;
    public static final int max_file_size = 2131886795;
    public static final int menu_settings = 2131886840;
    public static final int nickname_dialog_cancel = 2131886969;
    public static final int no = 2131886972;
    /**
     * The twenty-five permission_ constants sit together here in value order; their uppercase MMS
     * and SMS names come before the lowercase ones.
     */
    public static final int permission_MMS_delete = 2131887015;
    public static final int permission_MMS_query = 2131887016;
    public static final int permission_MMS_receive = 2131887017;
    public static final int permission_MMS_send = 2131887018;
    public static final int permission_MMS_update = 2131887019;
    public static final int permission_SMS_delete = 2131887020;
    public static final int permission_SMS_query = 2131887021;
    public static final int permission_SMS_receive = 2131887022;
    public static final int permission_SMS_send = 2131887023;
    public static final int permission_SMS_update = 2131887024;
    public static final int permission_callLog_query = 2131887026;
    public static final int permission_contact_query = 2131887027;
    public static final int permission_file_delete = 2131887033;
    public static final int permission_file_new = 2131887034;
    public static final int permission_file_query = 2131887035;
    public static final int permission_file_write = 2131887036;
    public static final int permission_getIMEI_information = 2131887037;
    public static final int permission_get_GPS_loc = 2131887038;
    public static final int permission_get_pictures = 2131887040;
    public static final int permission_get_video = 2131887041;
    public static final int permission_media_camera = 2131887042;
    public static final int permission_media_recording_audio = 2131887043;
    public static final int permission_media_recording_video = 2131887044;
    public static final int permission_netConn_tranData = 2131887045;
    public static final int permission_schedule_query = 2131887046;
    public static final int popupwindow_body_groupchat_failedtocreate = 2131887064;
    /**
     * This has its own value, separate from the non-caas failedtocreate entry above it, so code
     * must name the one it wants.
     */
    public static final int popupwindow_body_groupchat_failedtocreate_caas = 2131887065;
    public static final int popupwindow_body_groupchat_failedtojoin = 2131887066;
    public static final int popupwindow_nonetworkconnection = 2131887069;
    public static final int popupwindow_title_groupchat_failedtocreate = 2131887074;
    public static final int popupwindow_title_groupchat_failedtojoin = 2131887075;
    public static final int rcs_ft_file_size_error = 2131887224;
    public static final int rcs_ft_file_size_zero_error = 2131887225;
    public static final int rcs_invalid_file_info = 2131887244;
    public static final int requires_sms_permissions_close_button = 2131887393;
    public static final int save = 2131887453;
    public static final int search_menu_title = 2131887474;
    public static final int send = 2131887486;
    public static final int send_failed = 2131887493;
    public static final int send_file_exceed_max_size = 2131887495;
    public static final int send_file_exceed_warn_size = 2131887497;
    /**
     * MiscResIds.send_media_file_exceed_max_size has a similar name but a value from a different
     * range, so the two ids are not interchangeable.
     */
    public static final int send_media_file_exceed_max_size_warn_option = 2131887498;
    /**
     * This entry is placed by its value, which lies between
     * send_media_file_exceed_max_size_warn_option and status_bar_notification_info_overflow.
     */
    public static final int dortaVia_RCS_dialog_closed = 2131887550;
    public static final int status_bar_notification_info_overflow = 2131887613;
    public static final int status_failed_Toast = 2131887616;
    public static final int text_file_not_exist = 2131887671;
    public static final int text_trafficprompt = 2131887692;
    public static final int text_trafficprompttitle = 2131887697;
    public static final int toast_1080p = 2131887707;
    public static final int toast_8k = 2131887708;
    public static final int toast_90seconds = 2131887709;
    public static final int toast_creategroupfailed = 2131887716;
    public static final int toast_groupchatinvitation_error = 2131887719;
    public static final int toast_servererror = 2131887723;
    /**
     * No value in this class falls within the ranges used by LayoutResIds or MiscResIds, so a
     * given number belongs to only one of the three classes.
     */
    public static final int yes = 2131887858;
}
