/*
 * Holds fixed int values for Android resources, keyed by name and split by resource kind into four
 * nested holders: view ids, mipmaps, layouts and drawables. The trailing comment on each field
 * gives the resource reference it stands for. Nothing here computes anything or holds changing
 * state, since every field is a static final int. Most fields are compile-time constants that Java
 * copies into any class reading them. A few are blank finals filled in by their holder's static
 * block, which the JVM runs before the first read of such a field.
 */
package com.brivazo.base;

/**
 * A namespace only: the four nested classes carry every value, and this outer class declares no
 * field or method of its own. Field names repeat across holders; for example red_dot exists in
 * both Id and Drawable2 with different values. A reference must therefore be qualified by the
 * right holder to get the intended int.
 */
public final class MoguResources {
    /**
     * View identifiers. Every value here has 0x7f08 as its upper 16 bits. The fields are listed in
     * strictly increasing value order, from 0x7f08002d to 0x7f080202, so no two Id fields share a
     * value. The low halves are not contiguous: 0x0042 is followed by 0x0044, so a neighbour's id
     * cannot be found by adding 1 to a field. Three fields are blank finals assigned in the static
     * block at the end of this class.
     */
    public static final class Id {
        /**
         * A field with a constant initializer like this is a compile-time constant. A class
         * compiled against it embeds 0x7f08002d directly, and reading it does not initialize Id. A
         * change to this value therefore reaches a reader only after that reader is recompiled as
         * well.
         */
        public static final int avartar = 0x7f08002d; //@+id/avartar
        public static final int base_layout_title = 0x7f080031; //@+id/base_layout_title
        public static final int base_ly_act_layout = 0x7f080033; //@+id/base_ly_act_layout
        public static final int body = 0x7f080036; //@+id/body
        public static final int both = 0x7f080037; //@+id/both
        public static final int bottom_layout = 0x7f080039; //@+id/bottom_layout
        public static final int btn = 0x7f08003a; //@+id/btn
        public static final int btn_close = 0x7f08003b; //@+id/btn_close
        public static final int btn_left = 0x7f08003c; //@+id/btn_left
        public static final int btn_right = 0x7f08003d; //@+id/btn_right
        public static final int btn_screen_toggle = 0x7f08003e; //@+id/btn_screen_toggle
        public static final int button_text = 0x7f080042; //@+id/button_text
        public static final int cb_toggle = 0x7f080044; //@+id/cb_toggle
        public static final int center_line = 0x7f080047; //@+id/center_line
        /**
         * This field has no initializer, so it is a blank final. Java requires it to be definitely
         * assigned exactly once in the static block below; removing that assignment, or adding a
         * second one, is a compile error. Its value 0x7f080058 falls between center_line and
         * content, which keeps the list in increasing order. It is not a constant expression, so
         * it cannot be a switch case label or an annotation value, while content on the next line
         * can.
         */
        public static final int contact_btn; //@+id/contact_btn
        public static final int content = 0x7f08005a; //@+id/content
        public static final int content_ly = 0x7f08005c; //@+id/content_ly
        public static final int content_view = 0x7f08005d; //@+id/content_view
        public static final int detail_goods_presale_rule_close = 0x7f080066; //@+id/detail_goods_presale_rule_close
        public static final int detail_goods_presale_rule_image = 0x7f080067; //@+id/detail_goods_presale_rule_image
        public static final int detail_goods_presale_rule_listview = 0x7f080068; //@+id/detail_goods_presale_rule_listview
        public static final int dialog_edit = 0x7f080074; //@+id/dialog_edit
        public static final int disabled = 0x7f080078; //@+id/disabled
        public static final int divider_horizontal = 0x7f080079; //@+id/divider_horizontal
        public static final int divider_vertical = 0x7f08007b; //@+id/divider_vertical
        public static final int dot_tag = 0x7f08007c; //@+id/dot_tag
        public static final int duoduo_btn = 0x7f08007d; //@+id/duoduo_btn
        public static final int end_viewstub = 0x7f080083; //@+id/end_viewstub
        public static final int fail_img = 0x7f080087; //@+id/fail_img
        public static final int fl_inner = 0x7f08008b; //@+id/fl_inner
        public static final int flip = 0x7f08008c; //@+id/flip
        public static final int foot_layout_no_more_icon = 0x7f080099; //@+id/foot_layout_no_more_icon
        public static final int foot_layout_no_more_ly = 0x7f08009a; //@+id/foot_layout_no_more_ly
        public static final int foot_layout_no_more_text = 0x7f08009b; //@+id/foot_layout_no_more_text
        public static final int foot_layout_progress = 0x7f08009c; //@+id/foot_layout_progress
        public static final int foot_layout_text = 0x7f08009d; //@+id/foot_layout_text
        public static final int foot_ly = 0x7f08009e; //@+id/foot_ly
        public static final int gridview = 0x7f0800b8; //@+id/gridview
        public static final int head_layout_left_arrow = 0x7f0800bd; //@+id/head_layout_left_arrow
        public static final int head_layout_left_progressbar = 0x7f0800be; //@+id/head_layout_left_progressbar
        public static final int head_layout_title = 0x7f0800bf; //@+id/head_layout_title
        public static final int head_ly = 0x7f0800c0; //@+id/head_ly
        public static final int header_bg_image = 0x7f0800c1; //@+id/header_bg_image
        public static final int holder = 0x7f0800c3; //@+id/holder
        public static final int icon = 0x7f0800c6; //@+id/icon
        public static final int image = 0x7f0800ca; //@+id/image
        public static final int image1 = 0x7f0800cb; //@+id/image1
        public static final int image2 = 0x7f0800cc; //@+id/image2
        public static final int image_lay = 0x7f0800cd; //@+id/image_lay
        public static final int img_icon = 0x7f0800d0; //@+id/img_icon
        public static final int img_shop_desc = 0x7f0800d2; //@+id/img_shop_desc
        public static final int img_shop_share = 0x7f0800d3; //@+id/img_shop_share
        public static final int indicator_view = 0x7f0800d6; //@+id/indicator_view
        public static final int info_header_image = 0x7f0800d8; //@+id/info_header_image
        public static final int info_header_price = 0x7f0800d9; //@+id/info_header_price
        public static final int info_header_title = 0x7f0800da; //@+id/info_header_title
        public static final int label_cb_toggle = 0x7f0800e3; //@+id/label_cb_toggle
        public static final int layout_show_desc = 0x7f0800e5; //@+id/layout_show_desc
        public static final int layout_show_shop = 0x7f0800e6; //@+id/layout_show_shop
        public static final int lebel_bg = 0x7f0800e7; //@+id/lebel_bg
        public static final int left_btn = 0x7f0800e9; //@+id/left_btn
        public static final int listView = 0x7f0800ed; //@+id/listView
        public static final int ll_videoview = 0x7f0800f4; //@+id/ll_videoview
        public static final int loading_progress = 0x7f0800f5; //@+id/loading_progress
        public static final int loading_text = 0x7f0800f6; //@+id/loading_text
        public static final int loading_view = 0x7f0800f7; //@+id/loading_view
        public static final int loading_viewstub = 0x7f0800f8; //@+id/loading_viewstub
        public static final int manualOnly = 0x7f0800fc; //@+id/manualOnly
        public static final int middle_text = 0x7f08010b; //@+id/middle_text
        public static final int brivazo = 0x7f08010d; //@+id/brivazo
        public static final int msg = 0x7f08010e; //@+id/msg
        public static final int negativeButton = 0x7f080110; //@+id/negativeButton
        public static final int play_btn = 0x7f080128; //@+id/play_btn
        public static final int play_time = 0x7f080129; //@+id/play_time
        public static final int positiveButton = 0x7f08012f; //@+id/positiveButton
        public static final int progress = 0x7f080130; //@+id/progress
        public static final int progressbar = 0x7f080133; //@+id/progressbar
        /**
         * The four camel-case pull names come before the pull_to_refresh names because of
         * character codes. Comparing 'pullD' with 'pull_', 'D' is 0x44 and '_' is 0x5f. The values
         * follow the same order: 0x7f08013e through 0x7f080141, then 0x7f080142 for
         * pull_to_refresh_image.
         */
        public static final int pullDownFromTop = 0x7f08013e; //@+id/pullDownFromTop
        public static final int pullFromEnd = 0x7f08013f; //@+id/pullFromEnd
        public static final int pullFromStart = 0x7f080140; //@+id/pullFromStart
        public static final int pullUpFromBottom = 0x7f080141; //@+id/pullUpFromBottom
        public static final int pull_to_refresh_image = 0x7f080142; //@+id/pull_to_refresh_image
        public static final int pull_to_refresh_progress = 0x7f080143; //@+id/pull_to_refresh_progress
        public static final int pull_to_refresh_sub_text = 0x7f080144; //@+id/pull_to_refresh_sub_text
        public static final int pull_to_refresh_text = 0x7f080145; //@+id/pull_to_refresh_text
        public static final int random_image = 0x7f08014f; //@+id/random_image
        public static final int random_text = 0x7f080150; //@+id/random_text
        /**
         * A blank final, set to 0x7f080151 in the static block. Its low half 0x0151 also appears
         * in Drawable2.mogu_ptr_reverse24, which is 0x7f070151. The full ints still differ in
         * their upper half, so ids from different holders are told apart only by comparing the
         * whole int, never the low 16 bits alone.
         */
        public static final int redRot; //@+id/redRot
        /**
         * Drawable2 also declares red_dot, with the value 0x7f07017c. The two ints differ, so the
         * holder named in a reference decides which value it receives.
         */
        public static final int red_dot = 0x7f080152; //@+id/red_dot
        public static final int red_dot_with_number = 0x7f080153; //@+id/red_dot_with_number
        public static final int right_btn = 0x7f080155; //@+id/right_btn
        public static final int right_image_btn = 0x7f080157; //@+id/right_image_btn
        public static final int rl_video = 0x7f08015c; //@+id/rl_video
        public static final int rotate = 0x7f08015d; //@+id/rotate
        /**
         * Drawable2.rotate_icon (0x7f07017f) has the same simple name. Static-importing
         * rotate_icon from both holders into one file makes the simple name ambiguous there, and
         * using it is a compile error.
         */
        public static final int rotate_icon = 0x7f08015e; //@+id/rotate_icon
        public static final int scale = 0x7f080164; //@+id/scale
        public static final int scroll_layout = 0x7f08016a; //@+id/scroll_layout
        public static final int scrollview = 0x7f08016b; //@+id/scrollview
        public static final int seekbar = 0x7f08017a; //@+id/seekbar
        public static final int smContentView = 0x7f0801a2; //@+id/smContentView
        public static final int smMenuView = 0x7f0801a3; //@+id/smMenuView
        public static final int subTitle = 0x7f0801ae; //@+id/subTitle
        public static final int tag_enterview = 0x7f0801b6; //@+id/tag_enterview
        public static final int tag_operation_del = 0x7f0801b9; //@+id/tag_operation_del
        public static final int tag_operation_flip = 0x7f0801ba; //@+id/tag_operation_flip
        public static final int tag_operation_modify = 0x7f0801bb; //@+id/tag_operation_modify
        public static final int tagview_layout = 0x7f0801c1; //@+id/tagview_layout
        public static final int text = 0x7f0801c2; //@+id/text
        public static final int text_layout = 0x7f0801c7; //@+id/text_layout
        public static final int text_sticker_image = 0x7f0801c8; //@+id/text_sticker_image
        public static final int text_sticker_lyt = 0x7f0801c9; //@+id/text_sticker_lyt
        public static final int title = 0x7f0801ce; //@+id/title
        public static final int title_center_name = 0x7f0801d0; //@+id/title_center_name
        public static final int title_ly = 0x7f0801d4; //@+id/title_ly
        public static final int top_layout = 0x7f0801db; //@+id/top_layout
        public static final int total_time = 0x7f0801dc; //@+id/total_time
        public static final int tv_label = 0x7f0801de; //@+id/tv_label
        public static final int tv_share_desc = 0x7f0801e6; //@+id/tv_share_desc
        public static final int tv_share_shop = 0x7f0801e7; //@+id/tv_share_shop
        /**
         * The third blank final of Id, assigned 0x7f0801ec in the static block. That value lies
         * between tv_share_shop (0x7f0801e7) and username (0x7f0801f9), which matches where the
         * field is declared in the list.
         */
        public static final int unread_count_notify; //@+id/unread_count_notify
        public static final int username = 0x7f0801f9; //@+id/username
        public static final int volumnView = 0x7f080200; //@+id/volumnView
        public static final int wall_progress_ly = 0x7f080201; //@+id/wall_progress_ly
        public static final int webview = 0x7f080202; //@+id/webview

        // assigned at class init, so these are not compile-time constants
        static {
            // This block runs once, while Id is initialized, and the JVM does that before the
            // first read of any of these three fields. Each blank final gets exactly one
            // assignment here. None of the three reads another, so reordering these lines changes
            // nothing.
            contact_btn = 0x7f080058;
            redRot = 0x7f080151;
            unread_count_notify = 0x7f0801ec;
        }
    }

    /**
     * Launcher and image identifiers, all with 0x7f0b as the upper half, in strictly increasing
     * order from 0x7f0b0000 to 0x7f0b0023. From share_logo_321 (0x7f0b0015) to video_seekbar_point
     * (0x7f0b0023) the low halves are consecutive, 15 values in all. The static-block value
     * 0x7f0b0022 of video_ring_icon fills the one slot between video_btn_screen_small and
     * video_seekbar_point.
     */
    public static final class Mipmap {
        public static final int app_icon = 0x7f0b0000; //@mipmap/app_icon
        public static final int cart_red_point = 0x7f0b0008; //@mipmap/cart_red_point
        public static final int cart_red_point_double = 0x7f0b0009; //@mipmap/cart_red_point_double
        public static final int ic_launcher = 0x7f0b000b; //@mipmap/ic_launcher
        public static final int mogu_splash_pink_logo = 0x7f0b0012; //@mipmap/mogu_splash_pink_logo
        public static final int mogu_splash_text_logo = 0x7f0b0013; //@mipmap/mogu_splash_text_logo
        /**
         * Drawable2 declares a field with this name at 0x7f070192; this one is the mipmap. The
         * same name split holds for share_logo_icon, share_model_close_btn,
         * share_model_load_image_failed and share_shadow. Pick the holder that matches the
         * resource kind the receiving call expects.
         */
        public static final int share_logo_321 = 0x7f0b0015; //@mipmap/share_logo_321
        public static final int share_logo_icon = 0x7f0b0016; //@mipmap/share_logo_icon
        public static final int share_model_close_btn = 0x7f0b0017; //@mipmap/share_model_close_btn
        public static final int share_model_load_image_failed = 0x7f0b0018; //@mipmap/share_model_load_image_failed
        public static final int share_save_to_local = 0x7f0b0019; //@mipmap/share_save_to_local
        public static final int share_save_to_local_grey = 0x7f0b001a; //@mipmap/share_save_to_local_grey
        public static final int share_shadow = 0x7f0b001b; //@mipmap/share_shadow
        public static final int user_share_model_isv = 0x7f0b001c; //@mipmap/user_share_model_isv
        public static final int video_btn_close = 0x7f0b001d; //@mipmap/video_btn_close
        public static final int video_btn_pause = 0x7f0b001e; //@mipmap/video_btn_pause
        public static final int video_btn_play = 0x7f0b001f; //@mipmap/video_btn_play
        public static final int video_btn_screen_full = 0x7f0b0020; //@mipmap/video_btn_screen_full
        public static final int video_btn_screen_small = 0x7f0b0021; //@mipmap/video_btn_screen_small
        /**
         * The only blank final in Mipmap. Unlike its constant neighbours, it is read through the
         * field at run time rather than copied into readers. A new value set in the static block
         * therefore takes effect without recompiling the code that reads it.
         */
        public static final int video_ring_icon; //@mipmap/video_ring_icon
        public static final int video_seekbar_point = 0x7f0b0023; //@mipmap/video_seekbar_point

        // assigned at class init, so this is not a compile-time constant
        static {
            // The sole assignment of video_ring_icon. Java's definite-assignment rule makes this
            // line required for the class to compile.
            video_ring_icon = 0x7f0b0022;
        }
    }

    /**
     * Layout identifiers with 0x7f0a as the upper half, in strictly increasing order from
     * 0x7f0a0020 to 0x7f0a009e. The run from pull_refersh_layout_head_arrow_layout (0x7f0a006a) to
     * recycle_list_empty_view (0x7f0a0075) is consecutive. Gaps occur elsewhere; floatmenu_item at
     * 0x7f0a0036 is followed by layout_tag at 0x7f0a004a.
     */
    public static final class Layout {
        public static final int base_ly_act = 0x7f0a0020; //@layout/base_ly_act
        public static final int base_title = 0x7f0a0026; //@layout/base_title
        public static final int common_list_footer = 0x7f0a0028; //@layout/common_list_footer
        public static final int common_list_footer_end = 0x7f0a0029; //@layout/common_list_footer_end
        public static final int common_list_footer_loading = 0x7f0a002a; //@layout/common_list_footer_loading
        /**
         * A blank final, set to 0x7f0a002b in the static block. That is the value between
         * common_list_footer_loading (0x7f0a002a) and detail_goods_presale_rule_item_ly
         * (0x7f0a002c). Because it is not constant, it cannot be used as an annotation element
         * value or a switch case label, unlike the layouts around it.
         */
        public static final int contact_with_red_dot_view; //@layout/contact_with_red_dot_view
        public static final int detail_goods_presale_rule_item_ly = 0x7f0a002c; //@layout/detail_goods_presale_rule_item_ly
        public static final int detail_goods_presale_rule_layout = 0x7f0a002d; //@layout/detail_goods_presale_rule_layout
        public static final int detector_goods_info_dialog = 0x7f0a002f; //@layout/detector_goods_info_dialog
        public static final int detector_guide_dialog = 0x7f0a0030; //@layout/detector_guide_dialog
        public static final int dynamic_empty_view = 0x7f0a0031; //@layout/dynamic_empty_view
        public static final int empty_ly = 0x7f0a0033; //@layout/empty_ly
        public static final int fan_pop_view = 0x7f0a0034; //@layout/fan_pop_view
        public static final int floatmenu_item = 0x7f0a0036; //@layout/floatmenu_item
        public static final int layout_tag = 0x7f0a004a; //@layout/layout_tag
        public static final int layout_tag_label = 0x7f0a004b; //@layout/layout_tag_label
        public static final int mgsdk_floating_message_view = 0x7f0a005c; //@layout/mgsdk_floating_message_view
        public static final int mini_listview_empty_ly = 0x7f0a005e; //@layout/mini_listview_empty_ly
        public static final int progress_ly = 0x7f0a0068; //@layout/progress_ly
        public static final int ptr_list_foot_layout = 0x7f0a0069; //@layout/ptr_list_foot_layout
        public static final int pull_refersh_layout_head_arrow_layout = 0x7f0a006a; //@layout/pull_refersh_layout_head_arrow_layout
        public static final int pull_refersh_layout_head_layout = 0x7f0a006b; //@layout/pull_refersh_layout_head_layout
        public static final int pull_refresh_layout_circle_layout = 0x7f0a006c; //@layout/pull_refresh_layout_circle_layout
        public static final int pull_refresh_layout_mogu_layout = 0x7f0a006d; //@layout/pull_refresh_layout_mogu_layout
        public static final int pull_refresh_scroll_view = 0x7f0a006e; //@layout/pull_refresh_scroll_view
        public static final int pull_to_refresh_header_circle = 0x7f0a006f; //@layout/pull_to_refresh_header_circle
        public static final int pull_to_refresh_header_frame = 0x7f0a0070; //@layout/pull_to_refresh_header_frame
        public static final int pull_to_refresh_header_horizontal = 0x7f0a0071; //@layout/pull_to_refresh_header_horizontal
        public static final int pull_to_refresh_header_mogu = 0x7f0a0072; //@layout/pull_to_refresh_header_mogu
        public static final int pull_to_refresh_header_vertical = 0x7f0a0073; //@layout/pull_to_refresh_header_vertical
        public static final int random_bottom_view = 0x7f0a0074; //@layout/random_bottom_view
        public static final int recycle_list_empty_view = 0x7f0a0075; //@layout/recycle_list_empty_view
        public static final int sample_mgshare_btns_view = 0x7f0a0078; //@layout/sample_mgshare_btns_view
        public static final int slide_view_merge = 0x7f0a007e; //@layout/slide_view_merge
        public static final int tagview_entrance_layout = 0x7f0a0097; //@layout/tagview_entrance_layout
        public static final int video_mgu_layout = 0x7f0a0099; //@layout/video_mgu_layout
        public static final int video_vv = 0x7f0a009a; //@layout/video_vv
        public static final int view_dialog = 0x7f0a009b; //@layout/view_dialog
        public static final int view_dialog_edit = 0x7f0a009d; //@layout/view_dialog_edit
        public static final int view_spirit_operation_popup = 0x7f0a009e; //@layout/view_spirit_operation_popup

        // assigned at class init, so this is not a compile-time constant
        static {
            // Java lets a static blank final be assigned only in a static initializer of its own
            // class. Moving this line into a method or into another class would not compile while
            // the field stays final.
            contact_with_red_dot_view = 0x7f0a002b;
        }
    }

    /**
     * Drawable identifiers with 0x7f07 as the upper half, listed in strictly increasing order from
     * 0x7f070056 to 0x7f07020b, so no two fields here share a value. Seven fields are blank finals
     * set in the static block at the end. Several names also occur in Mipmap or Id with other
     * values, so the holder, not the name alone, fixes the int.
     */
    public static final class Drawable2 {
        public static final int back_btn = 0x7f070056; //@drawable/back_btn
        public static final int brannan_contrast = 0x7f07005b; //@drawable/brannan_contrast
        public static final int brannan_luma = 0x7f07005c; //@drawable/brannan_luma
        public static final int brannan_process = 0x7f07005d; //@drawable/brannan_process
        public static final int brannan_screen = 0x7f07005e; //@drawable/brannan_screen
        public static final int cccc = 0x7f07006b; //@drawable/cccc
        public static final int check_mark = 0x7f07006d; //@drawable/check_mark
        public static final int cleam = 0x7f07006e; //@drawable/cleam
        public static final int close_btn_bg = 0x7f07006f; //@drawable/close_btn_bg
        public static final int contact_btn_bg = 0x7f070071; //@drawable/contact_btn_bg
        /**
         * A blank final. The static block gives it 0x7f070072 and gives contact_image_white
         * 0x7f070073. Both sit right after contact_btn_bg (0x7f070071) and before default_ptr_flip
         * (0x7f070075), so list order still matches value order.
         */
        public static final int contact_image_grey; //@drawable/contact_image_grey
        public static final int contact_image_white; //@drawable/contact_image_white
        public static final int default_ptr_flip = 0x7f070075; //@drawable/default_ptr_flip
        public static final int default_ptr_rotate = 0x7f070076; //@drawable/default_ptr_rotate
        public static final int default_ptr_scale = 0x7f070077; //@drawable/default_ptr_scale
        public static final int detail_goods_presale_rule_close_icon = 0x7f070078; //@drawable/detail_goods_presale_rule_close_icon
        public static final int detail_share_model_desc_ly_bg = 0x7f070079; //@drawable/detail_share_model_desc_ly_bg
        public static final int detail_share_model_image_ly_bg = 0x7f07007a; //@drawable/detail_share_model_image_ly_bg
        public static final int detail_share_model_lifestyle_bg = 0x7f07007b; //@drawable/detail_share_model_lifestyle_bg
        public static final int detector_dialog_bg = 0x7f07007c; //@drawable/detector_dialog_bg
        public static final int detector_dialog_button_left_bg = 0x7f07007d; //@drawable/detector_dialog_button_left_bg
        public static final int detector_dialog_button_right_bg = 0x7f07007e; //@drawable/detector_dialog_button_right_bg
        public static final int detector_dialog_checkbox = 0x7f07007f; //@drawable/detector_dialog_checkbox
        public static final int detector_dialog_checkbox_false = 0x7f070080; //@drawable/detector_dialog_checkbox_false
        public static final int detector_dialog_checkbox_true = 0x7f070081; //@drawable/detector_dialog_checkbox_true
        public static final int detector_dialog_image_bg = 0x7f070082; //@drawable/detector_dialog_image_bg
        public static final int detector_dialog_logo = 0x7f070083; //@drawable/detector_dialog_logo
        public static final int dialog_bg = 0x7f070084; //@drawable/dialog_bg
        public static final int dialog_btn_bg = 0x7f070085; //@drawable/dialog_btn_bg
        public static final int dialog_edit_bg = 0x7f070087; //@drawable/dialog_edit_bg
        public static final int dialog_edit_cursor = 0x7f070088; //@drawable/dialog_edit_cursor
        public static final int dialog_positive_btn_bg = 0x7f070089; //@drawable/dialog_positive_btn_bg
        public static final int dialog_positive_btn_bg_disabled = 0x7f07008a; //@drawable/dialog_positive_btn_bg_disabled
        public static final int dialog_positive_btn_bg_normal = 0x7f07008b; //@drawable/dialog_positive_btn_bg_normal
        public static final int dialog_positive_btn_bg_pressed = 0x7f07008c; //@drawable/dialog_positive_btn_bg_pressed
        public static final int dy_dialog_positive_btn_bg = 0x7f07008e; //@drawable/dy_dialog_positive_btn_bg
        public static final int dy_dialog_positive_btn_bg_disabled = 0x7f07008f; //@drawable/dy_dialog_positive_btn_bg_disabled
        public static final int dy_dialog_positive_btn_bg_normal = 0x7f070090; //@drawable/dy_dialog_positive_btn_bg_normal
        public static final int dy_dialog_positive_btn_bg_pressed = 0x7f070091; //@drawable/dy_dialog_positive_btn_bg_pressed
        public static final int dy_loadfail = 0x7f070092; //@drawable/dy_loadfail
        public static final int earlybird_blowout = 0x7f070093; //@drawable/earlybird_blowout
        public static final int earlybird_curves = 0x7f070094; //@drawable/earlybird_curves
        public static final int earlybird_map = 0x7f070095; //@drawable/earlybird_map
        public static final int earlybird_overlay_map = 0x7f070096; //@drawable/earlybird_overlay_map
        public static final int fan_ani_view = 0x7f070098; //@drawable/fan_ani_view
        public static final int floatmenu_cart = 0x7f07009a; //@drawable/floatmenu_cart
        public static final int floatmenu_change_skin = 0x7f07009b; //@drawable/floatmenu_change_skin
        public static final int floatmenu_chart = 0x7f07009c; //@drawable/floatmenu_chart
        public static final int floatmenu_chart_all = 0x7f07009d; //@drawable/floatmenu_chart_all
        public static final int floatmenu_delete = 0x7f07009e; //@drawable/floatmenu_delete
        public static final int floatmenu_feedback = 0x7f07009f; //@drawable/floatmenu_feedback
        public static final int floatmenu_forget_password = 0x7f0700a0; //@drawable/floatmenu_forget_password
        public static final int floatmenu_help = 0x7f0700a1; //@drawable/floatmenu_help
        public static final int floatmenu_me_post = 0x7f0700a4; //@drawable/floatmenu_me_post
        public static final int floatmenu_message = 0x7f0700a5; //@drawable/floatmenu_message
        public static final int floatmenu_red_dot = 0x7f0700a6; //@drawable/floatmenu_red_dot
        public static final int floatmenu_refresh_screen = 0x7f0700a7; //@drawable/floatmenu_refresh_screen
        public static final int floatmenu_report = 0x7f0700a8; //@drawable/floatmenu_report
        public static final int floatmenu_share = 0x7f0700a9; //@drawable/floatmenu_share
        public static final int floatmenu_sold_on = 0x7f0700aa; //@drawable/floatmenu_sold_on
        public static final int floatmenu_sold_out = 0x7f0700ab; //@drawable/floatmenu_sold_out
        public static final int floatmenu_unread_hint = 0x7f0700ac; //@drawable/floatmenu_unread_hint
        public static final int food_share_model_image_ly_bg = 0x7f0700ad; //@drawable/food_share_model_image_ly_bg
        public static final int food_share_model_lifestyle_bg = 0x7f0700ae; //@drawable/food_share_model_lifestyle_bg
        public static final int footer_loading = 0x7f0700af; //@drawable/footer_loading
        public static final int footer_loading_progress = 0x7f0700b0; //@drawable/footer_loading_progress
        public static final int friends_good = 0x7f0700b1; //@drawable/friends_good
        public static final int friends_gugu = 0x7f0700b2; //@drawable/friends_gugu
        public static final int friends_gutto = 0x7f0700b3; //@drawable/friends_gutto
        public static final int friends_molly = 0x7f0700b4; //@drawable/friends_molly
        public static final int friends_momo = 0x7f0700b5; //@drawable/friends_momo
        public static final int friends_morning = 0x7f0700b6; //@drawable/friends_morning
        public static final int goods_share_model_bottom_corner = 0x7f0700b8; //@drawable/goods_share_model_bottom_corner
        public static final int goods_share_model_mogulogo = 0x7f0700ba; //@drawable/goods_share_model_mogulogo
        public static final int goods_share_model_top_corner_bg = 0x7f0700bb; //@drawable/goods_share_model_top_corner_bg
        public static final int group_avatar_view_bg = 0x7f0700be; //@drawable/group_avatar_view_bg
        public static final int ic_entrace_tag_dot = 0x7f0700c2; //@drawable/ic_entrace_tag_dot
        public static final int ic_life_tag_bg = 0x7f0700c3; //@drawable/ic_life_tag_bg
        public static final int ic_life_tag_bg_nromal = 0x7f0700c4; //@drawable/ic_life_tag_bg_nromal
        public static final int ic_life_tag_bg_pressed = 0x7f0700c5; //@drawable/ic_life_tag_bg_pressed
        public static final int ic_life_tag_description = 0x7f0700c6; //@drawable/ic_life_tag_description
        public static final int ic_life_tag_share_shop_enternce = 0x7f0700c8; //@drawable/ic_life_tag_share_shop_enternce
        public static final int ic_mmeditor_tag_flip_label_bottom_bg = 0x7f0700c9; //@drawable/ic_mmeditor_tag_flip_label_bottom_bg
        public static final int ic_mmeditor_tag_flip_label_center_bg = 0x7f0700ca; //@drawable/ic_mmeditor_tag_flip_label_center_bg
        public static final int ic_mmeditor_tag_flip_label_top_bg = 0x7f0700cb; //@drawable/ic_mmeditor_tag_flip_label_top_bg
        public static final int ic_mmeditor_tag_label_bottom_bg = 0x7f0700cc; //@drawable/ic_mmeditor_tag_label_bottom_bg
        public static final int ic_mmeditor_tag_label_center_bg = 0x7f0700cd; //@drawable/ic_mmeditor_tag_label_center_bg
        public static final int ic_mmeditor_tag_label_normal_bg = 0x7f0700ce; //@drawable/ic_mmeditor_tag_label_normal_bg
        public static final int ic_mmeditor_tag_label_top_bg = 0x7f0700cf; //@drawable/ic_mmeditor_tag_label_top_bg
        public static final int ic_mmeditor_tag_lebel_shop = 0x7f0700d0; //@drawable/ic_mmeditor_tag_lebel_shop
        public static final int icon_watermark = 0x7f0700d1; //@drawable/icon_watermark
        public static final int im_contact_notice_default_avator = 0x7f0700d2; //@drawable/im_contact_notice_default_avator
        public static final int im_contact_sys_default_avator = 0x7f0700d3; //@drawable/im_contact_sys_default_avator
        /**
         * The im_e fields are ordered by name as text, not by number. im_e0 is 0x7f0700d4 and
         * im_e1 is 0x7f0700d5, then im_e10 to im_e19 take 0x7f0700d6 to 0x7f0700df, and only then
         * comes im_e2 at 0x7f0700e0. So im_e0 + n gives im_en only for n of 0 or 1. For example,
         * im_e0 + 2 is 0x7f0700d6, which is im_e10, not im_e2.
         */
        public static final int im_e0 = 0x7f0700d4; //@drawable/im_e0
        public static final int im_e1 = 0x7f0700d5; //@drawable/im_e1
        public static final int im_e10 = 0x7f0700d6; //@drawable/im_e10
        public static final int im_e11 = 0x7f0700d7; //@drawable/im_e11
        public static final int im_e12 = 0x7f0700d8; //@drawable/im_e12
        public static final int im_e13 = 0x7f0700d9; //@drawable/im_e13
        public static final int im_e14 = 0x7f0700da; //@drawable/im_e14
        public static final int im_e15 = 0x7f0700db; //@drawable/im_e15
        public static final int im_e16 = 0x7f0700dc; //@drawable/im_e16
        public static final int im_e17 = 0x7f0700dd; //@drawable/im_e17
        public static final int im_e18 = 0x7f0700de; //@drawable/im_e18
        public static final int im_e19 = 0x7f0700df; //@drawable/im_e19
        /**
         * After im_e2 come im_e20 to im_e29 (0x7f0700e1 to 0x7f0700ea), which spreads out the
         * single-digit names: im_e3 is 0x7f0700eb, im_e4 is 0x7f0700f6 and im_e5 is 0x7f0700fd.
         * The whole im_e run is still contiguous, 46 values from 0x7f0700d4 to 0x7f070101. Mapping
         * an emoji number to its id needs each field referenced by name, not arithmetic on im_e0.
         */
        public static final int im_e2 = 0x7f0700e0; //@drawable/im_e2
        public static final int im_e20 = 0x7f0700e1; //@drawable/im_e20
        public static final int im_e21 = 0x7f0700e2; //@drawable/im_e21
        public static final int im_e22 = 0x7f0700e3; //@drawable/im_e22
        public static final int im_e23 = 0x7f0700e4; //@drawable/im_e23
        public static final int im_e24 = 0x7f0700e5; //@drawable/im_e24
        public static final int im_e25 = 0x7f0700e6; //@drawable/im_e25
        public static final int im_e26 = 0x7f0700e7; //@drawable/im_e26
        public static final int im_e27 = 0x7f0700e8; //@drawable/im_e27
        public static final int im_e28 = 0x7f0700e9; //@drawable/im_e28
        public static final int im_e29 = 0x7f0700ea; //@drawable/im_e29
        public static final int im_e3 = 0x7f0700eb; //@drawable/im_e3
        public static final int im_e30 = 0x7f0700ec; //@drawable/im_e30
        public static final int im_e31 = 0x7f0700ed; //@drawable/im_e31
        public static final int im_e32 = 0x7f0700ee; //@drawable/im_e32
        public static final int im_e33 = 0x7f0700ef; //@drawable/im_e33
        public static final int im_e34 = 0x7f0700f0; //@drawable/im_e34
        public static final int im_e35 = 0x7f0700f1; //@drawable/im_e35
        public static final int im_e36 = 0x7f0700f2; //@drawable/im_e36
        public static final int im_e37 = 0x7f0700f3; //@drawable/im_e37
        public static final int im_e38 = 0x7f0700f4; //@drawable/im_e38
        public static final int im_e39 = 0x7f0700f5; //@drawable/im_e39
        public static final int im_e4 = 0x7f0700f6; //@drawable/im_e4
        public static final int im_e40 = 0x7f0700f7; //@drawable/im_e40
        public static final int im_e41 = 0x7f0700f8; //@drawable/im_e41
        public static final int im_e42 = 0x7f0700f9; //@drawable/im_e42
        public static final int im_e43 = 0x7f0700fa; //@drawable/im_e43
        public static final int im_e44 = 0x7f0700fb; //@drawable/im_e44
        public static final int im_e45 = 0x7f0700fc; //@drawable/im_e45
        public static final int im_e5 = 0x7f0700fd; //@drawable/im_e5
        public static final int im_e6 = 0x7f0700fe; //@drawable/im_e6
        public static final int im_e7 = 0x7f0700ff; //@drawable/im_e7
        public static final int im_e8 = 0x7f070100; //@drawable/im_e8
        public static final int im_e9 = 0x7f070101; //@drawable/im_e9
        /**
         * A blank final whose static-block value 0x7f070102 comes directly after im_e9
         * (0x7f070101). Stepping one past the im_e run, as in im_e0 + 46, gives 0xd4 + 0x2e =
         * 0x102 and lands on this icon, not on an emoji.
         */
        public static final int im_unread_icon_double; //@drawable/im_unread_icon_double
        public static final int in1977_map = 0x7f070103; //@drawable/in1977_map
        public static final int indicator_bg_bottom = 0x7f070104; //@drawable/indicator_bg_bottom
        public static final int indicator_bg_top = 0x7f070105; //@drawable/indicator_bg_top
        public static final int inkwell_map = 0x7f070106; //@drawable/inkwell_map
        public static final int life_tag_spread_dot = 0x7f070108; //@drawable/life_tag_spread_dot
        public static final int lightly_tag_bg_flipped = 0x7f070109; //@drawable/lightly_tag_bg_flipped
        public static final int lightly_tag_bg_normal = 0x7f07010a; //@drawable/lightly_tag_bg_normal
        public static final int lightly_tag_brand_icon = 0x7f07010b; //@drawable/lightly_tag_brand_icon
        public static final int lightly_tag_people_icon = 0x7f07010c; //@drawable/lightly_tag_people_icon
        public static final int lightly_tag_scale_dot = 0x7f07010d; //@drawable/lightly_tag_scale_dot
        public static final int lightly_tag_spread_dot = 0x7f07010e; //@drawable/lightly_tag_spread_dot
        public static final int listview_empty_default_icon = 0x7f070110; //@drawable/listview_empty_default_icon
        public static final int loading_icon = 0x7f070114; //@drawable/loading_icon
        public static final int memorial_share_model_image_ly_bg = 0x7f070116; //@drawable/memorial_share_model_image_ly_bg
        public static final int memorial_share_model_text_ly_bg = 0x7f070117; //@drawable/memorial_share_model_text_ly_bg
        public static final int memorial_share_qrcode_ly_bg = 0x7f070118; //@drawable/memorial_share_qrcode_ly_bg
        /**
         * A blank final, set to 0x7f070119 in the static block. That is between
         * memorial_share_qrcode_ly_bg (0x7f070118) and mg_listview_no_more_icon (0x7f07011a),
         * which keeps the increasing order.
         */
        public static final int mg_home_icon_gray; //@drawable/mg_home_icon_gray
        public static final int mg_listview_no_more_icon = 0x7f07011a; //@drawable/mg_listview_no_more_icon
        public static final int mg_no_more_icon = 0x7f07011b; //@drawable/mg_no_more_icon
        /**
         * The 25 frames mg_ptr_reverse00 to mg_ptr_reverse24 use two-digit suffixes, so text order
         * equals numeric order and their values are consecutive. Frame i is 0x7f07011c + i; frame
         * 10 is 0x7f070126, which matches mg_ptr_reverse10. The next value, 0x7f070135, belongs to
         * mg_pull_to_refresh_indicator, so i has to stay within 0 to 24.
         */
        public static final int mg_ptr_reverse00 = 0x7f07011c; //@drawable/mg_ptr_reverse00
        public static final int mg_ptr_reverse01 = 0x7f07011d; //@drawable/mg_ptr_reverse01
        public static final int mg_ptr_reverse02 = 0x7f07011e; //@drawable/mg_ptr_reverse02
        public static final int mg_ptr_reverse03 = 0x7f07011f; //@drawable/mg_ptr_reverse03
        public static final int mg_ptr_reverse04 = 0x7f070120; //@drawable/mg_ptr_reverse04
        public static final int mg_ptr_reverse05 = 0x7f070121; //@drawable/mg_ptr_reverse05
        public static final int mg_ptr_reverse06 = 0x7f070122; //@drawable/mg_ptr_reverse06
        public static final int mg_ptr_reverse07 = 0x7f070123; //@drawable/mg_ptr_reverse07
        public static final int mg_ptr_reverse08 = 0x7f070124; //@drawable/mg_ptr_reverse08
        public static final int mg_ptr_reverse09 = 0x7f070125; //@drawable/mg_ptr_reverse09
        public static final int mg_ptr_reverse10 = 0x7f070126; //@drawable/mg_ptr_reverse10
        public static final int mg_ptr_reverse11 = 0x7f070127; //@drawable/mg_ptr_reverse11
        public static final int mg_ptr_reverse12 = 0x7f070128; //@drawable/mg_ptr_reverse12
        public static final int mg_ptr_reverse13 = 0x7f070129; //@drawable/mg_ptr_reverse13
        public static final int mg_ptr_reverse14 = 0x7f07012a; //@drawable/mg_ptr_reverse14
        public static final int mg_ptr_reverse15 = 0x7f07012b; //@drawable/mg_ptr_reverse15
        public static final int mg_ptr_reverse16 = 0x7f07012c; //@drawable/mg_ptr_reverse16
        public static final int mg_ptr_reverse17 = 0x7f07012d; //@drawable/mg_ptr_reverse17
        public static final int mg_ptr_reverse18 = 0x7f07012e; //@drawable/mg_ptr_reverse18
        public static final int mg_ptr_reverse19 = 0x7f07012f; //@drawable/mg_ptr_reverse19
        public static final int mg_ptr_reverse20 = 0x7f070130; //@drawable/mg_ptr_reverse20
        public static final int mg_ptr_reverse21 = 0x7f070131; //@drawable/mg_ptr_reverse21
        public static final int mg_ptr_reverse22 = 0x7f070132; //@drawable/mg_ptr_reverse22
        public static final int mg_ptr_reverse23 = 0x7f070133; //@drawable/mg_ptr_reverse23
        public static final int mg_ptr_reverse24 = 0x7f070134; //@drawable/mg_ptr_reverse24
        public static final int mg_pull_to_refresh_indicator = 0x7f070135; //@drawable/mg_pull_to_refresh_indicator
        public static final int mg_pull_to_refresh_indicator_bg = 0x7f070136; //@drawable/mg_pull_to_refresh_indicator_bg
        public static final int mg_share_cancel_bg = 0x7f070137; //@drawable/mg_share_cancel_bg
        public static final int mgsdk_floating_msg_view_bg = 0x7f070138; //@drawable/mgsdk_floating_msg_view_bg
        /**
         * This run follows the same pattern as mg_ptr_reverse: 25 consecutive values, with frame i
         * at 0x7f070139 + i, ending at mogu_ptr_reverse24 = 0x7f070151. One past the end,
         * 0x7f070152, is mogu_splash_bg, so an index of 25 yields the splash background instead of
         * a frame.
         */
        public static final int mogu_ptr_reverse00 = 0x7f070139; //@drawable/mogu_ptr_reverse00
        public static final int mogu_ptr_reverse01 = 0x7f07013a; //@drawable/mogu_ptr_reverse01
        public static final int mogu_ptr_reverse02 = 0x7f07013b; //@drawable/mogu_ptr_reverse02
        public static final int mogu_ptr_reverse03 = 0x7f07013c; //@drawable/mogu_ptr_reverse03
        public static final int mogu_ptr_reverse04 = 0x7f07013d; //@drawable/mogu_ptr_reverse04
        public static final int mogu_ptr_reverse05 = 0x7f07013e; //@drawable/mogu_ptr_reverse05
        public static final int mogu_ptr_reverse06 = 0x7f07013f; //@drawable/mogu_ptr_reverse06
        public static final int mogu_ptr_reverse07 = 0x7f070140; //@drawable/mogu_ptr_reverse07
        public static final int mogu_ptr_reverse08 = 0x7f070141; //@drawable/mogu_ptr_reverse08
        public static final int mogu_ptr_reverse09 = 0x7f070142; //@drawable/mogu_ptr_reverse09
        public static final int mogu_ptr_reverse10 = 0x7f070143; //@drawable/mogu_ptr_reverse10
        public static final int mogu_ptr_reverse11 = 0x7f070144; //@drawable/mogu_ptr_reverse11
        public static final int mogu_ptr_reverse12 = 0x7f070145; //@drawable/mogu_ptr_reverse12
        public static final int mogu_ptr_reverse13 = 0x7f070146; //@drawable/mogu_ptr_reverse13
        public static final int mogu_ptr_reverse14 = 0x7f070147; //@drawable/mogu_ptr_reverse14
        public static final int mogu_ptr_reverse15 = 0x7f070148; //@drawable/mogu_ptr_reverse15
        public static final int mogu_ptr_reverse16 = 0x7f070149; //@drawable/mogu_ptr_reverse16
        public static final int mogu_ptr_reverse17 = 0x7f07014a; //@drawable/mogu_ptr_reverse17
        public static final int mogu_ptr_reverse18 = 0x7f07014b; //@drawable/mogu_ptr_reverse18
        public static final int mogu_ptr_reverse19 = 0x7f07014c; //@drawable/mogu_ptr_reverse19
        public static final int mogu_ptr_reverse20 = 0x7f07014d; //@drawable/mogu_ptr_reverse20
        public static final int mogu_ptr_reverse21 = 0x7f07014e; //@drawable/mogu_ptr_reverse21
        public static final int mogu_ptr_reverse22 = 0x7f07014f; //@drawable/mogu_ptr_reverse22
        public static final int mogu_ptr_reverse23 = 0x7f070150; //@drawable/mogu_ptr_reverse23
        public static final int mogu_ptr_reverse24 = 0x7f070151; //@drawable/mogu_ptr_reverse24
        public static final int mogu_splash_bg = 0x7f070152; //@drawable/mogu_splash_bg
        /**
         * more_icon_grey and more_icon_white are blank finals. They take 0x7f070153 and 0x7f070154
         * in the static block, the two slots between mogu_splash_bg (0x7f070152) and
         * negative_btn_bg (0x7f070155). A value change in either place has to keep these two
         * inside that gap for the list to stay strictly increasing.
         */
        public static final int more_icon_grey; //@drawable/more_icon_grey
        public static final int more_icon_white; //@drawable/more_icon_white
        /**
         * This base name and its _disabled, _normal and _pressed variants hold four consecutive
         * values, 0x7f070155 to 0x7f070158. The positive_btn_bg group follows the same shape from
         * 0x7f07016a, and dialog_positive_btn_bg does too from 0x7f070089.
         */
        public static final int negative_btn_bg = 0x7f070155; //@drawable/negative_btn_bg
        public static final int negative_btn_bg_disabled = 0x7f070156; //@drawable/negative_btn_bg_disabled
        public static final int negative_btn_bg_normal = 0x7f070157; //@drawable/negative_btn_bg_normal
        public static final int negative_btn_bg_pressed = 0x7f070158; //@drawable/negative_btn_bg_pressed
        public static final int overlay_map = 0x7f070165; //@drawable/overlay_map
        public static final int pink_color = 0x7f070168; //@drawable/pink_color
        public static final int positive_btn_bg = 0x7f07016a; //@drawable/positive_btn_bg
        public static final int positive_btn_bg_disabled = 0x7f07016b; //@drawable/positive_btn_bg_disabled
        public static final int positive_btn_bg_normal = 0x7f07016c; //@drawable/positive_btn_bg_normal
        public static final int positive_btn_bg_pressed = 0x7f07016d; //@drawable/positive_btn_bg_pressed
        public static final int pull_to_refresh_indicator_bg = 0x7f070176; //@drawable/pull_to_refresh_indicator_bg
        public static final int pulltorefresh_arrow = 0x7f070177; //@drawable/pulltorefresh_arrow
        public static final int qrcode_share_brivazo_logo = 0x7f070179; //@drawable/qrcode_share_brivazo_logo
        public static final int qrcode_share_xd_logo = 0x7f07017a; //@drawable/qrcode_share_xd_logo
        public static final int red_color = 0x7f07017b; //@drawable/red_color
        public static final int red_dot = 0x7f07017c; //@drawable/red_dot
        public static final int rise_map = 0x7f07017d; //@drawable/rise_map
        public static final int rookiecam_mild = 0x7f07017e; //@drawable/rookiecam_mild
        public static final int rotate_icon = 0x7f07017f; //@drawable/rotate_icon
        public static final int sdk_amaro_map = 0x7f070180; //@drawable/sdk_amaro_map
        public static final int sdk_blackboard_1024 = 0x7f070181; //@drawable/sdk_blackboard_1024
        public static final int sdk_brannan_blowout = 0x7f070182; //@drawable/sdk_brannan_blowout
        public static final int share_icon = 0x7f07018b; //@drawable/share_icon
        public static final int share_life_detail_avatar_bg = 0x7f07018f; //@drawable/share_life_detail_avatar_bg
        public static final int share_life_food_avatar_bg = 0x7f070190; //@drawable/share_life_food_avatar_bg
        /**
         * Both this field and Mipmap.share_logo_321 are compile-time constants with different
         * values (0x7f070192 and 0x7f0b0015). Both may therefore appear as case labels in one
         * switch. Two labels with equal values would be rejected at compile time.
         */
        public static final int share_logo_321 = 0x7f070192; //@drawable/share_logo_321
        public static final int share_logo_616 = 0x7f070193; //@drawable/share_logo_616
        public static final int share_logo_icon = 0x7f070194; //@drawable/share_logo_icon
        public static final int share_logo_ordinary = 0x7f070196; //@drawable/share_logo_ordinary
        public static final int share_model_close_btn = 0x7f070199; //@drawable/share_model_close_btn
        public static final int share_model_load_image_failed = 0x7f07019a; //@drawable/share_model_load_image_failed
        public static final int share_note_avatar_bg = 0x7f07019b; //@drawable/share_note_avatar_bg
        public static final int share_note_content_bg = 0x7f07019c; //@drawable/share_note_content_bg
        public static final int share_punch_card_blue_bg = 0x7f0701a7; //@drawable/share_punch_card_blue_bg
        public static final int share_punch_card_bottom_bg = 0x7f0701a8; //@drawable/share_punch_card_bottom_bg
        public static final int share_punch_card_content_bg = 0x7f0701a9; //@drawable/share_punch_card_content_bg
        public static final int share_punch_card_qr_code_logo = 0x7f0701b3; //@drawable/share_punch_card_qr_code_logo
        public static final int share_shadow = 0x7f0701c0; //@drawable/share_shadow
        public static final int shop_share_avatar_rect = 0x7f0701c7; //@drawable/shop_share_avatar_rect
        public static final int shop_share_goods_image_bg = 0x7f0701c8; //@drawable/shop_share_goods_image_bg
        public static final int shop_share_model_bg = 0x7f0701c9; //@drawable/shop_share_model_bg
        public static final int sierra_map = 0x7f0701ca; //@drawable/sierra_map
        public static final int sierra_vignette = 0x7f0701cb; //@drawable/sierra_vignette
        public static final int sticker_btn_hflip = 0x7f0701cc; //@drawable/sticker_btn_hflip
        public static final int tag_operation_button_bg = 0x7f0701ce; //@drawable/tag_operation_button_bg
        public static final int title_bg = 0x7f0701cf; //@drawable/title_bg
        public static final int toast_bg = 0x7f0701d0; //@drawable/toast_bg
        public static final int toaster_color_shift = 0x7f0701d1; //@drawable/toaster_color_shift
        public static final int toaster_curves = 0x7f0701d2; //@drawable/toaster_curves
        public static final int toaster_metal = 0x7f0701d3; //@drawable/toaster_metal
        public static final int toaster_overlay_map_warm = 0x7f0701d4; //@drawable/toaster_overlay_map_warm
        public static final int toaster_soft_light = 0x7f0701d5; //@drawable/toaster_soft_light
        public static final int transform_btn_bg = 0x7f0701d8; //@drawable/transform_btn_bg
        public static final int travel = 0x7f0701d9; //@drawable/travel
        public static final int triangle_indicator = 0x7f0701da; //@drawable/triangle_indicator
        public static final int unfan_ani_view = 0x7f0701db; //@drawable/unfan_ani_view
        public static final int unread_message_notify_double = 0x7f0701dc; //@drawable/unread_message_notify_double
        /**
         * A blank final, given 0x7f0701dd in the static block, one above
         * unread_message_notify_double (0x7f0701dc). The two are adjacent in value, but only the
         * double variant is a compile-time constant. That makes it the only one of the pair usable
         * as a switch case label.
         */
        public static final int unread_message_notify_single; //@drawable/unread_message_notify_single
        public static final int user_share_model_avatar_bg = 0x7f0701de; //@drawable/user_share_model_avatar_bg
        public static final int user_share_model_desc_bg = 0x7f0701e0; //@drawable/user_share_model_desc_bg
        public static final int user_share_model_desc_ly_bg = 0x7f0701e1; //@drawable/user_share_model_desc_ly_bg
        public static final int user_share_model_qrcode_center_img = 0x7f0701e2; //@drawable/user_share_model_qrcode_center_img
        public static final int video_bg_bar = 0x7f0701e3; //@drawable/video_bg_bar
        public static final int video_thumb_bar = 0x7f0701e4; //@drawable/video_thumb_bar
        /**
         * The list jumps from video_thumb_bar (0x7f0701e4) to 0x7f070207 here. The ints in between
         * belong to no field of Drawable2, so stepping upward from video_thumb_bar does not reach
         * vignette_map.
         */
        public static final int vignette_map = 0x7f070207; //@drawable/vignette_map
        public static final int xpro_map = 0x7f07020a; //@drawable/xpro_map
        public static final int zoe = 0x7f07020b; //@drawable/zoe

        // assigned at class init, so these are not compile-time constants
        static {
            // This block assigns each of the seven Drawable2 blank finals exactly once. Drawable2
            // is initialized, and this block run, on the first read of any of these seven fields
            // or on another initialization trigger such as creating an instance. Reading only its
            // constant fields leaves Drawable2 uninitialized.
            contact_image_grey = 0x7f070072;
            contact_image_white = 0x7f070073;
            im_unread_icon_double = 0x7f070102;
            mg_home_icon_gray = 0x7f070119;
            more_icon_grey = 0x7f070153;
            more_icon_white = 0x7f070154;
            // The last of the seven assignments. Once the block completes, none of these blank
            // finals can be assigned again anywhere, and every field in Drawable2 holds the value
            // listed for it.
            unread_message_notify_single = 0x7f0701dd;
        }
    }

}
