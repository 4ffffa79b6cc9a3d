/*
 * Holds integer string resource ids as public static final fields of a nested class. Most fields
 * have inline values, which makes them compile-time constants whose values are copied into any
 * class that uses them when that class is compiled. The four fields left blank and assigned in the
 * static block are not constants. They are read at run time instead, and they cannot serve as
 * switch case labels.
 */
package com.brivazo.mgshare;

/**
 * String resource ids.
 */
public final class ResourceIds {

    public static final class StringResources {
        public static final int abc_action_bar_home_description = 2131558421;
        public static final int abc_action_bar_up_description = 2131558422;
        public static final int abc_action_menu_overflow_description = 2131558423;
        public static final int abc_action_mode_done = 2131558424;
        public static final int abc_activity_chooser_view_see_all = 2131558425;
        public static final int abc_activitychooserview_choose_application = 2131558426;
        public static final int abc_search_hint = 2131558441;
        public static final int abc_searchview_description_clear = 2131558442;
        public static final int abc_searchview_description_query = 2131558443;
        public static final int abc_searchview_description_search = 2131558444;
        public static final int abc_searchview_description_submit = 2131558445;
        public static final int abc_searchview_description_voice = 2131558446;
        public static final int abc_shareactionprovider_share_with = 2131558447;
        public static final int abc_shareactionprovider_share_with_application = 2131558448;
        public static final int abc_toolbar_collapse_description = 2131558449;
        public static final int app_name = 2131558452;
        /**
         * Declared without a value; as a blank static final, it must be assigned in the static
         * block below before class initialization ends.
         */
        public static final int no_such_app_for_now;
        public static final int share_low_wechat = 2131558567;
        public static final int share_no_qq = 2131558568;
        public static final int share_no_qq_zone = 2131558569;
        public static final int share_no_sdcard = 2131558570;
        public static final int share_no_wb;
        public static final int share_no_wechat;
        public static final int share_save_fail = 2131558581;
        public static final int share_save_success = 2131558582;
        public static final int status_bar_notification_info_overflow = 2131558596;
        public static final int weibo_not_support;

        static {
            // Because these four are not compile-time constants, changing them here takes effect
            // in callers without recompiling those callers, unlike the inline values above.
            no_such_app_for_now = 2131558532;
            share_no_wb = 2131558571;
            share_no_wechat = 2131558572;
            weibo_not_support = 2131558613;
        }
    }
}
