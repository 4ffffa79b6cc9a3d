/*
 * Re-exposes generated resource identifiers through nested holder classes grouped by kind (view
 * ids, strings, layouts, colors, drawables and dimensions), so callers can write
 * AppmateResources.LayoutRes.x instead of reaching into R directly. Each field is a public static
 * final int copied from the same-named R field, so its number always matches whatever R holds at
 * build time and nothing is computed here. There is no mutable state and no call order: a holder's
 * fields are ready once the JVM initializes that nested class. Adding a resource means adding it
 * to the resource sources and then one line in the matching holder; deleting a resource without
 * removing its line here stops this file from compiling.
 */
package com.brivazo.appmate;

/**
 * 定制自己的资源文件，隔离R
 */
public final class AppmateResources {

    /**
     * id
     */
    public static final class IdRes{
        /**
         * Values in this holder are view ids for lookups such as findViewById on a hierarchy
         * inflated from a LayoutRes entry. Every holder uses plain int, so the compiler will not
         * stop an IdRes value being passed where a layout, string or color is expected; choosing
         * the right holder is the only guard. The appmate_ entries come in pairs with a _text
         * twin, as appmate_error and appmate_error_text show.
         */
        public static final int appmate_error_text = R.id.appmate_error_text;
        public static final int appmate_cpu_text = R.id.appmate_cpu_text;
        public static final int appmate_net_text = R.id.appmate_net_text;
        public static final int appmate_mem_text = R.id.appmate_mem_text;
        public static final int appmate_error = R.id.appmate_error;
        public static final int appmate_cpu = R.id.appmate_cpu;
        public static final int appmate_net = R.id.appmate_net;
        public static final int appmate_memory = R.id.appmate_memory;
        public static final int appmate_mogu = R.id.appmate_mogu;
        public static final int appmate_warn = R.id.appmate_warn;
        public static final int appmate_warn_text = R.id.appmate_warn_text;
        /**
         * OFF and ON are read from R.id like every other entry, so they share the view-id space
         * despite their upper-case names. The field name must stay spelled exactly as R spells it,
         * or the copy will not compile.
         */
        public static final int OFF = R.id.OFF;
        public static final int ON = R.id.ON;
        /**
         * The action_bar, action_mode and other abc-style ids are mirrored one to one. A lookup
         * with one of them finds a view only if the inflated hierarchy really declares that id;
         * otherwise findViewById returns null, so callers must handle that case.
         */
        public static final int action_bar = R.id.action_bar;
        public static final int action_bar_activity_content = R.id.action_bar_activity_content;
        public static final int action_bar_container = R.id.action_bar_container;
        public static final int action_bar_root = R.id.action_bar_root;
        public static final int action_bar_spinner = R.id.action_bar_spinner;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int action_context_bar = R.id.action_context_bar;
        public static final int action_divider = R.id.action_divider;
        public static final int action_menu_divider = R.id.action_menu_divider;
        public static final int action_menu_presenter = R.id.action_menu_presenter;
        public static final int action_mode_bar = R.id.action_mode_bar;
        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = R.id.action_mode_close_button;
        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
        public static final int alertTitle = R.id.alertTitle;
        /**
         * always, never, ifRoom, withText and collapseActionView keep R's lower-camel spelling.
         * The holder neither groups nor checks them, so renaming one here alone is not enough: the
         * R field it reads is named after the resource, which must be renamed first.
         */
        public static final int always = R.id.always;
        public static final int beginning = R.id.beginning;
        public static final int body = R.id.body;
        public static final int bottom = R.id.bottom;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int chart = R.id.chart;
        public static final int checkbox = R.id.checkbox;
        public static final int chronometer = R.id.chronometer;
        public static final int close = R.id.close;
        public static final int collapseActionView = R.id.collapseActionView;
        public static final int contentPanel = R.id.contentPanel;
        public static final int custom = R.id.custom;
        public static final int customPanel = R.id.customPanel;
        public static final int decor_content_parent = R.id.decor_content_parent;
        public static final int default_activity_button = R.id.default_activity_button;
        public static final int disableHome = R.id.disableHome;
        public static final int edit_query = R.id.edit_query;
        public static final int emptyView = R.id.emptyView;
        public static final int end = R.id.end;
        public static final int expand_activities_button = R.id.expand_activities_button;
        public static final int expanded_menu = R.id.expanded_menu;
        public static final int home = R.id.home;
        public static final int homeAsUp = R.id.homeAsUp;
        public static final int icon = R.id.icon;
        public static final int ifRoom = R.id.ifRoom;
        public static final int image = R.id.image;
        public static final int indicator = R.id.indicator;
        public static final int info = R.id.info;
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        /**
         * The iv_, tv_, rl_ and ll_ prefixes are part of each id's name and must match the id
         * declared in the layout source character for character, because the copy reads R.id by
         * that exact name.
         */
        public static final int iv_back = R.id.iv_back;
        public static final int iv_mogu = R.id.iv_mogu;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int listMode = R.id.listMode;
        public static final int listView = R.id.listView;
        public static final int list_item = R.id.list_item;
        public static final int list_page = R.id.list_page;
        public static final int ll_main = R.id.ll_main;
        public static final int log_detail_text = R.id.log_detail_text;
        public static final int log_detail_title = R.id.log_detail_title;
        public static final int middle = R.id.middle;
        public static final int multiply = R.id.multiply;
        public static final int never = R.id.never;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int page_content = R.id.page_content;
        public static final int parentPanel = R.id.parentPanel;
        public static final int progress_circular = R.id.progress_circular;
        public static final int progress_horizontal = R.id.progress_horizontal;
        public static final int radio = R.id.radio;
        public static final int rl_log = R.id.rl_log;
        public static final int rl_record = R.id.rl_record;
        public static final int row_indicate = R.id.row_indicate;
        public static final int row_input = R.id.row_input;
        public static final int row_subtitle = R.id.row_subtitle;
        public static final int row_title = R.id.row_title;
        public static final int screen = R.id.screen;
        public static final int scrollView = R.id.scrollView;
        public static final int search_badge = R.id.search_badge;
        public static final int search_bar = R.id.search_bar;
        public static final int search_button = R.id.search_button;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int search_go_btn = R.id.search_go_btn;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_plate = R.id.search_plate;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_voice_btn = R.id.search_voice_btn;
        public static final int select_dialog_listview = R.id.select_dialog_listview;
        public static final int shortcut = R.id.shortcut;
        public static final int showCustom = R.id.showCustom;
        public static final int showHome = R.id.showHome;
        public static final int showTitle = R.id.showTitle;
        public static final int slash = R.id.slash;
        public static final int split_action_bar = R.id.split_action_bar;
        public static final int src_atop = R.id.src_atop;
        public static final int src_in = R.id.src_in;
        public static final int src_over = R.id.src_over;
        public static final int submit_area = R.id.submit_area;
        public static final int switch_btn = R.id.switch_btn;
        public static final int tabMode = R.id.tabMode;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int text_view = R.id.text_view;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int title_grid = R.id.title_grid;
        public static final int title_template = R.id.title_template;
        public static final int top = R.id.top;
        public static final int topPanel = R.id.topPanel;
        public static final int tv_log = R.id.tv_log;
        public static final int tv_msg = R.id.tv_msg;
        public static final int tv_prvider = R.id.tv_prvider;
        public static final int tv_record = R.id.tv_record;
        public static final int tv_tag = R.id.tv_tag;
        public static final int tv_time = R.id.tv_time;
        public static final int up = R.id.up;
        public static final int useLogo = R.id.useLogo;
        public static final int viewpager = R.id.viewpager;
        public static final int withText = R.id.withText;
        /**
         * wrap_content here is a view id read from R.id, not the layout-size constant -2 that
         * ViewGroup.LayoutParams uses. The two are not interchangeable, so this value must never
         * be passed as a width or height.
         */
        public static final int wrap_content = R.id.wrap_content;
    }

    /**
     * 字符串
     */
    public static final class StringRes {
        /**
         * Values in this holder are string ids, not text. Resolve one with Context.getString or
         * pass it to TextView.setText(int). Concatenating the int into a String would print the
         * number instead of the words, and setText with a value from another holder compiles but
         * fails or shows the wrong text at runtime.
         */
        public static final int app_name = R.string.app_name;
        public static final int standard = R.string.standard;
        public static final int empty_log = R.string.empty_log;
        public static final int back = R.string.back;
        public static final int close = R.string.close;
        public static final int down = R.string.down;
        public static final int up = R.string.up;
        public static final int pass = R.string.pass;
        public static final int fail = R.string.fail;
        /**
         * The abc_ strings are mirrored beside the module's own, so every string reference can go
         * through this one holder. The text behind each id is chosen at lookup time from the
         * resource tables for the device locale, so a lookup can return different words on
         * different devices for the same int.
         */
        public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        public static final int abc_search_hint = R.string.abc_search_hint;
        public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int abc_action_mode_done = R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    }

    /**
     * 布局
     */
    public static final class LayoutRes {
        /**
         * Values in this holder are layout ids for setContentView or LayoutInflater.inflate. Views
         * inside the inflated result are then found with IdRes values, so a layout and the ids
         * looked up in it must be changed together whenever either resource source changes.
         */
        public static final int layout_mate_main = R.layout.layout_mate_main;
        public static final int layout_list = R.layout.layout_list;
        public static final int layout_header = R.layout.layout_header;
        public static final int layout_status_text = R.layout.layout_status_text;
        public static final int layout_logdetail = R.layout.layout_logdetail;
        public static final int item_record = R.layout.item_record;
        public static final int detail_log_row_ly = R.layout.detail_log_row_ly;
        public static final int layout_logdetail_header = R.layout.layout_logdetail_header;
        public static final int activity_float = R.layout.activity_float;
        public static final int fragment_line_chart = R.layout.fragment_line_chart;
        public static final int layout_performace = R.layout.layout_performace;
        public static final int item_logitem = R.layout.item_logitem;
        public static final int item_logitemdetail = R.layout.item_logitemdetail;
        public static final int float_win_ly = R.layout.float_win_ly;
        public static final int layout_charts = R.layout.layout_charts;
        public static final int pop_test = R.layout.pop_test;
        public static final int test = R.layout.test;
        public static final int auto_complete_list_item = R.layout.auto_complete_list_item;
        public static final int switch_button_example = R.layout.switch_button_example;
        public static final int list_page_ly = R.layout.list_page_ly;
        public static final int log_row_ly = R.layout.log_row_ly;
        public static final int row_page_ly = R.layout.row_page_ly;
        public static final int row_input_ly = R.layout.row_input_ly;
        public static final int switch_row_ly = R.layout.switch_row_ly;
        public static final int tab_page_ly = R.layout.tab_page_ly;
        /**
         * The abc_, notification_template_ and select_dialog layouts are mirrored in the same way
         * as the module's own, so code that inflates them can also use this holder instead of R.
         */
        public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
        public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
        public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
        public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;
        public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
        public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
        public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;
        public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
        public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
        public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
        public static final int abc_screen_content_include = R.layout.abc_screen_content_include;
        public static final int abc_screen_simple = R.layout.abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;
        public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view = R.layout.abc_search_view;
        public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;
        public static final int select_dialog_item_material = R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
        public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
    }

    /**
     * 颜色
     */
    public static final class ColorRes {

        /**
         * Values in this holder are color resource ids, not ARGB values. Convert one with
         * Context.getColor or Resources.getColor before calling setTextColor or
         * setBackgroundColor. Passing the id itself compiles, but the id's bits are then read as a
         * color and paint something unrelated.
         */
        public static final int mate_blac = R.color.mate_blac;
        public static final int mate_blue_color = R.color.mate_blue_color;
        public static final int per_bule = R.color.per_bule;


        public static final int grey1 = R.color.grey1;
        public static final int grey2 = R.color.grey2;

        /**
         * per_green, per_yellow and per_red are three independent ids. Any mapping from a reading
         * or state to one of them belongs to the caller, because nothing in this holder picks a
         * color.
         */
        public static final int per_green = R.color.per_green;
        public static final int per_yellow = R.color.per_yellow;
        public static final int per_red = R.color.per_red;
        public static final int mate_black_wfttrans = R.color.mate_black_wfttrans;


        public static final int white = R.color.white;
        public static final int switch_color = R.color.switch_color;
        public static final int center_text_color = R.color.center_text_color;

        public static final int abc_input_method_navigation_guard = R.color.abc_input_method_navigation_guard;
        public static final int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
        public static final int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
        public static final int abc_search_url_text_selected = R.color.abc_search_url_text_selected;
        public static final int abc_search_url_text = R.color.abc_search_url_text;

        public static final int colorPrimary = R.color.colorPrimary;
        public static final int colorPrimaryDark = R.color.colorPrimaryDark;
        public static final int colorAccent = R.color.colorAccent;

        /**
         * Each material color here has a dark entry and a light entry. The holder stores only ids
         * and knows nothing of the current theme, so the caller decides which of each pair to
         * resolve.
         */
        public static final int abc_background_cache_hint_selector_material_dark = R.color.abc_background_cache_hint_selector_material_dark;
        public static final int abc_background_cache_hint_selector_material_light = R.color.abc_background_cache_hint_selector_material_light;
        public static final int abc_primary_text_disable_only_material_dark = R.color.abc_primary_text_disable_only_material_dark;
        public static final int abc_primary_text_disable_only_material_light = R.color.abc_primary_text_disable_only_material_light;
        public static final int abc_primary_text_material_dark = R.color.abc_primary_text_material_dark;
        public static final int abc_primary_text_material_light = R.color.abc_primary_text_material_light;
        public static final int abc_secondary_text_material_dark = R.color.abc_secondary_text_material_dark;
        public static final int abc_secondary_text_material_light = R.color.abc_secondary_text_material_light;
        public static final int accent_material_dark = R.color.accent_material_dark;
        public static final int accent_material_light = R.color.accent_material_light;
        public static final int background_floating_material_dark = R.color.background_floating_material_dark;
        public static final int background_floating_material_light = R.color.background_floating_material_light;
        public static final int background_material_dark = R.color.background_material_dark;
        public static final int background_material_light = R.color.background_material_light;
        public static final int bright_foreground_disabled_material_dark = R.color.bright_foreground_disabled_material_dark;
        public static final int bright_foreground_disabled_material_light = R.color.bright_foreground_disabled_material_light;
        public static final int bright_foreground_inverse_material_dark = R.color.bright_foreground_inverse_material_dark;
        public static final int bright_foreground_inverse_material_light = R.color.bright_foreground_inverse_material_light;
        public static final int bright_foreground_material_dark = R.color.bright_foreground_material_dark;
        public static final int bright_foreground_material_light = R.color.bright_foreground_material_light;
        public static final int button_material_dark = R.color.button_material_dark;
        public static final int button_material_light = R.color.button_material_light;
        public static final int dim_foreground_disabled_material_dark = R.color.dim_foreground_disabled_material_dark;
        public static final int dim_foreground_disabled_material_light = R.color.dim_foreground_disabled_material_light;
        public static final int dim_foreground_material_dark = R.color.dim_foreground_material_dark;
        public static final int dim_foreground_material_light = R.color.dim_foreground_material_light;
        public static final int highlighted_text_material_dark = R.color.highlighted_text_material_dark;
        public static final int highlighted_text_material_light = R.color.highlighted_text_material_light;
        public static final int material_blue_grey_800 = R.color.material_blue_grey_800;
        public static final int material_blue_grey_900 = R.color.material_blue_grey_900;
        public static final int material_blue_grey_950 = R.color.material_blue_grey_950;
        public static final int material_deep_teal_200 = R.color.material_deep_teal_200;
        public static final int material_deep_teal_500 = R.color.material_deep_teal_500;
        public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
        public static final int primary_dark_material_light = R.color.primary_dark_material_light;
        public static final int primary_material_dark = R.color.primary_material_dark;
        public static final int primary_material_light = R.color.primary_material_light;
        public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
        public static final int primary_text_default_material_light = R.color.primary_text_default_material_light;
        public static final int primary_text_disabled_material_dark = R.color.primary_text_disabled_material_dark;
        public static final int primary_text_disabled_material_light = R.color.primary_text_disabled_material_light;
        public static final int ripple_material_dark = R.color.ripple_material_dark;
        public static final int ripple_material_light = R.color.ripple_material_light;
        public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
        public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
        public static final int secondary_text_disabled_material_dark = R.color.secondary_text_disabled_material_dark;
        public static final int secondary_text_disabled_material_light = R.color.secondary_text_disabled_material_light;
        public static final int switch_thumb_disabled_material_dark = R.color.switch_thumb_disabled_material_dark;
        public static final int switch_thumb_disabled_material_light = R.color.switch_thumb_disabled_material_light;
        public static final int switch_thumb_material_dark = R.color.switch_thumb_material_dark;
        public static final int switch_thumb_material_light = R.color.switch_thumb_material_light;
        public static final int switch_thumb_normal_material_dark = R.color.switch_thumb_normal_material_dark;
        public static final int switch_thumb_normal_material_light = R.color.switch_thumb_normal_material_light;
    }

    /**
     * DrawableRes
     */
    public static final class DrawableRes {

        /**
         * Values in this holder are drawable ids, passed to setImageResource or
         * setBackgroundResource or resolved through Resources. As with the other holders, there is
         * no type check: a ColorRes or LayoutRes value passed here compiles but names the wrong
         * resource.
         */
        public static final int list_page_dive = R.drawable.list_page_dive;
        public static final int center_text_bg = R.drawable.center_text_bg;
        public static final int appmate_back = R.drawable.appmate_back;
        public static final int appmate_more_indicate = R.drawable.appmate_more_indicate;
        public static final int page_title_bg = R.drawable.page_title_bg;

        public static final int white_corners_bg = R.drawable.white_corners_bg;
        public static final int shape_provider = R.drawable.shape_provider;
        public static final int shape_text_unselect = R.drawable.shape_text_unselect;
        public static final int float_bg = R.drawable.float_bg;
        public static final int toast_bg = R.drawable.toast_bg;

        public static final int appmate_corners_bg = R.drawable.appmate_corners_bg;
        public static final int pass_standard = R.drawable.pass_standard;
        public static final int fail_standard = R.drawable.fail_standard;

        public static final int shape_text_select = R.drawable.shape_text_select;
        public static final int shape_time = R.drawable.shape_time;
        public static final int shape_tag = R.drawable.shape_tag;
        public static final int cursor = R.drawable.cursor;
        public static final int switch_button_shadow = R.drawable.switch_button_shadow;

        /**
         * The abc_ drawables are mirrored one by one, including numbered frames such as
         * abc_btn_check_to_on_mtrl_000 and _015. Each frame is its own R field and needs its own
         * line. No frame id may be derived from another by arithmetic, because nothing here orders
         * or spaces the numbers.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = R.drawable.abc_ab_share_pack_mtrl_alpha;
        public static final int abc_btn_borderless_material = R.drawable.abc_btn_borderless_material;
        public static final int abc_btn_check_material = R.drawable.abc_btn_check_material;
        public static final int abc_btn_check_to_on_mtrl_000 = R.drawable.abc_btn_check_to_on_mtrl_000;
        public static final int abc_btn_check_to_on_mtrl_015 = R.drawable.abc_btn_check_to_on_mtrl_015;
        public static final int abc_btn_default_mtrl_shape = R.drawable.abc_btn_default_mtrl_shape;
        public static final int abc_btn_radio_material = R.drawable.abc_btn_radio_material;
        public static final int abc_btn_radio_to_on_mtrl_000 = R.drawable.abc_btn_radio_to_on_mtrl_000;
        public static final int abc_btn_radio_to_on_mtrl_015 = R.drawable.abc_btn_radio_to_on_mtrl_015;
        public static final int abc_btn_switch_to_on_mtrl_00001 = R.drawable.abc_btn_switch_to_on_mtrl_00001;
        public static final int abc_btn_switch_to_on_mtrl_00012 = R.drawable.abc_btn_switch_to_on_mtrl_00012;
        public static final int abc_cab_background_internal_bg = R.drawable.abc_cab_background_internal_bg;
        public static final int abc_cab_background_top_material = R.drawable.abc_cab_background_top_material;
        public static final int abc_cab_background_top_mtrl_alpha = R.drawable.abc_cab_background_top_mtrl_alpha;
        public static final int abc_edit_text_material = R.drawable.abc_edit_text_material;
        public static final int abc_ic_commit_search_api_mtrl_alpha = R.drawable.abc_ic_commit_search_api_mtrl_alpha;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
        public static final int abc_ic_menu_cut_mtrl_alpha = R.drawable.abc_ic_menu_cut_mtrl_alpha;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
        public static final int abc_ic_menu_selectall_mtrl_alpha = R.drawable.abc_ic_menu_selectall_mtrl_alpha;
        public static final int abc_ic_menu_share_mtrl_alpha = R.drawable.abc_ic_menu_share_mtrl_alpha;
        public static final int abc_item_background_holo_dark = R.drawable.abc_item_background_holo_dark;
        public static final int abc_item_background_holo_light = R.drawable.abc_item_background_holo_light;
        public static final int abc_list_divider_mtrl_alpha = R.drawable.abc_list_divider_mtrl_alpha;
        public static final int abc_list_focused_holo = R.drawable.abc_list_focused_holo;
        public static final int abc_list_longpressed_holo = R.drawable.abc_list_longpressed_holo;
        public static final int abc_list_pressed_holo_dark = R.drawable.abc_list_pressed_holo_dark;
        public static final int abc_list_pressed_holo_light = R.drawable.abc_list_pressed_holo_light;
        public static final int abc_list_selector_background_transition_holo_dark = R.drawable.abc_list_selector_background_transition_holo_dark;
        public static final int abc_list_selector_background_transition_holo_light = R.drawable.abc_list_selector_background_transition_holo_light;
        public static final int abc_list_selector_disabled_holo_dark = R.drawable.abc_list_selector_disabled_holo_dark;
        public static final int abc_list_selector_disabled_holo_light = R.drawable.abc_list_selector_disabled_holo_light;
        public static final int abc_list_selector_holo_dark = R.drawable.abc_list_selector_holo_dark;
        public static final int abc_list_selector_holo_light = R.drawable.abc_list_selector_holo_light;
        public static final int abc_menu_hardkey_panel_mtrl_mult = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
        public static final int abc_popup_background_mtrl_mult = R.drawable.abc_popup_background_mtrl_mult;
        public static final int abc_spinner_mtrl_am_alpha = R.drawable.abc_spinner_mtrl_am_alpha;
        public static final int abc_spinner_textfield_background_material = R.drawable.abc_spinner_textfield_background_material;
        public static final int abc_switch_thumb_material = R.drawable.abc_switch_thumb_material;
        public static final int abc_switch_track_mtrl_alpha = R.drawable.abc_switch_track_mtrl_alpha;
        public static final int abc_tab_indicator_material = R.drawable.abc_tab_indicator_material;
        public static final int abc_tab_indicator_mtrl_alpha = R.drawable.abc_tab_indicator_mtrl_alpha;
        public static final int abc_textfield_activated_mtrl_alpha = R.drawable.abc_textfield_activated_mtrl_alpha;
        public static final int abc_textfield_default_mtrl_alpha = R.drawable.abc_textfield_default_mtrl_alpha;
        public static final int abc_textfield_search_activated_mtrl_alpha = R.drawable.abc_textfield_search_activated_mtrl_alpha;
        public static final int abc_textfield_search_default_mtrl_alpha = R.drawable.abc_textfield_search_default_mtrl_alpha;
        public static final int abc_textfield_search_material = R.drawable.abc_textfield_search_material;
        public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
        public static final int login_auto_dropdown_background = R.drawable.login_auto_dropdown_background;
    }

    /**
     * DimenRes
     */
    public static final class DimenRes {
        /**
         * Values in this holder are dimension ids, not sizes. Resources.getDimensionPixelSize or
         * getDimension converts one to pixels for the current screen density, so the same id gives
         * different pixel counts: an entry declared as 48dp resolves to 96 px at density 2.0 and
         * 144 px at density 3.0.
         */
        public static final int row_item_height = R.dimen.row_item_height;
        public static final int row_left_text_size = R.dimen.row_left_text_size;
        public static final int row_lr_margin = R.dimen.row_lr_margin;
        public static final int abc_action_bar_content_inset_material = R.dimen.abc_action_bar_content_inset_material;
        public static final int abc_action_bar_default_height_material = R.dimen.abc_action_bar_default_height_material;
        public static final int abc_action_bar_icon_vertical_padding_material = R.dimen.abc_action_bar_icon_vertical_padding_material;
        public static final int abc_action_bar_overflow_padding_end_material = R.dimen.abc_action_bar_overflow_padding_end_material;
        public static final int abc_action_bar_overflow_padding_start_material = R.dimen.abc_action_bar_overflow_padding_start_material;
        public static final int abc_action_bar_progress_bar_size = R.dimen.abc_action_bar_progress_bar_size;
        public static final int abc_action_bar_stacked_max_height = R.dimen.abc_action_bar_stacked_max_height;
        public static final int abc_action_bar_stacked_tab_max_width = R.dimen.abc_action_bar_stacked_tab_max_width;
        public static final int abc_action_bar_subtitle_bottom_margin_material = R.dimen.abc_action_bar_subtitle_bottom_margin_material;
        public static final int abc_action_bar_subtitle_top_margin_material = R.dimen.abc_action_bar_subtitle_top_margin_material;
        public static final int abc_action_button_min_height_material = R.dimen.abc_action_button_min_height_material;
        public static final int abc_action_button_min_width_material = R.dimen.abc_action_button_min_width_material;
        public static final int abc_action_button_min_width_overflow_material = R.dimen.abc_action_button_min_width_overflow_material;
        public static final int abc_alert_dialog_button_bar_height = R.dimen.abc_alert_dialog_button_bar_height;
        public static final int abc_button_inset_horizontal_material = R.dimen.abc_button_inset_horizontal_material;
        public static final int abc_button_inset_vertical_material = R.dimen.abc_button_inset_vertical_material;
        public static final int abc_button_padding_horizontal_material = R.dimen.abc_button_padding_horizontal_material;
        public static final int abc_button_padding_vertical_material = R.dimen.abc_button_padding_vertical_material;
        public static final int abc_config_prefDialogWidth = R.dimen.abc_config_prefDialogWidth;
        public static final int abc_control_corner_material = R.dimen.abc_control_corner_material;
        public static final int abc_control_inset_material = R.dimen.abc_control_inset_material;
        public static final int abc_control_padding_material = R.dimen.abc_control_padding_material;
        public static final int abc_dialog_min_width_major = R.dimen.abc_dialog_min_width_major;
        public static final int abc_dialog_min_width_minor = R.dimen.abc_dialog_min_width_minor;
        public static final int abc_dialog_padding_material = R.dimen.abc_dialog_padding_material;
        public static final int abc_dialog_padding_top_material = R.dimen.abc_dialog_padding_top_material;
        /**
         * The _alpha entries sit in this holder because R exposes them under R.dimen. Read them
         * through the resource APIs; the int held here is an id, never an alpha value to apply
         * directly.
         */
        public static final int abc_disabled_alpha_material_dark = R.dimen.abc_disabled_alpha_material_dark;
        public static final int abc_disabled_alpha_material_light = R.dimen.abc_disabled_alpha_material_light;
        public static final int abc_dropdownitem_icon_width = R.dimen.abc_dropdownitem_icon_width;
        public static final int abc_dropdownitem_text_padding_left = R.dimen.abc_dropdownitem_text_padding_left;
        public static final int abc_dropdownitem_text_padding_right = R.dimen.abc_dropdownitem_text_padding_right;
        public static final int abc_edit_text_inset_bottom_material = R.dimen.abc_edit_text_inset_bottom_material;
        public static final int abc_edit_text_inset_horizontal_material = R.dimen.abc_edit_text_inset_horizontal_material;
        public static final int abc_edit_text_inset_top_material = R.dimen.abc_edit_text_inset_top_material;
        public static final int abc_floating_window_z = R.dimen.abc_floating_window_z;
        public static final int abc_list_item_padding_horizontal_material = R.dimen.abc_list_item_padding_horizontal_material;
        public static final int abc_panel_menu_list_width = R.dimen.abc_panel_menu_list_width;
        public static final int abc_search_view_preferred_width = R.dimen.abc_search_view_preferred_width;
        public static final int abc_switch_padding = R.dimen.abc_switch_padding;
        public static final int abc_text_size_body_1_material = R.dimen.abc_text_size_body_1_material;
        public static final int abc_text_size_body_2_material = R.dimen.abc_text_size_body_2_material;
        public static final int abc_text_size_button_material = R.dimen.abc_text_size_button_material;
        public static final int abc_text_size_caption_material = R.dimen.abc_text_size_caption_material;
        public static final int abc_text_size_display_1_material = R.dimen.abc_text_size_display_1_material;
        public static final int abc_text_size_display_2_material = R.dimen.abc_text_size_display_2_material;
        public static final int abc_text_size_display_3_material = R.dimen.abc_text_size_display_3_material;
        public static final int abc_text_size_display_4_material = R.dimen.abc_text_size_display_4_material;
        public static final int abc_text_size_headline_material = R.dimen.abc_text_size_headline_material;
        public static final int abc_text_size_large_material = R.dimen.abc_text_size_large_material;
        public static final int abc_text_size_medium_material = R.dimen.abc_text_size_medium_material;
        public static final int abc_text_size_menu_material = R.dimen.abc_text_size_menu_material;
        public static final int abc_text_size_small_material = R.dimen.abc_text_size_small_material;
        public static final int abc_text_size_subhead_material = R.dimen.abc_text_size_subhead_material;
        public static final int abc_text_size_subtitle_material_toolbar = R.dimen.abc_text_size_subtitle_material_toolbar;
        public static final int abc_text_size_title_material = R.dimen.abc_text_size_title_material;
        public static final int abc_text_size_title_material_toolbar = R.dimen.abc_text_size_title_material_toolbar;
        public static final int disabled_alpha_material_dark = R.dimen.disabled_alpha_material_dark;
        public static final int disabled_alpha_material_light = R.dimen.disabled_alpha_material_light;
        public static final int notification_large_icon_width = R.dimen.notification_large_icon_width;
        public static final int notification_large_icon_height = R.dimen.notification_large_icon_height;
        public static final int notification_subtext_size = R.dimen.notification_subtext_size;
        public static final int activity_horizontal_margin = R.dimen.activity_horizontal_margin;
        public static final int activity_vertical_margin = R.dimen.activity_vertical_margin;
        /**
         * Each field is initialized on its own with no reference to its neighbours, so the order
         * of lines has no effect on any value. New dimensions can go anywhere in the holder.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = R.dimen.item_touch_helper_max_drag_scroll_per_frame;
    }
}
