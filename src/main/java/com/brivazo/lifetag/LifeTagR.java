/*
 * Holds named int constants in three nested groups (drawables, ids and layouts), with no methods
 * and no state. Each field is a static final int set from a literal, so it is a compile-time
 * constant. javac copies the number into every class that reads it, and that class keeps the old
 * number until it is recompiled after a value here changes. Each group keeps to its own numeric
 * range: drawables 2131165184 to 2131165648, ids 2131230728 to 2131231238, layouts 2131361792 to
 * 2131361950. A value from one group therefore never equals a value from another.
 */
package com.brivazo.lifetag;

/**
 * Final and holding only nested classes, so it acts as a namespace; the implicit public
 * constructor remains, but an instance carries no fields of its own.
 */
public final class LifeTagR
{
    /**
     * Drawable constants, all distinct and declared in ascending numeric order but with gaps, so
     * each one has to be referenced by name rather than derived from a neighbour.
     */
    public static final class LifeTagDrawable
    {
        /**
         * The abc_ entries are not consecutive: abc_btn_check_to_on_mtrl_015 is 2131165189, but
         * the next one, abc_btn_default_mtrl_shape, is 2131165191, so adding 1 to one constant
         * does not give the next.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
        public static final int abc_btn_check_material = 2131165187;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
        public static final int abc_btn_default_mtrl_shape = 2131165191;
        public static final int abc_btn_radio_material = 2131165192;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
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
        /**
         * From abc_item_background_holo_dark to abc_menu_hardkey_panel_mtrl_mult the values form
         * the longest unbroken run in this group, 2131165222 to 2131165235, each one above the
         * last.
         */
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
        /**
         * The ic_ entries run without a gap from 2131165378 to 2131165392; names such as
         * ic_entrace_tag_dot and ic_life_tag_bg_nromal must be referenced exactly as written.
         */
        public static final int ic_entrace_tag_dot = 2131165378;
        public static final int ic_life_tag_bg = 2131165379;
        public static final int ic_life_tag_bg_nromal = 2131165380;
        public static final int ic_life_tag_bg_pressed = 2131165381;
        public static final int ic_life_tag_description = 2131165382;
        public static final int ic_life_tag_good_connection_tip = 2131165383;
        public static final int ic_life_tag_share_shop_enternce = 2131165384;
        /**
         * ic_mmeditor_tag_flip_label_* comes in bottom, center and top variants, while
         * ic_mmeditor_tag_label_* has those three plus normal, so code that picks a variant by
         * suffix finds no flip form of normal.
         */
        public static final int ic_mmeditor_tag_flip_label_bottom_bg = 2131165385;
        public static final int ic_mmeditor_tag_flip_label_center_bg = 2131165386;
        public static final int ic_mmeditor_tag_flip_label_top_bg = 2131165387;
        public static final int ic_mmeditor_tag_label_bottom_bg = 2131165388;
        public static final int ic_mmeditor_tag_label_center_bg = 2131165389;
        public static final int ic_mmeditor_tag_label_normal_bg = 2131165390;
        public static final int ic_mmeditor_tag_label_top_bg = 2131165391;
        public static final int ic_mmeditor_tag_lebel_shop = 2131165392;
        /**
         * The last three values leave wide gaps after the ic_ run: 2131165448, then 2131165646 and
         * 2131165648.
         */
        public static final int life_tag_spread_dot = 2131165448;
        public static final int tag_operation_button_bg = 2131165646;
        public static final int toast_bg = 2131165648;
    }

    /**
     * Id constants, all distinct; because each is a constant expression, any of them can serve as
     * a case label in a switch over an int.
     */
    public static final class LifeTagId
    {
        public static final int action_bar = 2131230728;
        public static final int action_bar_activity_content = 2131230729;
        public static final int action_bar_container = 2131230730;
        public static final int action_bar_root = 2131230731;
        public static final int action_bar_spinner = 2131230732;
        public static final int action_bar_subtitle = 2131230733;
        public static final int action_bar_title = 2131230734;
        public static final int action_context_bar = 2131230736;
        public static final int action_menu_divider = 2131230739;
        public static final int action_menu_presenter = 2131230740;
        public static final int action_mode_bar = 2131230741;
        public static final int action_mode_bar_stub = 2131230742;
        public static final int action_mode_close_button = 2131230743;
        public static final int activity_chooser_view_content = 2131230746;
        /**
         * Short names such as always, beginning, end, middle, never, none and normal are ordinary
         * int ids like the rest; nothing in this class gives them any meaning beyond their value.
         */
        public static final int always = 2131230750;
        public static final int beginning = 2131230772;
        public static final int center_line = 2131230791;
        public static final int checkbox = 2131230795;
        public static final int collapseActionView = 2131230801;
        /**
         * Declared out of numeric order: 2131230882 sits between 2131230801 and 2131230820.
         * Declaration order has no effect on constant values, so moving this line changes nothing.
         */
        public static final int good_connection_tip = 2131230882;
        public static final int decor_content_parent = 2131230820;
        public static final int default_activity_button = 2131230821;
        public static final int disableHome = 2131230839;
        public static final int dot_tag = 2131230844;
        public static final int edit_query = 2131230846;
        public static final int end = 2131230850;
        public static final int expand_activities_button = 2131230853;
        public static final int expanded_menu = 2131230854;
        public static final int home = 2131230916;
        public static final int homeAsUp = 2131230917;
        public static final int icon = 2131230918;
        public static final int ifRoom = 2131230921;
        public static final int image = 2131230922;
        public static final int img_icon = 2131230928;
        public static final int img_icon_right = 2131230929;
        public static final int img_shop_desc = 2131230930;
        public static final int img_shop_share = 2131230931;
        public static final int layout_show_desc = 2131230949;
        public static final int layout_show_shop = 2131230950;
        public static final int lebel_bg = 2131230951;
        public static final int listMode = 2131230956;
        public static final int list_item = 2131230958;
        public static final int middle = 2131230986;
        public static final int never = 2131230993;
        public static final int none = 2131230994;
        public static final int normal = 2131230995;
        public static final int progress_circular = 2131231025;
        public static final int progress_horizontal = 2131231026;
        public static final int radio = 2131231054;
        public static final int search_badge = 2131231084;
        public static final int search_bar = 2131231085;
        public static final int search_button = 2131231087;
        public static final int search_close_btn = 2131231088;
        public static final int search_edit_frame = 2131231089;
        public static final int search_go_btn = 2131231090;
        public static final int search_mag_icon = 2131231092;
        public static final int search_plate = 2131231093;
        public static final int search_src_text = 2131231094;
        public static final int search_voice_btn = 2131231096;
        public static final int shortcut = 2131231133;
        public static final int showCustom = 2131231134;
        public static final int showHome = 2131231135;
        public static final int showTitle = 2131231136;
        public static final int split_action_bar = 2131231141;
        public static final int submit_area = 2131231152;
        public static final int tabMode = 2131231155;
        /**
         * These run from 2131231158 to 2131231169 with gaps at 2131231160 and 2131231168;
         * tag_operation_del, _flip and _modify are consecutive (2131231161 to 2131231163), as are
         * tag_textview_bottom, _center and _top (2131231165 to 2131231167).
         */
        public static final int tag_enterview = 2131231158;
        public static final int tag_internal_layout = 2131231159;
        public static final int tag_operation_del = 2131231161;
        public static final int tag_operation_flip = 2131231162;
        public static final int tag_operation_modify = 2131231163;
        public static final int tag_showlabel_dot = 2131231164;
        public static final int tag_textview_bottom = 2131231165;
        public static final int tag_textview_center = 2131231166;
        public static final int tag_textview_top = 2131231167;
        public static final int tagview_layout = 2131231169;
        public static final int title = 2131231182;
        public static final int tv_label = 2131231198;
        public static final int tv_share_desc = 2131231206;
        public static final int tv_share_shop = 2131231207;
        public static final int up = 2131231213;
        public static final int useLogo = 2131231214;
        public static final int withText = 2131231235;
        public static final int wrap_content = 2131231238;
    }

    /**
     * Layout constants, all distinct and declared in ascending numeric order; the abc_ run skips
     * 2131361800 to 2131361803 and 2131361809.
     */
    public static final class LifeTagLayout
    {
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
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
        /**
         * layout_tag, layout_tag_label, layout_tag_showlabel and layout_tag_showlabel_flip take
         * four consecutive values, 2131361866 to 2131361869.
         */
        public static final int layout_tag = 2131361866;
        public static final int layout_tag_label = 2131361867;
        public static final int layout_tag_showlabel = 2131361868;
        public static final int layout_tag_showlabel_flip = 2131361869;
        public static final int support_simple_spinner_dropdown_item = 2131361939;
        public static final int tagview_entrance_layout = 2131361943;
        /**
         * At 2131361950 this is the largest value in the whole class.
         */
        public static final int view_spirit_operation_popup = 2131361950;
    }
}
