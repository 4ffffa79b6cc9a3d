/*
 * Holds integer resource IDs for the list widgets, grouped into string IDs and view IDs, so code
 * can refer to layout and text resources without the generated R class. LoadingFooter finds its
 * container, view stubs, progress bar and label through the view IDs, and it takes the loading
 * text from the string IDs. Each value must equal the ID the build assigns to the matching
 * resource; if they drift apart, a lookup finds nothing or setText shows the wrong string.
 */
package com.brivazo.uikit.listview;

/**
 * 列表控件使用的资源ID
 */
public final class ListViewIds {
    /**
     * String resource IDs, for use wherever Android accepts a resource ID, such as
     * TextView.setText(int); LoadingFooter uses list_footer_loading for the text shown while more
     * items load.
     */
    public static final class StringIds {
        public static final int app_name = 2131558452;
        public static final int empty_otherall = 2131558471;
        public static final int last_update = 2131558511;
        public static final int list_footer_end = 2131558515;
        public static final int list_footer_loading = 2131558516;
        public static final int no_more = 2131558531;
        public static final int pull_to_refresh = 2131558536;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131558537;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131558538;
        public static final int pull_to_refresh_from_bottom_release_label = 2131558539;
        public static final int pull_to_refresh_last_refresh = 2131558540;
        public static final int pull_to_refresh_pull_label = 2131558541;
        public static final int pull_to_refresh_refreshing_label = 2131558542;
        public static final int pull_to_refresh_release_label = 2131558543;
        public static final int pull_up_to_get_more = 2131558544;
        public static final int refreshing = 2131558545;
        public static final int release_to_get_more = 2131558546;
        public static final int release_to_refresh = 2131558547;
    }

    /**
     * View IDs passed to findViewById, which returns null when no view in the searched tree
     * carries the ID.
     */
    public static final class ViewIds {
        public static final int btn = 2131230778;
        public static final int both = 2131230775;
        public static final int button_text = 2131230786;
        public static final int content_view = 2131230813;
        public static final int disabled = 2131230840;
        /**
         * Stub that LoadingFooter inflates the first time it enters the TheEnd state, unless a
         * custom end view was set first.
         */
        public static final int end_viewstub = 2131230851;
        public static final int flip = 2131230860;
        public static final int fl_inner = 2131230859;
        public static final int foot_layout_no_more_icon = 2131230873;
        public static final int foot_layout_no_more_ly = 2131230874;
        public static final int foot_layout_no_more_text = 2131230875;
        public static final int foot_layout_progress= 2131230876;
        public static final int foot_layout_text = 2131230877;
        public static final int foot_ly = 2131230878;
        public static final int gridview= 2131230904;
        public static final int head_layout_left_arrow = 2131230909;
        public static final int head_layout_left_progressbar = 2131230910;
        public static final int head_ly = 2131230912;
        public static final int head_layout_title = 2131230911;
        public static final int header_bg_image = 2131230913;
        public static final int holder = 2131230915;
        public static final int icon = 2131230918;
        public static final int image_lay = 2131230925;
        public static final int indicator_view = 2131230934;
        public static final int item_touch_helper_previous_elevation = 2131230941;
        /**
         * Looked up inside the inflated loading view, not the footer root, so it must sit in the
         * layout that the loading stub inflates.
         */
        public static final int loading_progress = 2131230965;
        public static final int loading_text = 2131230966;
        /**
         * Container inside the footer that holds both stub-inflated views and any custom end view;
         * LoadingFooter casts it to LinearLayout, so the layout must declare it as one.
         */
        public static final int loading_view = 2131230967;
        /**
         * Stub inflated on the first Loading state; its layout has to contain loading_progress and
         * loading_text.
         */
        public static final int loading_viewstub = 2131230968;
        public static final int manualOnly = 2131230972;
        public static final int brivazo = 2131230989;
        public static final int pullDownFromTop = 2131231038;
        public static final int pullUpFromBottom = 2131231041;
        public static final int pullFromEnd = 2131231039;
        public static final int pullFromStart = 2131231040;
        public static final int pull_to_refresh_image = 2131231042;
        public static final int pull_to_refresh_progress = 2131231043;
        public static final int pull_to_refresh_sub_text = 2131231044;
        public static final int pull_to_refresh_text = 2131231045;
        public static final int rotate = 2131231069;
        public static final int rotate_icon = 2131231070;
        public static final int scale = 2131231076;
        public static final int scrollview = 2131231083;
        public static final int scroll_layout = 2131231082;
        public static final int smContentView = 2131231138;
        public static final int smMenuView = 2131231139;
        public static final int text = 2131231170;
        public static final int text_layout= 2131231175;
        public static final int wall_progress_ly = 2131231233;
        public static final int webview = 2131231234;
    }
}
