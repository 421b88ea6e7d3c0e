/*
 * Holds forty named int ids for layouts as public static final constants, so other code can refer
 * to each by name instead of by number. Each is set from a literal, which makes it a compile-time
 * constant in Java. Callers therefore copy the value into their own class files when they are
 * compiled, and a changed value here reaches a caller only after that caller is recompiled. The
 * class has no methods and no state beyond these values.
 */
package app.rcs.api;

/**
 * The constants are listed in name order, and their values rise strictly with that order, so no
 * two share a value.
 */
public final class LayoutResIds {
    /**
     * Because all values are distinct constants, any of them can serve together as case labels in
     * one switch without a duplicate-label error.
     */
    public static final int abc_action_bar_title_item = 2131558401;
    public static final int abc_action_bar_up_container = 2131558402;
    public static final int abc_action_menu_item_layout = 2131558403;
    public static final int abc_action_menu_layout = 2131558404;
    public static final int abc_action_mode_bar = 2131558405;
    public static final int abc_action_mode_close_item_material = 2131558406;
    public static final int abc_activity_chooser_view = 2131558407;
    public static final int abc_activity_chooser_view_list_item = 2131558408;
    public static final int abc_alert_dialog_button_bar_material = 2131558409;
    public static final int abc_alert_dialog_material = 2131558410;
    public static final int abc_alert_dialog_title_material = 2131558411;
    public static final int abc_cascading_menu_item_layout = 2131558412;
    public static final int abc_dialog_title_material = 2131558413;
    public static final int abc_expanded_menu_layout = 2131558414;
    public static final int abc_list_menu_item_checkbox = 2131558415;
    public static final int abc_list_menu_item_icon = 2131558416;
    public static final int abc_list_menu_item_layout = 2131558417;
    public static final int abc_list_menu_item_radio = 2131558418;
    public static final int abc_popup_menu_header_item_layout = 2131558419;
    public static final int abc_popup_menu_item_layout = 2131558420;
    public static final int abc_screen_content_include = 2131558421;
    public static final int abc_screen_simple = 2131558422;
    public static final int abc_screen_simple_overlay_action_mode = 2131558423;
    public static final int abc_screen_toolbar = 2131558424;
    public static final int abc_search_dropdown_item_icons_2line = 2131558425;
    public static final int abc_search_view = 2131558426;
    public static final int abc_select_dialog_material = 2131558427;
    public static final int abc_tooltip = 2131558428;
    /**
     * None of these values falls within the ranges used in StringResIds or MiscResIds, so a given
     * number appears in only one of the three classes.
     */
    public static final int custom_dialog = 2131558487;
    public static final int notification_action = 2131558703;
    public static final int notification_action_tombstone = 2131558704;
    public static final int notification_template_custom_big = 2131558711;
    public static final int notification_template_icon_group = 2131558712;
    public static final int notification_template_part_chronometer = 2131558716;
    public static final int notification_template_part_time = 2131558717;
    public static final int over_max_size_limit_dialog = 2131558719;
    public static final int select_dialog_item_material = 2131558855;
    public static final int select_dialog_multichoice_material = 2131558856;
    public static final int select_dialog_singlechoice_material = 2131558857;
    public static final int support_simple_spinner_dropdown_item = 2131558875;
}
