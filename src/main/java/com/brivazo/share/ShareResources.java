/*
 * Mirrors share-card resource ids from the module's R class as static finals, grouped into nested
 * classes, so callers reach each one as ShareResources.<group>.<name>. The lowercase groups copy
 * R's own nested-class names, so R.id.food_share_ly becomes ShareResources.id.food_share_ly with
 * only its prefix changed. Each field takes R's value when its nested class is initialized.
 * Nothing here computes or checks an id, so a resource removed from R breaks the build at the line
 * that names it.
 */
package com.brivazo.share;

/**
 * Resource ids of the share cards and banners, copied from R when the class loads: the
 * component cards name them by type (id, layout, ...), the others by XxxRes.
 */
public final class ShareResources {

    /**
     * The only dimension mirrored here; its name matches the share_integral_step entries of IdRes
     * and LayoutRes.
     */
    public static final class DimenRes {
        public static final int share_integral_step_margin = R.dimen.share_integral_step_margin;
    }

    /**
     * The one drawable in the XxxRes groups; the card backgrounds sit in the lowercase drawable
     * group instead.
     */
    public static final class DrawableRes {
        public static final int share_user_default_bg = R.drawable.share_user_default_bg;
    }

    /**
     * Thirty view ids from R.id in three name families: ten publish_share_* ids, which include a
     * radio group and its two buttons, ten share_integral_* ids and eight user_share_* ids, plus
     * the bare share and title.
     */
    public static final class IdRes {
        public static final int publish_share_content_image = R.id.publish_share_content_image;
        public static final int publish_share_content_image_bg = R.id.publish_share_content_image_bg;
        public static final int publish_share_content_image_big = R.id.publish_share_content_image_big;
        public static final int publish_share_content_image_image = R.id.publish_share_content_image_image;
        public static final int publish_share_content_link = R.id.publish_share_content_link;
        public static final int publish_share_content_link_image = R.id.publish_share_content_link_image;
        public static final int publish_share_content_link_text = R.id.publish_share_content_link_text;
        public static final int publish_share_link_radiobtn = R.id.publish_share_link_radiobtn;
        public static final int publish_share_pic_radiobtn = R.id.publish_share_pic_radiobtn;
        public static final int publish_share_radioGroup = R.id.publish_share_radioGroup;
        /**
         * Bare names keep their R.id names here, so IdRes.share is R.id.share and IdRes.title is
         * R.id.title.
         */
        public static final int share = R.id.share;
        public static final int share_integral_invite_body = R.id.share_integral_invite_body;
        public static final int share_integral_invite_view = R.id.share_integral_invite_view;
        public static final int share_integral_step_content_btn = R.id.share_integral_step_content_btn;
        public static final int share_integral_step_content_desc = R.id.share_integral_step_content_desc;
        public static final int share_integral_step_content_title = R.id.share_integral_step_content_title;
        public static final int share_integral_step_right_ly = R.id.share_integral_step_right_ly;
        public static final int share_integral_step_split_dot = R.id.share_integral_step_split_dot;
        public static final int share_integral_step_split_line = R.id.share_integral_step_split_line;
        public static final int share_integral_step_sub_title = R.id.share_integral_step_sub_title;
        public static final int share_integral_step_title = R.id.share_integral_step_title;
        public static final int title = R.id.title;
        public static final int user_share_avatar = R.id.user_share_avatar;
        public static final int user_share_desc = R.id.user_share_desc;
        public static final int user_share_fans = R.id.user_share_fans;
        public static final int user_share_follow = R.id.user_share_follow;
        public static final int user_share_image = R.id.user_share_image;
        public static final int user_share_name = R.id.user_share_name;
        public static final int user_share_qrcode_view = R.id.user_share_qrcode_view;
        public static final int user_share_tag_icon = R.id.user_share_tag_icon;
    }

    /**
     * Five layouts from R.layout: the integral step row, three top banner or top content layouts,
     * and mg_user_share_model_new, whose prefix matches the user_share_* ids above.
     */
    public static final class LayoutRes {
        public static final int base_share_integral_step_ly = R.layout.base_share_integral_step_ly;
        public static final int base_share_top_banner_integral_ly = R.layout.base_share_top_banner_integral_ly;
        public static final int base_share_top_banner_ly = R.layout.base_share_top_banner_ly;
        public static final int base_share_top_content_ly = R.layout.base_share_top_content_ly;
        public static final int mg_user_share_model_new = R.layout.mg_user_share_model_new;
    }

    /**
     * Eight strings from R.string: share, save and storage outcome texts, shop collect and sales
     * labels, and user fan and follow count texts.
     */
    public static final class StringRes {
        public static final int share_failed_toast = R.string.share_failed_toast;
        public static final int share_no_sdcard = R.string.share_no_sdcard;
        public static final int share_save_fail = R.string.share_save_fail;
        public static final int share_save_success = R.string.share_save_success;
        public static final int share_shop_shop_collect = R.string.share_shop_shop_collect;
        public static final int share_shop_shop_sales = R.string.share_shop_shop_sales;
        public static final int share_user_fan_num_text = R.string.share_user_fan_num_text;
        public static final int share_user_follow_num_text = R.string.share_user_follow_num_text;
    }

    /**
     * Nine drawables: the lifestyle backgrounds of the detail and food cards, and the punch-card
     * backgrounds (four *_line variants and three *_bg fills). Nothing here maps a colour to a
     * drawable; the caller picks one.
     */
    public static final class drawable {
        public static final int detail_share_model_lifestyle_bg = R.drawable.detail_share_model_lifestyle_bg;
        public static final int food_share_model_lifestyle_bg = R.drawable.food_share_model_lifestyle_bg;
        public static final int share_punch_card_bg_blue_line = R.drawable.share_punch_card_bg_blue_line;
        public static final int share_punch_card_bg_green_line = R.drawable.share_punch_card_bg_green_line;
        public static final int share_punch_card_bg_orange_line = R.drawable.share_punch_card_bg_orange_line;
        public static final int share_punch_card_bg_yellow_line = R.drawable.share_punch_card_bg_yellow_line;
        public static final int share_punch_card_green_bg = R.drawable.share_punch_card_green_bg;
        public static final int share_punch_card_orange_bg = R.drawable.share_punch_card_orange_bg;
        public static final int share_punch_card_yellow_bg = R.drawable.share_punch_card_yellow_bg;
    }

    /**
     * Forty ids from R.id with the prefixes constellation_, detail_share_, food_share_,
     * punch_card_ and shop_share_, like the five layouts below, plus the unprefixed ll, message,
     * rl_bottom and share_qr_code.
     */
    public static final class id {
        public static final int constellation_image = R.id.constellation_image;
        public static final int constellation_share_ly = R.id.constellation_share_ly;
        public static final int constellation_share_qrcode = R.id.constellation_share_qrcode;
        public static final int detail_share_avatar = R.id.detail_share_avatar;
        public static final int detail_share_image = R.id.detail_share_image;
        /**
         * The image and its load_failed view have separate ids, as do the food_share pair below,
         * so a caller can address each one on its own.
         */
        public static final int detail_share_image_load_failed = R.id.detail_share_image_load_failed;
        public static final int detail_share_qrcode_view = R.id.detail_share_qrcode_view;
        public static final int detail_share_title = R.id.detail_share_title;
        public static final int detail_share_user_name = R.id.detail_share_user_name;
        public static final int food_share_avatar = R.id.food_share_avatar;
        public static final int food_share_desc_layout = R.id.food_share_desc_layout;
        public static final int food_share_image = R.id.food_share_image;
        public static final int food_share_image_load_failed = R.id.food_share_image_load_failed;
        public static final int food_share_ly = R.id.food_share_ly;
        public static final int food_share_qrcode = R.id.food_share_qrcode;
        public static final int food_share_tips = R.id.food_share_tips;
        public static final int food_share_title = R.id.food_share_title;
        public static final int food_share_user_name = R.id.food_share_user_name;
        public static final int ll = R.id.ll;
        public static final int message = R.id.message;
        public static final int punch_card_content = R.id.punch_card_content;
        public static final int punch_card_count_view = R.id.punch_card_count_view;
        public static final int punch_card_img = R.id.punch_card_img;
        public static final int punch_card_time = R.id.punch_card_time;
        public static final int punch_card_title = R.id.punch_card_title;
        public static final int punch_card_top_bg = R.id.punch_card_top_bg;
        public static final int punch_card_top_img = R.id.punch_card_top_img;
        public static final int rl_bottom = R.id.rl_bottom;
        public static final int share_qr_code = R.id.share_qr_code;
        public static final int shop_share_avatar = R.id.shop_share_avatar;
        public static final int shop_share_collect_count = R.id.shop_share_collect_count;
        public static final int shop_share_content_txt = R.id.shop_share_content_txt;
        public static final int shop_share_goods_top3 = R.id.shop_share_goods_top3;
        public static final int shop_share_header_layout = R.id.shop_share_header_layout;
        public static final int shop_share_header_xd_icon = R.id.shop_share_header_xd_icon;
        public static final int shop_share_name = R.id.shop_share_name;
        public static final int shop_share_name_rl = R.id.shop_share_name_rl;
        public static final int shop_share_qrcode_rl = R.id.shop_share_qrcode_rl;
        public static final int shop_share_sales = R.id.shop_share_sales;
        public static final int shop_share_sales_rl = R.id.shop_share_sales_rl;
    }

    /**
     * Five card layouts, one for each id prefix in the id group: constellation, food, lifestyle
     * detail, punch card and shop.
     */
    public static final class layout {
        public static final int mg_constellation_share_model = R.layout.mg_constellation_share_model;
        public static final int mg_food_share_model = R.layout.mg_food_share_model;
        public static final int mg_lifestyle_detail_share_model = R.layout.mg_lifestyle_detail_share_model;
        public static final int mg_punch_card_share_model = R.layout.mg_punch_card_share_model;
        public static final int mg_shop_share_model = R.layout.mg_shop_share_model;
    }

    /**
     * Two prompt strings whose names differ only in mini_program_code versus qrcode.
     */
    public static final class string {
        public static final int share_long_click_scan_mini_program_code = R.string.share_long_click_scan_mini_program_code;
        public static final int share_long_click_scan_qrcode = R.string.share_long_click_scan_qrcode;
    }
}
