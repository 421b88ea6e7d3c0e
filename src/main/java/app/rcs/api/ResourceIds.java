/*
 * Holds named int constants in a final class with no methods. Every field is public static final
 * and set from an int literal, so each is a compile-time constant that the compiler copies into
 * referencing classes, and changing a value here needs those classes recompiled. Being constants,
 * they can also label switch cases, where two equal values could not share one switch.
 */
package app.rcs.api;

public final class ResourceIds {
    /**
     * The 32 constants from _0 to _31 hold the consecutive values 2131361818 to 2131361849 in
     * string order of their names: _1 is 2131361819, _10 is 2131361820, and _2 only comes at
     * 2131361830, right after _19 at 2131361829.
     */
    public static final int accessibility_custom_action_0 = 2131361818;
    public static final int accessibility_custom_action_1 = 2131361819;
    public static final int accessibility_custom_action_10 = 2131361820;
    public static final int accessibility_custom_action_11 = 2131361821;
    public static final int accessibility_custom_action_12 = 2131361822;
    public static final int accessibility_custom_action_13 = 2131361823;
    public static final int accessibility_custom_action_14 = 2131361824;
    public static final int accessibility_custom_action_15 = 2131361825;
    public static final int accessibility_custom_action_16 = 2131361826;
    public static final int accessibility_custom_action_17 = 2131361827;
    public static final int accessibility_custom_action_18 = 2131361828;
    public static final int accessibility_custom_action_19 = 2131361829;
    public static final int accessibility_custom_action_2 = 2131361830;
    public static final int accessibility_custom_action_20 = 2131361831;
    public static final int accessibility_custom_action_21 = 2131361832;
    public static final int accessibility_custom_action_22 = 2131361833;
    public static final int accessibility_custom_action_23 = 2131361834;
    public static final int accessibility_custom_action_24 = 2131361835;
    public static final int accessibility_custom_action_25 = 2131361836;
    public static final int accessibility_custom_action_26 = 2131361837;
    public static final int accessibility_custom_action_27 = 2131361838;
    public static final int accessibility_custom_action_28 = 2131361839;
    public static final int accessibility_custom_action_29 = 2131361840;
    public static final int accessibility_custom_action_3 = 2131361841;
    public static final int accessibility_custom_action_30 = 2131361842;
    public static final int accessibility_custom_action_31 = 2131361843;
    public static final int accessibility_custom_action_4 = 2131361844;
    public static final int accessibility_custom_action_5 = 2131361845;
    public static final int accessibility_custom_action_6 = 2131361846;
    public static final int accessibility_custom_action_7 = 2131361847;
    public static final int accessibility_custom_action_8 = 2131361848;
    public static final int accessibility_custom_action_9 = 2131361849;
    /**
     * At 2131361817 this sits one below accessibility_custom_action_0 although it is listed after
     * that whole run, so listed order and value order differ here.
     */
    public static final int accessibility_action_clickable_span = 2131361817;
    /**
     * The action_ constants rise in listed order but not by one each step:
     * action_bar_activity_content is 2131361853 and action_bar_container is 2131361855.
     */
    public static final int action_bar = 2131361852;
    public static final int action_bar_activity_content = 2131361853;
    public static final int action_bar_container = 2131361855;
    public static final int action_bar_root = 2131361857;
    public static final int action_bar_spinner = 2131361858;
    public static final int action_bar_subtitle = 2131361859;
    public static final int action_bar_title = 2131361860;
    public static final int action_container = 2131361862;
    /**
     * From action_context_bar to action_mode_close_button the eight values run unbroken from
     * 2131361863 to 2131361870.
     */
    public static final int action_context_bar = 2131361863;
    public static final int action_divider = 2131361864;
    public static final int action_image = 2131361865;
    public static final int action_menu_divider = 2131361866;
    public static final int action_menu_presenter = 2131361867;
    public static final int action_mode_bar = 2131361868;
    public static final int action_mode_bar_stub = 2131361869;
    public static final int action_mode_close_button = 2131361870;
    public static final int action_text = 2131361874;
    public static final int actions = 2131361876;
    public static final int activity_chooser_view_content = 2131361877;
    public static final int add = 2131361878;
    public static final int alertTitle = 2131361908;
    public static final int async = 2131361924;
    public static final int blocking = 2131361980;
    public static final int blur = 2131361981;
    public static final int buttonPanel = 2131362017;
    public static final int changeSizeFirst = 2131362070;
    public static final int checkbox = 2131362091;
    public static final int checked = 2131362094;
    public static final int chronometer = 2131362095;
    public static final int circle_bg = 2131362096;
    public static final int content = 2131362139;
    public static final int contentPanel = 2131362140;
    public static final int content_message = 2131362144;
    public static final int custom = 2131362169;
    public static final int customPanel = 2131362170;
    public static final int dark = 2131362171;
    public static final int decor_content_parent = 2131362177;
    public static final int default_activity_button = 2131362178;
    public static final int dialog_button = 2131362212;
    public static final int edit_query = 2131362277;
    public static final int exceed_warning_tips = 2131362301;
    public static final int expand_activities_button = 2131362305;
    public static final int expanded_menu = 2131362307;
    public static final int extra_thick = 2131362311;
    public static final int fast = 2131362323;
    public static final int forever = 2131362358;
    public static final int group_divider = 2131362395;
    public static final int home = 2131362477;
    public static final int icon = 2131362526;
    public static final int icon_group = 2131362529;
    public static final int image = 2131362536;
    public static final int info = 2131362550;
    /**
     * isHovered (2131362558) is listed before isHoverEnabled (2131362557), another spot where
     * listed order and value order differ; by character code 'E' (69) comes before 'e' (101), and
     * the smaller value goes with isHoverEnabled.
     */
    public static final int isHovered = 2131362558;
    public static final int isHoverEnabled = 2131362557;
    public static final int italic = 2131362562;
    public static final int light = 2131362593;
    public static final int line1 = 2131362595;
    public static final int line3 = 2131362596;
    public static final int listMode = 2131362598;
    public static final int list_item = 2131362603;
    public static final int message = 2131362725;
    public static final int multiply = 2131362812;
    public static final int none = 2131362855;
    public static final int normal = 2131362856;
    /**
     * The three notification_ values are consecutive, 2131362861 to 2131362863.
     */
    public static final int notification_background = 2131362861;
    public static final int notification_main_column = 2131362862;
    public static final int notification_main_column_container = 2131362863;
    public static final int off = 2131362871;
    public static final int on = 2131362872;
    public static final int other = 2131362876;
    public static final int parentPanel = 2131362899;
    public static final int progress_circular = 2131362937;
    public static final int progress_horizontal = 2131362938;
    public static final int radio = 2131362947;
    public static final int regular = 2131363085;
    public static final int right_icon = 2131363123;
    public static final int right_side = 2131363128;
    public static final int screen = 2131363149;
    public static final int scrollIndicatorDown = 2131363151;
    public static final int scrollIndicatorUp = 2131363152;
    public static final int scrollView = 2131363153;
    /**
     * The search_ values rise in listed order with gaps, from 2131363169 for search_badge to
     * 2131363203 for search_voice_btn.
     */
    public static final int search_badge = 2131363169;
    public static final int search_bar = 2131363170;
    public static final int search_button = 2131363173;
    public static final int search_close_btn = 2131363177;
    public static final int search_edit_frame = 2131363182;
    public static final int search_go_btn = 2131363183;
    public static final int search_mag_icon = 2131363189;
    public static final int search_plate = 2131363193;
    public static final int search_src_text = 2131363194;
    public static final int search_voice_btn = 2131363203;
    public static final int select_dialog_listview = 2131363216;
    public static final int shortcut = 2131363251;
    public static final int slow = 2131363286;
    public static final int solid = 2131363317;
    public static final int spacer = 2131363319;
    public static final int split_action_bar = 2131363321;
    public static final int src_atop = 2131363328;
    public static final int src_in = 2131363329;
    public static final int src_over = 2131363330;
    public static final int submenuarrow = 2131363358;
    public static final int submit_area = 2131363360;
    public static final int tabMode = 2131363381;
    /**
     * The eight tag_ constants take the consecutive values 2131363382 through 2131363389.
     */
    public static final int tag_accessibility_actions = 2131363382;
    public static final int tag_accessibility_clickable_spans = 2131363383;
    public static final int tag_accessibility_heading = 2131363384;
    public static final int tag_accessibility_pane_title = 2131363385;
    public static final int tag_screen_reader_focusable = 2131363386;
    public static final int tag_transition_group = 2131363387;
    public static final int tag_unhandled_key_event_manager = 2131363388;
    public static final int tag_unhandled_key_listeners = 2131363389;
    /**
     * text and text2 are two apart (2131363394 and 2131363396), and textSpacerNoButtons and
     * textSpacerNoTitle continue at 2131363397 and 2131363398.
     */
    public static final int text = 2131363394;
    public static final int text2 = 2131363396;
    public static final int textSpacerNoButtons = 2131363397;
    public static final int textSpacerNoTitle = 2131363398;
    public static final int thick = 2131363418;
    public static final int thin = 2131363419;
    public static final int tick_inner = 2131363424;
    public static final int time = 2131363425;
    public static final int title = 2131363432;
    public static final int titleDividerNoCustom = 2131363433;
    public static final int title_template = 2131363446;
    public static final int topPanel = 2131363453;
    public static final int translucent = 2131363466;
    public static final int ultra_thick = 2131363491;
    public static final int uncheck_ring = 2131363492;
    /**
     * With uncheck_ring at 2131363492, unchecked and uniform make three consecutive values ending
     * at 2131363494.
     */
    public static final int unchecked = 2131363493;
    public static final int uniform = 2131363494;
    public static final int up = 2131363498;
    /**
     * wrapFirst and wrap_content close the list at 2131363560 and 2131363561, the two highest
     * values in the class.
     */
    public static final int wrapFirst = 2131363560;
    public static final int wrap_content = 2131363561;
}
