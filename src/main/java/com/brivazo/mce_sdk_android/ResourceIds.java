/*
 * Gives fixed int values to layout names and view names, grouped in two nested holder classes that
 * contain nothing but public static final int fields. Most fields get an int literal at their
 * declaration. A few in each holder are blank finals that receive their value in that holder's
 * static initializer. The split matters to callers: literal-initialised fields are compile-time
 * constants, while the blank finals are read at run time, when their holder class is first
 * initialised.
 */
package com.brivazo.mce_sdk_android;

/**
 * Resource Identifier Class for SDK.
 */
public final class ResourceIds {
    /**
     * Layout identifiers, listed in name order by character code; the literal values rise in the
     * same order, from 2131361792 for abc_action_bar_title_item to 2131361939 for
     * support_simple_spinner_dropdown_item, so sorting by name also sorts by value.
     */
    public static final class LayoutIds {
        /**
         * This field and the other literal-initialised fields are constant variables, so javac
         * copies the number into every class that reads them. After a value here changes, each
         * class that uses it must be recompiled, or it keeps the old number.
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
         * Blank final with no initializer here; its one assignment is in the static block at the
         * end of LayoutIds. Another class that reads it triggers initialisation of LayoutIds
         * first, so it never sees the field unassigned.
         */
        public static final int mce_activity_time_machine;
        public static final int mce_debug_time_input;
        public static final int notification_template_part_chronometer = 2131361892;
        public static final int notification_template_part_time = 2131361893;
        public static final int select_dialog_item_material = 2131361913;
        public static final int select_dialog_multichoice_material = 2131361914;
        public static final int select_dialog_singlechoice_material = 2131361915;
        public static final int support_simple_spinner_dropdown_item = 2131361939;

        static {
            // Each blank final must be assigned exactly once in this block, or the class will not
            // compile. These values are not constant expressions, so other classes read them when
            // LayoutIds initialises instead of copying the number in. They also cannot be used as
            // switch case labels.
            // The app's layouts have type 0x7f0a (ProgressbarIds pins one there), so these two
            // can't keep their 0x7f0b numbers: they come from the generated R.
            mce_activity_time_machine = com.selbevio.app.R.layout.mce_activity_time_machine;
            // If the generated R class lacks either of these layout names, this block, and with it
            // the whole file, fails to compile.
            mce_debug_time_input = com.selbevio.app.R.layout.mce_debug_time_input;
        }
    }

    /**
     * View identifiers, in the same name-then-value order as LayoutIds; for example always is
     * 2131230750 and beginning is 2131230772. Eight fields are blank finals whose literal values
     * are assigned in the static block below. Because the literal is not part of the declaration,
     * they are not constant variables, so they follow the same rules as the blank finals in
     * LayoutIds.
     */
    public static final class WidgetIds {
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
        public static final int beginning = 2131230772;
        /**
         * Its value, 2131230783, is set in the static block and keeps numeric order with its
         * neighbours beginning (2131230772) and buttonPanel (2131230784).
         */
        public static final int btn_time_pick;
        public static final int buttonPanel = 2131230784;
        public static final int checkbox = 2131230795;
        public static final int chronometer = 2131230796;
        public static final int collapseActionView = 2131230801;
        public static final int contentPanel = 2131230811;
        public static final int custom = 2131230815;
        public static final int customPanel = 2131230816;
        public static final int datePicker;
        public static final int decor_content_parent = 2131230820;
        public static final int default_activity_button = 2131230821;
        public static final int dialog_edit = 2131230836;
        public static final int disableHome = 2131230839;
        public static final int edit_query = 2131230846;
        public static final int enable_for_tangram_matcher;
        public static final int end = 2131230850;
        public static final int expand_activities_button = 2131230853;
        public static final int expanded_menu = 2131230854;
        public static final int home = 2131230916;
        public static final int homeAsUp = 2131230917;
        public static final int icon = 2131230918;
        public static final int ifRoom = 2131230921;
        public static final int image = 2131230922;
        public static final int info = 2131230935;
        public static final int line1 = 2131230954;
        public static final int line3 = 2131230955;
        public static final int listMode = 2131230956;
        public static final int list_item = 2131230958;
        public static final int middle = 2131230986;
        public static final int multiply = 2131230991;
        public static final int never = 2131230993;
        public static final int none = 2131230994;
        public static final int normal = 2131230995;
        public static final int parentPanel = 2131231014;
        public static final int progress_circular = 2131231025;
        public static final int progress_horizontal = 2131231026;
        public static final int radio = 2131231054;
        public static final int sch_time_machine;
        public static final int screen = 2131231078;
        public static final int scrollView = 2131231081;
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
        public static final int second;
        public static final int select_dialog_listview = 2131231099;
        public static final int shortcut = 2131231133;
        public static final int showCustom = 2131231134;
        public static final int showHome = 2131231135;
        public static final int showTitle = 2131231136;
        public static final int split_action_bar = 2131231141;
        public static final int src_atop = 2131231144;
        public static final int src_in = 2131231145;
        public static final int src_over = 2131231146;
        public static final int submit_area = 2131231152;
        public static final int tabMode = 2131231155;
        public static final int text = 2131231170;
        public static final int text2 = 2131231171;
        public static final int textSpacerNoButtons = 2131231172;
        public static final int time = 2131231179;
        /**
         * timePicker and timeStamp get the consecutive values 2131231180 and 2131231181 in the
         * static block, just below title at 2131231182.
         */
        public static final int timePicker;
        public static final int timeStamp;
        public static final int title = 2131231182;
        public static final int title_template = 2131231189;
        public static final int topPanel = 2131231191;
        public static final int tv_time_machine;
        public static final int up = 2131231213;
        public static final int useLogo = 2131231214;
        public static final int withText = 2131231235;
        public static final int wrap_content = 2131231238;

        static {
            // The block runs once, when WidgetIds is first initialised, and these eight
            // assignments are the only way the blank finals get values; dropping one of them, or
            // assigning the same field twice, is a compile error.
            btn_time_pick = 2131230783;
            datePicker = 2131230817;
            enable_for_tangram_matcher = 2131230849;
            sch_time_machine = 2131231077;
            second = 2131231097;
            timePicker = 2131231180;
            timeStamp = 2131231181;
            tv_time_machine = 2131231210;
        }
    }
}
