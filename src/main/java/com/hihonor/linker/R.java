package com.hihonor.linker;

public final class R {

    public static final class color {
        public static final int color_list_divider = 2131099760;
        public static final int hihonor_smart_sms_color_text_primary;
        public static final int hihonor_smart_sms_color_text_secondary;
        public static final int hihonor_smart_sms_text_primary = 2131100410;

        static {
            hihonor_smart_sms_color_text_primary = 2131100408;
            hihonor_smart_sms_color_text_secondary = 2131100409;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static final int content_margin_top = 2131165395;
        public static final int dialog_padding_12 = 2131165459;
        public static final int dialog_padding_18 = 2131165460;
        public static final int dialog_text_marginEnd = 2131165461;
        public static final int dialog_text_marginStart = 2131165462;
        public static final int divider_height = 2131165466;
        public static final int hihonor_smart_sms_text_size_body1 = 2131165695;
        public static final int hihonor_smart_sms_text_size_body2 = 2131165696;
        public static final int item_1_margin_top = 2131166152;
        public static final int item_2_margin_top = 2131166153;
        public static final int item_min_height = 2131166154;
        public static final int margin_m = 2131166345;
        public static final int margin_xl = 2131166359;
        public static final int margin_xs = 2131166360;
        public static final int permission_dialog_content_text_size = 2131166527;
        public static final int permission_dialog_subtitle_text_size = 2131166528;
        public static final int permission_dialog_title_text_size = 2131166529;
        public static final int title_height = 2131166685;

        private dimen() {
        }
    }

    public static final class id {
        public static final int dialog_agreement_agree_content1;
        public static final int dialog_agreement_agree_content4;
        public static final int dialog_agreement_agree_content5;
        public static final int dialog_agreement_agree_content6;
        public static final int dialog_agreement_agree_content7;
        public static final int dialog_agreement_agree_divider2 = 2131362209;
        public static final int dialog_agreement_agree_title;

        static {
            dialog_agreement_agree_content1 = 2131362199;
            dialog_agreement_agree_content4 = 2131362202;
            dialog_agreement_agree_content5 = 2131362203;
            dialog_agreement_agree_content6 = 2131362204;
            dialog_agreement_agree_content7 = 2131362205;
            dialog_agreement_agree_title = 2131362211;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int honor_dialog_permission_layout;

        static {
            honor_dialog_permission_layout = 2131558589;
        }

        private layout() {
        }
    }

    public static final class plurals {
        public static final int a2p_dialog_permission_use_content1;

        static {
            a2p_dialog_permission_use_content1 = 2131755008;
        }

        private plurals() {
        }
    }

    public static final class string {
        public static final int a2p_agreement_setting_text_new_no_brand = 2131886090;
        public static final int a2p_agreement_setting_text_no_brand = 2131886091;
        public static final int a2p_agreement_text_new_no_brand = 2131886092;
        public static final int a2p_agreement_text_no_brand = 2131886093;
        public static final int a2p_complaint = 2131886094;
        public static final int a2p_dialog_permission_use_buttontext;
        public static final int a2p_dialog_permission_use_content2 = 2131886096;
        public static final int a2p_dialog_permission_use_content3 = 2131886097;
        public static final int a2p_dialog_permission_use_content4 = 2131886098;
        public static final int a2p_dialog_permission_use_content5 = 2131886099;
        public static final int a2p_dialog_permission_use_content6 = 2131886100;
        public static final int a2p_dialog_permission_use_content7 = 2131886101;
        public static final int a2p_dialog_permission_use_content8 = 2131886102;
        public static final int a2p_dialog_permission_use_content9 = 2131886103;
        public static final int a2p_dialog_permission_use_title;
        public static final int a2p_dialog_permission_use_title_new;
        public static final int a2p_more_title = 2131886106;
        public static final int a2p_service_num_homepage = 2131886107;
        public static final int a2p_service_num_homepage_new = 2131886108;
        public static final int a2p_service_number_msg = 2131886109;
        public static final int a2p_service_number_msg_new = 2131886110;
        public static final int a2p_setting_descript_first = 2131886111;
        public static final int a2p_setting_descript_first_new = 2131886112;
        public static final int a2p_setting_descript_fourth_new = 2131886113;
        public static final int a2p_setting_descript_second_new = 2131886114;
        public static final int a2p_setting_descript_thrid = 2131886115;
        public static final int a2p_setting_descript_two = 2131886116;
        public static final int a2p_setting_descript_two_new = 2131886117;
        public static final int action_jump_app = 2131886146;
        public static final int cancel_port_ad_sms_block_list_fail;
        public static final int cancel_port_ad_sms_block_list_succ;
        public static final int cancel_port_ad_sms_block_menu = 2131886286;
        public static final int duoqu_open_other_app_dialog_hint_info = 2131886479;
        public static final int enable_a2p_enhance_function_tips_new = 2131886522;
        public static final int enable_a2p_enhance_function_tips_no_brand = 2131886523;
        public static final int feedback_title = 2131886572;
        public static final int forward_open_ad_sms_switch_fail = 2131886580;
        public static final int forward_open_ad_sms_switch_succ = 2131886581;
        public static final int forward_to_open = 2131886583;
        public static final int hihonor_smart_sms_text_font_family_medium = 2131886629;
        public static final int hihonor_smart_sms_text_font_family_regular = 2131886630;
        public static final int honor_a2p_agreement_added_service_adult = 2131886674;
        public static final int honor_a2p_agreement_setting_added_service_adult = 2131886675;
        public static final int honor_enbale_a2p_enhance_function_tips_summary = 2131886678;
        public static final int honor_sign_dortavia = 2131886687;
        public static final int intel_block_sms = 2131886720;
        public static final int linker_entry;
        public static final int pkg_dortavia;
        public static final int receive_ip_msg = 2131887356;
        public static final int receive_ip_msg_new = 2131887357;
        public static final int reject_ip_msg = 2131887378;
        public static final int reject_ip_msg_new = 2131887379;
        public static final int service_message_input_hint_default = 2131887508;
        public static final int set_port_ad_sms_block_list_fail;
        public static final int set_port_ad_sms_block_list_succ;
        public static final int set_port_ad_sms_block_menu = 2131887516;
        public static final int sign_dortavia;
        public static final int ted_linker_entry = 2131887658;
        public static final int ted_sign_dortavia = 2131887659;
        public static final int verification_sms_protect_title = 2131887826;

        private string() {
        }

        static {
            a2p_dialog_permission_use_buttontext = 2131886095;
            a2p_dialog_permission_use_title = 2131886104;
            a2p_dialog_permission_use_title_new = 2131886105;
            cancel_port_ad_sms_block_list_fail = 2131886284;
            cancel_port_ad_sms_block_list_succ = 2131886285;
            linker_entry = 2131886735;
            pkg_dortavia = 2131887055;
            set_port_ad_sms_block_list_fail = 2131887514;
            set_port_ad_sms_block_list_succ = 2131887515;
            sign_dortavia = 2131887530;
        }
    }

    public static final class xml {
        public static final int fastview_file_paths = 2132082699;
        public static final int network_security_config = 2132082705;

        private xml() {
        }
    }

    private R() {
    }
}
