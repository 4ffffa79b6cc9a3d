/*
 * Maps names to fixed int values in six nested holder classes (Layout2, Drawable2, Integer,
 * String, Id, Color2). Each holder contains only public static final int fields and one static
 * initializer. Most fields get their value in the declaration and so are compile-time constants. A
 * smaller set in every holder is declared blank and assigned once in that holder's static block,
 * so those fields are not constant expressions. The six holders use numeric ranges that do not
 * overlap, which lets the same field name in two holders, such as close or up, stand for two
 * different numbers. Nothing changes after class initialization, and the only ordering rule is the
 * JVM's: a holder's static block runs before the first read of any of its blank finals.
 */
package com.brivazo.resources;

/**
 * Resources2 is final and has no members of its own besides the six static nested holders, so it
 * serves only as a namespace. No constructor is declared, so Java supplies a public no-argument
 * one, but an instance would hold no state. From lowest to highest, the ranges of the holders are
 * Integer, Color2, Drawable2, Id, Layout2, String, and none of them overlap. A value read from one
 * holder can therefore never equal a value read from another.
 */
public final class Resources2 {

    /**
     * Values run from 2131361792 for abc_action_bar_title_item up to 2131361954 for webview_title.
     * They rise in listing order but skip numbers: 2131361800 and 2131361802 belong to no field.
     * The group is therefore not a dense index, and subtracting 2131361792 from a value does not
     * give a usable array position or a count of earlier fields.
     */
    public static final class Layout2 {

        /**
         * This field is initialized with a constant expression, so it is a compile-time constant.
         * The Java compiler copies 2131361792 straight into every class that reads it, so those
         * classes keep the old number until they are recompiled. Reading it also never triggers
         * Layout2's class initialization, and it may label a case in a switch statement.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
        public static final int abc_alert_dialog_material = 2131361801;
        public static final int abc_dialog_title_material = 2131361803;
        public static final int abc_expanded_menu_layout = 2131361804;
        public static final int abc_list_menu_item_checkbox = 2131361805;
        public static final int abc_list_menu_item_icon = 2131361806;
        public static final int abc_list_menu_item_layout = 2131361807;
        public static final int abc_list_menu_item_radio = 2131361808;
        public static final int abc_popup_menu_item_layout = 2131361810;
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        /**
         * activity_float is 2131361819 and activity_main is 2131361821. The unused 2131361820
         * between them is an example of the gaps that run through this list.
         */
        public static final int activity_float = 2131361819;
        public static final int activity_main = 2131361821;
        public static final int auto_complete_list_item = 2131361823;
        /**
         * This field is declared without a value and set only in the static block below, to
         * 2131361824. That places it between auto_complete_list_item (2131361823) and
         * base_share_qrcode_bottom_ly (2131361826). It is not a constant expression, so callers
         * read it at run time instead of inlining it, and that first read initializes Layout2. It
         * cannot label a switch case, and the class compiles only if the static block assigns it
         * exactly once.
         */
        public static final int base_ly_act;
        public static final int base_share_qrcode_bottom_ly = 2131361826;
        public static final int base_share_top_banner_ly = 2131361828;
        public static final int base_title = 2131361830;
        public static final int contact_with_red_dot_view = 2131361835;
        public static final int detail_goods_presale_rule_item_ly = 2131361836;
        public static final int detail_goods_presale_rule_layout = 2131361837;
        public static final int detail_log_row_ly = 2131361838;
        public static final int dynamic_empty_view = 2131361841;
        public static final int eagle_view_act = 2131361842;
        public static final int fan_pop_view = 2131361844;
        public static final int float_win_ly = 2131361845;
        public static final int fragment_line_chart = 2131361847;
        public static final int hdp_menu_item = 2131361848;
        public static final int hdp_menu_item_seperate = 2131361849;
        public static final int hdp_menu_popup = 2131361850;
        public static final int item_logitem = 2131361851;
        public static final int item_logitemdetail = 2131361852;
        public static final int item_record = 2131361853;
        public static final int layout_charts = 2131361854;
        public static final int layout_header = 2131361856;
        public static final int layout_list = 2131361857;
        public static final int layout_logdetail = 2131361860;
        public static final int layout_logdetail_header = 2131361861;
        public static final int layout_mate_main = 2131361862;
        public static final int layout_performace = 2131361863;
        public static final int layout_status_text = 2131361865;
        public static final int list_page_ly = 2131361870;
        public static final int log_row_ly = 2131361871;
        /**
         * The share-model layouts from mg_constellation_share_model to mg_user_share_model_new
         * take consecutive values, 2131361874 through 2131361883. The ten names and ten numbers
         * therefore pair up one to one in listing order.
         */
        public static final int mg_constellation_share_model = 2131361874;
        public static final int mg_food_share_model = 2131361875;
        public static final int mg_goods_share_model = 2131361876;
        public static final int mg_lifestyle_detail_share_model = 2131361877;
        public static final int mg_memorial_day_share_model = 2131361878;
        public static final int mg_new_goods_share_model = 2131361879;
        public static final int mg_punch_card_share_model = 2131361880;
        public static final int mg_share_layout = 2131361881;
        public static final int mg_shop_share_model = 2131361882;
        public static final int mg_user_share_model_new = 2131361883;
        public static final int mgsdk_floating_message_view = 2131361884;
        public static final int mgshare_btns_layout = 2131361885;
        public static final int notification_template_part_chronometer = 2131361892;
        public static final int notification_template_part_time = 2131361893;
        public static final int pop_test = 2131361894;
        public static final int progress_ly = 2131361896;
        public static final int pull_refersh_layout_head_arrow_layout = 2131361898;
        public static final int pull_refersh_layout_head_layout = 2131361899;
        public static final int pull_refresh_layout_circle_layout = 2131361900;
        public static final int pull_refresh_layout_mogu_layout = 2131361901;
        public static final int random_bottom_view = 2131361908;
        public static final int row_input_ly = 2131361910;
        public static final int row_page_ly = 2131361911;
        public static final int sample_mgshare_btns_view = 2131361912;
        public static final int select_dialog_item_material = 2131361913;
        public static final int select_dialog_multichoice_material = 2131361914;
        public static final int select_dialog_singlechoice_material = 2131361915;
        public static final int share_note_model = 2131361917;
        /**
         * The jump from share_note_model at 2131361917 to this field at 2131361939 is the widest
         * gap in this holder. None of the 21 values in between is used by any field here.
         */
        public static final int support_simple_spinner_dropdown_item = 2131361939;
        public static final int switch_button_example = 2131361940;
        public static final int switch_row_ly = 2131361941;
        public static final int tab_page_ly = 2131361942;
        public static final int test = 2131361944;
        public static final int video_mgu_layout = 2131361945;
        public static final int video_vv = 2131361946;
        public static final int view_dialog = 2131361947;
        public static final int view_dialog_divider = 2131361948;
        public static final int view_dialog_edit = 2131361949;
        /**
         * This field and the three after it are blank finals. Their values, 2131361951 through
         * 2131361954, continue the rising run after view_dialog_edit at 2131361949 and leave
         * 2131361950 unused.
         */
        public static final int web_error_view;
        public static final int webview_tab_item;
        public static final int webview_tabbar;
        public static final int webview_title;

        static {
            // This block runs once, when Layout2 is first initialized, and gives each of its five
            // blank finals its single assignment. If one of these values were moved into its
            // declaration, that field would become an inlined constant for every caller compiled
            // afterward, and reading it would no longer initialize the class.
            base_ly_act = 2131361824;
            web_error_view = 2131361951;
            webview_tab_item = 2131361952;
            webview_tabbar = 2131361953;
            webview_title = 2131361954;
        }
    }

    /**
     * Values run from 2131165184 up to 2131165705. Several names come in suffixed series. Some
     * series, such as mogu_ptr_reverse00 through 24, map suffix to value one for one, while others
     * do not, so each series has to be checked before its values are computed from its suffixes.
     */
    public static final class Drawable2 {

        /**
         * This first entry takes the bottom value, 2131165184. 2131165185 is unused, so the next
         * field, abc_btn_borderless_material, starts at 2131165186.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
        public static final int abc_btn_borderless_material = 2131165186;
        public static final int abc_btn_check_material = 2131165187;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
        public static final int abc_btn_default_mtrl_shape = 2131165191;
        public static final int abc_btn_radio_material = 2131165192;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
        /**
         * The suffixes 00001 and 00012 differ by eleven, but the values 2131165195 and 2131165196
         * differ by one. The digits in these names therefore say nothing about the stored numbers.
         */
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
        public static final int abc_cab_background_internal_bg = 2131165197;
        public static final int abc_cab_background_top_material = 2131165198;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
        public static final int abc_edit_text_material = 2131165202;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
        public static final int abc_item_background_holo_dark = 2131165222;
        public static final int abc_item_background_holo_light = 2131165223;
        public static final int abc_list_divider_mtrl_alpha = 2131165224;
        public static final int abc_list_focused_holo = 2131165225;
        public static final int abc_list_longpressed_holo = 2131165226;
        public static final int abc_list_pressed_holo_dark = 2131165227;
        public static final int abc_list_pressed_holo_light = 2131165228;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165229;
        public static final int abc_list_selector_background_transition_holo_light = 2131165230;
        public static final int abc_list_selector_disabled_holo_dark = 2131165231;
        public static final int abc_list_selector_disabled_holo_light = 2131165232;
        public static final int abc_list_selector_holo_dark = 2131165233;
        public static final int abc_list_selector_holo_light = 2131165234;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165235;
        public static final int abc_popup_background_mtrl_mult = 2131165236;
        public static final int abc_spinner_mtrl_am_alpha = 2131165248;
        public static final int abc_spinner_textfield_background_material = 2131165249;
        public static final int abc_switch_thumb_material = 2131165250;
        public static final int abc_switch_track_mtrl_alpha = 2131165251;
        public static final int abc_tab_indicator_material = 2131165252;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165253;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165261;
        public static final int abc_textfield_default_mtrl_alpha = 2131165262;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165263;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165264;
        public static final int abc_textfield_search_material = 2131165265;
        public static final int appmate_back = 2131165267;
        public static final int appmate_corners_bg = 2131165268;
        public static final int appmate_more_indicate = 2131165269;
        /**
         * This is a blank final that the static block below sets to 2131165270, between
         * appmate_more_indicate (2131165269) and base_close_white_with_black_circle (2131165271).
         * Because it is not constant, every read goes through the field at run time.
         */
        public static final int back_btn;
        public static final int base_close_white_with_black_circle = 2131165271;
        public static final int base_share_crystal_bg = 2131165272;
        public static final int base_share_qrcode_app_logo = 2131165273;
        public static final int base_share_qrcode_from_shop = 2131165274;
        public static final int btn_web_add = 2131165279;
        public static final int btn_web_back_white = 2131165280;
        public static final int btn_web_calendar = 2131165281;
        /**
         * btn_web_cart_black and btn_web_cart_black_point are both blank finals, assigned
         * 2131165282 and 2131165283. Those two numbers fill the gap between btn_web_calendar
         * (2131165281) and btn_web_certain (2131165284).
         */
        public static final int btn_web_cart_black;
        public static final int btn_web_cart_black_point;
        public static final int btn_web_certain = 2131165284;
        public static final int btn_web_circlose = 2131165285;
        public static final int btn_web_close = 2131165286;
        public static final int btn_web_close_white = 2131165287;
        public static final int btn_web_delete = 2131165288;
        public static final int btn_web_list = 2131165289;
        public static final int btn_web_share = 2131165290;
        public static final int center_text_bg = 2131165292;
        public static final int check_mark = 2131165293;
        public static final int constellation_share_bg = 2131165296;
        public static final int contact_btn_bg = 2131165297;
        public static final int contact_image_grey = 2131165298;
        public static final int contact_image_white = 2131165299;
        public static final int cursor = 2131165300;
        public static final int detail_goods_presale_rule_close_icon = 2131165304;
        public static final int detail_share_model_desc_ly_bg = 2131165305;
        public static final int detail_share_model_image_ly_bg = 2131165306;
        public static final int detail_share_model_lifestyle_bg = 2131165307;
        public static final int dialog_bg = 2131165316;
        public static final int dialog_btn_bg = 2131165317;
        public static final int dialog_divider_vertical = 2131165318;
        public static final int dialog_edit_bg = 2131165319;
        public static final int dialog_edit_cursor = 2131165320;
        public static final int double12_banner = 2131165325;
        public static final int dy_dialog_positive_btn_bg = 2131165326;
        public static final int dy_dialog_positive_btn_bg_disabled = 2131165327;
        public static final int dy_dialog_positive_btn_bg_normal = 2131165328;
        public static final int dy_dialog_positive_btn_bg_pressed = 2131165329;
        public static final int dy_loadfail = 2131165330;
        public static final int fail_standard = 2131165335;
        public static final int fan_ani_view = 2131165336;
        public static final int float_bg = 2131165337;
        public static final int food_share_model_image_ly_bg = 2131165357;
        public static final int food_share_model_lifestyle_bg = 2131165358;
        public static final int friends_good = 2131165361;
        public static final int friends_gugu = 2131165362;
        public static final int friends_gutto = 2131165363;
        public static final int friends_molly = 2131165364;
        public static final int friends_momo = 2131165365;
        public static final int friends_morning = 2131165366;
        public static final int goods_share_321price_corner_bg = 2131165367;
        public static final int goods_share_model_bottom_corner = 2131165368;
        public static final int goods_share_model_ly_bg = 2131165369;
        public static final int goods_share_model_mogulogo = 2131165370;
        public static final int goods_share_model_top_corner_bg = 2131165371;
        public static final int goods_share_price_corner_bg = 2131165372;
        public static final int goods_shop_logo_border = 2131165373;
        public static final int group_avatar_view_bg = 2131165374;
        public static final int h5_index_search_bg = 2131165375;
        /**
         * This is a blank final set to 2131165376, the number between h5_index_search_bg
         * (2131165375) and hdp_drop_menu_bg (2131165377).
         */
        public static final int h5_search_icon;
        public static final int hdp_drop_menu_bg = 2131165377;
        /**
         * The value jumps from 2131165377 to 2131165442 here, so 64 numbers between
         * hdp_drop_menu_bg and im_unread_icon_double are unused in this holder.
         */
        public static final int im_unread_icon_double = 2131165442;
        public static final int list_page_dive = 2131165455;
        public static final int loading_icon = 2131165460;
        public static final int login_auto_dropdown_background = 2131165461;
        public static final int memorial_share_model_image_ly_bg = 2131165462;
        public static final int memorial_share_model_text_ly_bg = 2131165463;
        public static final int memorial_share_qrcode_ly_bg = 2131165464;
        public static final int mg_home_icon_gray = 2131165465;
        public static final int mg_pull_to_refresh_indicator = 2131165493;
        public static final int mg_pull_to_refresh_indicator_bg = 2131165494;
        public static final int mg_share_cancel_bg = 2131165495;
        public static final int mgsdk_floating_msg_view_bg = 2131165496;
        /**
         * This is the first of 25 consecutive entries: mogu_ptr_reverseNN equals 2131165497 plus
         * NN. For example, NN = 12 gives 2131165509, which matches mogu_ptr_reverse12 below, and
         * NN = 24 gives 2131165521. The arithmetic holds only inside this run, because
         * mogu_splash_bg right after it is 2131165522 and the entry before it is 2131165496.
         */
        public static final int mogu_ptr_reverse00 = 2131165497;
        public static final int mogu_ptr_reverse01 = 2131165498;
        public static final int mogu_ptr_reverse02 = 2131165499;
        public static final int mogu_ptr_reverse03 = 2131165500;
        public static final int mogu_ptr_reverse04 = 2131165501;
        public static final int mogu_ptr_reverse05 = 2131165502;
        public static final int mogu_ptr_reverse06 = 2131165503;
        public static final int mogu_ptr_reverse07 = 2131165504;
        public static final int mogu_ptr_reverse08 = 2131165505;
        public static final int mogu_ptr_reverse09 = 2131165506;
        public static final int mogu_ptr_reverse10 = 2131165507;
        public static final int mogu_ptr_reverse11 = 2131165508;
        public static final int mogu_ptr_reverse12 = 2131165509;
        public static final int mogu_ptr_reverse13 = 2131165510;
        public static final int mogu_ptr_reverse14 = 2131165511;
        public static final int mogu_ptr_reverse15 = 2131165512;
        public static final int mogu_ptr_reverse16 = 2131165513;
        public static final int mogu_ptr_reverse17 = 2131165514;
        public static final int mogu_ptr_reverse18 = 2131165515;
        public static final int mogu_ptr_reverse19 = 2131165516;
        public static final int mogu_ptr_reverse20 = 2131165517;
        public static final int mogu_ptr_reverse21 = 2131165518;
        public static final int mogu_ptr_reverse22 = 2131165519;
        public static final int mogu_ptr_reverse23 = 2131165520;
        public static final int mogu_ptr_reverse24 = 2131165521;
        public static final int mogu_splash_bg = 2131165522;
        public static final int more_icon_grey = 2131165523;
        public static final int more_icon_white = 2131165524;
        public static final int negative_btn_bg = 2131165525;
        public static final int negative_btn_bg_disabled = 2131165526;
        public static final int negative_btn_bg_normal = 2131165527;
        public static final int negative_btn_bg_pressed = 2131165528;
        public static final int notification_template_icon_bg = 2131165537;
        public static final int page_title_bg = 2131165542;
        public static final int pass_standard = 2131165543;
        public static final int positive_btn_bg = 2131165546;
        public static final int positive_btn_bg_disabled = 2131165547;
        public static final int positive_btn_bg_normal = 2131165548;
        public static final int positive_btn_bg_pressed = 2131165549;
        public static final int ptr_animation_drawable = 2131165550;
        public static final int pulltorefresh_arrow = 2131165559;
        public static final int qrcode_share_logo = 2131165560;
        public static final int qrcode_share_brivazo_logo = 2131165561;
        public static final int qrcode_share_xd_logo = 2131165562;
        public static final int red_dot = 2131165564;
        public static final int shape_provider = 2131165571;
        public static final int shape_tag = 2131165572;
        public static final int shape_text_select = 2131165573;
        public static final int shape_text_unselect = 2131165574;
        public static final int shape_time = 2131165575;
        public static final int share_copy_bg = 2131165576;
        public static final int share_facebook_bg = 2131165577;
        public static final int share_friend_bg = 2131165578;
        public static final int share_icon = 2131165579;
        public static final int share_im_bg = 2131165582;
        public static final int share_life_detail_avatar_bg = 2131165583;
        public static final int share_life_food_avatar_bg = 2131165584;
        /**
         * The digits in share_logo_1212, share_logo_321 and share_logo_616 are part of the names
         * only. The three values are simply the consecutive numbers 2131165585 to 2131165587.
         */
        public static final int share_logo_1212 = 2131165585;
        public static final int share_logo_321 = 2131165586;
        public static final int share_logo_616 = 2131165587;
        public static final int share_logo_icon = 2131165588;
        public static final int share_logo_new_ordinary = 2131165589;
        public static final int share_logo_ordinary = 2131165590;
        public static final int share_memorial_bg = 2131165591;
        public static final int share_memorial_logo = 2131165592;
        public static final int share_model_close_btn = 2131165593;
        public static final int share_model_load_image_failed = 2131165594;
        public static final int share_note_avatar_bg = 2131165595;
        public static final int share_note_content_bg = 2131165596;
        public static final int share_note_default_avatar = 2131165597;
        public static final int share_note_logo = 2131165598;
        public static final int share_note_top_bg = 2131165599;
        public static final int share_pinterest_bg = 2131165600;
        public static final int share_pricelogo321 = 2131165601;
        public static final int share_punch_card_avatar_bg = 2131165602;
        public static final int share_punch_card_bg_blue_line = 2131165603;
        public static final int share_punch_card_bg_green_line = 2131165604;
        public static final int share_punch_card_bg_orange_line = 2131165605;
        public static final int share_punch_card_bg_yellow_line = 2131165606;
        public static final int share_punch_card_blue_bg = 2131165607;
        public static final int share_punch_card_bottom_bg = 2131165608;
        public static final int share_punch_card_content_bg = 2131165609;
        public static final int share_punch_card_count_blue_bg = 2131165610;
        public static final int share_punch_card_count_green_bg = 2131165611;
        public static final int share_punch_card_count_orange_bg = 2131165612;
        public static final int share_punch_card_count_yellow_bg = 2131165613;
        public static final int share_punch_card_curve = 2131165614;
        public static final int share_punch_card_green_bg = 2131165615;
        public static final int share_punch_card_line = 2131165616;
        public static final int share_punch_card_logo = 2131165617;
        public static final int share_punch_card_orange_bg = 2131165618;
        public static final int share_punch_card_qr_code_logo = 2131165619;
        public static final int share_punch_card_yellow_bg = 2131165620;
        public static final int share_qq_bg = 2131165621;
        public static final int share_qrcode_bg = 2131165622;
        public static final int share_qrcode_centericon = 2131165623;
        public static final int share_qrcode_icon = 2131165624;
        public static final int share_qrcode_newicon = 2131165625;
        public static final int share_qzone_bg = 2131165627;
        public static final int share_save_bg = 2131165629;
        public static final int share_save_qrcode_bg = 2131165630;
        public static final int share_save_to_local = 2131165631;
        public static final int share_shadow = 2131165632;
        public static final int share_sina_bg = 2131165633;
        public static final int share_twitter_bg = 2131165634;
        public static final int share_user_default_bg = 2131165635;
        public static final int share_wechat_bg = 2131165636;
        public static final int share_xd_icon = 2131165637;
        public static final int share_xiaodian_icon = 2131165638;
        public static final int shop_share_avatar_rect = 2131165639;
        public static final int shop_share_goods_image_bg = 2131165640;
        public static final int shop_share_model_bg = 2131165641;
        public static final int switch_button_shadow = 2131165645;
        public static final int title_bg = 2131165647;
        public static final int toast_bg = 2131165648;
        public static final int unfan_ani_view = 2131165659;
        public static final int unread_message_notify_double = 2131165660;
        public static final int unread_message_notify_single = 2131165661;
        public static final int user_share_model_avatar_bg = 2131165662;
        public static final int user_share_model_desc_bg = 2131165664;
        public static final int user_share_model_desc_ly_bg = 2131165665;
        public static final int user_share_model_qrcode_center_img = 2131165666;
        public static final int video_bg_bar = 2131165667;
        public static final int video_thumb_bar = 2131165668;
        /**
         * web_error is 2131165704, well past video_thumb_bar at 2131165668, and white_corners_bg
         * then closes the holder at 2131165705.
         */
        public static final int web_error = 2131165704;
        public static final int white_corners_bg = 2131165705;

        static {
            // This block runs once, on the first initialization of Drawable2, and assigns its four
            // blank finals. Each value fills a gap between the values of its listed neighbours, so
            // none repeats a neighbour's number. The order of the four assignments does not
            // matter, because none of them reads another field.
            back_btn = 2131165270;
            btn_web_cart_black = 2131165282;
            btn_web_cart_black_point = 2131165283;
            h5_search_icon = 2131165376;
        }
    }

    /**
     * This holder has five entries, with the lowest values in the file: 2130837504 through
     * 2130837508, consecutive in listing order. Its name shadows java.lang.Integer inside
     * Resources2. Code nested in Resources2 that needs the boxed integer type therefore has to
     * write java.lang.Integer in full, or the simple name resolves to this class.
     */
    public static final class Integer {

        /**
         * BASE_INFO_ROWS_ID and BASE_INFO_ROWS_TEXT are blank finals, assigned 2130837504 and
         * 2130837505 in the static block. Neither can appear as a switch case label, unlike the
         * three constants that follow.
         */
        public static final int BASE_INFO_ROWS_ID;
        public static final int BASE_INFO_ROWS_TEXT;
        /**
         * This constant takes 2130837506, the next number after the two blank finals above, and
         * SWITCH_ROWS_ID and SWITCH_ROWS_TEXT continue with 2130837507 and 2130837508.
         */
        public static final int PERFORMANCE_ROWS_TEXT = 2130837506;
        public static final int SWITCH_ROWS_ID = 2130837507;
        public static final int SWITCH_ROWS_TEXT = 2130837508;

        static {
            // This block assigns the two leading entries so that the five values stay consecutive
            // with the constants above. Reading either field from outside first initializes
            // Integer, which runs this block.
            BASE_INFO_ROWS_ID = 2130837504;
            BASE_INFO_ROWS_TEXT = 2130837505;
        }
    }

    /**
     * This holder's name shadows java.lang.String throughout Resources2, so any text type used
     * inside it must be written java.lang.String. The upper-case names at the top,
     * CONSOLE_AUTO_CLEAN to ROW_ID_XCORE_API_LEVEL, take the first 21 values, 2131558400 through
     * 2131558420, with no gaps. That matches upper-case letters sorting before lower-case ones,
     * and the lower-case names then start at 2131558421.
     */
    public static final class String {

        public static final int CONSOLE_AUTO_CLEAN = 2131558400;
        public static final int ENABLE_DEBUG_JS = 2131558401;
        public static final int ENABLE_OFFLINE = 2131558402;
        public static final int ENABLE_SSR = 2131558403;
        public static final int ENABLE_XCORE = 2131558404;
        public static final int PAGE_ID_XCORE_CONSOLE = 2131558405;
        public static final int PAGE_ID_XCORE_INDEX = 2131558406;
        public static final int PAGE_ID_XCORE_SWITCH = 2131558407;
        public static final int ROW_ID_AUTO_CLEAR_CONSOLE = 2131558408;
        public static final int ROW_ID_CONSOLE_PAGE = 2131558409;
        public static final int ROW_ID_ENABLE_HDP_BUNDLE = 2131558410;
        public static final int ROW_ID_ENABLE_SSR = 2131558411;
        public static final int ROW_ID_ENABLE_XCORE = 2131558412;
        /**
         * ROW_ID_PAGE_API_LEVEL, ROW_ID_PAGE_CORE_TYPE and ROW_ID_PAGE_DEGRADED_REASON are blank
         * finals set to 2131558413, 2131558414 and 2131558415. The constant ROW_ID_PAGE_OFFLINE
         * (2131558416) sits between them and the blank ROW_ID_PAGE_SSR (2131558417), so constants
         * and blank finals are interleaved within one unbroken run of numbers.
         */
        public static final int ROW_ID_PAGE_API_LEVEL;
        public static final int ROW_ID_PAGE_CORE_TYPE;
        public static final int ROW_ID_PAGE_DEGRADED_REASON;
        public static final int ROW_ID_PAGE_OFFLINE = 2131558416;
        public static final int ROW_ID_PAGE_SSR;
        public static final int ROW_ID_REOPEN_PAGE = 2131558418;
        public static final int ROW_ID_SWITCH_PAGE = 2131558419;
        /**
         * This blank final closes the upper-case run at 2131558420, assigned in the static block.
         */
        public static final int ROW_ID_XCORE_API_LEVEL;
        /**
         * This is the first lower-case name, at 2131558421, directly after the upper-case block.
         */
        public static final int abc_action_bar_home_description = 2131558421;
        public static final int abc_action_bar_up_description = 2131558422;
        public static final int abc_action_menu_overflow_description = 2131558423;
        public static final int abc_action_mode_done = 2131558424;
        public static final int abc_activity_chooser_view_see_all = 2131558425;
        public static final int abc_activitychooserview_choose_application = 2131558426;
        /**
         * The value jumps from abc_activitychooserview_choose_application at 2131558426 to
         * abc_search_hint at 2131558441, so the 14 numbers between them belong to no field here.
         */
        public static final int abc_search_hint = 2131558441;
        public static final int abc_searchview_description_clear = 2131558442;
        public static final int abc_searchview_description_query = 2131558443;
        public static final int abc_searchview_description_search = 2131558444;
        public static final int abc_searchview_description_submit = 2131558445;
        public static final int abc_searchview_description_voice = 2131558446;
        public static final int abc_shareactionprovider_share_with = 2131558447;
        public static final int abc_shareactionprovider_share_with_application = 2131558448;
        public static final int abc_toolbar_collapse_description = 2131558449;
        public static final int action_settings = 2131558450;
        public static final int already_login_notice = 2131558451;
        public static final int app_name = 2131558452;
        public static final int back = 2131558453;
        public static final int cancel = 2131558454;
        public static final int check_no_uname_dialog_tip = 2131558455;
        public static final int check_uname_dialog_tip = 2131558456;
        /**
         * This field has the same name as Id.close but a different number: String.close is
         * 2131558457 and Id.close is 2131230800. A reference has to name the enclosing holder to
         * pick the right one, and with static imports of both holders the bare name would be
         * ambiguous.
         */
        public static final int close = 2131558457;
        public static final int confirm = 2131558459;
        public static final int day = 2131558460;
        public static final int down = 2131558469;
        public static final int empty_log = 2131558470;
        public static final int fail = 2131558474;
        public static final int finished = 2131558475;
        /**
         * The six friends_*_text entries, 2131558495 to 2131558500, follow the same order as the
         * six friends_* entries in Drawable2, 2131165361 to 2131165366. They pair up by position,
         * and no fixed offset links the two sets beyond the one between these two runs.
         */
        public static final int friends_good_text = 2131558495;
        public static final int friends_gugu_text = 2131558496;
        public static final int friends_gutto_text = 2131558497;
        public static final int friends_molly_text = 2131558498;
        public static final int friends_momo_text = 2131558499;
        public static final int friends_morning_text = 2131558500;
        public static final int hello_world = 2131558501;
        public static final int host_urgent_patch_left_btn = 2131558502;
        public static final int host_urgent_patch_message = 2131558503;
        public static final int host_urgent_patch_right_btn = 2131558504;
        public static final int host_urgent_patch_title = 2131558505;
        public static final int hour = 2131558506;
        public static final int logout_notice = 2131558517;
        public static final int logout_title = 2131558518;
        public static final int long_click_to_collect = 2131558519;
        public static final int long_click_to_follow = 2131558520;
        public static final int long_click_to_look_constellation_small_screen = 2131558521;
        public static final int long_click_to_look_detail = 2131558522;
        public static final int long_click_to_look_detail_small_screen = 2131558523;
        public static final int long_click_to_look_food = 2131558524;
        public static final int long_click_to_look_food_small_screen = 2131558525;
        public static final int long_click_to_look_goods = 2131558526;
        public static final int long_click_to_look_memorial_small_screen = 2131558527;
        public static final int minute = 2131558528;
        public static final int net_err = 2131558529;
        public static final int net_err_xd = 2131558530;
        public static final int no_such_app_for_now = 2131558532;
        public static final int pass = 2131558534;
        public static final int pull_to_refresh = 2131558536;
        public static final int refreshing = 2131558545;
        public static final int release_to_refresh = 2131558547;
        public static final int scan_to_buy = 2131558548;
        public static final int server_err = 2131558551;
        public static final int server_new_err = 2131558552;
        public static final int share_cancel = 2131558553;
        public static final int share_cliptext_prefix = 2131558554;
        public static final int share_copy = 2131558555;
        public static final int share_copy_failed = 2131558556;
        public static final int share_copy_success = 2131558557;
        public static final int share_dialog_message_prefix = 2131558558;
        public static final int share_facebook_text = 2131558559;
        public static final int share_failed_toast = 2131558561;
        public static final int share_friendcicle_text = 2131558562;
        public static final int share_goods_desc = 2131558563;
        public static final int share_im_text = 2131558564;
        public static final int share_low_wechat = 2131558567;
        public static final int share_no_qq = 2131558568;
        public static final int share_no_qq_zone = 2131558569;
        public static final int share_no_sdcard = 2131558570;
        public static final int share_no_wb = 2131558571;
        public static final int share_no_wechat = 2131558572;
        public static final int share_pinterest_text = 2131558573;
        public static final int share_qq_text = 2131558578;
        public static final int share_qqzone_text = 2131558579;
        public static final int share_qrcode = 2131558580;
        public static final int share_save_fail = 2131558581;
        public static final int share_save_success = 2131558582;
        public static final int share_save_text = 2131558583;
        public static final int share_save_to_local = 2131558584;
        public static final int share_shop_shop_collect = 2131558585;
        public static final int share_shop_shop_sales = 2131558586;
        public static final int share_title_with_bracket = 2131558587;
        public static final int share_twitter_text = 2131558588;
        public static final int share_un_support_media_type = 2131558589;
        public static final int share_user_fan_num_text = 2131558590;
        public static final int share_user_follow_num_text = 2131558591;
        public static final int share_wechat_text = 2131558592;
        public static final int share_xinlang_text = 2131558593;
        public static final int shop_share_content = 2131558594;
        public static final int standard = 2131558595;
        public static final int status_bar_notification_info_overflow = 2131558596;
        public static final int to_collect = 2131558599;
        public static final int to_follow = 2131558600;
        public static final int to_look_detail = 2131558601;
        public static final int token_err = 2131558602;
        /**
         * This is a blank final set to 2131558603, between token_err (2131558602) and up
         * (2131558604).
         */
        public static final int triplebuy_index_search;
        /**
         * String.up is 2131558604, while Id.up is 2131231213. Each is reachable only through its
         * own holder's name.
         */
        public static final int up = 2131558604;
        public static final int user_info_upload_from_album = 2131558605;
        public static final int user_info_upload_from_camera = 2131558606;
        public static final int video_error = 2131558607;
        public static final int video_slash_left = 2131558608;
        public static final int video_timeformat = 2131558609;
        /**
         * web_container_save_bitmap_fail and web_container_save_bitmap_suc are blank finals, set
         * to 2131558610 and 2131558611. Those numbers fall between video_timeformat (2131558609)
         * and webview_error_retry (2131558612).
         */
        public static final int web_container_save_bitmap_fail;
        public static final int web_container_save_bitmap_suc;
        public static final int webview_error_retry = 2131558612;
        public static final int weibo_not_support = 2131558613;

        static {
            // This block assigns all eight blank finals of String in one pass. The order of the
            // assignments is free, since none reads another, but each field must be assigned
            // exactly once for the class to compile.
            ROW_ID_PAGE_API_LEVEL = 2131558413;
            ROW_ID_PAGE_CORE_TYPE = 2131558414;
            ROW_ID_PAGE_DEGRADED_REASON = 2131558415;
            ROW_ID_PAGE_SSR = 2131558417;
            ROW_ID_XCORE_API_LEVEL = 2131558420;
            triplebuy_index_search = 2131558603;
            web_container_save_bitmap_fail = 2131558610;
            web_container_save_bitmap_suc = 2131558611;
        }
    }

    /**
     * Values run from 2131230724 (OFF) to 2131231238 (wrap_content). OFF and ON come first, again
     * as upper-case names ahead of lower-case ones, and after that the values rise in listing
     * order with gaps. This holder has the most blank finals in the file, twenty, all assigned in
     * its static block.
     */
    public static final class Id {

        /**
         * OFF and ON are the adjacent numbers 2131230724 and 2131230725. Both are compile-time
         * constants, so either may label a switch case, unlike blank finals in this holder such as
         * body or text.
         */
        public static final int OFF = 2131230724;
        public static final int ON = 2131230725;
        public static final int action_bar = 2131230728;
        public static final int action_bar_activity_content = 2131230729;
        public static final int action_bar_container = 2131230730;
        public static final int action_bar_root = 2131230731;
        public static final int action_bar_spinner = 2131230732;
        public static final int action_bar_subtitle = 2131230733;
        public static final int action_bar_title = 2131230734;
        public static final int action_context_bar = 2131230736;
        public static final int action_divider = 2131230737;
        public static final int action_menu_divider = 2131230739;
        public static final int action_menu_presenter = 2131230740;
        public static final int action_mode_bar = 2131230741;
        public static final int action_mode_bar_stub = 2131230742;
        public static final int action_mode_close_button = 2131230743;
        public static final int activity_chooser_view_content = 2131230746;
        public static final int alertTitle = 2131230748;
        public static final int always = 2131230750;
        public static final int app_logo = 2131230751;
        public static final int appmate_cpu = 2131230752;
        public static final int appmate_cpu_text = 2131230753;
        public static final int appmate_error = 2131230754;
        public static final int appmate_error_text = 2131230755;
        public static final int appmate_mem_text = 2131230756;
        public static final int appmate_memory = 2131230757;
        public static final int appmate_mogu = 2131230758;
        public static final int appmate_net = 2131230759;
        public static final int appmate_net_text = 2131230760;
        public static final int appmate_warn = 2131230761;
        public static final int appmate_warn_text = 2131230762;
        /**
         * avartar (2131230765) and avatar (2131230766) are two distinct fields with distinct
         * values. Each is reached only by its exact spelling.
         */
        public static final int avartar = 2131230765;
        public static final int avatar = 2131230766;
        public static final int avatar_ly = 2131230767;
        /**
         * base_layout_title, base_layout_title_divider and base_ly_act_layout are blank finals.
         * The static block sets them to 2131230769, 2131230770 and 2131230771, just after
         * avatar_ly (2131230767) and before beginning (2131230772).
         */
        public static final int base_layout_title;
        public static final int base_layout_title_divider;
        public static final int base_ly_act_layout;
        public static final int beginning = 2131230772;
        /**
         * This blank final is set to 2131230774, the number between beginning (2131230772) and
         * bottom_layout (2131230777).
         */
        public static final int body;
        public static final int bottom_layout = 2131230777;
        public static final int btn = 2131230778;
        public static final int btn_close = 2131230779;
        public static final int btn_screen_toggle = 2131230782;
        public static final int buttonPanel = 2131230784;
        public static final int button_middle_line = 2131230785;
        public static final int chart = 2131230794;
        public static final int checkbox = 2131230795;
        public static final int chronometer = 2131230796;
        public static final int circle = 2131230797;
        public static final int close = 2131230800;
        public static final int collapseActionView = 2131230801;
        public static final int constellation_image = 2131230802;
        public static final int constellation_qrcode_rl = 2131230803;
        public static final int constellation_share_image_load_failed = 2131230804;
        public static final int constellation_share_ly = 2131230805;
        public static final int constellation_share_qrcode = 2131230806;
        public static final int constellation_share_tips = 2131230807;
        public static final int contact_btn = 2131230808;
        public static final int container = 2131230809;
        public static final int content = 2131230810;
        public static final int contentPanel = 2131230811;
        public static final int content_ly = 2131230812;
        public static final int custom = 2131230815;
        public static final int customPanel = 2131230816;
        public static final int days = 2131230818;
        public static final int days_later = 2131230819;
        public static final int decor_content_parent = 2131230820;
        public static final int default_activity_button = 2131230821;
        public static final int detail_goods_presale_rule_close = 2131230822;
        public static final int detail_goods_presale_rule_image = 2131230823;
        public static final int detail_goods_presale_rule_listview = 2131230824;
        public static final int detail_layout = 2131230825;
        public static final int detail_share_1212_banner = 2131230826;
        public static final int detail_share_avatar = 2131230827;
        public static final int detail_share_avatar_ly = 2131230828;
        public static final int detail_share_close = 2131230829;
        public static final int detail_share_image = 2131230830;
        public static final int detail_share_image_load_failed = 2131230831;
        public static final int detail_share_qrcode_view = 2131230832;
        public static final int detail_share_title = 2131230833;
        public static final int detail_share_user_name = 2131230834;
        public static final int dialog_divider = 2131230835;
        public static final int dialog_edit = 2131230836;
        public static final int disableHome = 2131230839;
        public static final int divider_line = 2131230842;
        /**
         * This blank final is set to 2131230845, which places it after divider_line (2131230842)
         * and before edit_query (2131230846).
         */
        public static final int duoduo_btn;
        public static final int edit_query = 2131230846;
        public static final int emotion_img = 2131230847;
        public static final int emptyView = 2131230848;
        public static final int end = 2131230850;
        public static final int expand_activities_button = 2131230853;
        public static final int expanded_menu = 2131230854;
        public static final int fail_img = 2131230855;
        public static final int fl_inner = 2131230859;
        public static final int food_qrcode_rl = 2131230861;
        public static final int food_share_avatar = 2131230862;
        public static final int food_share_avatar_ly = 2131230863;
        public static final int food_share_desc_layout = 2131230864;
        public static final int food_share_image = 2131230865;
        public static final int food_share_image_load_failed = 2131230866;
        public static final int food_share_image_ly = 2131230867;
        public static final int food_share_ly = 2131230868;
        public static final int food_share_qrcode = 2131230869;
        public static final int food_share_tips = 2131230870;
        public static final int food_share_title = 2131230871;
        public static final int food_share_user_name = 2131230872;
        public static final int godds_share_priceicn = 2131230880;
        public static final int goods_descly = 2131230883;
        public static final int goods_price_ly = 2131230887;
        public static final int goods_share_desc = 2131230888;
        public static final int goods_share_extra_price = 2131230889;
        public static final int goods_share_image = 2131230890;
        public static final int goods_share_image_load_failed = 2131230891;
        public static final int goods_share_name = 2131230892;
        public static final int goods_share_price = 2131230893;
        public static final int goods_share_price321 = 2131230894;
        public static final int goods_share_price_prefix = 2131230895;
        public static final int goods_share_pricely321 = 2131230896;
        public static final int goods_share_qrcode = 2131230897;
        public static final int goods_share_qrcode_ly = 2131230898;
        public static final int goods_share_qrcode_rl = 2131230899;
        public static final int goods_share_shop_icon = 2131230900;
        public static final int goods_share_shop_name = 2131230901;
        public static final int goods_xiaodian_icon = 2131230903;
        public static final int hdp_eagle_clear = 2131230905;
        public static final int hdp_eagle_copy = 2131230906;
        public static final int hdp_eagle_text = 2131230907;
        public static final int hdp_eagle_title = 2131230908;
        public static final int head_layout_left_arrow = 2131230909;
        public static final int head_layout_left_progressbar = 2131230910;
        public static final int head_layout_title = 2131230911;
        public static final int header_bg_image = 2131230913;
        public static final int home = 2131230916;
        public static final int homeAsUp = 2131230917;
        public static final int icon = 2131230918;
        public static final int ifRoom = 2131230921;
        public static final int image = 2131230922;
        public static final int image1 = 2131230923;
        public static final int image2 = 2131230924;
        public static final int img_contain = 2131230927;
        public static final int indicator = 2131230932;
        /**
         * This blank final is set to 2131230933, directly between indicator (2131230932) and
         * indicator_view (2131230934).
         */
        public static final int indicator_icon;
        public static final int indicator_view = 2131230934;
        public static final int info = 2131230935;
        public static final int item_touch_helper_previous_elevation = 2131230941;
        public static final int iv_back = 2131230942;
        public static final int iv_mogu = 2131230944;
        /**
         * This blank final is set to 2131230953, one below line1 at 2131230954.
         */
        public static final int left_btn;
        public static final int line1 = 2131230954;
        public static final int line3 = 2131230955;
        public static final int listMode = 2131230956;
        public static final int listView = 2131230957;
        public static final int list_item = 2131230958;
        public static final int list_page = 2131230959;
        public static final int ll = 2131230961;
        public static final int ll_content_extra = 2131230962;
        public static final int ll_main = 2131230963;
        public static final int ll_videoview = 2131230964;
        public static final int log_detail_text = 2131230969;
        public static final int log_detail_title = 2131230970;
        public static final int logo = 2131230971;
        public static final int memorial_day = 2131230973;
        public static final int memorial_share_desc_layout = 2131230974;
        public static final int memorial_share_detail = 2131230975;
        public static final int memorial_share_image = 2131230976;
        public static final int memorial_share_ly = 2131230977;
        public static final int memorial_share_qrcode = 2131230978;
        public static final int memorial_time = 2131230979;
        public static final int message = 2131230980;
        public static final int mg_share_button_ly = 2131230981;
        public static final int mg_share_cancel = 2131230982;
        public static final int mg_share_qrcode_item = 2131230984;
        public static final int mg_share_qrcode_ly = 2131230985;
        public static final int middle = 2131230986;
        /**
         * middle_text and middle_text_layout are blank finals set to 2131230987 and 2131230988.
         * They follow middle (2131230986) and come before msg (2131230990).
         */
        public static final int middle_text;
        public static final int middle_text_layout;
        public static final int msg = 2131230990;
        public static final int multiply = 2131230991;
        public static final int negativeButton = 2131230992;
        public static final int never = 2131230993;
        public static final int none = 2131230994;
        public static final int normal = 2131230995;
        public static final int note_share_desc_layout = 2131230996;
        public static final int note_share_image = 2131230997;
        public static final int note_share_qrcode = 2131230998;
        public static final int note_share_qrcode_inside = 2131230999;
        public static final int note_share_text = 2131231000;
        public static final int note_share_tips = 2131231001;
        public static final int note_time_day = 2131231002;
        public static final int note_time_ly = 2131231003;
        public static final int note_time_month = 2131231004;
        public static final int note_time_year = 2131231005;
        public static final int note_user_name = 2131231006;
        public static final int notes_share_image_ly = 2131231007;
        public static final int page_content = 2131231012;
        public static final int parentPanel = 2131231014;
        public static final int play_btn = 2131231016;
        public static final int play_time = 2131231017;
        public static final int pop_window_title = 2131231022;
        public static final int positiveButton = 2131231023;
        public static final int progress = 2131231024;
        public static final int progress_circular = 2131231025;
        public static final int progress_horizontal = 2131231026;
        public static final int progressbar = 2131231027;
        public static final int punch_card_content = 2131231046;
        public static final int punch_card_count_view = 2131231047;
        public static final int punch_card_img = 2131231048;
        public static final int punch_card_time = 2131231049;
        public static final int punch_card_title = 2131231050;
        public static final int punch_card_top_bg = 2131231051;
        public static final int punch_card_top_img = 2131231052;
        public static final int radio = 2131231054;
        public static final int random_image = 2131231055;
        public static final int random_text = 2131231056;
        public static final int redRot = 2131231057;
        /**
         * right_btn and right_image_btn are blank finals set to 2131231061 and 2131231063, so
         * 2131231062 between them is unused.
         */
        public static final int right_btn;
        public static final int right_image_btn;
        public static final int rl_bottom = 2131231065;
        public static final int rl_log = 2131231066;
        public static final int rl_record = 2131231067;
        public static final int rl_video = 2131231068;
        public static final int rotate_icon = 2131231070;
        public static final int round = 2131231071;
        public static final int row_indicate = 2131231072;
        public static final int row_input = 2131231073;
        public static final int row_subtitle = 2131231074;
        public static final int row_title = 2131231075;
        public static final int screen = 2131231078;
        public static final int scrollView = 2131231081;
        public static final int search_badge = 2131231084;
        /**
         * search_bar and search_bar_layout are blank finals set to 2131231085 and 2131231086,
         * right after search_badge (2131231084). Two more blank finals sit further down this run:
         * search_icon at 2131231091, between search_go_btn and search_mag_icon, and search_tv at
         * 2131231095, between search_src_text and search_voice_btn. In this run, constants and
         * blank finals alternate within one stretch of numbers.
         */
        public static final int search_bar;
        public static final int search_bar_layout;
        public static final int search_button = 2131231087;
        public static final int search_close_btn = 2131231088;
        public static final int search_edit_frame = 2131231089;
        public static final int search_go_btn = 2131231090;
        public static final int search_icon;
        public static final int search_mag_icon = 2131231092;
        public static final int search_plate = 2131231093;
        public static final int search_src_text = 2131231094;
        public static final int search_tv;
        public static final int search_voice_btn = 2131231096;
        public static final int seekbar = 2131231098;
        public static final int select_dialog_listview = 2131231099;
        public static final int share = 2131231100;
        public static final int share_logo = 2131231113;
        public static final int share_logo_icon = 2131231114;
        public static final int share_ly = 2131231115;
        public static final int share_platform = 2131231117;
        public static final int share_qr_code = 2131231118;
        public static final int share_qrcode_inside = 2131231119;
        public static final int share_tips = 2131231120;
        public static final int shop_share_avatar = 2131231121;
        public static final int shop_share_collect_count = 2131231122;
        public static final int shop_share_content_txt = 2131231123;
        public static final int shop_share_divider = 2131231124;
        public static final int shop_share_goods_top3 = 2131231125;
        public static final int shop_share_header_layout = 2131231126;
        public static final int shop_share_header_xd_icon = 2131231127;
        public static final int shop_share_name = 2131231128;
        public static final int shop_share_name_rl = 2131231129;
        public static final int shop_share_qrcode_rl = 2131231130;
        public static final int shop_share_sales = 2131231131;
        public static final int shop_share_sales_rl = 2131231132;
        public static final int shortcut = 2131231133;
        public static final int showCustom = 2131231134;
        public static final int showHome = 2131231135;
        public static final int showTitle = 2131231136;
        public static final int slash = 2131231137;
        public static final int split_action_bar = 2131231141;
        public static final int src_atop = 2131231144;
        public static final int src_in = 2131231145;
        public static final int src_over = 2131231146;
        public static final int subTitle = 2131231150;
        public static final int submit_area = 2131231152;
        public static final int switch_btn = 2131231154;
        public static final int tabMode = 2131231155;
        /**
         * tabbar_body and tabbar_divider are blank finals set to 2131231156 and 2131231157,
         * directly after tabMode (2131231155). The blank final text, set to 2131231170, comes
         * right before text2 at 2131231171.
         */
        public static final int tabbar_body;
        public static final int tabbar_divider;
        public static final int text;
        public static final int text2 = 2131231171;
        public static final int textSpacerNoButtons = 2131231172;
        public static final int text_view = 2131231178;
        public static final int time = 2131231179;
        public static final int title = 2131231182;
        public static final int title_center_name = 2131231184;
        /**
         * title_frame_ly (2131231185) and title_linear_ly (2131231187) are blank finals that
         * interleave with constants. title_center_name is 2131231184, title_grid is 2131231186 and
         * title_ly is 2131231188.
         */
        public static final int title_frame_ly;
        public static final int title_grid = 2131231186;
        public static final int title_linear_ly;
        public static final int title_ly = 2131231188;
        public static final int title_template = 2131231189;
        public static final int topPanel = 2131231191;
        public static final int top_banner = 2131231192;
        public static final int top_layout = 2131231195;
        public static final int total_time = 2131231196;
        public static final int tv_log = 2131231199;
        public static final int tv_long_click_tip = 2131231200;
        public static final int tv_msg = 2131231201;
        public static final int tv_prvider = 2131231204;
        public static final int tv_record = 2131231205;
        public static final int tv_tag = 2131231208;
        public static final int tv_time = 2131231209;
        public static final int unread_count_notify = 2131231212;
        /**
         * Id.up is 2131231213, a different number from String.up, so the two are not
         * interchangeable even though the names match.
         */
        public static final int up = 2131231213;
        public static final int useLogo = 2131231214;
        public static final int user_share_avatar = 2131231215;
        public static final int user_share_desc = 2131231216;
        public static final int user_share_divider = 2131231217;
        public static final int user_share_fans = 2131231218;
        public static final int user_share_follow = 2131231219;
        public static final int user_share_follow_fans_ly = 2131231220;
        public static final int user_share_image = 2131231221;
        public static final int user_share_name = 2131231222;
        public static final int user_share_qrcode_view = 2131231223;
        public static final int user_share_tag_icon = 2131231224;
        public static final int username = 2131231225;
        public static final int viewpager = 2131231230;
        public static final int volumnView = 2131231232;
        public static final int withText = 2131231235;
        public static final int wrap_content = 2131231238;

        static {
            // This block assigns all twenty blank finals of Id. Each value sits between the values
            // of its listed neighbours: for example, body gets 2131230774, after beginning at
            // 2131230772. Once the block has run, this holder reads as one rising sequence.
            // Removing any line here leaves that field unassigned, which the compiler rejects.
            base_layout_title = 2131230769;
            base_layout_title_divider = 2131230770;
            base_ly_act_layout = 2131230771;
            body = 2131230774;
            duoduo_btn = 2131230845;
            indicator_icon = 2131230933;
            left_btn = 2131230953;
            middle_text = 2131230987;
            middle_text_layout = 2131230988;
            right_btn = 2131231061;
            right_image_btn = 2131231063;
            search_bar = 2131231085;
            search_bar_layout = 2131231086;
            search_icon = 2131231091;
            search_tv = 2131231095;
            tabbar_body = 2131231156;
            tabbar_divider = 2131231157;
            text = 2131231170;
            title_frame_ly = 2131231185;
            title_linear_ly = 2131231187;
        }
    }

    /**
     * Values run from 2131034113 to 2131034256, all above Integer's range and below Drawable2's.
     * Color2 has exactly one blank final, official_text0. The rest are compile-time constants
     * inlined into whatever reads them.
     */
    public static final class Color2 {

        /**
         * The first entry is 2131034113, and 2131034112 is not used by any field in this holder.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 2131034113;
        public static final int abc_background_cache_hint_selector_material_light = 2131034114;
        public static final int abc_input_method_navigation_guard = 2131034120;
        public static final int abc_primary_text_disable_only_material_dark = 2131034121;
        public static final int abc_primary_text_disable_only_material_light = 2131034122;
        public static final int abc_primary_text_material_dark = 2131034123;
        public static final int abc_primary_text_material_light = 2131034124;
        public static final int abc_search_url_text = 2131034125;
        public static final int abc_search_url_text_normal = 2131034126;
        public static final int abc_search_url_text_pressed = 2131034127;
        public static final int abc_search_url_text_selected = 2131034128;
        public static final int abc_secondary_text_material_dark = 2131034129;
        public static final int abc_secondary_text_material_light = 2131034130;
        public static final int accent_material_dark = 2131034137;
        public static final int accent_material_light = 2131034138;
        public static final int app_background_color = 2131034139;
        public static final int background_floating_material_dark = 2131034140;
        public static final int background_floating_material_light = 2131034141;
        public static final int background_material_dark = 2131034142;
        public static final int background_material_light = 2131034143;
        public static final int bg = 2131034144;
        public static final int border = 2131034145;
        public static final int bright_foreground_disabled_material_dark = 2131034146;
        public static final int bright_foreground_disabled_material_light = 2131034147;
        public static final int bright_foreground_inverse_material_dark = 2131034148;
        public static final int bright_foreground_inverse_material_light = 2131034149;
        public static final int bright_foreground_material_dark = 2131034150;
        public static final int bright_foreground_material_light = 2131034151;
        public static final int button_material_dark = 2131034152;
        public static final int button_material_light = 2131034153;
        public static final int center_text_color = 2131034154;
        public static final int colorAccent = 2131034156;
        public static final int colorPrimary = 2131034157;
        public static final int colorPrimaryDark = 2131034158;
        /**
         * Despite the hex-like suffix, this field holds 2131034160. Taking the name as its own
         * numeric content would give the wrong number, and the same goes for color_f1f1f1 at
         * 2131034162.
         */
        public static final int color_cccccc = 2131034160;
        public static final int color_f1f1f1 = 2131034162;
        public static final int dialog_negative_text_color = 2131034165;
        public static final int dialog_positive_text_color = 2131034166;
        public static final int dim_foreground_disabled_material_dark = 2131034167;
        public static final int dim_foreground_disabled_material_light = 2131034168;
        public static final int dim_foreground_material_dark = 2131034169;
        public static final int dim_foreground_material_light = 2131034170;
        public static final int grey1 = 2131034176;
        public static final int grey2 = 2131034177;
        public static final int highlighted_text_material_dark = 2131034178;
        public static final int highlighted_text_material_light = 2131034179;
        public static final int mate_blac = 2131034182;
        public static final int mate_black_wfttrans = 2131034183;
        public static final int mate_blue_color = 2131034184;
        public static final int material_blue_grey_800 = 2131034185;
        public static final int material_blue_grey_900 = 2131034186;
        public static final int material_blue_grey_950 = 2131034187;
        public static final int material_deep_teal_200 = 2131034188;
        public static final int material_deep_teal_500 = 2131034189;
        public static final int negative_btn_text_color = 2131034200;
        public static final int official_red = 2131034203;
        /**
         * This is the only blank final in Color2. It is set to 2131034204 in the static block,
         * between official_red (2131034203) and official_text1 (2131034205).
         */
        public static final int official_text0;
        public static final int official_text1 = 2131034205;
        public static final int official_text2 = 2131034206;
        public static final int official_text4 = 2131034207;
        public static final int per_bule = 2131034208;
        public static final int per_green = 2131034209;
        public static final int per_red = 2131034210;
        public static final int per_yellow = 2131034211;
        public static final int positive_btn_text_color = 2131034213;
        public static final int primary_dark_material_dark = 2131034217;
        public static final int primary_dark_material_light = 2131034218;
        public static final int primary_material_dark = 2131034219;
        public static final int primary_material_light = 2131034220;
        public static final int primary_text_default_material_dark = 2131034221;
        public static final int primary_text_default_material_light = 2131034222;
        public static final int primary_text_disabled_material_dark = 2131034223;
        public static final int primary_text_disabled_material_light = 2131034224;
        public static final int ripple_material_dark = 2131034229;
        public static final int ripple_material_light = 2131034230;
        public static final int secondary_text_default_material_dark = 2131034231;
        public static final int secondary_text_default_material_light = 2131034232;
        public static final int secondary_text_disabled_material_dark = 2131034233;
        public static final int secondary_text_disabled_material_light = 2131034234;
        public static final int share_divider_bg = 2131034235;
        public static final int switch_color = 2131034241;
        public static final int switch_thumb_disabled_material_dark = 2131034242;
        public static final int switch_thumb_disabled_material_light = 2131034243;
        public static final int switch_thumb_material_dark = 2131034244;
        public static final int switch_thumb_material_light = 2131034245;
        public static final int switch_thumb_normal_material_dark = 2131034246;
        public static final int switch_thumb_normal_material_light = 2131034247;
        public static final int transparent = 2131034253;
        /**
         * white is the highest value in Color2, at 2131034256. transparent comes before it at
         * 2131034253.
         */
        public static final int white = 2131034256;

        static {
            // This is the single assignment for official_text0, run once when Color2 is first
            // initialized. A read of official_text0 from another class triggers that
            // initialization, while reads of the constant fields in this holder do not.
            official_text0 = 2131034204;
        }
    }
}
